/*
 * Holds the state of one label: vectors of barcode and RFID records, the old and extended label
 * bytes, and flags for which label has been received or is awaited. clear() returns each field to
 * its initial empty, null or false value.
 */
package com.dalvivik.pma.bvfy;

import java.util.Vector;

class PrinterLabel {
  Vector barcodeRecords = new Vector();
  Vector oldRFIDRecords = new Vector();
  byte[] oldLabel = null;
  Vector extdRfidRecords = new Vector();
  Vector ver4RfidRecords = new Vector();
  Vector ver5RfidRecords = new Vector();
  byte[] extdLabel = null;
  boolean receivedExtdLabel = false;
  boolean haveBarcodes = false;
  boolean receivedOldLabel = false;
  boolean waitingForOldLabel = false;
  boolean waitingForExtdLabel = false;

  /**
   * The vectors are emptied in place rather than replaced, so any other reference to them sees
   * them emptied.
   */
  public void clear() {
    // clear old records and state as well
    barcodeRecords.removeAllElements();
    oldRFIDRecords.removeAllElements();
    extdRfidRecords.removeAllElements();
    ver4RfidRecords.removeAllElements();
    ver5RfidRecords.removeAllElements();
    if (oldLabel != null) {
      oldLabel = null;
    }
    if (extdLabel != null) {
      extdLabel = null;
    }
    haveBarcodes = false;
    receivedOldLabel = false;
    receivedExtdLabel = false;
    waitingForOldLabel = false;
    waitingForExtdLabel = false;
  }
}
