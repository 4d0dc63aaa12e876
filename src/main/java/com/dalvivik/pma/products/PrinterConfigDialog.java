/*
 * Builds a tabbed printer-settings dialog and moves values between its widgets and a
 * ProductPreferences object. loadPreferences keeps a reference to the caller's preferences, fills
 * every widget, probes the local comm ports and only then attaches the key-combo listeners.
 * savePreferences writes the widget values back into that same object and returns it, so it must
 * not run before loadPreferences has set prefs. The owner frame's product type chooses the extra
 * tabs: type 2 adds a startup tab, and type 1 adds nested macro, network and serial tabs whose
 * values are saved only for that type. OK sets the valid flag before hiding, so the caller can
 * tell OK apart from cancel or closing.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.NumberSpinner;
import com.dalvivik.pma.components.PrintModuleProperties;
import com.dalvivik.pma.dialogs.BaseDialog;
import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.util.FileChooser;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The widgets are fields so that buildContent, loadPreferences, savePreferences and the event
 * handlers all work on the same instances. Field initializers run before the constructor body
 * calls buildContent.
 */
public class PrinterConfigDialog extends BaseDialog
{

   /**
    * Frame that opened the dialog. buildContent and savePreferences both ask it for the product
    * type, so they must get the same answer or saved fields will not match the tabs shown.
    */
   ProductFrame owner;
   /**
    * Top-level tabs. settingsTabs is nested inside it as a single tab, and only for product type
    * 1.
    */
   JTabbedPane tabbedPane = new JTabbedPane();

   JPanel gridPanel = new JPanel(new GridLayout());
   JPanel databasePanel = new JPanel(new GridBagLayout());

   JPanel configEditorPanel = new JPanel(new GridBagLayout());
   /**
    * keyNames is static, so it is initialized before these instance fields even though it is
    * declared further down.
    */
   JComboBox hideKeyCombo = new JComboBox(keyNames);
   JComboBox unhideKeyCombo = new JComboBox(keyNames);
   JComboBox decKeyCombo = new JComboBox(keyNames);
   JComboBox incKeyCombo = new JComboBox(keyNames);
   NumberSpinner maxRevsSpinner = new NumberSpinner(1, 1, 20);
   NumberSpinner leaseTimeSpinner = new NumberSpinner(3, 3, 300);
   JPanel editorKeysPanel = new JPanel(new GridBagLayout());
   JPanel securityPanel = new JPanel(new GridBagLayout());
   JCheckBox showProtectionCheck = new JCheckBox(ProductFrame.resources.getString("showProtection"));

   JTextField databaseFileField = new JTextField();
   JLabel databaseFileLabel = new JLabel(ProductFrame.resources.getString("databaseFileName"));
   JLabel hideKeyLabel = new JLabel(ProductFrame.resources.getString("hideKey"));
   JLabel unhideKeyLabel = new JLabel(ProductFrame.resources.getString("unhideKey"));
   JLabel decKeyLabel = new JLabel(ProductFrame.resources.getString("decKey"));
   JLabel incKeyLabel = new JLabel(ProductFrame.resources.getString("incKey"));
   JLabel maxRevsLabel = new JLabel(ProductFrame.resources.getString("maxRevs"));
   JLabel leaseTimeLabel = new JLabel(ProductFrame.resources.getString("leaseTime") + ":");

   /**
    * Holds the general, network and serial panels. It is added to tabbedPane only for product type
    * 1.
    */
   JTabbedPane settingsTabs = new JTabbedPane();
   JPanel serialPanel = new JPanel(new GridBagLayout());
   JPanel extraPanel = new JPanel(new GridBagLayout());
   JPanel networkPanel = new JPanel(new GridBagLayout());
   JPanel generalPanel = new JPanel(new GridBagLayout());
   JLabel printerPortLabel = new JLabel(ProductFrame.resources.getString("printerPort"));
   JLabel macroConfigLabel = new JLabel(ProductFrame.resources.getString("macroConfigFile") + ":");
   JLabel parityLabel = new JLabel(ProductFrame.resources.getString("parity"));
   JLabel stopBitsLabel = new JLabel(ProductFrame.resources.getString("stopBits"));
   JLabel dataBitsLabel = new JLabel(ProductFrame.resources.getString("dataBits"));
   JLabel baudrateLabel = new JLabel(ProductFrame.resources.getString("baudrate"));
   JLabel ipAddressLabel = new JLabel(ProductFrame.resources.getString("ipAddress"));
   JLabel portLabel = new JLabel(ProductFrame.resources.getString("port"));
   JLabel flowControlLabel = new JLabel(ProductFrame.resources.getString("flowControl"));
   JButton browseDbButton = new JButton(ProductFrame.resources.getString("browse"));
   JButton defaultPortButton = new JButton(ProductFrame.resources.getString("default"));
   JButton browseMacroButton = new JButton(ProductFrame.resources.getString("browse"));
   JButton rescanButton = new JButton(ProductFrame.resources.getString("rescan"));
   JCheckBox useSelectedPrinterCheck = new JCheckBox(ProductFrame.resources.getString("useSelectedPrinter"));

   JTextField networkAddressField = new JTextField();
   JTextField networkPortField = new JTextField();
   JTextField macroConfigField = new JTextField();

