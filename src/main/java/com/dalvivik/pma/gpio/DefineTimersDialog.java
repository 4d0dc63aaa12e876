package com.dalvivik.pma.gpio;

import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.util.ListEditor;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Defines the timers of the GPIO program (up to GpioTimer.MAX_ID): name, delay and initial delay
 * in ms and whether the timer repeats. OK stores the list in the timers block.
 */
public class DefineTimersDialog extends BaseDialog {

	private ListEditor listEditor = new ListEditor(GpioTimer.MAX_ID);
	private JTextField jtfName = new JTextField();
	private GpioSpinBox gsbDelay = new GpioSpinBox(100L, 1L, Integer.MAX_VALUE);
	private GpioSpinBox gsbInitialDelay = new GpioSpinBox(100L, 1L, Integer.MAX_VALUE);
	private JCheckBox jcbRepeat = new JCheckBox(GpioEntity.resources.getLabel("repeat"), true);

	public DefineTimersDialog(JFrame frame) {
		super(frame);
		try {
			setTitle(GpioEntity.resources.getTitle("defineTimers"));
			init();
			listEditor.setListData(GpioProperties.getEntityContainer(CommonConstants.ENTITY_TIMER).toArray());
			setDefaultButton("add");
			setCycleFocusOnEnter(true);
			setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init() throws Exception {
		JPanel mainPanel = new JPanel(new GridBagLayout());
		mainPanel.setBorder(BorderFactory.createEtchedBorder());
		mainPanel.add(new JLabel("Name:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 11), 0, 0));
		mainPanel.add(jtfName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));
		mainPanel.add(new JLabel("Delay (ms):"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 11), 0, 0));
		mainPanel.add(gsbDelay, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));
		mainPanel.add(new JLabel("Initial Delay (ms):"), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 11), 0, 0));
		mainPanel.add(gsbInitialDelay, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));
		mainPanel.add(jcbRepeat, new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
		listEditor.addActionListener(this);
		addControl(mainPanel, BorderLayout.NORTH);
		addControl(listEditor, BorderLayout.CENTER);
		pack();
		setSize(450, getHeight());
	}

	private GpioTimer getTimer() {
		GpioTimer timer = new GpioTimer();
		timer.setName(jtfName.getText().trim());
		timer.setMode(GpioTimer.MODE_DELAY);
		timer.setDelay(gsbDelay.getValue());
		timer.setIntitalDelay(gsbInitialDelay.getValue());
		if (!jcbRepeat.isSelected()) {
			timer.clearFlag(GpioTimer.FLAG_REPEAT);
		}
		return timer;
	}

	private void showTimer(GpioTimer timer) {
		jtfName.setText(timer.getName());
		gsbDelay.setValue(timer.getDelay());
		gsbInitialDelay.setValue(timer.getInitialDelay());
		jcbRepeat.setSelected(timer.testFlag(GpioTimer.FLAG_REPEAT));
	}

	public void actionPerformed(ActionEvent ae) {
		String command = ae.getActionCommand();
		if (command.equals(ListEditor.ACTION_ADD)) {
			if (jtfName.getText().trim().length() > 0) {
				listEditor.addItem(getTimer());
			}
		} else if (command.equals(ListEditor.ACTION_INSERT)) {
			if (jtfName.getText().trim().length() > 0) {
				listEditor.insertItem(getTimer());
			}
		} else if (command.equals(ListEditor.ACTION_UPDATE)) {
			listEditor.updateItem(getTimer());
		} else if (command.equals(ListEditor.ACTION_EDIT)) {
			if (ae.getSource() instanceof GpioTimer) {
				showTimer((GpioTimer) ae.getSource());
			}
		} else if (command.equals(ListEditor.ACTION_NEW)) {
			jtfName.setText("");
		} else if (command.equals("cancel")) {
			valid = false;
			setVisible(false);
		} else if (command.equals("ok")) {
			EntityBlock block = (EntityBlock) GpioProperties.getBlock(CommonConstants.BLOCK_TIMERS);
			block.setEntities(listEditor.getlistData());
			valid = true;
			setVisible(false);
		}
	}
}
