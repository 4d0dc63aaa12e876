package com.dalvivik.pma.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The second capture file takes the first one's name with a new extension, in the same folder. */
class Part013FileHandlerTest {

	@Test
	void newExtensionKeepsTheFolder(@TempDir File dir) {
		File capture = new File(dir, "job.cap");
		assertEquals(new File(dir, "job.jc2"), FileHandler.getFileWithNewExtension(capture, "jc2"));
	}
}
