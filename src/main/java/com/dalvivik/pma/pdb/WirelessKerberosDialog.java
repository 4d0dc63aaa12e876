/*
 * Swing dialog that reads and writes a printer's wireless, WEP key and Kerberos settings through a
 * shared PrinterProperties object. Get buttons load values from the printer into printerProps
 * through WirelessInterface or KerberosInterface, then copy them into the widgets. Send buttons
 * write widget contents back into printerProps and hand them to a PrinterConfig built for the
 * printer's IP. WEP and mobile IP are sent directly from the handler; general and Kerberos
 * settings go through a background thread. A direct send that reports "No errors" shows a reboot
 * notice and enables the update button, whose handler asks for confirmation and resets the
 * printer. layoutComponents must run before any handler, since it creates the WEP key fields and
 * registers this dialog as the action listener.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.components.KerberosInterface;
import com.dalvivik.pma.components.PrinterConfig;
import com.dalvivik.pma.components.WirelessInterface;
import com.dalvivik.pma.hexview.BaseDialog;
import com.dalvivik.pma.hexview.ConfigSupport;
import com.dalvivik.pma.products.ProductFrame;

import java.awt.BorderLayout;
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

public class WirelessKerberosDialog extends BaseDialog
{
  /**
   * Supplies every label, choice list and title used below. Field initializers run in textual
   * order, so this must stay above all the widget fields whose initializers call it; moved lower,
   * they would see null and construction would throw.
   */
  com.dalvivik.pma.util.MessageBundle messages = new com.dalvivik.pma.util.MessageBundle('e', "com.dalvivik.pma.resources.Maint");
 
  public static final byte STATE_NONE = 0;
  public static final byte STATE_ONE = 1;
  public static final byte STATE_TWO = 2;
  public static final byte STATE_THREE = 3;
  public static final byte STATE_FOUR = 4;
  public static final byte STATE_FIVE = 5;
  public static final byte SIX_STATE = 6;
  public static final byte STATE_SEVEN = 7;
  public static final byte STATE_EIGHT = 8;

  /**
   * Private codes matched against printerProps.isWEPKeySet in loadWepStatus. Codes 0 and 1 show
   * the not-set text, 4 and 6 the 128-bit text, and 5 and 7 the 40-bit text. Only 6 and 7 also
   * select that key's radio button, and any other code falls to the not-set default.
   */
  private static final byte DEFAULT_STATE = 0;
  private static final byte ALT_STATE = 1;
  private static final byte FOUR_STATE = 4;
  private static final byte FIVE_STATE = 5;
  private static final byte SIX_STATE_PRIVATE = 6;
  private static final byte SEVEN_STATE = 7;

  /**
   * Gives the parent frame used by the constructor and by display for centering; set once in the
   * constructor.
   */
  PrinterDataBase printerDb = null;
  boolean valid = false;
  /**
   * Parent for every JOptionPane the handlers show; the constructor points it at this dialog.
   */
  JDialog dialog = null;

  /**
   * Top-level tabs for general, WEP and, depending on ProductFrame.oemType, Kerberos; handlers
   * repaint it after changing field state.
   */
  JTabbedPane tabs = new JTabbedPane();
  /**
   * Nested tabs inside kerberosPanel for the server settings, KDC, password and credentials
   * panels.
   */
  JTabbedPane kerberosTabs = new JTabbedPane();

  JPanel generalPanel = new JPanel(new GridBagLayout());
  JPanel kerberosPanel = new JPanel(new GridBagLayout());
  JPanel flowPanel = new JPanel();

  JPanel passwordPanel = new JPanel(new GridBagLayout());
  JPanel kerberosButtonPanel = new JPanel(new GridBagLayout());
  JPanel kerberosSettingsPanel = new JPanel(new GridBagLayout());
  JPanel kdcPanel = new JPanel(new GridBagLayout());
  JPanel credentialsPanel = new JPanel(new GridBagLayout());

  JPanel webPanel = new JPanel(new GridBagLayout());
  JPanel mobilePanel = new JPanel(new GridBagLayout());
  JPanel extraPanel = new JPanel(new GridBagLayout());

  JPanel buttonGridPanel = new JPanel(new GridLayout());

  /**
   * WEP send, disable and clear start disabled in buildWepHelpPanel and are switched on only by
   * loadWepStatus, that is after a successful wireless Get.
   */
  JButton sendWepButton = new JButton(messages.getLabel("send"));
  JButton disableWepButton = new JButton(messages.getLabel("disableWEP"));
  JButton clearWepButton = new JButton(messages.getLabel("clear"));
  JButton getWirelessButton = new JButton(messages.getLabel("getValues"));

  /**
   * Its action command flips between "send" and "stop" in actionPerformed, so the one button both
   * starts and aborts the background send.
   */
  JButton sendGeneralButton = new JButton(messages.getLabel("send"));
  JButton getGeneralButton = new JButton(messages.getLabel("getValues"));

  JButton sendMobileButton = new JButton(messages.getLabel("send"));
  JButton sendExtraButton = new JButton(messages.getLabel("send"));

  /**
   * Uses the command "sendKbData" rather than "send", and flips to "stop" while the Kerberos send
   * thread runs.
   */
  JButton sendKerberosButton = new JButton(messages.getLabel("send"));
  JButton getKerberosButton = new JButton(messages.getLabel("getValues"));

  JButton enableButton = new JButton(messages.getLabel("enable"));
  JButton confirmPasswordButton = new JButton(messages.getLabel("confirm"));

  JTextField essidField = new JTextField();
  JTextField wepStatusField = new JTextField();
  JTextField subChannelField = new JTextField();

  JTextField mobileIpField = new JTextField();

  JTextField mobileSecurityField = new JTextField();
  JTextField regTimeoutField = new JTextField();
  JTextField delayTimeField = new JTextField();

  JTextField spareField1 = new JTextField();
  JTextField spareField2 = new JTextField();
  JTextField spareField3 = new JTextField();
  JTextField spareField4 = new JTextField();
  JTextField spareField5 = new JTextField();

  JTextField txPowerField = new JTextField();

  /**
   * Read-only status line on the general tab. It starts with the readMessage label, shows
   * sendMessage after a Get and stopMessage during a send.
   */
  JTextField messageField = new JTextField(messages.getLabel("readMessage"));

  /**
   * Their char arrays become Strings only in the confirm handler and in storeKerberosFields.
   */
  JPasswordField kerberosPasswordField = new JPasswordField(40);
  JPasswordField confirmPasswordField = new JPasswordField(40);

  JTextField clockSkewField = new JTextField();
  JTextField ticketLifetimeField = new JTextField();
  JTextField renewableLifetimeField = new JTextField();
  JTextField kerberosStatusField = new JTextField();

  JTextField kdcNameField = new JTextField();
  JTextField kdcRealmField = new JTextField();
  JTextField kdcPortField = new JTextField();

  JTextField psNameField = new JTextField();
  JTextField accessPointField = new JTextField();
  /**
   * Kerberos counterpart of messageField, placed in kerberosButtonPanel.
   */
  JTextField kerberosMessageField = new JTextField(messages.getLabel("readMessage"));

  JTextField principalField = new JTextField();
  /**
   * Fixed-width credentials table. loadKerberosFields clears it and rewrites its three header
   * lines on each Kerberos Get, then appends one service line or a not-available note.
   */
  JTextArea credentialsArea = new JTextArea();

  /**
   * Ticking it makes the four mobile IP fields editable and enables sendMobileButton; unticking
   * reverses both.
   */
  JCheckBox mobileIpCheck = new JCheckBox(messages.getLabel("mobileIPEnable"));
  JCheckBox kerberosCheck = new JCheckBox(messages.getLabel("kerberosEnable"));
  JCheckBox roamingCheck = new JCheckBox(messages.getLabel("internationalRoaming"));

  // All labels

  JLabel wepHelpLabel1 = new JLabel(messages.getLabel("wepHelpLine1"));
  JLabel wepHelpLabel2 = new JLabel(messages.getLabel("wepHelpLine2"));
  JLabel wepHelpLabel3 = new JLabel(messages.getLabel("wepHelpLine3"));
  JLabel wepHelpLabel4 = new JLabel(messages.getLabel("wepHelpLine4"));

  JLabel essidLabel = new JLabel(messages.getLabel("ESSID"));
  JLabel networkModeLabel = new JLabel(messages.getLabel("networkMode"));
  JLabel transmissionLabel = new JLabel(messages.getLabel("transmission"));
  JLabel antennaDivLabel = new JLabel(messages.getLabel("antennaDiv"));
  JLabel subChannelLabel = new JLabel(messages.getLabel("subChannel"));
  JLabel wepEncryptionLabel1 = new JLabel(messages.getLabel("wepEncryption"));
  JLabel wepEncryptionLabel2 = new JLabel(messages.getLabel("wepEncryption"));
  JLabel wepEncryptionLabel3 = new JLabel(messages.getLabel("wepEncryption"));
  JLabel wepEncryptionLabel4 = new JLabel(messages.getLabel("wepEncryption"));
  JLabel wepEnabledLabel = new JLabel(messages.getLabel("wepEnabled"));
  JLabel wepDisabledLabel = new JLabel(messages.getLabel("wepDisabled"));
  JLabel powerSaverLabel = new JLabel(messages.getLabel("powerSaverMode"));
  JLabel transPowerLabel = new JLabel(messages.getLabel("transPower"));
  JLabel preambleLabel = new JLabel(messages.getLabel("preamble"));

  JLabel mobileIpLabel = new JLabel(messages.getLabel("mobileIP"));
  JLabel mobileSecurityLabel = new JLabel(messages.getLabel("mobileSecurity"));
  JLabel mobileRegTimeoutLabel = new JLabel(messages.getLabel("mobileRegTimeout"));
  JLabel mobileDelayLabel = new JLabel(messages.getLabel("mobileDelayTime"));

  JLabel batteryVoltageLabel = new JLabel(messages.getLabel("batteryVoltage"));
  JLabel batteryCurrentLabel = new JLabel(messages.getLabel("batteryCurrent"));
  JLabel batteryConsumedLabel = new JLabel(messages.getLabel("batteryConsumed"));
  JLabel batteryChargeLabel = new JLabel(messages.getLabel("batteryCharge"));
  JLabel batteryTimeLabel = new JLabel(messages.getLabel("batteryTimeRemaining"));
  JLabel batteryAmpLabel = new JLabel(messages.getLabel("batteryAmpRating"));

  JLabel kbPasswordLabel = new JLabel(messages.getLabel("kbPassword"));
  JLabel kbPassConfirmLabel = new JLabel(messages.getLabel("kbPassConfirm"));
  JLabel kbClockSkewLabel = new JLabel(messages.getLabel("kbClockSkew"));
  JLabel kbCSUnitLabel = new JLabel(messages.getLabel("kbCSUnit"));
  JLabel kbUnitsLabel1 = new JLabel(messages.getLabel("kbUnits"));
  JLabel kbUnitsLabel2 = new JLabel(messages.getLabel("kbUnits"));
  JLabel kbUnitsLabel3 = new JLabel(messages.getLabel("kbUnits"));
  JLabel kbTicketLabel = new JLabel(messages.getLabel("kbTicket"));
  JLabel kbRenewLabel = new JLabel(messages.getLabel("kbRenew"));
  JLabel kbKDCNameLabel = new JLabel(messages.getLabel("kbKDCName"));
  JLabel kbKDCRealmLabel = new JLabel(messages.getLabel("kbKDCRealm"));
  JLabel kbKDCPortLabel = new JLabel(messages.getLabel("kbKDCPort"));
  JLabel kbPSNameLabel = new JLabel(messages.getLabel("kbPSName"));
  JLabel kbPrincipalLabel = new JLabel(messages.getLabel("kbPrincipalName"));
  JLabel kbSrvPrincipalLabel = new JLabel(messages.getLabel("kbSrvPrincipal"));
  JLabel kbSrvDateTimeLabel = new JLabel(messages.getLabel("kbSrvDateTime"));
  JLabel kbSrvStartExpireLabel = new JLabel(messages.getLabel("kbSrvStartExpire"));
  JLabel kbPSvrStatusLabel = new JLabel(messages.getLabel("kbPSvrStatus"));
  JLabel printerSettingsLabel = new JLabel(messages.getLabel("printerSettings"));

  /**
   * Shown after a WEP, WEP-disable or mobile IP send that reports "No errors", together with
   * enabling the update button.
   */
  private static final String rebootNotice =
    "In order for the new property values to take effect, the\n"
  + "printer must be rebooted.  This can be done by pressing\n"
  + "the 'Update' button below and waiting approximately 1\n"
  + "minute to access the printer, while it is rebooting.\n";

  /**
   * Confirmation text for the update button; answering No leaves the printer untouched.
   */
  private static final String essidChangeNotice =
    "If the ESSID has been changed, the printer's settings,\n"
  + "especially WEP or Kerberos encryption, must match the\n"
  + "Access Point's settings in order for them to communicate.\n"
  + "This must be done before the printer is rebooted.\n\n"
  + "Do you want to continue?\n";

  /**
   * Status texts that loadWepStatus puts in the key fields in place of real keys. isKeyValid
   * treats any text containing "WEP key" as no value, which covers the first three.
   * wepDisabledMessage lacks that phrase, so it is matched separately there.
   */
  private static final String wep40Message = "WEP key set - 40 bit encryption detected";
  private static final String wep128Message = "WEP key set - 128 bit encryption detected";
  private static final String wepNotSetMessage = "WEP key is not set";
  private static final String wepDisabledMessage = "WEP Encryption is disabled";

  // Combo boxes, button groups and radio buttons

  JComboBox networkModeBox = new JComboBox(messages.getChoices("networkMode"));
  JComboBox transRateBox = new JComboBox(messages.getChoices("transRate"));
  JComboBox antennaBox = new JComboBox(messages.getChoices("antenna"));
  JComboBox preambleBox = new JComboBox(messages.getChoices("preambleLength"));
  JComboBox powerModeBox = new JComboBox(messages.getChoices("pmm"));
  JComboBox ampHourBox = new JComboBox(messages.getChoices("ampHourRating"));
  JComboBox clockSkewUnitBox = new JComboBox(messages.getChoices("kbCBClockSkew"));
  JComboBox ticketUnitBox = new JComboBox(messages.getChoices("kbCBLifetime"));
  JComboBox renewUnitBox = new JComboBox(messages.getChoices("kbCBLifetime"));

  /**
   * wepKeyGroup picks the active key through the action commands Key1 to Key4. Each
   * wepFormatGroupN holds the Ascii/Hex pair for key N and decides how applyWepKey validates that
   * key.
   */
  ButtonGroup wepKeyGroup = new ButtonGroup();
  ButtonGroup wepFormatGroup1 = new ButtonGroup();
  ButtonGroup wepFormatGroup2 = new ButtonGroup();
  ButtonGroup wepFormatGroup3 = new ButtonGroup();
  ButtonGroup wepFormatGroup4 = new ButtonGroup();

  JRadioButton key1Radio = new JRadioButton(messages.getLabel("rbkey1"));
  JRadioButton key2Radio = new JRadioButton(messages.getLabel("rbkey2"));
  JRadioButton key3Radio = new JRadioButton(messages.getLabel("rbkey3"));
  JRadioButton key4Radio = new JRadioButton(messages.getLabel("rbkey4"));

  JRadioButton asciiRadio1 = new JRadioButton(messages.getLabel("rbAscii"));
  JRadioButton hexRadio1 = new JRadioButton(messages.getLabel("rbHex"));
  JRadioButton asciiRadio2 = new JRadioButton(messages.getLabel("rbAscii"));
  JRadioButton hexRadio2 = new JRadioButton(messages.getLabel("rbHex"));
  JRadioButton asciiRadio3 = new JRadioButton(messages.getLabel("rbAscii"));
  JRadioButton hexRadio3 = new JRadioButton(messages.getLabel("rbHex"));
  JRadioButton asciiRadio4 = new JRadioButton(messages.getLabel("rbAscii"));
  JRadioButton hexRadio4 = new JRadioButton(messages.getLabel("rbHex"));

  /**
   * Built by buildWepKeyPanel, so they stay null until layoutComponents has run. clearWepKeys,
   * isKeyValid, applyWepKey and loadWepStatus all need them.
   */
  JTextField key1Field = null;
  JTextField key2Field = null;
  JTextField key3Field = null;
  JTextField key4Field = null;

  Box wepBox = null;
  Box spareBox = null;

  PrinterProperties printerProps;
  public String wepStatus = "";
  /**
   * Three slots, emptied by clearPendingKeys at the start of each WEP send.
   */
  String pendingKeyValues [] = new String[3];

  boolean enabledFlag = true;

  /**
   * Background restored on a send button when it goes from stop back to send. layoutComponents
   * assigns it twice, so it ends up holding sendKerberosButton's colour.
   */
  Color sendButtonColor;

  /**
   * Each is reset to false just before the matching send thread is started.
   */
  boolean stopRequested = false;
  boolean stopKbRequested = false;
  /**
   * A new thread object is created and started on every general or Kerberos send.
   */
  Thread sendThread;
  Thread kbSendThread;

  /**
   * Scratch text for the next JOptionPane; each branch overwrites it before showing a dialog.
   */
  String message = "";

  /**
   * Holds the last PrinterConfig built by the update or mobile IP branches.
   */
  PrinterConfig telnetSender;

