/*
 * Entity panel that accepts every action; getAction returns a new GpioAction built from an empty
 * string and 768.
 */
package com.dalvivik.pma.gpio;

/**
 * PassThroughEntity - accepts any action.
 */
class PassThroughEntity extends EntityPanel {

  public boolean acceptsAction(GpioAction action) {
    return true;
  }

  public GpioAction getAction() {
    return new GpioAction("", 768);
  }
}
