package com.dalvivik.pma.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
}
