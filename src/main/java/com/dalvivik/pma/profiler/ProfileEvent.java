/*
 * Builds one ProfileEvent per fireEvent call and delivers it to each MediaGraphListener registered
 * in a Swing EventListenerList.
 */
package com.dalvivik.pma.profiler;

import java.util.EventObject;

import javax.swing.event.EventListenerList;

/**
 * Fired when model data or state changes.
 */
public class ProfileEvent extends EventObject
	{

	/**
	 * Event codes are plain ints; the constructor stores any value it is given without a range
	 * check.
	 */
	public static final int EVENT_RESET = 0;
	public static final int EVENT_RUNNING = 1;
	public static final int EVENT_SAMPLES_ADDED = 2;
	public static final int EVENT_SAMPLES_CLEARED = 3;
	public static final int EVENT_RESOLUTION = 4;
	public static final int EVENT_SAMPLE_RATE = 5;
	public static final int EVENT_WINDOW = 6;
	public static final int EVENT_UNIT = 7;
	public static final int EVENT_TYPE = 8;
	public static final int EVENT_DUAL_ON = 9;
	public static final int EVENT_DUAL_OFF = 10;
	public static final int EVENT_MAX_VALUE = 11;	
	private int eventType = -1;
	
	public ProfileEvent(Object source, int eventType) {
		super(source);
		
		this.eventType = eventType;
	}

	public int getEventType() {
		return(eventType);
	}

	public static void fireEvent(int eventType, Object source,
			EventListenerList listeners) {
		// With a null list nothing is notified and no event object is created.
		if(listeners == null)
			return;

		Object[] list = listeners.getListenerList();

		// Each listener occupies two elements - the first is the listener class
		// and the second is the listener instance
		ProfileEvent event = new ProfileEvent(source, eventType);

		// Walks the class/listener pairs from the end, so later-registered listeners hear the
		// event first; pairs registered under another class are skipped.
		for(int i = list.length - 2; i >= 0; i -= 2) {
			if(list[i] == MediaGraphListener.class)
				((MediaGraphListener)list[i + 1]).onChange(event);
		}
	}
}
