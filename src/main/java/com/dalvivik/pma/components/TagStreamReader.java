package com.dalvivik.pma.components;

/**
 * Thread that reads the control port stream opened under tag as RibbonReader polls its own, and
 * hands each read's bytes to take until requestStop.
 */
abstract class TagStreamReader extends RibbonReader {

	public TagStreamReader(PrinterMonitor m, String tag) {
		super(m);
		this.tag = tag;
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
			take(port.readStreamBytes(this, tag));
		}
		port.removeStream(this, tag);
	}

	/** The bytes of one read from the stream. */
	protected abstract void take(byte[] bytes);
}
