/*
 * Runs as a background thread that polls two printer byte streams, registered under "****BVFY" and
 * "****PLBL", and passes each byte to the owning OdvPrinter, which fills one shared PrinterLabel.
 * After each pass it checks whether the label is complete for this printer type; if so, it hands
 * the label to procPrinterLabel with a timestamp and clears it. dispose sets the stop flag and
 * blocks until run has unregistered its streams and finished.
 */
package com.dalvivik.pma.bvfy;

import com.dalvivik.pma.device.PrinterCommConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;

import java.util.Date;

import javax.swing.JOptionPane;

class OdvReader
  extends Thread
  implements PrinterCommConstants 
{
  protected OdvPrinter dvp;
  /**
   * Volatile so that a stop set from another thread by dispose is seen by the polling loop.
   */
  protected volatile boolean stopReader = false;
  private boolean isRunning = false;
  PrinterLabel printerLabel;

  public OdvReader(OdvPrinter dvp) {
    this.dvp = dvp;
    printerLabel = new PrinterLabel();
    dvp.printer.addStreamReader(this, "****BVFY");
    dvp.printer.addStreamReader(this, "****PLBL");

  }

  public void run() {
    isRunning = true;
    byte b;
    while (!stopReader) {
      // Cleared whenever either stream yields a byte, so the 50 ms sleep happens only on passes
      // where both streams were idle, and a burst is drained without pausing.
      boolean delay = true;
      // While waitingForExtdLabel is set, BVFY bytes stay queued; the PLBL stream below is held
      // back the same way by waitingForOldLabel.
      if (!stopReader && dvp != null && dvp.printer != null && 
          !printerLabel.waitingForExtdLabel) {
        if (dvp.printer.getAvailable(this, "****BVFY") != 0) {
          b = dvp.printer.getByte(this, "****BVFY");
          // A zero or negative byte is treated as the socket having closed: the printer's reader
          // is stopped, the session is ended and an error dialog is shown.
          if (b > 0) {
            dvp.procBVFYData(b, printerLabel);
          } else {
            isRunning = false;
            dvp.stopReader(); //printer socket disconnected
            dvp.end();
            JOptionPane.showMessageDialog(null, 
                                ProductFrame.resources.getMessage("odvUnexpected"), 
                                ProductFrame.resources.
                                getTitle("odvDataException"), 
                                JOptionPane.ERROR_MESSAGE);
          }
          delay = false;
        }
      }
      if (!stopReader && dvp != null && dvp.printer != null && 
          !printerLabel.waitingForOldLabel) {
        if (dvp.printer.getAvailable(this, "****PLBL") != 0) {
          b = dvp.printer.getByte(this, "****PLBL");
          if (b > 0) {
            dvp.procPLBLData(b, printerLabel);
          } else {
            isRunning = false;
            dvp.stopReader(); //printer socket disconnected
            dvp.end();
            JOptionPane.showMessageDialog(null, 
                                ProductFrame.resources.getMessage("odvUnexpected"), 
                                ProductFrame.resources.
                                getTitle("odvDataException"), 
                                JOptionPane.ERROR_MESSAGE);
          }
          delay = false;
        }
      }
      // A Gen2 printer's label is complete once the extended label has arrived, and also the old
      // one when barcodes are present; any other printer needs only the old label.
      if (!stopReader && dvp.supportsRFIDGen2) { //Generation 2 Printer?
        if (printerLabel.haveBarcodes) {
          if (printerLabel.receivedOldLabel && printerLabel.receivedExtdLabel) {
            dvp.procPrinterLabel(printerLabel, new java.util.Date());
            printerLabel.clear();
          }
        } else {
          if (printerLabel.receivedExtdLabel) {
            dvp.procPrinterLabel(printerLabel, new java.util.Date());
            printerLabel.clear();
          }
        }
      } else {
        if (!stopReader) {
          // not GEN2 printer, only rfid is BRC2 in OLD PLBL stream
          if (printerLabel.haveBarcodes) {
            if (printerLabel.receivedOldLabel) {
              dvp.procPrinterLabel(printerLabel, new java.util.Date());
              printerLabel.clear();
            }
          } else {
            if (printerLabel.receivedOldLabel) { // only BRC2 in PLBL stream
              dvp.procPrinterLabel(printerLabel, new java.util.Date());
              printerLabel.clear();
            }
          }
        }
      }
      if (delay) {
        PpmUtils.pause(50L);
      }
    }
    dvp.printer.removeStreamReader(this, "****BVFY");
    if (dvp.allowRfid) {
      dvp.printer.removeStreamReader(this, "****PLBL");
    }
    // dispose waits on isRunning, so it returns only after the stream readers are removed and this
    // extra second has passed.
    PpmUtils.pause(1000L);
    isRunning = false;
  }

  public void dispose()

  {
    stopReader = true;
    while (isRunning) {
      PpmUtils.pause(50L);
    }
  }
}
