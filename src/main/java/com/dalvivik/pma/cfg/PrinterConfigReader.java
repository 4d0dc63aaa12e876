package com.dalvivik.pma.cfg;

import com.dalvivik.pma.cstupload.CstUploader;
import com.dalvivik.pma.pdb.ConfigDownloadDialog;
import com.dalvivik.pma.pdb.PrinterCommConstants;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.pdb.ResponseWaiter;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;

import java.io.ByteArrayOutputStream;
import java.util.Observable;
import java.util.Observer;

/**
 * Starts its own thread on construction; poll isFinished() and getResultCode() for the outcome, or
 * call cancel() to stop it.
 */
public class PrinterConfigReader implements Runnable, PrinterCommConstants, ConfigConstants {
  private PrinterConnection printer;
  private PrinterSettings settings;
  private int rowIndex;
  private ConfigDownloadDialog listModel;
  private int cfgCode;
  private boolean finished = false;
  private volatile boolean cancelled = false;

  // Info record from the currently selected config
  private String[] expectedSettings = null;

  public static final int RESULT_NONE = 0;
  public static final int RESULT_EXTRA = 1;
  public static final int RESULT_MISMATCH = 2;
  public static final int RESULT_NO_RESPONSE = 3;

  public final static int FAILURE_THRESHOLD = 2;

  private int resultCode = RESULT_NONE;

  public PrinterConfigReader(PrinterConnection printer, PrinterSettings settings, int rowIndex,
      ConfigDownloadDialog listModel, int cfgCode, String[] exptdSettings) {
    this.printer = printer;
    this.settings = settings;
    this.listModel = listModel;
    this.rowIndex = rowIndex;
    this.cfgCode = cfgCode;
    this.expectedSettings = exptdSettings;
    // The thread starts before the constructor returns, so every field has to be assigned above
    // this line.
    new Thread(this).start();
  }

  public PrinterConfigReader(PrinterConnection printer, PrinterSettings settings, int rowIndex,
      int cfgCode, String[] exptdSettings) {
    this(printer, settings, rowIndex, null, cfgCode, exptdSettings);
  }

  public int getRowIndex() {
    return rowIndex;
  }

  /**
   * Returns true when the download should stop: no reply within 180 ticks of 250 ms (about 45
   * seconds), a reply other than '1', or cancellation.
   */
  private boolean waitForAck() {

    boolean failed = false;
    int ticks = 180;

    if (listModel != null) {
      listModel.statusList.setElementAt(ProductFrame.resources.getString("wait"), rowIndex);
      listModel.refreshRow(rowIndex);
    }

    // Discard any pending response
    if (printer.getTransferStatus(this, "INITCFGD") > 0)
      printer.readBlock(this, "INITCFGD");

    // Send the request
    printer.sendByteSync((byte) 15, false);

    while ((!cancelled) && (!failed)) {
      // Sleep for a while
      PpmUtils.pause(250);
      if (--ticks == 0) {
        failed = true;
      } else {

        if (printer.getTransferStatus(this, "INITCFGD") != 0) {
          byte[] packet = printer.readBlock(this, "INITCFGD");

          // Anything but '1' is bad
          if (packet[0] == 49)
            break;

          // Otherwise, failed
          failed = true;
        }
      }
    }

    return failed || cancelled;
  }

  public boolean isFinished() {
    return finished;
  }

  public int getResultCode() {
    return resultCode;
  }

  public int getProgress() {
    return (settings == null ? 100 : settings.getPercentComplete());
  }

  void updateProgress() {
    if (listModel != null) {
      listModel.statusList.setElementAt(new String(settings.getPercentComplete() + "%"), rowIndex);
      listModel.refreshRow(rowIndex);
    }
  }

  /**
   * Read configuration info and extract the CST names.
   */
  private String[] readPrinterConfig(PrinterConnection rt) {

    CstUploader retriever = new CstUploader(null, rt, true);
    retriever.addObserver(new Observer() {
      public void update(Observable o, Object arg) {}
    });

    // Let it rip
    retriever.run();

    retriever.waitUntilDone();

    return retriever.getCstNames();
  }

