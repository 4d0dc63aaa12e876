package com.dalvivik.pma.components;

/**
 * Thread that reads the panel display stream opened under tag: a record is a line digit ('0' or
 * '1'), the line text and an ACK (6). Each complete line goes to the monitor until requestStop.
 */
class LcdReader extends Thread {

	protected PrinterMonitor monitor;
	protected com.dalvivik.pma.ctrlport.ProtocolReader port = null;
	protected volatile boolean stopRequested = false;
	protected String tag;

	public LcdReader(PrinterMonitor m, String tag) {
		monitor = m;
		port = m.port;
		this.tag = tag;
	}

	public void requestStop() {
		stopRequested = true;
	}

	public void run() {
		int index = -1;
		StringBuffer line = new StringBuffer();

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
			for (int i = 0; i < bytes.length; i++) {
				if (index < 0) {
					if (bytes[i] == '0' || bytes[i] == '1')
						index = bytes[i] - '0';
				} else if (bytes[i] == 6) {
					monitor.setMessage(line.toString(), index);
					line.setLength(0);
					index = -1;
				} else
					line.append((char) (bytes[i] & 0xff));
			}
		}
		port.removeStream(this, tag);
	}
}
