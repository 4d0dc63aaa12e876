/*
 * Builds a tabbed Swing editor for one PrinterConfig and writes the edited values back into it.
 * The constructor only stores the printer, the names already in use and a bit mask. createTabs
 * then builds the tabs that the mask selects and copies the printer's current values into the
 * widgets. PrinterPropertiesDialog calls createTabs once and registers itself through
 * addDefaultListener. It passes each action to handleDefaultButton first, and on its ok command it
 * calls validateInput, which checks the entries, stores them in the printer and returns a code
 * that the dialog turns into an error message. Combo boxes map to settings by item position, so
 * the order of their items is part of what gets stored.
 */
package com.dalvivik.pma.event;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.ctrlport.ModemProperties;
import com.dalvivik.pma.ctrlport.PmaSerialSettings;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Panel for printer properties information
 */
public class PrinterPropertiesPanel {
    /**
     * Printer being edited. The build methods read it, and validateInput writes to it through its
     * setters, so the caller sees the changes through its own reference to the same object.
     */
    PrinterConfig   printer;
    /**
     * Bit mask of IDENTIFICATION_FLAG, INFORMATION_FLAG and SERIAL_FLAG. It is set once in the
     * constructor and read again by validateInput, so the checks there match the tabs that
     * createTabs built.
     */
    int             flags;
    /**
     * Names other printers already use, matched with contains and so with the elements' equals. It
     * may be null, in which case validateInput skips the duplicate check.
     */
    Vector          existingNames;
    /**
     * Supplies every label, title and string array in this panel, and also the error texts
     * PrinterPropertiesDialog reads through this field. Field initializers run in declaration
     * order, so it must stay declared above every field that calls it.
     */
    ResourceUiFactory   messages = new ResourceUiFactory ('e',"com.dalvivik.pma.resources.Device");
    /**
     * Name the printer had when the identification tab was built. validateInput compares against
     * it so that keeping the same name is not reported as a duplicate, and writes it back into the
     * name field when a duplicate is entered. It stays null when the identification tab is not
     * built.
     */
    String              originalName = null;
    JTabbedPane         tabs = new JTabbedPane ();
    JTabbedPane         connectionTabs = new JTabbedPane ();
    JTabbedPane         serialModemTabs = new JTabbedPane ();
    JPanel              identificationPanel = new JPanel (new GridBagLayout());
    JPanel              accessMethodPanel = new JPanel (new GridBagLayout());
    JPanel              securityPanel = new JPanel (new GridBagLayout());
    JPanel              networkPanel = new JPanel (new GridBagLayout());
    JPanel              containerPanel = new JPanel (new GridBagLayout());
    JPanel              serialPortPanel = new JPanel (new GridBagLayout());
    JPanel              modemControlPanel = new JPanel (new GridBagLayout());
    JPanel              dialMethodPanel = new JPanel (new GridLayout());
    JPanel              callBackPanel = new JPanel (new GridBagLayout());
    JScrollPane         scrollPane = new JScrollPane();
    /**
     * Fills the port field with the default port. Its events reach whatever listener
     * addDefaultListener registered, and that listener must hand them to handleDefaultButton for
     * anything to happen.
     */
    JButton             defaultButton = new JButton (messages.getText("default"));
    JTextField          nameField = new JTextField();
    JTextField          descriptionField = new JTextField();
    JTextField          ipAddressField = new JTextField();
    JTextField          portField = new JTextField();
    JTextField          callBackField = new JTextField();
    JTextField          phoneField = new JTextField();
    JTextField          timeoutField = new JTextField();
    JTextField          downloadDelayField = new JTextField();
    JPasswordField      userPasswordField = new JPasswordField();
    JPasswordField      supervisorPasswordField = new JPasswordField();
    JPasswordField      guestPasswordField = new JPasswordField();
    JPasswordField      rootPasswordField = new JPasswordField();
    JComboBox           portCombo = new JComboBox();
    JCheckBox           waitDialToneCheck = new JCheckBox (messages.getText("waitForDialTone"));
    JCheckBox           showStatusCheck = new JCheckBox (messages.getText("showDialStatus"));
    JCheckBox           callBackEnableCheck = new JCheckBox (messages.getText("enable"));
    JCheckBox           supervisorModeCheck = new JCheckBox (messages.getText("supervisorMode"));
    ButtonGroup         dialGroup = new ButtonGroup();
    JRadioButton        toneRadio = new JRadioButton (messages.getText("tone"));
    JRadioButton        pulseRadio = new JRadioButton (messages.getText("pulse"));
    JLabel              nameLabel = new JLabel (messages.getText("nameUnique"));
    JLabel              descriptionLabel = new JLabel (messages.getText("printerDescription"));
    JLabel              printerNoteLabel = new JLabel (messages.getText("onlyUsePrintable") + " " + messages.getText("forPrinter"));
    JLabel              passwordNoteLabel = new JLabel (messages.getText("onlyUsePrintable") + " " + messages.getText("forPassword"));
    JLabel              userPasswordLabel = new JLabel (messages.getText("userPassword"));
    JLabel              supervisorPasswordLabel = new JLabel (messages.getText("supervisorPassword"));
    JLabel              guestPasswordLabel = new JLabel (messages.getText("guestPassword"));
    JLabel              rootPasswordLabel = new JLabel (messages.getText("telnetRootPassword"));
    JLabel              ipAddressLabel = new JLabel (messages.getText("ipAddress"));
    JLabel              portLabel = new JLabel (messages.getText("portNumber"));
    JLabel              timeoutLabel = new JLabel (messages.getText("timeout"));
    JLabel              callBackLabel = new JLabel (messages.getText("callBackNumber"));
    JLabel              accessMethodLabel = new JLabel (messages.getText("accessMethod"));
    JLabel              downloadModeLabel = new JLabel (messages.getText("downloadMode"));
    JLabel              downloadTimeoutLabel = new JLabel (messages.getText("downloadTimeout"));
    JLabel              downloadDelayLabel = new JLabel (messages.getText("downloadInitialDelay"));
    JLabel              connectUsingLabel = new JLabel (messages.getText("connectUsing"));
    JLabel              baudrateLabel = new JLabel (messages.getText("baudrate"));
    JLabel              dataBitsLabel = new JLabel (messages.getText("dataBits"));
    JLabel              parityLabel = new JLabel (messages.getText("parity"));
    JLabel              stopBitsLabel = new JLabel (messages.getText("stopBits"));
    JLabel              phoneLabel = new JLabel (messages.getText("phoneNumber"));
    /**
     * Item positions in these option arrays are the values stored in the serial settings. For
     * example, choosing "8 Bits" stores byte size 1, and choosing "Odd" stores parity 2, so
     * reordering an array changes what gets saved.
     */
    private static final String []dataBitsOptions = { "7 Bits", "8 Bits" };
    JComboBox           dataBitsCombo = new JComboBox (dataBitsOptions);
    private static final String []parityOptions = { "None", "Even", "Odd" };
    JComboBox           parityCombo = new JComboBox (parityOptions);
    private static final String []stopBitsOptions = { "1 Bit", "2 Bits" };
    JComboBox           stopBitsCombo = new JComboBox (stopBitsOptions);
    private static final String []flowControlOptions = { "None", "Xon/Xoff", "Dtr/Cts" };
    /**
     * Bits of the flags mask. Bit 1 adds the identification tab and turns on the name checks, bit
     * 2 adds the information tab, and bit 4 suppresses the serial and modem tabs unless the
     * printer's serialLevel is above 1. For flags 3 the identification and information tabs are
     * built, and because bit 4 is clear the serial tab is built too.
     */
    private static final int    IDENTIFICATION_FLAG = 1;
    private static final int    INFORMATION_FLAG = 2;
    private static final int    SERIAL_FLAG = 4;
    /**
     * Dial method codes; they equal the values getModemProperties writes, 0 when tone is selected
     * and 1 for pulse.
     */
    public static final int        DIAL_METHOD_TONE = 0;
    public static final int        FLOW_CONTROL_DTR_CTS = 3;
    public static final int        PORT_COUNT = 3;
    public static final int        FLOW_CONTROL_NONE = 0;
    public static final int        DIAL_METHOD_PULSE = 1;
    public static final int        FLOW_CONTROL_XON_XOFF = 2;
    public static final int        SERIAL_TAB_INDEX = 3;
    public static final int        CONNECTION_TAB_INDEX = 4;
    JComboBox           flowControlCombo = new JComboBox (flowControlOptions);
    JComboBox           flowControlCombo2 = new JComboBox (flowControlOptions);
    JComboBox           baudrateCombo = new JComboBox (messages.getStringArray("serialSpeed"));
    JComboBox           bootMethodCombo = new JComboBox ();
    JComboBox			watchdogCombo = new JComboBox (messages.getStringArray("watchdog"));
    JComboBox			downloadMethodCombo = new JComboBox (messages.getStringArray("downloadMethod"));
    /**
     * Access method names for bootMethodCombo, filled by two methods: buildConnectionTab adds
     * entry 0, then buildSerialTab adds entries 1 onward. The combo index equals the array index
     * only when both run in that order.
     */
    String []           accessMethods = messages.getStringArray("accessMethod");
            
