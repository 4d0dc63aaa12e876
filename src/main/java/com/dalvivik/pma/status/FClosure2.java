package com.dalvivik.pma.status;

class FClosure2
extends Thread {
	private final PrinterSession session;
	
	FClosure2(PrinterSession printerSession) {
		this.session = printerSession;
	}
	
	/**
	 * Runs the session task off the calling thread.
	 */
	public void run() {
		this.session.connect();
	}
}
