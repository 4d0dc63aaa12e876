package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

class MovePaperParameterPanel extends ParameterPanel {

	private JComboBox jcbDirection = new JComboBox(new String[] { "Forward", "Backward" });

	private JCheckBox jcbToTof = new JCheckBox("To TOF");

	private GpioSpinBox gsbDistance = new GpioSpinBox(100L, 1L, MovePaperAction.getMaxDistance());

	public boolean init(GpioAction action) {
		gpioAction = action;
		MovePaperAction mpa = (MovePaperAction) action;
		init("movePaperSettings");
		add(new JLabel(resources.getLabel("direction")), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
		add(jcbDirection, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		add(jcbToTof, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		add(new JLabel(resources.getLabel("distance") + " (1/" + MovePaperAction.getUnitLabel() + " inch)"), new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
		add(gsbDistance, new GridBagConstraints(1, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		jcbDirection.setSelectedIndex(mpa.isForward() ? 0 : 1);
		jcbToTof.setSelected(mpa.isToTof());
		gsbDistance.setValue(mpa.getDistance());
		gsbDistance.setEnabled(!mpa.isToTof());
		jcbToTof.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				gsbDistance.setEnabled(!jcbToTof.isSelected());
			}
		});
		return true;
	}

	public GpioAction getAction() {
		MovePaperAction action = new MovePaperAction();
		action.setForward(jcbDirection.getSelectedIndex() == 0);
		action.setToTof(jcbToTof.isSelected());
		action.setDistance(gsbDistance.getValue());
		return action;
	}
}
