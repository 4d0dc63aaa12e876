/*
 * A Swing dialog, built on ButtonDialog, that reads one printer's wireless settings over the
 * network and writes them back. It has tabs for general radio settings, WEP keys, Kerberos (in
 * some configurations) and LEAP credentials. Widget values pass through the shared PrinterSettings
 * object props. Get Values handlers load the printer's configuration into props and then into the
 * widgets. Send handlers copy widgets into props and hand props to PrinterSettingsNetworkConfig or
 * to a background send thread. Callers construct the dialog and then call initialize;
 * actionPerformed receives every event, and a successful WEP or mobile IP send enables Update,
 * which asks the printer to reset.
 */
package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.components.KerberosInfo;
import com.dalvivik.pma.components.PrinterSettingsNetworkConfig;
import com.dalvivik.pma.components.WlanSettings;
import com.dalvivik.pma.gui.ButtonDialog;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.status.PrinterSettings;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.Color;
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
 * Acts as its own ActionListener: buildContent registers this object on every button, the mode
 * combo and the mobile IP check box, so actionPerformed is the single entry point for their
 * events.
 */
public class WirelessSettingsDialog extends ButtonDialog {
	
	/**
	 * Source of label text, button captions, combo items (getStringArray) and dialog titles
	 * (getTitle). It is declared before the widget fields because their initialisers call it, and
	 * field initialisers run in textual order.
	 */
	MessageBundle bundle = new MessageBundle('e', "com.dalvivik.pma.resources.Maint");
	
	/**
	 * Public byte codes: 0 for none, 1 to 4 for the key slots, then format codes for ASCII and hex
	 * and size codes for 40 and 128 bit keys.
	 */
	public static final byte WEP_NONE = 0;
	public static final byte WEP_KEY1 = 1;
	public static final byte WEP_KEY2 = 2;
	public static final byte WEP_KEY3 = 3;
	public static final byte WEP_KEY4 = 4;
	public static final byte WEP_ASCII = 5;
	public static final byte WEP_HEX = 6;
	public static final byte WEP_40BIT = 7;
	public static final byte WEP_128BIT = 8;
	/**
	 * Flag values props.getKeyFlags(n) can report for slot n. loadWepKeys treats both UNSET values
	 * alike. The IDLE values show a detected-size text with the slot radio off, and the SELECTED
	 * values show the same text with the radio on; any other value is shown as not set.
	 */
	private static final byte WEP_STATUS_UNSET = (byte)0x0;
	private static final byte WEP_STATUS_UNSET_ALT = (byte)0x1;
	private static final byte WEP_STATUS_128_IDLE = (byte)0x4;
	private static final byte WEP_STATUS_40_IDLE = (byte)0x5;
	private static final byte WEP_STATUS_128_SELECTED = (byte)0x6;
	private static final byte WEP_STATUS_40_SELECTED = (byte)0x7;
	
	/**
	 * Supplies the owner frame for the dialog and for centring; the constructor sets it once.
	 */
	PrinterDataBase printerData = null;
	boolean valid = false;
	/**
	 * Self reference used as the parent of every JOptionPane this class shows.
	 */
	JDialog dialog = null;
	/**
	 * Top-level tabs. subTabs holds the four Kerberos pages and sits inside kerberosPanel.
	 */
	JTabbedPane mainTabs = new JTabbedPane();
	JTabbedPane subTabs = new JTabbedPane();
	JPanel generalPanel = new JPanel(new GridBagLayout());
	JPanel kerberosPanel = new JPanel(new GridBagLayout());
	JPanel spacerPanel = new JPanel();
	JPanel kbPasswordPanel = new JPanel(new GridBagLayout());
	JPanel kbButtonPanel = new JPanel(new GridBagLayout());
	JPanel kbPsPanel = new JPanel(new GridBagLayout());
	JPanel kbKdcPanel = new JPanel(new GridBagLayout());
	JPanel kbCredPanel = new JPanel(new GridBagLayout());
	JPanel webPanel = new JPanel(new GridBagLayout());
	JPanel mobileIpPanel = new JPanel(new GridBagLayout());
	JPanel extraPanel = new JPanel(new GridBagLayout());
    JPanel leapPanel = new JPanel(new GridBagLayout());
	JPanel gridPanel = new JPanel(new GridLayout());
	/**
	 * Several buttons share the caption "send" or "getValues"; actionPerformed tells them apart by
	 * event source, not by text.
	 */
	JButton sendWepKeysButton = new JButton(bundle.getString("send"));
	JButton disableWepButton = new JButton(bundle.getString("disableWEP"));
	JButton clearWepKeysButton = new JButton(bundle.getString("clear"));
	JButton getWepValuesButton = new JButton(bundle.getString("getValues"));
	JButton sendGeneralButton = new JButton(bundle.getString("send"));
	JButton getGeneralValuesButton = new JButton(bundle.getString("getValues"));
	JButton sendMobilePropsButton = new JButton(bundle.getString("send"));
	JButton sendExtraButton = new JButton(bundle.getString("send"));
	JButton sendKbButton = new JButton(bundle.getString("send"));
	JButton getKbValuesButton = new JButton(bundle.getString("getValues"));
	JButton enableButton = new JButton(bundle.getString("enable"));
	JButton confirmPasswordButton = new JButton(bundle.getString("confirm"));
    JButton confirmLeapButton = new JButton(bundle.getString("confirm"));
	
	JTextField essidField = new JTextField();
	JTextField wepStatusField = new JTextField();
	JTextField subChannelField = new JTextField();
	JTextField mobileIpField = new JTextField();
	JTextField mobileSecurityField = new JTextField();
	JTextField mobileRegTimeoutField = new JTextField();
	JTextField mobileDelayField = new JTextField();
	JTextField extraTextField1 = new JTextField();
	JTextField extraTextField2 = new JTextField();
	JTextField extraTextField3 = new JTextField();
	JTextField extraTextField4 = new JTextField();
	JTextField extraTextField5 = new JTextField();
	JTextField transPowerField = new JTextField();
	/**
	 * Status line on the General tab. It starts with the read prompt, switches to sendMessage
	 * after a successful read and to stopMessage while a send runs.
	 */
	JTextField sendStatusField = new JTextField(bundle.getString("readMessage"));
	/**
	 * Kerberos password and its confirmation. confirmPasswordButton only compares them and does
	 * not gate saveKerberosFields.
	 */
	JPasswordField kbPasswordField = new JPasswordField(40);
	JPasswordField kbConfirmField = new JPasswordField(40);
	JTextField clockSkewField = new JTextField();
	JTextField ticketLifetimeField = new JTextField();
	JTextField renewableLifetimeField = new JTextField();
	JTextField psStatusField = new JTextField();
	JTextField kdcNameField = new JTextField();
	JTextField kdcRealmField = new JTextField();
	JTextField kdcPortField = new JTextField();
	JTextField psNameField = new JTextField();
	JTextField accessPointField = new JTextField();
	/**
	 * Kerberos counterpart of sendStatusField, with the same read, sent and stop texts.
	 */
	JTextField kbStatusField = new JTextField(bundle.getString("readMessage"));
	JTextField principalField = new JTextField();
    /**
     * LEAP credentials; collectGeneralFields copies the user name and both password fields into
     * props.
     */
    JTextField leapUserNameField = new JTextField();
    JPasswordField leapPasswordField = new JPasswordField(40);
    JPasswordField leapConfirmField = new JPasswordField(40);
	/**
	 * Read-only credential listing. buildContent and both branches of loadKerberosFields write the
	 * same three header lines, so column text must be changed in all three places.
	 */
	JTextArea kerberosCredentialsArea = new JTextArea();
	/**
	 * Toggles whether the four mobile IP fields are editable and whether their send button is
	 * enabled.
	 */
	JCheckBox mobileIpCheck = new JCheckBox(bundle.getString("mobileIPEnable"));
	JCheckBox kerberosCheck = new JCheckBox(bundle.getString("kerberosEnable"));
	JCheckBox roamingCheck = new JCheckBox(bundle.getString("internationalRoaming"));
	/**
	 * Four help lines shown above the key rows in a fixed-width bold font.
	 */
	JLabel wepHelpLine1 = new JLabel(bundle.getString("wepHelpLine1"));
	JLabel wepHelpLine2 = new JLabel(bundle.getString("wepHelpLine2"));
	JLabel wepHelpLine3 = new JLabel(bundle.getString("wepHelpLine3"));
	JLabel wepHelpLine4 = new JLabel(bundle.getString("wepHelpLine4"));
	JLabel ssidLabel = new JLabel(bundle.getString("SSID"));
	JLabel networkModeLabel = new JLabel(bundle.getString("networkMode"));
	JLabel transmissionLabel = new JLabel(bundle.getString("transmission"));
	JLabel antennaDivLabel = new JLabel(bundle.getString("antennaDiv"));
	JLabel subChannelLabel = new JLabel(bundle.getString("subChannel"));
	JLabel wepEncryptionLabel = new JLabel(bundle.getString("wepEncryption"));
	JLabel wepEncryptionLabelB = new JLabel(bundle.getString("wepEncryption"));
	JLabel wepEncryptionLabelC = new JLabel(bundle.getString("wepEncryption"));
	JLabel wepEncryptionLabelD = new JLabel(bundle.getString("wepEncryption"));
	JLabel wepEnabledLabel = new JLabel(bundle.getString("wepEnabled"));
	JLabel wepDisabledLabel = new JLabel(bundle.getString("wepDisabled"));
	JLabel powerSaverLabel = new JLabel(bundle.getString("powerSaverMode"));
	JLabel authenticationLabel = new JLabel(bundle.getString("authentication"));
	JLabel transPowerLabel = new JLabel(bundle.getString("transPower"));
	JLabel preambleLabel = new JLabel(bundle.getString("preamble"));
	JLabel mobileIpLabel = new JLabel(bundle.getString("mobileIP"));
	JLabel mobileSecurityLabel = new JLabel(bundle.getString("mobileSecurity"));
	JLabel mobileRegTimeoutLabel = new JLabel(bundle.getString("mobileRegTimeout"));
	JLabel mobileDelayLabel = new JLabel(bundle.getString("mobileDelayTime"));
	JLabel batteryVoltageLabel = new JLabel(bundle.getString("batteryVoltage"));
	JLabel batteryCurrentLabel = new JLabel(bundle.getString("batteryCurrent"));
	JLabel batteryConsumedLabel = new JLabel(bundle.getString("batteryConsumed"));
	JLabel batteryChargeLabel = new JLabel(bundle.getString("batteryCharge"));
	JLabel batteryTimeRemainingLabel = new JLabel(bundle.getString("batteryTimeRemaining"));
	JLabel batteryAmpRatingLabel = new JLabel(bundle.getString("batteryAmpRating"));
	JLabel kbPasswordLabel = new JLabel(bundle.getString("kbPassword"));
	JLabel kbPassConfirmLabel = new JLabel(bundle.getString("kbPassConfirm"));
	JLabel clockSkewLabel = new JLabel(bundle.getString("kbClockSkew"));
	JLabel kbCSUnitLabel = new JLabel(bundle.getString("kbCSUnit"));
	JLabel kbUnitsLabel1 = new JLabel(bundle.getString("kbUnits"));
	JLabel kbUnitsLabel2 = new JLabel(bundle.getString("kbUnits"));
	JLabel kbUnitsLabel3 = new JLabel(bundle.getString("kbUnits"));
	JLabel ticketLabel = new JLabel(bundle.getString("kbTicket"));
	JLabel renewLabel = new JLabel(bundle.getString("kbRenew")); 
	JLabel kdcNameLabel = new JLabel(bundle.getString("kbKDCName"));
	JLabel kdcRealmLabel = new JLabel(bundle.getString("kbKDCRealm"));
	JLabel kdcPortLabel = new JLabel(bundle.getString("kbKDCPort"));
	JLabel psNameLabel = new JLabel(bundle.getString("kbPSName"));
	JLabel principalNameLabel = new JLabel(bundle.getString("kbPrincipalName"));
	JLabel srvPrincipalLabel = new JLabel(bundle.getString("kbSrvPrincipal"));
	JLabel srvDateTimeLabel = new JLabel(bundle.getString("kbSrvDateTime"));
	JLabel srvStartExpireLabel = new JLabel(bundle.getString("kbSrvStartExpire"));
	JLabel psStatusLabel = new JLabel(bundle.getString("kbPSvrStatus"));
	JLabel printerSettingsLabel = new JLabel(bundle.getString("printerSettings"));
    JLabel leapUserNameLabel = new JLabel(bundle.getString("leapUserName"));
    JLabel leapPasswordLabel = new JLabel(bundle.getString("leapPassword"));
    JLabel leapConfirmLabel = new JLabel(bundle.getString("leapConfirm"));
	
