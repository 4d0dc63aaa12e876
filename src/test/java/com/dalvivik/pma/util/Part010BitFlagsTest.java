package com.dalvivik.pma.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Flags loaded again into the same object, as a GPIO field does when it is read. */
class Part010BitFlagsTest {

	@Test
	void setFlagsAgainReplacesTotals() {
		BitFlags bits = new BitFlags(16, 0x0105);
		bits.set(12);
		bits.setFlags(0x0003);
		assertEquals(2, bits.getCount());
		assertEquals(1, bits.getHighestSet());
	}
}
