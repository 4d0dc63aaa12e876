/*
 * Modal dialog that edits the type code of one GpioEvent2 in place. initLayout picks a panel
 * builder from port.category; each builder adds its controls to settingsPanel, sets title and
 * preselects controls by decoding port.type. onOk encodes the selections back into port.type for
 * that same category, while onCancel only hides the dialog and leaves the port untouched. A
 * category that matches no case gets an empty panel, and onOk then leaves the type unchanged. One
 * shared ActionListener handles both buttons and the enabling of controls that depend on other
 * controls.
 */
package com.dalvivik.pma.gpio;

import com.dalvivik.pma.cfg.NumericSpinner;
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
 * A dialog used to configure the parameters of an input event: optocoupler
 * inputs, printer errors and warnings, T5000 keypad keys, ODV results and
 * PAA event ids.
 */
public class GpioSettingsDialog extends JDialog {

    public static MessageBundle resources = new MessageBundle('e', "com.dalvivik.pma.resources.GpioConfigManager");

    /**
     * Initial value of EventOption.code before its constructor assigns the real code.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Used as radio and combo indexes: ZERO for the first entry, ONE for the second.
     */
    private static final int ZERO = 0;
    private static final int ONE = 1;

    private JButton cancelButton = new JButton(resources.getString("cancel"));
    private JButton okButton = new JButton(resources.getString("ok"));
    private JPanel buttonPanel = new JPanel(new GridBagLayout());
    private JPanel settingsPanel = new JPanel(new GridBagLayout());
    /**
     * Filled in by the panel builder; initLayout reads it for the border only after the builder
     * has run.
     */
    private String title = "";

    private JLabel label = null;
    /**
     * Each of these controls is created only by the builder that uses it and stays null otherwise,
     * so code that touches one must first check port.category, as onOk and the listener do.
     */
    private NumericSpinner valueField;
    private GpioEvent2 port = null;
    private JRadioButton optocouplerButton;
    private JComboBox comboBox;
    private JCheckBox anyCheckBox;
    private JRadioButton[] radioButtons;

    /**
     * Shared by buildErrorPanel and onOk for the error category, with warningOptions playing the
     * same role for warnings; each code is the set-state type.
     */
    private EventOption[] errorOptions = { new EventOption(resources.getString("paperJam"), 786),
            new EventOption(resources.getString("paperOut"), 769),
            new EventOption(resources.getString("ribbonOut"), 770),
            new EventOption(resources.getString("tofDetectFault"), 776),
            new EventOption(resources.getString("printHeadOpen"), 779) };

    private EventOption[] warningOptions = { new EventOption(resources.getString("ribbonLow"), 797) };

    /**
     * Checks the event source in order. The radio branch applies only to the ODV category, so
     * radio clicks on the error panel change nothing here.
     */
    private ActionListener actionListener = new ActionListener() {
    	@Override
        public void actionPerformed(ActionEvent event) {
            Object source = event.getSource();
            if (source == cancelButton) {
                onCancel(event);
            } else if (source == okButton) {
                onOk(event);
            } else if (source == anyCheckBox) {
                comboBox.setEnabled(!anyCheckBox.isSelected());
            } else if (source instanceof JRadioButton && port.category == -2147482368) {
                boolean isQuality = radioButtons[1].isSelected();
                anyCheckBox.setEnabled(isQuality);
                comboBox.setEnabled(isQuality);
            }
        }
    };

