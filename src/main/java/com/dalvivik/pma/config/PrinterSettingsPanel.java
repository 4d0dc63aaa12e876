/*
 * Builds the tabbed editor for one printer's PrinterProperties. buildTabs creates the tabs the
 * flags ask for and loads each widget from the properties, and apply later reads every widget
 * back, writes the values into the same object, then calls commit and notifyChanged. Most combo
 * boxes stand for stored values by their selected index, so the item lists and the stored numbers
 * must stay in step. PrinterChooserDialog owns one instance: it calls buildTabs, registers itself
 * on the Default button, passes every button event to handleDefaultButton first, and calls apply
 * when OK is pressed.
 */
package com.dalvivik.pma.config;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.ctrlport.ModemProperties;
import com.dalvivik.pma.ctrlport.PmaSerialSettings;
import com.dalvivik.pma.util.ComponentLocator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Builds the tabs used to control printer parameters
 * 
 * @see com.dalvivik.pma.config.PrinterProperties
 */

public class PrinterSettingsPanel {

    /**
     * Used in both directions: buildTabs reads the initial widget values from it, and apply writes
     * the edited values back into this same object.
     */
    PrinterProperties printerProperties;

    /**
     * Bit mask made from the FLAG_ constants. It is tested with bitwise AND in buildTabs,
     * buildConnectionTab and apply.
     */
    int flags;

    /**
     * Names of the other printers, used only by apply to reject a duplicate name. It may be null,
     * as the two shorter dialog constructors pass, and then no uniqueness check is made.
     */
    Vector existingNames;

    /**
     * Supplies every localized label, tab title, item array and message used here.
     * PrinterChooserDialog also reads it through this package-visible field to build its
     * duplicate-name error box.
     */
    ComponentLocator locator = new ComponentLocator('e', "com.dalvivik.pma.resources.Device");

    /**
     * Name loaded into the identification tab. It stays null unless that tab is built, and apply
     * compares the edited name against it so that keeping the same name never counts as a
     * duplicate.
     */
    String originalName = null;

    /**
     * Top-level tab pane returned by buildTabs. Tabs are added in build order, so their indices
     * depend on which flags are set.
     */
    JTabbedPane tabs = new JTabbedPane();

    /**
     * Nested pane that becomes the Connections tab. Access method is added at index 0, network at
     * index 1, and serial/modem at index 2 when it is built.
     */
    JTabbedPane connectionTabs = new JTabbedPane();

    /**
     * Nested pane holding serial port at index 0 and modem control at index 1. It only appears if
     * buildSerialTab runs.
     */
    JTabbedPane serialTabs = new JTabbedPane();

    JPanel identificationPanel = new JPanel(new GridBagLayout());

    JPanel accessPanel = new JPanel(new GridBagLayout());

    JPanel securityPanel = new JPanel(new GridBagLayout());

    JPanel networkPanel = new JPanel(new GridBagLayout());

    JPanel extraPanel = new JPanel(new GridBagLayout());

    JPanel serialPortPanel = new JPanel(new GridBagLayout());

    JPanel modemControlPanel = new JPanel(new GridBagLayout());

    JPanel dialMethodPanel = new JPanel(new GridLayout());

    JPanel callBackPanel = new JPanel(new GridBagLayout());

    JScrollPane scrollPane = new JScrollPane();

    /**
     * Resets the network port field. Its listener is added from outside through addActionListener,
     * and the click is recognized in handleDefaultButton.
     */
    JButton defaultButton = new JButton(locator.getString("default"));

    JTextField nameField = new JTextField();

    JTextField descriptionField = new JTextField();

    JTextField ipAddressField = new JTextField();

    JTextField portField = new JTextField();

    JTextField callBackField = new JTextField();

    JTextField phoneField = new JTextField();

    JTextField timeoutField = new JTextField();

    JTextField downloadTimeoutField = new JTextField();

    JPasswordField userPasswordField = new JPasswordField();

    JPasswordField supervisorPasswordField = new JPasswordField();

    JPasswordField guestPasswordField = new JPasswordField();

    JPasswordField telnetPasswordField = new JPasswordField();

    JComboBox portChoice = new JComboBox();

    JCheckBox waitForDialToneBox = new JCheckBox(locator.getString("waitForDialTone"));

