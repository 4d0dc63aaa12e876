/*
 * Runs the session's connect call on its own thread.
 */
package com.dalvivik.pma.status;

class ConnectThread
extends Thread {
	private final PrinterSession session;
	
	ConnectThread(PrinterSession printerSession) {
		this.session = printerSession;
	}
	
	public void run() {
		this.session.connect();
	}
}
