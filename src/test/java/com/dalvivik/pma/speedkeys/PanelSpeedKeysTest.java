package com.dalvivik.pma.speedkeys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PanelSpeedKeysTest {

	/** Without a SpeedKeys.xml the default one is written and read: its panels and menu buttons. */
	@Test
	void defaultSpeedKeysFileIsWrittenAndRead(@TempDir Path dir) {
		System.setProperty("SPDKEYSFILE_DIR", dir.toString());
		try {
			SpeedKeysConsoleData data = new SpeedKeysConsoleData();

			assertTrue(new File(dir.toFile(), "SpeedKeys.xml").exists());
			assertEquals(4, data.getNumOfPanels());
			assertEquals(2, data.GetNumOfButtons(0));
			assertEquals("physinchlength", data.GetInchesMenu(1, 0));
			assertEquals("printfmmspeed", data.GetmmMenu(2, 1));
			assertNotNull(data.getSpeedKeysInfo("6"));
			assertNull(data.getSpeedKeysInfo("12"));
		} finally {
			System.clearProperty("SPDKEYSFILE_DIR");
		}
	}

	/** A user's SpeedKeys.xml that does not parse is left as it is, not replaced by the default one. */
	@Test
	void unreadableUserFileIsKept(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("SpeedKeys.xml");
		String mine = "<SpeedKeysNode><PrinterType id=\"3,6\"><panel tag=\"mediaTab\" text=\"\"></SpeedKeysNode>";
		Files.writeString(file, mine);
		System.setProperty("SPDKEYSFILE_DIR", dir.toString());
		try {
			new SpeedKeysConsoleData();

			assertEquals(mine, Files.readString(file));
		} finally {
			System.clearProperty("SPDKEYSFILE_DIR");
		}
	}
}
