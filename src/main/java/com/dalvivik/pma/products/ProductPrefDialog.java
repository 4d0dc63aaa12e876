/*
 * A modal preferences dialog for the product frame: it lays out tabbed panels of Swing controls,
 * loads them from a ProductPreferences object in setPref, and writes the edited values back into
 * that same object in getPref. The constructor builds every tab through init. The caller must then
 * call setPref before showing the dialog, because getPref, fillPrinterChoice, getPoss and the
 * rescan button all read the prefs field, which stays null until then. The four editor-key combo
 * boxes share the index fields iHide, iUnhide, iPrev and iNext, which the check methods use to
 * keep the four keys distinct. Button presses reach actionPerformed, which dispatches on the
 * action command or the event source.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.cfg.PmaSpinBox;
import com.dalvivik.pma.components.PrintModuleProperties;
import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.FileHandler;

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

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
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
 * Dialog whose OK and Cancel commands, and the valid flag, come from BaseDialog; this class adds
 * the preference tabs and the conversion between widget state and ProductPreferences.
 */
public class ProductPrefDialog extends BaseDialog {
    /**
     * Field initializers below run before the constructor assigns this field, so it is still null
     * while they call frame.resources; the labels still resolve because resources is a static
     * field of ProductFrame, as the static access in odvChoice's initializer shows.
     */
    ProductFrame frame;
    JTabbedPane tabPanel = new JTabbedPane();

    JPanel pnlCancelApply = new JPanel(new GridLayout());
    JPanel pnlPrinterDatabase = new JPanel(new GridBagLayout());
    JPanel pnlConfigEditor = new JPanel(new GridBagLayout());
    /**
     * keyChoices is a static field, so it is initialized before these instance fields even though
     * it is declared further down; all four key boxes offer the same 35 entries.
     */
    JComboBox chooseHideKey = new JComboBox(keyChoices);
    JComboBox chooseUnhideKey = new JComboBox(keyChoices);
    JComboBox choosePrevKey = new JComboBox(keyChoices);
    JComboBox chooseNextKey = new JComboBox(keyChoices);
    PmaSpinBox leaseTime = new PmaSpinBox(3L, 3L, 300L);
    JPanel groupConfigEditor = new JPanel(new GridBagLayout());
    JPanel groupSecurity = new JPanel(new GridBagLayout());
    JCheckBox chkSwowSecurity = new JCheckBox(frame.resources.getLabel("showProtection"));
    JTextField name = new JTextField();
    JCheckBox chkbUSBEnabled = new JCheckBox("Enable USB Support");
    JPanel pnlUSB = new JPanel(new GridBagLayout());

    JLabel labelName = new JLabel(frame.resources.getLabel("databaseFileName"));
    JLabel lblHideKey = new JLabel(frame.resources.getLabel("hideKey"));
    JLabel lblUnhideKey = new JLabel(frame.resources.getLabel("unhideKey"));
    JLabel lblDecKey = new JLabel(frame.resources.getLabel("decKey"));
    JLabel lblIncKey = new JLabel(frame.resources.getLabel("incKey"));
    JLabel lblLeaseTime = new JLabel(frame.resources.getLabel("leaseTime") + ":");

    JTabbedPane tabsetMacroSettings = new JTabbedPane();
    JPanel pnlSerial = new JPanel(new GridBagLayout());
    JPanel pnlParallel = new JPanel(new GridBagLayout());
    JPanel pnlNetwork = new JPanel(new GridBagLayout());
    JPanel pnlGeneral = new JPanel(new GridBagLayout());
    JLabel lblPrinterPort = new JLabel(frame.resources.getLabel("printerPort"));
    JLabel lblMacroCfgFile = new JLabel(frame.resources.getLabel("macroConfigFile") + ":");
    JLabel lblParity = new JLabel(frame.resources.getLabel("parity"));
    JLabel lblStopBits = new JLabel(frame.resources.getLabel("stopBits"));
    JLabel lblDataBits = new JLabel(frame.resources.getLabel("dataBits"));
    JLabel lblBaudrate = new JLabel(frame.resources.getLabel("baudrate"));
    JLabel lblIpAddress = new JLabel(frame.resources.getLabel("ipAddress"));
    JLabel lblNetworkPort = new JLabel(frame.resources.getLabel("port"));
    JLabel lblFlowControl = new JLabel(frame.resources.getLabel("flowControl"));

    JButton browse = new JButton(frame.resources.getLabel("browse"));
    JButton btnDefaultMacroNetwerkPort =
        new JButton(frame.resources.getLabel("default"));

    JButton btnGetMacroCfgFile = new JButton(frame.resources.getLabel("browse"));
    JButton btnRescan = new JButton(frame.resources.getLabel("rescan"));
    JCheckBox chkbUseSelDbPrinter = new JCheckBox(frame.resources.getLabel("useSelectedPrinter"));

    JTextField txtfNetworkIpAddress = new JTextField();
    JTextField txtfMacroNetworkPort = new JTextField();
    JTextField txtfMacroConfigFile = new JTextField();

