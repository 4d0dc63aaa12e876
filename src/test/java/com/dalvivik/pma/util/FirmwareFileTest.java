package com.dalvivik.pma.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The configuration editor opening a firmware file uploaded from a printer. */
class FirmwareFileTest {

	@Test
	void romConfigMarkerIsFound(@TempDir Path dir) throws Exception {
		String marker = "( config_rom \" { \" )";
		byte[] image = new byte[256 + 64];
		System.arraycopy("dalviVik".getBytes(), 0, image, 0, 8);
		image[11] = FirmwareFile.TYPE_DC_PROGRAM;
		image[15] = (byte) image.length;
		image[14] = (byte) (image.length >> 8);
		System.arraycopy(marker.getBytes(), 0, image, 256 + 10, marker.length());
		File file = dir.resolve("upload.prg").toFile();
		FileOutputStream out = new FileOutputStream(file);
		out.write(image);
		out.close();

		FirmwareFile firmware = new FirmwareFile(file);
		assertEquals(256 + 10, firmware.findConfigOffset());
	}

	@Test
	void twoLanguageTableWithDefaultOrderLoads(@TempDir Path dir) throws Exception {
		String text = "( config_rom \" { \" )ab";
		byte[] image = new byte[256 + 64];
		System.arraycopy("dalviVik".getBytes(), 0, image, 0, 8);
		image[11] = FirmwareFile.TYPE_DC_PROGRAM;
		image[15] = (byte) image.length;
		image[14] = (byte) (image.length >> 8);
		System.arraycopy(text.getBytes(), 0, image, 256 + 10, text.length());
		// section table on the next even byte: three zeros, the language count, two zeros, records
		int table = 256 + 10 + text.length() + 1;
		table += table % 2;
		image[table + 3] = 2;
		image[table + 7] = 4;
		image[table + 11] = 6;
		File file = dir.resolve("upload.prg").toFile();
		FileOutputStream out = new FileOutputStream(file);
		out.write(image);
		out.close();

		FirmwareFile firmware = new FirmwareFile(file);
		assertTrue(firmware.load());
		assertEquals(6, firmware.readSection(1).length);
	}

	@Test
	void missingFileHasNoProgram(@TempDir Path dir) {
		FirmwareFile firmware = new FirmwareFile(dir.resolve("missing.prg").toFile());
		assertFalse(firmware.hasDcProgram());
	}
}
