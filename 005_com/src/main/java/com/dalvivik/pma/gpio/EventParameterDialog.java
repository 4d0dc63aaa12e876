/*
 * Modal Swing dialog that edits the extra parameters of one GPIO event. loadSettings keeps a clone
 * of the event. rebuildPanel then fills detailsPanel with widgets for that event's kind and seeds
 * them from the clone. The OK button encodes the widgets back, and getSettings hands out another
 * clone. The panel kind is chosen by the event's class (label printing, sensor), otherwise by its
 * eventType code, and for triggers by its id, so settings must be loaded before each rebuild.
 * Fields such as selectionCombo, radioButtons, anyCheckBox, valueField, sourceCombo and typeCombo
 * are shared between panel kinds and only mean something for the panel last built.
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

import com.dalvivik.pma.components.DisplayField;
import com.dalvivik.pma.util.CheckBoxList;
import com.dalvivik.pma.util.EntryCellRenderer;
import com.dalvivik.pma.util.MessageBundle;

/**
 * <p>Title: EventParameterDialog</p>
 * 
 * <p> This dialog allows the user to enter the additional event parameters
 *     for selected events on the Event Diagram.
 *     </p> 
 * 
 */

public class EventParameterDialog extends JDialog 
{
	/**
	 * messageBundle 
	 */
	public static MessageBundle messages = new MessageBundle('e', "com.dalvivik.pma.resources.GpioConfigManager");

	/**
	 * Indices into typeOptions and typeCombo, and readDataField stores the chosen index as the
	 * event's value type. TYPE_FIXED means a literal value typed into an editor; TYPE_DATA_FIELD
	 * means another field picked in valueCombo.
	 */
	private static final int TYPE_FIXED = 0;
	private static final int TYPE_DATA_FIELD = 1;
	
	private JButton cancelButton = new JButton(messages.getText("cancel"));
	private JButton okButton = new JButton(messages.getText("ok"));
	private JPanel buttonPanel = new JPanel(new GridBagLayout());
	private JPanel detailsPanel = new JPanel(new GridBagLayout());
	
	/**
	 * Title of the etched border around detailsPanel. Each panel builder sets it before
	 * rebuildPanel draws the border, and it keeps its previous text when no builder runs.
	 */
	private String titleText = "";
	private JLabel label = null;
	
	//for optocoupler event dialog
	NumberField valueField;
	/**
	 * Working copy of the event being edited, cloned in loadSettings. onOk either changes its
	 * eventValue or key mask in place or replaces it with a new event object.
	 */
	private GpioEvent settings = null;
	private JRadioButton optocouplerButton;
	/**
	 * Printer properties given to the constructor. Their mode picks the error, warning and key
	 * lists, and they supply the optocoupler range, the entity lists and the timers.
	 */
	private GpioProperties printerModel = null;
	
	//for error event dialog
	private JComboBox selectionCombo;
	/**
	 * Shared by the error, warning and ODV panels: when checked, an "any" code is written and
	 * selectionCombo is disabled.
	 */
	private JCheckBox anyCheckBox;
	/**
	 * The error and warning panels keep set at index 0 and cleared at index 1. The ODV panel keeps
	 * missing barcode, quality error and all-cleared, in that order. onOk reads them by these
	 * positions.
	 */
	private JRadioButton[] radioButtons;

	/**
	 * Holds FieldEntity items in the data-field panel but GpioTimer items in the timer panel;
	 * readDataField and readTimer cast the selection to match.
	 */
	private JComboBox sourceCombo;
	private JComboBox conditionCombo;
	/**
	 * Fixed/Data Field choice in the data-field panel, but the sensor-type list in the sensor
	 * panel.
	 */
	private JComboBox typeCombo;
	private JComboBox valueCombo;
	private JComboBox optionCombo;
	private JCheckBox evaluateOnlyBox;
	private NumberField numberField;
	private JTextField textField;
	
	/**
	 * Which of optionCombo, numberField or textField edits a fixed value for the current source.
	 * sourceChanged picks it from the source's class, and updateVisibility shows only that one.
	 */
	private JComponent activeComponent;
	
	/**
	 * Id of the source last handled by sourceChanged. The value -1 matches no id, so the next call
	 * rebuilds the value and condition lists.
	 */
	private int lastSourceCode = -1;
	
    /**
     * Order must match TYPE_FIXED and TYPE_DATA_FIELD, since both the combo and the stored value
     * type work by index.
     */
    private ChoiceItem[] typeOptions = {
    	new ChoiceItem("Fixed", 0),
    	new ChoiceItem("Data Field", 1)
    };
	
	//for key event dialog
	private int keyMask = 0;

	
	/** Creates the modal dialog for the given printer properties.
	 * @param parent 
	 * @param printerModel */
	public EventParameterDialog(Frame parent, GpioProperties printerModel) 
	{
		// Passing true makes the dialog modal, so showing it blocks the caller until OK or Cancel
		// hides it.
		super(parent, true);

        setTitle(messages.getTitle("setEventParameters"));
        setResizable(false);
		
		Container  cp = this.getContentPane();
		cp.setLayout(new BorderLayout());

		this.printerModel = printerModel;
		
		// actionHandler is a field declared further down, but every field initializer runs before
		// this constructor body, so it is already set here.
		cancelButton.addActionListener(actionHandler);		
		okButton.addActionListener(actionHandler);		
	}

