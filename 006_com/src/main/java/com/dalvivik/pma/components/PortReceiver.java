package com.dalvivik.pma.components;

import com.dalvivik.pma.ctrlport.ProtocolReader;
import com.dalvivik.pma.file.ByteStreamDecoder;

/**
 * Thread that polls one port stream and turns its bytes into capture records.
 */
public class PortReceiver extends Thread {

	protected JobCaptureFrame owner;
	protected String portName;
	protected ProtocolReader port;
	protected boolean stopRequested = false;
	byte[] receivedBuffer = null;

	public PortReceiver(JobCaptureFrame owner,String portName) {
		this.portName = portName;
		this.owner = owner;
		port = owner.session.portManager.protocol;
		// Opens the stream when constructed; requestStop removes it.
		port.writeStream(this,portName);
	}

	public void run() {
		ByteStreamDecoder recordBuilder = new ByteStreamDecoder();
		stopRequested = false;

		owner.updateStatus(JobCaptureFrame.resources.getString("on"));

		// Polls every 50 ms while idle, until requestStop sets the flag.
		while (!stopRequested) {
			if (port.availableBytes(this,portName) != 0) {
				owner.updateStatus(JobCaptureFrame.resources.getString("receiving"));
				receivedBuffer = port.readStreamBytes(this,portName);

				for (int bCnt = 0; bCnt < receivedBuffer.length; bCnt++) {
					// 2 signals that a complete record has been decoded
					if (recordBuilder.feed(receivedBuffer[bCnt]) == 2) {
						owner.captureManager.addRecord(recordBuilder.getRecord());
					}
				}
			}
			else {
				owner.updateStatus(JobCaptureFrame.resources.getString("idle"));
				try { sleep(50); } catch (Exception e) {}
			}
		}
		owner.updateStatus(JobCaptureFrame.resources.getString("off"));
	}

	/**
	 * Blocks until run has ended, so the stream is removed only after the last read. Calling it
	 * from this thread would never return.
	 */
	public void requestStop() {
		stopRequested = true;
		while (isAlive()) {
			try { sleep(50); } catch (Exception e) {}
		}
		owner.session.portManager.protocol.removeStream(this,portName);
	}

};
