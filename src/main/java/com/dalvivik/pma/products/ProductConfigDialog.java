/*
 * Edits a ProductPreferences object through a tabbed Swing dialog. loadPreferences copies stored
 * values into the widgets, the user edits them, and collectPreferences writes the widget state
 * back into that same object and returns it. Which tabs exist depends on
 * ProductFrame.getProductType(): the database and servers tabs are always built, the config editor
 * tab is skipped for type 5, the startup tab appears for types 2 to 4, and the macro settings tabs
 * with port, network and serial settings appear only for type 1. Four combo boxes pick menu keys
 * from parallel label and character tables, and item handlers keep the four choices distinct.
 * loadPreferences must run before collectPreferences or rescanPorts, since both read the
 * preferences field it sets.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.SpinBox;
import com.dalvivik.pma.components.PrintModuleProperties;
import com.dalvivik.pma.gui.ButtonDialog;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.util.FileChooserDialog;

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
 * The valid flag that onOk sets and isValid returns is not declared in this class, so it comes
 * from ButtonDialog; the ok and cancel action commands are routed through actionPerformed at the
 * end of the class.
 */
public class ProductConfigDialog extends ButtonDialog {
	
	ProductFrame application;
	JTabbedPane tabbedPane = new JTabbedPane();
	
	JPanel gridPanel = new JPanel(new GridLayout());
	
	JPanel databasePanel = new JPanel(new GridBagLayout());
	JPanel configEditorPanel = new JPanel(new GridBagLayout());
	/**
	 * All four key combos share the static keyLabels table, so a combo's selected index is also an
	 * index into upperKeyChars and lowerKeyChars. This instance initializer can use keyLabels even
	 * though it is declared later, because static fields are initialized when the class loads,
	 * before any instance exists.
	 */
	JComboBox hideKeyCombo = new JComboBox(keyLabels);
	JComboBox unhideKeyCombo = new JComboBox(keyLabels);
	JComboBox decKeyCombo = new JComboBox(keyLabels);
	JComboBox incKeyCombo = new JComboBox(keyLabels);
	SpinBox leaseTimeField = new SpinBox(3, 3, 300);
	JPanel editorKeysPanel = new JPanel(new GridBagLayout());
	JPanel securityPanel = new JPanel(new GridBagLayout());
	/**
	 * buildContent selects this box, but loadPreferences then overwrites it with the stored
	 * showSecurityMsg.
	 */
	JCheckBox showSecurityCheck = new JCheckBox(ProductFrame.resources.getString("showProtection"));
	
    JTextField databaseFileField = new JTextField();
	JLabel databaseFileLabel = new JLabel(ProductFrame.resources.getString("databaseFileName"));
	JLabel hideKeyLabel = new JLabel(ProductFrame.resources.getString("hideKey"));
	JLabel unhideKeyLabel = new JLabel(ProductFrame.resources.getString("unhideKey"));
	JLabel decKeyLabel = new JLabel(ProductFrame.resources.getString("decKey"));
	JLabel incKeyLabel = new JLabel(ProductFrame.resources.getString("incKey"));
	JLabel leaseTimeLabel = new JLabel(ProductFrame.resources.getString("leaseTime") + ":");
	
	JTabbedPane macroTabs = new JTabbedPane();
	JPanel serialPanel = new JPanel(new GridBagLayout());
	JPanel emptyPanel = new JPanel(new GridBagLayout());
	JPanel networkPanel = new JPanel(new GridBagLayout());
	JPanel generalPanel = new JPanel(new GridBagLayout());
	
	JLabel printerPortLabel = new JLabel(ProductFrame.resources.getString("printerPort"));
	JLabel macroConfigLabel = new JLabel(ProductFrame.resources.getString("macroConfigFile") + ":");
	JLabel parityLabel = new JLabel(ProductFrame.resources.getString("parity"));
	JLabel stopBitsLabel = new JLabel(ProductFrame.resources.getString("stopBits"));
	JLabel dataBitsLabel = new JLabel(ProductFrame.resources.getString("dataBits"));
	JLabel baudRateLabel = new JLabel(ProductFrame.resources.getString("baudrate"));
	JLabel ipAddressLabel = new JLabel(ProductFrame.resources.getString("ipAddress"));
    JLabel portLabel = new JLabel(ProductFrame.resources.getString("port"));
    JLabel flowControlLabel = new JLabel(ProductFrame.resources.getString("flowControl"));
    JButton browseDatabaseButton = new JButton(ProductFrame.resources.getString("browse"));
    JButton defaultButton2 = new JButton(ProductFrame.resources.getString("default"));
    JButton browseMacroButton = new JButton(ProductFrame.resources.getString("browse"));
    JButton rescanButton = new JButton(ProductFrame.resources.getString("rescan"));

    JCheckBox useSelectedPrinterCheck = new JCheckBox(ProductFrame.resources.getString("useSelectedPrinter"));
    JTextField networkAddressField = new JTextField();
    JTextField networkPortField = new JTextField();
    JTextField macroConfigField = new JTextField();
	/**
	 * collectPreferences parses the selected entry straight to an Integer, so every entry must
	 * stay a plain decimal number.
	 */
	private static final String[] baudRateChoices = new String[]
	 {
        "600",
        "1200",
        "2400",
        "4800",
        "9600",
        "19200",
        "38400",
        "57600",
        "115200"
     };
    
