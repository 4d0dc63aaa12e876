package com.dalvivik.pma.widget;

import com.dalvivik.pma.ctrlport.ControlPortReader;

/**
 * Continuously reads from a named stream of a ControlPortReader and notifies its owning
 * panel whenever data was read.  Does not stop until you call its requestStop method.
 */
class PollThread extends Thread {
	/** reference to the panel that owns us */
	protected AbstractOpPanel owner;

	/** the name of the stream to be read from */
	protected String portName;

	/** the reader we are attached to */ 
	protected ControlPortReader port;

	/** stop flag, use requestStop() to turn it on */
	protected volatile boolean stopRequested = false;

	/**
	 * Constructs a PollThread instance that will read from the stream named portName
	 * of the given port, and starts it.
	 * 
	 * @param forPanel panel notified after each read
	 * @param port the reader to poll
	 * @param portName the name of the stream we will attach to and read data from 
	 */
	public PollThread(AbstractOpPanel forPanel, ControlPortReader port, String portName) {
		owner = forPanel;
		this.portName = portName;
		this.port = port;

		// Starts polling as soon as it is constructed, so fields are set first.
		start();
	}

	/**
	 * Top level looping method.  Prepares the stream for reading using the given name,
	 * then loops pulling data off the stream until a stop is requested, and finally
	 * closes the stream.
	 */
	public void run() {
		port.write(this, portName);

		while (!stopRequested) {
			if (port.available(this, portName) > 0) {
				port.readAvailable(this, portName);
				owner.enable();
			}
			else {
				try {
					// Sleeps briefly when nothing is waiting to avoid a busy loop.
					sleep(50);
				}
				catch (Exception e) { }
			}
		}

		port.flush(this, portName);

		try {
			sleep(1000);  // delay a second before the thread exits
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used to indicate to the thread that it needs to stop processing data from the
	 * port.  Turns the stopRequested field to true, and assumes the thread
	 * will exit of its own accord shortly after this change is noted.
	 */
	public void requestStop() {
		stopRequested = true;
	}
}
