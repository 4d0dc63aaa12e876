/*
 * Sends one command byte array over the session's link on its own thread, passing false to
 * sendBytesOptional.
 */
package com.dalvivik.pma.status;

class CommandSendThread
extends Thread {
	private final byte[] commandBytes;
	private final PrinterSession session;
	
	CommandSendThread(PrinterSession printerSession, byte[] bytes) {
		this.session = printerSession;
		this.commandBytes = bytes;
	}
	
	public void run() {
		this.session.link.sendBytesOptional(this.commandBytes, false);
	}
}
