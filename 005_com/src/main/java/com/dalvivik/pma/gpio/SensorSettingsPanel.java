/*
 * Edits a sensor action with two combo boxes filled from SensorActionBlock.SENSOR_NAMES and
 * IGNORE_NAMES. loadSettings lays them out with labels and selects the indexes read from the given
 * block. getSettings copies the selected indexes into a new SensorActionBlock. Because the combo
 * index is the stored value, the order of each names array must match the values getSensor and
 * getIgnore return.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class SensorSettingsPanel extends EntityEditor
{
	private JComboBox sensorCombo = new JComboBox(SensorActionBlock.SENSOR_NAMES),
	actionCombo = new JComboBox(SensorActionBlock.IGNORE_NAMES);

	public boolean loadSettings(GpioAction2 settings)
	{
		setPanelName("sensorSettings");
		add(new JLabel("Sensor:"),
		new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));

		add(sensorCombo,
		new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));

		add(new JLabel("Action:"),
		new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 11), 0, 0));

		add(actionCombo,
		new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));

		// settings must be a SensorActionBlock. JComboBox throws IllegalArgumentException if a
		// stored index falls outside its list.
		sensorCombo.setSelectedIndex(((SensorActionBlock)settings).getSensor());
		actionCombo.setSelectedIndex(((SensorActionBlock)settings).getIgnore());
		return true;
	}

	public GpioAction2 getSettings()
	{
		SensorActionBlock settings = new SensorActionBlock();
		settings.setSensor(sensorCombo.getSelectedIndex());
		settings.setIgnore(actionCombo.getSelectedIndex());
		return settings;
	}
}
