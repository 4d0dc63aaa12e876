package com.dalvivik.pma.components;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterCommConstants;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.MissingResourceException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * 
 *         This class implements the Printer Maintenance Application External
 *         Debugger.
 */

public class PmaExternalDebugger extends PrinterApplication implements PrinterCommConstants {

	/**
	 * The server that will handle debug streams.
	 */
	private ServerThread debugServer;

	/**
	 * The server that will handle misc. streams.
	 */
	private ServerThread miscServer;

	/**
	 * The initial debug listening port.
	 */
	private int baseport = 0;

	/**
	 * Host IP address.
	 */
	private InetAddress localHost;

	/** The title of this Application. */
	private String title = "";

	/**
	 * Constructor.
	 */
	public PmaExternalDebugger(Frame parentFrame, Printer p, String baseportStr) {
		// Loads the DebugTerm resources that supply the title and every label text used in init.
		super(parentFrame, p, "com.dalvivik.pma.resources.DebugTerm");

		// Each failure is handled on its own, but one failure skips the statements after it. A
		// missing resource leaves localHost null and baseport at 0.
		try {
			title = resources.getResourceString("TitleExt");
			this.setTitle(title + " [" + p.getName() + "]");
			localHost = InetAddress.getLocalHost();
			baseport = Integer.parseInt(baseportStr);

		} catch (UnknownHostException uhe) {
			System.out.println("Can't determine Local Host IP.");
		} catch (MissingResourceException mre) {
			System.out.println("Can't find resource file.");
		} catch (NumberFormatException nfe) {
			// A port string that is null or not numeric falls back to 9001, so misc streams then
			// use 9002.
			baseport = 9001;
		}

	} // end constructor.

	/**
	 * Initializes the frame. Lays out the info labels and starts the debug and
	 * misc. servers.
	 * 
	 * @return true
	 */
	public boolean init() {
		// Facility to disable keepalive for debug objects.
		if (!"enabled".equals(System.getProperty("EXT_DBG_KEEPALIVE", "enabled"))) {
			// The inhibit is only set when the property is present and not "enabled"; close()
			// clears it in every case.
			printer.setKeepaliveInhibit(true);
		}

		// Initialize Components
		JLabel debugLabel = null;
		JLabel miscLabel = null;
		JLabel iconLabel = null;
		String strPort = " " + resources.getLabel("port") + " ";

		// The debug stream listens on baseport and the misc stream on baseport + 1. Both labels
		// show the same host, for example 9001 and 9002.
		debugLabel = new JLabel(" " + resources.getLabel("debugAvailableOn") + " " + localHost + strPort + baseport
				+ " ");
		miscLabel = new JLabel(" " + resources.getLabel("miscAvailableOn") + " " + localHost + strPort + (baseport + 1)
				+ " ");
		iconLabel = new JLabel("", UIManager.getIcon("OptionPane.informationIcon"), SwingConstants.LEFT);

		debugLabel.setForeground(Color.black);
		miscLabel.setForeground(Color.black);

		Container c = this.getContentPane();
		c.setLayout(new GridBagLayout());

		setSize(500, 120);
		DialogManager.centerToParent(parentFrame, this);

		c.add(iconLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraintsCreator.WEST,
				GridBagConstraintsCreator.NONE, new Insets(0, 0, 0, 0), 0, 0));
		c.add(debugLabel, new GridBagConstraintsCreator(1, 0, 1, 1, 0, 0, GridBagConstraintsCreator.WEST,
				GridBagConstraintsCreator.NONE, new Insets(0, 12, 0, 12), 0, 0));
		c.add(miscLabel, new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0, GridBagConstraintsCreator.WEST,
				GridBagConstraintsCreator.NONE, new Insets(0, 12, 0, 12), 0, 0));

		// The servers are created only after the labels are laid out. If init is never called,
		// both fields stay null, and dispose checks for that.
		debugServer = new ServerThread(this.printer, ".SYD", baseport);
		miscServer = new ServerThread(this.printer, "MISC", baseport + 1);

		return true;
	} // end of init.

	/**
	 * Clean up. Closes the application and releases the keepalive inhibit.
	 */
	public void close() {

		super.close();

		// Facility to disable keepalive for debug objects.
		printer.setKeepaliveInhibit(false);

	} // end close

	/**
	 * This implements the Application Interface method.
	 * 
	 * @return Application type ID.
	 */
	public int getApplicationID() {
		return 3;
	}

	/**
	 * Asks for confirmation and closes the application.
	 */
	void close_actionPerformed() {
		Object[] options = { resources.getLabel("close"), resources.getLabel("cancel") };
		int ret = JOptionPane.showOptionDialog(this, resources.getMessage("closeWarning"),
				resources.getTitle("warning"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options,
				options[1]);
		// The close option is at index 0, which equals YES_OPTION. Cancel, or dismissing the
		// dialog (CLOSED_OPTION), keeps the window open.
		if (ret == JOptionPane.YES_OPTION) {
			close();
		}
	}

	/**
	 * Release all of the resources used by this frame, and its subcomponents.
	 */
	public void dispose() {
		// The servers are disposed before the frame so their listening ports are released first.
		if (debugServer != null) {
			debugServer.dispose();
		}
		if (miscServer != null) {
			miscServer.dispose();
		}

		super.dispose();

	} // end of dispose.

	/*
	 * Wrapper for WINDOW CLOSING event processing. Asks for confirmation
	 * before closing.
	 */
	protected void processWindowEvent(WindowEvent e) {

		// A closing event is not passed to super, so the window stays open unless the user
		// confirms.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			close_actionPerformed();
		} else {
			super.processWindowEvent(e);
		}
	}
} // end of PmaExternalDebugger