//=====================================================
  public WirelessKerberosDialog(PrinterDataBase pdb, PrinterProperties properties, String title)
  {
    // BaseDialog receives the parent frame, the title and the names of its bottom buttons.
    // "update" is the name later passed to setButtonEnabled and compared as the action command in
    // actionPerformed. No widgets are laid out here; display does that.
    super
      (
        pdb.frame,
        title,
        new String[] {"update", "close"}
      );

    this.printerDb = pdb;
    this.printerProps = properties;

    dialog = this;
  }

//=====================================================
  public void display()
  {
    try
    {

      // Builds and wires every panel and must run before the dialog is used, because the WEP key
      // fields and all listeners are created here. Any exception is printed and swallowed, leaving
      // the dialog as far as it got.
      layoutComponents();
      pack();
      setResizable( true );
      // Resizing is allowed only while packing and centering, then turned off so the laid-out tabs
      // keep their packed size.
      ConfigSupport.centerDialog(printerDb.frame, this);
      setResizable( false );

    } catch(Exception e) { e.printStackTrace(); }
  }

//=====================================================
  private boolean isWirelessOption()
  {
    // Boolean.getBoolean reads the JVM system property WIRELESS_OPTION and is true only when its
    // value is "true", ignoring case. When it is false, the wireless Get and mobile Send handlers
    // do nothing.
    return Boolean.getBoolean("WIRELESS_OPTION");
  }

