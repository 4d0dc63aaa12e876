package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;

class BeepParameterPanel extends ParameterPanel {

	/** Beep count, 1 to 5 times. */
	private GpioSpinBox gsbCount = new GpioSpinBox(1L, 1L, 5L);

	public boolean init(GpioAction action) {
		gpioAction = action;
		init("beepSettings");
		add(new JLabel(resources.getLabel("beepCount")), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
		add(gsbCount, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		gsbCount.setValue(((BeepAction) action).getBeepCount());
		return true;
	}

	public GpioAction getAction() {
		BeepAction action = new BeepAction();
		action.setBeepCount(gsbCount.getValue());
		return action;
	}
}
