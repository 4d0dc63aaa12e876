/*
 * Swing dialog for editing one printer connection entry: name, description, four passwords, access
 * and download options, network address and port, serial port settings and modem dialing. The
 * constructor only stores the database and picks limited mode from the frame's tool mode.
 * showDialog must run before the widgets hold their final contents, because buildUI lays out the
 * panels, fills the port list and rebuilds the access-method list. Callers then push values in
 * through the setters and read them back through the getters, many of which move combo indexes
 * rather than text. An "ok" action checks the name against the database and sets the flag that
 * isValid reports, and the information tab shows its strings only after refreshInfo runs.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.ctrlport.ModemProperties;
import com.dalvivik.pma.ctrlport.PmaSerialSettings;
import com.dalvivik.pma.hexview.BaseDialog;
import com.dalvivik.pma.hexview.ConfigSupport;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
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

public class PrinterConnectionDialog extends BaseDialog {

	/**
	 * Field initializers run in declaration order, so this bundle must stay above every label, box
	 * and combo that reads its text.
	 */
	MessageBundle	strings	= new MessageBundle('e', "com.dalvivik.pma.resources.Maint");
	/**
	 * Supplies the parent frame to the constructor and showDialog, and the name lookup used by
	 * validateName.
	 */
	PrinterDataBase	database = null;
	/**
	 * Set to true only by validateName when the name passes; nothing in this class sets it back to
	 * false.
	 */
	boolean valid = false;

	/**
	 * Decided once in the constructor; while true, buildUI offers only the first access method and
	 * no serial/modem tab.
	 */
	private boolean limitedMode = false;

	/**
	 * Recorded by setName so that validateName lets an entry keep its own name even though the
	 * database already holds it.
	 */
	String originalName = null;
	JDialog dialog = null;

	JTabbedPane mainTabs = new JTabbedPane();
	JTabbedPane connectionTabs = new JTabbedPane();
	JTabbedPane serialTabs = new JTabbedPane();

	JPanel identityPanel = new JPanel(new GridBagLayout());
	JPanel accessPanel = new JPanel(new GridBagLayout());
	JPanel securityPanel = new JPanel(new GridBagLayout());
	JPanel networkPanel = new JPanel(new GridBagLayout());
	JPanel miscPanel = new JPanel(new GridBagLayout());
	JPanel serialPanel = new JPanel(new GridBagLayout());
	JPanel modemPanel = new JPanel(new GridBagLayout());
	JPanel dialMethodPanel = new JPanel(new GridLayout());
	JPanel callBackPanel = new JPanel(new GridBagLayout());
	JScrollPane scrollPane = new JScrollPane();

	JButton defaultButton = new JButton(strings.getString("default"));

	JTextField nameField = new JTextField();
	JTextField descriptionField = new JTextField();
	JTextField ipAddressField = new JTextField();
	JTextField portNumberField = new JTextField();
	JTextField callBackNumberField = new JTextField();
	JTextField phoneNumberField = new JTextField();
	JTextField timeoutField = new JTextField();
	JTextField downloadDelayField = new JTextField();

	JPasswordField userPasswordField = new JPasswordField();
	JPasswordField supervisorPasswordField = new JPasswordField();
	JPasswordField guestPasswordField = new JPasswordField();
	JPasswordField telnetRootPasswordField = new JPasswordField();

	JComboBox portCombo = new JComboBox();

	JCheckBox waitForDialToneBox = new JCheckBox(strings.getString("waitForDialTone"));
	JCheckBox showStatusBox = new JCheckBox(strings.getString("showDialStatus"));
	JCheckBox callBackEnableBox = new JCheckBox(strings.getString("enable"));
	JCheckBox supervisorModeBox = new JCheckBox(strings.getString("supervisorMode"));

	ButtonGroup dialMethodGroup = new ButtonGroup();
	JRadioButton toneRadio = new JRadioButton(strings.getString("tone"));
	JRadioButton pulseRadio = new JRadioButton(strings.getString("pulse"));

	JLabel nameLabel = new JLabel(strings.getString("nameUnique"));
	JLabel descriptionLabel = new JLabel(strings.getString("printerDescription"));
	JLabel printerNoteLabel = new JLabel(strings.getString("onlyUseAz") + " " + strings.getString("forPrinter"));
	JLabel passwordNoteLabel = new JLabel(strings.getString("onlyUseAz") + " " + strings.getString("forPassword"));
	JLabel userPasswordLabel = new JLabel(strings.getString("userPassword"));
	JLabel supervisorPasswordLabel = new JLabel(strings.getString("supervisorPassword"));
	JLabel guestPasswordLabel = new JLabel(strings.getString("guestPassword"));
	JLabel telnetRootPasswordLabel = new JLabel(strings.getString("telnetRootPassword"));
	JLabel ipAddressLabel = new JLabel(strings.getString("ipAddress"));
	JLabel portNumberLabel = new JLabel(strings.getString("portNumber"));
	JLabel timeoutLabel = new JLabel(strings.getString("timeout"));
	JLabel callBackNumberLabel = new JLabel(strings.getString("callBackNumber"));
	JLabel accessMethodLabel = new JLabel(strings.getString("accessMethod"));
	JLabel downloadModeLabel = new JLabel(strings.getString("downloadMode"));
	JLabel downloadTimeoutLabel = new JLabel(strings.getString("downloadTimeout"));
	JLabel downloadDelayLabel = new JLabel(strings.getString("downloadInitialDelay"));

	JLabel connectUsingLabel = new JLabel(strings.getString("connectUsing"));
	JLabel baudRateLabel = new JLabel(strings.getString("baudrate"));
	JLabel dataBitsLabel = new JLabel(strings.getString("dataBits"));
	JLabel parityLabel = new JLabel(strings.getString("parity"));
	JLabel stopBitsLabel = new JLabel(strings.getString("stopBits"));
	JLabel flowControlLabel = new JLabel(strings.getString("flowControl"));
	JLabel phoneNumberLabel = new JLabel(strings.getString("phoneNumber"));

	/**
	 * The selected index of each of these lists, not the label text, is what goes into
	 * PmaSerialSettings, so index 0 here means "7 Bits".
	 */
	private static final String[] dataBitsOptions = {"7 Bits", "8 Bits"};

	JComboBox dataBitsCombo = new JComboBox(dataBitsOptions);
	private static final String[] parityOptions = {"None", "Even", "Odd"};

	JComboBox parityCombo = new JComboBox(parityOptions);
	private static final String[] stopBitsOptions = {"1 Bit", "2 Bits"};

	JComboBox stopBitsCombo = new JComboBox(stopBitsOptions);
	private static final String[] flowControlOptions = {"None", "Xon/Xoff", "Dtr/Cts"};

	JComboBox altFlowControlCombo = new JComboBox(flowControlOptions);
	JComboBox flowControlCombo = new JComboBox(flowControlOptions);
	/**
	 * These lists come from bundle arrays; their getters return the selected position in the
	 * array.
	 */
	JComboBox baudRateCombo = new JComboBox(strings.getStringArray("serialSpeed"));
	JComboBox accessMethodCombo = new JComboBox(strings.getStringArray("accessMethod"));
	JComboBox watchdogCombo = new JComboBox(strings.getStringArray("watchdog"));
	JComboBox downloadMethodCombo = new JComboBox(strings.getStringArray("downloadMethod"));

	/**
	 * Built over a DefaultListModel because refreshInfo casts the model to that type to clear and
	 * refill it.
	 */
	JList infoList = new JList(new DefaultListModel());


	/* *** Info Tab Strings *** */

	public String hardwareAddressInfo = "";

	/**
	 * These strings reach the information list only when refreshInfo runs, so setting them alone
	 * changes nothing on screen.
	 */
	public String maskInfo = "";
	public String gatewayInfo = "";

	public String printServerNameInfo = "";

	public String smbWorkgroupInfo = "";

	public String locationInfo = "";

	public String serialNumberInfo = "";

	PrinterProperties printerProperties;

	/**
	 * Builds no widgets itself; db.frame must be non-null because both the superclass call and the
	 * tool-mode check read it.
	 */
	public PrinterConnectionDialog(PrinterDataBase db, PrinterProperties properties, String title) {

		super(db.frame, title);

		this.database = db;
		this.printerProperties = properties;

		// Tool mode 1 gives full mode; any other value gives limited mode.
		if (db.frame.getToolMode() == 1) {
			this.limitedMode = false;
		}
		else {
			this.limitedMode = true;
		}

		this.dialog = this;
	} // end constructor

	/**
	 * An exception from building is printed and swallowed, so the dialog can be left partly built
	 * with no error reaching the caller.
	 */
	public void showDialog() {

		try {
			buildUI();
			pack();
			setResizable(true);
			ConfigSupport.positionDialog(database.frame, this);
			setResizable(false);
		}
		catch(Exception e) { e.printStackTrace(); }
	} // end showDialog method

	public void buildUI() throws Exception {

		// build identity panel
		identityPanel.add(nameLabel, new GridBagConstraintsCreator(0,0,1,1,0.0,0.0,13,0,new Insets(11,12,0,0),0,0));
		identityPanel.add(nameField, new GridBagConstraintsCreator(1,0,1,1,1.0,0.0,17,2,new Insets(11,12,0,12),0,6));
		identityPanel.add(descriptionLabel, new GridBagConstraintsCreator(0,1,1,1,0.0,0.0,13,0,new Insets(11,12,6,0),0,0));
		identityPanel.add(descriptionField, new GridBagConstraintsCreator(1,1,1,1,0.0,0.0,17,2,new Insets(11,12,0,12),0,6));
		identityPanel.add(printerNoteLabel, new GridBagConstraintsCreator(0,3,2,1,0.0,1.0,16,0,new Insets(11,12,11,12),0,0));

		// Runs on every build, so a setSupervisorMode call made before showDialog is overwritten
		// with unchecked.
		supervisorModeBox.setSelected(false);

		//build security panel
		securityPanel.add(userPasswordLabel, new GridBagConstraintsCreator(0,0,1,1,0.0,0.0,13,0,new Insets(11,12,0,0),0,0));
		securityPanel.add(userPasswordField, new GridBagConstraintsCreator(1,0,1,1,1.0,0.0,17,0,new Insets(11,12,0,0),125,6));

		securityPanel.add(supervisorPasswordLabel, new GridBagConstraintsCreator(0,1,1,1,0.0,0.0,13,0,new Insets(11,12,0,0),0,0));
		securityPanel.add(supervisorPasswordField, new GridBagConstraintsCreator(1,1,1,1,0.0,0.0,17,0,new Insets(11,12,0,0),125,6));
		securityPanel.add(guestPasswordLabel, new GridBagConstraintsCreator(0,2,1,1,0.0,0.0,13,0,new Insets(11,12,0,0),0,0));
		securityPanel.add(guestPasswordField, new GridBagConstraintsCreator(1,2,1,1,0.0,0.0,17,0,new Insets(11,12,0,0),125,6));
		securityPanel.add(telnetRootPasswordLabel, new GridBagConstraintsCreator(0,3,1,1,0.0,0.0,13,0,new Insets(11,12,0,0),0,0));
		securityPanel.add(telnetRootPasswordField, new GridBagConstraintsCreator(1,3,1,1,0.0,0.0,17,0,new Insets(11,12,0,0),125,6));

		securityPanel.add(supervisorModeBox, new GridBagConstraintsCreator(2,1,1,1,0.0,0.0,13,0,new Insets(11,12,0,0),0,0));

		securityPanel.add(passwordNoteLabel, new GridBagConstraintsCreator(0,4,2,1,0.0,1.0,16,0,new Insets(11,12,11,12),0,0));

	// build access panel
		accessPanel.add(accessMethodLabel, new GridBagConstraintsCreator(0,0,1,1,0.0,0.0,13,0,new Insets(11,12,0,0),0,0));
		accessPanel.add(accessMethodCombo, new GridBagConstraintsCreator(1,0,1,1,1.0,0.0,17,0,new Insets(11,12,0,0),0,0));
		accessPanel.add(downloadModeLabel, new GridBagConstraintsCreator(0,1,1,1,0.0,0.0,13,0,new Insets(11,12,0,0),0,0));
		accessPanel.add(downloadMethodCombo, new GridBagConstraintsCreator(1,1,1,1,0.0,0.0,17,0,new Insets(11,12,0,0),0,0));
		accessPanel.add(downloadTimeoutLabel, new GridBagConstraintsCreator(0,2,1,1,0.0,0.0,12,0,new Insets(11,12,0,0),0,0));
		accessPanel.add(watchdogCombo, new GridBagConstraintsCreator(1,2,1,1,0.0,0.0,18,0,new Insets(11,12,0,0),0,0));
		accessPanel.add(downloadDelayLabel, new GridBagConstraintsCreator(0,3,1,1,0.0,0.0,12,0,new Insets(11,12,0,0),0,0));
		accessPanel.add(downloadDelayField, new GridBagConstraintsCreator(1,3,1,1,0.0,0.0,18,0,new Insets(11,12,0,0),50,6));

		networkPanel.add(ipAddressLabel, new GridBagConstraintsCreator(0,0,1,1,0.0,0.0,13,0,new Insets(11,12,0,0),0,0));
		networkPanel.add(ipAddressField, new GridBagConstraintsCreator(1,0,2,1,1.0,0.0,17,2,new Insets(11,12,0,12),0,6));
		networkPanel.add(portNumberLabel, new GridBagConstraintsCreator(0,1,1,1,0.0,0.0,13,0,new Insets(11,12,0,0),0,0));
		networkPanel.add(portNumberField, new GridBagConstraintsCreator(1,1,1,1,0.0,0.0,17,0,new Insets(11,12,0,0),50,6));
		networkPanel.add(defaultButton, new GridBagConstraintsCreator(2,1,1,1,1.0,0.0,17,0,new Insets(11,12,0,0),0,0));
		networkPanel.add(timeoutLabel, new GridBagConstraintsCreator(0,2,1,1,0.0,0.0,12,0,new Insets(11,12,0,0),0,0));
		networkPanel.add(timeoutField, new GridBagConstraintsCreator(1,2,1,1,0.0,1.0,18,0,new Insets(11,12,0,0),50,6));

	// build serial and modem panels
		serialPanel.add(connectUsingLabel, new GridBagConstraintsCreator(0,0,1,1,0.0,0.0,13,0,new Insets(11,12,0,0),0,0));
		serialPanel.add(portCombo, new GridBagConstraintsCreator(1,0,1,1,0.0,0.0,17,2,new Insets(11,12,0,260),0,0));

		serialPanel.add(baudRateLabel, new GridBagConstraintsCreator(0,1,1,1,0.0,0.0,13,0,new Insets(11,12,0,0),0,0));
		serialPanel.add(baudRateCombo, new GridBagConstraintsCreator(1,1,1,1,0.0,0.0,17,2,new Insets(11,12,0,260),0,0));

		serialPanel.add(dataBitsLabel, new GridBagConstraintsCreator(0,2,1,1,0.0,0.0,13,0,new Insets(11,12,0,0),0,0));
		serialPanel.add(dataBitsCombo, new GridBagConstraintsCreator(1,2,1,1,0.0,0.0,17,2,new Insets(11,12,0,260),0,0));

		serialPanel.add(parityLabel, new GridBagConstraintsCreator(0,3,1,1,0.0,0.0,13,0,new Insets(11,12,0,0),0,0));
		serialPanel.add(parityCombo, new GridBagConstraintsCreator(1,3,1,1,0.0,0.0,17,2,new Insets(11,12,0,260),0,0));

		serialPanel.add(stopBitsLabel, new GridBagConstraintsCreator(0,4,1,1,0.0,0.0,12,0,new Insets(11,12,11,0),0,0));
		serialPanel.add(stopBitsCombo, new GridBagConstraintsCreator(1,4,1,1,1.0,1.0,18,2,new Insets(11,12,11,260),0,0));

		// The port combo is filled here rather than in a field initializer, so it stays empty
		// until buildUI runs and setSerialSettings cannot select a port before then.
		if (System.getProperty("os.name").toLowerCase().startsWith("win")) {
			portCombo.addItem("COM 1");
			portCombo.addItem("COM 2");
			portCombo.addItem("COM 3");
			portCombo.addItem("COM 4");
		}
		else {
			// The four entries keep the same order on every platform, so a stored port index of 0
			// means "COM 1" on Windows and "PORT A" elsewhere.
			portCombo.addItem("PORT A");
			portCombo.addItem("PORT B");
			portCombo.addItem("PORT C");
			portCombo.addItem("PORT D");
		}
		modemPanel.add(phoneNumberLabel, new GridBagConstraintsCreator(0,1,1,1,0.0,0.0,13,0,new Insets(11,12,0,0),0,0));
		modemPanel.add(phoneNumberField, new GridBagConstraintsCreator(1,1,1,1,0.0,0.0,17,0,new Insets(11,12,0,12),100,6));
		modemPanel.add(waitForDialToneBox, new GridBagConstraintsCreator(1,2,1,1,0.0,0.0,17,2,new Insets(11,12,0,0),0,0));
		modemPanel.add(showStatusBox, new GridBagConstraintsCreator(1,3,1,1,0.0,0.9,17,2,new Insets(0,12,0,0),0,0));
		modemPanel.add(dialMethodPanel, new GridBagConstraintsCreator(0,4,1,1,0.0,0.0,16,1,new Insets(11,12,11,0),0,0));
		modemPanel.add(callBackPanel, new GridBagConstraintsCreator(1,4,1,1,0.0,1.0,16,1,new Insets(11,12,11,12),0,0));

		dialMethodPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),strings.getTitle("dialMethod")));
		dialMethodPanel.add(toneRadio, null);
		dialMethodPanel.add(pulseRadio, null);
		((GridLayout)dialMethodPanel.getLayout()).setHgap(5);
		// Tone is the starting choice; the ButtonGroup keeps the two radios exclusive, so
		// selecting pulse later clears tone.
		toneRadio.setSelected(true);
		dialMethodGroup.add(toneRadio);
		dialMethodGroup.add(pulseRadio);

		callBackPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),strings.getTitle("callBack")));
		callBackPanel.add(callBackNumberLabel, new GridBagConstraintsCreator(0,0,1,1,0.0,0.0,13,0,new Insets(0,12,0,0),0,0));
		callBackPanel.add(callBackNumberField, new GridBagConstraintsCreator(1,0,1,1,0.0,0.0,17,0,new Insets(0,12,0,0),100,6));
		callBackPanel.add(callBackEnableBox, new GridBagConstraintsCreator(2,0,1,1,1.0,0.0,17,0,new Insets(0,12,0,12),0,0));

		connectionTabs.add(accessPanel, strings.getTitle("accessMethodTab"));
		connectionTabs.add(networkPanel, strings.getTitle("networkTab"));
		// Index 1 opens the network tab first, since the access tab was added at index 0.
		connectionTabs.setSelectedIndex(1);

		// This rebuilds the access-method combo, replacing any selection made before showDialog.
		if (limitedMode) {
			setSerialModemEnabled(false);
		}
		else {
			setSerialModemEnabled(true);
		}

		mainTabs.add(identityPanel, strings.getTitle("identificationTab"));
		mainTabs.add(securityPanel, strings.getTitle("securityTab"));
		mainTabs.add(connectionTabs, strings.getTitle("connectionsTab"));
		serialTabs.add(serialPanel, strings.getTitle("serialPortTab"));
		serialTabs.add(modemPanel, strings.getTitle("modemControlTab"));
		// Index 1 opens the modem control tab rather than the serial port tab.
		serialTabs.setSelectedIndex(1);
		addContent(mainTabs, BorderLayout.CENTER);
		mainTabs.setSelectedIndex(0);
		// The default button is routed to actionPerformed, which tells it apart by event source.
		defaultButton.addActionListener(this);

		// Added after the other three main tabs, so the information tab is the fourth and stays
		// empty until refreshInfo fills it.
		JScrollPane pane = new JScrollPane(infoList);
		mainTabs.add(pane, strings.getTitle("informationTab"));
	} // end buildUI method

	/**
	 * Clears the list and appends seven lines in fixed order, each a bundle label, ": " and the
	 * stored value; for example a maskInfo of "abc" gives the mask label followed by ": abc".
	 */
	public void refreshInfo(){

		DefaultListModel model = (DefaultListModel) infoList.getModel();

		model.removeAllElements();

		model.addElement(strings.getString("hardwareAddressInfo") +": " + hardwareAddressInfo);

		model.addElement(strings.getString("maskInfo") +": " + maskInfo);
		model.addElement(strings.getString("gatewayInfo") +": " + gatewayInfo);
		model.addElement(strings.getString("printServerNameInfo") +": " + printServerNameInfo);
		model.addElement(strings.getString("smbWorkgroupInfo") +": " + smbWorkgroupInfo);

		model.addElement(strings.getString("locationInfo") +": " + locationInfo);
		model.addElement(strings.getString("serialNumberInfo") +": " + serialNumberInfo);
	}

	/**
	 * Reports the flag set by validateName, not Swing's layout validity.
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * Returns the field's current text, which may differ from the name given to setName.
	 */
	public String getName() {
		return nameField.getText();
	}

	/**
	 * Also records the name as the one validateName will accept without a database check.
	 */
	public void setName(String name) {
		nameField.setText(name);
		originalName = name;
	}

	public String getDescription() {
		return descriptionField.getText();
	}

	public void setDescription(String description) {
		descriptionField.setText(description);
	}

	public String getUserPassword() {

		// The char array from getPassword is copied into a new String each call.
		return new String(userPasswordField.getPassword());
	}

	/**
	 * The password must be non-null because it is trimmed; surrounding spaces are dropped before
	 * display, so "ab " reads back as "ab".
	 */
	public void setUserPassword(String password) {

		userPasswordField.setText(password.trim());
	}

	public String getSupervisorPassword() {

		return new String(supervisorPasswordField.getPassword());
	}

	public void setSupervisorPassword(String password) {
		supervisorPasswordField.setText(password.trim());
	}

	public String getGuestPassword() {

		return new String(guestPasswordField.getPassword());
	}

	public void setGuestPassword(String password) {

		guestPasswordField.setText(password.trim());
	}

	public String getTelnetRootPassword() {

		return new String(telnetRootPasswordField.getPassword());
	}

	public void setTelnetRootPassword(String password) {

		telnetRootPasswordField.setText(password.trim());
	}

	public boolean isSupervisorMode() {
		return supervisorModeBox.isSelected();
	}

	public void setSupervisorMode(boolean enabled) {
		this.supervisorModeBox.setSelected(enabled);
	}

	public String getIpAddress() {
		return ipAddressField.getText();
	}

	public void setIpAddress(String ip) {
	  ipAddressField.setText(ip);
	}

	/**
	 * Empty or non-numeric text returns 0; Integer.valueOf does not trim, so " 80" also gives 0.
	 */
	public int getPortNumber() {
	  int port = 0;
	  try {
		port = Integer.valueOf(portNumberField.getText());
  	  } catch (NumberFormatException e) {
	  }
	  return port;
	}

	public void setPortNumber(int port) {
	  portNumberField.setText(Integer.toString(port));
	}

	/**
	 * Clamps on read, not on entry: "2" returns 5, "400" returns 300, "60" returns 60, and
	 * non-numeric text keeps the starting 5.
	 */
	public int getTimeout() {
		int seconds = 5;
		try {
			// bounds checking is done here
			seconds = Integer.valueOf(timeoutField.getText());
			if(seconds < 5)
				seconds = 5;
			else if(seconds > 300)
				seconds = 300;
		} catch (NumberFormatException e) {
		}
		return seconds;
	}

	/**
	 * Stores the value unclamped, so setTimeout(1) shows "1" while getTimeout still returns 5.
	 */
	public void setTimeout(int timeout) {
		timeoutField.setText(Integer.toString(timeout));
	}

	/**
	 * Returns the selected position in the bundle's watchdog list, or -1 if nothing is selected.
	 */
	public int getWatchdog() {
		int seconds = 0;
		try {
			seconds = watchdogCombo.getSelectedIndex();
		}
		catch (NumberFormatException e) {
		}
		return seconds;
	}

	public void setWatchdog(int watchdog) {
		watchdogCombo.setSelectedIndex(watchdog);
	}

	/**
	 * Non-numeric text gives 0; no bounds are applied, so a negative number entered is returned as
	 * is.
	 */
	public int getDownloadDelay() {
		int seconds = 0;
		try {
		  seconds = Integer.parseInt(downloadDelayField.getText());
		}
		catch (NumberFormatException e) {
		}
		return seconds;
	}

	public void setDownloadDelay(int delay) {
		this.downloadDelayField.setText(Integer.toString(delay));
	}

	/**
	 * In limited mode the combo holds one item, so this returns 0 unless setAccessMethod has
	 * opened the full list.
	 */
	public int getAccessMethod() {
		int model = 0;
		try {
			model = accessMethodCombo.getSelectedIndex();
		}
		catch (NumberFormatException e) {
		}
		return model;
	}

	/**
	 * Rebuilds the access-method combo from the bundle on each call; the false branch only narrows
	 * the combo and does not take away a serial/modem tab added earlier.
	 */
	private void setSerialModemEnabled(boolean mode) {

		String[] accessModes = strings.getStringArray("accessMethod");

		if (mode) {
			setResizable(true);
			// Adds the serial/modem tab to the connection tabs; pack then lets the dialog grow to
			// fit it.
			connectionTabs.add(serialTabs, strings.getTitle("serialModemTab"));

			if (accessMethodCombo.getItemCount() > 0) {
				accessMethodCombo.removeAllItems();
			}

			for (int i=0; i<accessModes.length; i++) {
				accessMethodCombo.addItem(accessModes[i]);
			}
			this.pack();
			setResizable(false);
		}
		else {
			if (accessMethodCombo.getItemCount() > 0) {
				accessMethodCombo.removeAllItems();
			}
			// only the first access method is offered
			accessMethodCombo.addItem(accessModes[0]);
		}
	}

	/**
	 * In limited mode, an index above 0 first opens the full list. Without that, the combo holds
	 * only one item and setSelectedIndex would throw.
	 */
	public void setAccessMethod(int accessMethod) {

		if (limitedMode) {
			if (accessMethod > 0) {
				setSerialModemEnabled(true);
			}
		}
		// The index must lie within the combo's items, or JComboBox throws
		// IllegalArgumentException; in full mode that is the length of the bundle's accessMethod
		// array.
		accessMethodCombo.setSelectedIndex(accessMethod);
	}

	public byte getDownloadMethod() {
		byte method = 0;
		try {
			// A missing selection gives -1, which the byte cast keeps as -1.
			method = (byte) downloadMethodCombo.getSelectedIndex();
		}
		catch (NumberFormatException e) {
		}
		return method;
	}

	public void setDownloadMethod(byte downloadMethod) {
		// The byte widens to an int index, which must lie within the bundle's downloadMethod list.
		downloadMethodCombo.setSelectedIndex(downloadMethod);
	}

	/**
	 * Must run after showDialog, since the port combo is empty before buildUI; valid indexes are
	 * 0-3 for the port, 0-1 for data bits, 0-2 for parity and 0-1 for stop bits.
	 */
	public void setSerialSettings(PmaSerialSettings settings) {

		portCombo.setSelectedIndex(settings.getPortNum());
		baudRateCombo.setSelectedIndex(settings.getBaudRate());
		dataBitsCombo.setSelectedIndex(settings.getByteSize());
		parityCombo.setSelectedIndex(settings.getParity());
		stopBitsCombo.setSelectedIndex(settings.getStopBits());
	}

	/**
	 * Each call builds a new settings object from the current combo positions.
	 */
	public PmaSerialSettings getSerialSettings() {
		PmaSerialSettings settings = new PmaSerialSettings();

		settings.setPortNum(portCombo.getSelectedIndex());
		settings.setBaudRate(baudRateCombo.getSelectedIndex());
		settings.setByteSize(dataBitsCombo.getSelectedIndex());
		settings.setParity(parityCombo.getSelectedIndex());
		settings.setStopBits(stopBitsCombo.getSelectedIndex());

		return settings;
	}

	/**
	 * Each call builds a new object from the current widget state.
	 */
	public ModemProperties getModemProperties() {
		ModemProperties modemProperties = new ModemProperties();

		modemProperties.setWaitForDialTone(this.waitForDialToneBox.isSelected());
		modemProperties.setFlowControl(this.flowControlCombo.getSelectedIndex());
		modemProperties.setShowStatus(this.showStatusBox.isSelected());
		modemProperties.setPhoneNumber(this.phoneNumberField.getText());
		modemProperties.setCallBackNumber(this.callBackNumberField.getText());
		modemProperties.setEnableCallBack(this.callBackEnableBox.isSelected());

		// dial method: 0 = tone, 1 = pulse
		if (toneRadio.isSelected()) {
			modemProperties.setDialMethod(0);
		}
		else {
			modemProperties.setDialMethod(1);
		}

		return modemProperties;
	}

	/**
	 * Call after showDialog, because buildUI resets the dial method to tone.
	 */
	public void setModemProperties(ModemProperties props) {
		waitForDialToneBox.setSelected(props.getWaitForDialTone());
		flowControlCombo.setSelectedIndex(props.getFlowControl());
		showStatusBox.setSelected(props.getShowStatus());
		phoneNumberField.setText(props.getPhoneNumber());
		callBackNumberField.setText(props.getCallBackNumber());
		callBackEnableBox.setSelected(props.getEnableCallBack());

		// Any value other than 0, for example 2, selects pulse.
		if (props.getDialMethod() == 0) {
			toneRadio.setSelected(true);
		}
		else {
			pulseRadio.setSelected(true);
		}
	}

	/**
	 * Like the other info setters, this only stores the string for the next refreshInfo.
	 */
	public void setHardwareAddressInfo(String info){

		this.hardwareAddressInfo = info;
	}

	public void setMaskInfo(String info){

		this.maskInfo = info;
	}

	public void setGatewayInfo(String info){

		this.gatewayInfo = info;
	}

	public void setPrintServerNameInfo(String info){

		this.printServerNameInfo = info;
	}

	public void setSmbWorkgroupInfo(String info){

		this.smbWorkgroupInfo = info;
	}

	public void setLocationInfo(String info){

		this.locationInfo = info;
	}

	public void setSerialNumberInfo(String info){

		this.serialNumberInfo = info;
	}

	/**
	 * If the name is unchanged, or changed but not found in the database, the entry passes; if
	 * setName was never called, originalName is null, so any name already in the database is
	 * rejected.
	 */
	void validateName() {

		if (!nameField.getText().equals(originalName) && database.findPrinterByName(database.getRoot(), nameField.getText()) != null) {

			// On a clash the field reverts to the previous name, valid is left unchanged and the
			// dialog stays open.
			nameField.setText(originalName);
			JOptionPane.showMessageDialog(dialog, strings.getMessage("nameAlreadyUsed"), strings.getTitle("nameAlreadyUsed"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Only this path sets valid, and it hides the dialog afterwards.
		valid = true;
		setVisible(false);
	} // end validateName method

	/**
	 * The action-command test comes first, so an "ok" event is handled even if another source
	 * sends it.
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getActionCommand().equals("ok")) {
			validateName();
		} else if (e.getSource() == defaultButton) {
			// Fills only the port field with 3001 and leaves every other field as it was.
			setPortNumber(3001);
		}
		else {
			// Any other action hides the dialog without touching valid.
			setVisible(false);
		}
	} // end actionPerformed method

} // end PrinterConnectionDialog class
