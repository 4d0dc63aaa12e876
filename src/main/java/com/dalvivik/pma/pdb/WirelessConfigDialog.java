package com.dalvivik.pma.pdb;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.components.InterfaceInfo;
import com.dalvivik.pma.components.ListIfc;
import com.dalvivik.pma.components.PrinterConfigurator;
import com.dalvivik.pma.components.WirelessPrinterProperties;
import com.dalvivik.pma.ctrlport.ModemProperties;
import com.dalvivik.pma.ctrlport.PmaSerialSettings;
import com.dalvivik.pma.dialogs.BaseDialog;
import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.jdom.Element;

/**
 * Printer configuration dialog, including the wireless settings.
 */
@SuppressWarnings("serial")
public class WirelessConfigDialog extends BaseDialog {

	MessageBundle bundle = new MessageBundle('e', "com.dalvivik.pma.resources.Maint");

	public static final byte MODE_NONE = 0;

	public static final byte MODE_ONE = 1;

	public static final byte MODE_TWO = 2;

	public static final byte MODE_THREE = 3;

	public static final byte MODE_FOUR = 4;

	public static final byte MODE_FIVE = 5;

	public static final byte MODE_SIX = 6;

	public static final byte MODE_SEVEN = 7;

	public static final byte MODE_EIGHT = 8;

	PrinterDataBase printerDatabase = null;

	boolean valid = false;

	private boolean legacyFrame = false;

	String originalName = null;

	JDialog ownerDialog = null;

	// Tab panes.
	JTabbedPane mainTabs = new JTabbedPane();

	JTabbedPane connectionTabs = new JTabbedPane();

	JTabbedPane wirelessTabs = new JTabbedPane();

	JTabbedPane serialTabs = new JTabbedPane();

	// Panels.
	JPanel identificationPanel = new JPanel(new GridBagLayout());

	JPanel accessPanel = new JPanel(new GridBagLayout());

	JPanel securityPanel = new JPanel(new GridBagLayout());

	JPanel networkPanel = new JPanel(new GridBagLayout());

	JPanel generalPanel = new JPanel(new GridBagLayout());

	JPanel spareGridPanel = new JPanel(new GridBagLayout());

	JPanel webPanel = new JPanel(new GridBagLayout());

	JPanel unusedPanel = new JPanel(new GridBagLayout());

	JPanel serialPortPanel = new JPanel(new GridBagLayout());

	// this is the mobile panel
	JPanel mobilePanel = new JPanel(new GridBagLayout());

	// these hold the battery properties
	JPanel batteryPanel = new JPanel(new GridBagLayout());

	JPanel modemPanel = new JPanel(new GridBagLayout());

	// Panels to aid in modem panel display.
	JPanel dialMethodPanel = new JPanel(new GridLayout());

	JPanel callBackPanel = new JPanel(new GridBagLayout());

	JPanel unusedGridPanel = new JPanel(new GridLayout());

	JScrollPane unusedScrollPane = new JScrollPane();

	JButton defaultButton2 = new JButton(bundle.getString("default"));

	// button to send the wep keys to the printer
	JButton sendWepButton = new JButton(bundle.getString("send"));

	// button to disable wep keys
	JButton disableWepButton = new JButton(bundle.getString("disableWEP"));

	// button to empty wep keys
	JButton clearKeysButton = new JButton(bundle.getString("clearKeys"));

	JButton updateButton = new JButton(bundle.getString("update"));

	// button to read the current wireless values from the printer
	JButton getValuesButton = new JButton(bundle.getString("getValues"));

	// button used only for updating property values for mobile ip
	JButton sendMobilePropsButton = new JButton(bundle.getString("send"));

	// send button next to the amp hour rating
	JButton sendAmpButton = new JButton(bundle.getString("send"));

	// Text fields.
	JTextField nameField = new JTextField();

	JTextField descriptionField = new JTextField();

	JTextField ipAddressField = new JTextField();

	JTextField portNumberField = new JTextField();

	JTextField callBackField = new JTextField();

	JTextField phoneNumberField = new JTextField();

	JTextField timeoutField = new JTextField();

	// this is provided as an ESSID text field for wireless
	JTextField essidField = new JTextField();

	// this is provided as a WEP status indicator
	JTextField wepStatusField = new JTextField();

	// this is provided for the sub-channel setting
	JTextField subChannelField = new JTextField();

	// Textfield containing the mobile IP address
	JTextField mobileIpField = new JTextField();

	// Textfield containing the mobile security setting
	JTextField mobileSecurityField = new JTextField();

	// Textfield containing the mobile registration timeout
	JTextField registrationTimeoutField = new JTextField();

	// Textfield containing the mobile delay time
	JTextField delayTimeField = new JTextField();

	// Textfield containing the battery voltage
	JTextField batteryVoltageField = new JTextField();

	// Textfield containing the battery current
	JTextField batteryCurrentField = new JTextField();

	// Textfield containing the battery energy consumed
	JTextField batteryConsumedField = new JTextField();

	// Textfield containing the battery charge
	JTextField batteryChargeField = new JTextField();

	// Textfield containing the battery time remaining
	JTextField batteryTimeRemainingField = new JTextField();

	// Textfield containing the Tx Power of the Wireless option card.
	JTextField txPowerField = new JTextField();

	// this is provided as a message box for returning information from printer.
	JTextField messageField = new JTextField(bundle.getString("readMessage"));

	JPasswordField userPasswordField = new JPasswordField();

	JPasswordField supervisorPasswordField = new JPasswordField();

	JPasswordField guestPasswordField = new JPasswordField();

	JPasswordField rootPasswordField = new JPasswordField();

	// Combo boxes.
	JComboBox serialSpeedBox = new JComboBox();

	// Check boxes.
	JCheckBox waitForDialToneBox = new JCheckBox(bundle.getString("waitForDialTone"));

	JCheckBox showDialStatusBox = new JCheckBox(bundle.getString("showDialStatus"));

	JCheckBox callBackEnableBox = new JCheckBox(bundle.getString("enable"));

	JCheckBox supervisorModeBox = new JCheckBox(bundle.getString("supervisorMode"));

	// this checkbox is all about telling us whether the printer is wireless or
	// not.
	JCheckBox wirelessPrinterBox = new JCheckBox(bundle.getString("wirelessPrinter"));

	// this checkbox is all about enabling the mobile ip fields.
	JCheckBox mobileIpEnableBox = new JCheckBox(bundle.getString("mobileIPEnable"));

	// this checkbox is all about enabling or disabling kerberos.
	JCheckBox kerberosEnableBox = new JCheckBox(bundle.getString("kerberosEnable"));

	// this checkbox is all about enabling or disabling international roaming.
	JCheckBox internationalRoamingBox = new JCheckBox(bundle.getString("internationalRoaming"));

	// Radio buttons.
	ButtonGroup dialMethodGroup = new ButtonGroup();

	JRadioButton toneRadio = new JRadioButton(bundle.getString("tone"));

	JRadioButton pulseRadio = new JRadioButton(bundle.getString("pulse"));

	// Labels.
	JLabel nameLabel = new JLabel(bundle.getString("nameUnique"));

	JLabel descriptionLabel = new JLabel(bundle.getString("printerDescription"));

	JLabel printerHintLabel = new JLabel(bundle.getString("onlyUseAz") + " " + bundle.getString("forPrinter"));

	JLabel passwordHintLabel = new JLabel(bundle.getString("onlyUseAz") + " " + bundle.getString("forPassword"));

	JLabel userPasswordLabel = new JLabel(bundle.getString("userPassword"));

	JLabel supervisorPasswordLabel = new JLabel(bundle.getString("supervisorPassword"));

	JLabel guestPasswordLabel = new JLabel(bundle.getString("guestPassword"));

	JLabel rootPasswordLabel = new JLabel(bundle.getString("telnetRootPassword"));

	JLabel ipAddressLabel = new JLabel(bundle.getString("ipAddress"));

	JLabel portNumberLabel = new JLabel(bundle.getString("portNumber"));

	JLabel timeoutLabel = new JLabel(bundle.getString("timeout"));

	JLabel callBackNumberLabel = new JLabel(bundle.getString("callBackNumber"));

	JLabel accessMethodLabel = new JLabel(bundle.getString("accessMethod"));

	// these reference the wireless panes

	JLabel ssidLabel = new JLabel(bundle.getString("SSID"));

	JLabel networkModeLabel = new JLabel(bundle.getString("networkMode"));

	JLabel transmissionLabel = new JLabel(bundle.getString("transmission"));

	JLabel antennaDivLabel = new JLabel(bundle.getString("antennaDiv"));

	JLabel subChannelLabel = new JLabel(bundle.getString("subChannel"));

	JLabel wepEncryptionLabel = new JLabel(bundle.getString("wepEncryption"));

	// Labels supporting the WEP pane
	JLabel wepEnabledLabel = new JLabel(bundle.getString("wepEnabled"));

	// this is the disabled wep label
	JLabel wepDisabledLabel = new JLabel(bundle.getString("wepDisabled"));

	// these labels support the power settings (PMM, preamble, TX power)
	JLabel powerModeLabel = new JLabel(bundle.getString("powerMode"));

	JLabel transPowerLabel = new JLabel(bundle.getString("transPower"));

	JLabel preambleLabel = new JLabel(bundle.getString("preamble"));

	// these are the labels for the mobile ip items
	JLabel mobileIpLabel = new JLabel(bundle.getString("mobileIP"));

	JLabel mobileSecurityLabel = new JLabel(bundle.getString("mobileSecurity"));

	JLabel mobileRegTimeoutLabel = new JLabel(bundle.getString("mobileRegTimeout"));

	JLabel mobileDelayTimeLabel = new JLabel(bundle.getString("mobileDelayTime"));

	// these are the labels supporting the battery pane items
	JLabel batteryVoltageLabel = new JLabel(bundle.getString("batteryVoltage"));

	JLabel batteryCurrentLabel = new JLabel(bundle.getString("batteryCurrent"));

	JLabel batteryConsumedLabel = new JLabel(bundle.getString("batteryConsumed"));

