package com.dalvivik.pma.util;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** The IP address check of the printer address fields. */
class PpmUtilsAddressTest {

	@Test
	void hostNameIsNotAnIpAddress() {
		assertFalse(PpmUtils.checkInternetAddress("prn1.office.example.com"));
	}
}