    /**
     * Modal on frame. Any exception while building is printed and swallowed, so the constructor
     * still returns with whatever parts were built.
     */
    public GpioSettingsDialog(Frame frame, GpioEvent2 port) {
        super(frame, true);
        try {
            this.port = port;
            initLayout();
            setTitle(resources.getTitle("setEventParameters"));
            // pack runs after initLayout so the dialog size fits the chosen panel.
            pack();
            setResizable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void initLayout() throws Exception {
        Container contentPane = getContentPane();

        contentPane.setLayout(new BorderLayout());

        buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));

        // Each case builds one panel. The error and warning categories share buildErrorPanel,
        // which branches on category again; an unlisted category adds nothing to settingsPanel and
        // leaves title empty.
        switch (port.category) {
            case -2147483392:
                buildOptocouplerPanel();
                break;
            case -2147482624:
                buildKeyPanel();
                break;
            case -2147482880:
            case -2147482879:
                buildErrorPanel();
                break;
            case -2147418112:
                buildPaaPanel();
                break;
            case -2147482368:
                buildOdvPanel();
                break;
        }

        // Built after the switch because the builders are what set title.
        settingsPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134)), title));

        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        contentPane.add(settingsPanel, BorderLayout.NORTH);
        // Only the two buttons are wired here; the builders wire their own check box and radios.
        cancelButton.addActionListener(actionListener);
        okButton.addActionListener(actionListener);
    }

    private void buildOptocouplerPanel() {
        title = resources.getTitle("optocouplerSettings");
        optocouplerButton = new JRadioButton();
        optocouplerButton.setIcon(resources.getIcon("optoicon"));
        optocouplerButton.setSelectedIcon(resources.getIcon("optosel"));
        optocouplerButton.setPressedIcon(resources.getIcon("optopres"));
        optocouplerButton.setRolloverIcon(resources.getIcon("optoroll"));
        optocouplerButton.setRolloverSelectedIcon(resources.getIcon("optorsel"));

        valueField = new NumericSpinner(1, 1, 8);

        label = new JLabel(resources.getString("state"));
        settingsPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

        settingsPanel.add(optocouplerButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

        label = new JLabel(resources.getString("number") + " (1..8)");
        settingsPanel.add(label, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

        valueField.setPreferredSize(new Dimension(50, 21));
        settingsPanel.add(valueField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

        // codes 256..263 and 264..271 select the two states of inputs 1..8
        optocouplerButton.setSelected(port.type >= 264);
        // For example, type 266 gives 266 % 8 = 2, which is input 3, and the button is selected
        // because 266 is at least 264; onOk turns input 3 with the button selected back into 264 +
        // 3 - 1 = 266.
        valueField.setValue((port.type % 8) + 1);
    }

    private void buildErrorPanel() {
        EventOption[] options;
        // Reached only for the error and warning categories, so the else branch is the warning
        // category.
        if (port.category == -2147482880) {
            title = resources.getTitle("errorSettings");
            options = errorOptions;
            label = new JLabel(resources.getString("error") + ":");
        } else {
            title = resources.getTitle("warningSettings");
            options = warningOptions;
            label = new JLabel(resources.getString("warning") + ":");
        }
        comboBox = new JComboBox(options);

        settingsPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));

        anyCheckBox = new JCheckBox(resources.getString("any"));
        // The listener enables the combo only while any is unchecked.
        anyCheckBox.addActionListener(actionListener);
        settingsPanel.add(anyCheckBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        settingsPanel.add(comboBox, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));

        label = new JLabel(resources.getString("state") + ":");
        settingsPanel.add(label, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));

        // Index 0 is set and index 1 is cleared; onOk reads index 0 as the set state.
        radioButtons = new JRadioButton[] { new JRadioButton(resources.getString("set")), new JRadioButton(resources.getString("cleared")) };
        ButtonGroup group = new ButtonGroup();

        for (int i = ZERO; i < radioButtons.length; i++) {
            group.add(radioButtons[i]);
            radioButtons[i].addActionListener(actionListener);
            settingsPanel.add(radioButtons[i], new GridBagConstraints(1, i + 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
        }

        // codes from 848 up stand for "any" error or warning; 848 and 850 are the "set" ones
        if (port.type >= 848) {
            anyCheckBox.setSelected(true);
            comboBox.setEnabled(false);
            // Any other code from 848 up, such as 849 for errors or 851 for warnings as onOk
            // writes them, selects cleared.
            if (port.type != 848 && port.type != 850) {
                radioButtons[1].setSelected(true);
            } else {
                radioButtons[0].setSelected(true);
            }
        } else {
            anyCheckBox.setSelected(false);
            comboBox.setEnabled(true);
            // Codes below 800 are read as set and the rest as cleared. For example, paperOut 769
            // is set and 801 is cleared, and the loop then matches 769 + 32 = 801 to select
            // paperOut.
            int index = port.type < 800 ? ZERO : ONE;
            radioButtons[index].setSelected(true);

            for (int j = ZERO; j < options.length; j++) {
                // a cleared state is coded 32 above the set state
                int code = index == 0 ? options[j].code : options[j].code + 32;

                if (code == port.type) {
                    comboBox.setSelectedIndex(j);
                    // Returns at the first match; if nothing matches, the combo keeps its first
                    // entry.
                    return;
                }
            }
        }
    }

    private void buildKeyPanel() {
        title = "Select KEY";
        EventOption[] options = { new EventOption(resources.getString("t5000KeyPause"), 1024), new EventOption(resources.getString("t5000KeyMenu"), 1025),
                new EventOption(resources.getString("t5000KeyEnter"), 1026), new EventOption(resources.getString("t5000KeyLeft"), 1027),
                new EventOption(resources.getString("t5000KeyRight"), 1028), new EventOption(resources.getString("t5000KeyUp"), 1029),
                new EventOption(resources.getString("t5000KeyDown"), 1030) };
        comboBox = new JComboBox(options);
        settingsPanel.add(comboBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));
        // Types 1024 to 1030 map to indexes 0 to 6; a type outside that range leaves the
        // combo on its default first entry.
        int keyIndex = port.type - 1024;
        if (keyIndex >= 0 && keyIndex < options.length) {
            comboBox.setSelectedIndex(keyIndex);
        }
    }

    private void buildOdvPanel() {
        title = "ODV Settings";

        EventOption[] options = { new EventOption(resources.getString("decodability"), 1282),
                new EventOption(resources.getString("defects"), 1283),
                new EventOption(resources.getString("pctDecode"), 1284),
                new EventOption(resources.getString("sbContrast"), 1285),
                new EventOption(resources.getString("quietZones"), 1286),
                new EventOption(resources.getString("encode"), 1287),
                new EventOption(resources.getString("calibration"), 1288),
                new EventOption(resources.getString("signalClipping"), 1289),
                new EventOption(resources.getString("checksumFail"), 1290),
                new EventOption(resources.getString("dataInvalid"), 1291) };

        comboBox = new JComboBox(options);

        anyCheckBox = new JCheckBox(resources.getString("any"));
        anyCheckBox.addActionListener(actionListener);

        radioButtons = new JRadioButton[] { new JRadioButton(resources.getString("missingBarcode")), new JRadioButton(resources.getString("qualityError")),
                new JRadioButton(resources.getString("allErrors") + " " + resources.getString("cleared")) };

        settingsPanel.add(radioButtons[0], new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));
        settingsPanel.add(radioButtons[1], new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));

        settingsPanel.add(anyCheckBox, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 50, 0, 11), 0, 0));
        settingsPanel.add(comboBox, new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));

        settingsPanel.add(radioButtons[2], new GridBagConstraints(0, 3, 3, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));

        ButtonGroup group = new ButtonGroup();

        for (int i = ZERO; i < radioButtons.length; i++) {
            group.add(radioButtons[i]);
            radioButtons[i].addActionListener(actionListener);
        }

        // Both controls start disabled and unchecked, and each case below enables only what its
        // radio needs.
        comboBox.setEnabled(false);
        anyCheckBox.setEnabled(false);
        anyCheckBox.setSelected(false);
        switch (port.type) {
            // Both 1280 and 1281 show missing barcode, but onOk always writes 1281 for it.
            case 1280:
            case 1281:
                radioButtons[0].setSelected(true);
                break;
            // 1344 is a quality error with any checked, so the combo stays disabled.
            case 1344:
                radioButtons[1].setSelected(true);
                anyCheckBox.setSelected(true);
                anyCheckBox.setEnabled(true);
                break;
            // 1345 is all errors cleared, and the quality controls stay disabled.
            case 1345:
                radioButtons[2].setSelected(true);
                break;
            default:
                radioButtons[1].setSelected(true);
                anyCheckBox.setEnabled(true);
                // Any other code is taken as a specific quality error. Because anyCheckBox was
                // unchecked above, this enables the combo.
                comboBox.setEnabled(!anyCheckBox.isSelected());
                // Quality codes 1282 to 1291 map to combo indexes 0 to 9; 1282 selects
                // decodability. Any other code leaves the combo on its default first entry.
                int qualityIndex = port.type - 1282;
                if (qualityIndex >= 0 && qualityIndex < options.length) {
                    comboBox.setSelectedIndex(qualityIndex);
                }
                break;
        }
    }

    private void buildPaaPanel() {
        title = "PAA Settings";

        label = new JLabel(resources.getString("eventId") + ":");

        // Shows the low 16 bits of the type, so a type of 65578 (65536 + 42) shows 42, and onOk
        // writes 65536 + 42 = 65578 back.
        valueField = new NumericSpinner(port.getType() & 0x0FFFF, 0, 65535);

        settingsPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));

        settingsPanel.add(valueField, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));
    }

    /**
     * Hides the dialog first, then writes port.type only in the branch for its category, reading
     * just the controls that category's builder created.
     */
    void onOk(ActionEvent event) {
        setVisible(false);
        if (port.category == -2147483392) {
            port.type = optocouplerButton.isSelected() ? 264 : 256;
            port.type += valueField.getValue() - 1;
        } else if (port.category == -2147482880) {
            // Index 0 of the radios is the set state, which uses the option's own code; cleared
            // adds 32.
            boolean isFault = radioButtons[0].isSelected();
            if (anyCheckBox.isSelected()) {
                // With any checked, errors use 848 for set and 849 for cleared.
                port.type = isFault ? 848 : 849;
            } else {
                EventOption kind = (EventOption) comboBox.getSelectedItem();
                port.type = isFault ? kind.code : kind.code + 32;
            }
        } else if (port.category == -2147482879) {
            boolean isFault = radioButtons[0].isSelected();
            if (anyCheckBox.isSelected()) {
                // With any checked, warnings use 850 for set and 851 for cleared.
                port.type = isFault ? 850 : 851;
            } else {
                EventOption kind = (EventOption) comboBox.getSelectedItem();
                port.type = isFault ? kind.code : kind.code + 32;
            }
        } else if (port.category == -2147482624) {
            // Writes the chosen key's code, 1024 to 1030.
            port.type = ((EventOption) comboBox.getSelectedItem()).code;
        } else if (port.category == -2147482368) {
            // Missing barcode always becomes 1281 and the all-cleared radio becomes 1345. Quality
            // becomes 1344 when any is checked, or else the chosen option's code from 1282 to
            // 1291.
            if (radioButtons[0].isSelected()) {
                port.type = 1281;
            } else if (radioButtons[1].isSelected()) {
                if (anyCheckBox.isSelected()) {
                    port.type = 1344;
                } else {
                    port.type = ((EventOption) comboBox.getSelectedItem()).code;

                }
            } else {
                port.type = 1345;
            }

        } else if (port.category == -2147418112) {
            // Adds the 65536 base back to the spinner value.
            port.type = 65536 + valueField.getValue();
        }
    }

    /**
     * Only hides the dialog; port.type is not touched.
     */
    void onCancel(ActionEvent event) {
        setVisible(false);
    }

    /**
     * Pairs a label with a type code. toString returns the label so the combo box shows it, while
     * onOk reads code from the selected item.
     */
    private class EventOption {
        String label = "";
        int code = DEFAULT_VALUE;

        public EventOption(String label, int code) {
            this.label = label;
            this.code = code;

        }

        @Override
        public String toString() {
            return label;
        }
    }
}
