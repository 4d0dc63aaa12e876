/*
 * Thread that reads ribbon data from the monitor's port under its own stream tag and stores the
 * parsed numbers in the PrinterMonitor until requestStop is called. value and readRemaining
 * persist across reads, so a number split over two reads is still assembled.
 */
package com.dalvivik.pma.components;

class RibbonReader extends Thread {

	protected PrinterMonitor monitor;
	protected com.dalvivik.pma.ctrlport.ProtocolReader port = null;
	protected volatile boolean stopRequested = false;
	protected String tag = "****RBMD";

	public RibbonReader(PrinterMonitor m) {
		monitor = m;
		port = m.port;
	}

	// Set the flag that tells us to stop reading.
	public void requestStop() {
		stopRequested = true;
	}

	public void run() {

		byte[] bytes;
		boolean readRemaining = false;
		String value = "";

		// The stream is registered before polling and removed after the loop.
		port.writeStream(this, tag);

		// If we get a request to stop reading, do so.
		while (!stopRequested) {
			// With nothing pending, the loop polls every 50 ms.
			if (port.availableBytes(this, tag) == 0) {
				// Wait 50 milliseconds and try again.
				try {
					sleep(50);
				} // sleep(milliseconds)
				catch (Exception e) {
				}
				continue;
			}

			bytes = port.readStreamBytes(this, tag);
			// Running format: digits accumulate until a letter ends them. For example, "120A40B"
			// sets the ribbon length to 120 and the critical length to 40.
			if (monitor.isRunning()) {
				
				for (int i = 0; i < bytes.length; i++) {
					if (bytes[i] == 'A') {
						try {
							monitor.setRibbonLength(Integer.parseInt(value));
						} catch (Exception e) {
							System.out.println("Error parsing ribbon length (" + value + ")");
							monitor.setRibbonLength(-1);
						}
						value = "";
					} else if (bytes[i] == 'B') {
						try {
							monitor.setCriticalRibbonLength(Integer.parseInt(value));
						} catch (Exception e) {
							System.out.println("Error parsing critical ribbon length (" + value + ")");
							monitor.setCriticalRibbonLength(-1);
						}
						value = "";
					} else 
						value += (char) bytes[i];
				}	
			} else {
				// Idle format: one level digit, then digits up to 'A' for ribbon used. For
				// example, "3250A" gives level 3 and used 250.
				for (int i = 0; i < bytes.length; i++) {

					if (readRemaining) {					
						if (bytes[i] == 'A') {
							try {
								monitor.setRibbonUsed(Integer.parseInt(value));
							} catch (Exception e) {
								System.out.println("Error parsing ribbon length (" + value + ")");
								monitor.setRibbonLevel(-1);
							}
							value = "";
							readRemaining = false;
						} else 
							value += (char) bytes[i];
					} else {
						// Subtracting 48 turns an ASCII digit into its value, so '3' becomes 3.
						monitor.setRibbonLevel(bytes[i] - 48);
						readRemaining = true;
					}
				}
			}
		}

		// After the stream is removed, the thread sleeps one second before ending.
		port.removeStream(this, tag);
		try {
			sleep(1000);
		} // sleep(milliseconds)
		catch (Exception e) {
		}
	}
}
