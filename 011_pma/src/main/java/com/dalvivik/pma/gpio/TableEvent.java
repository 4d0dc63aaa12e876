/*
 * Event for a table being entered or exited. The event id is 1792 plus the state, and only states
 * 0 and 1 are accepted.
 */
package com.dalvivik.pma.gpio;

/**
 * TableEvent - Changes in table state (enter/leave)
 *
 */

public class TableEvent
    extends InvokeEvent {

  public static final int STATE_ENTERED = 0x00;
  public static final int STATE_EXITED = 0x01;

  private static final int LOCAL_ENTERED = 0x00;
  private static final int LOCAL_EXITED = 0x01;

  private int state = STATE_ENTERED;

  public TableEvent() {
    super("Table Event", 1792);
    setLength(4);
  }

  public TableEvent(int eventId) {
    this();
    // For example, 1793 gives state 1, Exited; an id outside 1792 to 1793 leaves the default,
    // Entered.
    setState(eventId - 1792);
  }

  //---------------
  // accessors
  //---------------

  public int getEventId() {
    return state + 1792;
  }

  public void setState(int value) {
    if (value >= LOCAL_ENTERED && value <= LOCAL_EXITED) {
      state = value;
    }
  }

  public int getState() {
    return state;
  }

  //----------------
  // operations
  //----------------

  public String describe() {
    return "Table " + (state == LOCAL_ENTERED ? "Entered" : "Exited");
  }

  public String getIdentifier() {
    return describe();
  }

  public String toString() {
    return describe();
  }

  public boolean equals(Object object) {
    // Only the state is compared.
    return object instanceof TableEvent && ( (TableEvent) object).state == state;
  }

}