    /**
     * getPref matches these exact strings with startsWith and setPref selects them by value, so
     * changing a label here means changing both of those methods to match.
     */
    private static final String[] baudRates = {"600", "1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200"};
    private static final String[] dataBits = {"7", "8"};
    private static final String[] stopBits = {"1", "2"};
    private static final String[] parity = {"None", "Odd", "Even", "Mark", "Space"};
    private static final String[] flowCtrl = {"None", "Rts/Cts in", "Rts/Cts out", "Xon/Off in", "Xon/Off out"};
    /**
     * The selected index of choiceODV is stored as odvDMoption and the index of choiceLanguage as
     * languageSelection, so the order of these resource arrays defines the stored numbers.
     */
    private static final String[] odvChoice = ProductFrame.resources.getArray("dmChoice");
    private static final String[] languageChoice = ProductFrame.resources.getArray("langChoice");

    JComboBox choiceBaudrate = new JComboBox(baudRates);
    JComboBox choiceDataBits = new JComboBox(dataBits);
    JComboBox choiceStopBits = new JComboBox(stopBits);
    JComboBox choiceParity = new JComboBox(parity);
    JComboBox choiceFlowControl = new JComboBox(flowCtrl);
    JComboBox choiceODV = new JComboBox(odvChoice);
    JCheckBox removeHF = new JCheckBox("Remove the header/footer from the barcode data");
    JCheckBox disablePopups = new JCheckBox("Disable Auto Report Popups");
    JComboBox choiceLanguage = new JComboBox(languageChoice);

    JTextField txtXmlServerPort = new JTextField();
    JCheckBox chkbXmlServerEnabled = new JCheckBox(frame.resources.getLabel("serviceEnabled"), false);

    JTextField txtSnmpTrapServerPort = new JTextField();
    JCheckBox chkbSnmpTrapServerEnabled = new JCheckBox(frame.resources.getLabel("serviceEnabled"), false);

    JCheckBox chkbOdvCollectionEnabled = new JCheckBox(frame.resources.getLabel("startOdvCollection"), false);
    JCheckBox chkbMiniMode = new JCheckBox(frame.resources.getLabel("minimizedMode"), false);
    /**
     * Stays null until setPref runs; every method that reads preferences through this field
     * depends on that call having happened.
     */
    ProductPreferences prefs = null;

    /**
     * Last accepted index of each key box, kept so a rejected duplicate choice can be rolled back
     * to it.
     */
    int iHide;
    int iUnhide;
    int iPrev;
    int iNext;
    /**
     * Index i of keyChoices pairs with keyNorm[i] and keyShift[i]; all three arrays hold 35
     * entries and must stay aligned, e.g. index 26 shows "< ," and maps to ',' and '<'.
     */
    private static final String[] keyChoices = {"A a", "B b", "C c", "D d", "E e", "F f", "G g", "H h", "I i", "J j", "K k", "L l", "M m", "N n", "O o", "P p", "Q q", "R r", "S s", "T t", "U u", "V v", "W w", "X x", "Y y", "Z z", "< ,", "> .", "? /", ": ;", "{ [", "} ]", "\" '", "| \\", "~ `"};

