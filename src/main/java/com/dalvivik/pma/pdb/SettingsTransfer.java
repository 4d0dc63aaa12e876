package com.dalvivik.pma.pdb;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.cfg.ConfigurationHandler;
import com.dalvivik.pma.cfg.PrinterSettings;
import com.dalvivik.pma.components.PrinterStatus2;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.BundleReader;
import com.dalvivik.pma.util.FirmwareFile;
import com.dalvivik.pma.util.FirmwareFile.Entry;
import com.dalvivik.pma.util.BundleEntry;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PpmUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import javax.swing.JOptionPane;

/**
 * A SettingsTransfer downloads a firmware file to a printer. Depending on the mode it
 * first uploads the printer's configuration settings and the Flash files that are not
 * in the download file, and restores them afterwards. If the download fails, the
 * uploaded settings are saved to a file with the extension .cfg and the uploaded Flash
 * files to a file with the extension .pff.
 */

class SettingsTransfer extends Thread implements PrinterTreeConstants,
    PrinterCommConstants {

  private DownloadFrame downloadFrame;
  private PrinterConnection connection; /* session connection */
  private File file; /* selected download file object */
  private RandomAccessFile dataFile; /* download file */
  private FirmwareFile fileTable = null; /* table of files in download */
  private int rowIndex; /* row where status is displayed */
  private int mode; /* transfer mode */
  private long elapsed = 0;

  private boolean saveConfigs = false; /* save configurations if true */
  private boolean saveFlash = false; /* save Flash files if true */
  private volatile boolean cancelled = false; /* request to stop download */
  private volatile boolean running = false; /* true if download is active */
  private byte[] settingsData = null; /* settings uploaded from the printer */
  private Vector pendingFiles = new Vector(); /* list of Flash files to restore */
  private byte targetSlot = 'A'; /* configuration matching the printer's current one */
  private ConfigurationHandler settingsPacket;

  private ProductFrame parentFrame;
  private MessageBundle messages = ProductFrame.resources;
  private String waitText = messages.getString("wait");
  private String doneText = messages.getString("done");
  private String failText = messages.getString("fail");
  private String rebootText = messages.getText("rebootDownload");

  private int progress = 0; /* current download progress */

  private static final int RETRY_LIMIT = 45;
  private static final int RETRY_DELAY = 180;

  private static final int STATE_OK = 0; /* download is ok */
  private static final int STATE_CANNOT_ACCESS = 1; /* cannot access printer for download */
  private static final int STATE_CANNOT_CONNECT = 2; /* cannot connect with printer */
  private static final int STATE_WRONG_PASSWORD = 3; /* invalid password */
  private static final int STATE_UPLOAD_CONFIGS_ERROR = 4; /* error uploading configuration settings */
  private static final int STATE_UPLOAD_STANDARD_ERROR = 5; /* printer cannot upload Flash files */
  private static final int STATE_UPLOAD_NOT_SUPPORTED = 6; /* printer lacks extended Flash upload */
  private static final int STATE_UPLOAD_FLASH_ERROR = 7; /* error uploading Flash info */
  private static final int STATE_WRITE_ERROR = 8; /* error writing data to printer */
  private static final int STATE_RETRY = 9; /* printer has not rebooted */

  private int state = STATE_OK; /* current download state */
  private int chunkSize = 1024; /* data transfer chunk size */

  /**
   * Constructs a SettingsTransfer for the given connection that reports its status in
   * the given row of the download frame. The thread is started and the constructor
   * returns immediately.
   */

  public SettingsTransfer(PrinterConnection connection, File file, int rowIndex,
      DownloadFrame downloadFrame, int mode) {

    this.connection = connection;
    this.file = file;
    this.mode = mode;
    this.rowIndex = rowIndex;
    this.downloadFrame = downloadFrame;

    // Mode 3 keeps configurations, mode 4 keeps Flash files and mode 5 keeps both; any other mode
    // downloads without saving anything.
    switch (mode) {
      case 3:
        saveConfigs = true;
        break;
      case 4:
        saveFlash = true;
        break;
      case 5:
        saveConfigs = true;
        saveFlash = true;
        break;
      default:
    }
    parentFrame = downloadFrame.database.frame;
    // The thread starts before the constructor returns, so every field it reads must be set above
    // this line.
    start();
  }

  /**
   * Returns true if the transfer is active.
   */

  public boolean isRunning() {
    return running;
  }

  /**
   * Run the transfer and report the result.
   */

  public void run() {

    String log;
    running = true;

    // Only one transfer may hold the connection at a time. If the lock fails, nothing is sent and
    // the state becomes STATE_CANNOT_ACCESS.
    if (connection.tryLock(this)) {

      /* show connection status */

      downloadFrame.setStatus(messages.getString("connecting"), rowIndex);

      DownloadObserver observer = new DownloadObserver(connection) {
        public void update(Observable o, Object arg) {
          int code = ((MessageSource.Message) arg).code;
          // Code 63 is dropped here so it does not reach the default handling while the connection
          // is being set up.
          if (code != 63) {
            super.update(o, arg);
          }
        }
      };

      if (observer.waitForResult()) {
        if (!connection.isSessionReady()) {
          state = STATE_WRONG_PASSWORD;
        } else {
          runTransfer();
        }
        observer.detach();
      } else {
        state = STATE_CANNOT_CONNECT;
      }

      // The slot is released and the connection unlocked only on the path where the lock was
      // taken.
      downloadFrame.release();
      connection.unlock(this, 0);
    } else {
      state = STATE_CANNOT_ACCESS;
    }

    /* report the result */

    log = failText + ", ";

    switch (state) {
      case STATE_OK:
        log = doneText;
        break;
      case STATE_CANNOT_ACCESS:
        log += messages.getString("cannotAccess");
        break;
      case STATE_CANNOT_CONNECT:
        log += messages.getString("cannotConnect");
        break;
      case STATE_WRONG_PASSWORD:
        log += messages.getText("wrongPassword");
        break;
      case STATE_UPLOAD_CONFIGS_ERROR:
        log += messages.getString("uploadConfigsError");
        break;
      case STATE_UPLOAD_STANDARD_ERROR:
        log += showUploadError(true);
        break;
      case STATE_UPLOAD_NOT_SUPPORTED:
        log += showUploadError(false);
        break;
      case STATE_UPLOAD_FLASH_ERROR:
        log += messages.getString("uploadFlashError");
        break;
      case STATE_WRITE_ERROR:
      case STATE_RETRY:
        log += showDownloadError();
        break;
    }
    downloadFrame.setStatus(log, rowIndex);
    running = false;
  } // end of run()

  /**
   * Run the host download sequence for Flash files and settings records.
   */

  private void runTransfer() {
    // Flash files and settings are uploaded before the download so they can be restored
    // afterwards. Each later step runs only while the state is still STATE_OK.
    if (saveFlash)
      uploadFlashInfo();
    if (saveConfigs && !cancelled && state == STATE_OK)
      uploadSettings();
    if (!cancelled && state == STATE_OK) {
      downloadFrame.setStatus(waitText + ", " + messages.getString("startDownload"),
          rowIndex);
      fileTable = new FirmwareFile(file);
      if (!connection.upgradeFirmwareWith(null, this))
        state = STATE_WRITE_ERROR;
      else if (!cancelled) {
        downloadFiles();
      }
      if (!cancelled && state == STATE_OK) {
        waitForReboot(waitText);
      }
      if (!cancelled && state == STATE_OK) {
        // The table check runs only when the connection mode is 1 or lower.
        if (connection.getMode() <= 1)
          checkTableMismatch();
        if (state == STATE_OK && saveConfigs)
          downloadSettings();
      }
    }
  }

  /**
   * Check for a table mismatch and, if the printer reports one, resend the firmware
   * and version entries of the download file.
   */

  private void checkTableMismatch() {
    downloadFrame
        .setStatus(messages.getText("checkTableMisMatch"), rowIndex);
    PrinterStatus2 printerStatus = connection.getMonitor();
    printerStatus.setVerifyMode(true);
    printerStatus.setMessage("CHECKING FOR", 0);
    printerStatus.setMessage("TABLE MISMATCH", 1);
    connection.sendByteFor((byte) 2, this);
    // Waits until the monitor overwrites the placeholder text, the transfer is cancelled or the
    // retry time runs out.
    long deadline = System.currentTimeMillis() + connection.getProperties().retryTime * 1000;
    while (!cancelled && System.currentTimeMillis() < deadline
        && printerStatus.getMessage(0).equals("CHECKING FOR")) {
      PpmUtils.pause(100);
    }
    // Extra pause so the mismatch flag is set before it is read.
    PpmUtils.pause(1000);
    boolean mismatch = printerStatus.getTableMismatch();
    printerStatus.setVerifyMode(false);
    if (mismatch) {
      downloadFrame.setStatus(messages.getText("tableMismatch"), rowIndex);
      if (!connection.upgradeFirmwareWith(null, this))
        state = STATE_WRITE_ERROR;
      else if (!cancelled) {
        try {
          byte[] data;
          RandomAccessFile file = new RandomAccessFile(this.file, "r");
          Entry entry = fileTable.findEntryByType(71);
          if (entry != null) {
            data = new byte[entry.size];
            file.seek(entry.position);
            file.read(data);
            connection.sendRawFor(data, this);
          }
          Entry versionTag = fileTable
              .findEntryByName("version");
          if (versionTag != null) {
            data = new byte[versionTag.size];
            file.seek(versionTag.position);
            file.read(data);
            connection.sendRawFor(data, this);
          }
          file.close();
          connection.flushSession();
        } catch (IOException e) {
          state = STATE_WRITE_ERROR;
        }
        if (!cancelled && state == STATE_OK) {
          waitForReboot(waitText);
        }
      }
    }
  }

  /**
   * Request a reboot and wait until the session is active again or the retry time
   * has run out.
   */

  private void waitForReboot(String log) {
    long currentTime, retryTime;

    log += ", " + rebootText + " ";
    connection.sendCodeMode(10, false);
    currentTime = System.currentTimeMillis();
    // retryTime is in seconds. For example, 120 gives a deadline 120000 ms from now.
    retryTime = currentTime + connection.getProperties().retryTime * 1000;

    while (!cancelled && currentTime < retryTime) {
      PpmUtils.pause(1000);
      currentTime = System.currentTimeMillis();
      long residual = retryTime - currentTime;
      downloadFrame.setStatus(log + (residual) / 1000 + "s.", rowIndex);
      if (connection.isSessionActive())
        return;
    }
    // A cancel is not reported as a failure. Running out of time sets STATE_RETRY, which run()
    // reports like a write error.
    state = cancelled ? STATE_OK : STATE_RETRY;
  }

  /**
   * Download the entries of the download file. If Flash files were uploaded from the
   * printer, an image holding them is sent first and the files are restored before
   * the last entry is sent.
   */

  private void downloadFiles() {

    try {
      byte buf[];
      String name;
      boolean updateFirst = false;
      boolean importantFile;
      Entry entry;
      int prior = 0;
      int percent, subpercent, count, totalCount = 0;
      long endPosition = -1;
      RandomAccessFile file = new RandomAccessFile(this.file, "r");
      long total = file.length();
      Enumeration e = fileTable.getEntries().elements();

      /* send the image first if Flash files must be restored */

      if (pendingFiles.size() > 0 && fileTable.isImageLoaded()) {
        updateFirst = true;
        buf = fileTable.buildImage(pendingFiles);
        connection.sendRawFor(buf, this);
        file.seek(buf.length);
        // Marks the last entry, which is the point where the saved files must be restored.
        endPosition = fileTable.getLastEntryPosition();
        entry = (Entry) e.nextElement(); // skip the first entry
      }

      /* download the selected files to the printer */

      int totalErrors = 0;
      while (!cancelled && e.hasMoreElements()) {
        this.yield();
        entry = (Entry) e.nextElement();
        long totalSize = total - file.getFilePointer();

        /* download the next file in the table */

        prior = 0;
        subpercent = 0;
        count = entry.size;
        // True only for the entry at endPosition. When no image was sent, endPosition is -1, so
        // this is never true.
        importantFile = (entry.position == endPosition);
        name = entry.name;
        name = name.trim();
        if (importantFile && updateFirst == true) {

          /* restore the saved Flash files before the last entry */

          restoreFiles();
          updateFirst = false;
        } // end of if important file
        while (state == STATE_OK && count > 0) {
          buf = new byte[Math.min(chunkSize, count)];
          count -= buf.length;
          file.read(buf);
          if (connection.sendRawFor(buf, this)) {
            totalCount += buf.length;
            subpercent += buf.length;
            // Overall percent of the file length. For example, 50000 of 200000 bytes gives 25.
            percent = totalCount * 100 / (int) total;
            // Percent of the current entry; the status row is updated only when this value
            // changes.
            int percerror = subpercent * 100 / entry.size;
            if (prior != percerror) {
              String message = "Downloading " + name + " " + percerror + "%";
              String title = message + " Total " + percent + "%";
              downloadFrame.setStatus(title, rowIndex);
              prior = percerror;
            }
          } else {
            state = STATE_WRITE_ERROR;
            downloadFrame.setStatus(messages.getString("writeError"), rowIndex);
          }
        } // end of while count > 0
      } // end of while hasMoreElements()

      file.close();
      // Restores here if the loop ended before reaching the last entry.
      if (updateFirst == true && state == STATE_OK && !cancelled) {
        restoreFiles();
      }
      connection.flushSession();
    } catch (IOException e) {
      state = STATE_WRITE_ERROR;
    }
  }

  /**
   * Upload configuration settings from the printer.
   */

  private void uploadSettings() {
    settingsPacket = new ConfigurationHandler(connection, this);
    downloadFrame.setStatus(messages.getString("uploadSettings"), rowIndex);
    settingsData = connection.buildConfigData(settingsPacket);
    if (settingsData != null) {

      /* ask the printer for the current configuration settings */

      String data = connection.queryConfigFor("C", this);
      // Skips leading newlines in the reply; a reply made only of newlines is left unchanged.
      for (int i = 0; i < data.length(); i++) {
        if (data.charAt(i) != '\n') {
          data = data.substring(i);
          break;
        }
      }

      /* extract the configuration name into "name" */

      int index = data.indexOf('\n');
      // The first line must be 2 to 131 characters long. Otherwise targetSlot stays 'A'.
      if (index > 1 && index < 132) {
        data = data.substring(0, index).trim();
        data = data.substring(data.indexOf('-') + 2);
        String name = data.substring(data.indexOf(' ') + 2);

        /* find the bank with the same name */

        String[] savedSetting = ConfigurationHandler.splitNames(settingsData);
        for (int i = 0; i < savedSetting.length; i++) {
          if (savedSetting[i].equals(name)) {
            // The first saved name maps to 'B', the second to 'C', and so on.
            targetSlot = (byte) ('B' + i);
            break;
          }
        }
      }
    } else
      state = STATE_UPLOAD_CONFIGS_ERROR;
  }

  /**
   * Download the uploaded configuration settings to the printer.
   */

  private void downloadSettings() {
    downloadFrame.setStatus(messages.getString("downloadSettings"), rowIndex);
    // sendConfigRecords returns true when the transfer failed.
    if (!settingsPacket.sendConfigRecords(settingsData)) {
      if (targetSlot != (byte) 'A') {
        connection.sendBytesWith(new byte[] { 30, (byte) 'B',
            targetSlot }, false, this);
        PpmUtils.pause(8000);
        connection.disconnect(this);
        waitForReboot(doneText);
      }
    } else {
      state = STATE_WRITE_ERROR;
      connection.sendByteWith((byte) 27, false, this);
    }
  }

  /**
   * Upload the Flash file table and keep copies of the printer's Flash files that are
   * not in the download file.
   */

  private void uploadFlashInfo() {

    /* be sure printer has necessary firmware */

    if (!connection.hasFeature("FFUPLD_EXT")) {
      if (!connection.hasFeature("FFUPLD")) {
        state = STATE_UPLOAD_STANDARD_ERROR;
      } else {
        state = STATE_UPLOAD_NOT_SUPPORTED;
      }
      return;
    }

    downloadFrame.setStatus(messages.getString("uploadFlashInfo"), rowIndex);
    Vector files = connection.listFlashFiles(this);
    if (files != null) {
      int printerFileCount = files.size();

      /* get the list of files contained in the download file */

      downloadFrame.setStatus(messages.getString("checkUpgradeInfo"), rowIndex);
      Vector oldFileList = BundleReader.getEntryNames(file);
      int bundleFileCount = oldFileList.size();
      // Keeps only the printer files whose trimmed names do not appear in the download file; those
      // are the files that must be restored.
      for (int i = 0; i < printerFileCount; i++) {
        boolean doThisFile = false;
        BundleEntry flashFile = (BundleEntry) files.elementAt(i);
        String oldName = flashFile.getName().trim();
        for (int j = 0; doThisFile == false && j < bundleFileCount; j++) {
          if (oldName.equals((String) oldFileList.elementAt(j)))
            doThisFile = true;
        }
        if (doThisFile == false)
          pendingFiles.add(files.elementAt(i));
      }
      int pendingCount = pendingFiles.size();
      // Stops at the first block that fails to upload.
      for (int i = 0; i < pendingCount && state == STATE_OK; i++) {
        BundleEntry flashFile = (BundleEntry) pendingFiles.elementAt(i);
        String name = flashFile.getName();
        downloadFrame.setStatus(messages.getString("uploading") + " " + name,
            rowIndex);
        byte[] data = connection.downloadBlock(name, this);
        if (data == null) {
          state = STATE_UPLOAD_FLASH_ERROR;
        } else {
          flashFile.setData(data);
        }
      }
    } else {
      state = STATE_UPLOAD_FLASH_ERROR;
    }
  }

  /**
   * Restore the Flash files uploaded from the printer.
   */

  private void restoreFiles() {

    downloadFrame.setStatus(waitText + ", " + messages.getString("startDownload"),
        rowIndex);

    if (!cancelled) {
      try {
        int count = pendingFiles.size();
        for (int i = 0; state == STATE_OK && i < count; i++) {
          BundleEntry flashFile = (BundleEntry) pendingFiles.elementAt(i);
          String name = flashFile.getName();
          downloadFrame.setStatus(messages.getString("restoring") + " "
              + name, rowIndex);
          if (!connection.sendRawFor(flashFile.getData(), this)) {
            state = STATE_WRITE_ERROR;
          }
        }
      } catch (IOException e) {
        state = STATE_WRITE_ERROR;
      }
    }
  }

  /**
   * Show the error that prevented an upload of Flash files.
   */

  private String showUploadError(boolean standard) {
    String title = messages.getText("uploadError");
    String log = messages.getString("seeErrorLog");
    String message;
    if (standard) {
      message = title + "\n" + messages.getText("uploadStandard");
    } else {
      message = title + "\n" + messages.getText("uploadNotSupported");
    }
    String errorTitle = " " + messages.getString("on") + " " + connection.getPrinterName();
    String errorArray[] = { message };
    parentFrame.showStatus(errorTitle, errorArray, false, true, JOptionPane.ERROR_MESSAGE);
    return log;
  }

  /**
   * Save the uploaded settings and Flash files to the host after a failed download and
   * show an error message. Returns the text for the status row.
   */

  private String showDownloadError() {

    String errorText = null;
    String savedConfigsPath = null, savedFlashPath = null;
    String message = null;
    if (saveConfigs)
      savedConfigsPath = saveSettingsToFile();
    if (saveFlash)
      savedFlashPath = saveFlashToFile();
    if (savedConfigsPath == null && savedFlashPath == null) {
      message = messages.getString("downloadError");
    } else {
      message = messages.getString("seeErrorLog");
      errorText = messages.getText("downloadError");
      if (savedConfigsPath != null)
        errorText += "\n" + messages.getString("savedConfigsIn") + savedConfigsPath;
      if (savedFlashPath != null)
        errorText += "\n" + messages.getString("savedFlashIn") + savedFlashPath;
      String errorTitle = " " + messages.getString("on") + " " + connection.getPrinterName();
      String errorArray[] = { errorText };
      parentFrame.showStatus(errorTitle, errorArray, false, true, JOptionPane.ERROR_MESSAGE);
    }
    return message;
  }

  /**
   * Save settings to a file in the application's directory. The file name is the name of
   * the printer with a ".cfg" extension.
   */

  private String saveSettingsToFile() {
    String errorMessage = null;

    if (settingsData != null) {
      PrinterSettings printerSettings = new PrinterSettings();
      printerSettings.setRawSettings(settingsData);
      try {
        String path = ProductFrame.ppmHome
            + System.getProperty("file.separator");
        File file = new File(path + connection.getPrinterName() + ".cfg");
        // Any earlier save for the same printer name is replaced.
        if (file.exists()) {
          file.delete();
        }
        FileOutputStream fs = new FileOutputStream(file);
        GZIPOutputStream zs = new GZIPOutputStream(fs);
        ObjectOutputStream os = new ObjectOutputStream(zs);
        os.writeObject(printerSettings);
        os.flush();
        os.close();
        errorMessage = file.getPath();
      } catch (IOException e) {
        errorMessage = null;
      }
    }

    return errorMessage;
  }

  /**
   * Save Flash files to a file in the application's directory. The file name is the name
   * of the printer with a ".pff" extension.
   */

  private String saveFlashToFile() {
    String errorMessage = null;
    if (saveFlash) {
      try {
        String path = ProductFrame.ppmHome + System.getProperty("file.separator");
        File file = new File(path + connection.getPrinterName() + ".pff");
        if (file.exists()) {
          file.delete();
        }
        RandomAccessFile pffData = new RandomAccessFile(file, "rw");
        int count = pendingFiles.size();
        for (int i = 0; i < count; i++) {
          BundleEntry pendFile = (BundleEntry) pendingFiles.elementAt(i);
          pffData.write(pendFile.getData());
        }
        pffData.close();
        errorMessage = file.getPath();
      } catch (IOException e) {
        errorMessage = null;
      }
    }
    return errorMessage;
  }

  /**
   * Stop the settings transfer.
   */

  public void cancel() {
    // Also stops a settings transfer already in progress; the other steps check the flag between
    // steps.
    cancelled = true;
    if (settingsPacket != null) {
      settingsPacket.cancel();
    }
  }

} // end of class SettingsTransfer
