package com.dalvivik.pma.speedkeys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvivik.pma.device.DefaultPrinterObserver;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.SessionTestPrinter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PanelSpeedKeysMenuTest {

	/** A range menu read with ^K M: its limits, step, value and the two display lines of its format. */
	@Test
	void rangeMenuIsRead() throws Exception {
		SessionTestPrinter device = new SessionTestPrinter();
		Printer printer = device.printer("SpeedKeysTest");
		try {
			assertTrue(new DefaultPrinterObserver(printer).waitUntilConnected());
			SpeedKeysMenu menu = new SpeedKeysMenu(printer, "printspeed");

			assertEquals(1, menu.menutype);
			assertEquals(2, menu.minValue);
			assertEquals(10, menu.maxValue);
			assertEquals(1, menu.incValue);
			assertEquals(6, menu.currentValue);
			assertEquals("Print Speed ", menu.Line1);
			assertEquals("6 IPS ", menu.Line2);
		} finally {
			device.close(printer);
		}
	}
}
