/*
 * Represents a sensor event entity whose numeric code packs two indices: code = 0x800 + mediaIndex
 * * 16 + stateIndex. The int constructor splits a code into the indices and getCode rebuilds it,
 * so the two must stay inverse. getLabel looks both indices up in the name arrays, so they have to
 * lie within those arrays.
 */
package com.dalvivik.pma.gpio;

public class SensorEvent extends FlaggedEntity
{
  public static final int      SENSOR_OFF                     = 0;
  public static final int      SENSOR_ON                      = 1;

  public static final int      SENSOR_KIND_0                  = 0;
  public static final int      SENSOR_KIND_1                  = 1;
  public static final int      SENSOR_KIND_2                  = 2;
  public static final int      SENSOR_KIND_3                  = 3;

  public static final String[] MEDIA_NAMES                    = { "Media" };

  public static final String[] STATE_NAMES                    = { "Ignored On", "Ignored On Failed", "Ignored Off", "Ignored Off Failed" };

  private int                  mediaIndex                     = 0;
  private int                  stateIndex                     = 0;

  public SensorEvent()
  {
    super("Sensor Event", 0x800, 0x10000);

    setState(7);
    enabled = true;
  }

  public SensorEvent(int aCode)
  {
    this();

    // Removing the 0x800 base leaves media in the quotient by 16 and state in the low four bits;
    // for example 0x802 gives media 0 and state 2.
    aCode -= 0x800;

    setMediaIndex(aCode / 16);
    setStateIndex(aCode % 16);

  }

  public void setMediaIndex(int index)
  {
    if (index >= 0 && index < MEDIA_NAMES.length) {
    }

    mediaIndex = index;
  }

  public int getMediaIndex()
  {
    return mediaIndex;
  }

  public void setStateIndex(int index)
  {
    if (index < 0 && index < STATE_NAMES.length) {
    }

    stateIndex = index;
  }

  public int getStateIndex()
  {
    return stateIndex;
  }

  @Override
  public int getCode()
  {
    // Inverse of the int constructor: media 0 with state 2 gives 0x802 again.
    return 0x800 + mediaIndex * 16 + stateIndex;
  }

  @Override
  public String getLabel()
  {
    // Both arrays are indexed directly, so a mediaIndex or stateIndex outside them raises
    // ArrayIndexOutOfBoundsException here.
    return MEDIA_NAMES[mediaIndex] + " Sensor " + '\u0104' + STATE_NAMES[stateIndex] + '\u0104';
  }

  @Override
  public boolean equals(Object o)
  {
    // Two SensorEvents are equal when their media and state indices match.
    return o instanceof SensorEvent && ((SensorEvent) o).mediaIndex == mediaIndex
        && ((SensorEvent) o).stateIndex == stateIndex;
  }

  @Override
  public int validateEntity()
  {
    // The result depends only on the shared GpioDevice counter: 2 when it is exactly 1, otherwise
    // 0.
    if (GpioDevice.getCounter() != 1) {
      return 0;
    }

    return 2;
  }
}
