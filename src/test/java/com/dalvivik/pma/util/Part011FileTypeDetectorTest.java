package com.dalvivik.pma.util;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Telling an XML file from other files picked for download. */
class Part011FileTypeDetectorTest {

	@Test
	void emptyOrShortFileIsNotXml(@TempDir Path dir) throws Exception {
		File empty = dir.resolve("empty.txt").toFile();
		new FileOutputStream(empty).close();
		assertFalse(FileTypeDetector.isXmlFile(empty));

		File shortLine = dir.resolve("short.txt").toFile();
		FileOutputStream out = new FileOutputStream(shortLine);
		out.write("ab\n".getBytes());
		out.close();
		assertFalse(FileTypeDetector.isXmlFile(shortLine));
	}
}
