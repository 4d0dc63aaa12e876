/*
 * Contract for objects that fill their own state from a byte array.
 */
package com.dalvivik.pma.gpio;

import java.io.IOException;

public abstract interface BinaryReadable {

	public abstract void readFrom(byte[] data)
		throws IOException;
}
