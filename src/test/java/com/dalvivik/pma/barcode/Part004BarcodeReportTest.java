package com.dalvivik.pma.barcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** Barcode verification: the fields of a version 1 RFID record are read from their own offsets. */
class Part004BarcodeReportTest {

  @Test
  void rfidVersion1CountsAndTagTypeAreRead() {
    // version 01, sequence 0001, status 0000, retry 00, errors 00, failed 00000003, written 00000007,
    // tag type 0005, data length 0002, data ABCD
    String record = "01" + "0001" + "0000" + "00" + "00" + "00000003" + "00000007" + "0005" + "0002" + "ABCD";
    BarcodeReport br = new BarcodeReport(record.getBytes(StandardCharsets.ISO_8859_1), new Date(), 4, "R1.1", "P1", "127.0.0.1", null);
    assertEquals(Integer.valueOf(3), br.getPropertyValueByName("RfidFailedTagCount", true));
    assertEquals(Integer.valueOf(7), br.getPropertyValueByName("RfidTagWriteCnt", true));
    assertEquals(Integer.valueOf(5), br.getPropertyValueByName("RfidTagType", true));
    assertEquals("ABCD", br.getPropertyValueByName("RfidRawData", false));
  }

  @Test
  void rfidDataLengthBeyondTheRecordLeavesRawDataEmpty() {
    String record = "01" + "0001" + "0000" + "00" + "00" + "00000003" + "00000007" + "0005" + "0009" + "ABCD";
    BarcodeReport br = new BarcodeReport(record.getBytes(StandardCharsets.ISO_8859_1), new Date(), 4, "R1.1", "P1", "127.0.0.1", null);
    assertEquals("", br.getPropertyValueByName("RfidRawData", false));
  }

  @Test
  void rfidTagFailureIsNotValid() {
    String record = "01" + "0001" + "0001" + "00" + "00" + "00000003" + "00000007" + "0005" + "0002" + "ABCD";
    BarcodeReport br = new BarcodeReport(record.getBytes(StandardCharsets.ISO_8859_1), new Date(), 4, "R1.1", "P1", "127.0.0.1", null);
    assertFalse(br.isValid());
  }
}
