package com.dalvivik.pma.gpio;

/**
 * This class represents UCP data in event.
 */
public class UcpDataInEvent extends FlaggedEntity {
  static public int MIN_VALUE = 0;
  static public int MAX_VALUE = 255;
  private int value = MIN_VALUE;

  /**
   * Contructs a new instance with a default name and parameters.
   */
  public UcpDataInEvent() {
    this(0);
    try {
      init();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Contructs a new instance with specific parameters.
   * 
   * @param value The UCP data that was received.
   * 
   */
  public UcpDataInEvent(int value) {
    
    super("UCP Data In", 131328);
    this.setLevel(4);
    // Wraps into 0 to 255 by modulus. A negative value keeps a negative remainder, which setValue
    // rejects, and the value stays 0.
    setValue(value % (MAX_VALUE + 1));
    hasParameters = true;
  }

  /**
   * Sets the event value.
   * 
   * @param value The event value.
   */
  public void setValue(int value) {
    if (value >= 0 && value <= 255) {
      if (this.value != value) {
        this.value = value;
      }
    }
  }

  /**
   * Gets the event value.
   * 
   * @return The event value.
   */
  public int getValue() {
    return value;
  }

  /**
   * Gets the event description.
   * 
   * @return description The event description.
   */
  @Override
  public String getInfo() {
    // Values above 127 are shown in hex, and lower values as the character itself.
    return "UCP Data In - value = \u0104"
         + (value > 127 ? "0x" + Integer.toHexString(value).toUpperCase() : "" + (char) value)
        + '\u0104';
  }

  /**
   * Gets the GPIO code of this event.
   * 
   * @return the code number.
   */
  @Override
  public int getEventId() {
    // Every data byte has its own code: the base 131328 plus a value from 0 to 255.
    return 131328 + value;
  }

  /**
   * Performs any custom initialization.
   *
   * @exception Exception if there is an error initializing.
   */
  private void init() throws Exception {
  }
}
