/*
 * Provides a modeless Swing dialog that reads a printer's wireless settings over telnet, lets the
 * user edit them on General, WEP, EAP, WPA and WiFi certificate tabs, and sends them back through
 * TelnetWireless. The shared PrinterProperties pp carries values both ways: readValues loads it
 * and fills the controls, and each send handler copies the controls into it first. On the
 * certificate tab, WifiActionThread edits a printer table, writes one PTX setup file and starts a
 * WifiDownloadThread per printer, which sends the file to port 9100, resets the printer and polls
 * for it. Each printer's isDownloading flag, guarded by THREAD_LOCK, blocks list edits and new
 * downloads meanwhile.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.components.ListIfc;
import com.dalvivik.pma.components.LpStat;
import com.dalvivik.pma.components.SnmpQuery;
import com.dalvivik.pma.components.Telnet;
import com.dalvivik.pma.components.TelnetWireless;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;

import org.jdom.Attribute;
import org.jdom.Element;

public class WirelessPropsDialog extends BaseDialog {

	// resource bundle
	ResourceHandler resources = new ResourceHandler('e',	"com.dalvivik.pma.resources.Maint");

	public static final byte LIST_IFC = 0x00;
	public static final byte STORE_SSID = 0x01;
	public static final byte STORE_MODE = 0x02;
	public static final byte STORE_TXRATE = 0x03;
	public static final byte STORE_ANTENNA = 0x04;
	public static final byte STORE_SUBCHANNEL = 0x05;
	public static final byte WEP_KEY = 0x06;
	public static final byte WEP_SELECTED_KEY = 0x07;
	public static final byte WEP_DISABLE_KEY = 0x08;
	/**
	 * Levels returned by getEAPLevel and passed by the send worker to sendWirelessProps.
	 */
	public static final byte EAP_DISABLED = 0x00;
	public static final byte EAP_LEAP_ONLY = 0x01;
	public static final byte EAP_ALL = 0x02;
	
	// wep keys bit encryptions

	private static final byte NotSetNotDef128Bit = 0x00;
	/**
	 * Key-state codes compared against the value of pp.isWEPKeySet in setWEPValues; each one picks
	 * the status text shown in a key field and whether that key's radio button is selected.
	 */
	private static final byte NotSetNotDef40Bit = 0x01;
	private static final byte SetNotDef128Bit = 0x04;
	private static final byte SetNotDef40Bit = 0x05;
	private static final byte SetDef128Bit = 0x06;
	private static final byte SetDef40Bit = 0x07;
	
	/**
	 * Printer database that owns the parent frame; the WiFi tab reads its current tree selections
	 * when printers are added to the list.
	 */
	PrinterDataBase pdb = null;
	boolean valid = false;
	/**
	 * Holds the dialog itself so that message boxes raised from anonymous listeners and the send
	 * worker thread, where this means another object, still get the dialog as their parent.
	 */
	JDialog thisDialog = null;

	/**
	 * Tabs are added in the order General, WEP, EAP, WPA, WiFi; setWirelessValues finds the EAP
	 * and WPA tabs by their titles rather than by position.
	 */
	JTabbedPane tpWireless = new JTabbedPane();

	JPanel pnlConfigure = new JPanel(new GridBagLayout());
	JPanel pnlWEP = new JPanel(new GridBagLayout());
	JPanel pnlMobileIP = new JPanel(new GridBagLayout());
	JPanel pnlPowerCart = new JPanel(new GridBagLayout());
	JPanel pnlEAP = new JPanel(new GridBagLayout());
	JPanel buttonPanel = new JPanel(new GridLayout());
	
	JPanel pnlWPA = new JPanel(new GridBagLayout());
	JPanel pnlWifiCerts = new JPanel();
	/**
	 * Built by either layout method; WifiActionThread reads the EAP mode and the three file paths
	 * from it, so certificate downloads need a built dialog.
	 */
	WiFiCertFiles pnlCerts;
	WiFiPrinterList pnlPtrList;
	
	/**
	 * WEP Send, Disable and Clear start disabled in buildWEPBox and are enabled only by
	 * setWEPValues after a successful read from the printer.
	 */
	JButton btnWEPSend = new JButton(resources.getLabel("send"));
	JButton btnWEPDisable = new JButton(resources.getLabel("disableWEP"));
	JButton btnWEPClear = new JButton(resources.getLabel("clear"));
	JButton btnWEPRead = new JButton(resources.getLabel("getValues"));
	/**
	 * Send on the General tab doubles as a Stop button while the worker thread runs; its action
	 * command switches between send and stop and its background turns red.
	 */
	JButton btnSendSettings = new JButton(resources.getLabel("send"));
	JButton btnGetValues = new JButton(resources.getLabel("getValues"));
	JButton btnMobileIPSend = new JButton(resources.getLabel("send"));
	JButton btnBatteryRatingSend = new JButton(resources.getLabel("send"));
	JButton btnLeapConfirm = new JButton(resources.getLabel("confirm"));
	JButton btnPassPhraseConfirm = new JButton(resources.getLabel("confirm"));

	JTextField SSID = new JTextField();
	JTextField encryption = new JTextField();
	JTextField subChannelTF = new JTextField();
	JTextField mobileIP = new JTextField();
	JTextField mobileSecurity = new JTextField();
	JTextField mobileRegTimeout = new JTextField();
	JTextField mobileDelayTime = new JTextField();
	JTextField batteryVoltageTF = new JTextField();
	JTextField currentDrawTF = new JTextField();
	JTextField consumedAmpsTF = new JTextField();
	JTextField batteryChargeTF = new JTextField();
	JTextField timeRemainingTF = new JTextField();
	JTextField transPowerTF = new JTextField();
	/**
	 * Starts with the stop text from the field initializer, but init replaces it with the read
	 * text once the dialog is built, and the send worker swaps between stop and send texts.
	 */
	JTextField messageTF = new JTextField(resources.getLabel("stopMessage"));
	JTextField tfClockSkew = new JTextField();
	JTextField tfTicketLifetime = new JTextField();
	JTextField tfRenewableLifetime = new JTextField();
	JTextField tfKDCName = new JTextField();
	JTextField tfKDCRealm = new JTextField();
	JTextField tfKDCPort = new JTextField();
	JTextField tfPSName = new JTextField();
	JTextField tfAccessPoint = new JTextField();
	JTextField tfEAPUserName = new JTextField();
	/**
	 * Password and passphrase fields are copied into pp as plain strings by getWirelessSettings
	 * and emptied by the send worker after a successful send.
	 */
	JPasswordField tfEAPPassword = new JPasswordField(40);
	JPasswordField tfEAPConfirm = new JPasswordField(40);
	JPasswordField tfPassPhrase = new JPasswordField( 40 );
	JPasswordField tfPassPhraseConfirm = new JPasswordField( 40 );

	JCheckBox jckMobileIPEnable = new JCheckBox(resources.getLabel("mobileIPEnable"));
	JCheckBox jckInternationRoaming = new JCheckBox(resources.getLabel("internationalRoaming") );

	JLabel lblWepHelpLine1 = new JLabel(resources.getLabel("wepHelpLine1"));
	JLabel lblWepHelpLine2 = new JLabel(resources.getLabel("wepHelpLine2"));
	JLabel lblWepHelpLine3 = new JLabel(resources.getLabel("wepHelpLine3"));
	JLabel lblWepHelpLine4 = new JLabel(resources.getLabel("wepHelpLine4"));
	JLabel lblSSID = new JLabel(resources.getLabel("SSID"));
	JLabel lblNetworkMode = new JLabel(resources.getLabel("networkMode"));
	JLabel lblTransRate = new JLabel(resources.getLabel("transmission"));
	JLabel lblAntennaDiv = new JLabel(resources.getLabel("antennaDiv"));
	JLabel lblSubChannel = new JLabel(resources.getLabel("subChannel"));
	
	JLabel lblKey1Encryption = new JLabel(resources.getLabel("wepEncryption"));
	JLabel lblKey2Encryption = new JLabel(resources.getLabel("wepEncryption"));
	JLabel lblKey3Encryption = new JLabel(resources.getLabel("wepEncryption"));
	JLabel lblKey4Encryption = new JLabel(resources.getLabel("wepEncryption"));

	JLabel lblWEPEnabled = new JLabel(resources.getLabel("wepEnabled"));
	JLabel lblWEPDisabled = new JLabel(resources.getLabel("wepDisabled"));
	JLabel lblPowerSaverMode = new JLabel(resources.getLabel("powerSaverMode"));

	JLabel lblAuthentication = new JLabel(resources.getLabel("authentication"));
	JLabel lblTransPower = new JLabel(resources.getLabel("transPower"));
	JLabel lblPreamble = new JLabel(resources.getLabel("preamble"));
	JLabel lblProfile = new JLabel( resources.getLabel("profile") );
	JLabel lblMobileIP = new JLabel(resources.getLabel("mobileIP"));
	JLabel lblMobileSecurity = new JLabel(resources.getLabel("mobileSecurity"));
	JLabel lblMobileRegTimeout = new JLabel(resources.getLabel("mobileRegTimeout"));
	JLabel lblMobileDelayTime = new JLabel(resources.getLabel("mobileDelayTime"));
	JLabel lblBatteryVoltage = new JLabel(resources.getLabel("batteryVoltage"));
	JLabel lblCurrentDraw = new JLabel(resources.getLabel("batteryCurrent"));
	JLabel lblConsumedAmps = new JLabel(resources.getLabel("batteryConsumed"));
	JLabel lblBatteryCharge = new JLabel(resources.getLabel("batteryCharge"));
	JLabel lblTimeRemaining = new JLabel(resources.getLabel("batteryTimeRemaining"));
	JLabel lblAmpHourRating = new JLabel(resources.getLabel("batteryAmpRating"));
	JLabel lblPrinterSettings = new JLabel(resources.getLabel("printerSettings"));
	JLabel lblEAPSendMsg = new JLabel( resources.getLabel("sendMsg") );
	JLabel lblWPASendMsg = new JLabel( resources.getLabel("sendMsg") );

	JLabel lblEAP = new JLabel( resources.getLabel("eap") );
	JLabel lblEapUserName = new JLabel( resources.getLabel("leapUserName") );
	JLabel lblEapPassword = new JLabel( resources.getLabel("leapPassword") );
	JLabel lblEapConfirm = new JLabel( resources.getLabel("leapConfirm") );
	JLabel lblWPAName = new JLabel( resources.getLabel("wpaName") );
	JLabel lblWPA = new JLabel(resources.getLabel("wpa") );
	JLabel lblCipher = new JLabel( resources.getLabel("cipher") );
	JLabel lblPassPhrase = new JLabel( resources.getLabel("passPhrase") );
	JLabel lblPassPhraseConfirm = new JLabel( resources.getLabel("passPhraseConfirm") );
	
	JComboBox encryptionSelection;
	
	JLabel lblCAFile;
	JLabel lblCertFile;
	JLabel lblKeyFile;
	JButton btnCABrowse;
	JButton btnCertFile;
	JButton btnKeyFile;
	JTextField CAText;
	JTextField certText;
	JTextField keyText;
	
	/**
	 * Shown after any successful send; the Update button, enabled at the same time, performs the
	 * network interface reset this text describes.
	 */
	private static final String SendMessageStr = "In order for the new property values to take effect, the\n"
			+ "printer must be rebooted.  This can be done by pressing\n"
			+ "the 'Update' button below and waiting approximately 1\n"
			+ "minute to access the printer, while it is rebooting.\n";

	/**
	 * Shown as a Yes/No warning before Update resets the printer's network interface.
	 */
	private static final String UpdateMessageStr = "If the SSID has been changed, the wireless settings,\n"
			+ "especially the security settings, must match the\n"
			+ "Access Point's settings in order for them to communicate.\n"
			+ "This must be done before the printer is rebooted.\n\n"
			+ "Do you want to continue?\n";

	/**
	 * Status texts written into the key fields by setWEPValues; checkForEntries recognizes them
	 * (any text containing WEP key, or the exact disabled text) so a read-back status is never
	 * validated as a key.
	 */
	private static final String WEPKeySet40BitStr = "WEP key set - 40 bit encryption detected";
	private static final String WEPKeySet128BitStr = "WEP key set - 128 bit encryption detected";
	private static final String WEPKeyNotSetStr = "WEP key is not set";
	private static final String WEPEncryptionDisabledStr = "WEP Encryption is disabled";

	// control elements

	JComboBox networkMode = new JComboBox(resources.getArray("networkMode"));
	/**
	 * setWirelessDefaults selects index 4 here, the same index setWirelessValues falls back to for
	 * any stored rate above 3.
	 */
	JComboBox transRate = new JComboBox(resources.getArray("transRate"));
	JComboBox antennaDiversity = new JComboBox(resources.getArray("antenna"));
	JComboBox preambleLength = new JComboBox(resources.getArray("preambleLength"));
	/**
	 * buildDialog may replace this combo with the oldProfile list before it is placed on the
	 * panel.
	 */
	JComboBox profile = new JComboBox(resources.getArray("profile"));
	JComboBox powerSaverMode = new JComboBox(resources.getArray("pmm"));
	JComboBox authentication = new JComboBox(resources.getArray("authChoices"));
	JComboBox ampHourRating = new JComboBox(resources.getArray("ampHourRating"));
	JComboBox cbEAP = new JComboBox( resources.getArray( "eapChoices" ) );
	JComboBox cbWPA = new JComboBox( resources.getArray ("wpaChoices") );
	JComboBox cbCipher = new JComboBox( resources.getArray ("wpaCipher") );
	
	// button group for key selections
	ButtonGroup bgKeySelection = new ButtonGroup();
	/**
	 * One Ascii/Hex group per key field; checkKeyContents reads the selected action command of the
	 * matching group to choose the length and content rules.
	 */
	ButtonGroup bgKey1Selection = new ButtonGroup();
	ButtonGroup bgKey2Selection = new ButtonGroup();
	ButtonGroup bgKey3Selection = new ButtonGroup();
	ButtonGroup bgKey4Selection = new ButtonGroup();
	/**
	 * Key radio buttons share bgKeySelection so one key is marked as the default;
	 * getWEPKeySelected turns the chosen one into a number from 1 to 4.
	 */
	JRadioButton jrbtnKey1 = new JRadioButton(resources.getLabel("rbkey1"));
	JRadioButton jrbtnKey2 = new JRadioButton(resources.getLabel("rbkey2"));
	JRadioButton jrbtnKey3 = new JRadioButton(resources.getLabel("rbkey3"));
	JRadioButton jrbtnKey4 = new JRadioButton(resources.getLabel("rbkey4"));
	JRadioButton jrbtnAsciiKey1 = new JRadioButton(resources.getLabel("rbAscii"));
	JRadioButton jrbtnHexKey1 = new JRadioButton(resources.getLabel("rbHex"));
	JRadioButton jrbtnAsciiKey2 = new JRadioButton(resources.getLabel("rbAscii"));
	JRadioButton jrbtnHexKey2 = new JRadioButton(resources.getLabel("rbHex"));
	JRadioButton jrbtnAsciiKey3 = new JRadioButton(resources.getLabel("rbAscii"));
	JRadioButton jrbtnHexKey3 = new JRadioButton(resources.getLabel("rbHex"));
	JRadioButton jrbtnAsciiKey4 = new JRadioButton(resources.getLabel("rbAscii"));
	JRadioButton jrbtnHexKey4 = new JRadioButton(resources.getLabel("rbHex"));
	// textfields for wep keys
	JTextField jtfKey1 = null;
	/**
	 * The four key fields stay null until buildExtKeysPanel creates them, so clearWEPKeys,
	 * checkForEntries and setWEPValues work only after a build method has run.
	 */
	JTextField jtfKey2 = null;
	JTextField jtfKey3 = null;
	JTextField jtfKey4 = null;

	// boxes
	Box mainBox = null;
	Box configureBox = null;
	/**
	 * Printer properties shared by every read and send; readValues fills it from the printer,
	 * while getWirelessSettings, getMobileIPSettings and checkKeyContents write user input into
	 * it.
	 */
	PrinterProperties pp;
	// end control elements

	public String WEPEncryption = "";

	/**
	 * Cleared to empty strings by clearArgList at the start of each WEP send.
	 */
	String[] args = new String[3];
	boolean FortyBitKeys = true;

	/**
	 * Background of the Send button saved at build time so the worker thread and the Stop handler
	 * can restore it after the red Stop state.
	 */
	private Color bkgColor;
	/**
	 * Loop flag for the send worker; the worker sets it true after one pass and false again in its
	 * final reset.
	 */
	boolean stopWireless = false;
	boolean stopRead = false;

	Thread wirelessThread;
	/**
	 * Text of the last message box; the handlers and the worker thread all overwrite it before
	 * showing a dialog.
	 */
	String message = "";
	/**
	 * Last TelnetWireless built by Update, Mobile IP send or the send worker; Update calls
	 * resetNIC on a freshly built one.
	 */
	TelnetWireless tw;

	/**
	 * WEP key validation exception
	 */
	class WEPKeysException extends Exception {

		public WEPKeysException() {
		}

		/**
		 * checkKeyContents builds messages of the form Ascii Length Error Length=N, Hex Length
		 * Error Length=N or Hex Content Error, and actionPerformed parses them by prefix and by
		 * the text after the equals sign.
		 */
		public WEPKeysException(String s) {
			super(s);
		}

	}

	/**
	 * Names the dialog's bottom buttons update and close; enableButton and the update action
	 * command refer to them by those names. No controls are built here; init does that.
	 */
	public WirelessPropsDialog(PrinterDataBase pdb, PrinterProperties ptrProp,
			String title) {
		super(pdb.frame, title, new String[] { "update", "close" });
		// Modeless, so the parent frame stays usable while the dialog is open; the WiFi tab's Add
		// button reads whatever is selected there at the moment it is pressed.
		super.setModal(false);
		this.pdb = pdb;
		pp = ptrProp;
		thisDialog = this;
	}

	@Override
	public void init() {
		try {
			// Model types 12 to 15 get the reduced layout without network mode, antenna, rate,
			// preamble, profile or sub-channel controls; every other model gets the full layout,
			// which also queries the printer's version over SNMP.
			int model = pp.modelType;
			if (model == 12 || model == 13
					|| model == 14 ||  model == 15){
				buildNewDialog();
			}else{
				buildDialog(); 
			}
			// pack sizes the window from the built tabs before it is centered on the parent frame;
			// any exception while building is only printed, which can leave a partly built dialog.
			pack();
			setResizable(true);
			messageTF.setText(resources.getLabel("readMessage"));
			DialogManager.centerToParent(pdb.frame, this);
			setResizable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean showWireless() {
		// Boolean.getBoolean is true only when the system property WIRELESS_OPTION equals true,
		// ignoring case; without it Get Values and Mobile IP Send do nothing but toggle the
		// cursor.
		return Boolean.getBoolean("WIRELESS_OPTION");
	}

	private Box buildWEPBox() {
		// Builds the WEP tab as a vertical stack: four help lines, the key rows from
		// buildExtKeysPanel, and a row of Read, Send, Disable and Clear buttons. mainBox is
		// reassigned on every call.
		mainBox = new Box(BoxLayout.Y_AXIS);

		Box helpBoxes = new Box(BoxLayout.Y_AXIS);
		Box helpBox1 = new Box(BoxLayout.X_AXIS);

		// Fixed-width bold font for the help lines; each line sits in its own horizontal box
		// padded on the right by a 100-pixel strut.
		lblWepHelpLine1.setFont(new Font("Courier", Font.BOLD, 12));
		lblWepHelpLine2.setFont(new Font("Courier", Font.BOLD, 12));
		lblWepHelpLine3.setFont(new Font("Courier", Font.BOLD, 12));
		lblWepHelpLine4.setFont(new Font("Courier", Font.BOLD, 12));

		helpBox1.add(lblWepHelpLine1);
		helpBox1.add(Box.createRigidArea(new Dimension(100, 0)));

		Box helpBox2 = new Box(BoxLayout.X_AXIS);
		helpBox2.add(lblWepHelpLine2);
		helpBox2.add(Box.createRigidArea(new Dimension(100, 0)));

		Box helpBox3 = new Box(BoxLayout.X_AXIS);
		helpBox3.add(lblWepHelpLine3);
		helpBox3.add(Box.createRigidArea(new Dimension(100, 0)));

		Box helpBox4 = new Box(BoxLayout.X_AXIS);
		helpBox4.add(lblWepHelpLine4);
		helpBox4.add(Box.createRigidArea(new Dimension(100, 0)));

		helpBoxes.add(Box.createRigidArea(new Dimension(0, 10)));
		helpBoxes.add(helpBox1);
		helpBoxes.add(helpBox2);
		helpBoxes.add(helpBox3);
		helpBoxes.add(helpBox4);
		mainBox.add(helpBoxes);

		// panels for keys
		mainBox.add(buildExtKeysPanel());

		// wep buttons
		// now add buttons at bottom
		JPanel btnPanel = new JPanel();
		Box bottomBtns = new Box(BoxLayout.X_AXIS);
		// A 260-pixel strut pushes the button row toward the right edge of the tab.
		bottomBtns.add(Box.createRigidArea(new Dimension(260, 0)));
		btnWEPRead.setFocusPainted(false);
		bottomBtns.add(btnWEPRead);
		bottomBtns.add(Box.createRigidArea(new Dimension(5, 0)));
		btnWEPSend.setFocusPainted(false);
		// Send, Disable and Clear stay disabled until setWEPValues runs after a successful read,
		// so keys cannot be sent or disabled before the printer has been read.
		btnWEPSend.setEnabled(false);
		bottomBtns.add(btnWEPSend);
		bottomBtns.add(Box.createRigidArea(new Dimension(5, 0)));
		btnWEPDisable.setFocusPainted(false);
		btnWEPDisable.setEnabled(false);
		bottomBtns.add(btnWEPDisable);
		bottomBtns.add(Box.createRigidArea(new Dimension(5, 0)));
		btnWEPClear.setFocusPainted(false);
		btnWEPClear.setEnabled(false);
		bottomBtns.add(btnWEPClear);
		bottomBtns.add(Box.createHorizontalGlue());
		btnPanel.add(bottomBtns);
		mainBox.add(btnPanel);
		return mainBox;
	}

	/**
	 * Builds four identical rows of key radio button, 20-column text field and Ascii/Hex choices,
	 * and wires up the button groups. It creates jtfKey1 to jtfKey4, so it must run before
	 * anything reads those fields.
	 */
	private Box buildExtKeysPanel() {
		// build encryption keys panel
		Box boxKey1 = new Box(BoxLayout.X_AXIS);
		boxKey1.add(jrbtnKey1);
		boxKey1.add(Box.createRigidArea(new Dimension(5, 0)));
		jtfKey1 = new JTextField("", 20);
		boxKey1.add(jtfKey1);
		boxKey1.add(Box.createRigidArea(new Dimension(10, 0)));
		boxKey1.add(jrbtnAsciiKey1);
		boxKey1.add(Box.createRigidArea(new Dimension(5, 0)));
		boxKey1.add(jrbtnHexKey1);
		boxKey1.add(Box.createHorizontalGlue());
		// end box1

		Box boxKey2 = new Box(BoxLayout.X_AXIS);
		boxKey2.add(jrbtnKey2);
		boxKey2.add(Box.createRigidArea(new Dimension(5, 0)));
		jtfKey2 = new JTextField("", 20);
		boxKey2.add(jtfKey2);
		boxKey2.add(Box.createRigidArea(new Dimension(10, 0)));
		boxKey2.add(jrbtnAsciiKey2);
		boxKey2.add(Box.createRigidArea(new Dimension(5, 0)));
		boxKey2.add(jrbtnHexKey2);
		boxKey2.add(Box.createHorizontalGlue());
		// end box2

		Box boxKey3 = new Box(BoxLayout.X_AXIS);
		boxKey3.add(jrbtnKey3);
		boxKey3.add(Box.createRigidArea(new Dimension(5, 0)));
		jtfKey3 = new JTextField("", 20);
		boxKey3.add(jtfKey3);
		boxKey3.add(Box.createRigidArea(new Dimension(10, 0)));
		boxKey3.add(jrbtnAsciiKey3);
		boxKey3.add(Box.createRigidArea(new Dimension(5, 0)));
		boxKey3.add(jrbtnHexKey3);
		boxKey3.add(Box.createHorizontalGlue());
		// end box3

		Box boxKey4 = new Box(BoxLayout.X_AXIS);
		boxKey4.add(jrbtnKey4);
		boxKey4.add(Box.createRigidArea(new Dimension(5, 0)));
		jtfKey4 = new JTextField("", 20);
		boxKey4.add(jtfKey4);
		boxKey4.add(Box.createRigidArea(new Dimension(10, 0)));
		boxKey4.add(jrbtnAsciiKey4);
		boxKey4.add(Box.createRigidArea(new Dimension(5, 0)));
		boxKey4.add(jrbtnHexKey4);
		boxKey4.add(Box.createHorizontalGlue());
		// end box4

		Box encryptionKeysBox = new Box(BoxLayout.Y_AXIS);
		encryptionKeysBox.add(Box.createRigidArea(new Dimension(0, 20)));
		encryptionKeysBox.add(boxKey1);
		encryptionKeysBox.add(Box.createRigidArea(new Dimension(0, 10)));
		encryptionKeysBox.add(boxKey2);
		encryptionKeysBox.add(Box.createRigidArea(new Dimension(0, 10)));
		encryptionKeysBox.add(boxKey3);
		encryptionKeysBox.add(Box.createRigidArea(new Dimension(0, 10)));
		encryptionKeysBox.add(boxKey4);
		encryptionKeysBox.add(Box.createRigidArea(new Dimension(0, 10)));

		// Key 1 is the initial default, and the action commands Key1 to Key4 are exactly what
		// getWEPKeySelected compares against.
		jrbtnKey1.setSelected(true);
		jrbtnKey1.setActionCommand("Key1");
		jrbtnKey2.setActionCommand("Key2");
		jrbtnKey3.setActionCommand("Key3");
		jrbtnKey4.setActionCommand("Key4");

		bgKeySelection.add(jrbtnKey1);
		bgKeySelection.add(jrbtnKey2);
		bgKeySelection.add(jrbtnKey3);
		bgKeySelection.add(jrbtnKey4);

		// The Ascii and Hex commands are read by checkKeyContents to choose the rule: 5 or 13
		// characters for Ascii, 10 or 26 hex digits for Hex.
		jrbtnAsciiKey1.setActionCommand("Ascii");
		jrbtnHexKey1.setActionCommand("Hex");
		jrbtnAsciiKey2.setActionCommand("Ascii");
		jrbtnHexKey2.setActionCommand("Hex");
		jrbtnAsciiKey3.setActionCommand("Ascii");
		jrbtnHexKey3.setActionCommand("Hex");
		jrbtnAsciiKey4.setActionCommand("Ascii");
		jrbtnHexKey4.setActionCommand("Hex");

		// create button groups for each key
		bgKey1Selection.add(jrbtnAsciiKey1);
		bgKey1Selection.add(jrbtnHexKey1);
		// for key2
		bgKey2Selection.add(jrbtnAsciiKey2);
		bgKey2Selection.add(jrbtnHexKey2);
		// for key3
		bgKey3Selection.add(jrbtnAsciiKey3);
		bgKey3Selection.add(jrbtnHexKey3);
		// for key4
		bgKey4Selection.add(jrbtnAsciiKey4);
		bgKey4Selection.add(jrbtnHexKey4);
		// set the hex as default when the application come up
		jrbtnHexKey1.setSelected(true);
		// Hex is preselected in every group, so each group has a selection and getSelection
		// returns a button in checkKeyContents.
		jrbtnHexKey2.setSelected(true);
		jrbtnHexKey3.setSelected(true);
		jrbtnHexKey4.setSelected(true);
		return encryptionKeysBox;
	}

	/*
	 * Build the wireless dialog with limited property settings (model types 12-15)
	 */
	public void buildNewDialog() throws Exception {

		// Label and control share grid cell (0, row); the control's large left inset (60 or 130
		// pixels) places it to the right of its label instead of using a second column.
		pnlConfigure.add(lblSSID, new GridBagConstraintsCreator(0, 0, 1, 1,0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
		new Insets(10, 10, 0, 0), 0, 0));
		pnlConfigure.add(SSID, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
		new Insets(10, 60, 0, 0), 0, 3));
		
		pnlConfigure.add(lblTransPower,new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
		new Insets(10, 10, 5, 0), 0, 0));
		pnlConfigure.add(transPowerTF, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
		new Insets(10, 130, 5, 0), 0, 0));
		
		pnlConfigure.add(lblPowerSaverMode, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
		new Insets(10, 10, 5, 0), 0, 0));
		pnlConfigure.add(powerSaverMode, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 130, 5, 0), 0, 0));
		
		pnlConfigure.add(lblAuthentication, new GridBagConstraintsCreator(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
		new Insets(10, 10, 5, 0), 0, 0));
		pnlConfigure.add(authentication, new GridBagConstraintsCreator(0, 4, 1, 1, 0, 0,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
		new Insets(10, 130, 5, 0), 0, 0));
		
		// Row 7 holds the printer settings label and, at the south-east corner, both Get Values
		// and Send; Get Values gets an 80-pixel right inset so it sits left of Send in the same
		// cell.
		pnlConfigure.add(lblPrinterSettings, new GridBagConstraintsCreator(0, 7, 1, 1,1, 0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
		new Insets(0, 0, 5, 10), 0, 0));
		
		pnlConfigure.add(jckInternationRoaming, new GridBagConstraintsCreator(0, 5, 1, 1,0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
		new Insets(10, 10, 5, 5), 0, 0));
		
		// Message Area
		messageTF.setEditable(false);
		Border b = BorderFactory.createEmptyBorder();
		messageTF.setBorder(b);
        pnlConfigure.add( messageTF, new GridBagConstraintsCreator(0, 6, 1, 1, 0.0, 0.0,GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, 
        		new Insets( 10, 10, 5, 0 ), 0, 0 ) );
        //Send and Get Values Buttons
		btnGetValues.setFocusPainted(false);
		// Enabled here but disabled again by setWirelessDefaults below, so Send becomes usable
		// only after Get Values reads the printer successfully.
		btnSendSettings.setEnabled(true);
		// Background captured before the button can turn red, for the restore after a send
		// finishes or is stopped.
		bkgColor = btnSendSettings.getBackground();
		btnSendSettings.setFocusPainted(false);
		btnSendSettings.setActionCommand("send");
		pnlConfigure.add(btnGetValues, new GridBagConstraintsCreator(0, 7, 1, 1, 0.0, 0.0,GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
		new Insets(5, 0, 5, 80), 0, 0));
		pnlConfigure.add(btnSendSettings,new GridBagConstraintsCreator(0, 7, 1, 1, 0.0, 0.0,GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
		new Insets(0, 0, 5, 5), 0, 0));
		
		//Wireless Encryption Panel
		pnlWEP.add(buildWEPBox(), new GridBagConstraintsCreator(0, 0, 1, 1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// Mobile IP Panel
		jckMobileIPEnable.setSelected(false);
		mobileIP.setEditable(false);
		mobileSecurity.setEditable(false);
		mobileRegTimeout.setEditable(false);
		mobileDelayTime.setEditable(false);
		btnMobileIPSend.setFocusPainted(false);
		btnMobileIPSend.setEnabled(false);
		pnlMobileIP.add(jckMobileIPEnable, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
		new Insets(10, 10, 15, 0), 0, 0));
		pnlMobileIP.add(lblMobileIP, new GridBagConstraintsCreator(0, 1, 1,1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.NONE,
		new Insets(10, 10, 5, 0), 0, 0));
		pnlMobileIP.add(mobileIP, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0,GridBagConstraints.EAST, GridBagConstraints.NONE,
		new Insets(10, 10, 5, 180), 125, 06));
		pnlMobileIP.add(lblMobileSecurity, new GridBagConstraintsCreator(0, 2,
		1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		new Insets(10, 10, 5, 0), 0, 0));
		pnlMobileIP.add(mobileSecurity, new GridBagConstraintsCreator(1, 2, 1,
		1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		new Insets(10, 10, 5, 0), 125, 06));
		pnlMobileIP.add(lblMobileRegTimeout, new GridBagConstraintsCreator(0,
		3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
		new Insets(10, 10, 5, 0), 0, 0));
		pnlMobileIP.add(mobileRegTimeout, new GridBagConstraintsCreator(1, 3,
		1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		new Insets(10, 10, 5, 0), 125, 06));
		pnlMobileIP.add(lblMobileDelayTime, new GridBagConstraintsCreator(0, 4,
		1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		new Insets(10, 10, 5, 0), 0, 0));
		pnlMobileIP.add(mobileDelayTime, new GridBagConstraintsCreator(1, 4, 1,
		1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		new Insets(10, 10, 5, 0), 125, 06));
		pnlMobileIP.add(btnMobileIPSend, new GridBagConstraintsCreator(2, 4, 1,
		1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
		new Insets(10, 10, 5, 40), 0, 0));
		// EAP Panel
		tfRenewableLifetime.setMaximumSize(new Dimension(50, 20));
		tfRenewableLifetime.setPreferredSize(new Dimension(50, 20));
		tfPSName.setMaximumSize(new Dimension(105, 20));
		tfPSName.setPreferredSize(new Dimension(105, 20));
		tfKDCName.setMaximumSize(new Dimension(150, 20));
		tfKDCName.setPreferredSize(new Dimension(150, 20));
		tfKDCRealm.setMaximumSize(new Dimension(150, 20));
		tfKDCRealm.setPreferredSize(new Dimension(150, 20));
		tfClockSkew.setMaximumSize(new Dimension(50, 20));
		tfClockSkew.setPreferredSize(new Dimension(50, 20));
		tfTicketLifetime.setMaximumSize(new Dimension(50, 20));
		tfTicketLifetime.setPreferredSize(new Dimension(50, 20));
		pnlEAP.add(lblEAP, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0,
		GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0,
		0), 0, 0));
		pnlEAP.add(cbEAP, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0,
		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10,
		0, 5), 0, 3));
		pnlEAP.add(lblEapUserName, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0,
		GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0,
		0), 0, 0));
		pnlEAP.add(tfEAPUserName, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0,
		GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,
		10, 0, 5), 0, 3));
		pnlEAP.add(lblEapPassword, new GridBagConstraintsCreator(0, 4, 1, 1, 0,
		0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10,
		0, 0), 0, 0));
		pnlEAP.add(tfEAPPassword, new GridBagConstraintsCreator(0, 5, 1, 1, 0,
		0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10,
		0, 5), 0, 3));
		pnlEAP.add(lblEapConfirm, new GridBagConstraintsCreator(0, 6, 1, 1, 0,
		0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10,
		10, 0, 0), 0, 0));
		pnlEAP.add(tfEAPConfirm, new GridBagConstraintsCreator(0, 7, 1, 1, 0,
		0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10,
		0, 5), 0, 3));
		btnLeapConfirm.setFocusPainted(false);
		pnlEAP.add(btnLeapConfirm, new GridBagConstraintsCreator(0, 8, 1, 1, 0,
		0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(10, 0,
		5, 10), 0, 0));
		lblEAPSendMsg.setEnabled( false );
		pnlEAP.add( lblEAPSendMsg, new GridBagConstraintsCreator(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, 
		        new Insets( 10, 10, 0, 0 ), 0, 0 ) );
		// WPA panel
		
		pnlWPA.add( lblWPAName, new GridBagConstraintsCreator( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 10, 20, 0 ), 0, 0 ) );
		pnlWPA.add( lblWPA, new GridBagConstraintsCreator( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
		pnlWPA.add( cbWPA, new GridBagConstraintsCreator( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 10, 0, 5 ), 0, 3 ) );
		// The cipher label and combo share the cells of the WPA mode label and combo, pushed right
		// by a 150-pixel left inset.
		pnlWPA.add( lblCipher, new GridBagConstraintsCreator( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 150, 0, 0 ), 0, 0 ) );
		pnlWPA.add( cbCipher, new GridBagConstraintsCreator( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 150, 0, 5 ), 0, 3 ) );
		pnlWPA.add( lblPassPhrase, new GridBagConstraintsCreator( 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
		pnlWPA.add( tfPassPhrase, new GridBagConstraintsCreator( 0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 10, 0, 5 ), 0, 3 ) );
		pnlWPA.add( lblPassPhraseConfirm, new GridBagConstraintsCreator( 0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
		pnlWPA.add( tfPassPhraseConfirm, new GridBagConstraintsCreator( 0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 10, 0, 5 ), 0, 3 ) );
		btnPassPhraseConfirm.setFocusPainted(false);
		pnlWPA.add(btnPassPhraseConfirm, 
				   new GridBagConstraintsCreator(0, 7, 1, 1, 0,0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(10, 0, 5, 10), 0, 0));
		lblWPASendMsg.setEnabled( false );
		pnlWPA.add( lblWPASendMsg, new GridBagConstraintsCreator(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, 
		        new Insets( 10, 10, 0, 0 ), 0, 0 ) );
		
		//Panels for WiFi Certificate tab
		pnlWifiCerts.setLayout(new BoxLayout(pnlWifiCerts, BoxLayout.Y_AXIS));
		// The certificate files panel sits above the printer list; WifiActionThread later reads
		// eapMode and the three path fields from pnlCerts.
		pnlCerts = new WiFiCertFiles();
		pnlPtrList = new WiFiPrinterList();
		pnlWifiCerts.add(pnlCerts);
		pnlWifiCerts.add(pnlPtrList);
		
		// set defaults
		setWirelessDefaults();
		// add control of tabs to dialog
		tpWireless.add(pnlConfigure, resources.getTitle("generalTab"));
		tpWireless.add(pnlWEP, resources.getTitle("WEBTab"));
		tpWireless.add(pnlEAP, resources.getTitle("EAPTab"));
		tpWireless.add(pnlWPA, resources.getTitle("WPATab"));
		tpWireless.add(pnlWifiCerts, resources.getTitle("WiFiTab"));
		tpWireless.setSelectedIndex(0); //set tab = General tab
		
		// Loads the full authentication and antenna choice lists; setWirelessValues calls it again
		// before narrowing them per radio card.
		resetSettings_Tabs();
		addControl(tpWireless, BorderLayout.CENTER);
		// Update stays disabled until a send succeeds, since it resets the interface so that sent
		// values take effect.
		super.enableButton("update", false);
	  
		// Listeners are attached last, so the defaults set above fire no handler. networkMode is
		// not shown in this layout and gets no listener, unlike in buildDialog.
		btnWEPSend.addActionListener(this);
		btnWEPDisable.addActionListener(this);
		btnWEPClear.addActionListener(this);
		btnWEPRead.addActionListener(this);
		btnSendSettings.addActionListener(this);
		btnGetValues.addActionListener(this);
		jckMobileIPEnable.addActionListener(this);
		btnMobileIPSend.addActionListener(this);
		btnLeapConfirm.addActionListener(this);
		btnPassPhraseConfirm.addActionListener(this);
	
	}
	
	/**
	 * Builds the full layout: a three-column General tab adding sub-channel, network mode, rate,
	 * antenna, preamble and profile, plus the same WEP, EAP, WPA and WiFi tabs as buildNewDialog.
	 */
	public void buildDialog() throws Exception 
	{
		// Check to see if ver(Printer)<=1, if yes use oldProfile
		SnmpQuery query = new SnmpQuery();
		// Reads one SNMP string from the printer with the public community; a reply containing
		// Error keeps the default profile list.
		String test = query.read("", this.pp.getIpAddress(), "public", "1.3.6.1.2.1.25.3.2.1.3.2",false);
		if (!test.contains("Error")) {
			try {
				// Takes the text after Version plus one separator character and parses the digits
				// before the first dot. Example: a reply ending Version 1.05 gives 1.05, then 1,
				// so the older profile list is used; 2.10 gives 2 and keeps the default. A missing
				// dot or non-number throws and is caught below.
				test = test.substring(test.lastIndexOf("Version") + 8);
				int versionValue = Integer.parseInt(test.substring(0, test.indexOf(".")));
				// The replacement must happen before the combo is added to the panel further down,
				// because the panel holds whichever combo object it was given.
				if (versionValue <= 1)
						this.profile = new JComboBox(resources.getArray("oldProfile"));
			} catch (RuntimeException ex) {
				// Unrecognised version text keeps the profile list built with the field.
			}
		}
		// Sizes the combo's width to this sample text regardless of which list is loaded.
		this.profile.setPrototypeDisplayValue("Mixed 802.11b/g with 5.5 & 11 Mbps");
		// General Properties Panel
		pnlConfigure.add(lblSSID, new GridBagConstraintsCreator(0, 0, 1, 1,
			0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
			new Insets(10, 10, 0, 0), 0, 0));
		pnlConfigure.add(SSID, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 60, 0, 0), 0, 3));
		// Columns 1 and 2 hold the second set of label and control pairs; column 0 uses the
		// shared-cell inset layout for the left set.
		pnlConfigure.add(lblSubChannel, new GridBagConstraintsCreator(1, 0, 1,
				1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		pnlConfigure.add(subChannelTF, new GridBagConstraintsCreator(2, 0, 1,
				1, 0.5, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 5), 0, 3));
		pnlConfigure.add(lblNetworkMode, new GridBagConstraintsCreator(0, 1, 1,
				1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(10, 10, 5, 0), 0, 0));
		pnlConfigure.add(networkMode, new GridBagConstraintsCreator(0, 1, 1, 1,
				0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 130, 5, 0), 0, 0));
		pnlConfigure.add(lblTransPower, new GridBagConstraintsCreator(1, 1, 1,
				1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		pnlConfigure.add(transPowerTF, new GridBagConstraintsCreator(2, 1, 1,
				1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 5), 0, 3));
		pnlConfigure.add(lblAntennaDiv, new GridBagConstraintsCreator(0, 2, 1,
				1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(10, 10, 5, 0), 0, 0));
		pnlConfigure
				.add(antennaDiversity, new GridBagConstraintsCreator(0, 2, 1, 1,
						0, 0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(10, 130, 5, 0),
						0, 0));
		
		pnlConfigure.add(lblPreamble, new GridBagConstraintsCreator(1, 3, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, 
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		pnlConfigure.add(preambleLength, new GridBagConstraintsCreator(2, 3, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 5), 0, 0));
		pnlConfigure.add(lblPowerSaverMode, new GridBagConstraintsCreator(0, 3,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		pnlConfigure.add(powerSaverMode, new GridBagConstraintsCreator(0, 3, 1,
				1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 130, 5, 0), 0, 0));
		pnlConfigure.add(lblTransRate, new GridBagConstraintsCreator(1, 2, 1,
				1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(10, 10, 5, 0), 0, 0));
		pnlConfigure.add(transRate, new GridBagConstraintsCreator(2, 2, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 5), 0, 0));
		pnlConfigure.add(lblAuthentication, new GridBagConstraintsCreator(0, 4,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		pnlConfigure.add(authentication, new GridBagConstraintsCreator(0, 4, 1,
				1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 130, 5, 0), 0, 0));
		pnlConfigure.add(lblProfile, new GridBagConstraintsCreator(1, 4, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(10, 10, 5, 0), 0, 0));
		pnlConfigure.add(profile, new GridBagConstraintsCreator(2, 4, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 5), 0, 0));
		
		pnlConfigure.add(lblPrinterSettings, new GridBagConstraintsCreator(2, 6, 1, 1,1, 0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
		new Insets(0, 0, 5, 10), 0, 0));
		
		pnlConfigure.add(jckInternationRoaming, new GridBagConstraintsCreator(0, 5, 1, 1,0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
		new Insets(10, 10, 5, 5), 0, 0));
		
		// Message Area
		messageTF.setEditable(false);
		Border b = BorderFactory.createEmptyBorder();
		messageTF.setBorder(b);
        pnlConfigure.add( messageTF, new GridBagConstraintsCreator(0, 6, 1, 1, 0.0, 0.0,GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, 
        		new Insets( 10, 10, 5, 0 ), 0, 0 ) );
        //Send and Get Values Buttons
		btnGetValues.setFocusPainted(false);
		// Disabled again by setWirelessDefaults below; Send becomes usable only after a successful
		// Get Values.
		btnSendSettings.setEnabled(true);
		bkgColor = btnSendSettings.getBackground();
		btnSendSettings.setFocusPainted(false);
		btnSendSettings.setActionCommand("send");
		pnlConfigure.add(btnGetValues, new GridBagConstraintsCreator(2, 6, 1, 1, 0.0, 0.0,GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
		new Insets(5, 0, 5, 80), 0, 0));
		pnlConfigure.add(btnSendSettings,new GridBagConstraintsCreator(2, 6, 1, 1, 0.0, 0.0,GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
		new Insets(0, 0, 5, 5), 0, 0));
		
		pnlWEP.add(buildWEPBox(), new GridBagConstraintsCreator(0, 0, 1, 1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// Mobile IP Panel
		jckMobileIPEnable.setSelected(false);
		mobileIP.setEditable(false);
		mobileSecurity.setEditable(false);
		mobileRegTimeout.setEditable(false);
		mobileDelayTime.setEditable(false);
		btnMobileIPSend.setFocusPainted(false);
		btnMobileIPSend.setEnabled(false);
		pnlMobileIP.add(jckMobileIPEnable, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
		new Insets(10, 10, 15, 0), 0, 0));
		pnlMobileIP.add(lblMobileIP, new GridBagConstraintsCreator(0, 1, 1,1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.NONE,
		new Insets(10, 10, 5, 0), 0, 0));
		pnlMobileIP.add(mobileIP, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0,GridBagConstraints.EAST, GridBagConstraints.NONE,
		new Insets(10, 10, 5, 180), 125, 06));
		pnlMobileIP.add(lblMobileSecurity, new GridBagConstraintsCreator(0, 2,
		1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		new Insets(10, 10, 5, 0), 0, 0));
		pnlMobileIP.add(mobileSecurity, new GridBagConstraintsCreator(1, 2, 1,
		1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		new Insets(10, 10, 5, 0), 125, 06));
		pnlMobileIP.add(lblMobileRegTimeout, new GridBagConstraintsCreator(0,
		3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
		new Insets(10, 10, 5, 0), 0, 0));
		pnlMobileIP.add(mobileRegTimeout, new GridBagConstraintsCreator(1, 3,
		1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		new Insets(10, 10, 5, 0), 125, 06));
		pnlMobileIP.add(lblMobileDelayTime, new GridBagConstraintsCreator(0, 4,
		1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		new Insets(10, 10, 5, 0), 0, 0));
		pnlMobileIP.add(mobileDelayTime, new GridBagConstraintsCreator(1, 4, 1,
		1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		new Insets(10, 10, 5, 0), 125, 06));
		pnlMobileIP.add(btnMobileIPSend, new GridBagConstraintsCreator(2, 4, 1,
		1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
		new Insets(10, 10, 5, 40), 0, 0));
		// EAP Panel
		tfRenewableLifetime.setMaximumSize(new Dimension(50, 20));
		tfRenewableLifetime.setPreferredSize(new Dimension(50, 20));
		tfPSName.setMaximumSize(new Dimension(105, 20));
		tfPSName.setPreferredSize(new Dimension(105, 20));
		tfKDCName.setMaximumSize(new Dimension(150, 20));
		tfKDCName.setPreferredSize(new Dimension(150, 20));
		tfKDCRealm.setMaximumSize(new Dimension(150, 20));
		tfKDCRealm.setPreferredSize(new Dimension(150, 20));
		tfClockSkew.setMaximumSize(new Dimension(50, 20));
		tfClockSkew.setPreferredSize(new Dimension(50, 20));
		tfTicketLifetime.setMaximumSize(new Dimension(50, 20));
		tfTicketLifetime.setPreferredSize(new Dimension(50, 20));
		pnlEAP.add(lblEAP, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0,
						0), 0, 0));
		pnlEAP.add(cbEAP, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10,
						0, 5), 0, 3));
		pnlEAP.add(lblEapUserName, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0,
						0), 0, 0));
		pnlEAP.add(tfEAPUserName, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,
						10, 0, 5), 0, 3));
		pnlEAP.add(lblEapPassword, new GridBagConstraintsCreator(0, 4, 1, 1, 0,
				0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10,
						0, 0), 0, 0));
		pnlEAP.add(tfEAPPassword, new GridBagConstraintsCreator(0, 5, 1, 1, 0,
				0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10,
						0, 5), 0, 3));
		pnlEAP.add(lblEapConfirm, new GridBagConstraintsCreator(0, 6, 1, 1, 0,
				0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10,
						10, 0, 0), 0, 0));
		pnlEAP.add(tfEAPConfirm, new GridBagConstraintsCreator(0, 7, 1, 1, 0,
				0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10,
						0, 5), 0, 3));
		btnLeapConfirm.setFocusPainted(false);
		pnlEAP.add(btnLeapConfirm, new GridBagConstraintsCreator(0, 8, 1, 1, 0,
				0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(10, 0,
						5, 10), 0, 0));
		lblEAPSendMsg.setEnabled( false );
		pnlEAP.add( lblEAPSendMsg, new GridBagConstraintsCreator(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, 
		        new Insets( 10, 10, 0, 0 ), 0, 0 ) );
		// WPA Panel
		
		pnlWPA.add( lblWPAName, new GridBagConstraintsCreator( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 10, 20, 0 ), 0, 0 ) );
		pnlWPA.add( lblWPA, new GridBagConstraintsCreator( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
		pnlWPA.add( cbWPA, new GridBagConstraintsCreator( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 10, 0, 5 ), 0, 3 ) );
		pnlWPA.add( lblCipher, new GridBagConstraintsCreator( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 150, 0, 0 ), 0, 0 ) );
		pnlWPA.add( cbCipher, new GridBagConstraintsCreator( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 150, 0, 5 ), 0, 3 ) );
		pnlWPA.add( lblPassPhrase, new GridBagConstraintsCreator( 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
		pnlWPA.add( tfPassPhrase, new GridBagConstraintsCreator( 0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 10, 0, 5 ), 0, 3 ) );
		pnlWPA.add( lblPassPhraseConfirm, new GridBagConstraintsCreator( 0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
		pnlWPA.add( tfPassPhraseConfirm, new GridBagConstraintsCreator( 0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 10, 0, 5 ), 0, 3 ) );
		btnPassPhraseConfirm.setFocusPainted(false);
		pnlWPA.add(btnPassPhraseConfirm, 
				   new GridBagConstraintsCreator(0, 7, 1, 1, 0,0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(10, 0, 5, 10), 0, 0));
		lblWPASendMsg.setEnabled( false );
		pnlWPA.add( lblWPASendMsg, new GridBagConstraintsCreator(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, 
		        new Insets( 10, 10, 0, 0 ), 0, 0 ) );
		
		//Panels for WiFi Certificate tab
		pnlWifiCerts.setLayout(new BoxLayout(pnlWifiCerts, BoxLayout.Y_AXIS));
		pnlCerts = new WiFiCertFiles();
		pnlPtrList = new WiFiPrinterList();
		pnlWifiCerts.add(pnlCerts);
		pnlWifiCerts.add(pnlPtrList);
		
		// set defaults
		setWirelessDefaults();
		// add control of tabs to dialog
		tpWireless.add(pnlConfigure, resources.getTitle("generalTab"));
		tpWireless.add(pnlWEP, resources.getTitle("WEBTab"));
		tpWireless.add(pnlEAP, resources.getTitle("EAPTab"));
		tpWireless.add(pnlWPA, resources.getTitle("WPATab"));
		tpWireless.add(pnlWifiCerts, resources.getTitle("WiFiTab"));
		tpWireless.setSelectedIndex(0); //set tab = General tab
		
		// Restores the full authentication and antenna choice lists after the defaults; readValues
		// narrows them per radio card later.
		resetSettings_Tabs();
		addControl(tpWireless, BorderLayout.CENTER);
		super.enableButton("update", false);
	  
		btnWEPSend.addActionListener(this);
		btnWEPDisable.addActionListener(this);
		btnWEPClear.addActionListener(this);
		btnWEPRead.addActionListener(this);
		btnSendSettings.addActionListener(this);
		btnGetValues.addActionListener(this);
		// Only this layout listens to networkMode, switching between managed and ad hoc field
		// states when the user changes the selection.
		networkMode.addActionListener(this);
		jckMobileIPEnable.addActionListener(this);
		btnMobileIPSend.addActionListener(this);
		btnLeapConfirm.addActionListener(this);
		btnPassPhraseConfirm.addActionListener(this);
	}
	
	/**
	 * WiFiCertFiles
	 * 
	 * Wifi Certificate panel
	 *
	 */
	public final class WiFiCertFiles extends JPanel {
		
		//All User Interface Components for the Certificate Panel
		public JLabel lblEap, lblCAFile, lblCertFile, lblKeyFile;
		public JComboBox eapMode;
		public JTextField txtCAFile, txtCertFile, txtKeyFile;
		public JButton btnBrowseCA, btnBrowseCert, btnBrowseKey;
		/**
		 * Index 0 is EAP-PEAP and index 1 is EAP-TLS; WifiActionThread checks for index 0 to
		 * decide whether only the CA file is needed.
		 */
		String[] eapChoices = new String[] {"EAP-PEAP", "EAP-TLS"};
		
		//Indices for setCertFile()
		private final static int CA_CERT = 0;
		private final static int CLIENT_CERT = 1;
		private final static int KEY_CERT = 2;
		
		public WiFiCertFiles() {
			
			//Wifi Certificate Frame
			setLayout(new GridBagLayout());
			setBorder(BorderFactory.createTitledBorder("WiFi Certificates"));
			buildPanel();
		}
		
		public void buildPanel() {
			
			initComponents();
			addComponents();
		}
		
		public void initComponents() {
			
			//The EAP Mode DropDown choices
			lblEap = new JLabel("EAP Mode");
			eapMode = new JComboBox(eapChoices);

			//Labels for each Certificate Modules
			lblCAFile = new JLabel("Cert Authority(CA)");
			lblCertFile = new JLabel("Client Cert File");
			lblKeyFile = new JLabel("Client Key File");
			
			//Text Fields for the CA, Cert, and Key Files
			txtCAFile = new JTextField(30);
			// Path fields are read-only, so they change only through the Browse buttons and hold
			// either empty text or a chosen file path.
			txtCAFile.setEditable(false);
			txtCertFile = new JTextField(30);
			txtCertFile.setEditable(false);
			txtKeyFile = new JTextField(30);
			txtKeyFile.setEditable(false);
			
			//Buttons to open a File Explorer
			btnBrowseCA = new JButton("Browse");
			// Each Browse button passes its own index to setCertFile, which fills the matching
			// field from the file chooser.
			btnBrowseCA.addActionListener(new ActionListener(){
				
				public void actionPerformed(ActionEvent ae) {
					
					setCertFile(CA_CERT); //0
				}
			});
			btnBrowseCert = new JButton("Browse");
			btnBrowseCert.addActionListener(new ActionListener(){
				
				public void actionPerformed(ActionEvent ae) {
					
					setCertFile(CLIENT_CERT); //1
				}
			});
			btnBrowseKey = new JButton("Browse");
			btnBrowseKey.addActionListener(new ActionListener(){
				
				public void actionPerformed(ActionEvent ae) {
					
					setCertFile(KEY_CERT); //2
				}
			});
			
			//ActionListener for EAP Mode = ComboBox selection
			eapMode.addActionListener( new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					
					// PEAP (index 0) disables the client cert and key rows, since only the CA file
					// is used in that mode; TLS enables them. Because initComponents selects index
					// 0 after attaching this listener, and JComboBox notifies action listeners on
					// every setSelectedIndex call, the PEAP state applies from the start.
					JComboBox temp = (JComboBox) ae.getSource();
					
					//EAP-PEAP
					if(temp.getSelectedIndex() == 0) {
						btnBrowseCert.setEnabled(false);
						txtCertFile.setEnabled(false);
						btnBrowseKey.setEnabled(false);
						txtKeyFile.setEnabled(false);
					}
					//EAP-TLS
					else {
						btnBrowseCert.setEnabled(true);
						txtCertFile.setEnabled(true);
						btnBrowseKey.setEnabled(true);
						txtKeyFile.setEnabled(true);
					}
				}
			});
			
			//Default EAP Mode = EAP-PEAP
			eapMode.setSelectedIndex(0);
		}
		
		/**
		 * setCertFile()
		 * 
		 * Opens a File Explorer for the user to select the appropriate file and set it to the 
		 * desired Certificate Text Field
		 * 
		 * @param certType: Which type of Cert File.
		 * 					1.) CA = CA_CERT (0)
		 * 					2.) Client = CLIENT_CERT (1)
		 * 					3.) Key = KEY_CERT (2)
		 */
		public void setCertFile(int certType) {
			
			// The chooser opens in the working directory; a cancelled or closed chooser yields an
			// empty path, which leaves the target field unchanged.
			String filePath, fileName, rootDir;
			
			//Get Root Directory
			rootDir = System.getProperty("user.dir");
			
			JFileChooser chooser = new JFileChooser(rootDir);
			// showOpenDialog blocks until the user closes the chooser; it is parented to this
			// panel so it opens over the dialog.
			int returnValue = chooser.showOpenDialog(WiFiCertFiles.this);
			
			if(returnValue == JFileChooser.APPROVE_OPTION) { //Successfully Selects a file
				
				filePath = chooser.getSelectedFile().toString();
				fileName = chooser.getSelectedFile().getName();
			}
			else {
				
				filePath = "";
				fileName = "";
			}
				
			if(!filePath.equals("")) { //A file was selected

				// certType 0, 1 and 2 select the CA, client and key fields; any other value is
				// ignored.
				switch(certType) { 
				
				//CA Certificate Text Field
				case CA_CERT:
					
					txtCAFile.setText(filePath);
					break;
				
				//Client Certificate Text Field
				case CLIENT_CERT:
					
					txtCertFile.setText(filePath);
					break;
					
				//Key Certificate Text Field
				case KEY_CERT:
					
					txtKeyFile.setText(filePath);
					break;
					
				default:
					break;
				}
			}
		}
		
		//Add components to the WiFi Certificates Panel
		public void addComponents() {
			
			//EAP Mode Row
			add(lblEap, new GridBagConstraintsCreator(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
			// The eapMode combo shares cell (0,0) with its label, offset 80 pixels; path fields
			// use a 120-pixel offset, and the Browse buttons sit in column 1, whose weight 2 takes
			// most spare width.
			add(eapMode, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 80, 0, 0), 0, 0));
			
			//CA Certificate Row
			add(lblCAFile, new GridBagConstraintsCreator(0, 1, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
			add(txtCAFile, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 120, 0, 0), 0, 0));
			add(btnBrowseCA, new GridBagConstraintsCreator(1, 1, 1, 1, 2, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
			
			//Client Certificate Row
			add(lblCertFile, new GridBagConstraintsCreator(0, 2, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
			add(txtCertFile, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 120, 0, 0), 0, 0));
			add(btnBrowseCert, new GridBagConstraintsCreator(1, 2, 1, 1, 2, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
			
			//Key Certificate Row
			add(lblKeyFile, new GridBagConstraintsCreator(0, 3, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
			add(txtKeyFile, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 120, 0, 0), 0, 0));
			add(btnBrowseKey, new GridBagConstraintsCreator(1, 3, 1, 1, 2, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
		}
	}
	
	/**
	 * WifiPrinter
	 * 
	 * Saves all relative information for each Wifi Printer
	 *
	 */
	public class WifiPrinter {
		
		/**
		 * Properties of the row's printer; WifiDownloadThread takes the IP address and telnet root
		 * password from it.
		 */
		public PrinterProperties wifiProps;
		/**
		 * printerName is the Printer column text, built by addWifiPtrs as the name plus the IP in
		 * parentheses; printerStatus is the Status column, starting at Idle.
		 */
		public String printerName, printerStatus;
		/**
		 * True from just before a download thread starts until that thread finishes; read and
		 * written only inside THREAD_LOCK.
		 */
		public boolean isDownloading;
		
		//Thread Lock
		public final Object THREAD_LOCK = new Object();
		
		public WifiPrinter(PrinterProperties ptr) {
			
			wifiProps = ptr;
			printerName = "";
			printerStatus = "Idle";
			isDownloading = false;
		}
	}
	
	/**
	 * WifiTableModel
	 * 
	 * Table Model for the Wifi Printer List
	 *
	 */
	public class WifiTableModel extends AbstractTableModel {

		//Column selections
		private static final int PRINTER_COL = 0;
		private static final int STATUS_COL = 1;
		
		/**
		 * Column order matches PRINTER_COL and STATUS_COL as used by getValueAt and setValueAt.
		 */
		private final String[] columnNames = {"Printer", "Status"};
		
		//List of Wifi Printers
		public List<WifiPrinter> wifiPtrs;
		
		public WifiTableModel() {
			
			// The list is public and edited directly by WifiActionThread, which then calls
			// fireTableDataChanged itself.
			wifiPtrs = new ArrayList<WifiPrinter>();
		}
		
		//***** AbstractTableModel Methods *****
		public String getColumnName(int col) {
			return columnNames[col];
		}
		
		public int getRowCount() {
			return wifiPtrs.size();
		}
		
		public int getColumnCount() {
			return columnNames.length;
		}
		
		public Object getValueAt(int row, int col) {
			
			// Column 0 returns the name, column 1 the status, and any other column null.
			WifiPrinter wifiRow = wifiPtrs.get(row); //Get row attributes (WifiPrinter)
			
			//Get the value of a column
			switch(col) {
			
			//Printer Name (IP)
			case PRINTER_COL:
				return wifiRow.printerName;
				
			//Printer's Status
			case STATUS_COL:
				return wifiRow.printerStatus;
				
			default:
				return null;
			}
		}
		
		public void setValueAt(Object value, int row, int col) {
			
			//Set the value of a column
			switch(col) {
			
			//Printer Name (IP)
			case PRINTER_COL:
				wifiPtrs.get(row).printerName = value.toString();
				break;
				
			//Printer's Status
			case STATUS_COL:
				wifiPtrs.get(row).printerStatus = value.toString();
				break;
				
			default:
				break;
			}
			// Fires a full data change rather than a single-cell update, so the table redraws all
			// rows.
			fireTableDataChanged();
		}
		
		public Class getColumnClass(int c) {
			// Uses the class of row 0's value, which is String for both columns.
			return getValueAt(0, c).getClass();
		}
		
		public boolean isCellEditable(int row, int col) {
			// No cell is editable, so setValueAt is reached only by direct calls.
			return false;
		}
	}
	
	/**
	 * WiFiPrinterList
	 * 
	 * Shows the list of Printers that will be setup for wireless connectivity
	 *
	 */
	public final class WiFiPrinterList extends JPanel {
		
		//All Panels for Printer List
		public JButton btnAddPtr, btnRemovePtr, btnClearPtrs, btnStart;
		public JScrollPane scrollPane;
		public WifiTableModel wifiModel;
		public JTable wifiPtrTable;
		public WifiTable tbl;
		public ButtonPanel btnPnl;
		
		public WiFiPrinterList() {
			
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			setBorder(BorderFactory.createTitledBorder("WiFi Printers List"));
			buildPanel();
		}
		
		//Build Wifi Printer List Panel
		public void buildPanel() {
			
			// WifiTable's constructor assigns wifiModel, wifiPtrTable and scrollPane on this
			// panel; the button listeners read those fields when clicked.
			tbl = new WifiTable();
			btnPnl = new ButtonPanel();
			
			add(tbl);
			add(btnPnl);
		}
		
		/**
		 * WifiTable
		 * Contains the Wifi Printer List
		 */
		public class WifiTable extends JPanel {
			
			public WifiTable() {

				setLayout(new FlowLayout());
				wifiModel = new WifiTableModel();
				wifiPtrTable = new JTable(wifiModel);
				// The table fills the scroll pane's height even with no rows, and column
				// reordering is off so view columns stay in model order.
				wifiPtrTable.setFillsViewportHeight( true );
				wifiPtrTable.getTableHeader().setReorderingAllowed(false);
				scrollPane = new JScrollPane(wifiPtrTable);
				scrollPane.setPreferredSize(new Dimension(500, 160));
				
				add(scrollPane);
			}
		}
		
		/**
		 * Button Panel
		 * 
		 * Different button modules for managing the printer list and downloading cert files
		 *
		 */
		public class ButtonPanel extends JPanel {
			
			public ButtonPanel() {
				
				//Buttons or Wifi Printer List
				setLayout( new FlowLayout() );
				btnAddPtr = new JButton("Add");
				btnAddPtr.addActionListener( new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						
						// Each button starts a new WifiActionThread, so list edits, file
						// generation and download launching run off the event thread; the thread
						// performs the named action once and ends.
						WifiActionThread wifi = new WifiActionThread("addWifiPtrs", wifiPtrTable, wifiModel);
						wifi.start();
					}
				});
				btnRemovePtr = new JButton("Remove");
				btnRemovePtr.addActionListener( new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						
						WifiActionThread wifi = new WifiActionThread("removeWifiPtr", wifiPtrTable, wifiModel);
						wifi.start();
					}
				});
				btnClearPtrs = new JButton("Clear");
				btnClearPtrs.addActionListener( new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						
						WifiActionThread wifi = new WifiActionThread("clearWifiPtrs", wifiPtrTable, wifiModel);
						wifi.start();
					}
				});
				btnStart = new JButton("Start");
				btnStart.addActionListener( new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						
						WifiActionThread wifi = new WifiActionThread("startDownload", wifiPtrTable, wifiModel);
						wifi.start();
					}
				});
				
				add(btnAddPtr);
				add(btnRemovePtr);
				add(btnClearPtrs);
				add(btnStart);
			}
		}
	}
	
	
	/**
	 * WifiDownloadThread
	 * 
	 * This thread will upload the designated Wireless Certificate file(s) to each printer and set
	 * it to their respective files.
	 */
	public class WifiDownloadThread extends Thread {
		
		public WifiPrinter ptr;
		public WifiTableModel tableModel;
		public String ptxFileName;
		/**
		 * Set by isPrinterOnline or by a failed step; when still false at the end, run writes the
		 * success status.
		 */
		public boolean isFailSetup;
		/**
		 * Connection to port 9100 opened by isOpenSocket and then used and closed by
		 * uploadCertFile.
		 */
		public Socket socket;
		public OutputStream os;
		
		public WifiDownloadThread(WifiPrinter wifiPtr, WifiTableModel model, String fileName) {
			
			ptr = wifiPtr;
			tableModel = model;
			isFailSetup = false;
			ptxFileName = fileName;
		}
		
		@Override
		public void run() {
			
			// Steps run in order: check that the printer reports an online interface, send the PTX
			// file, reset over telnet, then wait for it to answer again. A failed step sets a
			// failure status and skips the rest.
			if(isPrinterOnline()) { //Check if we can read the printer signal
				
				if(uploadCertFile()) { //Upload the PTX File over port 9100
					
					setStatus("Printer rebooting, please wait");
						
					//Reset the Printer through Telnet
					sendTelnetCmd("reset", ptr.wifiProps.getIpAddress(), "root", ptr.wifiProps.getTelnetRootPassword());
						
					//See if the printer has finished rebooting, 5 min timeout
					if(!waitForPrinterReboot(ptr.wifiProps.getIpAddress(), "root", ptr.wifiProps.getTelnetRootPassword())) {
						
						// The result of the reset command is not checked; only the reboot wait
						// decides whether this stage succeeds.
						setStatus("Timeout: Reboot status unknown");
						isFailSetup = true;
					}
				}
				else {
					setStatus("Download Fail: Cert upload failed");
					isFailSetup = true;
				}
			}
			else {
				// No isFailSetup assignment is needed here because isPrinterOnline already set it
				// when returning false, which keeps the final block from writing the success
				// status.
				setStatus("Download Fail: Printer is offline");
			}
			
			//Release THREAD LOCK
			synchronized(ptr.THREAD_LOCK) {
				
				//Mark the printer that it is done downloading
				ptr.isDownloading = false;
				
				// Clearing isDownloading under the same lock that launchDownload used to set it
				// lets isActivePtrThreads see this printer as idle again; the success status is
				// written only if no step failed.
				if(!isFailSetup) { //Download was a success
					setStatus("Download Success: Cert loaded");
				}
			}
		}
		
		/**
		 * Polls for up to five minutes in one-second pauses, querying status only when the
		 * remaining time is a multiple of 20 seconds: at 280, 260 down to 20 and 0 seconds left,
		 * 15 queries in all. Any reply containing offline or online counts as rebooted, since
		 * either means the printer answered.
		 */
		public boolean waitForPrinterReboot(String ip, String user, String pass) {
			
			boolean isPrinterRebooted = false;
			int timeout = 300_000; //5 min timeout
			String lpResponse;
			LpStat lpStatus = new LpStat();
			
			while(!isPrinterRebooted && timeout > 0) {
				
				//Wait a second before trying again
				PpmUtils.pause(1000);
				// The decrement happens before the modulo test, so the first query comes after 20
				// seconds and the last one when the time left reaches 0.
				timeout -= 1000;
				
				//Query the printer status every 20 seconds
				if(timeout % 20_000 == 0) {
					
					// Each poll is followed by closeTelnetSession below, whether or not the reply
					// shows the printer is back.
					lpResponse = lpStatus.getPrinterStatus(ip, user, pass);
					
					//Read response
					if(lpResponse.contains("offline") || lpResponse.contains("online"))
						isPrinterRebooted = true;
					
					
					//Close Telnet
					lpStatus.closeTelnetSession();
				}
			}
			return isPrinterRebooted;
		}
		
		/**
		 * Logs in, sends one command and closes the session; returns false if login fails or any
		 * exception is thrown, which is swallowed.
		 */
		public boolean sendTelnetCmd(String cmd, String ip, String user, String pass) {
			
			boolean isCmdSent = false;
			
			Telnet telnetSession = new Telnet();
			
			try {
				//Connect to printer's telnet then disconnect
				if(telnetSession.init(ip, user, pass)) {
					
					//Send command then turn off just in case
					telnetSession.sendCommand(cmd);
					telnetSession.closeTelnetSession();
					
					isCmdSent = true;
				}
			} catch(Exception e) {
			}
			return isCmdSent;
		}
		
		/**
		 * Reads the PTX file into a byte array sized by File.length and writes it to the open
		 * socket in one call, then closes output, input and socket. Returns false when no socket
		 * opens or an IOException occurs; the exception is only printed.
		 */
		public boolean uploadCertFile() {
			
			boolean isSentFile = false;
			String ip = ptr.wifiProps.getIpAddress();
			
			try {
				
				//Prepare the file to be sent over port 9100
				File file = new File(ptxFileName);
				byte[] fileBlock = new byte[(int) file.length()];
				
				//Make sure we get an open socket first
				if(isOpenSocket(ip)) {
					
					os = socket.getOutputStream();
					
					//Prepare the stream to send the file data to
					InputStream is = new FileInputStream(file);
					is.read(fileBlock);
					os.write(fileBlock);
					os.flush();
					
					//Close out these streams
					os.close();
					is.close();
					
					socket.close();
					
					isSentFile = true;
				}
			} catch(IOException ioe) {
				System.out.println(ioe);
			}
			return isSentFile;
		}
		
		/**
		 * Tries to connect to port 9100 up to five times, pausing 2.5 seconds after every failure
		 * including the last, so an unreachable printer costs five attempts plus 12.5 seconds of
		 * pauses. On success the socket is left in the socket field for uploadCertFile.
		 */
		public boolean isOpenSocket(String ip) {
			
			boolean isOpened = false;
			int numOfRetries = 5;
			
			while(numOfRetries != 0 && !isOpened) {
				
				try {
					
					// Port 9100 is the usual raw TCP printing port.
					socket = new Socket(ip, 9100);
					isOpened = true;
				} catch(IOException ioe) {
					System.out.println("Socket exception: " + ioe.toString());
				} finally {
					
					//Try again, only if we didn't get an open socket
					if(!isOpened) {
						
						numOfRetries--;
						
						//Wait for 2.5 secs before trying again
						PpmUtils.pause(2500);
					}
				}
			}
			return isOpened;
		}
		
		/**
		 * Queries the printer status up to ten times back to back with no pause, stopping at the
		 * first reply containing interface. The first line of that reply containing interface
		 * decides the result; ten unmatched replies mark the setup as failed.
		 */
		public boolean isPrinterOnline() {
			
			boolean isOnline = false;
			boolean isPtrResponse = false;
			int retryCount = 0;
			
			String[] split; //For splitting the string array
			String response, intfcStr = "";
			String rootPass = ptr.wifiProps.getTelnetRootPassword();
			String ipAddr = ptr.wifiProps.getIpAddress();
			
			LpStat ptrStatus = new LpStat();
			
			// Sets the sending status first so the row changes as soon as the thread begins.
			setStatus("Sending file, please wait.");
			
			do {
				
				//After 10 tries, we should have a response back
				//or else the printer is offline
				response = ptrStatus.getPrinterStatus(ipAddr, "root", rootPass);
				
				// An empty reply or one without the word interface counts as no answer and leads
				// to another query.
				if(!response.equals("") && response.contains("interface")) {
					isPtrResponse = true;
					break;
				}
				
				retryCount++;
			} while(retryCount != 10);
			
			if(isPtrResponse) { //Check if printer is offline or online
				
				// Splits on LF or CRLF so replies with either line ending are scanned line by
				// line.
				split = response.split("\\r?\\n");
				
				for(String line : split) {
					
					if(line.contains("interface")) {
						
						intfcStr = line;
						break;
					}
				}
				
				// Example: if that line contains online the result is true; a line containing only
				// offline gives false, because offline does not contain the substring online.
				if(intfcStr.contains("online"))
					isOnline = true;
				else
					isFailSetup = true; //Printer is offline
			}
			else
				isFailSetup = true; //Printer did not respond in time
			
			return isOnline;
		}
		
		/**
		 * Writes the row's status directly and fires a full table refresh; does nothing when no
		 * model was given.
		 */
		public void setStatus(String status) {
			
			if(tableModel != null) {
				
				ptr.printerStatus = status;
				tableModel.fireTableDataChanged();
			}
		}
	}
	
	/**
	 * WifiActionThread
	 * 
	 * Used for accessing the Printer List and handling in which manner do we download the
	 * PTX setup file to each or individual Printer(s)
	 */
	public class WifiActionThread extends Thread {
		
		/**
		 * Action name from the button: addWifiPtrs, removeWifiPtr, clearWifiPtrs or startDownload;
		 * any other name does nothing.
		 */
		private final String action;
		private final JTable ptrTable;
		private final WifiTableModel tblModel;
		
		//Program is active?
		private boolean active = true;
		
		//Set when the PTX file could not be created
		private boolean isPtxFileFailed = false;
		
		/**
		 * Paths copied from the certificate fields by verifyCertFiles and then read by the two
		 * create methods.
		 */
		public String caFile;
		public String certFile;
		public String keyFile;
		
		/**
		 * Relative name, so the setup file is written to and read from the process working
		 * directory; every download thread of a launch reads this same file.
		 */
		public static final String PTX_FILE_NAME = "wificert.ptx";
		/**
		 * Pieces of the PTX blocks. A head block is three CRLF-ended lines: !PTX_SETUP, then
		 * FILE_IO-CAPTURE; followed by the quoted file name and "Cert", then PTX_END. Example for
		 * the CA file: !PTX_SETUP / FILE_IO-CAPTURE;"cert1";"Cert" / PTX_END.
		 */
		public static final String PTX_SETUP = "!PTX_SETUP\r\n";
		public static final String PTX_END = "PTX_END\r\n";
		public static final String FILE_IO_CAP = "FILE_IO-CAPTURE;";
		public static final String NIC_CERTSET = "NIC_CERTSET\r\n";
		/**
		 * A quoted empty name followed by a dot; buildTail places it after FILE_IO-CAPTURE; in
		 * every tail block.
		 */
		public static final String EOF = "\"\".\r\n"; 
		public static final String CERT_STR = "\"Cert\"\r\n";
		public static final String CERT_ONE = "\"cert1\";";
		public static final String CERT_TWO = "\"cert2\";";
		public static final String CERT_THREE = "\"cert3\";";
		
		//Indices for this class
		public final int PTX_CA_CERT = 0;
		public final int PTX_CLIENT_CERT = 1;
		public final int PTX_KEY_FILE = 2;
		
		public WifiActionThread(String name, JTable tbl, WifiTableModel mdl) {
			
			action = name;
			ptrTable = tbl;
			tblModel = mdl;
		}
		
		//Terminates the thread
		public void terminate() {
			
			active = false;
		}
		
		/**
		 * Runs once: terminate at the end of the first pass clears active, so the while loop exits
		 * after one action.
		 */
		@Override
		public void run() {
			
			while(active) { //Loop until terminate() has been called
				
				//Select an Action to Commit
				if(action.equals("addWifiPtrs"))
					addWifiPtrs();
				
				else if(action.equals("removeWifiPtr"))
					removeWifiPtrs();
				
				else if(action.equals("clearWifiPtrs"))
					clearWifiPtrs();
				
				else if(action.equals("startDownload"))
					startDownload();
				
				terminate();
			}
		}
		
		//Add printer(s) to Printer List Table
		public void addWifiPtrs() {
			
			// Refuses while any download runs, so the table rows are not changed while download
			// threads are updating their statuses.
			if(isActivePtrThreads()) //Don't modify Wifi List while threads are running
				return;
			
			PrinterTree select;
			// Copies the printer tree's current selections from getSelections(2) into a new list
			// that checkForDuplicates clones and trims.
			ArrayList<PrinterTree> selectList = new ArrayList<PrinterTree>(pdb.getSelections(2));
			// Filtering happens before rows are built, so pressing Add twice with the same
			// selection adds each printer only once.
			ArrayList<PrinterTree> revisedList = checkForDuplicates(selectList);
			
			//Take the PrinterTree nodes and put them in the Wifi Printer List table
			for(int i = 0; i < revisedList.size(); i++) {
				
				select = revisedList.get(i);
				
				WifiPrinter ptr = new WifiPrinter(select.getPrinterProperties());
				// Example: a printer named Lab with address A is listed as Lab (A).
				ptr.printerName = select.getPrinterName() + " (" + select.getIpAddress() + ")";
				tblModel.wifiPtrs.add(ptr);
			}
			tblModel.fireTableDataChanged();
		}
		
		//Remove selected printer(s) from Table
		public void removeWifiPtrs() {
			
			if(isActivePtrThreads()) //Don't modify Wifi List while threads are running
				return;
			
			//Remove selection(s) from the Wifi List Printer Table
			int[] rows = ptrTable.getSelectedRows();
			int removeCount = 0;
			
			for(int i = 0; i < rows.length; i++) {
				
				tblModel.wifiPtrs.remove(rows[i] - removeCount);
				removeCount++;
			}
			tblModel.fireTableDataChanged();
		}
		
		//Purges the whole Wifi Printer List
		public void clearWifiPtrs() {
			
			if(isActivePtrThreads()) //Don't modify Wifi List while threads are running
				return;
			
			tblModel.wifiPtrs.clear();
			tblModel.fireTableDataChanged();
		}
		
		//Start downloading the setup Ptx file to all printer(s)
		public void startDownload() {
			
			// Checks run in order: non-empty list, no running downloads, required certificate
			// paths filled, setup file written; only then are threads launched. Each failed check
			// returns without starting any thread.
			if(tblModel.wifiPtrs.isEmpty()) { //No printers were selected
				
				JOptionPane.showMessageDialog(null,
						"No printers selected",
						"Printer List",
						JOptionPane.ERROR_MESSAGE);
				
				return;
			}
			
			if(isActivePtrThreads()) //Don't modify Wifi List while threads are running
				return;
			
			//Check if the user selected cert files
			if(!verifyCertFiles())
				return;
			
			//Create the PTX File (one for both CA cert only or CA, Client, Key Certs)
			generatePtxSetupFile();
			
			// isPtxFileFailed belongs to this thread object, so it starts false for each Start
			// press and reflects only this generation of the file.
			if(isPtxFileFailed) { //The PTX file could not be created
				
				JOptionPane.showMessageDialog(null,
						"The certificate setup file could not be created",
						"Printer List",
						JOptionPane.ERROR_MESSAGE);
				
				return;
			}
			
			//Launch Threads for the downloads
			launchDownload();
		}
		
		//When creating a PTX file for only a CA cert
		public void createCACertFile() {
			
			// Writes one head block naming cert1, every line of the CA file ending in CRLF, then
			// the final tail that adds the NIC_CERTSET block. readLine drops the source line
			// endings, so LF, CR and CRLF files all come out as CRLF; text is encoded in the
			// platform default charset.
			byte[] fileContents;
			byte[] CRLF = new byte[2];
			CRLF[0] = 0x0D; //Carriage return
			CRLF[1] = 0x0A; //Line Feed
			
			String line;
			
			try {
				
				File writeFile = new File(PTX_FILE_NAME); //Create a new PTX file to work with
				File readFile = new File(caFile);
				// FileOutputStream creates the file or truncates one left by an earlier run.
				OutputStream os = new FileOutputStream(writeFile);
				
				//Read each line from the CA Cert File and write to PTX file
				BufferedReader br = new BufferedReader( new FileReader(readFile));
				
				//Write leading PTX block Header
				fileContents = buildHead(PTX_CA_CERT);
				os.write(fileContents);
				
				//Begin reading the cert file line by line
				while((line = br.readLine()) != null) {
					
					os.write(line.getBytes());
					os.write(CRLF); //Go to next line
				}
				
				//Write trailing PTX block Tail
				fileContents = buildTail(true);
				os.write(fileContents);
				os.flush();
				
				os.close();
				br.close();
			}
			catch(IOException ioe) {
				// Any read or write failure sets the flag that startDownload checks, so it shows
				// an error and launches nothing.
				isPtxFileFailed = true;
				System.out.println("createCACertFile: " + ioe.toString());
			}
		}
		
		//Generate block header for the PTX file
		public byte[] buildHead(int fileType) {
			
			// Index 0, 1 and 2 map to cert1, cert2 and cert3; any other index uses the plain name
			// certificate, without the quotes and semicolon the other names carry.
			String fileName;
			
			//Which file is being written
			switch(fileType) {
			
			case PTX_CA_CERT:
				fileName = CERT_ONE; //cert1
				break;
				
			case PTX_CLIENT_CERT:
				fileName = CERT_TWO; //cert2
				break;
				
			case PTX_KEY_FILE:
				fileName = CERT_THREE; //cert3
				break;
				
			default:
				fileName = "certificate";
				break;
			}
			
			// Example for index 1: !PTX_SETUP / FILE_IO-CAPTURE;"cert2";"Cert" / PTX_END, each
			// line ending in CRLF.
			String strHead = PTX_SETUP + FILE_IO_CAP
					         + fileName + CERT_STR + PTX_END;
			return strHead.getBytes();
		}
		
		//Generate block tail for the PTX file
		public byte[] buildTail(boolean isEOF) {
			
			// Every tail holds the EOF capture block; the final one (isEOF true) adds a second
			// block holding NIC_CERTSET, so NIC_CERTSET appears once per setup file, after the
			// last certificate.
			String strTail;
			
			//End Of File or creating a block just to separate files
			if(isEOF)
				strTail = PTX_SETUP + FILE_IO_CAP + EOF + PTX_END + PTX_SETUP + NIC_CERTSET + PTX_END; //EOF
			else
				strTail = PTX_SETUP + FILE_IO_CAP + EOF + PTX_END; //Continue writing more files
			
			return strTail.getBytes();
		}
		
		/**
		 * createCertFile
		 * 
		 * Creates a PTX file where it the first block contains the CA Cert,
		 * the second block contains the Client Cert, and final block contains the
		 * Key file data
		 */
		public void createCertFile() {
			
			// Writes the CA, client and key files in that order, each as head, CRLF-terminated
			// lines and tail. Only the third block gets the final tail with NIC_CERTSET; the first
			// two get the plain separating tail.
			byte[] fileContents;
			byte[] CRLF = new byte[2];
			CRLF[0] = 0x0D; //Carriage return
			CRLF[1] = 0x0A; //Line Feed
			
			String line;
			
			String[] certArr = new String[3];
			certArr[0] = caFile;
			certArr[1] = certFile;
			certArr[2] = keyFile;
			
			int[] typeArr = new int[3];
			typeArr[0] = PTX_CA_CERT;
			typeArr[1] = PTX_CLIENT_CERT;
			typeArr[2] = PTX_KEY_FILE;
			
			try {
				
				File writeFile = new File(PTX_FILE_NAME);
				OutputStream os = new FileOutputStream(writeFile);
				
				// A failure on any of the three files leaves the loop and flags the whole setup
				// file as failed.
				for(int i = 0; i < certArr.length; i++) {
					
					//Read each line from the cert file and write to PTX file
					File readFile = new File(certArr[i]);
					BufferedReader br = new BufferedReader( new FileReader(readFile));
					
					fileContents = buildHead(typeArr[i]);
					os.write(fileContents);
					
					//Begin reading the cert file line by line
					while((line = br.readLine()) != null) {
						
						os.write(line.getBytes());
						os.write(CRLF); //Go to next line
					}
					
					// i == 2 is the key file, the last of the three blocks.
					fileContents = buildTail(i == 2);
					os.write(fileContents);
					
					br.close();
				}
				os.flush();
				os.close();
			}
			catch(IOException ioe) {
				isPtxFileFailed = true;
				System.out.println("createCertFile: " + ioe.toString());
			}
		}
		
		//Based on the desired EAP Mode, generate the correct setup file by choosing the
		//the appropriate method
		public void generatePtxSetupFile() {
			
			// Index 0 (EAP-PEAP) writes only the CA block; index 1 (EAP-TLS) writes all three.
			if(pnlCerts.eapMode.getSelectedIndex() == 0) //Only create a PTX File containing just the CA Cert
				createCACertFile();
			else //Create a file that has all three types of certs
				createCertFile();
		}
		
		//Launches each Wireless Printer Download Thread in an order based on the Printer
		//List from the Table Model
		public void launchDownload() {
			
			// Starts one thread per row at once, so downloads to all listed printers run in
			// parallel, each reading the same setup file.
			WifiDownloadThread wifi;
			WifiPrinter ptr;
			
			for(int i = 0; i < tblModel.wifiPtrs.size(); i++) {
				
				ptr = tblModel.wifiPtrs.get(i);
				wifi = new WifiDownloadThread(ptr, tblModel, PTX_FILE_NAME);
					
					//Lock this printer to setup
					synchronized(ptr.THREAD_LOCK) {
							
						// isDownloading is set under the printer's lock before start, so
						// isActivePtrThreads sees the printer as busy from the moment its thread
						// exists until that thread clears the flag.
						ptr.isDownloading = true;
						wifi.start();
					}
			}
		}
		//Verify that all File Paths were set in the requisite Text Field(s)
		public boolean verifyCertFiles() {
			
			//Get the file paths for the certificates
			caFile = pnlCerts.txtCAFile.getText();
			// Reads all three paths, resets the backgrounds to white, then colors each required
			// empty field red. PEAP requires only the CA path; TLS requires all three and marks
			// every empty one before returning false.
			certFile = pnlCerts.txtCertFile.getText();
			keyFile = pnlCerts.txtKeyFile.getText();
			
			//Set all fields to white, from previous errors
			pnlCerts.txtCAFile.setBackground(Color.WHITE);
			pnlCerts.txtCertFile.setBackground(Color.WHITE);
			pnlCerts.txtKeyFile.setBackground(Color.WHITE);
			
			//EAP-PEAP Mode, only CA Certificate needs to be set
			if(pnlCerts.eapMode.getSelectedIndex() == 0) {
				if(caFile.isEmpty()) {
					pnlCerts.txtCAFile.setBackground(new Color(250, 107, 107));
					return false;
				}
			}
			else { //Check the other text fields
				
				if(caFile.isEmpty() || certFile.isEmpty() || keyFile.isEmpty()) {
					
					//If we have a CA Certificate Text Field and it is empty
					if(caFile.isEmpty())
						pnlCerts.txtCAFile.setBackground(new Color(250, 107, 107));
					
					//If we have a Cert Certificate Text Field and it is empty
					if(certFile.isEmpty())
						pnlCerts.txtCertFile.setBackground(new Color(250, 107, 107));
					
					//If we have a Key Certificate Text Field and it is empty
					if(keyFile.isEmpty())
						pnlCerts.txtKeyFile.setBackground(new Color(250, 107, 107));
					
					return false;
				}
			}
			return true;
		}
		
		//Checks to see if any WifiDownloadThread are running
		public boolean isActivePtrThreads() {
			
			// Takes each printer's lock in turn and stops at the first printer still downloading.
			boolean isActiveThread = false;
			
			//Check whether any printer is downloading
			for(WifiPrinter ptr : tblModel.wifiPtrs) {
			
				synchronized(ptr.THREAD_LOCK) {
					
					if(ptr.isDownloading) {
						
						isActiveThread = true;
						break;
					}
				}
			}
			return isActiveThread;
		}
		
		//Removes any redundant printers that were selected on the Printer Tree
		//By checking for matches via the IP address of the Wifi Printer List
		public ArrayList<PrinterTree> checkForDuplicates(ArrayList<PrinterTree> ptrList) {
			
			//Do not modify the Printer Tree, by only cloning the list
			ArrayList<PrinterTree> revList = (ArrayList<PrinterTree>) ptrList.clone();
			PrinterTree select;
			PrinterProperties listed;
			
			// Drops every selected printer whose IP address equals that of a printer already in
			// the table, working on a shallow clone so the caller's list is untouched. Selected
			// printers are compared only with table rows, not with each other.
			for(int i = 0; i < ptrList.size(); i++) {
				
				//PrinterTree node get from selected printers
				select = ptrList.get(i);
				
				//Check if the selected node ip exists in the printers list
				for(WifiPrinter ptr : tblModel.wifiPtrs) {
					
					//Wifi Printer Table get printer
					listed = ptr.wifiProps;
					
					//Check if any duplicates exists
					if(select.getIpAddress().equals(listed.getIpAddress())) {
						
						revList.remove(select);
						break; //Exit Wifi List
					}
				}
			}
			return revList;
		}
	}

	public String getSSID() {
		return SSID.getText();
	}

	public void setSSID(String text) {
		SSID.setText(text);
	}

	public void setWEPEnabled(boolean enabled) {
		// Stores the state as the text Enabled or Disabled; getWEPEnabled compares against that
		// same text, so both must change together.
		if (enabled) {
			WEPEncryption = "Enabled";
		} else {
			WEPEncryption = "Disabled";
		}
		encryption.setText(WEPEncryption);
	}

	public boolean getWEPEnabled() {
		return (WEPEncryption.equals("Enabled"));
	}

	public String getIpAddress() {
		return pp.getIpAddress();
	}

	public void getKeySelection() {
		return;
	}

	/**
	 * clear the wep keys in the UI
	 */
	private void clearWEPKeys() {
		// Empties the four key fields and also resets key indices 0 to 3 to empty Hex on the
		// properties that the global printer database finds for this dialog's IP address.
		this.jtfKey1.setText("");
		this.jtfKey2.setText("");
		this.jtfKey3.setText("");
		this.jtfKey4.setText("");
		for (int i = 0; i < 4; i++) {
			(ProductFrame.getPdb()
					.findPrinterProperties(getIpAddress())).setWEPKey(i, "",
					"Hex");
		}
	}

	/**
	 * Check for entered keys
	 * 
	 * @param key
	 *            number to check (1-4)
	 * @return true if found entry
	 */
	private boolean checkForEntries(int key) {

		// Any number outside 1 to 4 reads key 1's field.
		String keyData = "";
		boolean found = true;
		switch (key) {
		case 1:
			keyData = this.jtfKey1.getText();
			break;
		case 2:
			keyData = this.jtfKey2.getText();
			break;
		case 3:
			keyData = this.jtfKey3.getText();
			break;
		case 4:
			keyData = this.jtfKey4.getText();
			break;
		default:
			keyData = this.jtfKey1.getText();
			break;
		}
		// ignore empties and status texts
		if (keyData.equals("") || (keyData.indexOf("WEP key") >= 0) || (keyData.equals(WEPEncryptionDisabledStr))) {
			// Status texts from setWEPValues contain WEP key, and the disabled text is matched
			// exactly, so read-back placeholders count as no entry.
			found = false;
		}
		return found;
	}

	/**
	 * check the key values for keys 1-4
	 * 
	 * @param keyNumber
	 *            1-4
	 * 
	 * @return true if key state is valid (add key data to pp)
	 */
	private boolean checkKeyContents(int keyNumber) throws WEPKeysException {
		// Validates one key field and, if valid, writes it into pp at index keyNumber - 1, so key
		// 1 is index 0. An empty or placeholder field stores an empty Hex key and counts as valid;
		// any other value must match its format or a WEPKeysException is thrown.
		boolean valid = false;
		String keyData = "";
		switch (keyNumber) {
		case 1:
			keyData = this.jtfKey1.getText();
			if (checkForEntries(keyNumber)) {
				if (this.bgKey1Selection.getSelection().getActionCommand()
						.equals("Ascii")) {
					// must be 5 or 13 chars in length
					if (!((keyData.length() == 5) ^ (keyData.length() == 13))) {
						// Only one of the two length tests can be true, so the XOR acts as OR: 5
						// or 13 characters pass, while any other length, for example 7, throws
						// Ascii Length Error Length=7.
						throw new WEPKeysException("Ascii Length Error Length="
								+ Integer.toString(keyData.length()));
					} else {
						pp.setWEPKey(keyNumber - 1, keyData, "Ascii");
						valid = true;
					}
				} else {
					// must be 10 or 26 in length
					if (!((keyData.length() == 10) ^ (keyData.length() == 26))) {
						// Example: 12AB34CD56 has 10 characters and passes; a 4-character key
						// throws Hex Length Error Length=4.
						throw new WEPKeysException("Hex Length Error Length="
								+ Integer.toString(keyData.length()));
					}
					// check if contents are hex
					// throws NumberFormatException if not
					try {
						// Each character is parsed alone in base 16, so 0-9, a-f and A-F pass; any
						// other character, such as G or a sign, throws and becomes Hex Content
						// Error.
						for (int i = 0; i < keyData.length(); i++) {
							Integer.parseInt(String.valueOf(keyData.charAt(i)),
									16);
						}
					} catch (NumberFormatException nfe) {
						throw new WEPKeysException("Hex Content Error");
					}
					pp.setWEPKey(keyNumber - 1, keyData, "Hex");
					valid = true;
				}
			} else {
				// no entry: store an empty key
				valid = true;
				// Empty fields are stored as empty Hex keys, so an untouched key replaces any
				// earlier value held at that index in pp.
				pp.setWEPKey(keyNumber - 1, "", "Hex");
			}
			break;
		case 2:
			keyData = this.jtfKey2.getText();
			// Same rules as key 1, applied to jtfKey2 and bgKey2Selection; keys 3 and 4 below
			// follow the same pattern.
			if (checkForEntries(keyNumber)) {
				if (this.bgKey2Selection.getSelection().getActionCommand()
						.equals("Ascii")) {

					// must be 5 or 13 chars in length
					if (!((keyData.length() == 5) ^ (keyData.length() == 13))) {
						throw new WEPKeysException("Ascii Length Error Length="
								+ Integer.toString(keyData.length()));
					} else {
						pp.setWEPKey(keyNumber - 1, keyData, "Ascii");
						valid = true;
					}
				} else {
					// must be 10 or 26 in length
					if (!((keyData.length() == 10) ^ (keyData.length() == 26))) {
						throw new WEPKeysException("Hex Length Error Length="
								+ Integer.toString(keyData.length()));
					}
					// check if contents are hex
					// throws NumberFormatException if not
					try {
						for (int i = 0; i < keyData.length(); i++) {
							Integer.parseInt(String.valueOf(keyData.charAt(i)),
									16);
						}
					} catch (NumberFormatException nfe) {
						throw new WEPKeysException("Hex Content Error");
					}
					pp.setWEPKey(keyNumber - 1, keyData, "Hex");
					valid = true;
				}
			} else {
				// no entry: store an empty key
				valid = true;
				pp.setWEPKey(keyNumber - 1, "", "Hex");
			}
			break;
		case 3:
			keyData = this.jtfKey3.getText();
			if (checkForEntries(keyNumber)) {
				if (this.bgKey3Selection.getSelection().getActionCommand()
						.equals("Ascii")) {
					// must be 5 or 13 chars in length
					if (!((keyData.length() == 5) ^ (keyData.length() == 13))) {
						throw new WEPKeysException("Ascii Length Error Length="
								+ Integer.toString(keyData.length()));
					} else {
						pp.setWEPKey(keyNumber - 1, keyData, "Ascii");
						valid = true;
					}
				} else {
					// must be 10 or 26 in length
					if (!((keyData.length() == 10) ^ (keyData.length() == 26))) {
						throw new WEPKeysException("Hex Length Error Length="
								+ Integer.toString(keyData.length()));
					}
					// check if contents are hex
					// throws NumberFormatException if not
					try {
						for (int i = 0; i < keyData.length(); i++) {
							Integer.parseInt(String.valueOf(keyData.charAt(i)),
									16);
						}
					} catch (NumberFormatException nfe) {
						throw new WEPKeysException("Hex Content Error");
					}
					pp.setWEPKey(keyNumber - 1, keyData, "Hex");
					valid = true;
				}
			} else {
				// no entry: store an empty key
				valid = true;
				pp.setWEPKey(keyNumber - 1, "", "Hex");
			}
			break;
		case 4:
			keyData = this.jtfKey4.getText();
			if (checkForEntries(keyNumber)) {
				if (this.bgKey4Selection.getSelection().getActionCommand()
						.equals("Ascii")) {
					// must be 5 or 13 chars in length
					if (!((keyData.length() == 5) ^ (keyData.length() == 13))) {
						throw new WEPKeysException("Ascii Length Error Length="
								+ Integer.toString(keyData.length()));
					} else {
						pp.setWEPKey(keyNumber - 1, keyData, "Ascii");
						valid = true;
					}
				} else {
					// must be 10 or 26 in length
					if (!((keyData.length() == 10) ^ (keyData.length() == 26))) {
						throw new WEPKeysException("Hex Length Error Length="
								+ Integer.toString(keyData.length()));
					}
					// check if contents are hex
					// throws NumberFormatException if not
					try {
						for (int i = 0; i < keyData.length(); i++) {
							Integer.parseInt(String.valueOf(keyData.charAt(i)),
									16);
						}
					} catch (NumberFormatException nfe) {
						throw new WEPKeysException("Hex Content Error");
					}
					pp.setWEPKey(keyNumber - 1, keyData, "Hex");
					valid = true;
				}
			} else {
				// no entry: store an empty key
				valid = true;
				pp.setWEPKey(keyNumber - 1, "", "Hex");
			}
			break;
		}
		// Every path through the switch for keys 1 to 4 either sets valid to true or throws, so a
		// returned value for those keys is always true.
		return valid;
	}

	/**
	 * get the wep key selected
	 * 
	 * @return the key number selected in ui
	 */
	private String getWEPKeySelected() {
		// Maps the selected Key1 to Key4 command to 1 to 4; the WEP send handler parses the result
		// with Integer.parseInt, so the disable fallback would surface there as a
		// NumberFormatException.
		String defkey = "disable";
		if (this.bgKeySelection.getSelection().getActionCommand().equals("Key1")) {
			defkey = "1";
		} else if (this.bgKeySelection.getSelection().getActionCommand()
				.equals("Key2")) {
			defkey = "2";
		} else if (this.bgKeySelection.getSelection().getActionCommand()
				.equals("Key3")) {
			defkey = "3";
		} else if (this.bgKeySelection.getSelection().getActionCommand()
				.equals("Key4")) {
			defkey = "4";
		}
		return defkey;
	}

	/**
	 * clear the argument list elements
	 */
	private void clearArgList() {
		for (int i = 0; i < this.args.length; i++) {
			this.args[i] = "";
		}
	}

	/**
	 * set the wep values after reading from printer
	 */
	protected void setWEPValues() {
		// Reads the state code of each key through pp.isWEPKeySet, which takes key numbers 1 to 4,
		// while pp.setWEPKey takes indices 0 to 3. A set key shows its 40- or 128-bit text, a set
		// default key is also selected, and unknown codes show the not-set text.
		if (pp.isWEPEnabled()) {
			// check status and see if it is set
			int keyState;
			// key 1
			keyState = pp.isWEPKeySet(1);

			// Example: a code equal to SetDef40Bit shows the 40-bit text and selects key 1 as the
			// default; SetNotDef40Bit shows the same text without selecting it.
			switch (keyState) {
			case WirelessPropsDialog.SetDef40Bit:
				jtfKey1.setText(WEPKeySet40BitStr);
				jrbtnKey1.setSelected(true);
				break;
			case WirelessPropsDialog.SetDef128Bit:
				jtfKey1.setText(WEPKeySet128BitStr);
				jrbtnKey1.setSelected(true);
				break;
			case WirelessPropsDialog.SetNotDef40Bit:
				jtfKey1.setText(WEPKeySet40BitStr);
				jrbtnKey1.setSelected(false);
				break;
			case WirelessPropsDialog.SetNotDef128Bit:
				jtfKey1.setText(WEPKeySet128BitStr);
				jrbtnKey1.setSelected(false);
				break;
			case WirelessPropsDialog.NotSetNotDef40Bit:
				jtfKey1.setText(WEPKeyNotSetStr);
				jrbtnKey1.setSelected(false);
				break;
			case WirelessPropsDialog.NotSetNotDef128Bit:
				jtfKey1.setText(WEPKeyNotSetStr);
				jrbtnKey1.setSelected(false);
				break;
			default:
				jtfKey1.setText(WEPKeyNotSetStr);
				jrbtnKey1.setSelected(false);
				break;
			}

			// key 2
			keyState = pp.isWEPKeySet(2);

			switch (keyState) {
			case WirelessPropsDialog.SetDef40Bit:
				jtfKey2.setText(WEPKeySet40BitStr);
				jrbtnKey2.setSelected(true);
				break;
			case WirelessPropsDialog.SetDef128Bit:
				jtfKey2.setText(WEPKeySet128BitStr);
				jrbtnKey2.setSelected(true);
				break;
			case WirelessPropsDialog.SetNotDef40Bit:
				jtfKey2.setText(WEPKeySet40BitStr);
				jrbtnKey2.setSelected(false);
				break;
			case WirelessPropsDialog.SetNotDef128Bit:
				jtfKey2.setText(WEPKeySet128BitStr);
				jrbtnKey2.setSelected(false);
				break;
			case WirelessPropsDialog.NotSetNotDef40Bit:
				jtfKey2.setText(WEPKeyNotSetStr);
				jrbtnKey2.setSelected(false);
				break;
			case WirelessPropsDialog.NotSetNotDef128Bit:
				jtfKey2.setText(WEPKeyNotSetStr);
				jrbtnKey2.setSelected(false);
				break;
			default:
				jtfKey2.setText(WEPKeyNotSetStr);
				jrbtnKey2.setSelected(false);
				break;
			}

			// key 3
			keyState = pp.isWEPKeySet(3);
			switch (keyState) {
			case WirelessPropsDialog.SetDef40Bit:
				jtfKey3.setText(WEPKeySet40BitStr);
				jrbtnKey3.setSelected(true);
				break;
			case WirelessPropsDialog.SetDef128Bit:
				jtfKey3.setText(WEPKeySet128BitStr);
				jrbtnKey3.setSelected(true);
				break;
			case WirelessPropsDialog.SetNotDef40Bit:
				jtfKey3.setText(WEPKeySet40BitStr);
				jrbtnKey3.setSelected(false);
				break;
			case WirelessPropsDialog.SetNotDef128Bit:
				jtfKey3.setText(WEPKeySet128BitStr);
				jrbtnKey3.setSelected(false);
				break;
			case WirelessPropsDialog.NotSetNotDef40Bit:
				jtfKey3.setText(WEPKeyNotSetStr);
				jrbtnKey3.setSelected(false);
				break;
			case WirelessPropsDialog.NotSetNotDef128Bit:
				jtfKey3.setText(WEPKeyNotSetStr);
				jrbtnKey3.setSelected(false);
				break;
			default:
				jtfKey3.setText(WEPKeyNotSetStr);
				jrbtnKey3.setSelected(false);
				break;
			}

			// key 4
			keyState = pp.isWEPKeySet(4);
			switch (keyState) {
			case WirelessPropsDialog.SetDef40Bit:
				jtfKey4.setText(WEPKeySet40BitStr);
				jrbtnKey4.setSelected(true);
				break;
			case WirelessPropsDialog.SetDef128Bit:
				jtfKey4.setText(WEPKeySet128BitStr);
				jrbtnKey4.setSelected(true);
				break;
			case WirelessPropsDialog.SetNotDef40Bit:
				jtfKey4.setText(WEPKeySet40BitStr);
				jrbtnKey4.setSelected(false);
				break;
			case WirelessPropsDialog.SetNotDef128Bit:
				jtfKey4.setText(WEPKeySet128BitStr);
				jrbtnKey4.setSelected(false);
				break;
			case WirelessPropsDialog.NotSetNotDef40Bit:
				jtfKey4.setText(WEPKeyNotSetStr);
				jrbtnKey4.setSelected(false);
				break;
			case WirelessPropsDialog.NotSetNotDef128Bit:
				jtfKey4.setText(WEPKeyNotSetStr);
				jrbtnKey4.setSelected(false);
				break;
			default:
				jtfKey4.setText(WEPKeyNotSetStr);
				jrbtnKey4.setSelected(false);
				break;
			}

		} else {
			// just fill text areas
			jtfKey1.setText(WEPEncryptionDisabledStr);
			// With WEP disabled, key 1 shows the disabled text and is selected; checkForEntries
			// treats that text as empty, so a later Send stores empty keys unless the user types
			// new ones.
			jrbtnKey1.setSelected(true);
			jtfKey2.setText("");
			jrbtnKey2.setSelected(false);
			jtfKey3.setText("");
			jrbtnKey3.setSelected(false);
			jtfKey4.setText("");
			jrbtnKey4.setSelected(false);

		}
		// Enabled only here, after a read, so WEP Send, Disable and Clear act on a printer whose
		// state has been loaded.
		btnWEPSend.setEnabled(true);
		btnWEPDisable.setEnabled(true);
		btnWEPClear.setEnabled(true);
	}

	public void setWirelessDefaults() {
		// Called during building, before listeners exist. Leaves Send disabled until a read
		// succeeds and applies the managed mode field states that match network mode index 0.
		SSID.setText("");
		networkMode.setSelectedIndex(0);
		subChannelTF.setText("");
		setWEPEnabled(false);
		powerSaverMode.setSelectedIndex(0);
		preambleLength.setSelectedIndex(0);
		antennaDiversity.setSelectedIndex(0);
		transRate.setSelectedIndex(4);
		btnSendSettings.setEnabled(false);
		cbWPA.setSelectedIndex( 0 );
		cbCipher.setSelectedIndex( 0 );
		setManagedMode();
	}

	/**
	 * Set wireless 'values' from pp values.
	 * 
	 * 
	 * only set wireless ('network' values) - not WEP values.
	 */

	private void setWirelessValues() {
		// Fills the General, EAP and WPA controls from pp. resetSettings_Tabs first restores the
		// full lists; radio cards 1 and 3 then load a shorter authentication list, and the stored
		// index selects from whichever list is loaded.
		resetSettings_Tabs();

		// Tabs are found by their resource titles, the same titles used when the tabs were added.
		int eapTabIndex = this.tpWireless
				.indexOfTab( this.resources.getTitle( "EAPTab" ) );
		
		int wpaTabIndex = this.tpWireless
				.indexOfTab( this.resources.getTitle( "WPATab" ) );

		// Card 1 uses the list without LEAP; card 3 enables the EAP tab with a fixed mode and the
		// list from authChoices_woKb; card 5 enables EAP and WPA with selectable modes and the
		// 802.11g antenna list. Any other card keeps the full lists.
		if (this.pp.radioCardID == 1) {
			this.authentication.removeAllItems();
			String[] items = resources.getArray("authChoices_woLeap");
			for (int i = 0; i < items.length; ++i) {
				this.authentication.addItem(items[i]);
			}
		} else if (this.pp.radioCardID == 3) {
			// show EAP tab
			this.tpWireless.setEnabledAt(eapTabIndex, true);
			// disable EAP mode selection
			this.cbEAP.setEnabled(false);
			this.tfEAPUserName.setText(this.pp.getEAPUserName());

			this.authentication.removeAllItems();
			String[] items = resources.getArray("authChoices_woKb");
			for (int i = 0; i < items.length; ++i) {
				this.authentication.addItem(items[i]);
			}
		}
		else if ( this.pp.radioCardID == 5)
		   {
		      // show EAP tab
		      this.tpWireless.setEnabledAt( eapTabIndex, true );
		      this.tfEAPUserName.setText( this.pp.getEAPUserName() );

		      this.cbEAP.setEnabled( true );
		      // Stored EAP mode, WPA mode and cipher values are used directly as combo indices.
		      this.cbEAP.setSelectedIndex(this.pp.getEAPMode());
		      this.tpWireless.setEnabledAt( wpaTabIndex, true );
		      this.cbWPA.setSelectedIndex(this.pp.getWPAMode());
		      this.cbCipher.setSelectedIndex(this.pp.getWPACipher());
		      this.set802_11_gValues();

		   }

		this.SSID.setText(this.pp.getSSID());
		this.powerSaverMode.setSelectedIndex(this.pp.getPowerMode());
		this.subChannelTF.setText(this.pp.getSubChannel());
		this.setWEPEnabled(this.pp.getWEPEnabled());
		this.preambleLength.setSelectedIndex(this.pp.getPreamble());
		this.profile.setSelectedIndex(this.pp.getProfile());
		this.authentication.setSelectedIndex(this.pp.getAuthentication());
		this.jckInternationRoaming.setSelected( this.pp.getInternationalRoaming() );
		this.transPowerTF.setText(this.pp.getTxPower());
		// Stored rates 0 to 3 select the same index; anything else, including negative values,
		// selects index 4, the default from setWirelessDefaults.
		switch (this.pp.getTxRate()) {
		case 0:
			this.transRate.setSelectedIndex(0);
			break;
		case 1:
			this.transRate.setSelectedIndex(1);
			break;
		case 2:
			this.transRate.setSelectedIndex(2);
			break;
		case 3:
			this.transRate.setSelectedIndex(3);
			break;
		default:
			this.transRate.setSelectedIndex(4);
			break;
		}

		// Card 5 keeps the network mode and antenna chosen by set802_11_gValues and applies the
		// 802.11g field states; other cards take both from pp and switch to managed for mode 0 or
		// ad hoc otherwise.
		if (this.pp.radioCardID != 5) {
			this.networkMode.setSelectedIndex(this.pp.getNetworkMode());
			this.antennaDiversity.setSelectedIndex(this.pp.getAntennaDiversity());
			if (this.pp.getNetworkMode() == 0) {
				setManagedMode();
			} else {
				setAdHocMode();
			}
		} else {
			set802_11_gMode();
		}

		this.tpWireless.repaint();
	}

	private void resetSettings_Tabs() {
		// remove all items in the authchoices and add all
		this.authentication.removeAllItems();
		// Clears and reloads the authentication and antenna lists from the full resource arrays,
		// undoing any per-card narrowing from an earlier read.
		String[] items = resources.getArray("authChoices");
		for (int i = 0; i < items.length; ++i) {
			this.authentication.addItem(items[i]);
		}

		// remove all items in the antenna diversity choices and add all
		this.antennaDiversity.removeAllItems();
		items = resources.getArray("antenna");
		for (int i = 0; i < items.length; ++i) {
			this.antennaDiversity.addItem(items[i]);
		}

	}

	/**
	 * @return pp
	 */
	private PrinterProperties getWirelessSettings() {

		// Copies every General, EAP and WPA control into pp and returns that same object. Combo
		// boxes are stored as indices and password fields become plain strings; the send worker
		// calls it before building the element to send.
		this.pp.setSSID(this.SSID.getText());
		this.pp.setNetworkMode(this.networkMode.getSelectedIndex());
		this.pp.setSubChannel(this.subChannelTF.getText());
		this.pp.setAntennaDiversity(this.antennaDiversity.getSelectedIndex());
		this.pp.setTxRate(this.transRate.getSelectedIndex());

		this.pp.setPreamble(this.preambleLength.getSelectedIndex());
		this.pp.setProfile(this.profile.getSelectedIndex());
		this.pp.setPowerMode(this.powerSaverMode.getSelectedIndex());
		this.pp.setTransmitPower(this.transPowerTF.getText());
		this.pp.setAuthentication(this.authentication.getSelectedIndex());

		this.pp.setEAPUserName(this.tfEAPUserName.getText());
		this.pp.setEAPPassword(new String(this.tfEAPPassword.getPassword()));
		this.pp.setEAPConfirm(new String(this.tfEAPConfirm.getPassword()));
		this.pp.setEAPMode(this.cbEAP.getSelectedIndex());

		this.pp.setInternationalRoaming(this.jckInternationRoaming.isSelected());
		
		this.pp.setWPAMode(this.cbWPA.getSelectedIndex());
		this.pp.setWPACipher(this.cbCipher.getSelectedIndex());
		this.pp.setWPAPassPhrase(new String(this.tfPassPhrase.getPassword()));

		return this.pp;

	}

	/**
	 * @return pp
	 */
	private PrinterProperties getMobileIPSettings(PrinterProperties pp) {

		// Writes the four Mobile IP fields into the given properties object and returns it; the
		// caller passes pp and assigns the result back to pp.
		pp.setMobileIP(this.mobileIP.getText());
		pp.setMobileSecurityKey(this.mobileSecurity.getText());
		pp.setRegTimeout(this.mobileRegTimeout.getText());
		pp.setDelayTime(this.mobileDelayTime.getText());

		return pp;

	}

	/**
	 * Enable/Disable UI fields for category 'MANAGED'.
	 * 
	 */
	private void setManagedMode() {
		// Managed mode: SSID, network mode, power mode, antenna and preamble are editable;
		// sub-channel, rate and transmit power are locked; profile is disabled.
		this.SSID.setEditable(true);
		this.networkMode.setEnabled(true);
		this.powerSaverMode.setEnabled(true);
		this.subChannelTF.setEditable(false);
		this.encryption.setEditable(false);
		this.antennaDiversity.setEnabled(true);
		this.preambleLength.setEnabled(true);
		this.transRate.setEnabled(false);
		this.transPowerTF.setEditable(false);
		this.profile.setEnabled(false);
	}

	/**
	 * Enable/Disable UI fields for category 'ADHOC'.
	 * 
	 */
	private void setAdHocMode() {
		// Ad hoc differs from managed only by unlocking sub-channel, rate and transmit power.
		this.SSID.setEditable(true);
		this.networkMode.setEnabled(true);
		this.powerSaverMode.setEnabled(true);
		this.subChannelTF.setEditable(true);
		this.encryption.setEditable(false);
		this.antennaDiversity.setEnabled(true);
		this.preambleLength.setEnabled(true);
		this.transRate.setEnabled(true);
		this.transPowerTF.setEditable(true);
		this.profile.setEnabled(false);
	}

	/**
	 * Enable/Disable UI fields for 802.11g cards.
	 * 
	 */
	private void set802_11_gMode() {
		// 802.11g cards lock network mode and preamble and enable profile, the only mode in which
		// profile is enabled.
		this.SSID.setEditable(true);
		this.networkMode.setEnabled(false);
		this.powerSaverMode.setEnabled(true);
		this.subChannelTF.setEditable(false);
		this.encryption.setEditable(false);
		this.antennaDiversity.setEnabled(true);
		this.preambleLength.setEnabled(false);
		this.transRate.setEnabled(false);
		this.transPowerTF.setEditable(false);
		this.profile.setEnabled(true);
	}

	private int getEAPLevel() {
		// Card 5 gives EAP_ALL (2), card 3 EAP_LEAP_ONLY (1) and any other card EAP_DISABLED (0);
		// the send worker passes the level to sendWirelessProps.
		int level = EAP_DISABLED;
		if (this.pp.radioCardID == 5) {
			level = EAP_ALL;
		} else if (this.pp.radioCardID == 3) {
			level = EAP_LEAP_ONLY;
		}

		return level;
	}

	/**
	 * Load the 802.11g antenna choices and select the current value.
	 * 
	 */
	private void set802_11_gValues() {
		// Forces network mode to index 0 and reloads the antenna choices from the antenna_g list.
		this.networkMode.setSelectedIndex(0);

		// remove all items in the antenna diversity choices and add all
		this.antennaDiversity.removeAllItems();
		String[] items = resources.getArray("antenna_g");
		for (int i = 0; i < items.length; ++i) {
			this.antennaDiversity.addItem(items[i]);
		}

		// A stored antenna value above 1 is reset to 0 in pp itself before selection; for example
		// a stored 2 becomes 0, and that 0 is what a later send writes back.
		if (this.pp.getAntennaDiversity() > 1) {
			this.pp.setAntennaDiversity(0);
		}
		this.antennaDiversity.setSelectedIndex(this.pp.getAntennaDiversity());

	}

	/**
	 * Reads the interface list over telnet as root, with pp's telnet root password or an empty
	 * one. Only a wireless interface triggers loading: pp gets a clone of the list and loads its
	 * wireless properties, then WEP fields are always refilled and the rest unless WEPOnly.
	 * Returns false and changes no fields otherwise.
	 */
	private boolean readValues(boolean WEPOnly) {
		boolean success = false;
		String rootPw = "";
		if (this.pp != null) {
			String str = pp.getTelnetRootPassword();
			if (str != null) {
				rootPw = str;
			}
		}
		ListIfc lIfc = pp.getlIfc();
		lIfc.read(getIpAddress(), "root", rootPw);
		if (lIfc.isWlan()) {
			pp.setlIfc((ListIfc) lIfc.clone());
			pp.loadWirelessProperties();
			if (!WEPOnly) {
				setWirelessValues();
			}
			setWEPValues();
			success = true;
		}
		return success;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Dispatches first by the update action command, then by event source; any unmatched
		// event, including Close, hides the dialog.
		if (e.getActionCommand().equals("update")) {
			message = UpdateMessageStr;
			int answer = JOptionPane.showConfirmDialog(thisDialog, message,
					resources.getTitle("updatePrinter"),
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

			// Are you sure?
			if (answer == JOptionPane.OK_OPTION) {
				// OK_OPTION and YES_OPTION share the value 0, so this runs when the user answers
				// Yes. Update then stays disabled until another send succeeds.
				tw = new TelnetWireless(getIpAddress(), pp);
				tw.resetNIC();
				super.enableButton("update", false);
			}
		} else if (e.getSource() == networkMode) {
			// Index 0 is managed; any other index is ad hoc.
			if (networkMode.getSelectedIndex() == 0) {
				setManagedMode();
				tpWireless.repaint();
			} else {
				setAdHocMode();
				tpWireless.repaint();
			}
		} else if (e.getSource() == btnWEPSend) {// send wep settings
			// code to verify the wep keys before sending
			// to printer
			boolean valid = false;
			// keyNumber is declared outside the try so the catch can name the failing key: the
			// loop stops at the key that throws, leaving keyNumber at its number.
			int keyNumber = 1;
			try {
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				clearArgList();
				// Validates keys 1 to 4 in order, writing each valid one into pp; a throw at key 3
				// leaves keys 1 and 2 already written.
				for (keyNumber = 1; keyNumber < 5; keyNumber++) {
					valid = this.checkKeyContents(keyNumber);
				}
				// set vals for this key in pp
				if (valid) {
					// The selected key radio button becomes the default key number, 1 to 4.
					pp.setWEPEnabled(true);
					pp.setSelectedWEPKey(Integer
							.parseInt(this.getWEPKeySelected()));

					TelnetWireless tw = new TelnetWireless(this.getIpAddress(), pp);

					Element printer = tw.createWEPPropsElement();

					// An error attribute on the built element means no WEP element could be built
					// for this printer; its text is shown instead of sending.
					Attribute errorAttr = printer.getAttribute("error");

					if (errorAttr == null) {
						// printer is a wireless ptr
						message = tw.sendWEPEncryption(printer);
						// Only the exact text No errors counts as success; the key fields are then
						// cleared and readValues(true) reloads WEP state only, so the fields show
						// status texts instead of the typed keys.
						if (!message.equals("No errors")) {
							message = "Telnet error occurred while sending the WEP keys \n to the printer. Please send the keys again.";
							JOptionPane.showMessageDialog(thisDialog, message,
									resources.getTitle("WEPKeysFailure"),
									JOptionPane.ERROR_MESSAGE);
						} else {
							// success so clear keys
							clearWEPKeys();
							// read back wep settings now

							if (readValues(true)) {
								message = SendMessageStr;
								JOptionPane.showMessageDialog(thisDialog,
										message, resources
												.getTitle("sendProperties"),
										JOptionPane.INFORMATION_MESSAGE);
								// Update is enabled only after the read-back succeeds.
								super.enableButton("update", true);
							} else {
								message = "Either this is not a wireless printer or a "
										+ "\n  connection to the printer cannot be obtained.";
								JOptionPane.showMessageDialog(thisDialog,
										message, resources
												.getTitle("notWirelessPrinter"),
										JOptionPane.ERROR_MESSAGE);
							}
						}
					} else {
						message = printer.getAttributeValue("error");
						JOptionPane.showMessageDialog(thisDialog, message,
								resources.getTitle("WEPKeysFailure"),
								JOptionPane.ERROR_MESSAGE);
					}
				}
			} catch (WEPKeysException ekeys) {
				// The count comes from the text after the equals sign. Example: Hex Length Error
				// Length=4 thrown on key 2 reports that 4 hex characters were entered in key 2.
				String errorMsg = ekeys.getMessage();
				if (errorMsg.indexOf("Ascii Length Error") >= 0) {
					// we had an ascii length exception
					message = "Error in Key "
							+ Integer.toString(keyNumber)
							+ "\nYou entered "
							+ errorMsg
									.substring(errorMsg.indexOf("=") + 1)
							+ " ASCII characters\n\nYou must enter exactly 5 characters \nwhen you are using 40 bit encryption\nor exactly 13 characters when you\nare using 128 bit encryption.";
				} else if (errorMsg.indexOf("Hex Length Error") >= 0) {
					// we had a hex length exception
					message = "Error in Key "
							+ Integer.toString(keyNumber)
							+ "\nYou entered "
							+ errorMsg
									.substring(errorMsg.indexOf("=") + 1)
							+ " hex characters.\n\nYou must enter exactly 10 hex characters \nwhen you are using 40 bit encryption or\nexactly 26 hex characters when you are\n using 128 bit encryption.";
				} else if (errorMsg.equals("Hex Content Error")) {
					// we had a hex content error
					// alert user
					message = "Error in Key "
							+ Integer.toString(keyNumber)
							+ "\nWhen Hex format is selected, the key value\nmust consists of hex numbers (0-9,A-F) only.\nPlease correct all characters that are not hex\nor select the ASCII format.";
				}
				JOptionPane.showMessageDialog(thisDialog, message,
						resources.getTitle("invalidWEPKeyLength"),
						JOptionPane.ERROR_MESSAGE);

			} catch (Exception nfe) {

				// should pick up number format exception as well as null
				// pointers, whose message is null
				if ("No Entries".equals(nfe.getMessage())) {
					message = "No keys were modified. Please enter at least\n"
							+ "one key value before pressing the Send key";
				} else {
					message = "Error in sending WEP keys to the printer.";

				}
				JOptionPane.showMessageDialog(thisDialog, message, resources
						.getTitle("WEPKeysFailure"), JOptionPane.ERROR_MESSAGE);
			}
			// The cursor is reset after success and after every caught failure.
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		} else if (e.getSource() == btnWEPDisable) {// disable encryption
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			// Disable sends the same WEP element with selected key 0 instead of 1 to 4; keys
			// already in pp are sent as they are.
			pp.setWEPEnabled(true);
			pp.setSelectedWEPKey(0);

			TelnetWireless tw = new TelnetWireless(this.getIpAddress(), pp);

			Element printer = tw.createWEPPropsElement();
			// printer should be a wireless ptr
			Attribute errorAttr = printer.getAttribute("error");
			if (errorAttr == null) {
				// printer is a wireless ptr
				message = tw.sendWEPEncryption(printer);
				if (!message.equals("No errors")) {
					message = "Telnet error occurred while sending a WEP disable \n  command to the printer. Please try again.";
					JOptionPane.showMessageDialog(thisDialog, message,
							resources.getTitle("sendWEPDisableFailure"),
							JOptionPane.ERROR_MESSAGE);
				} else {

					// read back wep settings now
					readValues(true);

					// Update is enabled after the read-back whatever readValues returns.
					message = SendMessageStr;
					JOptionPane.showMessageDialog(thisDialog, message,
							resources.getTitle("sendProperties"),
							JOptionPane.INFORMATION_MESSAGE);
					super.enableButton("update", true);
				}
			}
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		} else if (e.getSource() == btnWEPClear) {// clear keys
			// Clears the fields and the stored keys locally; nothing is sent to the printer.
			clearWEPKeys();
		} else if (e.getSource() == btnGetValues || e.getSource() == btnWEPRead) {
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			// Get Values and WEP Read both do a full read, and only with the WIRELESS_OPTION
			// property set; success enables the General tab's Send.
			if (showWireless()) {
				messageTF.setText(resources.getLabel("sendMessage"));
				// retrieve wireless properties for this printer in the pdb
				if (readValues(false)) {
					btnSendSettings.setEnabled(true);
				} else {
					message = "Either this is not a wireless printer or a "
							+ "\n  connection to the printer cannot be obtained.";
					JOptionPane.showMessageDialog(thisDialog, message,
							resources.getTitle("notWirelessPrinter"),
							JOptionPane.ERROR_MESSAGE);
				}
			}
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		} else if ( e.getSource() == this.btnLeapConfirm )
		{
		   // Only compares the two entries and reports the result; nothing is stored or sent.
		   String passwd = new String( this.tfEAPPassword.getPassword() );
		   String confPasswd = new String( this.tfEAPConfirm.getPassword() );
		   if ( !passwd.equals( confPasswd ) )
		   {
		      message = "Passwords do not match.";
		      JOptionPane.showMessageDialog( this.thisDialog, message,
		            this.resources.getTitle( "confirmPass" ), JOptionPane.ERROR_MESSAGE );
		   }
		   else
		   {
		      message = "Passwords match.";
		      JOptionPane.showMessageDialog( this.thisDialog, message,
		            this.resources.getTitle( "confirmPass" ), JOptionPane.INFORMATION_MESSAGE );
		   }
		}
		else if ( e.getSource() == this.btnPassPhraseConfirm )
		{
		   // Same comparison for the WPA passphrase and its confirmation.
		   String passwd = new String( this.tfPassPhrase.getPassword() );
		   String confPasswd = new String( this.tfPassPhraseConfirm.getPassword() );
		   if ( !passwd.equals( confPasswd ) )
		   {
		      message = "Passphrases do not match.";
		      JOptionPane.showMessageDialog( this.thisDialog, message,
		            this.resources.getTitle( "confirmPassP" ), JOptionPane.ERROR_MESSAGE );
		   }
		   else
		   {
		      message = "Passphrases match.";
		      JOptionPane.showMessageDialog( this.thisDialog, message,
		            this.resources.getTitle( "confirmPassP" ), JOptionPane.INFORMATION_MESSAGE );
		   }
		}
		else if ( e.getSource() == this.jckMobileIPEnable )
		{
			// Checked unlocks the four fields and Mobile IP Send; unchecked locks them again
			// without clearing their text.
			if ( ( (JCheckBox) e.getSource() ).isSelected() )
			{
				this.mobileIP.setEditable( true );
				this.mobileSecurity.setEditable( true );
				this.mobileRegTimeout.setEditable( true );
				this.mobileDelayTime.setEditable( true );
				this.btnMobileIPSend.setEnabled( true );
			}
			else
			{
				this.mobileIP.setEditable( false );
				this.mobileSecurity.setEditable( false );
				this.mobileRegTimeout.setEditable( false );
				this.mobileDelayTime.setEditable( false );
				this.btnMobileIPSend.setEnabled( false );
			}
		}
		else if ( e.getSource() == this.btnMobileIPSend )
		{
			// Mobile IP send is skipped silently unless WIRELESS_OPTION is set.
			if ( showWireless() )
			{
				// fill pp with the mobile IP values from the UI
				pp = getMobileIPSettings( pp );
				// call constructor with printer to work on.
				tw = new TelnetWireless( getIpAddress(), pp );
	
				// node of elements for the mobile IP properties
				Element printer = tw.createMobileIPPropsElement(pp);
	
				// printer should be a wireless ptr
				Attribute errorAttr = printer.getAttribute( "error" );
				if ( errorAttr == null )
				{
					// printer is a wireless ptr
					message = tw.sendMobileIPProps( printer );
					// Only No errors counts as success, which enables Update so the values can be
					// applied by a reset.
					if ( !message.equals( "No errors" ) )
					{
						message = "Telnet error occurred while sending the properties \n  to the printer. Please send properties again.";
						JOptionPane.showMessageDialog( thisDialog, message,
								resources.getTitle( "sendWirelessPropsFailure" ),
								JOptionPane.ERROR_MESSAGE );
					}
					else
					{
						// success
						message = SendMessageStr;
						JOptionPane.showMessageDialog( thisDialog, message,
								resources.getTitle( "sendProperties" ), JOptionPane.INFORMATION_MESSAGE );
						super.enableButton( "update", true );
					}
				}
				else
				{
					message = printer.getAttributeValue( "error" );
					JOptionPane.showMessageDialog( thisDialog, message,
							resources.getTitle( "sendWirelessPropsFailure" ), JOptionPane.ERROR_MESSAGE );
				}
			}
		}
		else if ( e.getSource() == this.btnSendSettings )
		{
			// The button's action command tells Send from Stop: send starts the worker, stop sets
			// the abort flag.
			if ( e.getActionCommand().equals( "send" ) )
			{
				// Both flags are reset before the worker starts; TelnetWireless.abort is static,
				// so it is shared with every TelnetWireless instance.
				this.stopWireless = false;
				TelnetWireless.abort = false;
				this.messageTF.setText( resources.getLabel("stopMessage") );
				this.tpWireless.repaint();
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				// Runs the telnet transfer on a separate thread so the event thread stays free to
				// handle a Stop press.
				this.wirelessThread = new Thread()
				{
					public void run()
					{
						boolean is802_11_g = false;
						try
						{
							// The loop body runs once, because stopWireless is set true at its
							// end. An exception also leaves the loop, and the catch below reports
							// it.
							while(!stopWireless)
							{
								// retrieve current from fields on ui and save into local 'pp'
								// this sets the array with the settings for this printer
								getWirelessSettings();

								// call constructor with printer to work on.
								tw = new TelnetWireless( getIpAddress(), pp );

								// node of elements for the wireless properties
								Element printer = tw.createWirelessPropsElement();

								// printer should be a wireless ptr
								Attribute errorAttr = printer.getAttribute( "error" );
								if ( errorAttr == null )
								{
									ListIfc ifc = pp.getlIfc();
									if ( ifc != null )
									{
										// The 802.11g flag from the interface list is passed to
										// sendWirelessProps; without a list it stays false.
										is802_11_g = ifc.is802_11_gCard();
									}

									message = tw.sendWirelessProps( printer, is802_11_g,  getEAPLevel() );
									if ( !message.equals( "No errors" ) )
									{
										// A failure while the abort flag is set is reported as a
										// user stop; other failures include the text returned by
										// the send.
										if ( TelnetWireless.abort )
										{
											message = "Wireless property settings have been aborted.\n"
													+ "Some of the settings may already have been changed.\n Please send "
													+ "the wireless properties again\n to insure all the settings are correct.\n";
										}
										else
										{
											message = "Telnet error occurred while sending the new \n  wireless properties to the printer.\n\n "
													+ message + "\n\n"
													+ "Please send the properties again.";
										}

										JOptionPane.showMessageDialog( thisDialog, message,
												resources.getTitle( "sendWirelessPropsFailure" ),
												JOptionPane.ERROR_MESSAGE );
									}
									else
									{
										// On success the password and passphrase fields are
										// emptied and Update is enabled.
										message = SendMessageStr;
										JOptionPane.showMessageDialog( thisDialog, message,
												resources.getTitle( "sendProperties" ), JOptionPane.INFORMATION_MESSAGE );
										// clear passwords when we finish with them
										tfEAPPassword.setText( "" );
										tfEAPConfirm.setText( "" );
										tfPassPhrase.setText( "" );
										tfPassPhraseConfirm.setText( "" );
										enableButton( "update", true );
									}
								}
								else
								{
									message = printer.getAttributeValue( "error" );
									JOptionPane.showMessageDialog( thisDialog, message,
											resources.getTitle( "sendWirelessPropsFailure" ), JOptionPane.ERROR_MESSAGE );
								}
								stopWireless = true;
							}
						}
						catch ( Exception e )
						{
							message = "Error in sending wireless properties to the printer.";
							JOptionPane.showMessageDialog( thisDialog, message,
									resources.getTitle( "sendWirelessPropsFailure" ), JOptionPane.ERROR_MESSAGE );
						}

						// This reset runs on the worker thread after success, failure or an
						// exception. It restores the button to its "send" state and
						// re-enables Get Values and Close.
						stopWireless = false;
						btnGetValues.setEnabled( true );
						btnSendSettings.setEnabled( true );
						enableButton( "close", true );
						btnSendSettings.setText( resources.getLabel("send") );
						btnSendSettings.setBackground( bkgColor );
						btnSendSettings.setActionCommand( "send" );
						messageTF.setText(resources.getLabel("sendMessage"));
						setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
						tpWireless.repaint();
					}
				};
				this.wirelessThread.start();
				// These run on the event thread right after start: Get Values, Update and Close
				// are locked, and Send turns into a red Stop until the worker's final reset.
				this.btnGetValues.setEnabled( false );
				this.enableButton( "update", false );
				this.enableButton( "close", false );
				this.btnSendSettings.setText( resources.getLabel("stop") );
				this.btnSendSettings.setBackground( Color.red );
				this.btnSendSettings.setActionCommand( "stop" );
			}
			else
			{
				// Stop sets the shared abort flag and disables the button; the worker's final
				// reset re-enables it as Send.
				TelnetWireless.abort = true;
				this.btnSendSettings.setEnabled( false );
				this.btnSendSettings.setText( resources.getLabel("send") );
				this.btnSendSettings.setBackground( bkgColor );
				this.btnSendSettings.setActionCommand( "send" );
				this.tpWireless.repaint();
			}
		}
		else
		{
			setVisible( false );
		}
	} // end actionPerformed
}
