/*
 * Builds a modal Swing dialog that shows a ProductPreferences object for editing and writes the
 * edited values back into that same object. The caller hands the object to loadPreferences, which
 * fills every control and scans serial ports through javax.comm. The user edits, okPressed sets
 * the valid flag and hides the dialog, and applyToPreferences copies the control values back. The
 * preferences field is null until loadPreferences runs, and applyToPreferences, keyIndexOf,
 * loadPorts and rescanPorts all read it, so loadPreferences must come first. The macro-settings
 * tabs are built and written back only when the owner reports the PRODUCT_MAINT product type, and
 * four key combo boxes are kept distinct by handlers that roll back a clashing choice.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.NumericSpinner;
import com.dalvivik.pma.components.PrintModuleProperties;
import com.dalvivik.pma.file.FileChooser;
import com.dalvivik.pma.layout.WindowLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * User Interface for editing printer preferences
 */
public class PrinterPreferencesDialog extends JDialog implements ActionListener
{
    /**
     * Becomes true only in okPressed. Cancel and window closing hide the dialog without touching
     * it, so callers read it through isValid to tell OK from a dismissal.
     */
    boolean valid = false;
    /**
     * The frame the dialog is modal to and centered on. Its product type decides, in both
     * buildLayout and applyToPreferences, whether the macro tabs exist and are written back.
     */
    ProductFrame owner;


    JTabbedPane tabbedPane = new JTabbedPane();
    JPanel buttonPanel = new JPanel(new GridLayout());

//maintenance
    JPanel databasePanel = new JPanel(new GridBagLayout());
    JPanel editorPanel = new JPanel(new GridBagLayout());

    /**
     * keyLabels is a static array, so it is already set when these instance initializers run, even
     * though it is declared further down. Each box's selected index is used to index upperKeyChars
     * and lowerKeyChars.
     */
    JComboBox hideKeyBox = new JComboBox(keyLabels);
    JComboBox unhideKeyBox = new JComboBox(keyLabels);
    JComboBox decKeyBox = new JComboBox(keyLabels);
    JComboBox incKeyBox = new JComboBox(keyLabels);
    /**
     * Limited to 1 through 20 in buildLayout; its value is stored into preferences.maxSave.
     */
    NumericSpinner maxRevsField = new NumericSpinner();

    JPanel keysPanel = new JPanel(new GridBagLayout());
    JPanel securityPanel = new JPanel(new GridBagLayout());
    JCheckBox showProtectionCheck = new JCheckBox(ProductFrame.resources.getString("showProtection"));

    JTextField databaseFileField = new JTextField();
    JLabel databaseFileLabel = new JLabel(ProductFrame.resources.getString("databaseFileName"));
    JLabel hideKeyLabel = new JLabel(ProductFrame.resources.getString("hideKey"));
    JLabel unhideKeyLabel = new JLabel(ProductFrame.resources.getString("unhideKey"));
    JLabel decKeyLabel = new JLabel(ProductFrame.resources.getString("decKey"));
    JLabel incKeyLabel = new JLabel(ProductFrame.resources.getString("incKey"));
    JLabel maxRevsLabel = new JLabel(ProductFrame.resources.getString("maxRevs"));

    JTabbedPane macroTabs = new JTabbedPane();
    JPanel serialPanel = new JPanel(new GridBagLayout());
    JPanel sparePanel = new JPanel(new GridBagLayout());
    JPanel networkPanel = new JPanel(new GridBagLayout());
    JPanel generalPanel = new JPanel(new GridBagLayout());

// macro config
    JLabel printerPortLabel = new JLabel(ProductFrame.resources.getString("printerPort"));
    JLabel macroConfigLabel = new JLabel(ProductFrame.resources.getString("macroConfigFile") + ":");

    JLabel parityLabel = new JLabel(ProductFrame.resources.getString("parity"));
    JLabel stopBitsLabel = new JLabel(ProductFrame.resources.getString("stopBits"));
    JLabel dataBitsLabel = new JLabel(ProductFrame.resources.getString("dataBits"));
    JLabel baudrateLabel = new JLabel(ProductFrame.resources.getString("baudrate"));

