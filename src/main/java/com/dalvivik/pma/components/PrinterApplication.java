/*
 * Base window for the printer tools, tying a frame to a Printer whose messages drive it. update()
 * receives each printer message, and the connection messages start one background init() run
 * guarded by claimInit(). After that run the window is shown, or on failure it is detached from
 * the printer and disposed. Other messages set the connected, failed, reconnecting and session
 * locked states that waitUntilConnected() and the accessors read. Subclasses supply init() and
 * getApplicationID(), and a printer must be set before messages arrive because update() and
 * close() call it.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.ctrlport.StreamConsumer;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterObservable;
import com.dalvivik.pma.device.PrinterObserver;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.Frame;
import java.util.MissingResourceException;
import java.util.Observable;

import javax.swing.JFrame;

public abstract class PrinterApplication extends JFrame implements PrinterObserver, StreamConsumer {
	protected ResourceHandler resources;
	protected boolean saveNeeded = false;
	/**
	 * Written in update() and polled by waitUntilConnected() without a lock.
	 */
	private volatile boolean connected = false;
	private volatile boolean connectionFailed = false;
	protected boolean showOnInit = true;
	private boolean isClosing = false;
	private boolean isReconnecting = false;
	protected boolean sessionLocked = false;

	// Define the application id's
	public final static int PTR_REBOOT = 0;
	public final static int PTR_CFG_EDITOR = 1;
	public final static int PTR_OP_PANEL = 2;
	public final static int PTR_DEBUG_TERM = 3;
	public final static int PTR_CFG_PRINT = 4;
	public final static int PTR_JOB_CAPTURE = 5;
	public final static int PTR_SET_PASSWORD = 6;
	public final static int PTR_BARCODE_VERIFICATION = 7;
	public final static int PTR_FILE_MANAGER = 8;
	public final static int PTR_SPEED_KEYS = 9;
	public final static int PTR_ODV_QUALITY_WIZARD = 10;
	public final static int PTR_KEYS_LOCK = 11;
	public final static int PTR_AUTOREGRESSION_TEST = 12;
	public final static int PTR_RFID_PROFILE = 13;

	public abstract int getApplicationID();

	protected Printer printer = null;
	protected Frame parentFrame = null;
	// Keeps track of initialization

	private volatile boolean initialized = false;
	private volatile boolean initializing = false;

	/**
	 * Create a PrinterApplication without a specified reference to a printer
	 */
	public PrinterApplication() {
		this( null, (Printer)null, (String)null, true);
	}

	/**
	 * Create a PrinterApplication with a specified reference to a printer
	 */
	public PrinterApplication(Frame parentFrame, Printer printer) {
		this( parentFrame, printer, (String)null, true);
	}

	/**
	 * Create a PrinterApplication with a specified reference to a printer
	 */
	public PrinterApplication(Frame parentFrame, Printer printer, boolean showOnInit) {
		this( parentFrame, printer, (String) null, showOnInit);
	}

	/**
	 * Create a PrinterApplication with a specified resource bundle
	 */
	public PrinterApplication(Frame parentFrame, Printer printer, String bundleName) {
		this( parentFrame, printer, bundleName, true);
	}

	/**
	 * Create a PrinterApplication with a specified resource bundle
	 */
	public PrinterApplication(Frame parentFrame, Printer printer, String bundleName, boolean showOnInit) {
		super();

		try {
			this.printer = printer;
			this.showOnInit = showOnInit;
			this.parentFrame = parentFrame;

			// Closing the window does nothing by itself; close() is the path that also removes
			// this observer from the printer.
			setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

			// Without a bundle name resources stays null; a missing bundle is reported and also
			// leaves it null.
			if (bundleName != null) {
				resources = new ResourceHandler('e', bundleName);
			}
		} catch (MissingResourceException mre) {
			System.out.println("Can't find resources");
		}
	}

	public void setParent(Frame parent) {
		parentFrame = parent;
	}

	public void setShowOnInit(boolean newValue) {
		showOnInit = newValue;
	}

	public void setPrinter(Printer newPrinter) {
		printer = newPrinter;
	}

	public void complete(String tag) {
	}

	public void handleStreamData(String tag, byte[] msg) {
	}

	public void closingConnection() {
		close();
	}

	private synchronized boolean claimInit() {
		// Only the first caller claims; calls made meanwhile get false at once.
		if (initializing) {
			return false;
		}
		initializing = true;
		return true;
	}

	private void initApplication() {
		// Runs only after claimInit() succeeded. The flag is cleared without the lock at the end.
		if (!initialized) {
			// init() runs on the thread started in update(), not on the thread that delivered the
			// message.
			initialized = init();
			if (initialized) {
				if (showOnInit) {
					setVisible(true);
				}
			} else {
				printer.deleteObserver(this);
				dispose();
			}
		}
		initializing = false;
	}

	public boolean waitUntilConnected() {
		// Polls every 50 ms with no time limit. claimInit() sets initializing before update() sets
		// connected, so a waiter that sees connected keeps waiting until initApplication()
		// finishes; the result is true only if init() succeeded.
		while ((!connected && !connectionFailed) || initializing) {
			PpmUtils.pause(50);
		}
		return (connected && initialized);
	}

	public boolean isReconnecting() {
		return isReconnecting;
	}

	public boolean isConnected() {
		return connected;
	}

	public Printer getPrinter() {
		return printer;
	}

	public void update(Observable o, Object arg) {
		// arg must be a PrinterObservable.Message; anything else throws ClassCastException.
		int id = ((PrinterObservable.Message) arg).id;
		switch(id) {
			case 9:
				isReconnecting = true;
				connected = false;
				break;
			case 11:
			case 19:
			case 21:
				// After a successful init, later connect messages still claim and start a thread,
				// but initApplication() then skips init() and only clears the flag.
				if (claimInit()) {
					new Thread () {
						public void run() {
							initApplication();
						}
					}.start();
				}
				isReconnecting = false;
				connected = true;
				break;
			case 12:
			case 15:
			case 66:
				// connectionFailed is never reset, and with the observer removed this window gets
				// no further messages.
				connectionFailed = true;
				printer.deleteObserver(this);
				break;
			case 64:
				// Requests a reconnect and then marks the window disconnected, as case 14 does.
				printer.reconnect(0, false);
				// falls through
			case 14:
				connected = false;
				break;
			case 16:
			case 17:
			case 18:
				connected = false;
				break;
			case 22:
				sessionLocked = true;
				break;
			case 23:
				// Reconnects only when the printer reports that it is required, then unlocks the
				// session.
				if (printer.isReconnectRequired()) {
					printer.reconnect(0, false);
				}
				sessionLocked = false;
				break;
			case 27:
				printer.renewLeaseFor(this);
				break;
		}
	}

	public boolean isInitializing() {return initializing;}
	public boolean isInitialized() {return initialized;}

	private void rebooting() {
		int printerProtocol = printer.getAccessMethod();
		// Access methods 0 and 1 close the application, others only disable it
		if ((printerProtocol == 0) || (printerProtocol == 1) ) {
			close();
		} else {
			setEnabled(false);
		}
	}

	public void close() {
        printer.deleteObserver(this);
		dispose();
	}

	// ==================== Abstract Functions ===============================
	public abstract boolean init();

	/**
	 * Returns saveNeeded whatever the argument is.
	 */
	public boolean isSaveNeeded(boolean flushFilesAtReset) { return saveNeeded; }
}
