/*
 * Provides a tabbed preferences dialog that copies values from a ProductPreferences object into
 * Swing controls and, on request, copies the edited values back into the same object. A caller
 * builds the dialog, then calls loadPreferences to fill every control and probe the serial ports,
 * and later calls collectPreferences to write the controls back; both methods, and onRescanPorts,
 * work on the preferences field that loadPreferences sets. The four editor key combos share one
 * index space over parallel label and character tables, and their change handlers keep a new
 * choice from reusing a key held by another combo. Serial settings travel as display strings in
 * the combos and are converted to and from SerialPort constants by prefix matching. Button presses
 * and the ok and cancel commands all arrive through actionPerformed, which routes them to small
 * handler methods.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.SpinBox;
import com.dalvivik.pma.components.PrintModuleProperties;
import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.ExtensionFileChooser;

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
import java.util.Arrays;
import java.util.Enumeration;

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
 * Preferences dialog of ProductFrame. Reads and writes ProductPreferences.
 */
public class PrinterDatabaseDialog extends BaseDialog {

    ProductFrame mainApp;

    JTabbedPane mainTabs = new JTabbedPane();
    JPanel gridPanel = new JPanel(new GridLayout());
    JPanel printerDbPanel = new JPanel(new GridBagLayout());
    JPanel editorPanel = new JPanel(new GridBagLayout());
    /**
     * The four key combos list the same keyLabels entries, so a selected index is also an index
     * into lowerKeyChars and upperKeyChars; collectPreferences and findKeyIndex rely on that
     * shared index space.
     */
    JComboBox hideKeyCombo = new JComboBox<>(keyLabels);
    JComboBox unhideKeyCombo = new JComboBox<>(keyLabels);
    JComboBox decKeyCombo = new JComboBox<>(keyLabels);
    JComboBox incKeyCombo = new JComboBox<>(keyLabels);
    SpinBox leaseTimeField = new SpinBox(3L, 3L, 300L);
    JPanel editorKeysPanel = new JPanel(new GridBagLayout());
    JPanel securityPanel = new JPanel(new GridBagLayout());
    JCheckBox showProtectionBox = new JCheckBox(ProductFrame.messages.getString("showProtection"));

    JTextField pdbNameField = new JTextField();
    JLabel databaseFileLabel = new JLabel(ProductFrame.messages.getString("databaseFileName"));
    JLabel hideKeyLabel = new JLabel(ProductFrame.messages.getString("hideKey"));
    JLabel unhideKeyLabel = new JLabel(ProductFrame.messages.getString("unhideKey"));
    JLabel decKeyLabel = new JLabel(ProductFrame.messages.getString("decKey"));
    JLabel incKeyLabel = new JLabel(ProductFrame.messages.getString("incKey"));
    JLabel leaseTimeLabel = new JLabel(ProductFrame.messages.getString("leaseTime") + ":");

    JTabbedPane settingsTabs = new JTabbedPane();
    JPanel serialPanel = new JPanel(new GridBagLayout());
    JPanel spareSettingsPanel = new JPanel(new GridBagLayout());
    JPanel networkPanel = new JPanel(new GridBagLayout());
    JPanel generalPanel = new JPanel(new GridBagLayout());

    JLabel printerPortLabel = new JLabel(ProductFrame.messages.getString("printerPort"));
    JLabel macroConfigLabel = new JLabel(ProductFrame.messages.getString("macroConfigFile") + ":");
    JLabel parityLabel = new JLabel(ProductFrame.messages.getString("parity"));
    JLabel stopBitsLabel = new JLabel(ProductFrame.messages.getString("stopBits"));
    JLabel dataBitsLabel = new JLabel(ProductFrame.messages.getString("dataBits"));
    JLabel baudRateLabel = new JLabel(ProductFrame.messages.getString("baudrate"));
    JLabel ipAddressLabel = new JLabel(ProductFrame.messages.getString("ipAddress"));
    JLabel portLabel = new JLabel(ProductFrame.messages.getString("port"));
    JLabel flowControlLabel = new JLabel(ProductFrame.messages.getString("flowControl"));

