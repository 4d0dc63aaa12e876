package com.dalvivik.pma.util;

public class BusyFlag
{
	// keeps track of busy state
	private volatile boolean busy = false;

	/**
	 * Acquires a lock when possible and obtains the right to set the busy
	 * state. The caller may optionally choose to wait on availability.
	 *
	 * @param waitIfNeeded	:	Wait for exclusive access (true) or return 
	 *									immediately without wait (false)
	 * @return											:	true if successful, otherwise false
	 */
	public synchronized boolean acquire(boolean waitIfNeeded) throws Throwable
	{
		boolean success = false;

		// true means don't continue until no longer busy
		while (busy) {

			if(waitIfNeeded) {

				// lock released automatically when waiting
				wait();
			} else {

				// cannot access, refuse request and return immediately
				return(success);
			}
		}
		busy = true;

		return(true);
	}


	/**
	 * Release exclusive access (set busy state).
	 */
	public synchronized void release()
	{
		// free for others
		busy = false;
		notifyAll();
	}

}
