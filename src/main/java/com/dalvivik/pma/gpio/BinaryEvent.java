/*
 * Defines a GpioEvent that always adds flag bit 1, starts at level 3, and by default ignores the
 * bytes passed to loadFromBytes.
 */
package com.dalvivik.pma.gpio;

import java.io.IOException;

public class BinaryEvent extends GpioEvent implements BinaryLoadable
{

	public BinaryEvent(String desc, int id, int flags)
	{
	  super(desc, id, flags | 1);
	  setLevel(3);
	}

	public BinaryEvent(String desc, int id)
	{
	  this(desc, id, 0x70000);
	}

  public void loadFromBytes(byte[] data) throws IOException
  {
  	// Do nothing in most cases
  }

}