    JButton browsePdbButton = new JButton(ProductFrame.messages.getString("browse"));
    JButton defaultPortButton = new JButton(ProductFrame.messages.getString("default"));
    JButton browseMacroButton = new JButton(ProductFrame.messages.getString("browse"));
    JButton rescanButton = new JButton(ProductFrame.messages.getString("rescan"));
    JCheckBox useSelectedPrinterBox = new JCheckBox(ProductFrame.messages.getString("useSelectedPrinter"));
    JTextField networkAddressField = new JTextField();
    JTextField networkPortField = new JTextField();
    JTextField macroConfigField = new JTextField();
    /**
     * Each baud rate and data bits entry must stay a plain decimal string, because
     * collectPreferences turns the selected item into an Integer and loadPreferences selects an
     * entry by the stored number's decimal text.
     */
    private static final String[] baudRates = { "600", "1200", "2400", "4800", "9600", "19200", "38400",
            "57600", "115200" };
    private static final String[] dataBitsChoices = { "5", "6", "7", "8" };
    /**
     * The order matters only for matching: collectPreferences tests "1.5" before "1", because
     * "1.5" also starts with "1".
     */
    private static final String[] stopBitChoices = { "1", "1.5", "2" };
    /**
     * The parity and flow control texts are matched by prefix in collectPreferences and selected
     * by exact text in loadPreferences, so renaming an entry means changing both methods.
     */
    private static final String[] parityChoices = { "None", "Odd", "Even", "Mark", "Space" };
    private static final String[] flowControlChoices = { "None", "Rts/Cts in", "Rts/Cts out", "Xon/Off in", "Xon/Off out" };
    JComboBox baudRateCombo = new JComboBox<>(baudRates);
    JComboBox dataBitsCombo = new JComboBox<>(dataBitsChoices);
    JComboBox stopBitsCombo = new JComboBox<>(stopBitChoices);
    JComboBox parityCombo = new JComboBox<>(parityChoices);
    JComboBox flowControlCombo = new JComboBox<>(flowControlChoices);

    JTextField httpPortField = new JTextField();
    JCheckBox httpEnabledBox = new JCheckBox(ProductFrame.messages.getString("serviceEnabled"), false);
    JTextField xmlPortField = new JTextField();
    JCheckBox xmlEnabledBox = new JCheckBox(ProductFrame.messages.getString("serviceEnabled"), false);
    JTextField snmpPortField = new JTextField();
    JCheckBox snmpEnabledBox = new JCheckBox(ProductFrame.messages.getString("serviceEnabled"), false);

    JCheckBox odvCollectionBox = new JCheckBox(ProductFrame.messages.getString("startOdvCollection"), false);

    /**
     * Stays null until loadPreferences runs; collectPreferences, findKeyIndex, loadLocalPorts and
     * onRescanPorts all read it, so none of them can run before loadPreferences.
     */
    ProductPreferences preferences = null;
    /**
     * The last accepted index of each key combo; the change handlers compare a new selection
     * against the other three and restore this value when the choice is refused.
     */
    int hideKeyIndex;
    int unhideKeyIndex;
    int decKeyIndex;
    int incKeyIndex;

    /**
     * All three key tables hold 35 entries in the same order, so index 7 is the label "H h", the
     * upper character 'H' and the lower character 'h'.
     */
    private static final String[] keyLabels = { "A a", "B b", "C c", "D d", "E e", "F f", "G g", "H h",
        "I i", "J j", "K k", "L l", "M m", "N n", "O o", "P p", "Q q", "R r", "S s", "T t", "U u",
        "V v", "W w", "X x", "Y y", "Z z", "< ,", "> .", "? /", ": ;", "{ [", "} ]", "\" '", "| \\", "~ `" };

