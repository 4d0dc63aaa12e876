/*
 * Edits the beep count of a beep action: loadSettings places a label and a LongEditor in a grid
 * and shows the action's count, and saveSettings builds a new BeepField from the edited value.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;

class BeepSettingsPanel extends ActionEditor
{
    private LongEditor beepCount = new LongEditor(1L,1L,5L);

    public boolean loadSettings( GpioAction action )
    {

	setSettingsName( "beepSettings" );

	////////// beep count /////////
	add( new JLabel(" Beep Count:"),
	     new GridBagConstraints(0, 0, 1, 1, 0, 0,
				    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				    new Insets(5,5,5,11), 0, 0) );
	add( beepCount,
	     new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
				    GridBagConstraints.EAST, GridBagConstraints.BOTH,
				    new Insets(5,0,5,5), 20,15) );
	// The action passed in must be a BeepField, or the cast throws ClassCastException.
	beepCount.setValue( ((BeepField)action).getBeepCount() );

	return true;
    }

    public GpioAction saveSettings()
    {
	BeepField field = new BeepField();
	field.setBeepCount( beepCount.getValue() );
	return field;
    }
}
