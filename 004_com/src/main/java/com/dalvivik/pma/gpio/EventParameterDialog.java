/*
 * A modal Swing dialog that edits one GPIO event or action. It takes a clone of the event, lays
 * out a settings panel chosen by the event's class or eventType, and writes the widget state back
 * into the event when OK is pressed. Callers call setEvent, then buildPanel, then show the dialog,
 * and read the result through getEvent, which hands out another clone. Each builder fills
 * settingsPanel and sets title and the shared widget fields, and applyChanges reads those fields
 * back through the same class and eventType tests, so a builder and its branch in applyChanges
 * must change together.
 */
package com.dalvivik.pma.gpio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Widget fields are reused across panel kinds. Only those created by the latest buildPanel call
 * hold meaningful state; the rest may be null or left over from an earlier build.
 */
public class EventParameterDialog extends JDialog {
	/**
	 * Shared source of every label, title and icon used below. It is static, so all dialog
	 * instances read the same resource set.
	 */
	public static com.dalvivik.pma.util.ResourceUiFactory resources = new com.dalvivik.pma.util.ResourceUiFactory('e',
			"com.dalvivik.pma.resources.GpioConfigManager");

	/**
	 * These serve both as radio-button and combo-box indices. FIRST_INDEX is the first radio of
	 * the error and ODV panels and the Fixed entry of typeChoices.
	 */
	private static final int FIRST_INDEX = 0;
	private static final int SECOND_INDEX = 1;

