/*
 * Swing dialog that reads and changes a networked printer's wireless setup on five tabs in
 * tpWireless: General radio settings, four WEP keys, Kerberos, EAP and WPA. Every tab reads from
 * and writes to one shared PrinterProperties object, pp. readValues and the Kerberos read button
 * fill pp through ListIfc and ListKerberos and then copy it into the controls. Each send button
 * copies the controls back into pp and hands pp to a new TelnetWireless, which builds an org.jdom
 * Element and sends it to the printer. actionPerformed is the one listener and dispatches on the
 * event source; the General and Kerberos sends run on worker threads that the static
 * TelnetWireless.abort flag can cut short. init must run before use, since it creates the key
 * fields and wires the listeners, and buildDialog leaves Update, which resets the network card,
 * disabled until a send succeeds.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.components.ListIfc;
import com.dalvivik.pma.components.ListKerberos;
import com.dalvivik.pma.components.TelnetWireless;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceHandler;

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
import java.text.MessageFormat;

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
 * Subclass of BaseDialog built with "update" and "close" buttons; it inherits enableButton and
 * addControl from it and registers itself as the ActionListener of almost every control it
 * creates.
 */
public class WirelessPropsDialog extends BaseDialog {
	
	/**
	 * Shared source for every label, message, title and combo item array below; as a static field
	 * it is set up before any instance field initializer reads it, and before the static message
	 * strings declared further down.
	 */
	private static ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.Maint");

	public static final byte LIST_IFC = 0;

	public static final byte STORE_SSID = 1;

	public static final byte STORE_MODE = 2;

	public static final byte STORE_TXRATE = 3;

	public static final byte STORE_ANTENNA = 4;

	public static final byte STORE_SUBCHANNEL = 5;

	public static final byte WEP_KEY = 6;

	public static final byte WEP_SELECTED_KEY = 7;

	public static final byte WEP_DISABLE_KEY = 8;

	/**
	 * EAP levels that getEAPLevel returns and the General send passes to sendWirelessProps: 0 for
	 * radio cards without EAP, 1 for card 3 and 2 for card 5.
	 */
	public static final byte EAP_DISABLED = 0;

	public static final byte EAP_LEAP_ONLY = 1;

	public static final byte EAP_ALL = 2;
	
	
	/**
	 * State codes from pp.isWEPKeySet(n), switched on in setWEPValues: 0 and 1 show the not-set
	 * text, 4 and 5 show a key width without marking the key as default, 6 and 7 show a width and
	 * mark it as default. Codes 2, 3 and any other value fall to the switch default and display as
	 * not set.
	 */
	private static final byte NotSetNotDef128Bit = 0;
	private static final byte NotSetNotDef40Bit = 1;
	private static final byte SetNotDef128Bit = 4;
	private static final byte SetNotDef40Bit = 5;
	private static final byte SetDef128Bit = 6;
	private static final byte SetDef40Bit = 7;

	/**
	 * Owning database window; only its frame is used here, as the parent passed to BaseDialog and
	 * as the window to centre on.
	 */
	PrinterDataBase pdb = null;

	boolean valid = false;

	/**
	 * Always refers to this dialog. Every JOptionPane uses it as parent, including those raised
	 * inside the anonymous Thread subclasses, where plain this would mean the thread.
	 */
	JDialog thisDialog = null;

	/**
	 * Top-level tab pane. The Kerberos, EAP and WPA tabs are looked up by their resource titles
	 * and only enabled for the radio card that setWirelessValues detects.
	 */
	JTabbedPane tpWireless = new JTabbedPane();

	JTabbedPane tpKerberos = new JTabbedPane();

	JPanel pnlConfigure = new JPanel(new GridBagLayout());

	JPanel pnlKerberos = new JPanel(new GridBagLayout());

	JPanel pnlKerberosTabs = new JPanel();

	JPanel pnlKbPassword = new JPanel(new GridBagLayout());

	JPanel pnlKerberosBtns = new JPanel(new GridBagLayout());

	JPanel pnlKbPrntSvr = new JPanel(new GridBagLayout());

	JPanel pnlKbKDC = new JPanel(new GridBagLayout());

	JPanel pnlKbCred = new JPanel(new GridBagLayout());

	JPanel pnlWEP = new JPanel(new GridBagLayout());

	JPanel pnlMobileIP = new JPanel(new GridBagLayout());

	JPanel pnlPowerCart = new JPanel(new GridBagLayout());

	JPanel pnlEAP = new JPanel(new GridBagLayout());

	JPanel buttonPanel = new JPanel(new GridLayout());
	
	JPanel pnlWPA = new JPanel(new GridBagLayout());

	JButton btnWEPSend = new JButton(resources.getLabel("send"));

	JButton btnWEPDisable = new JButton(resources.getLabel("disableWEP"));

	JButton btnWEPClear = new JButton(resources.getLabel("clear"));

	JButton btnWEPRead = new JButton(resources.getLabel("getValues"));

	/**
	 * Works as both Send and Stop. While the worker thread runs, its action command is "stop"
	 * rather than "send", and actionPerformed uses that to tell a stop click from a start click.
	 */
	JButton btnSendSettings = new JButton(resources.getLabel("send"));

	JButton btnGetValues = new JButton(resources.getLabel("getValues"));

	JButton btnMobileIPSend = new JButton(resources.getLabel("send"));

	JButton btnBatteryRatingSend = new JButton(resources.getLabel("send"));

	/**
	 * Kerberos counterpart of btnSendSettings: its command switches between "sendKbData" and
	 * "stop" in the same way.
	 */
	JButton btnSendKbSettings = new JButton(resources.getLabel("send"));

	JButton btnGetKbValues = new JButton(resources.getLabel("getValues"));

	JButton btnEnableKerberos = new JButton(resources.getLabel("enable"));

	JButton btnKbPasswdConfirm = new JButton(resources.getLabel("confirm"));
	
	JButton btnLeapConfirm = new JButton(resources.getLabel("confirm"));
	
	JButton btnPassPhraseConfirm = new JButton(resources.getLabel("confirm"));

	// general tab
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
	 * Status line on the General tab. It is created with the stop text, init replaces that with
	 * the read prompt, and the send worker switches it between the stop and send prompts.
	 */
	JTextField messageTF = new JTextField(resources.getLabel("stopMessage"));

	// Kerberos tab
	JPasswordField tfKerberosPassword = new JPasswordField(40);

	JPasswordField tfKbPassConfirm = new JPasswordField(40);

	JTextField tfClockSkew = new JTextField();

	JTextField tfTicketLifetime = new JTextField();

	JTextField tfRenewableLifetime = new JTextField();

	JTextField tfKbPSvrStatus = new JTextField();

	JTextField tfKDCName = new JTextField();

	JTextField tfKDCRealm = new JTextField();

	JTextField tfKDCPort = new JTextField();

	JTextField tfPSName = new JTextField();

	JTextField tfAccessPoint = new JTextField();

	/**
	 * Status line under the Kerberos tabs. The send branch and the Kerberos worker rewrite it
	 * between the read, stop and send prompts.
	 */
	JTextField tfKerberosStatus = new JTextField(resources.getLabel("readMessage"));

	JTextField tfKbPSPrincipal = new JTextField();

	// EAP tab
	JTextField tfEAPUserName = new JTextField();

	JPasswordField tfEAPPassword = new JPasswordField(40);

	JPasswordField tfEAPConfirm = new JPasswordField(40);
	
	// WPA tab
	JPasswordField tfPassPhrase = new JPasswordField(40);

	JPasswordField tfPassPhraseConfirm = new JPasswordField(40);

	/**
	 * Credential table. loadKerberosDialog clears it and rebuilds it as the same three header
	 * lines plus either one credential row or an explanatory note.
	 */
	JTextArea taKbCredentials = new JTextArea();

	JCheckBox jckMobileIPEnable = new JCheckBox(resources.getLabel("mobileIPEnable"));

	JCheckBox jckKerberosEnable = new JCheckBox(resources.getLabel("kerberosEnable"));
	
	JCheckBox jckInternationRoaming = new JCheckBox(resources.getLabel("internationalRoaming"));

	// WEP tab
	JLabel lblWepHelpLine1 = new JLabel(resources.getLabel("wepHelpLine1"));

	JLabel lblWepHelpLine2 = new JLabel(resources.getLabel("wepHelpLine2"));

	JLabel lblWepHelpLine3 = new JLabel(resources.getLabel("wepHelpLine3"));

	JLabel lblWepHelpLine4 = new JLabel(resources.getLabel("wepHelpLine4"));
	
	// JDialog label names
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

	JLabel lblProfile = new JLabel(resources.getLabel("profile"));

	JLabel lblMobileIP = new JLabel(resources.getLabel("mobileIP"));

	JLabel lblMobileSecurity = new JLabel(resources.getLabel("mobileSecurity"));

	JLabel lblMobileRegTimeout = new JLabel(resources.getLabel("mobileRegTimeout"));

	JLabel lblMobileDelayTime = new JLabel(resources.getLabel("mobileDelayTime"));

	// Power Cart setup tab labels
	JLabel lblBatteryVoltage = new JLabel(resources.getLabel("batteryVoltage"));

	JLabel lblCurrentDraw = new JLabel(resources.getLabel("batteryCurrent"));

	JLabel lblConsumedAmps = new JLabel(resources.getLabel("batteryConsumed"));

	JLabel lblBatteryCharge = new JLabel(resources.getLabel("batteryCharge"));

	JLabel lblTimeRemaining = new JLabel(resources.getLabel("batteryTimeRemaining"));

	JLabel lblAmpHourRating = new JLabel(resources.getLabel("batteryAmpRating"));

	// Kerberos tab labels
	JLabel lblKerberosPassword = new JLabel(resources.getLabel("kbPassword"));

	JLabel lblKbPassConfirm = new JLabel(resources.getLabel("kbPassConfirm"));

	JLabel lblClockSkew = new JLabel(resources.getLabel("kbClockSkew"));

	JLabel lblClockSkewUnit = new JLabel(resources.getLabel("kbCSUnit"));

	JLabel lblClockSkewUnits = new JLabel(resources.getLabel("kbUnits"));

	JLabel lblTicketUnits = new JLabel(resources.getLabel("kbUnits"));

	JLabel lblRenewUnits = new JLabel(resources.getLabel("kbUnits"));

	JLabel lblTicketLifetime = new JLabel(resources.getLabel("kbTicket"));

	JLabel lblRenewableLifetime = new JLabel(resources.getLabel("kbRenew"));

	JLabel lblKDCName = new JLabel(resources.getLabel("kbKDCName"));

	JLabel lblKDCRealm = new JLabel(resources.getLabel("kbKDCRealm"));

	JLabel lblKDCPort = new JLabel(resources.getLabel("kbKDCPort"));

	JLabel lblPSName = new JLabel(resources.getLabel("kbPSName"));

	JLabel lblKbPSPrincipal = new JLabel(resources.getLabel("kbPrincipalName"));

	JLabel lblKbServicePrin = new JLabel(resources.getLabel("kbSrvPrincipal"));

	JLabel lblKbDateTime = new JLabel(resources.getLabel("kbSrvDateTime"));

	JLabel lblKbStartExpire = new JLabel(resources.getLabel("kbSrvStartExpire"));

	JLabel lblPSvrStatus = new JLabel(resources.getLabel("kbPSvrStatus"));

	JLabel lblPrinterSettings = new JLabel(resources.getLabel("printerSettings"));

	JLabel lblEAPSendMsg = new JLabel(resources.getLabel("sendMsg"));
	
	JLabel lblWPASendMsg = new JLabel(resources.getLabel("sendMsg"));

	JLabel lblEAP = new JLabel(resources.getLabel("eap"));

	JLabel lblEapUserName = new JLabel(resources.getLabel("leapUserName"));

	JLabel lblEapPassword = new JLabel(resources.getLabel("leapPassword"));
	
	JLabel lblEapConfirm = new JLabel(resources.getLabel("leapConfirm"));
	
	JLabel lblWPAName = new JLabel(resources.getLabel("wpaName"));
	
	JLabel lblWPA = new JLabel(resources.getLabel("wpa"));
	
	JLabel lblCipher = new JLabel(resources.getLabel("cipher"));
	
	JLabel lblPassPhrase = new JLabel(resources.getLabel("passPhrase"));
	
	JLabel lblPassPhraseConfirm = new JLabel(resources.getLabel("passPhraseConfirm"));

	// Text Messages
	private static final String SendMessageStr = resources.getMessage("send");

	private static final String UpdateMessageStr = resources.getMessage("update");

	private static final String WEPKeySet40BitStr = resources.getMessage("wepKey40");

	private static final String WEPKeySet128BitStr = resources.getMessage("wepKey128");

