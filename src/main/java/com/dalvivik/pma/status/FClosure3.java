package com.dalvivik.pma.status;

class FClosure3
extends Thread {
	private final byte[] commandBytes;
	private final PrinterSession session;
	
	FClosure3(PrinterSession printerSession, byte[] arrby) {
		this.session = printerSession;
		this.commandBytes = arrby;
	}
	
	/**
	 * Sends the command bytes on a separate thread so a slow connection does not stall the caller.
	 */
	public void run() {
		this.session.link.sendBytesOptional(this.commandBytes, false);
	}
}
