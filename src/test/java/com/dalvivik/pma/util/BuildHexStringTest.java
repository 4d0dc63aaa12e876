package com.dalvivik.pma.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The build's first test: a class of 013_pma compiled by the one Maven build. */
class BuildHexStringTest {

	@Test
	void convertsBetweenHexTextAndNumbers() {
		assertEquals(0xAB3f, new HexString("AB3f").toInt());
		assertEquals("AB", HexString.toHex(171));
		assertArrayEquals("00FF".getBytes(), HexString.decimalToHex(255, 4));
		assertEquals(-1, HexString.validHexChar('g'));
	}
}
