package com.dalvivik.pma.components;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterCommConstants;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.MissingResourceException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * The external debugger application.
 * 
 */
public class PmaExternalDebugger extends PrinterApplication implements PrinterCommConstants {

	/** The debug server thread */
	private ServerThread debugServer;

	/** The misc server thread */
	private ServerThread miscServer;

	/** The base port */
	private int baseport;

	/** The local host reference */
	private InetAddress localHost;

	/** The title of this application */
	private String title = "";

	/**
	 * Instantiates a new PmaExternalDebugger
	 * 
	 * @param parentFrame
	 *            The parent frame
	 * @param printer
	 *            The associated printer
	 * @param baseportStr
	 *            The base port
	 */
	public PmaExternalDebugger(Frame parentFrame, Printer printer, String baseportStr) {

		super(parentFrame, printer, "com.dalvivik.pma.resources.DebugTerm");

		try {
			// Set Title of frame
			title = resources.getValue("TitleExt");
			setTitle(title + " [" + printer.getName() + "]");

			// Get local host IP address.
			localHost = InetAddress.getLocalHost();

			// Parsing is the last step in the try, so an unknown host or missing resource leaves
			// baseport at 0 instead of the 9001 default.
			baseport = Integer.parseInt(baseportStr);
		} // try
		catch (UnknownHostException uhe) {
			// Print message
			System.out.println("Can't determine Local Host IP.");
		} // catch unknown host exception
		catch (MissingResourceException mre) {
			System.out.println("Can't find resource file.");
		} // catch missing resource exception
		catch (NumberFormatException nfe) {
			// A non-numeric base port falls back to 9001, and the misc server then uses 9002.
			baseport = 9001;
		} // catch

	}// PmaExternalDebugger

	/**
	 * Initializes the external debugger
	 * 
	 * @return (<code>boolean</code>) <code>true</code> if all went well, <code>false</code> if not
	 */
	@Override
	public boolean init() {

		// Keepalive stays on only if EXT_DBG_KEEPALIVE is unset or "enabled"
		if (!"enabled".equals(System.getProperty("EXT_DBG_KEEPALIVE", "enabled"))) {
			// Any value other than "enabled" turns keepalive off; close() always turns it back on.
			printer.setKeepaliveInhibit(true); // disable keepalive for printer
		}

		String strPort = " " + resources.getLabel("port") + " ";
		// The misc channel is always shown and served on baseport + 1, so both ports must be free.
		JLabel debugLabel = new JLabel(" " + resources.getLabel("debugAvailableOn") + " " + localHost + strPort
				+ baseport + " ");
		JLabel miscLabel = new JLabel(" " + resources.getLabel("miscAvailableOn") + " " + localHost + strPort
				+ (baseport + 1) + " ");
		JLabel iconLabel = new JLabel("", UIManager.getIcon("OptionPane.informationIcon"), JLabel.LEFT);

		debugLabel.setForeground(Color.black);
		miscLabel.setForeground(Color.black);

		Container c = getContentPane();
		c.setLayout(new GridBagLayout());

		// The size is set before centering because centerToParent places the window by its current
		// size.
		setSize(500, 120);

		// center the external debugger to its parent frame
		DialogManager.centerToParent(parentFrame, this);

		c.add(iconLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		c.add(debugLabel, new GridBagConstraintsCreator(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 12, 0, 12), 0, 0));
		c.add(miscLabel, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 12, 0, 12), 0, 0));

		// Start debug server thread listening on .SYD socket
		debugServer = new ServerThread(printer, ".SYD", baseport);

		// Start misc server thread listening on MISC socket
		miscServer = new ServerThread(printer, "MISC", baseport + 1);

		return true;

	}// init

	/** Closes the application and re-enables the printer keepalive */
	@Override
	public void close() {
		super.close();
		// Runs after super.close(), so keepalive is re-enabled even though the window is already
		// closed.
		printer.setKeepaliveInhibit(false);
	}

	/**
	 * Gets the ID of this application
	 * 
	 * @return (<code>int</code>) This application's ID
	 */
	@Override
	public int getApplicationID() {
		return 3;
	}

	/** Called when the close action is performed. */
	void close_actionPerformed() {
		if (JOptionPane.showOptionDialog(this, resources.getMessage("closeWarning"), resources.getTitle("warning"),
				JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, new Object[] { resources.getLabel("close"),
						resources.getLabel("cancel") }, resources.getLabel("cancel")) == JOptionPane.OK_OPTION)
			close();

	}// close_actionPerformed

	/** Cleans up the printer signals, and connections */
	@Override
	public void dispose() {

		// Dispose of this and clean up printer signals
		if (debugServer != null)
			debugServer.dispose();
		// Each server is checked for null because dispose can run without init() having created
		// them.
		if (miscServer != null)
			miscServer.dispose();
		super.dispose();

	}// dispose

	/**
	 * Intercepts and handles <code>WindowEvent</code>s such as when the dialog is closed and activates the exit method.
	 * 
	 * @param e
	 *            The type of window event
	 * 
	 * @see WindowEvent
	 */
	@Override
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
			close_actionPerformed();
		else
			super.processWindowEvent(e);
	}

}// PmaExternalDebugger
