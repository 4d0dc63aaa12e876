/*
 * Lets the user edit the parameters of one GPIO event in a modal dialog, and chooses the settings
 * layout from the event's group ID. The caller passes the event to setParameters, which keeps a
 * clone. The caller then calls rebuildPanel to lay out the button row and the group's panel, shows
 * the dialog, and reads the result back through getParameters. Each build method fills the shared
 * widget fields and preselects them by decoding the event's current id or fields. onOk encodes the
 * widgets back into that clone, or replaces the clone with a new event for data field and timer
 * events. The widget fields are shared across panel kinds, so only the ones set up by the last
 * rebuild hold meaning.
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.dalvivik.pma.components.PpmTextField;
import com.dalvivik.pma.util.CheckBoxList;
import com.dalvivik.pma.util.ControlCharCellRenderer;
import com.dalvivik.pma.util.MessageBundle;

public class EventParametersDialog extends JDialog {
    /**
     * Shared by all instances. It supplies the labels, titles and icons used below through keys
     * looked up in the named resource bundle.
     */
    public static MessageBundle strings =
        new MessageBundle('e',
            "com.dalvivik.pma.resources.GpioConfigManager");

    // ----- Buttons--------------------------------//
    private JButton cancelButton = new JButton(strings.getLabel("cancel"));
    /**
     * Both buttons route through actionListener. The listener is attached once in the constructor,
     * so rebuilding the panel does not add it again.
     */
    private JButton okButton = new JButton(strings.getLabel("ok"));
    private JPanel buttonPanel = new JPanel(new GridBagLayout());

    // ----- Settings Panel--------------------------------//
    private JPanel settingsPanel = new JPanel(new GridBagLayout());
    /**
     * Set by whichever build method runs and read at the end of rebuildPanel to title the settings
     * border. When the group ID matches no case, it keeps the title from the previous build.
     */
    private String borderTitle = "";
    /**
     * Reused as a scratch label: build methods reassign it for each caption they add, so it only
     * refers to the most recently created label.
     */
    private JLabel infoLabel = null;

    // ----- Optocoupler Panel--------------------------------//
    NumberSpinner valueField;
    /**
     * The dialog's own clone of the event, so edits made here never reach the caller's object
     * until the caller fetches a fresh clone with getParameters.
     */
    private GpioEvent eventParameters = null;
    /**
     * Its selected state maps to bit 0x0008 of the optocoupler event id.
     */
    private JRadioButton optoRadio;
    private GpioProperties config = null;

    // ----- Error/Warning Panel------------------------------//
    private JComboBox optionCombo;
    /**
     * When selected, the event targets any error, warning or quality error rather than the one
     * chosen in optionCombo, so actionListener disables the combo.
     */
    private JCheckBox anyCheckBox;
    /**
     * In the error/warning panel, index 0 is "set" and index 1 is "cleared". In the ODV panel, the
     * three entries are missing barcode, quality error and all errors cleared. onOk relies on
     * these positions.
     */
    private JRadioButton[] radioButtons;

    // ----- Data Field Panel ---------------------------------//
    private JComboBox sourceCombo;
    private JComboBox conditionCombo;
    private JComboBox typeCombo;
    private JComboBox valueCombo;
    private NumberSpinner valueField2;
    private JTextField textField;
    /**
     * Compare-type codes. They double as indexes into typeCombo and typeOptions, and they match
     * the compare type stored on DataFieldChangedEvent, where 1 means comparing against another
     * data field.
     */
    private static final int FIXED_TYPE = 0;
    private static final int DATA_FIELD_TYPE = 1;

    /**
     * Kept as a field so updateConditionOptions can remove and re-add the same DATA_FIELD_TYPE
     * instance. ChoiceOption has no equals of its own, so removal matches by identity.
     */
    private ChoiceOption[] typeOptions = new ChoiceOption[] { new ChoiceOption("Fixed", FIXED_TYPE),
            new ChoiceOption("Data Field",
                DATA_FIELD_TYPE) };

    /**
     * Pairs a display label with an integer code. The combo shows toString, and callers cast the
     * selected item back to read value.
     */
    private class ChoiceOption {
        String label = "";
        int value = 0;

        public ChoiceOption(String label, int value) {
            this.label = label;
            this.value = value;
        }

        public String toString() {
            return label;
        }
    }

    /**
     * Bit set of the selected keys for key events. The key list's selection listener writes it and
     * onOk stores it, so it reflects the last change rather than reading the list directly.
     */
    private int keyMask = 0;

    /**
     * One dispatcher for the buttons, the "any" checkbox and the radio buttons, chosen by the
     * event source.
     */
    private ActionListener actionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            if (source == cancelButton) {
                onCancel(e);
            } else if (source == okButton) {
                onOk(e);
            } else if (source == anyCheckBox) {
                optionCombo.setEnabled(!anyCheckBox.isSelected());
            } else if (source instanceof JRadioButton && eventParameters.groupID == -2147482368) {
                boolean warningActive = radioButtons[1].isSelected();
                anyCheckBox.setEnabled(warningActive);
                optionCombo.setEnabled(warningActive && !anyCheckBox.isSelected());
            }
        }
    };

    /**
     * Modal, so a caller's setVisible(true) blocks until onOk or onCancel hides the dialog. No
     * panel is built here; setParameters and then rebuildPanel must run before the dialog is
     * shown.
     */
    public EventParametersDialog(Frame frame, GpioProperties config) {
        super(frame, true);
        setTitle(strings.getTitle("setEventParameters"));
        setResizable(false);
        getContentPane().setLayout(new BorderLayout());
        this.config = config;

        cancelButton.addActionListener(actionListener);
        okButton.addActionListener(actionListener);
    }

    /**
     * Keeps a clone, so cancelling leaves the caller's event untouched. If cloning throws, the
     * trace is printed and the previously held event (null on first use) stays in place.
     */
    public void setParameters(GpioEvent parameters) {
        try {
            this.eventParameters = (GpioEvent) parameters.clone();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns another clone, so the caller may keep or change the result without affecting the
     * dialog. Call it after the dialog closes to see the changes made by onOk.
     */
    public GpioEvent getParameters() {
        return (GpioEvent) eventParameters.clone();
    }

    /**
     * Must run after setParameters because it switches on eventParameters.groupID. It clears both
     * the content pane and the settings panel so the dialog can be rebuilt for another event. It
     * re-enables okButton because the key panel can leave it disabled.
     */
    void rebuildPanel() throws Exception {
        Container container = this.getContentPane();
        container.removeAll();
        settingsPanel.removeAll();

        // --------------- Initialize Buttons ---------------//
        okButton.setEnabled(true);
        // Re-adding the buttons on each rebuild does not duplicate them, because adding a Swing
        // component to a container first removes it from its current parent.
        buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));

        // Each group ID selects one builder, and the error and warning IDs share buildErrorPanel.
        // An unknown ID leaves the settings panel empty, since it was cleared above.
        switch (eventParameters.groupID) {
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
            buildEventPanel();
            break;
        case -2147352320:
            // The cast assumes every event in this group is a UcpDataEvent.
            buildValuePanel((UcpDataEvent) eventParameters);
            break;
        default:
            break;
        }

        // Applied after the builder runs, so the border uses the title that builder set.
        settingsPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(134, 134,
                134)), borderTitle));

        // ---------Add Panels to Container-------------------//
        container.add(buttonPanel, BorderLayout.SOUTH);
        container.add(settingsPanel, BorderLayout.NORTH);
        // pack sizes the non-resizable dialog to fit the panel just built.
        this.pack();
    }

    // ---------------------CONTROL BUILDERS-----------------------------------------//
    private void buildOptocouplerPanel() {
        // Lays out a state toggle drawn with bundle icons beside a number spinner.
        borderTitle = strings.getTitle("optocouplerSettings");
        optoRadio = new JRadioButton();
        optoRadio.setIcon(strings.getIcon("optoicon"));
        optoRadio.setSelectedIcon(strings.getIcon("optosel"));
        optoRadio.setPressedIcon(strings.getIcon("optopres"));
        optoRadio.setRolloverIcon(strings.getIcon("optoroll"));
        optoRadio.setRolloverSelectedIcon(strings.getIcon("optorsel"));

        // The spinner's upper bound comes from configuration block 7: 16 when extended IO is
        // enabled, otherwise 8. The caption below shows the matching range.
        ConfigurationBlock throttleBlock = (ConfigurationBlock) GpioProperties.getBlock(7);
        boolean optocouplerIn16_Out8 = throttleBlock.isExtendedIOEnabled();
        valueField = new NumberSpinner(1L, 1L, optocouplerIn16_Out8 ? 16L : 8L);

        infoLabel = new JLabel(strings.getLabel("state"));
        settingsPanel.add(infoLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        settingsPanel.add(optoRadio, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

        infoLabel = new JLabel(strings.getLabel("number") + (optocouplerIn16_Out8 ? " \u0028\u0031..\u0031\u0036\u0029" :
                " \u0028\u0031..\u0038\u0029"));
        settingsPanel.add(infoLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        valueField.setPreferredSize(new Dimension(50, 21));
        settingsPanel.add(valueField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 5));

        // Decodes the id that onOk writes. Bit 0x0008 is the state, bits 4..7 pick a bank of
        // eight, and id % 8 gives the position within that bank. For example, id 0x11A has the
        // state set, bank 1 and position 2, which gives number 1*8 + 2 + 1 = 11. The 0x0008 bit
        // never changes id % 8.
        optoRadio.setSelected((eventParameters.id & 0x0008) > 0 ? true : false);
        valueField.applyValue((((eventParameters.id & 0x00f0) >> 4) * 8)
                + (eventParameters.id % 8) + 1);
    }

    /**
     * The error and warning groups share this layout. errorEvent picks the option list and
     * captions, and each list depends on the printer model reported by GpioProperties.
     */
    private void buildErrorPanel() {
        boolean errorEvent = (eventParameters.groupID == -2147482880);

        if (errorEvent) {
            borderTitle = EventParametersDialog.strings.getTitle("errorSettings");
            ChoiceOption[] errorNumbers = null;

            // Printer model 0 gets an error list that includes tag errors at 0x0600 and above.
            // Other models get a list with no tag errors.
            if (GpioProperties.getPrinterModel() == 0) {
                errorNumbers = new ChoiceOption[] {
                        new ChoiceOption(strings.getLabel("paperJam"), 786),
                        new ChoiceOption(strings.getLabel("paperOut"), 769),
                        new ChoiceOption(strings.getLabel("ribbonOut"), 770),
                        new ChoiceOption(strings.getLabel("tofDetectFault"), 776),
                        new ChoiceOption(strings.getLabel("printHeadOpen"), 779),
                        new ChoiceOption(strings.getLabel("rfidTagFailed"), 1536),
                        new ChoiceOption(strings.getLabel("rfidMaxRetry"), 1538) };
            } else {
                errorNumbers = new ChoiceOption[] {
                        new ChoiceOption(strings.getLabel("platenOpen"), 780),
                        new ChoiceOption(strings.getLabel("paperJam"), 787),
                        new ChoiceOption(strings.getLabel("paperEmpty"), 788),
                        new ChoiceOption(strings.getLabel("ribbonStall"), 790),
                        new ChoiceOption(strings.getLabel("stackerFault"), 792),
                        new ChoiceOption(strings.getLabel("stackerFull"), 793) };
            }

            optionCombo = new JComboBox(errorNumbers);
            infoLabel = new JLabel(strings.getLabel("error") + ":");
        } else {
            borderTitle = EventParametersDialog.strings.getTitle("warningSettings");
            ChoiceOption[] warningNumbers = null;

            if (GpioProperties.getPrinterModel() == 0) {
                warningNumbers = new ChoiceOption[] { new ChoiceOption(strings.getLabel("ribbonLow"), 797) };
            } else {
                warningNumbers = new ChoiceOption[] { new ChoiceOption(strings.getLabel("ribbonLow"), 797) };
            }

            optionCombo = new JComboBox(warningNumbers);
            infoLabel = new JLabel(strings.getLabel("warning") + ":");
        }

        settingsPanel.add(infoLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
        // Each build creates new widgets and reassigns the shared fields. Listeners from an
        // earlier build stay attached only to the discarded components.
        anyCheckBox = new JCheckBox(strings.getLabel("any"));
        anyCheckBox.addActionListener(actionListener);
        settingsPanel.add(anyCheckBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        settingsPanel.add(optionCombo, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));

        infoLabel = new JLabel(strings.getLabel("state") + ":");
        settingsPanel.add(infoLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));

        // Index 0 is set and index 1 is cleared. onOk reads radioButtons[0] to choose between the
        // two id forms.
        radioButtons = new JRadioButton[] { new JRadioButton(strings.getLabel("set")),
                new JRadioButton(strings.getLabel("cleared")) };
        ButtonGroup typeGroup = new ButtonGroup();
        for (int i = 0; i < radioButtons.length; i++) {
            typeGroup.add(radioButtons[i]);
            radioButtons[i].addActionListener(actionListener);
            settingsPanel.add(radioButtons[i], new GridBagConstraints(1, 1 + i, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
        }

        // set initial values
        if (eventParameters.id < 0x350) {
            anyCheckBox.setSelected(false);
            optionCombo.setEnabled(true);

            int idx = eventParameters.id < 0x320 ? 0 : 1;
            radioButtons[idx].setSelected(true);

            for (int i = 0; i < optionCombo.getItemCount(); i++) {
                int id = idx == 0 ? ((ChoiceOption) optionCombo.getItemAt(i)).value : ((ChoiceOption) optionCombo.getItemAt(i)).value + 0x0020;
                if (id == eventParameters.id) {
                    optionCombo.setSelectedIndex(i);
                    return;
                }
            }
        } else if (eventParameters.id >= 0x0600) {
            anyCheckBox.setSelected(false);
            optionCombo.setEnabled(true);

            boolean setted = eventParameters.id == 0x0600 || eventParameters.id == 0x0602;
            radioButtons[setted ? 0 : 1].setSelected(true);

            for (int i = 0; i < optionCombo.getItemCount(); i++) {
                if (eventParameters.id / 2 == ((ChoiceOption) optionCombo.getItemAt(i)).value / 2) {
                    optionCombo.setSelectedIndex(i);
                    return;
                }
            }
        } else {
            anyCheckBox.setSelected(true);
            optionCombo.setEnabled(false);

            if (eventParameters.id == 0x0350 || eventParameters.id == 0x0352) {
                radioButtons[0].setSelected(true);
            } else {
                radioButtons[1].setSelected(true);
            }
        }
    }

    /**
     * Shows the keys from ModelProperties as a checkbox list and keeps keyMask in step with the
     * checked items. The OK button is disabled while no key is checked.
     */
    private void buildKeyPanel() {
        borderTitle = "Key Event Parameters";

        KeyInfo[] keySet = null;
        if (GpioProperties.getPrinterModel() == 0) {
            keySet = ModelProperties.GET_KEYS();
        } else {
            keySet = ModelProperties.GET_KEYS();
        }

        final CheckBoxList keyList = new CheckBoxList(keySet);
        // Toggle selection is turned on only when GpioProperties reports option 1.
        keyList.setToggleSelection(GpioProperties.hasOption(1));

        JScrollPane keyView = new JScrollPane(keyList);
        keyView.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(SystemColor.controlShadow,
                1), "Key(s)"));

        settingsPanel.add(keyView, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        // ----Set initial Values---------//
        keyMask = ((GpioKeyEvent) eventParameters).getKeyMap();
        for (int i = 0; i < keySet.length; i++) {
            int mask = 1 << i;
            keyList.setItemSelected((keyMask & mask) == mask, i);

            keyList.getInsets();
        }

        keyList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent evt) {
                CheckBoxList list = (CheckBoxList) evt.getSource();
                int count = list.getModel().getSize();

                // Rebuilt from scratch on every change, so unchecking a key clears its bit.
                keyMask = 0;
                for (int i = 0; i < count; i++) {
                    KeyInfo item = (KeyInfo) list.getItem(i);
                    if (list.isItemSelected(i)) {
                        keyMask |= item.getBit();
                    }
                }

                okButton.setEnabled(keyMask != 0);
            }
        });
    }

    /**
     * Offers three mutually exclusive modes. The quality error mode narrows further to "any" or to
     * one specific ODV error in optionCombo, whose values run consecutively from 1282 to 1291.
     */
    private void buildOdvPanel() {
        borderTitle = "ODV Settings";

        optionCombo = new JComboBox(new ChoiceOption[] {
                new ChoiceOption(strings.getLabel("decodability"), 1282),
                new ChoiceOption(strings.getLabel("defects"), 1283),
                new ChoiceOption(strings.getLabel("pctDecode"), 1284),
                new ChoiceOption(strings.getLabel("sbContrast"), 1285),
                new ChoiceOption(strings.getLabel("quietZones"), 1286),
                new ChoiceOption(strings.getLabel("encode"), 1287),
                new ChoiceOption(strings.getLabel("calibration"), 1288),
                new ChoiceOption(strings.getLabel("signalClipping"), 1289),
                new ChoiceOption(strings.getLabel("checksumFail"), 1290),
                new ChoiceOption(strings.getLabel("dataInvalid"), 1291) });

        anyCheckBox = new JCheckBox(strings.getLabel("any"));
        anyCheckBox.addActionListener(actionListener);

        radioButtons = new JRadioButton[] { new JRadioButton(strings.getLabel("missingBarcode")),
                new JRadioButton(strings.getLabel("qualityError")),
                new JRadioButton(strings.getLabel("allErrors") + " " + strings.getLabel("cleared")) };

        settingsPanel.add(radioButtons[0], new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));
        settingsPanel.add(radioButtons[1], new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));
        settingsPanel.add(anyCheckBox, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        settingsPanel.add(optionCombo, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 20, 0, 11), 0, 0));
        settingsPanel.add(radioButtons[2], new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));

        ButtonGroup typeGroup = new ButtonGroup();
        for (int i = 0; i < radioButtons.length; i++) {
            typeGroup.add(radioButtons[i]);
            radioButtons[i].addActionListener(actionListener);
        }

        // set initial values
        optionCombo.setEnabled(false);
        anyCheckBox.setEnabled(false);
        anyCheckBox.setSelected(false);

        // Ids 1280 and 1281 both show as missing barcode, and onOk writes 1281 for that mode.
        switch (eventParameters.id) {
        case 1280:
        case 1281:
            radioButtons[0].setSelected(true);
            break;
        case 1345:
            // all errors cleared
            radioButtons[2].setSelected(true);
            break;
        case 1344:
            // any quality error
            radioButtons[1].setSelected(true);
            anyCheckBox.setSelected(true);
            anyCheckBox.setEnabled(true);
            break;
        // A specific quality error id maps to a combo position by its offset from 1282; for
        // example, 1285 selects index 3. This branch therefore expects an id in 1282..1291. The
        // checkbox is unselected here, so the combo ends up enabled.
        default:
            radioButtons[1].setSelected(true);
            anyCheckBox.setEnabled(true);
            optionCombo.setEnabled(!anyCheckBox.isSelected());
            optionCombo.setSelectedIndex(eventParameters.id - 1282);
        }
    }

    /**
     * Shows the low 16 bits of the id as an editable number, and onOk adds 65536 back. So id 65541
     * shows 5 and is written back as 65541 if left unchanged.
     */
    private void buildPaaPanel() {
        borderTitle = "PAA Settings";
        infoLabel = new JLabel(strings.getLabel("eventId") + ":");
        valueField = new NumberSpinner((eventParameters.getId() & 0x0000FFFF), 0L, 65535L);
        settingsPanel.add(infoLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));
        settingsPanel.add(valueField, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 11), 0, 15));
    }

    /**
     * Within this group the id picks the event kind: 131072 builds the data field panel and 131073
     * the timer panel. Any other id leaves the settings panel empty.
     */
    private void buildEventPanel() {
        switch (eventParameters.getId()) {
        case 131072:
            buildDataFieldPanel((DataFieldChangedEvent) eventParameters);
            break;
        case 131073:
            buildTimerPanel((TimerEvent) eventParameters);
            break;
        }
    }

    /**
     * valueCombo, valueField2 and textField all sit in grid cell (0, 3), and visibility decides
     * which one shows. Initial values are set before the item listener is attached, so those
     * selections do not fire the update methods.
     */
    private void buildDataFieldPanel(DataFieldChangedEvent condition) {
        borderTitle = "Data Field Changed Settings";

        DataField[] fields = DataFieldFactory.getDataFields();
        sourceCombo = new JComboBox(fields);
        sourceCombo.setRenderer(new ControlCharCellRenderer());

        settingsPanel.add(new JLabel("Source"), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        settingsPanel.add(sourceCombo, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        conditionCombo = new JComboBox(DataFieldChangedEvent.conditionList);
        settingsPanel.add(new JLabel("Condition"), new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        settingsPanel.add(conditionCombo, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        settingsPanel.add(new JLabel("Value"), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        valueCombo = new JComboBox();
        valueCombo.setRenderer(new ControlCharCellRenderer());
        settingsPanel.add(valueCombo, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        valueField2 = new NumberSpinner();
        settingsPanel.add(valueField2, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        textField = new JTextField("");
        settingsPanel.add(textField, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));


        settingsPanel.add(new JLabel("Type"), new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        typeCombo = new JComboBox(typeOptions);
        settingsPanel.add(typeCombo, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        // ------- Set initial values----------------------------------//
        DataField field = condition.getSource();

        // An event without a source field preselects the first data field. A source id that is not
        // in the list leaves the combo's default selection.
        if (field != null) {
            int fieldId = field.getId();
            for (int i = 0; i < fields.length; i++) {
                if (fieldId == fields[i].getId()) {
                    sourceCombo.setSelectedIndex(i);
                    break;
                }
            }
        } else {
            // set defaults
            sourceCombo.setSelectedIndex(0);
        }

        // Both lines rely on list positions: the compare type must equal its index in typeOptions,
        // and the condition ID must equal its index in conditionList.
        typeCombo.setSelectedIndex(condition.getCompareType());
        conditionCombo.setSelectedIndex(condition.getCondition().getConditionID());

        // updateConditionOptions runs after the selections above for three reasons. It fills
        // valueCombo for the chosen source, may force type and condition for field 4098, and may
        // drop the data field type when no other field shares the source's type.
        updateEnabledState();
        updateConditionOptions();

        // The stored compare object's class selects the editor. A String goes to the text field. A
        // Number is either another field's id (compare type 1), a PAA state code shown by name for
        // field 4098, or a plain number for the spinner.
        Object conditionValue = condition.getCompareObject();
        if (conditionValue instanceof String) {
            textField.setText((String) conditionValue);
        } else if (conditionValue instanceof Number) {
            if (condition.getCompareType() == 1) {
                DataField conditionField = DataFieldFactory.getDataField(((Number) conditionValue).intValue());
                valueCombo.setSelectedItem(conditionField);
            } else {
                if (field != null && field.getId() == 4098) {
                    valueCombo.setSelectedItem(PaaState.getStateName(((Number) conditionValue).intValue()));
                } else {
                    valueField2.setValueLong(((Long) conditionValue).longValue());
                }
            }
        }

        // Only SELECTED events act, so a selection change triggers one update instead of one per
        // deselected and selected item.
        ItemListener listener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent ev) {
                Object source = ev.getSource();
                if (ev.getStateChange() == ItemEvent.SELECTED) {
                    if (source == sourceCombo) {
                        updateConditionOptions();
                    } else if (source == typeCombo) {
                        updateValueVisibility();
                    } else {
                        updateEnabledState();
                    }
                }
            }
        };

        sourceCombo.addItemListener(listener);
        typeCombo.addItemListener(listener);
        conditionCombo.addItemListener(listener);
    }

    /**
     * Shows exactly one value editor: valueCombo for the data field type, the text field for a
     * fixed comparison on a type 6 field, and the spinner otherwise. pack resizes the dialog
     * because the editors differ in size.
     */
    private void updateValueVisibility() {
        boolean fixed = typeCombo.getSelectedIndex() == FIXED_TYPE;
        DataField selectedField = (DataField) sourceCombo.getSelectedItem();
        int type = selectedField.getType();

        valueCombo.setVisible(!fixed);
        // field type 6 holds text
        valueField2.setVisible(fixed && type != 6);
        textField.setVisible(fixed && type == 6);

        pack();
    }

    /**
     * With condition NONE nothing is compared, so every value and type editor is disabled; any
     * other condition enables them all.
     */
    private void updateEnabledState() {
        // The first condition of the list is NONE.
        if (conditionCombo.getSelectedIndex() == DataFieldChangedCondition.CONDITION_NONE) {
            valueCombo.setEnabled(false);
            valueField2.setEnabled(false);
            textField.setEnabled(false);
            typeCombo.setEnabled(false);
        } else {
            valueCombo.setEnabled(true);
            valueField2.setEnabled(true);
            textField.setEnabled(true);
            typeCombo.setEnabled(true);
        }
    }

    /**
     * Refills valueCombo for the current source. For field 4098 it lists PAA state names and locks
     * type and condition to fixed and index 1. For any other field it lists the other fields of
     * the same type as comparison targets.
     */
    private void updateConditionOptions() {
        DataField field = (DataField) sourceCombo.getSelectedItem();
        DefaultComboBoxModel model = (DefaultComboBoxModel) valueCombo.getModel();

        model.removeAllElements();
        int fieldType = field.getType();
        int fieldId = field.getId();

        if (fieldId == 4098) {
            /*
             * Force PAA event compare mode
             */
            Object[] paaStates = PaaState.getStateNameList();
            for (int i = 0; i < paaStates.length; i++) {
                model.addElement(paaStates[i]);
            }

            typeCombo.setSelectedIndex(FIXED_TYPE);
            conditionCombo.setSelectedIndex(1);

            typeCombo.setEnabled(false);
            conditionCombo.setEnabled(false);

            valueCombo.setEnabled(true);
            valueCombo.setVisible(true);
            valueField2.setVisible(false);
            textField.setVisible(false);
        } else {
            typeCombo.setEnabled(true);
            conditionCombo.setEnabled(true);

            // find all fields matching type
            DataField[] fields = DataFieldFactory.getDataFields();

            for (int i = 0; i < fields.length; i++) {
                if (fieldType == fields[i].getType() && fieldId != fields[i].getId()) {
                    model.addElement(fields[i]);
                }
            }

            // The data field compare type is offered only when another field shares the type, and
            // the size check keeps it from being added twice. Removing it while selected moves the
            // selection to the fixed entry.
            if (model.getSize() > 0) {
                DefaultComboBoxModel typeModel = (DefaultComboBoxModel) typeCombo.getModel();
                if (typeModel.getSize() < 2) {
                    typeModel.addElement(typeOptions[DATA_FIELD_TYPE]);
                }
            } else {
                typeCombo.removeItem(typeOptions[DATA_FIELD_TYPE]);
            }

            // Only integer fields have a numeric range; for others the spinner bounds are left
            // unchanged.
            if (field instanceof IntegerField) {
                valueField2.setMaximumValue(((IntegerField) field).getMaxValue());
                valueField2.setMinimumValue(((IntegerField) field).getMinValue());
            }

            // Called here because the new source's type can switch the fixed editor between
            // spinner and text field.
            updateValueVisibility();
        }
    }

    /**
     * Lists the timers from entity container 7. An existing source id preselects that timer. With
     * source id -1, the first timer is selected and its id is written into the edited clone, so at
     * least one timer must exist.
     */
    private void buildTimerPanel(TimerEvent timerEvent) {
        Vector timers = GpioProperties.getEntityContainer(7);
        sourceCombo = new JComboBox(timers);

        borderTitle = "Timer Settings";
        settingsPanel.add(new JLabel("Timer:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));
        settingsPanel.add(sourceCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));

        if (timerEvent.getSourceId() != -1) {
            for (int i = 0; i < timers.size(); i++) {
                if (((GpioTimer) timers.elementAt(i)).getId() == timerEvent.getSourceId()) {
                    sourceCombo.setSelectedIndex(i);
                    break;
                }
            }
        } else {
            sourceCombo.setSelectedIndex(0);
            timerEvent.setSourceId(((GpioTimer) timers.elementAt(0)).getId());
        }
    }

    /**
     * valueField, bounded to 0..255, holds the number that onOk stores. The single-character field
     * shows the character for that number's starting value.
     */
    public void buildValuePanel(UcpDataEvent entity) {
        borderTitle = entity.getName() + " - Settings";

        JLabel decField = new JLabel();
        settingsPanel.add(new JLabel("Value:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));
        valueField = new NumberSpinner(entity.getValue(), 0L, 255L);
        PpmTextField textField = new SingleCharField(this);
        textField.setText("" + (char) valueField.getValue());
        settingsPanel.add(textField, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
        settingsPanel.add(decField, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
    }

    /**
     * Hides the dialog first, which lets the blocked setVisible(true) return. It then encodes the
     * widgets into eventParameters according to the event's group. The widget fields read here
     * must come from the panel built for that same group.
     */
    void onOk(ActionEvent e) {
        setVisible(false);

        if (eventParameters.groupID == -2147483392) {
            // optocoupler input
            int idx = valueField.getValue() - 1;
            eventParameters.id = 0x0100 + (idx % 8);
            eventParameters.id |= (idx / 8) << 4;
            eventParameters.id |= optoRadio.isSelected() ? 0x0008 : 0;
        } else if (eventParameters.groupID == -2147482880) {
            // error
            boolean statusSet = radioButtons[0].isSelected();

            // "Any" errors use the fixed ids 848 (set) and 849 (cleared). Otherwise a tag error's
            // cleared id is its value + 1, and other errors add 0x20; for example, paper jam 786
            // becomes 818 when cleared. These are the forms buildErrorPanel decodes.
            if (anyCheckBox.isSelected()) {
                eventParameters.id = statusSet ? 848 : 849;
            } else {
                ChoiceOption choice = (ChoiceOption) optionCombo.getSelectedItem();
                if (choice.value >= 0x0600) { // tag errors
                    eventParameters.id = statusSet ? choice.value : choice.value + 1;
                } else {
                    eventParameters.id = statusSet ? choice.value : (choice.value + 0x0020);
                }
            }
        } else if (eventParameters.groupID == -2147482879) {
            // warning
            boolean statusSet = radioButtons[0].isSelected();

            // Warnings use 850 and 851 for "any" and the same + 0x20 rule for a specific warning,
            // so ribbon low cleared is 829.
            if (anyCheckBox.isSelected()) {
                eventParameters.id = statusSet ? 850 : 851;
            } else {
                ChoiceOption choice = (ChoiceOption) optionCombo.getSelectedItem();
                eventParameters.id = statusSet ? choice.value : (choice.value + 0x0020);
            }
        } else if (eventParameters.groupID == -2147482624) {
            ((GpioKeyEvent) eventParameters).setKeyMap(keyMask);
        } else if (eventParameters.groupID == -2147482368) {
            // ODV
            if (radioButtons[0].isSelected()) {
                // Missing barcode always writes 1281. Any quality error writes 1344, a specific
                // quality error writes the combo value, and all errors cleared writes 1345.
                eventParameters.id = 1281;
            } else if (radioButtons[1].isSelected()) {
                if (anyCheckBox.isSelected()) {
                    eventParameters.id = 1344;
                } else {
                    eventParameters.id = ((ChoiceOption) optionCombo.getSelectedItem()).value;
                }
            } else {
                eventParameters.id = 1345;
            }
        } else if (eventParameters.groupID == -2147418112) {
            // PAA
            eventParameters.id = 65536 + valueField.getValue();
        } else if (eventParameters.groupID == -2147352320) {
            // Value events are edited in place. Data field and timer events are replaced by newly
            // built objects rather than edited in place. They carry only the fields set here.
            eventParameters = readValueParameters();
        } else if (eventParameters.groupID == -2147352576) {
            // Switches on the id the event had when the dialog opened, and builds the new object
            // from the source and timer combos.
            switch (eventParameters.id) {
            case 131072:
                eventParameters = readDataFieldParameters();
                break;
            case 131073:
                eventParameters = readTimerParameters();
                break;
            }
        }
    }

    /**
     * Compare type 1 stores the chosen field's id as a Long. Otherwise a type 6 field stores the
     * text, field 4098 stores the code of the chosen PAA state name, and any other field stores
     * the spinner value as a Long. Long matches the cast buildDataFieldPanel applies when reading
     * a number back.
     */
    private DataFieldChangedEvent readDataFieldParameters() {
        DataField field = (DataField) sourceCombo.getSelectedItem();
        DataFieldChangedEvent condition = new DataFieldChangedEvent();
        condition.setSourceId(field.getId());
        // The selected combo item is stored as is, so conditionList must hold
        // DataFieldChangedCondition objects.
        condition.setCondition((DataFieldChangedCondition) conditionCombo.getSelectedItem());

        int compareMode = typeCombo.getSelectedIndex();

        condition.setCompareType(compareMode);
        if (compareMode == 1) {
            DataField compareField = (DataField) valueCombo.getSelectedItem();
            condition.setCompareObject(Long.valueOf(compareField.getId()));
        } else {
            switch (field.getType()) {
            case 6:
                condition.setCompareObject(textField.getText());
                break;
            default:
                // Get the PAA state code from state name if datafield is PAA state
                if (field.getId() == 4098) {
                    condition.setCompareObject(Long.valueOf(PaaState.getStateCode(valueCombo.getSelectedItem())));
                } else {
                    condition.setCompareObject(Long.valueOf(valueField2.getValueLong()));
                }
                break;
            }
        }

        return condition;
    }

    private TimerEvent readTimerParameters() {
        // Reads the timer picked from the list that buildTimerPanel filled from entity container
        // 7.
        GpioTimer timer = (GpioTimer) sourceCombo.getSelectedItem();
        TimerEvent event = new TimerEvent();
        event.setSourceId(timer.getId());
        return event;
    }

    /**
     * Writes the spinner's value into the held clone and returns that same object.
     */
    private UcpDataEvent readValueParameters() {
        UcpDataEvent entity = (UcpDataEvent) eventParameters;
        entity.setValue(valueField.getValue());
        return entity;
    }

    /**
     * Only hides the dialog. eventParameters keeps whatever the build methods put there, including
     * a default timer id, so getParameters after a cancel returns that clone rather than the
     * caller's original object.
     */
    void onCancel(ActionEvent e) {
        setVisible(false);
    }
}
