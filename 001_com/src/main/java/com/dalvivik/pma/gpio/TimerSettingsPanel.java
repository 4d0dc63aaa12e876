/*
 * Edits a timer action. loadSettings fills one combo box with the config's kind 7 entities and
 * another with the start/stop names, then selects the action's timer and action. saveSettings
 * builds a new TimerEntity from the two selections. Both boxes are created in loadSettings, so it
 * must run before saveSettings.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class TimerSettingsPanel extends ActionEditor
{
    private JComboBox timerBox;

    private JComboBox actionBox;

    public boolean loadSettings( GpioAction action )
    {

	setSettingsName( "timerSettings" );

	Vector timers = this.config.getEntities( 7 );
	timerBox = new JComboBox( timers );

	add( new JLabel("Timer:"),
	     new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				    GridBagConstraints.EAST, GridBagConstraints.NONE,
				    new Insets(5,5,0,11), 0, 0) );
	add( timerBox,
	     new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
				    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				    new Insets(5,5,5,5), 0, 0) );

	actionBox = new JComboBox( TimerEntity.ACTION_NAMES );

	add( new JLabel("Action:"),
	     new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				    GridBagConstraints.EAST, GridBagConstraints.NONE,
				    new Insets(5,5,0,11), 0, 0) );
	add( actionBox,
	     new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
				    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				    new Insets(5,5,5,5), 0, 0) );
	// set the data for the dialog to use
	int timerId = ((TimerEntity)action).getTimerId();
	// Setting i to cnt ends the scan at the first timer whose id matches; with no match the box
	// keeps its default selection.
	int cnt = timers.size();
	for( int i=0; i<cnt; i++ )
	{
	    if( ((GpioEntity2)timers.elementAt(i)).getId() == timerId )
	    {
		timerBox.setSelectedIndex( i );
		i = cnt;
	    }
	}
	// The stored action must be 0 or 1, the size of ACTION_NAMES, or setSelectedIndex throws.
	actionBox.setSelectedIndex( ((TimerEntity)action).getAction() );
	return true;
    }

    public GpioAction saveSettings()
    {
	TimerEntity timer = new TimerEntity();
	// The selected item must be a GpioTimer; with an empty timer list the selection is null and
	// this throws.
	timer.setTimerId( ((GpioTimer)timerBox.getSelectedItem()).getId() );
	timer.setAction( actionBox.getSelectedIndex() );
	return timer;
    }
}
