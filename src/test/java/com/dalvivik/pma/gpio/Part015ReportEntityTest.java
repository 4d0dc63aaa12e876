package com.dalvivik.pma.gpio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class Part015ReportEntityTest {

	/** A report read from a stream that hands over one byte per read comes back as written. */
	@Test
	void reportReadsBackFromByteWiseStream() throws Exception {
		ReportEntity report = new ReportEntity();
		report.setId(3);
		report.setName("Shift report");
		report.setEntityIds(new int[] {1, 2});
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		report.write(new DataOutputStream(bytes));

		FilterInputStream byteWise = new FilterInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		ReportEntity back = (ReportEntity) report.read(new DataInputStream(byteWise));

		assertEquals("Shift report", back.getName());
		assertArrayEquals(new int[] {1, 2}, back.getEntityIds());
	}
}
