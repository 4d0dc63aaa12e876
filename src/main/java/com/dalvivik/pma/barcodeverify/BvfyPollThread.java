package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.util.PpmUtils;

import java.util.Date;

/**
 *	Poll Server class, instantiated as a thread to interrogate 
 * 	the database record for new responses.
 */

class BvfyPollThread extends Thread {

	/**
	 * Polls the session's database for pending records and passes them to the session until a stop
	 * is requested.
	 */
	protected VerifySession source;
	protected volatile boolean stopRequested = false;
	private volatile boolean running = false;

	/**
	 * Initialize the poll server
	 */
	public BvfyPollThread(VerifySession source) {
		this.source = source;

		// Register for the record types handled by this thread.
		source.database.register(this, "****BVFY");
		// The second record type is registered and unregistered but never polled here.
		source.database.register(this, "****DVLB");
	}

	/*
	 * Run the poll server
	 */
	public void run() {
		running = true;

		byte[] pending;

		// Poll until a stop is requested
		while (!stopRequested) {
			boolean bPause = true;

			// Poll for the latest records
			if (source != null && source.database != null) {

				// Poll for items to process
				if (source.database.hasPending(this, "****BVFY") != 0) {

					// Each record is handed over with the time it was read, then any further
					// pending data is handled before the next poll.
					pending = source.database.readPending(this, "****BVFY");

					// Process the data record.
					source.onRecord(pending, new Date());

					// Check for more pending data, and process it
					source.processPending();

					// Polls again at once after work was found; the 50 ms pause happens only on
					// idle rounds.
					bPause = false;
				}

			}

			// Wait before polling again when nothing was processed
			if (bPause)
				PpmUtils.pause(50L);
		}

		// Unregister this thread
		source.database.unregister(this, "****BVFY");
		source.database.unregister(this, "****DVLB");

		// Pause a second before terminating thread
		PpmUtils.pause(1000L);
		// Cleared only after unregistering and the one-second pause, so requestStop returns after
		// the thread has finished cleanup.
		running = false;
	}

	/**
	 * Set the stopRequested to true, will exit the thread
	 */
	public void requestStop() {
		// Blocks the caller, polling every 50 ms, until run has finished.
		stopRequested = true;

		while (running) {
			PpmUtils.pause(50L);
		}

		return;
	}

}
