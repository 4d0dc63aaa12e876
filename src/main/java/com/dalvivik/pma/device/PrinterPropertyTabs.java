/*
 * Builds the Swing tab set that shows and edits one printer's properties, and writes the edited
 * values back to that same PrinterProperties object. The constructor only stores the properties,
 * the list of names already in use and a bit mask of SHOW_* flags. buildDialog then creates the
 * tabs the mask selects and fills every control from the properties. applySettings later reads
 * those same control fields, checks them and copies them into the properties, returning one of the
 * status constants. buildDialog must run first, because it records the original name and loads the
 * combo box items that applySettings relies on.
 */
package com.dalvivik.pma.device;

import com.dalvivik.pma.ctrlport.ModemProperties;
import com.dalvivik.pma.ctrlport.PmaSerialSettings;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceHandler;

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

public class PrinterPropertyTabs {

	/**
	 * Supplies the initial value of every control in buildDialog and receives the edited values in
	 * applySettings.
	 */
	PrinterProperties props;
	/**
	 * Bit mask of the SHOW_* flags; each build and apply step tests its own bit to decide whether
	 * its tab and values take part.
	 */
	int dialogType;
	/**
	 * Names already taken by other printers; when null, applySettings skips the uniqueness check
	 * altogether.
	 */
	Vector namesInUse = null;
	ResourceHandler resources = new ResourceHandler( 'e', "com.dalvivik.pma.resources.Device" );

	/**
	 * Name read from props when the identification tab is built; applySettings lets the user keep
	 * it even if it is in namesInUse, and puts it back in the field when a rename collides.
	 */
	String origName = null;

	/**
	 * Top-level pane returned by buildDialog; tabs are appended in build order, so their indexes
	 * depend on which flags are set.
	 */
	JTabbedPane tpProperties = new JTabbedPane();

	/**
	 * Nested pane added to tpProperties; holds the access method tab (index 0), the network tab
	 * (index 1) and, when the serial flag is set, the serial/modem pane (index 2).
	 */
	JTabbedPane tpConnections = new JTabbedPane();
	JTabbedPane tpSerialModem = new JTabbedPane();

	JPanel pnlIdentification     = new JPanel(new GridBagLayout());
	JPanel pnlAccess             = new JPanel(new GridBagLayout());
	JPanel pnlSecurity           = new JPanel(new GridBagLayout());
	JPanel pnlNetwork            = new JPanel(new GridBagLayout());
	JPanel pnlConfigure          = new JPanel(new GridBagLayout());
	JPanel pnlSerial             = new JPanel(new GridBagLayout());
	JPanel pnlModem              = new JPanel(new GridBagLayout());
	JPanel dialMethod            = new JPanel( new GridLayout());
	JPanel jcgbCallBack          = new JPanel(new GridBagLayout());

	JScrollPane configureSP = new JScrollPane();

	/**
	 * Clicking it goes through actionPerformed, which fills the TCP port field with the default
	 * number.
	 */
	JButton btnDefaulPortNr      = new JButton(resources.getLabel("default"));;

	JTextField Name            = new JTextField();
	JTextField Description      = new JTextField();
	JTextField IpAddress       = new JTextField();
	JTextField TcpPort         = new JTextField();
	JTextField callBackNumber  = new JTextField();
	JTextField phoneNumber     = new JTextField();
	JTextField TimeOut         = new JTextField();
	JTextField downloadInitialDelay = new JTextField();

	JPasswordField userPasswordField = new JPasswordField();
	JPasswordField rootPasswordField = new JPasswordField();
	JPasswordField guestPasswordField = new JPasswordField();
	JPasswordField telnetRootPasswordField = new JPasswordField();

	JComboBox serialPort = new JComboBox();

	JCheckBox waitForDialTone = new JCheckBox(resources.getLabel("waitForDialTone"));;
	JCheckBox showStatus = new JCheckBox(resources.getLabel("showDialStatus"));;
	JCheckBox enableCallBack = new JCheckBox(resources.getLabel("enable"));;
	JCheckBox rootPasswordEnabled = new JCheckBox(resources.getLabel("supervisorMode"));

	ButtonGroup bgDialMethod = new ButtonGroup();
	JRadioButton  btnTone = new JRadioButton( resources.getLabel("tone"));;
	JRadioButton btnPulse = new JRadioButton( resources.getLabel("pulse"));;