   /**
    * savePreferences turns the selected entry into a number with new Integer, so each entry must
    * be plain integer text.
    */
   private static final String[] baudRates = { "600", "1200", "2400",
   "4800",
   "9600",
   "19200",
   "38400",
   "57600",
   "115200" };
   private static final String[] dataBitsOptions = { "5", "6", "7", "8" };
   /**
    * savePreferences tests for "1.5" before "1", because "1.5" also starts with "1".
    */
   private static final String[] stopBitsOptions = { "1", "1.5", "2" };
   /**
    * These literals are matched by prefix in both loadPreferences and savePreferences. They are
    * not localized, and any change must be made in all three places.
    */
   private static final String[] parityOptions = { "None", "Odd", "Even", "Mark", "Space" };
   /**
    * "Rts/Cts in" and "Rts/Cts out" are told apart by their full prefix. "Xon/Off out" is never
    * tested by name and is reached through the final else branch.
    */
   private static final String[] flowControlOptions = { "None",
   "Rts/Cts in",
   "Rts/Cts out",
   "Xon/Off in",
   "Xon/Off out" };

   JComboBox baudrateCombo = new JComboBox(baudRates);
   JComboBox dataBitsCombo = new JComboBox(dataBitsOptions);
   JComboBox stopBitsCombo = new JComboBox(stopBitsOptions);
   JComboBox parityCombo = new JComboBox(parityOptions);
   JComboBox flowControlCombo = new JComboBox(flowControlOptions);

   JTextField httpPortField = new JTextField();
   JCheckBox httpEnabledCheck = new JCheckBox(ProductFrame.resources.getString("serviceEnabled"), false);
   JTextField xmlPortField = new JTextField();
   JCheckBox xmlEnabledCheck = new JCheckBox(ProductFrame.resources.getString("serviceEnabled"), false);
   JTextField snmpPortField = new JTextField();
   JCheckBox snmpEnabledCheck = new JCheckBox(ProductFrame.resources.getString("serviceEnabled"), false);
   JCheckBox odvCollectionCheck = new JCheckBox(ProductFrame.resources.getString("startOdvCollection"), false);

   /**
    * Stays null until loadPreferences runs. savePreferences, populatePortCombo, findKeyIndex and
    * onRescan all dereference it.
    */
   ProductPreferences prefs = null;

   /**
    * The last accepted combo index for each of the four editor keys. The change handlers compare a
    * new selection with the other three so that no two keys share a row.
    */
   int hideKeyIndex;
   int unhideKeyIndex;
   int decKeyIndex;
   int incKeyIndex;

   /**
    * Display rows for the four key combos, 35 in all. Row i maps to keyCharsUpper[i] and
    * keyCharsLower[i], so the three arrays must stay the same length and order.
    */
   private static final String[] keyNames = {"A a",
   "B b",
   "C c",
   "D d",
   "E e",
   "F f",
   "G g",
   "H h",
   "I i",
   "J j",
   "K k",
   "L l",
   "M m",
   "N n",
   "O o",
   "P p",
   "Q q",
   "R r",
   "S s",
   "T t",
   "U u",
   "V v",
   "W w",
   "X x",
   "Y y",
   "Z z",
   "< ,",
   "> .",
   "? /",
   ": ;",
   "{ [",
   "} ]",
   "\" '",
   "| \\",
   "~ `"};
   //Must be in same order as keyNames, Upper then lower for each entry.
   private static final char[] keyCharsUpper = {'A', 'B', 'C', 'D', 'E','F', 'G', 'H', 'I', 'J',
                                                'K', 'L', 'M', 'N', 'O','P', 'Q', 'R', 'S', 'T',
                                                'U', 'V', 'W', 'X', 'Y','Z', '<', '>', '?', ':',
                                                '{', '}', '"', '|', '~'};
   /**
    * The array that findKeyIndex searches. savePreferences stores the lower-case char in the even
    * menuKeys slots and the upper-case char in the odd slots.
    */
   private static final char[] keyCharsLower = {'a', 'b', 'c', 'd', 'e','f', 'g', 'h', 'i', 'j',
	                                            'k', 'l', 'm', 'n', 'o','p', 'q', 'r', 's', 't',
	                                            'u', 'v', 'w', 'x', 'y','z', ',', '.', '/', ';',
	                                            '[', ']', '\'', '\\', '`'};

   /**
    * Filled by populatePortCombo and read back as pmProps.portName for product type 1.
    */
   JComboBox portCombo = new JComboBox();
   BorderLayout borderLayout = new BorderLayout();

