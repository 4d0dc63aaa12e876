/*
 * Shows a modal dialog for editing one printer's connection record held by a PrinterDataBase. The
 * caller constructs it, fills the fields through the setters, shows it, and then reads isValid and
 * the getters. Most combo boxes hand back their selected position, so the stored value depends on
 * the order of each option list. The serial and modem tabs are shown only when the frame's access
 * level is not 0. OK first rejects a name already used by another printer, and Cancel just hides
 * the dialog.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.ctrlport.ModemProperties;
import com.dalvivik.pma.ctrlport.PmaSerialSettings;
import com.dalvivik.pma.file.MessageBundle;
import com.dalvivik.pma.layout.WindowLayout;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * This class implements the Printer Connection dialog
 */
public class PrinterConnectionDialog extends JDialog implements ActionListener {

  /**
   * Every label, button and option list below is read from this bundle while the fields are
   * initialized, and Java initializes fields in textual order, so this field must stay above all
   * of them.
   */
  MessageBundle messages = new MessageBundle('e',
      "com.dalvivik.pma.resources.Maint");
  /**
   * Gives the owner frame for the dialog and its error box, and does the duplicate-name lookup in
   * validateAndAccept.
   */
  PrinterDataBase database = null;
  /**
   * Set to true only by validateAndAccept after a name passes the check, so Cancel or closing the
   * window leaves it false.
   */
  boolean valid = false;
  /**
   * Set by the constructor before buildLayout reads it, and read again by setAccessMethod.
   */
  private boolean limitedAccess = false;
  /**
   * Recorded by setName, so an unchanged name passes the duplicate check and a rejected name can
   * be put back; if setName is never called it stays null, and every name is then looked up.
   */
  String originalName = null;
  JTabbedPane mainTabs = new JTabbedPane();
  JTabbedPane connectionTabs = new JTabbedPane();
  /**
   * Holds the serial port and modem control panels; it becomes a tab of connectionTabs only
   * through setSerialModemEnabled(true).
   */
  JTabbedPane serialTabs = new JTabbedPane();
  JPanel identificationPanel = new JPanel(new GridBagLayout());
  JPanel accessMethodPanel = new JPanel(new GridBagLayout());
  JPanel securityPanel = new JPanel(new GridBagLayout());
  JPanel networkPanel = new JPanel(new GridBagLayout());
  JPanel serialPortPanel = new JPanel(new GridBagLayout());
  JPanel modemControlPanel = new JPanel(new GridBagLayout());
  /**
   * A GridLayout made with no arguments puts all its components in one row, so the tone and pulse
   * buttons sit side by side.
   */
  JPanel dialMethodPanel = new JPanel(new GridLayout());
  JPanel callBackPanel = new JPanel(new GridBagLayout());
  JPanel buttonPanel = new JPanel(new GridLayout());
  JButton okButton = new JButton(messages.getString("ok"));
  JButton cancelButton = new JButton(messages.getString("cancel"));
  /**
   * Placed on the network tab; actionPerformed answers it by writing port 3001 into the port
   * field.
   */
  JButton defaultButton = new JButton(messages.getString("default"));
  JTextField nameField = new JTextField();
  JTextField descriptionField = new JTextField();
  JTextField ipAddressField = new JTextField();
  JTextField portNumberField = new JTextField();
  JTextField callBackNumberField = new JTextField();
  JTextField phoneNumberField = new JTextField();
  JTextField timeoutField = new JTextField();
  JPasswordField userPasswordField = new JPasswordField();
  JPasswordField supervisorPasswordField = new JPasswordField();
  /**
   * Filled in buildLayout with names that depend on the operating system, and only its selected
   * position is stored.
   */
  JComboBox portComboBox = new JComboBox();
  JCheckBox waitForDialToneBox = new JCheckBox(messages.getString("waitForDialTone"));
  JCheckBox showStatusBox = new JCheckBox(messages.getString("showDialStatus"));
  JCheckBox enableCallBackBox = new JCheckBox(messages.getString("enable"));
  JCheckBox supervisorModeBox = new JCheckBox(messages.getString("supervisorMode"));
  /**
   * Makes the tone and pulse buttons exclusive, so getModemProperties can decide the dial method
   * by reading toneButton alone.
   */
  ButtonGroup dialMethodGroup = new ButtonGroup();
  JRadioButton toneButton = new JRadioButton(messages.getString("tone"));
  JRadioButton pulseButton = new JRadioButton(messages.getString("pulse"));
  JLabel nameLabel = new JLabel(messages.getString("nameUnique"));
  JLabel descriptionLabel = new JLabel(messages.getString("printerDescription"));
  JLabel printerHintLabel = new JLabel(messages.getString("onlyUseAz") + " "
      + messages.getString("forPrinter"));
  JLabel passwordHintLabel = new JLabel(messages.getString("onlyUseAz") + " "
      + messages.getString("forPassword"));
  JLabel userPasswordLabel = new JLabel(messages.getString("userPassword"));
  JLabel supervisorPasswordLabel = new JLabel(messages.getString("supervisorPassword"));
  JLabel ipAddressLabel = new JLabel(messages.getString("ipAddress"));
  JLabel portNumberLabel = new JLabel(messages.getString("portNumber"));
  JLabel timeoutLabel = new JLabel(messages.getString("timeout"));
  JLabel callBackNumberLabel = new JLabel(messages.getString("callBackNumber"));
  JLabel accessMethodLabel = new JLabel(messages.getString("accessMethod"));
  JLabel downloadModeLabel = new JLabel(messages.getString("downloadMode"));
  JLabel downloadTimeoutLabel = new JLabel(messages.getString("downloadTimeout"));
  JLabel connectUsingLabel = new JLabel(messages.getString("connectUsing"));
  JLabel baudrateLabel = new JLabel(messages.getString("baudrate"));
  JLabel dataBitsLabel = new JLabel(messages.getString("dataBits"));
  JLabel parityLabel = new JLabel(messages.getString("parity"));
  JLabel stopBitsLabel = new JLabel(messages.getString("stopBits"));
  JLabel flowControlLabel = new JLabel(messages.getString("flowControl"));
  JLabel phoneNumberLabel = new JLabel(messages.getString("phoneNumber"));

