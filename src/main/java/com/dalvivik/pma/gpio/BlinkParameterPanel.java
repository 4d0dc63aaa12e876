package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class BlinkParameterPanel extends ParameterPanel {

	private JComboBox jcbLamp = new JComboBox(BlinkAction.LAMP_NAMES);

	private JComboBox jcbState = new JComboBox(BlinkAction.STATE_NAMES);

	public boolean init(GpioAction action) {
		gpioAction = action;
		init("blinkSettings");
		add(new JLabel(resources.getLabel("lamp")), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
		add(jcbLamp, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		add(new JLabel(resources.getLabel("state")), new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
		add(jcbState, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		jcbState.setSelectedIndex(((BlinkAction) action).getState());
		return true;
	}

	public GpioAction getAction() {
		BlinkAction action = new BlinkAction();
		action.setLamp(((BlinkAction) gpioAction).getLamp());
		action.setState(jcbState.getSelectedIndex());
		return action;
	}
}
