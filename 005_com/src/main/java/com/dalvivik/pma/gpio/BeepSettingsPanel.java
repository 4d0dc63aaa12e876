/*
 * Edits a beep count through a number field: loadSettings lays out a label and the field and shows
 * the count taken from the given settings, while getSettings builds a new PanelAction holding the
 * field's current number.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;

class BeepSettingsPanel extends EntityEditor
{
	private NumberField beepCountSpinner;
	
	BeepSettingsPanel()
	{
		beepCountSpinner = new NumberField(1L, 1L, 5L);
	}
	
	public boolean loadSettings(GpioAction2 settings)
	{
		setPanelName("beepSettings");
		add(new JLabel(" Beep Count:"),
		new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 11), 0, 0));
		
		add(beepCountSpinner,
		new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 20, 15));
		
		// The settings passed in must be a PanelAction, or this cast throws ClassCastException.
		beepCountSpinner.setNumber(((PanelAction)settings).getBeepCount());
		return true;
	}
	
	public GpioAction2 getSettings()
	{
		PanelAction settings = new PanelAction();
		settings.setBeepCount(beepCountSpinner.getNumber());
		return settings;
	}
}