//=====================================================
  private Box buildWepHelpPanel()
  {
    // Builds the WEP tab from top to bottom: four help lines, the key rows from buildWepKeyPanel,
    // then a button row. The result is also kept in wepBox.
    wepBox = new Box(BoxLayout.Y_AXIS);
    Box panel1, panel2;

    panel1 = new Box(BoxLayout.Y_AXIS);
    Box panel1line1 = new Box(BoxLayout.X_AXIS);

    // Style 1 is bold, and the monospaced Courier face keeps the four help lines aligned.
    wepHelpLabel1.setFont(new Font("Courier", 1, 12));
    wepHelpLabel2.setFont(new Font("Courier", 1, 12));
    wepHelpLabel3.setFont(new Font("Courier", 1, 12));
    wepHelpLabel4.setFont(new Font("Courier", 1, 12));

    panel1line1.add(wepHelpLabel1);
    panel1line1.add(Box.createRigidArea(new Dimension(100, 0)));

    Box panel1line2 = new Box(BoxLayout.X_AXIS);
    panel1line2.add(wepHelpLabel2);
    panel1line2.add(Box.createRigidArea(new Dimension(100, 0)));

    Box panel1line3 = new Box(BoxLayout.X_AXIS);
    panel1line3.add(wepHelpLabel3);
    panel1line3.add(Box.createRigidArea(new Dimension(100, 0)));

    Box panel1line4 = new Box(BoxLayout.X_AXIS);
    panel1line4.add(wepHelpLabel4);
    panel1line4.add(Box.createRigidArea(new Dimension(100, 0)));

    panel1.add(Box.createRigidArea(new Dimension(0, 10)));
    panel1.add(panel1line1);
    panel1.add(panel1line2);
    panel1.add(panel1line3);
    panel1.add(panel1line4);

    wepBox.add(panel1);

    // Key Panel
    panel2 = buildWepKeyPanel();

    wepBox.add(panel2);

    JPanel panel4 = new JPanel();
    Box panel4line1 = new Box(BoxLayout.X_AXIS);

    // The 260-pixel strut pushes the four buttons toward the right of the tab.
    panel4line1.add(Box.createRigidArea(new Dimension(260, 0)));
    getWirelessButton.setFocusPainted(false);
    panel4line1.add(getWirelessButton);
    panel4line1.add(Box.createRigidArea(new Dimension(5, 0)));
    sendWepButton.setFocusPainted(false);
    sendWepButton.setEnabled(false);
    panel4line1.add(sendWepButton);
    panel4line1.add(Box.createRigidArea(new Dimension(5, 0)));
    disableWepButton.setFocusPainted(false);
    disableWepButton.setEnabled(false);
    panel4line1.add(disableWepButton);
    panel4line1.add(Box.createRigidArea(new Dimension(5, 0)));
    clearWepButton.setFocusPainted(false);
    clearWepButton.setEnabled(false);
    panel4line1.add(clearWepButton);
    panel4line1.add(Box.createHorizontalGlue());

    panel4.add(panel4line1);
    wepBox.add(panel4);

    return wepBox;
  }

//=====================================================
  private Box buildWepKeyPanel()
  {
    Box panelWep1, panelWep2, panelWep3, panelWep4, panelWep;
    // One row per key: the selector radio, a 20-column text field, then that key's own Ascii/Hex
    // pair. The four rows differ only in which numbered widgets they use.
    panelWep1 = new Box(BoxLayout.X_AXIS);
    panelWep1.add(key1Radio);
    panelWep1.add(Box.createRigidArea(new Dimension(5, 0)));
    // The key fields are created here rather than as field initializers, so each call replaces the
    // field objects.
    key1Field = new JTextField("", 20);
    panelWep1.add(key1Field);
    panelWep1.add(Box.createRigidArea(new Dimension(10, 0)));
    panelWep1.add(asciiRadio1);
    panelWep1.add(Box.createRigidArea(new Dimension(5, 0)));
    panelWep1.add(hexRadio1);
    panelWep1.add(Box.createHorizontalGlue());


    panelWep2 = new Box(BoxLayout.X_AXIS);
    panelWep2.add(key2Radio);
    panelWep2.add(Box.createRigidArea(new Dimension(5, 0)));
    key2Field = new JTextField("", 20);
    panelWep2.add(key2Field);
    panelWep2.add(Box.createRigidArea(new Dimension(10, 0)));
    panelWep2.add(asciiRadio2);
    panelWep2.add(Box.createRigidArea(new Dimension(5, 0)));
    panelWep2.add(hexRadio2);
    panelWep2.add(Box.createHorizontalGlue());

    panelWep3 = new Box(BoxLayout.X_AXIS);
    panelWep3.add(key3Radio);
    panelWep3.add(Box.createRigidArea(new Dimension(5, 0)));
    key3Field = new JTextField("", 20);
    panelWep3.add(key3Field);
    panelWep3.add(Box.createRigidArea(new Dimension(10, 0)));
    panelWep3.add(asciiRadio3);
    panelWep3.add(Box.createRigidArea(new Dimension(5, 0)));
    panelWep3.add(hexRadio3);
    panelWep3.add(Box.createHorizontalGlue());

    panelWep4 = new Box(BoxLayout.X_AXIS);
    panelWep4.add(key4Radio);
    panelWep4.add(Box.createRigidArea(new Dimension(5, 0)));
    key4Field = new JTextField("", 20);
    panelWep4.add(key4Field);
    panelWep4.add(Box.createRigidArea(new Dimension(10, 0)));
    panelWep4.add(asciiRadio4);
    panelWep4.add(Box.createRigidArea(new Dimension(5, 0)));
    panelWep4.add(hexRadio4);
    panelWep4.add(Box.createHorizontalGlue());

    panelWep = new Box(BoxLayout.Y_AXIS);
    panelWep.add(Box.createRigidArea(new Dimension(0, 20)));
    panelWep.add(panelWep1);
    panelWep.add(Box.createRigidArea(new Dimension(0, 10)));
    panelWep.add(panelWep2);
    panelWep.add(Box.createRigidArea(new Dimension(0, 10)));
    panelWep.add(panelWep3);
    panelWep.add(Box.createRigidArea(new Dimension(0, 10)));
    panelWep.add(panelWep4);
    panelWep.add(Box.createRigidArea(new Dimension(0, 10)));

    // Radio Button Setup
    key1Radio.setSelected(true);
    // These commands are what getSelectedWepKey compares, and key 1 starts out selected.
    key1Radio.setActionCommand("Key1");
    key2Radio.setActionCommand("Key2");
    key3Radio.setActionCommand("Key3");
    key4Radio.setActionCommand("Key4");
    wepKeyGroup.add(key1Radio);
    wepKeyGroup.add(key2Radio);
    wepKeyGroup.add(key3Radio);
    wepKeyGroup.add(key4Radio);

    // Every format radio carries "Ascii" or "Hex", and applyWepKey reads it through its group's
    // selection.
    asciiRadio1.setActionCommand("Ascii");
    hexRadio1.setActionCommand("Hex");
    asciiRadio2.setActionCommand("Ascii");
    hexRadio2.setActionCommand("Hex");
    asciiRadio3.setActionCommand("Ascii");
    hexRadio3.setActionCommand("Hex");
    asciiRadio4.setActionCommand("Ascii");
    hexRadio4.setActionCommand("Hex");

    wepFormatGroup1.add(asciiRadio1);
    wepFormatGroup1.add(hexRadio1);
    wepFormatGroup2.add(asciiRadio2);
    wepFormatGroup2.add(hexRadio2);
    wepFormatGroup3.add(asciiRadio3);
    wepFormatGroup3.add(hexRadio3);
    wepFormatGroup4.add(asciiRadio4);
    wepFormatGroup4.add(hexRadio4);

    // Hex is the starting format for all four keys, so each format group has a selection once this
    // has run.
    hexRadio1.setSelected(true);
    hexRadio2.setSelected(true);
    hexRadio3.setSelected(true);
    hexRadio4.setSelected(true);

    return panelWep;
  }

