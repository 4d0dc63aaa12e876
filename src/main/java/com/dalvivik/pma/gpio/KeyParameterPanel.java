package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Key handling: the key event is consumed (CONSUME_EVENT) or passed on to the printer
 * (PRESERVE_EVENT).
 */
class KeyParameterPanel extends ParameterPanel {

	private JComboBox jcbHandling = new JComboBox(new String[] { resources.getLabel("consume"), resources.getLabel("preserve") });

	public boolean init(GpioAction action) {
		gpioAction = action;
		init("keySettings");
		add(new JLabel(resources.getLabel("keyHandling")), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
		add(jcbHandling, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		jcbHandling.setSelectedIndex(action.paramValue1 == GpioAction.PRESERVE_EVENT ? 1 : 0);
		return true;
	}

	public GpioAction getAction() {
		GpioAction action = new GpioAction(gpioAction.name, gpioAction.id);
		action.paramValue1 = jcbHandling.getSelectedIndex() == 1 ? GpioAction.PRESERVE_EVENT : GpioAction.CONSUME_EVENT;
		return action;
	}
}
