// Stand-in for the vendor USB driver library com.dalvivik.lib.io (native, not available):
// the event the driver posts when a device is attached (event 1, state true),
// detached (event 1, state false) or dropped (event 0).
package com.dalvivik.lib.io;

import java.util.EventObject;

public class CommPortEvent extends EventObject {

  private int eventId;
  private boolean state;

  public CommPortEvent(CommPortIdentifier source, int eventId, boolean state) {
    super(source);
    this.eventId = eventId;
    this.state = state;
  }

  public int getEventId() {
    return eventId;
  }

  public boolean getState() {
    return state;
  }
}
