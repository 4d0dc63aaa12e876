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
		PrinterProperties props = new PrinterProperties();
		props.setName("PanelTest");
		props.setIpAddress("127.0.0.1");
		props.setTcpPort(device.port());
		Printer printer = new Printer(props);
		try {
			assertTrue(new DefaultPrinterObserver(printer).waitUntilConnected());
			LcdText lcd = printer.getLcdText();
			printer.sendCommand((byte) 2);
			assertEquals("ONLINE", line(lcd, "ONLINE"));
			printer.sendCommand((char) 11 + "0040", true);
			assertEquals("OFFLINE", line(lcd, "OFFLINE"));
		} finally {
			printer.dispose();
			device.server.close();
		}
	}

	private static String line(LcdText lcd, String expected) {
		for (int i = 0; i < 100 && !lcd.getText(0).trim().equals(expected); i++) {
			PpmUtils.pause(50);
		}
		return lcd.getText(0).trim();
	}
}
