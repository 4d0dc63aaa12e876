package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * Config panel that defines buzzer beep count.
 */
class BeepSettingsPanel extends GpioConfigPanel {
	/**
	 * The spinner starts at 1 and is limited to between 1 and 5 beeps.
	 */
	private NumericSpinner beepCount = new NumericSpinner(1L, 1L, 5L);

	public BeepSettingsPanel() {
		super();
	}

	/** Overridden from <code>GpioConfigPanel</code>.
	 */
	public boolean acceptsAction(GpioAction action) {
		// The layout is rebuilt on every call, and the action must be a BeepEntity or the cast
		// fails.
		setTitle("beepSettings");

		// add beep count label
		add(new JLabel(" Beep Count:"),
			new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			   ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
			   ,new Insets(5, 5, 5, 11), 0, 0));
		add(beepCount,
			new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
			   ,GridBagConstraints.EAST, GridBagConstraints.BOTH
			   ,new Insets(5, 0, 5, 5), 20, 15));

	    beepCount.applyValue(((BeepEntity)action).getBeepTimes());
		return true;
	}

	/** Overridden from <code>GpioConfigPanel</code>.
	 */
	public GpioAction getAction() {
		BeepEntity action = new BeepEntity();
		// A new entity is returned each time; the one passed to acceptsAction is never changed.
		action.setBeepTimes(beepCount.getValue());
        return action;
	}
}