   /**
    * Fills portCombo from a port list cached in prefs.localPorts, building that list first if it
    * is null. A port is listed only if it can be opened and closed again within a 200 ms wait. The
    * localized "network" entry is always added last. Items are appended without clearing the
    * combo, so onRescan empties the combo before calling.
    */
   private void populatePortCombo()
   {
      // Keeping the cache in prefs means a later call with the same prefs object reuses the list
      // and does not probe the hardware again.
      if (prefs.localPorts == null)
      {
         //OK, the list hasn't been populated yet so lets do it.
         Vector ports = new Vector();
         // Enumerates every port javax.comm knows about. The probe below does not filter by port
         // type.
         Enumeration portIDs = CommPortIdentifier.getPortIdentifiers();
         int devices = 0;
         while (portIDs.hasMoreElements())
         {
            CommPortIdentifier commID = (CommPortIdentifier) portIDs.nextElement();
            String portName = commID.getName();
            try
            {
               // The first argument is the owner name recorded with the open port, and 200 is the
               // milliseconds to wait. The port is closed at once, because the open only tests
               // whether the port is free.
               Object device = commID.open(portName, 200);
               ((CommPort) (device)).close();
               ports.addElement(portName);
               devices++;
            }
            catch (PortInUseException ex)
            {
               // A busy port is skipped rather than listed, so it will not show in the combo until
               // a rescan finds it free.
               System.out.println("Port " + portName + " not available.");
            }
         }
         // savePreferences compares the chosen port with this same resource string to tell the
         // network type (2) from a local port (0).
         ports.addElement(ProductFrame.resources.getString("network"));
         // devices always equals ports.size(). For example, two openable ports give devices = 3:
         // the two port names, then "network".
         devices++;
         prefs.localPorts = new String[devices];
         for (int c = 0; c < devices; c++)
            prefs.localPorts[c] = (String) ports.elementAt(c);
      }
      for (int c = 0; c < prefs.localPorts.length; c++)
      {
         portCombo.addItem(prefs.localPorts[c]);
      }
   }

   /**
    * Any exception from buildContent is only printed, so the dialog can be left partly built.
    * Centering comes after buildContent because that method sets the dialog size.
    */
   public PrinterConfigDialog(ProductFrame parent, String title)
   {
      super(parent, title);
      try
      {
         owner = parent;
         buildContent();
         WindowLocator.centerOnFrame(parent, this);
      }
      catch (Exception x)
      {
         x.printStackTrace();
      }
   }