    /**
     * Parsed to an Integer by collectPreferences in the same way as the baud rates.
     */
    private static final String[] dataBitsChoices = new String[]
     {
         "5",
         "6",
         "7",
         "8",
     };
    
    /**
     * Stored as codes rather than positions: "1" is code 1, "1.5" is code 3 and "2" is code 2.
     * loadPreferences maps the codes back, and any code other than 1 or 3 loads as "2".
     */
    private static final String[] stopBitsChoices = new String[]
     {
        "1",
        "1.5",
        "2",
     };
    
    /**
     * Each label's position equals its stored parity code, from None as 0 to Space as 4. Both
     * loadPreferences and collectPreferences match on these exact strings, so renaming a label
     * breaks both mappings.
     */
    private static final String[] parityChoices = new String[]
    {
      "None",
      "Odd",
      "Even",
      "Mark",
      "Space",
    };
    
    /**
     * Stored as the codes 0, 1, 2, 4 and 8, not as positions. For example, "Xon/Off in" sits at
     * position 3 but is saved as 4. When loading, any code other than 0, 1, 2 or 4 shows as
     * "Xon/Off out".
     */
    private static final String[] flowControlChoices = new String[]
     {      
       "None",
       "Rts/Cts in",
       "Rts/Cts out",
       "Xon/Off in",
       "Xon/Off out",
     };
    
    /**
     * A combo built from an array starts on its first entry. Because these combos are not
     * editable, setSelectedItem with a value that is not in the list leaves the current selection
     * unchanged.
     */
    JComboBox baudRateCombo = new JComboBox(baudRateChoices);
	JComboBox dataBitsCombo = new JComboBox(dataBitsChoices);
    JComboBox stopBitsCombo = new JComboBox(stopBitsChoices);
    JComboBox parityCombo = new JComboBox(parityChoices);
    JComboBox flowControlCombo = new JComboBox(flowControlChoices);

    
    // Servers tab stuff
    JTextField httpPortField = new JTextField();
    /**
     * Each service has a port field and an enabled check. They are loaded and collected for every
     * product type, because the servers tab is always built.
     */
    JCheckBox httpEnabledCheck = new JCheckBox(ProductFrame.resources.getString("serviceEnabled"), false);
    JTextField xmlPortField = new JTextField();
    JCheckBox xmlEnabledCheck = new JCheckBox(ProductFrame.resources.getString("serviceEnabled"), false);
    JTextField snmpPortField = new JTextField();
    JCheckBox snmpEnabledCheck = new JCheckBox(ProductFrame.resources.getString("serviceEnabled"), false);
    
    // Startup tab stuff
    JCheckBox odvCollectionCheck = new JCheckBox(ProductFrame.resources.getString("startOdvCollection"), false);
    
    /**
     * Set by loadPreferences and updated in place by collectPreferences, so the caller's own
     * object is changed as well as returned. The field stays null until loadPreferences runs.
     */
    ProductPreferences preferences = null;
	/**
	 * These hold the last accepted combo index for each menu-key action. Each change handler
	 * compares a new selection against the other three and falls back to its stored value on a
	 * clash.
	 */
	int hideKeyIndex;
	int unhideKeyIndex;
	int decKeyIndex;
	int incKeyIndex;

	/**
	 * Each label shows the shifted and unshifted character of one key. All 35 entries must stay in
	 * the same order as upperKeyChars and lowerKeyChars, because the three tables are indexed
	 * together.
	 */
	private static final String[] keyLabels = new String[] 
		{ 
			"A a", "B b", "C c", "D d", "E e", "F f", "G g", "H h", "I i", "J j", "K k", 
			"L l", "M m", "N n", "O o", "P p", "Q q", "R r", "S s", "T t", "U u", "V v", 
			"W w", "X x", "Y y", "Z z", "< ,", "> .", "? /", ": ;", "{ [", "} ]", 
			"\" '", "| \\", "~ `"
		};
	
	/**
	 * Supplies the odd menuKeys slots (1, 3, 5, 7) in collectPreferences.
	 */
	private static final char[] upperKeyChars = new char[] 
		{ 
			'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
			'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '<', '>', '?', ':', '{', '}',
			'"','|', '~'
		};
	
	/**
	 * Supplies the even menuKeys slots (0, 2, 4, 6), and it is the only table findKeyIndex
	 * searches.
	 */
	private static final char[] lowerKeyChars = new char[] 
		{ 
			'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
			'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', ',', '.', '/', ';', '[', ']',
			'\'','\\','`'
		};
	
	/**
	 * Filled by loadLocalPorts, whose last entry is the localized "network" name.
	 * collectPreferences sets the connection type from whether that entry is selected.
	 */
	JComboBox portCombo = new JComboBox();
	BorderLayout borderLayout = new BorderLayout();
	