	/**
	 * Shown after a WEP, WEP disable or mobile IP send; each place that shows it then enables the
	 * Update button.
	 */
	private static final String rebootNotice = 
		"In order for the new property values to take effect, the\n" + 
		"printer must be rebooted.  This can be done by pressing\n" + 
		"the 'Update' button below and waiting approximately 1\n" + 
		"minute to access the printer, while it is rebooting.\n";
	/**
	 * Confirmation text for the Update button. A No answer sends nothing and leaves Update
	 * enabled.
	 */
	private static final String essidWarning = 
		"If the ESSID has been changed, the printer's settings,\n" + 
		"especially WEP or Kerberos encryption, must match the\n" + 
		"Access Point's settings in order for them to communicate.\n" + 
		"This must be done before the printer is rebooted.\n\n" + 
		"Do you want to continue?\n";
	/**
	 * Status texts that loadWepKeys writes into the key fields. hasKeyValue treats any text
	 * containing "WEP key" or equal to the disabled text as an empty slot, so these strings and
	 * that check must stay in step.
	 */
	private static final String wep40DetectedMsg = "WEP key set - 40 bit encryption detected";
	private static final String wep128DetectedMsg = "WEP key set - 128 bit encryption detected";
	private static final String wepNotSetMsg = "WEP key is not set";
	private static final String wepDisabledMsg = "WEP Encryption is disabled";

	/**
	 * Combo contents come from string arrays in the bundle. The indexes chosen in
	 * loadGeneralFields and resetGeneralDefaults assume those arrays are long enough; for example,
	 * transRate needs at least five entries because index 4 is selected.
	 */
	JComboBox networkModeCombo = new JComboBox(bundle.getStringArray("networkMode"));
	JComboBox transRateCombo = new JComboBox(bundle.getStringArray("transRate"));
	JComboBox antennaCombo = new JComboBox(bundle.getStringArray("antenna"));
	JComboBox preambleCombo = new JComboBox(bundle.getStringArray("preambleLength"));
	JComboBox powerSaverCombo = new JComboBox(bundle.getStringArray("pmm"));
	JComboBox authCombo = new JComboBox(bundle.getStringArray("authChoices"));
	JComboBox ampHourCombo = new JComboBox(bundle.getStringArray("ampHourRating"));
	/**
	 * Unit choices for the Kerberos times. loadKerberosFields maps unit strings from the printer
	 * onto these indexes in the order seconds, minutes, hours, then anything else.
	 */
	JComboBox clockSkewUnitCombo = new JComboBox(bundle.getStringArray("kbCBClockSkew"));
	JComboBox ticketUnitCombo = new JComboBox(bundle.getStringArray("kbCBLifetime"));
	JComboBox renewUnitCombo = new JComboBox(bundle.getStringArray("kbCBLifetime"));
	/**
	 * wepKeyGroup picks the active key slot. keyFormatGroup1 to 4 each pair one ASCII and one Hex
	 * radio for the matching slot.
	 */
	ButtonGroup wepKeyGroup = new ButtonGroup();
	ButtonGroup keyFormatGroup1 = new ButtonGroup();
	ButtonGroup keyFormatGroup2 = new ButtonGroup();
	ButtonGroup keyFormatGroup3 = new ButtonGroup();
	ButtonGroup keyFormatGroup4 = new ButtonGroup();
	JRadioButton wepKey1Radio = new JRadioButton(bundle.getString("rbkey1"));
	JRadioButton wepKey2Radio = new JRadioButton(bundle.getString("rbkey2"));
	JRadioButton wepKey3Radio = new JRadioButton(bundle.getString("rbkey3"));
	JRadioButton wepKey4Radio = new JRadioButton(bundle.getString("rbkey4"));
	JRadioButton key1AsciiRadio = new JRadioButton(bundle.getString("rbAscii"));
	JRadioButton key1HexRadio = new JRadioButton(bundle.getString("rbHex"));
	JRadioButton key2AsciiRadio = new JRadioButton(bundle.getString("rbAscii"));
	JRadioButton key2HexRadio = new JRadioButton(bundle.getString("rbHex"));
	JRadioButton key3AsciiRadio = new JRadioButton(bundle.getString("rbAscii"));
	JRadioButton key3HexRadio = new JRadioButton(bundle.getString("rbHex"));
	JRadioButton key4AsciiRadio = new JRadioButton(bundle.getString("rbAscii"));
	JRadioButton key4HexRadio = new JRadioButton(bundle.getString("rbHex"));
	
	/**
	 * Created inside buildWepKeyBox, so they are null until buildContent has run. Every method
	 * that reads them depends on initialize having been called first.
	 */
	JTextField wepKey1Field = null;
	JTextField wepKey2Field = null;
	JTextField wepKey3Field = null;
	JTextField wepKey4Field = null;
	Box wepHelpBox = null;
	Box extraBox = null;
	
	/**
	 * Shared settings object. Loaders fill it from the printer, collectors and setters overwrite
	 * it from widgets, and every PrinterSettingsNetworkConfig built here receives it.
	 */
	PrinterSettings props;
	
	/**
	 * Holds "Enabled" or "Disabled" after setWirelessEnabled. It starts empty, so
	 * isWirelessEnabled is false before the first call.
	 */
	public String wirelessStatus = "";
	/**
	 * Three slots, emptied by clearKeyValues at the start of each WEP send.
	 */
	String[] keyValues = new String[3];
	boolean keyEnabled = true;
	/**
	 * Background restored when a Send/Stop button returns to Send. buildContent reads it first
	 * from sendGeneralButton and then overwrites it with sendKbButton's background; both buttons
	 * restore from this one value.
	 */
	Color sendButtonColor;
	/**
	 * Reset to false when the matching send starts. sendThread and kbSendThread hold the last
	 * started thread of each kind.
	 */
	boolean sendStopped = false;
	boolean kbSendStopped = false;
	Thread sendThread;
	Thread kbSendThread;
	/**
	 * Text of the most recent message dialog; each branch of actionPerformed overwrites it before
	 * showing a dialog.
	 */
	String messageText = "";
	
	/**
	 * Sender kept from the last Update or mobile IP send; the WEP branches use local senders
	 * instead.
	 */
	PrinterSettingsNetworkConfig sender;
	
	/**
	 * Passes the owner frame and the button keys update and close to ButtonDialog. No widgets are
	 * laid out here, so initialize must follow before the dialog is shown.
	 */
	public WirelessSettingsDialog(PrinterDataBase printerData, PrinterSettings props, String title) {
		super(printerData.frame, title, new String[] {"update","close"});
		this.printerData = printerData;
		this.props = props;
		dialog = this;
	}

