package com.dalvivik.pma.pdb;

import com.dalvivik.pma.session.SessionStatus;

import java.awt.TextField;
import java.util.Observable;
import java.util.Observer;

/**
	 * A text field that displays the status message of a connection.
 */
class ConnectionStatusField extends TextField implements Observer {
	
	protected PrinterController connection;		// holds the connection to show status for
	protected ProductStrings statusUpdater;					// holds the API to report to
	
		/**
			 * Constructor.
		 */
	public ConnectionStatusField(ProductStrings upd, PrinterController stat) {
		statusUpdater = upd;							// update target
		connection = stat;							// status source
		setEnabled(false);							// no text editing
		stat.statusMonitor.addObserver(this);		// add updates for status monitor
		stat.connection.statusNotifier.addObserver(this);	// add updates for connection manager
	}
	
		/**
			 * Sends a status request out to the connection.
		 */
	public void sendCommand() {
		connection.connection.sendByteWithTimeout((byte) 2);
	}
	
		/**
			  * Unregisters from the connection sending updates.
		 */
	public void unregister() {
		if (connection != null) {
			if (connection.statusMonitor != null)
				connection.statusMonitor.deleteObserver(this);
			if (connection.connection != null)
				if (connection.connection.statusNotifier != null)
					connection.connection.statusNotifier.deleteObserver(this);
		}
	}
	
	// observer method called when connection has status updates
	public void update(Observable observed, Object arg) {
		if (connection.statusMonitor != null) {
			if (observed instanceof SessionStatus)
				// status codes from 39 up mean the connection is gone
				if (((SessionStatus)observed).getStatus() >= 39) {
					connection.statusMonitor.setRunning(false);
					connection.statusMonitor.setMessage("Connection Lost", 0);
					connection.statusMonitor.setMessage("", 1);
				}
				
			statusUpdater.updateStatus(
				connection.getName2(), connection.statusMonitor);
		}
	}
}