	JLabel lblName               = new JLabel(resources.getLabel("nameUnique"));;
	JLabel lblDescription        = new JLabel(resources.getLabel("printerDescription"));;
	JLabel lblOnlyAz1            = new JLabel( resources.getLabel("onlyUsePrintable") + " " +resources.getLabel("forPrinter"));;
	JLabel lblOnlyAz2            = new JLabel( resources.getLabel("onlyUsePrintable") + " " +resources.getLabel("forPassword"));;
	JLabel lblUserPassword       = new JLabel(resources.getLabel("userPassword"));;
	JLabel lblRootPassword       = new JLabel(resources.getLabel("supervisorPassword"));;
	JLabel lblGuestPassword      = new JLabel(resources.getLabel("guestPassword"));;
	JLabel lblTelnetRootPassword = new JLabel(resources.getLabel("telnetRootPassword"));;
	JLabel lblIpAdress           = new JLabel(resources.getLabel("ipAddress"));;
	JLabel lblPortNum            = new JLabel(resources.getLabel("portNumber"));;
	JLabel lblTimeOut            = new JLabel(resources.getLabel("timeout"));;
	JLabel lblCallBackNumber     = new JLabel(resources.getLabel("callBackNumber"));;
	JLabel lblAccessMethod       = new JLabel(resources.getLabel("accessMethod"));;
	JLabel lblDownloadMode       = new JLabel(resources.getLabel("downloadMode"));;
	JLabel lblDownloadWatchdog   = new JLabel(resources.getLabel("downloadTimeout"));;
	JLabel lblDownloadInitialDelay = new JLabel(resources.getLabel("downloadInitialDelay"));;
	JLabel lblSerialPort         = new JLabel(resources.getLabel("connectUsing"));;
	JLabel lblSerialSpeed        = new JLabel(resources.getLabel("baudrate"));;
	JLabel lblSerialWordSize     = new JLabel(resources.getLabel("dataBits"));;
	JLabel lblSerialParity       = new JLabel(resources.getLabel("parity"));;
	JLabel lblSerialStopBits     = new JLabel(resources.getLabel("stopBits"));;
	JLabel lblPhoneNumber        = new JLabel(resources.getLabel("phoneNumber"));;

	/**
	 * The selected index of each serial combo box is the value stored in PmaSerialSettings, not
	 * the text shown.
	 */
	private final static String[] serBits = new String[] { "7 Bits", "8 Bits" };
	JComboBox serialBits = new JComboBox(serBits);

	private final static String[] paritySet = new String[] { "None", "Even", "Odd" };
	JComboBox serialParity = new JComboBox(paritySet);

	private final static String[] stopBits = new String[] { "1 Bit", "2 Bits" };
	JComboBox serialStops = new JComboBox(stopBits);

	/**
	 * Shared item list for both flow control combo boxes; the stored flow control value is an
	 * index into it.
	 */
	private final static String[] flowCtrl = new String[] { "None", "Xon/Xoff", "Dtr/Cts" };

	/**
	 * Single-bit flags combined by addition into the dialog types below; since each is a distinct
	 * bit, addition gives the same result as OR.
	 */
	private final static int SHOW_NONE = 0;
	private final static int SHOW_IDENTIFICATION_TAB = 0x01;
	private final static int SHOW_INFORMATION_TAB    = 0x02;
	private final static int SHOW_SERIAL_TAB         = 0x04;
	private final static int SHOW_CONNECTIONS_TAB    = 0x08;

	/**
	 * BASIC is 0x04 + 0x08 = 12, so it shows no identification or information tab; PNE and ATK
	 * both add up to 15 and build the same tabs; USB is 0, so only the security tab is built.
	 */
	public final static int BASIC_DIALOG    = SHOW_SERIAL_TAB + SHOW_CONNECTIONS_TAB;
	public final static int PNE_DIALOG      = SHOW_IDENTIFICATION_TAB + SHOW_SERIAL_TAB + SHOW_CONNECTIONS_TAB + SHOW_INFORMATION_TAB;
	public final static int ATK_DIALOG      = SHOW_IDENTIFICATION_TAB + SHOW_SERIAL_TAB + SHOW_CONNECTIONS_TAB + SHOW_INFORMATION_TAB;
	public final static int USB_DIALOG      = SHOW_NONE;

	/**
	 * Status codes returned by applySettings; anything other than VALID_SETTINGS means it stopped
	 * early.
	 */
	public final static int VALID_SETTINGS          = 0;
	public final static int NAME_ALREADY_USED       = 1;
	public final static int INVALID_CHAR_IN_NAME    = 2;
	public final static int INVALID_CHAR_IN_DESC    = 3;
	public final static int INVALID_IP_ADDRESS      = 4;

