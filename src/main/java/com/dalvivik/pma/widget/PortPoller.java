/*
 * Background thread that starts itself when constructed, writes once to the named control port,
 * then polls it, setting the target panel's online LED on for each byte equal to 49 and off for
 * any other byte. Polling continues until requestStop is called, after which the port is flushed.
 */
package com.dalvivik.pma.widget;

import com.dalvivik.pma.ctrlport.ControlPortReader;

class PortPoller extends Thread {

	protected AbstractOpPanel target;
	protected ControlPortReader port;
	protected String portName;
	/**
	 * Volatile so a stop requested from another thread is seen by the polling loop.
	 */
	protected volatile boolean stopRequested = false;

	public PortPoller(AbstractOpPanel target, ControlPortReader port,
			String portName) {
		this.target = target;
		this.portName = portName;
		this.port = port;
		start();
	}

	@Override
	public void run() {

		port.write(this, portName);

		while (!stopRequested) {
			int bytesAvail = port.available(this, portName);
			if (bytesAvail > 0) {
				byte[] array = port.readAvailable(this, portName);
				for (int i = 0; i < array.length; i++) {
					if (array[i] == 49) {
						target.setOnlineLed(true);
						try {
							// After an LED-on byte the thread waits one second before handling the
							// next byte.
							sleep(1000);
						} catch (InterruptedException e) {
						}
					} else {
						target.setOnlineLed(false);
					}
				}
			} else {
				try {
					// Short pause when nothing is available, so the loop does not spin.
					sleep(50);
				} catch (Exception e) {
				}
			}
		}

		// Stop requested; close the port stream.
		port.flush(this, portName);
		try {
			sleep(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestStop() {
		this.stopRequested = true;
	}
}