    /**
	 * Constructor for base panel
	 */
    public PrinterPropertiesPanel (PrinterConfig printer, Vector existingNames, int flags) {
        // Only stores the arguments and fills no widget. createTabs must run before validateInput,
        // because validateInput reads the widgets it fills.
        this.printer = printer;
        this.existingNames = existingNames;
        this.flags = flags;
    }
    
    /**
     * Add default listener so panel and button can be updated
	 * @param listener 	Object that will handle the event
	 */
    public void addDefaultListener (ActionListener listener) {
        // The dialog registers itself here so that a press on the default button reaches its
        // actionPerformed, which then calls handleDefaultButton.
        defaultButton.addActionListener (listener);
    }
    
    /**
	 * Method that handles event and updates the display. If panel held the event, then return true.
	 * @param event	Event to check against
	 * @return True if used
	 */
    public boolean handleDefaultButton (ActionEvent event) {
        // Matches on the event source, so events from any other component return false and the
        // caller handles them. On a match only the port field text changes to 3001; nothing
        // reaches the printer until validateInput runs.
        if (event.getSource() == defaultButton) {
            portField.setText ("3001");
            return true;
        }
        return false;
    }
    
    /**
	 * Method that builds the Identification panel
	 */
    private void buildIdentificationTab () throws Exception {
        identificationPanel.add (nameLabel, new GridBagConstraintsCreator (0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 0, 0));
        identificationPanel.add (nameField, new GridBagConstraintsCreator (1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
            new Insets (11, 12, 0, 12), 0, 6));
        identificationPanel.add (descriptionLabel, new GridBagConstraintsCreator (0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
            new Insets (11, 12, 6, 0), 0, 0));
        identificationPanel.add (descriptionField, new GridBagConstraintsCreator (1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
            new Insets (11, 12, 0, 12), 0, 6));
        identificationPanel.add (printerNoteLabel, new GridBagConstraintsCreator (0, 3, 2, 1, 0.0, 1.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, 
            new Insets (11, 12, 11, 12), 0, 0));
        // Added first when its flag is set, so index 0 of the outer pane is identification only in
        // that case.
        tabs.add (identificationPanel, messages.getTitle("identificationTab"));
        // Captures the name before the user can edit it; validateInput relies on this value both
        // for the duplicate check and for restoring the field.
        originalName = printer.getPrinterName();
        nameField.setText (originalName);
        descriptionField.setText (printer.getDescription());
    }