    /**
     * Stores a clone of the given event as the working copy and hands the printer properties to
     * the passed event. If either call throws, the trace is printed and the previous working copy
     * stays. Call this before rebuildPanel, which reads settings.
     */
    public void loadSettings(GpioEvent settings) {
        try {
            this.settings = (GpioEvent)settings.clone();
            settings.setProperties(printerModel);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
	}
        
    /**
     * Gives the working copy the printer properties and returns a clone, so the caller cannot
     * change the dialog's own copy. After OK the copy holds what onOk encoded.
     */
    public GpioEvent getSettings() {
        settings.setProperties(printerModel);
        return ((GpioEvent)settings.clone());
    }
	
	/**
	 * Clears the content pane and detailsPanel, builds the panel for the current settings, then
	 * packs the dialog to fit. The class checks come before the eventType switch. An eventType
	 * with no case leaves detailsPanel empty. Exceptions from a builder, such as a failed cast,
	 * reach the caller.
	 */
	void rebuildPanel() 
		throws Exception
	{
		Container cp = getContentPane();

		cp.removeAll();
		detailsPanel.removeAll();

		// The key panel's listener disables OK while no key is checked, so each rebuild starts
		// with it enabled again.
		okButton.setEnabled(true);
		
		// Re-adding buttons that are already in buttonPanel moves them rather than duplicating
		// them, because a Swing container first removes a component from its current parent.
		buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));

