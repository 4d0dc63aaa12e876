/*
 * Edits a beep action: load lays out a labelled count spinner and fills it from the given action,
 * and createAction reads the spinner back into a new BeepSettings.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * Class used to implement the Beep Panel on the Action Editor Dialog
 */

class BeepPanel extends GpioPanel
{
	// beep spinner field

	private SpinnerField beepCount = new SpinnerField(1, 1, 5);

	//////////////////////////////////////////////////////////////////////////////

	public boolean load(GpioAction ga)
	{
		setHeading("beepSettings");

		// beep count spinner

		add(new JLabel(" Beep Count:"), new GridBagConstraints(0, 0, 1, 1, 0, 0,
		        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 11), 0, 0));
		// Weights of 1 and BOTH fill let the spinner take the spare space of the row, with 20 by
		// 15 pixels of internal padding.
		add(beepCount, new GridBagConstraints(1, 0, 1, 1, 1, 1,
		        GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 20, 15));

		// configure

		beepCount.setValue(((BeepSettings) ga).getBeepCount());

		return true;
	}

	//////////////////////////////////////////////////////////////////////////////

	public GpioAction createAction()
	{
		// A fresh object is built on each call, so the action given to load is left unchanged.
		BeepSettings bs = new BeepSettings();
		bs.setBeepCount(beepCount.getValue());
		return bs;
	}

	//////////////////////////////////////////////////////////////////////////////
}