    JCheckBox showStatusBox = new JCheckBox(locator.getString("showDialStatus"));

    JCheckBox callBackEnableBox = new JCheckBox(locator.getString("enable"));

    JCheckBox supervisorModeBox = new JCheckBox(locator.getString("supervisorMode"));

    ButtonGroup dialMethodGroup = new ButtonGroup();

    JRadioButton toneButton = new JRadioButton(locator.getString("tone"));

    JRadioButton pulseButton = new JRadioButton(locator.getString("pulse"));

    JLabel nameLabel = new JLabel(locator.getString("nameUnique"));

    JLabel descriptionLabel = new JLabel(locator.getString("printerDescription"));

    JLabel printerLabel = new JLabel(locator.getString("onlyUseAz") + " " + locator.getString("forPrinter"));

    JLabel passwordLabel = new JLabel(locator.getString("onlyUseAz") + " " + locator.getString("forPassword"));

    JLabel userPasswordLabel = new JLabel(locator.getString("userPassword"));

    JLabel supervisorPasswordLabel = new JLabel(locator.getString("supervisorPassword"));

    JLabel guestPasswordLabel = new JLabel(locator.getString("guestPassword"));

    JLabel telnetPasswordLabel = new JLabel(locator.getString("telnetRootPassword"));

    JLabel ipAddressLabel = new JLabel(locator.getString("ipAddress"));

    JLabel portLabel = new JLabel(locator.getString("portNumber"));

    JLabel timeoutLabel = new JLabel(locator.getString("timeout"));

    JLabel callBackLabel = new JLabel(locator.getString("callBackNumber"));

    JLabel accessMethodLabel = new JLabel(locator.getString("accessMethod"));

    JLabel downloadModeLabel = new JLabel(locator.getString("downloadMode"));

    JLabel downloadTimeoutLabel = new JLabel(locator.getString("downloadTimeout"));

    JLabel downloadDelayLabel = new JLabel(locator.getString("downloadInitialDelay"));

    JLabel connectUsingLabel = new JLabel(locator.getString("connectUsing"));

    JLabel baudRateLabel = new JLabel(locator.getString("baudrate"));

    JLabel dataBitsLabel = new JLabel(locator.getString("dataBits"));

    JLabel parityLabel = new JLabel(locator.getString("parity"));

    JLabel stopBitsLabel = new JLabel(locator.getString("stopBits"));

    JLabel phoneLabel = new JLabel(locator.getString("phoneNumber"));

    /**
     * Order matters because the data bits setting is saved as the selected index, so "7 Bits" is 0
     * and "8 Bits" is 1.
     */
    private static final String[] DATA_BITS_ITEMS = { "7 Bits", "8 Bits" };

    JComboBox dataBitsCombo = new JComboBox(DATA_BITS_ITEMS);

    /**
     * Parity is saved as an index into this array, so a stored parity of 2 shows as "Odd".
     */
    private static final String[] PARITY_ITEMS = { "None", "Even", "Odd" };

    JComboBox parityCombo = new JComboBox(PARITY_ITEMS);

    /**
     * Stop bits are saved as an index, so "1 Bit" is 0 and "2 Bits" is 1.
     */
    private static final String[] STOP_BITS_ITEMS = { "1 Bit", "2 Bits" };

    JComboBox stopBitsCombo = new JComboBox(STOP_BITS_ITEMS);

    private static final String[] FLOW_CONTROL_ITEMS = { "None", "Xon/Xoff", "Dtr/Cts" };

    /**
     * Bit value 1. When set, the identification tab is built and apply checks and writes the name
     * and description.
     */
    private static final int FLAG_IDENTIFICATION = 1;

    /**
     * Bit value 2. When set, the read-only information tab is built.
     */
    private static final int FLAG_INFORMATION = 2;

    /**
     * Bit value 4. Together with a portCount of 1 or less, it makes buildConnectionTab skip the
     * serial/modem tab.
     */
    private static final int FLAG_CONNECTION = 4;

    public static final int FLAG_NONE = 0;

    /**
     * Value 3, identification plus information.
     */
    public static final int FLAG_IDENTIFICATION_INFORMATION = FLAG_IDENTIFICATION | FLAG_INFORMATION;