	private static final String WEPKeyNotSetStr = resources.getMessage("wepKeyNotSet");

	private static final String WEPEncryptionDisabledStr = resources.getMessage("wepEncryptionDisabled");
	
	// combo boxes
	JComboBox networkMode = new JComboBox(resources.getArray("networkMode"));

	/**
	 * Index 4 is the default from setWirelessDefaults and also the catch-all for any rate code
	 * from pp above 3.
	 */
	JComboBox transRate = new JComboBox(resources.getArray("transRate"));

	JComboBox antennaDiversity = new JComboBox(resources.getArray("antenna"));

	JComboBox preambleLength = new JComboBox(resources.getArray("preambleLength"));

	JComboBox profile = new JComboBox(resources.getArray("profile"));

	JComboBox powerSaverMode = new JComboBox(resources.getArray("pmm"));

	/**
	 * The item list is rebuilt per radio card (authChoices, authChoices_woLeap or
	 * authChoices_woKb), and only the selected index goes to pp. The same index therefore names
	 * different items on different cards.
	 */
	JComboBox authentication = new JComboBox(resources.getArray("authChoices"));

	// Battery rating setup
	JComboBox ampHourRating = new JComboBox(resources.getArray("ampHourRating"));

	// Kerberos
	JComboBox cbClockSkew = new JComboBox(resources.getArray("kbCBClockSkew"));

	JComboBox cbTicketLifetime = new JComboBox(resources.getArray("kbCBLifetime"));

	JComboBox cbRenewableLifetime = new JComboBox(resources.getArray("kbCBLifetime"));
	
	// EAP
	JComboBox cbEAP = new JComboBox(resources.getArray("eapChoices"));
	
	// WPA
	JComboBox cbWPA = new JComboBox(resources.getArray("wpaChoices"));
	
	JComboBox cbCipher = new JComboBox(resources.getArray("wpaCipher"));

	// button group for key selection
	ButtonGroup bgKeySelection = new ButtonGroup();

	// button groups for each key's encoding type
	ButtonGroup bgKey1Selection = new ButtonGroup();
	/**
	 * Together with bgKey1Selection, one group per key that chooses Ascii or Hex entry.
	 * checkKeyContents reads the selected button's action command to choose the length and content
	 * rules for that key.
	 */
	ButtonGroup bgKey2Selection = new ButtonGroup();
	ButtonGroup bgKey3Selection = new ButtonGroup();
	ButtonGroup bgKey4Selection = new ButtonGroup();
	
	// key selection radio buttons
	JRadioButton jrbtnKey1 = new JRadioButton(resources.getLabel("rbkey1"));
	JRadioButton jrbtnKey2 = new JRadioButton(resources.getLabel("rbkey2"));
	JRadioButton jrbtnKey3 = new JRadioButton(resources.getLabel("rbkey3"));
	JRadioButton jrbtnKey4 = new JRadioButton(resources.getLabel("rbkey4"));

	//
	// button for data encoding type
	//
	JRadioButton jrbtnAsciiKey1 = new JRadioButton(resources.getLabel("rbAscii"));
	JRadioButton jrbtnHexKey1 = new JRadioButton(resources.getLabel("rbHex"));
	
	JRadioButton jrbtnAsciiKey2 = new JRadioButton(resources.getLabel("rbAscii"));
	JRadioButton jrbtnHexKey2 = new JRadioButton(resources.getLabel("rbHex"));
	
	JRadioButton jrbtnAsciiKey3 = new JRadioButton(resources.getLabel("rbAscii"));
	JRadioButton jrbtnHexKey3 = new JRadioButton(resources.getLabel("rbHex"));
	
	JRadioButton jrbtnAsciiKey4 = new JRadioButton(resources.getLabel("rbAscii"));
	JRadioButton jrbtnHexKey4 = new JRadioButton(resources.getLabel("rbHex"));

	// key data
	JTextField jtfKey1 = null;
	/**
	 * These three fields and jtfKey1 stay null until buildExtKeysPanel creates them, so
	 * clearWEPKeys, checkKeyContents and setWEPValues can only run after buildDialog.
	 */
	JTextField jtfKey2 = null;
	JTextField jtfKey3 = null;
	JTextField jtfKey4 = null;
	
	
	Box mainBox = null;

	Box configureBox = null;

	/**
	 * The printer record that every tab shares. Reads load it, the controls are copied from it and
	 * back into it, and every send builds its telnet request from it.
	 */
	PrinterProperties pp;

	/**
	 * Holds "Enabled" or "Disabled", kept in step with the encryption field by setWEPEnabled.
	 * getWEPEnabled is true only for the exact text "Enabled".
	 */
	public String WEPEncryption = "";

	/**
	 * Three entries, each reset to an empty string by clearArgList at the start of every WEP send.
	 */
	String[] args = new String[3];

	boolean FortyBitKeys = true;

	/**
	 * Normal button background, captured in buildDialog before any send paints its button red. It
	 * is assigned from both send buttons; the second assignment, from btnSendKbSettings, is the
	 * one kept, and both buttons are restored to it.
	 */
	private Color bkgColor;

	/**
	 * Loop guard for the General send worker. The worker clears nothing itself before starting;
	 * the click handler sets it to false, the worker sets it to true after one pass so the loop
	 * body runs once, and then resets it to false on exit.
	 */
	boolean stopWireless = false;

	/**
	 * Same one-pass loop guard for the Kerberos send worker.
	 */
	boolean stopRead = false;

	/**
	 * Handles to the most recently started General and Kerberos send workers; each send click
	 * replaces the matching handle.
	 */
	Thread wirelessThread, kerberosThread;

	// read and send messages
	String message = "";

	/**
	 * Most recent TelnetWireless used by the update, Mobile IP and worker branches. The two WEP
	 * branches declare a local variable of the same name and do not touch this field.
	 */
	TelnetWireless tw;

	/**
	 * Validation failure for one WEP key field. It records the error kind (id), the 1-based key
	 * number and the entry length l, and in this code its instances are made only through
	 * getInstance.
	 */
	static class WEPKeysException extends java.lang.Exception {
		/**
		 * MessageFormat patterns that receive the entry length as argument 0; errorHexContent is
		 * appended as plain text with no argument.
		 */
		static String errorAsciiLentgh = ResourceHandler.getMessageText("errorAsciiLentgh");

		static String errorHexLentgh   = ResourceHandler.getMessageText("errorHexLentgh");

		static String errorHexContent  = ResourceHandler.getMessageText("errorHexContent");

		/**
		 * Error kinds accepted by getInstance; any other id gets a fixed English message.
		 */
		static final int ERROR_ASCIILENGTH 	    = 0x00;

		static final int ERROR_HEXLENGTH 	    = 0x01;

		static final int ERROR_CONTENT 	        = 0x02;

		final int id;

		final int key;
		// entry length
		final int l;

		/**
		 * Builds the message as the errorInKey label, a space, the key number and a newline,
		 * followed by the part for the error kind. For example, ERROR_HEXLENGTH with key 3 and l
		 * 12 gives the label, " 3", a line break, then errorHexLentgh formatted with 12. An
		 * unknown id gets neither the label nor the key prefix.
		 */
		static WEPKeysException getInstance(int id, int key, int l){
			String message = ResourceHandler.getLabelText("errorInKey") + " " + key + "\n";
			switch(id){

			case ERROR_ASCIILENGTH:
				message += MessageFormat.format(errorAsciiLentgh, l);
				return new WEPKeysException(message, id, key, l);

			case ERROR_HEXLENGTH:
				message += MessageFormat.format(errorHexLentgh, l);
				return new WEPKeysException(message, id, key, l);

			case ERROR_CONTENT:
				message += errorHexContent;
				return new WEPKeysException(message, id, key, l);

			default:
				return new WEPKeysException("UNKNOWN WEPKeysException ID", id, key, l);

			}
		}
		
		/**
		 * Form used for content errors, where the length does not matter; l is recorded as 0.
		 */
		static WEPKeysException getInstance(int id, int key){
			return getInstance(id, key, 0);
		}

		private WEPKeysException(String s, int id, int key, int l){
			super(s);
			this.id = id;
			this.l  = l;
			this.key = key;
		}
	}
	

	/**
	 * Only stores references: pp is the shared record, and thisDialog is set for option panes.
	 * Nothing is laid out here, so init has to run before the dialog is shown.
	 */
	public WirelessPropsDialog(PrinterDataBase pdb, PrinterProperties ptrProp, String title) {
		super(pdb.frame, title, new String[] { "update", "close" });
		this.pdb = pdb;
		pp = ptrProp;
		thisDialog = this;
	}

