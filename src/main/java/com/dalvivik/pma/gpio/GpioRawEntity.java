package com.dalvivik.pma.gpio;

import java.io.IOException;

/**
* Implemented by classes that can be loaded with entity data.
*/
interface GpioRawEntity extends GpioEntity
{
  /**
  * Loads this entity from the specified byte array.
  */
  public void loadBytes(byte[] data) throws IOException;

} //GpioRawEntity
