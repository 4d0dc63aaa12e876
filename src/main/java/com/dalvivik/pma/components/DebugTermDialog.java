/*
 * Displays, for one printer connection, the local address and the two consecutive ports of the
 * listener threads it creates, and owns those two SocketServerThread objects. The constructor
 * picks the base port and looks up the local host, loadData builds the labels and creates the
 * listeners, and dispose shuts them down. Closing the window asks for confirmation first, and
 * closeWindow clears the session flag that loadData may have set.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.pdb.PrinterCommConstants;
import com.dalvivik.pma.pdb.PrinterConnection;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.MissingResourceException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class DebugTermDialog extends DatabaseFrame
	implements PrinterCommConstants {

	private SocketServerThread debugConnection;
	private SocketServerThread miscConnection;
	private int basePort;

	private InetAddress localAddress;
	private String title = "";

	private java.awt.Frame parentFrame;


	public DebugTermDialog(java.awt.Frame parent,
			PrinterConnection db, String port) {
		super(
			parent, db, "com.dalvivik.pma.resources.DebugTerm");

		// A non-numeric port falls back to 9001, so "abc" gives listeners on 9001 and 9002.
		try {
			basePort = Integer.parseInt(port);
		} catch (NumberFormatException e) {
			basePort = 9001;
		}
		// The title and the local host lookup share one try block, so a missing TitleExt resource
		// skips both, and localAddress then stays null in the labels.
		try {
			title = resources.getString("TitleExt");
			setTitle(title + " [" + db.getPrinterName() + "]");
			localAddress = InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
			System.out.println("Can't determine Local Host IP.");
		} catch (MissingResourceException e) {
			System.out.println("Can't find resource file.");
		}
	}


	public boolean loadData() {

		// The session flag is set only when EXT_DBG_KEEPALIVE holds something other than
		// "enabled"; an unset property counts as "enabled".
		if (!"enabled".equals(System.getProperty("EXT_DBG_KEEPALIVE",
			"enabled"))) {
			database.setSessionFlag(true);
		}

		String port = " " + resources.getString("port") + " ";

		JComponent label1 = new JLabel(
			" " + resources.getString("debugAvailableOn") + " " +
			localAddress + port + basePort + " "
		);

		JComponent label2 = new JLabel(
			" " + resources.getString("miscAvailableOn") + " " +
			localAddress + port + (basePort + 1) + " "
		);

		JLabel imageLabel = new JLabel("", UIManager.getIcon(
			"OptionPane.informationIcon"), SwingConstants.LEFT);

		label1.setForeground(Color.black);
		label2.setForeground(Color.black);

		Container pane = getContentPane();

		pane.setLayout(new GridBagLayout());

		setSize(500, 120);
		WindowLocator.centerOnContainer(parentFrame, this);

		pane.add(imageLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		pane.add(label1, new GridBagConstraintsCreator(1, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 12, 0, 12), 0, 0));

		pane.add(label2, new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 12, 0, 12), 0, 0));

		// The first listener takes the base port and the second takes the next port, matching the
		// two labels above.
		debugConnection = new SocketServerThread(database, ".SYD", basePort);
		miscConnection = new SocketServerThread(database, "MISC", basePort + 1);

		return true;
	}

	public void closeWindow() {
		super.closeWindow();
		// Runs after the base close, so the session flag ends up false whether or not loadData set
		// it.
		database.setSessionFlag(false);
	}

	public int getStatusCode() {
		return 3;
	}


	void confirmClose() {
		int ok = JOptionPane.showOptionDialog(this,
				resources.getMessage("closeWarning"),
				resources.getTitle("warning"), JOptionPane.DEFAULT_OPTION,
				JOptionPane.WARNING_MESSAGE, null,
				new Object[]{resources.getString("close"), resources.getString("cancel")},
				resources.getString("cancel"));

		// showOptionDialog returns the index of the chosen button, and Close at index 0 equals
		// OK_OPTION, so only Close closes the window; Cancel or dismissing the prompt keeps it
		// open.
		if (ok == JOptionPane.OK_OPTION) {
			closeWindow();
		}
	}


	/**
	 * Shuts down the socket listeners, then releases the window resources.
	 */
	public void dispose() {
		if (debugConnection != null) {
			debugConnection.shutdown();
		}

		if (miscConnection != null) {
			miscConnection.shutdown();
		}

		super.dispose();
	}


	protected void processWindowEvent(WindowEvent e) {
		// Closing events go only to confirmClose and never to super, so the window stays open
		// unless the user confirms.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			confirmClose();
		} else {
			super.processWindowEvent(e);
		}
	}
}
