package com.dalvivik.pma.gpio;

import java.io.IOException;

/**
 * GPIO entity whose contents can be loaded from an array of bytes.
 */
interface ByteArrayEntity extends GpioEntity
{
   /**
    * Loads the entity contents from an array of bytes.
    */
   public void loadBytes ( byte[] bytes) throws IOException;
}
