/*
 * Sends one FlashFileEntry to a printer from run. run connects the printer session and waits for
 * pending jobs through a JobWaiter. If the wait succeeds, it takes the printer lock, asks for any
 * needed confirmations through canProceed and then calls transfer. The status field records the
 * outcome, and a switch turns it into the text of a final message. transfer reuses one non-modal
 * option-pane dialog: it first shows a label while download mode starts, then a progress bar while
 * the bytes are written in roughly one-percent chunks. A successful write leaves status at
 * STATUS_REBOOTING, so a message still appears after a good download.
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

import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.status.JobWaiter;
import com.dalvivik.pma.status.PrinterConstants;
import com.dalvivik.pma.status.PrinterSession;

/**
 * Downloads a FlashFileEntry to a printer on the thread that runs this. The frame stays disabled until
 * run finishes, and any status other than success is reported in a dialog.
 */
public class DownloadTask implements Runnable, PrinterConstants {
  private MessageBundle messages = FileChooserDialog.messages;
  private JFrame frame = null;
  private PrinterSession printer = null;
  private boolean checkPassword = false;
  /**
   * This one option pane backs the dialog for the whole task; showDialog swaps its options and
   * message instead of building new dialogs.
   */
  private JOptionPane optionPane = new JOptionPane("", JOptionPane.INFORMATION_MESSAGE,
      JOptionPane.DEFAULT_OPTION);
  private JDialog dialog;
  private FlashFileEntry file = null;

  private static final int STATUS_SUCCESS = 0;
  private static final int STATUS_PRINTER_BUSY = 1;
  private static final int STATUS_PRINTER_NOT_FOUND = 2;
  private static final int STATUS_NOT_ALLOWED = 3;
  private static final int STATUS_TRANSFER_FAILED = 4;
  private static final int STATUS_REBOOTING = 5;
  private static final int STATUS_EMPTY_FILE = 6;
  
  /**
   * run never resets this field, so a task instance run a second time starts from the previous
   * outcome.
   */
  private int status = STATUS_SUCCESS;

  public DownloadTask(JFrame frame, PrinterSession printer, FlashFileEntry file, boolean checkPassword) {
    this.frame = frame;
    this.printer = printer;
    this.file = file;
    this.checkPassword = checkPassword;
    dialog = optionPane.createDialog(frame, messages.getTitle("information"));
    // Being non-modal, setVisible returns at once, so transfer can keep working on this thread
    // while the dialog shows.
    dialog.setModal(false);
  }

//------------------------------------------------------------------------------

  public DownloadTask(JFrame frame, PrinterSession printer, FlashFileEntry file) {
    this(frame, printer, file, false);
  }

//------------------------------------------------------------------------------

  public PrinterSession getPrinter() {
    return printer;
  }

//------------------------------------------------------------------------------