	JLabel batteryChargeLabel = new JLabel(bundle.getString("batteryCharge"));

	JLabel batteryTimeRemainingLabel = new JLabel(bundle.getString("batteryTimeRemaining"));

	JLabel batteryAmpRatingLabel = new JLabel(bundle.getString("batteryAmpRating"));

	// Labels for embeded method panels.
	JLabel downloadModeLabel = new JLabel(bundle.getString("downloadMode"));

	JLabel downloadTimeoutLabel = new JLabel(bundle.getString("downloadTimeout"));

	JLabel connectUsingLabel = new JLabel(bundle.getString("connectUsing"));

	JLabel baudrateLabel = new JLabel(bundle.getString("baudrate"));

	JLabel dataBitsLabel = new JLabel(bundle.getString("dataBits"));

	JLabel parityLabel = new JLabel(bundle.getString("parity"));

	JLabel stopBitsLabel = new JLabel(bundle.getString("stopBits"));

	JLabel flowControlLabel = new JLabel(bundle.getString("flowControl"));

	JLabel phoneNumberLabel = new JLabel(bundle.getString("phoneNumber"));

	JLabel printerSettingsLabel = new JLabel(bundle.getString("printerSettings"));

	// Combo boxes used as needed by embeded method panels.
	private static final String[] dataBitOptions = { "7 Bits", "8 Bits" };

	JComboBox dataBitsBox = new JComboBox(dataBitOptions);

	private static final String[] parityOptions = { "None", "Even", "Odd" };

	JComboBox parityBox = new JComboBox(parityOptions);

	private static final String[] stopBitOptions = { "1 Bit", "2 Bits" };

	JComboBox stopBitsBox = new JComboBox(stopBitOptions);

	private static final String[] flowControlOptions = { "None", "Xon/Xoff", "Dtr/Cts" };

	JComboBox flowControlSpareBox = new JComboBox(flowControlOptions);

	JComboBox flowControlBox = new JComboBox(flowControlOptions);

	JComboBox baudRateBox = new JComboBox(bundle.getStringArray("serialSpeed"));

	JComboBox accessMethodBox = new JComboBox(bundle.getStringArray("accessMethod"));

	JComboBox watchdogBox = new JComboBox(bundle.getStringArray("watchdog"));

	JComboBox downloadMethodBox = new JComboBox(bundle.getStringArray("downloadMethod"));

	// network mode combo box entries (managed, ad-hoc).
	JComboBox operationalModeBox = new JComboBox(bundle.getStringArray("operationalMode"));

	// transmission rate combo box - i.e. determines transmission rate.
	JComboBox transRateBox = new JComboBox(bundle.getStringArray("transRate"));

	// antenna diversity combo box - array to determine the status.
	JComboBox antennaBox = new JComboBox(bundle.getStringArray("antenna"));

	// preamble combo box.
	JComboBox preambleBox = new JComboBox(bundle.getStringArray("preamble"));

	// power management mode combo box.
	JComboBox powerModeBox = new JComboBox(bundle.getStringArray("pmm"));

	// the combo box that sets the amp hour rating for the battery set.
	JComboBox ampHourRatingBox = new JComboBox(bundle.getStringArray("ampHourRating"));

	// 'Information tab' to show server information from printer.
	JList infoList = new JList(new DefaultListModel());

	// values of hardware address, network mask, gateway, print server name,
	// smb workgroup, location, and serial number shown in the information tab.
	public String hardwareAddress = "";

	public String mask = "";

	public String gateway = "";

	public String printServerName = "";

	public String smbWorkgroup = "";

	public String location = "";

	public String serialNumber = "";

	// wepkey button group (selects the active radio button)
	ButtonGroup wepKeyGroup = new ButtonGroup();

	// these are the wep key radio buttons.
	JRadioButton wepKey1Radio = new JRadioButton(bundle.getString("rbkey1"));

	JRadioButton wepKey2Radio = new JRadioButton(bundle.getString("rbkey2"));

	JRadioButton wepKey3Radio = new JRadioButton(bundle.getString("rbkey3"));

	JRadioButton wepKey4Radio = new JRadioButton(bundle.getString("rbkey4"));

	// these are the WEP key text fields.
	JTextField wepKey1Field = null;

	JTextField wepKey2Field = null;

	JTextField wepKey3Field = null;

	JTextField wepKey4Field = null;

	// button group for the encryption radio buttons
	ButtonGroup encryptionGroup = new ButtonGroup();

	// these are the wep encryption radio buttons.
	JRadioButton bit40Radio = new JRadioButton(bundle.getString("40bit"));

	JRadioButton bit128Radio = new JRadioButton(bundle.getString("128bit"));

	// this is the encryption Box, which contains the radio buttons...
	Box encryptionBox = null;

	// ...And this contains the wep key fields
	Box keyBox = null;

	// this is the Jpanel that supports the two wep encryption radio buttons.
	JPanel bitRadioPanel = new JPanel(new GridLayout());

	// this is the wep enabled/disabled indicator.
	public String wepStatus = "";

	// String array to define the key fields
	String[] wepKeyStrings = new String[3];

	// this variable determines whether a key is 40 or 128 bit long.
	boolean keyIs40Bit = true;

	// original background color of the update button
	Color defaultButtonColor;

	// this variable determines if a telnet connection is currently running.
	boolean telnetRunning = false;

	Thread updateThread;

	String statusMessage = "";

	PrinterConfigurator telnetSession;

	public WirelessConfigDialog(PrinterDataBase printerDatabase, String title) {

		super(printerDatabase.frame, title);
		this.printerDatabase = printerDatabase;

		/*
		 * if frame is a legacy frame, only the first access method is offered.
		 */
		if (printerDatabase.frame.getProductType() != 1) {
			legacyFrame = true;
		} else {
			legacyFrame = false;
		}

		// The dialog keeps itself as the parent for the message boxes it shows.
		ownerDialog = this;
	}

	/**
	 * Build the content of the dialog.
	 */
	public void buildContent() {
		try {
			buildLayout();
			// The dialog is packed and centred while resizable, then fixed in size.
			pack();
			setResizable(true);
			WindowLocator.centerOnFrame(printerDatabase.frame, this);
			setResizable(false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Whether the WIRELESS_OPTION system property is set.
	 */
	private boolean isWirelessOptionSet() {
		// The WIRELESS_OPTION system property is read with Boolean.getBoolean, so the tabs appear
		// only when it is set to "true", ignoring case; an absent property reads as false.
		boolean b = false;
		b = Boolean.getBoolean("WIRELESS_OPTION");
		return b;
	}

	// ********************************** WIRELESS functions ***********************

	/**
	 * this is the dialog component for encryption
	 */
	private Box buildEncryptionBox() {
		// The encryption box holds the 40/128-bit choice, the four key rows and the send, disable
		// and clear buttons, in that order from top to bottom.
		encryptionBox = new Box(BoxLayout.Y_AXIS);

		// set the action commands.
		bit40Radio.setActionCommand("40bit");
		bit128Radio.setActionCommand("128bit");

		// add the radio buttons to the jpanel
		bitRadioPanel.add(bit40Radio, null);
		bitRadioPanel.add(bit128Radio, null);

		// align them
		((GridLayout) bitRadioPanel.getLayout()).setHgap(5);

		// select 40 bit encryption
		bit40Radio.setSelected(true);

		// add the radio buttons to the button group, so only one
		// encryption length will be active at a time.
		encryptionGroup.add(bit40Radio);
		encryptionGroup.add(bit128Radio);

		// add the bitRadioPanel to the encryption box.
		encryptionBox.add(bitRadioPanel);

		// add the wep key rows to the encryption box.
		encryptionBox.add(buildWepKeyRows());

		// Container for wep buttons
		Container wepButtonPanel = new JPanel();

		Container wepButtonBox = new Box(BoxLayout.X_AXIS);

		sendWepButton.setFocusPainted(false);
		// The WEP buttons start disabled; they are enabled once the printer's values have been
		// loaded.
		sendWepButton.setEnabled(false);
		wepButtonBox.add(sendWepButton);

		// add spacing
		wepButtonBox.add(Box.createRigidArea(new Dimension(5, 0)));

		disableWepButton.setFocusPainted(false);
		disableWepButton.setEnabled(false);
		wepButtonBox.add(disableWepButton);

		// add spacing
		wepButtonBox.add(Box.createRigidArea(new Dimension(20, 0)));

		clearKeysButton.setFocusPainted(false);
		clearKeysButton.setEnabled(false);
		wepButtonBox.add(clearKeysButton);

		wepButtonBox.add(Box.createHorizontalGlue());

		wepButtonPanel.add(wepButtonBox);

		encryptionBox.add(wepButtonPanel);

		return encryptionBox;
	}

	/**
	 * builds the actual rows that contain the wep panel keys
	 */
	private Box buildWepKeyRows() {
		// this is one complete row. It contains a radio button and
		// a standard textfield.
		Container key1Box = new Box(BoxLayout.X_AXIS);

		// add the wep key radio button 1
		key1Box.add(wepKey1Radio);

		// add spacing
		key1Box.add(Box.createRigidArea(new Dimension(5, 0)));

		// add the wep key text field
		wepKey1Field = new JTextField("", 20);
		key1Box.add(wepKey1Field);

		// add glue to the right
		key1Box.add(Box.createHorizontalGlue());

		// repeat for wep key 2
		Container key2Box = new Box(BoxLayout.X_AXIS);
		key2Box.add(wepKey2Radio);
		key2Box.add(Box.createRigidArea(new Dimension(5, 0)));
		wepKey2Field = new JTextField("", 20);
		key2Box.add(wepKey2Field);
		key2Box.add(Box.createHorizontalGlue());

		// repeat for wep key 3
		Container key3Box = new Box(BoxLayout.X_AXIS);
		key3Box.add(wepKey3Radio);
		key3Box.add(Box.createRigidArea(new Dimension(5, 0)));
		wepKey3Field = new JTextField("", 20);
		key3Box.add(wepKey3Field);
		key3Box.add(Box.createHorizontalGlue());

		// repeat for wep key 4
		Container key4Box = new Box(BoxLayout.X_AXIS);
		key4Box.add(wepKey4Radio);
		key4Box.add(Box.createRigidArea(new Dimension(5, 0)));
		wepKey4Field = new JTextField("", 20);
		key4Box.add(wepKey4Field);
		key4Box.add(Box.createHorizontalGlue());

		// this is the Box that contains the rows created above.
		Box keyBox = new Box(BoxLayout.Y_AXIS);

		keyBox.add(Box.createRigidArea(new Dimension(0, 20))); // spacing
		keyBox.add(key1Box);
		keyBox.add(Box.createRigidArea(new Dimension(0, 10))); // spacing
		keyBox.add(key2Box);
		keyBox.add(Box.createRigidArea(new Dimension(0, 10))); // spacing
		keyBox.add(key3Box);
		keyBox.add(Box.createRigidArea(new Dimension(0, 10))); // spacing
		keyBox.add(key4Box);
		keyBox.add(Box.createRigidArea(new Dimension(0, 10))); // spacing

		// select the wep key 1 radio button
		wepKey1Radio.setSelected(true);

		// add the command tags for the enabled radio buttons
		wepKey1Radio.setActionCommand("Key1");
		wepKey2Radio.setActionCommand("Key2");
		wepKey3Radio.setActionCommand("Key3");
		wepKey4Radio.setActionCommand("Key4");

		wepKeyGroup.add(wepKey1Radio);
		wepKeyGroup.add(wepKey2Radio);
		wepKeyGroup.add(wepKey3Radio);
		wepKeyGroup.add(wepKey4Radio);

		return keyBox;
	}

	/**
	 * Build the tabbed layout.
	 */
	public void buildLayout() throws Exception {
		// Identification panel.
		identificationPanel.add(nameLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		identificationPanel.add(nameField, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 6));
		identificationPanel.add(descriptionLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 6, 0), 0, 0));
		identificationPanel.add(descriptionField, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 6));
		identificationPanel.add(printerHintLabel, new GridBagConstraintsCreator(0, 3, 2, 1, 0.0, 1.0,
				GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(11, 12, 11, 12), 0, 0));

		supervisorModeBox.setSelected(false);

		// Security panel.
		securityPanel.add(userPasswordLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		securityPanel.add(userPasswordField, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 125, 6));
		securityPanel.add(supervisorPasswordLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		securityPanel.add(supervisorPasswordField, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 125, 6));
		securityPanel.add(guestPasswordLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		securityPanel.add(guestPasswordField, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 125, 6));
		securityPanel.add(rootPasswordLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		securityPanel.add(rootPasswordField, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 125, 6));
		securityPanel.add(supervisorModeBox, new GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));

