package com.dalvivik.pma.gpio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class Part015GpioFieldTest {

	/** A string field read from a stream that hands over one byte per read comes back as written. */
	@Test
	void stringFieldReadsBackFromByteWiseStream() throws Exception {
		GpioField field = new GpioField();
		field.setId(5);
		field.setName("Counter");
		field.setType(GpioField.TYPE_STRING);
		field.setValue("abc");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		field.write(new DataOutputStream(bytes));

		FilterInputStream byteWise = new FilterInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		GpioField back = (GpioField) field.read(new DataInputStream(byteWise));

		assertEquals("Counter", back.getName());
		assertEquals("abc", back.getValue());
	}
}