	JComboBox modemFlowControl = new JComboBox(flowCtrl);
	JComboBox flowControl = new JComboBox(flowCtrl);
	/**
	 * Speeds come from the resource bundle; the chosen index is what is stored as the baud rate.
	 */
	JComboBox serialSpeed = new JComboBox(resources.getArray("serialSpeed"));

	JComboBox accessMethod = new JComboBox();
	JComboBox downloadWatchdog = new JComboBox(resources.getArray("watchdog"));
	JComboBox downloadMode = new JComboBox(resources.getArray("downloadMethod"));

	/**
	 * Element 0 is added to the combo box by buildConnectionsTab, and elements 1 onward only by
	 * buildSerialModemTab, so without the serial flag the combo box holds a single entry.
	 */
	String accessMethods[] = resources.getArray("accessMethod");

	/**
	 * True when the guest and telnet root password rows should be shown; set from the access
	 * method index in buildDialog and in its listener.
	 */
	private boolean bTelnetVisible = false;

	/**
	 * create new printerPropertyTabs
	 *@param props properties to be shown
	 *@param namesInUse
	 *@param dialogType
	 */
	public PrinterPropertyTabs(PrinterProperties props,
							   Vector namesInUse,
							   int dialogType) {
		// Builds no components; buildDialog must be called before the pane can be shown or
		// applied.
		super();

		this.props       = props;
		this.namesInUse  = namesInUse;
		this.dialogType  = dialogType;
	}

	/**
	 * Only the default-port button is wired to the listener; the caller's listener can pass the
	 * event on to actionPerformed.
	 */
	public void addActions( ActionListener al ) {
		btnDefaulPortNr.addActionListener ( al );
	}

	/**
	 * Returns true only for events from the default-port button, so the caller can tell whether
	 * the event was handled here.
	 */
	public boolean actionPerformed( ActionEvent e ) {

		if ( e.getSource() == btnDefaulPortNr ) {
			// Writes the text only; props keeps its old port until applySettings parses the field.
			TcpPort.setText( "3001" );
			return ( true );
		}
		return ( false );
	}

	private void buildIdentificationTab()
	throws
	Exception {

		// Two-column grid: labels right-aligned in column 0, fields in column 1 stretching
		// horizontally to take the extra width.
		pnlIdentification.add(lblName,
							  new GridBagConstraintsCreator( 0,  0,  1,  1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12,  0,  0), 0, 0 ));

