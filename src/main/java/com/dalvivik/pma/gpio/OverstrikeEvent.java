package com.dalvivik.pma.gpio;

/**
 * This class represents an Overstrike Pending event in a Mapping.
 */
public class OverstrikeEvent extends GpioEvent {
  public static final int TYPE_RFID = 0;

  public static final int TYPE_ODV = 1;

  public static final int TYPE_MANUAL = 2;

  /**
   * The table holds the code, the name, the entity index and the sub type. Its order must match
   * TYPE_RFID, TYPE_ODV and TYPE_MANUAL.
   */
  public static final LabeledValue[] OVERSTRIKE_TYPES = {
      new LabeledValue(1536, "RFID", 0, 65536),
      new LabeledValue(1600, "ODV", 11, 65537),
      new LabeledValue(1601, "MANUAL", 12, 65537), };


  private int selectedIndex = TYPE_RFID;

  /**
   * Contructs a new instance.
   */
  public OverstrikeEvent() {
    super("", 0, Mapping.FLAG_EVENT_ERROR);
    hasParameters = true;
  }

  /**
   * Contructs a new instance.
   * 
   * @param type the type of overstrike entity.
   */
  public OverstrikeEvent(int type) {
    // The argument is a code, not an index. An unknown code falls back to RFID.
    this();
    for (int i = 0; i < OVERSTRIKE_TYPES.length; i++) {
      if (OVERSTRIKE_TYPES[i].index == type) {
        selectType(i);
        return;
      }
    }
    selectType(TYPE_RFID);
  }

  /**
   * Sets the type of overstrike entity.
   * 
   * @param type the type of overstrike entity.
   */
  public void selectType(int type) {
    // An index out of range is ignored, and the current selection stays.
    if (type >= 0 && type < OVERSTRIKE_TYPES.length) {
      selectedIndex = type;
      this.setLevel(OVERSTRIKE_TYPES[type].value);
      this.setOption(true, OVERSTRIKE_TYPES[type].flags);
    }
  }

  /**
   * Gets the type of overstrike entity.
   * 
   * @return the type of overstrike entity.
   */
  public int getSelectedIndex() {
    return selectedIndex;
  }

  /**
   * Get GPIO code.
   * 
   * @return the code.
   */
  @Override
  public int getEventId() {
    return OVERSTRIKE_TYPES[selectedIndex].index;
  }

  /**
   * Get the event title.
   * 
   * @return title The title of this event.
   */
  @Override
  public String getName() {
    return "Overstrike Pending";
  }

  /**
   * Get the event description.
   * 
   * @return description The event description.
   */
  @Override
  public String getInfo() {
    return getName() + " " + '\u0104'
        + OVERSTRIKE_TYPES[selectedIndex].label + '\u0104';
  }

  /**
   * Compares this object to another.
   * 
   * @param other The object to compare this OverstrikeEvent to.
   */
  @Override
  public boolean equals(Object other) {
    // Any two OverstrikeEvents are equal, whatever their type. hashCode is not overridden here.
    return (other instanceof OverstrikeEvent);
  }

  /**
   * Validates this event.
   * 
   * @return the result of validation (0: no problem, 2: serious problem).
   */
  @Override
  public int validateEntity() {
    int result = 0;

    // Counts as a serious error only when the config counter is 1.
    if (GpioProperties.getPrinterModel() == 1) {
      result |= 2;
    }

    return result;
  }
}
