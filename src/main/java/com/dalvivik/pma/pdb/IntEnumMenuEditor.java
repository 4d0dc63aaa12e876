/*
 * Builds and runs a tabbed Swing dialog that reads a printer's wireless, WEP and Kerberos settings
 * over the network and sends edited settings back. The constructor only creates widgets.
 * buildContent lays them out through buildLayout. Every registered button, the network-mode combo
 * and the mobile-IP checkbox report to the single actionPerformed handler, which dispatches on the
 * event source. Values pass through the shared PrinterProperties object: the get-values branches
 * read the printer into it and copy it into the fields, and the send branches copy the fields into
 * it before handing it to PrinterTelnetConfigurator or a send thread. A successful WEP,
 * WEP-disable or mobile-IP send enables the Update button, which asks for confirmation and then
 * resets the printer.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.components.ListKerberos;
import com.dalvivik.pma.components.PrinterTelnetConfigurator;
import com.dalvivik.pma.components.ListIfc;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.window.ButtonDialog;
import com.dalvivik.pma.ui.DialogPlacer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

import org.jdom.Element;

/**
 * A ButtonDialog with "update" and "close" buttons. Nearly all of its state is package-private
 * widgets, so code in the same package can reach them directly. Widgets are built in the
 * constructor, placed in buildLayout, and read or written only on the event thread, except for
 * what the send threads are given through the dialog reference.
 */
public class IntEnumMenuEditor extends ButtonDialog {
    /**
     * Resource-backed lookup for every label, button caption, combo item list and tab title. The
     * WEP status texts, the reboot notice and most error dialogs use literal strings instead, so
     * they are not translated through it.
     */
    ResourceUiFactory strings;
    public static final byte TYPE_NONE = 0;
    public static final byte TYPE_ONE = 1;
    public static final byte TYPE_TWO = 2;
    public static final byte TYPE_THREE = 3;
    public static final byte TYPE_FOUR = 4;
    public static final byte TYPE_FIVE = 5;
    public static final byte TYPE_SIX = 6;
    public static final byte TYPE_SEVEN = 7;
    public static final byte TYPE_EIGHT = 8;
    private static final byte KEY_STATE_NONE = 0;
    private static final byte KEY_STATE_ONE = 1;
    private static final byte KEY_STATE_FOUR = 4;
    private static final byte KEY_STATE_FIVE = 5;
    private static final byte KEY_STATE_SIX = 6;
    private static final byte KEY_STATE_SEVEN = 7;
    /**
     * Supplies the frame that is both the dialog's parent in the constructor and the reference for
     * centering in buildContent.
     */
    PrinterDataBase database;
    boolean valid;
    /**
     * Set to this at the end of the constructor. It is the parent component of every JOptionPane
     * the handler shows, which keeps those message boxes over this dialog.
     */
    JDialog dialog;
    JTabbedPane mainTabs;
    JTabbedPane kbTabs;
    JPanel generalPanel;
    JPanel kerberosPanel;
    JPanel mainPanel;
    JPanel kbPasswordPanel;
    JPanel kbButtonPanel;
    JPanel kbPsPanel;
    JPanel kbKdcPanel;
    JPanel kbCredPanel;
    JPanel webPanel;
    JPanel mobileIpPanel;
    JPanel extraPanel;
    JPanel leapPanel;
    JPanel buttonsPanel;
    JButton sendWepButton;
    JButton disableWepButton;
    JButton clearWepButton;
    JButton getWepValuesButton;
    JButton sendGeneralButton;
    JButton getGeneralValuesButton;
    JButton sendMobileButton;
    JButton sendAltButton;
    JButton sendKbButton;
    JButton getKbValuesButton;
    JButton enableButton;
    JButton confirmKbPasswordButton;
    JButton confirmLeapButton;
    JTextField essidField;
    JTextField wirelessStatusField;
    JTextField subChannelField;
    JTextField mobileIpField;
    JTextField mobileSecurityField;
    JTextField mobileRegTimeoutField;
    JTextField mobileDelayField;
    JTextField spareField1;
    JTextField spareField2;
    JTextField spareField3;
    JTextField spareField4;
    JTextField spareField5;
    JTextField transmitPowerField;
    JTextField generalMessageField;
    JPasswordField kbPasswordField;
    JPasswordField kbConfirmPasswordField;
    JTextField clockSkewField;
    JTextField ticketLifetimeField;
    JTextField renewableLifetimeField;
    JTextField kerberosStatusField;
    JTextField kdcNameField;
    JTextField kdcRealmField;
    JTextField kdcPortField;
    JTextField psNameField;
    JTextField accessPointField;
    JTextField kbMessageField;
    JTextField kerberosPrincipalField;
    JTextField leapUserNameField;
    JPasswordField leapPasswordField;
    JPasswordField leapConfirmField;
    JTextArea credentialsArea;
    JCheckBox mobileIpCheckBox;
    JCheckBox kerberosCheckBox;
    JCheckBox internationalRoamingCheckBox;
    JLabel wepHelpLabel1;
    JLabel wepHelpLabel2;
    JLabel wepHelpLabel3;
    JLabel wepHelpLabel4;
    JLabel essidLabel;
    JLabel networkModeLabel;
    JLabel transmissionLabel;
    JLabel antennaDivLabel;
    JLabel subChannelLabel;
    JLabel wepEncryptionLabel;
    JLabel wepEncryptionLabel2;
    JLabel wepEncryptionLabel3;
    JLabel wepEncryptionLabel4;
    JLabel wepEnabledLabel;
    JLabel wepDisabledLabel;
    JLabel powerSaverLabel;
    JLabel authenticationLabel;
    JLabel transPowerLabel;
    JLabel preambleLabel;
    JLabel mobileIpLabel;
    JLabel mobileSecurityLabel;
    JLabel mobileRegTimeoutLabel;
    JLabel mobileDelayLabel;
    JLabel batteryVoltageLabel;
    JLabel batteryCurrentLabel;
    JLabel batteryConsumedLabel;
    JLabel batteryChargeLabel;
    JLabel batteryTimeRemainingLabel;
    JLabel batteryAmpRatingLabel;
    JLabel kbPasswordLabel;
    JLabel kbPassConfirmLabel;
    JLabel kbClockSkewLabel;
    JLabel kbCSUnitLabel;
    JLabel kbUnitsLabel;
    JLabel kbUnitsLabel2;
    JLabel kbUnitsLabel3;
    JLabel kbTicketLabel;
    JLabel kbRenewLabel;
    JLabel kbKdcNameLabel;
    JLabel kbKdcRealmLabel;
    JLabel kbKdcPortLabel;
    JLabel kbPsNameLabel;
    JLabel kbPrincipalLabel;
    JLabel kbSrvPrincipalLabel;
    JLabel kbSrvDateTimeLabel;
    JLabel kbSrvStartExpireLabel;
    JLabel kbPsvrStatusLabel;
    JLabel printerSettingsLabel;
    JLabel leapUserNameLabel;
    JLabel leapPasswordLabel;
    JLabel leapConfirmLabel;
    /**
     * Shown after each successful WEP send, WEP disable and mobile-IP send, in the same step that
     * enables the Update button the text tells the user to press.
     */
    private static final String rebootMessage = "In order for the new property values to take effect, the\n" +
            "printer must be rebooted.  This can be done by pressing\n" +
            "the 'Update' button below and waiting approximately 1\n" +
            "minute to access the printer, while it is rebooting.\n";
    /**
     * Confirmation text for the Update button. Answering anything but Yes leaves the printer
     * untouched and Update still enabled.
     */
    private static final String essidChangeWarning = "If the ESSID has been changed, the printer's settings,\n" +
            "especially WEP or Kerberos encryption, must match the\n" +
            "Access Point's settings in order for them to communicate.\n" +
            "This must be done before the printer is rebooted.\n\n" +
            "Do you want to continue?\n";
    /**
     * These four texts are written into the key fields by refreshWepFields to report state.
     * isWepKeyValid treats any text containing "WEP key", or exactly equal to the disabled
     * message, as "no key entered", so a status text is never validated or sent as a key.
     */
    private static final String wep40BitDetected = "WEP key set - 40 bit encryption detected";
    private static final String wep128BitDetected = "WEP key set - 128 bit encryption detected";
    private static final String wepKeyNotSet = "WEP key is not set";
    private static final String wepDisabledMessage = "WEP Encryption is disabled";
    JComboBox networkModeCombo;
    JComboBox transRateCombo;
    JComboBox antennaCombo;
    JComboBox preambleCombo;
    JComboBox powerModeCombo;
    JComboBox authCombo;
    JComboBox ampHourRatingCombo;
    JComboBox clockSkewUnitCombo;
    JComboBox ticketUnitCombo;
    JComboBox renewableUnitCombo;
    /**
     * Chooses which of the four keys is active. Its action commands "Key1" to "Key4", set in
     * buildWepKeyPanel, are what getSelectedKeyIndex turns into "1" to "4".
     */
    ButtonGroup keyGroup;
    /**
     * Each pair chooses ASCII or Hex for one key. applyWepKey applies the ASCII rules only when
     * the selection's action command is exactly "Ascii"; any other selection falls to the hex
     * rules.
     */
    ButtonGroup key1FormatGroup;
    ButtonGroup key2FormatGroup;
    ButtonGroup key3FormatGroup;
    ButtonGroup key4FormatGroup;
    JRadioButton key1Radio;
    JRadioButton key2Radio;
    JRadioButton key3Radio;
    JRadioButton key4Radio;
    JRadioButton key1AsciiRadio;
    JRadioButton key1HexRadio;
    JRadioButton key2AsciiRadio;
    JRadioButton key2HexRadio;
    JRadioButton key3AsciiRadio;
    JRadioButton key3HexRadio;
    JRadioButton key4AsciiRadio;
    JRadioButton key4HexRadio;
    /**
     * These stay null until buildWepKeyPanel runs inside buildContent. clearWepKeys,
     * isWepKeyValid, applyWepKey and refreshWepFields would all throw NullPointerException if
     * called before that.
     */
    JTextField wepKey1Field;
    JTextField wepKey2Field;
    JTextField wepKey3Field;
    JTextField wepKey4Field;
    Box wepBox;
    Box spareBox;
    /**
     * The one model shared by every tab. Read paths fill it from the printer, and the save methods
     * copy widget values into it. The mobile-IP branch reassigns it to saveMobileValues' result,
     * which is the same instance.
     */
    PrinterProperties printerProperties;
    /**
     * Holds "Enabled" or "Disabled" once setWirelessEnabled has run, and "" before then.
     * isWirelessEnabled compares against "Enabled" exactly.
     */
    public String wirelessStatus;
    String[] keyValues;
    boolean enabledFlag;
    /**
     * Background that each send button gets back when it is switched from stop to send.
     * buildLayout assigns it twice, so the value kept is sendKbButton's background, and both
     * buttons are restored to that.
     */
    Color defaultButtonColor;
    /**
     * Each flag is set to false when the matching send is started from actionPerformed.
     */
    boolean generalSendAborted;
    boolean kbSendAborted;
    /**
     * References to the most recently started send threads. Starting a new send replaces the
     * reference without waiting for the previous thread.
     */
    Thread generalSendThread;
    Thread kbSendThread;
    String dialogMessage;
    /**
     * Recreated for each confirmed Update and each mobile-IP send, using the current IP address
     * and properties. The WEP send and disable branches use local configurators instead.
     */
    PrinterTelnetConfigurator printerConnection;

