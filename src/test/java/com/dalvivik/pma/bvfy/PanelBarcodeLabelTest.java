package com.dalvivik.pma.bvfy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.products.TestProductFrame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PanelBarcodeLabelTest {

	/** A validator report read from ****BVFY becomes a barcode record and a passed label. */
	@Test
	void validatorReportBecomesBarcodeAndLabel() throws Exception {
		File home = TestProductFrame.startInNewHome();
		PrinterProperties props = new PrinterProperties();
		props.setName("P1");
		OdvPrinter ptr = new OdvPrinter(new BarcodeVerificationFrame(), props, new File(home, "p1.odv").getPath(), true, false);
		ptr.load();

		// lead-in 3, failure 0000, deviation +20, 5 symbols of Code 39 (05): *ABC*, LF; label: failure 00, 1 barcode, ACK
		byte[] stream = "\u00030000+200505 2B0A0B0C2B\n0001\u0006".replace(" ", "").getBytes(StandardCharsets.ISO_8859_1);
		PrinterLabel label = new PrinterLabel();
		for (byte b : stream) {
			ptr.procBVFYData(b, label);
		}
		assertTrue(label.receivedOldLabel);
		ptr.procPrinterLabel(label, new Date());

		Barcode barcode = ptr.getBarcode(0);
		assertEquals("[ST]ABC[ST]", barcode.getProperty(Barcode.DECODED_DATA, false));
		assertEquals("Code 39", barcode.getBarcodeSymbologyName());
		assertEquals(20, barcode.getDeviation());
		assertEquals(1, ptr.getPassedLabels());
	}
}
