package com.dalvivik.pma.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvivik.pma.util.PpmUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PanelLcdTextTest {

	/** The operator panel's LCD: the refresh reads the line, a key press on the panel changes it. */
	@Test
	void keyPressChangesTheLcdLine() throws Exception {
		SessionTestPrinter device = new SessionTestPrinter();
		Printer printer = device.printer("PanelTest");
		try {
			assertTrue(new DefaultPrinterObserver(printer).waitUntilConnected());
			LcdText lcd = printer.getLcdText();
			assertEquals("ONLINE", line(printer, lcd, "ONLINE"));
			printer.sendCommand((char) 11 + "0040", true);
			assertEquals("OFFLINE", line(printer, lcd, "OFFLINE"));
		} finally {
			device.close(printer);
		}
	}

	/** Refreshes once a second, as the panel polls, until the line reads as expected (at most 10 s). */
	private static String line(Printer printer, LcdText lcd, String expected) {
		for (int i = 0; i < 200 && !lcd.getText(0).trim().equals(expected); i++) {
			if (i % 20 == 0) {
				printer.sendCommand((byte) 2);
			}
			PpmUtils.pause(50);
		}
		return lcd.getText(0).trim();
	}
}