    /**
     * Passes the parent frame, the title and the "update"/"close" button keys to ButtonDialog,
     * then creates every widget with its resource text. It neither places widgets nor attaches
     * listeners, so buildContent has to run before the dialog is useful. The four WEP key fields
     * and the boxes are left null here, keyValues gets three empty slots, and dialog is pointed at
     * this only after all fields exist.
     */
    public IntEnumMenuEditor(PrinterDataBase database, PrinterProperties printerProperties, String s) {
        super(database.frame, s, new String[]{"update", "close"});
        strings = new ResourceUiFactory('e', "com.dalvivik.pma.resources.Maint");
        valid = false;
        dialog = null;
        mainTabs = new JTabbedPane();
        kbTabs = new JTabbedPane();
        generalPanel = new JPanel(new GridBagLayout());
        kerberosPanel = new JPanel(new GridBagLayout());
        mainPanel = new JPanel();
        kbPasswordPanel = new JPanel(new GridBagLayout());
        kbButtonPanel = new JPanel(new GridBagLayout());
        kbPsPanel = new JPanel(new GridBagLayout());
        kbKdcPanel = new JPanel(new GridBagLayout());
        kbCredPanel = new JPanel(new GridBagLayout());
        webPanel = new JPanel(new GridBagLayout());
        mobileIpPanel = new JPanel(new GridBagLayout());
        extraPanel = new JPanel(new GridBagLayout());
        leapPanel = new JPanel(new GridBagLayout());
        buttonsPanel = new JPanel(new GridLayout());
        sendWepButton = new JButton(strings.getString("send"));
        disableWepButton = new JButton(strings.getString("disableWEP"));
        clearWepButton = new JButton(strings.getString("clear"));
        getWepValuesButton = new JButton(strings.getString("getValues"));
        sendGeneralButton = new JButton(strings.getString("send"));
        getGeneralValuesButton = new JButton(strings.getString("getValues"));
        sendMobileButton = new JButton(strings.getString("send"));
        sendAltButton = new JButton(strings.getString("send"));
        sendKbButton = new JButton(strings.getString("send"));
        getKbValuesButton = new JButton(strings.getString("getValues"));
        enableButton = new JButton(strings.getString("enable"));
        confirmKbPasswordButton = new JButton(strings.getString("confirm"));
        confirmLeapButton = new JButton(strings.getString("confirm"));
        essidField = new JTextField();
        wirelessStatusField = new JTextField();
        subChannelField = new JTextField();
        mobileIpField = new JTextField();
        mobileSecurityField = new JTextField();
        mobileRegTimeoutField = new JTextField();
        mobileDelayField = new JTextField();
        spareField1 = new JTextField();
        spareField2 = new JTextField();
        spareField3 = new JTextField();
        spareField4 = new JTextField();
        spareField5 = new JTextField();
        transmitPowerField = new JTextField();
        generalMessageField = new JTextField(strings.getString("readMessage"));
        kbPasswordField = new JPasswordField(40);
        kbConfirmPasswordField = new JPasswordField(40);
        clockSkewField = new JTextField();
        ticketLifetimeField = new JTextField();
        renewableLifetimeField = new JTextField();
        kerberosStatusField = new JTextField();
        kdcNameField = new JTextField();
        kdcRealmField = new JTextField();
        kdcPortField = new JTextField();
        psNameField = new JTextField();
        accessPointField = new JTextField();
        kbMessageField = new JTextField(strings.getString("readMessage"));
        kerberosPrincipalField = new JTextField();
        leapUserNameField = new JTextField();
        leapPasswordField = new JPasswordField(40);
        leapConfirmField = new JPasswordField(40);
        credentialsArea = new JTextArea();
        mobileIpCheckBox = new JCheckBox(strings.getString("mobileIPEnable"));
        kerberosCheckBox = new JCheckBox(strings.getString("kerberosEnable"));
        internationalRoamingCheckBox = new JCheckBox(strings.getString("internationalRoaming"));
        wepHelpLabel1 = new JLabel(strings.getString("wepHelpLine1"));
        wepHelpLabel2 = new JLabel(strings.getString("wepHelpLine2"));
        wepHelpLabel3 = new JLabel(strings.getString("wepHelpLine3"));
        wepHelpLabel4 = new JLabel(strings.getString("wepHelpLine4"));
        essidLabel = new JLabel(strings.getString("SSID"));
        networkModeLabel = new JLabel(strings.getString("networkMode"));
        transmissionLabel = new JLabel(strings.getString("transmission"));
        antennaDivLabel = new JLabel(strings.getString("antennaDiv"));
        subChannelLabel = new JLabel(strings.getString("subChannel"));
        wepEncryptionLabel = new JLabel(strings.getString("wepEncryption"));
        wepEncryptionLabel2 = new JLabel(strings.getString("wepEncryption"));
        wepEncryptionLabel3 = new JLabel(strings.getString("wepEncryption"));
        wepEncryptionLabel4 = new JLabel(strings.getString("wepEncryption"));
        wepEnabledLabel = new JLabel(strings.getString("wepEnabled"));
        wepDisabledLabel = new JLabel(strings.getString("wepDisabled"));
        powerSaverLabel = new JLabel(strings.getString("powerSaverMode"));
        authenticationLabel = new JLabel(strings.getString("authentication"));
        transPowerLabel = new JLabel(strings.getString("transPower"));
        preambleLabel = new JLabel(strings.getString("preamble"));
        mobileIpLabel = new JLabel(strings.getString("mobileIP"));
        mobileSecurityLabel = new JLabel(strings.getString("mobileSecurity"));
        mobileRegTimeoutLabel = new JLabel(strings.getString("mobileRegTimeout"));
        mobileDelayLabel = new JLabel(strings.getString("mobileDelayTime"));
        batteryVoltageLabel = new JLabel(strings.getString("batteryVoltage"));
        batteryCurrentLabel = new JLabel(strings.getString("batteryCurrent"));
        batteryConsumedLabel = new JLabel(strings.getString("batteryConsumed"));
        batteryChargeLabel = new JLabel(strings.getString("batteryCharge"));
        batteryTimeRemainingLabel = new JLabel(strings.getString("batteryTimeRemaining"));
        batteryAmpRatingLabel = new JLabel(strings.getString("batteryAmpRating"));
        kbPasswordLabel = new JLabel(strings.getString("kbPassword"));
        kbPassConfirmLabel = new JLabel(strings.getString("kbPassConfirm"));
        kbClockSkewLabel = new JLabel(strings.getString("kbClockSkew"));
        kbCSUnitLabel = new JLabel(strings.getString("kbCSUnit"));
        kbUnitsLabel = new JLabel(strings.getString("kbUnits"));
        kbUnitsLabel2 = new JLabel(strings.getString("kbUnits"));
        kbUnitsLabel3 = new JLabel(strings.getString("kbUnits"));
        kbTicketLabel = new JLabel(strings.getString("kbTicket"));
        kbRenewLabel = new JLabel(strings.getString("kbRenew"));
        kbKdcNameLabel = new JLabel(strings.getString("kbKDCName"));
        kbKdcRealmLabel = new JLabel(strings.getString("kbKDCRealm"));
        kbKdcPortLabel = new JLabel(strings.getString("kbKDCPort"));
        kbPsNameLabel = new JLabel(strings.getString("kbPSName"));
        kbPrincipalLabel = new JLabel(strings.getString("kbPrincipalName"));
        kbSrvPrincipalLabel = new JLabel(strings.getString("kbSrvPrincipal"));
        kbSrvDateTimeLabel = new JLabel(strings.getString("kbSrvDateTime"));
        kbSrvStartExpireLabel = new JLabel(strings.getString("kbSrvStartExpire"));
        kbPsvrStatusLabel = new JLabel(strings.getString("kbPSvrStatus"));
        printerSettingsLabel = new JLabel(strings.getString("printerSettings"));
        leapUserNameLabel = new JLabel(strings.getString("leapUserName"));
        leapPasswordLabel = new JLabel(strings.getString("leapPassword"));
        leapConfirmLabel = new JLabel(strings.getString("leapConfirm"));
        networkModeCombo = new JComboBox(strings.getStringArray("networkMode"));
        transRateCombo = new JComboBox(strings.getStringArray("transRate"));
        antennaCombo = new JComboBox(strings.getStringArray("antenna"));
        preambleCombo = new JComboBox(strings.getStringArray("preambleLength"));
        powerModeCombo = new JComboBox(strings.getStringArray("pmm"));
        authCombo = new JComboBox(strings.getStringArray("authChoices"));
        ampHourRatingCombo = new JComboBox(strings.getStringArray("ampHourRating"));
        clockSkewUnitCombo = new JComboBox(strings.getStringArray("kbCBClockSkew"));
        ticketUnitCombo = new JComboBox(strings.getStringArray("kbCBLifetime"));
        renewableUnitCombo = new JComboBox(strings.getStringArray("kbCBLifetime"));
        keyGroup = new ButtonGroup();
        key1FormatGroup = new ButtonGroup();
        key2FormatGroup = new ButtonGroup();
        key3FormatGroup = new ButtonGroup();
        key4FormatGroup = new ButtonGroup();
        key1Radio = new JRadioButton(strings.getString("rbkey1"));
        key2Radio = new JRadioButton(strings.getString("rbkey2"));
        key3Radio = new JRadioButton(strings.getString("rbkey3"));
        key4Radio = new JRadioButton(strings.getString("rbkey4"));
        key1AsciiRadio = new JRadioButton(strings.getString("rbAscii"));
        key1HexRadio = new JRadioButton(strings.getString("rbHex"));
        key2AsciiRadio = new JRadioButton(strings.getString("rbAscii"));
        key2HexRadio = new JRadioButton(strings.getString("rbHex"));
        key3AsciiRadio = new JRadioButton(strings.getString("rbAscii"));
        key3HexRadio = new JRadioButton(strings.getString("rbHex"));
        key4AsciiRadio = new JRadioButton(strings.getString("rbAscii"));
        key4HexRadio = new JRadioButton(strings.getString("rbHex"));
        wepKey1Field = null;
        wepKey2Field = null;
        wepKey3Field = null;
        wepKey4Field = null;
        wepBox = null;
        spareBox = null;
        wirelessStatus = "";
        keyValues = new String[3];
        enabledFlag = true;
        generalSendAborted = false;
        kbSendAborted = false;
        dialogMessage = "";
        this.database = database;
        this.printerProperties = printerProperties;
        dialog = this;
    }

