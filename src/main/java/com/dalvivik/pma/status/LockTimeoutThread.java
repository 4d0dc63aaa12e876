/*
 * Counts the session's idleTimeout down once per second, then releases the session lock.
 */
package com.dalvivik.pma.status;

import com.dalvivik.pma.util.PpmUtils;

class LockTimeoutThread
extends Thread {
	private final PrinterSession session;
	
	LockTimeoutThread(PrinterSession printerSession) {
		this.session = printerSession;
	}
	
	public void run() {
		// The post-decrement writes the shared field, so a start of 3 gives three pauses, and zero
		// or less releases at once.
		while (this.session.idleTimeout-- > 0) {
			PpmUtils.pause(1000L);
		}
		this.session.releaseLock();
	}
}
