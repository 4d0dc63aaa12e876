package com.dalvivik.pma.util;

import com.dalvivik.pma.components.LpStat;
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
 * Download Flash File into the Printer.
 */
public class FlashFileDownloader implements Runnable, PrinterCommConstants
{
  /**
   * The two-argument-to-four constructor chain builds the dialog once. Later steps only replace
   * its message and options.
   */
  private ResourceHandler resources = FileHandler.resources;

  private JFrame frame = null;
  private Printer printer = null;
  private boolean checkPasswordSupport = false;

  private JOptionPane op = new JOptionPane("",JOptionPane.INFORMATION_MESSAGE,
      JOptionPane.DEFAULT_OPTION);
  private JDialog statusDialog;
  private PrinterFile file = null;

  private static final int STATE_OK = 0;
  private static final int STATE_PRINTER_BUSY = 1;
  private static final int STATE_PRINTER_NOT_FOUND = 2;
  private static final int STATE_CONNECTION_NOT_ALLOWED = 3;
  private static final int STATE_DOWNLOAD_ERROR = 4;
  private static final int STATE_REBOOTING = 5;
  private static final int STATE_FILE_EMPTY = 6;
  private int state = STATE_OK;

  /**
   * Constructor
   * @param frame the parent frame
   * @param printer the printer to download the file to
   * @param file The flash file to download
   */
  public FlashFileDownloader(JFrame frame, Printer printer, PrinterFile file,
      boolean checkPasswordSupport)
  {
    this.frame = frame;
    this.printer = printer;
    this.file = file;
    this.checkPasswordSupport = checkPasswordSupport;

    statusDialog = op.createDialog(frame,resources.getTitle("information"));
    // Non-modal so that run() can keep going on its own thread while the dialog shows progress.
    statusDialog.setModal(false);
  }

  /**
   * Constructor. Same as FlashFileDownloader(JFrame frame, Printer printer, PrinterFile file, boolean
   * checkPasswordSupport) with 4th parameter set to false.
   */
  public FlashFileDownloader(JFrame frame, Printer printer, PrinterFile file)
  {
    this(frame,printer,file,false);
  }

  public Printer getPrinter()
  {
    return printer;
  }

  /**
   * run method.
   */
  @Override
  public void run()
  {
    String msg = "";

    // The frame stays disabled until the end of run(), on every path, including failures reported
    // by state.
    frame.setEnabled(false);
    frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    if (printer != null && printer.connectingAllowed(frame))
    {
      DefaultPrinterObserver printerObserver = new DefaultPrinterObserver(printer);
      if (printerObserver.waitUntilConnected())
      {
        if (printer.getExclusiveAccess(this))
        {
          if (canContinue())
          {
            startDownload();
          }
          // Exclusive access is always released once it has been granted, whether or not the
          // download ran.
          printer.giveUpExclusiveAccess(this,0);
        }
        else
        {
          state = STATE_PRINTER_BUSY;
        }
        printerObserver.disconnect();
      }
      else
      {
        state = STATE_PRINTER_NOT_FOUND;
      }
    }
    else
    {
      state = (printer == null ? STATE_PRINTER_NOT_FOUND : STATE_CONNECTION_NOT_ALLOWED);
    }

    switch (state)
    {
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
        msg = "Download failed while transmitting date to printer.";
        break;

      case STATE_REBOOTING:
        msg = resources.getMessage("rebooting");
        break;

      case STATE_FILE_EMPTY:
        msg = "The file you are trying to download is empty.";
        break;

    }

    // STATE_OK is only left in place when canContinue declined or nothing set another state.
    if (state != STATE_OK)
    {
      JOptionPane.showMessageDialog(frame,msg,resources.getTitle("information"),
          JOptionPane.INFORMATION_MESSAGE);
    }
    frame.setEnabled(true);
    frame.setCursor(Cursor.getDefaultCursor());
    frame.toFront();
  }

  /*
   * Download the file into the printer. If the printer supports notifying the client when it has
   * entered download mode (see PrinterProperties.supportsDownloadReady()), the download mode is
   * started directly and polled; otherwise the printer is asked to enter download mode first.
   */
  private void startDownload()
  {
    statusDialog.setVisible(true);

    JLabel timeToGo = new JLabel();
    updateStatusDialog(new Object[]{timeToGo},
        resources.getMessage("waitingToEnterDownloadMode"));

    if (printer.getPrinterProperties().supportsDownloadReady())
    {
      // For printers that report download readiness, entering the mode is started and then polled.
      // The download is only attempted if download mode was reported within the five-minute limit.
      printer.startDownLoadMode(this);
      waitForDownloadMode();
      if (state == STATE_OK)
      {
        downloadFlashFile();
      }
    }
    else
    {
      if (printer.enterDownloadMode(timeToGo,this))
      {
        downloadFlashFile();
      }
      else
      {
        state = STATE_DOWNLOAD_ERROR;
      }

    }
  }

  /*
   * Check if it is OK to continue the download process.
   */
  private boolean canContinue()
  {
    // Take care of the easy stuff first. Check if the printer supports
    // the CSTPWD printer attribute.
    if (checkPasswordSupport && !isPasswordSupported())
    {
      return false;
    }

    // Determine if the file you are trying to download already exists
    // in the printer.
    if (!continueOnFileInPrinter())
    {
      return false;
    }

    return true;
  }

