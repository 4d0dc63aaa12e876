/*
 * Pushes a FlashImage to a printer on a worker thread and reports the outcome in a message dialog.
 * run disables the parent frame, connects, waits through a PrinterWaiter, claims the session with
 * this object as owner, runs the precondition checks and then transferFile. The status field
 * carries the result from those steps back to run, which maps it to a message. One JOptionPane and
 * its dialog are reused: showDialog swaps in a spinner or progress bar as the pane's options.
 */
package com.dalvivik.pma.util;

import java.awt.Cursor;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import com.dalvivik.pma.event.PrinterConstants;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.event.PrinterWaiter;
import com.dalvivik.pma.ui.DialogPlacer;

/**
 * The Class FileDownloader.
 */
public class FileDownloader implements Runnable, PrinterConstants {

  private ResourceUiFactory messages;

  private JFrame parentFrame;
  private PrinterSession printer;
  private boolean checkPassword;
  private JOptionPane optionPane;
  private JDialog dialog;
  private FlashImage file;

  /**
   * Outcome codes read by run; every code other than STATUS_OK ends with a message dialog,
   * including STATUS_REBOOTING, which transferFile sets after a complete send.
   */
  private static final int STATUS_OK = 0;
  private static final int STATUS_BUSY = 1;
  private static final int STATUS_NOT_FOUND = 2;
  private static final int STATUS_CONNECTION_DENIED = 3;
  private static final int STATUS_DOWNLOAD_FAILED = 4;
  private static final int STATUS_REBOOTING = 5;
  private static final int STATUS_EMPTY_FILE = 6;

  private int status;

