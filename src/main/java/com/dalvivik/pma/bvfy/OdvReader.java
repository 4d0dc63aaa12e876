/*
 * Background thread that drains the printer's ISOX, BVFY and PLBL byte streams for one OdvPrinter
 * and passes completed labels back to it. The constructor registers the three stream readers. run
 * first requests the ISO byte, then polls BVFY and PLBL, feeding bytes into a shared PrinterLabel.
 * It hands that label to procPrinterLabel under PRINTER_LOCK once the parts the printer's RFID
 * support requires have arrived. dispose sets stopReader and waits until run, after unregistering
 * its readers, clears isRunning.
 */
package com.dalvivik.pma.bvfy;

import com.dalvivik.pma.device.PrinterCommConstants;
import com.dalvivik.pma.util.PpmUtils;

import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Handles reading the odv data stream.
 */
class OdvReader extends Thread implements
    com.dalvivik.pma.device.PrinterCommConstants
{

  protected com.dalvivik.pma.bvfy.OdvPrinter dvp;

  /**
   * Volatile so that a stop request made by dispose on another thread is seen by the run loop.
   */
  protected volatile boolean stopReader = false;
  /**
   * Set at the start of run and polled by dispose. It is cleared after the final one-second pause,
   * or at once when a stream error stops collection.
   */
  private boolean isRunning = false;

  PrinterLabel printerLabel;

  /**
   * Sets variables and creates PrinterLabel.
   */
  public OdvReader(
      com.dalvivik.pma.bvfy.OdvPrinter dvp)
  {
    this.dvp = dvp;

    // A PrinterLabel is created whether or not barcodes are allowed
    // to be auto-recognized.
    printerLabel = new PrinterLabel();

    // Each tag gets its own stream for this reader, and the same tags are used for getAvailable,
    // getByte and removeStreamReader.
    dvp.printer.addStreamReader(this, "****ISOX");
    dvp.printer.addStreamReader(this, "****BVFY");
    dvp.printer.addStreamReader(this, "****PLBL");

  }


  public void run()
  {
    isRunning = true;
    getIsoString();

    while (!stopReader)
    {
      // Stays true only when neither stream had a byte this pass, so the loop sleeps 50 ms only
      // when idle.
      boolean delay = true;

      // read the BVFY string if the host is waiting
      if (!stopReader && (dvp != null) && (dvp.printer != null)
          && !printerLabel.waitingForExtdLabel)
      {
        if (dvp.printer.getAvailable(this, "****BVFY") != 0)
        {
          byte tmpByte = dvp.printer.getByte(this, "****BVFY");
          // A byte of zero or below is treated as a corrupt stream: the printer's reader is
          // stopped, collection is ended and an error dialog is shown.
          if (tmpByte > 0)
          {
            dvp.procBVFYData(tmpByte, printerLabel);
          }
          else
          {
            isRunning = false;
            dvp.stopReader();
            dvp.end();
            JOptionPane
                .showMessageDialog(
                    null,
                    "An unexpected error in the ODV data stream was detected.\nODV data collection has been stopped.\n",
                    "ODV Data Exception", JOptionPane.ERROR_MESSAGE);
          }

          delay = false;
        }
      }

      // read the PLBL string if the host is waiting
      if (!stopReader && (dvp != null) && (dvp.printer != null)
          && !printerLabel.waitingForOldLabel)
      {
        if (dvp.printer.getAvailable(this, "****PLBL") != 0)
        {
          byte tmpByte = dvp.printer.getByte(this, "****PLBL");
          if (tmpByte > 0)
          {
            dvp.procPLBLData(tmpByte, printerLabel);
          }
          else
          {
            isRunning = false;
            dvp.stopReader();
            dvp.end();
            JOptionPane
                .showMessageDialog(
                    null,
                    "An unexpected error in the ODV data stream was detected.\nODV data collection has been stopped.\n",
                    "ODV Data Exception", JOptionPane.ERROR_MESSAGE);
          }

          delay = false;
        }
      }

      // Process the printer label once it is complete
      if (!stopReader)
      {
        // With RFID Gen2, Gen4 or Gen5 support, a label expecting barcodes is processed only when
        // both the old and the extended parts have arrived. Otherwise the extended part alone is
        // enough.
        if ((dvp.supportsRFIDGen2) || (dvp.supportsRFIDGen4)
            || (dvp.supportsRFIDGen5))
        {
          // If we are expecting barcodes to be auto-read
          if (printerLabel.haveBarcodes)
          {
            // We have BVFY and PLBL
            if ((printerLabel.receivedOldLabel) && (printerLabel.receivedExtdLabel))
            {
              // Processing and clearing the label happen together under PRINTER_LOCK, so other
              // code holding that lock never runs between them.
              synchronized (dvp.PRINTER_LOCK)
              {
                dvp.procPrinterLabel(printerLabel, new java.util.Date());
                printerLabel.clear();
              }
            }
          }
          // We are not expecting barcodes
          else if (printerLabel.receivedExtdLabel)
          {
            synchronized (dvp.PRINTER_LOCK)
            {
              dvp.procPrinterLabel(printerLabel, new java.util.Date());
              printerLabel.clear();
            }
          }
        }
        else if (!stopReader)
        {
          // If we are expecting barcodes to be auto-read
          if (printerLabel.haveBarcodes)
          {
            if (printerLabel.receivedOldLabel)
            {
              synchronized (dvp.PRINTER_LOCK)
              {
                dvp.procPrinterLabel(printerLabel, new java.util.Date());
                printerLabel.clear();
              }
            }
          }
          else if (printerLabel.receivedOldLabel)
          {
            synchronized (dvp.PRINTER_LOCK)
            {
              dvp.procPrinterLabel(printerLabel, new java.util.Date());
              printerLabel.clear();
            }
          }
        }
      }

      if (delay)
      {
        com.dalvivik.pma.util.PpmUtils.pause(50);
      }
    }

    dvp.printer.removeStreamReader(this, "****BVFY");
    if (dvp.allowRfid == true)
    {
      dvp.printer.removeStreamReader(this, "****PLBL");
    }
    dvp.printer.removeStreamReader(this, "****ISOX");

    // isRunning is cleared only after this pause, so dispose keeps waiting through it.
    com.dalvivik.pma.util.PpmUtils.pause(1000);
    isRunning = false;
  }

  /**
   * Blocks the caller, polling every 50 ms, until run finishes. If the thread never started,
   * isRunning is false and this returns at once.
   */
  public void dispose()
  {
    stopReader = true;
    while (isRunning)
    {
      com.dalvivik.pma.util.PpmUtils.pause(50);
    }
  }

  /**
   * Sends '#' to the printer and takes at most one ISOX byte if one is already available. Only a
   * positive byte is passed to setIso; otherwise nothing changes.
   */
  public void getIsoString()
  {
    byte tmpByte = 0;
    dvp.printer.sendCommand((byte) '#', false);

    if (dvp.printer.getAvailable(this, "****ISOX") != 0)
    {
      tmpByte = dvp.printer.getByte(this, "****ISOX");

    }
    if (tmpByte > 0)
    {
      dvp.setIso(tmpByte);
      System.out.println("The byte = " + tmpByte);
    }
  }

}
