package com.dalvivik.pma.profiler;

import java.util.EventObject;

import javax.swing.event.EventListenerList;

/**
 * Profiler notification carrying only a type id; receivers query the model for the changed values.
 */
public class MediaProfilerEvent extends EventObject {

	/** Profiler information such as sensor types received*/
	public static final int PROFILER_INFO_RECEIVED = 0;
	/** A batch of samples received*/
	public static final int SAMPLES_RECIEVED = 1;
	/** Samples are added to the current profiler samples*/
	public static final int SAMPLES_ADDED = 2;
	/** Samples are removed from the current profiler samples*/
	public static final int SAMPLES_REMOVED = 3;

	/** Gap sensor threshold is changed*/
	public static final int GAP_THRESHOLD_CHANGED = 4;
	/** Paper out sensor threshold is changed*/
	public static final int PAPER_OUT_THRESHOLD_CHANGED = 5;
	/** Sample resolution is changed*/
	public static final int RESOLUTION_CHANGED = 6;
	/** Sample unit type, such as DPI, millimeter etc., is changed*/
	public static final int UNIT_CHANGED = 7;
	/** Sensor type is changed*/
	public static final int SENSOR_TYPE_CHANGED = 8;
	/** Dynamic sensing is enabled*/
	public static final int DYNAMIC_SENSING_ENABLED = 9;
	/** Dynamic sensing is disabled*/
	public static final int DYNAMIC_SENSING_DISABLED = 10;
	/** Device information received*/
	public static final int DEVICE_INFO_RECEIVED = 11;
	/** Profiler maximum sample value changed*/
	public static final int MAX_SAMPLE_VALUE_CHANGED = 12;

	/** Event type id*/
	private int eventID = -1;

	/**
	 * Constructs a <code>MediaProfilerEvent</code> object.
	 *
	 * @param source  the object on which the Event initially occurred (a reference to the object)
	 * @param eventID the event type id
	 */
	public MediaProfilerEvent( Object source, int eventID) {
		super( source);
		this.eventID = eventID;
	}

	/**
	 *
	 * @return event id
	 */
	public int getId() {
		return eventID;
	}

	/**
	 * Notifies every MediaProfilerListener in the list of a new event.
	 *
	 * @param eventID the event type id
	 * @param src the event source
	 * @param listenerList the listeners to notify
	 */
	public static void fireProfilerEvent( int eventID, Object src, EventListenerList listenerList) {

		if (listenerList == null)
			return;

		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		MediaProfilerEvent e = new MediaProfilerEvent( src, eventID);

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == MediaProfilerListener.class) {
				((MediaProfilerListener)listeners[i + 1]).proccessProfilerEvent( e);
			}
		}
	}
}