  /**
   * Instantiates a new file downloader.
   * 
   * @param frame the parent frame
   * @param p the printer
   * @param f the file to download
   * @param check whether to check password support first
   */
  public FileDownloader(final JFrame frame, final PrinterSession p, final FlashImage f,
      final boolean check) {
    this.messages = ExtensionFileChooser.resources;
    this.parentFrame = null;
    this.printer = null;
    this.checkPassword = false;
    this.optionPane = new JOptionPane("", JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
    this.file = null;
    this.status = STATUS_OK;

    this.parentFrame = frame;
    this.printer = p;
    this.file = f;
    this.checkPassword = check;
    // The dialog is built from optionPane, so later setMessage and setOptions calls change what it
    // shows; it is non-modal so setVisible(true) in transferFile returns and the worker thread
    // keeps sending.
    this.dialog = optionPane.createDialog(frame, messages.getTitle("information"));
    dialog.setModal(false);
  }

  /**
   * Instantiates a new file downloader.
   * 
   * @param frame the parent frame
   * @param p the printer
   * @param desc the file to download
   */
  public FileDownloader(final JFrame frame, final PrinterSession p, final FlashImage desc) {
    // With check false, the printer's password status is not queried before the transfer.
    this(frame, p, desc, false);
  }

  /**
   * Gets the printer.
   * 
   * @return the printer
   */
  public PrinterSession getPrinter() {
    return this.printer;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    String msg = "";

    // The frame stays disabled with a wait cursor until the end of run restores it.
    parentFrame.setEnabled(false);
    parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    // A null printer skips connectWithDialog and yields STATUS_NOT_FOUND; a refused connection
    // yields STATUS_CONNECTION_DENIED. If waitForCompletion returns false, status stays OK and no
    // message is shown.
    if (printer != null && printer.connectWithDialog(parentFrame)) {
      PrinterWaiter w = new PrinterWaiter(printer);
      if (w.waitForCompletion()) {
        // The same owner object is passed to listFiles, sendBytesOwned and setCountdown; the
        // countdown is reset to zero while this object still owns the session, and the waiter is
        // detached afterwards.
        if (printer.tryClaimOwner(this)) {
          if (checkPreconditions()) {
            transferFile();
          }
          printer.setCountdown(this, 0);
        } else {
          status = STATUS_BUSY;
        }
        w.detach();
      }
    } else {
      status = printer == null ? STATUS_NOT_FOUND : STATUS_CONNECTION_DENIED;
    }

    switch (status) {
      case STATUS_BUSY:
        msg = messages.getMessage("printerBusy");
        break;
      case STATUS_NOT_FOUND:
        msg = messages.getMessage("printerNotFound");
        break;
      case STATUS_CONNECTION_DENIED:
        msg = messages.getMessage("connectionNotAllowed");
        break;
      case STATUS_DOWNLOAD_FAILED:
        msg = "Download failed while transmitting date to printer.";
        break;
      case STATUS_REBOOTING:
        msg = messages.getMessage("rebooting");
        break;
      case STATUS_EMPTY_FILE:
        msg = "The file you are trying to download is empty.";
        break;
      default:
        break;
    }
    if (status != STATUS_OK) {
      JOptionPane.showMessageDialog(parentFrame, msg,
          messages.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
    }

    parentFrame.setEnabled(true);
    parentFrame.setCursor(Cursor.getDefaultCursor());
    parentFrame.toFront();
  }

  /**
   * Shows the dialog with a spinner until the printer enters download mode; if waitForDownload
   * fails, nothing is sent and the status becomes STATUS_DOWNLOAD_FAILED.
   */
  private void transferFile() {
    dialog.setVisible(true);
    JLabel spinner = new JLabel();
    showDialog(
        new Object[] { spinner },
        messages.getMessage("waitingToEnterDownloadMode"));
    if (printer.waitForDownload(spinner, this)) {
      try {
        JProgressBar progress = new JProgressBar(0, 100);
        progress.setStringPainted(true);
        String msg = messages.getMessage("download");
        showDialog(new Object[] { progress }, msg);
        byte[] buffer = file.getBytesWithHeader();
        if (buffer.length > 0) {

          // Above 1024 bytes, packetSize is at least 10. For 1550 bytes, packetSize is 15: 103
          // packets of 15 bytes, then Math.min trims the last one to 5 bytes. The long cast keeps
          // index * 100 from overflowing int on large buffers.
          if (buffer.length > 1024) {
            // Send in small chunks for progress bar
            int packetSize = buffer.length / 100;
            int index = 0;
            while (index < buffer.length) {
              byte[] packet = new byte[Math.min(packetSize, buffer.length - index)];
              System.arraycopy(buffer, index, packet, 0, packet.length);
              printer.sendBytesOwned(packet, false, this);
              index += packet.length;
              progress.setValue((int) ((long) index * 100 / buffer.length));
            }
          } else {
            // Send all at once
            printer.sendBytesOwned(buffer, false, this);
          }

          status = STATUS_REBOOTING;
        } else {
          status = STATUS_EMPTY_FILE;
        }
        // The port is flushed and the dialog hidden for an empty file as well; an exception from
        // any step above skips this and becomes STATUS_DOWNLOAD_FAILED.
        printer.flushPort();
        progress.setValue(100);
        dialog.setVisible(false);
      } catch (Exception e) {
        status = STATUS_DOWNLOAD_FAILED;
      }
    } else {
      status = STATUS_DOWNLOAD_FAILED;
    }
  }

  /**
   * The password check runs only when the constructor's check flag was true; either check
   * returning false stops the transfer.
   */
  private boolean checkPreconditions() {
    if (checkPassword && !checkPassword()) {
      return false;
    }
    if (!checkFileExists()) {
      return false;
    }
    return true;
  }

  private boolean checkFileExists() {
    // A null listing means existence is unknown, so the user decides; OK in the confirm dialog
    // counts as YES_OPTION. Otherwise the first entry whose name matches prompts the same way.
    Vector files = printer.listFiles(this);
    if (files == null) {
      String msg = "Could not determine if " + file.getName() + " already exist in the printer.\n";
      msg += "If you decide to continue the file may be overwritten.\n\nContinue anyway?";
      return JOptionPane.showConfirmDialog(parentFrame, msg,
          messages.getTitle("warning"), JOptionPane.OK_CANCEL_OPTION,
          JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
    }

    String fileName = file.getName();
    for (Enumeration e = files.elements(); e.hasMoreElements();) {
      if (fileName.equals(((FlashImage) e.nextElement()).getName())) {
        String msg = messages.getMessage("fileExists");
        return JOptionPane.showConfirmDialog(parentFrame, msg,
            messages.getTitle("warning"), JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
      }
    }
    return true;
  }

  /**
   * Check password.
   * 
   * @return true, if successful
   */
  private boolean checkPassword() {
    // When the printer reports the "CSTPWD" status the check passes silently; otherwise the user
    // must confirm to go on.
    if (printer.hasStatus("CSTPWD")) {
      return true;
    } else {
      return JOptionPane.showConfirmDialog(parentFrame, messages.getMessage("passwordNotSupported"),
          messages.getTitle("warning"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
    }
  }

  private void showMessage(final String str) {
    optionPane.setMessage(str);
    // The content size changes between messages, so the dialog is repacked and placed against the
    // parent frame again.
    this.dialog.pack();
    DialogPlacer.place(this.parentFrame, this.dialog);
  }

  private void showDialog(final Object[] components, final String str) {
    optionPane.setOptions(components);
    showMessage(str);
  }

}
