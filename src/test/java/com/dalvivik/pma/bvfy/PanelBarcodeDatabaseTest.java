package com.dalvivik.pma.bvfy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.products.TestProductFrame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PanelBarcodeDatabaseTest {

	/** Reopening a data file whose last record is a barcode keeps the label numbering and index in step. */
	@Test
	void reopenAfterBarcodeKeepsLabelNumbering() throws Exception {
		File home = TestProductFrame.startInNewHome();
		PrinterProperties props = new PrinterProperties();
		props.setName("P1");
		OdvPrinter ptr = new OdvPrinter(new BarcodeVerificationFrame(), props, new File(home, "p1.odv").getPath(), true, false);
		byte[] label = "0001".getBytes(StandardCharsets.ISO_8859_1);
		byte[] code = "0000+200505 2B0A0B0C2B".getBytes(StandardCharsets.ISO_8859_1);

		BarcodeDatabase db = new BarcodeDatabase(ptr);
		db.open();
		db.add(label, new Date(), 0, false); // record 0: label 1
		db.add(code, new Date(), 1, false);  // record 1: a barcode of the next label
		db.close();

		db = new BarcodeDatabase(ptr);
		db.open();
		assertEquals(1, db.getLabelCount());
		db.add(label, new Date(), 0, false); // record 2: label 2
		assertEquals(2, db.getLabelCount());
		assertEquals(2, db.getLabelIndex(1));
		db.close();
	}

	/** Reopening a data file whose last record is a barcode keeps that barcode in the next label's count. */
	@Test
	void reopenAfterBarcodeKeepsBarcodeCount() throws Exception {
		File home = TestProductFrame.startInNewHome();
		PrinterProperties props = new PrinterProperties();
		props.setName("P1");
		OdvPrinter ptr = new OdvPrinter(new BarcodeVerificationFrame(), props, new File(home, "p1.odv").getPath(), true, false);
		byte[] label = "0001".getBytes(StandardCharsets.ISO_8859_1);
		byte[] code = "0000+200505 2B0A0B0C2B".getBytes(StandardCharsets.ISO_8859_1);

		BarcodeDatabase db = new BarcodeDatabase(ptr);
		db.open();
		db.add(label, new Date(), 0, false);
		db.add(code, new Date(), 1, false);
		db.close();

		db = new BarcodeDatabase(ptr);
		db.open();
		db.add(code, new Date(), 1, false);
		db.add(label, new Date(), 0, false);
		assertEquals("B2.2", db.readRecord(2).count);
		assertEquals("L2.2", db.readRecord(3).count);
		db.close();
	}
}
