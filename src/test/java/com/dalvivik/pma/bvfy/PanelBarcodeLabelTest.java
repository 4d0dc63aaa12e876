package com.dalvivik.pma.bvfy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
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

	/** A 2D matrix long report whose X dimension has missing characters shows "?" in the details. */
	@Test
	void missingXDimensionShowsAsUnknown() throws Exception {
		// failure 0000 (2D matrix, long), growth +00 +00, grades, quiet zone P, X dimension missing, symbology 33
		String report = "C000300+00+000P90909090909080" + "05P" + "\u0005\u0005\u0005" + "4033000060000" + "000000" + "0004ABCD\n";
		Barcode barcode = new Barcode(report.getBytes(StandardCharsets.ISO_8859_1), new Date(), 1, "1.1", "P1", "127.0.0.1", null);
		assertEquals("Absolute X Dimension", barcode.getExtProperty(22, 0));
		assertEquals("?", barcode.getExtProperty(22, 1));
	}

	/** A 2D matrix long report with a failure bit set does not count as passed. */
	@Test
	void failed2DMatrixReportIsNotPassed() {
		// failure 0001 (2D matrix, long), growth +00 +00, grades, quiet zone P, X dimension 010, symbology 33
		String report = "C001300+00+000P90909090909080" + "05P" + "010" + "4033000060000" + "000000" + "0004ABCD\n";
		Barcode barcode = new Barcode(report.getBytes(StandardCharsets.ISO_8859_1), new Date(), 1, "1.1", "P1", "127.0.0.1", null);
		assertTrue(barcode.is2DM());
		assertFalse(barcode.isPassed());
	}

	/** A long report cut off before its ratio field shows that row empty instead of failing. */
	@Test
	void truncatedLongReportShowsMissingRatio() {
		// failure 0000, deviation +00, 5 symbols, long marker, ref decode P and five grade fields, then cut off
		String report = "0000+0005 P9090909090";
		Barcode barcode = new Barcode(report.getBytes(StandardCharsets.ISO_8859_1), new Date(), 1, "B1.1", "P1", "127.0.0.1", null);
		assertEquals("Ratio Avg", barcode.getExtProperty(21, 0));
		assertNull(barcode.getExtProperty(21, 1));
	}

	/** A 1D report whose data begins with a value of 80h or more is decoded as 1D data. */
	@Test
	void oneDimensionalDataWithHighFirstValueIsDecoded() throws Exception {
		TestProductFrame.startInNewHome();
		// failure 0000, deviation +00, 2 symbols of PDF 417 Limited (30): E9h 41h, LF
		String report = "0000+00" + "02" + "30" + "E941\n";
		Barcode barcode = new Barcode(report.getBytes(StandardCharsets.ISO_8859_1), new Date(), 1, "1.1", "P1", "127.0.0.1", null);
		assertEquals("\u00e9A", barcode.getDecodedData());
	}

	/** A version 1 RFID record with a pre-check failure names that failure and shows its tag data. */
	@Test
	void rfidVersion1PreCheckFailureAndDataAreShown() {
		// version 01, sequence 0001, status 0002 (pre-check), retry 00, errors 00, failed 00000001, written 00000001,
		// tag type 0005, data length 0002, data ABCD
		String record = "01" + "0001" + "0002" + "00" + "00" + "00000001" + "00000001" + "0005" + "0002" + "ABCD";
		Barcode barcode = new Barcode(record.getBytes(StandardCharsets.ISO_8859_1), new Date(), 4, "R1.1", "P1", "127.0.0.1", null);
		assertEquals("Pre-Check", barcode.getProperty("FailureMessage"));
		assertEquals("ABCD", barcode.getProperty("RfidRawData"));
	}
}
