package com.dalvivik.pma.barcodeverify;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvivik.pma.status.PrinterSession;
import java.io.File;
import java.util.Date;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Barcode verification: a capture file reopened after a barcode goes on with the open label. */
class Part011BarcodeDatabaseTest {

  @TempDir File dir;

  @Test
  void reopenAfterBarcodeKeepsLabelNumber() throws Exception {
    LabelVerifier verifier = new LabelVerifier(new Parent(), null, new File(dir, "capture.db").getPath());
    byte[] packet = "0000000000".getBytes();
    BarcodeDatabase db = new BarcodeDatabase(verifier);
    db.open();
    db.appendRecord(packet, new Date(), 0, false); // label 1 closes its group
    db.appendRecord(packet, new Date(), 1, false); // a barcode of label 2
    db.close();

    db = new BarcodeDatabase(verifier);
    db.open();
    db.appendRecord(packet, new Date(), 0, false);
    assertEquals("L2.1", db.readRecord(db.getRecordCount() - 1).label);
    assertEquals(2, db.getRecordIndex(1));
    db.close();
  }

  /** The frame's part that the capture file asks for: no external database is pending. */
  static class Parent implements BarcodeVerifier {
    public boolean isActive() { return false; }
    public void dispose() { }
    public boolean hasPending() { return false; }
    public int[] getIndexes() { return new int[0]; }
    public boolean[] getMarks() { return new boolean[0]; }
    public void enqueue(Object[] obj) { }
    public PrinterSession findStatus(String serialNum) { return null; }
    public void registerStatus(PrinterSession status) { }
    public void logMessage(int depth, String msg) { }
    public void flush() { }
    public boolean isBusy() { return false; }
    public int getCount() { return 0; }
    public int getErrorCount() { return 0; }
    public int getWarningCount() { return 0; }
  }
}
