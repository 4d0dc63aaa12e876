package com.dalvivik.pma.profiler;

import java.util.EventObject;

import javax.swing.event.EventListenerList;

/**
 * Buffer changes are defined by one of the constants
 * in this class.
 */

public class BufferEvent extends EventObject
{
  /** General update event; fired after a status frame has been read. */
  public static final int EVENT_NONE = 0;
  /** Event fired to indicate the contents of the model grew. */
  public static final int DATA_APPENDED = 1;
  /** Event fired to indicate one or more elements changed. */
  public static final int DATA_CHANGED = 2;
  /** Event signifies that the model contents have been cleared. */
  public static final int DATA_CLEARED = 3;
  /** Event signifies that the offset has been changed. */
  public static final int OFFSET_CHANGED = 4;
  /** Event signifies that the value indicated as running out of paper has been changed. */
  public static final int START_CHANGED = 5;
  /** Event signifies that the buffer length limit has been changed. */
  public static final int LIMIT_CHANGED = 6;
  /** Event signifies that the index (length units) has changed. */
  public static final int INDEX_CHANGED = 7;
  /**
   * Event signifies the data has been changed to act like a different profile type.
   */
  public static final int TYPE_CHANGED = 8;
  /**
   * Event signifies that the buffer has been put into packed mode.
   * In packed mode, the internal sample list has an int for each pair of samples.
   */
  public static final int PACKED_ON = 9;
  /** Event signifies that the buffer has been removed from packed mode. */
  public static final int PACKED_OFF = 10;
  /**
   * No code in these classes fires this event; setCustomTypeName changes the name silently.
   */
  public static final int CUSTOM_TYPE_CHANGED = 11;
  /**
   * Event signifies that the maximum sample value has been changed.
   * This changes the scale of the sample bits.
   */
  public static final int MAX_VALUE_CHANGED = 12;


  /** The event code that describes this change notice. */
  private int type = -1;


  /**
   * eventCode should be one of the constants in this class; it is not checked.
   */
  public BufferEvent(Object source, int eventCode)
  {
    super(source);
    type = eventCode;
  }

  /** Returns the type (one of this class's defined constants). */
  public int getType() { return type; }


  /**
   * Builds a single event and delivers it to every ProfilerListener in eventList; a null list does
   * nothing.
   */
  public static void fire(int eventType, Object source, EventListenerList eventList)
  {
    if (eventList == null)
      return;

    // The listener list holds pairs of class and listener, so stepping by 2 from the end visits
    // the pairs with the newest first.
    Object[] listeners = eventList.getListenerList();
    BufferEvent ev = new BufferEvent(source, eventType);

    for (int i = listeners.length-2; i >= 0; i-=2)
    {
      // Listeners registered under any class other than ProfilerListener are skipped.
      if (listeners[i] == ProfilerListener.class)
      {
        ProfilerListener l = (ProfilerListener)listeners[i+1];
        l.bufferChanged(ev);
      }
    }
  }
}