	private JButton cancelButton = new JButton(resources.getLabel("cancel"));
	private JButton okButton = new JButton(resources.getLabel("ok"));
	private JPanel buttonPanel = new JPanel(new GridBagLayout());
	private JPanel settingsPanel = new JPanel(new GridBagLayout());
	/**
	 * Each builder overwrites title, and buildPanel puts it in the settings border after the
	 * builder returns. A path that builds nothing keeps the title of the previous build, or the
	 * empty string.
	 */
	private String title = "";
	private JLabel label = null;
	/**
	 * This spinner is shared by the optocoupler, PAA and value panels, and applyChanges reads it
	 * for those three event types only.
	 */
	private NumericSpinner valueField;
	private GpioEvent event = null;
	private JRadioButton optoButton;
	private JComboBox typeCombo;
	private JCheckBox anyCheckBox;
	private JRadioButton[] radioButtons;
	private JComboBox sourceCombo;
	private JComboBox conditionCombo;
	private JComboBox secondCombo;
	private JComboBox valueCombo;
	private JComboBox choiceCombo;
	private JCheckBox evaluateOnlyBox;
	private NumericSpinner numericValue;
	private JTextField textValue;
	/**
	 * The fixed-value editor that matches the selected data field's class, set by
	 * refreshValueOptions. When Fixed is chosen, updateFieldVisibility shows only this one of the
	 * stacked editors. If the field matches none of the tested classes, the earlier value is kept
	 * (null at first), and then no fixed editor is shown.
	 */
	private JComponent activeComponent;
	/**
	 * Id of the source field whose lists were last built. The value -1 means none, which forces
	 * the next refreshValueOptions call to rebuild.
	 */
	private int lastSourceKey = -1;
	/**
	 * Index 0 is a value typed in and index 1 is a value taken from another field. The index is
	 * stored as the message's valueSource, and createDataFieldEvent treats 1 as field-sourced.
	 */
	private ChoiceItem[] typeChoices = { new ChoiceItem("Fixed", FIRST_INDEX),
			new ChoiceItem("Data Field", SECOND_INDEX) };
	/**
	 * Bit mask of the checked panel keys. buildKeyPanel reads it from the event, the key list
	 * listener rebuilds it, and applyChanges writes it back.
	 */
	private int keyMask = 0;
	/**
	 * One listener serves OK, Cancel, the any box and the radios of the error and ODV panels. The
	 * any box test runs before the radio test, and the radio branch acts only for the eventType
	 * that builds the ODV panel. There the any box is usable only while the second radio is
	 * selected, and typeCombo only when that radio is selected and any is not ticked.
	 */
	private ActionListener actionListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			Object source = event.getSource();
			if (source == cancelButton) {
				onCancel(event);
			} else if (source == okButton) {
				applyChanges(event);
			} else if (source == anyCheckBox) {
				typeCombo.setEnabled(!anyCheckBox.isSelected());
			} else if (source instanceof JRadioButton && EventParameterDialog.this.event.eventType == -2147482368) {
				boolean selected = radioButtons[1].isSelected();
				anyCheckBox.setEnabled(selected);
				typeCombo.setEnabled(selected && !anyCheckBox.isSelected());
			}
		}
	};

	/**
	 * The dialog is modal, so showing it blocks the caller until OK or Cancel hides it. It has no
	 * content until buildPanel runs.
	 */
	public EventParameterDialog(Frame frame) {
		super(frame, true);
		setTitle(resources.getTitle("setEventParameters"));
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());
		cancelButton.addActionListener(actionListener);
		okButton.addActionListener(actionListener);
	}

	/**
	 * Only a clone is kept, so edits never reach the caller's object until getEvent is read. If
	 * clone throws, the trace is printed and the previously held event stays in place (null on
	 * first use).
	 */
	public void setEvent(GpioEvent aEntity) {
		try {
			event = (GpioEvent) aEntity.clone();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A fresh clone is returned each time, so the caller may modify the result without touching
	 * the dialog's copy.
	 */
	public GpioEvent getEvent() {
		return (GpioEvent) event.clone();
	}

	/**
	 * Must run after setEvent, since every branch reads event. It clears the content pane and
	 * settings panel so the dialog can be rebuilt for another event, then dispatches to a builder.
	 * An eventType with no case leaves the settings panel empty.
	 */
	void buildPanel() throws Exception {
		Container contentPane = getContentPane();
		contentPane.removeAll();
		settingsPanel.removeAll();
		okButton.setEnabled(true);
		// The OK cell takes weight 1.0 and anchors east, which pushes both buttons to the right
		// edge.
		buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));

		// The class tests run before the eventType switch, so these event classes get their own
		// panels whatever their eventType holds.
		if (event instanceof LabelPrintingAction) {
			buildLabelTypePanel((LabelPrintingAction) event);
		} else if (event instanceof PrintEvent) {
			buildLabelPrintedPanel((PrintEvent) event);
		} else if (event instanceof OverstrikePending) {
			buildOverstrikePanel((OverstrikePending) event);
		} else if (event instanceof SensorEvent) {
			buildSensorPanel((SensorEvent) event);
		} else {
			switch (event.eventType) {
			case -2147483392:
				buildOptocouplerPanel();
				break;
			// Both types share one builder, which tells them apart by eventType to pick the error
			// or the warning texts.
			case -2147482880:
			case -2147482879:
				buildErrorPanel();
				break;
			case -2147482624:
				buildKeyPanel();
				break;
			case -2147482368:
				buildOdvPanel();
				break;
			case -2147418112:
				buildPaaPanel();
				break;
			case -2147352576:
				buildFieldPanel();
				break;
			case -2147352320:
				buildValuePanel((UcpDataIn) event);
				break;
			}
		}
		// The border is set after the builder has run, so it shows the title that builder just
		// chose.
		settingsPanel.setBorder(new TitledBorder(
				BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134)), title));
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		contentPane.add(settingsPanel, BorderLayout.NORTH);
		// pack sizes the dialog to the new content, and setResizable(false) in the constructor
		// keeps that size.
		pack();
	}

	/**
	 * Shows a state toggle and an input number. The number's range depends on whether block 7
	 * reports extended I/O.
	 */
	private void buildOptocouplerPanel() {
		title = resources.getTitle("optocouplerSettings");
		optoButton = new JRadioButton();
		optoButton.setIcon(resources.getIcon("optoicon"));
		optoButton.setSelectedIcon(resources.getIcon("optosel"));
		optoButton.setPressedIcon(resources.getIcon("optopres"));
		optoButton.setRolloverIcon(resources.getIcon("optoroll"));
		optoButton.setRolloverSelectedIcon(resources.getIcon("optorsel"));
		ConfigBlock2 block2 = (ConfigBlock2) GpioDevice.getBlock(7);
		boolean isLargeMode = block2.isExtendedIo();
		// The spinner starts at 1, with a range of 1..16 in extended mode and 1..8 otherwise. The
		// label below repeats the same range.
		valueField = new NumericSpinner(1L, 1L, isLargeMode ? 16L : 8L);
		label = new JLabel(resources.getLabel("state"));
		settingsPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		settingsPanel.add(optoButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		label = new JLabel(resources.getLabel("number") + (isLargeMode ? " (1..16)" : " (1..8)"));
		settingsPanel.add(label, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		valueField.setPreferredSize(new Dimension(50, 21));
		settingsPanel.add(valueField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 5));
		// Bit 0x08 of the id holds the toggle state.
		optoButton.setSelected((event.id & 0x08) > 0);
		// The number is decoded as group*8 + low three bits + 1, where group is bits 4..7. For id
		// 282 (0x11A), 0x10 >> 4 = 1 gives 8 and 282 % 8 = 2, so the spinner shows 11.
		// applyChanges encodes 11 back to 282 with the toggle on.
		valueField.applyValue(((event.id & 0xF0) >> 4) * 8 + (event.id % 8) + 1);
	}

	/**
	 * Picks the item list from eventType and GpioDevice.getCounter(). It then restores the any
	 * box, the state radio and the combo selection from event.id, which packs the state and the
	 * item into one number.
	 */
	private void buildErrorPanel() {
		ChoiceItem[] items;
		if (event.eventType == -2147482880) {
			title = resources.getTitle("errorSettings");
			// A zero counter selects a different list, and only that list holds items with values
			// of 1536 and above.
			if (com.dalvivik.pma.gpio.GpioDevice.getCounter() == 0) {
				items = new ChoiceItem[] { new ChoiceItem(resources.getLabel("cutterFault"), 786),
						new ChoiceItem(resources.getLabel("paperOut"), 769),
						new ChoiceItem(resources.getLabel("ribbonOut"), 770),
						new ChoiceItem(resources.getLabel("tofDetectFault"), 776),
						new ChoiceItem(resources.getLabel("printHeadOpen"), 779),
						new ChoiceItem(resources.getLabel("rfidTagFailed"), 1540),
						new ChoiceItem(resources.getLabel("rfidMaxRetry"), 1538) };
			} else {
				items = new ChoiceItem[] { new ChoiceItem(resources.getLabel("platenOpen"), 780),
						new ChoiceItem(resources.getLabel("paperJam"), 787),
						new ChoiceItem(resources.getLabel("paperEmpty"), 788),
						new ChoiceItem(resources.getLabel("ribbonStall"), 790),
						new ChoiceItem(resources.getLabel("stackerFault"), 792),
						new ChoiceItem(resources.getLabel("stackerFull"), 793) };
			}
			label = new JLabel(resources.getLabel("error") + ":");
		} else {
			title = resources.getTitle("warningSettings");
			if (com.dalvivik.pma.gpio.GpioDevice.getCounter() == 0) {
				items = new ChoiceItem[] { new ChoiceItem(resources.getLabel("ribbonLow"), 797) };
			} else {
				items = new ChoiceItem[] { new ChoiceItem(resources.getLabel("ribbonLow"), 797) };
			}
			label = new JLabel(resources.getLabel("warning") + ":");
		}
		typeCombo = new JComboBox(items);

		settingsPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
		anyCheckBox = new JCheckBox(resources.getLabel("any"));
		anyCheckBox.addActionListener(actionListener);
		settingsPanel.add(anyCheckBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		settingsPanel.add(typeCombo, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
		label = new JLabel(resources.getLabel("state") + ":");
		settingsPanel.add(label, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
		radioButtons = new JRadioButton[] { new JRadioButton(resources.getLabel("set")), new JRadioButton(resources.getLabel("cleared")) };
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < radioButtons.length; i++) {
			group.add(radioButtons[i]);
			radioButtons[i].addActionListener(actionListener);
			settingsPanel.add(radioButtons[i], new GridBagConstraints(1, i + 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
		}

		// Ids below 848 hold the item value for the first radio and value + 32 for the second. So
		// 769 selects paperOut with the first radio, and 801 (which is at least 800) selects
		// paperOut with the second.
		if (event.id < 848) {
			anyCheckBox.setSelected(false);
			typeCombo.setEnabled(true);
			int radioIndex = event.id < 800 ? FIRST_INDEX : SECOND_INDEX;
			radioButtons[radioIndex].setSelected(true);
			for (int i = 0; i < items.length; i++) {
				int value = (radioIndex == FIRST_INDEX) ? items[i].value : items[i].value + 32;
				if (value == event.id) {
					typeCombo.setSelectedIndex(i);
					break;
				}
			}
		} else if (event.id >= 1536) {
			// From 1536 up, each item's id is paired with the next id for the second radio, and
			// comparing id/2 matches both. For example, 1541/2 = 770 = 1540/2, so 1541 selects the
			// same item with the second radio.
			anyCheckBox.setSelected(false);
			typeCombo.setEnabled(true);
			int radioIndex = ((event.id == 1540) || (event.id == 1538))
					? FIRST_INDEX
					: SECOND_INDEX;
			radioButtons[radioIndex].setSelected(true);
			for (int i = 0; i < items.length; i++) {
				if ((event.id / 2) == (items[i].value / 2)) {
					typeCombo.setSelectedIndex(i);
					break;
				}
			}
		} else { // any error or warning
			// Ids from 848 to 1535 mean any item. 848 and 850 select the first radio and the other
			// ids the second, matching the four ids applyChanges writes.
			anyCheckBox.setSelected(true);
			typeCombo.setEnabled(false);
			if ((event.id == 848) || (event.id == 850)) {
				radioButtons[FIRST_INDEX].setSelected(true);
			} else {
				radioButtons[SECOND_INDEX].setSelected(true);
			}
		}
	}


	/**
	 * Lists the current model's panel keys as check boxes and ties the checked set to keyMask.
	 */
	private void buildKeyPanel() {
		title = "Key Event Parameters";
		PanelKey[] keys = PrinterModel.currentOptions();
		com.dalvivik.pma.util.CheckBoxList keyList = new com.dalvivik.pma.util.CheckBoxList(keys);
		keyList.setBitLayout(GpioDevice.isFlagSet(1));
		JScrollPane scroller = new JScrollPane(keyList);
		scroller.setBorder(
				BorderFactory.createTitledBorder(BorderFactory.createLineBorder(SystemColor.controlShadow, 1), "Key(s)"));
		settingsPanel.add(scroller, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		// The event of this type is cast to PanelKeyEntity, so it must be one.
		keyMask = ((PanelKeyEntity) event).getKeyMask();
		// The initial ticks test bit 1 << i for the i-th listed key. For keyMask 5, the first and
		// third keys start checked.
		for (int i = 0; i < keys.length; i++) {
			int bit = 1 << i;
			keyList.setChecked((keyMask & bit) == bit, i);
			keyList.getInsets();
		}
		keyList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				com.dalvivik.pma.util.CheckBoxList list = (com.dalvivik.pma.util.CheckBoxList) e.getSource();
				int size = list.getModel().getSize();
				// The mask is rebuilt from scratch on every change by OR-ing each checked key's
				// own getBit value. OK is disabled while no key is checked; the initial mask does
				// not touch OK, which buildPanel has already enabled.
				keyMask = 0;
				for (int i = 0; i < size; i++) {
					PanelKey key = (PanelKey) list.getItem(i);
					if (list.isChecked(i)) {
						keyMask |= key.getBit();
					}
				}
				okButton.setEnabled(keyMask != 0);
			}
		});
	}

	/**
	 * Three exclusive radios: the second can be narrowed by the any box and typeCombo, while the
	 * first and third stand alone.
	 */
	private void buildOdvPanel() {
		title = "ODV Settings";
		// Item values run consecutively from 1282 in list order, which lets the default case below
		// turn an id into a combo index by subtraction.
		typeCombo = new JComboBox(new ChoiceItem[] { new ChoiceItem(resources.getLabel("decodability"), 1282),
				new ChoiceItem(resources.getLabel("defects"), 1283),
				new ChoiceItem(resources.getLabel("pctDecode"), 1284),
				new ChoiceItem(resources.getLabel("sbContrast"), 1285),
				new ChoiceItem(resources.getLabel("quietZones"), 1286),
				new ChoiceItem(resources.getLabel("encode"), 1287),
				new ChoiceItem(resources.getLabel("calibration"), 1288),
				new ChoiceItem(resources.getLabel("signalClipping"), 1289),
				new ChoiceItem(resources.getLabel("checksumFail"), 1290),
				new ChoiceItem(resources.getLabel("dataInvalid"), 1291), });
		anyCheckBox = new JCheckBox(resources.getLabel("any"));
		anyCheckBox.addActionListener(actionListener);
		radioButtons = new JRadioButton[] { new JRadioButton(resources.getLabel("missingBarcode")),
				new JRadioButton(resources.getLabel("qualityError")),
				new JRadioButton(resources.getLabel("allErrors") + " " + resources.getLabel("cleared")) };
		settingsPanel.add(radioButtons[0], new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));
		settingsPanel.add(radioButtons[1], new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));
		settingsPanel.add(anyCheckBox, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		settingsPanel.add(typeCombo, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 20, 0, 11), 0, 0));
		settingsPanel.add(radioButtons[2], new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < radioButtons.length; i++) {
			group.add(radioButtons[i]);
			radioButtons[i].addActionListener(actionListener);
		}
		// Everything starts disabled and unticked, and the switch re-enables only what the chosen
		// radio allows.
		typeCombo.setEnabled(false);
		anyCheckBox.setEnabled(false);
		anyCheckBox.setSelected(false);

		// Both 1280 and 1281 select the first radio, and applyChanges writes 1281 for it. The id
		// 1344 selects the second radio with any ticked, which leaves typeCombo disabled.
		switch (event.id) {
		case 1280:
		case 1281: {
			radioButtons[FIRST_INDEX].setSelected(true);
		}
			break;
		case 1345: {
			radioButtons[2].setSelected(true);
		}
			break;
		case 1344: { // all bad quality errors
			radioButtons[SECOND_INDEX].setSelected(true);
			anyCheckBox.setSelected(true);
			anyCheckBox.setEnabled(true);
		}
			break;
		default: {
			radioButtons[SECOND_INDEX].setSelected(true);
			anyCheckBox.setEnabled(true);
			typeCombo.setEnabled(!anyCheckBox.isSelected());
			// Any other id selects the second radio and maps to the combo index id - 1282, so 1285
			// gives index 3 (sbContrast). The any box is unticked here, so typeCombo is enabled.
			typeCombo.setSelectedIndex(event.id - 1282);
		}
			break;
		}
	}

	/**
	 * The spinner holds the low 16 bits of the id, and applyChanges adds 65536 back. So id 65546
	 * shows 10 and is written back as 65546.
	 */
	private void buildPaaPanel() {
		title = "PAA Settings";
		label = new JLabel(resources.getLabel("eventId") + ":");
		valueField = new NumericSpinner(event.getId() & 0xFFFF, 0L, 65535L);
		settingsPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));
		settingsPanel.add(valueField, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 11), 0, 15));
	}

	private void buildFieldPanel() {
		// Id 131072 builds the data-field panel and 131073 the timer panel. Any other id leaves
		// the panel empty, and applyChanges then leaves the event unchanged.
		switch (event.getId()) {
		case 131072:
			buildDataFieldPanel((DataFieldChangedMessage) event);
			break;
		case 131073:
			buildTimerPanel((TimerExpired) event);
			break;
		}
	}

	/**
	 * Lays out source, condition, evaluate-only flag, value type and value editor, and restores
	 * them from the message. The item listener is registered only at the end, so these restoring
	 * calls do not fire it.
	 */
	private void buildDataFieldPanel(DataFieldChangedMessage message) {
		title = "Data Field Changed Settings";
		// The combo shows the array in its own order, and the loop below selects by array
		// position.
		GpioField[] values = GpioRegistry.getAllEntities();
		sourceCombo = new JComboBox(values);
		sourceCombo.setRenderer(new com.dalvivik.pma.util.ItemRenderer());
		settingsPanel.add(new JLabel("Source"), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		settingsPanel.add(sourceCombo, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		conditionCombo = new JComboBox(DataFieldChangedMessage.CHANGE_TYPES);
		settingsPanel.add(new JLabel("Condition"), new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		settingsPanel.add(conditionCombo, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		evaluateOnlyBox = new JCheckBox("On Evaluate Only");
		settingsPanel.add(evaluateOnlyBox, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		settingsPanel.add(new JLabel("Value"), new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		// valueCombo, choiceCombo, numericValue and textValue share grid cell (0,4), and
		// updateFieldVisibility keeps at most one of them visible.
		valueCombo = new JComboBox();
		valueCombo.setRenderer(new com.dalvivik.pma.util.ItemRenderer());
		settingsPanel.add(valueCombo, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		choiceCombo = new JComboBox();
		settingsPanel.add(choiceCombo, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		numericValue = new NumericSpinner();
		settingsPanel.add(numericValue, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		textValue = new JTextField("");
		settingsPanel.add(textValue, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		settingsPanel.add(new JLabel("Type"), new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		secondCombo = new JComboBox(typeChoices);
		settingsPanel.add(secondCombo, new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		GpioField field = message.getDataField();
		if (field != null) {
			int fieldId = field.getId();
			for (int i = 0; i < values.length; i++) {
				if (fieldId == values[i].getId()) {
					sourceCombo.setSelectedIndex(i);
					break;
				}
			}
		} else {
			sourceCombo.setSelectedIndex(FIRST_INDEX);
		}
		// Resetting the key forces refreshValueOptions to rebuild the lists even if a source was
		// cached by an earlier build.
		lastSourceKey = -1;
		// The value source is set before refreshValueOptions, because that call may force it back
		// to Fixed when the source has no same-level fields.
		secondCombo.setSelectedIndex(message.getValueSource());
		// Fills the value, condition and choice lists for the selected source. The condition and
		// value below can only be restored after this, once their combos hold the right items.
		refreshValueOptions();
		conditionCombo.setSelectedItem(message.getChangeType());
		evaluateOnlyBox.setSelected(message.hasFlags(128));
		updateEnabledState();

		// The value is restored by its runtime class. A String goes to the text field and a
		// Boolean to choiceCombo, with true at index 1. A Number goes to the field combo, the
		// state-name combo (field 4098) or the spinner, depending on the value source and field.
		Object value = message.getValue();
		if (value instanceof String) {
			textValue.setText((String) value);
		} else if (value instanceof Number) {
			int numValue = ((Number) value).intValue();
			if (message.getValueSource() == 1) {
				GpioField gpioEntity = GpioRegistry.getEntityById(numValue);
				valueCombo.setSelectedItem(gpioEntity);
			} else if (field != null && field.getId() == 4098) {
				choiceCombo.setSelectedItem(PaaStateCodes.getStateName(numValue));
			} else {
				numericValue.setLongValue(((Long) value).longValue());
			}
		} else if (value instanceof Boolean) {
			choiceCombo.setSelectedIndex(((Boolean) value).booleanValue() ? SECOND_INDEX : FIRST_INDEX);
		}
		ItemListener itemListener = new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				Object source = evt.getSource();
				// A combo fires a deselect and a select event per change, so reacting only to
				// SELECTED runs each handler once.
				if (evt.getStateChange() == ItemEvent.SELECTED) {
					if (source == sourceCombo) {
						refreshValueOptions();
					} else if (source == secondCombo) {
						updateFieldVisibility();
					} else {
						updateEnabledState();
					}
				}
			}
		};
		sourceCombo.addItemListener(itemListener);
		secondCombo.addItemListener(itemListener);
		conditionCombo.addItemListener(itemListener);
	}

	/**
	 * Fixed (index 0) shows only the editor held in activeComponent, while Data Field shows
	 * valueCombo alone. The dialog is repacked because the editors differ in preferred size.
	 */
	private void updateFieldVisibility() {
		if (secondCombo.getSelectedIndex() == 0) {
			valueCombo.setVisible(false);
			choiceCombo.setVisible(choiceCombo == activeComponent);
			numericValue.setVisible(numericValue == activeComponent);
			textValue.setVisible(textValue == activeComponent);
		} else {
			valueCombo.setVisible(true);
			choiceCombo.setVisible(false);
			numericValue.setVisible(false);
			textValue.setVisible(false);
		}
		updateEnabledState();
		pack();
	}

	/**
	 * The condition NONE disables the fixed editors and the value-type combo. Any other condition
	 * enables the editors, and enables the type combo only when valueCombo lists at least one
	 * field. valueCombo's own enabled state is never changed here.
	 */
	private void updateEnabledState() {
		if (conditionCombo.getSelectedItem() == "NONE") {
			choiceCombo.setEnabled(false);
			numericValue.setEnabled(false);
			textValue.setEnabled(false);
			secondCombo.setEnabled(false);
		} else {
			choiceCombo.setEnabled(true);
			numericValue.setEnabled(true);
			textValue.setEnabled(true);
			secondCombo.setEnabled(valueCombo.getModel().getSize() > 0);
		}
	}

	/**
	 * Runs on each new source. It sets the evaluate-only box, refills valueCombo, narrows the
	 * condition list for some field classes, fills choiceCombo, picks activeComponent and finally
	 * updates visibility.
	 */
	private void refreshValueOptions() {
		GpioField source = (GpioField) sourceCombo.getSelectedItem();
		// The lists are keyed by the source's id; choosing the same source again does not rebuild
		// the lists or the condition choices.
		int sourceKey = source.getLevel();
		if (source.getId() == lastSourceKey) {
			return;
		}
		lastSourceKey = source.getId();
		int sourceId = source.getId();
		// A source with flag 1 forces evaluate-only on and locks the box. Otherwise the box is
		// unlocked but keeps its tick.
		if (source.hasFlag(1)) {
			evaluateOnlyBox.setSelected(true);
			evaluateOnlyBox.setEnabled(false);
		} else {
			evaluateOnlyBox.setEnabled(true);
		}
		DefaultComboBoxModel model = (DefaultComboBoxModel) valueCombo.getModel();
		model.removeAllElements();
		GpioField[] values = GpioRegistry.getAllEntities();
		for (int i = 0; i < values.length; i++) {
			// Only fields on the source's level, other than the source itself, are offered. With
			// three fields on that level, valueCombo lists two.
			if (sourceKey == values[i].getLevel() && sourceId != values[i].getId()) {
				model.addElement(values[i]);
			}
		}
		// With no candidate field, the type is forced to Fixed and locked.
		if (model.getSize() == 0) {
			secondCombo.setSelectedIndex(0);
			secondCombo.setEnabled(false);
		}
		int minChoice = 0;
		int maxChoice = DataFieldChangedMessage.CHANGE_TYPES.length;

		conditionCombo.setEnabled(true);
		Object[] choices = null;
		// Choice blocks offer only CHANGE_TYPES entries 1 and 2 (minChoice 1, maxChoice 3), and
		// their labels come from the block's own choice set.
		if (source instanceof ChoiceBlock) {
			minChoice = 1;
			maxChoice = 3;
			choices = ChoiceBlock.labelsFor(((ChoiceBlock) source).getChoice());
			activeComponent = choiceCombo;
		} else if (source instanceof PaaStateCodes) {
			// PAA state codes allow only condition index 1 with a fixed value, and both combos are
			// locked. Index 1 set here is the index read below, and the full list is rebuilt, so
			// it stays selected.
			activeComponent = choiceCombo;
			choices = PaaStateCodes.getStateLabels();
			conditionCombo.setSelectedIndex(1);
			conditionCombo.setEnabled(false);
			secondCombo.setSelectedIndex(0);
			secondCombo.setEnabled(false);
		} else if (source instanceof NumericValueEntity) {
			numericValue.setMaximumLong(((NumericValueEntity) source).getMaxValue());
			numericValue.setMinimumLong(((NumericValueEntity) source).getMinValue());
			activeComponent = numericValue;
		} else if (source instanceof StringDataField) {
			activeComponent = textValue;
		}
		// The selected condition is kept across the rebuild, shifted down by minChoice when choice
		// blocks drop the first entries of the full list, and reset to the first entry if it no
		// longer fits.
		int selectedIndex = conditionCombo.getSelectedIndex();
		// With a choice block source and the full list showing index 2, the index becomes 1, which
		// is CHANGE_TYPES[2] in the trimmed list. Index 0 is not shifted and ends on
		// CHANGE_TYPES[1]. An already trimmed list is not shifted.
		if ((minChoice > 0) && (selectedIndex >= minChoice)
				&& (conditionCombo.getItemCount() == DataFieldChangedMessage.CHANGE_TYPES.length)) {
			selectedIndex -= minChoice;
		}
		DefaultComboBoxModel conditionModel = (DefaultComboBoxModel) conditionCombo.getModel();
		conditionModel.removeAllElements();
		for (int i = minChoice; i < maxChoice; i++) {
			conditionModel.addElement(DataFieldChangedMessage.CHANGE_TYPES[i]);
		}
		if (selectedIndex >= conditionCombo.getItemCount()) {
			selectedIndex = 0;
		}
		conditionCombo.setSelectedIndex(selectedIndex);
		// choiceCombo is refilled only for choice blocks and PAA state codes; other sources leave
		// its previous items in place.
		if (choices != null) {
			model = (DefaultComboBoxModel) choiceCombo.getModel();
			model.removeAllElements();
			for (int i = 0; i < choices.length; i++) {
				model.addElement(choices[i]);
			}
		}
		updateFieldVisibility();

	}

	/**
	 * Lists the device's timer blocks and selects the one the event names.
	 */
	private void buildTimerPanel(TimerExpired aEvent) {
		Vector values = GpioDevice.getEntityList(7);
		sourceCombo = new JComboBox(values);
		title = "Timer Settings";

		settingsPanel.add(new JLabel("Timer:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));
		settingsPanel.add(sourceCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));

		if (aEvent.getTimerId() != -1) {
			for (int i = 0; i < values.size(); i++) {
				if (((TimerBlock) values.elementAt(i)).getId() == aEvent.getTimerId()) {
					sourceCombo.setSelectedIndex(i);
					break;
				}
			}
		} else {
			// An event with timer id -1 gets the first timer selected and its id written into the
			// dialog's copy, which stays even if the dialog is cancelled. The list must hold at
			// least one timer.
			sourceCombo.setSelectedIndex(FIRST_INDEX);
			aEvent.setTimerId(((TimerBlock) values.elementAt(FIRST_INDEX)).getId());
		}
	}

	/**
	 * Edits a value 0..255 through a one-character text field. The spinner is never added to the
	 * panel but holds the number that applyChanges reads.
	 */
	public void buildValuePanel(UcpDataIn e) {
		title = e.getEntityName() + " - Settings";
		JLabel valueLabel = new JLabel();
		settingsPanel.add(new JLabel("Value:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));

		valueField = new NumericSpinner(e.getValue(), 0L, 255L);

		com.dalvivik.pma.components.BaseTextField textField = new com.dalvivik.pma.components.BaseTextField() {
			@Override
			public void replaceSelection(String content) {
				// After each insert, the text is cut to its first character and that character's
				// code goes to the spinner, so typing A sets 65.
				super.replaceSelection(content);
				String text = getText();
				if (text.length() > 1) {
					setText(text.substring(0, 1));
				}
				valueField.applyValue(text.charAt(0));
			}
		};
		// The initial text is the character whose code is the current value, so 66 shows B.
		textField.setText("" + (char) valueField.getValue());
		settingsPanel.add(textField, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		settingsPanel.add(valueLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
	}

	/**
	 * This panel, the label printed panel and the overstrike panel each show one combo whose index
	 * maps directly onto the event's mode or type index, and applyChanges reads that index back.
	 */
	private void buildLabelTypePanel(LabelPrintingAction aAction) {
		title = "Label Printing Settings";
		label = new JLabel("Label Type: ");
		typeCombo = new JComboBox(LabelPrintingAction.MODE_NAMES);
		settingsPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
		settingsPanel.add(typeCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 11), 0, 15));
		typeCombo.setSelectedIndex(aAction.getLabelMode());
	}

	private void buildLabelPrintedPanel(PrintEvent aEvent) {
		title = "Label Printed Settings";
		label = new JLabel("Label Type: ");
		typeCombo = new JComboBox(PrintEvent.EVENT_TYPES);
		settingsPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
		settingsPanel.add(typeCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 11), 0, 15));
		typeCombo.setSelectedIndex(aEvent.getTypeIndex());
	}

	private void buildOverstrikePanel(OverstrikePending aPending) {
		title = "Overstrike Pending";
		label = new JLabel("Type: ");
		typeCombo = new JComboBox(OverstrikePending.modes);
		settingsPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
		settingsPanel.add(typeCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 11), 0, 15));
		typeCombo.setSelectedIndex(aPending.getModeIndex());
	}

	/**
	 * The two combos map to the sensor event's media index and state index.
	 */
	private void buildSensorPanel(SensorEvent aEvent) {
		title = "Sensor Event Settings";
		secondCombo = new JComboBox(SensorEvent.MEDIA_NAMES);
		typeCombo = new JComboBox(SensorEvent.STATE_NAMES);
		settingsPanel.add(new JLabel("Sensor Type: "), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
		settingsPanel.add(secondCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 11), 0, 15));

		settingsPanel.add(new JLabel("Event: "), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
		settingsPanel.add(typeCombo, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 11), 0, 15));

		secondCombo.setSelectedIndex(aEvent.getMediaIndex());
		typeCombo.setSelectedIndex(aEvent.getStateIndex());
	}

	/**
	 * Hides the dialog, then writes the widgets back using the same class and eventType tests as
	 * buildPanel. The class-based kinds and the value, data-field and timer kinds get a new object
	 * that holds only what this dialog edits. The other kinds change event.id or the key mask in
	 * place.
	 */
	void applyChanges(ActionEvent e) {
		setVisible(false);
		if (event instanceof LabelPrintingAction) {
			LabelPrintingAction action = new LabelPrintingAction();
			action.setLabelMode(typeCombo.getSelectedIndex());
			event = action;
		} else if (event instanceof PrintEvent) {
			PrintEvent pEvent = new PrintEvent();
			pEvent.setTypeIndex(typeCombo.getSelectedIndex());
			event = pEvent;
		} else if (event instanceof OverstrikePending) {
			OverstrikePending pending = new OverstrikePending();
			pending.setMode(typeCombo.getSelectedIndex());
			event = pending;
		} else if (event instanceof SensorEvent) {
			SensorEvent sEvent = new SensorEvent();
			sEvent.setMediaIndex(secondCombo.getSelectedIndex());
			sEvent.setStateIndex(typeCombo.getSelectedIndex());
			event = sEvent;
		} else if (event.eventType == -2147483392) {
			// This inverts the decoding in buildOptocouplerPanel. Spinner 11 gives index 10, and
			// 256 + 10 % 8 = 258. OR-ing (10 / 8) << 4 = 16 gives 274, and OR-ing 8 for the toggle
			// gives 282.
			int optoIndex = valueField.getValue() - 1;
			event.id = 256 + (optoIndex % 8);
			event.id |= (optoIndex / 8) << 4;
			event.id |= optoButton.isSelected() ? 8 : 0;
		} else if (event.eventType == -2147482880) {
			boolean error = radioButtons[FIRST_INDEX].isSelected();
			// Any writes 848 for the first radio and 849 for the second. A specific item keeps its
			// value for the first radio; for the second it adds 1 (values from 1536) or 32 (lower
			// values), so paperOut 769 becomes 801.
			if (anyCheckBox.isSelected()) {
				event.id = error ? 848 : 849;
			} else {
				ChoiceItem item = (ChoiceItem) typeCombo.getSelectedItem();
				if (item.value >= 1536) {
					event.id = error ? item.value : item.value + 1;
				} else {
					event.id = error ? item.value : item.value + 32;
				}
			}
		} else if (event.eventType == -2147482879) {
			// The warning type mirrors this, with 850/851 for any and always + 32 for the second
			// radio, so ribbonLow 797 becomes 829.
			boolean error = radioButtons[FIRST_INDEX].isSelected();
			if (anyCheckBox.isSelected()) {
				event.id = error ? 850 : 851;
			} else {
				ChoiceItem item = (ChoiceItem) typeCombo.getSelectedItem();
				event.id = error ? item.value : item.value + 32;
			}
		} else if (event.eventType == -2147482624) {
			( (PanelKeyEntity) event).setKeyMask(keyMask);
		} else if (event.eventType == -2147482368) {
			// The first radio writes 1281. The second writes 0x540 when any is ticked (the 1344
			// case of buildOdvPanel), or else the chosen item's value. The third writes 1345.
			if (radioButtons[FIRST_INDEX].isSelected()) {
				event.id = 1281;
			} else if (radioButtons[SECOND_INDEX].isSelected()) {
				if (anyCheckBox.isSelected()) {
					event.id = 0x540;
				} else {
					event.id = ((ChoiceItem) typeCombo.getSelectedItem()).value;
				}
			} else { // all alarms cleared
				event.id = 1345;
			}
		} else if (event.eventType == -2147418112) {
			// PAA ids are 65536 plus the spinner value, which ranges 0..65535.
			event.id = 65536 + valueField.getValue();
		} else if (event.eventType == -2147352320) {
			event = createValueEvent();
		} else if (event.eventType == -2147352576) {
			// Dispatches on the id of the event held before editing, the same id that
			// buildFieldPanel used.
			switch (event.id) {
			case 131072:
				event = createDataFieldEvent();
				break;
			case 131073:
				event = createTimerEvent();
				break;
			}
		}
	}

	/**
	 * Builds a fresh message from the widgets. The stored value is a Long field id, a String, a
	 * 0/1 Long or a numeric Long, chosen first by value source and then by the source field's
	 * level.
	 */
	private DataFieldChangedMessage createDataFieldEvent() {
		GpioField source = (GpioField) sourceCombo.getSelectedItem();
		DataFieldChangedMessage message = new DataFieldChangedMessage();
		message.setFieldId(source.getId());
		if (evaluateOnlyBox.isSelected()) {
			message.addFlags(128);
		} else {
			message.removeFlags(128);
		}
		message.setChangeType((FieldCondition) conditionCombo.getSelectedItem());
		int valueSource = secondCombo.getSelectedIndex();
		message.setValueSource(valueSource);
		if (valueSource == 1) {
			GpioField value = (GpioField) valueCombo.getSelectedItem();
			message.setValue(new Long(value.getId()));
			// setState gets the larger of the message's category and the compared field's
			// category. After the branch it is called again with the larger of the message's
			// category and the source field's category.
			message.setState(Math.max(message.getCategory(), value.getCategory()));
		} else {
			// Level 6 stores the text, and level 7 stores 0 for choice index 0 and 1 for any other
			// index. Field 4098 stores the PAA state code of the chosen name, and every other case
			// stores the spinner value.
			switch (source.getLevel()) {
			case 6:
				message.setValue(textValue.getText());
				break;
			case 7:
				message.setValue(new Long(choiceCombo.getSelectedIndex() == 0 ? 0L : 1L));
				break;
			default:
				if (source.getId() == 4098) {
					message.setValue(new Long(PaaStateCodes.getStateCode(choiceCombo.getSelectedItem())));
				} else {
					message.setValue(new Long(numericValue.getLongValue()));
				}
				break;
			}
		}
		message.setState(Math.max(message.getCategory(), source.getCategory()));
		return message;
	}

	/**
	 * Only the selected timer's id is carried into the new event.
	 */
	private TimerExpired createTimerEvent() {
		TimerBlock tBlock = (TimerBlock) sourceCombo.getSelectedItem();
		TimerExpired timer = new TimerExpired();
		timer.setTimerId(tBlock.getId());
		return timer;
	}

	/**
	 * The result carries only the spinner value, which the value panel's text field keeps in step.
	 */
	private UcpDataIn createValueEvent() {
		UcpDataIn value = new UcpDataIn();
		value.setValue(valueField.getValue());
		return value;
	}

	/**
	 * Only hides the dialog. The clone from setEvent keeps any state the builders wrote into it,
	 * so getEvent after Cancel returns that copy.
	 */
	void onCancel(ActionEvent e) {
		setVisible(false);
	}

	/**
	 * Pairs a display label with the numeric id written into the event; the combo shows it through
	 * toString.
	 */
	private class ChoiceItem {
		String label = "";
		int value = 0;

		public ChoiceItem(String aLabel, int aValue) {
			label = aLabel;
			value = aValue;
		}

		public String toString() {
			return label;
		}
	}
}
