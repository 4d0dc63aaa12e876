/*
 * A BooleanField built with name, index and 3, then given level 14.
 */
package com.dalvivik.pma.gpio;

public class GpioPinEntity extends BooleanField
{
  public GpioPinEntity(String name, int index)
  {
    super(name, index, 3);
    setLevel(14);
  }

}