    /**
     * Lays out the content, sizes the window to its components' preferred sizes with pack, centers
     * it over the database frame and then makes the size fixed. Any exception thrown while
     * building is printed and swallowed, so the caller cannot tell that the layout is incomplete.
     */
    public void buildContent() {
        try {
            buildLayout();
            pack();
            // Centering is done while the dialog is still resizable; resizing is switched off only
            // after placement.
            setResizable(true);
            DialogPlacer.center(database.frame, this);
            setResizable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the JVM system property WIRELESS_OPTION through Boolean.getBoolean. That is true only
     * when the property exists and equals "true", ignoring case. When it is false, both get-values
     * buttons and the mobile-IP send do nothing.
     */
    private boolean isWirelessOption() {
        return Boolean.getBoolean("WIRELESS_OPTION");
    }

    /**
     * Assembles the WEP tab: a vertical Box (axis 1) holding the help lines, then the key rows
     * from buildWepKeyPanel, then a horizontal row (axis 0) of buttons. The tab is stored in
     * wepBox. Send, Disable and Clear start disabled. refreshWepFields is the only method here
     * that enables them, so they stay off until a successful read.
     */
    private Box buildWepPanel() {
        this.wepBox = new Box(1);
        Box helpBox = new Box(1);
        Box helpLine1 = new Box(0);
        this.wepHelpLabel1.setFont(new Font("Courier", Font.BOLD, 12));
        this.wepHelpLabel2.setFont(new Font("Courier", Font.BOLD, 12));
        this.wepHelpLabel3.setFont(new Font("Courier", Font.BOLD, 12));
        this.wepHelpLabel4.setFont(new Font("Courier", Font.BOLD, 12));
        helpLine1.add(this.wepHelpLabel1);
        helpLine1.add(Box.createRigidArea(new Dimension(100, 0)));
        Box helpLine2 = new Box(0);
        helpLine2.add(this.wepHelpLabel2);
        helpLine2.add(Box.createRigidArea(new Dimension(100, 0)));
        Box helpLine3 = new Box(0);
        helpLine3.add(this.wepHelpLabel3);
        helpLine3.add(Box.createRigidArea(new Dimension(100, 0)));
        Box helpLine4 = new Box(0);
        helpLine4.add(this.wepHelpLabel4);
        helpLine4.add(Box.createRigidArea(new Dimension(100, 0)));
        helpBox.add(Box.createRigidArea(new Dimension(0, 10)));
        helpBox.add(helpLine1);
        helpBox.add(helpLine2);
        helpBox.add(helpLine3);
        helpBox.add(helpLine4);
        this.wepBox.add(helpBox);
        this.wepBox.add(buildWepKeyPanel());
        JPanel buttonPanel = new JPanel();
        Box buttonRow = new Box(0);
        // The 260-pixel strut pushes the buttons toward the right of the row, and the trailing
        // glue absorbs any extra width.
        buttonRow.add(Box.createRigidArea(new Dimension(260, 0)));
        this.getWepValuesButton.setFocusPainted(false);
        buttonRow.add(this.getWepValuesButton);
        buttonRow.add(Box.createRigidArea(new Dimension(5, 0)));
        this.sendWepButton.setFocusPainted(false);
        this.sendWepButton.setEnabled(false);
        buttonRow.add(this.sendWepButton);
        buttonRow.add(Box.createRigidArea(new Dimension(5, 0)));
        this.disableWepButton.setFocusPainted(false);
        this.disableWepButton.setEnabled(false);
        buttonRow.add(this.disableWepButton);
        buttonRow.add(Box.createRigidArea(new Dimension(5, 0)));
        this.clearWepButton.setFocusPainted(false);
        this.clearWepButton.setEnabled(false);
        buttonRow.add(this.clearWepButton);
        buttonRow.add(Box.createHorizontalGlue());
        buttonPanel.add(buttonRow);
        this.wepBox.add(buttonPanel);
        return this.wepBox;
    }

    /**
     * Builds four identical rows, each with a key radio button, a 20-column entry field and an
     * ASCII/Hex pair. This method is where the wepKeyN fields are created. The rows are stacked
     * with a 20-pixel gap above the first and 10-pixel gaps after each row.
     */
    private Box buildWepKeyPanel() {
        Box key1Row = new Box(0);
        key1Row.add(this.key1Radio);
        key1Row.add(Box.createRigidArea(new Dimension(5, 0)));
        this.wepKey1Field = new JTextField("", 20);
        key1Row.add(this.wepKey1Field);
        key1Row.add(Box.createRigidArea(new Dimension(10, 0)));
        key1Row.add(this.key1AsciiRadio);
        key1Row.add(Box.createRigidArea(new Dimension(5, 0)));
        key1Row.add(this.key1HexRadio);
        key1Row.add(Box.createHorizontalGlue());
        Box key2Row = new Box(0);
        key2Row.add(this.key2Radio);
        key2Row.add(Box.createRigidArea(new Dimension(5, 0)));
        this.wepKey2Field = new JTextField("", 20);
        key2Row.add(this.wepKey2Field);
        key2Row.add(Box.createRigidArea(new Dimension(10, 0)));
        key2Row.add(this.key2AsciiRadio);
        key2Row.add(Box.createRigidArea(new Dimension(5, 0)));
        key2Row.add(this.key2HexRadio);
        key2Row.add(Box.createHorizontalGlue());
        Box key3Row = new Box(0);
        key3Row.add(this.key3Radio);
        key3Row.add(Box.createRigidArea(new Dimension(5, 0)));
        this.wepKey3Field = new JTextField("", 20);
        key3Row.add(this.wepKey3Field);
        key3Row.add(Box.createRigidArea(new Dimension(10, 0)));
        key3Row.add(this.key3AsciiRadio);
        key3Row.add(Box.createRigidArea(new Dimension(5, 0)));
        key3Row.add(this.key3HexRadio);
        key3Row.add(Box.createHorizontalGlue());
        Box key4Row = new Box(0);
        key4Row.add(this.key4Radio);
        key4Row.add(Box.createRigidArea(new Dimension(5, 0)));
        this.wepKey4Field = new JTextField("", 20);
        key4Row.add(this.wepKey4Field);
        key4Row.add(Box.createRigidArea(new Dimension(10, 0)));
        key4Row.add(this.key4AsciiRadio);
        key4Row.add(Box.createRigidArea(new Dimension(5, 0)));
        key4Row.add(this.key4HexRadio);
        key4Row.add(Box.createHorizontalGlue());
        Box keysBox = new Box(1);
        keysBox.add(Box.createRigidArea(new Dimension(0, 20)));
        keysBox.add(key1Row);
        keysBox.add(Box.createRigidArea(new Dimension(0, 10)));
        keysBox.add(key2Row);
        keysBox.add(Box.createRigidArea(new Dimension(0, 10)));
        keysBox.add(key3Row);
        keysBox.add(Box.createRigidArea(new Dimension(0, 10)));
        keysBox.add(key4Row);
        keysBox.add(Box.createRigidArea(new Dimension(0, 10)));
        // The defaults are key 1 selected and hex format for every key. The action commands set
        // below are the strings getSelectedKeyIndex and applyWepKey compare against, so renaming
        // any of them changes those methods' results.
        this.key1Radio.setSelected(true);
        this.key1Radio.setActionCommand("Key1");
        this.key2Radio.setActionCommand("Key2");
        this.key3Radio.setActionCommand("Key3");
        this.key4Radio.setActionCommand("Key4");
        this.keyGroup.add(this.key1Radio);
        this.keyGroup.add(this.key2Radio);
        this.keyGroup.add(this.key3Radio);
        this.keyGroup.add(this.key4Radio);
        this.key1AsciiRadio.setActionCommand("Ascii");
        this.key1HexRadio.setActionCommand("Hex");
        this.key2AsciiRadio.setActionCommand("Ascii");
        this.key2HexRadio.setActionCommand("Hex");
        this.key3AsciiRadio.setActionCommand("Ascii");
        this.key3HexRadio.setActionCommand("Hex");
        this.key4AsciiRadio.setActionCommand("Ascii");
        this.key4HexRadio.setActionCommand("Hex");
        this.key1FormatGroup.add(this.key1AsciiRadio);
        this.key1FormatGroup.add(this.key1HexRadio);
        this.key2FormatGroup.add(this.key2AsciiRadio);
        this.key2FormatGroup.add(this.key2HexRadio);
        this.key3FormatGroup.add(this.key3AsciiRadio);
        this.key3FormatGroup.add(this.key3HexRadio);
        this.key4FormatGroup.add(this.key4AsciiRadio);
        this.key4FormatGroup.add(this.key4HexRadio);
        this.key1HexRadio.setSelected(true);
        this.key2HexRadio.setSelected(true);
        this.key3HexRadio.setSelected(true);
        this.key4HexRadio.setSelected(true);
        return keysBox;
    }

    /**
     * Places every widget into its panel with GridBagConstraintsCreator, nests the Kerberos
     * sub-tabs, adds the main tabs, disables Update and registers this dialog as listener for each
     * control. resetGeneralFields runs before the tabs are added, which puts the general tab into
     * infrastructure mode and disables its Send button.
     */
    public void buildLayout() throws Exception {
        // Several labels and their controls get identical first two arguments and differ in the
        // left value of the Insets (10 for the label, 60 or 130 for the control). That inset is
        // what keeps the control clear of its label, so a longer label text may need a larger
        // inset.
        GridBagConstraintsCreator constraints = new GridBagConstraintsCreator(0, 0, 1, 1, 0.5D, 0.0D, 18, 0, new Insets(10, 10, 0, 0), 0, 0);
        generalPanel.add(essidLabel, constraints);
        constraints = new GridBagConstraintsCreator(0, 0, 1, 1, 0.0D, 0.0D, 17, 2, new Insets(10, 60, 0, 0), 0, 3);
        generalPanel.add(essidField, constraints);
        constraints = new GridBagConstraintsCreator(1, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 0, 0), 0, 0);
        generalPanel.add(subChannelLabel, constraints);
        constraints = new GridBagConstraintsCreator(2, 0, 1, 1, 0.5D, 0.0D, 17, 2, new Insets(10, 10, 0, 5), 0, 3);
        generalPanel.add(subChannelField, constraints);
        constraints = new GridBagConstraintsCreator(0, 1, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 0), 0, 0);
        generalPanel.add(networkModeLabel, constraints);
        constraints = new GridBagConstraintsCreator(0, 1, 1, 1, 0.0D, 0.0D, 17, 2, new Insets(10, 130, 5, 0), 0, 0);
        generalPanel.add(networkModeCombo, constraints);
        constraints = new GridBagConstraintsCreator(1, 1, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 0), 0, 0);
        generalPanel.add(transPowerLabel, constraints);
        constraints = new GridBagConstraintsCreator(2, 1, 1, 1, 0.0D, 0.0D, 17, 2, new Insets(10, 10, 5, 5), 0, 3);
        generalPanel.add(transmitPowerField, constraints);
        constraints = new GridBagConstraintsCreator(0, 2, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 0), 0, 0);
        generalPanel.add(antennaDivLabel, constraints);
        constraints = new GridBagConstraintsCreator(0, 2, 1, 1, 0.0D, 0.0D, 17, 2, new Insets(10, 130, 5, 0), 0, 0);
        generalPanel.add(antennaCombo, constraints);
        constraints = new GridBagConstraintsCreator(1, 3, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 0), 0, 0);
        generalPanel.add(preambleLabel, constraints);
        constraints = new GridBagConstraintsCreator(2, 3, 1, 1, 0.0D, 0.0D, 17, 2, new Insets(10, 10, 5, 5), 0, 0);
        generalPanel.add(preambleCombo, constraints);
        constraints = new GridBagConstraintsCreator(0, 3, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 0), 0, 0);
        generalPanel.add(powerSaverLabel, constraints);
        constraints = new GridBagConstraintsCreator(0, 3, 1, 1, 0.0D, 0.0D, 17, 2, new Insets(10, 130, 5, 0), 0, 0);
        generalPanel.add(powerModeCombo, constraints);
        constraints = new GridBagConstraintsCreator(1, 2, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 0), 0, 0);
        generalPanel.add(transmissionLabel, constraints);
        constraints = new GridBagConstraintsCreator(2, 2, 1, 1, 0.0D, 0.0D, 17, 2, new Insets(10, 10, 5, 5), 0, 0);
        generalPanel.add(transRateCombo, constraints);
        constraints = new GridBagConstraintsCreator(0, 4, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 0), 0, 0);
        generalPanel.add(authenticationLabel, constraints);
        constraints = new GridBagConstraintsCreator(0, 4, 1, 1, 0.0D, 0.0D, 17, 2, new Insets(10, 130, 5, 0), 0, 0);
        generalPanel.add(authCombo, constraints);
        constraints = new GridBagConstraintsCreator(2, 5, 1, 1, 0.0D, 0.0D, 16, 0, new Insets(0, 0, 5, 0), 0, 0);
        generalPanel.add(printerSettingsLabel, constraints);
        constraints = new GridBagConstraintsCreator(0, 5, 1, 1, 0.0D, 0.0D, 16, 0, new Insets(10, 10, 5, 5), 0, 0);
        generalPanel.add(internationalRoamingCheckBox, constraints);
        generalMessageField.setEditable(false);
        Border border = BorderFactory.createEmptyBorder();
        generalMessageField.setBorder(border);
        constraints = new GridBagConstraintsCreator(0, 6, 1, 1, 0.0D, 0.0D, 16, 2, new Insets(10, 10, 5, 5), 0, 0);
        generalPanel.add(generalMessageField, constraints);
        getGeneralValuesButton.setFocusPainted(false);
        // This enabling does not last: resetGeneralFields, called near the end of this method,
        // disables the button again. The button first becomes usable after a successful get-values
        // read.
        sendGeneralButton.setEnabled(true);
        defaultButtonColor = sendGeneralButton.getBackground();
        sendGeneralButton.setFocusPainted(false);
        // The handler reads this command to choose between starting and stopping a send. It
        // switches to "stop" while a send thread is running and back to "send" afterwards.
        sendGeneralButton.setActionCommand("send");
        constraints = new GridBagConstraintsCreator(2, 6, 1, 1, 0.0D, 0.0D, 14, 0, new Insets(0, 0, 5, 90), 0, 0);
        generalPanel.add(getGeneralValuesButton, constraints);
        constraints = new GridBagConstraintsCreator(2, 6, 1, 1, 0.0D, 0.0D, 14, 0, new Insets(0, 0, 5, 5), 0, 0);
        generalPanel.add(sendGeneralButton, constraints);
        constraints = new GridBagConstraintsCreator(0, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(0, 0, 0, 0), 0, 0);
        webPanel.add(buildWepPanel(), constraints);
        // The mobile-IP fields start read-only and its Send starts disabled. The checkbox branch
        // of actionPerformed switches all five together.
        mobileIpCheckBox.setSelected(false);
        mobileIpField.setEditable(false);
        mobileSecurityField.setEditable(false);
        mobileRegTimeoutField.setEditable(false);
        mobileDelayField.setEditable(false);
        sendMobileButton.setFocusPainted(false);
        sendMobileButton.setEnabled(false);
        constraints = new GridBagConstraintsCreator(0, 0, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(10, 10, 15, 0), 0, 0);
        mobileIpPanel.add(mobileIpCheckBox, constraints);
        constraints = new GridBagConstraintsCreator(0, 1, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 0), 0, 0);
        mobileIpPanel.add(mobileIpLabel, constraints);
        constraints = new GridBagConstraintsCreator(1, 1, 1, 1, 0.0D, 0.0D, 13, 0, new Insets(10, 10, 5, 180), 125, 6);
        mobileIpPanel.add(mobileIpField, constraints);
        constraints = new GridBagConstraintsCreator(0, 2, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 0), 0, 0);
        mobileIpPanel.add(mobileSecurityLabel, constraints);
        constraints = new GridBagConstraintsCreator(1, 2, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 0), 125, 6);
        mobileIpPanel.add(mobileSecurityField, constraints);
        constraints = new GridBagConstraintsCreator(0, 3, 1, 1, 0.0D, 0.0D, 13, 0, new Insets(10, 10, 5, 0), 0, 0);
        mobileIpPanel.add(mobileRegTimeoutLabel, constraints);
        constraints = new GridBagConstraintsCreator(1, 3, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 0), 125, 6);
        mobileIpPanel.add(mobileRegTimeoutField, constraints);
        constraints = new GridBagConstraintsCreator(0, 4, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 0), 0, 0);
        mobileIpPanel.add(mobileDelayLabel, constraints);
        constraints = new GridBagConstraintsCreator(1, 4, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 0), 125, 6);
        mobileIpPanel.add(mobileDelayField, constraints);
        constraints = new GridBagConstraintsCreator(2, 4, 1, 1, 0.0D, 0.0D, 14, 0, new Insets(10, 10, 5, 40), 0, 0);
        mobileIpPanel.add(sendMobileButton, constraints);
        constraints = new GridBagConstraintsCreator(0, 0, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(10, 10, 5, 0), 0, 0);
        kbPsPanel.add(kbPsvrStatusLabel, constraints);
        // A borderless, read-only display field. loadKerberosFields writes "Authenticated" or "Not
        // Authenticated" into it.
        kerberosStatusField.setEditable(false);
        border = BorderFactory.createEmptyBorder();
        kerberosStatusField.setBorder(border);
        constraints = new GridBagConstraintsCreator(0, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 60, 5, 5), 60, 0);
        kbPsPanel.add(kerberosStatusField, constraints);
        // The fixed 50×20 preferred and maximum size keeps the field narrow even when
        // loadKerberosFields writes a long placeholder into a neighbouring field of the same size.
        kerberosStatusField.setMaximumSize(new Dimension(50, 20));
        kerberosStatusField.setPreferredSize(new Dimension(50, 20));
        constraints = new GridBagConstraintsCreator(0, 1, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 0), 0, 0);
        kbPsPanel.add(kerberosCheckBox, constraints);
        constraints = new GridBagConstraintsCreator(0, 2, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 0), 0, 0);
        kbPsPanel.add(kbRenewLabel, constraints);
        constraints = new GridBagConstraintsCreator(1, 2, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 0, 5, 5), 50, 3);
        kbPsPanel.add(renewableLifetimeField, constraints);
        renewableLifetimeField.setMaximumSize(new Dimension(50, 20));
        renewableLifetimeField.setPreferredSize(new Dimension(50, 20));
        constraints = new GridBagConstraintsCreator(1, 2, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 120, 5, 5), 0, 0);
        kbPsPanel.add(renewableUnitCombo, constraints);
        constraints = new GridBagConstraintsCreator(0, 3, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 0), 0, 0);
        kbPsPanel.add(kbPsNameLabel, constraints);
        constraints = new GridBagConstraintsCreator(1, 3, 1, 1, 0.5D, 0.0D, 17, 0, new Insets(10, 0, 5, 5), 105, 3);
        kbPsPanel.add(psNameField, constraints);
        psNameField.setMaximumSize(new Dimension(105, 20));
        psNameField.setPreferredSize(new Dimension(105, 20));
        constraints = new GridBagConstraintsCreator(0, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 0), 0, 0);
        kbKdcPanel.add(kbKdcPortLabel, constraints);
        constraints = new GridBagConstraintsCreator(1, 0, 1, 1, 0.5D, 0.0D, 17, 0, new Insets(10, 10, 5, 5), 100, 0);
        kbKdcPanel.add(kdcPortField, constraints);
        constraints = new GridBagConstraintsCreator(0, 1, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 0), 0, 0);
        kbKdcPanel.add(kbKdcNameLabel, constraints);
        constraints = new GridBagConstraintsCreator(1, 1, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 5), 150, 3);
        kbKdcPanel.add(kdcNameField, constraints);
        kdcNameField.setMaximumSize(new Dimension(150, 20));
        kdcNameField.setPreferredSize(new Dimension(150, 20));
        constraints = new GridBagConstraintsCreator(0, 2, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 0), 0, 0);
        kbKdcPanel.add(kbKdcRealmLabel, constraints);
        constraints = new GridBagConstraintsCreator(1, 2, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 5), 150, 3);
        kbKdcPanel.add(kdcRealmField, constraints);
        kdcRealmField.setMaximumSize(new Dimension(150, 20));
        kdcRealmField.setPreferredSize(new Dimension(150, 20));
        constraints = new GridBagConstraintsCreator(0, 3, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 0, 0), 0, 0);
        kbKdcPanel.add(kbClockSkewLabel, constraints);
        constraints = new GridBagConstraintsCreator(1, 3, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 0), 50, 0);
        kbKdcPanel.add(clockSkewField, constraints);
        clockSkewField.setMaximumSize(new Dimension(50, 20));
        clockSkewField.setPreferredSize(new Dimension(50, 20));
        constraints = new GridBagConstraintsCreator(1, 3, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 140, 5, 5), 0, 0);
        kbKdcPanel.add(clockSkewUnitCombo, constraints);
        constraints = new GridBagConstraintsCreator(0, 4, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 0), 0, 0);
        kbKdcPanel.add(kbTicketLabel, constraints);
        constraints = new GridBagConstraintsCreator(1, 4, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 0), 50, 0);
        kbKdcPanel.add(ticketLifetimeField, constraints);
        ticketLifetimeField.setMaximumSize(new Dimension(50, 20));
        ticketLifetimeField.setPreferredSize(new Dimension(50, 20));
        constraints = new GridBagConstraintsCreator(1, 4, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 140, 5, 5), 0, 0);
        kbKdcPanel.add(ticketUnitCombo, constraints);
        constraints = new GridBagConstraintsCreator(0, 0, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(0, 10, 0, 0), 0, 0);
        kbPasswordPanel.add(kbPasswordLabel, constraints);
        constraints = new GridBagConstraintsCreator(0, 1, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(0, 10, 0, 5), 0, 3);
        kbPasswordPanel.add(kbPasswordField, constraints);
        constraints = new GridBagConstraintsCreator(0, 2, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 0, 0), 0, 0);
        kbPasswordPanel.add(kbPassConfirmLabel, constraints);
        constraints = new GridBagConstraintsCreator(0, 3, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(0, 10, 0, 5), 0, 3);
        kbPasswordPanel.add(kbConfirmPasswordField, constraints);
        confirmKbPasswordButton.setFocusPainted(false);
        constraints = new GridBagConstraintsCreator(0, 4, 1, 1, 0.0D, 0.0D, 14, 0, new Insets(10, 0, 5, 10), 0, 0);
        kbPasswordPanel.add(confirmKbPasswordButton, constraints);
        constraints = new GridBagConstraintsCreator(0, 0, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(10, 10, 5, 0), 0, 0);
        kbCredPanel.add(kbPrincipalLabel, constraints);
        kerberosPrincipalField.setEditable(false);
        border = BorderFactory.createEmptyBorder();
        kerberosPrincipalField.setBorder(border);
        constraints = new GridBagConstraintsCreator(0, 0, 1, 1, 0.0D, 0.0D, 17, 2, new Insets(10, 120, 5, 5), 0, 0);
        kbCredPanel.add(kerberosPrincipalField, constraints);
        // A read-only monospaced table of 5 rows by 10 columns inside a scroll pane.
        // loadKerberosFields clears it and appends the same three header lines again on every
        // read, so the header text must be kept the same in both places.
        credentialsArea.setEditable(false);
        credentialsArea.setRows(5);
        credentialsArea.setColumns(10);
        credentialsArea.setCaretPosition(0);
        credentialsArea.setEditable(false);
        credentialsArea.setFont(new Font("Courier", Font.BOLD, 12));
        credentialsArea.append("Service Principle          Valid Starting       Expiration\n");
        credentialsArea.append("                           Date      Time       Date       Time\n");
        credentialsArea.append("-------------------------------------------------------------------\n");
        constraints = new GridBagConstraintsCreator(0, 1, 1, 1, 1.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 5), 410, 0);
        kbCredPanel.add(new JScrollPane(credentialsArea), constraints);
        kbMessageField.setEditable(false);
        border = BorderFactory.createEmptyBorder();
        kbMessageField.setBorder(border);
        constraints = new GridBagConstraintsCreator(0, 0, 1, 1, 0.0D, 0.0D, 16, 0, new Insets(10, 0, 5, 10), 0, 0);
        kbButtonPanel.add(kbMessageField, constraints);
        getKbValuesButton.setFocusPainted(false);
        // Kerberos Send starts disabled and is enabled only by a successful read in the
        // getKbValuesButton branch.
        sendKbButton.setEnabled(false);
        // Overwrites the colour taken from sendGeneralButton earlier in this method; both stop
        // branches restore this value.
        defaultButtonColor = sendKbButton.getBackground();
        sendKbButton.setFocusPainted(false);
        // Plays the same start/stop role as "send" on the general button: it becomes "stop" while
        // the Kerberos thread runs.
        sendKbButton.setActionCommand("sendKbData");
        constraints = new GridBagConstraintsCreator(1, 0, 1, 1, 0.0D, 0.0D, 14, 0, new Insets(5, 0, 5, 85), 0, 0);
        kbButtonPanel.add(getKbValuesButton, constraints);
        constraints = new GridBagConstraintsCreator(1, 0, 1, 1, 0.0D, 0.0D, 14, 0, new Insets(5, 0, 5, 5), 0, 0);
        kbButtonPanel.add(sendKbButton, constraints);
        // The Kerberos sub-tabs appear in this order: server status, KDC, password, credentials.
        kbTabs.add(kbPsPanel, strings.getTitle("kbPSTab"));
        kbTabs.add(kbKdcPanel, strings.getTitle("kbKDCTab"));
        kbTabs.add(kbPasswordPanel, strings.getTitle("kbPasswordTab"));
        kbTabs.add(kbCredPanel, strings.getTitle("kbCredTab"));
        constraints = new GridBagConstraintsCreator(0, 0, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(0, 10, 0, 0), 0, 0);
        kerberosPanel.add(kbTabs, constraints);
        constraints = new GridBagConstraintsCreator(0, 1, 1, 1, 0.0D, 0.0D, 14, 0, new Insets(5, 0, 5, 5), 0, 0);
        kerberosPanel.add(kbButtonPanel, constraints);
        constraints = new GridBagConstraintsCreator(0, 0, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(0, 10, 0, 0), 0, 0);
        leapPanel.add(leapUserNameLabel, constraints);
        constraints = new GridBagConstraintsCreator(0, 1, 1, 1, 0.0D, 0.0D, 17, 2, new Insets(0, 10, 0, 5), 0, 3);
        leapPanel.add(leapUserNameField, constraints);
        constraints = new GridBagConstraintsCreator(0, 2, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(10, 10, 0, 0), 0, 0);
        leapPanel.add(leapPasswordLabel, constraints);
        constraints = new GridBagConstraintsCreator(0, 3, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(0, 10, 0, 5), 0, 3);
        leapPanel.add(leapPasswordField, constraints);
        constraints = new GridBagConstraintsCreator(0, 4, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 10, 0, 0), 0, 0);
        leapPanel.add(leapConfirmLabel, constraints);
        constraints = new GridBagConstraintsCreator(0, 5, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(0, 10, 0, 5), 0, 3);
        leapPanel.add(leapConfirmField, constraints);
        confirmLeapButton.setFocusPainted(false);
        constraints = new GridBagConstraintsCreator(0, 6, 1, 1, 0.0D, 0.0D, 14, 0, new Insets(10, 0, 5, 10), 0, 0);
        leapPanel.add(confirmLeapButton, constraints);
        resetGeneralFields();
        mainTabs.add(generalPanel, strings.getTitle("generalTab"));
        mainTabs.add(webPanel, strings.getTitle("WEBTab"));
        // The Kerberos tab is added only when ProductFrame.OEMCfgID is not 1. Its widgets and
        // listeners are created either way; only the tab itself is left out.
        if (ProductFrame.OEMCfgID != 1) {
            mainTabs.add(kerberosPanel, strings.getTitle("kerberosTab"));
        }
        mainTabs.add(leapPanel, strings.getTitle("LEAPTab"));
        mainTabs.setSelectedIndex(0);
        addToContentPanel(mainTabs, "Center");
        // Update starts disabled. A successful WEP send, WEP disable or mobile-IP send enables it,
        // and a confirmed update disables it again.
        super.setButtonEnabled("update", false);
        // Every control reports to this dialog. actionPerformed tells them apart by source, and an
        // event that matches no branch hides the dialog.
        sendWepButton.addActionListener(this);
        disableWepButton.addActionListener(this);
        clearWepButton.addActionListener(this);
        getWepValuesButton.addActionListener(this);
        sendGeneralButton.addActionListener(this);
        getGeneralValuesButton.addActionListener(this);
        networkModeCombo.addActionListener(this);
        mobileIpCheckBox.addActionListener(this);
        sendMobileButton.addActionListener(this);
        sendKbButton.addActionListener(this);
        getKbValuesButton.addActionListener(this);
        enableButton.addActionListener(this);
        confirmKbPasswordButton.addActionListener(this);
        confirmLeapButton.addActionListener(this);
    }

    public String getEssid() {
        return essidField.getText();
    }

    public void setEssid(String s) {
        essidField.setText(s);
    }

    /**
     * Updates the display field and the wirelessStatus string together, so isWirelessEnabled
     * always agrees with what is shown. loadWirelessValues calls it with the properties'
     * WEP-enabled flag.
     */
    public void setWirelessEnabled(boolean enabled) {
        if (enabled) {
            wirelessStatus = "Enabled";
        } else {
            wirelessStatus = "Disabled";
        }
        wirelessStatusField.setText(wirelessStatus);
    }

    public boolean isWirelessEnabled() {
        return wirelessStatus.equals("Enabled");
    }

    /**
     * Every network call in this class addresses the printer through this value. It is read from
     * the properties on each call rather than cached, so a changed address in the properties
     * redirects later calls.
     */
    public String getPrinterIpAddress() {
        return printerProperties.getIpAddress();
    }

    /**
     * Intentionally empty: showing the dialog loads nothing, and values appear only after a
     * get-values button is pressed.
     */
    public void onDisplay() {
    }

    /**
     * Blanks all four key fields. It also resets key slots 0 to 3 to an empty hex key on the
     * PrinterProperties that ProductFrame.getPdb() returns for this printer's address, looked up
     * afresh on each of the four iterations. The slots are 0-based here, while the key fields are
     * numbered 1 to 4.
     */
    private void clearWepKeys() {
        wepKey1Field.setText("");
        wepKey2Field.setText("");
        wepKey3Field.setText("");
        wepKey4Field.setText("");
        for (int i = 0; i < 4; i++) {
            ProductFrame.getPdb().findPrinterProperties(getPrinterIpAddress()).setWEPKey(i, "", "Hex");
        }
    }

    /**
     * Decides whether key field i holds user input rather than a placeholder. Empty text, any text
     * containing "WEP key" and the exact disabled message all count as no key. Any index other
     * than 1 to 4 checks key 1's field. Example: after a read reports a 40-bit key, field 2 shows
     * "WEP key set - 40 bit encryption detected", so key 2 returns false.
     */
    private boolean isWepKeyValid(int i) {
        String s = "";
        boolean keyValid = true;
        switch (i) {
            case 1:
                s = wepKey1Field.getText();
                break;
            case 2:
                s = wepKey2Field.getText();
                break;
            case 3:
                s = wepKey3Field.getText();
                break;
            case 4:
                s = wepKey4Field.getText();
                break;
            default:
                s = wepKey1Field.getText();
                break;
        }
        if (s.equals("") || s.indexOf("WEP key") >= 0 || s.equals("WEP Encryption is disabled")) {
            keyValid = false;
        }
        return keyValid;
    }

    // ASCII keys must be 5 or 13 characters, hex keys 10 or 26 hex digits.
    private boolean applyWepKey(int i) throws WepKeyException {
        boolean accepted = false;
        String s = "";
        switch (i) {
            case 1:
                s = wepKey1Field.getText();
                if (isWepKeyValid(i)) {
                    if (key1FormatGroup.getSelection().getActionCommand().equals("Ascii")) {
                        // Because 5 and 13 differ, the two inequalities cannot both be false. The
                        // XOR is therefore true only when the length is 5 or 13. Example: length 7
                        // gives true ^ true = false, negated to true, so the method throws with
                        // "Length=7". Length 13 gives true ^ false = true and passes.
                        if (!((s.length() != 5) ^ (s.length() != 13))) {
                            throw new WepKeyException("Ascii Length Error Length=" + Integer.toString(s.length()));
                        }
                        printerProperties.setWEPKey(i - 1, s, "Ascii");
                        accepted = true;
                    } else {
                        // Same test for 10 or 26 characters. Length 26 gives true ^ false = true
                        // and passes; length 12 throws "Hex Length Error Length=12".
                        if (!((s.length() != 10) ^ (s.length() != 26))) {
                            throw new WepKeyException("Hex Length Error Length=" + Integer.toString(s.length()));
                        }
                        try {
                            // Each character is parsed alone in radix 16, so only 0-9, a-f and A-F
                            // pass. A lone sign or any other character raises
                            // NumberFormatException, which is rethrown as the content error.
                            for (int i1 = 0; i1 < s.length(); i1++) {
                                Integer.parseInt(String.valueOf(s.charAt(i1)), 16);
                            }

                        } catch (NumberFormatException e) {
                            throw new WepKeyException("Hex Content Error");
                        }
                        printerProperties.setWEPKey(i - 1, s, "Hex");
                        accepted = true;
                    }
                } else {
                    // For a field holding a placeholder or nothing, the slot is set to an empty
                    // hex key, replacing whatever printerProperties held there.
                    accepted = true;
                    printerProperties.setWEPKey(i - 1, "", "Hex");
                }
                break;

            // Keys 2 to 4 repeat the key-1 logic with their own field and format group. A change
            // to the length or content rules has to be made in all four cases.
            case 2:
                s = wepKey2Field.getText();
                if (isWepKeyValid(i)) {
                    if (key2FormatGroup.getSelection().getActionCommand().equals("Ascii")) {
                        if (!((s.length() != 5) ^ (s.length() != 13))) {
                            throw new WepKeyException("Ascii Length Error Length=" + Integer.toString(s.length()));
                        }
                        printerProperties.setWEPKey(i - 1, s, "Ascii");
                        accepted = true;
                    } else {
                        if (!((s.length() != 10) ^ (s.length() != 26))) {
                            throw new WepKeyException("Hex Length Error Length=" + Integer.toString(s.length()));
                        }
                        try {
                            for (int j = 0; j < s.length(); j++) {
                                Integer.parseInt(String.valueOf(s.charAt(j)), 16);
                            }

                        } catch (NumberFormatException e) {
                            throw new WepKeyException("Hex Content Error");
                        }
                        printerProperties.setWEPKey(i - 1, s, "Hex");
                        accepted = true;
                    }
                } else {
                    accepted = true;
                    printerProperties.setWEPKey(i - 1, "", "Hex");
                }
                break;

            case 3:
                s = wepKey3Field.getText();
                if (isWepKeyValid(i)) {
                    if (key3FormatGroup.getSelection().getActionCommand().equals("Ascii")) {
                        if (!((s.length() != 5) ^ (s.length() != 13))) {
                            throw new WepKeyException("Ascii Length Error Length=" + Integer.toString(s.length()));
                        }
                        printerProperties.setWEPKey(i - 1, s, "Ascii");
                        accepted = true;
                    } else {
                        if (!((s.length() != 10) ^ (s.length() != 26))) {
                            throw new WepKeyException("Hex Length Error Length=" + Integer.toString(s.length()));
                        }
                        try {
                            for (int k = 0; k < s.length(); k++) {
                                Integer.parseInt(String.valueOf(s.charAt(k)), 16);
                            }

                        } catch (NumberFormatException e) {
                            throw new WepKeyException("Hex Content Error");
                        }
                        printerProperties.setWEPKey(i - 1, s, "Hex");
                        accepted = true;
                    }
                } else {
                    accepted = true;
                    printerProperties.setWEPKey(i - 1, "", "Hex");
                }
                break;

            case 4:
                s = wepKey4Field.getText();
                if (isWepKeyValid(i)) {
                    if (key4FormatGroup.getSelection().getActionCommand().equals("Ascii")) {
                        if (!((s.length() != 5) ^ (s.length() != 13))) {
                            throw new WepKeyException("Ascii Length Error Length=" + Integer.toString(s.length()));
                        }
                        printerProperties.setWEPKey(i - 1, s, "Ascii");
                        accepted = true;
                    } else {
                        if (!((s.length() != 10) ^ (s.length() != 26))) {
                            throw new WepKeyException("Hex Length Error Length=" + Integer.toString(s.length()));
                        }
                        try {
                            for (int l = 0; l < s.length(); l++) {
                                Integer.parseInt(String.valueOf(s.charAt(l)), 16);
                            }

                        } catch (NumberFormatException e) {
                            throw new WepKeyException("Hex Content Error");
                        }
                        printerProperties.setWEPKey(i - 1, s, "Hex");
                        accepted = true;
                    }
                } else {
                    accepted = true;
                    printerProperties.setWEPKey(i - 1, "", "Hex");
                }
                break;
        }
        return accepted;
    }

    /**
     * Maps keyGroup's selected action command to "1" to "4"; any other command yields "disable".
     * The WEP send passes the result to Integer.parseInt, so "disable" ends in that branch's
     * generic Exception handler with the general failure message.
     */
    private String getSelectedKeyIndex() {
        String s = "disable";
        if (keyGroup.getSelection().getActionCommand().equals("Key1")) {
            s = "1";
        } else if (keyGroup.getSelection().getActionCommand().equals("Key2")) {
            s = "2";
        } else if (keyGroup.getSelection().getActionCommand().equals("Key3")) {
            s = "3";
        } else if (keyGroup.getSelection().getActionCommand().equals("Key4")) {
            s = "4";
        }
        return s;
    }

    /**
     * Resets each of the three keyValues slots to "". The WEP send calls it before validating
     * keys.
     */
    private void clearKeyBuffer() {
        for (int i = 0; i < keyValues.length; i++) {
            keyValues[i] = "";
        }
    }

    /**
     * Rewrites all four key fields from printerProperties after a read. With WEP enabled, each
     * key's isWEPKeySet code picks a status text and radio state: 7 and 6 show the 40-bit and
     * 128-bit messages and select that key; 5 and 4 show the same messages without selecting it; 1
     * or any other code shows the not-set message. With WEP disabled, key 1 shows the disabled
     * message and keys 2 to 4 are blanked. Ends by enabling Send, Disable and Clear.
     */
    protected void refreshWepFields() {
        if (printerProperties.isWEPEnabled()) {
            // Key numbers passed to isWEPKeySet are 1-based, while setWEPKey elsewhere uses
            // 0-based slots.
            switch (printerProperties.isWEPKeySet(1)) {
                case 1:
                    wepKey1Field.setText(wepKeyNotSet);
                    key1Radio.setSelected(false);
                    break;

                case 5:
                    wepKey1Field.setText(wep40BitDetected);
                    key1Radio.setSelected(false);
                    break;

                case 4:
                    wepKey1Field.setText(wep128BitDetected);
                    key1Radio.setSelected(false);
                    break;

                case 7:
                    wepKey1Field.setText(wep40BitDetected);
                    key1Radio.setSelected(true);
                    break;

                case 6:
                    wepKey1Field.setText(wep128BitDetected);
                    key1Radio.setSelected(true);
                    break;

                default:
                    wepKey1Field.setText(wepKeyNotSet);
                    key1Radio.setSelected(false);
                    break;
            }
            switch (printerProperties.isWEPKeySet(2)) {
                case 1:
                    wepKey2Field.setText(wepKeyNotSet);
                    key2Radio.setSelected(false);
                    break;

                case 5:
                    wepKey2Field.setText(wep40BitDetected);
                    key2Radio.setSelected(false);
                    break;

                case 4:
                    wepKey2Field.setText(wep128BitDetected);
                    key2Radio.setSelected(false);
                    break;

                case 7:
                    wepKey2Field.setText(wep40BitDetected);
                    key2Radio.setSelected(true);
                    break;

                case 6:
                    wepKey2Field.setText(wep128BitDetected);
                    key2Radio.setSelected(true);
                    break;

                default:
                    wepKey2Field.setText(wepKeyNotSet);
                    key2Radio.setSelected(false);
                    break;
            }
            switch (printerProperties.isWEPKeySet(3)) {
                case 1:
                    wepKey3Field.setText(wepKeyNotSet);
                    key3Radio.setSelected(false);
                    break;

                case 5:
                    wepKey3Field.setText(wep40BitDetected);
                    key3Radio.setSelected(false);
                    break;

                case 4:
                    wepKey3Field.setText(wep128BitDetected);
                    key3Radio.setSelected(false);
                    break;

                case 7:
                    wepKey3Field.setText(wep40BitDetected);
                    key3Radio.setSelected(true);
                    break;

                case 6:
                    wepKey3Field.setText(wep128BitDetected);
                    key3Radio.setSelected(true);
                    break;

                default:
                    wepKey3Field.setText(wepKeyNotSet);
                    key3Radio.setSelected(false);
                    break;
            }
            switch (printerProperties.isWEPKeySet(4)) {
                case 1:
                    wepKey4Field.setText(wepKeyNotSet);
                    key4Radio.setSelected(false);
                    break;

                case 5:
                    wepKey4Field.setText(wep40BitDetected);
                    key4Radio.setSelected(false);
                    break;

                case 4:
                    wepKey4Field.setText(wep128BitDetected);
                    key4Radio.setSelected(false);
                    break;

                case 7:
                    wepKey4Field.setText(wep40BitDetected);
                    key4Radio.setSelected(true);
                    break;

                case 6:
                    wepKey4Field.setText(wep128BitDetected);
                    key4Radio.setSelected(true);
                    break;

                default:
                    wepKey4Field.setText(wepKeyNotSet);
                    key4Radio.setSelected(false);
                    break;
            }
        } else {
            // isWepKeyValid recognises these texts as non-keys. Pressing Send right after such a
            // read therefore stores all four slots as empty hex keys instead of sending the
            // messages.
            wepKey1Field.setText(wepDisabledMessage);
            key1Radio.setSelected(true);
            wepKey2Field.setText("");
            key2Radio.setSelected(false);
            wepKey3Field.setText("");
            key3Radio.setSelected(false);
            wepKey4Field.setText("");
            key4Radio.setSelected(false);
        }
        // This is the only place in the class that enables these three buttons.
        sendWepButton.setEnabled(true);
        disableWepButton.setEnabled(true);
        clearWepButton.setEnabled(true);
    }

    /**
     * Returns the general tab to a blank state: empty ESSID and sub-channel, status "Disabled",
     * Send disabled and infrastructure editing rules. Most combos go to their first entry, but the
     * transmit rate goes to index 4, the same index loadWirelessValues uses for rates it does not
     * recognise. The authentication combo, roaming checkbox and transmit-power field keep their
     * current values.
     */
    public void resetGeneralFields() {
        essidField.setText("");
        networkModeCombo.setSelectedIndex(0);
        subChannelField.setText("");
        setWirelessEnabled(false);
        powerModeCombo.setSelectedIndex(0);
        preambleCombo.setSelectedIndex(0);
        antennaCombo.setSelectedIndex(0);
        transRateCombo.setSelectedIndex(4);
        sendGeneralButton.setEnabled(false);
        setInfrastructureLayout();
    }

    /**
     * Copies the wireless values last loaded into printerProperties into the general tab and the
     * LEAP user name. It then applies the infrastructure or ad-hoc editing rules according to the
     * network mode. Combo indexes come straight from the properties, so a value outside a combo's
     * item range makes setSelectedIndex throw IllegalArgumentException.
     */
    private void loadWirelessValues() {
        essidField.setText(printerProperties.getSSID());
        networkModeCombo.setSelectedIndex(printerProperties.getNetworkMode());
        subChannelField.setText(printerProperties.getSubChannel());
        // The status field shows the properties' WEP-enabled flag as "Enabled" or "Disabled".
        setWirelessEnabled(printerProperties.getWEPEnabled());
        powerModeCombo.setSelectedIndex(printerProperties.getPowerMode());
        preambleCombo.setSelectedIndex(printerProperties.getPreamble());
        antennaCombo.setSelectedIndex(printerProperties.getAntennaDiversity());
        authCombo.setSelectedIndex(printerProperties.getAuthentication());
        internationalRoamingCheckBox.setSelected(printerProperties.getInternationalRoaming());
        transmitPowerField.setText(printerProperties.getTxPower());
        // Rates 0 to 3 select the combo index of the same number; any other value, including
        // negatives, selects index 4. Example: rate 7 selects index 4. saveGeneralValues stores
        // the combo index back, so an index of 4 reloads as 4 through the default branch.
        switch (printerProperties.getTxRate()) {
            case 0:
                transRateCombo.setSelectedIndex(0);
                break;

            case 1:
                transRateCombo.setSelectedIndex(1);
                break;

            case 2:
                transRateCombo.setSelectedIndex(2);
                break;

            case 3:
                transRateCombo.setSelectedIndex(3);
                break;

            default:
                transRateCombo.setSelectedIndex(4);
                break;
        }
        // Only the LEAP user name is loaded; the LEAP password fields keep whatever was typed.
        leapUserNameField.setText(printerProperties.getEAPUserName());
        // The same rule as the network-mode combo listener: mode 0 is infrastructure and every
        // other mode is ad-hoc. The repaint makes the changed editability visible at once.
        if (printerProperties.getNetworkMode() == 0) {
            setInfrastructureLayout();
            mainTabs.repaint();
        } else {
            setAdhocLayout();
            mainTabs.repaint();
        }
    }

    /**
     * Fills the Kerberos sub-tabs from the given properties. Empty clock-skew and lifetime values
     * are replaced by explanatory text in the fields themselves. Unit strings are matched
     * case-insensitively. Credentials are listed only when Kerberos is enabled and a service
     * principal exists, while the status field depends on the principal alone.
     */
    private void loadKerberosFields(PrinterProperties properties) {
        kerberosCheckBox.setSelected(properties.getKerberosEnabled());
        psNameField.setText(properties.getPSName());
        accessPointField.setText(properties.getAccessPoint());
        kerberosStatusField.setText(properties.getKerberosStatus());
        kdcNameField.setText(properties.getKDCName());
        kdcRealmField.setText(properties.getKDCRealm());
        kdcPortField.setText(properties.getKDCPort());
        String s = properties.getClockSkew();
        // The placeholder stays in the field as ordinary text; saveKerberosValues reads whatever
        // the field holds at send time.
        if (s.equals("")) {
            clockSkewField.setText("Missing Clock Skew Value");
        } else {
            clockSkewField.setText(s);
        }
        // Clock skew distinguishes only "second(s)", which selects index 0, from every other unit,
        // which selects index 1.
        if (properties.getClockSkewUnit().equalsIgnoreCase("second(s)")) {
            clockSkewUnitCombo.setSelectedIndex(0);
        } else {
            clockSkewUnitCombo.setSelectedIndex(1);
        }
        s = properties.getTicketLifetime();
        if (s.equals("")) {
            ticketLifetimeField.setText("Missing Ticket Lifetime Value");
        } else {
            ticketLifetimeField.setText(s);
        }
        String unit = properties.getTicketLifetimeUnit();
        // The lifetime units map "second(s)" to 0, "minute(s)" to 1 and "hour(s)" to 2, and any
        // other text to 3. Example: "HOUR(S)" selects index 2, and "day(s)" or an empty string
        // selects index 3.
        if (unit.equalsIgnoreCase("second(s)")) {
            ticketUnitCombo.setSelectedIndex(0);
        } else if (unit.equalsIgnoreCase("minute(s)")) {
            ticketUnitCombo.setSelectedIndex(1);
        } else if (unit.equalsIgnoreCase("hour(s)")) {
            ticketUnitCombo.setSelectedIndex(2);
        } else {
            ticketUnitCombo.setSelectedIndex(3);
        }
        s = properties.getRenewableLifetime();
        if (s.equals("")) {
            renewableLifetimeField.setText("Missing Renewable Lifetime Value");
        } else {
            renewableLifetimeField.setText(s);
        }
        unit = properties.getRenewableLifetimeUnit();
        if (unit.equalsIgnoreCase("second(s)")) {
            renewableUnitCombo.setSelectedIndex(0);
        } else if (unit.equalsIgnoreCase("minute(s)")) {
            renewableUnitCombo.setSelectedIndex(1);
        } else if (unit.equalsIgnoreCase("hour(s)")) {
            renewableUnitCombo.setSelectedIndex(2);
        } else {
            renewableUnitCombo.setSelectedIndex(3);
        }
        if (properties.getKerberosEnabled()
                && !properties.getServicePrincipal().equals("")) {
            kerberosPrincipalField.setText(properties.getPSName() + "@" + properties.getKDCRealm());
            credentialsArea.setText("");
            credentialsArea.append("Service Principle          Valid Starting       Expiration\n");
            credentialsArea.append("                           Date      Time       Date       Time\n");
            credentialsArea.append("-------------------------------------------------------------------\n");
            // The credential row joins principal, start date, start time, expiry date and expiry
            // time with fixed runs of 4, 2, 3 and 3 spaces. A principal longer than the header's
            // first column therefore pushes the later values out of line with the header.
            String credentialLine = properties.getServicePrincipal() + "    " + properties.getStartDate() + "  " + properties.getStartTime() + "   " + properties.getExpireDate() + "   " + properties.getExpireTime() + "\n";
            credentialsArea.append(credentialLine);
        } else {
            kerberosPrincipalField.setText("");
            credentialsArea.setText("");
            credentialsArea.append("Service Principle          Valid Starting       Expiration\n");
            credentialsArea.append("                           Date      Time       Date       Time\n");
            credentialsArea.append("-------------------------------------------------------------------\n");
            credentialsArea.append("Kerberos Credentials cannot be shown if Kerberos\n");
            credentialsArea.append("is disabled or not authenticated.\n");
        }
        // Shows "Authenticated" whenever a service principal is present, even when Kerberos is
        // reported disabled. In that case the credentials area still shows the disabled notice.
        if (properties.getServicePrincipal().equals("")) {
            kerberosStatusField.setText("Not Authenticated");
        } else {
            kerberosStatusField.setText("Authenticated");
        }
        mainTabs.repaint();
    }

    /**
     * Copies each editable Kerberos widget into printerProperties. Units are taken as the combo's
     * displayed text, and both password fields are copied as Strings with no match check.
     * actionPerformed calls it just before the Kerberos send thread is created.
     */
    private void saveKerberosValues() {
        printerProperties.setKerberos(kerberosCheckBox.isSelected());
        printerProperties.setClockSkew(clockSkewField.getText());
        printerProperties.setClockSkewUnit((String) clockSkewUnitCombo.getSelectedItem());
        printerProperties.setTicketLifetime(ticketLifetimeField.getText());
        printerProperties.setTicketLifetimeUnit((String) ticketUnitCombo.getSelectedItem());
        printerProperties.setRenewableLifetime(renewableLifetimeField.getText());
        printerProperties.setRenewableLifetimeUnit((String) renewableUnitCombo.getSelectedItem());
        printerProperties.setKerberosPassword(new String(kbPasswordField.getPassword()));
        printerProperties.setKbConfirmPassword(new String(kbConfirmPasswordField.getPassword()));
        printerProperties.setPSName(psNameField.getText());
        printerProperties.setKDCName(kdcNameField.getText());
        printerProperties.setKDCRealm(kdcRealmField.getText());
        printerProperties.setKDCPort(kdcPortField.getText());
    }

    /**
     * Copies the general tab, the roaming checkbox and the three LEAP fields into
     * printerProperties and returns that same object. Network mode, antenna, rate, preamble, power
     * mode and authentication are stored as combo indexes, the form that loadWirelessValues reads
     * back.
     */
    final PrinterProperties saveGeneralValues() {
        printerProperties.setSSID(essidField.getText());
        printerProperties.setNetworkMode(networkModeCombo.getSelectedIndex());
        printerProperties.setSubChannel(subChannelField.getText());
        printerProperties.setAntennaDiversity(antennaCombo.getSelectedIndex());
        printerProperties.setTxRate(transRateCombo.getSelectedIndex());
        printerProperties.setPreamble(preambleCombo.getSelectedIndex());
        printerProperties.setPowerMode(powerModeCombo.getSelectedIndex());
        printerProperties.setTransmitPower(transmitPowerField.getText());
        printerProperties.setAuthentication(authCombo.getSelectedIndex());
        printerProperties.setEAPUserName(leapUserNameField.getText());
        printerProperties.setEAPPassword(new String(leapPasswordField.getPassword()));
        printerProperties.setEAPConfirm(new String(leapConfirmField.getPassword()));
        printerProperties.setInternationalRoaming(internationalRoamingCheckBox.isSelected());
        return printerProperties;
    }

    /**
     * Writes the four mobile-IP text fields into the given object without validation and returns
     * that same object, so empty fields are stored as empty strings.
     */
    private PrinterProperties saveMobileValues(PrinterProperties properties) {
        properties.setMobileIP(mobileIpField.getText());
        properties.setMobileSecurityKey(mobileSecurityField.getText());
        properties.setRegTimeout(mobileRegTimeoutField.getText());
        properties.setDelayTime(mobileDelayField.getText());
        return properties;
    }

    /**
     * Infrastructure mode differs from ad-hoc only in keeping the sub-channel and transmit-power
     * fields read-only and the transmit-rate combo disabled.
     */
    private void setInfrastructureLayout() {
        essidField.setEditable(true);
        networkModeCombo.setEnabled(true);
        powerModeCombo.setEnabled(true);
        subChannelField.setEditable(false);
        wirelessStatusField.setEditable(false);
        antennaCombo.setEnabled(true);
        preambleCombo.setEnabled(true);
        transRateCombo.setEnabled(false);
        transmitPowerField.setEditable(false);
    }

    /**
     * Ad-hoc mode makes the sub-channel, transmit-rate and transmit-power controls editable in
     * addition to what infrastructure mode allows.
     */
    private void setAdhocLayout() {
        essidField.setEditable(true);
        networkModeCombo.setEnabled(true);
        powerModeCombo.setEnabled(true);
        subChannelField.setEditable(true);
        wirelessStatusField.setEditable(false);
        antennaCombo.setEnabled(true);
        preambleCombo.setEnabled(true);
        transRateCombo.setEnabled(true);
        transmitPowerField.setEditable(true);
    }

    /**
     * Reads the printer's interface list as user "guest" with the stored guest password, or ""
     * when that is null. Only when the result reports a wireless interface does it store a clone
     * in printerProperties, derive the wireless properties, refresh the general tab unless wepOnly
     * is set, and refresh the WEP fields. Otherwise the properties and widgets stay as they were
     * and the method returns false.
     */
    private boolean loadGuestProperties(boolean wepOnly) {
        boolean loaded = false;
        String s = "";
        if (printerProperties != null) {
            String guestPassword = printerProperties.getGuestPassword();
            if (guestPassword != null) {
                s = guestPassword;
            }
        }
        // The interface object held by printerProperties is read in place; the object stored on
        // success is a clone of it.
        ListIfc wirelessInterface = printerProperties.getlIfc();
        wirelessInterface.read(getPrinterIpAddress(), "guest", s);
        if (wirelessInterface.isWlan()) {
            printerProperties.setlIfc((ListIfc) wirelessInterface.clone());
            printerProperties.loadWirelessProperties();
            if (!wepOnly) {
                loadWirelessValues();
            }
            refreshWepFields();
            loaded = true;
        }
        return loaded;
    }

    /**
     * The single handler for ButtonDialog's buttons and every registered control. Update is
     * recognised by its action command; every other branch compares the event source. An event
     * matching no branch, such as the close button, hides the dialog. The WEP and mobile-IP sends
     * talk to the printer inside this method, on the event thread. The general and Kerberos sends
     * start threads instead.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        if (actionEvent.getActionCommand().equals("update")) {
            dialogMessage = essidChangeWarning;
            // Option type 0 is YES_NO_OPTION and message type 2 is WARNING_MESSAGE. Only a return
            // of 0, YES_OPTION, resets the printer; Update is then disabled until another send
            // succeeds.
            if (JOptionPane.showConfirmDialog(dialog, dialogMessage, strings.getTitle("updatePrinter"), 0, 2) == 0) {
                printerConnection = new PrinterTelnetConfigurator(getPrinterIpAddress(), printerProperties);
                printerConnection.resetPrinter();
                super.setButtonEnabled("update", false);
            }
        } else if (actionEvent.getSource() == networkModeCombo) {
            if (networkModeCombo.getSelectedIndex() == 0) {
                setInfrastructureLayout();
                mainTabs.repaint();
            } else {
                setAdhocLayout();
                mainTabs.repaint();
            }
        } else if (actionEvent.getSource() == sendWepButton) {
            Element element = null;
            boolean keyAccepted = false;
            // i is declared outside the loop so that the catch block knows which key failed.
            // Example: if key 3 has 7 ASCII characters, the loop stops with i = 3 and the message
            // begins "Error in Key 3".
            int i = 1;
            try {
                clearKeyBuffer();
                for (i = 1; i < 5; i++) {
                    keyAccepted = applyWepKey(i);
                }

                // keyAccepted holds only key 4's result, and that is true whenever the loop
                // finishes. This block therefore runs after any complete validation, even when all
                // four fields were empty and every slot was cleared.
                if (keyAccepted) {
                    printerProperties.setWEPEnabled(true);
                    // "disable" from getSelectedKeyIndex makes parseInt throw
                    // NumberFormatException, which lands in the generic handler below.
                    printerProperties.setSelectedWEPKey(Integer.parseInt(getSelectedKeyIndex()));
                    PrinterTelnetConfigurator configurator = new PrinterTelnetConfigurator(getPrinterIpAddress(), printerProperties);
                    element = configurator.wepPropertiesToElement();
                    String s = "";
                    // An error attribute on the element means the configurator rejected the
                    // properties. Its text becomes the dialog message, and nothing is sent.
                    if (element.getAttribute("error") == null) {
                        s = configurator.applyWepSettings(element);
                        // Only the exact result "No errors" counts as success. Any other result
                        // returns before the key fields are cleared, so the typed keys remain for
                        // another attempt.
                        if (!s.equals("No errors")) {
                            dialogMessage = "Telnet error occurred while sending the WEP keys \n to the printer. Please send the keys again.";
                            JOptionPane.showMessageDialog(dialog, dialogMessage, strings.getTitle("WEPKeysFailure"), JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        // After a successful send, the key fields and the database's key slots are
                        // blanked. The printer is then re-read with wepOnly true, so the WEP
                        // fields show its new status without reloading the general tab.
                        clearWepKeys();
                        if (loadGuestProperties(true)) {
                            dialogMessage = rebootMessage;
                            JOptionPane.showMessageDialog(dialog, dialogMessage, strings.getTitle("sendProperties"), JOptionPane.INFORMATION_MESSAGE);
                            super.setButtonEnabled("update", true);
                        } else {
                            dialogMessage = "Either this is not a wireless printer or a \n  connection to the printer cannot be obtained.";
                            JOptionPane.showMessageDialog(dialog, dialogMessage, strings.getTitle("notWirelessPrinter"), JOptionPane.ERROR_MESSAGE);
                        }
                    } else {

                        dialogMessage = element.getAttributeValue("error");
                        JOptionPane.showMessageDialog(dialog, dialogMessage, strings.getTitle("WEPKeysFailure"), JOptionPane.ERROR_MESSAGE);
                    }
                }
            } catch (WepKeyException e) {
                // The number after "=" in the exception message is the entered length. Example:
                // "Ascii Length Error Length=7" produces "You entered 7 ASCII characters".
                String message = e.getMessage();
                if (message.indexOf("Ascii Length Error") >= 0) {
                    dialogMessage =
                            "Error in Key " + Integer.toString(i) + "\n" + "You entered " + message.substring(message.indexOf("=") + 1) + " ASCII characters\n\n" + "You must enter exactly 5 characters \n" + "when you are using 40 bit encryption\n" + "or exactly 13 characters when you\n" + "are using 128 bit encryption.";
                } else if (message.indexOf("Hex Length Error") >= 0) {

                    dialogMessage =
                            "Error in Key " + Integer.toString(i) + "\n" + "You entered " + message.substring(message.indexOf("=") + 1) + " hex characters.\n\n" + "You must enter exactly 10 hex characters \n" + "when you are using 40 bit encryption or\n" + "exactly 26 hex characters when you are\n " + "using 128 bit encryption.";
                } else if (message.equals("Hex Content Error")) {
                    dialogMessage =
                            "Error in Key " + Integer.toString(i) + "\n" + "When Hex format is selected, the key value\n" + "must consists of hex numbers (0-9,A-F) only.\n" + "Please correct all characters that are not hex\n" + "or select the ASCII format.";
                }

                JOptionPane.showMessageDialog(dialog, dialogMessage, strings.getTitle("invalidWEPKeyLength"), JOptionPane.ERROR_MESSAGE);
            } catch (Exception exception) {
                // A message of exactly "No Entries" gets a prompt to enter a key; any other
                // message gets the generic failure text.
                if (exception.getMessage().equals("No Entries")) {
                    dialogMessage = "No keys were modified. Please enter at least\none key value before pressing the Send key";
                } else {
                    dialogMessage = "Error in sending WEP keys to the printer.";
                }

                JOptionPane.showMessageDialog(dialog, dialogMessage, strings.getTitle("WEPKeysFailure"), JOptionPane.ERROR_MESSAGE);
            }
        } else if (actionEvent.getSource() == disableWepButton) {
            Element wepElement = null;
            // The disable request goes through the same WEP path with WEP flagged enabled and
            // selected key 0.
            printerProperties.setWEPEnabled(true);
            printerProperties.setSelectedWEPKey(0);
            PrinterTelnetConfigurator configurator = new PrinterTelnetConfigurator(getPrinterIpAddress(), printerProperties);
            wepElement = configurator.wepPropertiesToElement();
            String wepResult = "";
            if (wepElement.getAttribute("error") == null) {
                wepResult = configurator.applyWepSettings(wepElement);
                if (!wepResult.equals("No errors")) {
                    dialogMessage = "Telnet error occurred while sending a WEP disable \n  command to the printer. Please try again.";
                    JOptionPane.showMessageDialog(dialog, dialogMessage, strings.getTitle("sendWEPDisableFailure"), JOptionPane.ERROR_MESSAGE);
                } else {
                    // The re-read's result is not checked; the reboot notice is shown and Update
                    // is enabled either way.
                    loadGuestProperties(true);
                    dialogMessage = rebootMessage;
                    JOptionPane.showMessageDialog(dialog, dialogMessage, strings.getTitle("sendProperties"), JOptionPane.INFORMATION_MESSAGE);
                    super.setButtonEnabled("update", true);
                }
            }
        } else if (actionEvent.getSource() == clearWepButton) {
            // Clearing touches only the four fields and the database's key slots; nothing is sent
            // to the printer.
            clearWepKeys();
        } else if (actionEvent.getSource() == getGeneralValuesButton || actionEvent.getSource() == getWepValuesButton) {
            // Both get-values buttons do the same full read. That read reloads the general and WEP
            // tabs and, on success, enables the general Send. It does nothing unless the
            // WIRELESS_OPTION property is set.
            if (isWirelessOption()) {
                generalMessageField.setText("");
                generalMessageField.setText(strings.getString("sendMessage"));
                if (loadGuestProperties(false)) {
                    sendGeneralButton.setEnabled(true);
                } else {
                    dialogMessage = "Either this is not a wireless printer or a \n  connection to the printer cannot be obtained.";
                    JOptionPane.showMessageDialog(dialog, dialogMessage, strings.getTitle("notWirelessPrinter"), JOptionPane.ERROR_MESSAGE);
                }
            }
        } else if (actionEvent.getSource() == getKbValuesButton) {
            String password = "";
            if (printerProperties != null) {
                String guestPassword = printerProperties.getGuestPassword();
                if (guestPassword != null) {
                    password = guestPassword;
                }
            }
            // Credentials are cleared before the read, so they stay cleared even if the read
            // fails.
            printerProperties.clearCredentials();
            ListKerberos kerberosInterface = new ListKerberos();
            if (kerberosInterface.read(getPrinterIpAddress(), "guest", password)) {
                kbMessageField.setText("");
                kbMessageField.setText(strings.getString("sendMessage"));
                sendKbButton.setEnabled(true);
                // The Kerberos reader is stored in the properties before loadKerberosValues
                // derives values from it. loadKerberosFields then copies those values into the
                // widgets.
                printerProperties.setlKb(kerberosInterface);
                printerProperties.loadKerberosValues();
                loadKerberosFields(printerProperties);
            } else {
                dialogMessage = "Either this printer does not support Kerberos\nor a connection to the printer cannot be obtained.\n";
                JOptionPane.showMessageDialog(dialog, dialogMessage, strings.getTitle("cannotRead"), JOptionPane.ERROR_MESSAGE);
            }
        } else if (actionEvent.getSource() == confirmKbPasswordButton) {
            // Both confirm buttons only compare the two password entries and report the result.
            // The passwords are stored only at send time, by saveKerberosValues for Kerberos and
            // saveGeneralValues for LEAP.
            if (!new String(kbPasswordField.getPassword()).equals(new String(kbConfirmPasswordField.getPassword()))) {
                dialogMessage = "Passwords do not match.";
                JOptionPane.showMessageDialog(dialog, dialogMessage, strings.getTitle("Confirm Password"), JOptionPane.ERROR_MESSAGE);
            } else {
                dialogMessage = "Passwords match.";
                JOptionPane.showMessageDialog(dialog, dialogMessage, strings.getTitle("Confirm Password"), JOptionPane.INFORMATION_MESSAGE);
            }
        } else if (actionEvent.getSource() == confirmLeapButton) {
            if (!new String(leapPasswordField.getPassword()).equals(new String(leapConfirmField.getPassword()))) {
                dialogMessage = "Passwords do not match.";
                JOptionPane.showMessageDialog(dialog, dialogMessage, strings.getTitle("Confirm Password"), JOptionPane.ERROR_MESSAGE);
            } else {
                dialogMessage = "Passwords match.";
                JOptionPane.showMessageDialog(dialog, dialogMessage, strings.getTitle("Confirm Password"), JOptionPane.INFORMATION_MESSAGE);
            }
        } else if (actionEvent.getSource() == mobileIpCheckBox) {
            // The checkbox switches editability of the four mobile-IP fields and the enabled state
            // of their Send button together.
            if (((JCheckBox) actionEvent.getSource()).isSelected()) {
                mobileIpField.setEditable(true);
                mobileSecurityField.setEditable(true);
                mobileRegTimeoutField.setEditable(true);
                mobileDelayField.setEditable(true);
                sendMobileButton.setEnabled(true);
            } else {
                mobileIpField.setEditable(false);
                mobileSecurityField.setEditable(false);
                mobileRegTimeoutField.setEditable(false);
                mobileDelayField.setEditable(false);
                sendMobileButton.setEnabled(false);
            }
        } else if (actionEvent.getSource() == sendMobileButton) {
            // Runs only when WIRELESS_OPTION is set. The form values are saved into the properties
            // before the configurator is built from them.
            if (isWirelessOption()) {
                printerProperties = saveMobileValues(printerProperties);
                printerConnection = new PrinterTelnetConfigurator(getPrinterIpAddress(), printerProperties);
                Element mobileIpElement = printerConnection.mobileIpPropertiesToElement(printerProperties);
                String mobileIpResult = "";
                if (mobileIpElement.getAttribute("error") == null) {
                    mobileIpResult = printerConnection.applyMobileIpSettings(mobileIpElement);
                    if (!mobileIpResult.equals("No errors")) {
                        dialogMessage = "Telnet error occurred while sending the properties \n  to the printer. Please send properties again.";
                        JOptionPane.showMessageDialog(dialog, dialogMessage, strings.getTitle("sendWirelessPropsFailure"), JOptionPane.ERROR_MESSAGE);
                    } else {
                        dialogMessage = rebootMessage;
                        JOptionPane.showMessageDialog(dialog, dialogMessage, strings.getTitle("sendProperties"), JOptionPane.INFORMATION_MESSAGE);
                        super.setButtonEnabled("update", true);
                    }
                } else {
                    dialogMessage = mobileIpElement.getAttributeValue("error");
                    JOptionPane.showMessageDialog(dialog, dialogMessage, strings.getTitle("sendWirelessPropsFailure"), JOptionPane.ERROR_MESSAGE);
                }
            }
        } else if (actionEvent.getSource() == sendGeneralButton) {
            // The button's action command tracks its state. "send" clears the abort flag, shows
            // the stop message, starts GeneralWirelessSendThread with this dialog and turns the
            // button into a red stop button. The other state sets the flag and restores the button
            // without waiting for the thread.
            if (actionEvent.getActionCommand().equals("send")) {
                generalSendAborted = false;
                // aborted is a static field of PrinterTelnetConfigurator, and the general and
                // Kerberos branches write the same flag. Starting either send therefore clears a
                // stop request made through the other.
                PrinterTelnetConfigurator.aborted = false;
                generalMessageField.setText("");
                generalMessageField.setText(strings.getString("stopMessage"));
                mainTabs.repaint();
                generalSendThread = new GeneralWirelessSendThread(this);
                generalSendThread.start();
                sendGeneralButton.setText(strings.getString("stop"));
                sendGeneralButton.setBackground(Color.red);
                sendGeneralButton.setActionCommand("stop");
            } else {
                PrinterTelnetConfigurator.aborted = true;
                sendGeneralButton.setText(strings.getString("send"));
                sendGeneralButton.setBackground(defaultButtonColor);
                sendGeneralButton.setActionCommand("send");
                mainTabs.repaint();
            }
        } else if (actionEvent.getSource() == sendKbButton) {
            if (actionEvent.getActionCommand().equals("sendKbData")) {
                kbSendAborted = false;
                PrinterTelnetConfigurator.aborted = false;
                // The Kerberos form is saved into the properties before the thread is created. Get
                // Values is disabled while the send runs.
                saveKerberosValues();
                kbMessageField.setText("");
                kbMessageField.setText(strings.getString("stopMessage"));
                mainTabs.repaint();
                kbSendThread = new KerberosSendThread(this);
                kbSendThread.start();
                sendKbButton.setText(strings.getString("stop"));
                sendKbButton.setBackground(Color.red);
                sendKbButton.setActionCommand("stop");
                getKbValuesButton.setEnabled(false);
            } else {
                PrinterTelnetConfigurator.aborted = true;
                sendKbButton.setText(strings.getString("send"));
                sendKbButton.setBackground(defaultButtonColor);
                sendKbButton.setActionCommand("sendKbData");
                mainTabs.repaint();
            }
        } else {
            setVisible(false);
        }
    }

    /**
     * Carries applyWepKey's failure reason. actionPerformed matches the prefixes "Ascii Length
     * Error" and "Hex Length Error", matches "Hex Content Error" exactly, and reads the length
     * after "=". Changing these texts changes which error dialog appears.
     */
    class WepKeyException extends Exception {
        public WepKeyException() {
        }

        public WepKeyException(String s) {
            super(s);
        }
    }
}
