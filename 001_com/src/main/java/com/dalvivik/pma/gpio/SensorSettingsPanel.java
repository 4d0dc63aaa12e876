/*
 * Edits a sensor action with two combo boxes listing SensorAction.SENSOR_NAMES and ACTION_NAMES.
 * loadSettings lays them out beside labels and selects the action's stored indexes. saveSettings
 * returns a new SensorAction holding the selected indexes, so a name's position in its list is the
 * stored value.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class SensorSettingsPanel extends ActionEditor
{
    private JComboBox sensorBox = new JComboBox( SensorAction.SENSOR_NAMES );
    private JComboBox actionBox = new JComboBox( SensorAction.ACTION_NAMES );

    public boolean loadSettings( GpioAction action )
    {

	setSettingsName( "sensorSettings" );

	add( new JLabel("Sensor:"),
	     new GridBagConstraints(0, 0, 1, 1, 1.0, 0,
				    GridBagConstraints.EAST, GridBagConstraints.NONE,
				    new Insets(5,5,5,11), 0, 0) );
	add( sensorBox,
	     new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
				    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				    new Insets(5,0,5,5), 0, 0) );

	add( new JLabel("Action:"),
	     new GridBagConstraints(0, 1, 1, 1, 0.0, 0,
				    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				    new Insets(5,5,5,11), 0, 0) );
	add( actionBox,
	     new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
				    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				    new Insets(5,0,5,5), 0, 0) );

	// The action must be a SensorAction, and each stored index must lie within its names list (or
	// be -1), or setSelectedIndex throws IllegalArgumentException.
	sensorBox.setSelectedIndex( ((SensorAction)action).getSensorIndex() );
	actionBox.setSelectedIndex( ((SensorAction)action).getActionIndex() );

	return true;
    }

    public GpioAction saveSettings()
    {
	SensorAction sensorAction = new SensorAction();
	// getSelectedIndex gives -1 when nothing is selected, and that value is passed on unchanged.
	sensorAction.setSensorIndex( this.sensorBox.getSelectedIndex() );
	sensorAction.setActionIndex( this.actionBox.getSelectedIndex() );
	return sensorAction;
    }
}
