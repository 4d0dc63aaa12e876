/*
 * An action that flips the shared CharacterSequenceTable.ipdsAllowed switch and shows or hides the
 * ipds radio button to match.
 */
package com.dalvivik.pma.bundle;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

class IpdsToggleAction extends AbstractAction {

	private final CharacterSequenceTable.EditInfoDialog dialog;

	IpdsToggleAction(CharacterSequenceTable.EditInfoDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(final ActionEvent event) {

		// The radio button is whatever the root pane's ancestor input map holds for the dialog's
		// ipdsShortcut key.
		JRadioButton ipds = (JRadioButton)dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(dialog.ipdsShortcut);

		CharacterSequenceTable.ipdsAllowed = !CharacterSequenceTable.ipdsAllowed;
		ipds.setVisible(CharacterSequenceTable.ipdsAllowed);
	}
}