    /**
     * Value 3, made from the same two bits as FLAG_IDENTIFICATION_INFORMATION.
     */
    public static final int FLAG_ALL = FLAG_IDENTIFICATION | FLAG_INFORMATION;

    JComboBox serialFlowControlCombo = new JComboBox(FLOW_CONTROL_ITEMS);

    JComboBox flowControlCombo = new JComboBox(FLOW_CONTROL_ITEMS);

    /**
     * Baud rate is saved as the index into the "serialSpeed" resource array, so the array's order
     * has to match the stored numbers.
     */
    JComboBox baudRateCombo = new JComboBox(locator.getStringArray("serialSpeed"));

    JComboBox accessMethodCombo = new JComboBox();

    JComboBox watchdogCombo = new JComboBox(locator.getStringArray("watchdog"));

    JComboBox downloadMethodCombo = new JComboBox(locator.getStringArray("downloadMethod"));

    /**
     * Item 0 is added to accessMethodCombo by buildConnectionTab, and items 1 onward are added by
     * buildSerialTab. This keeps the combo indices equal to the array indices whenever both tabs
     * are built.
     */
    String[] accessMethods = locator.getStringArray("accessMethod");

    /**
     * Creates a new settings panel
     * 
     * @param printerProperties -
     *            printer properties
     * @param names -
     *            list of printer names (for uniqueness checking)
     * @param flags -
     *            used to define if panel should display identification/information
     */
    public PrinterSettingsPanel(PrinterProperties printerProperties, Vector names, int flags) {
        // Only stores the arguments. No widget is filled until buildTabs runs.
        this.printerProperties = printerProperties;
        this.existingNames = names;
        this.flags = flags;
    }

    /**
     * Adds an action listener to the default button
     * 
     * @param listener -
     *            listener
     */
    public void addActionListener(ActionListener listener) {
        // The dialog registers itself here after packing. That is how a click on Default reaches
        // its actionPerformed, which passes it back to handleDefaultButton.
        this.defaultButton.addActionListener(listener);
    }

    /**
     * Handles default button selection.
     * 
     * @param event -
     *            event received
     * @return true if default button was pressed
     */
    public boolean handleDefaultButton(ActionEvent event) {
        // The event source is compared by identity, so only this panel's own Default button
        // matches. Returning true tells the dialog to skip its ok/cancel handling.
        if (event.getSource() == this.defaultButton) {
            // Only the text field changes. Nothing reaches printerProperties until apply parses it
            // with parsePort.
            this.portField.setText("3001");
            return true;
        }
        // Any other source, for example the OK or Cancel buttons, returns false so the dialog goes
        // on to handle it.
        return false;
    }

