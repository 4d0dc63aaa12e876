/*
 * Accumulates the parts of one received label: barcode records plus RFID data from the old and
 * extended streams. OdvReader checks its flags to decide when the label is complete and which
 * stream to hold back.
 */
package com.dalvivik.pma.bvfy;

import java.util.Vector;

/**
  PrinterLabel contains all barcode and rfid info for a received label. 
*/
class PrinterLabel {
  Vector barcodeRecords = new Vector();
  Vector oldRFIDRecords = new Vector();
  byte[] oldLabel = null;
  Vector extdRfidRecords = new Vector();
  byte[] extdLabel = null;
  boolean receivedExtdLabel = false;
  boolean haveBarcodes = false;
  boolean receivedOldLabel = false;
  boolean waitingForOldLabel = false;
  boolean waitingForExtdLabel = false;

  /**
   * Resets every record list and flag so the same instance can collect the next label.
   */
  public void clear() {
    barcodeRecords.removeAllElements();
    oldRFIDRecords.removeAllElements();
    extdRfidRecords.removeAllElements();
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