	/**
	 * Builds and packs the dialog, sets the General status line to the read prompt after packing,
	 * centres the dialog on the database frame and then locks its size. Any exception while
	 * building is printed and the dialog stays as far as it was built.
	 */
	@Override
	public void init() {
		try {
			buildDialog();
			pack();
			setResizable(true);
			
			messageTF.setText(resources.getLabel("readMessage"));
			DialogManager.centerToParent(pdb.frame, this);
			setResizable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True only when the JVM system property WIRELESS_OPTION equals "true", ignoring case. The
	 * read branch and the Mobile IP send branch do nothing without it.
	 */
	private boolean showWireless(){
		return Boolean.getBoolean("WIRELESS_OPTION");
	}

	/**
	 * Stacks four bold Courier help lines, the key rows from buildExtKeysPanel, and a row of
	 * buttons indented by 260 px. Send, Disable and Clear start disabled and stay so until
	 * setWEPValues runs after a successful read; Get Values stays enabled. mainBox is replaced on
	 * every call.
	 */
	private Box buildWEPBox() {
		mainBox = new Box(BoxLayout.Y_AXIS);

		Box helpBoxes = new Box(BoxLayout.Y_AXIS);

		//-- line 1
		Box helpBox1 = new Box(BoxLayout.X_AXIS);
		lblWepHelpLine1.setFont(new Font("Courier", Font.BOLD, 12));
		lblWepHelpLine2.setFont(new Font("Courier", Font.BOLD, 12));
		lblWepHelpLine3.setFont(new Font("Courier", Font.BOLD, 12));
		lblWepHelpLine4.setFont(new Font("Courier", Font.BOLD, 12));
		helpBox1.add(lblWepHelpLine1);
		helpBox1.add(Box.createRigidArea(new Dimension(100, 0)));
		//--line 2
		Box helpBox2 = new Box(BoxLayout.X_AXIS);
		helpBox2.add(lblWepHelpLine2);
		helpBox2.add(Box.createRigidArea(new Dimension(100, 0)));
		//--line 3
		Box helpBox3 = new Box(BoxLayout.X_AXIS);
		helpBox3.add(lblWepHelpLine3);
		helpBox3.add(Box.createRigidArea(new Dimension(100, 0)));
		//--line 4
		Box helpBox4 = new Box(BoxLayout.X_AXIS);
		helpBox4.add(lblWepHelpLine4);
		helpBox4.add(Box.createRigidArea(new Dimension(100, 0)));
		//--
		helpBoxes.add(Box.createRigidArea(new Dimension(0, 10)));
		helpBoxes.add(helpBox1);
		helpBoxes.add(helpBox2);
		helpBoxes.add(helpBox3);
		helpBoxes.add(helpBox4);
		mainBox.add(helpBoxes);

		mainBox.add(buildExtKeysPanel());
		//------
		JPanel btnPanel = new JPanel();
		Box bottomBtns = new Box(BoxLayout.X_AXIS);
		bottomBtns.add(Box.createRigidArea(new Dimension(260, 0)));
		btnWEPRead.setFocusPainted(false);
		bottomBtns.add(btnWEPRead);
		bottomBtns.add(Box.createRigidArea(new Dimension(5, 0)));
		btnWEPSend.setFocusPainted(false);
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
	 * Creates the four 20-column key fields and lays out each row as default-key radio, key field,
	 * then the Ascii/Hex pair. It sets the starting selections that later code relies on: Key1 as
	 * default, Hex for every key.
	 */
	private Box buildExtKeysPanel() {
		// WEP keys to be entered
		Box boxKey1 = new Box(BoxLayout.X_AXIS);
		//
		// Key1 data entry
		//
		boxKey1.add(jrbtnKey1);
		boxKey1.add(Box.createRigidArea(new Dimension(5, 0)));
		jtfKey1 = new JTextField("", 20);
		boxKey1.add(jtfKey1);
		boxKey1.add(Box.createRigidArea(new Dimension(10, 0)));
		///// data encoding type
		boxKey1.add(jrbtnAsciiKey1);
		boxKey1.add(Box.createRigidArea(new Dimension(5, 0)));
		boxKey1.add(jrbtnHexKey1);
		boxKey1.add(Box.createHorizontalGlue());

		//
		// Key2 data entry
		//
		Box boxKey2 = new Box(BoxLayout.X_AXIS);
		boxKey2.add(jrbtnKey2);
		boxKey2.add(Box.createRigidArea(new Dimension(5, 0)));
		jtfKey2 = new JTextField("", 20);
		boxKey2.add(jtfKey2);
		boxKey2.add(Box.createRigidArea(new Dimension(10, 0)));
		///// data encoding type
		boxKey2.add(jrbtnAsciiKey2);
		boxKey2.add(Box.createRigidArea(new Dimension(5, 0)));
		boxKey2.add(jrbtnHexKey2);
		boxKey2.add(Box.createHorizontalGlue());
		
		//
		// Key3 data entry
		//
		Box boxKey3 = new Box(BoxLayout.X_AXIS);
		boxKey3.add(jrbtnKey3);
		boxKey3.add(Box.createRigidArea(new Dimension(5, 0)));
		jtfKey3 = new JTextField("", 20);
		boxKey3.add(jtfKey3);
		boxKey3.add(Box.createRigidArea(new Dimension(10, 0)));
		///// data encoding type
		boxKey3.add(jrbtnAsciiKey3);
		boxKey3.add(Box.createRigidArea(new Dimension(5, 0)));
		boxKey3.add(jrbtnHexKey3);
		boxKey3.add(Box.createHorizontalGlue());
		
		//
		// Key4 data entry
		//
		Box boxKey4 = new Box(BoxLayout.X_AXIS);
		boxKey4.add(jrbtnKey4);
		boxKey4.add(Box.createRigidArea(new Dimension(5, 0)));
		jtfKey4 = new JTextField("", 20);
		boxKey4.add(jtfKey4);
		boxKey4.add(Box.createRigidArea(new Dimension(10, 0)));
		///// data encoding type
		boxKey4.add(jrbtnAsciiKey4);
		boxKey4.add(Box.createRigidArea(new Dimension(5, 0)));
		boxKey4.add(jrbtnHexKey4);
		boxKey4.add(Box.createHorizontalGlue());
		
		
		// stack the key rows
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
		// Key1 is selected before it joins bgKeySelection, so the group starts with a selection.
		// getWEPKeySelected therefore always finds a selected button carrying one of the Key1 to
		// Key4 commands.
		jrbtnKey1.setSelected(true);
		jrbtnKey1.setActionCommand("Key1");
		jrbtnKey2.setActionCommand("Key2");
		jrbtnKey3.setActionCommand("Key3");
		jrbtnKey4.setActionCommand("Key4");
		bgKeySelection.add(jrbtnKey1);
		bgKeySelection.add(jrbtnKey2);
		bgKeySelection.add(jrbtnKey3);
		bgKeySelection.add(jrbtnKey4);
		
		//----
		jrbtnAsciiKey1.setActionCommand("Ascii");
		// These command strings are what checkKeyContents compares: exactly "Ascii" selects the
		// ASCII rules, and any other command is validated as hex.
		jrbtnHexKey1.setActionCommand("Hex");
		//----
		jrbtnAsciiKey2.setActionCommand("Ascii");
		jrbtnHexKey2.setActionCommand("Hex");
		//----
		jrbtnAsciiKey3.setActionCommand("Ascii");
		jrbtnHexKey3.setActionCommand("Hex");
		//----
		jrbtnAsciiKey4.setActionCommand("Ascii");
		jrbtnHexKey4.setActionCommand("Hex");
		
		//----
		bgKey1Selection.add(jrbtnAsciiKey1);
		bgKey1Selection.add(jrbtnHexKey1);
		bgKey2Selection.add(jrbtnAsciiKey2);
		bgKey2Selection.add(jrbtnHexKey2);
		bgKey3Selection.add(jrbtnAsciiKey3);
		bgKey3Selection.add(jrbtnHexKey3);
		bgKey4Selection.add(jrbtnAsciiKey4);
		bgKey4Selection.add(jrbtnHexKey4);
		// Hex is preselected in every key's group, so a fresh dialog checks typed keys for 10 or
		// 26 hex digits, and getSelection in checkKeyContents always finds a button.
		jrbtnHexKey1.setSelected(true);
		jrbtnHexKey2.setSelected(true);
		jrbtnHexKey3.setSelected(true);
		jrbtnHexKey4.setSelected(true);
		//------
		
		return encryptionKeysBox;
	}

	/**
	 * Build the Wireless Settings Dialog GUI
	 */
	public void buildDialog() throws Exception {

		//
		// Controls added to General Tab
		//

		pnlConfigure.add(lblSSID, new GridBagConstraintsCreator(0, 0, 1, 1, 0.5, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		// The label and its field share grid cell (0,0); the field's left inset of 60 places it
		// past the label text. Rows 1 to 4 of column 0 repeat this pattern with an inset of 130,
		// so column 0 holds label and control together while columns 1 and 2 hold separate labels
		// and controls.
		pnlConfigure.add(SSID, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 60, 0, 0), 0, 3));
		
		pnlConfigure.add(lblSubChannel, new GridBagConstraintsCreator(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		pnlConfigure.add(subChannelTF, new GridBagConstraintsCreator(2, 0, 1, 1, 0.5, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 5), 0, 3));

		pnlConfigure.add(lblNetworkMode, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		pnlConfigure.add(networkMode, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 130, 5, 0), 0, 0));

		pnlConfigure.add(lblTransPower, new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		pnlConfigure.add(transPowerTF, new GridBagConstraintsCreator(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 5), 0, 3));

		pnlConfigure.add(lblAntennaDiv, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		pnlConfigure.add(antennaDiversity, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 130, 5, 0), 0, 0));

		pnlConfigure.add(lblPreamble, new GridBagConstraintsCreator(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		pnlConfigure.add(preambleLength, new GridBagConstraintsCreator(2, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 5), 0, 0));

		pnlConfigure.add(lblPowerSaverMode, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		pnlConfigure.add(powerSaverMode, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 130, 5, 0), 0, 0));

		pnlConfigure.add(lblTransRate, new GridBagConstraintsCreator(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		pnlConfigure.add(transRate, new GridBagConstraintsCreator(2, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 5), 0, 0));

		pnlConfigure.add(lblAuthentication, new GridBagConstraintsCreator(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		pnlConfigure.add(authentication, new GridBagConstraintsCreator(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 130, 5, 0), 0, 0));

		pnlConfigure.add(lblProfile, new GridBagConstraintsCreator(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		pnlConfigure.add(profile, new GridBagConstraintsCreator(2, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 5), 0, 0));
		
		// lblPrinterSettings, btnGetValues and btnSendSettings all share cell (2,6) and are kept
		// apart only by anchors and right insets: 10, 80 and 5. Widening a button can make them
		// overlap.
		pnlConfigure.add(lblPrinterSettings, new GridBagConstraintsCreator(2, 6, 1, 1, 0, 0, GridBagConstraints.SOUTHWEST,
				GridBagConstraints.NONE, new Insets(0, 0, 5, 10), 0, 0));
		pnlConfigure.add(jckInternationRoaming, new GridBagConstraintsCreator(0, 5, 1, 1, 0, 0, GridBagConstraints.SOUTHWEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 0, 0));

		messageTF.setEditable(false);
		Border b = BorderFactory.createEmptyBorder();
		messageTF.setBorder(b);
		pnlConfigure.add(messageTF, new GridBagConstraintsCreator(0, 6, 1, 1, 0, 0, GridBagConstraints.SOUTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 0), 0, 0));
		btnGetValues.setFocusPainted(false);
		pnlConfigure.add(btnGetValues, new GridBagConstraintsCreator(2, 6, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 80), 0, 0));

		// Send is enabled here, but setWirelessDefaults, called later in buildDialog, disables it
		// again; it comes back only after a successful read. The background is captured before any
		// red highlight.
		btnSendSettings.setEnabled(true);
		bkgColor = btnSendSettings.getBackground();
		btnSendSettings.setFocusPainted(false);
		btnSendSettings.setActionCommand("send");
		pnlConfigure.add(btnSendSettings, new GridBagConstraintsCreator(2, 6, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST,
				GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));

		//
		// Controls added to WEP tab
		//
		
		pnlWEP.add(buildWEPBox(), new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			

		//
		// Controls added to Mobile IP tab
		//
		
		jckMobileIPEnable.setSelected(false);
		// The Mobile IP fields start read-only and the send button disabled; the checkbox branch
		// of actionPerformed toggles all five together.
		mobileIP.setEditable(false);
		mobileSecurity.setEditable(false);
		mobileRegTimeout.setEditable(false);
		mobileDelayTime.setEditable(false);
		btnMobileIPSend.setFocusPainted(false);
		btnMobileIPSend.setEnabled(false);
		pnlMobileIP.add(jckMobileIPEnable, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(10, 10, 15, 0), 0, 0));
		pnlMobileIP.add(lblMobileIP, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		pnlMobileIP.add(mobileIP, new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 180), 125, 6));
		pnlMobileIP.add(lblMobileSecurity, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		pnlMobileIP.add(mobileSecurity, new GridBagConstraintsCreator(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 125, 6));
		pnlMobileIP.add(lblMobileRegTimeout, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		pnlMobileIP.add(mobileRegTimeout, new GridBagConstraintsCreator(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 125, 6));
		pnlMobileIP.add(lblMobileDelayTime, new GridBagConstraintsCreator(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		pnlMobileIP.add(mobileDelayTime, new GridBagConstraintsCreator(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 125, 6));
		pnlMobileIP.add(btnMobileIPSend, new GridBagConstraintsCreator(2, 4, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 40), 0, 0));

		//
		// Controls for Kerberos tab
		//
		pnlKbPrntSvr.add(lblPSvrStatus, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		// Read-only, borderless status display that shares cell (0,0) with its label and is pushed
		// right by a 60 px inset. loadKerberosDialog overwrites it with the authentication state.
		tfKbPSvrStatus.setEditable(false);
		Border bdr = BorderFactory.createEmptyBorder();
		tfKbPSvrStatus.setBorder(bdr);
		pnlKbPrntSvr.add(tfKbPSvrStatus, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 60, 5, 5), 60, 0));
		tfKbPSvrStatus.setMaximumSize(new Dimension(50, 20));
		tfKbPSvrStatus.setPreferredSize(new Dimension(50, 20));

		pnlKbPrntSvr.add(jckKerberosEnable, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));

		pnlKbPrntSvr.add(lblRenewableLifetime, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		// The value field and its unit combo share cell (1,2); the combo's 120 px left inset
		// places it to the right of the 50 px field. The KDC tab uses the same pattern with a 140
		// px inset.
		pnlKbPrntSvr.add(tfRenewableLifetime, new GridBagConstraintsCreator(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 0, 5, 5), 50, 3));
		tfRenewableLifetime.setMaximumSize(new Dimension(50, 20));
		tfRenewableLifetime.setPreferredSize(new Dimension(50, 20));

		pnlKbPrntSvr.add(cbRenewableLifetime, new GridBagConstraintsCreator(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 120, 5, 5), 0, 0));

		pnlKbPrntSvr.add(lblPSName, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		pnlKbPrntSvr.add(tfPSName, new GridBagConstraintsCreator(1, 3, 1, 1, 0.5, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 0, 5, 5), 105, 3));
		tfPSName.setMaximumSize(new Dimension(105, 20));
		tfPSName.setPreferredSize(new Dimension(105, 20));

		pnlKbKDC.add(lblKDCPort, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		pnlKbKDC.add(tfKDCPort, new GridBagConstraintsCreator(1, 0, 1, 1, 0.5, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 100, 0));
		pnlKbKDC.add(lblKDCName, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		pnlKbKDC.add(tfKDCName, new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 150, 3));
		tfKDCName.setMaximumSize(new Dimension(150, 20));
		tfKDCName.setPreferredSize(new Dimension(150, 20));

		pnlKbKDC.add(lblKDCRealm, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		pnlKbKDC.add(tfKDCRealm, new GridBagConstraintsCreator(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 150, 3));
		tfKDCRealm.setMaximumSize(new Dimension(150, 20));
		tfKDCRealm.setPreferredSize(new Dimension(150, 20));

		pnlKbKDC.add(lblClockSkew, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		pnlKbKDC.add(tfClockSkew, new GridBagConstraintsCreator(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 50, 0));
		tfClockSkew.setMaximumSize(new Dimension(50, 20));
		tfClockSkew.setPreferredSize(new Dimension(50, 20));

		pnlKbKDC.add(cbClockSkew, new GridBagConstraintsCreator(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 140, 5, 5), 0, 0));

		pnlKbKDC.add(lblTicketLifetime, new GridBagConstraintsCreator(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		pnlKbKDC.add(tfTicketLifetime, new GridBagConstraintsCreator(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 50, 0));
		tfTicketLifetime.setMaximumSize(new Dimension(50, 20));
		tfTicketLifetime.setPreferredSize(new Dimension(50, 20));

		pnlKbKDC.add(cbTicketLifetime, new GridBagConstraintsCreator(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 140, 5, 5), 0, 0));

		// Password and confirmation fields, each 40 columns wide. The confirm button only compares
		// the two fields; their contents reach pp through getKerberosSettings when Kerberos
		// settings are sent.
		pnlKbPassword.add(lblKerberosPassword, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		pnlKbPassword.add(tfKerberosPassword, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 0, 3));
		pnlKbPassword.add(lblKbPassConfirm, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		pnlKbPassword.add(tfKbPassConfirm, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 0, 3));

		btnKbPasswdConfirm.setFocusPainted(false);
		pnlKbPassword.add(btnKbPasswdConfirm, new GridBagConstraintsCreator(0, 4, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST,
				GridBagConstraints.NONE, new Insets(10, 0, 5, 10), 0, 0));

		pnlKbCred.add(lblKbPSPrincipal, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		tfKbPSPrincipal.setEditable(false);
		bdr = BorderFactory.createEmptyBorder();
		tfKbPSPrincipal.setBorder(bdr);
		pnlKbCred.add(tfKbPSPrincipal, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 120, 5, 5), 0, 0));

		// Read-only and in bold Courier, so the fixed-width header columns line up with the rows
		// that loadKerberosDialog appends. The header text here matches the one rebuilt there.
		taKbCredentials.setEditable(false);
		taKbCredentials.setRows(5);
		taKbCredentials.setColumns(10);
		taKbCredentials.setCaretPosition(0);
		taKbCredentials.setEditable(false);
		taKbCredentials.setFont(new Font("Courier", Font.BOLD, 12));
		taKbCredentials.append("Service Principle          Valid Starting       Expiration\n");
		taKbCredentials.append("                           Date      Time       Date       Time\n");
		taKbCredentials.append("-------------------------------------------------------------------\n");
		pnlKbCred.add(new JScrollPane(taKbCredentials), new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 410, 0));

		tfKerberosStatus.setEditable(false);
		bdr = BorderFactory.createEmptyBorder();
		tfKerberosStatus.setBorder(bdr);
		pnlKerberosBtns.add(tfKerberosStatus, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.SOUTHWEST,
				GridBagConstraints.NONE, new Insets(10, 0, 5, 10), 0, 0));
		btnGetKbValues.setFocusPainted(false);
		pnlKerberosBtns.add(btnGetKbValues, new GridBagConstraintsCreator(1, 0, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 85), 0, 0));
		// Kerberos Send starts disabled and is enabled only after Kerberos settings are read
		// successfully. This second read of the background replaces the one taken from
		// btnSendSettings.
		btnSendKbSettings.setEnabled(false);
		bkgColor = btnSendKbSettings.getBackground();
		btnSendKbSettings.setFocusPainted(false);
		btnSendKbSettings.setActionCommand("sendKbData");
		pnlKerberosBtns.add(btnSendKbSettings, new GridBagConstraintsCreator(1, 0, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));

		// Inner tabs of the Kerberos page, in the order print server, KDC, password, credentials.
		tpKerberos.add(pnlKbPrntSvr, resources.getTitle("kbPSTab"));
		tpKerberos.add(pnlKbKDC, resources.getTitle("kbKDCTab"));
		tpKerberos.add(pnlKbPassword, resources.getTitle("kbPasswordTab"));
		tpKerberos.add(pnlKbCred, resources.getTitle("kbCredTab"));

		// add kerberos tabs to panel and panel to dialog
		pnlKerberos.add(tpKerberos, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		pnlKerberos.add(pnlKerberosBtns, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		
		// EAP controls
		pnlEAP.add(lblEAP, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		// EAP mode list; setWirelessValues locks it on card 3 and enables it, set from pp, on card
		// 5. Its index is stored by getWirelessSettings.
		pnlEAP.add(cbEAP, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
		        GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 0, 3));
		pnlEAP.add(lblEapUserName, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        pnlEAP.add(tfEAPUserName, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 5), 0, 3));
        pnlEAP.add(lblEapPassword, new GridBagConstraintsCreator(0, 4, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        pnlEAP.add(tfEAPPassword, new GridBagConstraintsCreator(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 0, 3));
        pnlEAP.add(lblEapConfirm, new GridBagConstraintsCreator(0, 6, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        pnlEAP.add(tfEAPConfirm, new GridBagConstraintsCreator(0, 7, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 0, 3));
        btnLeapConfirm.setFocusPainted(false);
        pnlEAP.add(btnLeapConfirm, new GridBagConstraintsCreator(0, 8, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST,
                GridBagConstraints.NONE, new Insets(10, 0, 5, 10), 0, 0));
        // Greyed-out hint label under the EAP fields; the WPA page uses a matching one.
        lblEAPSendMsg.setEnabled(false);
        pnlEAP.add(lblEAPSendMsg, new GridBagConstraintsCreator(0, 9, 1, 1, 0, 0, GridBagConstraints.SOUTHWEST,
                GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        
        // WPA controls
        pnlWPA.add(lblWPAName, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(0, 10, 20, 0), 0, 0));
        pnlWPA.add(lblWPA, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        pnlWPA.add(cbWPA, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
		        GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 0, 3));
        // The cipher label and combo share cells with the WPA label and combo, pushed right by a
        // 150 px inset.
        pnlWPA.add(lblCipher, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(0, 150, 0, 0), 0, 0));
        pnlWPA.add(cbCipher, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 150, 0, 5), 0, 3));
        pnlWPA.add(lblPassPhrase, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        pnlWPA.add(tfPassPhrase, new GridBagConstraintsCreator(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 0, 3));
        pnlWPA.add(lblPassPhraseConfirm, new GridBagConstraintsCreator(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        pnlWPA.add(tfPassPhraseConfirm, new GridBagConstraintsCreator(0, 6, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 0, 3));
        btnPassPhraseConfirm.setFocusPainted(false);
        pnlWPA.add(btnPassPhraseConfirm, new GridBagConstraintsCreator(0, 7, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST,
                GridBagConstraints.NONE, new Insets(10, 0, 5, 10), 0, 0));
        lblWPASendMsg.setEnabled(false);
        pnlWPA.add(lblWPASendMsg, new GridBagConstraintsCreator(0, 8, 1, 1, 0, 0, GridBagConstraints.SOUTHWEST,
                GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
            

		// Defaults are applied before the listeners are attached further down, so the
		// setSelectedIndex calls inside setWirelessDefaults do not reach actionPerformed.
		setWirelessDefaults();
		
		// Tab order is General, WEP, Kerberos, EAP, WPA. resetSettings_Tabs and setWirelessValues
		// find the last three by these same resource titles, so the keys must match in all three
		// places.
		tpWireless.add(pnlConfigure, resources.getTitle("generalTab"));
		tpWireless.add(pnlWEP, resources.getTitle("WEBTab"));
		tpWireless.add(pnlKerberos, resources.getTitle("kerberosTab"));
		tpWireless.add(pnlEAP, resources.getTitle("EAPTab"));
		tpWireless.add(pnlWPA, resources.getTitle("WPATab"));
		tpWireless.setSelectedIndex(0);
		// Must come after the tabs are added, because it looks them up by title. It starts the
		// dialog with the Kerberos, EAP and WPA tabs disabled.
		resetSettings_Tabs();

        // Places the tab pane in the centre of the BaseDialog layout, above its update and close
        // buttons.
        addControl(tpWireless, BorderLayout.CENTER);

		// Update disabled until we know we can use Wireless
		super.enableButton("update", false);

		// add action listeners
		btnWEPSend.addActionListener(this);
		// All of these, together with btnWEPSend above, route to actionPerformed. networkMode is
		// included so that picking a mode immediately switches which General fields are editable.
		btnWEPDisable.addActionListener(this);
		btnWEPClear.addActionListener(this);
		btnWEPRead.addActionListener(this);
		btnSendSettings.addActionListener(this);
		btnGetValues.addActionListener(this);
		networkMode.addActionListener(this);
		jckMobileIPEnable.addActionListener(this);
		btnMobileIPSend.addActionListener(this);
		btnSendKbSettings.addActionListener(this);
		btnGetKbValues.addActionListener(this);
		btnEnableKerberos.addActionListener(this);
		btnKbPasswdConfirm.addActionListener(this);
		btnLeapConfirm.addActionListener(this);
		btnPassPhraseConfirm.addActionListener(this);

	}

	/**
	 *
	 * Set and get methods
	 *
	 */
	public String getSSID() {
		return SSID.getText();
	}

	public void setSSID(String text) {
		SSID.setText(text);
	}

	/**
	 * Keeps WEPEncryption and the encryption field in the same state; setWirelessDefaults and
	 * setWirelessValues go through here.
	 */
	public void setWEPEnabled(boolean enabled) {
		if (enabled)
			WEPEncryption = "Enabled";
		else
			WEPEncryption = "Disabled";
		encryption.setText(WEPEncryption);
	}

	public boolean getWEPEnabled() {
		return WEPEncryption.equals("Enabled");
	}

	/**
	 * Every telnet send and every interface or Kerberos read in this dialog targets this address
	 * taken from pp.
	 */
	public String getIpAddress() {
		return pp.getIpAddress();
	}

	public void getKeySelection() {
	}

	/*************************************************************************************
	 *
	 * WEP Settings and associated methods
	 *
	 *************************************************************************************
	 */
	/**
	 * Clear WEP keys from display, must still be cleared by send button
	 */
	private void clearWEPKeys() {
		// Blanks the four fields, then writes an empty Hex key at indexes 0 to 3 into the
		// PrinterProperties that the product frame's database finds for this dialog's address.
		// setWEPKey indexes from zero, so key n is index n-1, as in checkKeyContents.
		jtfKey1.setText("");
		jtfKey2.setText("");
		jtfKey3.setText("");
		jtfKey4.setText("");
		for (int i = 0; i < 4; i++){
			ProductFrame.getPdb().findPrinterProperties(getIpAddress()).setWEPKey(i, "", "Hex");
		}
		
	} // end clearWEPKeys()

	/**
	 * Returns false for text that is not a new key: an empty field, any text containing "WEP key",
	 * or the WEP-disabled message that setWEPValues puts in key 1. checkKeyContents stores an
	 * empty key instead of validating when this is false.
	 */
	private boolean checkForEntries(String keyData) {
		boolean found = true;
		if (keyData.equals("") ||
			keyData.indexOf("WEP key") >= 0 ||
			keyData.equals(WEPEncryptionDisabledStr)) {
			found = false;
		}
		return found;
	} // checkForEntries(String keyData)

	/**
	 * checkKeyContents(int keyNumber)
	 */
	private boolean checkKeyContents(int keyNumber) throws WEPKeysException {

		// Validates key keyNumber (1 to 4) against its Ascii/Hex choice and, if valid, stores it
		// in pp at index keyNumber-1. It either returns true or throws WEPKeysException; it never
		// returns false.
		boolean valid = false;
		
		// Fresh snapshot of all four fields on each call; only the entry for keyNumber is used.
		String[] keys = new String[] {jtfKey1.getText(),
				jtfKey2.getText(),
				jtfKey3.getText(),
				jtfKey4.getText()};
				
		ButtonGroup[] groups = new ButtonGroup[] {bgKey1Selection,
				bgKey2Selection,
				bgKey3Selection,
				bgKey4Selection};
		
		// keyNumber is 1-based. A value outside 1 to 4 raises ArrayIndexOutOfBoundsException here,
		// before any check runs.
		String keyData = keys[keyNumber - 1];
		
		String action = groups[keyNumber - 1].getSelection().getActionCommand();
		//
		// Check Key for Entries
		//
		if( checkForEntries( keyData )) {
			//
			// Key has Entry
			//
			if( action.equals("Ascii")) {
				//
				// ASCII Entry (Checking length : 5 or 13)
				//
				if( !((keyData.length() != 5) ^
						(keyData.length() != 13))){
						// The XOR above is true only when exactly one inequality holds, which
						// means the length is 5 or 13. Length 5 gives false ^ true = true, so
						// there is no throw; length 7 gives true ^ true = false, so this throws
						// with l = 7.
						throw(WEPKeysException.getInstance(WEPKeysException.ERROR_ASCIILENGTH, keyNumber, keyData.length()));
				}
				else{
				
					// Accepted ASCII keys are stored exactly as typed, tagged "Ascii", at the
					// 0-based index.
					pp.setWEPKey(keyNumber - 1, keyData, "Ascii");
					valid = true;
				}
			} else{
				//
				// Hex Entry (Checking length : 10 or 26)
				//
				if( !((keyData.length() != 10) ^
						(keyData.length() != 26))){
						// Same XOR pattern for hex: only lengths 10 and 26 pass. Length 12 gives
						// true ^ true = false and throws ERROR_HEXLENGTH with l = 12.
						throw(WEPKeysException.getInstance(WEPKeysException.ERROR_HEXLENGTH, keyNumber, keyData.length()));
				}
				else{
					//check hex value
					try{
						// Each character must parse alone as a base-16 digit: 0-9, a-f or A-F. For
						// example "0A1B2C3D4G" has the right length but fails at G and throws
						// ERROR_CONTENT.
						for(int i = 0; i < keyData.length(); i++){
							Integer.parseInt(String.valueOf(keyData.charAt(i)), 16); // radix 16 for hex
						}
					}catch(NumberFormatException ex){
						throw(WEPKeysException.getInstance(WEPKeysException.ERROR_CONTENT, keyNumber));
					}
					// Hex keys are stored exactly as typed, with their case unchanged, tagged
					// "Hex".
					pp.setWEPKey(keyNumber - 1, keyData, "Hex");
					valid = true;
				}
			}
		} else {
			//
			// No Entry, Set Key to ""
			//
			valid = true;
			// A key with no entry counts as valid and is stored as an empty Hex key, so sending
			// with a blank field clears that slot in pp.
			pp.setWEPKey(keyNumber - 1, "", "Hex");
		}
		
		return valid;
	} // checkKeyContents(int keyNumber)

	/**
	 * getWEPKeySelected()
	 */
	private String getWEPKeySelected() {
		/*
		 * Return WEP Key selected Default return: "disable" (none selected)
		 */
		String defkey = "disable";

		// Test for Key1
		if (bgKeySelection.getSelection().getActionCommand().equals("Key1")) {
			// One of the four Key commands is always selected (Key1 from buildExtKeysPanel
			// onward), so one of these branches sets the result, and the caller's Integer.parseInt
			// receives a digit from 1 to 4.
			defkey = "1";
		} else {
			// Test for Key2
			if (bgKeySelection.getSelection().getActionCommand().equals("Key2")) {
				defkey = "2";
			} else {
				// Test for Key3
				if (bgKeySelection.getSelection().getActionCommand().equals("Key3")) {
					defkey = "3";
				} else {
					// Test for Key4
					if (bgKeySelection.getSelection().getActionCommand().equals("Key4")) {
						defkey = "4";
					}
				}
			}
		}
		// return select key
		return(defkey);
		
	} // getWEPKeySelected()

	/**
	 * clearArgList()
	 */
	private void clearArgList() {
		// Resets every entry of args to an empty string; the array length is fixed at 3.
		for (int i = 0; i < args.length; i++) {
			args[i] = "";
		}
	} // clearArgList()

	
	/*************************************************************************************
	 *
	 * setWEPValues()
	 *
	 *************************************************************************************
	 */
	protected void setWEPValues() {

		// Puts status text, not key material, into the key fields. When WEP is on, each key's
		// state code picks the text and whether its radio is marked as default. When WEP is off,
		// key 1 shows the disabled message and becomes the default, and keys 2 to 4 are blanked.
		// Inside bgKeySelection, setSelected(false) leaves the group's choice unchanged, so only
		// the true cases move the default selection.
		if (pp.isWEPEnabled()) {
			// key1
			int keyState = pp.isWEPKeySet(1);
			// Worked case for key 1: state 7 shows WEPKeySet40BitStr and selects jrbtnKey1, state
			// 4 shows the 128-bit text without selecting it, and state 2 falls to the default and
			// shows the not-set text.
			switch (keyState) {
				case NotSetNotDef128Bit:
				case NotSetNotDef40Bit:
				{
					jtfKey1.setText(WEPKeyNotSetStr);
					jrbtnKey1.setSelected(false);
				}
				break;

				case SetNotDef128Bit:jtfKey1.setText(WEPKeySet128BitStr);
										jrbtnKey1.setSelected(false);
										break;

				case SetNotDef40Bit:jtfKey1.setText(WEPKeySet40BitStr);
										   jrbtnKey1.setSelected(false);
										   break;

				case SetDef128Bit:jtfKey1.setText(WEPKeySet128BitStr);
										 jrbtnKey1.setSelected(true);
										 break;

				case SetDef40Bit:jtfKey1.setText(WEPKeySet40BitStr);
										jrbtnKey1.setSelected(true);
										break;

				default:jtfKey1.setText(WEPKeyNotSetStr);
								   jrbtnKey1.setSelected(false);
			}
			
			// key 2
			keyState = pp.isWEPKeySet(2);
			// Key 2 uses the same state-to-text mapping as key 1.
			switch (keyState) {
				case NotSetNotDef128Bit:
				case NotSetNotDef40Bit:
				{
					jtfKey2.setText(WEPKeyNotSetStr);
					jrbtnKey2.setSelected(false);
				}
				break;

				case SetNotDef128Bit:
										jtfKey2.setText(WEPKeySet128BitStr);
										jrbtnKey2.setSelected(false);
										break;

				case SetNotDef40Bit:
										   jtfKey2.setText(WEPKeySet40BitStr);
										   jrbtnKey2.setSelected(false);
										   break;

				case SetDef128Bit:
										 jtfKey2.setText(WEPKeySet128BitStr);
										 jrbtnKey2.setSelected(true);
										 break;

				case SetDef40Bit:
										jtfKey2.setText(WEPKeySet40BitStr);
										jrbtnKey2.setSelected(true);
										break;

				default:
								   jtfKey2.setText(WEPKeyNotSetStr);
								   jrbtnKey2.setSelected(false);
			}
			
				// key 3
			keyState = pp.isWEPKeySet(3);
			// Key 3 uses the same state-to-text mapping as key 1.
			switch (keyState) {
				case NotSetNotDef128Bit:
				case NotSetNotDef40Bit:
				{
					jtfKey3.setText(WEPKeyNotSetStr);
					jrbtnKey3.setSelected(false);
				}
				break;

				case SetNotDef128Bit:
										jtfKey3.setText(WEPKeySet128BitStr);
										jrbtnKey3.setSelected(false);
										break;

				case SetNotDef40Bit:
										   jtfKey3.setText(WEPKeySet40BitStr);
										   jrbtnKey3.setSelected(false);
										   break;

				case SetDef128Bit:
										 jtfKey3.setText(WEPKeySet128BitStr);
										 jrbtnKey3.setSelected(true);
										 break;

				case SetDef40Bit:
										jtfKey3.setText(WEPKeySet40BitStr);
										jrbtnKey3.setSelected(true);
										break;

				default:
								   jtfKey3.setText(WEPKeyNotSetStr);
								   jrbtnKey3.setSelected(false);
			}
			
				// key 4
			keyState = pp.isWEPKeySet(4);
			// Key 4 uses the same state-to-text mapping as key 1.
			switch (keyState) {
				case NotSetNotDef128Bit:
				case NotSetNotDef40Bit:
				{
					jtfKey4.setText(WEPKeyNotSetStr);
					jrbtnKey4.setSelected(false);
				}
				break;

				case SetNotDef128Bit:
										jtfKey4.setText(WEPKeySet128BitStr);
										jrbtnKey4.setSelected(false);
										break;

				case SetNotDef40Bit:
										   jtfKey4.setText(WEPKeySet40BitStr);
										   jrbtnKey4.setSelected(false);
										   break;

				case SetDef128Bit:
										 jtfKey4.setText(WEPKeySet128BitStr);
										 jrbtnKey4.setSelected(true);
										 break;

				case SetDef40Bit:
										jtfKey4.setText(WEPKeySet40BitStr);
										jrbtnKey4.setSelected(true);
										break;

				default:
								   jtfKey4.setText(WEPKeyNotSetStr);
								   jrbtnKey4.setSelected(false);
			}
			
		} else { // WEP disabled
				//key1
				jtfKey1.setText(WEPEncryptionDisabledStr);
				// checkForEntries treats this disabled message as no entry, so a send without
				// typing stores key 1 as empty.
				jrbtnKey1.setSelected(true);
				//key2
				jtfKey2.setText("");
				jrbtnKey2.setSelected(false);
				//key3
				jtfKey3.setText("");
				jrbtnKey3.setSelected(false);
				//key4
				jtfKey4.setText("");
				jrbtnKey4.setSelected(false);
			 }
		
		// enable buttons associated with WEP
		btnWEPSend.setEnabled(true);
		// Together with btnWEPSend above, these leave the disabled state set in buildWEPBox once
		// the first read succeeds.
		btnWEPDisable.setEnabled(true);
		btnWEPClear.setEnabled(true);
	}

	/**
	 *
	 * setWirelessDefaults
	 *
	 */
	public void setWirelessDefaults() {
		// Returns the General tab to its starting state: blank text, first item in each list
		// except transRate, WEP marked disabled, managed-mode editability, and Send disabled until
		// a read.
		SSID.setText("");
		networkMode.setSelectedIndex(0);
		subChannelTF.setText("");
		setWEPEnabled(false);
		powerSaverMode.setSelectedIndex(0);
		preambleLength.setSelectedIndex(0);
		antennaDiversity.setSelectedIndex(0);
		// Index 4 is the same catch-all rate index that setWirelessValues uses for codes above 3.
		transRate.setSelectedIndex(4);
		btnSendSettings.setEnabled(false);
		cbWPA.setSelectedIndex(0);
		cbCipher.setSelectedIndex(0);
		setManagedMode();
	}

	/**
	 *
	 * setWirelessValues
	 *
	 */
	private void setWirelessValues() {

		// Runs first so the authentication list, the antenna list and the three optional tabs
		// start from their defaults before the card branch below changes them.
		resetSettings_Tabs();
        
	    // get tab index
        int kbTabIndex = tpWireless.indexOfTab(resources.getTitle("kerberosTab"));
        // Indexes are looked up again by title rather than hard-coded, so they stay correct if the
        // tab order changes, as long as the titles match.
        int eapTabIndex = tpWireless.indexOfTab(resources.getTitle("EAPTab"));
        int wpaTabIndex = tpWireless.indexOfTab(resources.getTitle("WPATab"));
        
        /**
		 *  Set contents and controls for the Authentication and Kerberos tab
		 *  for wireless b cards (radio card id 1)
		 */
        if (pp.radioCardID == 1) {
        	// Card 1 gets the Kerberos tab and the authentication list without LEAP; EAP and WPA
        	// stay disabled.
        	tpWireless.setEnabledAt(kbTabIndex, true);
        	authentication.removeAllItems();
            String[] items = resources.getArray("authChoices_woLeap");
            for (int i=0; i < items.length; i++) {
            	authentication.addItem(items[i]);
            }
        }
        /**
		 *  Set contents and controls for the Authentication and EAP tab
		 *  for wireless g cards (radio card id 3)
		 */
	    else if (pp.radioCardID == 3){
	    	// Card 3 gets the EAP tab with the mode combo locked, only the user name loaded from
	    	// pp, and the authentication list without Kerberos.
	    	tpWireless.setEnabledAt(eapTabIndex, true);
	    	cbEAP.setEnabled(false);
	        tfEAPUserName.setText(pp.getEAPUserName());
	    	authentication.removeAllItems();
	    	String[] items = resources.getArray("authChoices_woKb");
	    	for (int i=0; i < items.length; i++) {        	
	    		authentication.addItem(items[i]);
	    	}
	    }
	    /**
         *  Set contents and controls for the Authentication, EAP and WPA tabs
         *  for wireless 802.11g cards (radio card id 5)
         */
        else if (pp.radioCardID == 5) {
            // Card 5 gets the EAP and WPA tabs, with modes taken from pp, and keeps the default
            // authentication list. The antenna list is rebuilt in set802_11_gValues.
            tpWireless.setEnabledAt(eapTabIndex, true);
            tfEAPUserName.setText(pp.getEAPUserName());
            cbEAP.setEnabled(true);
            cbEAP.setSelectedIndex(pp.getEAPMode());
            
            // WPA
            tpWireless.setEnabledAt(wpaTabIndex, true);            
            cbWPA.setSelectedIndex(pp.getWPAMode());
            cbCipher.setSelectedIndex(pp.getWPACipher());
 
            // activate settings 
            set802_11_gValues();
        }

		// Fields common to every card. The authentication index is applied only after the list was
		// rebuilt above, so it indexes the card's own list.
		SSID.setText(pp.getSSID());
        powerSaverMode.setSelectedIndex(pp.getPowerMode());
		subChannelTF.setText(pp.getSubChannel());
		setWEPEnabled(pp.getWEPEnabled());
		preambleLength.setSelectedIndex(pp.getPreamble());
		profile.setSelectedIndex(pp.getProfile());
		authentication.setSelectedIndex(pp.getAuthentication());
		jckInternationRoaming.setSelected(pp.getInternationalRoaming());
        transPowerTF.setText(pp.getTxPower());        
		// Codes 0 to 3 select the same index; anything else, for example 7, selects index 4.
		switch (pp.getTxRate()) {
			case 0 :transRate.setSelectedIndex(0); break;
			case 1 :transRate.setSelectedIndex(1); break;
			case 2 :transRate.setSelectedIndex(2); break;
			case 3 :transRate.setSelectedIndex(3); break;
			default : transRate.setSelectedIndex(4);
		}	

        // Cards other than 5 take network mode and antenna from pp and get managed editability for
        // mode 0 or ad hoc otherwise. Card 5 already set its antenna and forced mode 0 in
        // set802_11_gValues; this call then settles the final 802.11g editability.
        if (pp.radioCardID != 5) {
            networkMode.setSelectedIndex(pp.getNetworkMode());
            antennaDiversity.setSelectedIndex(pp.getAntennaDiversity());   
            if (pp.getNetworkMode() == 0) {
    			setManagedMode();
    		} else {
    			setAdHocMode();
    		}            
        } else {
            set802_11_gMode();            
        }
        
		tpWireless.repaint();
	} // setWirelessValues()  
	
	
    /**
     * Reset the settings in all tabs
     */
	private void resetSettings_Tabs(){
	    // General tab
        authentication.removeAllItems();
        // Restores the full authentication and antenna lists from resources and disables the
        // Kerberos, EAP and WPA tabs. It runs at the end of buildDialog and at the start of each
        // setWirelessValues, so only the current card's tabs end up enabled.
        String[] items = resources.getArray("authChoices");
        for (int i=0; i < items.length; i++) {        	
        	authentication.addItem(items[i]);
        }
        // Restore the default antenna list
        antennaDiversity.removeAllItems();
        items = resources.getArray("antenna");
        for (int i=0; i < items.length; i++) {         
            antennaDiversity.addItem(items[i]);                        
        }
	    // Kerberos, EAP and WPA tabs
        int kbTabIndex = tpWireless.indexOfTab(resources.getTitle("kerberosTab"));
        int eapTabIndex = tpWireless.indexOfTab(resources.getTitle("EAPTab"));
        int wpaTabIndex = tpWireless.indexOfTab(resources.getTitle("WPATab"));        
		tpWireless.setEnabledAt(kbTabIndex, false);
        tpWireless.setEnabledAt(eapTabIndex, false);
        tpWireless.setEnabledAt(wpaTabIndex, false);
	}
	

	/**
	 *
	 * Kerberos Telnet Interface and associated methods
	 *
	 */
	/**
	 * loads values into Kerberos dialog
	 */
	private void loadKerberosDialog(PrinterProperties pp) {

		// Fills the Kerberos tabs from pp after pp.loadKerberosValues. Empty values are replaced
		// by fixed English notes in the fields, and unit texts are matched ignoring case to combo
		// indexes.
		String tempStr = "";

		// load Kerberos Print Server
		jckKerberosEnable.setSelected(pp.getKerberosEnabled());
		tfPSName.setText(pp.getPSName());
		tfAccessPoint.setText(pp.getAccessPoint());
		tfKbPSvrStatus.setText(pp.getKerberosStatus());

		// load Kerberos KDC
		tfKDCName.setText(pp.getKDCName());
		tfKDCRealm.setText(pp.getKDCRealm());
		tfKDCPort.setText(pp.getKDCPort());

		// adjust clock skew combo box
		tempStr = pp.getClockSkew();
		// Clock skew has two units: exactly "second(s)" selects index 0, and any other text,
		// including empty, selects index 1.
		if (tempStr.equals(""))
			tfClockSkew.setText("Missing Clock Skew Value");
		else
			tfClockSkew.setText(tempStr);
		tempStr = pp.getClockSkewUnit();
		if (tempStr.equalsIgnoreCase("second(s)")) {
			cbClockSkew.setSelectedIndex(0);
		} else {
			cbClockSkew.setSelectedIndex(1);
		}

		// adjust ticket lifetime combo box
		tempStr = pp.getTicketLifetime();
		if (tempStr.equals(""))
			tfTicketLifetime.setText("Missing Ticket Lifetime Value");
		else
			tfTicketLifetime.setText(tempStr);
		tempStr = pp.getTicketLifetimeUnit();
		// "second(s)", "minute(s)" and "hour(s)" select indexes 0 to 2, and anything else selects
		// 3. For example "Hour(s)" selects 2, and an empty unit selects 3.
		if (tempStr.equalsIgnoreCase("second(s)")) {
			cbTicketLifetime.setSelectedIndex(0);
		} else if (tempStr.equalsIgnoreCase("minute(s)")) {
			cbTicketLifetime.setSelectedIndex(1);
		} else if (tempStr.equalsIgnoreCase("hour(s)")) {
			cbTicketLifetime.setSelectedIndex(2);
		} else {
			cbTicketLifetime.setSelectedIndex(3);
		}

		// adjust renewable lifetime combo box
		tempStr = pp.getRenewableLifetime();
		if (tempStr.equals(""))
			tfRenewableLifetime.setText("Missing Renewable Lifetime Value");
		else
			tfRenewableLifetime.setText(tempStr);
		tempStr = pp.getRenewableLifetimeUnit();
		if (tempStr.equalsIgnoreCase("second(s)")) {
			cbRenewableLifetime.setSelectedIndex(0);
		} else if (tempStr.equalsIgnoreCase("minute(s)")) {
			cbRenewableLifetime.setSelectedIndex(1);
		} else if (tempStr.equalsIgnoreCase("hour(s)")) {
			cbRenewableLifetime.setSelectedIndex(2);
		} else {
			cbRenewableLifetime.setSelectedIndex(3);
		}

		// Credentials are shown only when Kerberos is enabled and a service principal was read.
		// The principal field then shows the print server name and KDC realm joined by "@".
		if (pp.getKerberosEnabled() && !pp.getServicePrincipal().equals("")) {
			// load credentials
			tfKbPSPrincipal.setText(pp.getPSName() + "@" + pp.getKDCRealm());
			taKbCredentials.setText("");
			taKbCredentials.append("Service Principle          Valid Starting       Expiration\n");
			taKbCredentials.append("                           Date      Time       Date       Time\n");
			taKbCredentials.append("-------------------------------------------------------------------\n");
			// One row with the principal, start date and time, and expiry date and time, separated
			// by fixed runs of spaces under the header.
			tempStr = pp.getServicePrincipal() + "    " + pp.getStartDate() + "  " + pp.getStartTime() 
			          + "   " + pp.getExpireDate() + "   " + pp.getExpireTime() + "\n";
			taKbCredentials.append(tempStr);
		} else {
			tfKbPSPrincipal.setText("");
			taKbCredentials.setText("");
			taKbCredentials.append("Service Principle          Valid Starting       Expiration\n");
			taKbCredentials.append("                           Date      Time       Date       Time\n");
			taKbCredentials.append("-------------------------------------------------------------------\n");
			taKbCredentials.append("Kerberos Credentials cannot be shown if Kerberos\n");
			taKbCredentials.append("is disabled or not authenticated.\n");
		}

		// The status depends only on whether a service principal was read, whatever the enabled
		// flag says.
		if (pp.getServicePrincipal().equals(""))
			tfKbPSvrStatus.setText("Not Authenticated");
		else
			tfKbPSvrStatus.setText("Authenticated");
		tpWireless.repaint();
	} // loadKerberosDialog()

	/**
	 * gets Kerberos settings contained in dialog
	 */
	private void getKerberosSettings() {
		// Copies the Kerberos controls into pp. Units are stored as the combo item text, which
		// loadKerberosDialog later matches by text.
		pp.setKerberos(jckKerberosEnable.isSelected());

		// get Clock Skew Settings
		pp.setClockSkew(tfClockSkew.getText());
		pp.setClockSkewUnit((String) cbClockSkew.getSelectedItem());

		// get Ticket Lifetime Settings
		pp.setTicketLifetime(tfTicketLifetime.getText());
		pp.setTicketLifetimeUnit((String) cbTicketLifetime.getSelectedItem());

		// get Renewable Lifetime Settings
		pp.setRenewableLifetime(tfRenewableLifetime.getText());
		pp.setRenewableLifetimeUnit((String) cbRenewableLifetime.getSelectedItem());

		// get Kerberos Password Settings
		pp.setKerberosPassword(new String(tfKerberosPassword.getPassword()));
		// Both password entries are copied, including the confirmation, so pp receives them as
		// typed even when they differ.
		pp.setKbConfirmPassword(new String(tfKbPassConfirm.getPassword()));

		// get Print Server Settings
		pp.setPSName(tfPSName.getText());

		// get KDC Settings
		pp.setKDCName(tfKDCName.getText());
		pp.setKDCRealm(tfKDCRealm.getText());
		pp.setKDCPort(tfKDCPort.getText());
	} // getKerberosSettings()

	/*************************************************************************************
	 *
	 * getWirelessSettings()
	 *
	 *************************************************************************************
	 */
	private PrinterProperties getWirelessSettings() {
		// Copies every General, EAP and WPA control into pp, storing combos by selected index.
		// Controls on tabs disabled for the current card are copied too. Returns the same shared
		// pp.
		pp.setSSID(SSID.getText());
		pp.setNetworkMode(networkMode.getSelectedIndex());
        pp.setSubChannel(subChannelTF.getText());
		pp.setAntennaDiversity(antennaDiversity.getSelectedIndex());
		pp.setTxRate(transRate.getSelectedIndex());
		pp.setPreamble(preambleLength.getSelectedIndex());
		pp.setProfile(profile.getSelectedIndex());
		pp.setPowerMode(powerSaverMode.getSelectedIndex());
		pp.setTransmitPower(transPowerTF.getText());
		pp.setAuthentication(authentication.getSelectedIndex());
		pp.setEAPUserName(tfEAPUserName.getText());
		// Password fields are turned into Strings here; the worker clears the four EAP and WPA
		// fields only after a successful send.
		pp.setEAPPassword(new String(tfEAPPassword.getPassword()));
		pp.setEAPConfirm(new String(tfEAPConfirm.getPassword()));
		pp.setEAPMode(cbEAP.getSelectedIndex());
		pp.setInternationalRoaming(jckInternationRoaming.isSelected());
        pp.setWPAMode(cbWPA.getSelectedIndex());
        pp.setWPACipher(cbCipher.getSelectedIndex());
        pp.setWPAPassPhrase(new String(tfPassPhrase.getPassword()));
		return pp;
	} // getWirelessSettings()

	/*************************************************************************************
	 *
	 * getMobileIPSettings()
	 *
	 *************************************************************************************
	 */
	private PrinterProperties getMobileIPSettings(PrinterProperties pp) {
		// get mobile ip settings
		pp.setMobileIP(mobileIP.getText());
		// Copies the four Mobile IP text fields as typed into the record passed in and returns it;
		// the caller passes the field pp and assigns the result back.
		pp.setMobileSecurityKey(mobileSecurity.getText());
		pp.setRegTimeout(mobileRegTimeout.getText());
		pp.setDelayTime(mobileDelayTime.getText());
		return pp;
	} // end getMobileIPSettings()

	/*************************************************************************************
	 *
	 * Mode specific dialogs
	 *
	 *************************************************************************************
	 */
	/**
	 * setManagedMode() - Mode specific settings for the dialog
	 */
	private void setManagedMode() {
		// Managed mode locks sub-channel, transmit rate, transmit power and profile. SSID, network
		// mode, power saving, antenna and preamble stay editable.
		SSID.setEditable(true);
		networkMode.setEnabled(true);
		powerSaverMode.setEnabled(true);
		subChannelTF.setEditable(false);
		encryption.setEditable(false);
		antennaDiversity.setEnabled(true);
		preambleLength.setEnabled(true);
		transRate.setEnabled(false);
		transPowerTF.setEditable(false);
		profile.setEnabled(false);
	} // setManagedMode()

	/**
	 * setAdHocMode() - Mode specific settings for the dialog
	 */
	private void setAdHocMode() {
		// Ad hoc differs from managed in that sub-channel, transmit rate and transmit power become
		// editable; profile stays locked.
		SSID.setEditable(true);
		networkMode.setEnabled(true);
		powerSaverMode.setEnabled(true);
		subChannelTF.setEditable(true);
		encryption.setEditable(false);
		antennaDiversity.setEnabled(true);
		preambleLength.setEnabled(true);
		transRate.setEnabled(true);
		transPowerTF.setEditable(true);
		profile.setEnabled(false);
	} // setAdHocMode()

	/**
     * set802_11_gMode() - Mode specific settings for the dialog
     */
	private void set802_11_gMode() {

        // 802.11g layout: network mode, preamble, rate, sub-channel and power are locked, and
        // profile is the only control here that the other two modes keep locked but this one
        // enables.
        SSID.setEditable(true);
        networkMode.setEnabled(false);
        powerSaverMode.setEnabled(true);
        subChannelTF.setEditable(false);
        encryption.setEditable(false);
        antennaDiversity.setEnabled(true);
        preambleLength.setEnabled(false);
        transRate.setEnabled(false);
        transPowerTF.setEditable(false);
        profile.setEnabled(true);
    } // set802_11_gMode()
	
	private int getEAPLevel() {
		// Starts at EAP_DISABLED and is raised only for radio cards 5 and 3; any other card id
		// keeps 0.
		int level = EAP_DISABLED;
		if (pp.radioCardID == 5) {
			level = EAP_ALL;			
		} else if (pp.radioCardID == 3) {
			level = EAP_LEAP_ONLY;
		}
		return level;
	}
	
	private void set802_11_gValues() {
	    // set antenna list for g cards
	    networkMode.setSelectedIndex(0);
        // Replaces the antenna list with the 802.11g choices. A stored index above 1 is reset to 0
        // in pp itself, so a stored 3 becomes 0, and that is what a later send writes back.
        antennaDiversity.removeAllItems();   
        String[] items = resources.getArray("antenna_g");
        for (int i=0; i < items.length; i++) {         
            antennaDiversity.addItem(items[i]);                        
        }
        if (pp.getAntennaDiversity() > 1)
            pp.setAntennaDiversity(0);
        antennaDiversity.setSelectedIndex(pp.getAntennaDiversity());
	}
	

	/*************************************************************************************
	 *
	 * readValues()
	 *
	 *************************************************************************************
	 */
	private boolean readValues(boolean WEPOnly) {
		// Reads the printer's interface list as user "guest" with the stored guest password, or an
		// empty one if none is stored; only a WLAN interface counts as success. On failure it
		// returns false and leaves every control untouched.
		boolean success = false;
		String guestPw = "";
	
		if (pp != null){
			String str = pp.getGuestPassword();
			if (str != null){
				guestPw = str;
			}
		}
		ListIfc lIfc = pp.getlIfc();
        lIfc.read(getIpAddress(), "guest", guestPw);
		if (lIfc.isWlan()) {
			// A clone of the list goes into pp, and pp derives its wireless fields from it before
			// the controls are refreshed.
			pp.setlIfc((ListIfc)lIfc.clone());

			pp.loadWirelessProperties();

			// With WEPOnly true, only the key fields are refreshed and the General, EAP and WPA
			// controls keep whatever the user typed.
			if (!WEPOnly) {
				setWirelessValues();
			}

			setWEPValues();

			success = true;
		}

		return success;
	} // readValues()

	/*************************************************************************************
	 *
	 * ActionPerformed()
	 *
	 *************************************************************************************
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		// Single listener. The update branch matches by action command and every other branch by
		// event source; anything unmatched falls to the last else and hides the dialog.
		if (e.getActionCommand().equals("update")) {

			message = UpdateMessageStr;
			// After the user confirms, the printer's network card is reset through telnet and
			// Update is disabled again until the next successful send.
			int answer = JOptionPane.showConfirmDialog(thisDialog, message, resources.getTitle("updatePrinter"),
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (answer == JOptionPane.YES_OPTION) {
				tw = new TelnetWireless(getIpAddress(),pp);
				tw.resetNIC();
				super.enableButton("update", false);
			}

		} else

			/** switch between managed and ad-hoc network mode for the user */
		if (e.getSource() == networkMode) {
				// Index 0 switches to managed editability and anything else to ad hoc; only the
				// controls change here, and pp is not touched until a send.
				if (networkMode.getSelectedIndex() == 0) {
					setManagedMode();
					tpWireless.repaint();
				} else {
					setAdHocMode();
					tpWireless.repaint();
				}
			} else /** send wep key encryption settings to the printer using telnet */
			if (e.getSource() == btnWEPSend) {
				// All four keys are validated and written into pp before anything is sent. The
				// first invalid key throws and ends the loop, leaving the keys before it already
				// written into pp.
				boolean valid = false;
				int keyNumber = 1;

				//
				// Error Handling Block
				//
				try {
					setCursor(new Cursor(Cursor.WAIT_CURSOR));
					clearArgList();
					//
					// Check Key Contents
					//
					for( keyNumber = 1; keyNumber < 5; keyNumber++ ){
						// Each call returns true or throws, so valid is true whenever the loop
						// completes.
						valid = checkKeyContents( keyNumber );
					}

					// WEP is marked enabled and the default key from the radio group (1 to 4) is
					// recorded in pp before the request is built from pp.
					if( valid ){
						// Set the WEP to be enabled
						pp.setWEPEnabled(true);

						// set the selected key
						pp.setSelectedWEPKey(Integer.parseInt(getWEPKeySelected()));
						
						// Telnet WEBProps to printer
						TelnetWireless tw = new TelnetWireless(getIpAddress(),pp);
						// The element carries an "error" attribute when pp cannot be turned into a
						// request; that text is then shown instead of sending anything.
						Element printer = tw.createWEPPropsElement();
						
						// Check Attribute for Error
						if( printer.getAttribute("error") == null){

						// Send WEP Properties
							if (!tw.sendWEPEncryption(printer).equals("No errors")) {
								// Any reply other than the exact text "No errors" counts as
								// failure, and the entered keys are kept.
								JOptionPane.showMessageDialog(thisDialog,
										resources.getMessage("wepKeyTelnetError"),
										resources.getTitle("WEPKeysFailure"), 
										JOptionPane.ERROR_MESSAGE);
							} else {
								// After a successful send, the typed keys are blanked and the WEP
								// fields are re-read, so they show status text again; Update is
								// offered only if that re-read finds a WLAN interface.
								clearWEPKeys();
								//  Reload settings and allow update.
								if (readValues(true)) {
									JOptionPane.showMessageDialog(thisDialog, SendMessageStr, 
											resources.getTitle("sendProperties"), 
											JOptionPane.INFORMATION_MESSAGE);
									// allow printer update
									super.enableButton("update", true);
								} else {
									JOptionPane.showMessageDialog(thisDialog,
											resources.getMessage("wirelessNoConnection"),
											resources.getTitle("notWirelessPrinter"),
											JOptionPane.ERROR_MESSAGE);
								}
							}
						}
						else {
					        JOptionPane.showMessageDialog(thisDialog, 
									printer.getAttributeValue("error"),
									resources.getTitle("WEPKeysFailure"), 
									JOptionPane.ERROR_MESSAGE);
						}
					}
				} catch (WEPKeysException ekeys ) {
					// A key validation failure shows the message built by getInstance, which names
					// the key and the length rule.
					JOptionPane.showMessageDialog(thisDialog,
							ekeys.getMessage(),
							resources.getTitle("invalidWEPKeyLength"), 
							JOptionPane.ERROR_MESSAGE);
				} catch (Exception ex) {
					// Any other exception chooses its text by message: exactly "No Entries" gives
					// the no-change text, and anything else gives the generic send error.
					if (ex.getMessage().equals("No Entries")){
						message = ResourceHandler.getMessageText("wepKeyNoChange");
					} else {
						message = ResourceHandler.getMessageText("wepKeySendError");											
					}
					JOptionPane.showMessageDialog(
							thisDialog, message,
							resources.getTitle("WEPKeysFailure"), 
							JOptionPane.ERROR_MESSAGE);
				}
				// The wait cursor is cleared on every path, including after an exception has been
				// reported.
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			} else /**
					 * send wep key disable settings to the printer using telnet
					 */
				if (e.getSource() == btnWEPDisable) {

					setCursor(new Cursor(Cursor.WAIT_CURSOR));

					// The request keeps WEP enabled but records default key 0. Unlike Send, no
					// typed keys are validated or stored before the element is built.
					pp.setWEPEnabled(true);
					// Register no key
					pp.setSelectedWEPKey(0);

					// Telnet WEBProps to printer
					TelnetWireless tw = new TelnetWireless(getIpAddress(),pp);
					Element printer = tw.createWEPPropsElement();
					if (printer.getAttribute("error") == null){
						// On success only the WEP fields are re-read, and the success message and
						// Update follow without checking the re-read result. On failure the keys
						// and pp stay as they were.
						if (!tw.sendWEPEncryption(printer).equals("No errors")) {
							JOptionPane.showMessageDialog(thisDialog,
				                ResourceHandler.getMessageText("wepKeySendDisable"),
				                resources.getTitle("sendWEPDisableFailure"), 
				                JOptionPane.ERROR_MESSAGE);
						} else {
							// Reload settings
							readValues(true);
							// allow printer update
							JOptionPane.showMessageDialog(thisDialog, SendMessageStr, 
									resources.getTitle("sendProperties"), 
									JOptionPane.INFORMATION_MESSAGE);
							super.enableButton("update", true);
						}
				
					}
					
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					
				} else
					if (e.getSource() == btnWEPClear) {

						// Clear the field that contains a WEP key
						clearWEPKeys();
						
					} else
						if ((e.getSource() == btnGetValues) || (e.getSource() == btnWEPRead)) {
							// Both the General and WEP read buttons run a full read, refreshing
							// all tabs. Without the WIRELESS_OPTION property nothing is read and
							// only the cursor flickers.
							setCursor(new Cursor(Cursor.WAIT_CURSOR));
							if (showWireless()){

								// empty wireless dialog message
								messageTF.setText(resources.getLabel("sendMessage"));

								// read values into wireless dialog
								if (readValues(false)) {

									// Enable the open send button (cleared upon cancel)
									btnSendSettings.setEnabled(true);
								} else {
									// Shown when the printer's interface list has no WLAN
									// interface.
									JOptionPane.showMessageDialog(thisDialog,
											ResourceHandler.getMessageText("wirelessNoConnection"),
											resources.getTitle("notWirelessPrinter"), 
											JOptionPane.ERROR_MESSAGE);
								}
									
							}
							setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
						} else
							if (e.getSource() == btnGetKbValues) {

								// get guest password
								String guestPw = "";
								// Guest password resolved as in readValues: a null stored value
								// becomes an empty string.
								if (pp != null){
									String str = pp.getGuestPassword();
									if (str != null){
										guestPw = str;
									}
								}
								// prepare to read Kerberos values
								pp.clearCredentials();
								// Old credentials in pp are cleared before a fresh ListKerberos
								// read. On success the list is attached to pp, pp derives its
								// Kerberos fields, and the dialog is refilled; Send is enabled
								// only on this path.
								ListKerberos lKb = new ListKerberos();
								if(lKb.read(getIpAddress(), "guest", guestPw)){
									tfKerberosStatus.setText("");
									tfKerberosStatus.setText(resources.getLabel("sendMessage"));
									btnSendKbSettings.setEnabled(true);
									pp.setlKb(lKb);
									pp.loadKerberosValues();
									loadKerberosDialog(pp);
								} else {
								    JOptionPane.showMessageDialog(thisDialog, 
								            ResourceHandler.getMessageText("keberosSupport"),
								            resources.getTitle("cannotRead"), 
								            JOptionPane.ERROR_MESSAGE);
								}
							} else
								if (e.getSource() == btnKbPasswdConfirm) {
									// Only compares the two entries and reports the result;
									// nothing is stored or sent. Two empty fields count as
									// matching.
									String passwd = new String(tfKerberosPassword.getPassword());
									String confPasswd = new String(tfKbPassConfirm.getPassword());

									if (!passwd.equals(confPasswd)) {
										JOptionPane.showMessageDialog(thisDialog,
												ResourceHandler.getMessageText("passwordNoMatch"),
												resources.getTitle("confirmPass"),
												JOptionPane.ERROR_MESSAGE);
									} else {
										JOptionPane.showMessageDialog(thisDialog,
												ResourceHandler.getMessageText("passwordMatch"),
												resources.getTitle("confirmPass"),
												JOptionPane.INFORMATION_MESSAGE);
									}
								}
								else if (e.getSource() == btnLeapConfirm) {
                                    // Same compare-only check for the EAP password pair.
                                    String passwd = new String(tfEAPPassword.getPassword());
                                    String confPasswd = new String(tfEAPConfirm.getPassword());

                                    if (!passwd.equals(confPasswd)) {
                                        JOptionPane.showMessageDialog(thisDialog,
                                                ResourceHandler.getMessageText("passwordNoMatch"),
                                                resources.getTitle("confirmPass"),
                                                JOptionPane.ERROR_MESSAGE);
                                    } else {
                                        JOptionPane.showMessageDialog(thisDialog,
                                                ResourceHandler.getMessageText("passwordMatch"),
                                                resources.getTitle("confirmPass"),
                                                JOptionPane.INFORMATION_MESSAGE);
                                    }
								}
								else if (e.getSource() == btnPassPhraseConfirm) {
		                            // Same compare-only check for the WPA passphrase pair, using
		                            // the passphrase message texts.
		                            String passwd = new String(tfPassPhrase.getPassword());
		                            String confPasswd = new String(tfPassPhraseConfirm.getPassword());

		                            if (!passwd.equals(confPasswd)) {
		                                JOptionPane.showMessageDialog(thisDialog,
		                                        ResourceHandler.getMessageText("passphrasesNoMatch"),
		                                        resources.getTitle("confirmPassP"),
		                                        JOptionPane.ERROR_MESSAGE);
		                            } else {
		                                JOptionPane.showMessageDialog(thisDialog,
		                                        ResourceHandler.getMessageText("passphrasesMatch"),
		                                        resources.getTitle("confirmPassP"),
		                                        JOptionPane.INFORMATION_MESSAGE);
		                            }
								}
								else if (e.getSource() == jckMobileIPEnable) {
									// The checkbox state decides the editability of all four
									// fields and whether the send button is enabled.
									if (((JCheckBox)e.getSource()).isSelected()) {
										mobileIP.setEditable(true);
										mobileSecurity.setEditable(true);
										mobileRegTimeout.setEditable(true);
										mobileDelayTime.setEditable(true);
										btnMobileIPSend.setEnabled(true);
									} else {
										mobileIP.setEditable(false);
										mobileSecurity.setEditable(false);
										mobileRegTimeout.setEditable(false);
										mobileDelayTime.setEditable(false);
										btnMobileIPSend.setEnabled(false);
									}
								} else
									// send mobile ip settings to the printer using telnet
									if (e.getSource() == btnMobileIPSend) {
										// Without WIRELESS_OPTION the click does nothing.
										// Otherwise the four fields go into pp and are sent in the
										// same element-then-send pattern as WEP, and Update is
										// enabled on "No errors".
										if (showWireless()) {

											// get data from dialog
											pp = getMobileIPSettings(pp);

											// build and telnet mobile IP props to printer
											tw = new TelnetWireless(getIpAddress(), pp);
											Element printer = tw.createMobileIPPropsElement(pp);

											// if no errors in building the mobile ip properties
											// elements
											if (printer.getAttribute("error") == null) {
												// send properties to printer
												if (!tw.sendMobileIPProps(printer).equals( "No errors")) {
													JOptionPane.showMessageDialog( thisDialog,
														ResourceHandler.getMessageText("mobilePropError"),
														resources.getTitle("sendWirelessPropsFailure"),
														JOptionPane.ERROR_MESSAGE);
												} else {
													JOptionPane.showMessageDialog(
														thisDialog, SendMessageStr,
														resources.getTitle("sendProperties"),
														JOptionPane.INFORMATION_MESSAGE);
													super.enableButton("update", true);
												}
											} else {
												JOptionPane.showMessageDialog(thisDialog,
													printer.getAttributeValue("error"),
													resources.getTitle("sendWirelessPropsFailure"),
													JOptionPane.ERROR_MESSAGE);
											}
										}
									} else // send wireless settings to the printer using telnet
									if (e.getSource() == btnSendSettings) {

										// The command tells a start click ("send") from a stop
										// click ("stop"). Starting clears both stop flags so an
										// abort left over from a previous send does not cancel
										// this one.
										if (e.getActionCommand().equals("send")) {
											stopWireless = false;
											TelnetWireless.abort = false;
											
											messageTF.setText(resources.getLabel("stopMessage"));
											tpWireless.repaint();
											setCursor(new Cursor(Cursor.WAIT_CURSOR));

											// Worker that copies the controls into pp, builds the
											// request and sends it, then restores the buttons.
											// Both the Swing controls and pp are touched from this
											// thread.
											wirelessThread = new Thread() {
												@Override
												public void run() {
													boolean is802_11_g = false;
													try {
														// stopWireless was just set to false and is set to
														// true at the end of the body, so the body runs once
														// per click.
														while(!stopWireless) {
															// get data from dialog
															getWirelessSettings();
															// build and telnet wireless props to printer
															tw = new TelnetWireless(getIpAddress(), pp);
															Element printer = tw.createWirelessPropsElement();
															// if no errors in building the wireless properties elements
															if (printer.getAttribute("error") == null) {
															    // get 802.11g card information
															    ListIfc ifc = pp.getlIfc();
															    // The 802.11g flag comes from the interface list
															    // stored by the last read; with no list it stays
															    // false.
															    if (ifc != null) 
															        is802_11_g = ifc.is802_11_gCard();
																// send properties to printer
																message = tw.sendWirelessProps(printer, is802_11_g, getEAPLevel());
																// A reply other than "No errors" becomes the abort
																// text if Stop set TelnetWireless.abort; otherwise
																// the printer's reply is inserted into the
																// wirelessSendError pattern.
																if (!message.equals("No errors")) {
																	if (TelnetWireless.abort) {
																		message = ResourceHandler.getMessageText("wirelessPropertyAbort");
																	} else {
																		message = MessageFormat.format(
																				ResourceHandler.getMessageText(
																						"wirelessSendError"),
																				message);
																	}
																	JOptionPane.showMessageDialog(
		                                                                thisDialog,
		                                                                message,
		                                                                resources.getTitle("sendWirelessPropsFailure"),
		                                                                JOptionPane.ERROR_MESSAGE);
																} else {
																	JOptionPane.showMessageDialog(thisDialog,
																			SendMessageStr,
																			resources.getTitle("sendProperties"), 
																			JOptionPane.INFORMATION_MESSAGE);
																	
		                                                            // clear LEAP password text fields
		                                                            tfEAPPassword.setText("");
		                                                            // Only on success are the EAP and WPA password
		                                                            // fields cleared; after a failure they keep their
		                                                            // text for another try.
		                                                            tfEAPConfirm.setText("");
		                                                            
		                                                            // clear WPA password text fields
		                                                            tfPassPhrase.setText("");
		                                                            tfPassPhraseConfirm.setText("");
		                                                            
																	// allow printer update
																	enableButton("update", true);
																}
															} else {
																JOptionPane.showMessageDialog(thisDialog,
																		printer.getAttributeValue("error"),
																		resources.getTitle("sendWirelessPropsFailure"), 
																		JOptionPane.ERROR_MESSAGE);
															}
															// Ends the loop after one pass; the cleanup below
															// resets the flag to false.
															stopWireless = true;
														}
													} catch (Exception e){
		
													}
													// Runs after a send, a reported failure or a
													// swallowed exception: it re-enables Get Values and
													// Close, turns the button back into Send, restores
													// the send prompt and clears the wait cursor.
													stopWireless = false;
													btnGetValues.setEnabled(true);
													enableButton("close", true);
													btnSendSettings.setText(resources.getLabel("send"));
													btnSendSettings.setBackground(bkgColor);
													btnSendSettings.setActionCommand("send");
													messageTF.setText(resources.getLabel("sendMessage"));
													setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
													tpWireless.repaint();
								
												}
											};//-- Runnable
											wirelessThread.start();
											// These lines run on the event thread right after the
											// worker starts: they lock reading, Update and Close
											// and turn the button into a red Stop. A successful
											// send re-enables Update from the worker.
											btnGetValues.setEnabled(false);
											enableButton("update", false);
											enableButton("close", false);
											btnSendSettings.setText(resources.getLabel("stop"));
											btnSendSettings.setBackground(Color.red);
											btnSendSettings.setActionCommand("stop");
										}
										else {
											// Stop only raises the static abort flag and restores
											// the button; the worker keeps running until its send
											// returns and then reports the abort text.
											TelnetWireless.abort = true;
											btnSendSettings.setText(resources.getLabel("send"));
											btnSendSettings.setBackground(bkgColor);
											btnSendSettings.setActionCommand("send");
											tpWireless.repaint();
											
										}
									} else
										// send kerberos settings to the printer using telnet
										if (e.getSource() == btnSendKbSettings) {
											if (e.getActionCommand().equals("sendKbData")) {
												stopRead = false;
												TelnetWireless.abort = false;
												// Controls are copied into pp on the event thread
												// before the worker starts, unlike the General send,
												// which copies them inside its worker.
												getKerberosSettings();

												tfKerberosStatus.setText("");
												tfKerberosStatus.setText(resources.getLabel("stopMessage"));
												tpWireless.repaint();
												setCursor(new Cursor(Cursor.WAIT_CURSOR));
												
												// Worker for the Kerberos send, with the same
												// one-pass loop as the General worker but its own
												// stopRead flag and messages.
												kerberosThread = new Thread() {
													@Override
													public void run() {
														try {
															while(!stopRead) {
															// build and telnet kerberos settings to printer
															tw = new TelnetWireless(getIpAddress(), pp);
															// An "error" attribute on the element means the
															// settings could not be turned into a request; its
															// text becomes the shared message and is shown.
															Element printer = tw.createKerberosElement();
															if (printer.getAttribute("error") == null) {
																// send properties to printer
																message = tw.sendKerberosSettings(printer);
																// Same reply handling as the General worker: "No
																// errors" is success, and otherwise the abort flag
																// chooses between the abort text and the formatted
																// send error.
																if (!message.equals("No errors")) {
																	if (TelnetWireless.abort) {
																		message = ResourceHandler.getMessageText("keberosAbort");
																	} else {
																		message = MessageFormat.format(
																				ResourceHandler.getMessageText("keberosSendError"), 
																				message);
																	}
																	JOptionPane.showMessageDialog(
		                                                                thisDialog,
		                                                                message,
		                                                                resources.getTitle("sendKerberosSettingsFailure"),
		                                                                JOptionPane.ERROR_MESSAGE);
																} else {
																	message = SendMessageStr;
																	JOptionPane.showMessageDialog(thisDialog,
																			message,
																			resources.getTitle("sendProperties"),
																			JOptionPane.INFORMATION_MESSAGE);
																	// allow printer update
																	enableButton("update", true);
																}
															} else {
																message = printer.getAttributeValue("error");
																JOptionPane.showMessageDialog(
		                                                            thisDialog, 
		                                                            message,
		                                                            resources.getTitle("sendKerberosSettingsFailure"),
		                                                            JOptionPane.ERROR_MESSAGE);
															}
															stopRead = true;
															// Clears the wait cursor inside the loop, so it is
															// not reset if an exception skips to the empty
															// catch.
															setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
															}
														} catch (Exception e) {
			
														}
			
														// Cleanup on every exit: the button returns to Send,
														// reading is re-enabled, and both password fields
														// are cleared whatever the outcome.
														stopRead = false;
														btnSendKbSettings.setText(resources.getLabel("send"));
														btnSendKbSettings.setBackground(bkgColor);
														btnSendKbSettings.setActionCommand("sendKbData");
													
														btnGetKbValues.setEnabled(true);
														tfKerberosStatus.setText("");
														// If the shared message contains "new values"
														// anywhere after its first character, the status
														// shows the read prompt; otherwise it shows the send
														// prompt.
														if (message.indexOf("new values") > 0)
														  tfKerberosStatus.setText(resources.getLabel("readMessage"));
														else
														  tfKerberosStatus.setText(resources.getLabel("sendMessage"));
														
														tfKerberosPassword.setText("");
														tfKbPassConfirm.setText("");
														
														tpKerberos.repaint();
			
													}
			
												};//-- Runnable
												kerberosThread.start();
												
												// Runs on the event thread after start: the button
												// becomes a red Stop with command "stop" and reading
												// is locked. Unlike the General send, Close and
												// Update are left as they were.
												btnSendKbSettings.setText(resources.getLabel("stop"));
												btnSendKbSettings.setBackground(Color.red);
												btnSendKbSettings.setActionCommand("stop");
												btnGetKbValues.setEnabled(false);
			
											}
											else {
												// Stop raises the static abort flag and restores the
												// button; the worker's cleanup later sets the same
												// values again.
												TelnetWireless.abort = true;
												btnSendKbSettings.setText(resources.getLabel("send"));
												btnSendKbSettings.setBackground(bkgColor);
												btnSendKbSettings.setActionCommand("sendKbData");
												tpWireless.repaint();
												
											}

										} else {
											// Any event not matched above only hides the dialog;
											// pp and the printer are left unchanged.
											setVisible(false);
										}

	} // end ActionPerformed

} // end WirelessPropsDialog
