package com.dalvivik.pma.gpio;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Combo popup that only closes when the selected action is a real, enabled
 * entry.
 */
class EventComboPopup extends BasicComboPopup
{
	private final EventComboBoxUi outer;

	/**
	 * Constructor
	 */
	EventComboPopup(final EventComboBoxUi outer, final JComboBox combo)
	{
		super(combo);
		this.outer = outer;
	}

	// Override the hide method to check the id and enabled status of the
	// action.
	public void hide()
	{
		// getItemAt returns null for index -1; then the popup hides normally.
		OutputAction act = (OutputAction)comboBox.getItemAt(list.getSelectedIndex());
		// Test if the item is valid or enabled.
		if (act != null && (act.getId() == -268435456 || act.isEnabled() != true))
			return;
		// Reached with no selected entry or for an enabled action whose ID differs from the
		// sentinel; otherwise the popup stays open.
		super.hide();
	}
}
