/*
 * A thread that starts itself from its constructor, reads a named port stream and passes each byte
 * to the panel as online (0x31) or offline, with a one-second pause after each online byte. It
 * opens the stream when run begins, polls every 50 ms while no data is waiting, and after shutdown
 * closes the stream and waits one more second before ending.
 */
package com.dalvivik.pma.panel;

import com.dalvivik.pma.ctrlport.PortReader;

class PanelPoller extends Thread {
	protected ConfigDialog panel;
    protected PortReader port;
	protected String portName;
	/**
	 * Volatile, so the loop sees a shutdown made from another thread.
	 */
	protected volatile boolean stopped = false;

    public PanelPoller(ConfigDialog panel, PortReader port, String name) {
		super();
		this.panel = panel;
		this.portName = name;
        this.port = port;
		// Started in the constructor, so run can begin before a subclass constructor finishes.
		start();
	}

	public void run() {
        port.writeStream(this, portName);
        while (!stopped) {
            if (port.available(this, portName) > 0) {
                byte[] data = port.readAll(this, portName);
                for (int i = 0; i < data.length; i++) {
                    if (data[i] == 0x31) {
                        panel.setOnline(true);
                        try {
                            sleep(1000);
                        } catch (InterruptedException ie) {
						}
                    } else {
                        panel.setOnline(false);
                    }
                }

            } else {
                try {
                    sleep(50);
                }
                catch (Exception ex) {
                }
            }

		}
        // Reached only once stopped is set; the stream opened at the start of run is closed here.
        port.closeStream(this, portName);
		try {
			sleep(1000);
		} catch (Exception sle) {
			sle.printStackTrace();
        }
    }

    /**
     * The loop notices the flag only between chunks, so it ends after the current 50 ms sleep or
     * after the current chunk's pauses.
     */
    public void shutdown() {// requests the polling loop to end
		stopped = true;
	}

}
