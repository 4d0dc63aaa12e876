package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class PowerSaveParameterPanel extends ParameterPanel {

	private JComboBox jcbMode = new JComboBox(PowerSaveAction.MODE_NAMES);

	public boolean init(GpioAction action) {
		gpioAction = action;
		init("powerSaveSettings");
		add(new JLabel(resources.getLabel("mode")), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
		add(jcbMode, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		jcbMode.setSelectedIndex(((PowerSaveAction) action).getMode());
		return true;
	}

	public GpioAction getAction() {
		PowerSaveAction action = new PowerSaveAction();
		action.setMode(jcbMode.getSelectedIndex());
		return action;
	}
}
