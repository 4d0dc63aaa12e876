/*
 * Modal dialog that edits the id of one GpioEvent. buildLayout picks a settings panel from the
 * event's groupID. The optocoupler panel has an active toggle and a number from 1 to 8; the
 * error/warning panel has an "any" check box, a code combo and set/cleared radios. Each panel is
 * preset by decoding the current id. OK hides the dialog and encodes the controls into a new id
 * with setId, while Cancel only hides it; one shared listener routes these events.
 */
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
	/**
	 * Static, so it is already set when the instance field initializers below build the button
	 * labels.
	 */
	public static MessageBundle messages = GpioConfigFrame.resources;

	/**
	 * Indexes into stateRadios: "set" is first and "cleared" is second.
	 */
	private static final int FIRST_INDEX = 0, SECOND_INDEX = 1;

	// GUI Components
	private JButton cancelButton = new JButton(messages.getText("cancel"));
	private JButton okButton = new JButton(messages.getText("ok"));
	private JPanel buttonPanel = new JPanel(new GridBagLayout());
	private JPanel settingsPanel = new JPanel(new GridBagLayout());
	private String borderTitle = "";
	private JLabel stateLabel = null;

	private NumberSpinner optoSpinner;
	/**
	 * The event is edited in place; only onOk changes it, through setId.
	 */
	private GpioEvent action = null;
	private JRadioButton optoRadio;
	private JComboBox eventCombo;
	private JCheckBox anyCheckBox;
	private JRadioButton[] stateRadios;

	public EventParameterDialog(Frame frame, GpioEvent action)
	{
		// Modal, so a caller's setVisible(true) blocks until onOk or onCancel hides the dialog.
		super(frame, true);
		// Any exception during layout is only printed, so construction still completes with
		// whatever was built.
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

		// A groupID other than these three leaves the settings panel empty.
		int type = action.groupID;

		switch (type)
		{
			case GpioEvent.GROUP_OPTO_COUPLER:
				showOptocouplerSettings();
			break;

			case GpioEvent.GROUP_ERRORS:
			case GpioEvent.GROUP_WARNINGS:
				showEventOrWarningSettings((type == GpioEvent.GROUP_ERRORS));
			break;
		}

		// Must run after the show method, because that method sets borderTitle.
		settingsPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134)), borderTitle));

		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		contentPane.add(settingsPanel, BorderLayout.NORTH);

		// Instance field initializers run before the constructor body, so actionListener is
		// already set when these calls happen.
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

		stateLabel = new JLabel(messages.getText("number") + " (1..8)");

		settingsPanel.add(stateLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

		optoSpinner.setPreferredSize(new Dimension(50, 21));
		settingsPanel.add(optoSpinner, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

		// Bit 3 of the id marks "active" and the low three bits hold number - 1; for example, a
		// low nibble of 0xB is active, number 4.
		optoRadio.setSelected(((action.getId() & 0x0F) >= 8));
		optoSpinner.setValue2((action.getId() & 0x07) + 1);
	}

	private void showEventOrWarningSettings(final boolean isError)
	{
		// the event id holds "any", the error code and set/cleared (cleared = set + 0x20, any cleared = any set + 1)
		boolean anyEvent = action.getId() >= GpioEvent.ERROR_ANY_SET;
		// For "any" ids an even id means set; otherwise a low byte below 0x20 means set. For
		// example, a low byte of 0x22 means cleared.
		boolean setOrCleared = anyEvent ? (action.getId() & 1) == 0 : (action.getId() & 0xFF) < 0x20;

		// build event combo depending on event type
		if (isError)
		{
			borderTitle = messages.getHeading("errorSettings");

			// The combo lists only set codes; cleared is chosen with the radios and added back in
			// onOk.
			eventCombo = new JComboBox(new ComboItem[] {
					new ComboItem("Printer Jam", GpioEvent.ERROR_CUTTER_FAULT_SET),
					new ComboItem("Paper Out", GpioEvent.ERROR_PAPER_OUT_SET),
					new ComboItem("Ribbon Out", GpioEvent.ERROR_RIBBON_OUT_SET)
			});

			stateLabel = new JLabel(messages.getText("error") + ":");
		} else {
			borderTitle = messages.getHeading("warningSettings");

			eventCombo = new JComboBox(new ComboItem[] {
					new ComboItem("Ribbon Low", GpioEvent.WARNING_RIBBON_LOW_SET)
			});

			stateLabel = new JLabel(messages.getText("warning") + ":");
		}

		settingsPanel.add(stateLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));

		anyCheckBox = new JCheckBox(messages.getText("any"), anyEvent);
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

		// All radios share one ButtonGroup, so exactly one can be selected; the listener has no
		// branch for them.
		while (i < stateRadios.length)
		{
			group.add(stateRadios[i]);
			stateRadios[i].addActionListener(actionListener);
			settingsPanel.add(stateRadios[i], new GridBagConstraints(1, i + 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
			++i;
		}

		if (!anyEvent)
		{
			eventCombo.setEnabled(true);

			// combo doesn't have any cleared states
			int code = (setOrCleared) ? action.getId() : action.getId() - 32;

			// Selects the item whose code matches; if none matches, the combo keeps its initial
			// selection.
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

			// With "any" checked, the combo is disabled because its code is replaced in onOk.
			eventCombo.setEnabled(false);
		}

		// Reflects the decoded state: index 0 for set and index 1 for cleared.
		stateRadios[(setOrCleared) ? FIRST_INDEX : SECOND_INDEX].setSelected(true);
	}

	void onOk(ActionEvent event)
	{
		setVisible(false);

		if (action.groupID == GpioEvent.GROUP_OPTO_COUPLER)
		{
			// input state id: 0x100 + (number - 1) + 8 when active
			action.setId(GpioEvent.FIRST_OPTO_COUPLER_EVENT + (optoSpinner.readValue() - 1) + ((optoRadio.isSelected()) ? 8 : 0));

		} else {

			// The "set" radio selected means set; otherwise the event is cleared.
			boolean setOrCleared = stateRadios[FIRST_INDEX].isSelected();
			// The chosen code is replaced by the "any" code below when "any" is checked.
			int eventCode = ((ComboItem)eventCombo.getSelectedItem()).code;

			if (!setOrCleared)
			{
				// The offset comes from the paper-out pair and is added to whichever code was
				// chosen.
				eventCode += (GpioEvent.ERROR_PAPER_OUT_CLEARED - GpioEvent.ERROR_PAPER_OUT_SET);
			}
			if (anyCheckBox.isSelected())
			{
				// the cleared variant follows the set one
				int any = (action.groupID == GpioEvent.GROUP_ERRORS) ? GpioEvent.ERROR_ANY_SET : GpioEvent.WARNING_ANY_SET;
				// "Any" replaces the chosen code: the group's "any set" id for set, or that id + 1
				// for cleared.
				eventCode = (setOrCleared) ? any : any + 1;
			}
			action.setId(eventCode);
		}
	}

	void onCancel(ActionEvent event)
	{
		// The event is left untouched.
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
				// Keeps the combo disabled while "any" is checked.
				eventCombo.setEnabled(!anyCheckBox.isSelected());
			}
		}
	};

	/**
	 * Pairs the label shown in the combo, through toString, with the event code stored into the
	 * id.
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
