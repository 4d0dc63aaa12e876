package com.dalvivik.pma.barcodeverify;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** Barcode verification: a long report cut off inside its self-check text is still read. */
class Part011BarcodeReportTest {

  @Test
  void longReportCutInSelfCheckIsRead() {
    // failure 0000, deviation +00, 5 symbols, long marker, the grade fields, then 3 of the 8 self-check characters
    String report = "0000+0005 P90909090909090909090+00+00+00P9001040P123SEL";
    BarcodeReport br = new BarcodeReport(report.getBytes(StandardCharsets.ISO_8859_1), new Date(), 1, "B1.1", "P1", "127.0.0.1", null);
    assertEquals("Barcode: Long Report", br.getReportTypeName());
  }
}
