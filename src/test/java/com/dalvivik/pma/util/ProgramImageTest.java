package com.dalvivik.pma.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Program images opened by the menu archive load and the update list. */
class ProgramImageTest {

	private static File write(Path dir, byte[] image) throws Exception {
		File file = dir.resolve("image.prg").toFile();
		FileOutputStream out = new FileOutputStream(file);
		out.write(image);
		out.close();
		return file;
	}

	private static void header(byte[] image, byte fileType, int length) {
		System.arraycopy("dalviVik".getBytes(), 0, image, 0, 8);
		image[11] = fileType;
		FontFile.writeBigEndianInt(length, image, 12);
	}

	@Test
	void fourLanguageConfigIsLocated(@TempDir Path dir) throws Exception {
		byte[] image = new byte[512];
		header(image, ProgramImage.DC_TYPE, image.length);
		byte[] config = "( config_pf \" { \" ) x".getBytes();
		System.arraycopy(config, 0, image, 264, config.length);
		// config string, its null and padding, then three nulls, the count 4, two nulls and the
		// table of four block lengths
		int pos = 264 + config.length + 2;
		pos += 3;
		image[pos++] = 4;
		pos += 2;
		int[] lengths = {10, 20, 30, 40};
		for (int i = 0; i < lengths.length; i++) {
			image[pos + 4 * i + 1] = (byte) lengths[i];
		}

		ProgramImage img = new ProgramImage(write(dir, image));
		assertTrue(img.locateConfig());
		assertEquals(40, img.readBlock(3).length);
	}

	@Test
	void blocksAreReadInLanguageOrder(@TempDir Path dir) throws Exception {
		byte[] image = new byte[512];
		header(image, ProgramImage.DC_TYPE, image.length);
		byte[] config = "( config_pf \" { \" ) x".getBytes();
		System.arraycopy(config, 0, image, 264, config.length);
		// blocks are placed from the even offset after the config string's null, in the
		// default order 0,2,1,3; block 0 covers the count and the length table
		int start = 264 + config.length + 1;
		start += start % 2;
		int pos = start + 4;
		image[pos++] = 4;
		pos += 2;
		int[] lengths = {100, 20, 30, 40};
		for (int i = 0; i < lengths.length; i++) {
			image[pos + 4 * i + 1] = (byte) lengths[i];
		}
		java.util.Arrays.fill(image, start + 100, start + 130, (byte) 2);
		java.util.Arrays.fill(image, start + 130, start + 150, (byte) 1);

		ProgramImage img = new ProgramImage(write(dir, image));
		assertTrue(img.locateConfig());
		byte[] one = new byte[20];
		java.util.Arrays.fill(one, (byte) 1);
		assertArrayEquals(one, img.readBlock(1));
	}

	@Test
	void truncatedImageHasNoPrograms(@TempDir Path dir) throws Exception {
		byte[] image = new byte[300];
		header(image, ProgramImage.TEMP_TYPE, 5000);

		ProgramImage img = new ProgramImage(write(dir, image));
		assertFalse(img.hasPrograms());
		assertFalse(img.hasEthDLoad());
	}
}
