/*
 * A GpioEvent built with option value 1 always ORed in and level 3; loadBytes accepts raw bytes
 * but ignores them.
 */
package com.dalvivik.pma.gpio;

import java.io.IOException;

public class InvokeEvent extends GpioEvent implements GpioRawEntity
{
   public InvokeEvent(String name, int id, int options)
   {
      super(name, id, options | 1);
      setLevel(3);
   }

   public InvokeEvent(String name, int id)
   {
      this(name, id, 458752);
   }

   @Override
   public void loadBytes(byte[] ba) throws IOException
   {
      // nop
   }
}
