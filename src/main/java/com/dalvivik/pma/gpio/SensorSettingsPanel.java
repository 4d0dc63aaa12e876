/*
 * Edits a SensorAction through two combo boxes whose items come from SensorAction's static arrays.
 * init lays out the boxes and selects the action's sensor type and action by index. getAction
 * builds a new SensorAction from the current selection indexes, so the array order in the combos
 * also defines the stored values.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Config panel that defines a sensor action.
 */
class SensorSettingsPanel extends ParameterPanel {
	private JComboBox sensorCombo = new JComboBox(SensorAction.sensorTypes);
	private JComboBox actionCombo = new JComboBox(SensorAction.sensorActions);

	public SensorSettingsPanel() {
		super();
	}

	/** Overridden from <code>ParameterPanel</code>.
	 */
	public boolean init(GpioAction action) {
		// The layout is built again on each init call, and the action passed in must be a
		// SensorAction or the casts below throw.
		init("sensorSettings");

		// add sensor label
		add(new JLabel("Sensor:"),
			new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
			   ,GridBagConstraints.EAST, GridBagConstraints.NONE
			   ,new Insets(5, 5, 5, 11), 0, 0));
		add(sensorCombo,
			new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
			   ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
			   ,new Insets(5, 0, 5, 5), 0, 0));

		// add action label
		add(new JLabel("Action:"),
			new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			   ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL
			   ,new Insets(5, 5, 5, 11), 0, 0));
		add(actionCombo,
			new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
			   ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
			   ,new Insets(5, 0, 5, 5), 0, 0));

		// A value of -1 clears the selection, and any value past the end of the list makes
		// setSelectedIndex throw IllegalArgumentException.
		sensorCombo.setSelectedIndex(((SensorAction)action).getSensorType());
		actionCombo.setSelectedIndex(((SensorAction)action).getSensorAction());

		return true;
	}

	/** Overridden from <code>ParameterPanel</code>.
	 */
	public GpioAction getAction() {
		// Returns a new object each time rather than changing the one given to init.
		SensorAction action = new SensorAction();
		action.setSensorType(sensorCombo.getSelectedIndex());
		action.setSensorAction(actionCombo.getSelectedIndex());
		return action;
	}
}
