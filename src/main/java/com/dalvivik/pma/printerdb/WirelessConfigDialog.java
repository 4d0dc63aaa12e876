/*
 * Swing dialog that reads a wireless printer's settings by logging in as user "guest", lets the
 * user edit them on tabs for general radio settings, WEP keys, Kerberos, EAP and WPA, and sends
 * them back to the printer. Reads go through connectAsGuest or a KerberosSession, which fill the
 * shared PrinterConfig in printerProps; populateFromProperties, updateWepKeyDisplay and
 * loadKerberosCredentials then copy that object into the widgets. Sends go the other way: the
 * collect and save methods copy widgets into printerProps, a fresh PrinterNetworkConfig turns it
 * into an XML Element, and an apply call returns "No errors" on success. Successful sends enable
 * the Update button, whose handler asks for confirmation and calls resetPrinter. Wireless and
 * Kerberos sends run on their own threads and are stopped through the static
 * PrinterNetworkConfig.aborted flag.
 */
package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.components.PrinterNetworkConfig;
import com.dalvivik.pma.components.PrinterAuthSession;
import com.dalvivik.pma.components.KerberosSession;
import com.dalvivik.pma.event.PrinterConfig;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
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
 * Dialog for configuring the properties of a wireless network printer.
 */
public class WirelessConfigDialog extends BaseDialog {

    /**
     * Every label, tab title and combo item list comes from this bundle. Several combo indices are
     * written straight into printerProps, so the order of a token list decides which value the
     * printer gets; reordering the tokens changes what a stored index means.
     */
    ResourceUiFactory resources = new ResourceUiFactory('e', "com.dalvivik.pma.resources.Maint");

    public static final byte STATUS_NONE    = 0;
    public static final byte STATUS_ONE     = 1;
    public static final byte STATUS_TWO     = 2;
    public static final byte STATUS_THREE   = 3;
    public static final byte STATUS_FOUR    = 4;
    public static final byte STATUS_FIVE    = 5;
    public static final byte STATUS_SIX     = 6;
    public static final byte STATUS_SEVEN   = 7;
    public static final byte STATUS_EIGHT   = 8;

    public static final byte ENCRYPTION_NONE = 0;
    public static final byte ENCRYPTION_WEP40 = 1;
    public static final byte ENCRYPTION_WEP128 = 2;

    /**
     * Only updateWepKeyDisplay reads these, one value per key slot from getKeyFlags. In the
     * mapping the set states 0x04 to 0x07 all carry 0x04, the selected ones also carry 0x02, and
     * the 40-bit ones also carry 0x01; 0x00 and 0x01 both show "not set", and any other value
     * falls to the switch default, which also shows "not set".
     */
    private static final byte KEY_STATE_EMPTY               = 0x00;
    private static final byte KEY_STATE_EMPTY_ALT           = 0x01;
    private static final byte KEY_STATE_128BIT_UNSELECTED   = 0x04;
    private static final byte KEY_STATE_40BIT_UNSELECTED    = 0x05;
    private static final byte KEY_STATE_128BIT_SELECTED     = 0x06;
    private static final byte KEY_STATE_40BIT_SELECTED      = 0x07;

    /**
     * Supplies the owner frame for the BaseDialog constructor and the frame that populate centres
     * the dialog against.
     */
    PrinterDataBase printerDatabase = null;
    boolean valid = false;
    /**
     * Holds this dialog so that JOptionPane calls can name it as parent, including inside the
     * anonymous Thread subclasses further down, where a plain this would refer to the thread.
     */
    JDialog dialog = null;

    /**
     * The top-level tabs. initChoicesAndTabs and populateFromProperties look tabs up by their
     * resource title, so those titles must stay unique and must match what initComponents adds.
     */
    JTabbedPane mainTabs = new JTabbedPane();
    JTabbedPane kerberosTabs = new JTabbedPane();
    JPanel generalPanel = new JPanel(new GridBagLayout());
    JPanel kerberosPanel = new JPanel(new GridBagLayout());
    JPanel spacerPanel = new JPanel();
    JPanel passwordPanel = new JPanel(new GridBagLayout());
    JPanel kerberosButtonPanel = new JPanel(new GridBagLayout());
    JPanel psPanel = new JPanel(new GridBagLayout());
    JPanel kdcPanel = new JPanel(new GridBagLayout());
    JPanel credPanel = new JPanel(new GridBagLayout());
    JPanel webPanel = new JPanel(new GridBagLayout());
    JPanel mobileIpPanel = new JPanel(new GridBagLayout());
    JPanel unusedPanel = new JPanel(new GridBagLayout());
    JPanel eapPanel = new JPanel(new GridBagLayout());
    JPanel gridPanel = new JPanel(new GridLayout());
    JPanel wpaPanel = new JPanel(new GridBagLayout());

    /**
     * Several buttons share the "send" or "getValues" label; actionPerformed tells them apart by
     * event source, never by text, so labels can be changed freely.
     */
    JButton sendWepButton = new JButton(resources.getLabel("send"));
    JButton disableWepButton = new JButton(resources.getLabel("disableWEP"));
    JButton clearWepButton = new JButton(resources.getLabel("clear"));
    JButton getWepValuesButton = new JButton(resources.getLabel("getValues"));
    JButton sendWirelessButton = new JButton(resources.getLabel("send"));
    JButton getWirelessValuesButton = new JButton(resources.getLabel("getValues"));
    JButton sendMobileIpButton = new JButton(resources.getLabel("send"));
    JButton sendSpareButton = new JButton(resources.getLabel("send"));
    JButton sendKerberosButton = new JButton(resources.getLabel("send"));
    JButton getKerberosValuesButton = new JButton(resources.getLabel("getValues"));
    JButton enableButton = new JButton(resources.getLabel("enable"));
    JButton confirmPasswordButton = new JButton(resources.getLabel("confirm"));
    JButton confirmEapPasswordButton = new JButton(resources.getLabel("confirm"));
    JButton confirmPassphraseButton = new JButton(resources.getLabel("confirm"));

    JTextField ssidField = new JTextField();
    JTextField wirelessEnabledField = new JTextField();
    JTextField channelField = new JTextField();
    JTextField mobileHomeAddressField = new JTextField();
    JTextField mobileSecurityField = new JTextField();
    JTextField mobileRegTimeoutField = new JTextField();
    JTextField mobileDelayTimeField = new JTextField();
    JTextField spareTextField1 = new JTextField();
    JTextField spareTextField2 = new JTextField();
    JTextField spareTextField3 = new JTextField();
    JTextField spareTextField4 = new JTextField();
    JTextField spareTextField5 = new JTextField();
    JTextField transPowerField = new JTextField();
    /**
     * Starts with the stopMessage text, but populate replaces it with readMessage once layout is
     * done; the wireless send thread later switches it between the stop and send messages.
     */
    JTextField statusMessageField = new JTextField(resources.getLabel("stopMessage"));
    JPasswordField kerberosPasswordField = new JPasswordField(40);
    JPasswordField kerberosConfirmPasswordField = new JPasswordField(40);
    JTextField clockSkewField = new JTextField();
    JTextField ticketLifetimeField = new JTextField();
    JTextField renewableLifetimeField = new JTextField();
    JTextField credStatusField = new JTextField();
    JTextField kdcNameField = new JTextField();
    JTextField kdcRealmField = new JTextField();
    JTextField kdcPortField = new JTextField();
    JTextField psNameField = new JTextField();
    JTextField principalNameField = new JTextField();
    /**
     * Status line under the Kerberos sub-tabs; the Kerberos read and send paths rewrite it with
     * the send, stop or read message.
     */
    JTextField kerberosMessageField = new JTextField(resources.getLabel("readMessage"));
    JTextField credPrincipalField = new JTextField();
    JTextField leapUserNameField = new JTextField();
    JPasswordField leapPasswordField = new JPasswordField(40);
    JPasswordField leapConfirmField = new JPasswordField(40);
    JPasswordField passPhraseField = new JPasswordField(40);
    JPasswordField passPhraseConfirmField = new JPasswordField(40);

    /**
     * Read-only table of Kerberos service principal credentials; loadKerberosCredentials rebuilds
     * its text on every Kerberos read.
     */
    JTextArea credTextArea = new JTextArea();

    JCheckBox mobileIpCheckBox = new JCheckBox(resources.getLabel("mobileIPEnable"));
    JCheckBox kerberosEnableBox = new JCheckBox(resources.getLabel("kerberosEnable"));
    JCheckBox internationalRoamingBox = new JCheckBox(resources.getLabel("internationalRoaming"));

    JLabel wepHelpLabel1 = new JLabel(resources.getLabel("wepHelpLine1"));
    JLabel wepHelpLabel2 = new JLabel(resources.getLabel("wepHelpLine2"));
    JLabel wepHelpLabel3 = new JLabel(resources.getLabel("wepHelpLine3"));
    JLabel wepHelpLabel4 = new JLabel(resources.getLabel("wepHelpLine4"));
    JLabel ssidLabel = new JLabel(resources.getLabel("SSID"));
    JLabel networkModeLabel = new JLabel(resources.getLabel("networkMode"));
    JLabel transmissionLabel = new JLabel(resources.getLabel("transmission"));
    JLabel antennaDivLabel = new JLabel(resources.getLabel("antennaDiv"));
    JLabel subChannelLabel = new JLabel(resources.getLabel("subChannel"));
    JLabel wepEncryptionLabel1 = new JLabel(resources.getLabel("wepEncryption"));
    JLabel wepEncryptionLabel2 = new JLabel(resources.getLabel("wepEncryption"));
    JLabel wepEncryptionLabel3 = new JLabel(resources.getLabel("wepEncryption"));
    JLabel wepEncryptionLabel4 = new JLabel(resources.getLabel("wepEncryption"));
    JLabel wepEnabledLabel = new JLabel(resources.getLabel("wepEnabled"));
    JLabel wepDisabledLabel = new JLabel(resources.getLabel("wepDisabled"));
    JLabel powerSaverModeLabel = new JLabel(resources.getLabel("powerSaverMode"));
    JLabel authenticationLabel = new JLabel(resources.getLabel("authentication"));
    JLabel transPowerLabel = new JLabel(resources.getLabel("transPower"));
    JLabel preambleLabel = new JLabel(resources.getLabel("preamble"));
    JLabel profileLabel = new JLabel(resources.getLabel("profile"));
    JLabel mobileIpLabel = new JLabel(resources.getLabel("mobileIP"));
    JLabel mobileSecurityLabel = new JLabel(resources.getLabel("mobileSecurity"));
    JLabel mobileRegTimeoutLabel = new JLabel(resources.getLabel("mobileRegTimeout"));
    JLabel mobileDelayTimeLabel = new JLabel(resources.getLabel("mobileDelayTime"));
    JLabel batteryVoltageLabel = new JLabel(resources.getLabel("batteryVoltage"));
    JLabel batteryCurrentLabel = new JLabel(resources.getLabel("batteryCurrent"));
    JLabel batteryConsumedLabel = new JLabel(resources.getLabel("batteryConsumed"));
    JLabel batteryChargeLabel = new JLabel(resources.getLabel("batteryCharge"));
    JLabel batteryTimeRemainingLabel = new JLabel(resources.getLabel("batteryTimeRemaining"));
    JLabel batteryAmpRatingLabel = new JLabel(resources.getLabel("batteryAmpRating"));
    JLabel kbPasswordLabel = new JLabel(resources.getLabel("kbPassword"));
    JLabel kbPassConfirmLabel = new JLabel(resources.getLabel("kbPassConfirm"));
    JLabel kbClockSkewLabel = new JLabel(resources.getLabel("kbClockSkew"));
    JLabel kbCSUnitLabel = new JLabel(resources.getLabel("kbCSUnit"));
    JLabel kbUnitsLabel1 = new JLabel(resources.getLabel("kbUnits"));
    JLabel kbUnitsLabel2 = new JLabel(resources.getLabel("kbUnits"));
    JLabel kbUnitsLabel3 = new JLabel(resources.getLabel("kbUnits"));

    JLabel kbTicketLabel = new JLabel(resources.getLabel("kbTicket"));
    JLabel kbRenewLabel = new JLabel(resources.getLabel("kbRenew"));
    JLabel kbKDCNameLabel = new JLabel(resources.getLabel("kbKDCName"));
    JLabel kbKDCRealmLabel = new JLabel(resources.getLabel("kbKDCRealm"));
    JLabel kbKDCPortLabel = new JLabel(resources.getLabel("kbKDCPort"));
    JLabel kbPSNameLabel = new JLabel(resources.getLabel("kbPSName"));
    JLabel kbPrincipalNameLabel = new JLabel(resources.getLabel("kbPrincipalName"));
    JLabel kbSrvPrincipalLabel = new JLabel(resources.getLabel("kbSrvPrincipal"));
    JLabel kbSrvDateTimeLabel = new JLabel(resources.getLabel("kbSrvDateTime"));
    JLabel kbSrvStartExpireLabel = new JLabel(resources.getLabel("kbSrvStartExpire"));
    JLabel kbPSvrStatusLabel = new JLabel(resources.getLabel("kbPSvrStatus"));
    JLabel printerSettingsLabel = new JLabel(resources.getLabel("printerSettings"));
    JLabel sendMsgLabel1 = new JLabel(resources.getLabel("sendMsg"));
    JLabel sendMsgLabel2 = new JLabel(resources.getLabel("sendMsg"));
    JLabel eapLabel = new JLabel(resources.getLabel("eap"));
    JLabel leapUserNameLabel = new JLabel(resources.getLabel("leapUserName"));
    JLabel leapPasswordLabel = new JLabel(resources.getLabel("leapPassword"));
    JLabel leapConfirmLabel = new JLabel(resources.getLabel("leapConfirm"));
    JLabel wpaNameLabel = new JLabel(resources.getLabel("wpaName"));
    JLabel wpaLabel = new JLabel(resources.getLabel("wpa"));
    JLabel cipherLabel = new JLabel(resources.getLabel("cipher"));
    JLabel passPhraseLabel = new JLabel(resources.getLabel("passPhrase"));
    JLabel passPhraseConfirmLabel = new JLabel(resources.getLabel("passPhraseConfirm"));