    JLabel ipAddressLabel = new JLabel(ProductFrame.resources.getString("ipAddress"));
    JLabel portLabel = new JLabel(ProductFrame.resources.getString("port"));

    JLabel flowControlLabel = new JLabel(ProductFrame.resources.getString("flowControl"));

    JButton browseButton = new JButton(ProductFrame.resources.getString("browse"));
    JButton okButton = new JButton(ProductFrame.resources.getString("ok"));
    JButton cancelButton = new JButton(ProductFrame.resources.getString("cancel"));
    JButton defaultButton = new JButton(ProductFrame.resources.getString("default"));
    JButton browseMacroButton = new JButton(ProductFrame.resources.getString("browse"));
    JButton rescanButton = new JButton(ProductFrame.resources.getString("rescan"));

    JCheckBox useSelectedPrinterCheck = new JCheckBox(ProductFrame.resources.getString("useSelectedPrinter"));

    JTextField networkAddressField = new JTextField();
    JTextField networkPortField = new JTextField();
    JTextField macroConfigField = new JTextField();

    /**
     * applyToPreferences parses these labels straight into integers, so each entry must stay a
     * plain decimal number.
     */
    private static final String[] baudRates = {"600", "1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200"};
    private static final String[] dataBitChoices = {"5", "6", "7", "8"};
    /**
     * applyToPreferences maps these labels by prefix and loadPreferences maps them by exact text,
     * so a new entry needs a branch in both mappings.
     */
    private static final String[] stopBitChoices = {"1", "1.5", "2"};
    /**
     * Follows the same two-way mapping rule as stopBitChoices. Any label that matches none of the
     * first four prefixes is written back as space parity.
     */
    private static final String[] parityChoices = {"None", "Odd", "Even", "Mark", "Space"};
    /**
     * applyToPreferences matches these labels by prefix. "Rts/Cts in" and "Rts/Cts out" share a
     * prefix, so the full label is tested, and the last choice is the fallback branch.
     */
    private static final String[] flowControlChoices = {"None", "Rts/Cts in", "Rts/Cts out", "Xon/Off in", "Xon/Off out"};