		securityPanel.add(passwordHintLabel, new GridBagConstraintsCreator(0, 4, 2, 1, 0.0, 1.0, GridBagConstraints.SOUTHWEST,
				GridBagConstraints.NONE, new Insets(11, 12, 11, 12), 0, 0));

		// Access method panel.
		// Access method
		accessPanel.add(accessMethodLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		accessPanel.add(accessMethodBox, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));

		// Download mode
		accessPanel.add(downloadModeLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		accessPanel.add(downloadMethodBox, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));

		// Download timeout (watchdog)
		accessPanel.add(downloadTimeoutLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		accessPanel.add(watchdogBox, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));

		// Network panel.
		networkPanel.add(ipAddressLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		networkPanel.add(ipAddressField, new GridBagConstraintsCreator(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 6));
		networkPanel.add(portNumberLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		networkPanel.add(portNumberField, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 50, 6));

		// button that puts the default port number in the port field
		networkPanel.add(defaultButton2, new GridBagConstraintsCreator(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		networkPanel.add(timeoutLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));

		networkPanel.add(timeoutField, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 50, 6));

		// Serial port panel.
		serialPortPanel.add(connectUsingLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		serialPortPanel.add(serialSpeedBox, new GridBagConstraintsCreator(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 260), 0, 0));

		serialPortPanel.add(baudrateLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		serialPortPanel.add(baudRateBox, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 260), 0, 0));

