package com.dalvivik.pma.bvfy;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.products.TestProductFrame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PanelQualityWizardTest {

	/** A Code 39 test label whose bars grew beyond the 203 dpi limit (+15) asks for more speed (2). */
	@Test
	void wideBarsRecommendMoreSpeed() throws Exception {
		File home = TestProductFrame.startInNewHome();
		List<Integer> recommendations = new ArrayList<>();
		BarcodeVerificationFrame wizard = new BarcodeVerificationFrame() {
			public boolean isQualityReportRequired() {
				return true;
			}

			public int getHeadDpi() {
				return 203;
			}

			public void update(int settingRecommendation, String error) {
				recommendations.add(settingRecommendation);
			}
		};
		PrinterProperties props = new PrinterProperties();
		props.setName("P1");
		OdvPrinter ptr = new OdvPrinter(wizard, props, new File(home, "q.odv").getPath(), true, false);
		ptr.load();

		PrinterLabel label = new PrinterLabel();
		for (byte b : "\u00030000+1603052B012B\n0001\u0006".getBytes(StandardCharsets.ISO_8859_1)) {
			ptr.procBVFYData(b, label);
		}
		ptr.procPrinterLabel(label, new Date());
		// 0 only refreshes the table; the label completion (4) follows the recommendation
		recommendations.removeIf(r -> r == 0);
		assertEquals(List.of(2, 4), recommendations);
	}

	/** A label that arrives after the local database was saved and closed is passed over without failing. */
	@Test
	void labelAfterSaveIsPassedOver() throws Exception {
		File home = TestProductFrame.startInNewHome();
		BarcodeVerificationFrame wizard = new BarcodeVerificationFrame() {
			public boolean isQualityReportRequired() {
				return true;
			}
		};
		PrinterProperties props = new PrinterProperties();
		props.setName("P1");
		OdvPrinter ptr = new OdvPrinter(wizard, props, new File(home, "s.odv").getPath(), true, false);
		ptr.load();

		PrinterLabel label = new PrinterLabel();
		for (byte b : "\u00030000+1603052B012B\n0001\u0006".getBytes(StandardCharsets.ISO_8859_1)) {
			ptr.procBVFYData(b, label);
		}
		ptr.save();
		assertDoesNotThrow(() -> ptr.procPrinterLabel(label, new Date()));
	}
}