    /**
     * The shifted half of each key, stored at the odd positions of menuKeys by collectPreferences.
     */
    private static final char[] upperKeyChars = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
        'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '<', '>', '?',
        ':', '{', '}', '"', '|', '~' };

    /**
     * The unshifted half of each key, stored at the even positions of menuKeys; findKeyIndex
     * searches only this table.
     */
    private static final char[] lowerKeyChars = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
        'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', ',', '.', '/',
        ';', '[', ']', '\'', '\\', '`' };

    /**
     * Starts empty and is filled by loadLocalPorts with the detected serial ports followed by the
     * network entry.
     */
    JComboBox portCombo = new JComboBox<>();
    BorderLayout borderLayout = new BorderLayout();

    /**
     * Any exception from populate or from placing the dialog is printed and swallowed, so the
     * dialog still exists even if its layout is incomplete; the controls hold no preference values
     * until loadPreferences is called.
     */
    public PrinterDatabaseDialog(ProductFrame productFrame, String title) {
        super(productFrame, title);
        try {
            mainApp = productFrame;
            populate();
            DialogPlacer.place(productFrame, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Lists the platform's available serial ports plus the network entry. */
    private void loadLocalPorts() {
        // The port list is cached in the preferences object, so probing runs only when that list
        // is null: on the first load, or after onRescanPorts clears it.
        if (preferences.localPorts == null) {
            // A buffer for the detected serial ports plus one network entry, grown as needed.
            String[] ports = new String[15];
            // Counts the ports stored so far and is also the index of the next free slot in the
            // buffer.
            int nports = 0;
            @SuppressWarnings("unchecked")
            Enumeration<CommPortIdentifier> portList = CommPortIdentifier.getPortIdentifiers();
            while (portList.hasMoreElements()) {
                CommPortIdentifier e = portList.nextElement();
                String name = e.getName();
                try {
                    // A port is listed only if it can be opened within a 200 millisecond timeout,
                    // using its own name as the owner, and closed again straight away.
                    e.open(name, 200).close();
                    // Growing once nports + 1 reaches the length keeps at least one slot free for
                    // the network entry added after the loop; with 14 ports stored, the 15th makes
                    // nports + 1 equal 15, so the buffer doubles to 30 before it is written.
                    if (nports + 1 >= ports.length) ports = Arrays.copyOf(ports, ports.length * 2);
                    ports[nports++] = name;
                } catch (PortInUseException exc) {
                    // A port held by another owner is left out of the list and reported on
                    // standard output; the loop moves on to the next identifier.
                    System.out.println("Port " + name + " not available.");
                }
            }
            // The localized network entry always comes last, so the combo holds at least this one
            // item even when no serial port is found.
            ports[nports++] = ProductFrame.messages.getString("network");
            // Copy only the detected ports to the preferences array.
            preferences.localPorts = new String[nports];
            for (int i = 0; i < nports; i++) {
                preferences.localPorts[i] = ports[i];
            }
        }
        // The items are appended without clearing the combo first, which is why onRescanPorts
        // calls removeAllItems before calling this method.
        for (int i = 0; i < preferences.localPorts.length; i++)
            portCombo.addItem(preferences.localPorts[i]);
    }

    @Override
    public void populate() throws Exception {
        // The dialog keeps a fixed 500 by 350 size, and every panel below is laid out to fit
        // inside it.
        setSize(new Dimension(500, 350));
        setResizable(false);

        // Basic Settings
        browsePdbButton.addActionListener(this);

        // Keys config subtab
        editorKeysPanel.setBorder(new TitledBorder(new EtchedBorder(
                EtchedBorder.LOWERED), ProductFrame.messages.getTitle("editorKeys")));

        // Security settings
        securityPanel.setBorder(new TitledBorder(new EtchedBorder(
                EtchedBorder.LOWERED), ProductFrame.messages.getTitle("security")));
        // This checked default lasts only until loadPreferences copies showSecurityMsg into the
        // box.
        showProtectionBox.setSelected(true);

        printerDbPanel.add(databaseFileLabel, new GridBagConstraintsCreator(0, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        printerDbPanel.add(pdbNameField, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(11, 12, 0, 0), 0, 0));
        printerDbPanel.add(browsePdbButton, new GridBagConstraintsCreator(1, 1, 1, 1,
                0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 12), 0, 0));
        printerDbPanel.add(leaseTimeLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0,
                0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        printerDbPanel.add(leaseTimeField, new GridBagConstraintsCreator(1, 2, 2, 1, 1.0,
                1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 12), 0, 0));
        printerDbPanel.add(securityPanel, new GridBagConstraintsCreator(0, 3, 2, 1, 1.0,
                1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                new Insets(11, 10, 0, 10), 0, 0));
        securityPanel.add(showProtectionBox, new GridBagConstraintsCreator(0, 0, 1, 1,
                1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(11, 12, 11,
                        12), 0, 0));
        mainTabs.add(printerDbPanel, ProductFrame.messages.getString("pnlPrinterDatabase"));

        // Editor tab
        editorPanel.add(editorKeysPanel, new GridBagConstraintsCreator(0, 0, 2, 1, 1.0,
                1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                new Insets(11, 10, 0, 10), 0, 0));

        // Hide key
        editorKeysPanel.add(hideKeyLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0,
                1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 8, 0, 0), 0, 0));
        editorKeysPanel.add(hideKeyCombo, new GridBagConstraintsCreator(0, 1, 2, 2, 1.0,
                1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(4, 4, 4, 4), 0, 0));
        // Unhide key
        editorKeysPanel.add(unhideKeyLabel, new GridBagConstraintsCreator(2, 0, 1, 1,
                1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 8, 0, 0), 0, 0));
        editorKeysPanel.add(unhideKeyCombo, new GridBagConstraintsCreator(2, 1, 2, 1,
                1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(4, 4, 4, 4), 0, 0));

        // Decrease and increase keys
        editorKeysPanel.add(decKeyLabel, new GridBagConstraintsCreator(4, 0, 1, 1, 1.0,
                1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 8, 0, 0), 0, 0));
        editorKeysPanel.add(decKeyCombo, new GridBagConstraintsCreator(4, 1, 2, 1, 1.0,
                1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(4, 4, 4, 4), 0, 0));
        editorKeysPanel.add(incKeyLabel, new GridBagConstraintsCreator(6, 0, 1, 1, 1.0,
                1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 8, 0, 0), 0, 0));
        editorKeysPanel.add(incKeyCombo, new GridBagConstraintsCreator(6, 1, 2, 1, 1.0,
                1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(4, 4, 4, 4), 0, 0));

        // The editor keys tab is left out for product type 5; its combos still exist, and
        // collectPreferences reads them whether or not the tab is shown.
        if (ProductFrame.getProductType() != 5) {
            mainTabs.add(editorPanel, ProductFrame.messages.getString("pnlConfigEditor"));
        }

        // The servers tab is added after the printer database tab and the editor tab, which fixes
        // where it appears in the tab order.
        buildServersTab();

        // The startup tab is built only for product types 2, 4 and 7; for the others
        // odvCollectionBox is never displayed, but collectPreferences still copies its state,
        // which comes from loadPreferences.
        if (ProductFrame.getProductType() == 2
                || ProductFrame.getProductType() == 7
                || ProductFrame.getProductType() == 4) {
            buildStartupTab();
        }

        // Macro settings tab
        defaultPortButton.addActionListener(this);
        browseMacroButton.addActionListener(this);
        rescanButton.addActionListener(this);

        // General settings subtab
        settingsTabs.add(generalPanel, ProductFrame.messages.getString("pnlGeneral"));
        generalPanel.add(macroConfigLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        generalPanel.add(macroConfigField, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(11, 12, 0, 0), 0, 6));
        generalPanel.add(browseMacroButton, new GridBagConstraintsCreator(2, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 12), 0, 0));
        generalPanel.add(printerPortLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0,
                0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        generalPanel.add(portCombo, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(11, 12, 0, 0), 0, 0));
        generalPanel.add(rescanButton, new GridBagConstraintsCreator(2, 1, 1, 1, 0.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(11, 12, 0, 12), 0, 0));
        generalPanel.add(useSelectedPrinterBox, new GridBagConstraintsCreator(1, 2, 2, 1,
                1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 12), 0, 0));

        // Network settings subtab
        settingsTabs.add(networkPanel, ProductFrame.messages.getString("pnlNetwork"));
        networkPanel.add(ipAddressLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        networkPanel.add(networkAddressField, new GridBagConstraintsCreator(1, 0, 2, 1,
                0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(11, 12, 0, 12), 0, 6));
        networkPanel.add(portLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        networkPanel.add(networkPortField, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0,
                0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(11, 12, 0, 0), 30, 6));
        networkPanel.add(defaultPortButton, new GridBagConstraintsCreator(2, 1, 1, 1,
                1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 12), 0, 0));

        // Serial settings subtab
        settingsTabs.add(serialPanel, ProductFrame.messages.getString("pnlSerial"));
        serialPanel.add(baudRateLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        serialPanel.add(dataBitsLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0,
                0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        serialPanel.add(stopBitsLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0,
                0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        serialPanel.add(parityLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        serialPanel.add(flowControlLabel, new GridBagConstraintsCreator(0, 4, 1, 1, 0.0,
                1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                new Insets(11, 12, 0, 0), 0, 0));
        serialPanel.add(baudRateCombo, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(11, 12, 0, 270), 0, 0));
        serialPanel.add(dataBitsCombo, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(11, 12, 0, 270), 0, 0));
        serialPanel.add(stopBitsCombo, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(11, 12, 0, 270), 0, 0));
        serialPanel.add(parityCombo, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(11, 12, 0, 270), 0, 0));
        serialPanel.add(flowControlCombo, new GridBagConstraintsCreator(1, 4, 1, 1, 0.0,
                1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(11, 12, 0, 270), 0, 0));

        // Both tab sets open on their first tab, the general subtab and the printer database tab.
        settingsTabs.setSelectedIndex(0);
        mainTabs.add(settingsTabs, ProductFrame.messages.getString("tabsetMacroSettings"));

        addToCenter(mainTabs, BorderLayout.CENTER);

        mainTabs.setSelectedIndex(0);
    }

    @Override
    public boolean isValid() {
        // Returns the valid flag: onOk sets it to true, while cancel and window closing hide the
        // dialog without touching it.
        return valid;
    }

    /**
     * Writes every control back into the same preferences object that loadPreferences stored and
     * returns that object, not a copy. Port fields that fail to parse keep their previous values,
     * and the serial combo strings are mapped to SerialPort constants by prefix.
     */
    public ProductPreferences collectPreferences() {
        preferences.pdbName = pdbNameField.getText();
        int i = hideKeyCombo.getSelectedIndex();
        // menuKeys holds four lower and upper pairs in the order hide, unhide, decrease, increase;
        // choosing "H h" for hide stores 'h' at index 0 and 'H' at index 1.
        preferences.menuKeys[0] = lowerKeyChars[i];
        preferences.menuKeys[1] = upperKeyChars[i];
        i = unhideKeyCombo.getSelectedIndex();
        preferences.menuKeys[2] = lowerKeyChars[i];
        preferences.menuKeys[3] = upperKeyChars[i];
        i = decKeyCombo.getSelectedIndex();
        preferences.menuKeys[4] = lowerKeyChars[i];
        preferences.menuKeys[5] = upperKeyChars[i];
        i = incKeyCombo.getSelectedIndex();
        preferences.menuKeys[6] = lowerKeyChars[i];
        preferences.menuKeys[7] = upperKeyChars[i];
        preferences.showSecurityMsg = showProtectionBox.isSelected();
        preferences.leaseTime = leaseTimeField.getValue();
        try {
            // The trim is needed because loadPreferences puts two leading spaces before each
            // server port; "  8080" parses as 8080, and text that does not parse leaves the old
            // port unchanged.
            preferences.httpServerPort = Integer.parseInt(httpPortField.getText().trim());
        } catch (NumberFormatException nfe) {}
        preferences.httpServerEnabled = httpEnabledBox.isSelected();
        try {
            preferences.xmlServerPort = Integer.parseInt(xmlPortField.getText().trim());
        } catch (NumberFormatException nfe) {}
        preferences.xmlServerEnabled = xmlEnabledBox.isSelected();
        try {
            preferences.snmpTrapServerPort = Integer.parseInt(snmpPortField.getText().trim());
        } catch (NumberFormatException nfe) {}
        preferences.snmpTrapServerEnabled = snmpEnabledBox.isSelected();
        preferences.odvCollectionEnabled = odvCollectionBox.isSelected();

        // Macro collect
        preferences.macroConfigFile = macroConfigField.getText();
        preferences.pmProps.networkAddress = networkAddressField.getText();
        // A blank or non-numeric network port is ignored and the previous value kept.
        try {
            preferences.pmProps.networkPort = new Integer(networkPortField.getText());
        } catch (NumberFormatException nfe) {}
        preferences.pmProps.useDatabasePrinter = useSelectedPrinterBox.isSelected();
        // The combo entries are all numeric strings, so these Integer conversions succeed for any
        // selection.
        preferences.pmProps.baudRate = new Integer((String)baudRateCombo.getSelectedItem());
        preferences.pmProps.dataBits = new Integer((String)dataBitsCombo.getSelectedItem());

        // The "1.5" test has to come first: "1.5" also starts with "1", so testing "1" first would
        // store STOPBITS_1 for it. Any other text falls through to STOPBITS_2.
        if (((String)stopBitsCombo.getSelectedItem()).startsWith("1.5")) {
            preferences.pmProps.stopBits = SerialPort.STOPBITS_1_5;
        } else if (((String)stopBitsCombo.getSelectedItem()).startsWith("1")) {
            preferences.pmProps.stopBits = SerialPort.STOPBITS_1;
        } else {
            preferences.pmProps.stopBits = SerialPort.STOPBITS_2;
        }

        // Each parity entry starts with a different word, so a prefix test picks exactly one
        // constant; anything not matched earlier becomes PARITY_SPACE.
        if (((String)parityCombo.getSelectedItem()).startsWith("None")) {
            preferences.pmProps.parity = SerialPort.PARITY_NONE;
        } else if (((String)parityCombo.getSelectedItem()).startsWith("Odd")) {
            preferences.pmProps.parity = SerialPort.PARITY_ODD;
        } else if (((String)parityCombo.getSelectedItem()).startsWith("Even")) {
            preferences.pmProps.parity = SerialPort.PARITY_EVEN;
        } else if (((String)parityCombo.getSelectedItem()).startsWith("Mark")) {
            preferences.pmProps.parity = SerialPort.PARITY_MARK;
        } else {
            preferences.pmProps.parity = SerialPort.PARITY_SPACE;
        }

        // "Rts/Cts in" and "Rts/Cts out" differ before either text ends, so neither prefix matches
        // the other entry; anything not matched earlier becomes FLOWCONTROL_XONXOFF_OUT.
        if (((String)flowControlCombo.getSelectedItem()).startsWith("None")) {
            preferences.pmProps.flowContrl = SerialPort.FLOWCONTROL_NONE;
        } else if (((String)flowControlCombo.getSelectedItem()).startsWith("Rts/Cts in")) {
            preferences.pmProps.flowContrl = SerialPort.FLOWCONTROL_RTSCTS_IN;
        } else if (((String)flowControlCombo.getSelectedItem()).startsWith("Rts/Cts out")) {
            preferences.pmProps.flowContrl = SerialPort.FLOWCONTROL_RTSCTS_OUT;
        } else if (((String)flowControlCombo.getSelectedItem()).startsWith("Xon/Off in")) {
            preferences.pmProps.flowContrl = SerialPort.FLOWCONTROL_XONXOFF_IN;
        } else {
            preferences.pmProps.flowContrl = SerialPort.FLOWCONTROL_XONXOFF_OUT;
        }

        // The combo always holds at least the network entry once loadLocalPorts has run. Choosing
        // that entry sets type to 2, and any serial port name sets it to 0.
        preferences.pmProps.portName = (String)portCombo.getSelectedItem();
        if (preferences.pmProps.portName.equals(ProductFrame.messages.getString("network"))) {
            preferences.pmProps.type = 2;
        } else {
            preferences.pmProps.type = 0;
        }

        return preferences;
    }

    /**
     * Adds a tab with three bordered sections, for the SNMP trap, HTTP and XML servers. Each
     * section has a port field and an enabled box in one horizontal row, and all three use the
     * fields that loadPreferences and collectPreferences read.
     */
    void buildServersTab() {
        Box nsp = new Box(BoxLayout.Y_AXIS);
        mainTabs.add(nsp, ProductFrame.messages.getString("pnlServers"));

        JPanel snmptrap = new JPanel();
        snmptrap.setLayout(new BoxLayout(snmptrap, BoxLayout.Y_AXIS));
        snmptrap.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), ProductFrame.messages
                .getTitle("snmpTrapServer")));
        // Capping the maximum size at the preferred size stops the vertical and horizontal
        // BoxLayouts from stretching the port field across the whole row.
        snmpPortField.setMaximumSize(snmpPortField.getPreferredSize());
        Box snmphb = new Box(BoxLayout.X_AXIS);
        snmphb.add(new JLabel(ProductFrame.messages.getString("port")));
        snmphb.add(Box.createRigidArea(new Dimension(5, 0)));
        snmphb.add(snmpPortField);
        snmphb.add(Box.createRigidArea(new Dimension(25, 0)));
        snmphb.add(snmpEnabledBox);
        snmphb.add(Box.createGlue());
        snmptrap.add(snmphb);
        Box snmptb = new Box(BoxLayout.X_AXIS);
        snmptb.add(Box.createGlue());
        snmptrap.add(snmptb);
        nsp.add(snmptrap);

        JPanel http = new JPanel();
        http.setLayout(new BoxLayout(http, BoxLayout.Y_AXIS));
        http.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), ProductFrame.messages.getTitle("httpServer")));
        httpPortField.setMaximumSize(httpPortField.getPreferredSize());
        Box httphb = new Box(BoxLayout.X_AXIS);
        httphb.add(new JLabel(ProductFrame.messages.getString("port")));
        httphb.add(Box.createRigidArea(new Dimension(5, 0)));
        httphb.add(httpPortField);
        httphb.add(Box.createRigidArea(new Dimension(25, 0)));
        httphb.add(httpEnabledBox);
        httphb.add(Box.createGlue());
        http.add(httphb);
        Box httptb = new Box(BoxLayout.X_AXIS);
        httptb.add(Box.createGlue());
        http.add(httptb);
        http.add(Box.createGlue());
        nsp.add(http);

        JPanel xml = new JPanel();
        xml.setLayout(new BoxLayout(xml, BoxLayout.Y_AXIS));
        xml.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), ProductFrame.messages.getTitle("xmlServer")));
        xmlPortField.setMaximumSize(xmlPortField.getPreferredSize());
        Box xmlhb = new Box(BoxLayout.X_AXIS);
        xmlhb.add(new JLabel(ProductFrame.messages.getString("port")));
        xmlhb.add(Box.createRigidArea(new Dimension(5, 0)));
        xmlhb.add(xmlPortField);
        xmlhb.add(Box.createRigidArea(new Dimension(25, 0)));
        xmlhb.add(xmlEnabledBox);
        xmlhb.add(Box.createGlue());
        xml.add(xmlhb);
        Box xmltb = new Box(BoxLayout.X_AXIS);
        xmltb.add(Box.createGlue());
        xml.add(xmltb);
        nsp.add(xml);

        // The note at the bottom tells the user that server changes take effect only after a
        // restart; the dialog itself starts or stops nothing.
        nsp.add(new JLabel(ProductFrame.messages.getString("mustrestart")));
    }

    /**
     * Adds a tab holding only the data collection box, which is the same component whatever its
     * label; its value goes to odvCollectionEnabled in either case.
     */
    void buildStartupTab() {
        Box st = new Box(BoxLayout.Y_AXIS);
        mainTabs.add(st, ProductFrame.messages.getString("pnlStartup"));

        JPanel odv = new JPanel();
        odv.setLayout(new BoxLayout(odv, BoxLayout.Y_AXIS));
        Box odvbox = new Box(BoxLayout.X_AXIS);
        odvbox.add(Box.createRigidArea(new Dimension(5, 0)));
        // For product types 4 and 7 the box is relabelled, but it still controls
        // odvCollectionEnabled.
        if (ProductFrame.getProductType() == 4 || ProductFrame.getProductType() == 7) {
            odvCollectionBox.setText(ProductFrame.messages.getString("epcDataCollection"));

        }
        odvbox.add(odvCollectionBox);
        odvbox.add(Box.createGlue());
        odv.add(odvbox);
        st.add(odv);

        st.add(Box.createGlue());
        st.add(new JLabel(ProductFrame.messages.getString("mustrestart")));
    }

    /**
     * Refuses a hide key that another combo already uses by putting back the last accepted index.
     * If that restore fires this handler again, the restored index clashes with nothing, so it is
     * simply stored again and the calls stop.
     */
    void onHideKeyChanged() {
        int newIndex = hideKeyCombo.getSelectedIndex();
        if (newIndex == unhideKeyIndex || newIndex == decKeyIndex
                || newIndex == incKeyIndex) {
            hideKeyCombo.setSelectedIndex(hideKeyIndex);
        } else {
            hideKeyIndex = newIndex;
        }
    }

    /**
     * Same check as onHideKeyChanged, applied to the unhide combo against the hide, decrease and
     * increase indices.
     */
    void onUnhideKeyChanged() {
        int newIndex = unhideKeyCombo.getSelectedIndex();
        if (newIndex == hideKeyIndex || newIndex == decKeyIndex
                || newIndex == incKeyIndex) {
            unhideKeyCombo.setSelectedIndex(unhideKeyIndex);
        } else {
            unhideKeyIndex = newIndex;
        }
    }

    /**
     * Same check applied to the decrease combo against the hide, unhide and increase indices.
     */
    void onDecKeyChanged() {
        int newIndex = decKeyCombo.getSelectedIndex();
        if (newIndex == hideKeyIndex || newIndex == unhideKeyIndex
                || newIndex == incKeyIndex) {
            decKeyCombo.setSelectedIndex(decKeyIndex);
        } else {
            decKeyIndex = newIndex;
        }
    }

    /**
     * Same check applied to the increase combo against the hide, decrease and unhide indices.
     */
    void onIncKeyChanged() {
        int newIndex = incKeyCombo.getSelectedIndex();
        if (newIndex == hideKeyIndex || newIndex == decKeyIndex
                || newIndex == unhideKeyIndex) {
            incKeyCombo.setSelectedIndex(incKeyIndex);
        } else {
            incKeyIndex = newIndex;
        }
    }

    /**
     * Finds the combo that fired the item event by comparing references and runs that combo's
     * check; sources that are not one of the four key combos are ignored.
     */
    void onKeyComboChanged(ItemEvent ie) {
        Object source = ie.getSource();
        if (source instanceof JComboBox) {
            JComboBox combo = (JComboBox)source;
            if (combo == hideKeyCombo) {
                onHideKeyChanged();
            } else if (combo == unhideKeyCombo) {
                onUnhideKeyChanged();
            } else if (combo == decKeyCombo) {
                onDecKeyChanged();
            } else if (combo == incKeyCombo) {
                onIncKeyChanged();
            }
        }
    }

    /**
     * Returns the table index whose lower character equals menuKeys[index], so only even positions
     * make sense as arguments. If no character matches it returns 0, the "A a" entry; for example,
     * a stored 'h' yields 7.
     */
    int findKeyIndex(int index) {
        for (int i = 0; i < upperKeyChars.length; i++) {
            if (preferences.menuKeys[index] == lowerKeyChars[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Stores prefs as the dialog's working object and fills every control from it. It creates
     * pmProps when missing and probes the ports when no list is cached, so it must run before
     * collectPreferences or a rescan.
     */
    public void loadPreferences(ProductPreferences prefs) {
        KeyComboListener kclistener = new KeyComboListener(this);

        preferences = prefs;

        pdbNameField.setText(preferences.pdbName);
        showProtectionBox.setSelected(preferences.showSecurityMsg);
        leaseTimeField.setIntValue(preferences.leaseTime);

        // Each combo's remembered index is set before that combo is selected, so the stored state
        // and the visible selection agree from the start.
        hideKeyIndex = findKeyIndex(0);
        hideKeyCombo.setSelectedIndex(hideKeyIndex);
        unhideKeyIndex = findKeyIndex(2);
        unhideKeyCombo.setSelectedIndex(unhideKeyIndex);
        decKeyIndex = findKeyIndex(4);
        decKeyCombo.setSelectedIndex(decKeyIndex);
        incKeyIndex = findKeyIndex(6);
        incKeyCombo.setSelectedIndex(incKeyIndex);

        // Listeners are added only after the initial selections, so those programmatic changes
        // produce no item events for them.
        hideKeyCombo.addItemListener(kclistener);
        unhideKeyCombo.addItemListener(kclistener);
        incKeyCombo.addItemListener(kclistener);
        decKeyCombo.addItemListener(kclistener);

        // A stored port of 0 shows as the fixed default, 8080 for HTTP, 8081 for XML and 49152 for
        // SNMP, and collectPreferences will then save that default. The two leading spaces are
        // removed again by the trim when the text is parsed.
        httpPortField.setText("  " + ((preferences.httpServerPort != 0) ? Integer.toString(preferences.httpServerPort)
                : "8080"));
        httpEnabledBox.setSelected(preferences.httpServerEnabled);
        xmlPortField.setText("  " + ((preferences.xmlServerPort != 0) ? Integer.toString(preferences.xmlServerPort)
                : "8081"));
        xmlEnabledBox.setSelected(preferences.xmlServerEnabled);
        snmpPortField.setText("  " + ((preferences.snmpTrapServerPort != 0) ? Integer
                .toString(preferences.snmpTrapServerPort) : "49152"));
        snmpEnabledBox.setSelected(preferences.snmpTrapServerEnabled);
        odvCollectionBox.setSelected(preferences.odvCollectionEnabled);
        macroConfigField.setText(preferences.macroConfigFile);

        // Default print module properties are created when none are stored, so the field reads
        // below cannot hit a null object.
        if (preferences.pmProps == null) {
            preferences.pmProps = new PrintModuleProperties();
        }

        networkAddressField.setText(preferences.pmProps.networkAddress);
        networkPortField.setText("" + preferences.pmProps.networkPort);
        useSelectedPrinterBox.setSelected(preferences.pmProps.useDatabasePrinter);
        // These combos are not editable, so a stored value missing from the list leaves the
        // current selection unchanged; a baud rate of 300, for example, leaves the first entry
        // selected.
        baudRateCombo.setSelectedItem("" + preferences.pmProps.baudRate);
        dataBitsCombo.setSelectedItem("" + preferences.pmProps.dataBits);

        // Any stop bits value other than the 1 and 1.5 constants is shown as "2", which matches
        // how collectPreferences maps the entries back.
        if (preferences.pmProps.stopBits == SerialPort.STOPBITS_1) {
            stopBitsCombo.setSelectedItem("1");
        } else if (preferences.pmProps.stopBits == SerialPort.STOPBITS_1_5) {
            stopBitsCombo.setSelectedItem("1.5");
        } else {
            stopBitsCombo.setSelectedItem("2");
        }

        if (preferences.pmProps.parity == SerialPort.PARITY_NONE) {
            parityCombo.setSelectedItem("None");
        } else if (preferences.pmProps.parity == SerialPort.PARITY_ODD) {
            parityCombo.setSelectedItem("Odd");
        } else if (preferences.pmProps.parity == SerialPort.PARITY_EVEN) {
            parityCombo.setSelectedItem("Even");
        } else if (preferences.pmProps.parity == SerialPort.PARITY_MARK) {
            parityCombo.setSelectedItem("Mark");
        } else {
            parityCombo.setSelectedItem("Space");
        }

        if (preferences.pmProps.flowContrl == SerialPort.FLOWCONTROL_NONE) {
            flowControlCombo.setSelectedItem("None");
        } else if (preferences.pmProps.flowContrl == SerialPort.FLOWCONTROL_RTSCTS_IN) {
            flowControlCombo.setSelectedItem("Rts/Cts in");
        } else if (preferences.pmProps.flowContrl == SerialPort.FLOWCONTROL_RTSCTS_OUT) {
            flowControlCombo.setSelectedItem("Rts/Cts out");
        } else if (preferences.pmProps.flowContrl == SerialPort.FLOWCONTROL_XONXOFF_IN) {
            flowControlCombo.setSelectedItem("Xon/Off in");
        } else {
            flowControlCombo.setSelectedItem("Xon/Off out");
        }

        // The port list has to be filled before the saved name is selected; if that name was not
        // detected this time, the selection stays on the first entry.
        loadLocalPorts();
        portCombo.setSelectedItem(preferences.pmProps.portName);
    }

    /**
     * Marks the result as accepted and hides the dialog instead of disposing it, so the caller can
     * still read isValid and call collectPreferences afterwards.
     */
    void onOk(ActionEvent e) {
        valid = true;
        setVisible(false);
    }

    /**
     * Opens a chooser filtered to "mcf" files when the macro browse button is the source, and to
     * "pdb" files otherwise. The chosen file's path goes into the field that belongs to that
     * button, and nothing changes if the chooser is cancelled or the file does not exist.
     */
    void chooseFile(Object source) {
        ExtensionFileChooser browse = source == browseMacroButton ? new ExtensionFileChooser("mcf",
                ProductFrame.messages.getString("macroConfigFile")) : new ExtensionFileChooser("pdb", ProductFrame.messages.getString("pdbfile"));
        browse.setFileSelectionMode(JFileChooser.FILES_ONLY);
        browse.setDialogTitle(ProductFrame.messages.getTitle("selectMacroFile"));
        int actionResult = browse.showOpenDialog(this);
        if (actionResult == JFileChooser.APPROVE_OPTION) {
            File selectedFile = browse.getSelectedFile();
            if (selectedFile != null) {
                if (selectedFile.exists()) {
                    String name = selectedFile.getName();
                    // The parent directory, a separator and the file name put back together give
                    // the full path of the chosen file.
                    String dir = selectedFile.getParent() + File.separatorChar;

                    if (source == browseMacroButton) {
                        macroConfigField.setText(dir + name);
                    } else {
                        pdbNameField.setText(dir + name);
                    }
                }
            }
        }
    }

    /**
     * Hides the dialog without setting valid; edits stay in the controls but reach preferences
     * only if collectPreferences is called.
     */
    void onCancel(ActionEvent e) {
        setVisible(false);
    }

    void onWindowClosing(WindowEvent e) {
        setVisible(false);
    }

    /**
     * Puts the fixed default network port into the field as text; it is saved only when
     * collectPreferences parses it.
     */
    void onDefaultPort(ActionEvent ev) {
        networkPortField.setText("9100");
    }

    /**
     * Probes the serial ports again and shows a wait cursor while the probing, which can take up
     * to 200 milliseconds per port, runs on the calling thread.
     */
    void onRescanPorts(ActionEvent ev) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Clearing the cached list makes loadLocalPorts probe again instead of reusing it, and
        // removeAllItems keeps the old entries from being listed twice.
        preferences.localPorts = null;
        portCombo.removeAllItems();
        loadLocalPorts();
        setCursor(Cursor.getDefaultCursor());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        String actcommand = e.getActionCommand();

        if (actcommand.equals("ok")) {
            onOk(e);
        } else if (actcommand.equals("cancel")) {
            onCancel(e);
        } else if (source == defaultPortButton) {
            onDefaultPort(e);
        } else if (source == rescanButton) {
            onRescanPorts(e);
        } else if (source == browsePdbButton || source == browseMacroButton) {
            chooseFile(source);
        }
    }
}
