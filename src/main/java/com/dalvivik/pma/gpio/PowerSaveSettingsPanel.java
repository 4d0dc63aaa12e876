package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Panel for editing a power save action.
 */
class PowerSaveSettingsPanel extends ParameterPanel {
	
	/**
	 * Combo index equals the power save action code, so MODE_NAMES order must match those
	 * codes.
	 */
	private JComboBox modeCombo = new JComboBox(PowerSaveAction.MODE_NAMES);

	/**
	 * Builds the layout every time it is called, so calling it twice on one panel adds the label
	 * and combo again.
	 */
	@Override
	public boolean init(GpioAction action) {
		init("powerSaveSettings");
		add(new JLabel("Action:"), 
			new GridBagConstraints(
			0, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(5, 5, 5, 11), 0, 0));
		add(modeCombo, new GridBagConstraints(
			1, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			new Insets(5, 0, 5, 5), 0, 0));
		// Casts without checking; any action that is not a PowerSaveAction throws
		// ClassCastException.
		modeCombo.setSelectedIndex(((PowerSaveAction)action).getMode());
		return true;
	}

	@Override
	public GpioAction getAction() {
		// Returns a new action each time rather than changing the one passed to acceptsAction.
		PowerSaveAction action = new PowerSaveAction();
		action.setMode(modeCombo.getSelectedIndex());
		return action;
	}

}
