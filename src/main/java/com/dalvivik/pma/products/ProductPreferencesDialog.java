/*
 * A tabbed preferences dialog that edits a ProductPreferences object in place: loadPreferences
 * copies its values into the widgets, and collectPreferences writes the widget values back into
 * that same object and returns it. Which tabs exist depends on ProductFrame.getProductType(), read
 * once while the constructor builds the content. The database, editor keys and servers tabs are
 * always present, the startup tab is added for types 2 to 4, and the macro settings tabs for type
 * 1. The four editor-key combo boxes share remembered indexes so that no two of them can end up on
 * the same key. loadPreferences must run before collectPreferences or a rescan, because both read
 * the preferences field, which starts out null.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.IntSpinner;
import com.dalvivik.pma.components.PrintModuleProperties;
import com.dalvivik.pma.window.ButtonDialog;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.FileChooser;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class ProductPreferencesDialog
  extends ButtonDialog  {
  ProductFrame parentFrame;
  JTabbedPane tabbedPane = new JTabbedPane();
  JPanel gridPanel = new JPanel(new GridLayout());
  JPanel databasePanel = new JPanel(new GridBagLayout());
  JPanel editorPanel = new JPanel(new GridBagLayout());
  /**
   * All four key boxes are built from keyNames, so a selected index also indexes lowerKeyChars and
   * upperKeyChars.
   */
  JComboBox hideKeyBox = new JComboBox(ProductPreferencesDialog.keyNames);
  JComboBox unhideKeyBox = new JComboBox(ProductPreferencesDialog.keyNames);
  JComboBox decKeyBox = new JComboBox(ProductPreferencesDialog.keyNames);
  JComboBox incKeyBox = new JComboBox(ProductPreferencesDialog.keyNames);
  IntSpinner leaseTimeSpinner = new IntSpinner(3,3,300);
  JPanel editorKeysPanel = new JPanel(new GridBagLayout());
  JPanel securityPanel = new JPanel(new GridBagLayout());
  JCheckBox showProtectionBox = new JCheckBox( ProductFrame.messages.getString("showProtection") );
  JTextField databaseFileField = new JTextField();
  JLabel  databaseFileLabel = new JLabel(ProductFrame.messages.getString("databaseFileName"));
  JLabel hideKeyLabel = new JLabel(ProductFrame.messages.getString("hideKey"));
  JLabel unhideKeyLabel = new JLabel(ProductFrame.messages.getString("unhideKey"));
  JLabel decKeyLabel = new JLabel(ProductFrame.messages.getString("decKey"));
  JLabel incKeyLabel = new JLabel(ProductFrame.messages.getString("incKey"));
  JLabel leaseTimeLabel = new JLabel(ProductFrame.messages.getString("leaseTime") + ":");
  JTabbedPane macroTabs = new JTabbedPane();
  // Start Serial Settings Panel
  JPanel serialPanel = new JPanel(new GridBagLayout());
  JPanel miscPanel = new JPanel(new GridBagLayout());
  JPanel networkPanel = new JPanel(new GridBagLayout());
  JPanel generalPanel = new JPanel(new GridBagLayout());
  JLabel printerPortLabel  = new JLabel(ProductFrame.messages.getString("printerPort"));
  JLabel macroFileLabel = new JLabel(ProductFrame.messages.getString("macroConfigFile") + ":");

  JLabel parityLabel  = new JLabel(ProductFrame.messages.getString("parity"));
  JLabel stopBitsLabel  = new JLabel(ProductFrame.messages.getString("stopBits"));
  JLabel dataBitsLabel  = new JLabel(ProductFrame.messages.getString("dataBits"));
  JLabel baudRateLabel = new JLabel(ProductFrame.messages.getString("baudrate"));
  JLabel ipAddressLabel = new JLabel(ProductFrame.messages.getString("ipAddress"));
  JLabel portLabel = new JLabel(ProductFrame.messages.getString("port"));
  JLabel flowControlLabel = new JLabel(ProductFrame.messages.getString("flowControl"));
  JButton browseDbButton = new JButton(ProductFrame.messages.getString("browse"));
  JButton defaultPortButton = new JButton(ProductFrame.messages.getString("default"));
  JButton browseMacroButton = new JButton(ProductFrame.messages.getString("browse"));
  JButton rescanButton = new JButton(ProductFrame.messages.getString("rescan"));
  JCheckBox useSelectedPrinterBox = new JCheckBox(ProductFrame.messages.getString("useSelectedPrinter"));
  JTextField networkAddressField = new JTextField();
  JTextField networkPortField = new JTextField();
  JTextField macroFileField = new JTextField();

  /**
   * collectPreferences parses the selected entry with new Integer, so every entry must be plain
   * integer text. loadPreferences selects an entry by the integer's decimal string.
   */
  private static final String[] baudRateChoices =
  {
    "600", "1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200"
  };
  private static final String[] dataBitsChoices =
  {
    "5", "6", "7", "8"
  };
  /**
   * These map to stop-bit codes 1, 3 and 2. "1.5" is checked before "1" in collectPreferences,
   * because it also starts with "1".
   */
  private static final String[] stopBitsChoices =
  {
    "1", "1.5", "2"
  };
  /**
   * The position of each entry matches the parity code used in collectPreferences and
   * loadPreferences, 0 through 4.
   */
  private static final String[] parityChoices =
  {
    "None", "Odd", "Even", "Mark", "Space"
  };
  /**
   * These map to flow-control codes 0, 1, 2, 4 and 8 in that order, rather than to their
   * positions.
   */
  private static final String[] flowControlChoices =
  {
    "None", "Rts/Cts in", "Rts/Cts out", "Xon/Off in", "Xon/Off out"
  };
  // --End Serial Settings Panel
  
  JComboBox baudRateBox = new JComboBox(baudRateChoices);
  JComboBox dataBitsBox = new JComboBox(dataBitsChoices);
  JComboBox stopBitsBox = new JComboBox(stopBitsChoices);
  JComboBox parityBox = new JComboBox(parityChoices);
  JComboBox flowControlBox = new JComboBox(flowControlChoices);
  JTextField httpPortField = new JTextField();
  JCheckBox httpEnabledBox = new JCheckBox(ProductFrame.messages.getString("serviceEnabled"), false);
  JTextField xmlPortField = new JTextField();
  JCheckBox xmlEnabledBox = new JCheckBox(ProductFrame.messages.getString("serviceEnabled"), false);
  JTextField snmpPortField = new JTextField();
  JCheckBox snmpEnabledBox = new JCheckBox(ProductFrame.messages.getString("serviceEnabled"), false);
  JCheckBox odvCollectionBox = new JCheckBox(ProductFrame.messages.getString("startOdvCollection"), false);
  ProductPreferences preferences = null;
  /**
   * This and the next three fields hold the last accepted index of each key box. A guard method
   * compares a new selection against the other three and reverts to its own stored value on a
   * clash.
   */
  int hideKeyIndex;
  int unhideKeyIndex;
  int decKeyIndex;
  int incKeyIndex;
  /**
   * There are 35 entries, each showing the shifted and unshifted character of one key. Index i
   * matches upperKeyChars[i] and lowerKeyChars[i]. For example, index 27 "> ." maps to '>' and
   * '.'.
   */
  private static final String[] keyNames =
  {
    "A a","B b","C c","D d","E e","F f","G g","H h","I i","J j","K k","L l","M m","N n","O o","P p","Q q","R r","S s","T t","U u","V v","W w","X x","Y y","Z z","< ,","> .","? /",": ;","{ [","} ]","\" '","| \\","~ `"
  };
  private static final char[] upperKeyChars =
  {
    'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '<', '>', '?', ':', '{', '}', '\"', '|', '~'
  };
  private static final char[] lowerKeyChars =
  {
    'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', ',', '.', '/', ';', '[', ']', '\'', '\\', '`'
  };
  /**
   * Starts empty and is filled only by loadLocalPorts.
   */
  JComboBox portBox = new JComboBox();
  BorderLayout layout = new BorderLayout();

  /**
   * An exception from buildContent or from centering is printed and swallowed, so the dialog can
   * come back partly built.
   */
  public ProductPreferencesDialog(ProductFrame parent, String title) {
    super(parent, title);
    try {
      parentFrame = parent;
      buildContent();
      DialogPlacer.center(parent, this);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Probes serial ports only when preferences.localPorts is null, caching the result there so
   * later calls reuse it. Each identifier is opened for up to 200 ms and closed at once; a port
   * that throws PortInUseException is skipped. The localized "network" entry is always appended
   * last. For example, two free ports and one busy port give three entries: the two names, then
   * the network label. Items are appended to portBox without clearing it first, so the box must be
   * empty before this runs.
   */
  private void loadLocalPorts() {
    if (preferences.localPorts == null) {
      ArrayList ports = new ArrayList();
      Enumeration portList = CommPortIdentifier.getPortIdentifiers();
      int idx = 0;

      while (portList.hasMoreElements()) {
        CommPortIdentifier portId = (CommPortIdentifier)portList.nextElement();

        String name = portId.getName();
        try {
          portId.open(name, 200).close();
          ports.add(name);
          idx++;
        } catch (PortInUseException e) {
          System.out.println("Port " + name + " not available.");
        }
      }
      ports.add(ProductFrame.messages.getString("network"));
      idx++;

      // idx equals ports.size() here, since it is incremented once per add.
      preferences.localPorts = new String[idx];
      for (int i = 0; i < idx; i++)
        preferences.localPorts[i] = (String)ports.get(i);
    }

    //add the local ports to the list
    for (int i = 0; i < preferences.localPorts.length; i++) {
      portBox.addItem(preferences.localPorts[i]);
    }
  }

  /**
   * Tabs are added in order: database, editor, servers, then optionally startup and macro
   * settings. The database tab is selected at the end.
   */
  public void buildContent() throws Exception {
    setSize(new Dimension(500, 350));
    setResizable(false);
    browseDbButton.addActionListener(this);

    editorKeysPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), ProductFrame.messages.getTitle("editorKeys")));
    securityPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), ProductFrame.messages.getTitle("security")));

    // Only the initial state; loadPreferences overwrites it from the preferences.
    showProtectionBox.setSelected(true);

    //Database Panel
    databasePanel.add(databaseFileLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, 17, 0, new Insets(11, 12, 0, 0), 0, 0));
    databasePanel.add(databaseFileField, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 0.0, 17, 1, new Insets(11, 12, 0, 0), 0, 0));
    databasePanel.add(browseDbButton, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, 13, 0, new Insets(11, 12, 0, 12), 0, 0));
    databasePanel.add(leaseTimeLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, 13, 0, new Insets(11, 12, 0, 0), 0, 0));
    databasePanel.add(leaseTimeSpinner, new GridBagConstraintsCreator(1, 2, 2, 1, 1.0, 1.0, 17, 0, new Insets(11, 12, 0, 12), 0, 0));

    // The security section is nested inside the database tab, below the lease time row.
    databasePanel.add(securityPanel, new GridBagConstraintsCreator(0, 3, 2, 1, 1.0, 1.0, 11, 2, new Insets(11, 10, 0, 10), 0, 0));
    securityPanel.add(showProtectionBox, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0, 17, 0, new Insets(11, 12, 11, 12), 0, 0));
    tabbedPane.add(databasePanel, ProductFrame.messages.getString("pnlPrinterDatabase"));

    editorPanel.add(editorKeysPanel, new GridBagConstraintsCreator(0, 0, 2, 1, 1.0, 1.0, 11, 2, new Insets(11, 10, 0, 10), 0, 0));
    editorKeysPanel.add(hideKeyLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0, 17, 2, new Insets(10, 8, 0, 0), 0, 0));
    editorKeysPanel.add(hideKeyBox, new GridBagConstraintsCreator(0, 1, 2, 2, 1.0, 1.0, 10, 2, new Insets(4, 4, 4, 4), 0, 0));
    editorKeysPanel.add(unhideKeyLabel, new GridBagConstraintsCreator(2, 0, 1, 1, 1.0, 1.0, 17, 2, new Insets(10, 8, 0, 0), 0, 0));
    editorKeysPanel.add(unhideKeyBox, new GridBagConstraintsCreator(2, 1, 2, 1, 1.0, 1.0, 10, 2, new Insets(4, 4, 4, 4), 0, 0));
    editorKeysPanel.add(decKeyLabel, new GridBagConstraintsCreator(4, 0, 1, 1, 1.0, 1.0, 17, 2, new Insets(10, 8, 0, 0), 0, 0));
    editorKeysPanel.add(decKeyBox, new GridBagConstraintsCreator(4, 1, 2, 1, 1.0, 1.0, 10, 2, new Insets(4, 4, 4, 4), 0, 0));
    editorKeysPanel.add(incKeyLabel, new GridBagConstraintsCreator(6, 0, 1, 1, 1.0, 1.0, 17, 2, new Insets(10, 8, 0, 0), 0, 0));
    editorKeysPanel.add(incKeyBox, new GridBagConstraintsCreator(6, 1, 2, 1, 1.0, 1.0, 10, 2, new Insets(4, 4, 4, 4), 0, 0));
    tabbedPane.add(editorPanel, ProductFrame.messages.getString("pnlConfigEditor"));

    // The servers tab is built for every product type, and its port fields are always read back by
    // collectPreferences.
    buildServersPanel();

    // The startup tab holds odvCollectionBox. For other types the box is never shown, but
    // loadPreferences and collectPreferences still copy its state.
    if(ProductFrame.getProductType() == 2 || ProductFrame.getProductType() == 3 
       || ProductFrame.getProductType() == 4) {
      buildStartupPanel();
    }
    
    // The listeners for these three buttons are registered only here. This matches
    // collectPreferences, which reads the macro, network and serial widgets only for this product
    // type.
    if (ProductFrame.getProductType() == 1) {

      defaultPortButton.addActionListener(this);
      browseMacroButton.addActionListener(this);
      rescanButton.addActionListener(this);

      //General Panel
      macroTabs.add(generalPanel, ProductFrame.messages.getString("pnlGeneral"));

      //Macro file
      generalPanel.add(macroFileLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, 13, 0, new Insets(11, 12, 0, 0), 0, 0));
      generalPanel.add(macroFileField, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, 17, 2, new Insets(11, 12, 0, 0), 0, 6));
      generalPanel.add(browseMacroButton, new GridBagConstraintsCreator(2, 0, 1, 1, 0.0, 0.0, 17, 0, new Insets(11, 12, 0, 12), 0, 0));
      //Printer Port
      generalPanel.add(printerPortLabel,    new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, 13, 0, new Insets(11, 12, 0, 0), 0, 0));
      generalPanel.add(portBox, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, 17, 2, new Insets(11, 12, 0, 0), 0, 0));
      generalPanel.add(rescanButton, new GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0, 17, 2, new Insets(11, 12, 0, 12), 0, 0));

      generalPanel.add(useSelectedPrinterBox, new GridBagConstraintsCreator(1, 2, 2, 1, 1.0, 1.0, 18, 0, new Insets(11, 12, 0, 12), 0, 0));

      //Network Panel
      macroTabs.add(networkPanel, ProductFrame.messages.getString("pnlNetwork"));

      //Network Address
      networkPanel.add(ipAddressLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, 13, 0, new Insets(11, 12, 0, 0), 0, 0));
      networkPanel.add(networkAddressField, new GridBagConstraintsCreator(1, 0, 2, 1, 0.0, 0.0, 17, 2, new Insets(11, 12, 0, 12), 0, 6));
      //Network Port
      networkPanel.add(portLabel,  new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, 12, 0, new Insets(11, 12, 0, 0), 0, 0));
      networkPanel.add(networkPortField, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, 18, 2, new Insets(11, 12, 0, 0), 30, 6));
      networkPanel.add(defaultPortButton, new GridBagConstraintsCreator(2, 1, 1, 1, 1.0, 1.0, 18, 0, new Insets(11, 12, 0, 12), 0, 0));

      //Serial Panel
      macroTabs.add(serialPanel,  ProductFrame.messages.getString("pnlSerial"));
      serialPanel.add(baudRateLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, 13, 0, new Insets(11, 12, 0, 0), 0, 0));
      serialPanel.add(dataBitsLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, 13, 0, new Insets(11, 12, 0, 0), 0, 0));
      serialPanel.add(stopBitsLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, 13, 0, new Insets(11, 12, 0, 0), 0, 0));
      serialPanel.add(parityLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, 13, 0, new Insets(11, 12, 0, 0), 0, 0));
      serialPanel.add(flowControlLabel, new GridBagConstraintsCreator(0, 4, 1, 1, 0.0, 1.0, 12, 0, new Insets(11, 12, 0, 0), 0, 0));

      serialPanel.add(baudRateBox,  new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, 17, 2, new Insets(11, 12, 0, 270), 0, 0));
      serialPanel.add(dataBitsBox, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, 17, 2, new Insets(11, 12, 0, 270), 0, 0));
      serialPanel.add(stopBitsBox, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0, 17, 2, new Insets(11, 12, 0, 270), 0, 0));
      serialPanel.add(parityBox, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0, 17, 2, new Insets(11, 12, 0, 270), 0, 0));
      serialPanel.add(flowControlBox,  new GridBagConstraintsCreator(1, 4, 1, 1, 0.0, 1.0, 18, 2, new Insets(11, 12, 0, 270), 0, 0));

      // The general panel is selected inside the nested tab set, while the outer tab selection is
      // made at the end of the method.
      macroTabs.setSelectedIndex(0);
      tabbedPane.add(macroTabs, ProductFrame.messages.getString("tabsetMacroSettings"));
    }
    
    // addToContentPanel is inherited from ButtonDialog and places the tab set in the center
    // region.
    addToContentPanel(tabbedPane, BorderLayout.CENTER);
    tabbedPane.setSelectedIndex(0);
  }

  /**
   * Returns the flag set to true only by onOk; cancel and window close leave it unchanged.
   */
  public boolean isValid() {
    return valid;
  }

  /**
   * Mutates and returns the object given to loadPreferences, which must have run first. Each key
   * box fills two menuKeys slots, lowercase then uppercase: 0/1 hide, 2/3 unhide, 4/5 dec, 6/7
   * inc. For example, hide on index 0 ("A a") gives menuKeys[0]='a' and menuKeys[1]='A'.
   */
  public ProductPreferences collectPreferences() {
    int index;
    preferences.pdbName = databaseFileField.getText();

    index = hideKeyBox.getSelectedIndex();
    preferences.menuKeys[0] = lowerKeyChars[index];
    preferences.menuKeys[1] = upperKeyChars[index];
    index = unhideKeyBox.getSelectedIndex();
    preferences.menuKeys[2] = lowerKeyChars[index];
    preferences.menuKeys[3] = upperKeyChars[index];
    index = decKeyBox.getSelectedIndex();
    preferences.menuKeys[4] = lowerKeyChars[index];
    preferences.menuKeys[5] = upperKeyChars[index];
    index = incKeyBox.getSelectedIndex();
    preferences.menuKeys[6] = lowerKeyChars[index];
    preferences.menuKeys[7] = upperKeyChars[index];
    preferences.showSecurityMsg = showProtectionBox.isSelected();
    preferences.leaseTime = leaseTimeSpinner.getCurrent();

    // trim removes the two leading spaces that loadPreferences adds. Text that isn't a number
    // leaves the previously stored port unchanged.
    try {
      preferences.httpServerPort = Integer.parseInt(httpPortField.getText().trim());
    } catch (NumberFormatException nfe) {
    }
    preferences.httpServerEnabled = httpEnabledBox.isSelected(); 
    
    try {
      preferences.xmlServerPort = Integer.parseInt(xmlPortField.getText().trim());
    } catch (NumberFormatException nfe) {
    }
    preferences.xmlServerEnabled = xmlEnabledBox.isSelected(); 
    
    try {
      preferences.snmpTrapServerPort = Integer.parseInt(snmpPortField.getText().trim());
    } catch (NumberFormatException nfe) {
    }
    preferences.snmpTrapServerEnabled = snmpEnabledBox.isSelected(); 
    
    preferences.odvCollectionEnabled = odvCollectionBox.isSelected(); 
   
    if (ProductFrame.getProductType() == 1) {
      preferences.macroConfigFile = macroFileField.getText();
      preferences.pmProps.networkAddress = networkAddressField.getText();
      try {
        // Like the server ports, an unparsable network port keeps the existing value.
        preferences.pmProps.networkPort = new Integer(networkPortField.getText().trim());
      } catch (NumberFormatException nfe) {
      }
      preferences.pmProps.useDatabasePrinter = useSelectedPrinterBox.isSelected();
      preferences.pmProps.baudRate = new Integer((String)baudRateBox.getSelectedItem());
      preferences.pmProps.dataBits = new Integer((String)dataBitsBox.getSelectedItem());
      // The "1.5" test must stay first, or "1.5" would match the "1" branch and store 1.
      if (((String)stopBitsBox.getSelectedItem()).startsWith("1.5"))
      {
        preferences.pmProps.stopBits = 3;
      }
      else if (((String)stopBitsBox.getSelectedItem()).startsWith("1"))
      {
        preferences.pmProps.stopBits = 1;
      }
      else
      {
        preferences.pmProps.stopBits = 2;
      }
      // Any selection not matched above falls through to code 4, which is "Space".
      if (((String)parityBox.getSelectedItem()).startsWith("None"))
      {
        preferences.pmProps.parity = 0;
      }
      else if (((String)parityBox.getSelectedItem()).startsWith("Odd"))
      {
        preferences.pmProps.parity = 1;
      }
      else if (((String)parityBox.getSelectedItem()).startsWith("Even"))
      {
        preferences.pmProps.parity = 2;
      }
      else if (((String)parityBox.getSelectedItem()).startsWith("Mark"))
      {
        preferences.pmProps.parity = 3;
      }
      else
      {
        preferences.pmProps.parity = 4;
      }
      // "Rts/Cts in" and "Rts/Cts out" differ before the end, so prefix tests keep them apart. The
      // final else stores 8 for "Xon/Off out".
      if (((String)flowControlBox.getSelectedItem()).startsWith("None"))
      {
        preferences.pmProps.flowContrl = 0;
      }
      else if (((String)flowControlBox.getSelectedItem()).startsWith("Rts/Cts in"))
      {
        preferences.pmProps.flowContrl = 1;
      }
      else if (((String)flowControlBox.getSelectedItem()).startsWith("Rts/Cts out"))
      {
        preferences.pmProps.flowContrl = 2;
      }
      else if (((String)flowControlBox.getSelectedItem()).startsWith("Xon/Off in"))
      {
        preferences.pmProps.flowContrl = 4;
      }
      else
      {
        preferences.pmProps.flowContrl = 8;
      }
      // The comparison uses the same localized "network" string that loadLocalPorts appends, so
      // both must use the same key. After loadPreferences that entry is always present, so the box
      // is not empty here.
      preferences.pmProps.portName = (String)portBox.getSelectedItem();
      // 2 = network port, 0 = serial port
      if (preferences.pmProps.portName.equals(ProductFrame.messages.getString("network")))
        preferences.pmProps.type = 2;
      else
        preferences.pmProps.type = 0;
    }

    return preferences;
  }

  /**
   * Builds three titled sections: SNMP trap, HTTP and XML. Each has a row with a port label, a
   * port field and an enabled checkbox, plus a second row holding only glue. A restart notice
   * label follows them.
   */
  void buildServersPanel() {
    // Servers tab in the dialog -- three vertical panels each with two 
    // horizontal boxes
    Container panelsBox = new Box(BoxLayout.Y_AXIS);
    tabbedPane.add(panelsBox,  ProductFrame.messages.getString("pnlServers"));
    
    //SNMP Trap Server Panel
    JPanel panel0 = new JPanel();
    panel0.setLayout(new BoxLayout(panel0, BoxLayout.Y_AXIS));
    panel0.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), ProductFrame.messages.getTitle("snmpTrapServer")));

    // Caps the field at its preferred size, measured now while the field is still empty, so the
    // BoxLayout row does not stretch it across the tab.
    snmpPortField.setMaximumSize(snmpPortField.getPreferredSize());
    Container hbox00 = new Box(BoxLayout.X_AXIS);
    hbox00.add(new JLabel(ProductFrame.messages.getString("port")));
    hbox00.add(Box.createRigidArea(new Dimension(5, 0)));
    hbox00.add(snmpPortField);
    hbox00.add(Box.createRigidArea(new Dimension(25, 0)));
    hbox00.add(snmpEnabledBox);
    hbox00.add(Box.createGlue());
    panel0.add(hbox00);
    
    Container hbox01 = new Box(BoxLayout.X_AXIS);
    hbox01.add(Box.createGlue());
    panel0.add(hbox01);

    panelsBox.add(panel0);

    //HTTP Server Panel
    JPanel panel1 = new JPanel();
    panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
    panel1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), ProductFrame.messages.getTitle("httpServer")));

    httpPortField.setMaximumSize(httpPortField.getPreferredSize());
    Container hbox10 = new Box(BoxLayout.X_AXIS);
    hbox10.add(new JLabel(ProductFrame.messages.getString("port")));
    hbox10.add(Box.createRigidArea(new Dimension(5, 0)));
    hbox10.add(httpPortField);
    hbox10.add(Box.createRigidArea(new Dimension(25, 0)));
    hbox10.add(httpEnabledBox);
    hbox10.add(Box.createGlue());
    panel1.add(hbox10);
    
    Container hbox11 = new Box(BoxLayout.X_AXIS);
    hbox11.add(Box.createGlue());
    panel1.add(hbox11);
    panel1.add(Box.createGlue());

    panelsBox.add(panel1);

    //XML Server Panel
    JPanel panel2 = new JPanel();
    panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));
    panel2.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), ProductFrame.messages.getTitle("xmlServer")));

    xmlPortField.setMaximumSize(xmlPortField.getPreferredSize());
    Container hbox20 = new Box(BoxLayout.X_AXIS);
    hbox20.add(new JLabel(ProductFrame.messages.getString("port")));
    hbox20.add(Box.createRigidArea(new Dimension(5, 0)));
    hbox20.add(xmlPortField);
    hbox20.add(Box.createRigidArea(new Dimension(25, 0)));
    hbox20.add(xmlEnabledBox);
    hbox20.add(Box.createGlue());
    panel2.add(hbox20);
    
    Container hbox21 = new Box(BoxLayout.X_AXIS);
    hbox21.add(Box.createGlue());
    panel2.add(hbox21);

    panelsBox.add(panel2);

    panelsBox.add(new JLabel(ProductFrame.messages.getString("mustrestart")));
  }

  /**
   * Holds only odvCollectionBox; glue pushes the restart notice to the bottom of the tab.
   */
  void buildStartupPanel() {
    Container panelsBox = new Box(BoxLayout.Y_AXIS);
    tabbedPane.add(panelsBox,  ProductFrame.messages.getString("pnlStartup"));
    
    JPanel panel0 = new JPanel();
    panel0.setLayout(new BoxLayout(panel0, BoxLayout.Y_AXIS));

    Container hbox00 = new Box(BoxLayout.X_AXIS);
    hbox00.add(Box.createRigidArea(new Dimension(5, 0)));
    // Type 4 reuses the same checkbox with a different label. It is still stored as
    // odvCollectionEnabled.
    if (ProductFrame.getProductType() == 4) {
        odvCollectionBox.setText(ProductFrame.messages.getString("epcDataCollection"));
    }
    hbox00.add(odvCollectionBox);
    hbox00.add(Box.createGlue());
    panel0.add(hbox00);

    panelsBox.add(panel0);
    
    panelsBox.add(Box.createGlue());
    panelsBox.add(new JLabel(ProductFrame.messages.getString("mustrestart")));
  }

  /**
   * Reverts the hide box to its last accepted index when the new index equals any other key's
   * index; otherwise accepts it. Example: hide on 0 ("A a") and unhide on 1 ("B b"); picking "B b"
   * in the hide box gives idx 1, which equals unhideKeyIndex, so the box goes back to 0. The
   * revert fires another item event, but that call sees the accepted index again and changes
   * nothing.
   */
  void guardHideKey() {
    int idx = hideKeyBox.getSelectedIndex();
    if ((idx == unhideKeyIndex) || (idx == decKeyIndex) || (idx == incKeyIndex)) {
      hideKeyBox.setSelectedIndex(hideKeyIndex);
    }
    else {
      hideKeyIndex = idx;
    }
  }

  /**
   * Same rule for the unhide box, checked against the hide, dec and inc indexes.
   */
  void guardUnhideKey() {
    int idx = unhideKeyBox.getSelectedIndex();
    if ((idx == hideKeyIndex) || (idx == decKeyIndex) || (idx == incKeyIndex)) {
      unhideKeyBox.setSelectedIndex(unhideKeyIndex);
    }
    else {
      unhideKeyIndex = idx;
    }
  }

  /**
   * Same rule for the dec box, checked against the hide, unhide and inc indexes.
   */
  void guardDecKey() {
    int idx = decKeyBox.getSelectedIndex();
    if ((idx == hideKeyIndex) || (idx == unhideKeyIndex) || (idx == incKeyIndex)) {
      decKeyBox.setSelectedIndex(decKeyIndex);
    }
    else {
      decKeyIndex = idx;
    }
  }

  /**
   * Same rule for the inc box, checked against the hide, dec and unhide indexes.
   */
  void guardIncKey() {
    int idx = incKeyBox.getSelectedIndex();
    if ((idx == hideKeyIndex) || (idx == decKeyIndex) || (idx == unhideKeyIndex)) {
      incKeyBox.setSelectedIndex(incKeyIndex);
    }
    else {
      incKeyIndex = idx;
    }
  }

  /**
   * Dispatches by object identity to the guard for the box that changed; other sources are
   * ignored. JComboBox sends events for both deselection and selection, and each guard reads the
   * current selection, so either event gives the same result.
   */
  void onItemChanged(ItemEvent event) {
    Object source = event.getSource();
    if (source instanceof JComboBox) {
      JComboBox box = (JComboBox) source;
      if (box == hideKeyBox) {
        guardHideKey();
      }
      else if (box == unhideKeyBox) {
        guardUnhideKey();
      }
      else if (box == decKeyBox) {
        guardDecKey();
      }
      else if (box == incKeyBox) {
        guardIncKey();
      }
    }
  }

  /**
   * Searches lowerKeyChars for menuKeys[idx]; callers pass the even, lowercase slot. A character
   * not in the table maps to index 0 ("A a"). The loop bound uses upperKeyChars, which has the
   * same 35 entries.
   */
  int findKeyIndex(int idx) {
    for (int i=0;i<ProductPreferencesDialog.upperKeyChars.length;i++) {
      if(preferences.menuKeys[idx] == lowerKeyChars[i]) {
        return i;
      }
    }
    return 0;
  }

  public void loadPreferences(ProductPreferences aPreferences) {
    //this is a delegate which forwards events along
    ItemStateDelegate delegate = new ItemStateDelegate(this);

    // Keeps a reference, not a copy, so collectPreferences later writes into the caller's object.
    preferences = aPreferences;
    databaseFileField.setText(aPreferences.pdbName);
    showProtectionBox.setSelected(aPreferences.showSecurityMsg);
    leaseTimeSpinner.setCurrent(aPreferences.leaseTime);
    // The key indexes and selections are set before the item listeners are added, so these
    // programmatic selections do not run the guard methods.
    hideKeyIndex = findKeyIndex(0);
    hideKeyBox.setSelectedIndex(hideKeyIndex);
    unhideKeyIndex = findKeyIndex(2);
    unhideKeyBox.setSelectedIndex(unhideKeyIndex);
    decKeyIndex = findKeyIndex(4);
    decKeyBox.setSelectedIndex(decKeyIndex);
    incKeyIndex = findKeyIndex(6);
    incKeyBox.setSelectedIndex(incKeyIndex);
    hideKeyBox.addItemListener(delegate);
    unhideKeyBox.addItemListener(delegate);
    incKeyBox.addItemListener(delegate);
    decKeyBox.addItemListener(delegate);

    // A zero port is treated as unset and shown as 8080, 8081 or 49152. The two leading spaces are
    // trimmed again in collectPreferences.
    httpPortField.setText("  " + ((aPreferences.httpServerPort != 0) ? Integer.toString(aPreferences.httpServerPort) : "8080"));
    httpEnabledBox.setSelected(aPreferences.httpServerEnabled);
    xmlPortField.setText("  " + ((aPreferences.xmlServerPort != 0) ? Integer.toString(aPreferences.xmlServerPort) : "8081"));
    xmlEnabledBox.setSelected(aPreferences.xmlServerEnabled);
    snmpPortField.setText("  " + ((aPreferences.snmpTrapServerPort != 0) ? Integer.toString(aPreferences.snmpTrapServerPort) : "49152"));
    snmpEnabledBox.setSelected(aPreferences.snmpTrapServerEnabled);
    odvCollectionBox.setSelected(aPreferences.odvCollectionEnabled);
    
    macroFileField.setText(aPreferences.macroConfigFile);
    // Creates pmProps on the caller's object when absent, so the reads below and
    // collectPreferences can use it.
    if (aPreferences.pmProps == null) {
      aPreferences.pmProps = new PrintModuleProperties();
    }
    networkAddressField.setText(aPreferences.pmProps.networkAddress);
    networkPortField.setText("" + aPreferences.pmProps.networkPort);
    useSelectedPrinterBox.setSelected(aPreferences.pmProps.useDatabasePrinter);
    // A non-editable JComboBox ignores setSelectedItem for a value not in its list. For example, a
    // stored baud rate of 14400 leaves the box on its current entry, initially "600".
    baudRateBox.setSelectedItem("" + aPreferences.pmProps.baudRate);
    dataBitsBox.setSelectedItem("" + aPreferences.pmProps.dataBits);
    // Reverses the stop-bit codes from collectPreferences; any value other than 1 or 3 shows "2".
    if (aPreferences.pmProps.stopBits == 1)
    {
      stopBitsBox.setSelectedItem("1");
    }
    else if (aPreferences.pmProps.stopBits == 3)
    {
      stopBitsBox.setSelectedItem("1.5");
    }
    else
    {
      stopBitsBox.setSelectedItem("2");
    }
    // Any parity code outside 0 to 3 is shown as "Space".
    if (aPreferences.pmProps.parity == 0)
    {
      parityBox.setSelectedItem("None");
    }
    else if (aPreferences.pmProps.parity == 1)
    {
      parityBox.setSelectedItem("Odd");
    }
    else if (aPreferences.pmProps.parity == 2)
    {
      parityBox.setSelectedItem("Even");
    }
    else if (aPreferences.pmProps.parity == 3)
    {
      parityBox.setSelectedItem("Mark");
    }
    else
    {
      parityBox.setSelectedItem("Space");
    }
    // Any flow code other than 0, 1, 2 or 4 is shown as "Xon/Off out".
    if (aPreferences.pmProps.flowContrl == 0)
    {
      flowControlBox.setSelectedItem("None");
    }
    else if (aPreferences.pmProps.flowContrl == 1)
    {
      flowControlBox.setSelectedItem("Rts/Cts in");
    }
    else if (aPreferences.pmProps.flowContrl == 2)
    {
      flowControlBox.setSelectedItem("Rts/Cts out");
    }
    else if (aPreferences.pmProps.flowContrl == 4)
    {
      flowControlBox.setSelectedItem("Xon/Off in");
    }
    else
    {
      flowControlBox.setSelectedItem("Xon/Off out");
    }

    // Runs for every product type, so ports may be probed even when the port box is not shown. A
    // saved portName not in the list leaves the first entry selected.
    loadLocalPorts();
    portBox.setSelectedItem(aPreferences.pmProps.portName);
  }

  /**
   * Sets the flag that isValid reports, then hides the dialog without reading any widget.
   */
  void onOk(ActionEvent event) {
    valid = true;
    setVisible(false);
  }

  /**
   * The source decides both the file filter (macro or database) and which field receives the path.
   * Both choices use the same dialog title key. A path is written only when a file was approved
   * and exists; it is rebuilt from the parent directory, the separator and the file name.
   */
  void browseFile(Object source) {
    FileChooser fileChooser = null;

    if(source == browseMacroButton)
      fileChooser = new FileChooser("mcf", ProductFrame.messages.getString("macroConfigFile"));
    else
      fileChooser = new FileChooser("pdb", ProductFrame.messages.getString("pdbfile"));

    fileChooser.setFileSelectionMode(0);
    fileChooser.setDialogTitle(ProductFrame.messages.getTitle("selectMacroFile"));
    if (fileChooser.showOpenDialog(this) == fileChooser.APPROVE_OPTION) {
      File f = fileChooser.getSelectedFile();
      if ((f != null) && (f.exists())) {
        String filename = f.getName();
        String dirname = f.getParent() + File.separatorChar;

        if(source == browseMacroButton) {
          macroFileField.setText(dirname + filename);
        } else {
          databaseFileField.setText(dirname + filename);
        }
      }
    }
  }

  void onCancel(ActionEvent event) {
    setVisible(false);
  }

  void onWindowClosing(WindowEvent event) {
    setVisible(false);
  }

  /**
   * Fills the network port field with 9100, which collectPreferences then parses like typed text.
   */
  void setDefaultPort(ActionEvent event) {
    networkPortField.setText("9100");
  }

  /**
   * Clears both the cache and the box, so loadLocalPorts probes the ports again instead of reusing
   * the cached list or appending to the old items. The wait cursor covers the probing. Afterwards
   * the first added item becomes the selection, so a previous choice is not kept.
   */
  void rescanPorts(ActionEvent event) {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    preferences.localPorts = null;
    portBox.removeAllItems();
    loadLocalPorts();
    this.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * The "ok" and "cancel" action commands are checked before source identity. The remaining
   * buttons are matched by object identity, and events from other sources do nothing.
   */
  public void actionPerformed(ActionEvent event) {
    Object source = event.getSource();
    String command = event.getActionCommand();

    if(command.equals("ok")) {
      onOk(event);
    }
    else if(command.equals("cancel")) {
      onCancel(event);
    }
    else if(source == defaultPortButton) {
      setDefaultPort(event);
    }
    else if(source == rescanButton) {
      rescanPorts(event);
    }
    else if(source == browseDbButton || source == browseMacroButton) {
      browseFile(source);
    }
  }

}
