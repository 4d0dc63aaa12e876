package com.dalvivik.pma.util;

/**
 * A source of one block of data bytes, such as a captured host packet.
 */
public interface DataProvider {
	byte[] getData();

	int getLength();
}
