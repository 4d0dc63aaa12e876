package com.dalvivik.pma.pdb;

import com.dalvivik.pma.cfg.DeviceSession;
import com.dalvivik.pma.components.PanelModel;
import com.dalvivik.pma.components.PanelWindow;
import com.dalvivik.pma.ctrlport.ByteResponseHandler;
import com.dalvivik.pma.ctrlport.FilteredReadThread;
import com.dalvivik.pma.ctrlport.PortDispatcher;
import com.dalvivik.pma.ctrlport.ReadThread;
import com.dalvivik.pma.ctrlport.StringResponseHandler;
import com.dalvivik.pma.messages.MessageTable;
import com.dalvivik.pma.messages.PrinterSession;
import com.dalvivik.pma.products.MainFrame;
import com.dalvivik.pma.products.PrinterMessageDialog;
import com.dalvivik.pma.util.FileDataBlock;
import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.util.PpmUtils;

import java.util.Enumeration;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * A PrinterConnection object brokers the data exchange between a PrinterSession
 * object and a PanelWindow object. This class is registered as observer with a
 * PrinterSession, and with one or more PanelWindow objects.
 */
public class PrinterConnection extends StatusPublisher implements PrinterTreeConstants, PrinterCommConstants,
		MessageTable {

	public ResourceUiFactory messages = MainFrame.resources;

	public static final String loadCommands[] = { "EthDLoad    ", "WLanLoad    ", };

	public final static int STATE_INVALID = -1;
	public final static int STATE_CMX = 0;
	public final static int STATE_IBM = 1;
	public final static int STATE_T4K = 2;
	public final static int STATE_T5K = 3;
	public final static int STATE_L10 = 4;
	public final static int STATE_L50 = 5;
	public final static int STATE_T5K_IBM = 6;
	public final static int STATE_P7K_IBM = 7;
	public final static int STATE_P7K = 8;

	/** identifiers of available printer models */
	public static String[] printerModels = { "CMX_STD", "CMX_IBM", "T4K_STD", "T5K_STD", "L10_STD", "L50_STD",
			"T5K_IBM", "P7K_IBM", "P7K_STD", };

	/** the PanelModel representing this printer connection */
	protected PanelModel terminal = null;

	/** an object referencing the PrinterTree */
	protected PrinterTree printerTree = null;

	/** the name of this printer */
	protected String printerName;

	/** a flag indicating that the session is being discarded */
	private boolean sessionClosing = false;

	/** flag indicating printer connection session start-up is in progress. */
	protected boolean connecting = false;

	/** the printer session used by this connection */
	PrinterSession port;

	/** the Vector of supported firmware commands */
	private Vector supportedCodes = null;

	/** the array of supported firmware coded */
	private int[] printerCodes = null;

	/** the control port dispatcher object used by this session */
	private PortDispatcher controlPort;

	/** Vector of firmware options */
	private Vector options = null;

	/** the model-specific key macro data */
	private byte[] keyMacroData = null;

	/** the pointer control data */
	private byte pointerData = 0;

	/** vector of panels associated with this session */
	private Vector components = new Vector();

	/** printer model type */
	private int printerState = STATE_INVALID;

	/** the download process status */
	private int downloadStatus;

	int downloadTimeoutStatus = 0;

	/** keep track of access lock ownership */
	private Object lockOwner = null;

	/** the value of ObserverFlags used when removing an observer */
	private int observerFlags = 3;

	/** flag indicating that lock ownership is being released */
	private boolean shuttingDown = false;

	/** firmware option token for flash file upload */
	public static final String FLASH_FILE_UPLOAD = "FFUPLD";

	/** firmware option token for extended flash file upload */
	public static final String FLASH_FILE_UPLOAD_EXT = "FFUPLD_EXT";

	/** firmware control option for 2nd ESC menu level */
	public static final String MENU_EXT1 = "MNUX1";

	/** controls the availability of PPM message files */
	public static final String PPM_MSG_CONTROL = "PPM_MSG_CTL";

	/** controls the availability of serial speed keys */
	public static final String SPEED_KEYS = "SPDKYS";

	/** firmware option token for NIC auto configuration */
	public static final String NIC_AUTO = "NICAUTO";

	/** indicates availability of user filters for control port */
	public static final String USER_FILTERS = "UFLTS";

	/** indicates availability of CST password command */
	public static final String CST_PASSWORD = "CSTPWD";

	/** indicates when specifying PC compatibility for serial nic */
	public static final String NIC_COMPATIBILITY = "NICCOMP";

	/** indicates when menu lock / unlock functionality is supported */
	public static final String MENU_LOCK = "MENULOCK";

	/** indicates when sending rules downloads to printer is allowed */
	public static final String RULES_DOWNLOAD = "RULES_D";

	/** indicates when saving printer rules is allowed */
	public static final String RULES_SAVE = "RULES_S";

	public static final byte NUL_BYTE = 0x00;
	public static final byte ONE_CHAR = '1';
	public static final byte TWO_CHAR = '2';
	public static final byte THREE_CHAR = '3';
	public static final byte FOUR_CHAR = '4';
	public static final byte FIVE_CHAR = '5';

	/**
	 * Constructs a PrinterConnection object with the specified PrinterTree
	 * value.
	 * 
	 * @param printerTree
	 *            PrinterTree
	 */
	public PrinterConnection(PrinterTree printerTree) {
		this.printerTree = printerTree;
	}

	/**
	 * Create a printer port and connect to it.
	 * 
	 * @return boolean
	 */
	private boolean openSession() {
		PrinterSession lPort = new PrinterSession(this);
		lPort.setPassword(getProperties().getPassword());
		lPort.setPrinterProperties(getProperties());
		if (!lPort.startSession()) {
			return false;
		}
		controlPort = lPort.commandThread;
		loadKeyMacros(lPort);
		determineState(lPort);
		if (printerState == STATE_INVALID) {
			publishStatus(54);
			lPort.closeSession();
			return false;
		}

		int rc = matchPrinterCode(lPort.getSoftwareId());
		if (rc != 0) {
			publishStatus(rc < 0 ? 53 : 54);
			lPort.closeSession();
			return false;
		}
		if (sessionClosing) {
			lPort.closeSession();
			return false;
		}
		loadOptionList(true, lPort);
		// create a text panel associated with this session
		terminal = new PanelModel(this);
		if (printerState == STATE_T5K || printerState == STATE_T5K_IBM) {
			terminal.setT5kMode(true);
		}
		port = lPort;
		return true;
	}

	/**
	 * Read the key macro data and pointer data from the connected printer.
	 * 
	 * @param port
	 *            A PrinterSession associated with the connected printer
	 */
	private void loadKeyMacros(PrinterSession port) {
		byte[] readbuf = new byte[1024];
		byte[] data = null;
		int numRead = 0;
		controlPort.attach(this, "INITKEYM");
		controlPort.attach(this, "INITPTRM");
		port.writeByteWithDefaultTimeout((byte) 0x03); // Send keymacro request
														// to printer

		if (port.getSoftwareId() <= 3) {
			// For early versions, the sequence is straight-forward.
			while (controlPort.available(this, "INITKEYM") != 0) {
				data = controlPort.readAvailable(this, "INITKEYM");
				System.arraycopy(data, 0, readbuf, numRead, data.length);
				numRead += data.length;
			}
		} else {
			// Later versions terminate the macro data with an acknowledgement.
			boolean keyMacroReceived = false;
			while (!keyMacroReceived) {
				data = controlPort.readAvailable(this, "INITKEYM");
				System.arraycopy(data, 0, readbuf, numRead, data.length);
				numRead += data.length;
				if (data[data.length - 1] == 0x06) {
					keyMacroReceived = true;
				}
			}
			numRead--; // Account for trailing 0x06.
			if (controlPort.available(this, "INITPTRM") != 0) {
				// Grab the one byte of pointer data.
				pointerData = controlPort.readAvailable(this, "INITPTRM")[0];
			}
		}
		controlPort.discardInput(this, "INITPTRM");
		controlPort.discardInput(this, "INITKEYM");
		keyMacroData = new byte[numRead];
		System.arraycopy(readbuf, 0, keyMacroData, 0, numRead);
	}

	/**
	 * Load the vector of supported options
	 */
	private void loadOptionList(boolean init, PrinterSession port) {
		byte[] readbuf = new byte[1024];
		byte[] data = null;
		int numRead = 0;
		options = null;

		if (init && (port.getSoftwareId() <= 4)) {
			// Early models do not have any option lists
			return;
		}
		options = new Vector();
		controlPort.attach(this, "INITSTA1");
		port.writeWithDefaultTimeout(new String("\u0007C").getBytes());
		while (controlPort.available(this, "INITSTA1") != 0) {
			data = controlPort.readAvailable(this, "INITSTA1");
			System.arraycopy(data, 0, readbuf, numRead, data.length);
			numRead += data.length;
		}
		if ((numRead > 0) && (readbuf[numRead - 1] == 6))
			numRead--;
		// turn possible TAB characters into CTRL-A
		for (int i = 0; i < numRead; i++) {
			if (readbuf[i] == 9)
				readbuf[i] = 1;
		}
		controlPort.discardInput(this, "INITSTA1");
		String opts = new String(readbuf, 0, numRead);
		StringTokenizer tokTok = new StringTokenizer(opts, "\u0001");
		while (tokTok.hasMoreElements()) {
			String next = (String) tokTok.nextElement();
			options.addElement(next);

			// Preserve PC compatibility property for network interface
			if (getProperties() != null) {
				if (next.equals(NIC_COMPATIBILITY)) {
					if (getProperties().printerCompatibility.length == 0) {
						getProperties().printerCompatibility = new int[3];
						getProperties().printerCompatibility[1] = 0;
						getProperties().printerCompatibility[2] = 0;
					}
					getProperties().printerCompatibility[0] = 3;
				}
				if (next.startsWith("NICL")) {
					if (getProperties().printerCompatibility.length == 0) {
						getProperties().printerCompatibility = new int[3];
						getProperties().printerCompatibility[1] = 0;
						getProperties().printerCompatibility[2] = 0;
					}
					getProperties().printerCompatibility[0] = 3;
					StringTokenizer tk = new StringTokenizer(next.substring(4), "-");
					if (tk.countTokens() == 2) {
						for (int i = 1; i < 3; i++) {
							getProperties().printerCompatibility[i] = Integer.parseInt(tk.nextToken());
						}
					}
				}
			}
		}
	}

	/**
	 * Search for the specified option token.
	 * 
	 * @return boolean
	 */
	public boolean hasOption(String option) {
		if (options == null) {
			loadOptionList(false, port);
		}
		for (Enumeration e = options.elements(); e.hasMoreElements();) {
			if (option.equals(e.nextElement()))
				return true;
		}
		return false;
	}

	/**
	 * Look for the specified option string.
	 * 
	 * @param option
	 *            The option token
	 * @param reset
	 *            True if option list needs to be reloaded from printer.
	 * @return True if the specified option string exists.
	 */
	public boolean hasOption(String option, boolean reset) {
		if (reset) {
			if (options != null) {
				options.removeAllElements();
			}
			options = null;
		}
		return hasOption(option);
	}

	public boolean isPortOpen() {
		return port.checkPassword();
	}

	/**
	 * Determine if the model of the connected printer is supported and set
	 * the printer state accordingly.
	 * 
	 * @param port
	 *            A PrinterSession associated with the connected printer
	 */
	private void determineState(PrinterSession port) {
		switch (keyMacroData[0] - 0x30) {
		case 0:
			printerState = STATE_CMX;
			break;
		case 1:
			printerState = STATE_IBM;
			break;
		case 3:
			printerState = STATE_T4K;
			break;
		case 4:
			printerState = STATE_T5K;
			// this may actually be a T5K IBM machine
			if (port.getVersionId() == 1) {
				printerState = STATE_T5K_IBM;
			}
			break;
		case 5:
			printerState = STATE_L50;
			break;
		case 6:
			printerState = STATE_L10;
			break;
		case 7:
			printerState = STATE_P7K_IBM;
			break;
		case 8:
			printerState = STATE_P7K;
			break;
		default:
			printerState = STATE_INVALID;
		}

	}

	/**
	 * Enables / disables functionality of all PanelWindows connected to this
	 * printer connection.
	 * 
	 * @param enable
	 *            true to enable, false to disable
	 */
	public void setComponentsEnabled(boolean enable) {
		for (Enumeration e = components.elements(); e.hasMoreElements();) {
			((PanelWindow) e.nextElement()).setEnabled(enable);
		}
	}

	/**
	 * Disables all panels associated with this session. This call is used when
	 * a session is closed. This also unregisters all components from the
	 * session object so that the session object can be safely discarded.
	 */
	public void disableComponents() {
		int index = 0;
		PanelWindow[] panes = new PanelWindow[components.size()];
		for (Enumeration e = components.elements(); e.hasMoreElements();) {
			panes[index++] = (PanelWindow) e.nextElement();
		}
		for (int i = 0; i < panes.length; i++) {
			panes[i].disconnect();
		}
	}

	/**
	 * Discard PanelModel data.
	 */
	private void disposeTerminal() {
		if (terminal != null) {
			terminal.dispose();
			terminal = null;
		}
	}

	/**
	 * Close a PrinterSession.
	 */
	public void closeSession() {
		disableComponents();
		if (port != null) {
			port.closeSession();
			port = null;
		}
	}

	/**
	 * Returns the PanelWindow of a particular type.
	 * 
	 * @param dialogType
	 *            the dialog type identifier
	 * @return PanelWindow, or null if no matching PanelWindow is present
	 */
	public PanelWindow findComponent(int dialogType) {
		for (Enumeration e = components.elements(); e.hasMoreElements();) {
			PanelWindow next = (PanelWindow) e.nextElement();
			if (next.getDialogType() == dialogType)
				return next;
		}
		return null;
	}

	/**
	 * Free all components of a given type associated with this printer
	 * connection
	 * 
	 * @param dialogType
	 *            the dialog type identifier
	 */
	public synchronized void deleteComponentsOfType(int dialogType) {
		for (Enumeration e = components.elements(); e.hasMoreElements();) {
			if (((PanelWindow) e.nextElement()).getDialogType() == dialogType) {
				deleteObserver(findComponent(dialogType));
			}
		}
	}

	/**
	 * Set the downloading status.
	 * 
	 * @param code
	 *            The status value
	 */
	public void setDownloadStatus(int code) {
		downloadStatus = code;
	}

	/**
	 * Get the printer's downloading status.
	 * 
	 * @return The status value.
	 */
	public int getDownloadStatus() {
		return downloadStatus;
	}

	/**
	 * Send the printer's name or password to the printer session.
	 * 
	 * @param name
	 *            The printer name or password
	 * @return True if the specified string was accepted
	 */
	public boolean sendName(String name) {
		boolean flag;
		if (name == null) {
			flag = port.changePassword("          ");
		} else {
			flag = port.changePassword(name);
		}
		return flag;
	}

	/**
	 * Determine if the Printer lock is to be set/reset.
	 * 
	 * @param flag
	 *            true if menu locked.
	 */
	public void setMenuLock(boolean flag) {
		if (flag) {
			sendCommand("\u0015L");
		} else {
			sendCommand("\u0015M");
		}
	}

	/**
	 * Reset a PrinterSession associated with this printer connection
	 * 
	 * @param reset
	 *            mode
	 */
	public void sendRequest(int resetMode) {
		sendRequest(resetMode, true);
	}

	/**
	 * Reset a PrinterSession associated with this printer connection
	 * 
	 * @param reset
	 *            mode
	 */
	public void sendRequest(final int resetMode, boolean wait) {
		if (port != null) {
			if (wait) {
				port.resetSession(resetMode);
			} else {
				new YClosure(this, resetMode).start();
			}
		}
	}

	/**
	 * Initiates an automatic download for printers that support it.
	 * 
	 * @param dialog
	 *            progress dialog to receive status notification
	 * @return boolean true if download successful
	 */
	public boolean download(JLabel dialog) {
		return download(dialog, null);
	}

	/**
	 * Initiates an automatic download for printers that support it.
	 * 
	 * @param dialog
	 *            progress dialog to receive status notification
	 * @param owner
	 *            of the printer lock
	 * @return boolean true if download successful
	 */
	public boolean download(JLabel dialog, Object owner) {
		if (!isPortOpen()) {
			return false;
		}
		publish(24, "", 4);
		sendBytesTo(new byte[] { 14, getDownloadProtocolByte(), (byte) ('A' + getDownloadTimeoutCode()) }, false, owner);
		port.setRebooted(true);

		int delay = getDownloadInitialDelay2();
		if (dialog != null) {
			// show count-down
			while (delay-- > 0) {
				PpmUtils.pause(1000);
				dialog.setText("T-" + delay + "s");
			}
		} else { // no counting
			PpmUtils.pause(delay * 1000);
		}
		return true;
	}

	/**
	 * Initiates an automatic download for printers that support it.
	 * 
	 * @return boolean true if download successful
	 */
	public boolean download() {
		return download(null, null);
	}

	/**
	 * Reboot the printer
	 */
	public void resetPrinter(Object owner) {
		boolean rc;
		PrinterSession dPort = this.port;
		if (dPort == null) {
			dPort = new PrinterSession(this);
			dPort.setPrinterProperties(getProperties());
			rc = dPort.connectPort();
		} else
			rc = true;
		if (rc) {
			downloadTimeoutStatus = Math.max(10, downloadTimeoutStatus);
			publish(16, getPrinterName() + '.', 0);
			dPort.port.write(new byte[] { 16 });
			dPort.setRebooted(true);
			if (dPort != this.port)
				dPort.port.closePort();
			else
				controlPort.reset();
		}
	}

	/**
	 * Attach the specified caller to the control port.
	 */
	public boolean writeToPort(Object callerInstance, String instanceMark) {
		controlPort.attach(callerInstance, instanceMark);
		return true;
	}

	/**
	 * Flush the serial input port
	 * 
	 * @return void
	 */
	public void discardInput(Object callerInstance, String instanceMark) {
		controlPort.discardInput(callerInstance, instanceMark);
		PpmUtils.pause(1000);
	}

	/**
	 * Get the serial input port's count of available bytes
	 * 
	 * @return int
	 */
	public int availableBytes(Object callerInstance, String instanceMark) {
		return controlPort.available(callerInstance, instanceMark);
	}

	/**
	 * Buffer the serial input stream
	 * 
	 * @return boolean
	 */
	public byte[] readAvailable(Object callerInstance, String instanceMark) {
		return controlPort.readAvailable(callerInstance, instanceMark);
	}

	/**
	 * Read from the serial input stream
	 * 
	 * @return the char waiting, or -1 for EOF.
	 */
	public int readByte(Object callerInstance, String instanceMark) throws java.io.IOException {
		return controlPort.getInputStream(callerInstance, instanceMark).read();
	}

	/**
	 * Read from the serial input stream
	 * 
	 * @return the number of bytes actually read, or -1 for EOF.
	 */
	public int readInto(Object callerInstance, String instanceMark, byte[] buf) throws java.io.IOException {
		return controlPort.getInputStream(callerInstance, instanceMark).read(buf);
	}

	public long getPortCount() {
		return port.port != null ? port.port.getCount() : -1;
	}

	/**
	 * Upload the printer rules and config
	 */
	public byte[] uploadConfig(DeviceSession holder) {
		if (holder == null) {
			return null;
		}
		if (hasOption(RULES_DOWNLOAD)) {
			holder.capture("INITRULD");
		}
		byte[] result = null;
		byte[] configVals = holder.capture("INITCFGV");
		byte[] configNames = holder.capture("INITCFGN");
		if (configVals != null && configNames != null) {
			result = new byte[configVals.length + 0x140];
			System.arraycopy(configVals, 0, result, 0x140, configVals.length);
			for (int i = 0; i < 8; i++) {
				System.arraycopy(configNames, i * 39, result, i * 40, 39);
				result[i * 40 + 39] = ' ';
			}
		}
		if (holder.isEscapeRequired()) {
			sendByteWith((byte) 27, false);
		}

		return (holder.store(result) ? result : null);
	}

	/**
	 * send text over serial direct port
	 * 
	 * @param data
	 *            String
	 */
	public void sendText(String data) {
		port.writeBytesTimed((new String("\u000e" + data)).getBytes(), false);
	}

	/**
	 * Get the specified printer properties' name
	 * 
	 * @return String
	 */
	public String getPrinterName() {
		return getProperties() == null ? "" : getProperties().getName();
	}

	/**
	 * Get the specified printer properties' IP address if any
	 * 
	 * @return String
	 */
	public String getPrinterIpAddress() {
		if (getProperties() == null)
			return "";
		return getProperties().getIpAddress();
	}

	/**
	 * Get text panel data associated with this session
	 * 
	 * @return PanelModel
	 */
	public PanelModel getTerminal() {
		return terminal;
	}

	/** get the key macro data */
	public byte[] getKeyMacroData() {
		return keyMacroData;
	}

	/** get the printer state */
	public int getPrinterState() {
		return printerState;
	}

	/** get the printer pointer state */
	public int getPointerData() {
		return pointerData;
	}

	/**
	 * The toString method is overridden so that the print manager components
	 * that represent a PrinterConnection display the name of the session. This
	 * method has no side effects.
	 * 
	 * @return java.lang.String
	 */
	public String toString() {
		return getProperties().getName();
	}

	/**
	 * Get the PrinterProperties for this PrinterConnection.
	 * 
	 * @return PrinterProperties
	 */
	public PrinterProperties getProperties() {
		return printerTree.getPrinterProperties();
	}

	/**
	 * Returns the number of registered Observers for this PrinterConnection.
	 * 
	 * @return int
	 */
	public int countObservers2() {
		return countObservers();
	}

	/**
	 * Connect and observe a printer connection session, and establish a channel
	 * through which data and status are conveyed between the connected printer
	 * and the registered observer
	 * 
	 * @param observer
	 *            the Observer to register
	 */
	public void addObserver(Observer observer) {
		super.addObserver(observer);
		while (isLockPending()) {
			PpmUtils.pause(100);
		}
		if (observer instanceof PortObserver) {
			// connect to the printer's port with writes postponed
			if (port == null) {
				// Prepare to re-connect to printer.
				new YClosure2(this).start();
			} else {
				if (port.isRebooted()) {
					// continue download monitoring
					port.setPaused(true);
					port.reset(false, 0);
				} else {
					port.setPaused(true);
					if (port.isResetting()) {
						publish(9, "", 0);
					} else {
						publish(19, "", 0);
					}
				}
			}
			if (observer instanceof PanelWindow) {
				if (!components.contains(observer)) {
					components.addElement(observer);
				}
			}
		}
	}

	final void connect() {
		synchronized (this) {
			if (connecting)
				return;
			connecting = true;
		}
		sessionClosing = false;
		if (openSession()) {
			publish(11, getPrinterName(), 4);
			MainFrame.getDatabase().addOpenPrinter(this);
			publish(26, "", 0);
		} else {
			port = null;
			publish(15, getPrinterName(), 4);
		}
		connecting = false;
	}

	/**
	 * Discard a PrinterSession.
	 */
	public void clearPort(PrinterSession incoming) {
		if (incoming == port)
			port = null;
	}

	/**
	 * Detach an observer from a PrinterConnection.
	 */
	public void deleteObserver(Observer observer) {
		deleteObserver2(observer, observerFlags);
	}

	/**
	 * Detach an observer from a PrinterConnection.
	 */
	public void deleteObserver2(Observer observer, int flags) {
		super.deleteObserver(observer);
		if (observer instanceof PortObserver) {
			if (observer instanceof PanelWindow) {
				components.remove(observer);
			}
			if (port != null) {
				port.extendDeadline(flags);
				port.setPaused(false);
				publish(26, "", 0);
			}
		}
	}

	/**
	 * Pause normal operation of the port for the specified observer.
	 * 
	 * @param obj
	 *            the observer
	 */
	public void resumePort(PortObserver obj) {
		port.setPaused(true);
	}

	/**
	 * Process PrinterSession status messages.
	 * 
	 * @param statMessage
	 *            the status message
	 */
	public void handle(StatusMessage statMessage) {
		if (statMessage.code != 12 && sessionClosing) {
			// this object is being discarded
			return;
		}
		if (statMessage.code == 25) {
			deliver(statMessage);
			// session was unable to connect to printer
			disposeTerminal();
			return;
		}
		publishAsync(statMessage);
		switch (statMessage.code) {
		case 14:
		case 55:
			port = null;
			break;
		case 21:
			sendByte((byte) 2);
			break;
		default:
		}
	}

	/**
	 * Returns the access method used to communicate with this printer.
	 * 
	 * @return the access method
	 */
	public int getAccessMethod2() {
		return getProperties().getAccessMethod();
	}

	/**
	 * Returns the port baud rate used to communicate with this printer.
	 * 
	 * @return the baud rate
	 */
	public int getBaudRate2() {
		return getProperties().getSerialSettings().getBaudRate();
	}

	/**
	 * Returns the firmware code number corresponding to the download timeout
	 * value defined for this printer.
	 * 
	 * @return the firmware code representing the desired timeout value
	 */
	public int getDownloadTimeoutCode() {
		int timeout = getProperties().getDownloadTimeout();
		int code = timeout;
		switch (timeout) {
		case 10:
			code = 14;
			break;
		case 11:
			code = 19;
			break;
		case 12:
			code = 24;
			break;
		case 13:
			code = 29;
			break;
		case 14:
			code = 39;
			break;
		case 15:
			code = 49;
			break;
		case 16:
			code = 59;
			break;
		}
		return code;
	}

	/**
	 * Returns the number of seconds to wait prior to performing a download.
	 * 
	 * @return the number of seconds to wait
	 */
	public int getDownloadInitialDelay2() {
		return getProperties().getDownloadInitialDelay();
	}

	/**
	 * Returns the download mode used by this printer.
	 * 
	 * @return the download mode
	 */
	public byte getDownloadMode2() {
		return getProperties().getDownloadMode();
	}

	/**
	 * Returns the download protocol byte to use based on the port baudrate and
	 * type of access method.
	 * 
	 * @return the download protocol byte
	 */
	public byte getDownloadProtocolByte() {
		int prot = 65;
		int acc = getAccessMethod2();
		if (acc == 2 || acc == 4) {
			switch (getBaudRate2()) {
			case 4:
				prot = 67;
				break;
			case 5:
				prot = 68;
				break;
			default:
				prot = 69;
				break;
			}
		} else if (acc == 3 || acc == 5) {
			prot = 75;
		}
		return (byte) prot;
	}

	/**
	 * Compares this object against the specified object.
	 * 
	 * @param obj
	 *            the object to compare with
	 * @return true if the objects are the same
	 */
	public boolean equals(Object obj) {
		String name = getProperties().getName();
		return (obj instanceof PrinterConnection ? ((this == obj) || name
				.equals(((PrinterConnection) obj).getPrinterName())) : false);
	}

	/**
	 * Send a command to a PrinterSession.
	 * 
	 * @param cmd
	 *            the command
	 */
	public void sendCommandTo(String cmd, Object caller) {
		sendBytesTo(cmd.getBytes(), true, caller);
	}

	/**
	 * Send a command to a PrinterSession.
	 * 
	 * @param cmd
	 *            the command
	 */
	public void sendCommand(String cmd) {
		sendBytesTo(cmd.getBytes(), true, null);
	}

	/**
	 * Send a command to a PrinterSession.
	 * 
	 * @param cmd
	 *            the command
	 */
	public void sendString(String cmd, boolean flush) {
		sendBytesTo(cmd.getBytes(), flush, null);
	}

	/**
	 * Send a command to a PrinterSession.
	 * 
	 * @param cmd
	 *            the command
	 */
	public void sendStringTo(String cmd, boolean flush, Object caller) {
		sendBytesTo(cmd.getBytes(), flush, caller);
	}

	/**
	 * Send a command character to a PrinterSession.
	 * 
	 * @param cmd
	 *            the command
	 */
	public void sendByte(byte value) {
		sendBytesTo(new byte[] { value }, true, null);
	}

	/**
	 * Send a command character to a PrinterSession from a particular observer.
	 * 
	 * @param value
	 *            the command
	 */
	public void sendByteTo(byte value, Object caller) {
		sendBytesTo(new byte[] { value }, true, caller);
	}

	/**
	 * Send a command character with flush option to a PrinterSession.
	 * 
	 * @param value
	 *            the command
	 * @param flush
	 *            flag to turn on flush
	 */
	public void sendByteWith(byte value, boolean flush) {
		sendBytesWith(new byte[] { value }, flush);
	}

	/**
	 * Send a command character with flush option to a PrinterSession.
	 * 
	 * @param value
	 *            the command
	 * @param flush
	 *            flag to turn on flush
	 */
	public void sendByteWithTo(byte value, boolean flush, Object caller) {
		sendBytesTo(new byte[] { value }, flush, caller);
	}

	/**
	 * Send a byte array to a PrinterSession.
	 * 
	 * @param data
	 *            the byte data
	 */
	public void sendBytes(byte[] data) {
		sendBytesTo(data, true, null);
	}

	/**
	 * Send a byte array with flush option to a PrinterSession.
	 * 
	 * @param data
	 *            the byte data
	 * @param flush
	 *            flag to turn on flush
	 */
	public void sendBytesWith(byte[] data, boolean flush) {
		sendBytesTo(data, flush, null);
	}

	/**
	 * Send a command character with flush option to a PrinterSession.
	 * 
	 * @param value
	 *            the command
	 * @param flush
	 *            flag to turn on flush
	 */
	public void sendBytesTo(final byte[] data, boolean flush, Object caller) {
		if (port == null) {
			return;
		}
		if (lockOwner != null && lockOwner != caller) {
			publish(22, "", 0);
			return;
		}
		if (port.isSessionOpen()) {
			if (flush) {
				port.writeBytesTimed(data, true);
			} else {
				new YClosure3(this, data).start();
			}
		}
	}

	/**
	 * Send a command character to a PrinterSession without delay.
	 * 
	 * @param value
	 *            the command
	 */
	public void sendByteNow(byte value) {
		sendBytesNowTo(new byte[] { value }, null);
	}

	/**
	 * Send a byte array to a PrinterSession without delay.
	 * 
	 * @param data
	 *            the byte data
	 */
	public void sendBytesNow(byte[] data) {
		sendBytesNowTo(data, null);
	}

	/**
	 * Send a byte array to a PrinterSession without delay from a particular
	 * observer.
	 * 
	 * @param data
	 *            the byte data
	 */
	public void sendBytesNowTo(byte[] data, Object caller) {
		if (port == null || (lockOwner != null && lockOwner != caller)) {
			return;
		}
		port.writeRaw(data);
	}

	/**
	 * Cancel the current operation for this PrinterSession, and send
	 * notification of the operation being stopped.
	 */
	public void cancelOperation() {
		sessionClosing = true;
		publish(12, "", 4);
	}

	/**
	 * Set the flags used when removing an observer.
	 * 
	 * @param flags
	 *            int
	 */
	public void setObserverFlags(int flags) {
		observerFlags = flags;
	}

	/**
	 * Is the PrinterConnection presently being shut down.
	 * 
	 * @return boolean
	 */
	public boolean isCancelled() {
		return sessionClosing;
	}

	public void setPortLine(boolean d) {
		port.setKeepAliveSuppressed(d);
	}

	/**
	 * Write a download packet to the specified port.
	 * 
	 * @param msg
	 *            The download packet to send
	 */
	public boolean writeRaw(byte[] msg, Object caller) throws java.io.IOException {
		if (caller != lockOwner)
			return false;
		boolean wrc = false;
		if (port != null) {
			if (getAccessMethod2() == 0 || getAccessMethod2() == 1) {
				wrc = port.writeDownload(msg);
			} else {
				port.port.write(msg);
				wrc = true;
			}
		}
		return wrc;
	}

	/**
	 * Complete the download process with the printer for the access methods
	 * that use a download port.
	 */
	public void flushPort() {
		if (port != null) {
			if ((getAccessMethod2() == 0 || getAccessMethod2() == 1)) {
				port.closeDownloadPort();
			}
		}
	}

	/** @return true if a session exists and is open */
	public boolean isPortReady() {
		return (port == null ? false : port.isSessionOpen());
	}

	/** @return true if the printer session has been rebooted */
	public boolean isPortInitializing() {
		return (port.isRebooted());
	}

	/** @return true if the port is in use or component is opening */
	public boolean isBusy() {
		if (port != null)
			return port.isResetting();
		else
			return connecting;
	}

	/**
	 * @return true if the port is available for immediate communications
	 */
	public boolean isAvailable() {
		return checkAvailable(null);
	}

	public boolean checkAvailable(JFrame parent) {
		if (port != null && port.isResetting()) {
			if (parent != null)
				JOptionPane.showMessageDialog(parent, MessageTable.menuMessages.getMessage("initializingPort"), //$NON-NLS-1$
						messages.getTitle("information"), //$NON-NLS-1$
						JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		if (lockOwner != null) {
			if (parent != null)
				JOptionPane.showMessageDialog(parent, MessageTable.menuMessages.getMessage("sessionLocked"), //$NON-NLS-1$
						messages.getTitle("information"), //$NON-NLS-1$
						JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	}

	/** Return true of the port is in the process of being closed */
	public boolean isLockPending() {
		return (port == null ? false : port.isClosing());
	}

	/**
	 * Get a printer configuration data file using a port filter.
	 * 
	 * @param xCommand
	 *            String
	 * @return String
	 */
	public String captureData(String xCommand) {
		return captureData(xCommand, null);
	}

	/**
	 * Get a printer configuration data file using a port filter.
	 * 
	 * @param xCommand
	 *            String
	 * @param owner
	 * @return String
	 */
	public String captureData(String xCommand, java.lang.Object owner) {
		String rc = "";
		ResponseWaiter port = new ResponseWaiter(this);
		if (port.waitForResult()) {
			// define a port instance and an extractor for printer capture
			StringResponseHandler extractor = new StringResponseHandler(this);
			FilteredReadThread thread = new FilteredReadThread(extractor, "INITPCFG", true);
			thread.start();
			sendCommandTo("\u0005" + xCommand, owner);
			while (!extractor.isFinished()) {
				PpmUtils.pause(100);
			}
			thread.requestStop();
			rc = extractor.getText();
			port.abort(3);
		}
		if (rc.length() == 0) {
			rc = "No data captured";
		}
		return rc;
	}

	/**
	 * Upload an asset file from the connected printer.
	 * 
	 * @param owner
	 *            Object
	 * @param macro
	 *            String
	 * @param statusLabel
	 *            JLabel
	 * @return FileDataBlock
	 */
	public FileDataBlock uploadFile(Object owner, String macro, JLabel statusLabel) {
		Vector fileList = this.listFlashFiles(owner, statusLabel);
		FileDataBlock selected = null;
		if (fileList != null && fileList.size() > 0) {
			boolean found = false;
			for (Enumeration e = fileList.elements(); e.hasMoreElements() && !found;) {
				found = (selected = ((FileDataBlock) e.nextElement())).getName().equals(macro);
			}
			if (found) {
				// actual read of data from printer
				byte[] rc = this.readFile(macro, owner, statusLabel);
				selected.setData(rc);
			} else {
				selected = null;
				if (statusLabel != null)
					statusLabel.setText(messages.getMessage("fileNotFound"));
			}
		}
		return selected;
	}

	/**
	 * List available asset files in the connected printer.
	 * 
	 * @param owner
	 *            Object
	 * @return Vector
	 */
	public Vector listFlashFiles(Object owner) {
		return listFlashFiles(owner, (JLabel) null);
	}

	/**
	 * List available asset files in the connected printer.
	 * 
	 * @param owner
	 *            Object
	 * @param statusLabel
	 *            JLabel
	 * @return Vector
	 */
	public Vector listFlashFiles(Object owner, JLabel statusLabel) {
		if (owner == null || owner != lockOwner)
			return null;
		Vector fileList = null;
		if (statusLabel == null)
			statusLabel = new JLabel();
		statusLabel.setText(messages.getStatus("connecting"));
		ResponseWaiter waiter = new ResponseWaiter(this);
		if (!waiter.waitForResult()) {
			statusLabel.setText(messages.getMessage("connectionFailed"));
			return null;
		}
		if (this.hasOption(FLASH_FILE_UPLOAD_EXT)) {
			ByteResponseHandler listReader = new ByteResponseHandler(this, 1024);
			ReadThread listThread = new ReadThread(listReader, "INITFILU", 5000);
			listThread.start();
			statusLabel.setText(messages.getStatus("uploadFlashInfo"));
			sendCommandTo("\u0015UH000", owner);
			while (!listReader.isFinished()) {
				PpmUtils.pause(10);
			}
			listThread.requestStop();
			byte[] fileInfo = listReader.takeResponse();
			fileList = new Vector();
			int offset = 0;
			try {
				int fileCount = Integer.parseInt(new String(fileInfo, offset, 4));
				offset += 4;
				while (fileCount-- > 0) {
					FileDataBlock aFile = new FileDataBlock();
					aFile.setOwner(this);
					aFile.setName(new String(fileInfo, offset, 12));
					offset += 12;
					aFile.setFileId(Long.parseLong(new String(fileInfo, offset, 8), 16));
					offset += 8;
					aFile.setChecksum(Long.parseLong(new String(fileInfo, offset, 8), 16));
					offset += 8;
					aFile.setLength(Long.parseLong(new String(fileInfo, offset, 8), 16));
					offset += 8;
					if (!isHiddenFile(aFile.getName()))
						fileList.add(aFile);
				}
				if (fileList.size() <= 0) {
					statusLabel.setText(messages.getMessage("noFilesFound"));
				}
			} catch (Exception ex) {
				fileList.removeAllElements();
				fileList = null;
				statusLabel.setText(messages.getMessage("errorInFlashFileData"));
			}
		} else {
			waiter.detach();
			statusLabel.setText(messages.getMessage("flashFileUploadNotSupported"));
			return null;
		}
		waiter.detach();
		return fileList;
	}

	/**
	 * Determine whether the specified file name is one of the load command
	 * files that are not listed.
	 * 
	 * @param maybeIt
	 *            String
	 * @return boolean
	 */
	public boolean isHiddenFile(String maybeIt) {
		for (int i = 0; i < loadCommands.length; i++) {
			if (maybeIt.equals(loadCommands[i]))
				return true;
		}
		return false;
	}

	/**
	 * Upload an asset file from the connected printer.
	 * 
	 * @param macro
	 *            String
	 * @param owner
	 *            Object
	 * @return byte[]
	 */
	public byte[] readFile(String macro, Object owner) {
		return readFile(macro, owner, null);
	}

	/**
	 * Upload an asset file from the connected printer.
	 * 
	 * @param macro
	 *            String
	 * @param sender
	 *            Object
	 * @param statusLabel
	 *            JLabel
	 * @return byte[]
	 */
	public byte[] readFile(String macro, Object sender, JLabel statusLabel) {
		if (sender == null || sender != lockOwner)
			return null;
		byte[] rc = null;
		if (macro.length() != 12)
			return rc;
		if (statusLabel == null)
			statusLabel = new JLabel();
		ResponseWaiter waiter = new ResponseWaiter(this);
		if (waiter.waitForResult()) {
			// define a port instance and an extractor for printer capture
			ByteResponseHandler extractor = new ByteResponseHandler(this, true, 10);
			ReadThread thread = new ReadThread(extractor, "INITFILU", 5000);
			thread.start();
			sendStringTo("\u0015UN" + macro, (statusLabel == null), sender);
			String statusIntro = getPrinterName() + ": [" + macro + "] ";
			while (!extractor.isFinished()) {
				statusLabel.setText(statusIntro + extractor.getBufferSize() + " bytes received.");
				PpmUtils.pause(50);
			}
			statusLabel.setText(statusIntro + extractor.getBufferSize() + " bytes received.");
			thread.requestStop();
			rc = extractor.takeResponse();
			waiter.detach();
		}
		return rc;
	}

	/**
	 * Sends a ping request to the printer.
	 * 
	 * @param number
	 *            int the ping request number
	 */
	public void sendPing(int number) {
		sendCommand("\u000bJA");
	}

	/**
	 * Sends a range request to the printer.
	 * 
	 * @param start
	 *            long the start bounding value
	 * @param finish
	 *            long the finishing bounding value
	 */
	public void sendRange(long start, long finish) {
		sendCommand("\u0015H" + Long.toString(start + 100000000L).substring(1)
				+ Long.toString(finish + 100000000L).substring(1));
	}

	/**
	 * Returns the software id reported by the printer session.
	 * 
	 * @return the software id
	 */
	public int getBytesAvailable() {
		return port.getSoftwareId();
	}

	/**
	 * Define the Vector of supported firmware command characters for the
	 * connected printer
	 * 
	 * @param support
	 *            java.util.Vector
	 */
	public void setSupportedCodes(Vector support) {
		supportedCodes = support;
	}

	/** Returns the delay used when the printer lock is released */
	public int getDownloadTimeout2() {
		return downloadTimeoutStatus;
	}

	/**
	 * Synchronized method used to lock this printer for exclusive use by the
	 * specified owner.
	 * 
	 * @param owner
	 *            Object caller requesting the lock
	 * @return boolean true if the lock is held by the specified owner
	 */
	public synchronized boolean acquireLock(Object owner) {
		if (lockOwner != null)
			return lockOwner == owner;
		lockOwner = owner;
		return lockOwner != null;
	}

	/**
	 * Synchronized method used to release ownership of the printer lock.
	 * 
	 * @param owner
	 *            Object caller requesting the lock release
	 * @param timeout
	 *            int optional parameter to define time delay before lock is
	 *            released
	 */
	public void releaseLock(Object owner, final int timeout) {
		if (lockOwner != owner)
			return;
		synchronized (this) {
			if (shuttingDown)
				return;
			downloadTimeoutStatus = timeout;
			shuttingDown = true;
		}
		if (port != null)
			port.extendDeadline(timeout);
		if (downloadTimeoutStatus == 0) {
			unlock();
		} else {
			new YClosure4(this).start();
		}
	}

	/**
	 * Release the printer lock and send a message indicating the printer
	 * connection is now available.
	 */
	final void unlock() {
		lockOwner = null;
		publish(23, getProperties().getName(), 4);
		shuttingDown = false;
	}

	/**
	 * Define the array of supported firmware coded for the connected printer
	 * 
	 * @param codes
	 *            int[]
	 */
	public void setPrinterCodes(int[] codes) {
		printerCodes = codes;
	}

	/**
	 * Search the vector of supported firmware commands (associated with the
	 * connected printer) for the specified command code.
	 * 
	 * @param code
	 * @return boolean
	 */
	private boolean containsCode(int code) {
		for (int i = 0; i < supportedCodes.size(); i++) {
			if (((Integer) supportedCodes.elementAt(i)).intValue() == code)
				return true;
		}
		return false;
	}

	/**
	 * Determine if port is ready for communication IAW locking of the port by a
	 * component or if a connection attempt is in progress -- and display message
	 * if connection is needed.
	 * 
	 * @param parent
	 *            JFrame
	 * @return boolean
	 */
	public boolean connectIfNeeded(JFrame parent) {
		if (!checkAvailable(parent))
			return false;
		if (!isPortReady() && !isBusy())
			new PrinterMessageDialog(parent,
					MainFrame.resources.getTitle("connecting") + " [" + getPrinterName() + "]",
					MainFrame.resources.getMessage("connecting"), this);
		return true;
	}

	/**
	 * Compare the software code with the supported printer codes.
	 * 
	 * @return 0 if the code is supported, 1 if it is greater than a supported
	 *         code, -1 otherwise
	 * @param sCode
	 *            The software code reported by the printer
	 */
	private int matchPrinterCode(int sCode) {
		int result = -1;
		for (int i = 0; i < printerCodes.length; i++) {
			if (sCode == printerCodes[i]) {
				result = 0;
				break;
			}
			if (sCode > printerCodes[i]) {
				result = 1;
			}
		}
		return result;
	}

	/**
	 * Reads the model name from the printer's configuration data and returns
	 * the code of the matching entry, or -1 if none matches.
	 */
	public static int readModelName(PrinterConnection connection, Object owner, String[] matchValues) {
		byte result = -1;
		String pdds = connection.captureData("C", owner);
		for (int i = 0; i < pdds.length(); i++) {
			if (pdds.charAt(i) != '\n') {
				pdds = pdds.substring(i);
				break;
			}
		}
		int end = pdds.indexOf('\n');
		if (end > 1 && end < 132) {
			String candy = pdds.substring(0, end).trim();
			String shop = candy.substring(candy.indexOf('-') + 2);
			candy = shop.substring(shop.indexOf(' ') + 2);
			for (int i = 0; i < matchValues.length; i++) {
				if (matchValues[i].equals(candy)) {
					result = (byte) (66 + i);
					break;
				}
			}
		}
		return result;
	}
}
