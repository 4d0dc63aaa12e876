package com.dalvivik.pma.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Binary-ASCII decoding of a packet that holds no data bytes. */
class Part013BinaryAsciiTest {

	@Test
	void zeroByteCountGivesAnEmptyBuffer() {
		BinaryAscii decoder = new BinaryAscii();
		int status = 0;
		// a byte count of 0: 32 zero bits in six characters, the last padded
		for (int i = 0; i < 6; i++) {
			status = decoder.putByte((byte) 0x40);
		}
		assertEquals(BinaryAscii.READY, status);
		assertArrayEquals(new byte[0], decoder.getBuffer());
	}
}