	/**
	 * Builds every tab at once but leaves the widgets empty until loadPreferences is called. Any
	 * exception from building is printed and swallowed, so construction still completes even if
	 * the content is only partly built.
	 */
	public ProductConfigDialog(ProductFrame frame, String title) {
		super(frame, title);
		try {
			application = frame;
			buildContent();
			// Centering comes after buildContent, because that is where the fixed 500 by 350 size
			// is set.
			WindowLocator.centerOnFrame(frame, this);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends names to portCombo without removing the items already there; rescanPorts empties the
	 * combo first. The list built on the first call is cached in preferences.localPorts and reused
	 * until rescanPorts sets it back to null.
	 */
	private void loadLocalPorts() {
		// use the array of ports that may have been placed in the preferences file
		// otherwise collect the comm ports that can be opened
		if (preferences.localPorts == null) {
			// Room for the openable comm ports and the trailing network entry; grown as needed.
			String[] tempPortnames = new String[15];
			// Every port the comm API reports is examined, and only the ones that can actually be
			// opened are kept.
			Enumeration portnames = CommPortIdentifier.getPortIdentifiers();
			int i=0;
			while(portnames.hasMoreElements()) {
				CommPortIdentifier portId = (CommPortIdentifier)portnames.nextElement();
				String portname = portId.getName();
				try {
					// Opening with a 200 millisecond timeout and closing straight away checks that
					// the port is not held elsewhere. A PortInUseException prints a console
					// message and skips the port.
					portId.open(portname, 200).close();
				} catch(PortInUseException e) {
					System.out.println("Port " + portname + " not available.");
					continue;
				}
				// The array grows one step early so that a free slot always remains for the
				// network entry after the loop. With 15 slots, the fifteenth port (i = 14) first
				// doubles the array to 30 and is then stored at index 14.
				if (i + 1 >= tempPortnames.length) tempPortnames = Arrays.copyOf(tempPortnames, tempPortnames.length * 2);
				tempPortnames[i++] = portname;
			}
			
			// The network entry always comes after all the openable ports, and collectPreferences
			// recognizes it by this same localized string.
			tempPortnames[i++] = ProductFrame.resources.getString("network");
			// Trims the list to its exact size; for example, three openable ports plus the network
			// entry give a length of 4.
			preferences.localPorts = new String[i];
			for(int j = 0; j < i; j++)
				preferences.localPorts[j] = tempPortnames[j];
		}

		for(int i = 0; i < preferences.localPorts.length; i++) {
			portCombo.addItem(preferences.localPorts[i]);
		}
	}	
	
	/**
	 * Called once from the constructor. Tabs appear in the order they are added: database, config
	 * editor, servers, startup, then macro settings, with some tabs left out by product type.
	 */
	public void buildContent() throws Exception {
		
		this.setSize(new Dimension(500, 350));
		this.setResizable(false);
		
		// The database browse button is registered for every product type; the macro tab buttons
		// are registered only when their tab is built.
		browseDatabaseButton.addActionListener(this);

		editorKeysPanel.setBorder(new TitledBorder(new EtchedBorder(), ProductFrame.resources.getTitle("editorKeys")));
		securityPanel.setBorder(new TitledBorder(new EtchedBorder(), ProductFrame.resources.getTitle("security")));
		showSecurityCheck.setSelected(true);

		// create the database tab
		databasePanel.add(databaseFileLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, 
				 GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));	
			
		// In this row only the field has weightx 1, so the field takes all extra width and the
		// browse button keeps its preferred size on the right.
		databasePanel.add(databaseFileField, new GridBagConstraintsCreator(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, 
				 GridBagConstraints.BOTH, new Insets(11, 12, 0, 0), 0, 0));	
		
		databasePanel.add(browseDatabaseButton, new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0, GridBagConstraints.EAST, 
				 GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));	
		
		databasePanel.add(leaseTimeLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, 
				 GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));	
		
		databasePanel.add(leaseTimeField, new GridBagConstraintsCreator(1, 2, 2, 1, 1, 1, GridBagConstraints.WEST, 
				 GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));	

		// The security panel spans both columns and has weighty 1, so it absorbs the spare height
		// and keeps the rows above it at the top.
		databasePanel.add(securityPanel, new GridBagConstraintsCreator(0, 3, 2, 1, 1, 1, GridBagConstraints.NORTH, 
				 GridBagConstraints.HORIZONTAL, new Insets(11, 10, 0, 10), 0, 0));	
		securityPanel.add(showSecurityCheck, new GridBagConstraintsCreator(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, 
				 GridBagConstraints.NONE, new Insets(11, 12, 11, 12), 0, 0));

		tabbedPane.add(databasePanel, ProductFrame.resources.getString("pnlPrinterDatabase"));
        
        
		// create the config editor panel
		configEditorPanel.add(editorKeysPanel, new GridBagConstraintsCreator(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NORTH, 
				 GridBagConstraints.HORIZONTAL, new Insets(11, 10, 0, 10), 0, 0));	
		
