/*
 * Contract for objects that restore their fields from a raw byte array.
 */
package com.dalvivik.pma.gpio;

import java.io.IOException;

public interface BinaryLoadable
{
	public void loadFromBytes(byte[] data) throws IOException;
}