    JComboBox baudRateBox = new JComboBox(baudRates);
    JComboBox dataBitsBox = new JComboBox(dataBitChoices);
    JComboBox stopBitsBox = new JComboBox(stopBitChoices);
    JComboBox parityBox = new JComboBox(parityChoices);
    JComboBox flowControlBox = new JComboBox(flowControlChoices);

//fields
    ProductPreferences preferences = null;
    /**
     * Holds the last accepted selection of each key box. The change handlers compare a new pick
     * against the other three values and restore this one on a clash.
     */
    int hideKeyIndex, unhideKeyIndex, decKeyIndex, incKeyIndex;
    /**
     * Display labels for the keys. Position i pairs with upperKeyChars[i] and lowerKeyChars[i], so
     * all three arrays must keep the same order and length.
     */
    private static final String[] keyLabels = {"A a", "B b", "C c", "D d", "E e", "F f", "G g", "H h", "I i", "J j", "K k", "L l", "M m", "N n", "O o", "P p", "Q q", "R r", "S s", "T t", "U u", "V v", "W w", "X x", "Y y", "Z z", "< ,", "> .", "? /", ": ;", "{ [", "} ]", "\" '", "| \\", "~ `"};
    /**
     * Parallel to keyLabels; its entries are written to the odd slots of menuKeys.
     */
    private static final char[] upperKeyChars = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '<', '>', '?', ':', '{', '}', '"', '|', '~'};
    /**
     * Parallel to keyLabels; its entries are written to the even slots of menuKeys and searched by
     * keyIndexOf.
     */
    private static final char[] lowerKeyChars = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', ',', '.', '/', ';', '[', ']', '\'', '\\', '`'};

    /**
     * Filled by loadPorts from preferences.localPorts, with the localized network entry always
     * added as the last item.
     */
    JComboBox portBox = new JComboBox();

    BorderLayout layout = new BorderLayout();

    /**
     * The dialog is modal (the third super argument), so showing it blocks the caller until it is
     * hidden. Any exception from buildLayout is printed and swallowed, so construction still
     * completes with a partly built dialog.
     */
    public PrinterPreferencesDialog(ProductFrame owner, String title)
    {
        super(owner, title, true);
        this.owner = owner;
        try
        {
            buildLayout();
            // Centering runs after buildLayout so that it uses the final fixed size set there.
            WindowLayout.centerOn(owner, this);
            addWindowListener(new WindowCloseListener(this));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * load the printer ports into the combobox
     */
    private void loadPorts()
    {
        // localPorts is cached on the preferences object, so once it is filled, later calls skip
        // the scan and only refill the box. rescanPorts clears it to force a new scan.
        if (preferences.localPorts == null)
        {
            // This is only the starting capacity; the buffer doubles whenever it runs short.
            String[] ports = new String[15];
            Enumeration portList = CommPortIdentifier.getPortIdentifiers();
            int portCtr = 0;
            while (portList.hasMoreElements())
            {

                CommPortIdentifier portId = (CommPortIdentifier) portList.nextElement();
                String portName = portId.getName();

                try  //open the port briefly to make sure its available
                {

                    // Opening with a 200 ms timeout and closing at once filters out ports that
                    // another owner holds. Those throw PortInUseException and are left out of the
                    // list.
                    CommPort tmp = portId.open(portName, 200);
                    tmp.close();  //close right away
                    // The +1 keeps one free slot for the network entry appended after the loop.
                    // Example: with 14 ports stored, portCtr is 14 and the network label fits at
                    // index 14. A 15th port sees 14+1 >= 15, so the buffer first grows to 30.
                    if (portCtr + 1 >= ports.length) ports = Arrays.copyOf(ports, ports.length * 2);
                    ports[portCtr++] = portName;

                }
                catch (PortInUseException ex)
                {
                    System.out.println("Port " + portName + " not available.");
                }

            }

            //add the network
            ports[portCtr++] = ProductFrame.resources.getString("network");

            //copy to the locals array
            preferences.localPorts = new String[portCtr];
            // Copies exactly portCtr entries, so the cached array has no null tail from the larger
            // buffer.
            for (int ii = 0; ii < portCtr; ii++)
            {
                preferences.localPorts[ii] = ports[ii];
            }
        }

        //now load the ports into the combobox
        for (int ii = 0; ii < preferences.localPorts.length; ii++)
        {
            // addItem appends to whatever the box already holds, which is why rescanPorts empties
            // the box before calling this.
            portBox.addItem(preferences.localPorts[ii]);
        }
    }

    /**
     * Lays out the GridBag content pane. The printer database and config editor tabs are always
     * built; the nested macro tabs are built only for PRODUCT_MAINT. The action listeners for the
     * default, macro browse and rescan buttons are attached only in that branch.
     */
    void buildLayout() throws Exception
    {
        // Size is fixed and resizing is off; the wide right insets on the serial boxes below rely
        // on this width.
        setSize(new Dimension(500, 350));
        setResizable(false);

        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());

        okButton.addActionListener(this);
        browseButton.addActionListener(this);
        cancelButton.addActionListener(this);

        keysPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), ProductFrame.resources.getTitle("editorKeys")));
        securityPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), ProductFrame.resources.getTitle("security")));

        // Sets only the initial state; loadPreferences overwrites it from showSecurityMsg.
        showProtectionCheck.setSelected(true);

        contentPane.add(tabbedPane, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        contentPane.add(buttonPanel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        databasePanel.add(databaseFileLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
        databasePanel.add(databaseFileField, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(11, 12, 0, 0), 0, 0));
        databasePanel.add(browseButton, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));
        databasePanel.add(securityPanel, new GridBagConstraintsCreator(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(11, 10, 0, 10), 0, 0));

        securityPanel.add(showProtectionCheck, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 11, 12), 0, 0));

        tabbedPane.add(databasePanel, ProductFrame.resources.getString("pnlPrinterDatabase"));

        editorPanel.add(keysPanel, new GridBagConstraintsCreator(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 10, 0, 10), 0, 0));
        editorPanel.add(maxRevsLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(14, 12, 0, 0), 0, 0));
        editorPanel.add(maxRevsField, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
        // Bounds for the revision spinner; loadPreferences later sets the stored maxSave into it.
        maxRevsField.setMinimum(1);
        maxRevsField.setMaximum(20);

        keysPanel.add(hideKeyLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 8, 0, 0), 0, 0));
        keysPanel.add(hideKeyBox, new GridBagConstraintsCreator(0, 1, 2, 2, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));

        keysPanel.add(unhideKeyLabel, new GridBagConstraintsCreator(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 8, 0, 0), 0, 0));
        keysPanel.add(unhideKeyBox, new GridBagConstraintsCreator(2, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));

        keysPanel.add(decKeyLabel, new GridBagConstraintsCreator(4, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 8, 0, 0), 0, 0));
        keysPanel.add(decKeyBox, new GridBagConstraintsCreator(4, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));

        keysPanel.add(incKeyLabel, new GridBagConstraintsCreator(6, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 8, 0, 0), 0, 0));
        keysPanel.add(incKeyBox, new GridBagConstraintsCreator(6, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));

        tabbedPane.add(editorPanel, ProductFrame.resources.getString("pnlConfigEditor"));

        // the macro settings tabs are only shown in application mode 1
        if (owner.getProductType() == PmaProductVersion.PRODUCT_MAINT)
        {
            // Registered here rather than beside OK and Cancel because these buttons are placed
            // only in the maintenance layout.
            defaultButton.addActionListener(this);
            browseMacroButton.addActionListener(this);
            rescanButton.addActionListener(this);

            macroTabs.add(generalPanel, ProductFrame.resources.getString("pnlGeneral"));

            generalPanel.add(macroConfigLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
            generalPanel.add(macroConfigField, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 6));

            generalPanel.add(browseMacroButton, new GridBagConstraintsCreator(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));

            generalPanel.add(printerPortLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
            generalPanel.add(portBox, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 0));
            generalPanel.add(rescanButton, new GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 0));
            generalPanel.add(useSelectedPrinterCheck, new GridBagConstraintsCreator(1, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));


            macroTabs.add(networkPanel, ProductFrame.resources.getString("pnlNetwork"));

            networkPanel.add(ipAddressLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
            networkPanel.add(networkAddressField, new GridBagConstraintsCreator(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 6));

            networkPanel.add(portLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
            networkPanel.add(networkPortField, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 30, 6));
            networkPanel.add(defaultButton, new GridBagConstraintsCreator(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));

            macroTabs.add(serialPanel, ProductFrame.resources.getString("pnlSerial"));

            serialPanel.add(baudrateLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
            serialPanel.add(dataBitsLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
            serialPanel.add(stopBitsLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
            serialPanel.add(parityLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
            serialPanel.add(flowControlLabel, new GridBagConstraintsCreator(0, 4, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));

            // The 270-pixel right inset keeps each serial combo box narrow instead of letting it
            // stretch across the 500-pixel dialog.
            serialPanel.add(baudRateBox, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 270), 0, 0));
            serialPanel.add(dataBitsBox, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 270), 0, 0));
            serialPanel.add(stopBitsBox, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 270), 0, 0));
            serialPanel.add(parityBox, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 270), 0, 0));
            serialPanel.add(flowControlBox, new GridBagConstraintsCreator(1, 4, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 270), 0, 0));

            // Selects the first inner tab; the outer tabbedPane is reset separately at the end of
            // buildLayout.
            macroTabs.setSelectedIndex(0);
            tabbedPane.add(macroTabs, ProductFrame.resources.getString("tabsetMacroSettings"));
        }

        ((GridLayout) buttonPanel.getLayout()).setHgap(5);
        // GridLayout gives OK and Cancel equal widths, separated by the 5-pixel gap set just
        // above.
        buttonPanel.add(okButton, null);
        buttonPanel.add(cancelButton, null);

        // Opens on the printer database tab, which was the first tab added.
        tabbedPane.setSelectedIndex(0);
    }

    /**
     * Returns the OK flag. Nothing in the class sets it back to false, so once OK is pressed it
     * stays true for later showings of the same dialog.
     */
    public boolean isValid()
    {
        return valid;
    }

    //write values back to the preferences instance
    public ProductPreferences applyToPreferences()
    {
        // Writes into the same object that was passed to loadPreferences and returns it, so the
        // caller's instance changes even if the return value is ignored.
        preferences.pdbName = databaseFileField.getText();

        //lowercase value  //uppercase value
        int index = hideKeyBox.getSelectedIndex();
        // menuKeys holds four lower/upper pairs: slots 0-1 for hideKeyBox, 2-3 for unhideKeyBox,
        // 4-5 for decKeyBox and 6-7 for incKeyBox. Example: hideKeyBox at index 7 ("H h") stores
        // 'h' in slot 0 and 'H' in slot 1.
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

        preferences.maxSave = maxRevsField.getValue();

        preferences.showSecurityMsg = showProtectionCheck.isSelected();

        // Uses the same product-type check as buildLayout, so macro, network and serial values are
        // written back only when their tabs were shown.
        if (owner.getProductType() == PmaProductVersion.PRODUCT_MAINT)
        {
            preferences.macroConfigFile = macroConfigField.getText();
            preferences.pmProps.networkAddress = networkAddressField.getText();
            try
            {
                preferences.pmProps.networkPort = new Integer(networkPortField.getText());
            }
            catch (NumberFormatException ex)
            {
                // The stored port is kept when the text is not a number.
            }

            preferences.pmProps.useDatabasePrinter = useSelectedPrinterCheck.isSelected();
            // The baud and data-bit labels come from fixed decimal choice arrays, so these
            // conversions do not need the NumberFormatException guard used for the free-text port
            // field.
            preferences.pmProps.baudRate = new Integer((String) baudRateBox.getSelectedItem());
            preferences.pmProps.dataBits = new Integer((String) dataBitsBox.getSelectedItem());
            // "1.5" is tested before "1" because "1.5" also starts with "1"; in the reverse order,
            // 1.5 would be stored as STOPBITS_1.
            if (((String) stopBitsBox.getSelectedItem()).startsWith("1.5"))
            {
                preferences.pmProps.stopBits = SerialPort.STOPBITS_1_5;
            }
            else if (((String) stopBitsBox.getSelectedItem()).startsWith("1"))
            {
                preferences.pmProps.stopBits = SerialPort.STOPBITS_1;
            }
            else
            {
                preferences.pmProps.stopBits = SerialPort.STOPBITS_2;
            }

            // Each parity label maps to the matching javax.comm SerialPort constant, with
            // PARITY_SPACE as the fallback for anything unmatched.
            if (((String) parityBox.getSelectedItem()).startsWith("None"))
            {
                preferences.pmProps.parity = SerialPort.PARITY_NONE;
            }
            else if (((String) parityBox.getSelectedItem()).startsWith("Odd"))
            {
                preferences.pmProps.parity = SerialPort.PARITY_ODD;
            }
            else if (((String) parityBox.getSelectedItem()).startsWith("Even"))
            {
                preferences.pmProps.parity = SerialPort.PARITY_EVEN;
            }
            else if (((String) parityBox.getSelectedItem()).startsWith("Mark"))
            {
                preferences.pmProps.parity = SerialPort.PARITY_MARK;
            }
            else
            {
                preferences.pmProps.parity = SerialPort.PARITY_SPACE;
            }

            // "Xon/Off out" is the fallback branch, so any unmatched label writes
            // FLOWCONTROL_XONXOFF_OUT.
            if (((String) flowControlBox.getSelectedItem()).startsWith("None"))
            {
                preferences.pmProps.flowContrl = SerialPort.FLOWCONTROL_NONE;
            }
            else if (((String) flowControlBox.getSelectedItem()).startsWith("Rts/Cts in"))
            {
                preferences.pmProps.flowContrl = SerialPort.FLOWCONTROL_RTSCTS_IN;
            }
            else if (((String) flowControlBox.getSelectedItem()).startsWith("Rts/Cts out"))
            {
                preferences.pmProps.flowContrl = SerialPort.FLOWCONTROL_RTSCTS_OUT;
            }
            else if (((String) flowControlBox.getSelectedItem()).startsWith("Xon/Off in"))
            {
                preferences.pmProps.flowContrl = SerialPort.FLOWCONTROL_XONXOFF_IN;
            }
            else
            {
                preferences.pmProps.flowContrl = SerialPort.FLOWCONTROL_XONXOFF_OUT;
            }

            preferences.pmProps.portName = (String) portBox.getSelectedItem();
            // The box holds the scanned port names plus the localized network label. Choosing that
            // label sets type 2, and any other entry sets type 0.
            if (preferences.pmProps.portName.equals(ProductFrame.resources.getString("network")))
            {
                preferences.pmProps.type = 2;
            }
            else
            {
                preferences.pmProps.type = 0;
            }


        }

        return preferences;
    }

    /**
     * Rejects a key already used by another of the four boxes by restoring hideKeyIndex. The
     * restoring setSelectedIndex fires a new item event, which arrives back here with the old
     * index, passes the check and is stored again.
     */
    void onHideKeyChanged()
    {
        int index = hideKeyBox.getSelectedIndex();
        if (index == unhideKeyIndex || index == decKeyIndex || index == incKeyIndex)
        {
            hideKeyBox.setSelectedIndex(hideKeyIndex);
        }
        else
        {
            hideKeyIndex = index;
        }
    }

    /**
     * Applies the same rule as onHideKeyChanged, checked against the hide, dec and inc indexes.
     */
    void onUnhideKeyChanged()
    {
        int index = unhideKeyBox.getSelectedIndex();
        if (index == hideKeyIndex || index == decKeyIndex || index == incKeyIndex)
        {
            unhideKeyBox.setSelectedIndex(unhideKeyIndex);
        }
        else
        {
            unhideKeyIndex = index;
        }
    }

    /**
     * Applies the same rollback rule, checked against the hide, unhide and inc indexes.
     */
    void onDecKeyChanged()
    {
        int index = decKeyBox.getSelectedIndex();
        if (index == hideKeyIndex || index == unhideKeyIndex || index == incKeyIndex)
        {
            decKeyBox.setSelectedIndex(decKeyIndex);
        }
        else
        {
            decKeyIndex = index;
        }
    }

    /**
     * Applies the same rollback rule, checked against the hide, dec and unhide indexes.
     */
    void onIncKeyChanged()
    {
        int index = incKeyBox.getSelectedIndex();
        if (index == hideKeyIndex || index == decKeyIndex || index == unhideKeyIndex)
        {
            incKeyBox.setSelectedIndex(incKeyIndex);
        }
        else
        {
            incKeyIndex = index;
        }
    }

    /**
     * Dispatches by source identity to the handler for that key box. JComboBox raises an item
     * event for both the deselected and the selected item, but each handler reads the box's
     * current selection, so both events give the same result. Events from other combo boxes match
     * no branch.
     */
    void onItemChanged(ItemEvent ev)
    {
        Object source = ev.getSource();

        //only JComboBox components are delegated to this method
        if (source instanceof JComboBox)
        {
            JComboBox combo = (JComboBox) source;

            if (combo == hideKeyBox)
            {
                onHideKeyChanged();
            }
            else if (combo == unhideKeyBox)
            {
                onUnhideKeyChanged();
            }
            else if (combo == decKeyBox)
            {
                onDecKeyChanged();
            }
            else if (combo == incKeyBox)
            {
                onIncKeyChanged();
            }

        }
    }

    /**
     * Maps a menuKeys slot back to a keyLabels index by searching the lowercase table. Example:
     * slot 0 holding ';' matches lowerKeyChars[29], giving index 29 (": ;"). A character found in
     * no entry falls back to 0, the "A a" entry.
     */
    int keyIndexOf(int index)
    {
        for (int ii = 0; ii < upperKeyChars.length; ii++)
        {
            if (preferences.menuKeys[index] == lowerKeyChars[ii])
            {
                return ii;
            }
        }
        return 0;
    }

    /**
     * Stores the object and pushes each of its values into the matching control. When pmProps is
     * null, a new PrintModuleProperties is set on the given object, so this call can itself change
     * the caller's preferences.
     */
    public void loadPreferences(ProductPreferences preferences)
    {
        ItemChangeListener listener = new ItemChangeListener(this);

        this.preferences = preferences;

        databaseFileField.setText(preferences.pdbName);

        maxRevsField.setValue(preferences.maxSave);

        showProtectionCheck.setSelected(preferences.showSecurityMsg);

        // Each index field is assigned before its box is set, so the clash checks already hold the
        // loaded values once the listeners are attached.
        hideKeyIndex = keyIndexOf(0);
        hideKeyBox.setSelectedIndex(hideKeyIndex);

        unhideKeyIndex = keyIndexOf(2);
        unhideKeyBox.setSelectedIndex(unhideKeyIndex);

        decKeyIndex = keyIndexOf(4);
        decKeyBox.setSelectedIndex(decKeyIndex);

        incKeyIndex = keyIndexOf(6);
        incKeyBox.setSelectedIndex(incKeyIndex);

        //need to add listeners now
        hideKeyBox.addItemListener(listener);
        unhideKeyBox.addItemListener(listener);
        incKeyBox.addItemListener(listener);
        decKeyBox.addItemListener(listener);

        macroConfigField.setText(preferences.macroConfigFile);
        if (preferences.pmProps == null)
        {
            preferences.pmProps = new PrintModuleProperties();
        }
        networkAddressField.setText(preferences.pmProps.networkAddress);
        // Shown as text; applyToPreferences parses it back and keeps the old port when the text is
        // not a number.
        networkPortField.setText("" + preferences.pmProps.networkPort);

        useSelectedPrinterCheck.setSelected(preferences.pmProps.useDatabasePrinter);
        // setSelectedItem on a non-editable combo box leaves the current selection unchanged when
        // the text is not among the choices. For example, a stored baud rate of 300 keeps the
        // previous pick.
        baudRateBox.setSelectedItem("" + preferences.pmProps.baudRate);
        dataBitsBox.setSelectedItem("" + preferences.pmProps.dataBits);
        // This is the inverse of the stop-bit mapping in applyToPreferences; any value other than
        // STOPBITS_1 or STOPBITS_1_5 is shown as "2".
        if (preferences.pmProps.stopBits == SerialPort.STOPBITS_1)
        {
            stopBitsBox.setSelectedItem("1");
        }
        else if (preferences.pmProps.stopBits == SerialPort.STOPBITS_1_5)
        {
            stopBitsBox.setSelectedItem("1.5");
        }
        else
        {
            stopBitsBox.setSelectedItem("2");
        }

        // Unmatched parity values are shown as Space, mirroring the fallback used when writing
        // back.
        if (preferences.pmProps.parity == SerialPort.PARITY_NONE)
        {
            parityBox.setSelectedItem("None");
        }
        else if (preferences.pmProps.parity == SerialPort.PARITY_ODD)
        {
            parityBox.setSelectedItem("Odd");
        }
        else if (preferences.pmProps.parity == SerialPort.PARITY_EVEN)
        {
            parityBox.setSelectedItem("Even");
        }
        else if (preferences.pmProps.parity == SerialPort.PARITY_MARK)
        {
            parityBox.setSelectedItem("Mark");
        }
        else
        {
            parityBox.setSelectedItem("Space");
        }

        // Unmatched flow-control values are shown as "Xon/Off out", the same fallback that
        // applyToPreferences uses.
        if (preferences.pmProps.flowContrl == SerialPort.FLOWCONTROL_NONE)
        {
            flowControlBox.setSelectedItem("None");
        }
        else if (preferences.pmProps.flowContrl == SerialPort.FLOWCONTROL_RTSCTS_IN)
        {
            flowControlBox.setSelectedItem("Rts/Cts in");
        }
        else if (preferences.pmProps.flowContrl == SerialPort.FLOWCONTROL_RTSCTS_OUT)
        {
            flowControlBox.setSelectedItem("Rts/Cts out");
        }
        else if (preferences.pmProps.flowContrl == SerialPort.FLOWCONTROL_XONXOFF_IN)
        {
            flowControlBox.setSelectedItem("Xon/Off in");
        }
        else
        {
            flowControlBox.setSelectedItem("Xon/Off out");
        }

        // Ports load on every call, even when the macro tabs are not built, and each serial port
        // may be opened once when the cache is empty. If the stored portName is not in the list,
        // the box keeps its current selection.
        loadPorts();
        portBox.setSelectedItem(preferences.pmProps.portName);
    }

    /**
     * The dialog is hidden rather than disposed, so control returns to the caller that is blocked
     * on the modal show.
     */
    void okPressed(ActionEvent ev)
    {
        valid = true;
        setVisible(false);
    }


    /**
     * Uses the macro chooser for browseMacroButton and the pdb chooser for any other source. The
     * chosen path goes into the matching text field only when the user approves and the file
     * exists.
     */
    void browseFile(Object source)
    {
        FileChooser fc = null;

        if (source == browseMacroButton)
        {
            fc = new FileChooser("mcf", ProductFrame.resources.getString("macroConfigFile"));
        }
        else
        {
            fc = new FileChooser("pdb", ProductFrame.resources.getString("pdbfile"));
        }

        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setDialogTitle(ProductFrame.resources.getTitle("selectMacroFile"));

        int returnVal = fc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File f = fc.getSelectedFile();
            if ((f != null) && (f.exists()))
            {
                String fname = f.getName();
                String fpath = f.getParent() + File.separatorChar;

                if (source == browseMacroButton)
                {
                    macroConfigField.setText(fpath + fname);
                }
                else
                {
                    databaseFileField.setText(fpath + fname);
                }
            }
        }
    }

    /**
     * Hides the dialog without setting valid, so isValid keeps reporting its earlier state.
     */
    void cancel(ActionEvent ev)
    {
        setVisible(false);
    }

    /**
     * Has the same effect as Cancel.
     */
    void onWindowClosing(WindowEvent event)
    {
        setVisible(false);
    }

    /**
     * Fills in the text field only; nothing is stored until applyToPreferences parses it.
     */
    void setDefaultPort(ActionEvent ev)
    {
        networkPortField.setText("9100");
    }

    /**
     * Forces a fresh scan: clearing localPorts makes loadPorts enumerate again, and removeAllItems
     * stops the new list from being appended after the old one. The wait cursor covers the scan,
     * which may open each port with a 200 ms timeout.
     */
    void rescanPorts(ActionEvent ev)
    {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));

        //re-initialize the array
        preferences.localPorts = null;


        //clear the current list and re-scan
        portBox.removeAllItems();
        loadPorts();

        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

    }

    /**
     * Routes button clicks by source identity. The default, rescan and macro browse buttons reach
     * this method only in the maintenance layout, since their listeners are added there.
     */
    public void actionPerformed(ActionEvent ev)
    {
        Object source = ev.getSource();

        if (source == okButton)
        {
            okPressed(ev);
        }
        else if (source == cancelButton)
        {
            cancel(ev);
        }
        else if (source == defaultButton)
        {
            setDefaultPort(ev);
        }
        else if (source == rescanButton)
        {
            rescanPorts(ev);
        }
        else if ((source == browseButton) || (source == browseMacroButton))
        {
            browseFile(source);
        }
    }


}
