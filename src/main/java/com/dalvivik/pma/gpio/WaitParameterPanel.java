package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Wait: a time in ms (ACTION_WAIT), or the time held by a numeric data field (ACTION_WAIT_EXT,
 * parameter = field id).
 */
class WaitParameterPanel extends ParameterPanel {

	private GpioSpinBox gsbTime = new GpioSpinBox(50L, 50L, Integer.MAX_VALUE);

	private JCheckBox jcbUseField = new JCheckBox(resources.getLabel("useDataField"));

	private JComboBox jcbField;

	public boolean init(GpioAction action) {
		gpioAction = action;
		init("waitSettings");
		boolean useField = action.id == GpioAction.ACTION_WAIT_EXT;
		add(new JLabel(resources.getLabel("wait") + " (ms)"), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
		add(gsbTime, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		Vector fields = new Vector();
		DataField[] all = DataFieldFactory.getDataFields(DataFieldConstants.MASK_USER_DEFINED);
		DataField selected = null;
		for (int i = 0; i < all.length; i++) {
			if (all[i].getType() != DataFieldConstants.TYPE_STR) {
				fields.addElement(all[i]);
				if (useField && all[i].getId() == action.paramValue1) {
					selected = all[i];
				}
			}
		}
		jcbField = new JComboBox(fields);
		if (fields.size() > 0) {
			add(jcbUseField, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
			add(jcbField, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		}
		if (selected != null) {
			jcbField.setSelectedItem(selected);
		}
		jcbUseField.setSelected(useField && fields.size() > 0);
		if (!useField) {
			gsbTime.setValue(Math.max(50L, action.paramValue1));
		}
		gsbTime.setEnabled(!jcbUseField.isSelected());
		jcbField.setEnabled(jcbUseField.isSelected());
		jcbUseField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				gsbTime.setEnabled(!jcbUseField.isSelected());
				jcbField.setEnabled(jcbUseField.isSelected());
			}
		});
		return true;
	}

	public GpioAction getAction() {
		GpioAction action;
		if (jcbUseField.isSelected() && jcbField.getSelectedItem() != null) {
			action = new GpioAction(gpioAction.name, GpioAction.ACTION_WAIT_EXT);
			action.setOption(true, CommonConstants.OPTION_AGM);
			action.paramValue1 = ((DataField) jcbField.getSelectedItem()).getId();
		} else {
			action = new GpioAction(gpioAction.name, GpioAction.ACTION_WAIT);
			action.paramValue1 = gsbTime.getLongValue();
		}
		return action;
	}
}
