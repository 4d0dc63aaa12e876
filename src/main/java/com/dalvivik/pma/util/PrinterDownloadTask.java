/*
 * Runs one flash-file download to a printer while the parent frame is disabled: it finds or
 * prompts for a printer, connects, waits on a DownloadObserver, takes the printer lock, and then
 * asks the user about missing password support and name clashes before sending. The transfer shows
 * one non-modal option dialog whose message and components are swapped, first a wait label and
 * then a progress bar. The lock is released whether or not the download ran, and the frame and
 * cursor are restored at the end of run.
 */
package com.dalvivik.pma.util;

import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.pdb.DownloadObserver;
import com.dalvivik.pma.pdb.PrinterCommConstants;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.products.ProductFrame;

import java.awt.Cursor;
import java.util.Enumeration;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * Manages the tasks necessary for downloading a flash file to a printer.
 */

public class PrinterDownloadTask implements Runnable, PrinterCommConstants {

  private MessageBundle messages = FileChooser.RESOURCES;
  private JFrame parentFrame = null;
  private PrinterConnection printer = null;
  private boolean passwordRequired = false;
  /**
   * A single pane reused for each stage; showPanel swaps its options and message.
   */
  private JOptionPane optionPane = new JOptionPane("", JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
  private JDialog dialog;
  private ProductFrame printerLocator = null;
  private BundleEntry downloadFile = null;

  public PrinterDownloadTask(ProductFrame locator, JFrame frame,
                             PrinterConnection printer,
                             BundleEntry downloadFile,
                             boolean passwordRequired) {
    printerLocator = locator;
    parentFrame = frame;
    this.printer = printer;
    this.downloadFile = downloadFile;
    this.passwordRequired = passwordRequired;
    dialog = optionPane.createDialog(frame, messages.getTitle("information"));
    // Non-modal so that setVisible(true) in downloadFirmware returns and the transfer loop can run
    // while the dialog shows.
    dialog.setModal(false);
  }

  public PrinterDownloadTask(ProductFrame locator, JFrame frame,
                             PrinterConnection printer,
                             BundleEntry downloadFile) {
    this(locator,frame,printer,downloadFile,false);
  }

  public PrinterConnection getPrinter() {
    return printer;
  }

  public void run() {
    parentFrame.setEnabled(false);
    parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    // A printer given to the constructor is used directly; otherwise the locator asks the user.
    if(printer == null) {
      printer = printerLocator.promptForPrinter(parentFrame);
    }
    if((printer != null) && printer.connectWithFrame(parentFrame)) {
      DownloadObserver observer = new DownloadObserver(printer);
      if(observer.waitForResult()) {
        if(printer.tryLock(this)) {
          boolean rebooting = false;
          if(canProceed()) {
            rebooting = downloadFirmware();
          }
          // Runs even when canProceed declines, so the lock is always released once taken.
          printer.unlock(this,15);
          if(rebooting) {
            JOptionPane.showMessageDialog(
              parentFrame,
              messages.getMessage("rebooting"),
              messages.getTitle("information"),
              JOptionPane.INFORMATION_MESSAGE
            );
          }
        }else {
          JOptionPane.showMessageDialog(
            parentFrame,
            messages.getMessage("printerBusy"),
            messages.getTitle("information"),
            JOptionPane.INFORMATION_MESSAGE
          );
        }
        observer.detach();
      }
    }else {
      // Reached both when no printer was chosen and when connecting failed; the message tells
      // which.
      String message = messages.getMessage(printer == null ? "printerNotFound" : "connectionNotAllowed");
      JOptionPane.showMessageDialog(parentFrame,
        message,
        messages.getTitle("information"),
        JOptionPane.INFORMATION_MESSAGE);
    }
    parentFrame.setEnabled(true);
    parentFrame.setCursor(Cursor.getDefaultCursor());
  }


  /**
   * Returns true only when every byte was sent and the session was flushed; any exception is shown
   * to the user and gives false.
   */
  private boolean downloadFirmware() {
    boolean result = false;
    dialog.setVisible(true);
    JLabel waitMessage = new JLabel();
    showPanel(new Object[]{waitMessage}, messages.getMessage("waitingToEnterDownloadMode"));
    if(printer.upgradeFirmwareWith(waitMessage, this)) {
      try {
        JProgressBar progress = new JProgressBar(0,100);
        progress.setStringPainted(true);
        String message = messages.getMessage("download");
        showPanel(new Object[]{progress}, message);
        byte[] sourceArray = downloadFile.toBytes();
        if(sourceArray.length > 0) {
          // The 1024-byte threshold keeps segSize at least 10, so the loop always advances; 10,050
          // bytes gives segSize 100 and 101 sends, the last of 50 bytes.
          if(sourceArray.length > 1024) {
            int segSize = sourceArray.length / 100;
            int amountLeft = 0;
            int amountSent = 0;
            while(amountSent < sourceArray.length) {
              amountLeft = Math.min(segSize,sourceArray.length - amountSent);
              byte[] tmpArray = new byte[amountLeft];
              System.arraycopy(sourceArray,amountSent,tmpArray,0,tmpArray.length);
              printer.sendRawFor(tmpArray,this);
              amountSent += tmpArray.length;
              // Computed in long so amountSent * 100 cannot overflow int on large files.
              progress.setValue((int)((long)amountSent * 100 / sourceArray.length));
            }
          }else {
            printer.sendRawFor(sourceArray,this);
          }
        }
        printer.flushSession();
        progress.setValue(100);
        dialog.setVisible(false);
        result = true;
      }catch(Exception e) {
        System.out.println(e);
        JOptionPane.showMessageDialog(parentFrame,
          String.valueOf(e),
          messages.getTitle("warning"),
          JOptionPane.ERROR_MESSAGE);
      }
    }
    dialog.setVisible(false);
    return result;
  }

  private boolean canProceed() {
    if(passwordRequired) {
      if(!checkPassword()) {
        return false;
      }
    }
    if(!checkExistingFile()) {
      return false;
    }
    return true;
  }

  /**
   * Only the first entry with the same name is considered; OK allows overwriting, any other answer
   * cancels.
   */
  private boolean checkExistingFile() {
    Enumeration files = printer.listFlashFiles(this).elements();

    // if it has file with same name, ask for overwrite
    while (files.hasMoreElements()) {
      BundleEntry toCheck = (BundleEntry) files.nextElement();
      if (toCheck.getName().equals(downloadFile.getName())) {
        String message = messages.getMessage("fileExists");
        // show dialog
        int overwrite =
          JOptionPane.showConfirmDialog(parentFrame, message,
            messages.getTitle("warning"),
            JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.WARNING_MESSAGE);
        return (overwrite == JOptionPane.OK_OPTION);
      }
    }
    return true;
  }

  /**
   * A printer reporting the CSTPWD feature passes at once; otherwise the user must choose OK
   * (value 0) to continue.
   */
  private boolean checkPassword() {
    if (printer.hasFeature("CSTPWD")) {
      return true;
    }
    // no password support on the printer, so ask whether to go on anyway
    String message = messages.getMessage("passwordNotSupported");
    return
      JOptionPane.showConfirmDialog(parentFrame,message,
      messages.getTitle("warning"),
      JOptionPane.OK_CANCEL_OPTION,
      JOptionPane.WARNING_MESSAGE) == 0;
  }

  private void showMessage(String message) {
    optionPane.setMessage(message);
    // Repacked on every change because the message and components differ in size between stages.
    dialog.pack();
    WindowLocator.centerOnFrame(parentFrame,dialog);
  }

  private void showPanel(Object[] options, String message) {
    optionPane.setOptions(options);
    showMessage(message);
  }
}
