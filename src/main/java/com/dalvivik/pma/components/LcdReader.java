package com.dalvivik.pma.components;

/**
 * Thread that reads the panel display stream opened under tag: a record is a line digit ('0' or
 * '1'), the line text and an ACK (6). Each complete line goes to the monitor until requestStop.
 */
class LcdReader extends TagStreamReader {

	private int index = -1;
	private StringBuffer line = new StringBuffer();

	public LcdReader(PrinterMonitor m, String tag) {
		super(m, tag);
	}

	protected void take(byte[] bytes) {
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
}