  public void run() {
    String message = "";

    frame.setEnabled(false);
    frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    if ((printer == null) || !printer.connectWithDialog(frame)) {
      // A null printer maps to "not found", and a failed connection maps to "not allowed".
      status = (printer == null)? STATUS_PRINTER_NOT_FOUND : STATUS_NOT_ALLOWED;
    }
    else {
      JobWaiter waiter = new JobWaiter(printer);

      // If the wait fails, status stays at success, so no lock is tried and no message is shown.
      if (waiter.waitForCompletion()) {

        // Check to see if another user is operating on the printer.
        if (printer.tryLock(this)) {
          if (canProceed()) transfer();
          // Runs after the confirmation step whether or not transfer ran.
          printer.setIdleTimeoutFor(this,0);
        }
        else {
          status = STATUS_PRINTER_BUSY;
        }

        waiter.detach();
      }
    }

    // STATUS_SUCCESS has no case, so message stays empty; a declined confirmation also leaves
    // status at success.
    switch (status) {
      case STATUS_PRINTER_BUSY:
        message = messages.getMessage("printerBusy");
        break;

      case STATUS_PRINTER_NOT_FOUND:
        message = messages.getMessage("printerNotFound");
        break;

      case STATUS_NOT_ALLOWED:
        message = messages.getMessage("connectionNotAllowed");
        break;

      case STATUS_TRANSFER_FAILED:
        message = "Download failed while transmitting date to printer.";
        break;

      case STATUS_REBOOTING:
        message = messages.getMessage("rebooting");
        break;
        
      case STATUS_EMPTY_FILE:
          message = "The file you are trying to download is empty.";
          break;        
    }

    if (status != STATUS_SUCCESS) {
    	JOptionPane.showMessageDialog(frame, message, messages.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
    }

    // Restores the frame on every path through run.
    frame.setEnabled(true);
    frame.setCursor(Cursor.getDefaultCursor());
    frame.toFront();
  }

//------------------------------------------------------------------------------

  private void transfer() {

    // Displayed until we get some feedback that the download mode has started.
    dialog.setVisible(true);
    JLabel label = new JLabel();
    // The same label is passed to runDownload below.
    showDialog(new Object[] {label}, messages.getMessage("waitingToEnterDownloadMode"));

    if (printer.runDownload(label, this)) {
      try {
      	JProgressBar p = new JProgressBar(0, 100);
      	p.setStringPainted(true);
      	String title = messages.getMessage("download");
      	showDialog(new Object[] {p}, title);

        // Write the data to the printer.
        byte[] b = file.toBytes();
        if (b.length > 0) {
        	// Files of 1024 bytes or fewer are sent in a single write.
        	if (b.length > 1024) {
              // break the array into chunks to update the progress bar.
              int chunkSize = b.length / 100;
              byte[] buffer;
              int progress = 0;
              for (int offset = 0; offset < b.length; offset += buffer.length) {
                buffer = new byte[Math.min(chunkSize, b.length - offset)];
                System.arraycopy(b, offset, buffer, 0, buffer.length);
                printer.writeRaw(buffer, this);
                progress = offset + buffer.length;
                // The long cast keeps progress * 100 from overflowing an int for data over about
                // 21 MB. For 2050 bytes, the first chunk gives 20 * 100 / 2050 = 0 percent, and
                // the last gives 100.
                p.setValue((int) ((long) progress * 100 / b.length));
              }
        	}
        	else {
              printer.writeRaw(b, this);
        	}

        	// A completed write is reported as rebooting, so the message dialog is shown even on
        	// success.
        	status = STATUS_REBOOTING;
        }
        else {
          status = STATUS_EMPTY_FILE;
        }
    	
      	// Flushes in both the data and the empty-file cases.
      	printer.flush();
        p.setValue(100);

        dialog.setVisible(false);

      }
      catch (Exception ex) {
        // Any exception from toBytes, the writes or the flush ends as a failed transfer.
        status = STATUS_TRANSFER_FAILED;
      }
    }
    else {
      status = STATUS_TRANSFER_FAILED;
    }
  }

//------------------------------------------------------------------------------

  private boolean canProceed() {
    // Short-circuits: the password check runs only when checkPassword is set, and the overwrite
    // question is asked only when the password step passes.
    return (!checkPassword || confirmPassword()) && confirmOverwrite();
  }

//------------------------------------------------------------------------------

  private boolean confirmOverwrite() {

    // Check the printer to see if the file exists.

    Vector files = printer.listFiles(this);
    // A null list means the printer's files could not be read, so the user decides whether to risk
    // overwriting.
    if (files == null) {
      String message = new StringBuffer("Could not determine if ")
          .append(file.getName())
          .append(" already exist in the printer.\nIf you decide to continue the file may be overwritten.\n\n").append("Continue anyway?")
          .toString();

      return JOptionPane.showConfirmDialog(frame, message, messages.getTitle("warning"),
          JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION;
    }

    String name = file.getName();
    for (Enumeration e = files.elements(); e.hasMoreElements();) {
      // Compares names exactly; the first match prompts once, and cancelling returns false.
      if (name.equals(((FlashFileEntry) e.nextElement()).getName())) {
        // Ask the user if the file should be overwritten.
        String message = messages.getMessage("fileExists");
        return JOptionPane.showConfirmDialog(frame, message, messages.getTitle("warning"),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION;
      }
    }

    return true;
  }

//------------------------------------------------------------------------------

  private boolean confirmPassword() {
    // When the printer reports status "CSTPWD", no prompt is shown.
    if (printer.hasStatus("CSTPWD")) return true;

    return JOptionPane
        .showConfirmDialog(frame, messages.getMessage("passwordNotSupported"), messages.getTitle("warning"),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION;
  }

//------------------------------------------------------------------------------

  private void showMessage(String message) {
    optionPane.setMessage(message);
    // Packing after changing the message resizes the dialog to fit the new content before it is
    // re-centered on the frame.
    dialog.pack();
    WindowLocator.centerOnFrame(frame, dialog);
  }

  private void showDialog(Object[] options, String message) {
  	// The given components replace the option pane's buttons, which is how the label and the
  	// progress bar appear in the dialog.
  	optionPane.setOptions(options);
  	showMessage(message);
  }

}
