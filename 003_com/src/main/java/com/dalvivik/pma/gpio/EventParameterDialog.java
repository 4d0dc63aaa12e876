package com.dalvivik.pma.gpio;

import com.dalvivik.pma.cfg.NumberSpinner;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * Event parameter dialog.
 */
public class EventParameterDialog extends JDialog
{
	public static MessageBundle messages = GpioConfigFrame.resources;

	private static final int FIRST_INDEX = 0, SECOND_INDEX = 1;

	// GUI Components
	private JButton cancelButton = new JButton(messages.getText("cancel"));
	private JButton okButton = new JButton(messages.getText("ok"));
	private JPanel buttonPanel = new JPanel(new GridBagLayout());
	private JPanel settingsPanel = new JPanel(new GridBagLayout());
	private String borderTitle = "";
	private JLabel stateLabel = null;

	private NumberSpinner optoSpinner;
	private GpioAction action = null;
	private JRadioButton optoRadio;
	private JComboBox eventCombo;
	private JCheckBox anyCheckBox;
	private JRadioButton[] stateRadios;

	public EventParameterDialog(Frame frame, GpioAction action)
	{
		// Modal, so setVisible(true) blocks the caller until OK or Cancel hides the dialog.
		super(frame, true);
		try
		{
			this.action = action;

			buildLayout();

			setTitle(messages.getHeading("setEventParameters"));

			pack();

			setResizable(false);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	void buildLayout() throws Exception
	{
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));

		int type = action.getType();

		switch (type)
		{
			case GpioAction.INPUT_STATE:
				showOptocouplerSettings();
			break;

			case GpioAction.ANY_OUTPUT_SET_OR_CLEARED:
			case GpioAction.ANY_OUTPUT_CLEARED:
				// Only ANY_OUTPUT_SET_OR_CLEARED gets the error list; ANY_OUTPUT_CLEARED gets the
				// warning list. Any other type adds no settings, and OK then fails on the unbuilt
				// controls.
				showEventOrWarningSettings((type == GpioAction.ANY_OUTPUT_SET_OR_CLEARED));
			break;
		}

		// The title is set by the show* methods, so this must run after the switch.
		settingsPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134)), borderTitle));

		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		contentPane.add(settingsPanel, BorderLayout.NORTH);

		cancelButton.addActionListener(actionListener);
		okButton.addActionListener(actionListener);
	}

	private void showOptocouplerSettings()
	{
		borderTitle = messages.getHeading("optocouplerSettings");

		optoRadio = new JRadioButton();

		optoRadio.setIcon(messages.getIcon("optoicon"));
		optoRadio.setSelectedIcon(messages.getIcon("optosel"));
		optoRadio.setPressedIcon(messages.getIcon("optopres"));
		optoRadio.setRolloverIcon(messages.getIcon("optoroll"));
		optoRadio.setRolloverSelectedIcon(messages.getIcon("optorsel"));

		optoSpinner = new NumberSpinner(1, 1, 8);

		stateLabel = new JLabel(messages.getText("state"));

		settingsPanel.add(stateLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		settingsPanel.add(optoRadio, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

		// Reuses the field for the second label; the first label stays on the panel.
		stateLabel = new JLabel(messages.getText("number") + " (1..8)");

		settingsPanel.add(stateLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

		optoSpinner.setPreferredSize(new Dimension(50, 21));
		settingsPanel.add(optoSpinner, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

		// Mode 1 is shown as the selected radio; any other mode shows as unselected, and onOk
		// writes back only 1 or 0.
		optoRadio.setSelected((action.mode == 1));
		// relayNumber is zero-based while the spinner shows 1..8, so 0 appears as 1 and onOk
		// subtracts the 1 again.
		optoSpinner.setValue2(action.relayNumber + 1);
	}

	private void showEventOrWarningSettings(final boolean isError)
	{
		// build event combo depending on event type
		if (isError)
		{
			borderTitle = messages.getHeading("errorSettings");

			eventCombo = new JComboBox(new ComboItem[] {
					new ComboItem("Printer Jam", GpioAction.PAPER_JAM_SET),
					new ComboItem("Paper Out", GpioAction.PAPER_OUT_SET),
					new ComboItem("Ribbon Out", GpioAction.RIBBON_OUT_SET)
			});

			stateLabel = new JLabel(messages.getText("error") + ":");
		} else {
			borderTitle = messages.getHeading("warningSettings");

			eventCombo = new JComboBox(new ComboItem[] {
					new ComboItem("Ribbon Low", GpioAction.RIBBON_LOW_SET)
			});

			stateLabel = new JLabel(messages.getText("warning") + ":");
		}

		settingsPanel.add(stateLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));

		// The combo is enabled only while "any" is unchecked; the listener keeps this in step when
		// the box is toggled.
		anyCheckBox = new JCheckBox(messages.getText("any"), action.anyEvent);
		anyCheckBox.addActionListener(actionListener);

		settingsPanel.add(anyCheckBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		settingsPanel.add(eventCombo, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));

		stateLabel = new JLabel(messages.getText("state") + ":");

		settingsPanel.add(stateLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));

		stateRadios = new JRadioButton[] {
				new JRadioButton(messages.getText("set")),
				new JRadioButton(messages.getText("cleared"))
		};

		ButtonGroup group = new ButtonGroup();

		int i = 0;

		while (i < stateRadios.length)
		{
			group.add(stateRadios[i]);
			stateRadios[i].addActionListener(actionListener);
			settingsPanel.add(stateRadios[i], new GridBagConstraints(1, i + 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
			++i;
		}

		if (!action.anyEvent)
		{
			eventCombo.setEnabled(true);

			// combo doesn't have any cleared states
			int code = (action.setOrCleared) ? action.eventCode : action.eventCode - 32;

			i = 0;
			int itemCount = eventCombo.getItemCount();

			while (i < itemCount)
			{
				if (((ComboItem)eventCombo.getItemAt(i)).code == code)
				{
					eventCombo.setSelectedIndex(i);
					break;
				}
				++i;
			}
		} else {

			eventCombo.setEnabled(false);
		}

		// Index 0 is "set" and index 1 is "cleared"; onOk reads setOrCleared back from index 0.
		stateRadios[(action.setOrCleared) ? FIRST_INDEX : SECOND_INDEX].setSelected(true);
	}

	void onOk(ActionEvent event)
	{
		setVisible(false);

		// Reads action.type directly, so it must agree with getType() as used by buildLayout.
		if (action.type == GpioAction.INPUT_STATE)
		{
			action.mode = (optoRadio.isSelected()) ? 1 : 0;
			action.relayNumber = optoSpinner.readValue() - 1;

		} else {

			action.setOrCleared = stateRadios[FIRST_INDEX].isSelected();
			action.anyEvent = anyCheckBox.isSelected();
			// The event code is stored even when "any" is checked; writeTo ignores it in that
			// case.
			action.eventCode = ((ComboItem)eventCombo.getSelectedItem()).code;

			if (!action.setOrCleared)
			{
				// Turns the chosen set code into its cleared code by adding the set/cleared gap,
				// 0x321 - 0x301 = 0x20, e.g. PAPER_JAM_SET 0x312 becomes 0x332.
				action.eventCode += (GpioAction.PAPER_OUT_CLEARED - GpioAction.PAPER_OUT_SET);
			}
		}
	}

	void onCancel(ActionEvent event)
	{
		setVisible(false);
	}

	private ActionListener actionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			Object source = e.getSource();

			if (source == cancelButton)
			{
				onCancel(e);

			} else if (source == okButton)
			{
				onOk(e);

			} else if (source == anyCheckBox)
			{
				eventCombo.setEnabled(!anyCheckBox.isSelected());
			}
		}
	};

	/**
	 * Combo entry that shows its label and carries a set-variant event code.
	 */
	private class ComboItem
	{
		String label = "";
		int code = 0;

		public ComboItem(String label, int code)
		{
			this.label = label;
			this.code = code;
		}

		public String toString()
		{
			return label;
		}
	}
}
