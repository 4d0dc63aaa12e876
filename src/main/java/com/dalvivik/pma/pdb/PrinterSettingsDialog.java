package com.dalvivik.pma.pdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.ctrlport.ModemProperties;
import com.dalvivik.pma.ctrlport.PmaSerialSettings;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.window.ButtonDialog;
import com.dalvivik.pma.ui.DialogPlacer;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * <p>Each <code>PrinterSettingsDialog</code> will allow the user 
 * to display and edit information about a particular printer. Some of this 
 * information cannot be displayed on-screen at once so we will put it on tabs.</p>
 */
public class PrinterSettingsDialog extends ButtonDialog {
	ResourceUiFactory	messages				= new ResourceUiFactory('e',
																"com.dalvivik.pma.resources.Maint");

	/** The printer database */
	PrinterDataBase				printerDataBase				= null;
	/** Valid Tag - this will be set during the validation checks when the user clicks on Ok */
	boolean										valid									= false;
	/** Set when the product type is not 1 - only the first access method is offered then */
	private boolean							limitedAccess					= false;
	/** Original Name of the printer before rename */
	String										originalName					= null;
	/** Reference to this dialog */
	JDialog										dialog								= null;
	/** Tabs for Identification, Security and Connection Setup etc. */
	JTabbedPane								mainTabs							= new JTabbedPane();
	/** This is a sub tab to be added under the Connection Tab - For 'Access Method' and 'Network'*/
	JTabbedPane								connectionTabs				= new JTabbedPane();
	/** Sub tabs for serial & modem tabs - this is added in populateAccessMethods() based on the Access Methods available */
	JTabbedPane								serialTabs						= new JTabbedPane();
	/** Printer Identification panel - information like printer name, description etc */
	JPanel										identificationPanel		= new JPanel(new GridBagLayout());
	/** Access method and download settings panel */
	JPanel										accessMethodPanel			= new JPanel(new GridBagLayout());
	/** Security (password) panel */
	JPanel										securityPanel					= new JPanel(new GridBagLayout());
	/** Address specific settings for TCP/IP like Ipaddr, port etc */
	JPanel										networkPanel					= new JPanel(new GridBagLayout());
	/** Panel not used in the layout */
	JPanel										extraPanel						= new JPanel(new GridBagLayout());
	/** Serial connection settings */
	JPanel										serialPortPanel				= new JPanel(new GridBagLayout());
	/** Modem settings */
	JPanel										modemPanel						= new JPanel(new GridBagLayout());
	/** Panel to hold the Dial Method (Tone / Pulse) option buttons */
	JPanel										dialMethodPanel				= new JPanel(new GridLayout());
	/** Enable Callback UI controls */
	JPanel										callBackPanel					= new JPanel(new GridBagLayout());
	/** Scroll Pane, not used in the layout - the information tab creates its own */
	JScrollPane								scrollPane						= new JScrollPane();
	/** Default button - for resetting the Port Number to the default values */
	JButton										defaultButton2				= new JButton(messages.getString("default"));
	/** Text field containing printer name */
	JTextField								nameField							= new JTextField();
	/** Text field to hold printer description */
	JTextField								descriptionField			= new JTextField();
	/** Text field to hold the Ip Address */
	JTextField								ipAddressField				= new JTextField();
	/** Text field to hold the Port Number for the specific IP address */
	JTextField								portNumberField				= new JTextField();
	/** Text field to hold the Call Back Number - for connecting using modem */
	JTextField								callBackNumberField		= new JTextField();
	/** Text field to hold Phone number for modem communication */
	JTextField								phoneNumberField			= new JTextField();
	/** Text field to hold the Time Out value */
	JTextField								timeoutField					= new JTextField();
	/** Text field to hold value of time the app waits before starting download */
	JTextField								downloadTimeoutField	= new JTextField();
	/** The box showing a line of asterisks - for the user password */
	JPasswordField						userPasswordField			= new JPasswordField();
	/** The box showing a line of asterisks - for the supervisor password */
	JPasswordField						supervisorPasswordField	= new JPasswordField();
	/** The box showing a line of asterisks - for the guest password */
	JPasswordField						guestPasswordField		= new JPasswordField();
	/** The box showing a line of asterisks - for Telnet Root Password */
	JPasswordField						telnetPasswordField		= new JPasswordField();
	/** Fixed list of serial port names, depending on the OS */
	JComboBox									portCombo							= new JComboBox();
	/** Check box - Wait for dial tone */
	JCheckBox									waitForDialToneCheck	= new JCheckBox(messages
																										.getString("waitForDialTone"));
	/** Check box to indicate whether the modem is expected to send information
	    *  status to the user while dialing
	    */
	JCheckBox									showDialStatusCheck		= new JCheckBox(messages
																										.getString("showDialStatus"));
	/** Check box to indicate whether to enable the call back */
	JCheckBox									callBackEnableCheck		= new JCheckBox(messages.getString("enable"));
	/** Check box - Enable Supervisor Mode */
	JCheckBox									supervisorModeCheck		= new JCheckBox(messages
																										.getString("supervisorMode"));
	/** The option button group holding the dial method - Tone or Pulse */
	ButtonGroup								dialMethodGroup				= new ButtonGroup();
	/** Radio button to set dial method to Tone */
	JRadioButton							toneRadio							= new JRadioButton(messages.getString("tone"));
	/** Radio button to set dial method to Pulse */
	JRadioButton							pulseRadio						= new JRadioButton(messages.getString("pulse"));
	/** The Printer Name label - Caption to describe the Printer Name */
	JLabel										nameLabel							= new JLabel(messages.getString("nameUnique"));
	/** Printer Name description caption */
	JLabel										descriptionLabel			= new JLabel(messages
																										.getString("printerDescription"));
	/** Text caption describing the format for entering printer name */
	JLabel										printerHintLabel			= new JLabel(messages.getString("onlyUseAz")
																										+ " "
																										+ messages.getString("forPrinter"));
	/** Text caption describing the format for entering passwords and valid characters */
	JLabel										passwordHintLabel			= new JLabel(messages.getString("onlyUseAz")
																										+ " "
																										+ messages.getString("forPassword"));
	/** Caption describing User password */
	JLabel										userPasswordLabel			= new JLabel(messages.getString("userPassword"));
	/** Caption describing Supervisor password */
	JLabel										supervisorPasswordLabel	= new JLabel(messages
																										.getString("supervisorPassword"));
	/** Caption describing Guest password */
	JLabel										guestPasswordLabel		= new JLabel(messages.getString("guestPassword"));
	/** Caption describing Telnet password */
	JLabel										telnetPasswordLabel		= new JLabel(messages
																										.getString("telnetRootPassword"));
	/** Caption for IP Address */
	JLabel										ipAddressLabel				= new JLabel(messages.getString("ipAddress"));
	/** Caption for Port Number */
	JLabel										portNumberLabel				= new JLabel(messages.getString("portNumber"));
	/** Caption for the Time Out value */
	JLabel										timeoutLabel					= new JLabel(messages.getString("timeout"));
	/** Caption for Call back number */
	JLabel										callBackNumberLabel		= new JLabel(messages
																										.getString("callBackNumber"));
	/** Access Method Caption */
	JLabel										accessMethodLabel			= new JLabel(messages
																										.getString("accessMethod"));
	/** Downloading Mode Caption */
	JLabel										downloadModeLabel			= new JLabel(messages
																										.getString("downloadMode"));
	/** Caption for Download Time Out value */
	JLabel										downloadTimeoutLabel	= new JLabel(messages
																										.getString("downloadTimeout"));
	/** Caption for the initial delay before downloading */
	JLabel										downloadDelayLabel		= new JLabel(messages
																										.getString("downloadInitialDelay"));
	/** Caption for port combo box */
	JLabel										connectUsingLabel			= new JLabel(messages
																										.getString("connectUsing"));
	/** Caption for Baud Rate value */
	JLabel										baudRateLabel					= new JLabel(messages.getString("baudrate"));
	/** Caption for Data Bits value */
	JLabel										dataBitsLabel					= new JLabel(messages.getString("dataBits"));
	/** Caption for Parity details */
	JLabel										parityLabel						= new JLabel(messages.getString("parity"));
	/** Caption for Stop Bit details */
	JLabel										stopBitsLabel					= new JLabel(messages.getString("stopBits"));
	/** Caption for Flow Control details */
	JLabel										flowControlLabel			= new JLabel(messages.getString("flowControl"));
	/** Phone Number Caption */
	JLabel										phoneNumberLabel			= new JLabel(messages
																										.getString("phoneNumber"));
	/** Array Definitions for Data Bits values */
	private static final String[]	dataBitOptions				= new String[] {
																											"7 Bits", "8 Bits", };
	/** Data Bits combo box */
	JComboBox									dataBitsCombo					= new JComboBox(dataBitOptions);
	/** Array definitions for Parity options */
	private static final String[]	parityOptions					= new String[] {
																											"None", "Even", "Odd", };
	/** JCombo box for Parity options */
	JComboBox									parityCombo						= new JComboBox(parityOptions);
	/** Array definitions for stop bits values */
	private static final String[]	stopBitOptions				= new String[] {
																											"1 Bit", "2 Bits", };
	/** Stop bits combo box */
	JComboBox									stopBitsCombo					= new JComboBox(stopBitOptions);
	/** Array definitions for Flow control values */
	private static final String[]	flowControlOptions		= new String[] {
																											"None", "Xon/Xoff", "Dtr/Cts", };
	/** Flow control combo box */
	JComboBox									serialFlowControlCombo		= new JComboBox(flowControlOptions);
	JComboBox									modemFlowControlCombo	= new JComboBox(flowControlOptions);
	/** Baud Rate combo box */
	JComboBox									baudRateCombo					= new JComboBox(messages
																										.getStringArray("serialSpeed"));
	/** Access Method combo box */
	JComboBox									accessMethodCombo			= new JComboBox(messages
																										.getStringArray("accessMethod"));
	/** Watch Dog combo box */
	JComboBox									watchdogCombo					= new JComboBox(messages
																										.getStringArray("watchdog"));
	/** Download method combo box */
	JComboBox									downloadMethodCombo		= new JComboBox(messages
																										.getStringArray("downloadMethod"));
	/** List box to provide additional information about this printer like hardware address, mask etc. */
	JList											infoList							= new JList(new DefaultListModel());
	/** Hardware Address of the selected printer */
	public String									hardwareAddress				= "";
	/** Mask details of the selected printer */
	public String									mask									= "";
	/** Gateway details for the printer */
	public String									gateway								= "";
	/** Printer Server name */
	public String									printServerName				= "";
	/** SMB workgroup */
	public String									smbWorkgroup					= "";
	/** Location */
	public String									location							= "";
	/** the serial number of the printer */
	public String									serialNumber					= "";
	PrinterProperties printerProperties = null;