//=====================================================
  public void layoutComponents() throws Exception
  {

    //General
    generalPanel.add(essidLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    // The label and field share cell (0,0). The field's 60-pixel left inset places it after the
    // label inside the same cell, and the combo boxes below use the same trick with a 130-pixel
    // inset.
    generalPanel.add(essidField, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 60, 0, 0), 0, 3));

    generalPanel.add(subChannelLabel, new GridBagConstraintsCreator(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    generalPanel.add(subChannelField, new GridBagConstraintsCreator(2, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 5), 0, 3));

    generalPanel.add(networkModeLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
    generalPanel.add(networkModeBox, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 130, 5, 0), 0, 0));

    generalPanel.add(transPowerLabel, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
    generalPanel.add(txPowerField, new GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 5), 0, 3));

    generalPanel.add(antennaDivLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
    generalPanel.add(antennaBox, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 130, 5, 0), 0, 0));

    generalPanel.add(preambleLabel, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
    generalPanel.add(preambleBox, new GridBagConstraintsCreator(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 5), 0, 0));

    generalPanel.add(powerSaverLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
    generalPanel.add(powerModeBox, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 130, 5, 0), 0, 0));

    generalPanel.add(transmissionLabel, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
    generalPanel.add(transRateBox, new GridBagConstraintsCreator(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 5), 0, 0));

    generalPanel.add(printerSettingsLabel, new GridBagConstraintsCreator(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));

    generalPanel.add(roamingCheck, new GridBagConstraintsCreator(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 0, 0));

    // Read-only and borderless, so the status line looks like plain text.
    messageField.setEditable(false);
    Border emptyBorder = BorderFactory.createEmptyBorder();
    messageField.setBorder(emptyBorder);

    generalPanel.add(messageField, new GridBagConstraintsCreator(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 5), 0, 0));

    getGeneralButton.setFocusPainted(false);
    sendGeneralButton.setEnabled(true);
    sendButtonColor = sendGeneralButton.getBackground();
    sendGeneralButton.setFocusPainted(false);
    sendGeneralButton.setActionCommand("send");

    generalPanel.add(getGeneralButton, new GridBagConstraintsCreator(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 90), 0, 0));
    generalPanel.add(sendGeneralButton, new GridBagConstraintsCreator(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));

	// Web
	webPanel.add(buildWepHelpPanel(),       new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

            //MOBILE
            mobileIpCheck.setSelected(false);

            // The mobile IP fields stay read-only and their send button off until mobileIpCheck is
            // ticked.
            mobileIpField.setEditable(false);
            mobileSecurityField.setEditable(false);
            regTimeoutField.setEditable(false);
            delayTimeField.setEditable(false);

           sendMobileButton.setFocusPainted(false);
           sendMobileButton.setEnabled(false);

            mobilePanel.add(mobileIpCheck,
                new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(10, 10, 15, 0), 0, 0));
            mobilePanel.add(mobileIpLabel,
                new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
            mobilePanel.add(mobileIpField,
                new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(10, 10, 5, 180), 125, 6));

            mobilePanel.add(mobileSecurityLabel,
                new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
            mobilePanel.add(mobileSecurityField,
                new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 125, 6));

            mobilePanel.add(mobileRegTimeoutLabel,
                new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
            mobilePanel.add(regTimeoutField,
                new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 125, 6));

            mobilePanel.add(mobileDelayLabel,
                new GridBagConstraintsCreator(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
            mobilePanel.add(delayTimeField,
                new GridBagConstraintsCreator(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 125, 6));

            mobilePanel.add(sendMobileButton,
                new GridBagConstraintsCreator(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST,
                GridBagConstraints.NONE, new Insets(10, 10, 5, 40), 0, 0));

		// KERBEROS

		// Kerberos Settings
		kerberosSettingsPanel.add(kbPSvrStatusLabel,
			new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
			GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		kerberosStatusField.setEditable(false);
		Border emptyBorder3 = BorderFactory.createEmptyBorder();
        kerberosStatusField.setBorder(emptyBorder3);
		// Shares cell (0,0) with kbPSvrStatusLabel and is shifted right by its 60-pixel left
		// inset.
		kerberosSettingsPanel.add(kerberosStatusField,
			new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(10, 60, 5, 5), 60, 0));
 	    kerberosStatusField.setMaximumSize(new Dimension(50, 20));
        kerberosStatusField.setPreferredSize(new Dimension(50, 20));

            kerberosSettingsPanel.add(kerberosCheck,
                new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));

            kerberosSettingsPanel.add(kbRenewLabel,
                new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		kerberosSettingsPanel.add(renewableLifetimeField,
			new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(10, 0, 5, 5), 50, 3));
		renewableLifetimeField.setMaximumSize(new Dimension(50, 20));
        renewableLifetimeField.setPreferredSize(new Dimension(50, 20));

		// Shares cell (1,2) with renewableLifetimeField; the 120-pixel inset puts the unit box to
		// the right of the value.
		kerberosSettingsPanel.add(renewUnitBox,
			new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(10, 120, 5, 5), 0, 0));

            kerberosSettingsPanel.add(kbPSNameLabel,
                new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 5, 0),  0, 0));
		kerberosSettingsPanel.add(psNameField,
			new GridBagConstraintsCreator(1, 3, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(10, 0, 5, 5), 105, 3));
		psNameField.setMaximumSize(new Dimension(105, 20));
        psNameField.setPreferredSize(new Dimension(105, 20));

		// Kerberos KDC Panel
            kdcPanel.add(kbKDCPortLabel,
                new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
            kdcPanel.add(kdcPortField,
                new GridBagConstraintsCreator(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 5, 5),  100, 0));

            kdcPanel.add(kbKDCNameLabel,
                new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
            kdcPanel.add(kdcNameField,
                new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 150, 3));
		kdcNameField.setMaximumSize(new Dimension(150, 20));
        kdcNameField.setPreferredSize(new Dimension(150, 20));

            kdcPanel.add(kbKDCRealmLabel,
                new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
            kdcPanel.add(kdcRealmField,
                new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 150, 3));
		kdcRealmField.setMaximumSize(new Dimension(150, 20));
        kdcRealmField.setPreferredSize(new Dimension(150, 20));

            kdcPanel.add(kbClockSkewLabel,
                new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

            kdcPanel.add(clockSkewField,
                new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 50, 0));
		clockSkewField.setMaximumSize(new Dimension(50, 20));
        clockSkewField.setPreferredSize(new Dimension(50, 20));

            // Same shared-cell layout as the renewable lifetime row, with a 140-pixel offset. The
            // ticket lifetime row below repeats it.
            kdcPanel.add(clockSkewUnitBox,
                new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 140, 5, 5), 0, 0));

            kdcPanel.add(kbTicketLabel,
                new GridBagConstraintsCreator(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));

            kdcPanel.add(ticketLifetimeField,
                new GridBagConstraintsCreator(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 50, 0));
		ticketLifetimeField.setMaximumSize(new Dimension(50, 20));
        ticketLifetimeField.setPreferredSize(new Dimension(50, 20));

            kdcPanel.add(ticketUnitBox,
                new GridBagConstraintsCreator(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 140, 5, 5), 0, 0));

		// Password Panel
            passwordPanel.add(kbPasswordLabel,
                new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
            passwordPanel.add(kerberosPasswordField,
                new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 0, 3));

            passwordPanel.add(kbPassConfirmLabel,
                new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
            passwordPanel.add(confirmPasswordField,
                new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 0, 3));

		confirmPasswordButton.setFocusPainted(false);
            passwordPanel.add(confirmPasswordButton,
                new GridBagConstraintsCreator(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST,
                GridBagConstraints.NONE, new Insets(10, 0, 5, 10), 0, 0));

		// Credentials Panel
		credentialsPanel.add(kbPrincipalLabel,
			new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
			GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		principalField.setEditable(false);
		Border emptyBorder4 = BorderFactory.createEmptyBorder();
        principalField.setBorder(emptyBorder4);
		credentialsPanel.add(principalField,
			new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(10, 120, 5, 5), 0, 0));

		credentialsArea.setEditable(false);
		credentialsArea.setRows(5);
		credentialsArea.setColumns(10);
		// These header lines form the initial table. loadKerberosFields rewrites them after
		// setText("") on each Kerberos Get.
		credentialsArea.setCaretPosition(0);
		credentialsArea.setEditable(false);
		credentialsArea.setFont(new Font("Courier", 1, 12));
		credentialsArea.append("Service Principle          Valid Starting       Expiration\n");
		credentialsArea.append("                           Date      Time       Date       Time\n");
		credentialsArea.append("-------------------------------------------------------------------\n");

		// Wrapped in a scroll pane with 410 pixels of internal width padding, so the fixed-width
		// columns fit.
		credentialsPanel.add(new JScrollPane(credentialsArea),
			new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 410, 0));

            kerberosMessageField.setEditable(false);
            Border emptyBorder2 = BorderFactory.createEmptyBorder();
            kerberosMessageField.setBorder(emptyBorder2);
            kerberosButtonPanel.add(kerberosMessageField,
                new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST,
                GridBagConstraints.NONE, new Insets(10, 0, 5, 10), 0, 0));

		getKerberosButton.setFocusPainted(false);
		// Kerberos send stays off until a Kerberos Get succeeds.
		sendKerberosButton.setEnabled(false);
		sendButtonColor = sendKerberosButton.getBackground();
		sendKerberosButton.setFocusPainted(false);
		sendKerberosButton.setActionCommand("sendKbData");

            kerberosButtonPanel.add(getKerberosButton,
                new GridBagConstraintsCreator(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST,
                GridBagConstraints.NONE, new Insets(5, 0, 5, 85), 0, 0));
            kerberosButtonPanel.add(sendKerberosButton,
                new GridBagConstraintsCreator(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST,
                GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));

            kerberosTabs.add(kerberosSettingsPanel,(messages.getTitle("kbPSTab")));
            kerberosTabs.add(kdcPanel, (messages.getTitle("kbKDCTab")));
            kerberosTabs.add(passwordPanel, (messages.getTitle("kbPasswordTab")));
		kerberosTabs.add(credentialsPanel, (messages.getTitle("kbCredTab")));

        kerberosPanel.add(kerberosTabs,
            new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        kerberosPanel.add(kerberosButtonPanel,
            new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST,
            GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));

		// Runs before the listeners are attached below, so any action events from its
		// setSelectedIndex calls reach no handler yet. It also disables sendGeneralButton until a
		// general or wireless Get succeeds.
		resetFields();

	// Tabbed Pane

		tabs.add(generalPanel, (messages.getTitle("generalTab")));
		tabs.add(webPanel, (messages.getTitle("WEBTab")));

		// The Kerberos tab is not offered for product type 1
		if (ProductFrame.oemType != 1)
		{
			tabs.add(kerberosPanel, (messages.getTitle("kerberosTab")));
		}

		// Opens on the general tab. Update stays off until a send reports success.
		tabs.setSelectedIndex(0);
        addContent(tabs, BorderLayout.CENTER);
		super.setButtonEnabled("update", false);

		// Registered last. Every handler goes through actionPerformed, which dispatches on the
		// event source or the action command.
		sendWepButton.addActionListener(this);
		disableWepButton.addActionListener(this);
		clearWepButton.addActionListener(this);
		getWirelessButton.addActionListener(this);
		sendGeneralButton.addActionListener(this);
		getGeneralButton.addActionListener(this);
		networkModeBox.addActionListener(this);
        mobileIpCheck.addActionListener(this);
        sendMobileButton.addActionListener(this);
	sendKerberosButton.addActionListener(this);
		getKerberosButton.addActionListener(this);
		enableButton.addActionListener(this);
		confirmPasswordButton.addActionListener(this);
    }

//=====================================================
	public String getEssid()
	{
		return essidField.getText();
	}

	public void setEssid(String essid)
	{
		essidField.setText(essid);
	}

	/**
	 * Keeps wepStatus and wepStatusField in step. isWepEnabled reads only the string, so both
	 * should be changed through here.
	 */
	public void setWepEnabled(boolean wepEnabled)
	{
		if (wepEnabled)
			wepStatus = "Enabled";
		else
			wepStatus = "Disabled";

		wepStatusField.setText(wepStatus);
	}

	public boolean isWepEnabled()
	{
		return wepStatus.equals("Enabled");
	}

	/**
	 * This IP is used to find and reach the printer in every send and Get handler.
	 */
	public String getPrinterIp()
	{
		return printerProps.getIpAddress();
	}

//=====================================================
	public void onOpen() {}

