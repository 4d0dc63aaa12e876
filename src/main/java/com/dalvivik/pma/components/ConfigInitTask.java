package com.dalvivik.pma.components;

import com.dalvivik.pma.ctrlport.ProtocolReader;

/**
 * Collects the printer's answer on one stream (a printout: text lines, form feed for a new page,
 * ACK at the end) and hands it to the XML client as its result.
 */
class ConfigInitTask extends Thread {

	protected String streamName;
	protected RemoteXmlClient client;
	protected ProtocolReader reader;
	protected volatile boolean stopRequested = false;

	ConfigInitTask(String streamName, RemoteXmlClient client) {
		this.streamName = streamName;
		this.client = client;
		reader = client.session.connection.sessionWorker;
		// open the stream before the command is sent, so no answer is lost
		reader.writeStream(this, streamName);
	}

	public void run() {
		StringBuffer text = new StringBuffer();
		while (!stopRequested) {
			if (reader.availableBytes(this, streamName) == 0) {
				try { sleep(50); } catch (InterruptedException e) {}
				continue;
			}
			byte[] data = reader.readStreamBytes(this, streamName);
			for (int i = 0; i < data.length; i++) {
				int b = data[i] & 0xff;
				if (b == 6) {
					client.result = text.toString();
					return;
				} else if (b == 0x0C) {
					text.append('\n');
				} else if (b == 10 || b >= 0x20) {
					text.append((char) b);
				}
			}
		}
	}

	/**
	 * Stops collecting and closes the stream.
	 */
	public void finish() {
		stopRequested = true;
		reader.removeStream(this, streamName);
	}
}
