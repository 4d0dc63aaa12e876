package com.dalvivik.pma.barcodeverify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import org.junit.jupiter.api.Test;

/** Barcode verifier report records (006): parsing of short and validation reports. */
class Part006BarcodeRecordTest {

  private static String field(BarcodeRecord record, String label) {
    for (int i = 0; i < record.getRowCount(); i++) {
      if (label.equals(record.getField(i, 0))) {
        return record.getField(i, 1);
      }
    }
    return null;
  }

  @Test
  void truncatedNineByteReportWithHighByteShowsRawError() {
    byte[] data = "00000000".getBytes(StandardCharsets.US_ASCII);
    byte[] nine = new byte[9];
    System.arraycopy(data, 0, nine, 0, 8);
    nine[8] = (byte) 0xC8;

    BarcodeRecord record = new BarcodeRecord(nine, new Date());

    assertTrue(field(record, "Raw Data Error").startsWith("Barcode parse error"));
    assertEquals("00000000<c8>", field(record, "Raw Data"));
  }

  @Test
  void code128ShiftInSetBDecodesNextCharFromSetA() {
    // flags, deviation, 3 symbols, Code 128: Start B, Shift, code 65 (SOH in set A, 'a' in set B)
    byte[] data = "0000000030368624100".getBytes(StandardCharsets.US_ASCII);

    BarcodeRecord record = new BarcodeRecord(data, new Date());

    assertEquals("[Start B][Shift][C01]", field(record, "Barcode Data"));
  }
}