  /**
   * The position of the chosen entry is what gets stored as the byte size, so 0 means "7 Bits" and
   * 1 means "8 Bits"; reordering this array changes the meaning of saved settings.
   */
  private final static String dataBitsOptions[] = {
      "7 Bits", "8 Bits"};
  JComboBox dataBitsBox = new JComboBox(dataBitsOptions);

  /**
   * Stored as a position too: 0 None, 1 Even, 2 Odd.
   */
  private final static String parityOptions[] = {
      "None", "Even", "Odd"};
  JComboBox parityBox = new JComboBox(parityOptions);

  private final static String stopBitsOptions[] = {
      "1 Bit", "2 Bits"};
  JComboBox stopBitsBox = new JComboBox(stopBitsOptions);

  private final static String flowControlOptions[] = {
      "None", "Xon/Xoff", "Dtr/Cts"};
  JComboBox serialFlowControlBox = new JComboBox(flowControlOptions);
  /**
   * Shares the option array with the serial box but keeps its own selection, and its position is
   * stored as the modem flow control.
   */
  JComboBox modemFlowControlBox = new JComboBox(flowControlOptions);
  /**
   * These lists come from the bundle, so the order of the bundle's entries decides what each
   * stored position means.
   */
  JComboBox baudrateBox = new JComboBox(messages.getOptions("serialSpeed"));
  JComboBox accessMethodBox = new JComboBox(messages.getOptions("accessMethod"));
  JComboBox watchdogBox = new JComboBox(messages.getOptions("watchdog"));
  JComboBox downloadMethodBox = new JComboBox(messages.getOptions("downloadMethod"));

