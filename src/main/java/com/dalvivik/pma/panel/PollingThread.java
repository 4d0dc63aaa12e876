package com.dalvivik.pma.panel;

import com.dalvivik.pma.ctrlport.ControlPortReader;

/** 
 * PollingThread: Polls the device's control port for ready status messages and
 * passes them on to the operator panel.
 */

class PollingThread extends Thread
{
    /**
     * Volatile so a stop request from another thread is seen by the polling loop.
     */
    protected volatile boolean stopRequested = false;// A request from outside to stop this thread
	protected OperatorPanel2 panel;
	protected ControlPortReader port;
	protected String name;
	
/** PollingThread 
 * @param panel Reference to the OperatorPanel2 that uses this thread
 * @param port The device's control port interface
 * @param name The name used to identify the device's message type
 */
	public PollingThread(OperatorPanel2 panel, ControlPortReader port, String name)
	{
		super();
		this.panel = panel;
		this.name = name;
		this.port = port;
		// The thread starts from its constructor, so all fields must be assigned before this call.
		start();
	}

	public void run()
	{
		// Registers this thread with the port under the message name before polling.
		port.write(this, name);
		while(!stopRequested) {
			// Check if any bytes are available
			if (port.available(this, name) > 0) {
				byte[] buf = port.readAvailable(this, name);
				for (int i=0; i<buf.length; i++) {
					// Each '1' byte marks the panel ready and holds for one second; any other byte
					// marks it not ready.
					if (buf[i] == '1') {
						panel.setReady(true);
						try {
							sleep(1000);
						}
						catch (InterruptedException ie) {}
					}
					else {
						panel.setReady(false);
					}
				}
			}
			else {
				try { 
					// Waits 50 ms between checks when no bytes are waiting.
					sleep(50);
				}
				catch (Exception e) {} 
			}
		}
		// Unregisters from the port once stopped, then waits one second before the thread ends.
		port.flush(this, name);
		try { 
			sleep(1000);
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
	}

/** Signal that this thread should stop at its next oportunity */
	public void requestStop()
	{
		stopRequested = true;
	}
}