    /**
     * Builds the identification tab
     * 
     * @exception Exception -
     *                for any errors
     */
    private void buildIdentificationTab() throws Exception {
        // Name label and field form the first row. The unique-name hint shown by nameLabel is
        // enforced in apply, not here.
        this.identificationPanel.add(this.nameLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        this.identificationPanel.add(this.nameField, new GridBagConstraintsCreator(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 6));
        // Description row. Its text is written back in apply only when the identification flag is
        // set.
        this.identificationPanel.add(this.descriptionLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(11, 12, 6, 0), 0, 0));
        this.identificationPanel.add(this.descriptionField, new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 6));
        // Spring
        this.identificationPanel.add(this.printerLabel, new GridBagConstraintsCreator(0, 3, 2, 1, 0, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
                new Insets(11, 12, 11, 12), 0, 0));
        // The tab title comes from the locator. Because this tab is built first when present, it
        // becomes index 0, which buildTabs selects.
        this.tabs.add(this.identificationPanel, this.locator.getTitle("identificationTab"));
        // Load data
        this.originalName = this.printerProperties.getName();
        // Shows the name saved just above in originalName, so apply can later tell whether the
        // user changed it.
        this.nameField.setText(this.originalName);
        // The description is loaded as stored, with no trimming, unlike the passwords.
        this.descriptionField.setText(this.printerProperties.getDescription());
    }

    /**
     * Builds the security tab.
     * 
     * @exception Exception -
     *                for any errors
     */
    private void buildSecurityTab() throws Exception {

        // Cleared first and then set from the properties at the end of this method, so the box
        // always ends up showing the stored supervisor mode.
        this.supervisorModeBox.setSelected(false);
        // Four password rows, one each for user, supervisor, guest and telnet root, each a label
        // beside a masked field.
        this.securityPanel.add(this.userPasswordLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        this.securityPanel.add(this.userPasswordField, new GridBagConstraintsCreator(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 125, 6));
        this.securityPanel.add(this.supervisorPasswordLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
        this.securityPanel.add(this.supervisorPasswordField, new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 125, 6));
        this.securityPanel.add(this.guestPasswordLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        this.securityPanel.add(this.guestPasswordField, new GridBagConstraintsCreator(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 125, 6));
        this.securityPanel.add(this.telnetPasswordLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        this.securityPanel.add(this.telnetPasswordField, new GridBagConstraintsCreator(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 125, 6));
        // The supervisor mode check box sits beside the supervisor password row.
        this.securityPanel.add(this.supervisorModeBox, new GridBagConstraintsCreator(2, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        // Spring
        this.securityPanel.add(this.passwordLabel, new GridBagConstraintsCreator(0, 4, 2, 1, 0, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
                new Insets(11, 12, 11, 12), 0, 0));
        // Added after the identification tab, if there is one, so this is tab 0 or tab 1.
        this.tabs.add(this.securityPanel, this.locator.getTitle("securityTab"));
        // Load data
        this.userPasswordField.setText(this.printerProperties.getUserPassword().trim());
        this.supervisorPasswordField.setText(this.printerProperties.getSupervisorPassword().trim());
        this.guestPasswordField.setText(this.printerProperties.getGuestPassword().trim());
        this.telnetPasswordField.setText(this.printerProperties.getTelnetRootPassword().trim());
        // Overrides the false set at the start of this method.
        this.supervisorModeBox.setSelected(this.printerProperties.isSupervisorMode());
    }

    /**
     * Builds serial tab
     * 
     * @exception Exception -
     *                for any error
     */
    private void buildSerialTab() throws Exception {

        // The serial port sub-tab has five rows, for port, baud rate, data bits, parity and stop
        // bits, each a label beside a combo box.
        this.serialPortPanel.add(this.connectUsingLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        this.serialPortPanel.add(this.portChoice, new GridBagConstraintsCreator(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 260), 0, 0));
        this.serialPortPanel.add(this.baudRateLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        this.serialPortPanel.add(this.baudRateCombo, new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 260), 0, 0));
        this.serialPortPanel.add(this.dataBitsLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        this.serialPortPanel.add(this.dataBitsCombo, new GridBagConstraintsCreator(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 260), 0, 0));
        this.serialPortPanel.add(this.parityLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        this.serialPortPanel.add(this.parityCombo, new GridBagConstraintsCreator(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 260), 0, 0));
        this.serialPortPanel.add(this.stopBitsLabel, new GridBagConstraintsCreator(0, 4, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                new Insets(11, 12, 11, 0), 0, 0));
        this.serialPortPanel.add(this.stopBitsCombo, new GridBagConstraintsCreator(1, 4, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(11, 12, 11, 260), 0, 0));

        // The os.name property is lower-cased, so any name beginning with "Windows" selects the
        // COM list.
        if (System.getProperty("os.name").toLowerCase().startsWith("win")) {
            // The port is stored as an index into this list, so a stored port number of 5 shows as
            // "COM 6" here.
            this.portChoice.addItem("COM 1");
            this.portChoice.addItem("COM 2");
            this.portChoice.addItem("COM 3");
            this.portChoice.addItem("COM 4");
            this.portChoice.addItem("COM 5");
            this.portChoice.addItem("COM 6");
            this.portChoice.addItem("COM 7");
            this.portChoice.addItem("COM 8");
            this.portChoice.addItem("COM 9");
            this.portChoice.addItem("COM 10");
            this.portChoice.addItem("COM 11");
            this.portChoice.addItem("COM 12");
            this.portChoice.addItem("COM 13");
            this.portChoice.addItem("COM 14");
            this.portChoice.addItem("COM 15");
            this.portChoice.addItem("COM 16");
            this.portChoice.addItem("COM 17");
            this.portChoice.addItem("COM 18");
            this.portChoice.addItem("COM 19");
            this.portChoice.addItem("COM 20");
        }
        else // other systems
        {
            // On other systems the same stored index means a letter port instead, so index 1 shows
            // as "PORT B".
            this.portChoice.addItem("PORT A");
            this.portChoice.addItem("PORT B");
            this.portChoice.addItem("PORT C");
            this.portChoice.addItem("PORT D");
        }

        // skip the first item in access methods
        for (int i = 1; i < this.accessMethods.length; ++i) {
            // Items from index 1 onward are appended after item 0, which buildConnectionTab has
            // already added. This happens before buildConnectionTab selects the stored access
            // method, so higher indices exist by then.
            this.accessMethodCombo.addItem(this.accessMethods[i]);
        }
        // This must come after the port list is filled, because setSerialSettings selects items by
        // index in portChoice and the other combos.
        setSerialSettings(this.printerProperties.serialSettings);

        // Modem Controls tab
        this.modemControlPanel.add(this.phoneLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        this.modemControlPanel.add(this.phoneField, new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 12), 100, 6));
        this.modemControlPanel.add(this.waitForDialToneBox, new GridBagConstraintsCreator(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 0));
        this.modemControlPanel.add(this.showStatusBox, new GridBagConstraintsCreator(1, 3, 1, 1, 0, 0.9, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 12, 0, 0), 0, 0));
        this.modemControlPanel.add(this.dialMethodPanel, new GridBagConstraintsCreator(0, 4, 1, 1, 0, 0, GridBagConstraints.SOUTHWEST,
                GridBagConstraints.BOTH, new Insets(11, 12, 11, 0), 0, 0));
        this.modemControlPanel.add(this.callBackPanel, new GridBagConstraintsCreator(1, 4, 1, 1, 0, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH,
                new Insets(11, 12, 11, 12), 0, 0));
        // The dial method panel uses a one-row GridLayout holding the tone and pulse radio buttons
        // inside a titled, etched border.
        this.dialMethodPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), this.locator.getTitle("dialMethod")));
        this.dialMethodPanel.add(this.toneButton, null);
        this.dialMethodPanel.add(this.pulseButton, null);
        ((GridLayout) this.dialMethodPanel.getLayout()).setHgap(5);
        // Tone is the default choice. It is set before both buttons join the group, and the group
        // then keeps exactly one of them selected.
        this.toneButton.setSelected(true);
        // Grouping happens before setModemProperties runs, so selecting pulse there also deselects
        // tone.
        this.dialMethodGroup.add(this.toneButton);
        this.dialMethodGroup.add(this.pulseButton);
        // The call-back group puts the call-back number field and its enable check box on one row.
        this.callBackPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), this.locator.getTitle("callBack")));
        this.callBackPanel.add(this.callBackLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(0, 12, 0, 0), 0, 0));
        this.callBackPanel.add(this.callBackField, new GridBagConstraintsCreator(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 12, 0, 0), 100, 6));
        this.callBackPanel.add(this.callBackEnableBox, new GridBagConstraintsCreator(2, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 12, 0, 12), 0, 0));

        // Runs after the radio buttons are grouped and defaulted. A stored dial method of 0 keeps
        // tone, and any other value selects pulse.
        setModemProperties(this.printerProperties.modemProperties);
        // serialTabs becomes the third connections tab, after access method and network. Its
        // sub-tabs are added on the next two lines.
        this.connectionTabs.add(this.serialTabs, this.locator.getTitle("serialModemTab"));
        this.serialTabs.add(this.serialPortPanel, this.locator.getTitle("serialPortTab"));
        this.serialTabs.add(this.modemControlPanel, this.locator.getTitle("modemControlTab"));
        // Index 1 is the modem control panel, because serial port was added first at index 0.
        this.serialTabs.setSelectedIndex(1); // display modem tab by default
    }

    /**
     * Builds the connection tab.
     * 
     * @exception Exception -
     *                for any errors
     */
    private void buildConnectionTab() throws Exception {

        // The first access method is added here, before buildSerialTab appends the rest. This
        // keeps the combo indices equal to the accessMethods array indices.
        this.accessMethodCombo.addItem(this.accessMethods[0]); // first access method
        // The access panel has four rows: access method, download mode, watchdog under the
        // download-timeout label, and a delay field under the initial-delay label.
        this.accessPanel.add(this.accessMethodLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        this.accessPanel.add(this.accessMethodCombo, new GridBagConstraintsCreator(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));

        this.accessPanel.add(this.downloadModeLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        this.accessPanel.add(this.downloadMethodCombo, new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        this.accessPanel.add(this.downloadTimeoutLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
                GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
        this.accessPanel.add(this.watchdogCombo, new GridBagConstraintsCreator(1, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        this.accessPanel.add(this.downloadDelayLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
                GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
        this.accessPanel.add(this.downloadTimeoutField, new GridBagConstraintsCreator(1, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 50, 6));
        // The access panel becomes connections tab 0.
        this.connectionTabs.add(this.accessPanel, this.locator.getTitle("accessMethodTab"));
        // The download method and watchdog are stored as indices into their resource arrays, and
        // apply saves the selected index again.
        this.downloadMethodCombo.setSelectedIndex(this.printerProperties.getDownloadMethod());
        this.watchdogCombo.setSelectedIndex(this.printerProperties.getWatchdog());
        // This field is shown under the initial-delay label. Its number is written back through
        // setDownloadDelay using parseDownloadTimeout.
        this.downloadTimeoutField.setText(Integer.toString(this.printerProperties.getDownloadDelay()));

        // Network tab
        this.networkPanel.add(this.ipAddressLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        this.networkPanel.add(this.ipAddressField, new GridBagConstraintsCreator(1, 0, 2, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 6));
        this.networkPanel.add(this.portLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        this.networkPanel.add(this.portField, new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 50, 6));
        this.networkPanel.add(this.defaultButton, new GridBagConstraintsCreator(2, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        this.networkPanel.add(this.timeoutLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        this.networkPanel.add(this.timeoutField, new GridBagConstraintsCreator(1, 2, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 50, 6));
        // The network panel becomes connections tab 1, which is selected later in this method.
        this.connectionTabs.add(this.networkPanel, this.locator.getTitle("networkTab"));
        this.ipAddressField.setText(this.printerProperties.getIpAddress());
        // Port and timeout are shown as decimal text. apply parses them back, with fallbacks for
        // text that is not a number.
        this.portField.setText(Integer.toString(this.printerProperties.getPort()));
        this.timeoutField.setText(Integer.toString(this.printerProperties.getTimeout()));

        // Serial Tab
        if (((this.flags & FLAG_CONNECTION) != 0) && (this.printerProperties.portCount <= 1)) {
            // serial tab is not shown
        }
        else {
            // The serial/modem tab is built unless the FLAG_CONNECTION bit is set and the printer
            // reports at most one port. When it is skipped, accessMethodCombo holds only the first
            // access method.
            buildSerialTab();

        }
        // select the configured access method
        this.accessMethodCombo.setSelectedIndex(this.printerProperties.getAccessMethod());
        // Index 1 is the network tab, because the access panel was added first.
        this.connectionTabs.setSelectedIndex(1); // select network tab
        // The connections pane is added after security, so with identification present it is tab
        // 2, and otherwise tab 1.
        this.tabs.add(this.connectionTabs, this.locator.getTitle("connectionsTab"));
    }

    /**
     * Builds the information tab
     * 
     * @exception Exception -
     *                for any errors
     */
    private void buildInformationTab() throws Exception {
        // A fresh list model is created for each build. The lines are display only, and apply
        // never writes them back.
        JList list = new JList(new DefaultListModel());
        this.tabs.add(new JScrollPane(list), this.locator.getTitle("informationTab"));
        // Build text with information properties
        DefaultListModel model = (DefaultListModel) list.getModel();
        // Clearing the new empty model has no effect, but it keeps the fill below starting from an
        // empty list.
        model.removeAllElements();
        // Each line is a localized label, ": ", and the field's value converted by string
        // concatenation.
        model.addElement(this.locator.getString("hardwareAddressInfo") + ": " + this.printerProperties.hardwareAddress);
        model.addElement(this.locator.getString("maskInfo") + ": " + this.printerProperties.subnetMask);
        model.addElement(this.locator.getString("gatewayInfo") + ": " + this.printerProperties.gateway);
        model.addElement(this.locator.getString("printServerNameInfo") + ": " + this.printerProperties.printServerName);
        model.addElement(this.locator.getString("smbWorkgroupInfo") + ": " + this.printerProperties.smbWorkgroup);
        model.addElement(this.locator.getString("locationInfo") + ": " + this.printerProperties.location);
        model.addElement(this.locator.getString("serialNumberInfo") + ": " + this.printerProperties.serialNumber);
    }

    /**
     * Builds the tabs.
     * 
     * @return tabs
     * @exception Exception -
     *                for any error
     */
    public JTabbedPane buildTabs() throws Exception {
        // Tabs are built in a fixed order: identification when flagged, then security, then
        // connections, then information when flagged. Security and connections are always built.
        if ((this.flags & FLAG_IDENTIFICATION) > 0) {
            buildIdentificationTab();
        }

        // Build security tab
        buildSecurityTab();

        // Build connection tab
        buildConnectionTab();
        if ((this.flags & FLAG_INFORMATION) > 0) {
            buildInformationTab();
        }
        // Shows the first built tab, which is identification when that flag is set and security
        // otherwise.
        this.tabs.setSelectedIndex(0);
        // The same pane is returned on every call. The dialog calls this once, in layoutDialog.
        return this.tabs;
    }

    /**
     * Gets port field as an integer.
     * 
     * @return port field as an integer
     */
    private int parsePort() {
        // Check if it contains just digits
        int port;
        // The text is parsed without trimming. Empty text, spaces or letters throw
        // NumberFormatException and give 0, and there is no range check, so "70000" is kept as
        // 70000.
        try {
            port = Integer.valueOf(this.portField.getText()).intValue();
        }
        catch (NumberFormatException e) {
            // If its not valid return an invalid port
            port = 0;
        }
        return port;
    }

    /**
     * Gets timeout field as an integer.
     * 
     * @return timeout field as an integer
     */
    private int parseTimeout() {
        // Check if it contains just digits
        int timeout;
        // The text is clamped to the range 5 to 300. "2" becomes 5, "500" becomes 300, "60" stays
        // 60, and text that is not a number gives 5.
        try {
            timeout = Integer.valueOf(this.timeoutField.getText()).intValue();
            if (timeout < 5) {
                timeout = 5;
            }
            else if (timeout > 300) {
                timeout = 300;
            }
        }
        catch (NumberFormatException e) {
            timeout = 5;
        }
        return timeout;
    }

    /**
     * Gets download timeout as an integer.
     * 
     * @return download timeout as an integer
     */
    private int parseDownloadTimeout() {
        // Check if it contains just digits
        int timeout;
        // Any integer is accepted as typed. Empty or non-numeric text falls back to 60, and apply
        // stores the result as the download delay.
        try {
            timeout = Integer.valueOf(this.downloadTimeoutField.getText()).intValue();
        }
        catch (NumberFormatException e) {
            timeout = 60;
        }
        return timeout;
    }

    /**
     * Copies the stored serial settings into the five combos by index. The caller must fill
     * portChoice first, because the other combos are filled when the fields are created.
     */
    private void setSerialSettings(PmaSerialSettings sps) {
        this.portChoice.setSelectedIndex(sps.getPortNum());
        this.baudRateCombo.setSelectedIndex(sps.getBaudRate());
        this.dataBitsCombo.setSelectedIndex(sps.getByteSize());
        this.parityCombo.setSelectedIndex(sps.getParity());
        this.stopBitsCombo.setSelectedIndex(sps.getStopBits());
    }

    /**
     * Builds a new PmaSerialSettings from the combos' selected indices, the reverse of
     * setSerialSettings. For example, selecting "Even" parity stores 1.
     */
    private PmaSerialSettings getSerialSettings() {

        PmaSerialSettings sps = new PmaSerialSettings();
        sps.setPortNum(this.portChoice.getSelectedIndex());
        sps.setBaudRate(this.baudRateCombo.getSelectedIndex());
        sps.setByteSize(this.dataBitsCombo.getSelectedIndex());
        sps.setParity(this.parityCombo.getSelectedIndex());
        sps.setStopBits(this.stopBitsCombo.getSelectedIndex());

        return sps;

    }

    /**
     * Builds a new ModemProperties from the modem widgets. Flow control comes from
     * flowControlCombo's selected index.
     */
    private ModemProperties getModemProperties() {

        ModemProperties mps = new ModemProperties();
        mps.setWaitForDialTone(this.waitForDialToneBox.isSelected());
        mps.setFlowControl(this.flowControlCombo.getSelectedIndex());
        mps.setShowStatus(this.showStatusBox.isSelected());
        mps.setPhoneNumber(this.phoneField.getText());
        mps.setCallBackNumber(this.callBackField.getText());
        mps.setEnableCallBack(this.callBackEnableBox.isSelected());
        // 0 = tone, 1 = pulse
        mps.setDialMethod(this.toneButton.isSelected() ? 0 : 1);
        return mps;
    }

    /**
     * Loads the modem widgets from the stored ModemProperties, in the reverse direction from
     * getModemProperties.
     */
    private void setModemProperties(ModemProperties mps) {

        this.waitForDialToneBox.setSelected(mps.getWaitForDialTone());
        this.flowControlCombo.setSelectedIndex(mps.getFlowControl());
        this.showStatusBox.setSelected(mps.getShowStatus());
        this.phoneField.setText(mps.getPhoneNumber());
        this.callBackField.setText(mps.getCallBackNumber());
        this.callBackEnableBox.setSelected(mps.getEnableCallBack());
        if (mps.getDialMethod() == 0) {
            this.toneButton.setSelected(true);
        }
        else {
            this.pulseButton.setSelected(true);
        }
    }

    /**
     * Applies the current settings to the printer properties.
     * 
     * @return true if there were no errors
     */
    public boolean apply() {
        // The name check and the name and description writes happen only when the identification
        // tab was built, because only then do nameField and originalName hold loaded values.
        if ((this.flags & FLAG_IDENTIFICATION) > 0) {
            // Make sure the new name is ok.
            String newName = this.nameField.getText();
            // An unchanged name is never checked, so a printer can keep a name that already
            // appears in existingNames.
            if (!newName.equals(this.originalName)) {
                if (this.existingNames != null && this.existingNames.contains(newName)) {
                    // On a duplicate, the field is reset to the original name and false is
                    // returned before anything is written. The dialog then shows its error message
                    // and stays open.
                    this.nameField.setText(this.originalName);
                    return false;
                }
            }
            this.printerProperties.setName(this.nameField.getText());
            this.printerProperties.setDescription(this.descriptionField.getText());
        }
        // getPassword returns a char array, which is turned into a String for the setter.
        this.printerProperties.setUserPassword(new String(this.userPasswordField.getPassword()));
        this.printerProperties.setSupervisorPassword(new String(this.supervisorPasswordField.getPassword()));
        this.printerProperties.setGuestPassword(new String(this.guestPasswordField.getPassword()));
        this.printerProperties.setTelnetRootPassword(new String(this.telnetPasswordField.getPassword()));
        this.printerProperties.setSupervisorMode(this.supervisorModeBox.isSelected());
        // The access method, watchdog and download method are saved as selected indices, matching
        // how buildConnectionTab selected them.
        this.printerProperties.setAccessMethod(this.accessMethodCombo.getSelectedIndex());
        this.printerProperties.setWatchdog(this.watchdogCombo.getSelectedIndex());
        // Non-numeric delay text is saved as 60.
        this.printerProperties.setDownloadDelay(parseDownloadTimeout());
        this.printerProperties.setIpAddress(this.ipAddressField.getText());
        // Non-numeric port text is saved as 0.
        this.printerProperties.setPort(parsePort());
        // The timeout is always saved within 5 to 300.
        this.printerProperties.setTimeout(parseTimeout());
        // The download method index is narrowed to a byte for the setter.
        this.printerProperties.setDownloadMethod((byte) this.downloadMethodCombo.getSelectedIndex());
        // New serial and modem objects are built from the widgets, whether or not the serial/modem
        // tab was shown.
        this.printerProperties.setSerialSettings(getSerialSettings());
        this.printerProperties.setModemProperties(getModemProperties());
        // commit and then notifyChanged run after every setter, and only on this successful path.
        this.printerProperties.commit();
        this.printerProperties.notifyChanged();
        // Returning true lets the dialog set its valid flag and hide itself.
        return true;
    }
}