  /** Class Constructor */
  public PrinterConnectionDialog(PrinterDataBase database, String title) {

    // A modal dialog: showing it blocks the caller until setVisible(false) is called, which is why
    // the caller can read isValid right after showing it.
    super(database.frame, title, true);
    // Goes through the superclass because this class overrides setName to write the printer name
    // field; that override would also record the title as originalName.
    super.setName(title);
    this.database = database;

    // access level 0 only offers the first access method; the frame's access level is its current
    // product level, the last of its level list (the allowed OEM ids)
    if (((Integer) database.frame.getAllowedOEMID().lastElement()).intValue() == 0) {
      // Throws if the list is empty or its last element is not an Integer, and that would happen
      // before any layout is built.
      limitedAccess = true;
    } else {
      limitedAccess = false;
    }

    // A failure while building is only printed, so the constructor still returns a dialog, which
    // may then be only partly laid out.
    try {
      buildLayout();
      pack();
      // The window is made resizable for packing and centering and locked afterwards;
      // setSerialModemEnabled follows the same pattern when it repacks.
      this.setResizable(true);
      WindowLayout.centerOn(database.frame, this);
      this.setResizable(false);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Builds the dialog elements
   */
  void buildLayout() throws Exception {

    // The content pane has the tab set in row 0 and the OK/Cancel panel in row 1.
    Container cp = this.getContentPane();
    cp.setLayout(new GridBagLayout());

    identificationPanel.add(nameLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
    identificationPanel.add(nameField, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0,
        0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
            11, 12, 0, 12), 0, 6));

    identificationPanel.add(descriptionLabel,
        new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(11, 12, 6, 0), 0, 0));
    identificationPanel.add(descriptionField,
        new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 6));

    // The hint spans both columns and takes the vertical weight, so it drops to the bottom of the
    // tab, below the name and description rows.
    identificationPanel.add(printerHintLabel,
        new GridBagConstraintsCreator(0, 2, 2, 1, 0, 1.0, GridBagConstraints.SOUTHWEST,
            GridBagConstraints.NONE, new Insets(11, 12, 11, 12), 0, 0));

    // Supervisor mode starts off until setSupervisorMode sets it.
    supervisorModeBox.setSelected(false);

    securityPanel.add(userPasswordLabel,
        new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
    securityPanel.add(userPasswordField,
        new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 150, 6));

    securityPanel.add(supervisorPasswordLabel,
        new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
    securityPanel.add(supervisorPasswordField,
        new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 150, 6));