  /**
   * Compare the current config info with the expected settings.
   */
  private void compareConfig() {

    String[] currentSettings = readPrinterConfig(printer);

    // Nothing expected - anything present is extra
    if ((expectedSettings == null) || (expectedSettings.length == 0)) {

      // Did we get some response?
      if ((currentSettings != null) && (currentSettings.length > 0)) {
        resultCode = RESULT_EXTRA;
      }
    }

    // We expect settings - we should be able to read something
    // but it could be a mismatch
    else {

      // Did we get some info?
      if ((currentSettings != null) && (currentSettings.length > 0)) {

        // Compare the values
        boolean match = currentSettings.length == expectedSettings.length;
        for (int i = 0; (i < expectedSettings.length) && match; i++) {
          match = expectedSettings[i].equals(currentSettings[i]);
        }

        if (!match)
          resultCode = RESULT_MISMATCH;

      }

      // Weird - but indicate some kind of problem
      else
        resultCode = RESULT_NO_RESPONSE;
    }

  }

  public void run() {

    // See if the printer gives a clean bill of health
    ResponseWaiter responder = new ResponseWaiter(printer);

    // When the printer gives no clean result, nothing is compared or sent, but finished is still
    // set below.
    if (responder.waitForResult()) {

      // Compare the printer's config with the expected info
      compareConfig();

      // If we match, do the download
      if (resultCode < RESULT_MISMATCH) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(500);

        // Send the command
        printer.beginTransfer(this, "INITCFGD");

        while (!cancelled) {
          int value = settings.read();
          if (value == -1) {
            if (baos.size() > 0)
              printer.queueBytes(baos.toByteArray());
            break;
          }

          // A byte of 29 starts a fixed 41-byte record that is sent on its own, outside the
          // buffered stream.
          if (value == 29) {
            byte[] buff = new byte[41];
            buff[0] = (byte) value;
            for (int i = 1; i < buff.length; i++) {
              buff[i] = (byte) settings.read();
            }
            printer.sendBytes(buff);
            updateProgress();
            continue;
          }

          // A byte of 15 is a sync point: buffered data is flushed and the loop waits for the
          // printer to acknowledge before it reads more.
          if (value == 15) {
            if (baos.size() > 0) {
              printer.queueBytes(baos.toByteArray());
              baos.reset();
              PpmUtils.pause(500);
            }

            // Now wait for a result
            if (waitForAck())
              break;

          } else {
            baos.write(value);
            // Data goes out in chunks of at most 500 bytes, with a short pause after each one.
            if (baos.size() >= 500) {
              printer.queueBytes(baos.toByteArray());
              baos.reset();
              updateProgress();
              PpmUtils.pause(20);
            }
          }

        }

        // Clean up the retrieve
        printer.endTransfer(this, "INITCFGD");

        // Send the configuration selection command if requested
        if (cfgCode > -1) {
          // The selection letter is 'A' plus cfgCode, so a cfgCode of 0 sends 'A' and 2 sends 'C'.
          printer.sendBytesSync(new byte[]{30, 66, (byte) (65 + cfgCode)}, false);

          // Wait 1 sec
          PpmUtils.pause(1000);
        }

        // Update the list
        if (listModel != null) {
          listModel.releaseSlot();
          listModel.statusList.setElementAt(ProductFrame.resources.getString("done"), rowIndex);
          listModel.refreshRow(rowIndex);
        }
      }
    }

    // Clean up the response waiter
    responder.detach();

    // All done - let's be "outta here"
    finished = true;
  }

  /**
   * Blocks until run() has finished, so it must not be called from the reader's own thread.
   */
  public void cancel() {
    cancelled = true;

    while (!finished)
      PpmUtils.pause(50);

    if (listModel != null) {
      // Send ESC
      printer.sendByteSync((byte) 27, false);
    }
  }

}
