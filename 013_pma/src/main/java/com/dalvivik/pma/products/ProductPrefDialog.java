/*
 * Builds a tabbed preferences dialog for a ProductPreferences object. setPref copies the object's
 * values into the widgets, the user edits them, and getPref writes the widget state back into that
 * same object and returns it. init lays out every tab once during construction, before any
 * preferences exist. setPref must therefore run before getPref, a rescan or any key-combo change,
 * because those all read the prefs field. Item listeners keep the four editor-key selections
 * distinct. The printer-port list comes from the javax.comm port enumeration, is cached in
 * prefs.localPorts, and is rebuilt on rescan.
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
import java.util.Arrays;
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

public class ProductPrefDialog extends BaseDialog {

	/**
	 * Parent frame, kept by the constructor, which also centres the dialog on it.
	 */
	ProductFrame frame;

	JTabbedPane tabPanel = new JTabbedPane();

	JPanel pnlCancelApply = new JPanel(new GridLayout());
	JPanel pnlPrinterDatabase = new JPanel(new GridBagLayout());

	JPanel pnlConfigEditor = new JPanel(new GridBagLayout());

	/**
	 * keyChoices is static, so it is already set when these instance initializers run, even though
	 * it is declared further down. All four combos share its 35 entries, and their selected index
	 * also indexes keyNorm and keyShift.
	 */
	JComboBox chooseHideKey = new JComboBox(keyChoices);
	JComboBox chooseUnhideKey = new JComboBox(keyChoices);
	JComboBox choosePrevKey = new JComboBox(keyChoices);
	JComboBox chooseNextKey = new JComboBox(keyChoices);

	PmaSpinBox leaseTime = new PmaSpinBox(3L, 3L, 300L);

	JPanel groupConfigEditor = new JPanel(new GridBagLayout());
	JPanel groupSecurity = new JPanel(new GridBagLayout());
	/**
	 * init checks this box by default, but setPref later overwrites it from the stored
	 * preferences.
	 */
	JCheckBox chkSwowSecurity = new JCheckBox(ProductFrame.resources
			.getLabel("showProtection"));
	JCheckBox chkDestructiveWarning = new JCheckBox(ProductFrame.resources
			.getLabel("destructiveWarning"));
	JTextField name = new JTextField(); // for printer database
	JCheckBox chkbUSBEnabled = new JCheckBox(ProductFrame.resources.getLabel("usbsupportenabled"));
	JPanel pnlUSB = new JPanel(new GridBagLayout());

	JLabel labelName = new JLabel(ProductFrame.resources
			.getLabel("databaseFileName"));

	JLabel lblHideKey = new JLabel(ProductFrame.resources.getLabel("hideKey"));
	JLabel lblUnhideKey = new JLabel(ProductFrame.resources
			.getLabel("unhideKey"));
	JLabel lblDecKey = new JLabel(ProductFrame.resources.getLabel("decKey"));
	JLabel lblIncKey = new JLabel(ProductFrame.resources.getLabel("incKey"));
	JLabel lblLeaseTime = new JLabel(ProductFrame.resources
			.getLabel("leaseTime") + ":");

	JTabbedPane tabsetMacroSettings = new JTabbedPane();
	JPanel pnlSerial = new JPanel(new GridBagLayout());
	JPanel pnlParallel = new JPanel(new GridBagLayout());
	JPanel pnlNetwork = new JPanel(new GridBagLayout());
	JPanel pnlGeneral = new JPanel(new GridBagLayout());
	JLabel lblPrinterPort = new JLabel(ProductFrame.resources
			.getLabel("printerPort"));
	JLabel lblMacroCfgFile = new JLabel(ProductFrame.resources
			.getLabel("macroConfigFile") + ":");
	JLabel lblParity = new JLabel(ProductFrame.resources.getLabel("parity"));
	JLabel lblStopBits = new JLabel(ProductFrame.resources.getLabel("stopBits"));
	JLabel lblDataBits = new JLabel(ProductFrame.resources.getLabel("dataBits"));
	JLabel lblBaudrate = new JLabel(ProductFrame.resources.getLabel("baudrate"));
	JLabel lblIpAddress = new JLabel(ProductFrame.resources.getLabel("ipAddress"));
	JLabel lblNetworkPort = new JLabel(ProductFrame.resources.getLabel("port"));
	JLabel lblFlowControl = new JLabel(ProductFrame.resources
			.getLabel("flowControl"));

	JButton browse = new JButton(ProductFrame.resources.getLabel("browse"));
	JButton btnDefaultMacroNetwerkPort = new JButton(ProductFrame.resources
			.getLabel("default"));
	JButton btnGetMacroCfgFile = new JButton(ProductFrame.resources
			.getLabel("browse"));
	JButton btnRescan = new JButton(ProductFrame.resources
			.getLabel("rescan"));

	JCheckBox chkbUseSelDbPrinter = new JCheckBox(ProductFrame.resources
			.getLabel("useSelectedPrinter"));

	JTextField txtfNetworkIpAddress = new JTextField();
	JTextField txtfMacroNetworkPort = new JTextField();
	JTextField txtfMacroConfigFile = new JTextField();

	/**
	 * getPref parses these strings back. Baud rate and data bits go through Integer; stop bits,
	 * parity and flow control are matched by string prefix. Changing a label's text therefore
	 * changes which code gets stored.
	 */
	private final static String[] baudRates = { "600", "1200", "2400", "4800",
			"9600", "19200", "38400", "57600", "115200" };
	private final static String[] dataBits = { "7", "8" };
	private final static String[] stopBits = { "1", "2" };
	private final static String[] parity = { "None", "Odd", "Even", "Mark",
			"Space" };
	private final static String[] flowCtrl = { "None", "Rts/Cts in",
			"Rts/Cts out", "Xon/Off in", "Xon/Off out" };
	/**
	 * The selected index is stored as odvDMoption, not the label text, so the order of these two
	 * entries is what gets saved.
	 */
	private final static String[] odvChoice = { ProductFrame.resources
			.getLabel("legacy"), ProductFrame.resources.getLabel("daily") };

	JComboBox choiceBaudrate = new JComboBox(baudRates);
	JComboBox choiceDataBits = new JComboBox(dataBits);
	JComboBox choiceStopBits = new JComboBox(stopBits);
	JComboBox choiceParity = new JComboBox(parity);
	JComboBox choiceFlowControl = new JComboBox(flowCtrl);
	JComboBox choiceODV = new JComboBox(odvChoice);

	JTextField txtHttpServerPort = new JTextField();
	JCheckBox chkbHttpServerEnabled = new JCheckBox(ProductFrame.resources
			.getLabel("serviceEnabled"), false);
	
	JTextField txtXmlServerPort = new JTextField();
	JCheckBox chkbXmlServerEnabled = new JCheckBox(ProductFrame.resources
			.getLabel("serviceEnabled"), false);
	
	JTextField txtSnmpTrapServerPort = new JTextField();
	JCheckBox chkbSnmpTrapServerEnabled = new JCheckBox(ProductFrame.resources
			.getLabel("serviceEnabled"), false);

	JCheckBox chkbOdvCollectionEnabled = new JCheckBox(ProductFrame.resources
			.getLabel("startOdvCollection"), false);

	/**
	 * Stays null until setPref runs. getPref, getPoss, fillPrinterChoice and a rescan all
	 * dereference it, so none of them may run before setPref.
	 */
	ProductPreferences prefs = null;
	/**
	 * Last accepted indices into keyChoices for the hide, unhide, previous and next keys. Each
	 * check method compares a new selection against the other three, so two keys do not end up on
	 * the same letter.
	 */
	int iHide;
	int iUnhide;
	int iPrev;
	int iNext;

	// possible Key choices
	private final static String[] keyChoices = { "A a", "B b", "C c", "D d",
			"E e", "F f", "G g", "H h", "I i", "J j", "K k", "L l", "M m",
			"N n", "O o", "P p", "Q q", "R r", "S s", "T t", "U u", "V v",
			"W w", "X x", "Y y", "Z z", "< ,", "> .", "? /", ": ;", "{ [",
			"} ]", "\" '", "| \\", "~ `" };

	// corresponding upper case keys
	private final static char[] keyShift = { 'A', 'B', 'C', 'D', 'E', 'F', 'G',
			'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
			'U', 'V', 'W', 'X', 'Y', 'Z', '<', '>', '?', ':', '{', '}', '"',
			'|', '~' };

	// corresponding lower case keys
	private final static char[] keyNorm = { 'a', 'b', 'c', 'd', 'e', 'f', 'g',
			'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
			'u', 'v', 'w', 'x', 'y', 'z', ',', '.', '/', ';', '[', ']', '\'',
			'\\', '`' };

	/**
	 * Filled only by fillPrinterChoice. Its last entry is always the localised network label.
	 */
	JComboBox choicePrinterPort = new JComboBox();
	BorderLayout borderLayout1 = new BorderLayout();

	/**
	 * Preferences DLG
	 * 
	 * @param frame
	 *            ProductFrame
	 * @param title
	 *            String
	 */
	public ProductPrefDialog(ProductFrame frame, String title) {

		super(frame, title);
		// Any exception from init is printed and swallowed. The dialog is still created and
		// centred, possibly with only some tabs built.
		try {
			this.frame = frame;
			init();
			DialogManager.centerToParent(frame, this);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * fillPrinterChoice
	 * 
	 */
	private void fillPrinterChoice() {

		// The port scan runs only when prefs.localPorts is null. Otherwise the cached array from
		// an earlier scan is reused, so reopening the dialog does not probe the hardware again.
		if (prefs.localPorts == null) {

			// enumerate serial and parallel ports
			String[] tmp = new String[15];
			// Lists every port identifier javax.comm knows about, serial and parallel alike.
			Enumeration portList = CommPortIdentifier.getPortIdentifiers();
			int count = 0;

			while (portList.hasMoreElements()) {
				CommPortIdentifier portId = (CommPortIdentifier) portList
						.nextElement();
				String pName = portId.getName();
				// Each port is opened with a 200 ms timeout and closed at once, and only ports
				// that open are listed. A PortInUseException logs the name and skips the port;
				// other failures are not caught here.
				try {
					// try to open port, won't if in use
					CommPort port = portId.open(pName, 200);
					port.close();
					// Doubles the buffer before it fills, so a free slot always remains for the
					// network entry added after the loop. With 15 slots and count at 14, 14 + 1 >=
					// 15 grows the buffer to 30 before index 14 is written.
					if (count + 1 >= tmp.length) tmp = Arrays.copyOf(tmp, tmp.length * 2);
					tmp[count++] = pName;

				} catch (PortInUseException piu) {
					System.out.println("Port " + pName + " not available.");
				}
			}
			// The network label is always appended last, so the list has at least one entry even
			// when no physical port opens.
			tmp[count++] = ProductFrame.resources.getLabel("network");

			// now rebuild the port list
			prefs.localPorts = new String[count];
			// Copies only the filled slots, so localPorts has exactly count entries with no
			// trailing nulls.
			for (int i = 0; i < count; i++) {
				prefs.localPorts[i] = tmp[i];
			}

		}
		
		// fill the printer dialog
		for (int i = 0; i < prefs.localPorts.length; i++) {
			// Appends to whatever the combo already holds. The rescan handler therefore empties
			// the combo before calling this.
			choicePrinterPort.addItem(prefs.localPorts[i]);			
		}
			
	}

	/**
	 * init
	 * 
	 * @throws Exception
	 */
	public void init() throws Exception {

		// Fixed, non-resizable size. The serial tab's wide right insets assume this width.
		setSize(new Dimension(500, 350));
		setResizable(false);
		browse.addActionListener(this);

		// group borders
		groupConfigEditor.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),
				ProductFrame.resources.getTitle("editorKeys")));
		groupSecurity.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),
				ProductFrame.resources.getTitle("security")));

		// security check box
		chkSwowSecurity.setSelected(true);
		chkDestructiveWarning.setSelected(false);

		// Name for PrinterDatabase
		pnlPrinterDatabase.add(labelName, new GridBagConstraintsCreator(0, 0,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		// The file-name field gets weightx 1.0 so it takes the spare width, while the browse
		// button stays at its natural size in column 1.
		pnlPrinterDatabase.add(name, new GridBagConstraintsCreator(0, 1, 1, 1,
				1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(11, 12, 0, 0), 0, 0));
		pnlPrinterDatabase.add(browse, new GridBagConstraintsCreator(1, 1, 1, 1,
				0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));
		
		pnlPrinterDatabase.add(lblLeaseTime, new GridBagConstraintsCreator(0, 2, 1, 1,
				0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		pnlPrinterDatabase.add(leaseTime, new GridBagConstraintsCreator(1, 2, 2, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11,
						12, 0, 12), 0, 0));

		// The security group spans both columns and takes the remaining vertical weight, so it
		// pins the tab's content to the top.
		pnlPrinterDatabase.add(groupSecurity, new GridBagConstraintsCreator(0, 3,
				2, 1, 1.0, 1.0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(11, 10, 0, 10), 0, 0));
		groupSecurity.add(chkSwowSecurity, new GridBagConstraintsCreator(0, 0,
				1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(11, 12, 6, 12), 0, 0));
		groupSecurity.add(chkDestructiveWarning, new GridBagConstraintsCreator(0, 1,
				1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(6, 12, 6, 12), 0, 0));
	
		// add PrinterDatabase to tabPanel
		
		this.tabPanel.add(pnlPrinterDatabase, ProductFrame.resources
				.getLabel("pnlPrinterDatabase"));

		// ConfigEditor
		pnlConfigEditor.add(groupConfigEditor, new GridBagConstraintsCreator(0, 0,
				2, 1, 1.0, 1.0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(11, 10, 0, 10), 0, 0));
		
		groupConfigEditor.add(lblHideKey, new GridBagConstraintsCreator(0, 0, 1, 1,
				1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 8, 0, 0), 0, 0));
		// The hide-key combo spans two columns and two rows. The other three combos span two
		// columns and one row each.
		groupConfigEditor.add(chooseHideKey, new GridBagConstraintsCreator(0, 1, 2, 2,
				1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(4, 4, 4, 4), 0, 0));
		groupConfigEditor.add(lblUnhideKey, new GridBagConstraintsCreator(2, 0, 1, 1,
				1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 8, 0, 0), 0, 0));
		groupConfigEditor.add(chooseUnhideKey, new GridBagConstraintsCreator(2, 1, 2, 1,
				1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(4, 4, 4, 4), 0, 0));
		groupConfigEditor
				.add(lblDecKey, new GridBagConstraintsCreator(4, 0, 1, 1,
						1.0, 1.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(10, 8, 0, 0), 0, 0));
		groupConfigEditor.add(choosePrevKey, new GridBagConstraintsCreator(4, 1, 2,
				1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(4, 4, 4, 4), 0, 0));
		groupConfigEditor.add(lblIncKey, new GridBagConstraintsCreator(6, 0, 1, 1,
				1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 8, 0, 0), 0, 0));
		groupConfigEditor.add(chooseNextKey, new GridBagConstraintsCreator(6, 1, 2,
				1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(4, 4, 4, 4), 0, 0));

		// add ConfigEditor to tabPanel
		if (ProductFrame.getProductType() != 5) {
			// The key-editor tab is skipped when the product type is 5. Its combos still exist and
			// getPref still reads them.
			this.tabPanel.add(pnlConfigEditor, ProductFrame.resources
					.getLabel("pnlConfigEditor"));
		}

		// Tabs appear in the order they are added: printer database, key editor, servers, optional
		// startup, macro settings, USB, and then the data-manager tab.
		layoutServersTabPanel();

		// add Startup to tabPanel
		if( ProductFrame.getProductType() == 2 ||
			ProductFrame.getProductType() == 7 ||
			ProductFrame.getProductType() == 4) {

			// The startup tab is built only for product types 2, 4 and 7. For other types
			// chkbOdvCollectionEnabled is never shown, but getPref still stores its state.
			layoutStartupTabPanel();
		}


		// Macro Settings
		btnDefaultMacroNetwerkPort.addActionListener(this);
		btnGetMacroCfgFile.addActionListener(this);
		btnRescan.addActionListener(this);

		tabsetMacroSettings.add(pnlGeneral, ProductFrame.resources
				.getLabel("pnlGeneral"));
		
		pnlGeneral.add(lblMacroCfgFile, new GridBagConstraintsCreator(0, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(11, 12, 0, 0), 0, 0));
		pnlGeneral.add(txtfMacroConfigFile, new GridBagConstraintsCreator(1, 0, 1, 1,
				1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0,
				6));
		pnlGeneral.add(btnGetMacroCfgFile, new GridBagConstraintsCreator(2, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));
		pnlGeneral.add(lblPrinterPort, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(11, 12, 0, 0), 0, 0));
		pnlGeneral.add(choicePrinterPort, new GridBagConstraintsCreator(1, 1, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(11, 12, 0, 0), 0, 0));
		pnlGeneral.add(btnRescan, new GridBagConstraintsCreator(2, 1, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 0));
		pnlGeneral.add(
			chkbUseSelDbPrinter,
			new GridBagConstraintsCreator(
				1, 2, 2, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, 
				GridBagConstraints.NONE,
				new Insets(11, 12, 0, 12), 0, 0
			)
		);
		
		tabsetMacroSettings.add(pnlNetwork, ProductFrame.resources
				.getLabel("pnlNetwork"));
		pnlNetwork.add(lblIpAddress, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(11, 12, 0, 0), 0, 0));
		pnlNetwork.add(txtfNetworkIpAddress, new GridBagConstraintsCreator(1, 0, 2, 1,
				0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0,
				6));
		pnlNetwork.add(lblNetworkPort, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		pnlNetwork.add(txtfMacroNetworkPort, new GridBagConstraintsCreator(1, 1, 1, 1,
				0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 30,
				6));
		pnlNetwork.add(btnDefaultMacroNetwerkPort, new GridBagConstraintsCreator(2, 1,
				1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 0, 0));

		tabsetMacroSettings.add(pnlSerial, ProductFrame.resources
				.getLabel("pnlSerial"));
		pnlSerial.add(lblBaudrate, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		pnlSerial.add(lblDataBits, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		pnlSerial.add(lblStopBits, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		pnlSerial.add(lblParity, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
						11, 12, 0, 0), 0, 0));
		pnlSerial.add(lblFlowControl, new GridBagConstraintsCreator(0, 4, 1, 1, 0.0,
				1.0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
		// The 270-pixel right inset keeps each serial combo narrow despite HORIZONTAL fill. The
		// flow-control row takes the vertical weight, so all rows stay at the top.
		pnlSerial.add(choiceBaudrate, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(11, 12, 0, 270), 0, 0));
		pnlSerial.add(choiceDataBits, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(11, 12, 0, 270), 0, 0));
		pnlSerial.add(choiceStopBits, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(11, 12, 0, 270), 0, 0));
		pnlSerial.add(choiceParity, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(11, 12, 0, 270), 0, 0));
		pnlSerial.add(choiceFlowControl, new GridBagConstraintsCreator(1, 4, 1, 1,
				0.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 270), 0,
				0));

		// Opens the macro settings on the general sub-tab.
		tabsetMacroSettings.setSelectedIndex(0);

		this.tabPanel.add(tabsetMacroSettings, ProductFrame.resources
				.getLabel("tabsetMacroSettings"));

		// The USB and data-manager tabs added below still show up, because they are added to the
		// same tabPanel object placed here.
		this.addControl(this.tabPanel, BorderLayout.CENTER);

		layoutUSBTabPanel();
		// This must come after the choiceODV field exists but runs while the prefs field is still
		// null. See layoutODVTabPanel for how it obtains its preferences.
		layoutODVTabPanel();
	
		tabPanel.setSelectedIndex(0);
	}
	
	/**
	 * Reports the flag set by okActionPerformed. Nothing in this class sets it back to false, so
	 * cancel or close after an earlier ok leaves it true.
	 */
	public boolean isValid() {
		return (valid);
	}

	/**
	 * getPref: returns current prefs
	 * 
	 * @return ProductPreferences
	 */
	public ProductPreferences getPref() {

		// Mutates the object passed to setPref rather than building a new one, so the caller's
		// reference sees the edits even without using the return value.
		prefs.pdbName = name.getText();

		// Each key occupies two menuKeys slots: lower case at the even index and upper case at the
		// odd one. For example, selecting "C c" (index 2) for hide stores 'c' in slot 0 and 'C' in
		// slot 1.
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
		prefs.showDestructiveWarning = chkDestructiveWarning.isSelected();
		prefs.leaseTime = leaseTime.getValue();

		// trim is needed because setPref writes these port fields with two leading spaces. Text
		// that still fails to parse leaves the previously stored port unchanged.
		try {
			prefs.httpServerPort =
					Integer.parseInt(txtHttpServerPort.getText().trim());
		}
		catch (NumberFormatException ignore) {
		}
		prefs.httpServerEnabled = chkbHttpServerEnabled.isSelected();

		try {
			prefs.xmlServerPort =
					Integer.parseInt(txtXmlServerPort.getText().trim());
		}
		catch (NumberFormatException ignore) {
		}
		prefs.xmlServerEnabled = chkbXmlServerEnabled.isSelected();
		
		try {
			prefs.snmpTrapServerPort =
					Integer.parseInt(txtSnmpTrapServerPort.getText().trim());
		}
		catch (NumberFormatException ignore) {
		}
		prefs.snmpTrapServerEnabled = chkbSnmpTrapServerEnabled.isSelected();

		prefs.odvCollectionEnabled = chkbOdvCollectionEnabled.isSelected();

		prefs.usbEnabled = chkbUSBEnabled.isSelected();
		prefs.odvDMoption = choiceODV.getSelectedIndex();
		prefs.macroConfigFile = txtfMacroConfigFile.getText();

		prefs.pmProps.networkAddress = txtfNetworkIpAddress.getText();
		try {
			// Same rule as the server ports: unparsable text keeps the old network port.
			prefs.pmProps.networkPort = new Integer(txtfMacroNetworkPort.getText().trim());
		}
		catch (NumberFormatException ignore) {
		}
		prefs.pmProps.useDatabasePrinter = chkbUseSelDbPrinter.isSelected();

		// The items come from the fixed numeric baudRates and dataBits arrays, so these parses see
		// only digit strings.
		prefs.pmProps.baudRate = new Integer((String) choiceBaudrate
				.getSelectedItem()).intValue();

		prefs.pmProps.dataBits = new Integer((String) choiceDataBits
				.getSelectedItem()).intValue();

		// "1.5" is tested before "1" because it also starts with "1". Reversing the tests would
		// store 1 for it.
		if (((String) choiceStopBits.getSelectedItem()).startsWith("1.5")) {
			prefs.pmProps.stopBits = 3;
		} else if (((String) choiceStopBits.getSelectedItem()).startsWith("1")) {
			prefs.pmProps.stopBits = 1;
		} else {
			prefs.pmProps.stopBits = 2;
		}

		// The parity codes equal each label's position in the parity array; for example "Mark" is
		// at index 3 and is stored as 3. The final else catches "Space".
		if (((String) choiceParity.getSelectedItem()).startsWith("None")) {
			prefs.pmProps.parity = 0;
		} else if (((String) choiceParity.getSelectedItem()).startsWith("Odd")) {
			prefs.pmProps.parity = 1;
		} else if (((String) choiceParity.getSelectedItem()).startsWith("Even")) {
			prefs.pmProps.parity = 2;
		} else if (((String) choiceParity.getSelectedItem()).startsWith("Mark")) {
			prefs.pmProps.parity = 3;
		} else {
			prefs.pmProps.parity = 4;
		}

		// Flow-control labels map to the codes 0, 1, 2, 4 and 8, with "Xon/Off out" falling into
		// the final else. setPref performs the exact reverse mapping.
		if (((String) choiceFlowControl.getSelectedItem()).startsWith("None")) {
			prefs.pmProps.flowContrl = 0;

		} else if (((String) choiceFlowControl.getSelectedItem())
				.startsWith("Rts/Cts in")) {

			prefs.pmProps.flowContrl = 1;

		} else if (((String) choiceFlowControl.getSelectedItem())
				.startsWith("Rts/Cts out")) {

			prefs.pmProps.flowContrl = 2;

		} else if (((String) choiceFlowControl.getSelectedItem())
				.startsWith("Xon/Off in")) {

			prefs.pmProps.flowContrl = 4;

		} else {

			prefs.pmProps.flowContrl = 8;
		}

		// The port type is chosen by comparing against the same localised network label that
		// fillPrinterChoice appended: 2 for that entry, 0 for any named port.
		prefs.pmProps.portName = (String) choicePrinterPort.getSelectedItem();
		if (prefs.pmProps.portName.equals(ProductFrame.resources
				.getLabel("network"))) {

			prefs.pmProps.type = 2;
		} else {

			prefs.pmProps.type = 0;
		}

		return prefs;
	}

	/**
	 * Builds the servers tab as three titled groups (SNMP trap, HTTP, XML). Each group has a port
	 * field and an enable checkbox that setPref fills and getPref reads back.
	 */
	void layoutServersTabPanel() {

		Box main = new Box(BoxLayout.Y_AXIS);
		tabPanel.add(main, ProductFrame.resources.getLabel("pnlServers"));

		JPanel group;
		Box box;

		group = new JPanel();
		group.setLayout(new BoxLayout(group, BoxLayout.Y_AXIS));
		group.setBorder(
			new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED),
				ProductFrame.resources.getTitle("snmpTrapServer")
			)
		);
		{
			// Capping the maximum size at the preferred size stops BoxLayout from stretching the
			// port field across the whole row. The HTTP and XML fields get the same cap.
			txtSnmpTrapServerPort.setMaximumSize(
				txtSnmpTrapServerPort.getPreferredSize()
			);
			box = new Box(BoxLayout.X_AXIS);
			box.add(new JLabel(ProductFrame.resources.getLabel("port")));
			box.add(Box.createRigidArea(new Dimension(5, 0)));
			box.add(txtSnmpTrapServerPort);
			box.add(Box.createRigidArea(new Dimension(25, 0)));
			box.add(chkbSnmpTrapServerEnabled);
			box.add(Box.createGlue());
			group.add(box);
		}
		{
			// A second row holding only glue, which gives the group some vertical slack beneath
			// the port row.
			box = new Box(BoxLayout.X_AXIS);
			box.add(Box.createGlue());
			group.add(box);
		}
		main.add(group);
		
		group = new JPanel();
		group.setLayout(new BoxLayout(group, BoxLayout.Y_AXIS));
		group.setBorder(
			new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED),
				ProductFrame.resources.getTitle("httpServer")
			)
		);
		{
			txtHttpServerPort.setMaximumSize(txtHttpServerPort.getPreferredSize());
			box = new Box(BoxLayout.X_AXIS);
			box.add(new JLabel(ProductFrame.resources.getLabel("port")));
			box.add(Box.createRigidArea(new Dimension(5, 0)));
			box.add(txtHttpServerPort);
			box.add(Box.createRigidArea(new Dimension(25, 0)));
			box.add(chkbHttpServerEnabled);
			box.add(Box.createGlue());
			group.add(box);
		}
		{
			box = new Box(BoxLayout.X_AXIS);
			box.add(Box.createGlue());
			group.add(box);
		}
		group.add(Box.createGlue());
		main.add(group);

		group = new JPanel();
		group.setLayout(new BoxLayout(group, BoxLayout.Y_AXIS));
		group.setBorder(
			new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED),
				ProductFrame.resources.getTitle("xmlServer")
			)
		);
		{
			txtXmlServerPort.setMaximumSize(txtXmlServerPort.getPreferredSize());
			box = new Box(BoxLayout.X_AXIS);
			box.add(new JLabel(ProductFrame.resources.getLabel("port")));
			box.add(Box.createRigidArea(new Dimension(5, 0)));
			box.add(txtXmlServerPort);
			box.add(Box.createRigidArea(new Dimension(25, 0)));
			box.add(chkbXmlServerEnabled);
			box.add(Box.createGlue());
			group.add(box);
		}
		{
			box = new Box(BoxLayout.X_AXIS);
			box.add(Box.createGlue());
			group.add(box);
		}
		main.add(group);
		
		// Notice that these settings take effect only after a restart. The startup, USB and
		// data-manager tabs show the same notice.
		main.add(
			new JLabel(ProductFrame.resources.getLabel("mustrestart"))
		);
		
	}

	/**
	 * Builds the startup tab around the single chkbOdvCollectionEnabled box, whose state is stored
	 * as odvCollectionEnabled.
	 */
	void layoutStartupTabPanel() {

		Box main = new Box(BoxLayout.Y_AXIS);
		tabPanel.add(main, ProductFrame.resources.getLabel("pnlStartup"));

		JPanel group;
		Box box;

		group = new JPanel();
		group.setLayout(new BoxLayout(group, BoxLayout.Y_AXIS));
		{
			box = new Box(BoxLayout.X_AXIS);
			box.add(Box.createRigidArea(new Dimension(5, 0)));

			// For product types 4 and 7 the same checkbox only gets a different caption. Its value
			// still goes to odvCollectionEnabled.
			if( ProductFrame.getProductType() == 4 ||
				ProductFrame.getProductType() == 7) {

				chkbOdvCollectionEnabled.setText(ProductFrame.resources.getLabel("epcDataCollection"));
			}

			box.add(chkbOdvCollectionEnabled);
			box.add(Box.createGlue());
			group.add(box);
		}
		main.add(group);
		
		main.add(Box.createGlue());

		JLabel l = new JLabel(
			ProductFrame.resources.getLabel("mustrestart")
		);

		main.add(l);
		
	}
	
	/**
	 * Builds the USB tab with one checkbox, whose state getPref stores as usbEnabled.
	 */
	void layoutUSBTabPanel() {

		Box main = new Box(BoxLayout.Y_AXIS);
		tabPanel.add(main, ProductFrame.resources.getTitle("usbsupport"));

		JPanel group;
		Box box;

		group = new JPanel();
		group.setLayout(new BoxLayout(group, BoxLayout.Y_AXIS));
		{
			box = new Box(BoxLayout.X_AXIS);
			box.add(Box.createRigidArea(new Dimension(5, 0)));

			box.add(chkbUSBEnabled);
			
			box.add(Box.createGlue());
			group.add(box);
		}

		// Three blank labels pad the group vertically, keeping the checkbox at the top above the
		// restart notice.
		group.add(new JLabel(" "));
		group.add(new JLabel(" "));
		group.add(new JLabel(" "));

		main.add(group);

		main.add(Box.createGlue());

		JLabel l = new JLabel(
			ProductFrame.resources.getLabel("mustrestart")
		);
		
		main.add(l);
		
	}
	
	
	void layoutODVTabPanel() {

		// This local variable shadows the prefs field, which is still null during init. The stored
		// data-manager option is therefore read from ProductFrame.getPreferences() instead.
		ProductPreferences prefs = ProductFrame.getPreferences();

		Box main = new Box(BoxLayout.Y_AXIS);
		tabPanel.add(main, ProductFrame.resources
				.getTitle("autoiddatamanager"));
		JPanel group = new JPanel(new GridLayout(0, 1, 5, 2));

		Box box = new Box(BoxLayout.Y_AXIS);
		box.add(new JLabel(ProductFrame.resources.getLabel("odvtab1")));
		box.add(new JLabel(ProductFrame.resources.getLabel("odvtab2")));
		box.add(new JLabel(ProductFrame.resources.getLabel("odvtab3")));
		group.add(box);

		box = new Box(BoxLayout.X_AXIS);
		choiceODV.setMaximumSize(choiceODV.getPreferredSize());
		// setSelectedIndex throws IllegalArgumentException for any index other than -1, 0 or 1,
		// because the combo has only two entries.
		choiceODV.setSelectedIndex(prefs.odvDMoption);
		box.add(new JLabel(ProductFrame.resources.getLabel("odvtab4")));
		box.add(choiceODV);
		group.add(box);

		group.add(new JLabel(" "));

		main.add(group);

		main.add(Box.createGlue());
		JLabel notice = new JLabel(ProductFrame.resources
				.getLabel("mustrestart"));
		// Centres the restart notice horizontally within the vertical box.
		notice.setAlignmentX(0.5f);
		main.add(notice);

	}

	/**
	 * The four check methods share one rule. If the new index equals any of the other three
	 * remembered indices, the combo reverts to its own remembered index; otherwise the new index
	 * is accepted.
	 */
	void checkHideSelection() {

		int iNewPoss = chooseHideKey.getSelectedIndex();
		if ((iNewPoss == iUnhide) || (iNewPoss == iPrev) || (iNewPoss == iNext)) {
			// Reverting fires another item event, which re-enters this method. It then finds the
			// restored index free, as long as the four remembered indices differ, and stores it
			// unchanged, so the recursion stops after one round.
			chooseHideKey.setSelectedIndex(iHide);
		} else {
			iHide = iNewPoss;
		}

	}

	void checkUnhideSelection() {
		int iNewPoss = chooseUnhideKey.getSelectedIndex();
		if ((iNewPoss == iHide) || (iNewPoss == iPrev) || (iNewPoss == iNext)) {
			chooseUnhideKey.setSelectedIndex(iUnhide);
		} else {
			iUnhide = iNewPoss;
		}
	}

	void checkPrevSelection() {
		int iNewPoss = choosePrevKey.getSelectedIndex();
		if ((iNewPoss == iHide) || (iNewPoss == iUnhide) || (iNewPoss == iNext)) {
			choosePrevKey.setSelectedIndex(iPrev);
		} else {
			iPrev = iNewPoss;
		}
	}

	void checkNextSelection() {
		int iNewPoss = chooseNextKey.getSelectedIndex();
		if ((iNewPoss == iHide) || (iNewPoss == iPrev) || (iNewPoss == iUnhide)) {
			chooseNextKey.setSelectedIndex(iNext);
		} else {
			iNext = iNewPoss;
		}
	}

	/**
	 * keyChoice_itemStateChanged: selecting new item for key
	 * 
	 * @param e
	 *            ItemEvent: reference to item event
	 */
	void keyChoice_itemStateChanged(ItemEvent e) {

		// Shared handler for all four key combos. It uses the event source to pick which selection
		// to validate.
		Object o = e.getSource();

		if (o instanceof JComboBox) {
			JComboBox choice = (JComboBox) o;

			if (choice == chooseHideKey) {
				checkHideSelection();
			} else if (choice == chooseUnhideKey) {
				checkUnhideSelection();
			} else if (choice == choosePrevKey) {
				checkPrevSelection();
			} else if (choice == chooseNextKey) {
				checkNextSelection();
			}
		}
	}

	/**
	 * Finds a key's combo index by matching the lower-case slot of menuKeys against keyNorm.
	 * keyShift and keyNorm both have 35 entries, so the loop bound covers every choice.
	 */
	int getPoss(int iIndex) {

		for (int iPoss = 0; iPoss < keyShift.length; iPoss++) {
			if (prefs.menuKeys[iIndex] == keyNorm[iPoss]) {
				return (iPoss);
			}
		}
		// An unrecognised stored key falls back to index 0, "A a". Several keys can fall back this
		// way at once, leaving them sharing a letter.
		return (0);
	}

	/**
	 * setPref: sets current prefs
	 * 
	 * @param prefs
	 *            ProductPreferences
	 */
	public void setPref(ProductPreferences prefs) {

		// One adapter serves all four key combos and forwards their item events to
		// keyChoice_itemStateChanged.
		ProductPrefDialog_keyChoose_itemAdapter keyAdapter = new ProductPrefDialog_keyChoose_itemAdapter(
				this);
		this.prefs = prefs;

		name.setText(prefs.pdbName);
		chkSwowSecurity.setSelected(prefs.showSecurityMsg);
		chkDestructiveWarning.setSelected(prefs.showDestructiveWarning);
		leaseTime.setIntValue(prefs.leaseTime);

		// The initial indices are set before any listener is attached. Otherwise these
		// setSelectedIndex calls would run the duplicate checks against indices not yet loaded.
		iHide = getPoss(0);
		chooseHideKey.setSelectedIndex(iHide);
		iUnhide = getPoss(2);
		chooseUnhideKey.setSelectedIndex(iUnhide);
		iPrev = getPoss(4);
		choosePrevKey.setSelectedIndex(iPrev);
		iNext = getPoss(6);
		chooseNextKey.setSelectedIndex(iNext);

		// Each call to setPref adds one more listener to each combo.
		chooseHideKey.addItemListener(keyAdapter);
		chooseUnhideKey.addItemListener(keyAdapter);
		chooseNextKey.addItemListener(keyAdapter);
		choosePrevKey.addItemListener(keyAdapter);

		// A stored port of 0 is treated as unset, so the field shows a default instead (8080, 8081
		// or 49160). The two leading spaces are why getPref trims before parsing.
		txtHttpServerPort.setText("  " + (prefs.httpServerPort != 0 ? Integer.toString(prefs.httpServerPort) : "8080"));
		chkbHttpServerEnabled.setSelected(prefs.httpServerEnabled);

		txtXmlServerPort.setText("  " + (prefs.xmlServerPort != 0 ? Integer.toString(prefs.xmlServerPort) : "8081"));
		chkbXmlServerEnabled.setSelected(prefs.xmlServerEnabled);

		txtSnmpTrapServerPort.setText("  " + (prefs.snmpTrapServerPort != 0 ? Integer.toString(prefs.snmpTrapServerPort) : "49160"));
		chkbSnmpTrapServerEnabled.setSelected(prefs.snmpTrapServerEnabled);
		
		chkbOdvCollectionEnabled.setSelected(prefs.odvCollectionEnabled);

		chkbUSBEnabled.setSelected(prefs.usbEnabled);
		txtfMacroConfigFile.setText(prefs.macroConfigFile);

		// Missing print-module properties are created here and stored on the passed object, so
		// getPref can write pmProps fields without a null check.
		if (prefs.pmProps == null) {
			prefs.pmProps = new PrintModuleProperties();
		}

		txtfNetworkIpAddress.setText(prefs.pmProps.networkAddress);
		txtfMacroNetworkPort.setText("" + prefs.pmProps.networkPort);
		chkbUseSelDbPrinter.setSelected(prefs.pmProps.useDatabasePrinter);

		// A value not present in the list leaves the combo's current selection as it was. A baud
		// rate outside baudRates, for example, keeps whatever the combo already showed.
		choiceBaudrate.setSelectedItem("" + prefs.pmProps.baudRate);
		choiceDataBits.setSelectedItem("" + prefs.pmProps.dataBits);

		// Reverse of getPref's stop-bit mapping: 1 and 3 get their own labels, and any other code
		// shows "2".
		if (prefs.pmProps.stopBits == 1) {
			choiceStopBits.setSelectedItem("1");
		} else if (prefs.pmProps.stopBits == 3) {
			choiceStopBits.setSelectedItem("1.5");
		} else {
			choiceStopBits.setSelectedItem("2");
		}

		if (prefs.pmProps.parity == 0) {
			choiceParity.setSelectedItem("None");
		} else if (prefs.pmProps.parity == 1) {
			choiceParity.setSelectedItem("Odd");
		} else if (prefs.pmProps.parity == 2) {
			choiceParity.setSelectedItem("Even");
		} else if (prefs.pmProps.parity == 3) {
			choiceParity.setSelectedItem("Mark");
		} else {
			choiceParity.setSelectedItem("Space");
		}

		// Reverse of the flow-control mapping. Any code other than 0, 1, 2 or 4 shows "Xon/Off
		// out".
		if (prefs.pmProps.flowContrl == 0) {

			choiceFlowControl.setSelectedItem("None");

		} else if (prefs.pmProps.flowContrl == 1) {

			choiceFlowControl.setSelectedItem("Rts/Cts in");

		} else if (prefs.pmProps.flowContrl == 2) {

			choiceFlowControl.setSelectedItem("Rts/Cts out");

		} else if (prefs.pmProps.flowContrl == 4) {

			choiceFlowControl.setSelectedItem("Xon/Off in");

		} else {

			choiceFlowControl.setSelectedItem("Xon/Off out");
		}

		// fill the printer choice component
		fillPrinterChoice();
			
		// select the printer in printer choice drop down box
		choicePrinterPort.setSelectedItem(prefs.pmProps.portName);

	}

	/**
	 * okActionPerformed: click ok button
	 * 
	 * @param e
	 *            ActionEvent: reference to action event
	 */
	void okActionPerformed(ActionEvent e) {

		// Marks the dialog as confirmed for isValid before hiding it. The caller then reads the
		// edits through getPref.
		valid = true;
		
		setVisible(false);
	}


	/**
	 * Browse_actionPerformed: click one of the browse buttons
	 * 
	 * @param obj
	 *            Object: the button that was clicked
	 */
	void Browse_actionPerformed(Object obj) {

		FileHandler filer;

		// The macro-config button opens a chooser for "mcf" files; any other source, in practice
		// the database browse button, opens one for "pdb" files. The chosen path goes into the
		// matching text field.
		if (obj == btnGetMacroCfgFile) {
			filer = new FileHandler("mcf", ProductFrame.resources
					.getLabel("macroConfigFile"));
		} else {
			filer = new FileHandler("pdb", ProductFrame.resources
					.getLabel("pdbfile"));
		}

		filer.setFileSelectionMode(JFileChooser.FILES_ONLY);
		filer.setDialogTitle(ProductFrame.resources
				.getTitle("selectMacroFile"));

		// A field changes only on an approved selection of a file that exists. Cancelling the
		// chooser, or naming a nonexistent file, leaves the field as it was.
		if (filer.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File f = filer.getSelectedFile();
			if ((f != null) && (f.exists())) {
				String fileName = f.getName();
				// The full path is rebuilt as parent directory plus separator plus file name
				// before it is shown in the field.
				String fileDir = f.getParent() + File.separatorChar;
				if (obj == btnGetMacroCfgFile) {
					txtfMacroConfigFile.setText(fileDir + fileName);
				} else {
					name.setText(fileDir + fileName);
				}
			}
		}

	}

	/**
	 * Cancel_actionPerformed: click cancel button
	 * 
	 * @param e
	 *            ActionEvent: reference to action event
	 */
	void Cancel_actionPerformed(ActionEvent e) {

		// Hides the dialog without touching the valid flag or prefs, so widget edits reach prefs
		// only if getPref is called later.
		setVisible(false);
	}

	/**
	 * Close_actionPerformed
	 * 
	 * @param e
	 *            WindowEvent
	 */
	void Close_actionPerformed(WindowEvent e) {

		// Behaves the same as cancel for a window close: it only hides the dialog.
		setVisible(false);
	}

	void btnDefaultMacroNetwerkPort_actionPerformed(ActionEvent e) {

		// Fills a fixed default port into the field. getPref parses it like any typed value.
		txtfMacroNetworkPort.setText("9100");
	}

	void btnRescan_actionPerformed(ActionEvent e) {

		// Shows a wait cursor while ports are probed, since each open attempt may wait up to its
		// timeout.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// flush current list, as we want to refresh it
		prefs.localPorts = null;
		// Clearing the cache forces a new enumeration, and emptying the combo stops
		// fillPrinterChoice from appending duplicates. The previously selected port is not
		// reselected afterwards.
		choicePrinterPort.removeAllItems();
				
		fillPrinterChoice();
		setCursor(Cursor.getDefaultCursor());
	}

	public void actionPerformed(ActionEvent e) {

		Object obj = e.getSource();
		String cmd = e.getActionCommand();

		// Ok and cancel are recognised by action command. The other buttons are matched by source
		// identity, so their commands are never compared.
		if (cmd.equals("ok")) {

			okActionPerformed(e);

		} else if (cmd.equals("cancel")) {

			Cancel_actionPerformed(e);

		} else if (obj == btnDefaultMacroNetwerkPort) {

			btnDefaultMacroNetwerkPort_actionPerformed(e);

		} else if (obj == btnRescan) {

			btnRescan_actionPerformed(e);

		} else if (obj == browse || obj == btnGetMacroCfgFile) {

			Browse_actionPerformed(obj);
		}
	}

}
