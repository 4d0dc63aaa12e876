/*
 * Builds and drives a frame showing nine configuration slots in a three-by-three grid, each with a
 * "hidden" radio button, plus OK, Cancel, Apply, Copy and Hide/Unhide-all buttons. Subclasses
 * supply the per-menu work through the abstract hooks, while this class maps each radio button
 * onto the 0x90 bits of menu.fAccess for its slot. buildLayout must run before any method that
 * touches panels or radioButtons, since it creates them. closeEditor sets menu and settings to
 * null, so no method that reads them may run after it.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import com.dalvivik.pma.util.ResourceHandler;

public abstract class AbstractMenuEditor2 extends JFrame implements ConfigConstants, ActionListener {
	/**
	 * Field initializers run in textual order, so bundle is set before the button fields below
	 * read their labels from it.
	 */
	private ResourceHandler bundle = PmaCfgFrame.resources;

	/**
	 * Slot 0 counts as editable only when factoryEdit is true; every loop in this class repeats
	 * that rule inline.
	 */
	public static final int FACTORY_SLOT = 0;

	protected static final int BUTTON_GAP = 20;
	protected static final int PANEL_HEIGHT = 205;

	protected JButton okButton = new JButton(bundle.getString("ok"));
	protected JButton cancelButton = new JButton(bundle.getString("cancel"));
	protected JButton hideAllButton = new JButton(bundle.getString("hideAll"));
	protected JButton applyButton = new JButton(bundle.getString("apply"));
	protected JButton copyButton = new JButton();

	// 9 configs indexed 0..8
	protected JRadioButton[] radioButtons = new JRadioButton[9];
	/**
	 * Both arrays hold nulls until buildLayout fills all nine entries.
	 */
	protected JPanel[] panels = new JPanel[9];

	protected PmaCfgFrame settings;
	protected PmaCfgMenu menu;
	/**
	 * Only sets the copy button's label; copyToOthers reads settings.copyFrom instead.
	 */
	public int copySourceIndex;
	public int menuIndex;

	public boolean factoryEdit = false;

	/**
	 * True means the next Hide All press selects the buttons; each press flips it and swaps the
	 * button text.
	 */
	private boolean allHidden = true;

	/**
	 * Stores references only; no components are built until buildLayout.
	 */
	protected AbstractMenuEditor2(PmaCfgFrame s, PmaCfgMenu m, int mi, boolean ae) {
		settings = s;
		menu = m;
		menuIndex = mi;
		factoryEdit = ae;
	}

	// /////////////////////////////////////////
	// ABSTRACT METHODS OVERRIDDEN BY MENU EDITORS
	// /////////////////////////////////////////

	public abstract void loadSettings();

	public abstract boolean validateSettings();

	public abstract void onSettingsLoaded();

	public abstract void onItemRefreshed(int itemIndex);

	public abstract void prepareSave();

	public abstract void copySetting(int from, int to);

	// /////////////////////////////////////////
	// METHODS IMPLEMENTED IN SUPER-CLASS
	// /////////////////////////////////////////

	public boolean isEditable(int itemIndex) {
		// Example: slot 0 loaded with factoryEdit false gives false; slot 4 loaded gives true.
		return settings.isConfigLoaded(itemIndex)
				&& !(itemIndex == FACTORY_SLOT && factoryEdit == false);
	}

	public String toString() {
		return new StringBuffer().append(bundle.getTitle("menuEditor")).append(" ").append(menu.getName()).toString();
	}

	protected void buildLayout(JLabel thispanel) {
		Container c = getContentPane();
		c.setLayout(new GridBagLayout());
		this.addWindowListener(new MenuEditorWindowListener(this));

		// The size passed here is the frame's size before pack() runs below.
		setLocation(settings.getNewMenuLocation(this.getSize()));
		this.setTitle(this.toString());

		// This code builds the layout of the 9-panel menu editor frame
		// it can be overriden if a more sophisticated layout is needed.
		String hidden = bundle.getString("hidden");
		String config = new StringBuffer().append(bundle.getTitle("configuration")).append(" ").toString();

		for (int i = 0; i <= 8; i++) {
			panels[i] = new JPanel();
			radioButtons[i] = new JRadioButton();

			// Uses the same editable rule as isEditable, applied to both the panel and its radio
			// button.
			panels[i].setEnabled(settings.isConfigLoaded(i)
					&& !(i == FACTORY_SLOT && factoryEdit == false));
			if (i == FACTORY_SLOT) {
				if (factoryEdit) {
					panels[0].setBorder(new TitledBorder(new EtchedBorder(
							EtchedBorder.LOWERED), bundle
							.getTitle("factoryEditOn")));
				} else {
					panels[0].setBorder(new TitledBorder(new EtchedBorder(
							EtchedBorder.LOWERED), bundle
							.getTitle("factoryEditOff")));
				}
			} else {
				panels[i].setBorder(new TitledBorder(new EtchedBorder(
						EtchedBorder.LOWERED), new StringBuffer().append(config).append(i).toString()));
			}
			radioButtons[i].setEnabled(settings.isConfigLoaded(i)
					&& !(i == FACTORY_SLOT && factoryEdit == false));
			radioButtons[i].setText(hidden);
			panels[i].setLayout(new BorderLayout());
			// Each panel gets a BorderLayout with its radio button in the SOUTH region.
			panels[i].add(radioButtons[i], BorderLayout.SOUTH);
		}

		JPanel thismenu = new JPanel(new GridBagLayout());
		thismenu.setBorder(new EtchedBorder());
		// Panel i sits at column i%3, row i/3; only row 0 gets horizontal weight and ipadx 70,
		// only column 0 gets vertical weight and ipady 25.
		thismenu.add(panels[0], new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(11, 12, 0, 0),
				70, 25));
		thismenu.add(panels[1], new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(11, 12, 0, 0), 70, 0));
		thismenu.add(panels[2], new GridBagConstraintsCreator(2, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(11, 12, 0, 12), 70, 0));

		thismenu.add(panels[3], new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(11, 12, 0, 0), 0, 25));
		thismenu.add(panels[4], new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(11, 12, 0, 0), 0, 0));
		thismenu.add(panels[5], new GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(11, 12, 0, 12), 0, 0));

		thismenu.add(panels[6], new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(11, 12, 11, 0), 0, 25));
		thismenu.add(panels[7], new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(11, 12, 11, 0), 0, 0));
		thismenu.add(panels[8], new GridBagConstraintsCreator(2, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(11, 12, 11, 12), 0, 0));

		JPanel botbuttons = new JPanel(new GridLayout());
		((GridLayout) botbuttons.getLayout()).setHgap(5);
		botbuttons.add(hideAllButton, null);
		botbuttons.add(copyButton, null);
		botbuttons.add(okButton, null);
		botbuttons.add(cancelButton, null);
		botbuttons.add(applyButton, null);

		// When thispanel is null, grid row 0 of the content pane stays empty and the slot grid
		// still sits in row 1.
		if (thispanel != null)
			c.add(thispanel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 12, 0, 12), 0, 0));
		c.add(thismenu, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 12, 0, 12), 0, 0));
		c.add(botbuttons, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 12, 5, 12), 0, 0));
		this.pack();

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		hideAllButton.addActionListener(this);
		applyButton.addActionListener(this);
		copyButton.addActionListener(this);
		// Labels the copy button from settings.copyFrom; see setCopySourceIndex for the three
		// label cases.
		this.setCopySourceIndex(settings.copyFrom);
		this.setResizable(false);
	}

	void closeEditor() {
		// endEdit is called before menu is set to null; reversing these steps would make the call
		// fail.
		menu.endEdit();
		menu = null;
		settings = null;
		this.setVisible(false);

		for (int i = 0; i <= 8; i++) {
			panels[i].removeAll();
		}
		removeAll();
		dispose();
	}

	// ///////////
	// Stores the hidden flag of every editable config in the menu
	// ///////////
	void saveSettings() {
		int i;
		// Runs the subclass hook before any fAccess flags are written or pushed through update.
		prepareSave();
		for (i = 0; i <= 8; i++) {
			if (settings.isConfigLoaded(i)
					&& !(i == FACTORY_SLOT && factoryEdit == false)) {
				// Selected sets both bits: fAccess 0x05 becomes 0x95; unselected clears both, so
				// 0x95 becomes 0x05.
				if (radioButtons[i].isSelected()) { // menu hidden in this
													// config
					menu.fAccess[i] |= 0x90;
				} else {
					menu.fAccess[i] &= ~0x90;
				}
				// Pushed per slot, and only for editable slots; settings.refresh runs once after
				// the loop.
				settings.dataModel.link.update(menu, i);
			}
		}
		settings.refresh();
	}

	void copyToOthers() {
		int i;
		// copy
		for (i = 0; i <= 8; i++) {
			// Every editable slot except the copy source receives the source's settings.
			if (i != settings.copyFrom && settings.isConfigLoaded(i)
					&& !(i == FACTORY_SLOT && factoryEdit == false)) {
				// The source slot is skipped so it is never copied onto itself;
				// settings.copyFrom is read here, not the copySourceIndex field.
				if (settings.copyFrom <= 8)
					radioButtons[i].setSelected(radioButtons[settings.copyFrom]
							.isSelected());
				// Called even when copyFrom is above 8, where the radio state was not copied
				// because radioButtons has only indices 0..8.
				copySetting(settings.copyFrom, i);
			}
		}
	}

	// //////////////////////////////////////////////
	// Button listener
	// //////////////////////////////////////////////
	public void actionPerformed(ActionEvent e) {
		Object eo;

		eo = e.getSource();

		if (eo instanceof JButton) {
			JButton j = (JButton) eo;
			// Cancel closes without saving; OK saves then closes; Apply saves and keeps the editor
			// open.
			if (j == cancelButton) {
				closeEditor();
			} else if (j == okButton) {
				saveSettings();
				closeEditor();
			} else if (j == applyButton) {
				saveSettings();
			} else if (j == copyButton) {
				copyToOthers();
			} else if (j == hideAllButton){
				// Only editable slots change; disabled slots keep their selection.
				if(allHidden){
					for (int i = 0; i <= 8; i++) {
						if (settings.isConfigLoaded(i)
								&& !(i == FACTORY_SLOT && factoryEdit == false)) {
							radioButtons[i].setSelected(true);
						}
					}
					hideAllButton.setText(bundle.getString("unhideAll"));
					allHidden = false;
				}else{
					for (int i = 0; i <= 8; i++) {
						if (settings.isConfigLoaded(i)
							&& !(i == FACTORY_SLOT && factoryEdit == false)) {
							radioButtons[i].setSelected(false);
						}
					}
					hideAllButton.setText(bundle.getString("hideAll"));
					allHidden = true;
				}
			} // other buttons
		} // source = jbutton
	} // actionPerformed

	private void refreshItem(int i) {
		// Re-derives enablement so a slot loaded after buildLayout becomes editable here.
		boolean enabled = settings.isConfigLoaded(i)
				&& !(i == FACTORY_SLOT && factoryEdit == false);
		radioButtons[i].setEnabled(enabled);
		panels[i].setEnabled(enabled);
		// Either bit alone counts as hidden: 0x10 selects the button, and a later save then sets
		// both bits to 0x90.
		if ((menu.fAccess[i] & 0x90) != 0)
			radioButtons[i].setSelected(true);
		else
			radioButtons[i].setSelected(false);
	}

	public void refreshAll() {
		int i;
		// Refreshes all nine slots before the subclass hook so it sees current radio states.
		for (i = 0; i <= 8; i++)
			refreshItem(i);

		onSettingsLoaded();
	}

	public void refreshItemAndNotify(int i) {
		refreshItem(i);
		// Refreshes one slot, then lets the subclass update its own widgets for that slot.
		onItemRefreshed(i);
	}

	public void setCopySourceIndex(int c) {
		copySourceIndex = c;
		// Example: 0 gives the copyFact label, 9 gives copyBase, and 3 gives the copyNum text
		// followed by 3.
		if (copySourceIndex == FACTORY_SLOT) {
			copyButton.setText(bundle.getString("copyFact"));
		} else if (copySourceIndex > 8) {
			copyButton.setText(bundle.getString("copyBase"));
		} else
			copyButton.setText(new StringBuffer().append(bundle.getString("copyNum")).append(copySourceIndex).toString());
	}
}