    /**
	 * Method that builds the Security panel
	 */
    private void buildSecurityTab () throws Exception {
        supervisorModeCheck.setSelected (false);
        securityPanel.add (userPasswordLabel, new GridBagConstraintsCreator (0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 0, 0));
        securityPanel.add (userPasswordField, new GridBagConstraintsCreator (1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 125, 6));
        securityPanel.add (supervisorPasswordLabel, new GridBagConstraintsCreator (0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 0, 0));
        securityPanel.add (supervisorPasswordField, new GridBagConstraintsCreator (1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 125, 6));
        securityPanel.add (guestPasswordLabel, new GridBagConstraintsCreator (0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 0, 0));
        securityPanel.add (guestPasswordField, new GridBagConstraintsCreator (1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 125, 6));
        securityPanel.add (rootPasswordLabel, new GridBagConstraintsCreator (0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 0, 0));
        securityPanel.add (rootPasswordField, new GridBagConstraintsCreator (1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 125, 6));
        securityPanel.add (supervisorModeCheck, new GridBagConstraintsCreator (2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 0, 0));
        securityPanel.add (passwordNoteLabel, new GridBagConstraintsCreator (0, 4, 2, 1, 0.0, 1.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, 
            new Insets (11, 12, 11, 12), 0, 0));
        tabs.add (securityPanel, messages.getTitle("securityTab"));
        // trim() is called on each password getter's result, so every getter must return non-null
        // here. The fields show trimmed text, so saving writes the trimmed passwords back.
        userPasswordField.setText (printer.getUserPassword().trim ());
        // The supervisor field shows, and validateInput saves, the printer's root password; the
        // telnet root password has its own field below.
        supervisorPasswordField.setText (printer.getRootPassword().trim ());
        guestPasswordField.setText (printer.getGuestPassword().trim ());
        rootPasswordField.setText (printer.getTelnetRootPassword().trim ());
        // Replaces the false set at the start of this method with the printer's own flag.
        supervisorModeCheck.setSelected (printer.isRootPasswordEnabled());
    }