//=====================================================
	private void clearWepKeys()
	{
		// Clears the visible fields, then writes an empty Hex key into slots 0 to 3 of the
		// properties that the shared database holds for this IP. Slot n holds UI key n+1, matching
		// applyWepKey's key - 1.
		key1Field.setText("");
		key2Field.setText("");
		key3Field.setText("");
		key4Field.setText("");

		for (int i = 0; i < 4; i++)
		{
			ProductFrame.getDatabase().findPrinterProperties(getPrinterIp()).setWEPKey(i, "", "Hex");
		}
	}

//=====================================================
	// Status texts shown in the key fields do not count as key values
	private boolean isKeyValid(int key)
	{
		// Key numbers outside 1 to 4 fall back to key 1's field.
		String value = "";
		boolean keyValid = true;

		switch(key)
		{
			case 1 : value = key1Field.getText(); break;
			case 2 : value = key2Field.getText(); break;
			case 3 : value = key3Field.getText(); break;
			case 4 : value = key4Field.getText(); break;
			default: value = key1Field.getText();
		}

		// For example, after a Get the field may show "WEP key is not set". That text contains
		// "WEP key" and counts as empty, so Send stores an empty key for that slot instead of
		// validating the message.
		if (value.equals("") || value.indexOf("WEP key") >= 0 || value.equals(wepDisabledMessage))
		{
			keyValid = false;
		}

		return keyValid;
	}

//=====================================================
	// ASCII keys need 5 or 13 characters, hex keys 10 or 26 digits
	private boolean applyWepKey(int key) throws WepKeyException
	{
		// Returns true on every path that does not throw, including keys with no usable value,
		// which are stored as an empty Hex key. A key number outside 1 to 4 matches no case and
		// returns false. Each valid key is written into printerProps in place, slot key - 1.
		String keyValue = "";
		boolean validKeyFlag = false;

		switch(key)
		{
			case 1 : {

						 keyValue = key1Field.getText();
						 if (isKeyValid(key))
						 {
							 validKeyFlag = true;

							 if (wepFormatGroup1.getSelection().getActionCommand().equals("Ascii"))
							 {
								 // Throws unless the length is exactly 5 or 13. For length 5,
								 // (false ^ true) is true and its negation false, so there is no
								 // throw. For length 7 both tests are true, the XOR is false and
								 // the check throws. No length can make both tests false.
								 if (!((keyValue.length() != 5) ^ (keyValue.length() != 13)))
								 {
									 throw new WepKeyException(this, "Ascii Length Error Length=" +
										 Integer.toString(keyValue.length()));
								 }

							 	printerProps.setWEPKey(key - 1, keyValue, "Ascii");
							 }
							 else
							 {
								 // Same XOR test for 10 or 26 characters. For example, length 12
								 // throws "Hex Length Error Length=12", and the send handler shows
								 // the number after "=".
								 if (!((keyValue.length() != 10) ^ (keyValue.length() != 26)))
								 {
									 throw new WepKeyException(this, "Hex Length Error Length=" +
										 Integer.toString(keyValue.length()));
								 }

							 try
							 {
								 // Each character is parsed on its own in base 16, so any
								 // character outside 0-9, a-f and A-F raises
								 // NumberFormatException. That becomes the "Hex Content Error"
								 // text, which the send handler matches exactly.
								 for (int i = 0; i < keyValue.length(); i++)
								 {
									 Integer.parseInt(String.valueOf(keyValue.charAt(i)), 16);
								 }
							 } catch (NumberFormatException nfe)
							 {
								 throw new WepKeyException(this, "Hex Content Error");
							 }
							 printerProps.setWEPKey(key - 1, keyValue, "Hex");
						 }
					 }
					 else
					 {
						 validKeyFlag = true;
						 printerProps.setWEPKey(key - 1, "", "Hex");
					 }
					 break;
				 }
			// Keys 2 to 4 repeat key 1's checks, each with its own field and format group.
			case 2 : {
						 keyValue = key2Field.getText();
						 if (isKeyValid(key))
						 {
							 validKeyFlag = true;

							 if (wepFormatGroup2.getSelection().getActionCommand().equals("Ascii"))
							 {
								 if (!((keyValue.length() != 5) ^ (keyValue.length() != 13)))
								 {
									 throw new WepKeyException(this, "Ascii Length Error Length=" +
										 Integer.toString(keyValue.length()));
								 }

							 	printerProps.setWEPKey(key - 1, keyValue, "Ascii");
							 }
							 else
							 {
								 if (!((keyValue.length() != 10) ^ (keyValue.length() != 26)))
								 {
									 throw new WepKeyException(this, "Hex Length Error Length=" +
										 Integer.toString(keyValue.length()));
								 }

							 try
							 {
								 for (int i = 0; i < keyValue.length(); i++)
								 {
									 Integer.parseInt(String.valueOf(keyValue.charAt(i)), 16);
								 }
							 } catch (NumberFormatException nfe)
							 {
								 throw new WepKeyException(this, "Hex Content Error");
							 }
							 printerProps.setWEPKey(key - 1, keyValue, "Hex");
						 }
					 }
					 else
					 {
						 validKeyFlag = true;
						 printerProps.setWEPKey(key - 1, "", "Hex");
					 }
					 break;
				 }
			case 3 : {
						 keyValue = key3Field.getText();
						 if (isKeyValid(key))
						 {
							 validKeyFlag = true;

							 if (wepFormatGroup3.getSelection().getActionCommand().equals("Ascii"))
							 {
								 if (!((keyValue.length() != 5) ^ (keyValue.length() != 13)))
								 {
									 throw new WepKeyException(this, "Ascii Length Error Length=" +
										 Integer.toString(keyValue.length()));
								 }

							 	printerProps.setWEPKey(key - 1, keyValue, "Ascii");
							 }
							 else
							 {
								 if (!((keyValue.length() != 10) ^ (keyValue.length() != 26)))
								 {
									 throw new WepKeyException(this, "Hex Length Error Length=" +
										 Integer.toString(keyValue.length()));
								 }

							 try
							 {
								 for (int i = 0; i < keyValue.length(); i++)
								 {
									 Integer.parseInt(String.valueOf(keyValue.charAt(i)), 16);
								 }
							 } catch (NumberFormatException nfe)
							 {
								 throw new WepKeyException(this, "Hex Content Error");
							 }
							 printerProps.setWEPKey(key - 1, keyValue, "Hex");
						 }
					 }
					 else
					 {
						 validKeyFlag = true;
						 printerProps.setWEPKey(key - 1, "", "Hex");
					 }
					 break;
				 }
			case 4 : {
						 keyValue = key4Field.getText();
						 if (isKeyValid(key))
						 {
							 validKeyFlag = true;

							 if (wepFormatGroup4.getSelection().getActionCommand().equals("Ascii"))
							 {
								 if (!((keyValue.length() != 5) ^ (keyValue.length() != 13)))
								 {
									 throw new WepKeyException(this, "Ascii Length Error Length=" +
										 Integer.toString(keyValue.length()));
								 }

							 	printerProps.setWEPKey(key - 1, keyValue, "Ascii");
							 }
							 else
							 {
								 if (!((keyValue.length() != 10) ^ (keyValue.length() != 26)))
								 {
									 throw new WepKeyException(this, "Hex Length Error Length=" +
										 Integer.toString(keyValue.length()));
								 }

							 try
							 {
								 for (int i = 0; i < keyValue.length(); i++)
								 {
									 Integer.parseInt(String.valueOf(keyValue.charAt(i)), 16);
								 }
							 } catch (NumberFormatException nfe)
							 {
								 throw new WepKeyException(this, "Hex Content Error");
							 }
							 printerProps.setWEPKey(key - 1, keyValue, "Hex");
						 }
					 }
					 else
					 {
						 validKeyFlag = true;
						 printerProps.setWEPKey(key - 1, "", "Hex");
					 }
					 break;
				 }
		}

		return validKeyFlag;
	}

//=====================================================
	private String getSelectedWepKey()
	{
		// Returns "1" to "4" from the selected key radio's action command, or "disable" when the
		// command matches none. The send handler passes the result to Integer.parseInt.
		String selectedKey = "disable";

		if (wepKeyGroup.getSelection().getActionCommand().equals("Key1"))
		{
			selectedKey = "1";
		} else if (wepKeyGroup.getSelection().getActionCommand().equals("Key2"))
		{
			selectedKey = "2";
		} else if (wepKeyGroup.getSelection().getActionCommand().equals("Key3"))
		{
			selectedKey = "3";
		} else if (wepKeyGroup.getSelection().getActionCommand().equals("Key4"))
		{
			selectedKey = "4";
		}

		return selectedKey;
	}

//=====================================================
	private void clearPendingKeys()
	{
		for (int i = 0; i < pendingKeyValues.length; i++)
		{
			pendingKeyValues[i] = "";
		}
	}