		pnlIdentification.add(Name,
							  new GridBagConstraintsCreator( 1,  0,  1,  1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12,  0, 12), 0, 6 ));

		pnlIdentification.add(lblDescription,
							  new GridBagConstraintsCreator( 0,  1,  1,  1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12,  6,  0), 0, 0 ));

		pnlIdentification.add(Description,
							  new GridBagConstraintsCreator( 1,  1,  1,  1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12,  0, 12), 0, 6 ));

		// Spans both columns, and with weighty 1.0 it takes all spare height, so the hint sits at
		// the bottom-left of the tab.
		pnlIdentification.add(lblOnlyAz1,
							  new GridBagConstraintsCreator( 0,  3,  2,  1, 0.0, 1.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(11, 12, 11, 12), 0, 0 ));

		tpProperties.add( pnlIdentification, resources.getTitle( "identificationTab" ));

		// Captured here rather than in the constructor, so applySettings's rename check only works
		// after this tab has been built.
		origName = props.getName();
		Name.setText( origName );
		Description.setText( props.getDescription());

	}

	private void buildSecurityTab()
	throws
	Exception {

		// Cleared first, then overwritten from props once the controls are laid out.
		rootPasswordEnabled.setSelected( false );

				pnlSecurity.add( lblUserPassword,
								 new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));

				pnlSecurity.add( userPasswordField,
								 new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 125, 6));

				pnlSecurity.add( lblRootPassword,
								 new GridBagConstraintsCreator( 0,  1,  1,  1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12,  0,  0), 0, 0 ));

				pnlSecurity.add( rootPasswordField,
								 new GridBagConstraintsCreator( 1,  1,  1,  1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12,  0,  0), 125, 6 ));

		pnlSecurity.add( lblGuestPassword,
						 new GridBagConstraintsCreator( 0,  2,  1,  1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12,  0,  0), 0, 0 ));

		pnlSecurity.add( guestPasswordField,
						 new GridBagConstraintsCreator( 1,  2,  1,  1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12,  0,  0), 125, 6 ));

		pnlSecurity.add( lblTelnetRootPassword,
						 new GridBagConstraintsCreator( 0,  3,  1,  1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12,  0,  0), 0, 0 ));

		pnlSecurity.add( telnetRootPasswordField,
						 new GridBagConstraintsCreator( 1,  3,  1,  1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12,  0,  0), 125, 6 ));

		// Placed in column 2 of row 1, so the checkbox sits beside the supervisor password field.
		pnlSecurity.add( rootPasswordEnabled,
						 new GridBagConstraintsCreator( 2,  1,  1,  1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12,  0,  0), 0, 0 ));

		pnlSecurity.add( lblOnlyAz2,
						 new GridBagConstraintsCreator( 0,  4,  2,  1, 0.0, 1.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(11, 12, 11, 12), 0, 0 ));

		tpProperties.add( pnlSecurity, resources.getTitle( "securityTab" ));

		// Passwords are trimmed for display but saved as typed, so a stored " abc " comes back as
		// "abc" after any apply, even if it was not edited.
		userPasswordField.setText( props.getUserPassword().trim());
		rootPasswordField.setText( props.getRootPassword().trim());
		rootPasswordEnabled.setSelected( props.getRootPasswordEnabled());

		guestPasswordField.setText( props.getGuestPassword().trim());
		telnetRootPasswordField.setText( props.getTelnetRootPassword().trim());

	}

	private void buildSerialModemTab()
	throws
	Exception {

		pnlSerial.add( lblSerialPort,
					   new GridBagConstraintsCreator( 0, 0,  1,  1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12,  0,  0), 0, 0));
		// The 260-pixel right inset keeps the horizontally filled serial combo boxes narrow
		// instead of spanning the full panel width.
		pnlSerial.add( serialPort,
					   new GridBagConstraintsCreator( 1, 0,  1,  1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12,  0,  260), 0, 0));

		pnlSerial.add( lblSerialSpeed,
					   new GridBagConstraintsCreator( 0, 1,  1,  1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12,  0,  0), 0, 0));

		pnlSerial.add( serialSpeed,
					   new GridBagConstraintsCreator( 1, 1,  1,  1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12,  0,  260), 0, 0));

		pnlSerial.add( lblSerialWordSize,
					   new GridBagConstraintsCreator( 0, 2,  1,  1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12,  0,  0), 0, 0));

		pnlSerial.add( serialBits,
					   new GridBagConstraintsCreator( 1, 2,  1,  1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12,  0,  260), 0, 0));

		pnlSerial.add( lblSerialParity,
					   new GridBagConstraintsCreator( 0, 3,  1,  1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12,  0,  0), 0, 0));

		pnlSerial.add( serialParity,
					   new GridBagConstraintsCreator( 1, 3,  1,  1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12,  0,  260), 0, 0));

		pnlSerial.add( lblSerialStopBits,
					   new GridBagConstraintsCreator( 0, 4,  1,  1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(11, 12, 11,   0), 0, 0));

		// Only the last row has weights of 1.0, so it absorbs the spare space and keeps the rows
		// above packed at the top-left.
		pnlSerial.add( serialStops,
					   new GridBagConstraintsCreator( 1, 4,  1,  1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 11, 260), 0, 0));

		// On Windows the list offers COM 1 to COM 20 (indexes 0 to 19); elsewhere it offers PORT A
		// to PORT D (indexes 0 to 3). The stored port number is an index into whichever list was
		// built.
		String os = System.getProperty( "os.name" ).toLowerCase();
		if ( os.startsWith( "win" )) {
			serialPort.addItem( "COM 1" );
			serialPort.addItem( "COM 2" );
			serialPort.addItem( "COM 3" );
			serialPort.addItem( "COM 4" );
			serialPort.addItem( "COM 5" );
			serialPort.addItem( "COM 6" );
			serialPort.addItem( "COM 7" );
			serialPort.addItem( "COM 8" );
			serialPort.addItem( "COM 9" );
			serialPort.addItem( "COM 10" );
			serialPort.addItem( "COM 11" );
			serialPort.addItem( "COM 12" );
			serialPort.addItem( "COM 13" );
			serialPort.addItem( "COM 14" );
			serialPort.addItem( "COM 15" );
			serialPort.addItem( "COM 16" );
			serialPort.addItem( "COM 17" );
			serialPort.addItem( "COM 18" );
			serialPort.addItem( "COM 19" );
			serialPort.addItem( "COM 20" );
		} else {
			serialPort.addItem( "PORT A" );
			serialPort.addItem( "PORT B" );
			serialPort.addItem( "PORT C" );
			serialPort.addItem( "PORT D" );
		}
		// Starts at 1 because buildConnectionsTab has already added element 0; the result is the
		// full access method list in its original order.
		for ( int ix = 1; ix < accessMethods.length; ix++ ) {
			accessMethod.addItem( accessMethods[ix] );
		}


		// Must come after the port items are added: JComboBox.setSelectedIndex throws
		// IllegalArgumentException for an index below -1 or at or beyond the item count. For
		// example, a stored port 5 fails with the four non-Windows ports.
		setSerialSettings( props.serialSettings );


		pnlModem.add( lblPhoneNumber,
					  new GridBagConstraintsCreator( 0, 1,  1,  1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12,  0,  0), 0, 0 ));

		pnlModem.add(phoneNumber,
					 new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12, 0, 12), 100, 6));

		pnlModem.add(waitForDialTone,
					 new GridBagConstraintsCreator( 1, 2,  1,  1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12,  0,  0), 0, 0 ));

		pnlModem.add(showStatus,
					 new GridBagConstraintsCreator( 1, 3,  1,  1, 0.0, 0.9, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 12,  0,  0), 0, 0 ));

		// Column 0 of row 4 holds the dial method group, and the callback group sits beside it in
		// column 1.
		pnlModem.add(dialMethod,
					 new GridBagConstraintsCreator( 0, 4,  1,  1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH, new Insets(11, 12, 11,  0), 0, 0 ));

		pnlModem.add( jcgbCallBack,
					  new GridBagConstraintsCreator( 1, 4,  1,  1, 0.0, 1.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH, new Insets(11, 12, 11, 12), 0, 0 ));

		dialMethod.setBorder( new TitledBorder( new EtchedBorder( EtchedBorder.LOWERED ), resources.getTitle( "dialMethod" )));
		dialMethod.add( btnTone, null );
		dialMethod.add( btnPulse, null );
		((GridLayout)dialMethod.getLayout()).setHgap( 5 );
		// A default only; setModemProperties below selects tone or pulse from the stored dial
		// method.
		btnTone.setSelected( true );

		// Grouping makes tone and pulse mutually exclusive, so selecting one in setModemProperties
		// clears the other.
		bgDialMethod.add( btnTone );
		bgDialMethod.add( btnPulse );

		jcgbCallBack.setBorder( new TitledBorder( new EtchedBorder( EtchedBorder.LOWERED ), resources.getTitle( "callBack" )));
		jcgbCallBack.add( lblCallBackNumber,
						  new GridBagConstraintsCreator( 0, 0,  1,  1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 12,  0,  0), 0, 0 ));

		jcgbCallBack.add( callBackNumber,
						  new GridBagConstraintsCreator( 1, 0,  1,  1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 12,  0,  0), 100, 6 ));

		jcgbCallBack.add( enableCallBack,
						  new GridBagConstraintsCreator( 2, 0,  1,  1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 12,  0, 12),   0, 0 ));

		// Loads the modem controls only after the dial buttons are grouped, so the stored dial
		// method leaves exactly one of them selected.
		setModemProperties( props.modemProps );

		// Added after the access and network tabs, so it becomes index 2 of tpConnections.
		tpConnections.add( tpSerialModem, resources.getTitle( "serialModemTab" ) );

		tpSerialModem.add( pnlSerial, resources.getTitle( "serialPortTab" ));
		tpSerialModem.add( pnlModem, resources.getTitle( "modemControlTab" ));
		// Opens the nested pane on the modem control tab (index 1) rather than the serial port
		// tab.
		tpSerialModem.setSelectedIndex(1);
	}

	private void buildConnectionsTab()
	throws
	Exception {
		//load access methods

		accessMethod.addItem( accessMethods[0] );	//we add only the first one because it's always shown

		// The access method, download mode, watchdog and initial delay rows fill pnlAccess, which
		// becomes tab 0 of tpConnections.
		pnlAccess.add( lblAccessMethod,
					   new GridBagConstraintsCreator( 0,  0,  1,  1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12,  0,  0), 0, 0));

		pnlAccess.add( accessMethod,
					   new GridBagConstraintsCreator( 1,  0,  1,  1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12,  0,  0), 0, 0));

		pnlAccess.add( lblDownloadMode,
					   new GridBagConstraintsCreator( 0,  1,  1,  1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12,  0,  0), 0, 0));

		pnlAccess.add( downloadMode,
					   new GridBagConstraintsCreator( 1,  1,  1,  1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 12,  0,  0), 0, 0));

		pnlAccess.add( lblDownloadWatchdog,
					   new GridBagConstraintsCreator( 0,  2,  1,  1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(11, 12,  0,  0), 0, 0));

		pnlAccess.add( downloadWatchdog,
					   new GridBagConstraintsCreator( 1,  2,  1,  1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(11, 12,  0,  0), 0, 0));

		pnlAccess.add(lblDownloadInitialDelay,
					  new GridBagConstraintsCreator( 0,  3,  1,  1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(11, 12,  0,  0), 0, 0));

		pnlAccess.add( downloadInitialDelay,
					   new GridBagConstraintsCreator( 1,  3,  1,  1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(11, 12,  0,  0), 50, 6));

		tpConnections.add( pnlAccess, resources.getTitle( "accessMethodTab" ));

		// Both stored values are used directly as combo box indexes, so they must lie within the
		// resource arrays or setSelectedIndex throws.
		downloadMode.setSelectedIndex( props.getDownloadMode() );
		downloadWatchdog.setSelectedIndex( props.getDownloadTimeout());
		// Shown as plain text; getDownloadInitialDelay parses it back, falling back to 60 when it
		// is not a whole number.
		downloadInitialDelay.setText( Integer.toString( props.getDownloadInitialDelay()));

		pnlNetwork.add( lblIpAdress,
						new GridBagConstraintsCreator( 0,  0,  1,  1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,  new Insets(11, 12,  0,  0), 0, 0 ));

		pnlNetwork.add( IpAddress,
						new GridBagConstraintsCreator( 1,  0,  2,  1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,  new Insets(11, 12,  0, 12), 0, 6 ));

		pnlNetwork.add( lblPortNum,
						new GridBagConstraintsCreator( 0,  1,  1,  1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,  new Insets(11, 12,  0,  0), 0, 0 ));

		pnlNetwork.add( TcpPort,
						new GridBagConstraintsCreator( 1,  1,  1,  1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,  new Insets(11, 12,  0,  0), 50, 6 ));

		pnlNetwork.add( btnDefaulPortNr,
						new GridBagConstraintsCreator( 2,  1,  1,  1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,  new Insets(11, 12,  0,  0), 0, 0 ));

		pnlNetwork.add( lblTimeOut,
						new GridBagConstraintsCreator( 0,  2,  1,  1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(11, 12,  0,  0), 0, 0 ));

		pnlNetwork.add( TimeOut,
						new GridBagConstraintsCreator( 1,  2,  1,  1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(11, 12,  0,  0), 50, 6 ));

		// Becomes tab 1 of tpConnections, the one selected below.
		tpConnections.add( pnlNetwork, resources.getTitle( "networkTab" ));

		IpAddress.setText( props.getIpAddress());
		// Numbers are shown as text and parsed back by getTcpPort and getTimeOut, which apply
		// their own fallbacks.
		TcpPort.setText( Integer.toString( props.getTcpPort()));
		TimeOut.setText( Integer.toString( props.getTimeOut()));


		// Must run before the access method is selected below, because this step loads access
		// methods 1 onward; it also appends the serial/modem pane to tpConnections.
		if(( dialogType & SHOW_SERIAL_TAB ) == SHOW_SERIAL_TAB ) {
			buildSerialModemTab();
		}

		// With the serial flag clear, only index 0 exists, so any stored method other than 0 makes
		// setSelectedIndex throw.
		accessMethod.setSelectedIndex( props.getAccessMethod());

		// Opens the connections pane on the network tab.
		tpConnections.setSelectedIndex(1);

		tpProperties.add( tpConnections, resources.getTitle( "connectionsTab" ));

	}

	private void buildInfoTab()
	throws
	Exception {

		// Read-only list of values that are shown but never edited or written back by
		// applySettings.
		JList jlInfo = new JList( new DefaultListModel() );
		tpProperties.add( new JScrollPane( jlInfo ), resources.getTitle( "informationTab" ));

		DefaultListModel model = ( DefaultListModel ) jlInfo.getModel();
		model.removeAllElements();
		// Each line is label, colon and value; string concatenation turns a null field into the
		// text "null".
		model.addElement( resources.getLabel( "hardwareAddressInfo" ) + ": " + props.hwAddress );
		model.addElement( resources.getLabel( "maskInfo" )            + ": " + props.ipMask );
		model.addElement( resources.getLabel( "gatewayInfo" )         + ": " + props.gateway );
		model.addElement( resources.getLabel( "printServerNameInfo" ) + ": " + props.serverName );
		model.addElement( resources.getLabel( "locationInfo" )        + ": " + props.location );
		model.addElement( resources.getLabel( "serialNumberInfo" )    + ": " + props.serialnumber );

	}

	/**
	 * Builds the tabs in a fixed order: identification, security (always), connections, then
	 * information. The index of each tab therefore depends on dialogType. Each build step also
	 * loads its controls from props.
	 */
	public JTabbedPane buildDialog()
	throws
	Exception {


		if(( dialogType & SHOW_IDENTIFICATION_TAB ) > 0 ) {
			buildIdentificationTab();
		}

		// Built for every dialog type; for USB_DIALOG it is the only tab.
		buildSecurityTab();

		if(( dialogType & SHOW_CONNECTIONS_TAB ) > 0 ) {
			buildConnectionsTab();
			// Access methods at index 0 and 1 show the guest and telnet root password rows; any
			// other index hides them.
			bTelnetVisible = ( accessMethod.getSelectedIndex() == 1
							   || accessMethod.getSelectedIndex() == 0 );
			// Repeats the same test on every change of access method, so the password rows appear
			// or hide while the dialog is open.
			accessMethod.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent e ) {
					int aMethod = accessMethod.getSelectedIndex();
					bTelnetVisible = ( aMethod == 1 || aMethod == 0 );
					lblGuestPassword.setVisible( bTelnetVisible );
					guestPasswordField.setVisible( bTelnetVisible );
					lblTelnetRootPassword.setVisible( bTelnetVisible );
					telnetRootPasswordField.setVisible( bTelnetVisible );
				}
			} );
		} else {
			// Without a connections tab no access method exists, so the telnet-related rows stay
			// hidden.
			bTelnetVisible = false;
		}
		// Sets the initial visibility, since the listener above only fires on later changes.
		lblGuestPassword.setVisible( bTelnetVisible );
		guestPasswordField.setVisible( bTelnetVisible );
		lblTelnetRootPassword.setVisible( bTelnetVisible );
		telnetRootPasswordField.setVisible( bTelnetVisible );

		if(( dialogType & SHOW_INFORMATION_TAB ) > 0 ) {
			buildInfoTab();
		}

		// Always selects the first tab built, which is identification when that flag is set and
		// security otherwise.
		tpProperties.setSelectedIndex( 0 );

		return ( tpProperties );
	}

	/**
	 * Any text that Integer.valueOf rejects, including an empty field or " 3001" with a space,
	 * yields 0. No range check is made, so "70000" is returned as is.
	 */
	private int getTcpPort() {
		int val;
		try {
			val = Integer.valueOf( TcpPort.getText()).intValue();
		} catch ( NumberFormatException nfe ) {
			val = 0;
		}

		return ( val );
	}

	/**
	 * Clamps the result to 5 through 300: "2" gives 5, "500" gives 300, "30" gives 30, and
	 * non-numeric text gives 5.
	 */
	private int getTimeOut() {
		int val;

		try {
			val = Integer.valueOf( TimeOut.getText()).intValue();
			if ( val < 5 ) {
				val = 5;
			} else if ( val > 300 ) {
				val = 300;
			}
		} catch ( NumberFormatException nfe ) {
			val = 5;
		}


		return ( val );
	}

	/**
	 * Text that is not a whole number gives 60; other values, including negatives, pass through
	 * unclamped.
	 */
	private int getDownloadInitialDelay() {
		int val;

		try {
			val = Integer.valueOf( downloadInitialDelay.getText()).intValue();
		} catch ( NumberFormatException nfe ) {
			val = 60;
		}

		return ( val );
	}

	/**
	 * Each stored setting is an index into the matching combo box, so all of them must be in range
	 * for the lists built in buildSerialModemTab.
	 */
	private void setSerialSettings( PmaSerialSettings serSet ) {

		serialPort.setSelectedIndex( serSet.getPortNum());
		serialSpeed.setSelectedIndex( serSet.getBaudRate());
		serialBits.setSelectedIndex( serSet.getByteSize());
		serialParity.setSelectedIndex( serSet.getParity());
		serialStops.setSelectedIndex( serSet.getStopBits());

	}

	/**
	 * The reverse of setSerialSettings: a fresh object built from the current combo box indexes.
	 */
	private PmaSerialSettings getSerialSettings() {
		PmaSerialSettings pss = new PmaSerialSettings();

		pss.setPortNum( serialPort.getSelectedIndex());
		pss.setBaudRate( serialSpeed.getSelectedIndex());
		pss.setByteSize( serialBits.getSelectedIndex());
		pss.setParity( serialParity.getSelectedIndex());
		pss.setStopBits( serialStops.getSelectedIndex());

		return ( pss );
	}



	/**
	 * Builds a new ModemProperties from the modem controls; flow control is taken from the
	 * flowControl combo box's index.
	 */
	private ModemProperties getModemProperties() {
		ModemProperties mp = new ModemProperties();

		mp.setWaitForDialTone( waitForDialTone.isSelected());

		mp.setFlowControl( flowControl.getSelectedIndex());

		mp.setShowStatus( showStatus.isSelected());
		mp.setPhoneNumber( phoneNumber.getText());
		mp.setCallBackNumber( callBackNumber.getText());
		mp.setEnableCallBack( enableCallBack.isSelected());
		// Tone maps to 0 and pulse to 1, matching the test in setModemProperties.
		mp.setDialMethod( btnTone.isSelected() ? 0 : 1 );

		return ( mp );
	}

	private void setModemProperties( ModemProperties mp ) {

		waitForDialTone.setSelected( mp.getWaitForDialTone());

		flowControl.setSelectedIndex( mp.getFlowControl());

		showStatus.setSelected( mp.getShowStatus());
		phoneNumber.setText( mp.getPhoneNumber());
		callBackNumber.setText( mp.getCallBackNumber());
		enableCallBack.setSelected( mp.getEnableCallBack());
		// Any stored dial method other than 0 selects pulse.
		if ( mp.getDialMethod() == 0 ) {
			btnTone.setSelected( true );
		} else {
			btnPulse.setSelected( true );
		}

	}


	/**
	 * Validates, then writes the controls back to props group by group, each group gated by its
	 * dialogType bit. Name and description failures return before anything is written. An invalid
	 * IP address returns after the identification, password, access method, download timeout and
	 * initial delay values are already stored in props.
	 */
	public int applySettings() {

		if(( dialogType & SHOW_IDENTIFICATION_TAB ) > 0 ) {
			String newName = Name.getText();
			String newDescription = Description.getText();

			// A collision counts only when the name was changed: keeping origName passes even if
			// namesInUse contains it.
			if ( ! newName.equals( origName ) && namesInUse != null
					&& namesInUse.contains( newName )) {
				// Restores the field so the rejected name is not left on screen.
				Name.setText( origName );
				return ( NAME_ALREADY_USED );
			}

			// Character.isISOControl matches U+0000 to U+001F and U+007F to U+009F. For example,
			// "Lab\tPrinter" contains a tab and returns INVALID_CHAR_IN_NAME. An empty name
			// passes.
			for ( int i = 0; i < newName.length(); i++ ) {
				if ( Character.isISOControl( newName.charAt( i ))) {
					return ( INVALID_CHAR_IN_NAME );
				}
			}

			for ( int i = 0; i < newDescription.length(); i++ ) {
				if ( Character.isISOControl( newDescription.charAt( i ))) {
					return ( INVALID_CHAR_IN_DESC );
				}
			}

			// Reached only when the name and description passed every check above.
			props.setName( Name.getText());
			props.setDescription( Description.getText());
		}

		// Passwords are written for every dialog type, because the security tab is always built.
		props.setUserPassword( new String( userPasswordField.getPassword()));
		props.setRootPassword( new String( rootPasswordField.getPassword()));
		props.setGuestPassword( new String( guestPasswordField.getPassword()));
		props.setTelnetRootPassword( new String( telnetRootPasswordField.getPassword()));
		props.setRootPasswordEnabled( rootPasswordEnabled.isSelected());




		if(( dialogType & SHOW_CONNECTIONS_TAB ) > 0 ) {
			props.setAccessMethod( accessMethod.getSelectedIndex());
			props.setDownloadTimeout( downloadWatchdog.getSelectedIndex());
			props.setDownloadInitialDelay( getDownloadInitialDelay());

			// A valid address is stored; an invalid one is ignored unless the access method just
			// saved is 0 or 1, so other methods keep the old address.
			if ( PpmUtils.checkInternetAddress( IpAddress.getText())) {
				props.setIpAddress( IpAddress.getText());
			} else {
				// Reads back the access method stored a few lines above, which is the combo box
				// index.
				if (props.getAccessMethod() == 0 || props.getAccessMethod() == 1) {
					return ( INVALID_IP_ADDRESS );
				}
			}

			// Parsed with fallbacks: a bad port becomes 0 and the timeout is clamped to 5 through
			// 300.
			props.setTcpPort( getTcpPort());
			props.setTimeOut( getTimeOut());

			// Narrowed to byte; the index comes from the download mode resource array.
			props.setDownloadMode((byte) downloadMode.getSelectedIndex());

			// Runs after all connection values have been stored in props.
			props.loadWirelessProperties();

			props.loadKerberosValues();
		}

		// Serial and modem values are written only when that tab was built, so its combo box items
		// exist.
		if(( dialogType & SHOW_SERIAL_TAB ) > 0 ) {
			props.setSerialSettings( getSerialSettings());
			props.setModemProps( getModemProperties());
		}

		// Only reached when no check above returned early.
		return ( VALID_SETTINGS );
	}

}