    /**
     * Shown after each successful WEP, WEP-disable, mobile IP, wireless or Kerberos send, at the
     * same time as the Update button is enabled.
     */
    private static final String rebootNotice =
        "In order for the new property values to take effect, the\n" +
        "printer must be rebooted.  This can be done by pressing\n" +
        "the 'Update' button below and waiting approximately 1\n" +
        "minute to access the printer, while it is rebooting.\n";

    /**
     * Shown in the yes/no prompt of the Update button; only a Yes answer goes on to reset the
     * printer.
     */
    private static final String ssidChangeNotice =
        "If the SSID has been changed, the wireless settings,\n" +
        "especially the security settings, must match the\n" +
        "Access Point's settings in order for them to communicate.\n" +
        "This must be done before the printer is rebooted.\n\n" +
        "Do you want to continue?\n";

    /**
     * All three key status messages contain the substring "WEP key", which hasWepKeyText uses to
     * tell a displayed status line from a key the user typed; rewording them without that
     * substring would make applyWepKey treat the message as a key.
     */
    private static final String wepKey40BitMessage =
        "WEP key set - 40 bit encryption detected";
    private static final String wepKey128BitMessage =
        "WEP key set - 128 bit encryption detected";
    private static final String wepKeyNotSetMessage =
        "WEP key is not set";
    /**
     * This message lacks the "WEP key" substring, so hasWepKeyText has to test for it by equality
     * instead.
     */
    private static final String wepDisabledMessage =
        "WEP Encryption is disabled";
    /**
     * The selected index of each of these combos, not its text, is what the collect methods store,
     * except the Kerberos unit combos, whose selected item string is stored.
     */
    JComboBox networkModeCombo = new JComboBox<>(resources.getTokens("networkMode"));
    JComboBox transRateCombo = new JComboBox<>(resources.getTokens("transRate"));
    JComboBox antennaCombo = new JComboBox<>(resources.getTokens("antenna"));
    JComboBox preambleLengthCombo = new JComboBox<>(resources.getTokens("preambleLength"));
    JComboBox profileCombo = new JComboBox<>(resources.getTokens("profile"));
    JComboBox pmmCombo = new JComboBox<>(resources.getTokens("pmm"));
    JComboBox authChoicesCombo = new JComboBox<>(resources.getTokens("authChoices"));
    JComboBox ampHourRatingCombo = new JComboBox<>(resources.getTokens("ampHourRating"));
    JComboBox clockSkewUnitCombo = new JComboBox<>(resources.getTokens("kbCBClockSkew"));
    JComboBox ticketLifetimeUnitCombo = new JComboBox<>(resources.getTokens("kbCBLifetime"));
    JComboBox renewableLifetimeUnitCombo = new JComboBox<>(resources.getTokens("kbCBLifetime"));
    JComboBox eapCombo = new JComboBox<>(resources.getTokens("eapChoices"));
    JComboBox wpaCombo = new JComboBox<>(resources.getTokens("wpaChoices"));
    JComboBox wpaCipherCombo = new JComboBox<>(resources.getTokens("wpaCipher"));
    /**
     * keyGroup lets exactly one of the four keys be the selected transmit key; each asciiHexGroup
     * holds the ASCII/hex format choice for one key row.
     */
    ButtonGroup keyGroup = new ButtonGroup();
    ButtonGroup asciiHexGroup1 = new ButtonGroup();
    ButtonGroup asciiHexGroup2 = new ButtonGroup();
    ButtonGroup asciiHexGroup3 = new ButtonGroup();
    ButtonGroup asciiHexGroup4 = new ButtonGroup();
    JRadioButton key1Radio = new JRadioButton(resources.getLabel("rbkey1"));
    JRadioButton key2Radio = new JRadioButton(resources.getLabel("rbkey2"));
    JRadioButton key3Radio = new JRadioButton(resources.getLabel("rbkey3"));
    JRadioButton key4Radio = new JRadioButton(resources.getLabel("rbkey4"));
    JRadioButton ascii1Radio = new JRadioButton(resources.getLabel("rbAscii"));
    JRadioButton hex1Radio = new JRadioButton(resources.getLabel("rbHex"));
    JRadioButton ascii2Radio = new JRadioButton(resources.getLabel("rbAscii"));
    JRadioButton hex2Radio = new JRadioButton(resources.getLabel("rbHex"));
    JRadioButton ascii3Radio = new JRadioButton(resources.getLabel("rbAscii"));
    JRadioButton hex3Radio = new JRadioButton(resources.getLabel("rbHex"));
    JRadioButton ascii4Radio = new JRadioButton(resources.getLabel("rbAscii"));
    JRadioButton hex4Radio = new JRadioButton(resources.getLabel("rbHex"));
    /**
     * These stay null until buildWepKeyPanel runs inside initComponents, so every method that
     * reads or writes a key field needs populate to have run first.
     */
    JTextField key1Field = null;
    JTextField key2Field = null;
    JTextField key3Field = null;
    JTextField key4Field = null;
    Box wepBox = null;
    Box spareBox = null;

    /**
     * The one configuration object that reads fill and sends drain; nearly every method of the
     * dialog reads or writes it.
     */
    PrinterConfig printerProps;
    /**
     * Mirrors the value passed to setWirelessEnabled as the string "Enabled" or "Disabled";
     * isWirelessEnabled compares against the same literal.
     */
    public String wirelessStatus = "";

    /**
     * Reset to three empty strings by clearKeyBuffer at the start of every WEP send.
     */
    String[] keyBuffer = new String[3];
    boolean initialized = true;
    /**
     * Captured before any send turns a button red, so the send threads and stop branches can
     * restore the normal colour afterwards.
     */
    private Color defaultButtonColor;
    /**
     * Loop guards for the two send threads; each thread sets its flag true after one pass and back
     * to false when it finishes.
     */
    boolean stopWirelessSend = false;
    boolean stopKerberosSend = false;
    Thread wirelessThread;
    Thread kerberosThread;
    /**
     * Shared by the event handler and both send threads as the text of the next message box; the
     * Kerberos thread also inspects it after its loop.
     */
    String messageText = "";

    /**
     * Replaced with a new PrinterNetworkConfig on every send or update, built from the host
     * address and the current printerProps.
     */
    PrinterNetworkConfig networkConfig;


    /**
     * Builds no components; populate lays out the tabs. The "update" and "close" names given to
     * BaseDialog are the keys later passed to setButtonEnabled.
     */
    public WirelessConfigDialog(PrinterDataBase pdb, PrinterConfig props, String title) {
        super(pdb.frame, title, new String[] { "update", "close" });

        this.printerDatabase = pdb;
        this.printerProps = props;
        // See the field comment: this reference is what the worker threads pass to JOptionPane.
        dialog = this;
    }