	/** Class Constructor */
	public PrinterSettingsDialog(PrinterDataBase printerDataBase, PrinterProperties printerProperties, String title) {
		// printerDataBase must not be null; its frame is the owner and is used again for
		// centering.
		super(printerDataBase.frame, title);

		this.printerDataBase = printerDataBase;
		this.printerProperties = printerProperties;
		// Product type 1 gets the full access method list; any other type starts with only the
		// first entry, and setAccessMethod widens it on demand.
		if (ProductFrame.getProductType() != 1) {
			this.limitedAccess = true;
		} else {
			this.limitedAccess = false;
		}
		dialog = this;
	} //end Class Constructor

	public void buildContent() {
		try {
			buildLayout();
			// pack sizes the dialog from the layout built above, so buildLayout must finish first.
			// Resizing is enabled only while centering, then the window is locked.
			pack();
			this.setResizable(true);
			DialogPlacer.center(this.printerDataBase.frame, this);
			this.setResizable(false);
		} catch (Exception ex) {
			// Any layout failure is only printed, leaving a dialog that may be partly built.
			ex.printStackTrace();
		}
	} //end of buildContents()

	/** 
	 * <b><i>buildLayout()</i></b>
	 * <p><i>Method Description: Control the entire layout of this dialog - including the various tab panels  
	 * The various tab panels are created where their respective GUI components are located. This 
	 * gets called from buildContent(). It will use the GridBagLayout for the topLevel Layout and GridLayout
	 * for its children when necessary. </i></p>
	 */
	public void buildLayout() throws Exception {
		//Tab: Identification Information
		//Row: Printer Name Label
		identificationPanel.add(nameLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		//Row: Printer Name Field
		identificationPanel.add(nameField, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 6));
		//Row: Printer Description Label
		identificationPanel.add(descriptionLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 6, 0), 0, 0));
		//Row: Printer Description Field
		identificationPanel.add(descriptionField, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 6));
		//Row: Hint for the printer name
		identificationPanel.add(printerHintLabel, new GridBagConstraintsCreator(0, 3, 2, 1, 0.0, 1.0,
				GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(11, 12, 11, 12), 0, 0));

		//Tab: Security panel stuff
		supervisorModeCheck.setSelected(false);
		//Row: User Password label
		securityPanel.add(userPasswordLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		//Row: User Password Text Box
		securityPanel.add(userPasswordField, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 125, 6));
		//Row: Supervisor Password label
		securityPanel.add(supervisorPasswordLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		//Row: Supervisor Password Text Box
		securityPanel.add(supervisorPasswordField, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 125, 6));
		//Row: Guest Password label
		securityPanel.add(guestPasswordLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		//Row: Guest Password Text Box
		securityPanel.add(guestPasswordField, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 125, 6));

		// Row: Telnet Root Password label
		securityPanel.add(telnetPasswordLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		// Row: Telnet Root Password Text Box
		securityPanel.add(telnetPasswordField, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 125, 6));

		//Row: Supervisor Mode check box
		securityPanel.add(supervisorModeCheck, new GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		//Row: Hint for the passwords
		securityPanel.add(passwordHintLabel, new GridBagConstraintsCreator(0, 4, 2, 1, 0.0, 1.0,
				GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(11, 12, 11, 12), 0, 0));

		//accessMethod tab
		//Row: Access Method Label
		accessMethodPanel.add(accessMethodLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		//Row: Access Method Combo Box
		accessMethodPanel.add(accessMethodCombo, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		//Row: Downloading Mode Label
		accessMethodPanel.add(downloadModeLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		//Row: Downloading Mode Combo Box
		accessMethodPanel.add(downloadMethodCombo, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		//Row: Download Time Out Label
		accessMethodPanel.add(downloadTimeoutLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		//Row: Watchdog Value Combo Box
		accessMethodPanel.add(watchdogCombo, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		//Row: Download Initial Delay Label
		accessMethodPanel.add(downloadDelayLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		//Row: Download Initial Delay Text Box
		accessMethodPanel.add(downloadTimeoutField, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 50, 6));

		//network Panel - Row: ipAddressLabel, Col:0
		networkPanel.add(ipAddressLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		//ipAddressField Row:0, Col:1
		networkPanel.add(ipAddressField, new GridBagConstraintsCreator(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 6));
		//portNumberLabel
		networkPanel.add(portNumberLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		//portNumberField
		networkPanel.add(portNumberField, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 50, 6));
		//Default Port Number Button
		networkPanel.add(defaultButton2, new GridBagConstraintsCreator(2, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		//Row: Time Out Label
		networkPanel.add(timeoutLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		//Row: Time Out Text Box
		networkPanel.add(timeoutField, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 50, 6));

		//Tab: Serial Port Panel stuff
		// Row: Connect Using Label
		serialPortPanel.add(connectUsingLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		// Row: Ports Combo Box
		serialPortPanel.add(portCombo, new GridBagConstraintsCreator(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 260), 0, 0));
		// Row: Baud Rate Label
		serialPortPanel.add(baudRateLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		// Row: Baud Rate Combo Box
		serialPortPanel.add(baudRateCombo, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 260), 0, 0));
		// Row: Data Bits Label
		serialPortPanel.add(dataBitsLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		// Row: Data Bits Combo Box
		serialPortPanel.add(dataBitsCombo, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 260), 0, 0));
		// Row: Parity Label
		serialPortPanel.add(parityLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		// Row: Parity Combo Box
		serialPortPanel.add(parityCombo, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 260), 0, 0));
		// Row: Stop Bits Label
		serialPortPanel.add(stopBitsLabel, new GridBagConstraintsCreator(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(11, 12, 11, 0), 0, 0));
		// Row: Stop Bits Combo Box
		serialPortPanel.add(stopBitsCombo, new GridBagConstraintsCreator(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(11, 12, 11, 260), 0, 0));

		//Fixed list of port names, depending on the OS this app is running on
		if (System.getProperty("os.name").toLowerCase().startsWith("win")) {
			//add COM1 - COM4 to the ports here
			portCombo.addItem("COM 1");
			// Only four fixed port names are offered; setSerialSettings with a port index above 3
			// will fail.
			portCombo.addItem("COM 2");
			portCombo.addItem("COM 3");
			portCombo.addItem("COM 4");
		} else {
			//this is just to take care of any UNIX type machines
			portCombo.addItem("PORT A");
			portCombo.addItem("PORT B");
			portCombo.addItem("PORT C");
			portCombo.addItem("PORT D");
		}

		//Now add components to modemPanel
		//Row: Phone Number Label
		modemPanel.add(phoneNumberLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		//Row: Phone Number Text Box
		modemPanel.add(phoneNumberField, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 100, 6));
		//Row: waitFordialTone
		modemPanel.add(waitForDialToneCheck, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 0));
		//Row: showDialStatus CheckBox
		modemPanel.add(showDialStatusCheck, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.9, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 12, 0, 0), 0, 0));
		//Row: dialMethod Panel
		modemPanel.add(dialMethodPanel, new GridBagConstraintsCreator(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST,
				GridBagConstraints.BOTH, new Insets(11, 12, 11, 0), 0, 0));
		// callBackPanel shares row 4 with dialMethodPanel in column 1 and takes the leftover
		// vertical space.
		modemPanel.add(callBackPanel, new GridBagConstraintsCreator(1, 4, 1, 1, 0.0, 1.0, GridBagConstraints.SOUTHWEST,
				GridBagConstraints.BOTH, new Insets(11, 12, 11, 12), 0, 0));

		// add toneRadio + pulseRadio to dialMethodPanel
		dialMethodPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), messages
				.getTitle("dialMethod")));
		// ButtonGroup membership below makes tone and pulse mutually exclusive; selecting tone
		// before grouping is fine because it is the only selected button.
		dialMethodPanel.add(toneRadio, null);
		dialMethodPanel.add(pulseRadio, null);
		((GridLayout) dialMethodPanel.getLayout()).setHgap(5);
		//Tone by default
		toneRadio.setSelected(true);
		dialMethodGroup.add(toneRadio);
		dialMethodGroup.add(pulseRadio);

		callBackPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), messages
				.getTitle("callBack")));
		//Row: CallBackNumber label
		callBackPanel.add(callBackNumberLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 12, 0, 0), 0, 0));
		//Row: Callback Number Text Box
		callBackPanel.add(callBackNumberField, new GridBagConstraintsCreator(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 12, 0, 0), 100, 6));
		//Row: CallBackEnable CheckBox
		callBackPanel.add(callBackEnableCheck, new GridBagConstraintsCreator(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 12, 0, 12), 0, 0));
		// access method connection tab
		connectionTabs.add(accessMethodPanel, messages.getTitle("accessMethodTab"));
		connectionTabs.add(networkPanel, messages.getTitle("networkTab"));
		// Index 1 is the network tab; the serial/modem tab, when present, is added later at index
		// 2.
		connectionTabs.setSelectedIndex(1); //by default the net connection will be selected

		// populate Access Method List
		if (this.limitedAccess == true) {
			this.populateAccessMethods(false);
		} else {
			this.populateAccessMethods(true);
		}

		// Add Tabs
		mainTabs.add(identificationPanel, messages.getTitle("identificationTab"));
		// Tab order is identification, security, connection, then information, added last below.
		mainTabs.add(securityPanel, messages.getTitle("securityTab"));
		mainTabs.add(connectionTabs, messages.getTitle("connectionsTab"));
		serialTabs.add(serialPortPanel, messages.getTitle("serialPortTab"));
		serialTabs.add(modemPanel, messages.getTitle("modemControlTab"));

		// show modem tab as the default
		serialTabs.setSelectedIndex(1); //1 = modem tab

		// Add the tabbed panel to this dialog
		this.addToContentPanel(mainTabs, BorderLayout.CENTER);
		// Select the identification tab on open, regardless of the tabs added afterwards.
		mainTabs.setSelectedIndex(0);

		//Code Added to reset the Port Number to its default value when default button is pressed
		defaultButton2.addActionListener(this);

		// Information list box
		JScrollPane scrollPane = new JScrollPane(this.infoList);
		// A local scroll pane is used here; the scrollPane field is a separate, unused instance.
		mainTabs.add(scrollPane, messages.getTitle("informationTab"));
	} //end of buildLayout

	/** 
	 * <b><i>refreshInfo()</i></b>
	 * <p><i>Method Description: Refresh the information page. The method will refresh the content of the 
	 * JList object 'infoList'. </i></p>
	 */
	public void refreshInfo() {
		// The model is always a DefaultListModel because infoList is created with one and never
		// replaced.
		DefaultListModel model = (DefaultListModel) this.infoList.getModel();
		// clean the model
		model.removeAllElements();

		// The info lines are rebuilt from the public fields, so setters such as setMask only show
		// up after this method is called again.
		model.addElement(this.messages.getString("hardwareAddressInfo") + ": " + this.hardwareAddress);
		model.addElement(this.messages.getString("maskInfo") + ": " + this.mask);
		model.addElement(this.messages.getString("gatewayInfo") + ": " + this.gateway);
		model.addElement(this.messages.getString("printServerNameInfo") + ": " + this.printServerName);
		model.addElement(this.messages.getString("smbWorkgroupInfo") + ": " + this.smbWorkgroup);
		model.addElement(this.messages.getString("locationInfo") + ": " + this.location);
		model.addElement(this.messages.getString("serialNumberInfo") + ": " + this.serialNumber);
	} //end - of method refreshInfo()
	   
	public boolean isValid(){
		return this.valid;
	}//end - of method isValid
	
	public String getName() { 
		return this.nameField.getText(); 
	}
	
	public void setName(String name) {
		// Also records the name used by validateName's uniqueness check, so this must be called
		// before the dialog is shown for an existing printer.
		this.nameField.setText(name);  
		this.originalName = name;
	}

	public String getDescription() {	return this.descriptionField.getText();	}
		
	public void setDescription(String description){
		this.descriptionField.setText(description);
	}
	
	public String getUserPassword(){
		// A new String is built from the char array on every call; returns an empty string for an
		// empty field.
		return new String(this.userPasswordField.getPassword());
	}
	
	public void setUserPassword(String password){
		// The value is trimmed before display, so leading or trailing spaces in a stored password
		// are not preserved on a round trip. A null argument throws NullPointerException.
		this.userPasswordField.setText(password.trim());
	}
	
	public String getSupervisorPassword(){
		return new String(this.supervisorPasswordField.getPassword());
	}
	
	public void setSupervisorPassword(String password){
		this.supervisorPasswordField.setText(password.trim());
	}

	public String getGuestPassword(){
		return new String(this.guestPasswordField.getPassword());
	}
	
	public void setGuestPassword(String password){
		this.guestPasswordField.setText(password.trim());
	}

	public String getTelnetPassword() {
		return new String(this.telnetPasswordField.getPassword());
	}
	
	public void setTelnetPassword(String password) {
		this.telnetPasswordField.setText(password.trim());
	}
	
	public boolean isSupervisorMode(){
		return this.supervisorModeCheck.isSelected();
	}

	public void setSupervisorMode(boolean supervisorMode){
		this.supervisorModeCheck.setSelected(supervisorMode);
	}
	
	public String getIpAddress(){
		return this.ipAddressField.getText();
	}
	
	public void setIpAddress(String ipAddress){
		this.ipAddressField.setText(ipAddress);
	}

	public int getPortNumber() {
		int port = 0; 
		

			try{
				// Empty, non-numeric or out-of-int-range text yields 0. No range check is made, so
				// negative numbers and values above 65535 pass through unchanged.
				port = Integer.valueOf(this.portNumberField.getText()).intValue();
			}catch(NumberFormatException e){
				//if it is not a number, then set the port to 0
				port =  0;
			}
		return port;
	}
	
	public void setPortNumber(int port){
		this.portNumberField.setText(Integer.toString(port));
	}
	
	public int getTimeout(){
		int timeout = 0;
		try{
			timeout = Integer.valueOf(this.timeoutField.getText()).intValue();
			// The result is clamped to 5..300, for example 2 gives 5, 45 gives 45 and 900 gives
			// 300. Empty or non-numeric text falls back to the lower bound 5. The field itself is
			// not corrected, so the text shown can differ from the value returned.
			if(timeout < 5) {
				return 5;
			}else if( timeout > 300) {
				return 300;
			}else {
				return timeout;
			}
		}catch(NumberFormatException e){
			// This will happen in case it is empty or not a number 
			return 5;
		}
	}
	
	public void setTimeout(int timeout){
		this.timeoutField.setText(Integer.toString(timeout));
	}
	
	public int getWatchdogIndex(){
		int watchdogIndex = 0;
		try{
			watchdogIndex = this.watchdogCombo.getSelectedIndex();
		}catch(NumberFormatException e){
			watchdogIndex = 0; // If it is invalid - set it to 0
		}
		return watchdogIndex;
	}
	
	public void setWatchdogIndex(int watchdogIndex){
		this.watchdogCombo.setSelectedIndex(watchdogIndex);
	}

	public int getDownloadTimeout(){
		int downloadTimeout = 0;
		try{
			// Empty or non-numeric text gives 0. No upper or lower bound is applied here, unlike
			// getTimeout.
			downloadTimeout = Integer.parseInt(this.downloadTimeoutField.getText());
		}catch(NumberFormatException e){
			downloadTimeout = 0;
		}
		
		return downloadTimeout;
	}
	
	public void setDownloadTimeout(int downloadTimeout){
		this.downloadTimeoutField.setText(Integer.toString(downloadTimeout));
	}
	
	public int getAccessMethodIndex(){
		int accessMethodIndex = 0;
		// getSelectedIndex never parses text, so this catch cannot fire; with no selection the
		// result is -1, not 0.
		try{
			accessMethodIndex = this.accessMethodCombo.getSelectedIndex();
		}catch(NumberFormatException e){
			accessMethodIndex = 0;
		}
		
		return accessMethodIndex;
	}
	
	/**
	 * Fills the Access Method list.
	 * @param network true to offer all access methods and add the serial/modem tab,
	 *                false to offer only the first access method
	 */
	private void populateAccessMethods(boolean network){
			// The same resource array also seeds accessMethodCombo at construction, so both lists
			// stay in the same order and indexes mean the same method in either mode.
			String[] methods = messages.getStringArray("accessMethod");
			if(network == true){
				// The dialog is made resizable for the duration of the pack so the new
				// serial/modem tab can grow the window, then locked again. Callers must not rely
				// on the dialog size staying fixed across this call.
				this.setResizable(true);
				// Each call with true adds serialTabs again. Swing reparents a component already
				// in the tabbed pane, so repeated calls move the tab rather than duplicating it.
				this.connectionTabs.add(this.serialTabs, this.messages.getTitle("serialModemTab"));
				//Now we need to put the Access Methods in the List
				if(this.accessMethodCombo.getItemCount() > 0){
					//Remove all Items
					this.accessMethodCombo.removeAllItems();
				}
				// The combo is cleared first so the list always matches the resource array
				// exactly, whatever was shown before.
				for(int i=0, n=methods.length; i< n; i++){
					this.accessMethodCombo.addItem(methods[i]);
				}
		        this.pack();  
		        this.setResizable(false); 
			}else{
				if(this.accessMethodCombo.getItemCount() > 0){
					//Remove all Items
					this.accessMethodCombo.removeAllItems();
				}
				//only the first method in the array is offered
				this.accessMethodCombo.addItem(methods[0]);
			}
	}
	
	public void setAccessMethod(int accessMethod){
		if(this.limitedAccess == true){
			// In limited mode the combo holds a single item, so any index above 0 would throw in
			// setSelectedIndex. Indexes above 0 first rebuild the full list.
			if(accessMethod > 0){
				this.populateAccessMethods(true);
			}
		}
		// Must come after the repopulate above, because the index refers to the full accessMethod
		// array once it has been rebuilt.
		this.accessMethodCombo.setSelectedIndex(accessMethod);
	}
	
	public byte getDownloadMethod(){
		byte downloadMethodIndex = 0;
		try{
			// The index is narrowed to a byte, so it assumes fewer than 128 download methods; -1
			// for no selection stays -1.
			downloadMethodIndex = (byte) this.downloadMethodCombo.getSelectedIndex();
		}catch(NumberFormatException e){
			downloadMethodIndex = 0;
		}
		
		return downloadMethodIndex;
	}
	
	public void setDownloadMethodIndex(byte downloadMethod){
		// The byte is widened back to int; an index outside the combo range throws
		// IllegalArgumentException.
		this.downloadMethodCombo.setSelectedIndex(downloadMethod);
	}
	
	public void setSerialSettings(PmaSerialSettings serialSettings){
		// Each stored value is used directly as a combo index, so the settings must be indexes
		// into these fixed lists, not raw values such as a baud rate. For example data bits index
		// 1 means "8 Bits" and parity index 2 means "Odd". Out-of-range values throw
		// IllegalArgumentException.
		this.portCombo.setSelectedIndex(serialSettings.getPortNum());
		this.baudRateCombo.setSelectedIndex(serialSettings.getBaudRate());
		this.dataBitsCombo.setSelectedIndex(serialSettings.getByteSize());
		this.parityCombo.setSelectedIndex(serialSettings.getParity());
		this.stopBitsCombo.setSelectedIndex(serialSettings.getStopBits());
	}
	
	public PmaSerialSettings getSerialSettings(){
		PmaSerialSettings serialSettings = new PmaSerialSettings();
		// The port index depends on the OS-specific port list, so index 0 is "COM 1" on Windows
		// and "PORT A" elsewhere.
		serialSettings.setPortNum(this.portCombo.getSelectedIndex());
		serialSettings.setBaudRate(this.baudRateCombo.getSelectedIndex());
		serialSettings.setByteSize(this.dataBitsCombo.getSelectedIndex());
		serialSettings.setParity(this.parityCombo.getSelectedIndex());
		serialSettings.setStopBits(this.stopBitsCombo.getSelectedIndex());
		return serialSettings;
	}
	
	public ModemProperties getModemProperties(){
		ModemProperties modemProperties = new ModemProperties();
		modemProperties.setWaitForDialTone(this.waitForDialToneCheck.isSelected());
		// Flow control is read from the modem combo, not serialFlowControlCombo. That modem combo
		// is never added to any panel, so the value is only what setModemProperties last stored.
		modemProperties.setFlowControl(this.modemFlowControlCombo.getSelectedIndex());
		modemProperties.setShowStatus(this.showDialStatusCheck.isSelected());
		modemProperties.setPhoneNumber(this.phoneNumberField.getText());
		modemProperties.setCallBackNumber(this.callBackNumberField.getText());
		modemProperties.setEnableCallBack(this.callBackEnableCheck.isSelected());
		// 0 = tone, 1 = pulse
		modemProperties.setDialMethod(this.toneRadio.isSelected()? 0: 1);
		
		return modemProperties;
	}
	
	public void setModemProperties(ModemProperties modemProperties) {
		this.waitForDialToneCheck.setSelected(modemProperties.getWaitForDialTone());
		this.modemFlowControlCombo.setSelectedIndex(modemProperties.getFlowControl());
		this.showDialStatusCheck.setSelected(modemProperties.getShowStatus());
		// The strings are shown as given; a null phone number leaves the field empty.
		this.phoneNumberField.setText(modemProperties.getPhoneNumber());
		this.callBackNumberField.setText(modemProperties.getCallBackNumber());
		this.callBackEnableCheck.setSelected(modemProperties.getEnableCallBack());
		// Any dial method other than 0 selects pulse.
		if(modemProperties.getDialMethod() == 0){
			this.toneRadio.setSelected(true);
		}else {
			this.pulseRadio.setSelected(true);
		}
	}
	
	public void setHardwareAddress(String hardwareAddress){
		this.hardwareAddress = hardwareAddress;
	}
	
	public void setMask(String mask){
		this.mask = mask;
	}
	
	public void setGateway(String gateway){
		this.gateway = gateway;
	}
	
	public void setPrintServerName(String printServerName){
		this.printServerName = printServerName;
	}
	
	public void setSmbWorkgroup(String smbWorkgroup){
		this.smbWorkgroup = smbWorkgroup;
	}
	
	public void setLocation(String location){
		this.location = location;
	}
	
	public void setSerialNumber(String serialNumber){
		this.serialNumber = serialNumber;
	}

	void validateName() {
		//Check for uniqueness
		if (!nameField.getText().equals(originalName)
				&& (printerDataBase.findPrinterByName(printerDataBase.getRoot(),
						nameField.getText()) != null)) {
			// A clash reverts the field to the original name and keeps the dialog open with valid
			// still false; the user must press OK again.
			nameField.setText(originalName);
			JOptionPane.showMessageDialog(dialog, messages.getMessage("nameAlreadyUsed"),
					messages.getTitle("nameAlreadyUsed"), JOptionPane.ERROR_MESSAGE);
		} else {
			// valid is only ever set to true here and is never reset, so a dialog reused after a
			// successful OK keeps reporting valid.
			valid = true;
			this.setVisible(false);
		}
	} //end of validateName

	public void actionPerformed(ActionEvent e) {
		// The "ok" command is matched by string; every other source except defaultButton2,
		// including cancel, simply hides the dialog with valid left false.
		if (e.getActionCommand().equals("ok")) {
			validateName();
		} else if(e.getSource() == defaultButton2){
			// This is the port number restored by the Default button on the network tab.
			this.setPortNumber(3001);
		} else {
			this.setVisible(false);
			return;
		}
	} //end of actionPerformed
} //end class PrinterSettingsDialog
