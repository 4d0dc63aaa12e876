package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * Config panel that defines buzzer beep count.
 */
class BeepSettingsPanel extends ParameterPanel {
	/**
	 * The spinner starts at 1 and is limited to between 1 and 5 beeps.
	 */
	private GpioSpinBox beepCount = new GpioSpinBox(1L, 1L, 5L);

	public BeepSettingsPanel() {
		super();
	}

	/** Overridden from <code>ParameterPanel</code>.
	 */
	public boolean init(GpioAction action) {
		// The layout is rebuilt on every call, and the action must be a BeepAction or the cast
		// fails.
		init("beepSettings");

		// add beep count label
		add(new JLabel(" Beep Count:"),
			new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			   ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
			   ,new Insets(5, 5, 5, 11), 0, 0));
		add(beepCount,
			new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
			   ,GridBagConstraints.EAST, GridBagConstraints.BOTH
			   ,new Insets(5, 0, 5, 5), 20, 15));

	    beepCount.setValue(((BeepAction)action).getBeepCount());
		return true;
	}

	/** Overridden from <code>ParameterPanel</code>.
	 */
	public GpioAction getAction() {
		BeepAction action = new BeepAction();
		// A new entity is returned each time; the one passed to acceptsAction is never changed.
		action.setBeepCount(beepCount.getValue());
        return action;
	}
}