//=====================================================
	protected void loadWepStatus()
	{
		// Called after a successful wireless Get. With WEP enabled, each key field shows a status
		// text chosen by that key's isWEPKeySet code, not the key itself.
		if (printerProps.isWEPEnabled())
		{
			// Key 1
			switch(printerProps.isWEPKeySet(1))
			{
				case DEFAULT_STATE: {
					key1Field.setText(wepNotSetMessage);
					key1Radio.setSelected(false);
					break;
				}

				case ALT_STATE: {
					key1Field.setText(wepNotSetMessage);
					key1Radio.setSelected(false);
					break;
				}

				case FOUR_STATE: {
					key1Field.setText(wep128Message);
					key1Radio.setSelected(false);
					break;
				}

				case FIVE_STATE: {
					key1Field.setText(wep40Message);
					key1Radio.setSelected(false);
					break;
				}

				case SIX_STATE_PRIVATE: {
					key1Field.setText(wep128Message);
					key1Radio.setSelected(true);
					break;
				}

				case SEVEN_STATE: {
					key1Field.setText(wep40Message);
					key1Radio.setSelected(true);
					break;
				}

				default: {
					key1Field.setText(wepNotSetMessage);
					key1Radio.setSelected(false);
					break;
				}
			}

			// Key 2
			switch(printerProps.isWEPKeySet(2))
			{
				case DEFAULT_STATE: {
					key2Field.setText(wepNotSetMessage);
					key2Radio.setSelected(false);
					break;
				}

				case ALT_STATE: {
					key2Field.setText(wepNotSetMessage);
					key2Radio.setSelected(false);
					break;
				}

				case FOUR_STATE: {
					key2Field.setText(wep128Message);
					key2Radio.setSelected(false);
					break;
				}

				case FIVE_STATE: {
					key2Field.setText(wep40Message);
					key2Radio.setSelected(false);
					break;
				}

				case SIX_STATE_PRIVATE: {
					key2Field.setText(wep128Message);
					key2Radio.setSelected(true);
					break;
				}

				case SEVEN_STATE: {
					key2Field.setText(wep40Message);
					key2Radio.setSelected(true);
					break;
				}

				default: {
					key2Field.setText(wepNotSetMessage);
					key2Radio.setSelected(false);
					break;
				}
			}

			// Key 3
			switch(printerProps.isWEPKeySet(3))
			{
				case DEFAULT_STATE: {
					key3Field.setText(wepNotSetMessage);
					key3Radio.setSelected(false);
					break;
				}

				case ALT_STATE: {
					key3Field.setText(wepNotSetMessage);
					key3Radio.setSelected(false);
					break;
				}

				case FOUR_STATE: {
					key3Field.setText(wep128Message);
					key3Radio.setSelected(false);
					break;
				}

				case FIVE_STATE: {
					key3Field.setText(wep40Message);
					key3Radio.setSelected(false);
					break;
				}

				case SIX_STATE_PRIVATE: {
					key3Field.setText(wep128Message);
					key3Radio.setSelected(true);
					break;
				}

				case SEVEN_STATE: {
					key3Field.setText(wep40Message);
					key3Radio.setSelected(true);
					break;
				}

				default: {
					key3Field.setText(wepNotSetMessage);
					key3Radio.setSelected(false);
					break;
				}
			}

			// Key 4
			switch(printerProps.isWEPKeySet(4))
			{
				case DEFAULT_STATE: {
					key4Field.setText(wepNotSetMessage);
					key4Radio.setSelected(false);
					break;
				}

				case ALT_STATE: {
					key4Field.setText(wepNotSetMessage);
					key4Radio.setSelected(false);
					break;
				}

				case FOUR_STATE: {
					key4Field.setText(wep128Message);
					key4Radio.setSelected(false);
					break;
				}

				case FIVE_STATE: {
					key4Field.setText(wep40Message);
					key4Radio.setSelected(false);
					break;
				}

				case SIX_STATE_PRIVATE: {
					key4Field.setText(wep128Message);
					key4Radio.setSelected(true);
					break;
				}

				case SEVEN_STATE: {
					key4Field.setText(wep40Message);
					key4Radio.setSelected(true);
					break;
				}

				default: {
					key4Field.setText(wepNotSetMessage);
					key4Radio.setSelected(false);
					break;
				}
			}
		} else
		{
			// With WEP off, key 1 shows the disabled text, which isKeyValid treats as no value. A
			// later Send therefore stores key 1 as empty unless the user replaces the text; keys 2
			// to 4 are blanked.
			key1Field.setText(wepDisabledMessage);
			key1Radio.setSelected(true);
			key2Field.setText("");
			key2Radio.setSelected(false);
			key3Field.setText("");
			key3Radio.setSelected(false);
			key4Field.setText("");
			key4Radio.setSelected(false);
		}

		// Reached in both branches, so the WEP buttons come on after any successful Get.
		sendWepButton.setEnabled(true);
		disableWepButton.setEnabled(true);
		clearWepButton.setEnabled(true);
	}

//=====================================================
    public void resetFields ()
    {
	    // Blank defaults shown before any Get. Rate index 4 matches the fallback in
	    // loadProperties.
	    essidField.setText("");
	    networkModeBox.setSelectedIndex(0);
	    subChannelField.setText("");
	    setWepEnabled(false);

	    powerModeBox.setSelectedIndex(0);
	    preambleBox.setSelectedIndex(0);
	    antennaBox.setSelectedIndex(0);
	    transRateBox.setSelectedIndex(4);

	    // Disabled here although layoutComponents enabled it, and turned back on by a successful
	    // general or wireless Get.
	    sendGeneralButton.setEnabled(false);

	    setBasicModeFields();
    }

//=====================================================
    private void loadProperties()
    {
	    // Copies printerProps into the general tab after printerProps.loadWirelessProperties has
	    // run. The combo indexes come straight from the properties, and JComboBox.setSelectedIndex
	    // throws IllegalArgumentException for an index outside its list.
	    essidField.setText(printerProps.getESSID());
	    networkModeBox.setSelectedIndex(printerProps.getNetworkMode());
	    subChannelField.setText(printerProps.getSubChannel());
	    setWepEnabled(printerProps.getWEPEnabled());

	    powerModeBox.setSelectedIndex(printerProps.getPowerMode());
	    preambleBox.setSelectedIndex(printerProps.getPreamble());
	    antennaBox.setSelectedIndex(printerProps.getAntennaDiversity());
	    roamingCheck.setSelected(printerProps.getInternationalRoaming());
	    txPowerField.setText(printerProps.getTxPower());

	    // Rates 0 to 4 map to the same index. Any other rate, for example 7, selects index 4, the
	    // same default resetFields uses.
	    switch (printerProps.getTxRate())
	    {
		    case 0 : transRateBox.setSelectedIndex(0); break;
		    case 1 : transRateBox.setSelectedIndex(1); break;
		    case 2 : transRateBox.setSelectedIndex(2); break;
		    case 3 : transRateBox.setSelectedIndex(3); break;
		    case 4 : transRateBox.setSelectedIndex(4); break;
		    default: transRateBox.setSelectedIndex(4);
	    }

	    // Mode 0 leaves sub-channel, rate and transmit power read-only; any other mode makes them
	    // editable.
	    if (printerProps.getNetworkMode() == 0)
	    {
		    setBasicModeFields();
        	    tabs.repaint();
	    } else
	    {
		    setAdhocModeFields();
        	    tabs.repaint();
	    }
    }


//=====================================================
    private void loadKerberosFields(PrinterProperties properties)
    {
		// Fills every Kerberos tab from the given properties, after loadKerberosValues has run in
		// the Get handler.
		kerberosCheck.setSelected(properties.getKerberosEnabled());
		psNameField.setText(properties.getPSName());
	    	accessPointField.setText(properties.getAccessPoint());
		kerberosStatusField.setText(properties.getKerberosStatus());

		kdcNameField.setText(properties.getKDCName());
		kdcRealmField.setText(properties.getKDCRealm());
		kdcPortField.setText(properties.getKDCPort());

		String clockSkew = properties.getClockSkew();

		// An empty value is replaced by a "Missing ..." text in the field. That text stays there,
		// and storeKerberosFields reads it unless the user edits it.
		if (clockSkew.equals(""))
			clockSkewField.setText("Missing Clock Skew Value");
		else
			clockSkewField.setText(clockSkew);

		String clockSkewUnit = properties.getClockSkewUnit();

		// Units compare ignoring case. Clock skew has two choices, so anything other than
		// "second(s)" selects index 1.
		if (clockSkewUnit.equalsIgnoreCase("second(s)"))
			clockSkewUnitBox.setSelectedIndex(0);
		else
			clockSkewUnitBox.setSelectedIndex(1);

		String ticketLifetime = properties.getTicketLifetime();

		if (ticketLifetime.equals(""))
			ticketLifetimeField.setText("Missing Ticket Lifetime Value");
		else
			ticketLifetimeField.setText(ticketLifetime);

		String ticketLifetimeUnit = properties.getTicketLifetimeUnit();

		// For example, "Hour(s)" selects index 2, while an empty or unrecognised unit selects
		// index 3.
		if (ticketLifetimeUnit.equalsIgnoreCase("second(s)"))
			ticketUnitBox.setSelectedIndex(0);
		else if (ticketLifetimeUnit.equalsIgnoreCase("minute(s)"))
			ticketUnitBox.setSelectedIndex(1);
		else if (ticketLifetimeUnit.equalsIgnoreCase("hour(s)"))
			ticketUnitBox.setSelectedIndex(2);
		else
			ticketUnitBox.setSelectedIndex(3);

		String renewableLifetime = properties.getRenewableLifetime();

		if (renewableLifetime.equals(""))
			renewableLifetimeField.setText("Missing Renewable Lifetime Value");
		else
			renewableLifetimeField.setText(renewableLifetime);

		String renewableLifetimeUnit = properties.getRenewableLifetimeUnit();

		if (renewableLifetimeUnit.equalsIgnoreCase("second(s)"))
			renewUnitBox.setSelectedIndex(0);
		else if (renewableLifetimeUnit.equalsIgnoreCase("minute(s)"))
			renewUnitBox.setSelectedIndex(1);
		else if (renewableLifetimeUnit.equalsIgnoreCase("hour(s)"))
			renewUnitBox.setSelectedIndex(2);
		else
			renewUnitBox.setSelectedIndex(3);

		// Credentials show only when Kerberos is enabled and a service principal exists. The
		// principal line is PSName@realm, so name ps and realm R give "ps@R".
		if (properties.getKerberosEnabled() && !properties.getServicePrincipal().equals(""))
		{
			principalField.setText(properties.getPSName() + "@" + properties.getKDCRealm());
			credentialsArea.setText("");
			credentialsArea.append("Service Principle          Valid Starting       Expiration\n");
			credentialsArea.append("                           Date      Time       Date       Time\n");
			credentialsArea.append("-------------------------------------------------------------------\n");

			// Columns are joined with fixed runs of spaces to sit roughly under the header; values
			// are not padded to column widths.
			String serviceLine = properties.getServicePrincipal() + "    "
							+ properties.getStartDate() + "  "
							+ properties.getStartTime() + "   "
							+ properties.getExpireDate() + "   "
							+ properties.getExpireTime() + "\n";

			credentialsArea.append(serviceLine);
		} else
		{
			principalField.setText("");
			credentialsArea.setText("");
			credentialsArea.append("Service Principle          Valid Starting       Expiration\n");
			credentialsArea.append("                           Date      Time       Date       Time\n");
			credentialsArea.append("-------------------------------------------------------------------\n");

			credentialsArea.append("Kerberos Credentials cannot be shown if Kerberos\n");
			credentialsArea.append("is disabled or not authenticated.\n");
		}
                // Overrides the status set from getKerberosStatus above. The field reads
                // Authenticated exactly when the service principal is non-empty, whatever the
                // enabled flag.
                if (properties.getServicePrincipal().equals("")) 
                    kerberosStatusField.setText("Not Authenticated");
                else
                    kerberosStatusField.setText("Authenticated");

	  tabs.repaint();
    }

