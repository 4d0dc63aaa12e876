/*
 * Sends one PrinterFile's download data to a printer's flash memory as a Runnable, keeping the
 * owning frame disabled with a wait cursor while it runs. run connects through a
 * DefaultPrinterObserver and takes exclusive access. It then asks canContinue, which runs an
 * optional password-attribute check and then a same-name check against the printer's flash file
 * headers, and only if that passes calls startDownload. Each stage writes the shared state field,
 * and run turns any non-OK state into one information message before giving the frame back. One
 * non-modal JOptionPane dialog is reused for all status, and updateStatusDialog swaps its content
 * in place.
 */
package com.dalvivik.pma.util;

import com.dalvivik.pma.device.DefaultPrinterObserver;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterCommConstants;
import com.dalvivik.pma.layout.DialogManager;

import java.awt.Cursor;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * This class will download brand new files into printer.
 */
public class FlashFileDownloader implements Runnable, PrinterCommConstants {

  /********************/
  /* private      */
  /********************/
  private ResourceHandler resources = FileHandler.resources;
  private JFrame frame = null;
  private Printer printer = null;
  private boolean checkPasswordSupport = false;
  /**
   * Backs statusDialog; its message and options are replaced and the dialog repacked to show the
   * current phase, so no new dialog is built per phase.
   */
  private JOptionPane op = new JOptionPane("", JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
  private JDialog statusDialog;
  private PrinterFile file = null;

  /**
   * State codes written by run and startDownload; each non-OK code picks exactly one resource
   * message in run's switch.
   */
  private static final int STATE_OK = 0;
  private static final int STATE_PRINTER_BUSY = 1;
  private static final int STATE_PRINTER_NOT_FOUND = 2;
  private static final int STATE_CONNECTION_NOT_ALLOWED = 3;
  private static final int STATE_DOWNLOAD_ERROR = 4;
  private static final int STATE_REBOOTING = 5;
  private static final int STATE_FILE_EMPTY = 6;

  /**
   * Stays STATE_OK when the user declines in canContinue, so cancelling shows no message at all.
   */
  private int state = STATE_OK;

  /********************/
  /* public      */
  /********************/
  public FlashFileDownloader(JFrame frame, Printer printer, PrinterFile file, boolean checkPasswordSupport) {
    this.frame = frame;
    this.printer = printer;
    this.file = file;
    this.checkPasswordSupport = checkPasswordSupport;

    statusDialog = op.createDialog(frame, resources.getTitle("information"));
    // Non-modal so that setVisible(true) in startDownload returns at once instead of blocking the
    // worker thread until the dialog closes.
    statusDialog.setModal(false);
  }

  public FlashFileDownloader(JFrame frame, Printer printer, PrinterFile file) {
    this(frame, printer, file, false);
  }

  public Printer getPrinter() {
    return printer;
  }

  public void run() {
    String msg = "";

    this.frame.setEnabled(false);
    this.frame.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

    // A null printer maps to "not found"; otherwise connectingAllowed may refuse, using the frame
    // as its parent, and no connection is attempted.
    if (printer == null || !printer.connectingAllowed(frame)) {
      state = (printer == null ? STATE_PRINTER_NOT_FOUND : STATE_CONNECTION_NOT_ALLOWED);
    } else {

      DefaultPrinterObserver printerObserver = new DefaultPrinterObserver(printer);
      if (printerObserver.waitUntilConnected()) {
        // Exclusive access is taken only after the connection is up, and it is given back before
        // the observer disconnects whether or not canContinue let the download run.
        if (printer.getExclusiveAccess(this)) {
          if (canContinue()) {
            startDownload();
          }
          printer.giveUpExclusiveAccess(this, 0);
        } else {
          state = STATE_PRINTER_BUSY;
        }

        printerObserver.disconnect();
      } else {
        state = STATE_PRINTER_NOT_FOUND;
      }
    }

    // STATE_OK matches no case, so msg stays empty and the check below skips the dialog.
    switch (state) {
      case STATE_PRINTER_BUSY:
        msg = resources.getMessage("printerBusy");
        break;
      case STATE_PRINTER_NOT_FOUND:
        msg = resources.getMessage("printerNotFound");
        break;
      case STATE_CONNECTION_NOT_ALLOWED:
        msg = resources.getMessage("connectionNotAllowed");
        break;
      case STATE_DOWNLOAD_ERROR:
        msg = resources.getMessage("downloadFailed");
        break;
      case STATE_REBOOTING:
        msg = resources.getMessage("rebooting");
        break;
      case STATE_FILE_EMPTY:
        msg = resources.getMessage("fileEmpty");
        break;
    }

    if (state != STATE_OK) {
      JOptionPane.showMessageDialog(frame, msg,
          /* caption */ resources.getTitle("information"),
          /* message type */ JOptionPane.INFORMATION_MESSAGE
      );
    }

    // Reached on every path through run, so the frame is always re-enabled and its cursor restored
    // even after a failure.
    this.frame.setEnabled(true);
    this.frame.setCursor(Cursor.getDefaultCursor());
    this.frame.toFront();
  }

  private void startDownload() {
    statusDialog.setVisible(true);
    // The label is handed to enterDownloadMode so the printer side can update its text while
    // waiting; it is also the option shown in the dialog.
    JLabel timeToGo = new JLabel();

    updateStatusDialog(new Object[]{timeToGo}, resources.getMessage("waitingToEnterDownloadMode"));

    if (printer.enterDownloadMode(timeToGo, this)) {
      try {
        JProgressBar progressBar = new JProgressBar(0, 100);
        progressBar.setStringPainted(true);

        String msg = resources.getMessage("download");
        updateStatusDialog(new Object[]{progressBar}, msg);

        byte[] bData = file.getDownloadData();

        //	file is not empty
        if (bData.length > 0) {
          //	Download file larger than 1 Kbyte
          if (bData.length > 1024) {
            // Splits large files into about 100 blocks so each block advances the bar by roughly
            // one percent; for 5000 bytes blockSize is 50, giving 100 calls, and for 1030 bytes it
            // is 10, giving 103 calls with the last one 10 bytes long.
            int blockSize = bData.length / 100;
            int index = 0;
            while (index < bData.length) {
              byte[] buf = new byte[Math.min(blockSize, bData.length - index)];

              System.arraycopy(bData, index, buf, 0, buf.length);
              printer.download(buf, this);
              index += buf.length;

              // Multiplies as long because index times 100 overflows int once index passes about
              // 21 million bytes; for 5000 bytes after the first block, 50*100/5000 gives 1.
              progressBar.setValue((int) ((long) index * 100 / bData.length));
            }
          }
        //	Download file smaller than 1 Kbyte
          else {
            printer.download(bData, this);
          }
          // Set after a completed transfer, so run shows the rebooting message on success too.
          state = STATE_REBOOTING;
        }
        //	file is empty
        else {
          state = STATE_FILE_EMPTY;
        }

        // The port is closed on both the non-empty and empty paths; the catch below closes it
        // again and ignores any failure of that second close.
        printer.closeDownloadPort();

        progressBar.setValue(100);
        statusDialog.setVisible(false);
      } catch (Exception e) {
        state = STATE_DOWNLOAD_ERROR;
        try {
          printer.closeDownloadPort();
        } catch (Exception ignored) {
        }
        statusDialog.setVisible(false);
      }
    } else {
      // Failing to enter download mode leaves the port untouched and the dialog as it is,
      // recording only the error.
      state = STATE_DOWNLOAD_ERROR;
    }
  }

  private boolean canContinue() {
    // The password check runs only when the caller asked for it, and it runs before the file-name
    // check, so a refusal there skips the header query.
    if (checkPasswordSupport && !isPasswordSupported()) {
      return false;
    }

    if (!continueOnFileInPrinter()) {
      return false;
    }

    return true;
  }

  private boolean continueOnFileInPrinter() {
    // When no header list is returned, the user is still asked to confirm, with a message naming
    // the file; otherwise only a header whose name matches exactly triggers the prompt, and the
    // first match decides.
    Vector fileHeaders = printer.getFlashFileHeaders(this);

    if (fileHeaders == null) {
      String msg = resources.getMessage("fileExists1") + " " + file.getName() + " " + resources.getMessage("fileExists2");

      // OK_OPTION shares the value of YES_OPTION, so pressing OK returns true, while Cancel or
      // closing the dialog returns false.
      return (JOptionPane.showConfirmDialog(frame, msg,
          /* caption */ resources.getTitle("warning"),
          /* cancel option */ JOptionPane.OK_CANCEL_OPTION,
          /* message type */ JOptionPane.WARNING_MESSAGE
      ) == JOptionPane.YES_OPTION);
    } else {
      String name = file.getName();
      Enumeration enumList = fileHeaders.elements();

      while (enumList.hasMoreElements()) {
        PrinterFile printerFile = (PrinterFile) enumList.nextElement();

        if (name.equals(printerFile.getName())) {
          return (JOptionPane.showConfirmDialog(frame,
              /*message*/ resources.getMessage("fileExists"),
              /*caption */ resources.getTitle("warning"),
              /*option */ JOptionPane.OK_CANCEL_OPTION,
              /*type*/ JOptionPane.WARNING_MESSAGE
              ) == JOptionPane.YES_OPTION);
        }
      }
    }

    return true;
  }

  private boolean isPasswordSupported() {
    // A printer reporting the CSTPWD attribute passes silently; any other printer lets the user
    // choose to go on anyway.
    if (printer.checkPrinterAttribute("CSTPWD")) {
      return true;
    }

    return (JOptionPane.showConfirmDialog(frame,
        /*message*/ resources.getMessage("passwordNotSupported"),
        /*caption*/ resources.getTitle("warning"),
        /*option*/ JOptionPane.OK_CANCEL_OPTION,
        /*type*/ JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION);
  }

  private void updateStatusDialog(String message) {
    op.setMessage(message);
    statusDialog.pack();

    DialogManager.centerToParent(frame, statusDialog);
  }

  private void updateStatusDialog(Object[] options, String message) {
    // Sets the options before the message, so the single pack in the overload below sizes the
    // dialog for both.
    op.setOptions(options);
    updateStatusDialog(message);
  }
}
