package com.dalvivik.pma.profiler;

import java.util.EventListener;

/**
 * Receives every profiler event; implementations switch on getId and ignore ids they do not
 * handle.
 */
public interface MediaProfilerListener extends EventListener {

	/**
	 * Process the event.
	 * @param e the input MediaProfilerEvent
	 */
	public void  proccessProfilerEvent( MediaProfilerEvent e);
}