  /**
   * This method determines whether the file to be downloaded into the printer already exists in it.
   * Prompts the user whether to overwrite it.
   */
  private boolean continueOnFileInPrinter()
  {
    // A null list means the header query failed. The user then decides whether to risk an
    // overwrite.
    Vector fileHeaders = printer.getFlashFileHeaders(this);
    if (fileHeaders == null)
    {
      String msg = "Could not determine if "
          + file.getName()
          + " already exist in the printer.\nIf you decide to continue the file may be overwritten.\n\nContinue anyway?";
      return (JOptionPane.showConfirmDialog(frame,msg,resources.getTitle("warning"),
          JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION);
    }

    // Just check if the file already exits.
    String name = file.getName();
    Enumeration enumList = fileHeaders.elements();
    while (enumList.hasMoreElements())
    {
      PrinterFile printerFile = (PrinterFile)enumList.nextElement();
      // Only the first matching name prompts. The comparison is exact and case-sensitive.
      if (name.equals(printerFile.getName()))
      {
        String msg = resources.getMessage("fileExists");
        return (JOptionPane.showConfirmDialog(frame,msg,resources.getTitle("warning"),
            JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION);
      }
    }
    return true;
  }

  /**
   * This method checks if the CSTPWD printer attribute is supported. It prompts the user with a
   * confirmation dialog if password is not supported allowing him/her to continue.
   */
  private boolean isPasswordSupported()
  {
    if (printer.checkPrinterAttribute("CSTPWD"))
    {
      return true;
    }

    return (JOptionPane.showConfirmDialog(frame,resources.getMessage("passwordNotSupported"),
        resources.getTitle("warning"),JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION);
  }

  /**
   * Convenience method to update the status dialog.
   */
  private void updateStatusDialog(String message)
  {
    op.setMessage(message);
    statusDialog.pack();
    DialogManager.centerToParent(frame,statusDialog);
  }

  /**
   * Convenience method to update the status dialog.
   */
  private void updateStatusDialog(Object[] options, String message)
  {
    op.setOptions(options);
    updateStatusDialog(message);
  }

  /**
   * downloadFlashFile method.
   */
  private void downloadFlashFile()
  {
    try
    {
      // Formatting and displaying the Progress Dialog
      JProgressBar progressBar = new JProgressBar(0,100);
      progressBar.setStringPainted(true);
      String msg = resources.getMessage("download");
      updateStatusDialog(new Object[]{progressBar},msg);

      // Get file data
      byte[] bData = file.getDownloadData();

      // Post download file
      if (bData.length > 0)
      {
        // Larger files are sent in about 100 blocks so the progress bar moves. For example, 5000
        // bytes gives 50-byte blocks. A remainder makes one extra short block: 5050 bytes gives
        // 101 blocks. Files of 1024 bytes or less go in a single write.
        if (bData.length > 1024)
        {
          int blockSize = bData.length / 100;
          int index = 0;
          while (index < bData.length)
          {
            byte[] buf = new byte[Math.min(blockSize,bData.length - index)];
            System.arraycopy(bData,index,buf,0,buf.length);
            printer.download(buf,this);
            index += buf.length;
            // The long cast avoids int overflow of index*100 for files over about 21 MB.
            progressBar.setValue((int)((long)index * 100 / bData.length));
          }
        }
        else
        {
          printer.download(bData,this);
        }
        // A successful transfer is still reported to the user, as the printer rebooting, because
        // state is no longer STATE_OK.
        state = STATE_REBOOTING;
      }
      else
      {
        state = STATE_FILE_EMPTY;
      }

      printer.closeDownloadPort();
      progressBar.setValue(100);
      statusDialog.setVisible(false);
    }
    catch (Exception e)
    {
      state = STATE_DOWNLOAD_ERROR;
      try
      {
        printer.closeDownloadPort();
      }
      catch (Exception ignored)
      {
      }
      statusDialog.setVisible(false);
    }
  }

  /**
   * Waits up to five minutes for the printer to report download mode, polling its status.
   */
  private void waitForDownloadMode()
  {
    // Five minutes in milliseconds, counted from the wall clock, not from the number of loop
    // passes.
    int totalWait = 5 * 60 * 1000;
    long startTime = System.currentTimeMillis();
    int timeRemaining = totalWait;
    String guestPw = "";
    String dotStr = "";
    String rootPw = "";
    boolean isInTwoFinger = false;
    int dotCount = 1;
    LpStat lpstatus = new LpStat();

    if (printer.getPrinterProperties() != null)
    {
      String tempStr = printer.getPrinterProperties().getTelnetRootPassword();
      if (tempStr != null)
      {
        rootPw = tempStr;
      }
    }

    updateStatusDialog("Sending Download Mode Command.");

    // Gives the printer time to act on the download-mode command before the first poll.
    PpmUtils.pause(2500);

    while (!isInTwoFinger && timeRemaining > 0)
    {
      PpmUtils.pause(1000);
      dotStr += ".";
      dotCount++;
      // The dots cycle through 1 to 10 so the message shows activity without growing.
      if (dotCount > 10)
      {
        dotCount = 1;
        dotStr = ".";
      }
      updateStatusDialog("Waiting For Response" + dotStr);
      // Polls about every third second of remaining time, so the status read is not made on every
      // pass. Whole-second remainders can skip a multiple of 3 if a pass runs long.
      if ((timeRemaining / 1000 % 3) == 0)
      {
        // Reads status by logging in as root with the configured telnet password. An empty
        // password is used when none is set.
        lpstatus.read(printer.getIpAddress(),"root",rootPw);
        isInTwoFinger = lpstatus.isInDownloadMode();
      }
      timeRemaining = totalWait - (int)(System.currentTimeMillis() - startTime);
    }
    if (!isInTwoFinger)
    {
      state = STATE_DOWNLOAD_ERROR;
      return;
    }
    updateStatusDialog(resources.getMessage("preparingDownload"));
  }
}