    /**
	 * Method that builds the Serial panel
	 */
    private void buildSerialTab () throws Exception {
        serialPortPanel.add (connectUsingLabel, new GridBagConstraintsCreator (0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 0, 0));
        serialPortPanel.add (portCombo, new GridBagConstraintsCreator (1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
            new Insets (11, 12, 0, 260), 0, 0));
        serialPortPanel.add (baudrateLabel, new GridBagConstraintsCreator (0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 0, 0));
        serialPortPanel.add (baudrateCombo, new GridBagConstraintsCreator (1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
            new Insets (11, 12, 0, 260), 0, 0));
        serialPortPanel.add (dataBitsLabel, new GridBagConstraintsCreator (0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 0, 0));
        serialPortPanel.add (dataBitsCombo, new GridBagConstraintsCreator (1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
            new Insets (11, 12, 0, 260), 0, 0));
        serialPortPanel.add (parityLabel, new GridBagConstraintsCreator (0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 0, 0));
        serialPortPanel.add (parityCombo, new GridBagConstraintsCreator (1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
            new Insets (11, 12, 0, 260), 0, 0));
        serialPortPanel.add (stopBitsLabel, new GridBagConstraintsCreator (0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, 
            new Insets (11, 12, 11, 0), 0, 0));
        serialPortPanel.add (stopBitsCombo, new GridBagConstraintsCreator (1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
            new Insets (11, 12, 11, 260), 0, 0));
        // The os.name property decides the port list. A value starting with "win" in any letter
        // case gets COM 1 to COM 20; any other value gets PORT A to PORT D.
        String os = System.getProperty ("os.name");
        if (os.toLowerCase().startsWith ("win")) {
                    // Set up COM combo box
                    portCombo.addItem ("COM 1");
                    portCombo.addItem ("COM 2");
                    portCombo.addItem ("COM 3");
                    portCombo.addItem ("COM 4");
                    portCombo.addItem ("COM 5");
                    portCombo.addItem ("COM 6");
                    portCombo.addItem ("COM 7");
                    portCombo.addItem ("COM 8");
                    portCombo.addItem ("COM 9");
                    portCombo.addItem ("COM 10");
                    portCombo.addItem ("COM 11");
                    portCombo.addItem ("COM 12");
                    portCombo.addItem ("COM 13");
                    portCombo.addItem ("COM 14");
                    portCombo.addItem ("COM 15");
                    portCombo.addItem ("COM 16");
                    portCombo.addItem ("COM 17");
                    portCombo.addItem ("COM 18");
                    portCombo.addItem ("COM 19");
                    portCombo.addItem ("COM 20");
        } else {
                    portCombo.addItem ("PORT A");
                    portCombo.addItem ("PORT B");
                    portCombo.addItem ("PORT C");
                    portCombo.addItem ("PORT D");
        }
        // Adds access methods 1 onward after entry 0, which buildConnectionTab adds before calling
        // this method. This keeps each bootMethodCombo position equal to its accessMethods index.
        for (int i = 1; i < accessMethods.length; i ++)
            bootMethodCombo.addItem (accessMethods[i]);
        // Must run after the port items are added, because JComboBox.setSelectedIndex throws
        // IllegalArgumentException for an index at or past the item count. A stored port of 0
        // selects COM 1 on Windows and PORT A elsewhere.
        setSerialSettings (printer.serialSettings);
        
        modemControlPanel.add (phoneLabel, new GridBagConstraintsCreator (0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 0, 0));
        modemControlPanel.add (phoneField, new GridBagConstraintsCreator (1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 12), 100, 6));
        modemControlPanel.add (waitDialToneCheck, new GridBagConstraintsCreator (1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
            new Insets (11, 12, 0, 0), 0, 0));
        modemControlPanel.add (showStatusCheck, new GridBagConstraintsCreator (1, 3, 1, 1, 0.0, 0.9, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
            new Insets (0, 12, 0, 0), 0, 0));
        modemControlPanel.add (dialMethodPanel, new GridBagConstraintsCreator (0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH, 
            new Insets (11, 12, 11, 0), 0, 0));
        modemControlPanel.add (callBackPanel, new GridBagConstraintsCreator (1, 4, 1, 1, 0.0, 1.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH, 
            new Insets (11, 12, 11, 12), 0, 0));
        dialMethodPanel.setBorder (new TitledBorder (new EtchedBorder(EtchedBorder.LOWERED), messages.getTitle("dialMethod")));
        dialMethodPanel.add (toneRadio, null);
        dialMethodPanel.add (pulseRadio, null);
        ((GridLayout) dialMethodPanel.getLayout()).setHgap (5);
        // Tone is the default. The radios are grouped before setModemProperties runs, so selecting
        // pulse there clears tone.
        toneRadio.setSelected (true);
        dialGroup.add (toneRadio);
        dialGroup.add (pulseRadio);
        callBackPanel.setBorder (new TitledBorder (new EtchedBorder(EtchedBorder.LOWERED), messages.getTitle("callBack")));
        callBackPanel.add (callBackLabel, new GridBagConstraintsCreator (0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
            new Insets (0, 12, 0, 0), 0, 0));
        callBackPanel.add (callBackField, new GridBagConstraintsCreator (1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
            new Insets (0, 12, 0, 0), 100, 6));
        callBackPanel.add (callBackEnableCheck, new GridBagConstraintsCreator (2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
            new Insets (0, 12, 0, 12), 0, 0));
        // Loads the modem values only after the radio group exists; the widgets it sets are the
        // ones getModemProperties later reads back.
        setModemProperties (printer.modemProperties);
        // The serial and modem pane is added after the access method and network tabs, so it sits
        // at index 2 of connectionTabs.
        connectionTabs.add (serialModemTabs, messages.getTitle("serialModemTab"));
        serialModemTabs.add (serialPortPanel, messages.getTitle("serialPortTab"));
        serialModemTabs.add (modemControlPanel, messages.getTitle("modemControlTab"));
        // Opens the nested pane on its second tab, modem control, rather than on the serial port
        // tab.
        serialModemTabs.setSelectedIndex (1);
    }

    /**
	 * Method that builds the access method and network panels
	 */
    private void buildConnectionTab () throws Exception {
        // Entry 0 is added first so it lands at position 0. The other access methods are added
        // only if buildSerialTab runs further down.
        bootMethodCombo.addItem (accessMethods[0]);
        accessMethodPanel.add (accessMethodLabel, new GridBagConstraintsCreator (0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 0, 0));
        accessMethodPanel.add (bootMethodCombo, new GridBagConstraintsCreator (1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 0, 0));
        accessMethodPanel.add (downloadModeLabel, new GridBagConstraintsCreator (0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 0, 0));
        accessMethodPanel.add (downloadMethodCombo, new GridBagConstraintsCreator (1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 0, 0));
        accessMethodPanel.add (downloadTimeoutLabel, new GridBagConstraintsCreator (0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 0, 0));
        accessMethodPanel.add (watchdogCombo, new GridBagConstraintsCreator (1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 0, 0));
        accessMethodPanel.add (downloadDelayLabel, new GridBagConstraintsCreator (0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 0, 0));
        accessMethodPanel.add (downloadDelayField, new GridBagConstraintsCreator (1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 50, 6));
        connectionTabs.add (accessMethodPanel, messages.getTitle("accessMethodTab"));
        // Download mode and download timeout are stored as item positions in resource arrays. The
        // printer's values must be below each array's length, or setSelectedIndex throws.
        downloadMethodCombo.setSelectedIndex(printer.getDownloadMode());
        watchdogCombo.setSelectedIndex(printer.getDownloadTimeout());
        // The session timeout is shown in the download delay field, and validateInput reads it
        // back through getDownloadTimeout into setSessionTimeout.
        downloadDelayField.setText (Integer.toString (printer.getSessionTimeout()));

        networkPanel.add (ipAddressLabel, new GridBagConstraintsCreator (0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 0, 0));
        networkPanel.add (ipAddressField, new GridBagConstraintsCreator (1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
            new Insets (11, 12, 0, 12), 0, 6));
        networkPanel.add (portLabel, new GridBagConstraintsCreator (0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 0, 0));
        networkPanel.add (portField, new GridBagConstraintsCreator (1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 50, 6));
        networkPanel.add (defaultButton, new GridBagConstraintsCreator (2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 0, 0));
        networkPanel.add (timeoutLabel, new GridBagConstraintsCreator (0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 0, 0));
        networkPanel.add (timeoutField, new GridBagConstraintsCreator (1, 2, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
            new Insets (11, 12, 0, 0), 50, 6));
        connectionTabs.add (networkPanel, messages.getTitle("networkTab"));
        ipAddressField.setText (printer.getIpAddress());
        // Shown as decimal text. getPortNumber parses it back and turns non-numeric input into 0.
        portField.setText (Integer.toString (printer.getTcpPort()));
        timeoutField.setText (Integer.toString (printer.getTimeOut()));
        // The serial tab is built when SERIAL_FLAG is clear or serialLevel is above 1. For
        // example, flags 4 with serialLevel 1 skips it, while flags 4 with serialLevel 2 builds
        // it.
        if (((flags & SERIAL_FLAG) == 0) || (printer.serialLevel > 1))
            buildSerialTab ();
        // Must follow the serial step, which adds access methods 1 onward. Without that tab the
        // combo holds only entry 0, so any other access method index makes setSelectedIndex throw
        // IllegalArgumentException, which the dialog's populate catches and prints.
        bootMethodCombo.setSelectedIndex(printer.getAccessMethod());
        // Index 1 of connectionTabs is the network tab, which was added after the access method
        // tab.
        connectionTabs.setSelectedIndex (1);
        tabs.add (connectionTabs, messages.getTitle("connectionsTab"));
    }

    /**
	 * Method that builds the information panel
	 */
    private void buildInformationTab () throws Exception {
        // Six read-only lines, each a localized label, a colon and a raw printer field. String
        // concatenation turns a null field into the text "null".
        JList informationList = new JList (new DefaultListModel());
        tabs.add (new JScrollPane (informationList), messages.getTitle("informationTab"));
        DefaultListModel model = (DefaultListModel) informationList.getModel ();
        model.removeAllElements ();
        model.addElement (messages.getText("hardwareAddressInfo") + ": " + printer.macAddress);
        model.addElement (messages.getText("maskInfo") + ": " + printer.subnetMask);
        model.addElement (messages.getText("gatewayInfo") + ": " + printer.gateway);
        model.addElement (messages.getText("printServerNameInfo") + ": " + printer.hostname);
        model.addElement (messages.getText("locationInfo") + ": " + printer.location);
        model.addElement (messages.getText("serialNumberInfo") + ": " + printer.serialNumber);
    }

    /**
	 * Method that creates the panel show for the printer properties
	 */
    public JTabbedPane createTabs () throws Exception  {
        // Tabs are appended in call order: identification if flagged, then security, connections,
        // and information if flagged. With flags 0 only security and connections appear, and
        // security sits at index 0.
        if ((flags & IDENTIFICATION_FLAG) > 0)
            buildIdentificationTab ();
        buildSecurityTab ();
        buildConnectionTab ();
        if ((flags & INFORMATION_FLAG) > 0)
            buildInformationTab ();
        // Selects whichever tab was added first.
        tabs.setSelectedIndex (0);
        return tabs;
    }

    /**
	 * Method that gets the port number
	 * @return Port number
	 */
    private int getPortNumber () {
        int result;
        try {
            // Empty text, spaces or any non-digit other than a leading sign throw
            // NumberFormatException and yield 0. "3001" yields 3001, and no range check is
            // applied, so a negative number passes through.
            result = Integer.valueOf (portField.getText());
        }
        catch (NumberFormatException exception) {
            result = 0;
        }
        return result;
    }

    /**
	 * Method that gets the timeout value
	 * @return Timeout value
	 */
    private int getTimeout () {
        int result;
        try {
            result = Integer.valueOf (timeoutField.getText());
            // Clamps the result to 5..300: "2" gives 5, "500" gives 300, and "30" stays 30.
            if (result < 5) result = 5;
            else if (result > 300) result = 300;
        }
        catch (NumberFormatException exception) {
            // Unparseable text, such as an empty field, falls back to the lower bound of 5.
            result = 5;
        }
        return result;
    }

    /**
	 * Method that gets the download initial delay value
	 * @return Download initial delay value
	 */
    private int getDownloadTimeout () {
        int result;
        try {
            // Reads the download delay field, which buildConnectionTab filled from the printer's
            // session timeout.
            result = Integer.valueOf (downloadDelayField.getText());
        }
        catch (NumberFormatException exception) {
            // Unparseable text gives 60. Parsed values are returned without clamping, unlike in
            // getTimeout.
            result = 60;
        }
        return result;
    }

    /**
	 * Method that sets the serial settings
	 * @param serialSettings Settings to be set
	 */
    private void setSerialSettings (PmaSerialSettings serialSettings) {
        // Each setting is an item position, so every value must be below its combo's item count.
        // The port must be 0..19 on Windows and 0..3 elsewhere, or an IllegalArgumentException is
        // thrown.
        portCombo.setSelectedIndex (serialSettings.getPortNum());
        baudrateCombo.setSelectedIndex (serialSettings.getBaudRate());
        dataBitsCombo.setSelectedIndex (serialSettings.getByteSize());
        parityCombo.setSelectedIndex (serialSettings.getParity());
        stopBitsCombo.setSelectedIndex (serialSettings.getStopBits());
    }

    /**
	 * Method that gets the serial settings 
	 * @return Serial Settings
	 */
    private PmaSerialSettings getSerialSettings () {
        // Builds a new settings object from the combos' positions, the reverse of
        // setSerialSettings. getSelectedIndex returns -1 for a combo with nothing selected.
        PmaSerialSettings serialSettings = new PmaSerialSettings();
        serialSettings.setPortNum (portCombo.getSelectedIndex());
        serialSettings.setBaudRate (baudrateCombo.getSelectedIndex());
        serialSettings.setByteSize (dataBitsCombo.getSelectedIndex());
        serialSettings.setParity (parityCombo.getSelectedIndex());
        serialSettings.setStopBits (stopBitsCombo.getSelectedIndex());
        return serialSettings;
    }

    /**
	 * Method that gets the modem properties
	 * @return Modem Properties
	 */
    private ModemProperties getModemProperties () {
        // Creates a fresh ModemProperties from the modem tab widgets. Flow control is read from
        // flowControlCombo2, the same combo setModemProperties fills.
        ModemProperties modemProperties = new ModemProperties();
        modemProperties.setWaitForDialTone (waitDialToneCheck.isSelected());
        modemProperties.setFlowControl (flowControlCombo2.getSelectedIndex());
        modemProperties.setShowStatus (showStatusCheck.isSelected());
        modemProperties.setPhoneNumber (phoneField.getText());
        modemProperties.setCallBackNumber (callBackField.getText());
        modemProperties.setEnableCallBack (callBackEnableCheck.isSelected());
        modemProperties.setDialMethod (toneRadio.isSelected () ? 0 : 1);
        return modemProperties;
    }

    /**
	 * Method that sets the modem properties
	 * @param modemProperties Properties to be set
	 */
    private void setModemProperties (ModemProperties modemProperties) {
        waitDialToneCheck.setSelected (modemProperties.getWaitForDialTone());
        flowControlCombo2.setSelectedIndex (modemProperties.getFlowControl());
        showStatusCheck.setSelected (modemProperties.getShowStatus());
        phoneField.setText (modemProperties.getPhoneNumber());
        callBackField.setText (modemProperties.getCallBackNumber());
        callBackEnableCheck.setSelected (modemProperties.getEnableCallBack());
        // Only code 0 selects tone; any other code, not just 1, selects pulse.
        if (modemProperties.getDialMethod() == 0)
            toneRadio.setSelected (true);
        else
            pulseRadio.setSelected (true);
    }
    
    /**
     * Checks the entered values and stores them in the printer.
     * @return 0 if stored, 1 name in use, 2 invalid name, 3 invalid description, 4 invalid IP address
     */
    public int validateInput () {
        // Name and description are checked and stored only when the identification bit is set;
        // otherwise the printer keeps its own values.
        if ((flags & IDENTIFICATION_FLAG) > 0) {
            String name = nameField.getText ();
            String desc = descriptionField.getText ();
            // A duplicate is reported only when the name differs from originalName and also
            // appears in existingNames; the field is then reset to the old name. For example,
            // renaming "A" to "B" with "B" in the list returns 1, while keeping "A" passes this
            // check.
            if (!name.equals (originalName) && (existingNames != null) && existingNames.contains (name)) {
                nameField.setText (originalName);
                return 1;
            }
            // Characters from 32 to 127 inclusive pass; a tab (9) or é (233) returns 2. An empty
            // name passes this loop.
            for (int i = 0; i < name.length(); i++)
                if ((name.charAt(i) < 32) || (name.charAt(i) > 127))
                    return 2;
            // Same character range for the description, which returns 3. Name errors are checked
            // and reported first.
            for (int i = 0; i < desc.length(); i++)
                if ((desc.charAt(i) < 32) || (desc.charAt(i) > 127))
                    return 3;
            printer.setPrinterName (nameField.getText());
            printer.setDescription (descriptionField.getText());
        }
        // From here on, values are written before the address check. Passwords, access method,
        // download timeout and session timeout are already stored in the printer when 4 is
        // returned.
        printer.setUserPassword (new String (userPasswordField.getPassword()));
        printer.setRootPassword (new String (supervisorPasswordField.getPassword()));
        printer.setGuestPassword (new String (guestPasswordField.getPassword()));
        printer.setTelnetRootPassword (new String (rootPasswordField.getPassword()));
        printer.setRootPasswordEnabled (supervisorModeCheck.isSelected ());
        // Stores the combo position, which equals the accessMethods index because of the order in
        // which the combo was filled.
        printer.setAccessMethod (bootMethodCombo.getSelectedIndex ());
        printer.setDownloadTimeout(watchdogCombo.getSelectedIndex ());
        printer.setSessionTimeout(getDownloadTimeout ());
        // Checking the address text is left to PpmUtils. A rejected address returns 4, and the
        // dialog stays open.
        if (!PpmUtils.checkInternetAddress (ipAddressField.getText ()))
            return 4;
        printer.setIpAddress (ipAddressField.getText ());
        printer.setTcpPort (getPortNumber ());
        // Stores the clamped value, so the printer gets a timeout within 5..300 whatever text was
        // typed.
        printer.setTimeOut (getTimeout ());
        // The byte cast keeps the low 8 bits, so a position is stored unchanged only up to 127.
        printer.setDownloadMode((byte) downloadMethodCombo.getSelectedIndex());
        // New settings and modem objects, built from the current widget state, replace the
        // printer's existing ones.
        printer.setSerialSettings (getSerialSettings ());
        printer.setModemProperties (getModemProperties ());
        // Runs only on the success path, after every value has been stored.
        printer.loadWirelessConfig ();
        printer.loadKerberosConfig();
        // 0 tells the dialog to set its valid flag and hide itself.
        return 0;
    }
}
