package com.dalvivik.pma.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The second file of a trace capture, named after the file the user chose. */
class ExtensionFileChooserTest {

	@Test
	void replaceExtensionKeepsFolder(@TempDir Path dir) {
		File chosen = dir.resolve("trace.jc").toFile();
		assertEquals(dir.resolve("trace.jc2").toFile(), ExtensionFileChooser.replaceExtension(chosen, "jc2"));
	}
}