			// The four label and combo pairs sit in columns 0, 2, 4 and 6, with labels in row 0
			// and combos in row 1.
			editorKeysPanel.add(hideKeyLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, 
				 GridBagConstraints.HORIZONTAL, new Insets(10, 8, 0, 0), 0, 0));	
			
			editorKeysPanel.add(hideKeyCombo, new GridBagConstraintsCreator(0, 1, 2, 2, 1, 1, GridBagConstraints.CENTER, 
				 GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));				

			editorKeysPanel.add(unhideKeyLabel, new GridBagConstraintsCreator(2, 0, 1, 1, 1, 1, GridBagConstraints.WEST, 
				 GridBagConstraints.HORIZONTAL, new Insets(10, 8, 0, 0), 0, 0));			
		
			editorKeysPanel.add(unhideKeyCombo, new GridBagConstraintsCreator(2, 1, 2, 1, 1, 1, GridBagConstraints.CENTER, 
				 GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));	
			
			editorKeysPanel.add(decKeyLabel, new GridBagConstraintsCreator(4, 0, 1, 1, 1, 1, GridBagConstraints.WEST, 
				 GridBagConstraints.HORIZONTAL, new Insets(10, 8, 0, 0), 0, 0));	

			editorKeysPanel.add(decKeyCombo, new GridBagConstraintsCreator(4, 1, 2, 1, 1, 1, GridBagConstraints.CENTER, 
				 GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));	
			
			editorKeysPanel.add(incKeyLabel, new GridBagConstraintsCreator(6, 0, 1, 1, 1, 1, GridBagConstraints.WEST, 
				 GridBagConstraints.HORIZONTAL, new Insets(10, 8, 0, 0), 0, 0));	

			editorKeysPanel.add(incKeyCombo, new GridBagConstraintsCreator(6, 1, 2, 1, 1, 1, GridBagConstraints.CENTER, 
				 GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));	

		// Type 5 gets no config editor tab, but its key combos are still loaded and collected with
		// their loaded values.
		if (ProductFrame.getProductType() != 5)
			tabbedPane.add(configEditorPanel, ProductFrame.resources.getString("pnlConfigEditor"));

		// create the servers tab
		createServersTab();            

		// add the startup tab
		if ((ProductFrame.getProductType() == 2) ||
				(ProductFrame.getProductType() == 3) ||
				(ProductFrame.getProductType() == 4)) {
			// Built only for product types 2, 3 and 4; collectPreferences still reads the startup
			// check for every type.
			createStartupTab();	
		}

		// create the macro config tab		
		if (ProductFrame.getProductType() == 1) {
			// These listeners are added only for type 1, the only type that shows these buttons;
			// actionPerformed tells the buttons apart by their source.
			defaultButton2.addActionListener(this);
			browseMacroButton.addActionListener(this);
			rescanButton.addActionListener(this);
			
			// The nested tabs are general, network and serial, in that order, and the whole group
			// is added as one outer tab at the end.
			macroTabs.add(generalPanel, ProductFrame.resources.getString("pnlGeneral"));

			generalPanel.add(macroConfigLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, 
					 GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));	
				
			generalPanel.add(macroConfigField, new GridBagConstraintsCreator(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, 
					 GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 6));	
			
			generalPanel.add(browseMacroButton, new GridBagConstraintsCreator(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, 
					 GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));			
				
			generalPanel.add(printerPortLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, 
					 GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));	
				
			// Left empty here; loadPreferences fills it through loadLocalPorts.
			generalPanel.add(portCombo, new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, 
					 GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 0));
			
			generalPanel.add(rescanButton, new GridBagConstraintsCreator(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, 
					 GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 0));				

        	generalPanel.add(useSelectedPrinterCheck, new GridBagConstraintsCreator(1, 2, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, 
					 GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));			 
        	
			macroTabs.add(networkPanel, ProductFrame.resources.getString("pnlNetwork"));
			networkPanel.add(ipAddressLabel,
							 new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
										GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
			networkPanel.add(networkAddressField,
							 new GridBagConstraintsCreator(1, 0, 2, 1, 0, 0, GridBagConstraints.WEST,
										GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 6));

			networkPanel.add(portLabel,
							 new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
										GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
			networkPanel.add(networkPortField,
							 new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
										GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 30, 6));
			// Sets the network port field back to 9100 through resetNetworkPort.
			networkPanel.add(defaultButton2,
							 new GridBagConstraintsCreator(2, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
										GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));
							
							
			macroTabs.add(serialPanel, ProductFrame.resources.getString("pnlSerial"));
			serialPanel.add(baudRateLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, 
					 GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
			serialPanel.add(dataBitsLabel, new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, 
					 GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
			serialPanel.add(stopBitsLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, 
					 GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
			serialPanel.add(parityLabel, new GridBagConstraintsCreator(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, 
					 GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
			// The last row has weighty 1 and is anchored north, so spare height collects below it
			// and the rows above stay at the top.
			serialPanel.add(flowControlLabel, new GridBagConstraintsCreator(0, 4, 1, 1, 0, 1, GridBagConstraints.NORTHEAST, 
					 GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
			
			// The 270-pixel right inset keeps each serial combo much narrower than the tab.
			serialPanel.add(baudRateCombo, new GridBagConstraintsCreator(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, 
					 GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 270), 0, 0));
			serialPanel.add(dataBitsCombo, new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, 
					 GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 270), 0, 0));
			serialPanel.add(stopBitsCombo, new GridBagConstraintsCreator(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, 
					 GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 270), 0, 0));
			serialPanel.add(parityCombo, new GridBagConstraintsCreator(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, 
					 GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 270), 0, 0));
			serialPanel.add(flowControlCombo, new GridBagConstraintsCreator(1, 4, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, 
					 GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 270), 0, 0));
			
			
			// Makes the general tab the first one shown inside the macro settings tab.
			macroTabs.setSelectedIndex(0);
			tabbedPane.add(macroTabs, ProductFrame.resources.getString("tabsetMacroSettings"));
		}
			
		this.addToMessagePanel(tabbedPane, BorderLayout.CENTER);
		// Opens on the database tab, which is always the first one added.
		tabbedPane.setSelectedIndex(0);

	}
	
	/**
	 * Overrides Component.isValid to report the OK flag instead of layout validity. onOk is the
	 * only method in this class that sets the flag, so a caller checks it after the dialog hides
	 * to tell OK from cancel or close.
	 */
	public boolean isValid() {
		return valid;
	}
	
	/**
	 * Copies the widget state into the object given to loadPreferences and returns that same
	 * object; it must not run first, because preferences would still be null.
	 */
	public ProductPreferences collectPreferences() {
		preferences.pdbName = databaseFileField.getText();

		// Each action fills two menuKeys slots, lower-case character first and then upper-case.
		// Slots 0–1 hold hide, 2–3 unhide, 4–5 the dec key and 6–7 the inc key. For example,
		// choosing "C c" for hide gives menuKeys[0] = 'c' and menuKeys[1] = 'C'.
		int index = hideKeyCombo.getSelectedIndex();
		preferences.menuKeys[0] = lowerKeyChars[index];
		preferences.menuKeys[1] = upperKeyChars[index];
		
		index = unhideKeyCombo.getSelectedIndex();
		preferences.menuKeys[2] = lowerKeyChars[index];
		preferences.menuKeys[3] = upperKeyChars[index];
		
		index = decKeyCombo.getSelectedIndex();
		preferences.menuKeys[4] = lowerKeyChars[index];
		preferences.menuKeys[5] = upperKeyChars[index];
		
		index = incKeyCombo.getSelectedIndex();
		preferences.menuKeys[6] = lowerKeyChars[index];
		preferences.menuKeys[7] = upperKeyChars[index];

		preferences.showSecurityMsg = showSecurityCheck.isSelected();
		preferences.leaseTime = leaseTimeField.getValue();
        
        // collect the servers tab info
        try {
            // The text is trimmed because loadPreferences pads each port with two leading spaces,
            // so "  8080" parses as 8080. If the text cannot be parsed, the previous port stays
            // unchanged, but the enabled flag below is always updated.
            preferences.httpServerPort = Integer.parseInt(httpPortField.getText().trim());
        }
        catch (NumberFormatException e) {}
        preferences.httpServerEnabled = httpEnabledCheck.isSelected();

        try {
            preferences.xmlServerPort = Integer.parseInt(xmlPortField.getText().trim());
        }
        catch (NumberFormatException e) {}
        preferences.xmlServerEnabled = xmlEnabledCheck.isSelected();

        try {
            preferences.snmpTrapServerPort = Integer.parseInt(snmpPortField.getText().trim());
        }
        catch (NumberFormatException e) {}
        preferences.snmpTrapServerEnabled = snmpEnabledCheck.isSelected();

        // collect the startup tab stuff
        preferences.odvCollectionEnabled = odvCollectionCheck.isSelected();

		
		// Macro settings are read only for type 1, matching the tabs buildContent creates. For
		// other types, macroConfigFile and pmProps keep the values they were loaded with.
		if (ProductFrame.getProductType() == 1) {
			preferences.macroConfigFile = macroConfigField.getText();

        	preferences.pmProps.networkAddress =  networkAddressField.getText();
			// A blank or non-numeric network port is ignored and the previous value kept.
			try {
				preferences.pmProps.networkPort = new Integer(networkPortField.getText().trim());
			} catch (NumberFormatException nfe) {
			}
	    	preferences.pmProps.useDatabasePrinter = useSelectedPrinterCheck.isSelected();
        	// These conversions parse whatever string is selected, and the combos hold only the
        	// fixed numeric choices.
        	preferences.pmProps.baudRate = new Integer((String)baudRateCombo.getSelectedItem());
        	preferences.pmProps.dataBits = new Integer((String)dataBitsCombo.getSelectedItem());
        	// "1.5" is tested before "1" because "1.5" also starts with "1" and would otherwise be
        	// saved as code 1.
        	if (((String)stopBitsCombo.getSelectedItem()).startsWith(new String("1.5")))
        		preferences.pmProps.stopBits = 3;
        	else if (((String)stopBitsCombo.getSelectedItem()).startsWith(new String("1")))
        		preferences.pmProps.stopBits = 1;
        	else
        		preferences.pmProps.stopBits = 2;
        	// Each label maps to its position in parityChoices, and anything unmatched falls
        	// through to 4.
        	if (((String)parityCombo.getSelectedItem()).startsWith(new String("None")))
        		preferences.pmProps.parity = 0;
        	else if (((String)parityCombo.getSelectedItem()).startsWith(new String("Odd")))
        		preferences.pmProps.parity = 1;
        	else if (((String)parityCombo.getSelectedItem()).startsWith(new String("Even")))
        		preferences.pmProps.parity = 2;
        	else if (((String)parityCombo.getSelectedItem()).startsWith(new String("Mark")))
        		preferences.pmProps.parity = 3;
        	else 
        		preferences.pmProps.parity = 4;
	    	// "Rts/Cts in" is not a prefix of "Rts/Cts out", so those two tests cannot match the
	    	// wrong entry. The only choice that reaches the final branch is "Xon/Off out", saved
	    	// as 8.
	    	if (((String)flowControlCombo.getSelectedItem()).startsWith(new String("None")))
	    		preferences.pmProps.flowContrl = 0;
	    	else if (((String)flowControlCombo.getSelectedItem()).startsWith(new String("Rts/Cts in")))
	    		preferences.pmProps.flowContrl = 1;
	    	else if (((String)flowControlCombo.getSelectedItem()).startsWith(new String("Rts/Cts out")))
	    		preferences.pmProps.flowContrl = 2;
	    	else if (((String)flowControlCombo.getSelectedItem()).startsWith(new String("Xon/Off in")))
	    		preferences.pmProps.flowContrl = 4;
        	else
        		preferences.pmProps.flowContrl = 8;
        	// The selected entry is whatever loadLocalPorts put in the combo: a port name or the
        	// localized "network" entry.
        	preferences.pmProps.portName = (String)portCombo.getSelectedItem();
        	// the "network" entry selects a network connection, any other port a serial one
        	if (preferences.pmProps.portName.equals(ProductFrame.resources.getString("network")))
        		preferences.pmProps.type = 2;
        	else
        		preferences.pmProps.type = 0;
        }
		
		return preferences;
	}
    
    /**
     * Builds the servers tab as a vertical Box holding three titled panels, for the SNMP trap,
     * HTTP and XML servers, followed by a label read from the "mustrestart" resource. Each panel
     * has one row with a port label, a port field and an enabled check.
     */
    void createServersTab() {
        Box box = new Box(BoxLayout.Y_AXIS);
        tabbedPane.add(box, ProductFrame.resources.getString("pnlServers"));

        // create the SNMP trap server panel
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new TitledBorder(new EtchedBorder(), ProductFrame.resources.getTitle("snmpTrapServer")));
        // Capping the maximum size at the preferred size stops the horizontal Box from stretching
        // the port field across the whole row.
        snmpPortField.setMaximumSize(snmpPortField.getPreferredSize());
        
        Box subBox = new Box(BoxLayout.X_AXIS);
        subBox.add(new JLabel(ProductFrame.resources.getString("port")));
        subBox.add(Box.createRigidArea(new Dimension(5, 0)));
        subBox.add(snmpPortField);
        subBox.add(Box.createRigidArea(new Dimension(25, 0)));
        subBox.add(snmpEnabledCheck);
        // The trailing glue takes the row's spare width, which keeps the label, field and check
        // packed to the left.
        subBox.add(Box.createGlue());
        panel.add(subBox);
        
        // This second row holds only glue, so it has no visible content.
        subBox = new Box(BoxLayout.X_AXIS);
        subBox.add(Box.createGlue());
        panel.add(subBox);
        
        box.add(panel);
        
        // create the HTTP server panel
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new TitledBorder(new EtchedBorder(), ProductFrame.resources.getTitle("httpServer")));
        httpPortField.setMaximumSize(httpPortField.getPreferredSize());
        
        subBox = new Box(BoxLayout.X_AXIS);
        subBox.add(new JLabel(ProductFrame.resources.getString("port")));
        subBox.add(Box.createRigidArea(new Dimension(5, 0)));
        subBox.add(httpPortField);
        subBox.add(Box.createRigidArea(new Dimension(25, 0)));
        subBox.add(httpEnabledCheck);
        subBox.add(Box.createGlue());
        panel.add(subBox);
        
        subBox = new Box(BoxLayout.X_AXIS);
        subBox.add(Box.createGlue());
        panel.add(subBox);
        
		    panel.add(Box.createGlue());
        box.add(panel);

        // create the xml server panel
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new TitledBorder(new EtchedBorder(), ProductFrame.resources.getTitle("xmlServer")));
        xmlPortField.setMaximumSize(xmlPortField.getPreferredSize());
        
        subBox = new Box(BoxLayout.X_AXIS);
        subBox.add(new JLabel(ProductFrame.resources.getString("port")));
        subBox.add(Box.createRigidArea(new Dimension(5, 0)));
        subBox.add(xmlPortField);
        subBox.add(Box.createRigidArea(new Dimension(25, 0)));
        subBox.add(xmlEnabledCheck);
        subBox.add(Box.createGlue());
        panel.add(subBox);

        subBox = new Box(BoxLayout.X_AXIS);
        subBox.add(Box.createGlue());
        panel.add(subBox);
	
		    box.add(panel);

        JLabel label = new JLabel(ProductFrame.resources.getString("mustrestart"));
        box.add(label);
    }
    
    /**
     * Builds a tab with a single check box, which collectPreferences saves as odvCollectionEnabled
     * whatever its label says.
     */
    void createStartupTab() {
        Box box = new Box(BoxLayout.Y_AXIS);
        tabbedPane.add(box, ProductFrame.resources.getString("pnlStartup"));

        // create the startup panel
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
        Box subBox = new Box(BoxLayout.X_AXIS);
        subBox.add(Box.createRigidArea(new Dimension(5, 0)));
		
		// Type 4 shows a different label on the same check box; the value is still stored in the
		// same preference.
		if (ProductFrame.getProductType() == 4)
			odvCollectionCheck.setText(ProductFrame.resources.getString("epcDataCollection"));

        subBox.add(odvCollectionCheck);
        subBox.add(Box.createGlue());
        panel.add(subBox);
        
        box.add(panel);
		
        box.add(Box.createGlue());
        
        JLabel label = new JLabel(ProductFrame.resources.getString("mustrestart"));
        box.add(label);
    }
	
	/**
	 * Rejects a key that another action already uses by reselecting this combo's previous index;
	 * otherwise it records the new index. For example, if unhide is on index 1, choosing "B b" for
	 * hide snaps hide back to its old key.
	 */
	void onHideKeyChanged() {
		int index = hideKeyCombo.getSelectedIndex();
		if ((index == unhideKeyIndex) || (index == decKeyIndex) || (index == incKeyIndex))
			hideKeyCombo.setSelectedIndex(hideKeyIndex);
		else
			hideKeyIndex = index;
	}
	
	/**
	 * Same rule as onHideKeyChanged, checked against hide, dec and inc.
	 */
	void onUnhideKeyChanged() {
		int index = unhideKeyCombo.getSelectedIndex();
		if ((index == hideKeyIndex) || (index == decKeyIndex) || (index == incKeyIndex))
			unhideKeyCombo.setSelectedIndex(unhideKeyIndex);
		else
			unhideKeyIndex = index;
	}
	
	/**
	 * Same rule as onHideKeyChanged, checked against hide, unhide and inc.
	 */
	void onDecKeyChanged() {
		int index = decKeyCombo.getSelectedIndex();
		if ((index == hideKeyIndex) || (index == unhideKeyIndex) || (index == incKeyIndex))
			decKeyCombo.setSelectedIndex(decKeyIndex);
		else
			decKeyIndex = index;
	}

	/**
	 * Same rule as onHideKeyChanged, checked against hide, dec and unhide.
	 */
	void onIncKeyChanged() {
		int index = incKeyCombo.getSelectedIndex();
		if ((index == hideKeyIndex) || (index == decKeyIndex) || (index == unhideKeyIndex))
			incKeyCombo.setSelectedIndex(incKeyIndex);
		else
			incKeyIndex = index;
	}

	/**
	 * Dispatches by comparing the event source with each key combo. It does not check whether the
	 * item was selected or deselected; each handler reads the combo's current index rather than
	 * the event's item.
	 */
	void onKeyItemChanged(ItemEvent e) {
		Object s = e.getSource();		
		if (s instanceof JComboBox) {
			JComboBox cb = (JComboBox)s;
			if (cb == hideKeyCombo)
				onHideKeyChanged();
			else if (cb == unhideKeyCombo)
				onUnhideKeyChanged();
			else if (cb == decKeyCombo)
				onDecKeyChanged();
			else if (cb == incKeyCombo)
				onIncKeyChanged();
		}
	}
		
	/**
	 * Finds the combo index of the character stored in menuKeys[pIndex] by matching lowerKeyChars
	 * only, so pIndex should be an even slot. A character that is not in the table gives 0, the "A
	 * a" entry. For example, menuKeys[4] = '/' gives index 28.
	 */
	int findKeyIndex(int pIndex) {
		for(int x = 0; x < upperKeyChars.length; x++)
			if (preferences.menuKeys[pIndex] == lowerKeyChars[x])
				return x;
		return 0;
	}
	
	/**
	 * Keeps a reference to the given preferences and pushes its values into every widget. The key
	 * indices and selections are set before the listeners are attached, so these initial
	 * selections do not run the duplicate checks.
	 */
	public void loadPreferences(ProductPreferences preferences) {
		KeyItemListener listener = new KeyItemListener(this);
		this.preferences = preferences;
		databaseFileField.setText(preferences.pdbName);
		showSecurityCheck.setSelected(preferences.showSecurityMsg);
		leaseTimeField.setValue(preferences.leaseTime);
		hideKeyIndex = findKeyIndex(0);
		hideKeyCombo.setSelectedIndex(hideKeyIndex);
		unhideKeyIndex = findKeyIndex(2);
		unhideKeyCombo.setSelectedIndex(unhideKeyIndex);
		decKeyIndex = findKeyIndex(4);
		decKeyCombo.setSelectedIndex(decKeyIndex);
		incKeyIndex = findKeyIndex(6);
		incKeyCombo.setSelectedIndex(incKeyIndex);
		hideKeyCombo.addItemListener(listener);
		unhideKeyCombo.addItemListener(listener);
		incKeyCombo.addItemListener(listener);
		decKeyCombo.addItemListener(listener);
        
        // load the servers tab stuff
        httpPortField.setText("  " + (preferences.httpServerPort != 0 ? Integer.toString(preferences.httpServerPort): "8080"));
        httpEnabledCheck.setSelected(preferences.httpServerEnabled);
        // Each port follows the same pattern: two leading spaces, which collectPreferences trims,
        // and a default when the stored value is 0. For example, an xmlServerPort of 0 shows "
        // 8081" and is saved as 8081 on collect.
        xmlPortField.setText("  " + (preferences.xmlServerPort != 0 ? Integer.toString(preferences.xmlServerPort): "8081"));
        xmlEnabledCheck.setSelected(preferences.xmlServerEnabled);
        snmpPortField.setText("  " + (preferences.snmpTrapServerPort != 0 ? Integer.toString(preferences.snmpTrapServerPort): "49152"));
        snmpEnabledCheck.setSelected(preferences.snmpTrapServerEnabled);
        
        // load the startup stuff
        odvCollectionCheck.setSelected(preferences.odvCollectionEnabled);
		
		macroConfigField.setText(preferences.macroConfigFile);
		// Creating pmProps when it is missing lets the lines below, and later collectPreferences,
		// read and write its fields.
		if (preferences.pmProps == null)
			preferences.pmProps = new PrintModuleProperties();
			
		networkAddressField.setText(preferences.pmProps.networkAddress);
		networkPortField.setText(""+preferences.pmProps.networkPort);
		useSelectedPrinterCheck.setSelected(preferences.pmProps.useDatabasePrinter);
		// Selected by the number's string form; a baud rate that is not in the list leaves the
		// first entry selected.
		baudRateCombo.setSelectedItem(""+preferences.pmProps.baudRate);		
		dataBitsCombo.setSelectedItem(""+preferences.pmProps.dataBits);
		// This reverses the stop-bit codes used by collectPreferences.
		if (preferences.pmProps.stopBits == 1)
			stopBitsCombo.setSelectedItem("1");
		else if (preferences.pmProps.stopBits == 3)
			stopBitsCombo.setSelectedItem("1.5");
		else
			stopBitsCombo.setSelectedItem("2");			
		if (preferences.pmProps.parity == 0)
			parityCombo.setSelectedItem("None");
		else if (preferences.pmProps.parity == 1)
			parityCombo.setSelectedItem("Odd");
		else if (preferences.pmProps.parity == 2)
			parityCombo.setSelectedItem("Even");
		else if (preferences.pmProps.parity == 3)
			parityCombo.setSelectedItem("Mark");			
		else
			parityCombo.setSelectedItem("Space");
		if (preferences.pmProps.flowContrl == 0)
			flowControlCombo.setSelectedItem("None");
		else if (preferences.pmProps.flowContrl == 1)
			flowControlCombo.setSelectedItem("Rts/Cts in");
		else if (preferences.pmProps.flowContrl == 2)
			flowControlCombo.setSelectedItem("Rts/Cts out");
		else if (preferences.pmProps.flowContrl == 4)
			flowControlCombo.setSelectedItem("Xon/Off in");			
		else
			flowControlCombo.setSelectedItem("Xon/Off out");
		// The ports are loaded before the saved port is selected. A saved name that is not among
		// the entries leaves the combo on whatever it already selects.
		loadLocalPorts();
		
		portCombo.setSelectedItem(preferences.pmProps.portName);
	}
	
	/**
	 * Sets the flag before hiding, so a caller that resumes once the dialog hides sees isValid()
	 * true and can call collectPreferences.
	 */
	void onOk(ActionEvent e) {
		valid = true;
		setVisible(false);
	}
	
	/**
	 * The source button decides both the FileChooserDialog's "mcf" or "pdb" argument and which
	 * text field receives the path. Both choosers use the same dialog title.
	 */
	void browseFile(Object button) {
		FileChooserDialog fcf;
			if(button == browseMacroButton)
		    	fcf = new FileChooserDialog("mcf", ProductFrame.resources.getString("macroConfigFile"));
			else	
			    fcf = new FileChooserDialog("pdb", ProductFrame.resources.getString("pdbfile"));

	    	fcf.setFileSelectionMode(JFileChooser.FILES_ONLY);
	    	fcf.setDialogTitle(ProductFrame.resources.getTitle("selectMacroFile"));
    
	    	int result = fcf.showOpenDialog(this);
	    	if(result == JFileChooser.APPROVE_OPTION) {
		        File selectedFile = fcf.getSelectedFile();
    	    	// Returns without any change when nothing is selected or the file does not exist,
    	    	// so the field keeps its text.
    	    	if(selectedFile == null || !selectedFile.exists())
        	    return;
                
	        	String fileName = selectedFile.getName();
	        	// Rebuilds the full path from the parent directory, a separator and the file name;
	        	// for example, parent /data and name a.pdb give /data/a.pdb.
	        	String filePath = selectedFile.getParent() + File.separatorChar;
	        	if(button == browseMacroButton)
	        		macroConfigField.setText(filePath + fileName);
	        	else
		        	databaseFileField.setText(filePath + fileName);	
			}
	}
	
	/**
	 * Hides the dialog without setting the valid flag.
	 */
	void onCancel(ActionEvent e) {
		setVisible(false);
	}
	
	/**
	 * Closing the window behaves like cancel: the dialog is hidden and the valid flag is not set.
	 */
	void onWindowClosing(WindowEvent e) {
		setVisible(false);
	}
	
	/**
	 * Only fills the field; pmProps.networkPort changes when collectPreferences parses it.
	 */
	void resetNetworkPort(ActionEvent e) {
		networkPortField.setText("9100");
	}
	
	/**
	 * Clearing the cached list forces loadLocalPorts to probe every port again, and the wait
	 * cursor covers that probing, where each open can wait up to 200 ms. The previous selection is
	 * lost; the refilled combo starts on its first added entry.
	 */
	void rescanPorts(ActionEvent e) {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		preferences.localPorts = null;
		portCombo.removeAllItems();
		loadLocalPorts();
		this.setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * The ok and cancel action commands are checked before any source comparison. The remaining
	 * buttons are told apart by source, and a source that matches none of them is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		Object s = e.getSource();
		String actionCommand = e.getActionCommand();
		
		if (actionCommand.equals("ok"))
			onOk(e);
		else if (actionCommand.equals("cancel"))
			onCancel(e);
		
		else if (s == defaultButton2)
			resetNetworkPort(e);
		else if (s == rescanButton)
			rescanPorts(e);
		else if (s == browseDatabaseButton || s == browseMacroButton) {
			browseFile(s);
		}
	}
}
