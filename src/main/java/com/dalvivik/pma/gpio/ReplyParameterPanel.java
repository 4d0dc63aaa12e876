package com.dalvivik.pma.gpio;

import com.dalvivik.pma.components.PpmTextField;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Reply to host: the interface the reply goes to and the reply bytes (control characters are
 * entered and shown by name).
 */
class ReplyParameterPanel extends ParameterPanel {

	private JComboBox jcbInterface = new JComboBox(CommonConstants.interfaceAbreviations);

	private PpmTextField ptfReply = new PpmTextField();

	public boolean init(GpioAction action) {
		gpioAction = action;
		init("replySettings");
		add(new JLabel(resources.getLabel("interface")), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
		add(jcbInterface, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		add(new JLabel(resources.getLabel("reply")), new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
		add(ptfReply, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 150, 0));
		jcbInterface.setSelectedIndex(action.interfaceType);
		ptfReply.setText(action.replyData);
		return true;
	}

	public GpioAction getAction() {
		GpioAction action = new GpioAction(gpioAction.name, gpioAction.id);
		action.interfaceType = jcbInterface.getSelectedIndex();
		action.replyData = ptfReply.getBuffer();
		return action;
	}
}
