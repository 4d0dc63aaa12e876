package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.util.PpmUtils;

/**
 * Copies blocks from a printer port to the output sink until a stop is requested or, with a
 * nonzero timeout, the port stays idle that long.
 */
public class PortReaderThread extends Thread {
	protected OutputSink handler = null;
	protected String portName = null;
	protected volatile boolean stopRequested = false;
	private long lastActivity = 0;
	private long timeoutMillis = 0;

	public PortReaderThread(OutputSink handler, String portName,
			long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
		this.portName = portName;
		this.handler = handler;
	}

	public PortReaderThread(OutputSink handler, String portName) {
		this(handler, portName, 0);
	}

	@Override
	public void run() {
		if (handler != null) {
			PrinterConnection target = handler.getTarget();

			target.beginTransfer(this, portName);
			lastActivity = System.currentTimeMillis();

			while (!stopRequested) {
				// Only a positive status counts as data here; TextStreamThread reads on any
				// nonzero status.
				if (target.getTransferStatus(this, portName) > 0) {
					handler.append2(portName, target.readBlock(this, portName));

					// Only reception of data resets the idle timer.
					lastActivity = System.currentTimeMillis();
				} else {
					long timeLapse = System.currentTimeMillis() - lastActivity;
					// If a timed transfer (timeoutMillis non-zero) and we have
					// not seen any activity
					// within the requested time frame then we are done.
					if ((timeoutMillis != 0) && (timeLapse >= timeoutMillis)) {
						stopRequested = true;
					} else {
						PpmUtils.pause(50);
					}
				}
			}

			// Ends the transfer before marking it done, so the sink sees completion only after the
			// port is released.
			target.endTransfer(this, portName);
			handler.markDone(portName);
		}
	}

	public void requestStop() {
		stopRequested = true;
	}
}