//=====================================================
    private void storeKerberosFields()
    {
	    // Copies the Kerberos tabs into printerProps before the Kerberos send thread starts. Unit
	    // values are the combo boxes' selected items cast to String, so a non-String choice would
	    // throw ClassCastException.
	    printerProps.setKerberos(kerberosCheck.isSelected());
	    printerProps.setClockSkew(clockSkewField.getText());
	    printerProps.setClockSkewUnit((String) clockSkewUnitBox.getSelectedItem());
	    printerProps.setTicketLifetime(ticketLifetimeField.getText());
	    printerProps.setTicketLifetimeUnit((String) ticketUnitBox.getSelectedItem());
	    printerProps.setRenewableLifetime(renewableLifetimeField.getText());
	    printerProps.setRenewableLifetimeUnit((String) renewUnitBox.getSelectedItem());

		// Both password entries are stored as typed. Whether they match is checked only by the
		// confirm button, not here.
		printerProps.setKerberosPassword(new String(kerberosPasswordField.getPassword()));
		printerProps.setKbConfirmPassword(new String(confirmPasswordField.getPassword()));

	    printerProps.setPSName(psNameField.getText());

	    printerProps.setKDCName(kdcNameField.getText());
	    printerProps.setKDCRealm(kdcRealmField.getText());
	    printerProps.setKDCPort(kdcPortField.getText());
    }

//=====================================================
    final PrinterProperties collectProperties()
    {
	    // Writes the general tab into printerProps itself and returns that same object, so the
	    // caller and this dialog share the updated values.
	    PrinterProperties props = printerProps;

	    // store wireless properties    

	    props.setESSID(essidField.getText());
	    props.setNetworkMode(networkModeBox.getSelectedIndex());
	    props.setSubChannel(subChannelField.getText());
	    props.setAntennaDiversity(antennaBox.getSelectedIndex());
	    props.setTxRate(transRateBox.getSelectedIndex());
	    props.setPreamble(preambleBox.getSelectedIndex());
	    props.setPowerMode(powerModeBox.getSelectedIndex());
	    props.setTransmitPower(txPowerField.getText());
	    props.setInternationalRoaming(roamingCheck.isSelected());

		return props;
    }

//=====================================================
    private PrinterProperties storeWirelessFields(PrinterProperties printerProperties)
    {
	    // Writes the mobile IP fields into the given object and returns it. The send handler
	    // passes printerProps and assigns the result back, which is the same reference.
	    PrinterProperties props = printerProperties;

	    props.setMobileIP(mobileIpField.getText());

	    props.setMobileSecurityKey(mobileSecurityField.getText());
	    props.setRegTimeout(regTimeoutField.getText());
	    props.setDelayTime(delayTimeField.getText());

		return props;
    }

//=====================================================
    private void setBasicModeFields()
    {
	    // Basic mode (network mode 0) locks sub-channel, transmit rate and transmit power.
	    // setAdhocModeFields differs only by unlocking those three.
	    essidField.setEditable(true);
	    networkModeBox.setEnabled(true);
	    powerModeBox.setEnabled(true);
	    subChannelField.setEditable(false);
	    wepStatusField.setEditable(false);
	    antennaBox.setEnabled(true);
	    preambleBox.setEnabled(true);
	    transRateBox.setEnabled(false);
	    txPowerField.setEditable(false);
    }

//=====================================================
    private void setAdhocModeFields()
    {
	    essidField.setEditable(true);
	    networkModeBox.setEnabled(true);
	    powerModeBox.setEnabled(true);
	    subChannelField.setEditable(true);
	    wepStatusField.setEditable(false);
	    antennaBox.setEnabled(true);
	    preambleBox.setEnabled(true);
	    transRateBox.setEnabled(true);
	    txPowerField.setEditable(true);
    }

