package com.dalvivik.pma.profiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.SessionTestPrinter;
import com.dalvivik.pma.util.PpmUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PanelProfileReaderTest {

	/** A long (PROFILERV2) capture: the info record sets the thresholds, samples come two bytes each. */
	@Test
	void captureFillsTheModel() throws Exception {
		SessionTestPrinter device = new SessionTestPrinter();
		Printer printer = device.printer("ProfileTest");
		try {
			DefaultMediaProfilerModel model = new DefaultMediaProfilerModel();
			ProfileReader reader = new ProfileReader(printer, model);
			assertTrue(reader.waitUntilConnected());
			reader.startProfiler('3');
			for (int i = 0; i < 200 && model.getSampleCount() < 2; i++) {
				PpmUtils.pause(50);
			}
			reader.stopProfiler();

			assertEquals(1023, model.getMaxSampleValue());
			assertEquals(512, model.getGapThreshHold());
			assertEquals(160, model.getPaperOutThreshHold());
			assertEquals("GAP", model.getSensorName());
			assertEquals(2, model.getSampleCount());
			assertEquals(200, model.getSampleAt(0));
			assertEquals(880, model.getSampleAt(1));
		} finally {
			device.close(printer);
		}
	}
}