    @Override
    public void populate() {
        // Any exception from building the tabs is only printed, so the dialog can still be shown
        // with an incomplete layout.
        try {
            initComponents();
            // pack sizes the dialog from the preferred sizes set in initComponents, so it must
            // come after that call.
            pack();
            setResizable(true);
            // Replaces the stopMessage text the field was constructed with, since no send is
            // running yet.
            statusMessageField.setText(resources.getLabel("readMessage"));
            // The dialog is made resizable only around the placement call and fixed again straight
            // after.
            DialogPlacer.placeDialog(printerDatabase.frame, this);
            setResizable(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean isWirelessOptionEnabled() {
        // Boolean.getBoolean is true only when the JVM system property WIRELESS_OPTION exists and
        // equals "true" ignoring case; with the property absent, the read buttons and the mobile
        // IP send do nothing.
        return Boolean.getBoolean("WIRELESS_OPTION");
    }

    /**
     * Returns a Box containing the entry and display panel for the WEP keys.
     *
     * @return Box containing WEP key panel
     */
    private Box buildWepBox() {
        // Stored in the wepBox field as well as returned, so the field refers to the same Box that
        // initComponents adds to the WEP tab.
        wepBox = new Box(BoxLayout.Y_AXIS);

        Box helpBox = new Box(BoxLayout.Y_AXIS);
        Box helpRow1 = new Box(BoxLayout.X_AXIS);
        // A monospaced font keeps the four help lines aligned with each other.
        wepHelpLabel1.setFont(new Font("Courier", Font.BOLD, 12));
        wepHelpLabel2.setFont(new Font("Courier", Font.BOLD, 12));
        wepHelpLabel3.setFont(new Font("Courier", Font.BOLD, 12));
        wepHelpLabel4.setFont(new Font("Courier", Font.BOLD, 12));
        helpRow1.add(wepHelpLabel1);
        // Each help row ends with a 100-pixel strut so the row has at least that extra width after
        // its text.
        helpRow1.add(Box.createRigidArea(new Dimension(100, 0)));
        Box helpRow2 = new Box(BoxLayout.X_AXIS);
        helpRow2.add(wepHelpLabel2);
        helpRow2.add(Box.createRigidArea(new Dimension(100, 0)));
        Box helpRow3 = new Box(BoxLayout.X_AXIS);
        helpRow3.add(wepHelpLabel3);
        helpRow3.add(Box.createRigidArea(new Dimension(100, 0)));
        Box helpRow4 = new Box(BoxLayout.X_AXIS);
        helpRow4.add(wepHelpLabel4);
        helpRow4.add(Box.createRigidArea(new Dimension(100, 0)));
        helpBox.add(Box.createRigidArea(new Dimension(0, 10)));
        helpBox.add(helpRow1);
        helpBox.add(helpRow2);
        helpBox.add(helpRow3);
        helpBox.add(helpRow4);
        wepBox.add(helpBox);
        // The key rows sit between the help text and the button row.
        wepBox.add(buildWepKeyPanel());

        JPanel panel = new JPanel();

        Box row1 = new Box(BoxLayout.X_AXIS);
        // A fixed 260-pixel strut pushes the four WEP buttons towards the right of the row.
        row1.add(Box.createRigidArea(new Dimension(260, 0)));
        getWepValuesButton.setFocusPainted(false);
        row1.add(getWepValuesButton);
        row1.add(Box.createRigidArea(new Dimension(5, 0)));
        sendWepButton.setFocusPainted(false);
        // Send, disable and clear start disabled; updateWepKeyDisplay enables them, and it runs
        // only after a successful guest read through connectAsGuest.
        sendWepButton.setEnabled(false);
        row1.add(sendWepButton);
        row1.add(Box.createRigidArea(new Dimension(5, 0)));
        disableWepButton.setFocusPainted(false);
        disableWepButton.setEnabled(false);
        row1.add(disableWepButton);
        row1.add(Box.createRigidArea(new Dimension(5, 0)));
        clearWepButton.setFocusPainted(false);
        clearWepButton.setEnabled(false);
        row1.add(clearWepButton);
        row1.add(Box.createHorizontalGlue());
        panel.add(row1);
        wepBox.add(panel);
        return wepBox;
    }

    /**
     * Builds the four WEP key rows, each with its key selector, entry field
     * and ASCII/hex format selectors.
     *
     * @return Box
     */
    private Box buildWepKeyPanel() {
        //WEP Key Entry Fields
        Box keyBox1 = new Box(BoxLayout.X_AXIS);
        keyBox1.add(key1Radio);
        keyBox1.add(Box.createRigidArea(new Dimension(5, 0)));
        // Each key field is created here, not at declaration, so the key fields are only usable
        // once this method has run.
        key1Field = new JTextField("", 20);
        keyBox1.add(key1Field);
        keyBox1.add(Box.createRigidArea(new Dimension(10, 0)));
        keyBox1.add(ascii1Radio);
        keyBox1.add(Box.createRigidArea(new Dimension(5, 0)));
        keyBox1.add(hex1Radio);
        keyBox1.add(Box.createHorizontalGlue());

        Box keyBox2 = new Box(BoxLayout.X_AXIS);
        keyBox2.add(key2Radio);
        keyBox2.add(Box.createRigidArea(new Dimension(5, 0)));
        key2Field = new JTextField("", 20);
        keyBox2.add(key2Field);
        keyBox2.add(Box.createRigidArea(new Dimension(10, 0)));
        keyBox2.add(ascii2Radio);
        keyBox2.add(Box.createRigidArea(new Dimension(5, 0)));
        keyBox2.add(hex2Radio);
        keyBox2.add(Box.createHorizontalGlue());

        Box keyBox3 = new Box(BoxLayout.X_AXIS);
        keyBox3.add(key3Radio);
        keyBox3.add(Box.createRigidArea(new Dimension(5, 0)));
        key3Field = new JTextField("", 20);
        keyBox3.add(key3Field);
        keyBox3.add(Box.createRigidArea(new Dimension(10, 0)));
        keyBox3.add(ascii3Radio);
        keyBox3.add(Box.createRigidArea(new Dimension(5, 0)));
        keyBox3.add(hex3Radio);
        keyBox3.add(Box.createHorizontalGlue());

        Box keyBox4 = new Box(BoxLayout.X_AXIS);
        keyBox4.add(key4Radio);
        keyBox4.add(Box.createRigidArea(new Dimension(5, 0)));
        key4Field = new JTextField("", 20);
        keyBox4.add(key4Field);
        keyBox4.add(Box.createRigidArea(new Dimension(10, 0)));
        keyBox4.add(ascii4Radio);
        keyBox4.add(Box.createRigidArea(new Dimension(5, 0)));
        keyBox4.add(hex4Radio);
        keyBox4.add(Box.createHorizontalGlue());

        Box keyBox = new Box(BoxLayout.Y_AXIS);
        keyBox.add(Box.createRigidArea(new Dimension(0, 20)));
        keyBox.add(keyBox1);
        keyBox.add(Box.createRigidArea(new Dimension(0, 10)));
        keyBox.add(keyBox2);
        keyBox.add(Box.createRigidArea(new Dimension(0, 10)));
        keyBox.add(keyBox3);
        keyBox.add(Box.createRigidArea(new Dimension(0, 10)));
        keyBox.add(keyBox4);
        keyBox.add(Box.createRigidArea(new Dimension(0, 10)));

        // Key 1 starts as the selected transmit key, which guarantees keyGroup has a selection
        // when getSelectedKeyIndex reads it.
        key1Radio.setSelected(true);
        // getSelectedKeyIndex maps these commands to "1" to "4"; changing a command string without
        // changing that method makes it return "disable".
        key1Radio.setActionCommand("Key1");
        key2Radio.setActionCommand("Key2");
        key3Radio.setActionCommand("Key3");
        key4Radio.setActionCommand("Key4");

        keyGroup.add(key1Radio);
        keyGroup.add(key2Radio);
        keyGroup.add(key3Radio);
        keyGroup.add(key4Radio);

        // applyWepKey compares the selected format button's command with "Ascii"; any other
        // command, here "Hex", takes the hex validation path.
        ascii1Radio.setActionCommand("Ascii");
        hex1Radio.setActionCommand("Hex");

        ascii2Radio.setActionCommand("Ascii");
        hex2Radio.setActionCommand("Hex");

        ascii3Radio.setActionCommand("Ascii");
        hex3Radio.setActionCommand("Hex");

        ascii4Radio.setActionCommand("Ascii");
        hex4Radio.setActionCommand("Hex");

        asciiHexGroup1.add(ascii1Radio);
        asciiHexGroup1.add(hex1Radio);

        asciiHexGroup2.add(ascii2Radio);
        asciiHexGroup2.add(hex2Radio);

        asciiHexGroup3.add(ascii3Radio);
        asciiHexGroup3.add(hex3Radio);

        asciiHexGroup4.add(ascii4Radio);
        asciiHexGroup4.add(hex4Radio);

        // Hex starts selected in every row, so each asciiHexGroup has a selection and an untouched
        // key row is validated as hex.
        hex1Radio.setSelected(true);
        hex2Radio.setSelected(true);
        hex3Radio.setSelected(true);
        hex4Radio.setSelected(true);

        return keyBox;
    }

    /**
     * Lays out all tabs of the dialog and registers the action listeners.
     */
    public void initComponents() throws Exception {
        // GENERALPANEL Here!
        generalPanel.add(ssidLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.5, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(10, 10, 0, 0), 0, 0));
        // Passed the same grid cell as the SSID label, with a 60-pixel left inset so the field
        // sits to the label's right inside that cell.
        generalPanel.add(ssidField, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(10, 60, 0, 0), 0, 3));

        // The general tab uses three columns: label-plus-control pairs share column 0, and the
        // right-hand pairs put the label in column 1 and the control in column 2.
        generalPanel.add(subChannelLabel, new GridBagConstraintsCreator(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 0, 0), 0, 0));
        generalPanel.add(channelField, new GridBagConstraintsCreator(2, 0, 1, 1, 0.5, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(10, 10, 0, 5), 0, 3));

        generalPanel.add(networkModeLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 10, 5, 0), 0, 0));
        // The combos in column 0 share their label's cell and use a 130-pixel left inset to clear
        // the label text.
        generalPanel.add(networkModeCombo, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 130, 5, 0), 0, 0));
        generalPanel.add(transPowerLabel, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 10, 5, 0), 0, 0));
        generalPanel.add(transPowerField, new GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 10, 5, 5), 0, 3));

        generalPanel.add(antennaDivLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 10, 5, 0), 0, 0));
        generalPanel.add(antennaCombo, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 130, 5, 0), 0, 0));

        generalPanel.add(preambleLabel, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 10, 5, 0), 0, 0));
        generalPanel.add(preambleLengthCombo, new GridBagConstraintsCreator(2, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 10, 5, 5), 0, 0));
        generalPanel.add(powerSaverModeLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 10, 5, 0), 0, 0));
        generalPanel.add(pmmCombo, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 130, 5, 0), 0, 0));

        generalPanel.add(transmissionLabel, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 10, 5, 0), 0, 0));
        generalPanel.add(transRateCombo, new GridBagConstraintsCreator(2, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 10, 5, 5), 0, 0));

        generalPanel.add(authenticationLabel, new GridBagConstraintsCreator(0, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 10, 5, 0), 0, 0));
        generalPanel.add(authChoicesCombo, new GridBagConstraintsCreator(0, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 130, 5, 0), 0, 0));

        generalPanel.add(profileLabel, new GridBagConstraintsCreator(1, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 10, 5, 0), 0, 0));
        generalPanel.add(profileCombo, new GridBagConstraintsCreator(2, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 10, 5, 5), 0, 0));


        // Shares cell (2, 6) with the read and send buttons, anchored south-west while the buttons
        // are anchored south-east.
        generalPanel.add(printerSettingsLabel, new GridBagConstraintsCreator(2, 6, 1, 1, 0.0, 0.0,
                GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
                new Insets(0, 0, 5, 10), 0, 0));

        generalPanel.add(internationalRoamingBox, new GridBagConstraintsCreator(0, 5, 1, 1, 0.0, 0.0,
                GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
                new Insets(10, 10, 5, 5), 0, 0));

        // Read-only and borderless, so the field reads as a status line rather than an input.
        statusMessageField.setEditable(false);
        Border b = BorderFactory.createEmptyBorder();
        statusMessageField.setBorder(b);
        generalPanel.add(statusMessageField, new GridBagConstraintsCreator(0, 6, 1, 1, 0.0, 0.0,
                GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 10, 5, 0), 0, 0));
        getWirelessValuesButton.setFocusPainted(false);
        // This enabled state is overwritten when resetFields runs near the end of this method,
        // which disables the button until a read succeeds.
        sendWirelessButton.setEnabled(true);
        // Taken from the wireless send button before it is ever turned red.
        defaultButtonColor = sendWirelessButton.getBackground();
        sendWirelessButton.setFocusPainted(false);
        // The action command switches between "send" and "stop" while a wireless send thread runs;
        // actionPerformed branches on it.
        sendWirelessButton.setActionCommand("send");
        // Both buttons share cell (2, 6) and the south-east anchor; the 80-pixel right inset of
        // this one keeps it to the left of the send button.
        generalPanel.add(getWirelessValuesButton, new GridBagConstraintsCreator(2, 6, 1, 1, 0.0, 0.0,
                                                                      GridBagConstraints.SOUTHEAST,
                                                                      GridBagConstraints.NONE,
                                                                      new Insets(5, 0, 5, 80), 0, 0));

        generalPanel.add(sendWirelessButton, new GridBagConstraintsCreator(2, 6, 1, 1, 0.0, 0.0,
                                                                 GridBagConstraints.SOUTHEAST,
                                                                 GridBagConstraints.NONE,
                                                                 new Insets(0, 0, 5, 5), 0, 0));

        // WEBPANEL Here!
        //WEP Box and wepKeyPanel
        webPanel.add(buildWepBox(), new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));

        // mobile IP panel
        mobileIpCheckBox.setSelected(false);
        // The mobile IP fields and their send button stay read-only until the mobile IP check box
        // is ticked.
        mobileHomeAddressField.setEditable(false);
        mobileSecurityField.setEditable(false);
        mobileRegTimeoutField.setEditable(false);
        mobileDelayTimeField.setEditable(false);
        sendMobileIpButton.setFocusPainted(false);
        sendMobileIpButton.setEnabled(false);
        mobileIpPanel.add(mobileIpCheckBox, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(10, 10, 15, 0), 0, 0));
        mobileIpPanel.add(mobileIpLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 5, 0), 0, 0));
        // ipadx 125 widens each mobile IP field beyond its empty preferred width; the home address
        // field also gets a 180-pixel right inset.
        mobileIpPanel.add(mobileHomeAddressField, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(10, 10, 5, 180), 125, 6));
        mobileIpPanel.add(mobileSecurityLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 5, 0), 0, 0));
        mobileIpPanel.add(mobileSecurityField, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 5, 0), 125, 6));
        mobileIpPanel.add(mobileRegTimeoutLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(10, 10, 5, 0), 0, 0));
        mobileIpPanel.add(mobileRegTimeoutField, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 5, 0), 125, 6));
        mobileIpPanel.add(mobileDelayTimeLabel, new GridBagConstraintsCreator(0, 4, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 5, 0), 0, 0));
        mobileIpPanel.add(mobileDelayTimeField, new GridBagConstraintsCreator(1, 4, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 5, 0), 125, 6));
        mobileIpPanel.add(sendMobileIpButton, new GridBagConstraintsCreator(2, 4, 1, 1, 0.0, 0.0,
            GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
            new Insets(10, 10, 5, 40), 0, 0));


        // KERBEROS Initialization
        psPanel.add(kbPSvrStatusLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(10, 10, 5, 0), 0, 0));
        // Shown as a borderless read-only line; loadKerberosCredentials finally fills it with
        // "Authenticated" or "Not Authenticated".
        credStatusField.setEditable(false);
        Border credStatusBorder = BorderFactory.createEmptyBorder();
        credStatusField.setBorder(credStatusBorder);
        psPanel.add(credStatusField, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 60, 5, 5), 60, 0));
        // Preferred and maximum sizes are fixed so that loaded text cannot stretch the Kerberos
        // grid.
        credStatusField.setMaximumSize(new Dimension(50, 20));
        credStatusField.setPreferredSize(new Dimension(50, 20));
        psPanel.add(kerberosEnableBox, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 5, 0), 0, 0));
        psPanel.add(kbRenewLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 5, 0), 0, 0));
        psPanel.add(renewableLifetimeField, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 0, 5, 5), 50, 3));
        renewableLifetimeField.setMaximumSize(new Dimension(50, 20));
        renewableLifetimeField.setPreferredSize(new Dimension(50, 20));
        // The unit combo shares the lifetime field's cell and sits 120 pixels in from the left to
        // clear it.
        psPanel.add(renewableLifetimeUnitCombo, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 120, 5, 5), 0, 0));
        psPanel.add(kbPSNameLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 5, 0), 0, 0));
        psPanel.add(psNameField, new GridBagConstraintsCreator(1, 3, 1, 1, 0.5, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 0, 5, 5), 105, 3));
        psNameField.setMaximumSize(new Dimension(105, 20));
        psNameField.setPreferredSize(new Dimension(105, 20));

        // KDC Kerberos PANEL
        kdcPanel.add(kbKDCPortLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 5, 0), 0, 0));
        // The KDC tab pairs each label in column 0 with its field in column 1; the unit combos
        // share their field's cell with a 140-pixel left inset.
        kdcPanel.add(kdcPortField, new GridBagConstraintsCreator(1, 0, 1, 1, 0.5, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 5, 5), 100, 0));
        kdcPanel.add(kbKDCNameLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 5, 0), 0, 0));
        kdcPanel.add(kdcNameField, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 5, 5), 150, 3));
        kdcNameField.setMaximumSize(new Dimension(150, 20));
        kdcNameField.setPreferredSize(new Dimension(150, 20));
        kdcPanel.add(kbKDCRealmLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 5, 0), 0, 0));
        kdcPanel.add(kdcRealmField, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 5, 5), 150, 3));
        kdcRealmField.setMaximumSize(new Dimension(150, 20));
        kdcRealmField.setPreferredSize(new Dimension(150, 20));
        kdcPanel.add(kbClockSkewLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 0, 0), 0, 0));
        kdcPanel.add(clockSkewField, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 5, 0), 50, 0));
        clockSkewField.setMaximumSize(new Dimension(50, 20));
        clockSkewField.setPreferredSize(new Dimension(50, 20));
        kdcPanel.add(clockSkewUnitCombo, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 140, 5, 5), 0, 0));
        kdcPanel.add(kbTicketLabel, new GridBagConstraintsCreator(0, 4, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 5, 0), 0, 0));
        kdcPanel.add(ticketLifetimeField, new GridBagConstraintsCreator(1, 4, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 5, 0), 50, 0));
        ticketLifetimeField.setMaximumSize(new Dimension(50, 20));
        ticketLifetimeField.setPreferredSize(new Dimension(50, 20));
        kdcPanel.add(ticketLifetimeUnitCombo, new GridBagConstraintsCreator(1, 4, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 140, 5, 5), 0, 0));

        // KERBEROS PASSWORD PANEL
        passwordPanel.add(kbPasswordLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(0, 10, 0, 0), 0, 0));
        // The password fields have a 40-column width, set at construction, and no fill.
        passwordPanel.add(kerberosPasswordField, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 10, 0, 5), 0, 3));
        passwordPanel.add(kbPassConfirmLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 0, 0), 0, 0));
        passwordPanel.add(kerberosConfirmPasswordField, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 10, 0, 5), 0, 3));
        // The confirm button only compares the two entries and reports the result; nothing stops a
        // send when they differ.
        confirmPasswordButton.setFocusPainted(false);
        passwordPanel.add(confirmPasswordButton, new GridBagConstraintsCreator(0, 4, 1, 1, 0.0, 0.0,
            GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
            new Insets(10, 0, 5, 10), 0, 0));


        credPanel.add(kbPrincipalNameLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(10, 10, 5, 0), 0, 0));
        credPrincipalField.setEditable(false);
        Border credPrincipalBorder = BorderFactory.createEmptyBorder();
        credPrincipalField.setBorder(credPrincipalBorder);
        // Shares cell (0, 0) with the principal label and sits 120 pixels in, filling
        // horizontally.
        credPanel.add(credPrincipalField, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(10, 120, 5, 5), 0, 0));

        credTextArea.setEditable(false);
        credTextArea.setRows(5);
        credTextArea.setColumns(10);
        credTextArea.setCaretPosition(0);
        credTextArea.setEditable(false);
        // The credential header and the rows built in loadKerberosCredentials line up in columns
        // only with a fixed-width font.
        credTextArea.setFont(new Font("Courier", Font.BOLD, 12));
        // The same three header lines are appended again in both branches of
        // loadKerberosCredentials; all three copies must change together to keep the table
        // consistent.
        credTextArea.append("Service Principle          Valid Starting       Expiration\n");
        credTextArea.append("                           Date      Time       Date       Time\n");
        credTextArea.append("-------------------------------------------------------------------\n");
        // The scroll pane gets 410 pixels of internal padding so the wide credential rows fit
        // without a very narrow view.
        credPanel.add(new JScrollPane(credTextArea), new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 5, 5), 410, 0));

        // kerberosPanel holds the kerberosTabs plus the kerberosButtonPanel
        kerberosMessageField.setEditable(false);
        Border kerberosMessageBorder = BorderFactory.createEmptyBorder();
        kerberosMessageField.setBorder(kerberosMessageBorder);
        kerberosButtonPanel.add(kerberosMessageField, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
            new Insets(10, 0, 5, 10), 0, 0));
        getKerberosValuesButton.setFocusPainted(false);
        // Kerberos send stays disabled until getKerberosValuesButton completes a successful
        // Kerberos read.
        sendKerberosButton.setEnabled(false);
        // Overwrites the colour taken from the wireless send button, so both send buttons are
        // restored to this button's default background.
        defaultButtonColor = sendKerberosButton.getBackground();
        sendKerberosButton.setFocusPainted(false);
        // Kerberos send toggles between "sendKbData" and "stop" while its thread runs.
        sendKerberosButton.setActionCommand("sendKbData");
        kerberosButtonPanel.add(getKerberosValuesButton, new GridBagConstraintsCreator(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
            new Insets(5, 0, 5, 85), 0, 0));
        kerberosButtonPanel.add(sendKerberosButton, new GridBagConstraintsCreator(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
            new Insets(5, 0, 5, 5), 0, 0));

        // The Kerberos tab is itself tabbed: server settings, KDC settings, password and
        // credentials, with the status line and buttons below.
        kerberosTabs.add(psPanel, resources.getTitle("kbPSTab"));
        kerberosTabs.add(kdcPanel, resources.getTitle("kbKDCTab"));
        kerberosTabs.add(passwordPanel, resources.getTitle("kbPasswordTab"));
        kerberosTabs.add(credPanel, resources.getTitle("kbCredTab"));
        kerberosPanel.add(kerberosTabs, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(0, 10, 0, 0), 0, 0));
        kerberosPanel.add(kerberosButtonPanel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
            new Insets(5, 0, 5, 5), 0, 0));


        // EAP tabbed panel
        eapPanel.add(eapLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        // eapCombo is enabled or disabled by populateFromProperties depending on the printer's
        // radio number.
        eapPanel.add(eapCombo, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 10, 0, 5), 0, 3));
        eapPanel.add(leapUserNameLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        eapPanel.add(leapUserNameField, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 10, 0, 5), 0, 3));
        eapPanel.add(leapPasswordLabel, new GridBagConstraintsCreator(0, 4, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(10, 10, 0, 0), 0, 0));
        eapPanel.add(leapPasswordField, new GridBagConstraintsCreator(0, 5, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 10, 0, 5), 0, 3));
        eapPanel.add(leapConfirmLabel, new GridBagConstraintsCreator(0, 6, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 0, 0), 0, 0));
        eapPanel.add(leapConfirmField, new GridBagConstraintsCreator(0, 7, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 10, 0, 5), 0, 3));
        confirmEapPasswordButton.setFocusPainted(false);
        eapPanel.add(confirmEapPasswordButton, new GridBagConstraintsCreator(0, 8, 1, 1, 0.0, 0.0,
            GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
            new Insets(10, 0, 5, 10), 0, 0));
        // Disabled so the label shows greyed as a hint, not as something that can be acted on.
        sendMsgLabel1.setEnabled(false);
        eapPanel.add(sendMsgLabel1, new GridBagConstraintsCreator(0, 9, 1, 1, 0.0, 0.0,
            GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
            new Insets(10, 10, 0, 0), 0, 0));


        // WPA tabbed panel
        wpaPanel.add(wpaNameLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 20, 0), 0, 0));
        wpaPanel.add(wpaLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        wpaPanel.add(wpaCombo, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 10, 0, 5), 0, 3));

        // Cipher label and combo sit in the same cells as the WPA mode pair, 150 pixels further
        // in.
        wpaPanel.add(cipherLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 150, 0, 0), 0, 0));
        wpaPanel.add(wpaCipherCombo, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 150, 0, 5), 0, 3));
        wpaPanel.add(passPhraseLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 0, 0), 0, 0));
        wpaPanel.add(passPhraseField, new GridBagConstraintsCreator(0, 4, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 10, 0, 5), 0, 3));
        wpaPanel.add(passPhraseConfirmLabel, new GridBagConstraintsCreator(0, 5, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 0, 0), 0, 0));
        wpaPanel.add(passPhraseConfirmField, new GridBagConstraintsCreator(0, 6, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 10, 0, 5), 0, 3));
        confirmPassphraseButton.setFocusPainted(false);
        wpaPanel.add(confirmPassphraseButton, new GridBagConstraintsCreator(0, 7, 1, 1, 0.0, 0.0,
            GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
            new Insets(10, 0, 5, 10), 0, 0));
        sendMsgLabel2.setEnabled(false);
        wpaPanel.add(sendMsgLabel2, new GridBagConstraintsCreator(0, 8, 1, 1, 0.0, 0.0,
            GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
            new Insets(10, 10, 0, 0), 0, 0));
        // Resets the general fields while no listener is attached yet, so the combo selection
        // changes it makes do not reach actionPerformed; it also disables the wireless send button
        // enabled above.
        resetFields();
        // add the main tabs
        mainTabs.add(generalPanel, resources.getTitle("generalTab"));
        // Tab order matters only visually; enabling and disabling use indexOfTab on these titles.
        mainTabs.add(webPanel, resources.getTitle("WEBTab"));
        mainTabs.add(kerberosPanel, resources.getTitle("kerberosTab"));
        mainTabs.add(eapPanel, resources.getTitle("EAPTab"));
        mainTabs.add(wpaPanel, resources.getTitle("WPATab"));

        mainTabs.setSelectedIndex(0);
        // Must run after the tabs are added: before that, indexOfTab returns -1 and
        // setEnabledAt(-1) throws IndexOutOfBoundsException, so the Kerberos, EAP and WPA tabs
        // start disabled only because of this order.
        initChoicesAndTabs();
        // addToCenter is the BaseDialog hook for placing content above its own update and close
        // buttons.
        addToCenter(mainTabs, BorderLayout.CENTER);
        super.setButtonEnabled("update", false); // enabled once new settings have been sent


        // Add action listeners
        sendWepButton.addActionListener(this);
        // Listeners are attached last so that the programmatic selections made during setup do not
        // fire actionPerformed. The network mode combo fires on every later setSelectedIndex,
        // including the ones inside populateFromProperties and populateAntennaGroupChoices, which
        // then reapply field states through actionPerformed.
        disableWepButton.addActionListener(this);
        clearWepButton.addActionListener(this);
        getWepValuesButton.addActionListener(this);
        sendWirelessButton.addActionListener(this);
        getWirelessValuesButton.addActionListener(this);
        networkModeCombo.addActionListener(this);
        mobileIpCheckBox.addActionListener(this);
        sendMobileIpButton.addActionListener(this);
        sendKerberosButton.addActionListener(this);
        getKerberosValuesButton.addActionListener(this);
        enableButton.addActionListener(this);
        confirmPasswordButton.addActionListener(this);
        confirmEapPasswordButton.addActionListener(this);
        confirmPassphraseButton.addActionListener(this);
    }

    /**
     * Returns whatever the SSID field holds, including unsaved edits.
     */
    public String getSsid() {
        return ssidField.getText();
    }

    public void setSsid(String value) {
        ssidField.setText(value);
    }

    /**
     * Writes the status into both wirelessStatus and the hidden status field;
     * populateFromProperties passes printerProps.isDefaultKeyEnabled() here.
     */
    public void setWirelessEnabled(boolean enabled) {
        if (enabled)
            wirelessStatus = "Enabled";
        else
            wirelessStatus = "Disabled";

        wirelessEnabledField.setText(wirelessStatus);
    }

    /**
     * True only when setWirelessEnabled(true) was the last call; the initial empty string gives
     * false.
     */
    public boolean isWirelessEnabled() {
        if (wirelessStatus.equals("Enabled"))
            return true;
        else
            return false;
    }

    /**
     * Every session, configuration and property lookup in the dialog targets this IP address from
     * printerProps.
     */
    public String getPrinterHost() {
        return printerProps.getIpAddress();
    }

    public void onCancel() {
    }

    /**
     * Clears the four visible key fields and the four stored keys, indices 0 to 3, in the property
     * entry that the ProductFrame database holds for this host; nothing is sent to the printer
     * here.
     */
    private void clearWepKeyFields() {
        key1Field.setText("");
        key2Field.setText("");
        key3Field.setText("");
        key4Field.setText("");
        int i = 0;
        for (i = 0; i < 4; i++) {
            ProductFrame.getDatabase().findPrinterProperties(getPrinterHost()).setWEPKey(i, "", "Hex");
        }
    }

    /**
     * Returns a flag indicating whether or not there is text in the specified key
     * field.
     *
     * @param keyIndex int
     * @return boolean
     *
     */
    private boolean hasWepKeyText(int keyIndex) {
        // keyIndex is 1-based; any value outside 1 to 4 falls back to key 1.
        boolean hasText = true; // default to true, unless first condition is true
        String keyText = "";
        switch (keyIndex) {
            case 1: keyText = key1Field.getText();
                break;
            case 2: keyText = key2Field.getText();
                break;
            case 3: keyText = key3Field.getText();
                break;
            case 4: keyText = key4Field.getText();
                break;
            default:
                keyText = key1Field.getText();
                break;
        }
        // For example, a field showing "WEP key set - 40 bit encryption detected" contains "WEP
        // key" and counts as no text, while "A1B2C3D4E5" counts as text.
        if (keyText.equals("") //is empty
            || keyText.indexOf("WEP key") >= 0 //is one of the messages
            || keyText.equals(wepDisabledMessage))
            hasText = false;
        return (hasText);
    }

    /**
     * Applies the key for the specified key index if it is valid.
     * @param keyIndex int
     * @return boolean
     * @throws WepKeyException
     */
    private boolean applyWepKey(int keyIndex) throws WepKeyException {
        // Validates one key field by its ASCII/hex choice and writes it into printerProps at the
        // 0-based slot keyIndex - 1. Every path that does not throw sets applied to true; for an
        // index outside 1 to 4 no case matches and false is returned without touching
        // printerProps.
        boolean applied = false;
        String keyValue = "";
        switch (keyIndex) {
            case 1: // key 1
                keyValue = key1Field.getText();
                if (hasWepKeyText(keyIndex)) {
                    // The format group always has a selection here because hex is preselected in
                    // buildWepKeyPanel.
                    if (asciiHexGroup1.getSelection().getActionCommand().equals("Ascii")) {
                        // process ascii key
                        if ((keyValue.length() != 5) ^ (keyValue.length() != 13)) {
                            //ok
                        } else {
                            // The XOR above is true exactly for 5 or 13 characters: length 5 gives
                            // false ^ true = true, while length 7 gives true ^ true = false and
                            // lands here with "Length=7", which actionPerformed parses back out.
                            throw new WepKeyException("Ascii Length Error Length=" +
                                                    Integer.toString(keyValue.length()));
                        }
                        // Slots in printerProps are 0-based, so key 1 goes to entry 0.
                        printerProps.setKeyEntry(keyIndex - 1, keyValue, "Ascii");
                        applied = true;
                    } else {
                        // process hex key
                        if ((keyValue.length() != 10) ^ (keyValue.length() != 26)) {
                            // ok
                        } else {
                            // Same XOR test for hex: only 10 or 26 characters pass, so 12
                            // characters reach this throw as "Hex Length Error Length=12".
                            throw new WepKeyException("Hex Length Error Length=" +
                                                    Integer.toString(keyValue.length()));
                        }
                        // check for hex value in string
                        try {
                            // Each character is parsed on its own in base 16, so "0A1B2C3D4E"
                            // passes and a "G" anywhere makes parseInt throw, reported as "Hex
                            // Content Error".
                            for (int i = 0; i < keyValue.length(); i++)
                                Integer.parseInt(String.valueOf(keyValue.charAt(i)), 16);
                        } catch (NumberFormatException nfe) {
                            throw new WepKeyException("Hex Content Error");
                        }
                        printerProps.setKeyEntry(keyIndex - 1, keyValue, "Hex");
                        applied = true;
                    }
                } else {
                    // no key value set
                    applied = true;
                    // An empty key or a displayed status message is stored as an empty hex key, so
                    // an untouched row clears that slot in printerProps.
                    printerProps.setKeyEntry(keyIndex - 1, "", "Hex");
                }
                break;
            // Same rules as key 1, reading key2Field and asciiHexGroup2 and writing slot 1.
            case 2: // key 2
                keyValue = key2Field.getText();
                if (hasWepKeyText(keyIndex)) {
                    if (asciiHexGroup2.getSelection().getActionCommand().equals("Ascii")) {
                        // process ascii key
                        if ((keyValue.length() != 5) ^ (keyValue.length() != 13)) {
                            //ok
                        } else {
                            throw new WepKeyException("Ascii Length Error Length=" +
                                                    Integer.toString(keyValue.length()));
                        }
                        printerProps.setKeyEntry(keyIndex - 1, keyValue, "Ascii");
                        applied = true;
                    } else {
                        // process hex key
                        if ((keyValue.length() != 10) ^ (keyValue.length() != 26)) {
                            // ok
                        } else {
                            throw new WepKeyException("Hex Length Error Length=" +
                                                    Integer.toString(keyValue.length()));
                        }
                        // check for hex value in string
                        try {
                            for (int i = 0; i < keyValue.length(); i++)
                                Integer.parseInt(String.valueOf(keyValue.charAt(i)), 16);
                        } catch (NumberFormatException nfe) {
                            throw new WepKeyException("Hex Content Error");
                        }
                        printerProps.setKeyEntry(keyIndex - 1, keyValue, "Hex");
                        applied = true;
                    }
                } else { // no key set
                    applied = true;
                    printerProps.setKeyEntry(keyIndex - 1, "", "Hex");
                }
                break;
            // Same rules as key 1, reading key3Field and asciiHexGroup3 and writing slot 2.
            case 3: // key 3
                keyValue = key3Field.getText();
                if (hasWepKeyText(keyIndex)) {
                    if (asciiHexGroup3.getSelection().getActionCommand().equals("Ascii")) {
                        // process ascii key
                        if ((keyValue.length() != 5) ^ (keyValue.length() != 13)) {
                            //ok
                        } else {
                            throw new WepKeyException("Ascii Length Error Length=" +
                                                    Integer.toString(keyValue.length()));
                        }
                        printerProps.setKeyEntry(keyIndex - 1, keyValue, "Ascii");
                        applied = true;
                    } else {
                        // process hex key
                        if ((keyValue.length() != 10) ^ (keyValue.length() != 26)) {
                            // ok
                        } else {
                            throw new WepKeyException("Hex Length Error Length=" +
                                                    Integer.toString(keyValue.length()));
                        }
                        // check for hex value in string
                        try {
                            for (int i = 0; i < keyValue.length(); i++)
                                Integer.parseInt(String.valueOf(keyValue.charAt(i)), 16);
                        } catch (NumberFormatException nfe) {
                            throw new WepKeyException("Hex Content Error");
                        }
                        printerProps.setKeyEntry(keyIndex - 1, keyValue, "Hex");
                        applied = true;
                    }
                } else { // no key set for this entry
                    applied = true;
                    printerProps.setKeyEntry(keyIndex - 1, "", "Hex");
                }
                break;
            // Same rules as key 1, reading key4Field and asciiHexGroup4 and writing slot 3.
            case 4: // key 4
                keyValue = key4Field.getText();
                if (hasWepKeyText(keyIndex)) {
                    if (asciiHexGroup4.getSelection().getActionCommand().equals("Ascii")) {
                        // process ascii key
                        if ((keyValue.length() != 5) ^ (keyValue.length() != 13)) {
                            //ok
                        } else {
                            throw new WepKeyException("Ascii Length Error Length=" +
                                                    Integer.toString(keyValue.length()));
                        }
                        printerProps.setKeyEntry(keyIndex - 1, keyValue, "Ascii");
                        applied = true;
                    } else {
                        // process hex key
                        if ((keyValue.length() != 10) ^ (keyValue.length() != 26)) {
                            // ok
                        } else {
                            throw new WepKeyException("Hex Length Error Length=" +
                                                    Integer.toString(keyValue.length()));
                        }
                        // check for hex value in string
                        try {
                            for (int i = 0; i < keyValue.length(); i++)
                                Integer.parseInt(String.valueOf(keyValue.charAt(i)), 16);
                        } catch (NumberFormatException nfe) {
                            throw new WepKeyException("Hex Content Error");
                        }
                        printerProps.setKeyEntry(keyIndex - 1, keyValue, "Hex");
                        applied = true;
                    }
                } else { // no key for this entry
                    applied = true;
                    printerProps.setKeyEntry(keyIndex - 1, "", "Hex");
                }
                break;
        }
        // The sendWepButton handler passes 1 to 4 only, so on that path this is true whenever no
        // exception was thrown.
        return applied;
    }

    /**
     * Returns the selected key index or "disable" if one is not selected
     *
     * @return String
     */
    private String getSelectedKeyIndex() {
        // Result feeds Integer.parseInt in the WEP send path; the "disable" fallback is only
        // returned when the selected button's command is not one of Key1 to Key4.
        String keyIndex = "disable";
        if (keyGroup.getSelection().getActionCommand().equals("Key1"))
            keyIndex = "1";
        else if (keyGroup.getSelection().getActionCommand().equals("Key2"))
            keyIndex = "2";
        else if (keyGroup.getSelection().getActionCommand().equals("Key3"))
            keyIndex = "3";
        else if (keyGroup.getSelection().getActionCommand().equals("Key4"))
            keyIndex = "4";
        return keyIndex;
    }

    /**
     * Clears the key buffer.
     */
    private void clearKeyBuffer() {
        // Sets each of the three entries to the empty string.
        for (int i = 0; i < keyBuffer.length; i++)
            keyBuffer[i] = "";
    }

    /**
     * Updates the display of any WEP key values after they have been retrieved from the
     * printer.
     */
    protected void updateWepKeyDisplay() {
        // Overwrites each key field with a status message, never the key itself, and sets the
        // transmit-key radio from the flags. Because hasWepKeyText ignores these messages, sending
        // right after a read stores every slot as empty unless the user typed new keys.
        if (printerProps.isDefaultKeyPresent()) {
            // getKeyFlags is called with 1-based key numbers here, whereas setKeyEntry in
            // applyWepKey uses 0-based slots.
            switch (printerProps.getKeyFlags(1)) {
                case KEY_STATE_EMPTY:
                    key1Field.setText(wepKeyNotSetMessage);
                    key1Radio.setSelected(false);
                    break;
                case KEY_STATE_EMPTY_ALT:
                    key1Field.setText(wepKeyNotSetMessage);
                    key1Radio.setSelected(false);
                    break;
                case KEY_STATE_128BIT_UNSELECTED:
                    key1Field.setText(wepKey128BitMessage);
                    key1Radio.setSelected(false);
                    break;
                case KEY_STATE_40BIT_UNSELECTED:
                    key1Field.setText(wepKey40BitMessage);
                    key1Radio.setSelected(false);
                    break;
                case KEY_STATE_128BIT_SELECTED:
                    key1Field.setText(wepKey128BitMessage);
                    key1Radio.setSelected(true);
                    break;
                case KEY_STATE_40BIT_SELECTED:
                    key1Field.setText(wepKey40BitMessage);
                    key1Radio.setSelected(true);
                    break;
                default:
                    key1Field.setText(wepKeyNotSetMessage);
                    key1Radio.setSelected(false);
                    break;
            }
            // Same mapping for key 2.
            switch (printerProps.getKeyFlags(2)) {
                case KEY_STATE_EMPTY:
                    key2Field.setText(wepKeyNotSetMessage);
                    key2Radio.setSelected(false);
                    break;
                case KEY_STATE_EMPTY_ALT:
                    key2Field.setText(wepKeyNotSetMessage);
                    key2Radio.setSelected(false);
                    break;
                case KEY_STATE_128BIT_UNSELECTED:
                    key2Field.setText(wepKey128BitMessage);
                    key2Radio.setSelected(false);
                    break;
                case KEY_STATE_40BIT_UNSELECTED:
                    key2Field.setText(wepKey40BitMessage);
                    key2Radio.setSelected(false);
                    break;
                case KEY_STATE_128BIT_SELECTED:
                    key2Field.setText(wepKey128BitMessage);
                    key2Radio.setSelected(true);
                    break;
                case KEY_STATE_40BIT_SELECTED:
                    key2Field.setText(wepKey40BitMessage);
                    key2Radio.setSelected(true);
                    break;
                default:
                    key2Field.setText(wepKeyNotSetMessage);
                    key2Radio.setSelected(false);
                    break;
            }
            // Same mapping for key 3.
            switch (printerProps.getKeyFlags(3)) {
                case KEY_STATE_EMPTY:
                    key3Field.setText(wepKeyNotSetMessage);
                    key3Radio.setSelected(false);
                    break;
                case KEY_STATE_EMPTY_ALT:
                    key3Field.setText(wepKeyNotSetMessage);
                    key3Radio.setSelected(false);
                    break;
                case KEY_STATE_128BIT_UNSELECTED:
                    key3Field.setText(wepKey128BitMessage);
                    key3Radio.setSelected(false);
                    break;
                case KEY_STATE_40BIT_UNSELECTED:
                    key3Field.setText(wepKey40BitMessage);
                    key3Radio.setSelected(false);
                    break;
                case KEY_STATE_128BIT_SELECTED:
                    key3Field.setText(wepKey128BitMessage);
                    key3Radio.setSelected(true);
                    break;
                case KEY_STATE_40BIT_SELECTED:
                    key3Field.setText(wepKey40BitMessage);
                    key3Radio.setSelected(true);
                    break;
                default:
                    key3Field.setText(wepKeyNotSetMessage);
                    key3Radio.setSelected(false);
                    break;
            }
            // Same mapping for key 4.
            switch (printerProps.getKeyFlags(4)) {
                case KEY_STATE_EMPTY:
                    key4Field.setText(wepKeyNotSetMessage);
                    key4Radio.setSelected(false);
                    break;
                case KEY_STATE_EMPTY_ALT:
                    key4Field.setText(wepKeyNotSetMessage);
                    key4Radio.setSelected(false);
                    break;
                case KEY_STATE_128BIT_UNSELECTED:
                    key4Field.setText(wepKey128BitMessage);
                    key4Radio.setSelected(false);
                    break;
                case KEY_STATE_40BIT_UNSELECTED:
                    key4Field.setText(wepKey40BitMessage);
                    key4Radio.setSelected(false);
                    break;
                case KEY_STATE_128BIT_SELECTED:
                    key4Field.setText(wepKey128BitMessage);
                    key4Radio.setSelected(true);
                    break;
                case KEY_STATE_40BIT_SELECTED:
                    key4Field.setText(wepKey40BitMessage);
                    key4Radio.setSelected(true);
                    break;
                default:
                    key4Field.setText(wepKeyNotSetMessage);
                    key4Radio.setSelected(false);
                    break;
            }
        } else {
            // With no default key present, key 1 shows the disabled message and is selected while
            // the other fields are emptied.
            key1Field.setText(wepDisabledMessage);
            key1Radio.setSelected(true);
            key2Field.setText("");
            key2Radio.setSelected(false);
            key3Field.setText("");
            key3Radio.setSelected(false);
            key4Field.setText("");
            key4Radio.setSelected(false);
        }
        // The only place the three WEP action buttons are enabled.
        sendWepButton.setEnabled(true);
        disableWepButton.setEnabled(true);
        clearWepButton.setEnabled(true);
    }


    /**
     * Resets the general tab fields to their defaults.
     */
    public void resetFields() {
        // Puts the general tab back to its start-up state and disables the wireless send button
        // until a read succeeds.
        ssidField.setText("");
        networkModeCombo.setSelectedIndex(0);
        channelField.setText("");
        setWirelessEnabled(false);
        pmmCombo.setSelectedIndex(0);
        preambleLengthCombo.setSelectedIndex(0);
        antennaCombo.setSelectedIndex(0);
        // Index 4 is also the fallback transmission rate that populateFromProperties uses for any
        // speed index outside 0 to 3.
        transRateCombo.setSelectedIndex(4);
        sendWirelessButton.setEnabled(false);
        wpaCombo.setSelectedIndex(0);
        wpaCipherCombo.setSelectedIndex(0);
        // Disabled mode is the default field state, matching network mode index 0 selected above.
        setFieldsForDisabledMode();
    }

    /**
     * Copies printerProps into the general, EAP and WPA widgets after a guest read. radioNumber
     * chooses which optional tab is enabled: 1 enables Kerberos, 3 enables EAP, 5 enables EAP and
     * WPA; other values leave all three disabled.
     */
    private void populateFromProperties() {
        initChoicesAndTabs(); // reloads the choices and disables the optional tabs

        // Looked up by title because tab positions are not stored; a title that is not found gives
        // -1 and makes setEnabledAt throw.
        int kbTabPos = mainTabs.indexOfTab(resources.getTitle("kerberosTab"));
        int eapTabPos = mainTabs.indexOfTab(resources.getTitle("EAPTab"));
        int wpaTabPos = mainTabs.indexOfTab(resources.getTitle("WPATab"));
        if (printerProps.radioNumber == 1) {
            //enable the Kerberos tab
            mainTabs.setEnabledAt(kbTabPos, true);
            // For radio 1 the authentication list is replaced by the authChoices_woLeap tokens
            // before the stored auth type is applied below.
            authChoicesCombo.removeAllItems();
            String[] choices = resources.getTokens("authChoices_woLeap");
            for (int j = 0; j < choices.length; j++)
                authChoicesCombo.addItem(choices[j]);
        }
        else if (printerProps.radioNumber == 3) {
            //enable the EAP tab
            mainTabs.setEnabledAt(eapTabPos, true);
            // Radio 3 shows the stored user name but keeps the EAP type combo disabled, and uses
            // the authChoices_woKb list.
            eapCombo.setEnabled(false);
            leapUserNameField.setText(printerProps.getUsername());
            authChoicesCombo.removeAllItems();
            String[] choices = resources.getTokens("authChoices_woKb");
            for (int y = 0; y < choices.length; y++)
                authChoicesCombo.addItem(choices[y]);
        }
        else if (printerProps.radioNumber == 5) {
            //enable the EAP tab
            mainTabs.setEnabledAt(eapTabPos, true);
            // Radio 5 enables and sets the EAP type, enables the WPA tab with its mode and cipher,
            // and swaps the antenna list for the antenna_g tokens.
            leapUserNameField.setText(printerProps.getUsername());
            eapCombo.setEnabled(true);
            // getEapType, getWpaMode and getEncryptionType are used directly as combo indices, so
            // each must lie within its token list or setSelectedIndex throws
            // IllegalArgumentException.
            eapCombo.setSelectedIndex(printerProps.getEapType());
            //now enable the WPA tab
            mainTabs.setEnabledAt(wpaTabPos, true);
            wpaCombo.setSelectedIndex(printerProps.getWpaMode());
            wpaCipherCombo.setSelectedIndex(printerProps.getEncryptionType());
            populateAntennaGroupChoices();
        }
        // These general values are copied for every radio number.
        ssidField.setText(printerProps.getSsid());
        pmmCombo.setSelectedIndex(printerProps.getPowerManagement());
        channelField.setText(printerProps.getChannel());
        setWirelessEnabled(printerProps.isDefaultKeyEnabled());
        preambleLengthCombo.setSelectedIndex(printerProps.getPreambleType());
        profileCombo.setSelectedIndex(printerProps.getProfileType());
        // This index is applied to whichever authentication list is loaded at this point, so the
        // same stored value can name different entries for radio 1, radio 3 and the others.
        authChoicesCombo.setSelectedIndex(printerProps.getAuthType());
        internationalRoamingBox.setSelected(printerProps.isInternalFlag());
        transPowerField.setText(printerProps.getTxPowerSetting());
        // Speed indices 0 to 3 select the same combo entry; anything else, such as 7 or -1,
        // selects entry 4.
        switch (printerProps.getSpeedIndex()) {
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

        // Radio 5 skips the stored network mode and antenna, which populateAntennaGroupChoices
        // already handled, and gets the AP field states.
        if (printerProps.radioNumber != 5) {
            // The setSelectedIndex call fires actionPerformed, which applies the disabled or
            // enabled field states; the check on getWirelessMode() below applies the same choice
            // again.
            networkModeCombo.setSelectedIndex(printerProps.getWirelessMode());
            antennaCombo.setSelectedIndex(printerProps.getAntennaSelect());
            if (printerProps.getWirelessMode() == 0)
                setFieldsForDisabledMode();
            else
                setFieldsForEnabledMode();
        }
        else
            setFieldsForApMode();
        // Repainting the tab pane refreshes the tab enabled states changed above.
        mainTabs.repaint();
    }



    /**
     * Restores the full authentication and antenna lists and disables the three optional tabs,
     * undoing whatever a previous populateFromProperties call enabled, so each read starts from
     * the same state.
     */
    private void initChoicesAndTabs() {
        authChoicesCombo.removeAllItems();
        String[] choices = resources.getTokens("authChoices");
        for (int j = 0; j < choices.length; j++)
            authChoicesCombo.addItem(choices[j]);

        // Reloads the full antenna list, replacing the shorter antenna_g list that radio 5
        // installs.
        antennaCombo.removeAllItems();
        String[] items = resources.getTokens("antenna");
        for (int j = 0; j < items.length; j++)
            antennaCombo.addItem(items[j]);
        //disable the Kerberos, EAP and WPA tabs
        int kbTabPos = mainTabs.indexOfTab(resources.getTitle("kerberosTab"));
        int eapTabPos = mainTabs.indexOfTab(resources.getTitle("EAPTab"));
        int wpaTabPos = mainTabs.indexOfTab(resources.getTitle("WPATab"));
        mainTabs.setEnabledAt(kbTabPos, false);
        mainTabs.setEnabledAt(eapTabPos, false);
        mainTabs.setEnabledAt(wpaTabPos, false);
    }

    /**
     * The parameter shadows the printerProps field; the Kerberos read passes the field itself.
     */
    private void loadKerberosCredentials(PrinterConfig printerProps) {

        kerberosEnableBox.setSelected(printerProps.isKerberosEnabled());
        psNameField.setText(printerProps.getPsName());
        principalNameField.setText(printerProps.getAccessPoint());
        credStatusField.setText(printerProps.getStatus());

        kdcNameField.setText(printerProps.getKdcName());
        kdcRealmField.setText(printerProps.getKdcRealm());
        kdcPortField.setText(printerProps.getKdcPort());

        // An empty value is shown as an explanatory sentence instead of a blank field.
        String temp = printerProps.getClockSkew();
        if (temp.equals(""))
            clockSkewField.setText("Missing Clock Skew Value");
        else
            clockSkewField.setText(temp);
        // Only "second(s)", compared ignoring case, selects entry 0; any other unit, including an
        // empty one, selects entry 1.
        if ((printerProps.getClockSkewUnit()).equalsIgnoreCase("second(s)"))
            clockSkewUnitCombo.setSelectedIndex(0);
        else
            clockSkewUnitCombo.setSelectedIndex(1);

        temp = printerProps.getTicketLifetime();
        if (temp.equals(""))
            ticketLifetimeField.setText("Missing Ticket Lifetime Value");
        else
            ticketLifetimeField.setText(temp);
        // Matching ignores case, so "Hour(s)" selects entry 2; an unrecognised or empty unit falls
        // through to entry 3.
        temp = printerProps.getTicketLifetimeUnit();
        if (temp.equalsIgnoreCase("second(s)"))
            ticketLifetimeUnitCombo.setSelectedIndex(0);
        else if (temp.equalsIgnoreCase("minute(s)"))
            ticketLifetimeUnitCombo.setSelectedIndex(1);
        else if (temp.equalsIgnoreCase("hour(s)"))
            ticketLifetimeUnitCombo.setSelectedIndex(2);
        else
            ticketLifetimeUnitCombo.setSelectedIndex(3);

        temp = printerProps.getRenewableLifetime();
        if (temp.equals(""))
            renewableLifetimeField.setText("Missing Renewable Lifetime Value");
        else
            renewableLifetimeField.setText(temp);
        // Same unit mapping as the ticket lifetime above.
        temp = printerProps.getRenewableLifetimeUnit();
        if (temp.equalsIgnoreCase("second(s)"))
            renewableLifetimeUnitCombo.setSelectedIndex(0);
        else if (temp.equalsIgnoreCase("minute(s)"))
            renewableLifetimeUnitCombo.setSelectedIndex(1);
        else if (temp.equalsIgnoreCase("hour(s)"))
            renewableLifetimeUnitCombo.setSelectedIndex(2);
        else
            renewableLifetimeUnitCombo.setSelectedIndex(3);

        // Credentials are listed only when Kerberos is enabled and a service principal was read;
        // otherwise the table explains why it is empty.
        if (printerProps.isKerberosEnabled() && !printerProps.getServicePrincipal().equals("")) {
            credPrincipalField.setText(printerProps.getPsName() + "@" + printerProps.getKdcRealm());
            credTextArea.setText("");
            credTextArea.append("Service Principle          Valid Starting       Expiration\n");
            credTextArea.append("                           Date      Time       Date       Time\n");
            credTextArea.append("-------------------------------------------------------------------\n");
            // One row of the table, with fixed runs of spaces between the columns; the spacing
            // only lines up under the header in the Courier font set on the area.
            String str = printerProps.getServicePrincipal() + "    " +
            printerProps.getSrvPrinStartDateValue() + "  " +
            printerProps.getSrvPrinStartTime() + "   " +
            printerProps.getSrvPrinExpireDate() + "   " +
            printerProps.getSrvPrinExpireTime() + "\n";
            credTextArea.append(str);
        }
        else {
            credPrincipalField.setText("");
            credTextArea.setText("");
            credTextArea.append("Service Principle          Valid Starting       Expiration\n");
            credTextArea.append("                           Date      Time       Date       Time\n");
            credTextArea.append("-------------------------------------------------------------------\n");
            credTextArea.append("Kerberos Credentials cannot be shown if Kerberos\n");
            credTextArea.append("is disabled or not authenticated.\n");
        }
        // Overwrites the status read from getStatus above; the final text depends only on whether
        // the service principal is empty.
        String servicePrincipal = printerProps.getServicePrincipal();
        if (servicePrincipal.equals(""))
            credStatusField.setText("Not Authenticated");
        else
            credStatusField.setText("Authenticated");
        mainTabs.repaint();
    }


    /**
     * Copies the Kerberos widgets into printerProps; the send button handler calls it on the event
     * thread before starting the Kerberos thread. The two password fields are turned into Strings
     * and passed to setKerberosFlags and setKerberosOptions.
     */
    private void saveKerberosFields() {

        printerProps.setKerberosEnabled(kerberosEnableBox.isSelected());
        printerProps.setClockSkew(clockSkewField.getText());
        printerProps.setClockSkewUnit((String) (clockSkewUnitCombo.getSelectedItem()));
        printerProps.setTicketLifetime(ticketLifetimeField.getText());
        printerProps.setTicketLifetimeUnit((String) (ticketLifetimeUnitCombo.getSelectedItem()));
        printerProps.setRenewableLifetime(renewableLifetimeField.getText());
        printerProps.setRenewableLifetimeUnit((String) (renewableLifetimeUnitCombo.getSelectedItem()));
        printerProps.setKerberosFlags(new String(kerberosPasswordField.getPassword()));
        printerProps.setKerberosOptions(new String(kerberosConfirmPasswordField.getPassword()));
        printerProps.setPsName(psNameField.getText());
        printerProps.setKdcName(kdcNameField.getText());
        printerProps.setKdcRealm(kdcRealmField.getText());
        printerProps.setKdcPort(kdcPortField.getText());

    }

    /**
     * Copies every general, EAP and WPA widget into printerProps whatever tabs are enabled, and
     * returns that same object; called from the wireless send thread before each element is built.
     */
    private PrinterConfig collectWirelessProperties() {

        printerProps.setSsid(ssidField.getText());

        // Combo positions are stored, not their labels, so the printer value depends on the order
        // of the networkMode tokens.
        printerProps.setWirelessMode(networkModeCombo.getSelectedIndex());

        printerProps.setChannel(channelField.getText());
        printerProps.setAntennaSelect(antennaCombo.getSelectedIndex());
        printerProps.setSpeedIndex(transRateCombo.getSelectedIndex());
        printerProps.setPreambleType(preambleLengthCombo.getSelectedIndex());
        printerProps.setProfileType(profileCombo.getSelectedIndex());
        printerProps.setPowerManagement(pmmCombo.getSelectedIndex());
        printerProps.setTxPower(transPowerField.getText());
        printerProps.setAuthType(authChoicesCombo.getSelectedIndex());
        printerProps.setUsername(leapUserNameField.getText());
        // Password field contents become Strings here, passed to setEapUser and setEapPassword as
        // they stand.
        printerProps.setEapUser(new String(leapPasswordField.getPassword()));
        printerProps.setEapPassword(new String(leapConfirmField.getPassword()));
        printerProps.setEapType(eapCombo.getSelectedIndex());
        printerProps.setInternalFlag(internationalRoamingBox.isSelected());

        //set the wpa properties
        printerProps.setWpaMode(wpaCombo.getSelectedIndex());
        printerProps.setEncryptionType(wpaCipherCombo.getSelectedIndex());
        // The WPA passphrase field is passed to setWepKey.
        printerProps.setWepKey(new String(passPhraseField.getPassword()));

        return printerProps;
    }

    /**
     * Writes the four mobile IP fields into the given PrinterConfig and returns it; the caller
     * passes and reassigns the printerProps field, so the shared object is the one changed.
     */
    private PrinterConfig collectMobileIpProperties(PrinterConfig printerProps) {
        // Copy the mobile IP fields into the properties
        printerProps.setPskPassphrase(mobileHomeAddressField.getText());
        printerProps.setMacFilter(mobileSecurityField.getText());
        printerProps.setBssid(mobileRegTimeoutField.getText());
        printerProps.setNetworkName(mobileDelayTimeField.getText());

        return printerProps;
    }

    /**
     * Network mode index 0: SSID, mode, power saving, antenna and preamble stay usable, while
     * channel, transmission rate, transmit power and profile are locked.
     */
    private void setFieldsForDisabledMode() {
        ssidField.setEditable(true);
        networkModeCombo.setEnabled(true);
        pmmCombo.setEnabled(true);

        channelField.setEditable(false);
        wirelessEnabledField.setEditable(false);
        antennaCombo.setEnabled(true);
        preambleLengthCombo.setEnabled(true);
        transRateCombo.setEnabled(false);
        transPowerField.setEditable(false);
        profileCombo.setEnabled(false);
    }

    /**
     * Any non-zero network mode: the same as disabled mode except that channel, transmission rate
     * and transmit power become editable.
     */
    private void setFieldsForEnabledMode() {
        ssidField.setEditable(true);
        networkModeCombo.setEnabled(true);
        pmmCombo.setEnabled(true);

        channelField.setEditable(true);
        wirelessEnabledField.setEditable(false);
        antennaCombo.setEnabled(true);
        preambleLengthCombo.setEnabled(true);
        transRateCombo.setEnabled(true);
        transPowerField.setEditable(true);
        profileCombo.setEnabled(false);
    }

    /**
     * Used only for radio 5: network mode and preamble are locked, and this is the only state in
     * which the profile combo is enabled.
     */
    private void setFieldsForApMode() {
        ssidField.setEditable(true);
        networkModeCombo.setEnabled(false);
        pmmCombo.setEnabled(true);

        channelField.setEditable(false);
        wirelessEnabledField.setEditable(false);
        antennaCombo.setEnabled(true);
        preambleLengthCombo.setEnabled(false);
        transRateCombo.setEnabled(false);
        transPowerField.setEditable(false);
        profileCombo.setEnabled(true);
    }

    /**
     * Converts the radio number into the mode passed to applyWirelessSettings: radio 5 gives 2,
     * radio 3 gives 1 and any other value gives 0.
     */
    private int getCurrentModeIndex() {
        int mode = 0;
        if (printerProps.radioNumber == 5)
            mode = 2;
        else if (printerProps.radioNumber == 3)
            mode = 1;

        return mode;
    }

    /**
     * Called only for radio 5 from populateFromProperties.
     */
    private void populateAntennaGroupChoices() {

        // Fires actionPerformed, which applies the disabled-mode field states;
        // populateFromProperties replaces them with the AP states at its end.
        networkModeCombo.setSelectedIndex(0);
        antennaCombo.removeAllItems();
        String[] items = resources.getTokens("antenna_g");
        for (int c = 0; c < items.length; c++)
            antennaCombo.addItem(items[c]);

        // The stored antenna index is clamped before selection: 2 or higher is written back to
        // printerProps as 0, so a stored 2 selects the first antenna_g entry; 0 and 1 are kept.
        if (printerProps.getAntennaSelect() > 1)
            printerProps.setAntennaSelect(0);

        antennaCombo.setSelectedIndex(printerProps.getAntennaSelect());

    }

    /**
     * Logs in to the printer as "guest" with the stored guest password, or an empty one when that
     * is null, and on success reloads printerProps and the display. Returns true only when the
     * session reports it is authenticated.
     */
    private boolean connectAsGuest(boolean fromWEP) {
        boolean flagStatus = false;
        String guestPassword = "";
        if (printerProps != null) {
            guestPassword = printerProps.getGuestPassword();
            if (guestPassword == null)
                guestPassword = "";
        }
        // The session object comes from printerProps; after a successful login a clone of it is
        // stored back.
        PrinterAuthSession pas = printerProps.getWirelessConfig();
        pas.authenticate(this.getPrinterHost(), "guest", guestPassword);
        if (pas.isAuthenticated()) {
            printerProps.setWirelessConfig((PrinterAuthSession) pas.clone());
            // Loads the wireless settings from the stored clone into printerProps before any
            // widget is refreshed from it.
            printerProps.loadWirelessConfig();
            if (fromWEP == false)
                populateFromProperties();
            // The WEP display is refreshed on every successful login, also from the WEP paths that
            // pass true to skip the general tab reload.
            updateWepKeyDisplay();
            flagStatus = true;
        }
        return flagStatus;
    }

    /**
     * The "update" action command is tested first, before any source check; every other event is
     * matched by its source, and anything left over hides the dialog.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // determine action taken and implement.

        if (e.getActionCommand().equals("update")) {
            // The SSID warning is the confirmation text for every update, whether or not the SSID
            // changed.
            messageText = ssidChangeNotice;
            int answer = JOptionPane.showConfirmDialog(dialog, messageText, resources.getTitle("updatePrinter"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (answer == JOptionPane.YES_OPTION) {
                // Resetting uses a fresh PrinterNetworkConfig built from the current printerProps.
                networkConfig = new PrinterNetworkConfig(getPrinterHost(), printerProps);
                networkConfig.resetPrinter();
                // Update is disabled again after the reset, so another reset needs another
                // successful send first.
                super.setButtonEnabled("update", false);
            }
        } else if (e.getSource() == networkModeCombo) {
            // Index 0 gives the disabled field states and any other index the enabled states; this
            // branch also runs for setSelectedIndex calls made in code.
            if (networkModeCombo.getSelectedIndex() == 0) {
                setFieldsForDisabledMode();
                mainTabs.repaint();
            } else {
                setFieldsForEnabledMode();
                mainTabs.repaint();
            }
        }
        // Send WEP key values to printer
        else if (e.getSource() == sendWepButton) {
            // Validates all four key rows into printerProps, then sends them with the selected key
            // number; on success it clears the key fields, logs in again as guest and shows the
            // reboot notice.
            boolean keysOk = false;
            boolean success = false;
            int keyNum = 1; // for finding key in error
            // keyNum is declared outside the try so the WepKeyException handler can name the key
            // that failed; keys before it have already been written into printerProps by then.
            try {
                this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                // Resets keyBuffer before any key is validated.
                clearKeyBuffer();
                // check each key for valid values
                for (keyNum = 1; keyNum < 5; keyNum++)
                    keysOk = applyWepKey(keyNum);
                // keysOk holds only the result for key 4; any invalid key throws out of the loop
                // first, so reaching this test with all four keys validated gives true.
                if (keysOk) {
                    // keys are stored, send them
                    printerProps.setDefaultKeyEnabled(true);
                    // If no key button carried a Key1 to Key4 command, getSelectedKeyIndex returns
                    // "disable", parseInt throws NumberFormatException, and the generic handler
                    // below shows the sending error.
                    printerProps.setRetryCount(Integer.parseInt(getSelectedKeyIndex()));
                    PrinterNetworkConfig wepConfig = new PrinterNetworkConfig(getPrinterHost(), printerProps);
                    // An "error" attribute on the returned element signals that the element could
                    // not be built, and its value is shown as the message.
                    Element wepParent = wepConfig.toWepElement();
                    if (wepParent.getAttribute("error") != null)
                    { // error with extraction of elements from propertyBase
                        messageText = wepParent.getAttributeValue("error");
                        JOptionPane.showMessageDialog(dialog, messageText,
                        resources.getTitle("WEPKeysFailure"), JOptionPane.ERROR_MESSAGE);
                    }
                    else
                    {
                        // Only the exact string "No errors" counts as success.
                        String returnMessage = wepConfig.applyWepSettings(wepParent);
                        if (!returnMessage.equals("No errors")) { // error
                            messageText = "Telnet error occurred while sending the WEP keys \n to the printer. Please send the keys again.";
                            JOptionPane.showMessageDialog(dialog, messageText,
                            resources.getTitle("WEPKeysFailure"), JOptionPane.ERROR_MESSAGE);
                        } else {
                            success = true;
                        }
                        // After a successful send the key fields and stored keys are cleared
                        // before the guest login refreshes the display from the printer.
                        if (success) {
                            // success, clear the key fields
                            clearWepKeyFields();
                            // reconnect like the printer has been rebooted
                            if (connectAsGuest(true)) { //authenticate as guest
                                // The reboot notice and the enabled Update button follow only when
                                // the guest login succeeds.
                                messageText = rebootNotice;
                                JOptionPane.showMessageDialog(dialog, messageText,
                                resources.getTitle("sendProperties"), JOptionPane.INFORMATION_MESSAGE);
                                super.setButtonEnabled("update", true);
                            }
                            else
                            {
                                messageText = "Either this is not a wireless printer or a \n  connection to the printer cannot be obtained.";
                                JOptionPane.showMessageDialog(dialog, messageText,
                                resources.getTitle("notWirelessPrinter"), JOptionPane.ERROR_MESSAGE);
                            }
                        } // end success?
                    } // end error in wepParent?
                } // end if keysOK
            } catch (WepKeyException wke) {
                // The message of each WepKeyException follows the formats built in applyWepKey;
                // the count after "=" is copied into the dialog text.
                String errorMsg = wke.getMessage();
                // build the error message
                if (errorMsg.indexOf("Ascii Length Error") >= 0) {
                    // For "Ascii Length Error Length=7" this produces "You entered 7 ASCII
                    // characters" followed by the 5 or 13 rule.
                    messageText = "Error in Key " + Integer.toString(keyNum) + "\n" +
                    "You entered " + errorMsg.substring(errorMsg.indexOf("=") + 1) +
                    " ASCII characters\n\n" +
                    "You must enter exactly 5 characters \n" +
                    "when you are using 40 bit encryption\n" +
                    "or exactly 13 characters when you\n" +
                    "are using 128 bit encryption.";
                } else if (errorMsg.indexOf("Hex Length Error") >= 0) {
                    messageText = "Error in Key " + Integer.toString(keyNum) + "\n" +
                    "You entered " + errorMsg.substring(errorMsg.indexOf("=") + 1) +
                    " hex characters.\n\n" +
                    "You must enter exactly 10 hex characters \n" +
                    "when you are using 40 bit encryption or\n" +
                    "exactly 26 hex characters when you are\n " +
                    "using 128 bit encryption.";
                } else if (errorMsg.equals("Hex Content Error")) {
                    // Content errors carry no count, so only the key number is shown.
                    messageText = "Error in Key " + Integer.toString(keyNum) + "\n" +
                    "When Hex format is selected, the key value\n" +
                    "must consists of hex numbers (0-9,A-F) only.\n" +
                    "Please correct all characters that are not hex\n" +
                    "or select the ASCII format.";
                }
                // applyWepKey throws only the three message forms matched above, so one branch has
                // set messageText before this dialog appears.
                JOptionPane.showMessageDialog(dialog, messageText,
                                              resources.getTitle("invalidWEPKeyLength"), JOptionPane.ERROR_MESSAGE);
            } catch (Exception ex) {
                // getMessage() can be null for some exceptions, so the constant is compared
                // against it rather than the other way round.
                if ("No Entries".equals(ex.getMessage())) {
                    messageText = "No keys were modified. Please enter at least\n" +
                    "one key value before pressing the Send key";
                } else {
                    messageText = "Error in sending WEP keys to the printer.";
                }
                JOptionPane.showMessageDialog(dialog, messageText,
                resources.getTitle("WEPKeysFailure"), JOptionPane.ERROR_MESSAGE);
            }
            // Reached after success and after either handler, so the wait cursor is restored on
            // every path that does not itself throw.
            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        } else if (e.getSource() == disableWepButton) {
            // Sends a disable command: the default key flag set true together with key number 0,
            // built into the same WEP element as a normal send.
            this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            printerProps.setDefaultKeyEnabled(true);
            printerProps.setRetryCount(0); // 0 signifies WEP disabled
            PrinterNetworkConfig wepConfig = new PrinterNetworkConfig(getPrinterHost(), printerProps);
            Element wepParent = wepConfig.toWepElement();
            // When building the element reports an error, no message is shown and only the cursor
            // is reset.
            if (wepParent.getAttribute("error") == null) {
                // try sending, then test returnMessage
                String returnMessage = wepConfig.applyWepSettings(wepParent);
                if (!returnMessage.equals("No errors")) { // error
                    messageText = "Telnet error occurred while sending a WEP disable \n" +
                    "  command to the printer. Please try again.";
                    JOptionPane.showMessageDialog(dialog, messageText,
                    resources.getTitle("sendWEPDisableFailure"), JOptionPane.ERROR_MESSAGE);
                } else {
                    // reconnect like the printer has been rebooted
                    connectAsGuest(true);
                    // The result of the guest login is not checked; the reboot notice and Update
                    // button follow any successful disable send.
                    messageText = rebootNotice;
                    JOptionPane.showMessageDialog(dialog, messageText,
                    resources.getTitle("sendProperties"), JOptionPane.INFORMATION_MESSAGE);
                    super.setButtonEnabled("update", true);
                }
            }
            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        } else if (e.getSource() == clearWepButton) {
            // Clears the displayed and stored keys without contacting the printer.
            clearWepKeyFields();
        } else if ((e.getSource() == (getWirelessValuesButton)) || (e.getSource() == (getWepValuesButton))) {
            // Both read buttons run the same guest login; with the WIRELESS_OPTION property unset,
            // only the cursor changes.
            this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            if (isWirelessOptionEnabled()) {
                statusMessageField.setText(resources.getLabel("sendMessage"));
                // A successful login refreshes the general and WEP tabs and enables the wireless
                // send button.
                if (this.connectAsGuest(false))
                    sendWirelessButton.setEnabled(true);
                else {
                    messageText = "Either this is not a wireless printer or a \n  connection to the printer cannot be obtained.";
                    JOptionPane.showMessageDialog(dialog, messageText,
                    resources.getTitle("notWirelessPrinter"), JOptionPane.ERROR_MESSAGE);
                }
            }
            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        } else if (e.getSource() == getKerberosValuesButton) {

            // Reads the Kerberos settings with a new KerberosSession as "guest", using the stored
            // guest password or an empty one when it is null.
            String guestPassword = "";
            if (printerProps != null) {
                guestPassword = printerProps.getGuestPassword();
                if (guestPassword == null)
                    guestPassword = "";
            }
            // The Kerberos fields in printerProps are cleared before the login is attempted,
            // whatever its outcome.
            printerProps.clearKerberosFields();
            KerberosSession ks = new KerberosSession();
            boolean kerberosStatus = ks.authenticate(getPrinterHost(), "guest", guestPassword);
            if (kerberosStatus) {
                kerberosMessageField.setText("");
                kerberosMessageField.setText(resources.getLabel("sendMessage"));
                // Kerberos send is enabled only after a successful login.
                sendKerberosButton.setEnabled(true);
                printerProps.setKerberosConfig(ks);
                // The session is stored first, then loadKerberosConfig fills printerProps, then
                // the widgets are refreshed from it.
                printerProps.loadKerberosConfig();
                loadKerberosCredentials(printerProps);
            } else {
                messageText = "Either this printer does not support Kerberos\n" +
                "or a connection to the printer cannot be obtained.\n";

                JOptionPane.showMessageDialog(dialog, messageText,
                                              resources.getTitle("cannotRead"), JOptionPane.ERROR_MESSAGE);
            }
        } else if (e.getSource() == confirmPasswordButton) {
            // Both entries are turned into Strings and compared; an empty password and an empty
            // confirmation count as matching.
            String pwd1 = new String(kerberosPasswordField.getPassword());
            String pwd2 = new String(kerberosConfirmPasswordField.getPassword());
            if (!pwd1.equals(pwd2)) {
                messageText = "Passwords do not match.";
                JOptionPane.showMessageDialog(dialog, messageText,
                resources.getTitle("confirmPass"), JOptionPane.ERROR_MESSAGE);
            } else {
                messageText = "Passwords match.";
                JOptionPane.showMessageDialog(dialog, messageText,
                resources.getTitle("confirmPass"), JOptionPane.INFORMATION_MESSAGE);
            }
        }
        else if (e.getSource() == confirmEapPasswordButton) {
            // Same comparison for the LEAP password pair.
            String pwd1 = new String(leapPasswordField.getPassword());
            String pwd2 = new String(leapConfirmField.getPassword());
            if (!pwd1.equals(pwd2)) {
                messageText = "Passwords do not match.";
                JOptionPane.showMessageDialog(dialog, messageText,
                resources.getTitle("confirmPass"), JOptionPane.ERROR_MESSAGE);
            } else {
                messageText = "Passwords match.";
                JOptionPane.showMessageDialog(dialog, messageText,
                resources.getTitle("confirmPass"), JOptionPane.INFORMATION_MESSAGE);
            }
        }
        else if (e.getSource() == confirmPassphraseButton) {
            // Same comparison for the WPA passphrase pair.
            String pwd1 = new String(passPhraseField.getPassword());
            String pwd2 = new String(passPhraseConfirmField.getPassword());
            if (!pwd1.equals(pwd2)) {
                messageText = "Passphrases do not match.";
                JOptionPane.showMessageDialog(dialog, messageText,
                resources.getTitle("confirmPassP"), JOptionPane.ERROR_MESSAGE);
            } else {
                messageText = "Passphrases match.";
                JOptionPane.showMessageDialog(dialog, messageText,
                resources.getTitle("confirmPassP"), JOptionPane.INFORMATION_MESSAGE);
            }
        }
        else if (e.getSource() == mobileIpCheckBox) {
            // Ticking the box makes the four mobile IP fields editable and enables their send
            // button; unticking locks them again.
            if (((JCheckBox) e.getSource()).isSelected()) {
                mobileHomeAddressField.setEditable(true);
                mobileSecurityField.setEditable(true);
                mobileRegTimeoutField.setEditable(true);
                mobileDelayTimeField.setEditable(true);
                sendMobileIpButton.setEnabled(true);
            } else {
                mobileHomeAddressField.setEditable(false);
                mobileSecurityField.setEditable(false);
                mobileRegTimeoutField.setEditable(false);
                mobileDelayTimeField.setEditable(false);
                sendMobileIpButton.setEnabled(false);
            }
        } else if (e.getSource() == sendMobileIpButton) {
            if (isWirelessOptionEnabled()) { // only when the wireless option is enabled
                // The returned object is the one passed in, so this reassignment keeps
                // printerProps on the same instance.
                printerProps = collectMobileIpProperties(printerProps);
                networkConfig = new PrinterNetworkConfig(getPrinterHost(), printerProps);

                // Unlike the other element builders, this one is passed the properties object.
                Element mobileParent = networkConfig.toMobileIpElement(printerProps);
                if (mobileParent.getAttribute("error") != null) {
                    messageText = mobileParent.getAttributeValue("error");
                    JOptionPane.showMessageDialog(dialog, messageText,
                    resources.getTitle("sendWirelessPropsFailure"), JOptionPane.ERROR_MESSAGE);
                } else {
                    String returnMessage = networkConfig.applyMobileIpSettings(mobileParent);
                    if (!returnMessage.equals("No errors")) { // error
                        messageText = "Telnet error occurred while sending the properties \n" +
                        "  to the printer. Please send properties again.";
                        JOptionPane.showMessageDialog(dialog, messageText,
                        resources.getTitle("sendWirelessPropsFailure"),
                        JOptionPane.ERROR_MESSAGE);
                    } else { // successful send
                        messageText = rebootNotice;
                        JOptionPane.showMessageDialog(dialog, messageText,
                        resources.getTitle("sendProperties"),
                        JOptionPane.INFORMATION_MESSAGE);
                        // Update is enabled only after the printer returned "No errors".
                        super.setButtonEnabled("update", true);
                    }
                } // end else (properties nonNull)
            }
        } else if (e.getSource() == sendWirelessButton) {
            // The button's action command decides whether this click starts a send or stops the
            // running one.
            if (e.getActionCommand().equals("send")) {
                stopWirelessSend = false;
                // The abort flag is static on PrinterNetworkConfig and shared with the Kerberos
                // send, so it is cleared before a new send starts.
                PrinterNetworkConfig.aborted = false;
                statusMessageField.setText(resources.getLabel("stopMessage"));
                mainTabs.repaint();
                this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                // The send runs on its own thread; it reads the widgets, builds the element,
                // applies it and shows the result, then restores the buttons and status line.
                wirelessThread = new Thread() {
                    @Override
                    public void run() {
                        // Stays false when printerProps has no wireless session, in which case
                        // settings are applied as unencrypted.
                        boolean encrypted = false;

                        try {
                            //while not instructed to stop
                            while (stopWirelessSend == false) {
                                // Widgets are copied into printerProps on the worker thread, at
                                // the moment the send starts.
                                collectWirelessProperties();

                                // A fresh network configuration is built from the just-updated
                                // printerProps for each pass.
                                networkConfig = new PrinterNetworkConfig(getPrinterHost(), printerProps);
                                Element wirelessParent = networkConfig.toWirelessElement();
                                // An "error" attribute means the element could not be built, and
                                // its value becomes the message.
                                if (wirelessParent.getAttribute("error") != null) {
                                    messageText = wirelessParent.getAttributeValue("error");
                                    JOptionPane.showMessageDialog(dialog, messageText,
                                    resources.getTitle("sendWirelessPropsFailure"), JOptionPane.ERROR_MESSAGE);
                                } else {
                                    // The encryption flag comes from the session stored by the
                                    // last successful guest read.
                                    PrinterAuthSession pas = printerProps.getWirelessConfig();
                                    if (pas != null)
                                        encrypted = pas.isEncrypted();
                                    // The mode index from getCurrentModeIndex tells
                                    // applyWirelessSettings which radio type it is talking to.
                                    messageText = networkConfig.applyWirelessSettings(wirelessParent, encrypted, getCurrentModeIndex());
                                    if (!messageText.equals("No errors")) { // error
                                        // A failure after the stop button was pressed is reported
                                        // as an abort rather than as a Telnet error.
                                        if (PrinterNetworkConfig.aborted) {
                                            messageText = "Wireless property settings have " +
                                            "been aborted.\n" +
                                            "Some of the settings may already have been " +
                                            "changed.\n Please send the wireless properties " +
                                            "again\n to insure all the settings are correct.\n";
                                        } else {
                                            messageText = "Telnet error occurred while sending the new " +
                                            "\n  wireless properties to the printer.\n\n " + messageText + "\n" +
                                            "\nPlease send the properties again.";
                                        }

                                        JOptionPane.showMessageDialog(dialog, messageText,
                                        resources.getTitle("sendWirelessPropsFailure"), JOptionPane.ERROR_MESSAGE);
                                    } else {
                                        messageText = rebootNotice;
                                        JOptionPane.showMessageDialog(dialog, messageText,
                                        resources.getTitle("sendProperties"),
                                        JOptionPane.INFORMATION_MESSAGE);
                                        // After a successful send the LEAP password and WPA
                                        // passphrase fields are emptied.
                                        leapPasswordField.setText("");
                                        leapConfirmField.setText("");
                                        passPhraseField.setText("");
                                        passPhraseConfirmField.setText("");
                                        WirelessConfigDialog.this.setButtonEnabled("update", true);
                                    }
                                }
                                // Setting the flag here ends the loop after its first pass.
                                stopWirelessSend = true;
                            }
                        } catch (Exception ex) {
                            messageText = "Error in sending wireless properties to the printer.";
                            JOptionPane.showMessageDialog(dialog, messageText,
                            resources.getTitle("sendWirelessPropsFailure"), JOptionPane.ERROR_MESSAGE);
                        }
                        // The flag is reset after the loop so the next send can run; this and the
                        // lines below run after success, failure or an exception.
                        stopWirelessSend = false;
                        getWirelessValuesButton.setEnabled(true);
                        sendWirelessButton.setEnabled(true);
                        // Close is enabled again only when the thread finishes, since starting the
                        // send disabled it.
                        WirelessConfigDialog.this.setButtonEnabled("close", true);
                        sendWirelessButton.setText(resources.getLabel("send"));
                        // Restores the colour captured during layout, which at that point is the
                        // Kerberos send button's default background.
                        sendWirelessButton.setBackground(defaultButtonColor);
                        sendWirelessButton.setActionCommand("send");
                        statusMessageField.setText(resources.getLabel("sendMessage"));
                        WirelessConfigDialog.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        mainTabs.repaint();
                    }
                };

                // The thread is started before the buttons are switched to their running state.
                wirelessThread.start();
                // While the send runs, read, update and close are disabled so the dialog cannot be
                // shut or reloaded mid-send.
                getWirelessValuesButton.setEnabled(false);
                super.setButtonEnabled("update", false);
                super.setButtonEnabled("close", false);
                sendWirelessButton.setText(resources.getLabel("stop"));
                sendWirelessButton.setBackground(Color.red);
                // The next click on this button now takes the stop branch.
                sendWirelessButton.setActionCommand("stop");
            }
            else {
                //else set flag to true
                PrinterNetworkConfig.aborted = true;
                // Stopping only raises the shared abort flag and disables the button; the worker
                // thread re-enables it and resets its text when it ends.
                sendWirelessButton.setEnabled(false);
                sendWirelessButton.setText(resources.getLabel("send"));
                sendWirelessButton.setBackground(defaultButtonColor);
                sendWirelessButton.setActionCommand("send");
                mainTabs.repaint();

            } //end else
        } else if (e.getSource() == sendKerberosButton) {
            // Same send and stop pattern as the wireless button, using the "sendKbData" command.
            if (e.getActionCommand().equals("sendKbData")) {
                stopKerberosSend = false;
                PrinterNetworkConfig.aborted = false;
                // Unlike the wireless send, the Kerberos fields are copied into printerProps on
                // the event thread before the worker starts.
                saveKerberosFields();
                kerberosMessageField.setText("");
                kerberosMessageField.setText(resources.getLabel("stopMessage"));
                mainTabs.repaint();
                this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                // Worker for the Kerberos send; it builds and applies the element once, reports
                // the outcome, and resets the Kerberos controls.
                kerberosThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            //while not instructed to stop
                            while (stopKerberosSend == false) {
                                // A fresh network configuration is built from printerProps for the
                                // send.
                                networkConfig = new PrinterNetworkConfig(getPrinterHost(), printerProps);
                                Element kerberosParent = networkConfig.toKerberosElement();
                                if (kerberosParent.getAttribute("error") != null) {
                                    messageText = kerberosParent.getAttributeValue("error");
                                    JOptionPane.showMessageDialog(dialog, messageText,
                                    resources.getTitle("sendKerberosSettingsFailure"), JOptionPane.ERROR_MESSAGE);
                                } else {
                                    // The string returned here is the error text inserted into the
                                    // Telnet failure message below.
                                    messageText = networkConfig.applyKerberosSettings(kerberosParent);
                                    if (!messageText.equals("No errors")) { // error
                                        if (PrinterNetworkConfig.aborted) {
                                            messageText = "Kerberos property settings " +
                                            "have been aborted.\n" +
                                            "Some of the settings may already have been " +
                                            "changed.\n Please send the Kerberos properties " +
                                            "again\n to insure all the settings are correct.\n";
                                        } else {
                                            messageText = "Telnet error occurred while sending the new " +
                                            "\n  Kerberos settings to the printer.\n\n " + messageText + "\n\n" +
                                            "Please send values again.";
                                        }
                                        JOptionPane.showMessageDialog(dialog, messageText,
                                        resources.getTitle("sendKerberosSettingsFailure"), JOptionPane.ERROR_MESSAGE);
                                    } else {
                                        messageText = rebootNotice;
                                        JOptionPane.showMessageDialog(dialog, messageText,
                                        resources.getTitle("sendProperties"), JOptionPane.INFORMATION_MESSAGE);
                                        // Update is enabled only when the printer returned "No
                                        // errors".
                                        WirelessConfigDialog.this.setButtonEnabled("update", true);
                                    }
                                }
                                // The cursor is reset inside the loop on this path, and again
                                // after the loop so that an exception does not leave it set.
                                stopKerberosSend = true;
                                WirelessConfigDialog.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                            }
                        } catch (Exception ex) {
                            messageText = "Error in sending Kerberos settings to the printer.";
                            JOptionPane.showMessageDialog(dialog, messageText,
                            resources.getTitle("sendKerberosSettingsFailure"), JOptionPane.ERROR_MESSAGE);
                        }
                        // Runs after success, failure or an exception, restoring the cursor even
                        // when the loop was left early.
                        WirelessConfigDialog.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        // Resets the loop flag so the next Kerberos send can run.
                        stopKerberosSend = false;
                        sendKerberosButton.setEnabled(true);
                        sendKerberosButton.setText(resources.getLabel("send"));
                        sendKerberosButton.setBackground(defaultButtonColor);
                        sendKerberosButton.setActionCommand("sendKbData");
                        getKerberosValuesButton.setEnabled(true);
                        kerberosMessageField.setText("");
                        if (messageText.indexOf("new values") > 0)
                            kerberosMessageField.setText(resources.getLabel("readMessage"));
                        else
                            kerberosMessageField.setText(resources.getLabel("sendMessage"));
                        // The password fields are emptied after every attempt, whatever its
                        // outcome.
                        kerberosPasswordField.setText("");
                        kerberosConfirmPasswordField.setText("");
                        kerberosTabs.repaint();
                    }
                };
                // Only Kerberos read is disabled while the send runs; update and close remain as
                // they were.
                kerberosThread.start();
                sendKerberosButton.setText(resources.getLabel("stop"));
                sendKerberosButton.setBackground(Color.red);
                sendKerberosButton.setActionCommand("stop");
                getKerberosValuesButton.setEnabled(false);
            } else {
                // ELSE set flag to true
                PrinterNetworkConfig.aborted = true;
                // Same as the wireless stop branch: raise the shared abort flag, disable the
                // button and restore its label and command.
                sendKerberosButton.setEnabled(false);
                sendKerberosButton.setText(resources.getLabel("send"));
                sendKerberosButton.setBackground(defaultButtonColor);
                sendKerberosButton.setActionCommand("sendKbData");
                mainTabs.repaint();
            } //end else
        } else { // close and any other command hide the dialog
            setVisible(false);

        }
    }

    /**
     * Carries the validation result out of applyWepKey; actionPerformed matches on its message
     * text, so the "Ascii Length Error Length=", "Hex Length Error Length=" and "Hex Content
     * Error" formats must stay in step with that handler.
     */
    class WepKeyException extends Exception {

        /**
         * The no-argument form leaves the message null, which none of the message checks in
         * actionPerformed would match.
         */
        public WepKeyException() {
            super();
        }

        public WepKeyException(String msg) {
            super(msg);
        }
    }

}