//=====================================================
    public void actionPerformed(ActionEvent event)
    {
		// Checked first, by action command, so any component whose command is "update" lands here.
		// Later branches dispatch on the event source, and the final else hides the dialog,
		// covering close and any unmatched source.
		if (event.getActionCommand().equals("update"))
		{
            message = essidChangeNotice;

            int choice = JOptionPane.showConfirmDialog(dialog, message, messages.getTitle("updatePrinter"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

			if (choice == JOptionPane.YES_OPTION)
			{

				// Builds a PrinterConfig for this IP and resets the printer, then turns update off
				// until the next successful send.
				telnetSender = new PrinterConfig(getPrinterIp(), printerProps);
				telnetSender.resetPrinter();
				super.setButtonEnabled("update", false);
			}
		}

		else if (event.getSource() == networkModeBox)
		{
			// Index 0 locks the ad-hoc-only fields and any other index unlocks them; the repaint
			// refreshes the tab.
			if (networkModeBox.getSelectedIndex() == 0)
			{
			    setBasicModeFields();
            	            tabs.repaint();
			} else
			{
			    setAdhocModeFields();
            	            tabs.repaint();
			}
		}
		else if (event.getSource() == sendWepButton)
		{

			// currentKey is declared outside the try so the WepKeyException handler can name the
			// failing key. The loop stops at the first invalid key, after earlier keys have
			// already been written into printerProps.
			boolean wepKeySet = false;
			int currentKey= 1;

			try
			{
				clearPendingKeys();

				for(currentKey = 1; currentKey < 5; currentKey++)
				{
					wepKeySet = applyWepKey(currentKey);
				}

				// applyWepKey returns true for keys 1 to 4 whenever it does not throw, so this
				// holds after any loop that completes.
				if (wepKeySet)
				{
					printerProps.setWEPEnabled(true);
					printerProps.setSelectedWEPKey(Integer.parseInt(getSelectedWepKey()));

					// Send the WEP keys to the printer
					PrinterConfig wepSender = new PrinterConfig(getPrinterIp(), printerProps);

					// toWepElement marks a problem with an "error" attribute, and only an element
					// without it is applied. Only the exact reply "No errors" counts as success.
					Element truth = wepSender.toWepElement();
					if (truth.getAttribute("error") == null)
					{
						String result = wepSender.applyWep(truth);
						if (result.equals("No errors"))
						{

                           message = rebootNotice;

							JOptionPane.showMessageDialog(dialog, message,
							messages.getTitle("sendProperties"), JOptionPane.INFORMATION_MESSAGE);
							super.setButtonEnabled("update", true);
							// After success the key fields and the database's key slots are
							// emptied.
							clearWepKeys();
						} else
						{
                           message = 
                           	"Telnet error occured while sending the WEP keys \n"
                           +" to the printer. Please send the keys again.";

							JOptionPane.showMessageDialog(dialog, message,
							messages.getTitle("WEPKeysFailure"), JOptionPane.ERROR_MESSAGE);
						}
					} else
					{
						message = truth.getAttributeValue("error");

						JOptionPane.showMessageDialog(dialog, message,
							messages.getTitle("WEPKeysFailure"), JOptionPane.ERROR_MESSAGE);
					}
				}
            } catch (WepKeyException wke)
            {
                // Reads the text built in applyWepKey and shows the number after "=" as the
                // entered count. For example, "Ascii Length Error Length=7" gives "You entered 7
                // ASCII characters".
                String exceptionMessage = wke.getMessage();

                if (exceptionMessage.indexOf("Ascii Length Error") >= 0)
                {
                    message = "Error in Key " + Integer.toString(currentKey) + "\n" +
                        "You entered " + exceptionMessage.substring(exceptionMessage.indexOf("=") + 1) +
                        " ASCII characters\n\n" +
                        "You must enter exactly 5 characters \n" +
                        "when you are using 40 bit encryption\n" +
                        "or exactly 13 characters when you\n" +
                        "are using 128 bit encryption.";
                } else if (exceptionMessage.indexOf("Hex Length Error") >= 0)
                {
                    message = "Error in Key " + Integer.toString(currentKey) + "\n" +
                        "You entered " + exceptionMessage.substring(exceptionMessage.indexOf("=") + 1) +
                        " hex characters.\n\n" +
                        "You must enter exactly 10 hex characters \n" +
                        "when you are using 40 bit encryption or\n" +
                        "exactly 26 hex characters when you are\n " +
                        "using 128 bit encryption.";
                } else if (exceptionMessage.equals("Hex Content Error"))
                {
                    message = "Error in Key " + Integer.toString(currentKey) + "\n" +
                        "When Hex format is selected, the key value\n" +
                        "must consists of hex numbers (0-9,A-F) only.\n" +
                        "Please correct all characters that are not hex\n" +
                        "or select the ASCII format.";

                }

				JOptionPane.showMessageDialog(dialog, message,
					messages.getTitle("invalidWEPKeyLength"), JOptionPane.ERROR_MESSAGE);
            } catch (Exception e)
            {
				// For any other exception, the message "No Entries" gets a hint to enter a key and
				// anything else a generic failure.
				if (e.getMessage().equals("No Entries"))
				{
					message = "No keys were modified. Please enter at least\n"
						+ "one key value before pressing the Send key";
				} else
				{
					message = "Error in sending WEP keys to the printer.";
				}

				JOptionPane.showMessageDialog(dialog, message,
					messages.getTitle("WEPKeysFailure"), JOptionPane.ERROR_MESSAGE);
            }
		} else if (event.getSource() == disableWepButton)
		{
			// Disabling is sent as selected key 0 through the same toWepElement and applyWep path
			// as a key send.
			printerProps.setWEPEnabled(true);
			printerProps.setSelectedWEPKey(0);

			PrinterConfig wepSender = new PrinterConfig(getPrinterIp(), printerProps);

			Element truth = wepSender.toWepElement();

			if (truth.getAttribute("error") == null)
			{
				String response = wepSender.applyWep(truth);

				if (response.equals("No errors"))
				{
					message = rebootNotice;

					JOptionPane.showMessageDialog(dialog, message,
					messages.getTitle("sendProperties"), JOptionPane.INFORMATION_MESSAGE);
					super.setButtonEnabled("update", true);
				} else
				{
					message = "Telnet error occured while sending a WEP disable \n"
						+ "  command to the printer. Please try again.";

					JOptionPane.showMessageDialog(dialog, message,
						messages.getTitle("sendWEPDisableFailure"), JOptionPane.ERROR_MESSAGE);
				}
			}
		} else if (event.getSource() == clearWepButton)
		{
			// Clears the fields and stored key slots locally; nothing is sent to the printer.
			clearWepKeys();
		}    else if ((event.getSource() == getGeneralButton) ||
					 (event.getSource() == getWirelessButton))
        {
        	// Both Get buttons run the same wireless load, and with WIRELESS_OPTION unset they do
        	// nothing.
        	if (isWirelessOption())
        	{
	            String guestPword = "";

	            if (printerProps != null)
	    		{
	    	        String temp = printerProps.getGuestPassword();

	        	    if (temp != null)
	            		guestPword = temp;
	    		}

	            // Logs in as user "guest" with the stored guest password, or "" when there is
	            // none. On success the loaded interface is cloned into printerProps.
	            // loadWirelessProperties then spreads it into the individual properties, which
	            // loadProperties shows.
	            WirelessInterface wirelessProperties = printerProps.getlIfc();
	            wirelessProperties.load(getPrinterIp(), "guest", guestPword);


	            if (wirelessProperties.isLoaded())
	            {
			messageField.setText("");
			messageField.setText(messages.getLabel("sendMessage"));
			printerProps.setlIfc((WirelessInterface) wirelessProperties.clone());
			printerProps.loadWirelessProperties();
			loadProperties();

			sendGeneralButton.setEnabled(true);

			// Also enables the three WEP buttons.
			loadWepStatus();
	            } else
	            {
                    message =
                    	"Either this is not a wireless printer or a \n" +
                    	"  connection to the printer cannot be obtained.";

                    JOptionPane.showMessageDialog(dialog, message,
                            messages.getTitle("notWirelessPrinter"), JOptionPane.ERROR_MESSAGE);
	            }
			}
        } else if (event.getSource() == getKerberosButton)
		{
			String guestPword = "";

			if (printerProps != null)
			{
				String temp = printerProps.getGuestPassword();

				if (temp != null)
					guestPword = temp;
			}

			// Old credentials are cleared before the read, so a failed read leaves none in
			// printerProps.
			printerProps.clearCredentials();

			KerberosInterface kbProperties = new KerberosInterface();

            boolean gotData = kbProperties.load(getPrinterIp(), "guest", guestPword);

			if (gotData)
			{
				kerberosMessageField.setText("");
				kerberosMessageField.setText(messages.getLabel("sendMessage"));
				sendKerberosButton.setEnabled(true);
				// Unlike the wireless Get, the freshly loaded interface object is stored directly,
				// not cloned.
				printerProps.setlKb(kbProperties);
				printerProps.loadKerberosValues();

				loadKerberosFields(printerProps);

			} else
			{
				message = 
				"Either this printer does not support Kerberos\n"
				+"or a connection to the printer cannot be obtained.\n";

				JOptionPane.showMessageDialog(dialog, message,
						messages.getTitle("cannotRead"), JOptionPane.ERROR_MESSAGE);
			}

		} else if (event.getSource() == confirmPasswordButton)
		{
			// Compares the two entries as Strings, so two empty fields report a match.
			if (!(new String(kerberosPasswordField.getPassword())).equals(new String(confirmPasswordField.getPassword())))
			{
				message = "Passwords do not match.";

				JOptionPane.showMessageDialog(dialog, message,
					messages.getTitle("Confirm Password"), JOptionPane.ERROR_MESSAGE);
			} else
			{
				message = "Passwords match.";

				JOptionPane.showMessageDialog(dialog, message,
					messages.getTitle("Confirm Password"), JOptionPane.INFORMATION_MESSAGE);
			}

		} else if (event.getSource() == mobileIpCheck)
		{
			// The source is mobileIpCheck itself; its new state sets the editability of all four
			// fields and the send button together.
			if (((JCheckBox) event.getSource()).isSelected())
			{
				mobileIpField.setEditable(true);
				mobileSecurityField.setEditable(true);
				regTimeoutField.setEditable(true);
				delayTimeField.setEditable(true);

                sendMobileButton.setEnabled(true);
			} else
			{
				mobileIpField.setEditable(false);
				mobileSecurityField.setEditable(false);
				regTimeoutField.setEditable(false);
				delayTimeField.setEditable(false);

                sendMobileButton.setEnabled(false);
            }

		} else if (event.getSource() == sendMobileButton)
		{
            // Sending mobile IP needs WIRELESS_OPTION. The element from buildMobileIpElement is
            // applied only when it has no "error" attribute.
            if (isWirelessOption())
            {
				// Store Mobile Properties

				printerProps = storeWirelessFields(printerProps);

				telnetSender = new PrinterConfig(getPrinterIp(), printerProps);

				Element results = telnetSender.buildMobileIpElement(printerProps);

				if (results.getAttribute("error") != null)
				{
					message = results.getAttributeValue("error");

					JOptionPane.showMessageDialog(dialog, message,
					    messages.getTitle("sendWirelessPropsFailure"), JOptionPane.ERROR_MESSAGE);
				} else
				{
					// Only the exact reply "No errors" brings the reboot notice and enables
					// update; any other reply asks the user to send again.
					String message2 = telnetSender.applyMobileIp(results);

					if (message2.equals("No errors"))
					{
						message = rebootNotice;

						JOptionPane.showMessageDialog(dialog, message,
						messages.getTitle("sendProperties"), JOptionPane.INFORMATION_MESSAGE);
						super.setButtonEnabled("update", true);
					} else
					{
						message = "Telnet error occured while sending the properties \n"
							+ "  to the printer. Please send properties again.";

						JOptionPane.showMessageDialog(dialog, message,
							messages.getTitle("sendWirelessPropsFailure"), JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		} else if (event.getSource() == sendGeneralButton)
		{
			// Send mode clears the shared static PrinterConfig.aborted flag and starts a WClosure
			// thread given this dialog. It then turns the button red with the stop label and
			// command. Stop mode only sets aborted and restores the button; the thread is not
			// joined or interrupted here.
			if (event.getActionCommand().equals("send"))
			{
				stopRequested = false;
				PrinterConfig.aborted = false;

			messageField.setText("");
			messageField.setText(messages.getLabel("stopMessage"));
            tabs.repaint();

				sendThread = new WClosure(this);

				sendThread.start();
				sendGeneralButton.setText(messages.getLabel("stop"));
				sendGeneralButton.setBackground(Color.red);
				sendGeneralButton.setActionCommand("stop");
			} else
			{
				PrinterConfig.aborted = true;
				sendGeneralButton.setText(messages.getLabel("send"));
			            sendGeneralButton.setBackground(sendButtonColor);
				sendGeneralButton.setActionCommand("send");
            tabs.repaint();
			}
		} else if (event.getSource() == sendKerberosButton)
		{
			if (event.getActionCommand().equals("sendKbData"))
			{
				stopKbRequested = false;
				PrinterConfig.aborted = false;
				// Fields are copied into printerProps before the thread starts, so it sees current
				// values. Kerberos Get is disabled while the send runs.
				storeKerberosFields();

			kerberosMessageField.setText("");
			kerberosMessageField.setText(messages.getLabel("stopMessage"));
            tabs.repaint();

				kbSendThread = new WClosure2(this);

				kbSendThread.start();
				sendKerberosButton.setText(messages.getLabel("stop"));
				sendKerberosButton.setBackground(Color.red);
				sendKerberosButton.setActionCommand("stop");
				getKerberosButton.setEnabled(false);
			} else
			{
				// Stop sets the shared abort flag and restores the button's send label, colour and
				// "sendKbData" command.
				PrinterConfig.aborted = true;
				sendKerberosButton.setText(messages.getLabel("send"));
				sendKerberosButton.setBackground(sendButtonColor);
				sendKerberosButton.setActionCommand("sendKbData");
            tabs.repaint();
			}
		} else
		{
			setVisible(false);
		}

    }

    /**
     * Thrown by applyWepKey. The send handler matches its message by prefix ("Ascii Length Error"
     * or "Hex Length Error", followed by "=" and the length) or exactly ("Hex Content Error").
     * Changing those texts changes which error dialog appears. The exception also keeps a
     * reference to the dialog that raised it.
     */
    static class WepKeyException extends Exception
    {
        private final WirelessKerberosDialog owner;

        public WepKeyException(WirelessKerberosDialog owner)
        {
            this.owner = owner;
        }

        public WepKeyException(WirelessKerberosDialog owner, String message)
        {
            super(message);
            this.owner = owner;
        }
    }
}