    securityPanel.add(supervisorModeBox, new GridBagConstraintsCreator(1, 2, 1, 1,
        0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11,
            12, 0, 0), 0, 0));

    securityPanel.add(passwordHintLabel,
        new GridBagConstraintsCreator(0, 3, 2, 1, 0, 1.0, GridBagConstraints.SOUTHWEST,
            GridBagConstraints.NONE, new Insets(11, 12, 11, 12), 0, 0));

    accessMethodPanel.add(accessMethodLabel, new GridBagConstraintsCreator(0, 0, 1,
        1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
            11, 12, 0, 0), 0, 0));
    accessMethodPanel
        .add(accessMethodBox, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11,
                12, 0, 0), 0, 0));

    accessMethodPanel.add(downloadModeLabel, new GridBagConstraintsCreator(0, 1, 1,
        1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
            11, 12, 0, 0), 0, 0));
    accessMethodPanel.add(downloadMethodBox, new GridBagConstraintsCreator(1, 1, 1,
        1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
            11, 12, 0, 0), 0, 0));

    accessMethodPanel.add(downloadTimeoutLabel, new GridBagConstraintsCreator(0, 2,
        1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
        new Insets(11, 12, 0, 0), 0, 0));
    accessMethodPanel.add(watchdogBox, new GridBagConstraintsCreator(1, 2, 1, 1, 0,
        1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(11,
            12, 0, 0), 0, 0));

    // Network Tab
    networkPanel.add(ipAddressLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0,
        0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12,
            0, 0), 0, 0));
    // The address field spans two columns so it lines up with the port field and the Default
    // button beside it.
    networkPanel.add(ipAddressField, new GridBagConstraintsCreator(1, 0, 2, 1, 1.0,
        0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
            11, 12, 0, 12), 0, 6));

    networkPanel.add(portNumberLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0,
        0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12,
            0, 0), 0, 0));
    networkPanel.add(portNumberField, new GridBagConstraintsCreator(1, 1, 1, 1, 0,
        0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12,
            0, 0), 50, 6));
    networkPanel.add(defaultButton, new GridBagConstraintsCreator(2, 1, 1, 1, 1.0, 0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12,
            0, 0), 0, 0));

    networkPanel.add(timeoutLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0,
        GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(
            11, 12, 0, 0), 0, 0));
    networkPanel.add(timeoutField, new GridBagConstraintsCreator(1, 2, 1, 1, 0, 1.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(11, 12, 0,
            0), 50, 6));

    // Serial Port Tab
    serialPortPanel.add(connectUsingLabel, new GridBagConstraintsCreator(0, 0, 1, 1,
        0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11,
            12, 0, 0), 0, 0));
    // The large right inset keeps each serial combo narrow even though it fills horizontally.
    serialPortPanel.add(portComboBox, new GridBagConstraintsCreator(1, 0, 1, 1, 0,
        0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
            11, 12, 0, 260), 0, 0));

    serialPortPanel.add(baudrateLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0,
        0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12,
            0, 0), 0, 0));
    serialPortPanel.add(baudrateBox, new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11,
            12, 0, 260), 0, 0));

    serialPortPanel.add(dataBitsLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0,
        0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12,
            0, 0), 0, 0));
    serialPortPanel.add(dataBitsBox, new GridBagConstraintsCreator(1, 2, 1, 1, 0, 0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 11, 12,
            0, 260), 0, 0));

    serialPortPanel.add(parityLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0,
            0), 0, 0));
    serialPortPanel.add(parityBox, new GridBagConstraintsCreator(1, 3, 1, 1, 0, 0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 11, 12,
            0, 260), 0, 0));

    serialPortPanel.add(stopBitsLabel, new GridBagConstraintsCreator(0, 4, 1, 1, 0,
        0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(
            11, 12, 11, 0), 0, 0));
    serialPortPanel.add(stopBitsBox, new GridBagConstraintsCreator(1, 4, 1, 1, 1.0,
        1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(
            11, 12, 11, 260), 0, 0));

    // Only the label set changes between platforms; the stored port is the position, so "COM 1" on
    // Windows and "PORT A" elsewhere are both stored as 0.
    if (System.getProperty("os.name").toLowerCase().startsWith("win")) {
      portComboBox.addItem("COM 1");
      portComboBox.addItem("COM 2");
      portComboBox.addItem("COM 3");
      portComboBox.addItem("COM 4");
    } else {
      portComboBox.addItem("PORT A");
      portComboBox.addItem("PORT B");
      portComboBox.addItem("PORT C");
      portComboBox.addItem("PORT D");
    }

    // Modem Control Tab
    modemControlPanel.add(flowControlLabel, new GridBagConstraintsCreator(0, 0, 1,
        1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
            11, 12, 0, 0), 0, 0));
    modemControlPanel.add(modemFlowControlBox, new GridBagConstraintsCreator(1, 0,
        1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(11, 12, 0, 0), 0, 0));

    modemControlPanel.add(phoneNumberLabel, new GridBagConstraintsCreator(0, 1, 1,
        1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
            11, 12, 0, 0), 0, 0));
    modemControlPanel.add(phoneNumberField, new GridBagConstraintsCreator(1, 1, 1,
        1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
            11, 12, 0, 12), 100, 6));

    modemControlPanel.add(waitForDialToneBox, new GridBagConstraintsCreator(1, 2, 1,
        1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(11, 12, 0, 0), 0, 0));
    modemControlPanel.add(showStatusBox, new GridBagConstraintsCreator(1, 3, 1, 1, 0,
        0.9, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,
            12, 0, 0), 0, 0));

    // Row 4 holds the dial method group in column 0 and the call-back group in column 1.
    modemControlPanel.add(dialMethodPanel, new GridBagConstraintsCreator(0, 4, 1, 1,
        0, 0, GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH, new Insets(
            11, 12, 11, 0), 0, 0));
    modemControlPanel.add(callBackPanel, new GridBagConstraintsCreator(1, 4, 1, 1,
        0, 1.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH, new Insets(
            11, 12, 11, 12), 0, 0));

    dialMethodPanel.setBorder(new TitledBorder(new EtchedBorder(
        EtchedBorder.LOWERED), messages.getTitle("dialMethod")));
    dialMethodPanel.add(toneButton, null);
    dialMethodPanel.add(pulseButton, null);
    ( (GridLayout) dialMethodPanel.getLayout()).setHgap(5);
    // Tone is the default until setModemProperties picks pulse for any non-zero dial method.
    toneButton.setSelected(true);
    dialMethodGroup.add(toneButton);
    dialMethodGroup.add(pulseButton);

    callBackPanel.setBorder(new TitledBorder(new EtchedBorder(
        EtchedBorder.LOWERED), messages.getTitle("callBack")));
    callBackPanel.add(callBackNumberLabel, new GridBagConstraintsCreator(0, 0, 1, 1,
        0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 12,
            0, 0), 0, 0));
    callBackPanel.add(callBackNumberField, new GridBagConstraintsCreator(1, 0, 1, 1,
        0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
            12, 0, 0), 100, 6));
    callBackPanel.add(enableCallBackBox, new GridBagConstraintsCreator(2, 0, 1, 1,
        1.0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
            12, 0, 12), 0, 0));

    // add all inner tabs to get the needed panel
    connectionTabs.add(accessMethodPanel, messages
        .getTitle("accessMethodTab"));
    connectionTabs.add(networkPanel, messages.getTitle("networkTab"));
    // Opens the connection tab set on the network page.
    connectionTabs.setSelectedIndex(1);

    // This call also sets the access method list: all methods when enabled, only the first one
    // when limited.
    if (limitedAccess) {
      setSerialModemEnabled(false);
    } else {
      setSerialModemEnabled(true);
    }

    // add all outer tabs to get the mainPanel
    mainTabs.add(identificationPanel, messages.getTitle("identificationTab"));
    mainTabs.add(securityPanel, messages.getTitle("securityTab"));
    mainTabs.add(connectionTabs, messages.getTitle("connectionsTab"));
    // serialTabs may already be a tab of connectionTabs; it is filled here, and the modem control
    // page (position 1) is shown first.
    serialTabs.add(serialPortPanel, messages.getTitle("serialPortTab"));
    serialTabs.add(modemControlPanel, messages.getTitle("modemControlTab"));
    serialTabs.setSelectedIndex(1);

    // put all components to the content pane
    cp.add(mainTabs, new GridBagConstraintsCreator(0, 0, 2, 1, 0, 0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5),
        0, 0));
    cp.add(buttonPanel, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 0,
        GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(5, 5, 5, 5), 0, 0));

    // The identification page is the first one the user sees.
    mainTabs.setSelectedIndex(0);
    ( (GridLayout) buttonPanel.getLayout()).setHgap(5);

    // Organize OK/Cancel buttons
    buttonPanel.add(okButton, null);
    buttonPanel.add(cancelButton, null);
    // All three buttons share this one listener, and actionPerformed tells them apart by the event
    // source.
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    defaultButton.addActionListener(this);

  }

  /** Returns true only if OK was pressed. */
  public boolean isValid() {

    return valid;

  }

  /** Returns the printer name */
  public String getName() {

    return nameField.getText();

  }

  /** Sets the printer name inside the text field */
  public void setName(final String name) {

    // The name given here also becomes the baseline for the duplicate check in validateAndAccept.
    nameField.setText(name);
    originalName = name;

  }

  /** Returns the printer description */
  public String getDescription() {

    return descriptionField.getText();

  }

  /** Sets the printer description inside the text field */
  public void setDescription(final String description) {

    descriptionField.setText(description);

  }

  /** Returns the user password */
  public String getUserPassword() {

    // Builds a String from the char array the password field returns.
    return new String(userPasswordField.getPassword());

  }

  /** Sets the user password inside the text field */
  public void setUserPassword(final String password) {

    // Leading and trailing spaces are dropped before display; a null password throws a
    // NullPointerException from trim.
    userPasswordField.setText(password.trim());

  }

  /** Returns the supervisor password */
  public String getSupervisorPassword() {

    return new String(supervisorPasswordField.getPassword());

  }

  /** Sets the supervisor password inside the text field */
  public void setSupervisorPassword(final String password) {

    supervisorPasswordField.setText(password.trim());

  }

  /** Returns the supervisor access mode */
  public boolean isSupervisorMode() {

    return supervisorModeBox.isSelected();

  }

  /** Sets if supervisor access */
  public void setSupervisorMode(final boolean enabled) {

    supervisorModeBox.setSelected(enabled);

  }

  /** Returns the IP Address */
  public String getIpAddress() {

    return ipAddressField.getText();

  }

  /** Sets the ip address inside the text field */
  public void setIpAddress(final String address) {

    ipAddressField.setText(address);

  }

  /** Returns the port number */
  public int getPortNumber() {

    // Any text that is not a plain integer gives 0: an empty field or "abc" gives 0, and so does "
    // 3001" because of the space.
    int value;
    try {
      value = (Integer.valueOf(portNumberField.getText())).intValue();
    } catch (NumberFormatException e) {
      value = 0;
    }

    return value;
  }

  /** Sets the port number inside the text field */
  public void setPortNumber(final int port) {

    portNumberField.setText(Integer.toString(port));

  }

  /** Returns the timeout, limited to the range 5 to 300 */
  public int getTimeout() {

    // Out-of-range values are clamped and unreadable text falls to the minimum: "2" gives 5, "600"
    // gives 300, and "" gives 5.
    int value;
    try {
      value = (Integer.valueOf(timeoutField.getText())).intValue();
      if (value < 5) {
        value = 5;
      } else if (value > 300) {
        value = 300;
      }
    } catch (NumberFormatException e) {
      value = 5;
    }

    return value;
  }

  /** Sets the timeout inside the text field */
  public void setTimeout(final int seconds) {

    // The value is written as given, so a field showing 600 still makes getTimeout return 300.
    timeoutField.setText(Integer.toString(seconds));

  }

  /** Returns the watchdog timeout for download mode */
  public int getWatchdog() {

    int value;
    try {
      // Returns the selected position, or -1 when nothing is selected.
      value = watchdogBox.getSelectedIndex();
    } catch (NumberFormatException e) {
      value = 0;
    }
    return value;

  }

  /** Selects the watchdog timeout for download mode */
  public void setWatchdog(final int i) {

    // JComboBox throws IllegalArgumentException for an index below -1 or at or past the item
    // count.
    watchdogBox.setSelectedIndex(i);

  }

  /** Returns the access method */
  public int getAccessMethod() {

    // The position in the access method list; with limited access the only entry is 0.
    int value;
    try {
      value = accessMethodBox.getSelectedIndex();
    } catch (NumberFormatException e) {
      value = 0;
    }

    return value;

  }

  /** Enables or disables access to serial tabs */
  private void setSerialModemEnabled(boolean enabled) {

    // Read fresh from the bundle on each call; the disabled branch needs at least one entry.
    String[] methods = messages.getOptions("accessMethod");

    if (enabled) {
      setResizable(true);
      // Appended after the access method and network tabs, so it becomes the third connection tab,
      // and the window is then repacked to fit it.
      connectionTabs.add(serialTabs, messages.getTitle("serialModemTab"));

      // The box was built with the full list already, so it is emptied before refilling to avoid
      // listing each method twice.
      if (accessMethodBox.getItemCount() > 0) {
        accessMethodBox.removeAllItems();
      }

      int n = methods.length;
      for (int i = 0; i < n; i++) {
        accessMethodBox.addItem(methods[i]);
      }

      pack();
      setResizable(false);

    } else {
      if (accessMethodBox.getItemCount() > 0) {
        accessMethodBox.removeAllItems();
      }
      // In limited mode the list holds only the first method, so getAccessMethod can only return 0
      // or -1.
      accessMethodBox.addItem(methods[0]);
    }

  }

  /** Sets the access method */
  public void setAccessMethod(final int i) {

    // With limited access the combo holds only the first method, so selecting a higher index would
    // fail; the full list is restored first.
    if (limitedAccess && i > 0) {
      setSerialModemEnabled(true);
    }
    // With the full list restored, an index such as 2 is now in range, while an index past the
    // list still throws.
    accessMethodBox.setSelectedIndex(i);

  }

  /** Returns the download method */
  public byte getDownloadMethod() {

    int value;
    try {
      value = downloadMethodBox.getSelectedIndex();
    } catch (NumberFormatException e) {
      value = 0;
    }

    // Narrowed to a byte, so -1 for no selection stays -1.
    return (byte)value;

  }

  /** Sets the download method */
  public void setDownloadMethod(final byte method) {

    downloadMethodBox.setSelectedIndex(method);

  }

  /** Sets the serial port settings for the non modem connection */
  public void setSerialSettings(final PmaSerialSettings serialSettings) {

    // Each value must be a valid position in its combo, in the order of that combo's list; for
    // example, port 1 selects "COM 2" or "PORT B".
    portComboBox.setSelectedIndex(serialSettings.getPortNum());
    baudrateBox.setSelectedIndex(serialSettings.getBaudRate());
    dataBitsBox.setSelectedIndex(serialSettings.getByteSize());
    parityBox.setSelectedIndex(serialSettings.getParity());
    stopBitsBox.setSelectedIndex(serialSettings.getStopBits());

  }

  /** Gets the serial port settings for the non-modem connection */
  public PmaSerialSettings getSerialSettings() {

    // A new settings object is built from the current selections on each call, so later edits in
    // the dialog do not change an object already returned.
    PmaSerialSettings serialSettings = new PmaSerialSettings();

    serialSettings.setPortNum(portComboBox.getSelectedIndex());
    serialSettings.setBaudRate(baudrateBox.getSelectedIndex());
    serialSettings.setByteSize(dataBitsBox.getSelectedIndex());
    serialSettings.setParity(parityBox.getSelectedIndex());
    serialSettings.setStopBits(stopBitsBox.getSelectedIndex());

    return serialSettings;

  }

  /** Gets the modem control properties for the modem connection */
  public ModemProperties getModemProperties() {

    // Like getSerialSettings, this builds a new object from the current state of the modem tab on
    // each call.
    ModemProperties modemProperties = new ModemProperties();

    modemProperties.setWaitForDialTone(waitForDialToneBox.isSelected());
    modemProperties.setFlowControl(modemFlowControlBox.getSelectedIndex());
    modemProperties.setShowStatus(showStatusBox.isSelected());
    modemProperties.setPhoneNumber(phoneNumberField.getText());
    modemProperties.setCallBackNumber(callBackNumberField.getText());
    modemProperties.setEnableCallBack(enableCallBackBox.isSelected());
    // 0 = tone dialing, 1 = pulse dialing
    modemProperties.setDialMethod(toneButton.isSelected() ? 0
        : 1);

    return modemProperties;

  }

  /** Sets the modem control properties for the modem connection */
  public void setModemProperties(final ModemProperties modemProperties) {

    waitForDialToneBox.setSelected(modemProperties.getWaitForDialTone());
    // The flow control value must be a valid position in flowControlOptions, or setSelectedIndex
    // throws.
    modemFlowControlBox.setSelectedIndex(modemProperties.getFlowControl());
    showStatusBox.setSelected(modemProperties.getShowStatus());
    phoneNumberField.setText(modemProperties.getPhoneNumber());
    callBackNumberField.setText(modemProperties.getCallBackNumber());
    enableCallBackBox.setSelected(modemProperties.getEnableCallBack());

    // Only 0 selects tone; any other stored value, not just 1, selects pulse.
    if (modemProperties.getDialMethod() == 0) {
      toneButton.setSelected(true);
    } else {
      pulseButton.setSelected(true);
    }

  }

  /**
   * Validate if the name is a duplicate and accept the dialog.
   */
  void validateAndAccept() {

    // check for duplicate name...
    if (!nameField.getText().equals(originalName)
        && database.findPrinterByName(database.getRoot(), nameField
            .getText()) != null) {
      nameField.setText(originalName);
      JOptionPane.showMessageDialog(database.frame, messages
          .getMessage("nameAlreadyUsed"), messages
          .getTitle("nameAlreadyUsed"), JOptionPane.ERROR_MESSAGE);
    } else {
      // The flag is set before the dialog is hidden, so the caller's blocked show call returns
      // with isValid already true.
      valid = true;
      setVisible(false);
    }

  }

  /**
   * Responds to the OK, Cancel, and Default buttons.
   */
  public void actionPerformed(ActionEvent evt) {

    if (evt.getSource() == okButton) {
      validateAndAccept();
    } else if (evt.getSource() == defaultButton) {
      // Only fills the port field; nothing is accepted, and the dialog stays open.
      setPortNumber(3001);
    } else {
      // Cancel, the only other registered source, hides the dialog without setting valid, so the
      // caller sees isValid false.
      setVisible(false);
    }

  }

}