   /**
    * Sets a fixed 500x350, non-resizable size. Tabs are added in this order: database, config
    * editor and servers, then startup for type 2 or macro settings for type 1. The database browse
    * button is wired for every type, but the default-port, macro-browse and rescan buttons are
    * wired only for type 1. Their clicks never reach actionPerformed for other types.
    */
   public void buildContent() throws Exception
   {
      this.setSize(new Dimension(500, 350));
      this.setResizable(false);
      browseDbButton.addActionListener(this);
      editorKeysPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), ProductFrame.resources.getTitle("editorKeys")));
      securityPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), ProductFrame.resources.getTitle("security")));
      // Only a starting state. loadPreferences replaces it with prefs.showSecurityMsg.
      showProtectionCheck.setSelected(true);
      databasePanel.add(databaseFileLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
      GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
      databasePanel.add(databaseFileField, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 0.0,
      GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(11, 12, 0, 0), 0, 0));
      databasePanel.add(browseDbButton, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0,
      GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));
      databasePanel.add(leaseTimeLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
      GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
      databasePanel.add(leaseTimeSpinner, new GridBagConstraintsCreator(1, 2, 2, 1, 1.0, 1.0,
      GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));
      databasePanel.add(securityPanel, new GridBagConstraintsCreator(0, 3, 2, 1, 1.0, 1.0,
      GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(11, 10, 0, 10), 0, 0));
      securityPanel.add(showProtectionCheck, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0,
      GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 11, 12), 0, 0));
      // The database tab is first and is the one selected at the end of this method.
      tabbedPane.add(databasePanel, ProductFrame.resources.getString("pnlPrinterDatabase"));
      configEditorPanel.add(editorKeysPanel, new GridBagConstraintsCreator(0, 0, 2, 1, 1.0, 0.0,
      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 10, 0, 10), 0, 0));
      configEditorPanel.add(maxRevsLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
      GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(14, 12, 0, 0), 0, 0));
      configEditorPanel.add(maxRevsSpinner, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 1.0,
      GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
      editorKeysPanel.add(hideKeyLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0,
      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 8, 0, 0), 0, 0));
      editorKeysPanel.add(hideKeyCombo, new GridBagConstraintsCreator(0, 1, 2, 2, 1.0, 1.0,
      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
      editorKeysPanel.add(unhideKeyLabel, new GridBagConstraintsCreator(2, 0, 1, 1, 1.0, 1.0,
      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 8, 0, 0), 0, 0));
      editorKeysPanel.add(unhideKeyCombo, new GridBagConstraintsCreator(2, 1, 2, 1, 1.0, 1.0,
      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
      editorKeysPanel.add(decKeyLabel, new GridBagConstraintsCreator(4, 0, 1, 1, 1.0, 1.0,
      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 8, 0, 0), 0, 0));
      editorKeysPanel.add(decKeyCombo, new GridBagConstraintsCreator(4, 1, 2, 1, 1.0, 1.0,
      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
      editorKeysPanel.add(incKeyLabel, new GridBagConstraintsCreator(6, 0, 1, 1, 1.0, 1.0,
      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 8, 0, 0), 0, 0));
      editorKeysPanel.add(incKeyCombo, new GridBagConstraintsCreator(6, 1, 2, 1, 1.0, 1.0,
      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
      tabbedPane.add(configEditorPanel, ProductFrame.resources.getString("pnlConfigEditor"));


      // The servers tab is built for every product type, and savePreferences reads its port fields
      // and checks for every type.
      buildServersPanel();
      // product type 2 gets the startup tab
      if (owner.getProductType() == 2)
         buildStartupPanel();

      // product type 1 gets the macro settings tabs
      if (owner.getProductType() == 1)
      {
         // Registered only here, so the rescan, default-port and macro browse actions exist only
         // for product type 1.
         defaultPortButton.addActionListener(this);
         browseMacroButton.addActionListener(this);
         rescanButton.addActionListener(this);
         settingsTabs.add(generalPanel, ProductFrame.resources.getString("pnlGeneral"));
         generalPanel.add(macroConfigLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
         GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
         generalPanel.add(macroConfigField, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 6));
         generalPanel.add(browseMacroButton, new GridBagConstraintsCreator(2, 0, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));
         generalPanel.add(printerPortLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
         GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
         generalPanel.add(portCombo, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 0));
         generalPanel.add(rescanButton, new GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 0));
         generalPanel.add(useSelectedPrinterCheck, new GridBagConstraintsCreator(1, 2, 2, 1, 1.0, 1.0,
         GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));
         settingsTabs.add(networkPanel, ProductFrame.resources.getString("pnlNetwork"));
         networkPanel.add(ipAddressLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
         GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
         networkPanel.add(networkAddressField, new GridBagConstraintsCreator(1, 0, 2, 1, 0.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 6));
         networkPanel.add(portLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
         GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
         networkPanel.add(networkPortField, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0,
         GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 30, 6));
         networkPanel.add(defaultPortButton, new GridBagConstraintsCreator(2, 1, 1, 1, 1.0, 1.0,
         GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));
         settingsTabs.add(serialPanel, ProductFrame.resources.getString("pnlSerial"));
         serialPanel.add(baudrateLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
         GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
         serialPanel.add(dataBitsLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
         GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
         serialPanel.add(stopBitsLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
         GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
         serialPanel.add(parityLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0,
         GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
         serialPanel.add(flowControlLabel, new GridBagConstraintsCreator(0, 4, 1, 1, 0.0, 1.0,
         GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
         // The 270-pixel right inset on each serial combo keeps it narrow instead of stretching
         // across the dialog.
         serialPanel.add(baudrateCombo, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 270), 0, 0));
         serialPanel.add(dataBitsCombo, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 270), 0, 0));
         serialPanel.add(stopBitsCombo, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 270), 0, 0));
         serialPanel.add(parityCombo, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 270), 0, 0));
         serialPanel.add(flowControlCombo, new GridBagConstraintsCreator(1, 4, 1, 1, 0.0, 1.0,
         GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 270), 0, 0));
         // Opens the nested settings on the general panel, which holds the port combo.
         settingsTabs.setSelectedIndex(0);
         tabbedPane.add(settingsTabs, ProductFrame.resources.getString("tabsetMacroSettings"));
      }
      this.addContent(tabbedPane, BorderLayout.CENTER);
      // Selects the database tab whichever optional tabs were added.
      tabbedPane.setSelectedIndex(0);

   }
   /**
    * In this class only onOk sets valid to true, so this reports whether the dialog was closed
    * with OK.
    */
   public boolean isValid()
   {
      return valid;
   }

   /**
    * Copies widget values into the prefs object given to loadPreferences and returns that same
    * object. Port fields whose text does not parse as an integer leave the previous port value in
    * place. Macro, network and serial settings are written only for product type 1.
    */
   public ProductPreferences savePreferences()
   {
      // Saved as typed, including an empty string.
      prefs.pdbName = databaseFileField.getText();
      // Each key becomes a lower/upper pair in menuKeys. For example, hide index 2 ("C c") gives
      // menuKeys[0] = 'c' and menuKeys[1] = 'C'. menuKeys needs at least eight slots.
      int keyIndex = hideKeyCombo.getSelectedIndex();
      prefs.menuKeys[0] = keyCharsLower[keyIndex];
      prefs.menuKeys[1] = keyCharsUpper[keyIndex];
      keyIndex = unhideKeyCombo.getSelectedIndex();
      prefs.menuKeys[2] = keyCharsLower[keyIndex];
      prefs.menuKeys[3] = keyCharsUpper[keyIndex];
      keyIndex = decKeyCombo.getSelectedIndex();
      prefs.menuKeys[4] = keyCharsLower[keyIndex];
      prefs.menuKeys[5] = keyCharsUpper[keyIndex];
      keyIndex = incKeyCombo.getSelectedIndex();
      prefs.menuKeys[6] = keyCharsLower[keyIndex];
      prefs.menuKeys[7] = keyCharsUpper[keyIndex];
      // The spinner values are saved without further checks.
      prefs.maxSave = maxRevsSpinner.readValue();
      prefs.showSecurityMsg = showProtectionCheck.isSelected();
      prefs.leaseTime = leaseTimeSpinner.readValue();
      // One scratch variable shared by the three port parses. A value is assigned only after a
      // successful parse, so a failed parse never carries an earlier port into the next field.
      int temp = 0;

      try
      {
         // trim is needed because loadPreferences puts two spaces in front of the port number. A
         // parse failure is caught below and keeps the old httpServerPort.
         temp = Integer.parseInt(httpPortField.getText().trim());
         prefs.httpServerPort = temp;
      }
      catch (NumberFormatException nfe)
      {
      }
      prefs.httpServerEnabled = httpEnabledCheck.isSelected();
      try
      {
         temp = Integer.parseInt(xmlPortField.getText().trim());
         prefs.xmlServerPort = temp;
      }
      catch (NumberFormatException nfe)
      {
      }
      // The enabled flag is saved even when the port text did not parse.
      prefs.xmlServerEnabled = xmlEnabledCheck.isSelected();
      try
      {
         temp = Integer.parseInt(snmpPortField.getText().trim());
         prefs.snmpTrapServerPort = temp;
      }
      catch (NumberFormatException nfe)
      {
      }
      prefs.snmpTrapServerEnabled = snmpEnabledCheck.isSelected();
      // Saved for every type, although the startup tab holding this check is built only for
      // product type 2.
      prefs.odvCollectionEnabled = odvCollectionCheck.isSelected();

      // For other product types pmProps is left exactly as loadPreferences left it.
      if (owner.getProductType() == 1)
      {
         prefs.macroConfigFile = macroConfigField.getText();
         prefs.pmProps.networkAddress = networkAddressField.getText();
         // If the text does not parse, the previous networkPort value is kept.
         try
         {
            // A value that does not parse keeps the earlier port, as the comment above says.
            prefs.pmProps.networkPort = new Integer(networkPortField.getText().trim());
         }
         catch (NumberFormatException nfe)
         {
         }
         prefs.pmProps.useDatabasePrinter = useSelectedPrinterCheck.isSelected();
         // The combo is not editable, so the selection is always one of the integer strings in
         // baudRates and the parse cannot fail. The same holds for dataBits on the next line.
         prefs.pmProps.baudRate = new Integer((String) baudrateCombo.getSelectedItem());
         prefs.pmProps.dataBits = new Integer((String) dataBitsCombo.getSelectedItem());
         // This checks "1.5" first because "1.5" also starts with "1". If the order were swapped,
         // 1.5 would be saved as STOPBITS_1.
         if (((String) stopBitsCombo.getSelectedItem()).startsWith("1.5"))
            prefs.pmProps.stopBits = SerialPort.STOPBITS_1_5;
         else if (((String) stopBitsCombo.getSelectedItem()).startsWith("1"))
            prefs.pmProps.stopBits = SerialPort.STOPBITS_1;
         else
            prefs.pmProps.stopBits = SerialPort.STOPBITS_2;
         // This maps the display literal to the javax.comm parity constant. Anything not matched
         // earlier falls through to PARITY_SPACE.
         if (((String) parityCombo.getSelectedItem()).startsWith("None"))
            prefs.pmProps.parity = SerialPort.PARITY_NONE;
         else if (((String) parityCombo.getSelectedItem()).startsWith("Odd"))
            prefs.pmProps.parity = SerialPort.PARITY_ODD;
         else if (((String) parityCombo.getSelectedItem()).startsWith("Even"))
            prefs.pmProps.parity = SerialPort.PARITY_EVEN;
         else if (((String) parityCombo.getSelectedItem()).startsWith("Mark"))
            prefs.pmProps.parity = SerialPort.PARITY_MARK;
         else
            prefs.pmProps.parity = SerialPort.PARITY_SPACE;
         // Each test uses the full label, so "Rts/Cts in" and "Rts/Cts out" cannot be confused.
         // "Xon/Off out" is reached through the final else branch.
         if (((String) flowControlCombo.getSelectedItem()).startsWith("None"))
            prefs.pmProps.flowContrl = SerialPort.FLOWCONTROL_NONE;
         else if (((String) flowControlCombo.getSelectedItem()).startsWith("Rts/Cts in"))
            prefs.pmProps.flowContrl = SerialPort.FLOWCONTROL_RTSCTS_IN;
         else if (((String) flowControlCombo.getSelectedItem()).startsWith("Rts/Cts out"))
            prefs.pmProps.flowContrl = SerialPort.FLOWCONTROL_RTSCTS_OUT;
         else if (((String) flowControlCombo.getSelectedItem()).startsWith("Xon/Off in"))
            prefs.pmProps.flowContrl = SerialPort.FLOWCONTROL_XONXOFF_IN;
         else
            prefs.pmProps.flowContrl = SerialPort.FLOWCONTROL_XONXOFF_OUT;
         // The combo always contains at least the network entry, and an uneditable combo that has
         // items keeps one selected, so this reads a list item.
         prefs.pmProps.portName = (String) portCombo.getSelectedItem();
         // 2 = network printer, 0 = local port
         if (prefs.pmProps.portName.equals(ProductFrame.resources.getString("network")))
            prefs.pmProps.type = 2;
         else
            prefs.pmProps.type = 0;
      }
      return prefs;
   }

   /**
    * Stacks three titled groups vertically (SNMP trap, HTTP and XML), each with a port field and
    * an enable check, followed by the "mustrestart" label. The field texts are filled in later by
    * loadPreferences.
    */
   void buildServersPanel()
   {
      Box vb = new Box(BoxLayout.Y_AXIS);
      tabbedPane.add(vb, ProductFrame.resources.getString("pnlServers"));
      JPanel snmpgp = new JPanel();
      snmpgp.setLayout(new BoxLayout(snmpgp, BoxLayout.Y_AXIS));
      snmpgp.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), ProductFrame.resources.getTitle("snmpTrapServer")));


      // Caps the field at its current preferred size so the horizontal box does not stretch it to
      // fill the row.
      snmpPortField.setMaximumSize(snmpPortField.getPreferredSize());
      Box hb3 = new Box(BoxLayout.X_AXIS);
      hb3.add(new JLabel(ProductFrame.resources.getString("port")));
      hb3.add(Box.createRigidArea(new Dimension(5, 0)));
      hb3.add(snmpPortField);
      hb3.add(Box.createRigidArea(new Dimension(25, 0)));
      hb3.add(snmpEnabledCheck);
      // The trailing glue takes up the spare width, keeping the label, field and check against the
      // left edge.
      hb3.add(Box.createGlue());
      snmpgp.add(hb3);
      Box hb4 = new Box(BoxLayout.X_AXIS);
      hb4.add(Box.createGlue());
      snmpgp.add(hb4);
      vb.add(snmpgp);

      JPanel httpgp = new JPanel();
      httpgp.setLayout(new BoxLayout(httpgp, BoxLayout.Y_AXIS));
      httpgp.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), ProductFrame.resources.getTitle("httpServer")));


      // Caps the field at its current preferred size, as for the SNMP port field.
      httpPortField.setMaximumSize(httpPortField.getPreferredSize());
      Box hb = new Box(BoxLayout.X_AXIS);
      hb.add(new JLabel(ProductFrame.resources.getString("port")));
      hb.add(Box.createRigidArea(new Dimension(5, 0)));
      hb.add(httpPortField);
      hb.add(Box.createRigidArea(new Dimension(25, 0)));
      hb.add(httpEnabledCheck);
      hb.add(Box.createGlue());
      httpgp.add(hb);
      Box hb2 = new Box(BoxLayout.X_AXIS);
      hb2.add(Box.createGlue());
      httpgp.add(hb2);
      // Extra vertical glue inside the HTTP group, which the other two groups do not have.
      httpgp.add(Box.createGlue());
      vb.add(httpgp);

      JPanel xmlgp = new JPanel();
      xmlgp.setLayout(new BoxLayout(xmlgp, BoxLayout.Y_AXIS));
      xmlgp.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), ProductFrame.resources.getTitle("xmlServer")));


      // Caps the field at its current preferred size, as for the other two port fields.
      xmlPortField.setMaximumSize(xmlPortField.getPreferredSize());
      Box hb5 = new Box(BoxLayout.X_AXIS);
      hb5.add(new JLabel(ProductFrame.resources.getString("port")));
      hb5.add(Box.createRigidArea(new Dimension(5, 0)));
      hb5.add(xmlPortField);
      hb5.add(Box.createRigidArea(new Dimension(25, 0)));
      hb5.add(xmlEnabledCheck);
      hb5.add(Box.createGlue());
      xmlgp.add(hb5);
      Box hb6 = new Box(BoxLayout.X_AXIS);
      hb6.add(Box.createGlue());
      xmlgp.add(hb6);
      vb.add(xmlgp);

      JLabel must = new JLabel(ProductFrame.resources.getString("mustrestart"));
      vb.add(must);


   }

   /**
    * Called only for product type 2. It adds one check on a startup tab, and the glue pushes the
    * "mustrestart" label to the bottom.
    */
   void buildStartupPanel()
   {
      Box vb = new Box(BoxLayout.Y_AXIS);
      tabbedPane.add(vb, ProductFrame.resources.getString("pnlStartup"));
      JPanel gp = new JPanel();
      gp.setLayout(new BoxLayout(gp, BoxLayout.Y_AXIS));


      Box hb = new Box(BoxLayout.X_AXIS);
      hb.add(Box.createRigidArea(new Dimension(5, 0)));
      hb.add(odvCollectionCheck);
      hb.add(Box.createGlue());
      gp.add(hb);

      vb.add(gp);
      vb.add(Box.createGlue());
      JLabel must = new JLabel(ProductFrame.resources.getString("mustrestart"));
      vb.add(must);


   }

   /**
    * If the new hide-key row is already used by unhide, decrease or increase, the old row is
    * restored. Otherwise the new row is recorded. For example, with hide = 7 and unhide = 3,
    * picking row 3 resets the combo to 7. The restore raises another item event, but that
    * selection equals hideKeyIndex, which is clash-free, so it is simply accepted.
    */
   void onHideKeyChanged()
   {
      int sel = hideKeyCombo.getSelectedIndex();
      if (sel == unhideKeyIndex || sel == decKeyIndex || sel == incKeyIndex)
      {
         hideKeyCombo.setSelectedIndex(hideKeyIndex);
      }
      else
      {
         hideKeyIndex = sel;
      }
   }

   /**
    * Same rule for the unhide key: a row held by any other key is refused and the previous unhide
    * row comes back.
    */
   void onUnhideKeyChanged()
   {
      int sel = unhideKeyCombo.getSelectedIndex();
      if (sel == hideKeyIndex || sel == decKeyIndex || sel == incKeyIndex)
      {
         unhideKeyCombo.setSelectedIndex(unhideKeyIndex);
      }
      else
      {
         unhideKeyIndex = sel;
      }
   }

   /**
    * Same rule for the decrease key, checked against hide, unhide and increase.
    */
   void onDecKeyChanged()
   {
      int sel = decKeyCombo.getSelectedIndex();
      if (sel == hideKeyIndex || sel == unhideKeyIndex || sel == incKeyIndex)
      {
         decKeyCombo.setSelectedIndex(decKeyIndex);
      }
      else
      {
         decKeyIndex = sel;
      }
   }

   /**
    * Same rule for the increase key, checked against hide, decrease and unhide.
    */
   void onIncKeyChanged()
   {
      int sel = incKeyCombo.getSelectedIndex();
      if (sel == hideKeyIndex || sel == decKeyIndex || sel == unhideKeyIndex)
      {
         incKeyCombo.setSelectedIndex(incKeyIndex);
      }
      else
      {
         incKeyIndex = sel;
      }
   }

   /**
    * Sends an item event to the handler for whichever of the four key combos raised it, comparing
    * by identity. Other sources are ignored. The event's state change is not checked, so a handler
    * can run for both the deselect and the select. Each run reads the current selection, so
    * repeated runs give the same result.
    */
   void onKeyComboChanged(ItemEvent ie)
   {
      Object source = ie.getSource();

      if (source instanceof JComboBox)
      {
         JComboBox cb = (JComboBox) source;
         if (cb == hideKeyCombo)
         {
            onHideKeyChanged();
         }
         else if (cb == unhideKeyCombo)
         {
            onUnhideKeyChanged();
         }
         else if (cb == decKeyCombo)
         {
            onDecKeyChanged();
         }
         else if (cb == incKeyCombo)
         {
            onIncKeyChanged();
         }
      }
   }

   /**
    * Turns the lower-case char stored at menuKeys[posn] back into a combo row. posn is the even
    * slot of a pair (0, 2, 4 or 6). For example, 'v' gives 21. If no char matches, row 0 ("A a")
    * is returned.
    */
   int findKeyIndex(int posn)
   {
      //Note: this method assumes that keyCharsUpper != keyCharsLower except for some
      //of the special characters in the list.  Because of this only the upper or lower
      //need to be tested in the loop underneath.
      for (int i = 0; i < keyCharsUpper.length; ++i)
      {
         if (prefs.menuKeys[posn] == keyCharsLower[i])
         {
            return i;
         }
      }
      return 0;
   }

   /**
    * Keeps a reference to the caller's prefs, so savePreferences later changes that same object.
    * The key indexes and combo selections are set before the listeners are added. That way the
    * first selections are not checked against indexes that still hold stale values. A zero server
    * port is shown as its default (8080, 8081 or 49152), and saving then stores that default.
    * pmProps is created if it is null.
    */
   public void loadPreferences(ProductPreferences prefs)
   {
      ItemStateForwarder forwarder = new ItemStateForwarder(this);
      this.prefs = prefs;

      databaseFileField.setText(prefs.pdbName);
      maxRevsSpinner.setValueAlt(prefs.maxSave);
      showProtectionCheck.setSelected(prefs.showSecurityMsg);
      leaseTimeSpinner.setValue2(prefs.leaseTime);
      // Each index must be set before its own setSelectedIndex and before any listener exists, so
      // the four fields and combos agree from the start.
      hideKeyIndex = findKeyIndex(0);
      hideKeyCombo.setSelectedIndex(hideKeyIndex);
      unhideKeyIndex = findKeyIndex(2);
      unhideKeyCombo.setSelectedIndex(unhideKeyIndex);
      decKeyIndex = findKeyIndex(4);
      decKeyCombo.setSelectedIndex(decKeyIndex);
      incKeyIndex = findKeyIndex(6);
      incKeyCombo.setSelectedIndex(incKeyIndex);
      // Added only after all four combos have their starting rows. From here on, every user change
      // goes through the duplicate check.
      hideKeyCombo.addItemListener(forwarder);
      unhideKeyCombo.addItemListener(forwarder);
      incKeyCombo.addItemListener(forwarder);
      decKeyCombo.addItemListener(forwarder);
      // The two leading spaces are removed again by trim in savePreferences.
      httpPortField.setText(new StringBuffer().append("  ").append(prefs.httpServerPort != 0 ? Integer.toString(prefs.httpServerPort) : "8080").toString());
      httpEnabledCheck.setSelected(prefs.httpServerEnabled);

      xmlPortField.setText(new StringBuffer().append("  ").append(prefs.xmlServerPort != 0 ? Integer.toString(prefs.xmlServerPort) : "8081").toString());
      xmlEnabledCheck.setSelected(prefs.xmlServerEnabled);

      snmpPortField.setText(new StringBuffer().append("  ").append(prefs.snmpTrapServerPort != 0 ? Integer.toString(prefs.snmpTrapServerPort) : "49152").toString());
      snmpEnabledCheck.setSelected(prefs.snmpTrapServerEnabled);
      odvCollectionCheck.setSelected(prefs.odvCollectionEnabled);

      macroConfigField.setText(prefs.macroConfigFile);
      // Must come before the pmProps reads below. savePreferences also dereferences pmProps for
      // product type 1.
      if (prefs.pmProps == null) prefs.pmProps = new PrintModuleProperties();
      networkAddressField.setText(prefs.pmProps.networkAddress);
      networkPortField.setText("" + prefs.pmProps.networkPort);
      useSelectedPrinterCheck.setSelected(prefs.pmProps.useDatabasePrinter);
      // These combos are not editable, so a value missing from the list leaves the current
      // selection unchanged. For example, a stored baud rate of 300 stays shown as "600", and
      // saving then writes 600.
      baudrateCombo.setSelectedItem("" + prefs.pmProps.baudRate);
      dataBitsCombo.setSelectedItem("" + prefs.pmProps.dataBits);
      // Any stopBits value other than the 1 and 1.5 constants is shown as "2".
      if (prefs.pmProps.stopBits == SerialPort.STOPBITS_1)
         stopBitsCombo.setSelectedItem("1");
      else if (prefs.pmProps.stopBits == SerialPort.STOPBITS_1_5)
         stopBitsCombo.setSelectedItem("1.5");
      else
         stopBitsCombo.setSelectedItem("2");
      if (prefs.pmProps.parity == SerialPort.PARITY_NONE)
         parityCombo.setSelectedItem("None");
      else if (prefs.pmProps.parity == SerialPort.PARITY_ODD)
         parityCombo.setSelectedItem("Odd");
      else if (prefs.pmProps.parity == SerialPort.PARITY_EVEN)
         parityCombo.setSelectedItem("Even");
      else if (prefs.pmProps.parity == SerialPort.PARITY_MARK)
         parityCombo.setSelectedItem("Mark");
      else
         parityCombo.setSelectedItem("Space");
      if (prefs.pmProps.flowContrl == SerialPort.FLOWCONTROL_NONE)
         flowControlCombo.setSelectedItem("None");
      else if (prefs.pmProps.flowContrl == SerialPort.FLOWCONTROL_RTSCTS_IN)
         flowControlCombo.setSelectedItem("Rts/Cts in");
      else if (prefs.pmProps.flowContrl == SerialPort.FLOWCONTROL_RTSCTS_OUT)
         flowControlCombo.setSelectedItem("Rts/Cts out");
      else if (prefs.pmProps.flowContrl == SerialPort.FLOWCONTROL_XONXOFF_IN)
         flowControlCombo.setSelectedItem("Xon/Off in");
      else
         flowControlCombo.setSelectedItem("Xon/Off out");
      // Needs this.prefs already set. The saved port is selected afterwards, and if it is not in
      // the list the first entry stays selected.
      populatePortCombo();
      portCombo.setSelectedItem(prefs.pmProps.portName);
   }

   /**
    * Only sets the flag and hides the dialog. The values stay in the widgets until the caller
    * calls savePreferences.
    */
   void onOk(java.awt.event.ActionEvent event)
   {
      valid = true;
      this.setVisible(false);
   }

   /**
    * The source button chooses the file filter ("mcf" for the macro button, "pdb" for anything
    * else) and which field gets the result. Only an approved, existing file is written back.
    * Cancelling leaves both fields unchanged.
    */
   void onBrowse(Object o)
   {
      FileChooser chooser;
      if (o == browseMacroButton)
         chooser = new FileChooser("mcf", ProductFrame.resources.getString("macroConfigFile"));
      else
         chooser = new FileChooser("pdb", ProductFrame.resources.getString("pdbfile"));
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      chooser.setDialogTitle(ProductFrame.resources.getTitle("selectMacroFile"));
      int returnVal = chooser.showOpenDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION)
      {
         File selectedFile = chooser.getSelectedFile();
         if (selectedFile != null && selectedFile.exists())
         {
            String fn = selectedFile.getName();
            // The full path is rebuilt as the parent directory, the platform separator and then
            // the file name.
            String ph = new StringBuffer().append(selectedFile.getParent()).append(File.separatorChar).toString();
            if (o == browseMacroButton)
            {
               macroConfigField.setText(new StringBuffer().append(ph).append(fn).toString());
            }
            else
            {
               databaseFileField.setText(new StringBuffer().append(ph).append(fn).toString());
            }
         }
      }
   }

   /**
    * Hides the dialog without touching valid.
    */
   void onCancel(java.awt.event.ActionEvent e)
   {
      setVisible(false);
   }

   /**
    * Closing the window has the same effect as cancel.
    */
   void onWindowClosing(WindowEvent e)
   {
      setVisible(false); // hide the Dialog
   }

   /**
    * This only fills the field. The value reaches prefs when savePreferences parses it.
    */
   void onDefaultPort(ActionEvent event)
   {
      networkPortField.setText("9100");
   }

   /**
    * Clears the cached port list and the combo, then probes again. The wait cursor covers the
    * probe, which can wait up to 200 ms per busy port. The earlier selection is not restored, so
    * the first listed port becomes selected.
    */
   void onRescan(ActionEvent event)
   {
      this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      prefs.localPorts = null;
      portCombo.removeAllItems();
      populatePortCombo();
      this.setCursor(Cursor.getDefaultCursor());
   }

   // Handle button actions
   public void actionPerformed(ActionEvent event)
   {
      // OK and cancel are matched by action command. The other buttons are matched by identity,
      // because a JButton's default action command is its label text, and both browse buttons
      // share the same localized label.
      Object source = event.getSource();
      String com = event.getActionCommand();
      if (com.equals("ok"))
      {
         onOk(event);
      }
      else if (com.equals("cancel"))
      {
         onCancel(event);
      }
      else if (source == defaultPortButton)
      {
         onDefaultPort(event);
      }
      else if (source == rescanButton)
      {
         onRescan(event);
      }
      else if (source == browseDbButton || source == browseMacroButton)
      {
         onBrowse(source);
      }


   }
}