		serialPortPanel.add(dataBitsLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		serialPortPanel.add(dataBitsBox, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 260), 0, 0));
		serialPortPanel.add(parityLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		serialPortPanel.add(parityBox, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 260), 0, 0));
		serialPortPanel.add(stopBitsLabel, new GridBagConstraintsCreator(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(11, 12, 11, 0), 0, 0));
		serialPortPanel.add(stopBitsBox, new GridBagConstraintsCreator(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(11, 12, 11, 260), 0, 0));

		// Windows machines get COM names and other systems get PORT letters. Either way the
		// selected index, 0 to 3, is what getSerialSettings stores as the port number.
		if (System.getProperty("os.name").toLowerCase().startsWith("win")) {
			serialSpeedBox.addItem("COM 1");
			serialSpeedBox.addItem("COM 2");
			serialSpeedBox.addItem("COM 3");
			serialSpeedBox.addItem("COM 4");
		} else {
			serialSpeedBox.addItem("PORT A");
			serialSpeedBox.addItem("PORT B");
			serialSpeedBox.addItem("PORT C");
			serialSpeedBox.addItem("PORT D");
		}

		// Modem panel.
		modemPanel.add(phoneNumberLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		modemPanel.add(phoneNumberField, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 100, 6));
		modemPanel.add(waitForDialToneBox, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 0));
		modemPanel.add(showDialStatusBox, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, .9, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 12, 0, 0), 0, 0));
		modemPanel.add(dialMethodPanel, new GridBagConstraintsCreator(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST,
				GridBagConstraints.BOTH, new Insets(11, 12, 11, 0), 0, 0));
		modemPanel.add(callBackPanel, new GridBagConstraintsCreator(1, 4, 1, 1, 0.0, 1.0, GridBagConstraints.SOUTHWEST,
				GridBagConstraints.BOTH, new Insets(11, 12, 11, 12), 0, 0));

		// Dial method
		dialMethodPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),
				bundle.getTitle("dialMethod")));

		dialMethodPanel.add(toneRadio, null);
		dialMethodPanel.add(pulseRadio, null);
		((GridLayout) dialMethodPanel.getLayout()).setHgap(5);
		toneRadio.setSelected(true);

		dialMethodGroup.add(toneRadio);
		dialMethodGroup.add(pulseRadio);

		// Call back
		callBackPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), bundle.getTitle("callBack")));

		callBackPanel.add(callBackNumberLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 12, 0, 0), 0, 0));
		callBackPanel.add(callBackField, new GridBagConstraintsCreator(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 12, 0, 0), 100, 6));
		callBackPanel.add(callBackEnableBox, new GridBagConstraintsCreator(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 12, 0, 12), 0, 0));

		// Connections tabbed pane.

		// The serial/modem connection is included or not depending on
		// whether it is a legacy frame or not.
		// updateAccessMethods(true) means that the serial/modem connection selection is
		// updated.

		connectionTabs.add(accessPanel, bundle.getTitle("accessMethodTab"));
		connectionTabs.add(networkPanel, bundle.getTitle("networkTab"));
		// Index 1 selects the network tab.
		connectionTabs.setSelectedIndex(1);

		// Legacy frames get only the first access method and no serial/modem tab.
		if (legacyFrame) {
			updateAccessMethods(false);
		} else {
			updateAccessMethods(true);
		}

		mainTabs.add(identificationPanel, bundle.getTitle("identificationTab"));
		mainTabs.add(securityPanel, bundle.getTitle("securityTab"));
		mainTabs.add(connectionTabs, bundle.getTitle("connectionsTab"));

		// the wireless tabs are built only if the
		// WIRELESS_OPTION boolean is set.
		if (isWirelessOptionSet()) {
			// Set all the objects
			generalPanel.add(ssidLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.2, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
			generalPanel.add(essidField, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(10, 60, 0, 0), 0, 3));

			// label for channel text field
			generalPanel.add(subChannelLabel, new GridBagConstraintsCreator(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

			// the channel text field
			generalPanel.add(subChannelField, new GridBagConstraintsCreator(2, 0, 1, 1, 0.4, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 5), 0, 3));

			// network mode label
			generalPanel.add(networkModeLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));

			// network mode combo box, just under the essid
			generalPanel.add(operationalModeBox, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(10, 130, 5, 0), 0, 0));

			// transmit power level, to the right of the network mode
			generalPanel.add(transPowerLabel, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
			generalPanel.add(txPowerField, new GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 5), 0, 3));

			// the antenna div box
			generalPanel.add(antennaDivLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));

			generalPanel.add(antennaBox, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(10, 130, 5, 0), 0, 0));

			// the preamble box
			generalPanel.add(preambleLabel, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
			generalPanel.add(preambleBox, new GridBagConstraintsCreator(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 5), 0, 0));

			// power management mode here
			generalPanel.add(powerModeLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
			generalPanel.add(powerModeBox, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(10, 130, 5, 0), 0, 0));

			// transmission rate box
			generalPanel.add(transmissionLabel, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
			generalPanel.add(transRateBox, new GridBagConstraintsCreator(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 5), 0, 0));

			// Printer settings.

			generalPanel.add(printerSettingsLabel, new GridBagConstraintsCreator(2, 4, 1, 1, 0.0, 0.0,
					GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));

			generalPanel.add(internationalRoamingBox, new GridBagConstraintsCreator(0, 4, 1, 1, 0.0, 0.0,
					GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 0, 0));

			// this adds the message text field
			messageField.setEditable(false);
			Border messBorder = BorderFactory.createEmptyBorder();
			messageField.setBorder(messBorder);
			generalPanel.add(messageField, new GridBagConstraintsCreator(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 5), 0, 0));

			// update and get values buttons
			getValuesButton.setFocusPainted(false);

			// updateButton enable
			updateButton.setEnabled(true);
			// The background is captured before any change, so that stop can restore it.
			defaultButtonColor = updateButton.getBackground();
			updateButton.setFocusPainted(false);
			updateButton.setActionCommand("update");

			// add update and get values buttons
			generalPanel.add(getValuesButton, new GridBagConstraintsCreator(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST,
					GridBagConstraints.NONE, new Insets(0, 0, 5, 85), 0, 0));

			generalPanel.add(updateButton, new GridBagConstraintsCreator(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST,
					GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));

			// the encryption box with the wep keys and their buttons
			webPanel.add(buildEncryptionBox(), new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			// the mobile ip components are initially disabled.

			mobileIpEnableBox.setSelected(false);
			mobileIpField.setEditable(false);
			mobileSecurityField.setEditable(false);
			registrationTimeoutField.setEditable(false);
			delayTimeField.setEditable(false);
			sendMobilePropsButton.setFocusPainted(false);
			sendMobilePropsButton.setEnabled(false);

			mobilePanel.add(mobileIpEnableBox, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, new Insets(10, 10, 15, 0), 0, 0));

			// this is the entry that determines the mobile IP address
			mobilePanel.add(mobileIpLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
			mobilePanel.add(mobileIpField, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 180), 125, 6));

			// this is the entry that determines the mobile security setting
			mobilePanel.add(mobileSecurityLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
			mobilePanel.add(mobileSecurityField, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 125, 6));

			// this is the entry that shows the registration timeout setting
			mobilePanel.add(mobileRegTimeoutLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
			mobilePanel.add(registrationTimeoutField, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 125, 6));

			// this is the entry that shows the delay time
			mobilePanel.add(mobileDelayTimeLabel, new GridBagConstraintsCreator(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
			mobilePanel.add(delayTimeField, new GridBagConstraintsCreator(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 125, 6));

			// this is the statement that adds the send button
			mobilePanel.add(sendMobilePropsButton, new GridBagConstraintsCreator(2, 4, 1, 1, 0.0, 0.0,
					GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(10, 10, 5, 40), 0, 0));

			// the battery text fields are read only
			batteryVoltageField.setEditable(false);
			batteryCurrentField.setEditable(false);
			batteryConsumedField.setEditable(false);
			batteryChargeField.setEditable(false);
			batteryTimeRemainingField.setEditable(false);

			// add battery components
			batteryPanel.add(batteryVoltageLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
			batteryPanel.add(batteryVoltageField, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 120), 125, 6));

			batteryPanel.add(batteryCurrentLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
			batteryPanel.add(batteryCurrentField, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 125, 6));

			batteryPanel.add(batteryConsumedLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
			batteryPanel.add(batteryConsumedField, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 125, 6));

			batteryPanel.add(batteryChargeLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
			batteryPanel.add(batteryChargeField, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 125, 6));

			batteryPanel.add(batteryTimeRemainingLabel, new GridBagConstraintsCreator(0, 4, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
			batteryPanel.add(batteryTimeRemainingField, new GridBagConstraintsCreator(1, 4, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 125, 6));

			batteryPanel.add(batteryAmpRatingLabel, new GridBagConstraintsCreator(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
			batteryPanel.add(ampHourRatingBox, new GridBagConstraintsCreator(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
			batteryPanel.add(sendAmpButton, new GridBagConstraintsCreator(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 10), 0, 0));

			// resetDefaults runs after the panels are built; it disables the update and WEP
			// buttons again until values are read from the printer.
			resetDefaults();

			// Wireless tabs.
			wirelessTabs.add(generalPanel, bundle.getTitle("generalTab"));
			wirelessTabs.add(webPanel, bundle.getTitle("WEBTab"));
			wirelessTabs.setSelectedIndex(0);

			// Add the tab pane to the main pane
			mainTabs.add(wirelessTabs, bundle.getTitle("wirelessTab"));
		}

		// Serial tabs.
		serialTabs.add(serialPortPanel, bundle.getTitle("serialPortTab"));
		serialTabs.add(modemPanel, bundle.getTitle("modemControlTab"));

		// Index 1 selects the modem control tab.
		serialTabs.setSelectedIndex(1);

		// Add tabs to dialog.
		addContent(mainTabs, BorderLayout.CENTER);

		// Last initializations required.
		mainTabs.setSelectedIndex(0);
		defaultButton2.addActionListener(this);

		// This must match the earlier property check, so that listeners are attached only to
		// components placed on the wireless tabs.
		if (isWirelessOptionSet()) {
			sendWepButton.addActionListener(this);
			disableWepButton.addActionListener(this);
			clearKeysButton.addActionListener(this);
			updateButton.addActionListener(this);
			getValuesButton.addActionListener(this);
			operationalModeBox.addActionListener(this);
			mobileIpEnableBox.addActionListener(this);
			sendMobilePropsButton.addActionListener(this);
		}

		// Add Information tab
		JScrollPane pane = new JScrollPane(infoList);
		// The information tab is always added last. Its contents appear only after refreshInfoList
		// is called.
		mainTabs.add(pane, bundle.getTitle("informationTab"));
	}

	public void refreshInfoList() {
		// The list is rebuilt from scratch, so repeated calls do not pile up entries.
		DefaultListModel lm = ((DefaultListModel) infoList.getModel());
		lm.removeAllElements();
		lm.addElement(bundle.getString("hardwareAddressInfo") + ": " + hardwareAddress);
		lm.addElement(bundle.getString("maskInfo") + ": " + mask);
		lm.addElement(bundle.getString("gatewayInfo") + ": " + gateway);
		lm.addElement(bundle.getString("printServerNameInfo") + ": " + printServerName);
		lm.addElement(bundle.getString("smbWorkgroupInfo") + ": " + smbWorkgroup);
		lm.addElement(bundle.getString("locationInfo") + ": " + location);
		lm.addElement(bundle.getString("serialNumberInfo") + ": " + serialNumber);
	}

	/*************************************************** GET/SET METHODS ****************************************/

	/**
	 * WirelessConfigDialog.isValid
	 * 
	 * Determine if the dialog box is valid.
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * WirelessConfigDialog.getName
	 * 
	 * Get the name of the device.
	 */
	public String getName() {
		return nameField.getText();
	}

	/**
	 * WirelessConfigDialog.setName
	 * 
	 * The name of the device to be displayed in the tree.
	 */
	public void setName(String _name) {
		nameField.setText(_name);
		originalName = _name;
	}

	/**
	 * WirelessConfigDialog.getEssid
	 * 
	 * Get the ESSID
	 */
	public String getEssid() {
		return essidField.getText();
	}

	/**
	 * WirelessConfigDialog.setEssid
	 * 
	 * Set the ESSID.
	 */
	public void setEssid(String _essid) {
		essidField.setText(_essid);
	}

	/**
	 * WirelessConfigDialog.setWirelessPrinter
	 * 
	 * This sets the value of the wireless printer check box.
	 */
	public void setWirelessPrinter(boolean _wirelessPrinter) {
		wirelessPrinterBox.setSelected(_wirelessPrinter);
	}

	/**
	 * WirelessConfigDialog.isWirelessPrinter
	 * 
	 * This gets the value of the wireless printer check box.
	 */
	public boolean isWirelessPrinter() {
		return wirelessPrinterBox.isSelected();
	}

	/**
	 * WirelessConfigDialog.getOperationalMode
	 * 
	 * This checks the operational mode combo box.
	 */
	public int getOperationalMode() {
		return operationalModeBox.getSelectedIndex();
	}

	/**
	 * WirelessConfigDialog.setOperationalMode
	 * 
	 * This sets the operational mode combo box.
	 * 
	 * (0 = managed, 1 = ad-hoc)
	 */
	public void setOperationalMode(int _opMode) {
		operationalModeBox.setSelectedIndex(_opMode);
	}

	/**
	 * WirelessConfigDialog.getOperationalModeName
	 * 
	 * This gets the name of the selected operational mode.
	 */
	public String getOperationalModeName() {
		String modeName;

		// Index 0 is managed and 1 is ad-hoc; any other index falls back to "managed".
		switch (getOperationalMode()) {
		case 0:
			modeName = "managed";
			break;
		case 1:
			modeName = "adhoc";
			break;
		default:
			modeName = "managed";
			break;
		}
		return modeName;
	}

	/**
	 * WirelessConfigDialog.setTransmitRate
	 * 
	 * This sets the transmit rate combo box
	 */
	public void setTransmitRate(int _txRate) {
		transRateBox.setSelectedIndex(_txRate);
	}

	/**
	 * WirelessConfigDialog.getTransmitRate
	 * 
	 * This gets the transmit rate index.
	 */
	public int getTransmitRate() {
		return transRateBox.getSelectedIndex();
	}

	/**
	 * WirelessConfigDialog.getTransmitRateName
	 * 
	 * This gets the transmit rate name, used as a string.
	 */
	public String getTransmitRateName() {
		String txName;

		// Indexes 0 to 3 give the rates "1", "2", "5" and "11"; anything else gives "auto".
		switch (transRateBox.getSelectedIndex()) {
		case 0:
			txName = "1";
			break;
		case 1:
			txName = "2";
			break;
		case 2:
			txName = "5";
			break;
		case 3:
			txName = "11";
			break;
		default:
			txName = "auto";
			break;
		}
		return txName;
	}

	/**
	 * WirelessConfigDialog.setPreamble
	 * 
	 * This sets the preamble combo box usuing the appropriate value.
	 */
	public void setPreamble(int _preamble) {
		preambleBox.setSelectedIndex(_preamble);
	}

	/**
	 * WirelessConfigDialog.getPreamble
	 * 
	 * This gets the preamble combo box
	 */
	public int getPreamble() {
		return preambleBox.getSelectedIndex();
	}

	/**
	 * WirelessConfigDialog.setSubChannel
	 * 
	 * This sets the subchannel value.
	 */
	public void setSubChannel(String _snid) {
		subChannelField.setText(_snid);
	}

	/**
	 * WirelessConfigDialog.getSubChannel
	 * 
	 * This gets the subchannel value.
	 */
	public String getSubChannel() {
		return subChannelField.getText();
	}

	/**
	 * WirelessConfigDialog.setAntennaDiversity
	 * 
	 * This sets the antenna diversity status.
	 * 
	 * 0: primary, 1: aux; 2: diverse
	 */
	public void setAntennaDiversity(int _diversity) {
		antennaBox.setSelectedIndex(_diversity);
	}

	/**
	 * WirelessConfigDialog.getAntennaDiversity
	 * 
	 * This gets the antenna diversity status of primary, aux and diverse
	 * 
	 * 0: primary, 1: aux; 2: diverse
	 */
	public int getAntennaDiversity() {
		return antennaBox.getSelectedIndex();
	}

	/**
	 * WirelessConfigDialog.getAntennaName
	 * 
	 * This gets the antenna name.
	 * 
	 * 0: primary, 1: aux; 2: diverse
	 */
	public String getAntennaName() {
		String antennaName;

		// Any index other than 0 or 1, including -1 for no selection, gives "diverse".
		switch (getAntennaDiversity()) {
		case 0:
			antennaName = "primary";
			break;
		case 1:
			antennaName = "aux";
			break;
		case 2:
			antennaName = "diverse";
			break;
		default:
			antennaName = "diverse";
			break;
		}
		return antennaName;
	}

	/**
	 * WirelessConfigDialog.setPowerMode
	 * 
	 * This sets the power mode box to the correct value.
	 */
	public void setPowerMode(int _powerMode) {
		powerModeBox.setSelectedIndex(_powerMode);
	}

	/**
	 * WirelessConfigDialog.getPowerMode
	 * 
	 * This gets the selected power management mode.
	 */
	public int getPowerMode() {
		return powerModeBox.getSelectedIndex();
	}

	/**
	 * WirelessConfigDialog.setWepEnabled
	 * 
	 * This sets the WEP status field to enabled or disabled.
	 */
	public void setWepEnabled(boolean _wepEnabled) {

		// update the wep status
		if (_wepEnabled) {
			wepStatus = "Enabled";
		} else {
			wepStatus = "Disabled";
		}

		wepStatusField.setText(wepStatus);
	}

	/**
	 * WirelessConfigDialog.isWepEnabled
	 * 
	 * This function tells whether the WEP status is set at enabled or
	 * disabled.
	 */
	public boolean isWepEnabled() {

		boolean isOn;

		// wepStatus only holds "Enabled", "Disabled" or its initial empty string, and the empty
		// string reads as disabled.
		isOn = wepStatus.equals("Enabled");
		return isOn;
	}

	/**
	 * WirelessConfigDialog.getPrinterDescription
	 * 
	 * Get the description of the device.
	 */
	public String getPrinterDescription() {
		return descriptionField.getText();
	}

	/**
	 * WirelessConfigDialog.setPrinterDescription
	 * 
	 * The description of the device.
	 */
	public void setPrinterDescription(String _desc) {
		descriptionField.setText(_desc);
	}

	/**
	 * WirelessConfigDialog.getUserPassword
	 * 
	 * Get the user password.
	 */
	public String getUserPassword() {
		return new String(userPasswordField.getPassword());
	}

	/**
	 * WirelessConfigDialog.setUserPassword
	 * 
	 * The user password.
	 */
	public void setUserPassword(String _userPassword) {
		// A null password throws here, because trim is called without a check. Leading and
		// trailing spaces are removed before the text is shown.
		userPasswordField.setText(_userPassword.trim());
	}

	/**
	 * WirelessConfigDialog.getSupervisorPassword
	 * 
	 * Get the supervisor password.
	 */
	public String getSupervisorPassword() {
		return new String(supervisorPasswordField.getPassword());
	}

	/**
	 * WirelessConfigDialog.setSupervisorPassword
	 * 
	 * The supervisor password.
	 */
	public void setSupervisorPassword(String _supervisorPassword) {
		supervisorPasswordField.setText(_supervisorPassword.trim());
	}

	/**
	 * WirelessConfigDialog.getGuestPassword
	 * 
	 * Get the guest password.
	 */
	public String getGuestPassword() {
		return new String(guestPasswordField.getPassword());
	}

	/**
	 * WirelessConfigDialog.setGuestPassword
	 * 
	 * The guest password.
	 */
	public void setGuestPassword(String _guestPassword) {
		guestPasswordField.setText(_guestPassword.trim());
	}

	/**
	 * WirelessConfigDialog.getRootPassword
	 * 
	 * Get the root password.
	 */
	public String getRootPassword() {
		return new String(rootPasswordField.getPassword());
	}

	/**
	 * WirelessConfigDialog.setRootPassword
	 * 
	 * The root password.
	 */
	public void setRootPassword(String _rootPassword) {
		rootPasswordField.setText(_rootPassword.trim());
	}

	/**
	 * WirelessConfigDialog.isSupervisorMode
	 * 
	 * Return the state of the supervisor mode enable checkbox.
	 */
	public boolean isSupervisorMode() {
		return supervisorModeBox.isSelected();
	}

	/**
	 * WirelessConfigDialog.setSupervisorMode
	 * 
	 * Select or deselect the state of the supervisor mode enable checkbox.
	 */
	public void setSupervisorMode(boolean _enabled) {
		supervisorModeBox.setSelected(_enabled);
	}

	/**
	 * WirelessConfigDialog.getIpAddress
	 * 
	 * Get the IP address field.
	 */
	public String getIpAddress() {
		return ipAddressField.getText();
	}

	/**
	 * WirelessConfigDialog.setIpAddress
	 * 
	 * Set the IP address field.
	 */
	public void setIpAddress(String _enteredIpAddress) {
		ipAddressField.setText(_enteredIpAddress);
	}

	/**
	 * WirelessConfigDialog.getPortNumber
	 * 
	 * Get the port number field
	 */
	public int getPortNumber() {
		int portNumber;

		try {
			// an empty or non-numeric field yields 0.
			portNumber = Integer.valueOf(portNumberField.getText()).intValue();
		} catch (NumberFormatException ignore) {
			portNumber = 0;
		}
		return portNumber;
	}

	/**
	 * WirelessConfigDialog.setPortNumber
	 * 
	 * Set the port number field.
	 */
	public void setPortNumber(int _portNumber) {
		portNumberField.setText(Integer.toString(_portNumber));
	}

	/**
	 * WirelessConfigDialog.getTimeout
	 * 
	 * Get the timeout field, limited to 5..300.
	 */
	public int getTimeout() {
		int timeout;

		try {
			// For example, 2 becomes 5, 500 becomes 300, and non-numeric text becomes 5.
			timeout = Integer.valueOf(timeoutField.getText()).intValue();
			if (timeout < 5) {
				timeout = 5;
			} else if (timeout > 300) {
				timeout = 300;
			}
		} catch (NumberFormatException ignore) {
			timeout = 5;
		}
		return timeout;
	}

	/**
	 * WirelessConfigDialog.setTimeout
	 * 
	 * The send timeout field.
	 */
	public void setTimeout(int _timeout) {
		timeoutField.setText(Integer.toString(_timeout));
	}

	/**
	 * WirelessConfigDialog.getWatchdog
	 * 
	 * Get the watchdog access method.
	 */
	public int getWatchdog() {
		int watchdog;

		try {
			watchdog = watchdogBox.getSelectedIndex();
		} catch (NumberFormatException ignore) {
			watchdog = 0;
		}
		return watchdog;
	}

	/**
	 * WirelessConfigDialog.setWatchdog
	 * 
	 * The send watchdog access method.
	 */
	public void setWatchdog(int _watchdog) {
		watchdogBox.setSelectedIndex(_watchdog);
	}

	/**
	 * WirelessConfigDialog.getAccessMethod
	 * 
	 * Get the access method.
	 */
	public int getAccessMethod() {
		int accessMethod;

		try {
			accessMethod = accessMethodBox.getSelectedIndex();
		} catch (NumberFormatException ignore) {
			accessMethod = 0;
		}
		return accessMethod;
	}

	/**
	 * WirelessConfigDialog.updateAccessMethods
	 * 
	 * Update the access methods offered. With _multi all access methods and the
	 * serial/modem tab are offered, otherwise only the first access method.
	 */
	private void updateAccessMethods(boolean _multi) {
		String[] accessArray;
		int numAccessMethods = 0;

		accessArray = bundle.getStringArray("accessMethod");

		// Set item values.

		if (_multi) {

			// The dialog is made resizable only for the pack, so that it can grow to fit the added
			// serial/modem tab, and is then fixed again.
			setResizable(true);

			// The serial tabs are added each time this runs with _multi set; nothing here checks
			// whether they are already present.
			connectionTabs.add(serialTabs, bundle.getTitle("serialModemTab"));

			// The box is emptied first so that repeated calls do not duplicate entries.
			if (accessMethodBox.getItemCount() > 0) {
				accessMethodBox.removeAllItems();
			}

			numAccessMethods = accessArray.length;
			for (int i = 0; i < numAccessMethods; i++) {
				accessMethodBox.addItem(accessArray[i]);
			}

			pack();
			setResizable(false);

		} else {

			if (accessMethodBox.getItemCount() > 0) {
				accessMethodBox.removeAllItems();
			}
			// The non-multi case offers only the first access method.
			accessMethodBox.addItem(accessArray[0]);
		}
	}

	/**
	 * WirelessConfigDialog.setAccessMethod
	 * 
	 * Set the access method.
	 */
	public void setAccessMethod(int _accessMethod) {
		// A legacy frame starts with only the first access method. Asking for a later index adds
		// the full list and the serial/modem tab before selecting it, so that setSelectedIndex
		// does not go out of range.
		if (legacyFrame && _accessMethod > 0) {
			updateAccessMethods(true);
		}

		accessMethodBox.setSelectedIndex(_accessMethod);
	}

	/**
	 * WirelessConfigDialog.getDownloadMode
	 * 
	 * Get the download mode.
	 */
	public byte getDownloadMode() {
		int downloadMethod;

		try {
			downloadMethod = downloadMethodBox.getSelectedIndex();
		} catch (NumberFormatException ignore) {
			downloadMethod = 0;
		}
		// The index is narrowed to a byte; -1 for no selection stays -1.
		return (byte) downloadMethod;
	}

	/**
	 * WirelessConfigDialog.setDownloadMode
	 * 
	 * Set the download mode.
	 */
	public void setDownloadMode(byte _downloadMode) {
		downloadMethodBox.setSelectedIndex(_downloadMode);
	}

	// ******************** Serial controls ********************

	/**
	 * WirelessConfigDialog.setSerialSettings
	 * 
	 * Set the serial port combo boxs to the selected serial settings.
	 */
	public void setSerialSettings(PmaSerialSettings _settings) {
		serialSpeedBox.setSelectedIndex(_settings.getPortNum());
		baudRateBox.setSelectedIndex(_settings.getBaudRate());
		dataBitsBox.setSelectedIndex(_settings.getByteSize());
		parityBox.setSelectedIndex(_settings.getParity());
		stopBitsBox.setSelectedIndex(_settings.getStopBits());
	}

	/**
	 * WirelessConfigDialog.getSerialSettings
	 * 
	 * Get the serial port settings.
	 */
	public PmaSerialSettings getSerialSettings() {
		PmaSerialSettings settings = new PmaSerialSettings();
		settings.setPortNum(serialSpeedBox.getSelectedIndex());
		settings.setBaudRate(baudRateBox.getSelectedIndex());
		settings.setByteSize(dataBitsBox.getSelectedIndex());
		settings.setParity(parityBox.getSelectedIndex());
		settings.setStopBits(stopBitsBox.getSelectedIndex());
		return settings;
	}

	/**
	 * WirelessConfigDialog.getModemProperties
	 * 
	 * Get the modem properties.
	 */
	public ModemProperties getModemProperties() {
		ModemProperties mp = new ModemProperties();

		mp.setWaitForDialTone(waitForDialToneBox.isSelected());
		mp.setFlowControl(flowControlBox.getSelectedIndex());
		mp.setShowStatus(showDialStatusBox.isSelected());
		mp.setPhoneNumber(phoneNumberField.getText());
		mp.setCallBackNumber(callBackField.getText());
		mp.setEnableCallBack(callBackEnableBox.isSelected());
		// 0 = tone, 1 = pulse
		mp.setDialMethod(toneRadio.isSelected() ? 0 : 1);

		return mp;
	}

	/**
	 * WirelessConfigDialog.setModemProperties
	 * 
	 * Set the modem settings values.
	 */
	public void setModemProperties(ModemProperties _properties) {
		waitForDialToneBox.setSelected(_properties.getWaitForDialTone());
		flowControlBox.setSelectedIndex(_properties.getFlowControl());
		showDialStatusBox.setSelected(_properties.getShowStatus());
		phoneNumberField.setText(_properties.getPhoneNumber());
		callBackField.setText(_properties.getCallBackNumber());
		callBackEnableBox.setSelected(_properties.getEnableCallBack());
		// Any dial method other than 0 selects pulse.
		if (_properties.getDialMethod() == 0) {
			toneRadio.setSelected(true);
		} else {
			pulseRadio.setSelected(true);
		}
	}

	// ******************** Values shown in the information tab ********************

	/**
	 * WirelessConfigDialog.setHardwareAddress Set the hardware address.
	 */
	public void setHardwareAddress(String _hardwareAddress) {
		hardwareAddress = _hardwareAddress;
	}

	/**
	 * WirelessConfigDialog.setMask Set the mask.
	 */
	public void setMask(String _mask) {
		mask = _mask;
	}

	/**
	 * WirelessConfigDialog.setGateway Set the gateway.
	 */
	public void setGateway(String _gateway) {
		gateway = _gateway;
	}

	/**
	 * WirelessConfigDialog.setPrintServerName Set the print server name.
	 */
	public void setPrintServerName(String _printServerName) {
		printServerName = _printServerName;
	}

	/**
	 * WirelessConfigDialog.setSmbWorkgroup Set the the SMB workgroup.
	 */
	public void setSmbWorkgroup(String _smbWorkgroup) {
		smbWorkgroup = _smbWorkgroup;
	}

	/**
	 * WirelessConfigDialog.setLocation Set the location.
	 */
	public void setLocation(String _location) {
		location = _location;
	}

	/**
	 * WirelessConfigDialog.setSerialNumber Set the serial number.
	 */
	public void setSerialNumber(String _serialNumber) {
		serialNumber = _serialNumber;
	}

	/************************* Methods implementing actions to be performed *********************************/

	/**
	 * WirelessConfigDialog.validateAndClose
	 * 
	 * Check that the printer name is not already used, then close the dialog.
	 */
	void validateAndClose() {
		// Do validation of printer name here.
		boolean duplicateNameFound = false;

		// An unchanged name is never checked, so a printer can keep its own name. A changed name
		// that is already in use is reverted to the original and the dialog stays open.
		if (!nameField.getText().equals(originalName)) {
			if (printerDatabase.findPrinterByName(printerDatabase.getRoot(), nameField.getText()) != null) {
				duplicateNameFound = true;
				nameField.setText(originalName);
				JOptionPane.showMessageDialog(ownerDialog, bundle.getMessage("nameAlreadyUsed"),
						bundle.getTitle("nameAlreadyUsed"), JOptionPane.ERROR_MESSAGE);
			}
		}

		// close the dialog
		if (!duplicateNameFound) {
			// valid is set only here, so isValid is true only after a successful OK.
			valid = true;
			setVisible(false);
		}
	}

	/**
	 * WirelessConfigDialog.onCancel
	 * 
	 * Handler for Cancel action. Nothing to do.
	 */
	public void onCancel() {
	}

	/**
	 * WirelessConfigDialog.clearWepKeys
	 * 
	 * Clear all the wep keys in the pane and in the printer properties.
	 */
	private void clearWepKeys() {
		// clear the text fields for the wep keys.
		wepKey1Field.setText("");
		wepKey2Field.setText("");
		wepKey3Field.setText("");
		wepKey4Field.setText("");

		// clear the keys in the properties.
		for (int i = 0; i < 4; i++) {
			PrinterProperties wirelessProperties = ProductFrame.getPdb()
					.findPrinterProperties(getIpAddress());
			wirelessProperties.setWEPKey(i, "", "Hex");
		}
	}

	/**
	 * WirelessConfigDialog.setWepKey
	 * 
	 * Set a wep key value into the printer properties
	 */
	private boolean setWepKey(String _wepKey, int _keyID) throws WepKeyException {
		String wepKeyString = "";
		boolean result = false;
		int wepKeyLength;

		// The properties are looked up by the IP address currently in the field, not by the
		// address the dialog was opened with. If the user edits that field, the lookup may find
		// different printer properties, or none.
		PrinterProperties wirelessProperties = ProductFrame.getPdb().findPrinterProperties(getIpAddress());

		if (!_wepKey.equals("")) {
			// now determine if it's 40 or 128 bit entry. An exception is thrown
			// if the length value is incorrect, or the key is invalid. The
			// thrown exceptions are handled at higher level.
			if (encryptionGroup.getSelection().getActionCommand().equals("40bit")) {
				// A 40-bit key is entered as exactly 10 hex characters, which is 5 bytes; any
				// other length stops the whole send before anything reaches the printer.
				if (_wepKey.length() != 10) {
					throw new WepKeyException(this, "40 Bit Length Error");
				} else {
					keyIs40Bit = true;
					wepKeyLength = 5;
				}
			} else {
				// A 128-bit key is entered as exactly 26 hex characters, which is 13 bytes. Any
				// non-empty length other than 26 throws, even when it would be a valid 40-bit
				// length.
				if (_wepKey.length() != 26) {
					throw new WepKeyException(this, "128 Bit Length Error");
				} else {
					keyIs40Bit = false;
					wepKeyLength = 13;
				}
			}

			// pointing for two characters to discriminate a value is a HEX
			// value.
			int startPoint = 0;
			int endPoint = 2;

			// establish a two character
			for (int i = 0; i < wepKeyLength; i++) {
				// Each pass takes one two-character pair. For "0A1B2C3D4E" the pairs are 0A, 1B,
				// 2C, 3D and 4E, giving "0A:1B:2C:3D:4E" once the trailing colon is removed.
				String hexKey = _wepKey.substring(startPoint, endPoint);
				// The parsed value is thrown away; the call is there only so that a non-hex pair
				// raises NumberFormatException. actionPerformed catches that and reports it
				// against the current key number.
				Integer.parseInt(hexKey, 16); // this checks for valid hex and
				// throws an exception if
				// invalid.
				wepKeyString = wepKeyString + _wepKey.substring(startPoint, endPoint) + ":";
				startPoint = startPoint + 2;
				endPoint = endPoint + 2;
			}

			// remove the last ':';
			wepKeyString = wepKeyString.substring(0, wepKeyString.length() - 1);

			// set the wep key string into the properties
			// setter takes consecutive element 0-3 so remember to decrement.
			wirelessProperties.setWEPKey(_keyID - 1, wepKeyString, "Hex");

			result = true;
		} else // wep key field is empty.
		{
			// erase the key
			result = true;
			// An empty field is accepted and erases the stored key, so the user can send fewer
			// than four keys.
			wirelessProperties.setWEPKey(_keyID - 1, "", "Hex");
		}

		return result;
	}

	/**
	 * WirelessConfigDialog.getSelectedWepKeyId
	 * 
	 * This returns the ID of the selected wep key.
	 */
	private String getSelectedWepKeyId() {
		// The "disable" fallback is only reached if no radio button carries a Key1 to Key4
		// command. The caller passes the result to Integer.parseInt, which would then throw
		// NumberFormatException.
		String keyID = "disable";

		if (wepKeyGroup.getSelection().getActionCommand().equals("Key1")) {
			keyID = "1";
		} else if (wepKeyGroup.getSelection().getActionCommand().equals("Key2")) {
			keyID = "2";
		} else if (wepKeyGroup.getSelection().getActionCommand().equals("Key3")) {
			keyID = "3";
		} else if (wepKeyGroup.getSelection().getActionCommand().equals("Key4")) {
			keyID = "4";
		}

		return keyID;
	}

	/**
	 * WirelessConfigDialog.clearWepKeyStrings
	 * 
	 * This clears all wep key strings by setting them empty.
	 */
	private void clearWepKeyStrings() {
		// The array has three slots, while the WEP key loops elsewhere in this class use four.
		for (int i = 0; i < wepKeyStrings.length; i++) {
			wepKeyStrings[i] = "";
		}
	}

	/**
	 * WirelessConfigDialog.resetDefaults
	 * 
	 * Reset the values on the wireless panel to the default values.
	 */
	public void resetDefaults() {
		essidField.setText("");
		operationalModeBox.setSelectedIndex(0);
		subChannelField.setText("");
		// This sets wepStatus to "Disabled", so isWepEnabled reports false until the printer's
		// values are loaded.
		setWepEnabled(false);
		powerModeBox.setSelectedIndex(0);
		preambleBox.setSelectedIndex(0);
		antennaBox.setSelectedIndex(0);
		// Index 4 is the "auto" rate; getTransmitRateName maps any index outside 0 to 3 to "auto".
		transRateBox.setSelectedIndex(4); // same default as in loadFromPrinter

		// the buttons stay disabled until values have been read from the
		// printer.

		updateButton.setEnabled(false);
		clearKeysButton.setEnabled(false);
		sendWepButton.setEnabled(false);
		disableWepButton.setEnabled(false);

		// apply managed mode toggles the text fields to the correct status.
		applyManagedMode();
	}

	/**
	 * WirelessConfigDialog.loadFromPrinter
	 * 
	 * This handles putting the values received from the printer onto the
	 * wireless tab.
	 */
	private void loadFromPrinter(PrinterProperties _wirelessProperties) {
		essidField.setText(_wirelessProperties.getSSID());
		operationalModeBox.setSelectedIndex(_wirelessProperties.getNetworkMode());
		subChannelField.setText(_wirelessProperties.getSubChannel());

		setWepEnabled(_wirelessProperties.getWEPEnabled());

		powerModeBox.setSelectedIndex(_wirelessProperties.getPowerMode());
		preambleBox.setSelectedIndex(_wirelessProperties.getPreamble());
		antennaBox.setSelectedIndex(_wirelessProperties.getAntennaDiversity());
		kerberosEnableBox.setSelected(_wirelessProperties.getKerberosEnabled());
		internationalRoamingBox.setSelected(_wirelessProperties.getInternationalRoaming());

		// now sets the transmit power value.
		txPowerField.setText(_wirelessProperties.getTxPower());

		// this sets the transmit rate combo box.
		switch (_wirelessProperties.getTxRate()) {
		case 0:
			transRateBox.setSelectedIndex(0);
			break;
		case 1:
			transRateBox.setSelectedIndex(1);
			break;
		case 2:
			transRateBox.setSelectedIndex(2);
			break;
		case 3:
			transRateBox.setSelectedIndex(3);
			break;
		default:
			transRateBox.setSelectedIndex(4);
			break;
		}

		// Op mode 0 is managed; any other value is handled as ad-hoc.
		if (_wirelessProperties.getNetworkMode() == 0) {
			applyManagedMode();
			mainTabs.repaint();
		} else {
			applyAdhocMode();
			mainTabs.repaint();
		}

	}

	/**
	 * WirelessConfigDialog.buildWirelessSettings
	 * 
	 * This builds the wireless data structure for storing the current state of
	 * the dialog components. The object is returned so they can be used as
	 * needed.
	 */

	final WirelessPrinterProperties buildWirelessSettings() {
		WirelessPrinterProperties _wirelessProperties = new WirelessPrinterProperties();

		_wirelessProperties.setESSID(essidField.getText());
		_wirelessProperties.setNetworkMode(operationalModeBox.getSelectedIndex());
		_wirelessProperties.setSubChannel(subChannelField.getText());
		_wirelessProperties.setAntennaDiversity(antennaBox.getSelectedIndex());
		_wirelessProperties.setTxRate(transRateBox.getSelectedIndex());
		_wirelessProperties.setPreamble(preambleBox.getSelectedIndex());
		_wirelessProperties.setPowerMode(powerModeBox.getSelectedIndex());
		_wirelessProperties.setTransmitPower(txPowerField.getText());

		_wirelessProperties.setKerberos(kerberosEnableBox.isSelected());
		_wirelessProperties.setInterRoaming(internationalRoamingBox.isSelected());

		return _wirelessProperties;
	}

	/**
	 * WirelessConfigDialog.buildWirelessProperties
	 * 
	 * This builds the second wireless data structure for storing the current
	 * state of the dialog components. The object is returned so they can be
	 * used as needed.
	 * 
	 * This is used only for the mobile ip settings.
	 */
	private WirelessPrinterProperties buildWirelessProperties() {
		WirelessPrinterProperties wirelessProperties = new WirelessPrinterProperties();

		// the the mobile ip values
		wirelessProperties.setMobileIP(mobileIpField.getText());
		wirelessProperties.setMobileSecurityKey(mobileSecurityField.getText());
		wirelessProperties.setRegTimeout(registrationTimeoutField.getText());
		wirelessProperties.setDelayTime(delayTimeField.getText());

		return wirelessProperties;
	}

	/**
	 * WirelessConfigDialog.applyManagedMode
	 * 
	 * This function toggles on managed mode for wireless configuration
	 */
	private void applyManagedMode() {
		essidField.setEditable(true);
		operationalModeBox.setEnabled(true);
		powerModeBox.setEnabled(true);
		subChannelField.setEditable(false);
		wepStatusField.setEditable(false);
		antennaBox.setEnabled(true);
		preambleBox.setEnabled(true);
		transRateBox.setEnabled(false);
		txPowerField.setEditable(false);
	}

	/**
	 * WirelessConfigDialog.applyAdhocMode
	 * 
	 * This function toggles on adhoc mode for wireless configuration
	 */
	private void applyAdhocMode() {
		essidField.setEditable(true);
		operationalModeBox.setEnabled(true);
		powerModeBox.setEnabled(true);
		subChannelField.setEditable(true);
		wepStatusField.setEditable(false);
		antennaBox.setEnabled(true);
		preambleBox.setEnabled(true);
		transRateBox.setEnabled(true);
		txPowerField.setEditable(true);
	}

	/**
	 * WirelessConfigDialog.setWepControlsEnabled
	 * 
	 * This function toggles on the ability to enter wep keys and send them to
	 * the printer.
	 * 
	 * toggle is 'true' (enabled) or 'false' (disabled)
	 */
	private void setWepControlsEnabled(boolean _toggle) {
		if (_toggle) {
			wepKey1Field.enable();
			wepKey2Field.enable();
			wepKey3Field.enable();
			wepKey4Field.enable();
			sendWepButton.setEnabled(true);
			clearKeysButton.setEnabled(true);
			// Enabling the WEP controls always resets the encryption length to 40 bits.
			bit40Radio.setSelected(true);
			bit40Radio.setEnabled(true);
			bit128Radio.setEnabled(true);
		} else {
			wepKey1Field.disable();
			wepKey2Field.disable();
			wepKey3Field.disable();
			wepKey4Field.disable();
			// The send button stays enabled even when the key fields are disabled.
			sendWepButton.setEnabled(true);
			clearKeysButton.setEnabled(false);
			bit40Radio.setEnabled(false);
			bit128Radio.setEnabled(false);
		}

		webPanel.repaint();
	}

	/******************************************** Listener Methods ****************************************/

	/**
	 * WirelessConfigDialog.actionPerformed
	 * 
	 * Catch OK, Cancel, etc. from the button bar. Catch the wireless buttons,
	 * and send commands to the printer for the requested change using Telnet.
	 */
	public void actionPerformed(ActionEvent _ae) {

		PrinterProperties wirelessProperties = ProductFrame.getPdb()
				.findPrinterProperties(getIpAddress());

		if (_ae.getActionCommand().equals("ok")) {
			validateAndClose();
		} else if (_ae.getSource() == defaultButton2) {
			// Port 3001 is the value this class fills in as the default port.
			setPortNumber(3001);
		} else if (_ae.getSource() == operationalModeBox) {
			// do the toggle actions.
			if (operationalModeBox.getSelectedIndex() == 0) {
				// Index 0 is managed mode, which leaves the sub-channel, transmit rate and TX
				// power read-only. Any other index applies ad-hoc mode.
				applyManagedMode();
				mainTabs.repaint();
			} else {
				applyAdhocMode();
				mainTabs.repaint();
			}
		} else if (_ae.getSource() == sendWepButton) {
			// converts each key into the properties, then sends the keys to the
			// printer.

			// define variables
			boolean goodKey = false;
			int currentKey = 1;
			String key = "";

			// The order matters. All four keys are converted into the properties first, then the
			// selected key ID is stored, and only then is the telnet session opened. A bad key
			// aborts the loop before anything is sent, but keys already converted stay in the
			// properties.
			try {
				// the old keys are wiped out before the keys are rebuilt,
				// checked and sent.
				clearWepKeyStrings();

				// now loop through and send the values to the array, after
				// doing conversion.
				for (int i = 0; i < 4; i++) {
					// get the correct text field
					switch (currentKey) {
					case 1:
						key = wepKey1Field.getText();
						break;
					case 2:
						key = wepKey2Field.getText();
						break;
					case 3:
						key = wepKey3Field.getText();
						break;
					case 4:
						key = wepKey4Field.getText();
						break;
					default:
						key = wepKey1Field.getText();
						break;
					}// end switch

					// the setwepkey function obtains the correct entries and
					// converts them to a form that the printer can handle.
					goodKey = setWepKey(key, currentKey);
					// currentKey is advanced only after setWepKey returns, so the error messages
					// in the catch blocks name the key that failed.
					currentKey++;
				}

				// gets the selected key ID and sets the value.
				wirelessProperties.setSelectedWEPKey(Integer.parseInt(getSelectedWepKeyId()));

				// now we can send the values and check for errors in sending
				if (goodKey) {
					PrinterConfigurator telnetSession = new PrinterConfigurator(getIpAddress());
					Element errorElement = telnetSession.buildWepElement();
					String errorString = errorElement.getAttributeValue("error");

					// A null "error" attribute on the element from buildWepElement is taken to
					// mean the connection was made; any other value is shown to the user as the
					// failure text.
					if (errorString == null) // this indicates that a connect
					// was made.
					{
						String result = telnetSession.sendWepKeys(errorElement, wirelessProperties.WEPKeys);
						// Success is detected only by the exact string "No errors"; any other
						// result is reported as a telnet failure.
						if (!result.equals("No errors")) {
							statusMessage = "Telnet error occured while sending the WEP keys \n to the printer. Please send the keys again.";
							JOptionPane.showMessageDialog(ownerDialog, statusMessage,
									bundle.getTitle("WEPKeysFailure"), JOptionPane.ERROR_MESSAGE);
						} else {
							statusMessage = "In order for the new encryption keys \nto take effect, the printer must be rebooted.";
							JOptionPane.showMessageDialog(ownerDialog, statusMessage,
									bundle.getTitle("rebootPrinter"), JOptionPane.INFORMATION_MESSAGE);
						}
					} else {
						statusMessage = errorElement.getAttributeValue("error");
						JOptionPane.showMessageDialog(ownerDialog, statusMessage,
								bundle.getTitle("WEPKeysFailure"), JOptionPane.ERROR_MESSAGE);
					}
				}
			} catch (NumberFormatException nfe) // thrown by the parseint
			// statement
			{

				// A NumberFormatException here comes from the hex check in setWepKey. currentKey
				// still names the key being converted.
				statusMessage = "Error in Key " + Integer.toString(currentKey)
						+ "\n" + "The value of a WEP key consists of HEX numbers (0-9,A-F) only.\n "
						+ "Please correct all non-HEX characters.";
				JOptionPane.showMessageDialog(ownerDialog, statusMessage,
						bundle.getTitle("invalidWEPKeyContents"), JOptionPane.ERROR_MESSAGE);
			} catch (WepKeyException wkex) // thrown by the setwepkey statement
			{
				// Only the two messages thrown by setWepKey are recognised. Any other
				// WepKeyException text would leave statusMessage holding its previous value.
				if (wkex.getMessage().equals("40 Bit Length Error")) {
					statusMessage = "Error in Key " + Integer.toString(currentKey)
							+ "\n" + "You must enter exactly 10 HEX characters \n "
							+ "when you are using 40 bit encryption.";
				} else if (wkex.getMessage().equals("128 Bit Length Error")) {
					statusMessage = "Error in Key " + Integer.toString(currentKey)
							+ "\n" + "You must enter exactly 26 HEX characters \n "
							+ "when you are using 128 bit encryption.";
				}
				JOptionPane.showMessageDialog(ownerDialog, statusMessage, bundle.getTitle("invalidWEPKeyLength"),
						JOptionPane.ERROR_MESSAGE);
			}// catch
			catch (Exception error2) {
				statusMessage = "Error in sending WEP keys to the printer.";
				JOptionPane.showMessageDialog(ownerDialog, statusMessage, bundle.getTitle("WEPKeysFailure"),
						JOptionPane.ERROR_MESSAGE);
			}

		} // end send button clicked
		else if (_ae.getSource() == disableWepButton) {
			// sends a selected key number of zero to disable the keys.

			wirelessProperties.setSelectedWEPKey(0);

			// sending the properties.
			PrinterConfigurator telnetSession = new PrinterConfigurator(getIpAddress());
			Element errorElement = telnetSession.buildWepElement();
			String errorString = errorElement.getAttributeValue("error");

			// When the connection fails there is no else branch here, so no message is shown,
			// unlike the send handler above.
			if (errorString == null) // this indicates that a connect was made.
			{
				String result = telnetSession.sendWepKeys(errorElement, wirelessProperties.WEPKeys);
				if (!result.equals("No errors")) {
					statusMessage = "Telnet error occured while sending a WEP disable \n  command to the printer. Please try again.";
					JOptionPane.showMessageDialog(ownerDialog, statusMessage,
							bundle.getTitle("sendWEPDisableFailure"), JOptionPane.ERROR_MESSAGE);
				} else {
					statusMessage = "In order for the new property values \nto take effect, the printer must be rebooted.";
					JOptionPane.showMessageDialog(ownerDialog, statusMessage,
							bundle.getTitle("rebootPrinter"), JOptionPane.INFORMATION_MESSAGE);
				}
			}

		} else if (_ae.getSource() == clearKeysButton) {

			clearWepKeys();

		} else if (_ae.getSource() == getValuesButton) {
			// this button only enabled if wireless option set
			if (isWirelessOptionSet()) {

				String pwd = "";
				// wirelessProperties is null when no printer properties match the IP field. The
				// guest password then stays empty for the interface query, and the values below
				// are not loaded.
				if (wirelessProperties != null) {
					String gID = wirelessProperties.getGuestPassword();
					if (gID == null) {
						gID = "";
					}
					pwd = gID;
				}

				ListIfc info = new ListIfc();
				// The interface list is read with the fixed user "guest" and the stored guest
				// password, or with an empty password when none is stored.
				info.read(getIpAddress(), "guest", pwd);

				// The wireless buttons are enabled only after a WLAN interface has been found and
				// its values loaded. resetDefaults keeps them disabled until then.
				if (info.isWlan() && wirelessProperties != null) {

					messageField.setText("");
					messageField.setText(bundle.getString("updateMessage"));

					wirelessProperties.lIfc = info;
					wirelessProperties.loadWirelessProperties();
					loadFromPrinter(wirelessProperties);
					updateButton.setEnabled(true);
					sendWepButton.setEnabled(true);
					disableWepButton.setEnabled(true);
					clearKeysButton.setEnabled(true);

				}

				else {
					statusMessage = "Either this is not a wireless printer or a \n  connection to the printer cannot be obtained.";
					JOptionPane.showMessageDialog(ownerDialog, statusMessage,
							bundle.getTitle("notWirelessPrinter"), JOptionPane.ERROR_MESSAGE);
				}

			} // wireless option set

		} else if (_ae.getSource() == mobileIpEnableBox) {
			// enable or disable the mobile ip components.
			if (((JCheckBox) _ae.getSource()).isSelected()) {
				mobileIpField.setEditable(true);
				mobileSecurityField.setEditable(true);
				registrationTimeoutField.setEditable(true);
				delayTimeField.setEditable(true);
				sendMobilePropsButton.setEnabled(true);
			} else // check box is off. Disable all components.
			{
				mobileIpField.setEditable(false);
				mobileSecurityField.setEditable(false);
				registrationTimeoutField.setEditable(false);
				delayTimeField.setEditable(false);
				sendMobilePropsButton.setEnabled(false);
			}
		}

		else if (_ae.getSource() == sendMobilePropsButton) {
			// this button only enabled if wireless option set
			if (isWirelessOptionSet()) {
				// build the mobile ip element and set it on the printer
				WirelessPrinterProperties _wirelessProperties = buildWirelessProperties();

				telnetSession = new PrinterConfigurator(getIpAddress());
				Element errorElement = telnetSession.buildMobileIpElement(_wirelessProperties);
				String errorString = errorElement.getAttributeValue("error");

				if (errorString == null) // this indicates that a connect was
				// made.
				{
					String result = telnetSession.sendMobileIpProperties(errorElement);
					if (!result.equals("No errors")) {
						statusMessage = "Telnet error occured while sending the properties \n  to the printer. Please send properties again.";
						JOptionPane.showMessageDialog(ownerDialog, statusMessage,
								bundle.getTitle("sendWirelessPropsFailure"), JOptionPane.ERROR_MESSAGE);
					} else {
						statusMessage = "In order for the new property values \nto take effect, the printer must be rebooted.";
						JOptionPane.showMessageDialog(ownerDialog, statusMessage,
								bundle.getTitle("rebootPrinter"), JOptionPane.INFORMATION_MESSAGE);
					}
				} else {
					statusMessage = errorElement.getAttributeValue("error");
					JOptionPane.showMessageDialog(ownerDialog, statusMessage,
							bundle.getTitle("sendWirelessPropsFailure"), JOptionPane.ERROR_MESSAGE);
				}

			}
		} else if (_ae.getSource() == updateButton) {
			if (_ae.getActionCommand().equals("update")) {

				// The flag is cleared before the send thread starts, so the thread sees a fresh
				// run.
				telnetRunning = false;

				// show the user that the update is running.
				messageField.setText("");
				messageField.setText(bundle.getString("stopMessage"));
				mainTabs.repaint();

				// launch the thread that supports the connection
				updateThread = new WirelessSendThread(this);
				updateThread.start();

				updateButton.setText(bundle.getString("stop"));
				updateButton.setBackground(Color.red);
				updateButton.setActionCommand("stop");
			} else // the action command was changed to stop.
			{

				// This uses the telnetSession field. Only the mobile IP handler assigns that
				// field; the WEP handlers declare local sessions. Pressing stop before any such
				// assignment leaves the field null.
				telnetSession.abort();

				updateButton.setText(bundle.getString("update"));
				updateButton.setBackground(defaultButtonColor);
				updateButton.setActionCommand("update");

			}

		} else {
			// Any action not matched above, such as Cancel from the button bar, hides the dialog
			// without setting valid.
			setVisible(false);
		}

	} // end actionperformed

	// ************************* Exception for WEP keys *************************

	static class WepKeyException extends Exception

	{
		private final WirelessConfigDialog owner;

		/**
		 * A message-less instance makes getMessage return null, so the message comparisons in
		 * actionPerformed would throw on it.
		 */
		public WepKeyException(WirelessConfigDialog _owner) // default
		// constructor
		{
			owner = _owner;
		}

		public WepKeyException(WirelessConfigDialog _owner, String _errorMessage) // constructor
		{
			super(_errorMessage);
			owner = _owner;
		}

	}

}