		if (settings instanceof LabelPrintingAction) {
			buildLabelPanel((LabelPrintingAction)settings);
		}
		else
			if (settings instanceof SensorParameters) {
				buildSensorPanel((SensorParameters)settings);
			}
			else
				switch (settings.eventType)
				{
					case -2147483392:
						buildOptocouplerPanel();
						break;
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
						buildTriggerPanel();
						break;
					case -2147352320:
						buildValuePanel((UcpDataIn)settings);
						break;
				}
		// Built after the panel builder has run, because the builder is what sets titleText.
		detailsPanel.setBorder(new TitledBorder(
				BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134)), titleText));

		cp.add(buttonPanel, BorderLayout.SOUTH);
		cp.add(detailsPanel, BorderLayout.NORTH);
		pack();
	}

	/**
	 * Shows the input state as an icon toggle and the input number as a 1-based field. eventValue
	 * keeps the state in bit 0x08. Bits 4 to 7 and the low three bits give the zero-based number
	 * as group * 8 + offset. Example: 0x11A has group 1, offset 2 and bit 0x08 set, so the field
	 * shows 11 and the button starts selected. onOk reverses this.
	 */
	private void buildOptocouplerPanel()
    {
        titleText = messages.getTitle("optocouplerSettings");
        optocouplerButton = new JRadioButton();
        optocouplerButton.setIcon(messages.getIcon("optoicon"));
        optocouplerButton.setSelectedIcon(messages.getIcon("optosel"));
        optocouplerButton.setPressedIcon(messages.getIcon("optopres"));
        optocouplerButton.setRolloverIcon(messages.getIcon("optoroll"));
        optocouplerButton.setRolloverSelectedIcon(messages.getIcon("optorsel"));
                                        
        // The latched state of the configuration block doubles the number range from 8 to 16
        // inputs; both the label and the field's third argument follow it.
        boolean isMultiplex = ((ConfigurationBlock)this.printerModel.getEntity(7)).isLatched();
        valueField = new NumberField(1, 1, isMultiplex ? 16 : 8);
        
    	label = new JLabel(messages.getText("state"));
    	detailsPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
    			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
    	detailsPanel.add(optocouplerButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

    	label = new JLabel(messages.getText("number") + (isMultiplex ? " (1..16)" : " (1..8)"));
		detailsPanel.add(label, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

    	valueField.setPreferredSize(new Dimension(50, 21));
		detailsPanel.add(valueField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 5));
		
		boolean s = (settings.eventValue & 0x08) > 0;
		optocouplerButton.setSelected(s);
		
		// eventValue % 8 keeps only the low three bits, since every other bit that can be set is a
		// multiple of 8.
		valueField.setIntValue((((settings.eventValue & 0xF0) >> 4) * 8) + settings.eventValue % 8 + 1);
    }
	
	/**
	 * Serves both error and warning events, with choice lists that depend on printer mode. A
	 * specific event is stored as its ChoiceItem code when set and code + 32 when cleared. RFID
	 * codes (0x600 and up) are stored as code when set and code + 1 when cleared. "Any" is stored
	 * as 0x350/0x351 for errors or 0x352/0x353 for warnings. This method decodes eventValue into
	 * the widgets, and onOk encodes them back.
	 */
	private void buildErrorPanel()
	{
		ChoiceItem[] checkboxChoices;
		
		if (settings.eventType == -2147482880) {	//error
			titleText = messages.getTitle("errorSettings");
			
			// Mode 0 and the other modes offer different error codes; the chosen code goes
			// straight into eventValue in onOk.
			if (printerModel.getMode() == 0) {
				checkboxChoices = new ChoiceItem[]{
						new ChoiceItem(messages.getText("paperJam"), 0x312),
						new ChoiceItem(messages.getText("paperOut"), 0x301),
						new ChoiceItem(messages.getText("ribbonOut"), 0x302),
						new ChoiceItem(messages.getText("tofDetectFault"), 0x308),
						new ChoiceItem(messages.getText("printHeadOpen"), 0x30B),
						new ChoiceItem(messages.getText("rfidTagFailed"), 0x600),
						new ChoiceItem(messages.getText("rfidMaxRetry"), 0x602)
				};
			}
			else {
				checkboxChoices = new ChoiceItem[]{
						new ChoiceItem(messages.getText("platenOpen"), 0x30C),
						new ChoiceItem(messages.getText("paperJam"), 0x313),
						new ChoiceItem(messages.getText("paperEmpty"), 0x314),
						new ChoiceItem(messages.getText("ribbonStall"), 0x316),
						new ChoiceItem(messages.getText("stackerFault"), 0x318),
						new ChoiceItem(messages.getText("stackerFull"), 0x319)
				};
			}
    		label = new JLabel(messages.getText("error") + ":");
		}
		else {	//warnings
			titleText = messages.getTitle("warningSettings");
			
			// Warnings offer the same single ribbon-low code in either mode.
			if (printerModel.getMode() == 0) {
				checkboxChoices = new ChoiceItem[]{
						new ChoiceItem(messages.getText("ribbonLow"), 0x31D)
				};
			}
			else {
				checkboxChoices = new ChoiceItem[]{
						new ChoiceItem(messages.getText("ribbonLow"), 0x31D)
				};
			}
    		label = new JLabel(messages.getText("warning") + ":");
		}
		selectionCombo = new JComboBox(checkboxChoices);

		detailsPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
    	// Its clicks go to actionHandler, which disables selectionCombo while it is checked.
    	anyCheckBox = new JCheckBox(messages.getText("any"));
    	anyCheckBox.addActionListener(actionHandler);
			detailsPanel.add(anyCheckBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
			detailsPanel.add(selectionCombo, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
			
			label = new JLabel(messages.getText("state") + ":");
			detailsPanel.add(label, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
			radioButtons = new JRadioButton[] {new JRadioButton(messages.getText("set")),
					new JRadioButton(messages.getText("cleared"))};
			ButtonGroup group = new ButtonGroup();
			for (int i = 0; i < radioButtons.length; i++) {
				group.add(radioButtons[i]);
				radioButtons[i].addActionListener(actionHandler);
				detailsPanel.add(radioButtons[i], new GridBagConstraints(1, i + 1, 1, 1, 1.0, 1.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
			}
		// Below 0x350 is a single non-RFID event. Values from 0x320 up are cleared codes, so a
		// choice matches at code + 32. Example: 0x321 is cleared and matches the choice coded
		// 0x301. When nothing matches, the combo keeps its first entry.
		if (settings.eventValue < 0x350) {		// a single error or warning
			anyCheckBox.setSelected(false);
			selectionCombo.setEnabled(true);
			int cleared = settings.eventValue < 0x320 ? 0 : 1;
			radioButtons[cleared].setSelected(true);
			for (int i = 0; i < checkboxChoices.length; i++){
				if ((cleared == 0 ? checkboxChoices[i].code : (checkboxChoices[i].code + 32)) == settings.eventValue) {
					selectionCombo.setSelectedIndex(i);
					break;
				}
			}
		}
		else if (settings.eventValue >= 0x600) { // RFID errors
			// RFID codes pair code with code + 1, so halving both maps each pair to one choice.
			// 0x603 / 2 equals 0x602 / 2, so 0x603 shows that choice as cleared. Only 0x600 and
			// 0x602 count as set.
			anyCheckBox.setSelected(false);
			selectionCombo.setEnabled(true);
			int cleared = (settings.eventValue == 0x600 || settings.eventValue == 0x602) ? 0 : 1;
			radioButtons[cleared].setSelected(true);
			for (int i = 0; i < checkboxChoices.length; i++){
				if (((settings.eventValue/2) == (checkboxChoices[i].code/2))) {
					selectionCombo.setSelectedIndex(i);
					break;
				}
			}
	}
		else { // any error or warning
			// Values from 0x350 up to 0x5FF are treated as "any". 0x350 (error) and 0x352
			// (warning) mean set, and every other value here means cleared.
			anyCheckBox.setSelected(true);
			selectionCombo.setEnabled(false);
			if (settings.eventValue == 0x350 || settings.eventValue == 0x352) {
				radioButtons[0].setSelected(true);		
			}
			else {
				radioButtons[1].setSelected(true);		
			}
		}
	}

	/**
	 * Lists the panel or operator keys, chosen by printer mode, as a check list. Ticking is
	 * allowed only when printer option 1 is set. The list is seeded from the PanelKey's mask, and
	 * onOk writes keyMask back to the PanelKey.
	 */
	private void buildKeyPanel()
	{
		titleText = "Key Event Parameters";

		NamedOption[] choices;
		if (printerModel.getMode() == 0) {
			choices = PanelKey.PANEL_KEYS;
		}
		else {
			choices = PanelKey.OPERATOR_KEYS;
		}

		final CheckBoxList keySelection = new CheckBoxList(choices);
		keySelection.setCheckable(printerModel.isOptionSet(1));
		final JScrollPane pane = new JScrollPane(keySelection);
		pane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(
				SystemColor.controlShadow, 1), "Key(s)"));
		detailsPanel.add(pane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		// settings must be a PanelKey for this event type, or the cast throws.
		keyMask = ((PanelKey)settings).getKeyMask();
		
        for (int i = 0; i < choices.length; i++) {
            // Seeding assumes item i stands for bit 1 << i. Example: keyMask 0x5 starts items 0
            // and 2 checked.
            int keyCode = 1 << i;

            boolean selected = (keyMask & keyCode) == keyCode;

            keySelection.setChecked(selected, i);

			keySelection.getInsets();
        }
		keySelection.addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent event) {
				CheckBoxList box = (CheckBoxList)event.getSource();
				int size = box.getModel().getSize();
				// The mask is rebuilt from every checked item's code on each change, so unchecked
				// keys drop out. With no key checked, OK is disabled, so an empty mask cannot be
				// confirmed.
				keyMask = 0;
				for (int index = 0; index < size; index++) {
		            NamedOption value = (NamedOption)box.getItem(index);
		            if (box.isChecked(index)) {
						keyMask |= value.code;
		            }
				}
				okButton.setEnabled(keyMask != 0);
			}
		});
	}

	/**
	 * Maps ODV event values to three exclusive radio choices. 0x500 or 0x501 is missing barcode,
	 * 0x540 is any quality error, and 0x541 is all errors cleared. Every other value is a specific
	 * quality error whose combo index is eventValue - 0x502. The "any" box is usable only while
	 * quality error is chosen, and actionHandler keeps that rule when the user switches buttons.
	 */
	private void buildOdvPanel()
	{
		titleText = "ODV Settings";

		selectionCombo = new JComboBox(new ChoiceItem[]{
				new ChoiceItem(messages.getText("decodability"), 0x502),
				new ChoiceItem(messages.getText("defects"), 0x503),
				new ChoiceItem(messages.getText("pctDecode"), 0x504),
				new ChoiceItem(messages.getText("sbContrast"), 0x505),
				new ChoiceItem(messages.getText("quietZones"), 0x506),
				new ChoiceItem(messages.getText("encode"), 0x507),
				new ChoiceItem(messages.getText("calibration"), 0x508),
				new ChoiceItem(messages.getText("signalClipping"), 0x509),
				new ChoiceItem(messages.getText("checksumFail"), 0x50A),
				new ChoiceItem(messages.getText("dataInvalid"), 0x50B)
		});
		anyCheckBox = new JCheckBox(messages.getText("any"));
		anyCheckBox.addActionListener(actionHandler);
		radioButtons = new JRadioButton[]{
				new JRadioButton(messages.getText("missingBarcode")),
				new JRadioButton(messages.getText("qualityError")),
				new JRadioButton(messages.getText("allErrors") + " " + messages.getText("cleared"))
		};
		detailsPanel.add(radioButtons[0], new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));
		detailsPanel.add(radioButtons[1], new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));
		detailsPanel.add(anyCheckBox, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		detailsPanel.add(selectionCombo, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 11), 0, 0));
		detailsPanel.add(radioButtons[2], new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));

		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < radioButtons.length; i++) {
			group.add(radioButtons[i]);
			radioButtons[i].addActionListener(actionHandler);
		}
		
		selectionCombo.setEnabled(false);
		anyCheckBox.setEnabled(false);
		anyCheckBox.setSelected(false);
			
		switch(settings.eventValue) {
		case 0x500:
		case 0x501:
			radioButtons[0].setSelected(true);
			break;
		case 0x540:
			radioButtons[1].setSelected(true);
			anyCheckBox.setSelected(true);
			anyCheckBox.setEnabled(true);
			break;
		case 0x541:
			radioButtons[2].setSelected(true);
			break;
		default:
			radioButtons[1].setSelected(true);
			anyCheckBox.setEnabled(true);
			// anyCheckBox was unchecked above, so the combo starts enabled for a specific error.
			selectionCombo.setEnabled(!anyCheckBox.isSelected());
			// Example: 0x505 selects index 3, the fourth entry in the list.
			selectionCombo.setSelectedIndex(settings.eventValue - 0x502);
		}
	}

	/**
	 * Edits the low 16 bits of the event id in a 0..0xFFFF field. onOk stores 0x10000 plus the
	 * entered number as eventValue, so entering 5 gives 0x10005.
	 */
	private void buildPaaPanel()
	{
		titleText = "PAA Settings";
		label = new JLabel(messages.getText("eventId") + ":");
		valueField = new NumberField(settings.getId() & 0xFFFF, 0, 0xFFFF);
		detailsPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));
		detailsPanel.add(valueField, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 11), 0, 15));
	}

	/**
	 * Trigger events are split by id: 0x00020000 opens the data-field panel and 0x00020001 the
	 * timer panel, and any other id builds nothing. onOk repeats the same split on eventValue.
	 */
	private void buildTriggerPanel()
	{
		switch (settings.getId())
		{
			case 0x00020000 :
				buildDataFieldPanel((DataFieldEvent)settings);
				break;
			case 0x00020001 :
				buildTimerPanel((TimerExpired)settings);
				break;
		}
	}

	
	/**
	 * Builds a condition editor made of a source field, a comparison operator, an evaluate-only
	 * flag, and a value that is either fixed or another field. Four value editors share grid cell
	 * (0,4), and updateVisibility shows one at a time. Widgets are seeded in a fixed order before
	 * the item listener is attached, so seeding does not trigger it.
	 */
	private void buildDataFieldPanel(DataFieldEvent settings)
	{
		titleText = "Data Field Changed Settings";
		
		// The same entity list fills sourceCombo here and, filtered by type, valueCombo in
		// sourceChanged.
		FieldEntity[] sourceArray = EntityRegistry.getAllEntities(this.printerModel);
		sourceCombo = new JComboBox(sourceArray);
		sourceCombo.setRenderer(new EntryCellRenderer());
		detailsPanel.add(new JLabel("Source"), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		detailsPanel.add(sourceCombo, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		conditionCombo = new JComboBox(DataFieldEvent.OPERATORS);
		detailsPanel.add(new JLabel("Condition"), new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		detailsPanel.add(conditionCombo, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		evaluateOnlyBox = new JCheckBox("On Evaluate Only");
		detailsPanel.add(evaluateOnlyBox, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		detailsPanel.add(new JLabel("Value"), new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		valueCombo = new JComboBox();
		valueCombo.setRenderer(new EntryCellRenderer());
		detailsPanel.add(valueCombo, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		optionCombo = new JComboBox();
		detailsPanel.add(optionCombo, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		numberField = new NumberField();
		detailsPanel.add(numberField, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		textField = new JTextField("");
		detailsPanel.add(textField, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		detailsPanel.add(new JLabel("Type"), new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		typeCombo = new JComboBox(typeOptions);
		detailsPanel.add(typeCombo, new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		
		FieldEntity selectedField = settings.getSource();
		if (selectedField != null)
		{
			int sourceKey = selectedField.getId();
			for (int i = 0; i < sourceArray.length; i++) {
				if (sourceKey == sourceArray[i].getId()) {
					sourceCombo.setSelectedIndex(i);
					break;
				}
			}
		} else {
			// Without a stored source the first entity is used, so the registry must return at
			// least one.
			sourceCombo.setSelectedIndex(0);
		}
		// Needed because lastSourceCode survives from an earlier build while valueCombo is new and
		// empty. Without the reset, a source with the same id would return early and leave the
		// lists unfilled.
		lastSourceCode = -1; //force change
		// Set before sourceChanged, which may force TYPE_FIXED when no other field of the source's
		// type exists.
		typeCombo.setSelectedIndex(settings.getValueType());
		sourceChanged();
		// Restored after sourceChanged, because that call refills the condition list and picks its
		// own index.
		conditionCombo.setSelectedItem(settings.getOperator());
		// Flag 128 holds evaluate-only. This runs after sourceChanged, so the stored flag replaces
		// the one that call set.
		evaluateOnlyBox.setSelected(settings.hasFlag(128));
		updateEnabled();
		// The stored value's class picks the editor. A String goes to the text field. A Number is
		// a field id, a 0x1002 option or a plain number. A Boolean maps true to option index 1.
		// readDataField writes the same shapes back.
		Object value = settings.getValue(); 
		if (value instanceof String) {
			textField.setText((String)value);
		} else if (value instanceof Number) {
			int field = ((Number)value).intValue();
			if (settings.getValueType() == 1) {
				FieldEntity entity = EntityRegistry.getEntity(this.printerModel, field);
				valueCombo.setSelectedItem(entity);
			} else if (selectedField != null && selectedField.getId() == 0x1002) {
				optionCombo.setSelectedItem(IntegerField.toOption(field));
			} else {
				// Plain numbers are read back as Long, the type readDataField stores.
				numberField.setLongValue(((Long)value).longValue());
			}
		}
		else if (value instanceof Boolean) {
			optionCombo.setSelectedIndex(((Boolean)value).booleanValue() ? 1 : 0);
		}
		
		// Only SELECTED events are handled, so each change runs once instead of also for the
		// deselect. A new source rebuilds the lists, a new type swaps the shown editor, and a new
		// condition updates enabling.
		ItemListener typeListener = new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				Object source = event.getSource();
				if (event.getStateChange() == ItemEvent.SELECTED) {
					if (source == sourceCombo) {
						sourceChanged();
					}
					else if (source == typeCombo) {
						updateVisibility();
					}
					else {
						updateEnabled();
					}
				}
			}
		};
		sourceCombo.addItemListener(typeListener);
		typeCombo.addItemListener(typeListener);
		conditionCombo.addItemListener(typeListener);
	}

	/**
	 * Fixed shows only activeComponent among the three fixed editors, while Data Field shows
	 * valueCombo alone. pack resizes the dialog because the editors differ in size.
	 */
	private void updateVisibility()
	{
		if (typeCombo.getSelectedIndex() == TYPE_FIXED) {
			valueCombo.setVisible(false);
			optionCombo.setVisible(optionCombo == activeComponent);
			numberField.setVisible(numberField == activeComponent);
			textField.setVisible(textField == activeComponent);
		} else {
			valueCombo.setVisible(true);
			optionCombo.setVisible(false);
			numberField.setVisible(false);
			textField.setVisible(false);
		}
		updateEnabled();
		pack();
	}
	
	/**
	 * When the selected condition is the literal "NONE" (compared by identity), the fixed editors
	 * and the type choice are disabled. Otherwise they are enabled, and the type choice only when
	 * valueCombo holds more than one field, so with zero or one candidate the type cannot be
	 * switched.
	 */
	private void updateEnabled()
	{
		if (conditionCombo.getSelectedItem() == "NONE") {
			optionCombo.setEnabled(false);
			numberField.setEnabled(false);
			textField.setEnabled(false);
			typeCombo.setEnabled(false);
		} else {
			optionCombo.setEnabled(true);
			numberField.setEnabled(true);
			textField.setEnabled(true);
			typeCombo.setEnabled(valueCombo.getModel().getSize() > 1);
		}
	}

	/**
	 * Reconfigures the panel for the selected source: the evaluate-only lock, the same-type fields
	 * offered as values, the allowed operators, the fixed-value editor and its options, then
	 * visibility. A source must be selected. The call returns at once when the source id has not
	 * changed.
	 */
	private void sourceChanged()
	{
		FieldEntity selectedField = (FieldEntity)sourceCombo.getSelectedItem();
		int type = selectedField.getType();
		// Nothing is rebuilt while the source field stays the same, which keeps the user's value
		// and condition choices.
		if (selectedField.getId() == lastSourceCode) {
			return;
		}
		lastSourceCode = selectedField.getId();

		int sourceKey = selectedField.getId();
		// Sources with property 1 force evaluate-only on and lock the box.
		if (selectedField.hasProperty(1)) {
			evaluateOnlyBox.setSelected(true);
			evaluateOnlyBox.setEnabled(false);
		} else {
			evaluateOnlyBox.setEnabled(true);
		}

		// Data Field candidates are the other entities of the source's type. With none, the type
		// is forced to Fixed and locked.
		DefaultComboBoxModel model = (DefaultComboBoxModel)valueCombo.getModel();
		model.removeAllElements();
		FieldEntity[] entities = EntityRegistry.getAllEntities(this.printerModel);
		for (int i = 0; i<entities.length; i++) {
			if (type == entities[i].getType()) {
				if (sourceKey == entities[i].getId()) {
					// the source itself is no choice for its own value
					continue;
				}
				model.addElement(entities[i]);
			}
		}
		
		if (model.getSize() == 0) {
			typeCombo.setSelectedIndex(TYPE_FIXED);
			typeCombo.setEnabled(false);
		}
		
		
		Object[] options = null;
		int optionStart = 0;
		int optionEnd = DataFieldEvent.OPERATORS.length; 
		conditionCombo.setEnabled(true);
		// Opto inputs allow only OPERATORS[1] and OPERATORS[2] and offer labels for their input
		// number. Integer fields fix the operator at OPERATORS[1] and the type at Fixed. Numeric
		// values take their limits from the source, and strings use the text field. Any other
		// class keeps the previous activeComponent.
		if (selectedField instanceof OptoInput) {
			optionStart = 1;
			optionEnd = 3;
			options = OptoInput.labelsFor(((OptoInput)selectedField).getInputNumber());
			activeComponent = optionCombo;
		} else if (selectedField instanceof IntegerField) {
			activeComponent = optionCombo;
			options = IntegerField.getOptions();
			conditionCombo.setSelectedIndex(1);
			conditionCombo.setEnabled(false);
			typeCombo.setSelectedIndex(TYPE_FIXED);
			typeCombo.setEnabled(false);
		} else if (selectedField instanceof NumericValue) {
			numberField.setMinimum(((NumericValue)selectedField).getMinimum());
			numberField.setMaximum(((NumericValue)selectedField).getMaximum());
			activeComponent = numberField;
		} else if (selectedField instanceof StringField) {
			activeComponent = textField;
		}
		// An index at or past optionStart is moved down by it, so the same operator stays chosen
		// in the shorter list. From the full list, index 2 becomes 1, which again names
		// OPERATORS[2]. An index too large for the new list falls back to 0.
		int conditionIndex = conditionCombo.getSelectedIndex();
		if (optionStart > 0 && conditionIndex >= optionStart) {
			conditionIndex = conditionIndex - optionStart;
		}
		DefaultComboBoxModel optionModel = (DefaultComboBoxModel)conditionCombo.getModel();
		optionModel.removeAllElements();
		for (int i = optionStart; i < optionEnd; i++) {
			optionModel.addElement(DataFieldEvent.OPERATORS[i]);
		}
		if (conditionIndex >= conditionCombo.getItemCount()) {
			conditionIndex = 0;
		}
		conditionCombo.setSelectedIndex(conditionIndex);
		
		// optionCombo is refilled only when the source supplies options; numeric and string
		// sources leave its old entries in place.
		if (options != null) {
			optionModel = (DefaultComboBoxModel)optionCombo.getModel();
			optionModel.removeAllElements();
			for (int i = 0; i < options.length; i++) {
				optionModel.addElement(options[i]);
			}
		}
		updateVisibility();
	}
	
	/**
	 * Lists the printer's timers and selects the one matching the event's timer id. A timer id of
	 * -1 means none is set: the first timer is selected and its id is written into settings right
	 * away. Because element 0 is read, at least one timer must exist.
	 */
	private void buildTimerPanel(TimerExpired settings)
	{
		Vector sources = printerModel.getEntities(7);
		sourceCombo = new JComboBox(sources);
		titleText = "Timer Settings";
		detailsPanel.add(new JLabel("Timer:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));
		detailsPanel.add(sourceCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		if (settings.getTimerId() != -1) {
			for (int i = 0; i < sources.size(); i++) {
				if (((GpioTimer)(sources.elementAt(i))).getId() == settings.getTimerId()) {
					sourceCombo.setSelectedIndex(i);
					break;
				}
			}
		}
		else {
			sourceCombo.setSelectedIndex(0);
			settings.setTimerId(((GpioTimer)(sources.elementAt(0))).getId());
		}
	}
	
	/**
	 * Keeps the event's data value in valueField, limited to 0..0xFF, and shows it as one
	 * character, so 65 displays as A. onOk reads the number back through readValue.
	 */
	public void buildValuePanel(UcpDataIn settings)
	{
		titleText = settings.getName() + " - Settings";
		JLabel label = new JLabel();

		detailsPanel.add(new JLabel("Value:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));
		valueField = new NumberField(settings.getDataValue(), 0, 0xFF);
		DisplayField valueView = new QClosure4(this);
		valueView.setText("" + (char)valueField.getIntValue());
		detailsPanel.add(valueView, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		detailsPanel.add(label, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
	}

	/**
	 * Selects the stored label type by its index in MODE_NAMES; onOk builds a new
	 * LabelPrintingAction from the selected index.
	 */
	private void buildLabelPanel(LabelPrintingAction settings)
	{
		titleText = "Label Printing Settings";
		
		label = new JLabel("Label Type: ");
		selectionCombo = new JComboBox(LabelPrintingAction.MODE_NAMES);
		
		detailsPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
		detailsPanel.add(selectionCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 11), 0, 15));
		
		selectionCombo.setSelectedIndex(settings.getLabelType());
	}

	/**
	 * Both combos are selected by index from the stored sensor type and event; onOk builds a new
	 * SensorParameters from those indices.
	 */
	private void buildSensorPanel(SensorParameters settings)
	{
		titleText = "Sensor Event Settings";
		
		typeCombo = new JComboBox(SensorParameters.sensorNames);
		selectionCombo = new JComboBox(SensorParameters.eventNames);
		
		detailsPanel.add(new JLabel("Sensor Type: "), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
		detailsPanel.add(typeCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 11), 0, 15));
		detailsPanel.add(new JLabel("Event: "), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
		detailsPanel.add(selectionCombo, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 11), 0, 15));

		typeCombo.setSelectedIndex(settings.getSensorType());
		selectionCombo.setSelectedIndex(settings.getSensorEvent());
	}
	
    //Labelled code shown in the choice combo boxes
	private class ChoiceItem
	{
		/**
		 * label is what a combo shows through toString. code is the event value onOk writes,
		 * before any cleared offset is added.
		 */
		String label = "";
		int code = 0;

		public ChoiceItem(String label, int code) {
			this.label = label;
			this.code = code;
		}

		public String toString() {
			return label;
		}
	}
	
	/**
	 * One listener for OK, Cancel, the "any" box and the radio buttons. The "any" box disables
	 * selectionCombo while checked. Radio clicks only act on ODV events: there the "any" box is
	 * usable only with the quality-error button, and the combo only when that box is also
	 * unchecked.
	 */
	private ActionListener actionHandler = new ActionListener()
	{
		public void actionPerformed(ActionEvent event) 
		{
			Object source = event.getSource();
			if (source == cancelButton)
				onCancel(event);
			else
				if (source == EventParameterDialog.this.okButton)
					onOk(event);
				else
					if (source == anyCheckBox) {
						selectionCombo.setEnabled(!anyCheckBox.isSelected());
					}
					else
						if (source instanceof JRadioButton) {
							if (settings.eventType == -2147482368) {
								boolean cleared = radioButtons[1].isSelected();
								anyCheckBox.setEnabled(cleared);
								selectionCombo.setEnabled(cleared && !anyCheckBox.isSelected());
							}
						}
		}
	};

	/**
	 * Hides the dialog, then encodes the current panel into settings. Label, sensor, value,
	 * data-field and timer events are replaced by new objects built from the widgets. Optocoupler,
	 * error, warning, ODV, PAA and key events change the loaded object in place. The branch order
	 * follows rebuildPanel, so the widgets read here are the ones that panel created.
	 */
	void onOk(ActionEvent evt)
	{
		setVisible(false);

		if (settings instanceof LabelPrintingAction) {
			LabelPrintingAction labels = new LabelPrintingAction();
			labels.setLabelType(selectionCombo.getSelectedIndex());
			settings = labels;
		}
		else
			if (settings instanceof SensorParameters) {
				SensorParameters sensors = new SensorParameters();
				sensors.setSensorType(typeCombo.getSelectedIndex());
				sensors.setSensorEvent(selectionCombo.getSelectedIndex());
				settings = sensors;
			}
			else
				if (settings.eventType == -2147483392) {  // Opto
					// Example: number 11 with the state button on gives value 10, then 0x100 + 2,
					// then OR 1 << 4, then OR 0x08, ending at 0x11A.
					int value = valueField.getIntValue() - 1;
					settings.eventValue = 0x100 + (value % 8);
					settings.eventValue |= (value / 8) << 4;
					settings.eventValue |= optocouplerButton.isSelected() ? 0x08 : 0;
				}
				else
					if (settings.eventType == -2147482880) { // ERROR
						boolean on = radioButtons[0].isSelected();
						// "Any" uses 0x350 for set and 0x351 for cleared. A specific RFID code
						// adds 1 when cleared, and any other code adds 32, matching what
						// buildErrorPanel decodes. Example: cleared 0x600 becomes 0x601.
						if (anyCheckBox.isSelected()) {
							settings.eventValue = on ? 0x350 : 0x351;
						}
						else {
							ChoiceItem selectedItem = (ChoiceItem)selectionCombo.getSelectedItem();
							if (selectedItem.code >= 0x600) {
								settings.eventValue = on ? selectedItem.code : selectedItem.code + 1;
							}
							else {
								settings.eventValue = on ? selectedItem.code : selectedItem.code + 32;
							}
						}
					}
					else
						if (settings.eventType == -2147482879) { // Warning
							boolean on = radioButtons[0].isSelected();
							// Warnings use 0x352 and 0x353 for "any", and code or code + 32
							// otherwise.
							if (anyCheckBox.isSelected()) {
								settings.eventValue = on ? 0x352 : 0x353;
							}
							else {
								ChoiceItem selectedItem = (ChoiceItem)selectionCombo.getSelectedItem();
								settings.eventValue = on ? selectedItem.code : selectedItem.code + 32;
							}
						}
						else
							if (settings.eventType == -2147482624) {     // Panel Key
								((PanelKey)settings).setKeyMask(keyMask);
							}
							else
								if (settings.eventType == -2147482368) { // ODV
									// Missing barcode is saved as 0x501 even when 0x500 was
									// loaded.
									if (radioButtons[0].isSelected()) {
										settings.eventValue = 0x501;
									}
									else {
										if (radioButtons[1].isSelected()) {
											if (anyCheckBox.isSelected()) {
												settings.eventValue = 0x540;
											}
											else {
												ChoiceItem select = (ChoiceItem)selectionCombo.getSelectedItem();
												settings.eventValue = select.code;
											}
										}
										else {
											settings.eventValue = 0x541;
										}
									}
								}
								else
									if (settings.eventType == -2147418112) {
										// Inverse of buildPaaPanel: the entered 0..0xFFFF number
										// above base 0x10000.
										settings.eventValue = 0x10000 + valueField.getIntValue();
									}
									else
										if (settings.eventType == -2147352320) {
											settings = readValue();
										}
										else
											if (settings.eventType == -2147352576) {
												// The same two trigger ids as buildTriggerPanel,
												// read here from eventValue.
												switch (settings.eventValue)
												{
													case 0x00020000 :
														settings = readDataField();
														break;
													case 0x00020001 :
														settings = readTimer();
														break;
												}
											}
	}
	/**
	 * Builds a new DataFieldEvent from the source id, flag 128 for evaluate-only, the operator,
	 * the value type and the value. A Data Field value stores the other field's id as a Long. A
	 * fixed value is stored by source type: 6 as text, 7 as a Boolean from option index 1, and
	 * otherwise as a Long from the 0x1002 option list or the number field.
	 */
	private DataFieldEvent readDataField()
	{
		FieldEntity source = (FieldEntity)sourceCombo.getSelectedItem();
		DataFieldEvent event = new DataFieldEvent();
		event.setSourceId(source.getId());
		if (evaluateOnlyBox.isSelected()) {
			event.setFlag(128);
		} else {
			event.clearFlag(128);
		}
		event.setOperator((ComparisonOperator)conditionCombo.getSelectedItem());
		
		int type = typeCombo.getSelectedIndex();
		event.setValueType(type);
		if (type == TYPE_DATA_FIELD) {
			event.setValue(new Long(((FieldEntity)valueCombo.getSelectedItem()).getId()));
		} else {
			switch(source.getType()) {
			case 6:
				event.setValue(textField.getText());
				break;
			case 7:
				event.setValue(new Boolean(optionCombo.getSelectedIndex() == 1));
				break;
			default:
				if (source.getId() == 0x1002) {
					event.setValue(new Long(IntegerField.toValue(optionCombo.getSelectedItem())));
				} else {
					event.setValue(new Long(numberField.getLongValue()));
				}
				break;
			}
		}
		return event;
	}

	/**
	 * The new event carries the selected timer's id.
	 */
	private TimerExpired readTimer()
	{
		GpioTimer timer = (GpioTimer)sourceCombo.getSelectedItem();
		TimerExpired event = new TimerExpired();
		event.setTimerId(timer.getId());
		return event;
	}

	/**
	 * The new event takes valueField's number as its data value.
	 */
	private UcpDataIn readValue()
	{
		UcpDataIn event = new UcpDataIn();
		event.setDataValue(valueField.getIntValue());

		return event;
	}
		
	/**
	 * Hides the dialog without reading any widget back into settings.
	 */
	void onCancel(ActionEvent evt)
	{
		setVisible(false);
	}

}
