package com.dalvivik.pma.components;

/**
 * Thread that reads the fault stream opened under tag; the last '0' or '1' read sets the
 * monitor's fault flag (its ready value) until requestStop.
 */
class StatusPoller extends TagStreamReader {

	public StatusPoller(PrinterMonitor m, String tag) {
		super(m, tag);
	}

	protected void take(byte[] bytes) {
		for (int i = bytes.length - 1; i >= 0; i--) {
			if (bytes[i] == '0' || bytes[i] == '1') {
				monitor.setReady(bytes[i] == '1');
				break;
			}
		}
	}
}
