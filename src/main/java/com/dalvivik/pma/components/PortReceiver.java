/*
 * Runs a polling loop on its own thread that reads byte blocks from the frame's printer
 * connection. It feeds them byte by byte to a decoder and hands each completed record to the
 * frame's controller. The constructor opens the transfer, and requestStop ends the loop and only
 * then ends the transfer. The frame's status text is updated along the way.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.file.ByteStreamDecoder;

public class PortReceiver extends Thread {

	protected JobCaptureFrame owner;
	protected String portName;
	protected PrinterConnection port;
	protected volatile boolean stopRequested = false;
	byte[] receivedBuffer = null;

	public PortReceiver(JobCaptureFrame owner,String portName) {
		this.portName = portName;
		this.owner = owner;
		port = owner.getTarget();
		port.beginTransfer(this,portName);
	}

	public void run() {
		ByteStreamDecoder recordBuilder = new ByteStreamDecoder();
		stopRequested = false;

		owner.updateStatus(owner.resources.getString("on"));

		while (!stopRequested) {
			// A nonzero status means data is waiting; otherwise the loop reports idle and sleeps
			// 50 ms before polling again.
			if (port.getTransferStatus(this,portName) != 0) {
				owner.updateStatus(owner.resources.getString("receiving"));
				receivedBuffer = port.readBlock(this,portName);

				for (int bCnt = 0; bCnt < receivedBuffer.length; bCnt++) {
					// 2 signals that a complete record has been decoded
					if (recordBuilder.feed(receivedBuffer[bCnt]) == 2) {
						owner.controller.handleBytes(recordBuilder.getBytes());
					}
				}
			}
			else {
				owner.updateStatus(owner.resources.getString("idle"));
				try { sleep(50); } catch (Exception e) {}
			}
		}
		owner.updateStatus(owner.resources.getString("off"));
	}

	/**
	 * Waits until run has returned before ending the transfer, so the port is not released while a
	 * read may still be in progress.
	 */
	public void requestStop() {
		stopRequested = true;
		while (isAlive()) {
			try { sleep(50); } catch (Exception e) {}
		}
		port.endTransfer(this,portName);
	}

};