	/**
	 * Builds the content, packs to the preferred size and centres on the owner frame. The dialog
	 * is resizable only during centring and fixed afterwards, so the user cannot resize it. Any
	 * failure during building is printed and swallowed; the caller then gets a partly built dialog
	 * rather than an exception.
	 */
	public void initialize() {
		try {
			buildContent();
			pack();
			setResizable(true);
			WindowLocator.centerOnFrame(printerData.frame, this);
			setResizable(false);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when the JVM system property WIRELESS_OPTION is set to "true", ignoring case.
	 * Without it, the Get Values buttons for general and WEP values and the mobile IP send button
	 * do nothing.
	 */
	private boolean wirelessOptionEnabled() {
		return Boolean.getBoolean("WIRELESS_OPTION");
	}
	
	/**
	 * Builds the WEP tab from top to bottom: the four help lines, each padded with a 100-pixel
	 * strut, then the key rows from buildWepKeyBox, then a button row indented by 260 pixels.
	 * Send, Disable and Clear start disabled and are enabled only by loadWepKeys, so values must
	 * be read from the printer before keys can be written.
	 */
	private Box buildWepHelpBox() {
		wepHelpBox = new Box(BoxLayout.Y_AXIS);
		Box wepHelpBox2 = new Box(BoxLayout.Y_AXIS);

		Box wepHelpLineBox1 = new Box(BoxLayout.X_AXIS);
		wepHelpLine1.setFont(new Font("Courier", Font.BOLD, 12));
		wepHelpLine2.setFont(new Font("Courier", Font.BOLD, 12));
		wepHelpLine3.setFont(new Font("Courier", Font.BOLD, 12));
		wepHelpLine4.setFont(new Font("Courier", Font.BOLD, 12));
		wepHelpLineBox1.add(wepHelpLine1);
		wepHelpLineBox1.add(Box.createRigidArea(new Dimension(100,0)));
		Box wepHelpLineBox2 = new Box(BoxLayout.X_AXIS);
		wepHelpLineBox2.add(wepHelpLine2);
		wepHelpLineBox2.add(Box.createRigidArea(new Dimension(100,0)));
		Box wepHelpLineBox3 = new Box(BoxLayout.X_AXIS);
		wepHelpLineBox3.add(wepHelpLine3);
		wepHelpLineBox3.add(Box.createRigidArea(new Dimension(100,0)));
		Box wepHelpLineBox4 = new Box(BoxLayout.X_AXIS);
		wepHelpLineBox4.add(wepHelpLine4);
		wepHelpLineBox4.add(Box.createRigidArea(new Dimension(100,0)));
		wepHelpBox2.add(Box.createRigidArea(new Dimension(0,10)));
		wepHelpBox2.add(wepHelpLineBox1);
		wepHelpBox2.add(wepHelpLineBox2);
		wepHelpBox2.add(wepHelpLineBox3);
		wepHelpBox2.add(wepHelpLineBox4);
		wepHelpBox.add(wepHelpBox2);
		
		wepHelpBox.add(buildWepKeyBox());
		
		JPanel wepPanel = new JPanel();
		Box wepButtonBox = new Box(BoxLayout.X_AXIS);
		wepButtonBox.add(Box.createRigidArea(new Dimension(260,0)));
		getWepValuesButton.setFocusPainted(false);
		wepButtonBox.add(getWepValuesButton);
		wepButtonBox.add(Box.createRigidArea(new Dimension(5,0)));
		sendWepKeysButton.setFocusPainted(false);
		sendWepKeysButton.setEnabled(false);
		wepButtonBox.add(sendWepKeysButton);
		wepButtonBox.add(Box.createRigidArea(new Dimension(5,0)));
		disableWepButton.setFocusPainted(false);
		disableWepButton.setEnabled(false);
		wepButtonBox.add(disableWepButton);
		wepButtonBox.add(Box.createRigidArea(new Dimension(5,0)));
		clearWepKeysButton.setFocusPainted(false);
		clearWepKeysButton.setEnabled(false);
		wepButtonBox.add(clearWepKeysButton);
 		wepButtonBox.add(Box.createHorizontalGlue());
 		wepPanel.add(wepButtonBox);
 		wepHelpBox.add(wepPanel);
		return wepHelpBox;		
	}

	/**
	 * Lays out four identical rows of slot radio, 20-column key field and ASCII/Hex pair, and
	 * creates the four key fields as a side effect. Slot 1, and Hex for every slot, are the
	 * initial selections. selectedKeyIndex and applyWepKey compare against the action commands
	 * Key1 to Key4, Ascii and Hex, so renaming them breaks both.
	 */
	private Box buildWepKeyBox() {
		Box wepKeyBox1 = new Box(BoxLayout.X_AXIS);
		wepKeyBox1.add(wepKey1Radio);
		wepKeyBox1.add(Box.createRigidArea(new Dimension(5,0)));
		wepKeyBox1.add(wepKey1Field = new JTextField("", 20));
		wepKeyBox1.add(Box.createRigidArea(new Dimension(10,0)));
		wepKeyBox1.add(key1AsciiRadio);
		wepKeyBox1.add(Box.createRigidArea(new Dimension(5,0)));
		wepKeyBox1.add(key1HexRadio);
		wepKeyBox1.add(Box.createHorizontalGlue());
		
		Box wepKeyBox2 = new Box(BoxLayout.X_AXIS);
		wepKeyBox2.add(wepKey2Radio);
		wepKeyBox2.add(Box.createRigidArea(new Dimension(5,0)));
		wepKeyBox2.add(wepKey2Field = new JTextField("", 20));
		wepKeyBox2.add(Box.createRigidArea(new Dimension(10,0)));
		wepKeyBox2.add(key2AsciiRadio);
		wepKeyBox2.add(Box.createRigidArea(new Dimension(5,0)));
		wepKeyBox2.add(key2HexRadio);
		wepKeyBox2.add(Box.createHorizontalGlue());
		
		Box wepKeyBox3 = new Box(BoxLayout.X_AXIS);
		wepKeyBox3.add(wepKey3Radio);
		wepKeyBox3.add(Box.createRigidArea(new Dimension(5,0)));
		wepKeyBox3.add(wepKey3Field = new JTextField("", 20));
		wepKeyBox3.add(Box.createRigidArea(new Dimension(10,0)));
		wepKeyBox3.add(key3AsciiRadio);
		wepKeyBox3.add(Box.createRigidArea(new Dimension(5,0)));
		wepKeyBox3.add(key3HexRadio);
		wepKeyBox3.add(Box.createHorizontalGlue());
		
		Box wepKeyBox4 = new Box(BoxLayout.X_AXIS);
		wepKeyBox4.add(wepKey4Radio);
		wepKeyBox4.add(Box.createRigidArea(new Dimension(5,0)));
		wepKeyBox4.add(wepKey4Field = new JTextField("", 20));
		wepKeyBox4.add(Box.createRigidArea(new Dimension(10,0)));
		wepKeyBox4.add(key4AsciiRadio);
		wepKeyBox4.add(Box.createRigidArea(new Dimension(5,0)));
		wepKeyBox4.add(key4HexRadio);
		wepKeyBox4.add(Box.createHorizontalGlue());
		
		Box wepEncryptBox = new Box(BoxLayout.Y_AXIS);
		wepEncryptBox.add(Box.createRigidArea(new Dimension(0,20)));
		wepEncryptBox.add(wepKeyBox1);
		wepEncryptBox.add(Box.createRigidArea(new Dimension(0,10)));
		wepEncryptBox.add(wepKeyBox2);
		wepEncryptBox.add(Box.createRigidArea(new Dimension(0,10)));
		wepEncryptBox.add(wepKeyBox3);
		wepEncryptBox.add(Box.createRigidArea(new Dimension(0,10)));
		wepEncryptBox.add(wepKeyBox4);
		wepEncryptBox.add(Box.createRigidArea(new Dimension(0,10)));
		
		wepKey1Radio.setSelected(true);
		
		wepKey1Radio.setActionCommand("Key1");
		wepKey2Radio.setActionCommand("Key2");
		wepKey3Radio.setActionCommand("Key3");
		wepKey4Radio.setActionCommand("Key4");
		
		wepKeyGroup.add(wepKey1Radio);
		wepKeyGroup.add(wepKey2Radio);
		wepKeyGroup.add(wepKey3Radio);
		wepKeyGroup.add(wepKey4Radio);
		
		key1AsciiRadio.setActionCommand("Ascii");
		key1HexRadio.setActionCommand("Hex");
		key2AsciiRadio.setActionCommand("Ascii");
		key2HexRadio.setActionCommand("Hex");
		key3AsciiRadio.setActionCommand("Ascii");
		key3HexRadio.setActionCommand("Hex");
		key4AsciiRadio.setActionCommand("Ascii");
		key4HexRadio.setActionCommand("Hex");
				
		keyFormatGroup1.add(key1AsciiRadio);
		keyFormatGroup1.add(key1HexRadio);
		keyFormatGroup2.add(key2AsciiRadio);
		keyFormatGroup2.add(key2HexRadio);
		keyFormatGroup3.add(key3AsciiRadio);
		keyFormatGroup3.add(key3HexRadio);
		keyFormatGroup4.add(key4AsciiRadio);
		keyFormatGroup4.add(key4HexRadio);
		
		key1HexRadio.setSelected(true);
		key2HexRadio.setSelected(true);
		key3HexRadio.setSelected(true);
		key4HexRadio.setSelected(true);
		
		return wepEncryptBox;
	}
	
	/**
	 * Lays out every tab, then sets the startup state and registers listeners. Many GridBag cells
	 * hold two components, a label and its control, with the control pushed right by a large left
	 * inset (60 for the ESSID field, 130 for the combos). Moving either one means changing both
	 * the cell and the inset. The Get Values handlers fill the widgets later.
	 */
	public void buildContent() throws Exception {
		generalPanel.add(ssidLabel, new GridBagConstraintsCreator(0, 0, 1, 1, .5, 0, GridBagConstraints.NORTHWEST,
			GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		generalPanel.add(essidField, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, 
			GridBagConstraints.HORIZONTAL, new Insets(10, 60, 0, 0), 0, 3));
		generalPanel.add(subChannelLabel, new GridBagConstraintsCreator(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		generalPanel.add(subChannelField, new GridBagConstraintsCreator(2, 0, 1, 1, .5, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 5), 0, 3));
		
		generalPanel.add(networkModeLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, 
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		generalPanel.add(networkModeCombo, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 130, 5, 0), 0, 0));
		generalPanel.add(transPowerLabel, new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		generalPanel.add(transPowerField, new GridBagConstraintsCreator(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, 
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 5), 0, 3));
		
		generalPanel.add(antennaDivLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, 
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		generalPanel.add(antennaCombo, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 130, 5, 0), 0, 0));
		generalPanel.add(preambleLabel, new GridBagConstraintsCreator(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		generalPanel.add(preambleCombo, new GridBagConstraintsCreator(2, 3, 1, 1, 0, 0, GridBagConstraints.WEST, 
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 5), 0, 0));
		
		generalPanel.add(powerSaverLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, 
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		generalPanel.add(powerSaverCombo, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 130, 5, 0), 0, 0));
		generalPanel.add(transmissionLabel, new GridBagConstraintsCreator(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		generalPanel.add(transRateCombo, new GridBagConstraintsCreator(2, 2, 1, 1, 0, 0, GridBagConstraints.WEST, 
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 5), 0, 0));
		
		generalPanel.add(authenticationLabel, new GridBagConstraintsCreator(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, 
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		generalPanel.add(authCombo, new GridBagConstraintsCreator(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 130, 5, 0), 0, 0));
		generalPanel.add(printerSettingsLabel, new GridBagConstraintsCreator(2, 5, 1, 1, 0, 0, GridBagConstraints.SOUTHWEST,
    			GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
		generalPanel.add(roamingCheck, new GridBagConstraintsCreator(0, 5, 1, 1, 0, 0, GridBagConstraints.SOUTHWEST,
		GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 0, 0));
		
		// Read-only and borderless, so the status field looks like a label but can still be
		// rewritten with setText.
		sendStatusField.setEditable(false);
		Border statusBorder = BorderFactory.createEmptyBorder();
		sendStatusField.setBorder(statusBorder);
		generalPanel.add(sendStatusField, new GridBagConstraintsCreator(0, 6, 1, 1, 0, 0, GridBagConstraints.SOUTHWEST,
			GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 5), 0, 0));
		
		getGeneralValuesButton.setFocusPainted(false);
	    // Enabled here, but resetGeneralDefaults near the end of this method disables it again
	    // until a read from the printer succeeds.
	    sendGeneralButton.setEnabled(true);
		sendButtonColor = sendGeneralButton.getBackground();
		sendGeneralButton.setFocusPainted(false);
		// Initial action command. actionPerformed toggles it between send and stop to decide which
		// half of the Send/Stop handler runs.
		sendGeneralButton.setActionCommand("send");
		// Both buttons share cell (2, 6); right insets of 90 and 5 place Get Values to the left of
		// Send.
		generalPanel.add(getGeneralValuesButton, new GridBagConstraintsCreator(2, 6, 1, 1, 0, 0, 
				GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 90), 0, 0));
		generalPanel.add(sendGeneralButton, new GridBagConstraintsCreator(2, 6, 1, 1, 0, 0, 
				GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		
		webPanel.add(buildWepHelpBox(), new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, 
			GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		// Mobile IP fields start read-only and their send button disabled; the check box handler
		// switches all five together.
		mobileIpCheck.setSelected(false);
		mobileIpField.setEditable(false);
        mobileSecurityField.setEditable(false);
        mobileRegTimeoutField.setEditable(false);
        mobileDelayField.setEditable(false);
        sendMobilePropsButton.setFocusPainted(false);
        sendMobilePropsButton.setEnabled(false);
        mobileIpPanel.add(mobileIpCheck, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
    			GridBagConstraints.NONE, new Insets(10, 10, 15, 0), 0, 0));
        mobileIpPanel.add(mobileIpLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
    			GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
        mobileIpPanel.add(mobileIpField, new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
    			GridBagConstraints.NONE, new Insets(10, 10, 5, 180), 125, 6));
        mobileIpPanel.add(mobileSecurityLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
    			GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
        mobileIpPanel.add(mobileSecurityField, new GridBagConstraintsCreator(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
    			GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 125, 6));
        mobileIpPanel.add(mobileRegTimeoutLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST,
    			GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
        mobileIpPanel.add(mobileRegTimeoutField, new GridBagConstraintsCreator(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
    			GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 125, 6));
        mobileIpPanel.add(mobileDelayLabel, new GridBagConstraintsCreator(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
    			GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
        mobileIpPanel.add(mobileDelayField, new GridBagConstraintsCreator(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
    			GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 125, 6));
        mobileIpPanel.add(sendMobilePropsButton, new GridBagConstraintsCreator(2, 4, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST,
    			GridBagConstraints.NONE, new Insets(10, 10, 5, 40), 0, 0));
		
		kbPsPanel.add(psStatusLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		psStatusField.setEditable(false);
		Border kbPsStatusBorder = BorderFactory.createEmptyBorder();
		psStatusField.setBorder(kbPsStatusBorder);
		kbPsPanel.add(psStatusField, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 60, 5, 5), 60, 0));
		// Preferred and maximum sizes cap this field at 50 by 20 pixels, whatever its text.
		psStatusField.setMaximumSize(new Dimension(50, 20));
		psStatusField.setPreferredSize(new Dimension(50, 20));
		kbPsPanel.add(kerberosCheck, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		kbPsPanel.add(renewLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		kbPsPanel.add(renewableLifetimeField, new GridBagConstraintsCreator(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 0, 5, 5), 50, 3));
		renewableLifetimeField.setMaximumSize(new Dimension(50, 20));
		renewableLifetimeField.setPreferredSize(new Dimension(50, 20));
		// Shares cell (1, 2) with the lifetime field; the 120-pixel left inset places the unit
		// combo after it.
		kbPsPanel.add(renewUnitCombo, new GridBagConstraintsCreator(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 120, 5, 5), 0, 0));
		kbPsPanel.add(psNameLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		kbPsPanel.add(psNameField, new GridBagConstraintsCreator(1, 3, 1, 1, .5, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 0, 5, 5), 105, 3));
		psNameField.setMaximumSize(new Dimension(105, 20));
		psNameField.setPreferredSize(new Dimension(105, 20));

		kbKdcPanel.add(kdcPortLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		kbKdcPanel.add(kdcPortField, new GridBagConstraintsCreator(1, 0, 1, 1, .5, 0, GridBagConstraints.WEST, 
				GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 100, 0));
		kbKdcPanel.add(kdcNameLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		kbKdcPanel.add(kdcNameField, new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, 
				GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 150, 3));
		kdcNameField.setMaximumSize(new Dimension(150, 20));
		kdcNameField.setPreferredSize(new Dimension(150, 20));
		kbKdcPanel.add(kdcRealmLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		kbKdcPanel.add(kdcRealmField, new GridBagConstraintsCreator(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, 
				GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 150, 3));
		kdcRealmField.setMaximumSize(new Dimension(150, 20));
		kdcRealmField.setPreferredSize(new Dimension(150, 20));

		kbKdcPanel.add(clockSkewLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		kbKdcPanel.add(clockSkewField, new GridBagConstraintsCreator(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 50, 0));
		clockSkewField.setMaximumSize(new Dimension(50, 20));
		clockSkewField.setPreferredSize(new Dimension(50, 20));
		// Same pattern as the renew unit combo: it shares the clock skew field's cell, and a
		// 140-pixel inset puts it beside the field.
		kbKdcPanel.add(clockSkewUnitCombo, new GridBagConstraintsCreator(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, 
				GridBagConstraints.NONE, new Insets(10, 140, 5, 5),0, 0));

		kbKdcPanel.add(ticketLabel, new GridBagConstraintsCreator(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, 
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		kbKdcPanel.add(ticketLifetimeField, new GridBagConstraintsCreator(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST, 
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 50, 0));
		ticketLifetimeField.setMaximumSize(new Dimension(50, 20));
		ticketLifetimeField.setPreferredSize(new Dimension(50, 20));
		kbKdcPanel.add(ticketUnitCombo, new GridBagConstraintsCreator(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST, 
				GridBagConstraints.NONE, new Insets(10, 140, 5, 5), 0, 0));
		
		kbPasswordPanel.add(kbPasswordLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		kbPasswordPanel.add(kbPasswordField, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 0, 3));
		kbPasswordPanel.add(kbPassConfirmLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		kbPasswordPanel.add(kbConfirmField, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 0, 3));
		confirmPasswordButton.setFocusPainted(false);
		kbPasswordPanel.add(confirmPasswordButton, new GridBagConstraintsCreator(0, 4, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST,
				GridBagConstraints.NONE, new Insets(10, 0, 5, 10), 0, 0));

		kbCredPanel.add(principalNameLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		principalField.setEditable(false);
		Border kbPrincipalBorder = BorderFactory.createEmptyBorder();
		principalField.setBorder(kbPrincipalBorder);
		kbCredPanel.add(principalField, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 120, 5, 5), 0, 0));
		
		kerberosCredentialsArea.setEditable(false);
		kerberosCredentialsArea.setRows(5);
		kerberosCredentialsArea.setColumns(10);
		kerberosCredentialsArea.setCaretPosition(0);
		kerberosCredentialsArea.setEditable(false);
		kerberosCredentialsArea.setFont(new Font("Courier", Font.BOLD, 12));
		kerberosCredentialsArea.append("Service Principle          Valid Starting       Expiration\n");
		kerberosCredentialsArea.append("                           Date      Time       Date       Time\n");
		kerberosCredentialsArea.append("-------------------------------------------------------------------\n");
		kbCredPanel.add(new JScrollPane(kerberosCredentialsArea), new GridBagConstraintsCreator(0, 1, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 410, 0));

		kbStatusField.setEditable(false);
		Border kbStatusBorder = BorderFactory.createEmptyBorder();
		kbStatusField.setBorder(kbStatusBorder);
		kbButtonPanel.add(kbStatusField, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.SOUTHWEST,
			    GridBagConstraints.NONE, new Insets(10, 0, 5, 10), 0, 0));
		getKbValuesButton.setFocusPainted(false);
		// Disabled until getKbValuesButton reads the printer's Kerberos data successfully.
		sendKbButton.setEnabled(false);
		sendButtonColor = sendKbButton.getBackground();
		sendKbButton.setFocusPainted(false);
		// The Kerberos Send/Stop button toggles between sendKbData and stop.
		sendKbButton.setActionCommand("sendKbData");
		kbButtonPanel.add(getKbValuesButton, new GridBagConstraintsCreator(1, 0, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST,
			    GridBagConstraints.NONE, new Insets(5, 0, 5, 85), 0, 0));
		kbButtonPanel.add(sendKbButton, new GridBagConstraintsCreator(1, 0, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST,
			    GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));

		subTabs.add(kbPsPanel, bundle.getTitle("kbPSTab"));
		subTabs.add(kbKdcPanel, bundle.getTitle("kbKDCTab"));
		subTabs.add(kbPasswordPanel, bundle.getTitle("kbPasswordTab"));
		subTabs.add(kbCredPanel, bundle.getTitle("kbCredTab"));

		kerberosPanel.add(subTabs, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
			    GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		kerberosPanel.add(kbButtonPanel, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST,
			    GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		
        leapPanel.add(leapUserNameLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
		GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		leapPanel.add(leapUserNameField, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
		GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 5), 0, 3));
		leapPanel.add(leapPasswordLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
		GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		leapPanel.add(leapPasswordField, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
		GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 0, 3));
		leapPanel.add(leapConfirmLabel, new GridBagConstraintsCreator(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
		GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		leapPanel.add(leapConfirmField, new GridBagConstraintsCreator(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST,
		GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 0, 3));
		confirmLeapButton.setFocusPainted(false);
		leapPanel.add(confirmLeapButton, new GridBagConstraintsCreator(0, 6, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST,
		GridBagConstraints.NONE, new Insets(10, 0, 5, 10), 0, 0));		
		
		// Resets the general widgets before the tabs are added. This also disables the general
		// Send button and applies the simple-mode field rules.
		resetGeneralDefaults();
		mainTabs.add(generalPanel, bundle.getTitle("generalTab"));
		mainTabs.add(webPanel, bundle.getTitle("WEBTab"));
		// The Kerberos tab is included only when ProductFrame.OEMCfgID is not 1, so the LEAP tab
		// sits at index 3 or, when it is 1, at index 2.
		if (ProductFrame.OEMCfgID != 1) {
			mainTabs.add(kerberosPanel, bundle.getTitle("kerberosTab"));
		}
		mainTabs.add(leapPanel, bundle.getTitle("LEAPTab"));
		mainTabs.setSelectedIndex(0);
		addToMessagePanel(mainTabs, "Center");

		// Update stays disabled until a WEP, WEP disable or mobile IP send succeeds.
		super.setButtonEnabled("update", false);
		
		// Listeners are registered only after all widgets are placed and defaults are set, so the
		// combo selections made above never reach actionPerformed.
		sendWepKeysButton.addActionListener(this);
		disableWepButton.addActionListener(this);
		clearWepKeysButton.addActionListener(this);
		getWepValuesButton.addActionListener(this);
		sendGeneralButton.addActionListener(this);
		getGeneralValuesButton.addActionListener(this);
		networkModeCombo.addActionListener(this);
		mobileIpCheck.addActionListener(this);
		sendMobilePropsButton.addActionListener(this);
		sendKbButton.addActionListener(this);
		getKbValuesButton.addActionListener(this);
		enableButton.addActionListener(this);
		confirmPasswordButton.addActionListener(this);
		confirmLeapButton.addActionListener(this);
	}
	
	public String getEssid() {
		return this.essidField.getText();
	}
	
	public void setEssid(String essid) {
		this.essidField.setText(essid);
	}
	
	/**
	 * Stores "Enabled" or "Disabled" in wirelessStatus and mirrors it into wepStatusField.
	 * loadGeneralFields feeds it props.getDefaultKeyEnabled.
	 */
	public void setWirelessEnabled(boolean isEnabled) {
		if (isEnabled) {
			wirelessStatus = "Enabled";
		}
		else {
			wirelessStatus = "Disabled";
		}
		wepStatusField.setText(wirelessStatus);
	}
	
	/**
	 * Compares with the exact text setWirelessEnabled stores, so it is false before the first
	 * call.
	 */
	public boolean isWirelessEnabled() {
			return wirelessStatus.equals("Enabled");
	}
	
	/**
	 * The printer's IP address from props identifies the printer for every network call and for
	 * the database lookup in clearWepKeys.
	 */
	public String getPrinterId() {
		return props.getIpAddress();
	}
	
	public void refresh() {
	}
	
	/**
	 * Blanks the four key fields and writes empty Hex entries through the database record found by
	 * getPrinterId, not through props. It runs from the Clear button and after a successful WEP
	 * send, so entered key text is removed from the fields once the printer has accepted it.
	 */
	private void clearWepKeys() {
		wepKey1Field.setText("");
		wepKey2Field.setText("");
		wepKey3Field.setText("");
		wepKey4Field.setText("");		
		// Slot indexes here run 0 to 3, one less than the 1 to 4 used by the fields and radios,
		// matching applyWepKey's keyIndex-1.
		for (int i = 0; i < 4; i++) {
			ProductFrame.getDatabase().findPrinterProperties(getPrinterId()).setWEPKey(i, "", "Hex");
		}
	}
	
	/**
	 * Reports whether slot keyIndex holds user-entered key text. Empty text, any text containing
	 * "WEP key" (the three status texts from loadWepKeys) and the exact disabled text count as no
	 * key. An index outside 1 to 4 falls back to slot 1. Example: slot 2 showing "WEP key set - 40
	 * bit encryption detected" returns false.
	 */
	private boolean hasKeyValue(int keyIndex) {
		String val = new String("");
		
		switch (keyIndex) {
			case 1:
				val = wepKey1Field.getText();	
				break;
			case 2:
				val = wepKey2Field.getText();	
				break;
			case 3:
				val = wepKey3Field.getText();	
				break;
			case 4:
				val = wepKey4Field.getText();	
				break;
			default:
				val = wepKey1Field.getText();		
		}
		if(val.equals("") || val.indexOf("WEP key") >= 0 || val.equals("WEP Encryption is disabled"))
			return false;
		else
			return true;
	}
	
	// ASCII keys must be 5 or 13 characters, hex keys 10 or 26 hex digits
	private boolean applyWepKey(int keyIndex) throws WepKeyException {
		// Validates one slot and stages it in props at index keyIndex-1. It returns true for slots
		// 1 to 4, false for any other index, and throws on bad input. A slot without user text is
		// staged as an empty Hex entry, so status texts are never sent as keys. The XOR test
		// passes exactly when the length is one of the two allowed values. Length 13 gives true
		// XOR false, negated to false, so no throw. Length 7 gives true XOR true, negated to true,
		// so it throws "Ascii Length Error Length=7".
		boolean result = false;
		String keyVal = new String("");
		
		switch (keyIndex) {
			case 1:
				keyVal = wepKey1Field.getText();
				if(hasKeyValue(keyIndex)) {
					// Reads this slot's own format group. buildWepKeyBox preselects Hex, so the
					// group has a selection here.
					if (keyFormatGroup1.getSelection().getActionCommand().equals("Ascii")) {
						if(!((keyVal.length() != 5) ^ (keyVal.length() != 13))) {
							throw new WepKeyException(this, "Ascii Length Error Length=" + Integer.toString(keyVal.length()));
						}
						else {
							props.setWepKeyEntry(keyIndex-1, keyVal, "Ascii");	
							result = true;
						}
					}
					else {
						if(!((keyVal.length() != 10) ^ (keyVal.length() != 26))) {	
							throw new WepKeyException(this, "Hex Length Error Length=" + Integer.toString(keyVal.length()));
						}
						else {
							try {
								// Each character is parsed alone in base 16, so any non-hex
								// character raises NumberFormatException, which is rethrown as
								// "Hex Content Error". "0a1B" passes; "0g" fails at g.
								for(int i = 0; i < keyVal.length(); i++){
									Integer.parseInt(String.valueOf(keyVal.charAt(i)), 16);
								}
							}
							catch(NumberFormatException e){
								throw new WepKeyException(this, "Hex Content Error");
							}
							props.setWepKeyEntry(keyIndex-1, keyVal, "Hex");
							result = true;
						}
					}
				}
				else {
					result = true;
					props.setWepKeyEntry(keyIndex-1, "", "Hex");					
				}
				break;
			// Cases 2 to 4 repeat case 1 with their own field and format group, so a change to the
			// rules must be made in all four.
			case 2:
				keyVal = wepKey2Field.getText();
				if(hasKeyValue(keyIndex)) {
					if (keyFormatGroup2.getSelection().getActionCommand().equals("Ascii")) {
						if(!((keyVal.length() != 5) ^ (keyVal.length() != 13))) {
							throw new WepKeyException(this, "Ascii Length Error Length=" + Integer.toString(keyVal.length()));
						}
						else {
							props.setWepKeyEntry(keyIndex-1, keyVal, "Ascii");	
							result = true;
						}
					}
					else {
						if(!((keyVal.length() != 10) ^ (keyVal.length() != 26))) {	
							throw new WepKeyException(this, "Hex Length Error Length=" + Integer.toString(keyVal.length()));
						}
						else {
							try {
								for(int i = 0; i < keyVal.length(); i++){
									Integer.parseInt(String.valueOf(keyVal.charAt(i)), 16);
								}
							}
							catch(NumberFormatException e){
								throw new WepKeyException(this, "Hex Content Error");
							}
							props.setWepKeyEntry(keyIndex-1, keyVal, "Hex");
							result = true;
						}
					}
				}
				else {
					result = true;
					props.setWepKeyEntry(keyIndex-1, "", "Hex");
				}
				break;
			case 3:
				keyVal = wepKey3Field.getText();
				if(hasKeyValue(keyIndex)) {
					if (keyFormatGroup3.getSelection().getActionCommand().equals("Ascii")) {
						if(!((keyVal.length() != 5) ^ (keyVal.length() != 13))) {
							throw new WepKeyException(this, "Ascii Length Error Length=" + Integer.toString(keyVal.length()));
						}
						else {
							props.setWepKeyEntry(keyIndex-1, keyVal, "Ascii");	
							result = true;
						}
					}
					else {
						if(!((keyVal.length() != 10) ^ (keyVal.length() != 26))) {	
							throw new WepKeyException(this, "Hex Length Error Length=" + Integer.toString(keyVal.length()));
						}
						else {
							try {
								for(int i = 0; i < keyVal.length(); i++){
									Integer.parseInt(String.valueOf(keyVal.charAt(i)), 16);
								}
							}
							catch(NumberFormatException e){
								throw new WepKeyException(this, "Hex Content Error");
							}
							props.setWepKeyEntry(keyIndex-1, keyVal, "Hex");
							result = true;
						}
					}
				}
				else {
					result = true;
					props.setWepKeyEntry(keyIndex-1, "", "Hex");
				}
				break;
			case 4:
				keyVal = wepKey4Field.getText();
				if(hasKeyValue(keyIndex)) {
					if (keyFormatGroup4.getSelection().getActionCommand().equals("Ascii")) {
						if(!((keyVal.length() != 5) ^ (keyVal.length() != 13))) {
							throw new WepKeyException(this, "Ascii Length Error Length=" + Integer.toString(keyVal.length()));
						}
						else {
							props.setWepKeyEntry(keyIndex-1, keyVal, "Ascii");	
							result = true;
						}
					}
					else {
						if(!((keyVal.length() != 10) ^ (keyVal.length() != 26))) {	
							throw new WepKeyException(this, "Hex Length Error Length=" + Integer.toString(keyVal.length()));
						}
						else {
							try {
								for(int i = 0; i < keyVal.length(); i++){
									Integer.parseInt(String.valueOf(keyVal.charAt(i)), 16);
								}
							}
							catch(NumberFormatException e){
								throw new WepKeyException(this, "Hex Content Error");
							}
							props.setWepKeyEntry(keyIndex-1, keyVal, "Hex");
							result = true;
						}
					}
				}
				else {
					result = true;
	 				props.setWepKeyEntry(keyIndex-1, "", "Hex");
				}
				break;
			default:
				break;
		}
		return result;	
	}
	
	/**
	 * Maps the selected slot radio's action command, Key1 to Key4, to "1" to "4". If none matches,
	 * "disable" is returned; the WEP send handler's Integer.parseInt then throws
	 * NumberFormatException, which its generic catch reports as a sending error.
	 */
	private String selectedKeyIndex() {
		String selectedKey = "disable";
		
		if (wepKeyGroup.getSelection().getActionCommand().equals("Key1")) {
			selectedKey = "1";
		}
		else if (wepKeyGroup.getSelection().getActionCommand().equals("Key2")) {
			selectedKey = "2";
		}
		else if (wepKeyGroup.getSelection().getActionCommand().equals("Key3")) {
			selectedKey = "3";
		}
		else if (wepKeyGroup.getSelection().getActionCommand().equals("Key4")) {
			selectedKey = "4";
		}
	
		return selectedKey;
	}
	
	private void clearKeyValues() {
		for (int i = 0; i < keyValues.length; i++)
			keyValues[i] = "";
	}
	
	/**
	 * Shows the printer's WEP state, not key values. When props reports the default key active,
	 * each slot's flags choose a status text and whether its radio is selected. Otherwise slot 1
	 * shows the disabled text with its radio selected and the other fields are blanked. Send,
	 * Disable and Clear are then enabled; this is the only place that enables them.
	 */
	protected void loadWepKeys() {
		if (props.isDefaultKeyActive()) {
			switch (props.getKeyFlags(1)) {
				case WEP_STATUS_UNSET:
				case WEP_STATUS_UNSET_ALT:
					wepKey1Field.setText(wepNotSetMsg);
					wepKey1Radio.setSelected(false);
					break;
				case WEP_STATUS_128_IDLE:
					wepKey1Field.setText(wep128DetectedMsg);
					wepKey1Radio.setSelected(false);
					break;
				case WEP_STATUS_40_IDLE:
					wepKey1Field.setText(wep40DetectedMsg);
					wepKey1Radio.setSelected(false);
					break;
				case WEP_STATUS_128_SELECTED:
					wepKey1Field.setText(wep128DetectedMsg);
					wepKey1Radio.setSelected(true);
					break;
				case WEP_STATUS_40_SELECTED:
					wepKey1Field.setText(wep40DetectedMsg);
					wepKey1Radio.setSelected(true);
					break;
				default:
					wepKey1Field.setText(wepNotSetMsg);
					wepKey1Radio.setSelected(false);
			}
			
			switch (props.getKeyFlags(2)) {
				case WEP_STATUS_UNSET:
				case WEP_STATUS_UNSET_ALT:
					wepKey2Field.setText(wepNotSetMsg);
					wepKey2Radio.setSelected(false);
					break;
				case WEP_STATUS_128_IDLE:
					wepKey2Field.setText(wep128DetectedMsg);
					wepKey2Radio.setSelected(false);
					break;
				case WEP_STATUS_40_IDLE:
					wepKey2Field.setText(wep40DetectedMsg);
					wepKey2Radio.setSelected(false);
					break;
				case WEP_STATUS_128_SELECTED:
					wepKey2Field.setText(wep128DetectedMsg);
					wepKey2Radio.setSelected(true);
					break;
				case WEP_STATUS_40_SELECTED:
					wepKey2Field.setText(wep40DetectedMsg);
					wepKey2Radio.setSelected(true);
					break;
				default:
					wepKey2Field.setText(wepNotSetMsg);
					wepKey2Radio.setSelected(false);
			}

			switch (props.getKeyFlags(3)) {
				case WEP_STATUS_UNSET:
				case WEP_STATUS_UNSET_ALT:
					wepKey3Field.setText(wepNotSetMsg);
					wepKey3Radio.setSelected(false);
					break;
				case WEP_STATUS_128_IDLE:
					wepKey3Field.setText(wep128DetectedMsg);
					wepKey3Radio.setSelected(false);
					break;
				case WEP_STATUS_40_IDLE:
					wepKey3Field.setText(wep40DetectedMsg);
					wepKey3Radio.setSelected(false);
					break;
				case WEP_STATUS_128_SELECTED:
					wepKey3Field.setText(wep128DetectedMsg);
					wepKey3Radio.setSelected(true);
					break;
				case WEP_STATUS_40_SELECTED:
					wepKey3Field.setText(wep40DetectedMsg);
					wepKey3Radio.setSelected(true);
					break;
				default:
					wepKey3Field.setText(wepNotSetMsg);
					wepKey3Radio.setSelected(false);
			}

			switch (props.getKeyFlags(4)) {
				case WEP_STATUS_UNSET:
				case WEP_STATUS_UNSET_ALT:
					wepKey4Field.setText(wepNotSetMsg);
					wepKey4Radio.setSelected(false);
					break;
				case WEP_STATUS_128_IDLE:
					wepKey4Field.setText(wep128DetectedMsg);
					wepKey4Radio.setSelected(false);
					break;
				case WEP_STATUS_40_IDLE:
					wepKey4Field.setText(wep40DetectedMsg);
					wepKey4Radio.setSelected(false);
					break;
				case WEP_STATUS_128_SELECTED:
					wepKey4Field.setText(wep128DetectedMsg);
					wepKey4Radio.setSelected(true);
					break;
				case WEP_STATUS_40_SELECTED:
					wepKey4Field.setText(wep40DetectedMsg);
					wepKey4Radio.setSelected(true);
					break;
				default:
					wepKey4Field.setText(wepNotSetMsg);
					wepKey4Radio.setSelected(false);
			}
		}

		else { 
			// Slot 1 is selected here, so a later Send uses key 1 unless another slot is picked.
			wepKey1Field.setText(wepDisabledMsg);
			wepKey1Radio.setSelected(true);
			wepKey2Field.setText("");
			wepKey2Radio.setSelected(false);
			wepKey3Field.setText("");
			wepKey3Radio.setSelected(false);
			wepKey4Field.setText("");
			wepKey4Radio.setSelected(false);
		}

		sendWepKeysButton.setEnabled(true);
		disableWepButton.setEnabled(true);
		clearWepKeysButton.setEnabled(true);
	}
	
	/**
	 * Empties the general tab: blank ESSID and channel, the first entry of the mode, power,
	 * preamble and antenna combos, and rate index 4, the index loadGeneralFields uses for an
	 * unknown speed. It also sets wireless status to Disabled and applies simple-mode editing.
	 * authCombo and roamingCheck keep their current values, and General Send is disabled until a
	 * read succeeds.
	 */
	public void resetGeneralDefaults() {
		essidField.setText("");
		networkModeCombo.setSelectedIndex(0);
		subChannelField.setText("");
		setWirelessEnabled(false);
		powerSaverCombo.setSelectedIndex(0);
		preambleCombo.setSelectedIndex(0);
		antennaCombo.setSelectedIndex(0);
		transRateCombo.setSelectedIndex(4);
		sendGeneralButton.setEnabled(false);
		enableSimpleModeFields();
	}

	/**
	 * Copies props into the general widgets; props must already hold a configuration read by
	 * sendWirelessSettings. Mode, power management, preamble, antenna and auth values are used
	 * directly as combo indexes, so a value outside a combo's range makes setSelectedIndex throw
	 * IllegalArgumentException. Speed 0 to 3 selects the same index, and any other speed selects
	 * 4. Mode 0 applies the simple-mode field rules; any other mode applies the full ones.
	 */
	private void loadGeneralFields() {
		this.essidField.setText(props.getSsid());
		this.networkModeCombo.setSelectedIndex(props.getMode());
		this.subChannelField.setText(props.getChannel());
		this.setWirelessEnabled(props.getDefaultKeyEnabled());
		this.powerSaverCombo.setSelectedIndex(props.getPowerMgmt());
		this.preambleCombo.setSelectedIndex(props.getPreamble());
		this.antennaCombo.setSelectedIndex(props.getAntenna());
		this.authCombo.setSelectedIndex(props.getAuthMode());
		this.roamingCheck.setSelected(props.getInternal());
		this.transPowerField.setText(props.getTxPowerValue());
		switch (props.getSpeed()) {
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
		}
		leapUserNameField.setText(props.getUser());
		if (props.getMode() == 0) {
			enableSimpleModeFields();
			mainTabs.repaint();
		}
		else {
			enableFullModeFields();
			mainTabs.repaint();
		}
	}

	/**
	 * Fills the Kerberos pages from kerberosProps. An empty clock skew or lifetime value is
	 * replaced by "Missing ..." text, which saveKerberosFields copies back as is if the user sends
	 * without editing. Unit strings match ignoring case: clock skew "second(s)" maps to 0 and
	 * anything else to 1. Lifetime units second(s), minute(s) and hour(s) map to 0, 1 and 2, and
	 * anything else to 3.
	 */
	private void loadKerberosFields(PrinterSettings kerberosProps) {
		kerberosCheck.setSelected(kerberosProps.getKerberosEnabled());
		psNameField.setText(kerberosProps.getPsName());
		accessPointField.setText(kerberosProps.getAccessPoint());
		psStatusField.setText(kerberosProps.getStatus());
		kdcNameField.setText(kerberosProps.getKdcName());
		kdcRealmField.setText(kerberosProps.getKdcRealm());
		kdcPortField.setText(kerberosProps.getKdcPort());
		String temp = kerberosProps.getClockSkew();
		if (temp.equals("")) {
			clockSkewField.setText("Missing Clock Skew Value");
		}
		else {
			clockSkewField.setText(temp);
		}
		temp = kerberosProps.getClockSkewUnit();
		if (temp.equalsIgnoreCase("second(s)")) {
			clockSkewUnitCombo.setSelectedIndex(0);
		}
		else {
			clockSkewUnitCombo.setSelectedIndex(1);
		}
		temp = kerberosProps.getTicketLifetime();
		if (temp.equals("")) {
			ticketLifetimeField.setText("Missing Ticket Lifetime Value");
		}
		else {
			ticketLifetimeField.setText(temp);
		}
		temp = kerberosProps.getTicketLifetimeUnit();
		if (temp.equalsIgnoreCase("second(s)")) {
			ticketUnitCombo.setSelectedIndex(0);
		}
		else if (temp.equalsIgnoreCase("minute(s)")) {
			ticketUnitCombo.setSelectedIndex(1);
		}
		else if (temp.equalsIgnoreCase("hour(s)")) {
			ticketUnitCombo.setSelectedIndex(2);
		}
		else {
			ticketUnitCombo.setSelectedIndex(3);
		}
		temp = kerberosProps.getRenewableLifetime();
		if (temp.equals("")) {
			renewableLifetimeField.setText("Missing Renewable Lifetime Value");
		}
		else {
			renewableLifetimeField.setText(temp);
		}
		temp = kerberosProps.getRenewableLifetimeUnit();
		if (temp.equalsIgnoreCase("second(s)")) {
				renewUnitCombo.setSelectedIndex(0);
		}
		else if (temp.equalsIgnoreCase("minute(s)")) {
			renewUnitCombo.setSelectedIndex(1);
		}
		else if (temp.equalsIgnoreCase("hour(s)")) {
			renewUnitCombo.setSelectedIndex(2);
		}
		else {
			renewUnitCombo.setSelectedIndex(3);
		}	
		// Credentials are listed only when Kerberos is enabled and a service principal is present.
		// The principal shown is psName@kdcRealm, so ps and R give ps@R. The listing row joins the
		// principal, start date and time, and expiry date and time with fixed runs of spaces to
		// line up under the header.
		if (kerberosProps.getKerberosEnabled() && !kerberosProps.getServicePrincipal().equals("")) {
			principalField.setText(kerberosProps.getPsName() + "@" + kerberosProps.getKdcRealm());
			kerberosCredentialsArea.setText("");
			kerberosCredentialsArea.append("Service Principle          Valid Starting       Expiration\n");
			kerberosCredentialsArea.append("                           Date      Time       Date       Time\n");
			kerberosCredentialsArea.append("-------------------------------------------------------------------\n");
			String line = kerberosProps.getServicePrincipal() + "    " + kerberosProps.getSrvPrinStartDate() + "  " + 
			kerberosProps.getSrvPrinStartTime() + "   " + kerberosProps.getSrvPrinExpireDate() + "   " + 
			kerberosProps.getSrvPrinExpireTime() + "\n";
			kerberosCredentialsArea.append(line);
		}
		else {
			principalField.setText("");
			kerberosCredentialsArea.setText("");
			kerberosCredentialsArea.append("Service Principle          Valid Starting       Expiration\n");
			kerberosCredentialsArea.append("                           Date      Time       Date       Time\n");
			kerberosCredentialsArea.append("-------------------------------------------------------------------\n");
			kerberosCredentialsArea.append("Kerberos Credentials cannot be shown if Kerberos\n");
			kerberosCredentialsArea.append("is disabled or not authenticated.\n");
		}
		// The authentication text depends only on whether a service principal exists, not on the
		// enabled flag.
		if (kerberosProps.getServicePrincipal().equals("")) {
			psStatusField.setText("Not Authenticated");
		}
		else {
			psStatusField.setText("Authenticated");
		}
		mainTabs.repaint();
	}

	/**
	 * Stages the Kerberos widget values in props for the KerberosSendThread send thread. Both password
	 * fields are copied as entered, whether or not Confirm was pressed.
	 */
	private void saveKerberosFields() {
		// Unit combos contribute their displayed text, not an index, so the bundle strings for
		// kbCBClockSkew and kbCBLifetime are what props receives.
		props.setKerberosEnabled(kerberosCheck.isSelected());
		props.setClockSkew(clockSkewField.getText());
		props.setClockSkewUnit((String)clockSkewUnitCombo.getSelectedItem());
		props.setTicketLifetime(ticketLifetimeField.getText());
		props.setTicketLifetimeUnit((String)ticketUnitCombo.getSelectedItem());
		props.setRenewableLifetime(renewableLifetimeField.getText());
		props.setRenewableLifetimeUnit((String)renewUnitCombo.getSelectedItem());
		props.setPrincipal(new String(kbPasswordField.getPassword()));
		props.setRealmName(new String(kbConfirmField.getPassword()));
		props.setPsName(psNameField.getText());
		props.setKdcName(kdcNameField.getText());
		props.setKdcRealm(kdcRealmField.getText());
		props.setKdcPort(kdcPortField.getText());
	}
	
	/**
	 * Copies the general and LEAP widgets into props and returns that same object. Combos
	 * contribute indexes here, unlike the Kerberos units; rate index 4 is stored as speed 4, which
	 * loadGeneralFields shows again as index 4. The method is final and visible within the
	 * package.
	 */
	final PrinterSettings collectGeneralFields() {		
		props.setSsid(essidField.getText());
		props.setMode(networkModeCombo.getSelectedIndex());
		props.setChannel(subChannelField.getText());
		props.setAntenna(antennaCombo.getSelectedIndex());
		props.setSpeed(transRateCombo.getSelectedIndex());
		props.setPreamble(preambleCombo.getSelectedIndex());
		props.setPowerMgmt(powerSaverCombo.getSelectedIndex());
		props.setTxPower(transPowerField.getText());
		props.setAuthMode(authCombo.getSelectedIndex());
		props.setUser(leapUserNameField.getText());
		props.setPassword(new String(leapPasswordField.getPassword()));
		props.setDomain(new String(leapConfirmField.getPassword()));
		props.setInternal(roamingCheck.isSelected());
		return props;
	}
	
	/**
	 * Stages the four mobile IP fields in the given object through setGroup, setVendor,
	 * setHostname and setRegion, in that order, and returns it; the caller assigns the result back
	 * to props.
	 */
	private PrinterSettings collectMobileFields(PrinterSettings props) {
		props.setGroup(mobileIpField.getText());
		props.setVendor(mobileSecurityField.getText());
		props.setHostname(mobileRegTimeoutField.getText());
		props.setRegion(mobileDelayField.getText());
		
		return props;
	}
	
	/**
	 * Simple mode (network mode index 0) locks channel, transmit rate and transmit power, while
	 * ESSID, mode, power saving, antenna and preamble stay editable. wepStatusField is read-only
	 * in both modes.
	 */
	private void enableSimpleModeFields() {
		essidField.setEditable(true);	
		networkModeCombo.setEnabled(true);
		powerSaverCombo.setEnabled(true);
		subChannelField.setEditable(false);
		wepStatusField.setEditable(false);
		antennaCombo.setEnabled(true);
		preambleCombo.setEnabled(true);
		transRateCombo.setEnabled(false);
		transPowerField.setEditable(false);
	}
	
	/**
	 * Full mode unlocks channel, rate and power as well. Switching modes changes only editability,
	 * not values.
	 */
	private void enableFullModeFields() {
		essidField.setEditable(true);
		networkModeCombo.setEnabled(true);
		powerSaverCombo.setEnabled(true);
		subChannelField.setEditable(true);
		wepStatusField.setEditable(false);
		antennaCombo.setEnabled(true);
		preambleCombo.setEnabled(true);
		transRateCombo.setEnabled(true);
		transPowerField.setEditable(true);	
	}
	
	/**
	 * Reads the printer's wireless configuration as user guest, with the guest password from props
	 * or an empty one. On success it stores a clone in props and refreshes props from it. With
	 * stealth false the general widgets are reloaded too; WEP status is reloaded in both cases. It
	 * returns false without touching props or widgets when the printer reports no WLAN.
	 */
	private boolean sendWirelessSettings(boolean stealth) {
		WlanSettings config;
		boolean status = false;
		String password = "";
		if (props != null) {
			String temp = props.getGuestPassword();
			if (temp != null)
				password = temp;
		}
		config = props.getWirelessConfig();
		config.loadConfig(getPrinterId(), "guest", password);
		if (config.hasWlan()) {
			props.setWirelessConfig((WlanSettings)config.clone());
			props.loadFromSettings();
			if (!stealth)
				loadGeneralFields();
			loadWepKeys();
			status = true;
		}
		return status;
	}
	
	/**
	 * Dispatches in a fixed order: the update action command first, then the event source. Any
	 * event that matches no branch, including the close button and enableButton, hides the dialog
	 * without disposing it.
	 */
	public void actionPerformed(ActionEvent ae) {
		int status = -1;
		
		// Update shows the ESSID warning. Yes sends a reset command built from the current props
		// and disables Update again.
		if (ae.getActionCommand().equals("update")) {
			messageText = essidWarning;
			status = JOptionPane.showConfirmDialog(dialog, messageText, bundle.getTitle("updatePrinter"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (status == JOptionPane.YES_OPTION) {
				sender = new PrinterSettingsNetworkConfig(getPrinterId(), props);
    			sender.sendResetCommand();
				super.setButtonEnabled("update", false);
			}
		}
		else if (ae.getSource() == networkModeCombo) {						
			// Changing the mode in the combo applies simple or full editability at once; values
			// already typed are kept.
			if (networkModeCombo.getSelectedIndex() == 0) {
				enableSimpleModeFields();
				mainTabs.repaint();
			}
			else {
				enableFullModeFields();
				mainTabs.repaint();
			}
		}
		else if (ae.getSource() == sendWepKeysButton) {
			// keyIndex is declared outside the loop so the catch block can name the slot whose
			// validation failed, for example "Error in Key 3".
			int keyIndex = 1;
			boolean result = false;
			
			try {
				clearKeyValues();
				// Slots are validated and staged in order 1 to 4. A throw leaves the earlier slots
				// already staged in props and sends nothing. Each call returns true or throws, so
				// result is true whenever the loop completes.
				for (keyIndex = 1; keyIndex < 5; keyIndex++) {
					result = applyWepKey(keyIndex);
				}
				if (result) {
					props.setDefaultKeyEnabled(true);
					// The chosen slot number, 1 to 4, is stored as the page mode; the disable
					// branch stores 0 instead.
					props.setPageMode(Integer.parseInt(selectedKeyIndex()));
					PrinterSettingsNetworkConfig sender = new PrinterSettingsNetworkConfig(getPrinterId(), props);
					// buildWepElement marks problems with an error attribute, whose text is shown
					// as is. Otherwise the element is applied, and only the exact reply "No
					// errors" counts as success.
					Element wep = sender.buildWepElement();
					String errorMsg = "";	  

					if (wep.getAttribute("error") == null) {
						errorMsg = sender.applyWepProperties(wep);
        	  	
						if (!errorMsg.equals("No errors")) {
							messageText = "Telnet error occurred while sending the WEP keys \n to the printer. Please send the keys again.";
							JOptionPane.showMessageDialog(dialog, messageText, bundle.getTitle("WEPKeysFailure"), JOptionPane.ERROR_MESSAGE);
        	  			}
        	  			else {
							// On success the entered keys are cleared and settings are reread
							// silently. The reboot notice and Update follow only when that reread
							// finds a WLAN.
							clearWepKeys();
							
							if (sendWirelessSettings(true)) {
								messageText = rebootNotice;
								JOptionPane.showMessageDialog(dialog, messageText, bundle.getTitle("sendProperties"), JOptionPane.INFORMATION_MESSAGE);
								super.setButtonEnabled("update", true);
							}
							else {
								messageText = "Either this is not a wireless printer or a \n  connection to the printer cannot be obtained.";
								JOptionPane.showMessageDialog(dialog, messageText, bundle.getTitle("notWirelessPrinter"), JOptionPane.ERROR_MESSAGE);
							}
        	  			}
					}
					else {
						messageText = wep.getAttributeValue("error");
						JOptionPane.showMessageDialog(dialog, messageText, bundle.getTitle("WEPKeysFailure"), JOptionPane.ERROR_MESSAGE);
					}
				}
			}
			catch (WepKeyException we) {
				String errorMsg = we.getMessage();
							
				// The message is chosen from applyWepKey's exception text, and the count is taken
				// from after "=". So "Hex Length Error Length=12" reports 12 hex characters.
				if (errorMsg.indexOf("Ascii Length Error") >= 0) {
					messageText = "Error in Key " + Integer.toString(keyIndex) + "\n" + 
									"You entered " + errorMsg.substring(errorMsg.indexOf("=") + 1) + " ASCII characters\n\n" +
									"You must enter exactly 5 characters \n" +
									"when you are using 40 bit encryption\n" +
									"or exactly 13 characters when you\n" +
									"are using 128 bit encryption.";
				}
				else if (errorMsg.indexOf("Hex Length Error") >= 0) {
					messageText = "Error in Key " + Integer.toString(keyIndex) + "\n" +
									"You entered " + errorMsg.substring(errorMsg.indexOf("=") + 1) + " hex characters.\n\n" +
									"You must enter exactly 10 hex characters \n" +
									"when you are using 40 bit encryption or\n" +
									"exactly 26 hex characters when you are\n " + 
									"using 128 bit encryption.";
				}
				else if (errorMsg.equals("Hex Content Error")) {
					messageText = "Error in Key " + Integer.toString(keyIndex) + "\n" +
									"When Hex format is selected, the key value\n" +
									"must consists of hex numbers (0-9,A-F) only.\n" +
									"Please correct all characters that are not hex\n" +
									"or select the ASCII format.";
				}
				JOptionPane.showMessageDialog(dialog, messageText, bundle.getTitle("invalidWEPKeyLength"), JOptionPane.ERROR_MESSAGE);
			}
			catch (Exception e) {
				// Other failures land here, including a parse failure from selectedKeyIndex; a
				// message of exactly "No Entries" gets its own text.
				if (e.getMessage().equals("No Entries")) {
					messageText = "No keys were modified. Please enter at least\none key value before pressing the Send key";
				}
				else {
					messageText = "Error in sending WEP keys to the printer."; 
				}
				JOptionPane.showMessageDialog(dialog, messageText, bundle.getTitle("WEPKeysFailure"), JOptionPane.ERROR_MESSAGE);
			}		
		}
		else if (ae.getSource() == disableWepButton) {
			// Disabling keeps the default key flag set and writes page mode 0 with whatever keys
			// props holds. If the built element carries an error attribute, no message is shown.
			// After a successful apply, the reread result is not checked, so the reboot notice and
			// Update follow regardless.
			props.setDefaultKeyEnabled(true);
			props.setPageMode(0);
			PrinterSettingsNetworkConfig sender = new PrinterSettingsNetworkConfig(getPrinterId(), props);
			Element wep = sender.buildWepElement();
			String errorMsg = "";  
			if (wep.getAttribute("error") == null) {
				errorMsg = sender.applyWepProperties(wep);
				if (!errorMsg.equals("No errors")) {
					messageText = "Telnet error occurred while sending a WEP disable \n  command to the printer. Please try again.";
					JOptionPane.showMessageDialog(dialog, messageText, bundle.getTitle("sendWEPDisableFailure"), JOptionPane.ERROR_MESSAGE);
				}
				else {
					sendWirelessSettings(true);
					messageText = rebootNotice;
					JOptionPane.showMessageDialog(dialog, messageText, bundle.getTitle("sendProperties"), JOptionPane.INFORMATION_MESSAGE);
					super.setButtonEnabled("update", true);
				}
			}
		}
		else if (ae.getSource() == clearWepKeysButton) {
			// Clear changes only the fields and the database entries; nothing is sent to the
			// printer.
			clearWepKeys();
		}
		
		else if ((ae.getSource() == getGeneralValuesButton) ||
			     (ae.getSource() == getWepValuesButton)) {
			// Both read buttons run the same full read, reloading the general and WEP widgets;
			// General Send is enabled only if it succeeds. Without the WIRELESS_OPTION property
			// the click is ignored.
			if (wirelessOptionEnabled()) {
				sendStatusField.setText("");
				sendStatusField.setText(bundle.getString("sendMessage"));
				if (sendWirelessSettings(false)) {
					sendGeneralButton.setEnabled(true);
				}
				else {
					messageText = "Either this is not a wireless printer or a \n  connection to the printer cannot be obtained.";
					JOptionPane.showMessageDialog(dialog, messageText, bundle.getTitle("notWirelessPrinter"), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		
		else if (ae.getSource() == getKbValuesButton) {
			// Reads Kerberos data as guest with the stored guest password or an empty one. The
			// service fields in props are cleared before the read, so a failed read leaves them
			// empty while the widgets keep their previous text.
			String password = "";
			
			if (props != null) {
				String temp = props.getGuestPassword();
				if (temp != null)
					password = temp;
			}
			props.clearServiceFields();
			KerberosInfo kerberosProps = new KerberosInfo();
			// On success Kerberos Send is enabled and the loaded data passes into props through
			// setKerberosConfig and loadKerberosFromConfig. The widgets are then refreshed from
			// props.
			if (kerberosProps.load(getPrinterId(), "guest", password)) {
				kbStatusField.setText("");
				kbStatusField.setText(bundle.getString("sendMessage"));
				sendKbButton.setEnabled(true);
				props.setKerberosConfig(kerberosProps);
				props.loadKerberosFromConfig();
				loadKerberosFields(props);
			}
			else {
				messageText = 
					"Either this printer does not support Kerberos\n" +
					"or a connection to the printer cannot be obtained.\n";
				JOptionPane.showMessageDialog(dialog, messageText, bundle.getTitle("cannotRead"), JOptionPane.ERROR_MESSAGE);
			}
		}
		
		else if (ae.getSource() == confirmPasswordButton) {
			// Confirm only compares the two fields and reports the result; sending does not depend
			// on pressing it.
			if (!new String(kbPasswordField.getPassword()).equals(new String(kbConfirmField.getPassword()))) {
				messageText = "Passwords do not match.";
				JOptionPane.showMessageDialog(dialog, messageText, bundle.getTitle("Confirm Password"), JOptionPane.ERROR_MESSAGE);
			}
			else {
				messageText = "Passwords match.";
				JOptionPane.showMessageDialog(dialog, messageText, bundle.getTitle("Confirm Password"), JOptionPane.INFORMATION_MESSAGE);
			}
		}
		else if (ae.getSource() == confirmLeapButton) {
			// The LEAP password pair is compared the same way, with the same messages.
			if (!new String(leapPasswordField.getPassword()).equals(new String(leapConfirmField.getPassword()))) {
				messageText = "Passwords do not match.";
				JOptionPane.showMessageDialog(dialog, messageText, bundle.getTitle("Confirm Password"), JOptionPane.ERROR_MESSAGE);
			}
			else {
				messageText = "Passwords match.";
				JOptionPane.showMessageDialog(dialog, messageText, bundle.getTitle("Confirm Password"), JOptionPane.INFORMATION_MESSAGE);
			}
		}		
		else if (ae.getSource() == mobileIpCheck) {
			// Checked enables the four fields and the send button; unchecked locks them again but
			// keeps their text.
			if (((JCheckBox)ae.getSource()).isSelected()) {
				mobileIpField.setEditable(true);
				mobileSecurityField.setEditable(true);
				mobileRegTimeoutField.setEditable(true);
				mobileDelayField.setEditable(true);
				sendMobilePropsButton.setEnabled(true);
			}
			else {
				mobileIpField.setEditable(false);
				mobileSecurityField.setEditable(false);
				mobileRegTimeoutField.setEditable(false);
				mobileDelayField.setEditable(false);
				sendMobilePropsButton.setEnabled(false);
			}
		}
		else if (ae.getSource() == sendMobilePropsButton) {
			// Runs only with WIRELESS_OPTION set. The staged fields go to a sender kept in the
			// sender field. Errors follow the WEP pattern: an error attribute on the built
			// element, or any reply other than "No errors".
			if (wirelessOptionEnabled()) {
				props = collectMobileFields(props);
				sender = new PrinterSettingsNetworkConfig(getPrinterId(), props);
				Element mobileData = sender.buildMobileIpElement(props);
				String errorMsg;
				if (mobileData.getAttribute("error") == null) {
					errorMsg = sender.applyMobileIpProperties(mobileData);
					if (!errorMsg.equals("No errors")) {
						messageText = "Telnet error occurred while sending the properties \n  to the printer. Please send properties again.";
						JOptionPane.showMessageDialog(dialog, messageText, bundle.getTitle("sendWirelessPropsFailure"), JOptionPane.ERROR_MESSAGE);
        			}
        			else {
						messageText = rebootNotice;
						JOptionPane.showMessageDialog(dialog, messageText, bundle.getTitle("sendProperties"), JOptionPane.INFORMATION_MESSAGE);
						super.setButtonEnabled("update", true);
					}
				} 
				else {
					messageText = mobileData.getAttributeValue("error");
					JOptionPane.showMessageDialog(dialog, messageText, bundle.getTitle("sendWirelessPropsFailure"), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		
		else if (ae.getSource() == sendGeneralButton) {
			if (ae.getActionCommand().equals("send")) {
				sendStopped = false;
				// Sets the shared abort flag to false, which also affects a Kerberos send already
				// running. WirelessSendThread does the work. The button then changes into Stop, and pressing
				// Stop sets aborted and restores the button without waiting for the thread.
				PrinterSettingsNetworkConfig.aborted = false;
				sendStatusField.setText("");
				sendStatusField.setText(bundle.getString("stopMessage"));
				mainTabs.repaint();
				sendThread = new WirelessSendThread(this);
				sendThread.start();
				sendGeneralButton.setText(bundle.getString("stop"));
				sendGeneralButton.setBackground(Color.red);
				sendGeneralButton.setActionCommand("stop");
			}
			else {
				// Stop only raises the shared flag and restores the button. It neither waits for
				// nor interrupts sendThread, and the status field keeps its stop text.
				PrinterSettingsNetworkConfig.aborted = true;
				sendGeneralButton.setText(bundle.getString("send"));
				sendGeneralButton.setBackground(sendButtonColor);
				sendGeneralButton.setActionCommand("send");
				mainTabs.repaint();
			}
		}
		
		else if (ae.getSource() == sendKbButton) {
			// The Kerberos send stages the widgets in props before starting KerberosSendThread, so
			// edits made after the start are not included. Kerberos Get Values is disabled when
			// the send starts.
			if (ae.getActionCommand().equals("sendKbData")) {
				kbSendStopped = false;
				PrinterSettingsNetworkConfig.aborted = false;
				saveKerberosFields();
				kbStatusField.setText("");
				kbStatusField.setText(bundle.getString("stopMessage"));
				mainTabs.repaint();
				kbSendThread = new KerberosSendThread(this);
				kbSendThread.start();
				sendKbButton.setText(bundle.getString("stop"));
				sendKbButton.setBackground(Color.red);
				sendKbButton.setActionCommand("stop");
				getKbValuesButton.setEnabled(false);
			}
			else {
				// Stop raises the same static flag as the general Stop, so it also signals any
				// general send in progress.
				PrinterSettingsNetworkConfig.aborted = true;
				sendKbButton.setText(bundle.getString("send"));
				sendKbButton.setBackground(sendButtonColor);
				sendKbButton.setActionCommand("sendKbData");
				mainTabs.repaint();
			}
		}
		
		else
			setVisible(false);
	}
	
	/**
	 * Checked exception carrying applyWepKey's validation text. The parent argument is accepted
	 * but not stored.
	 */
	static class WepKeyException extends Exception {
		public WepKeyException(WirelessSettingsDialog parent) {
			super();
		}
		
		public WepKeyException(WirelessSettingsDialog parent, String message) {
			super(message);
		}
	}
}