    /**
     * Shifted character of each key choice, stored in the odd slots of prefs.menuKeys.
     */
    private static final char[] keyShift = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '<', '>', '?', ':', '{', '}', '"', '|', '~'};
    /**
     * Unshifted character of each key choice, stored in the even slots of prefs.menuKeys and
     * searched by getPoss to find a saved key's index.
     */
    private static final char[] keyNorm = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', ',', '.', '/', ';', '[', ']', '\'', '\\', '`'};

    /**
     * Starts empty; setPref fills it through fillPrinterChoice, and btnRescan_actionPerformed
     * clears it and fills it again.
     */
    JComboBox choicePrinterPort = new JComboBox();

    BorderLayout borderLayout1 = new BorderLayout();

    /**
     * Any exception from init is printed and swallowed, so the caller still gets a dialog object,
     * perhaps with tabs missing.
     */
    public ProductPrefDialog(ProductFrame frame, String title) {
        super(frame, title);
        try {
            this.frame = frame;
            init();
            // Centering happens after init because init sets the fixed 500 by 400 size that the
            // centering depends on.
            DialogManager.centerToParent(frame, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills choicePrinterPort from prefs.localPorts, probing the machine's communication ports
     * only when that cache is null; the list always ends with the localized "network" and
     * "usbMacro" entries, which getPref uses to tell port types apart.
     */
    private void fillPrinterChoice() {
        // The port list is cached on the preferences object, so later calls reuse it without
        // probing hardware again until a rescan clears it.
        if (prefs.localPorts == null) {
            String[] tmp = new String[15];
            // Each port is opened with a 200 ms timeout and closed at once; only ports that open
            // succeed are listed, and ports in use are reported on the console and skipped.
            Enumeration portList = CommPortIdentifier.getPortIdentifiers();
            int count = 0;
            while (portList.hasMoreElements()) {
                CommPortIdentifier portId = (CommPortIdentifier) portList.nextElement();
                String pName = portId.getName();
                try {
                    CommPort port = portId.open(pName, 200);
                    port.close();
                    // Grows the buffer before each write, so more than 15 free ports cannot
                    // overflow it; the 16th port grows it from 15 to 30 slots.
                    tmp = ensureCapacity(tmp, count + 1);
                    tmp[count++] = pName;
                } catch (PortInUseException piu) {
                    System.out.println("Port " + pName + " not available.");
                }
            }
            // Room for the two fixed entries is reserved here, so they are appended even when no
            // port could be opened, giving a list of just those two.
            tmp = ensureCapacity(tmp, count + 2);
            tmp[count++] = frame.resources.getLabel("network");
            tmp[count++] = frame.resources.getLabel("usbMacro");

            // Copies only the first count slots, so the cached array has no trailing empty
            // entries.
            prefs.localPorts = new String[count];
            for (int i = 0; i < count; i++)
                if (tmp[i] != null)
                    prefs.localPorts[i] = tmp[i];
        }

        // Items are appended without clearing the box first, which is why the rescan handler
        // empties it before calling this method.
        for (int i = 0; i < prefs.localPorts.length; i++)
            choicePrinterPort.addItem(prefs.localPorts[i]);
    }

    /**
     * Returns the same array when it already holds needed slots, otherwise a copy at least twice
     * as long; e.g. length 15 with needed 16 gives 30, and needed 40 gives 40.
     */
    private static String[] ensureCapacity(String[] a, int needed) {
        if (needed <= a.length)
            return a;
        // Doubling keeps repeated one-slot growth cheap, and taking the larger of the two values
        // still covers a request that exceeds twice the current size.
        String[] b = new String[Math.max(needed, a.length * 2)];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    /**
     * Builds every tab in a fixed order: database, editor keys (not for product type 5), servers,
     * startup (only for types 2, 4 and 7), macro settings, USB, auto-id and language. The
     * insertion order is the tab order, so index 0 selected at the end is always the database tab.
     */
    public void init() throws Exception {
        this.setSize(new Dimension(500, 400));
        this.setResizable(false);

        browse.addActionListener(this);

        groupConfigEditor.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), frame.resources.getTitle("editorKeys")));
        groupSecurity.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), frame.resources.getTitle("security")));
        chkSwowSecurity.setSelected(true);

        // first tab
        pnlPrinterDatabase.add(labelName, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
        // The name field gets horizontal weight 1.0 so it takes the spare width while the browse
        // button stays at its preferred size.
        pnlPrinterDatabase.add(name, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(11, 12, 0, 0), 0, 0));
        pnlPrinterDatabase.add(browse, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));
        pnlPrinterDatabase.add(lblLeaseTime, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
        pnlPrinterDatabase.add(leaseTime, new GridBagConstraintsCreator(1, 2, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 0));
        pnlPrinterDatabase.add(groupSecurity, new GridBagConstraintsCreator(0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(11, 10, 0, 10), 0, 0));
        groupSecurity.add(chkSwowSecurity, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 11, 12), 0, 0));

        tabPanel.add(pnlPrinterDatabase, frame.resources.getLabel("pnlPrinterDatabase"));

        // second tab
        pnlConfigEditor.add(groupConfigEditor, new GridBagConstraintsCreator(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(11, 10, 0, 10), 0, 0));
        groupConfigEditor.add(lblHideKey, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 8, 0, 0), 0, 0));
        groupConfigEditor.add(chooseHideKey, new GridBagConstraintsCreator(0, 1, 2, 2, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
        groupConfigEditor.add(lblUnhideKey, new GridBagConstraintsCreator(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 8, 0, 0), 0, 0));
        groupConfigEditor.add(chooseUnhideKey, new GridBagConstraintsCreator(2, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
        groupConfigEditor.add(lblDecKey, new GridBagConstraintsCreator(4, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 8, 0, 0), 0, 0));
        groupConfigEditor.add(choosePrevKey, new GridBagConstraintsCreator(4, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
        groupConfigEditor.add(lblIncKey, new GridBagConstraintsCreator(6, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 8, 0, 0), 0, 0));
        groupConfigEditor.add(chooseNextKey, new GridBagConstraintsCreator(6, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));

        // Product type 5 gets no editor-key tab, but the key boxes are still built and still read
        // by setPref and getPref.
        if (ProductFrame.getProductType() != 5)
            tabPanel.add(pnlConfigEditor, frame.resources.getLabel("pnlConfigEditor"));

        layoutServersTabPanel();

        if (ProductFrame.getProductType() == 2 || ProductFrame.getProductType() == 7 || ProductFrame.getProductType() == 4)
            layoutStartupTabPanel();

        btnDefaultMacroNetwerkPort.addActionListener(this);

        btnGetMacroCfgFile.addActionListener(this);
        btnRescan.addActionListener(this);

        // Macro settings form a nested tab set of general, network and serial sub-tabs, shown as
        // one tab of the outer pane.
        tabsetMacroSettings.add(pnlGeneral, frame.resources.getLabel("pnlGeneral"));
        pnlGeneral.add(lblMacroCfgFile, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
        pnlGeneral.add(txtfMacroConfigFile, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 6));
        pnlGeneral.add(btnGetMacroCfgFile, new GridBagConstraintsCreator(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));

        pnlGeneral.add(lblPrinterPort, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
        pnlGeneral.add(choicePrinterPort, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 0));
        pnlGeneral.add(btnRescan, new GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 0));

        pnlGeneral.add(chkbUseSelDbPrinter, new GridBagConstraintsCreator(1, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));

        tabsetMacroSettings.add(pnlNetwork, frame.resources.getLabel("pnlNetwork"));
        pnlNetwork.add(lblIpAddress, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
        pnlNetwork.add(txtfNetworkIpAddress, new GridBagConstraintsCreator(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 6));
        pnlNetwork.add(lblNetworkPort, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
        pnlNetwork.add(txtfMacroNetworkPort, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 30, 6));
        pnlNetwork.add(btnDefaultMacroNetwerkPort, new GridBagConstraintsCreator(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));

        tabsetMacroSettings.add(pnlSerial, frame.resources.getLabel("pnlSerial"));
        pnlSerial.add(lblBaudrate, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
        pnlSerial.add(lblDataBits, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
        pnlSerial.add(lblStopBits, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
        pnlSerial.add(lblParity, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
        pnlSerial.add(lblFlowControl, new GridBagConstraintsCreator(0, 4, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));

        // The large right inset of 270 keeps the serial combo boxes narrow inside the wide panel.
        pnlSerial.add(choiceBaudrate, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 270), 0, 0));
        pnlSerial.add(choiceDataBits, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 270), 0, 0));
        pnlSerial.add(choiceStopBits, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 270), 0, 0));
        pnlSerial.add(choiceParity, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 270), 0, 0));
        pnlSerial.add(choiceFlowControl, new GridBagConstraintsCreator(1, 4, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 270), 0, 0));

        tabsetMacroSettings.setSelectedIndex(0);

        tabPanel.add(tabsetMacroSettings, frame.resources.getLabel("tabsetMacroSettings"));

        // The tab pane is placed in the dialog before the last three tabs are added; they still
        // appear because they are added to the same pane object.
        this.addControl(tabPanel, BorderLayout.CENTER);

        layoutUSBTabPanel();

        layoutODVTabPanel();

        layoutlanguageTabPanel();
        // Selecting index 0 last makes the dialog open on the first tab whichever optional tabs
        // were added.
        tabPanel.setSelectedIndex(0);
    }

    /**
     * Reports the valid flag, which okActionPerformed sets to true before hiding the dialog, so
     * callers can tell OK from Cancel after it closes.
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * Copies every control's state into the same prefs object passed to setPref and returns it, so
     * the caller's object is changed in place. Requires setPref to have run first.
     */
    public ProductPreferences getPref() {
        prefs.pdbName = name.getText();

        // The chosen index selects both characters of a key: the even slot gets the unshifted one
        // and the odd slot the shifted one, e.g. "D d" at index 3 writes 'd' and 'D'.
        int iPoss = chooseHideKey.getSelectedIndex();
        prefs.menuKeys[0] = keyNorm[iPoss];
        prefs.menuKeys[1] = keyShift[iPoss];

        iPoss = chooseUnhideKey.getSelectedIndex();
        prefs.menuKeys[2] = keyNorm[iPoss];
        prefs.menuKeys[3] = keyShift[iPoss];

        iPoss = choosePrevKey.getSelectedIndex();
        prefs.menuKeys[4] = keyNorm[iPoss];
        prefs.menuKeys[5] = keyShift[iPoss];

        iPoss = chooseNextKey.getSelectedIndex();
        prefs.menuKeys[6] = keyNorm[iPoss];
        prefs.menuKeys[7] = keyShift[iPoss];

        prefs.showSecurityMsg = chkSwowSecurity.isSelected();

        prefs.leaseTime = leaseTime.getValue();

        // Collect xml server preferences
        try {
            // setPref shows the port with two leading spaces and 8081 when the stored value is 0;
            // trim strips that padding, and text that is not a number throws and leaves the
            // previous port in prefs.
            prefs.xmlServerPort = Integer.parseInt(txtXmlServerPort.getText().trim());
        } catch (NumberFormatException ne) {
            // that means value not entered
        }
        prefs.xmlServerEnabled = chkbXmlServerEnabled.isSelected();

        // Collect snmp trap server preferences
        try {
            prefs.snmpTrapServerPort = Integer.parseInt(txtSnmpTrapServerPort.getText().trim());
        } catch (NumberFormatException ne) {
            // that means value not entered
        }
        prefs.snmpTrapServerEnabled = chkbSnmpTrapServerEnabled.isSelected();
        prefs.odvCollectionEnabled = chkbOdvCollectionEnabled.isSelected();
        prefs.miniModeEnabled = chkbMiniMode.isSelected();
        prefs.usbEnabled = chkbUSBEnabled.isSelected();
        prefs.odvDMoption = choiceODV.getSelectedIndex();
        prefs.isRemoveHF = removeHF.isSelected();
        prefs.isDisablePopup = disablePopups.isSelected();
        prefs.languageSelection = choiceLanguage.getSelectedIndex();

        prefs.macroConfigFile = txtfMacroConfigFile.getText();

        prefs.pmProps.networkAddress = txtfNetworkIpAddress.getText();
        // If the text is not a number, the previous macro network port is kept.
        try {
            prefs.pmProps.networkPort = new Integer(txtfMacroNetworkPort.getText().trim());
        } catch (NumberFormatException ne) {
            // that means value not entered
        }
        prefs.pmProps.useDatabasePrinter = chkbUseSelDbPrinter.isSelected();
        // These combo boxes hold only numeric strings from the fixed arrays, so the conversions
        // succeed for any selection.
        prefs.pmProps.baudRate = new Integer((String)choiceBaudrate.getSelectedItem());
        prefs.pmProps.dataBits = new Integer((String)choiceDataBits.getSelectedItem());
        // Selected text "1" gives 1 and "2" falls through to 2; a text starting with "1.5" would
        // give 3, which setPref maps back the same way.
        if (((String)choiceStopBits.getSelectedItem()).startsWith("1.5"))
            prefs.pmProps.stopBits = 3;
        else if (((String)choiceStopBits.getSelectedItem()).startsWith("1"))
            prefs.pmProps.stopBits = 1;
        else
            prefs.pmProps.stopBits = 2;
        // Parity text becomes codes 0 to 4 in list order: None 0, Odd 1, Even 2, Mark 3, and
        // anything else, in practice Space, 4.
        if (((String)choiceParity.getSelectedItem()).startsWith("None"))
            prefs.pmProps.parity = 0;
        else if (((String)choiceParity.getSelectedItem()).startsWith("Odd"))
            prefs.pmProps.parity = 1;
        else if (((String)choiceParity.getSelectedItem()).startsWith("Even"))
            prefs.pmProps.parity = 2;
        else if (((String)choiceParity.getSelectedItem()).startsWith("Mark"))
            prefs.pmProps.parity = 3;
        else
            prefs.pmProps.parity = 4;
        // Flow control uses codes 0, 1, 2, 4 and 8 rather than list positions: "Xon/Off in" gives
        // 4 and the last entry "Xon/Off out" falls through to 8; setPref must keep the same
        // mapping.
        if (((String)choiceFlowControl.getSelectedItem()).startsWith("None"))
            prefs.pmProps.flowContrl = 0;
        else if (((String)choiceFlowControl.getSelectedItem()).startsWith("Rts/Cts in"))
            prefs.pmProps.flowContrl = 1;
        else if (((String)choiceFlowControl.getSelectedItem()).startsWith("Rts/Cts out"))
            prefs.pmProps.flowContrl = 2;
        else if (((String)choiceFlowControl.getSelectedItem()).startsWith("Xon/Off in"))
            prefs.pmProps.flowContrl = 4;
        else
            prefs.pmProps.flowContrl = 8;
        // The list always contains the two fixed entries, and a combo box selects its first added
        // item, so after fillPrinterChoice there is a selection here; the port type is then
        // decided by comparing it with those localized labels.
        prefs.pmProps.portName = (String) choicePrinterPort.getSelectedItem();
        // port type: 2 = network, 3 = USB macro, 0 = serial port
        if (prefs.pmProps.portName.equals(frame.resources.getLabel("network")))
            prefs.pmProps.type = 2;
        else if (prefs.pmProps.portName.equals(frame.resources.getLabel("usbMacro")))
            prefs.pmProps.type = 3;
        else
            prefs.pmProps.type = 0;

        // The returned object is the field itself, so calling getPref again reflects any further
        // edits.
        return prefs;
    }

    /**
     * Builds the servers tab with an SNMP trap server group followed by an XML server group, each
     * a row of port field and enable checkbox; the values are loaded in setPref and read in
     * getPref.
     */
    void layoutServersTabPanel() {
        int margin = 5;
        Box main = new Box(BoxLayout.Y_AXIS);
        tabPanel.add(main, frame.resources.getLabel("pnlServers"));

        // Add the snmp trap server panel
        JPanel group = new JPanel();
        group.setLayout(new BoxLayout(group, BoxLayout.Y_AXIS));
        group.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), frame.resources.getTitle("snmpTrapServer")));

        // *** add port controls to its panel
        txtSnmpTrapServerPort.setMaximumSize(txtSnmpTrapServerPort.getPreferredSize());
        // The port field's maximum size was capped at its preferred size just above, so BoxLayout
        // does not stretch it across the row.
        Box box = new Box(BoxLayout.X_AXIS);
        box.add(new JLabel(frame.resources.getLabel("port")));
        box.add(Box.createRigidArea(new Dimension(margin, 0)));
        box.add(txtSnmpTrapServerPort);
        box.add(Box.createRigidArea(new Dimension(25, 0)));
        box.add(chkbSnmpTrapServerEnabled);
        box.add(Box.createGlue());
        group.add(box);
        // Second row of the group holds only glue.
        box = new Box(BoxLayout.X_AXIS);
        box.add(Box.createGlue());
        group.add(box);
        main.add(group);

        // Add everything to the xml server panel
        group = new JPanel();
        group.setLayout(new BoxLayout(group, BoxLayout.Y_AXIS));
        group.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), frame.resources.getTitle("xmlServer")));

        // *** add port controls to its panel
        txtXmlServerPort.setMaximumSize(txtXmlServerPort.getPreferredSize());
        box = new Box(BoxLayout.X_AXIS);
        box.add(new JLabel(frame.resources.getLabel("port")));
        box.add(Box.createRigidArea(new Dimension(margin, 0)));
        box.add(txtXmlServerPort);
        box.add(Box.createRigidArea(new Dimension(25, 0)));
        box.add(chkbXmlServerEnabled);
        box.add(Box.createGlue());
        group.add(box);
        box = new Box(BoxLayout.X_AXIS);
        box.add(Box.createGlue());
        group.add(box);
        main.add(group);
        // Notice that changes on this tab take effect only after a restart.
        main.add(new JLabel(frame.resources.getLabel("mustrestart")));
    }
    /**
     * Builds the startup tab with the ODV collection and minimized-mode checkboxes; init calls it
     * only for product types 2, 4 and 7.
     */
    void layoutStartupTabPanel() {
        int margin = 5;
        Box main = new Box(BoxLayout.Y_AXIS);
        tabPanel.add(main, frame.resources.getLabel("pnlStartup"));

        // Startup type panel (checkbox selects minimized mode at startup)
        JPanel group = new JPanel();
        group.setLayout(new BoxLayout(group, BoxLayout.Y_AXIS));
        Box box = new Box(BoxLayout.PAGE_AXIS);
        box.add(Box.createRigidArea(new Dimension(margin, 0)));
        // For types 4 and 7 the first checkbox is relabelled with the EPC data collection text,
        // but it still drives prefs.odvCollectionEnabled.
        if (ProductFrame.getProductType() == 4 || ProductFrame.getProductType() == 7) {
            chkbOdvCollectionEnabled.setText(frame.resources.getLabel("epcDataCollection"));
            chkbMiniMode.setText(frame.resources.getLabel("minimizedMode"));
        }
        box.add(chkbOdvCollectionEnabled);
        box.add(chkbMiniMode);
        box.add(Box.createGlue());
        group.add(box);
        main.add(group);

        main.add(Box.createGlue());
        main.add(new JLabel(frame.resources.getLabel("mustrestart")));
    }

    /**
     * Builds the USB tab around chkbUSBEnabled, replacing its constructor text with the localized
     * "usb" label; the blank labels pad the group vertically.
     */
    void layoutUSBTabPanel() {
        int margin = 5;
        Box main = new Box(BoxLayout.Y_AXIS);
        tabPanel.add(main, frame.resources.getTitle("usb"));

        JPanel group = new JPanel();
        group.setLayout(new BoxLayout(group, BoxLayout.Y_AXIS));
        Box box = new Box(BoxLayout.X_AXIS);
        box.add(Box.createRigidArea(new Dimension(margin, 0)));
        chkbUSBEnabled.setText(frame.resources.getLabel("usb"));

        box.add(chkbUSBEnabled);
        box.add(Box.createGlue());
        group.add(box);
        group.add(new JLabel(" "));
        group.add(new JLabel(" "));
        group.add(new JLabel(" "));

        main.add(group);

        main.add(Box.createGlue());
        main.add(new JLabel(frame.resources.getLabel("mustrestart")));
    }
    /**
     * Builds the language tab with a label and choiceLanguage; the vertical box added to the group
     * holds no children.
     */
    void layoutlanguageTabPanel() {
        Box main = new Box(BoxLayout.Y_AXIS);
        tabPanel.add(main, frame.resources.getTitle("languageTab"));

        JPanel group = new JPanel();
        Box box = new Box(BoxLayout.Y_AXIS);
        Box box1 = new Box(BoxLayout.X_AXIS);

        box1.add(new JLabel(frame.resources.getLabel("language")));

        // Capping the maximum size at the preferred size stops the box layout from stretching the
        // combo box.
        choiceLanguage.setMaximumSize(choiceLanguage.getPreferredSize());
        box1.add(choiceLanguage);

        group.add(box);
        group.add(box1);

        main.add(group);

        main.add(Box.createGlue());
        main.add(new JLabel(frame.resources.getLabel("mustrestart")));
    }

    /**
     * Builds the auto-id tab and, unlike the other tabs, loads its own values here rather than in
     * setPref.
     */
    void layoutODVTabPanel() {
        // init runs from the constructor before setPref, when the prefs field is still null, so
        // this local reads the preferences from ProductFrame directly; it shadows the field only
        // inside this method.
        ProductPreferences prefs = ProductFrame.getPreferences();

        Box main = new Box(BoxLayout.Y_AXIS);
        tabPanel.add(main, frame.resources.getLabel("autoid"));

        JPanel group = new JPanel(new GridLayout(0, 1, 6, 3));
        // Define data mining options
        Box box = new Box(BoxLayout.Y_AXIS);
        box.add(new JLabel(frame.resources.getLabel("dmTab")));
        box.add(new JLabel(frame.resources.getLabel("dmTabLegacy")));
        box.add(new JLabel(frame.resources.getLabel("dmTabDaily")));
        box.add(new JLabel("-- Instant: Data is written to the capture file and report file simultaneously"));
        box.add(new JLabel("-- Auto:     Auto report generator creates a data file based on frequency"));
        group.add(box);
        // Add dropdown to select data mining option
        Box box1 = new Box(BoxLayout.X_AXIS);
        choiceODV.setMaximumSize(choiceODV.getPreferredSize());
        // odvDMoption is used as a list index, so it must lie within the range of the dmChoice
        // array.
        choiceODV.setSelectedIndex(prefs.odvDMoption);
        box1.add(new JLabel(frame.resources.getLabel("dmTabSelect")));
        box1.add(choiceODV);
        group.add(box1);
        Box box2 = new Box(BoxLayout.Y_AXIS);
        removeHF.setSelected(prefs.isRemoveHF);
        disablePopups.setSelected(prefs.isDisablePopup);
        box2.add(removeHF);
        box2.add(disablePopups);
        group.add(box2);

        main.add(group);
        main.add(Box.createGlue());
        JLabel notice = new JLabel(frame.resources.getLabel("mustrestart"));
        notice.setAlignmentX(CENTER_ALIGNMENT);
        main.add(notice);
    }

    /**
     * Accepts the new hide-key index unless another key box already uses it, in which case the box
     * is set back to iHide. That reset fires another item event, which this check then accepts
     * because iHide matches none of the other three.
     */
    void checkHideSelection() {
        int iNewPoss = chooseHideKey.getSelectedIndex();

        // Example: with unhide at index 1, choosing index 1 for hide snaps the box back to its
        // former index and iHide is unchanged.
        if(iNewPoss == iUnhide || iNewPoss == iPrev || iNewPoss == iNext)
            chooseHideKey.setSelectedIndex(iHide);
        else
            iHide = iNewPoss;
    }

    /**
     * Same rule as checkHideSelection, applied to the unhide key against the other three indices.
     */
    void checkUnhideSelection() {
        int iNewPoss = chooseUnhideKey.getSelectedIndex();

        if(iNewPoss == iHide || iNewPoss == iPrev || iNewPoss == iNext)
            chooseUnhideKey.setSelectedIndex(iUnhide);
        else
            iUnhide = iNewPoss;
    }

    /**
     * Same rule applied to the previous key, rolling back to iPrev on a clash.
     */
    void checkPrevSelection() {
        int iNewPoss = choosePrevKey.getSelectedIndex();

        if(iNewPoss == iHide || iNewPoss == iUnhide || iNewPoss == iNext)
            choosePrevKey.setSelectedIndex(iPrev);
        else
            iPrev = iNewPoss;
    }

    /**
     * Same rule applied to the next key, rolling back to iNext on a clash.
     */
    void checkNextSelection() {
        int iNewPoss = chooseNextKey.getSelectedIndex();

        if(iNewPoss == iHide || iNewPoss == iPrev || iNewPoss == iUnhide)
            chooseNextKey.setSelectedIndex(iNext);
        else
            iNext = iNewPoss;
    }

    /**
     * Routes an item event to the check method for whichever key box sent it; events from other
     * sources are ignored.
     */
    void keyChoice_itemStateChanged(ItemEvent e) {
        Object o = e.getSource();

        if (o instanceof JComboBox) {
            JComboBox choice = (JComboBox)o;

            if (choice == chooseHideKey)
                checkHideSelection();
            else if (choice == chooseUnhideKey)
                checkUnhideSelection();
            else if (choice == choosePrevKey)
                checkPrevSelection();
            else if (choice == chooseNextKey)
                checkNextSelection();
        }
    }

    /**
     * Finds the list index of the unshifted key stored at prefs.menuKeys[iIndex] by a linear
     * search of keyNorm, e.g. ',' gives 26.
     */
    int getPoss(int iIndex) {
        int iPoss;

        // Only the unshifted character is matched; the shifted one in the next slot is rebuilt
        // from the index when getPref runs.
        for(iPoss = 0; iPoss < keyShift.length; iPoss++)
            if(prefs.menuKeys[iIndex] == keyNorm[iPoss])
                break;
        // A stored character that is not in the table falls back to index 0, the "A a" entry.
        if(iPoss >= keyShift.length)
            iPoss = 0;

        return iPoss;
    }

    /**
     * Loads every control from prefs and keeps the object for getPref; it must run before the
     * dialog is shown. The auto-id tab options are not touched here because layoutODVTabPanel
     * already set them.
     */
    public void setPref(ProductPreferences prefs) {
        ProductPrefDialog_keyChoose_itemAdapter keyAdapter = new ProductPrefDialog_keyChoose_itemAdapter(this);

        this.prefs = prefs;
        name.setText(prefs.pdbName);
        chkSwowSecurity.setSelected(prefs.showSecurityMsg);

        leaseTime.setIntValue(prefs.leaseTime);

        // Each shared index is set before its box is selected, so the check methods later compare
        // against the loaded keys.
        iHide = getPoss(0);
        chooseHideKey.setSelectedIndex(iHide);
        iUnhide = getPoss(2);
        chooseUnhideKey.setSelectedIndex(iUnhide);
        iPrev = getPoss(4);
        choosePrevKey.setSelectedIndex(iPrev);
        iNext = getPoss(6);
        chooseNextKey.setSelectedIndex(iNext);

        // Listeners are attached only after all four boxes are loaded, so none of the
        // setSelectedIndex calls above triggers the duplicate check against indices that still
        // hold their default of 0.
        chooseHideKey.addItemListener(keyAdapter);
        chooseUnhideKey.addItemListener(keyAdapter);
        chooseNextKey.addItemListener(keyAdapter);
        choosePrevKey.addItemListener(keyAdapter);

        // XML server preferences
        txtXmlServerPort.setText("  " + (prefs.xmlServerPort != 0 ? Integer.toString(prefs.xmlServerPort) : "8081"));
        // The port shown above has two leading spaces and is replaced by 8081 when the stored
        // value is 0; the SNMP port below follows the same pattern with 49160.
        chkbXmlServerEnabled.setSelected(prefs.xmlServerEnabled);

        // SNMP Trap server preferences
        txtSnmpTrapServerPort.setText("  " + (prefs.snmpTrapServerPort != 0 ? Integer.toString(prefs.snmpTrapServerPort) : "49160"));
        chkbSnmpTrapServerEnabled.setSelected(prefs.snmpTrapServerEnabled);

        // Startup preferences
        chkbOdvCollectionEnabled.setSelected(prefs.odvCollectionEnabled);
        chkbMiniMode.setSelected(prefs.miniModeEnabled);
        chkbUSBEnabled.setSelected(prefs.usbEnabled);

        choiceLanguage.setSelectedIndex(prefs.languageSelection);

        txtfMacroConfigFile.setText(prefs.macroConfigFile);

        // A missing print-module object is created here so the reads below and the writes in
        // getPref never meet a null pmProps.
        if (prefs.pmProps == null)
            prefs.pmProps = new PrintModuleProperties();
        txtfNetworkIpAddress.setText(prefs.pmProps.networkAddress);
        // The number is shown as plain text; getPref parses it back and keeps the old value if the
        // text is not a number.
        txtfMacroNetworkPort.setText("" + prefs.pmProps.networkPort);
        chkbUseSelDbPrinter.setSelected(prefs.pmProps.useDatabasePrinter);
        choiceBaudrate.setSelectedItem("" + prefs.pmProps.baudRate);
        choiceDataBits.setSelectedItem("" + prefs.pmProps.dataBits);
        // Stop-bit code 1 selects "1", code 3 selects "1.5", and any other code selects "2"; this
        // mirrors the mapping in getPref.
        if (prefs.pmProps.stopBits == 1)
            choiceStopBits.setSelectedItem("1");
        else
        if (prefs.pmProps.stopBits == 3)
            choiceStopBits.setSelectedItem("1.5");
        else
            choiceStopBits.setSelectedItem("2");
        // Parity codes 0 to 3 select their named entries and any other value selects "Space",
        // matching the fall-through in getPref.
        if (prefs.pmProps.parity == 0)
            choiceParity.setSelectedItem("None");
        else
        if (prefs.pmProps.parity == 1)
            choiceParity.setSelectedItem("Odd");
        else
        if (prefs.pmProps.parity == 2)
            choiceParity.setSelectedItem("Even");
        else
        if (prefs.pmProps.parity == 3)
            choiceParity.setSelectedItem("Mark");
        else
            choiceParity.setSelectedItem("Space");
        // Flow-control codes 0, 1, 2 and 4 select their entries and any other value, including 8,
        // selects "Xon/Off out".
        if (prefs.pmProps.flowContrl == 0)
            choiceFlowControl.setSelectedItem("None");
        else
        if (prefs.pmProps.flowContrl == 1)
            choiceFlowControl.setSelectedItem("Rts/Cts in");
        else
        if (prefs.pmProps.flowContrl == 2)
            choiceFlowControl.setSelectedItem("Rts/Cts out");
        else
        if (prefs.pmProps.flowContrl == 4)
            choiceFlowControl.setSelectedItem("Xon/Off in");
        else
            choiceFlowControl.setSelectedItem("Xon/Off out");

        // The port list must be filled before the saved port name can be selected in it.
        fillPrinterChoice();
        // If the saved name is not among the listed ports, the box keeps the first item that
        // filling selected.
        choicePrinterPort.setSelectedItem(prefs.pmProps.portName);
    }

    /**
     * Marks the dialog as accepted before hiding it, so isValid returns true to the caller that
     * opened it.
     */
    void okActionPerformed(ActionEvent e) {
        valid = true;
        this.setVisible(false);
    }

    /**
     * Shared handler for both browse buttons: the source decides the file filter (mcf for the
     * macro config file, pdb for the database) and which text field receives the chosen path.
     */
    void Browse_actionPerformed(Object source) {
        FileHandler filer = source == btnGetMacroCfgFile ? new FileHandler("mcf", frame.resources.getLabel("macroConfigFile")) : new FileHandler("pdb", frame.resources.getLabel("pdbfile"));

        filer.setFileSelectionMode(JFileChooser.FILES_ONLY);
        filer.setDialogTitle(frame.resources.getTitle("selectMacroFile"));
        if (filer.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File f = filer.getSelectedFile();
            if (f != null && f.exists()) {
                String fileName = f.getName();
                // The path is rebuilt as parent directory plus separator plus file name, giving
                // the full path of the chosen file.
                String fileDir = f.getParent() + File.separatorChar;

                if (source == btnGetMacroCfgFile)
                    txtfMacroConfigFile.setText(fileDir + fileName);
                else
                    name.setText(fileDir + fileName);
            }
        }
    }

    /**
     * Hides the dialog without setting the valid flag.
     */
    void Cancel_actionPerformed(ActionEvent e) {
        this.setVisible(false);
    }

    /**
     * Window-close handler; like Cancel it only hides the dialog.
     */
    void Close_actionPerformed(WindowEvent e) {
        this.setVisible(false);
    }

    /**
     * Fills in 9100 as the default network port; getPref parses this text like any typed value.
     */
    void btnDefaultMacroNetwerkPort_actionPerformed(ActionEvent e) {
        txtfMacroNetworkPort.setText("9100");
    }

    /**
     * Probes the ports again with a wait cursor shown, since opening each port can take up to 200
     * ms.
     */
    void btnRescan_actionPerformed(ActionEvent e) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Clearing the cache forces fillPrinterChoice to probe the hardware again instead of
        // reusing the old list.
        prefs.localPorts = null;
        // The box must be emptied first because fillPrinterChoice only appends items.
        choicePrinterPort.removeAllItems();
        fillPrinterChoice();
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Central action handler: OK and Cancel are recognised by action command, the other buttons by
     * event source; events that match neither are ignored.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        String cmd = e.getActionCommand();

        // The command string is checked first, so a button whose command is "ok" or "cancel" is
        // handled as OK or Cancel whatever its source.
        if (cmd.equals("ok"))
            okActionPerformed(e);
        else
        if (cmd.equals("cancel"))
            Cancel_actionPerformed(e);
        else
        if (source == btnDefaultMacroNetwerkPort)
            btnDefaultMacroNetwerkPort_actionPerformed(e);
        else
        if (source == btnRescan)
            btnRescan_actionPerformed(e);
        else
        if (source == browse || source == btnGetMacroCfgFile)
            Browse_actionPerformed(source);
    }
}
