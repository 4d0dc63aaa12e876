package com.dalvivik.pma.components;

/**
 * Thread that reads the fault stream opened under tag; the last '0' or '1' read sets the
 * monitor's fault flag (its ready value) until requestStop.
 */
class StatusPoller extends Thread {

	protected PrinterMonitor monitor;
	protected com.dalvivik.pma.ctrlport.ProtocolReader port = null;
	protected volatile boolean stopRequested = false;
	protected String tag;

	public StatusPoller(PrinterMonitor m, String tag) {
		monitor = m;
		port = m.port;
		this.tag = tag;
	}

	public void requestStop() {
		stopRequested = true;
	}

	public void run() {
		port.writeStream(this, tag);
		while (!stopRequested) {
			if (port.availableBytes(this, tag) == 0) {
				try {
					sleep(50);
				} catch (Exception e) {
				}
				continue;
			}
			byte[] bytes = port.readStreamBytes(this, tag);
			for (int i = bytes.length - 1; i >= 0; i--) {
				if (bytes[i] == '0' || bytes[i] == '1') {
					monitor.setReady(bytes[i] == '1');
					break;
				}
			}
		}
		port.removeStream(this, tag);
	}
}
