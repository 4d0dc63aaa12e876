package com.dalvivik.pma.gpio;

/**
 * Entity that accepts every action and supplies an empty action of type 768.
 */
class PlaceholderEntity extends ParameterPanel {

  @Override
  public boolean init(GpioAction action) { return true; }
  /**
   * A new empty action is built on each call.
   */
  @Override
  public GpioAction getAction() { return new GpioAction("", 768); }

}
