package com.dalvivik.pma.gpio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

class Part011ConfigEntryTest {

	/** Enabling the mode with flag 16 already set writes the payload with its flag 16 section. */
	@Test
	void enablingModeAfterFlag16WritesFullPayload() throws Exception {
		ConfigEntry entry = new ConfigEntry(null);
		entry.setFlag(ConfigEntry.FLAG_16, true);
		entry.setMode(ConfigEntry.MODE_ENABLED);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		entry.writeProperties(new DataOutputStream(bytes));

		assertEquals(25, bytes.size());
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals(2, in.readShort());
	}
}
