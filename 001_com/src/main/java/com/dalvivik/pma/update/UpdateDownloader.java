package com.dalvivik.pma.update;

import com.dalvivik.pma.cfg.ConfigDownloader;
import com.dalvivik.pma.cfg.ConfigSetting;
import com.dalvivik.pma.cfg.PmaCfgMenu;
import com.dalvivik.pma.cfg.PrinterConfig2;
import com.dalvivik.pma.cfg.PrinterConfigIo;
import com.dalvivik.pma.session.ConnectionListener;
import com.dalvivik.pma.session.ControlSession;
import com.dalvivik.pma.session.PrinterSession;
import com.dalvivik.pma.session.ProfileHandler;
import com.dalvivik.pma.session.SessionBase;
import com.dalvivik.pma.components.PrinterLogin;
import com.dalvivik.pma.paa.LanguageFetcher;
import com.dalvivik.pma.printerdb.PrinterDataBase;
import com.dalvivik.pma.printerdb.PrinterTreeConstants;
import com.dalvivik.pma.products.Product;
import com.dalvivik.pma.util.BackupArchive;
import com.dalvivik.pma.util.FileEntry;
import com.dalvivik.pma.util.FlashFile;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.DalvivikFileDetector;
import com.dalvivik.pma.util.SoftwareInfo;
import com.dalvivik.pma.util.TaskBase;
import com.dalvivik.pma.util.TempFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.zip.ZipFile;

import javax.swing.JLabel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class UpdateDownloader extends TaskBase implements Runnable, PrinterTreeConstants, ConnectionListener, Observer {
   public Updateable updateJob;
   public PrinterDataBase printerDb;
   /**
    * Set by backupPrinterSettings and left null when no restore was requested; collectFlashFiles,
    * the archive count in downloadProgram and reportDownloadError all test it for null.
    */
   public BackupArchive backupArchive = null;

   /**
    * Status codes held in errorCode and in UpdateException.code. reportFailure maps most of them
    * to a message key, while codes without a case there (9, 11, 12, 13, 14) fall to the default
    * branch and keep the text passed in by run.
    */
   private static final int STATUS_DONE = 0;
   private static final int STATUS_CANNOT_ACCESS = 1;
   private static final int STATUS_CANNOT_CONNECT = 2;
   private static final int STATUS_WRONG_PASSWORD = 3;
   private static final int STATUS_UPLOAD_CONFIGS_ERROR = 4;
   private static final int STATUS_UPLOAD_ERROR = 5;
   private static final int STATUS_UPLOAD_NOT_SUPPORTED = 6;
   private static final int STATUS_UPLOAD_FLASH_ERROR = 7;
   private static final int STATUS_DETAILED_ERROR = 8;
   private static final int STATUS_UNUSED_9 = 9;
   private static final int STATUS_SOFTWARE_FILE_ERROR = 10;
   private static final int STATUS_ARCHIVE_ERROR = 11;
   private static final int STATUS_OPEN_FLASH_ERROR = 12;
   private static final int STATUS_INTERRUPTED = 13;
   private static final int STATUS_REPORT_FILE_ERROR = 14;
   private static final int STATUS_CST_MISMATCH = 15;
   private static final int STATUS_DESTINATION_ERROR = 16;
   private static final int STATUS_MEMORY_FULL = 17;
   /**
    * Stays STATUS_DONE on success. The reboot wait, the configuration download and the archive
    * release run only while it still has that value.
    */
   private int errorCode = STATUS_DONE;
   private Observer observer;
   public static MessageBundle messages;

   private String[] cstInfo = null;
   /**
    * One flag per configuration section, 0 to 8; a set flag means downloadSavedConfigs sends that
    * section and serializeConfig produces data for it. readConfigEntries indexes it by configNum,
    * so every configNum read must lie in 0 to 8.
    */
   private boolean[] loadedConfigs = {true, false, false, false, false, false, false, false, false};
   /**
    * Settings captured by uploadPreservedConfigs or copied from updateJob.par; emptied in
    * downloadProgram's finally block and set to null by cleanup.
    */
   private Vector<ConfigSetting> savedConfigs = new Vector<ConfigSetting>();
   /**
    * Eight configuration names, index 0 for configuration 1; overwritten by splitConfigNames or
    * loadFromParameters and written to the XML backup.
    */
   public String[] configNames = {"1", "2", "3", "4", "5", "6", "7", "8"};
   /**
    * Characters per name slot used by splitConfigNames; replaced by the line length of whichever
    * data model exists at that time.
    */
   public int configNameLength = 16;
   /**
    * Power-up configuration read from the printer or taken from updateJob.par; a non-zero value
    * makes downloadSavedConfigs reset the printer and wait for it.
    */
   public int powerUpConfig;
   /**
    * Set by readCstInfo from the LanguageFetcher; backupPrinterSettings checks it against the
    * returned CST names.
    */
   private boolean cstPresent = false;
   /**
    * One destination code per flash file entry, kept parallel to the entry list handed to
    * FlashFile.merge: 0 by default, 1 or 2 from the user's choice. filterFlashFiles treats 2, and
    * read-only entries with 0, as EFC-bound.
    */
   private int[] flashDestinations;

   /**
    * Only stores its arguments; no printer traffic happens until run is called.
    */
   public UpdateDownloader(Updateable job, PrinterDataBase db, Observer o) {
      updateJob = job;
      printerDb = db;
      observer = o;
   }

   /**
    * Logs the text, then notifies this task's observers through the inherited
    * setChanged/notifyObservers pair. Callers set the status lines first so observers read the
    * current lines.
    */
   void postStatus(String text) {
      logMessage(text);
      setChanged();
      notifyObservers();
   }

   /**
    * Copies the status lines of a PrinterConfig2 or ConfigDownloader into this task and returns
    * its status text; any other Observable yields an empty string. It is synchronized because
    * ConfigDownloader runs and notifies on a separate thread.
    */
   private synchronized String extractStatus(Observable o) {
      PrinterConfig2 pdm;
      ConfigDownloader cdt;
      String text = "";

      if (o instanceof PrinterConfig2) {
         pdm = (PrinterConfig2) o;
         logDataModelEvent(pdm);
         text = pdm.getStatusText();
      } else if (o instanceof ConfigDownloader) {
         cdt = (ConfigDownloader) o;
         logTaskStatus(cdt);
         text = cdt.getStatusText();
      }

      return text;
   }

   /**
    * Status texts ending in cmd are also logged as commands, using the status key.
    */
   private void logDataModelEvent(PrinterConfig2 pdm) {
      if (pdm.getStatusText().endsWith("cmd")) {
         logCommand(pdm.getStatusKey());
      }

      if (pdm.getStatusText().endsWith("both") && pdm.getStatusKey().equals("received")) {
         if (pdm.migrationMode == 0) {
            setStatusLine(1, messages.get("uploadConfigsShort") + " " + " => " + pdm.getLine(1));
         } else if (pdm.migrationMode == 1) {
            setStatusLine(1, messages.get("uploadLangShort") + " " + " => " + pdm.getLine(1));
         } else if (pdm.migrationMode == 2) {
            setStatusLine(1, messages.get("verifyLangs") + " " + " => " + pdm.getLine(1));
         } else if (pdm.migrationMode == 3) {
            setStatusLine(1, messages.get("comparingStructuresShort") + " " + " => " + pdm.getLine(1));
         }

         setStatusLine(0, pdm.getLine(0));
      } else {
         setStatusLine(0, pdm.getLine(0));
         setStatusLine(1, pdm.getLine(1));
      }
   }

   /**
    * Mirrors both lines of a ConfigDownloader and logs command events, using the same cmd suffix
    * rule as for data models.
    */
   private void logTaskStatus(ConfigDownloader cdt) {
      setStatusLine(0, cdt.getLine(0));
      setStatusLine(1, cdt.getLine(1));

      if (cdt.getStatusText().endsWith("cmd")) {
         logCommand(cdt.getStatusKey());
      }
   }

   /**
    * Observer callback for the data models and ConfigDownloader instances that register this task;
    * it reformats their status and republishes it as this task's own notification.
    */
   public void update(Observable o, Object arg) {
      String msg = extractStatus(o);
      postStatus(msg);
   }

   /**
    * Shows the final error dialog, titled with the printer name. The dialog adds the path of the
    * recovery archive only when all of these hold: the error flag is set, the job has no par, a
    * restore was requested and an archive exists. cleanup keeps that archive because it releases
    * it only on success.
    */
   public void reportDownloadError(Updateable job, String text, boolean error) {
      String logName = job.printer.getPrinterName();

      if (error && job.par == null && (job.restoreConfigs || job.restoreFlashFiles) && backupArchive != null) {
         String[] aneList = new String[3];
         aneList[0] = "\n" + "Printer Download Error: " + text;
         aneList[1] = "To restore the original printer configurations and flashfiles";
         aneList[2] = "use the recovery file located at " + backupArchive.archiveFile.getAbsolutePath();
         Product.messageDialog.show(logName, aneList, false, true, 0);
      } else {
         String[] aneList = new String[1];
         aneList[0] = text;
         Product.messageDialog.show(logName, aneList, false, true, 0);
      }
   }

   /**
    * Turns errorCode into the final status text, shows a dialog for any code other than
    * STATUS_DONE and posts the text on both status lines. Example: downloadProgram wraps every
    * failure as STATUS_DETAILED_ERROR, so run arrives here with code 8. The switch then only sets
    * errorDetail, text stays the exception message, and the dialog may offer the recovery archive.
    */
   void reportFailure(Updateable job, String text) {
      boolean errorDetail = false;
      String verbiage = messages.get("fail") + ", ";

      // EFC problems recorded by filterFlashFiles do not abort the download; they become an error
      // code here only when nothing else failed, with the destination error checked before the
      // capacity error.
      if (errorCode == STATUS_DONE && job.EFCDestinationError) {
         errorCode = STATUS_DESTINATION_ERROR;
      }

      if (errorCode == STATUS_DONE && job.EFCCapacityError) {
         errorCode = STATUS_MEMORY_FULL;
      }

      switch (errorCode) {
         case STATUS_DONE:
            text = messages.get("done");
            break;

         case STATUS_CANNOT_ACCESS:
            text = verbiage + messages.get("cannotAccess");
            break;

         case STATUS_CANNOT_CONNECT:
            text = verbiage + messages.get("cannotConnect");
            break;

         case STATUS_WRONG_PASSWORD:
            text = verbiage + messages.getRaw("wrongPassword");
            break;

         case STATUS_UPLOAD_CONFIGS_ERROR:
            text = verbiage + messages.get("uploadConfigsError");
            break;

         case STATUS_UPLOAD_ERROR:
            text = verbiage + buildUploadError(true);
            break;

         case STATUS_UPLOAD_NOT_SUPPORTED:
            text = verbiage + buildUploadError(false);
            break;

         case STATUS_UPLOAD_FLASH_ERROR:
            text = verbiage + messages.get("uploadFlashError");
            break;

         // Keeps the caller's text unchanged and marks the report as an error, so
         // reportDownloadError can add the recovery hint.
         case STATUS_DETAILED_ERROR:
            errorDetail = true;
            break;

         case STATUS_SOFTWARE_FILE_ERROR:
            text = verbiage + messages.get("softwareFileError");
            break;

         case STATUS_CST_MISMATCH:
            text = verbiage + messages.getRaw("cstFileMismatch");
            break;

         case STATUS_DESTINATION_ERROR:
            text = verbiage + messages.getRaw("destinationError");
            break;

         case STATUS_MEMORY_FULL:
            text = verbiage + messages.getRaw("efcMemoryFullError");
            break;

         default:
            break;
      }

      // A detailed message from ConfigDownloader takes priority over the generic text in the
      // dialog, but the status lines below still show the generic text.
      if (errorCode != STATUS_DONE) {
         if (job.detailedErrorMsg.length() > 0) {
            reportDownloadError(job, job.detailedErrorMsg, errorDetail);
         } else {
            reportDownloadError(job, text, errorDetail);
         }
      }

      setStatusLine(1, text);
      setStatusLine(0, text);
      postStatus("Status:msg");
   }

   /**
    * Worker entry point, and the order matters: attach and build config data, open the message
    * observer, check exclusive access and login, run downloadProgram, then cleanup, close the
    * observer, release the printer and report. If attachPrinter returns null, nothing is reported
    * and the method only restores the thread name.
    */
   public void run() {
      PrinterMessageObserver observer;
      String errorMsg = "";
      String oldName = Thread.currentThread().getName();

      // Tags the thread with the job index for the duration of the job; the previous name is
      // restored at the end.
      Thread.currentThread().setName("UpdateDownloader_" + updateJob.index);

      updateJob.printer = printerDb.attachPrinter(updateJob.printerProperties.getKey());
      if (updateJob.printer != null) {
         updateJob.printer.buildConfigData(updateJob.printerProperties);

         observer = new PrinterMessageObserver(updateJob.printer);
         if (observer.open()) {
            // Exclusive access is requested only when the job asks for it. A refusal is reported
            // as STATUS_CANNOT_ACCESS, and a session that is not connected is reported as a wrong
            // password.
            if (updateJob.requestExclusiveAccess && !updateJob.printer.enableListening(this)) {
               errorCode = STATUS_CANNOT_ACCESS;
            } else if (!updateJob.printer.isConnected()) {
               errorCode = STATUS_WRONG_PASSWORD;
            } else {
               try {
                  downloadProgram();
               } catch (UpdateException ex) {
                  errorMsg = ex.message;
                  errorCode = ex.code;
               }
               // cleanup runs only on the path where downloadProgram was attempted, whether or not
               // it threw.
               cleanup();
            }
            observer.close();
         } else {
            errorCode = STATUS_CANNOT_CONNECT;
         }

         // Releases the printer in every case where it was attached, before the result is shown.
         updateJob.printer.releaseAfterDelay(this, 0);

         reportFailure(updateJob, errorMsg);
      }
      Thread.currentThread().setName(oldName);
   }

   /**
    * Drops the job's working state. Afterwards savedConfigs and configNames are null, so methods
    * that use them must not run again on this instance. The backup archive is released only when
    * errorCode is STATUS_DONE; after a failure it is kept for the recovery hint shown by
    * reportDownloadError.
    */
   private void cleanup() {
      if (savedConfigs != null) {
         savedConfigs.removeAllElements();
         savedConfigs = null;
      }

      if (updateJob != null) {
         updateJob.dispose();
      }

      if (cstInfo != null) {
         for (int i = 0; i < cstInfo.length; i++) {
            cstInfo[i] = null;
         }
         cstInfo = null;
      }

      if (configNames != null) {
         for (int i = 0; i < configNames.length; i++) {
            configNames[i] = null;
         }
         configNames = null;
      }

      flashDestinations = null;

      if (backupArchive != null && errorCode == STATUS_DONE) {
         backupArchive.release();
      }
   }

   /**
    * Cooperative cancellation: interruptDownloadFlag only sets the flag, and long loops call this
    * between steps. A running transfer therefore stops at the next check, for example at the next
    * flash section boundary.
    */
   void checkInterrupted() throws UpdateException {
      if (updateJob.interrupted) {
         throw new UpdateException(STATUS_INTERRUPTED, "Interrupted by operator");
      }
   }

   /**
    * Releases the printer first, then runs a LanguageFetcher synchronously on this thread by
    * calling run directly. Each fetcher notification is forwarded as a status post, and whether a
    * CST is present is recorded. Returns the CST names reported by the fetcher.
    */
   private String[] readCstInfo(PrinterSession printer) {
      printer.releaseAfterDelay(this, 0);
      LanguageFetcher fetcher = new com.dalvivik.pma.paa.LanguageFetcher(null, printer, true);
      fetcher.addObserver(new Observer() {
         public void update(Observable o, Object arg) {
            postStatus("downloadConfig:cstInfo");
         }
      });
      fetcher.run();
      fetcher.load();

      cstPresent = fetcher.hasCst();
      return fetcher.getCstNames();
   }

   /**
    * Main sequence of an update. With a valid program file it backs up the printer as needed,
    * merges preserved and extra flash files into the program file and downloads the result;
    * without one it may build a flash file from the user's files alone. After a successful flash
    * it downloads either settings from a file or the saved ones. The finally block disposes both
    * data models and releases the program file.
    */
   private void downloadProgram() throws UpdateException {
      FlashFile programFile = null;
      Vector<FileEntry> preservedFlashFiles;

      try {
         if (updateJob.downloadProgramFile && (programFile = loadSoftwareFile()) != null) {
            // Backups are made only when updateJob.par is null; with par, loadFromParameters
            // supplies the configurations later.
            if (updateJob.par == null && (updateJob.saveBackup || updateJob.restoreConfigs || updateJob.restoreFlashFiles)) {
               backupPrinterSettings();
            }
            checkInterrupted();

            // The collected list holds the archived files first, followed by the user's flash
            // files, and the destination array must match that order.
            preservedFlashFiles = collectFlashFiles(backupArchive);
            allocateFlashDestinations(preservedFlashFiles.size());
            int archiveCount = 0;
            // Counts the leading entries that came from the backup archive; it stays 0 when no
            // archive exists or flash files are not restored.
            while (backupArchive != null && updateJob.restoreFlashFiles && archiveCount < preservedFlashFiles.size() && backupArchive.entries.contains(preservedFlashFiles.get(archiveCount))) {
               archiveCount++;
            }
            // allocateFlashDestinations filled destinations from index 0 for the user's files
            // only, so they are shifted right past the archive entries. Example: two archived
            // files and one user file with destination 2 give {2, 0, 0}, which becomes {0, 0, 2}.
            int[] shifted = new int[flashDestinations.length];
            System.arraycopy(flashDestinations, 0, shifted, archiveCount, shifted.length - archiveCount);
            flashDestinations = shifted;
            // Filtering may drop EFC-bound entries and compact flashDestinations, so the entry
            // list and the destinations stay parallel for the merge.
            preservedFlashFiles = filterFlashFiles(preservedFlashFiles);
            FlashFile newProg = FlashFile.merge(programFile, preservedFlashFiles, flashDestinations, false);

            if (newProg == null) {
               throw new UpdateException(STATUS_DETAILED_ERROR, "Cannot add flash files to program file");
            }

            // When merge produced a new file, the old temporary program file is discarded, with
            // setPersistent called before discard as in the other TempFile cleanups here.
            if (!programFile.file.getName().equals(newProg.file.getName())) {
               if (programFile.file instanceof TempFile) {
                  ((TempFile) programFile.file).setPersistent(true);
                  ((TempFile) programFile.file).discard();
               }
            }
            programFile = newProg;

            checkInterrupted();
         } else {
            // Without a program to load, a flash file is built from the user's files only when
            // they are to be copied or the job has par; otherwise programFile stays null and
            // nothing is flashed.
            if (updateJob.copyAdditionalFlash || updateJob.par != null) {
               programFile = uploadAdditionalFlash();
            }
            checkInterrupted();
         }

         // Listening is enabled for the flash transfer, and the printer is released right after
         // it.
         if (programFile != null) {
            updateJob.printer.enableListening(this);
            downloadFlashFiles(programFile);
            updateJob.printer.releaseAfterDelay(this, 0);
         }

         // Settings from a file take precedence. Saved configurations are downloaded only when
         // restoreConfigs is set and either the job downloads a program file or par exists. Both
         // branches require errorCode to still be STATUS_DONE, so a failed write during flashing
         // skips them.
         if (errorCode == STATUS_DONE && updateJob.useNewSettings && updateJob.configuration != null) {
            updateJob.printer.releaseAfterDelay(this, 0);
            loadAndDownloadSettings();
         } else if (errorCode == STATUS_DONE && ((updateJob.downloadProgramFile && updateJob.restoreConfigs) || (updateJob.par != null && updateJob.restoreConfigs))) {
            updateJob.printer.releaseAfterDelay(this, 0);
            if (updateJob.par != null) {
               loadFromParameters();
            }
            downloadSavedConfigs();
         }
      } catch (UpdateException ex) {
         throw new UpdateException(STATUS_DETAILED_ERROR, ex.message);
      } catch (Exception ex) {
         throw new UpdateException(STATUS_DETAILED_ERROR, ex.getMessage());
      } finally {
         if (updateJob.newDataModel != null) {
            updateJob.newDataModel.dispose();
            updateJob.newDataModel = null;
         }

         if (updateJob.previousDataModel != null) {
            updateJob.previousDataModel.dispose();
            updateJob.previousDataModel = null;
         }

         updateJob.readConfigSettings = false;

         if (programFile != null) {
            programFile.release();
         }
         if (savedConfigs.size() > 0) {
            savedConfigs.removeAllElements();
         }
      }
   }

   /**
    * Empties savedConfigs without touching loadedConfigs.
    */
   private void clearConfigs() {
      if (savedConfigs.size() > 0) {
         savedConfigs.removeAllElements();
      }
   }

   /**
    * Copies saved state from updateJob.par into the fields that downloadSavedConfigs uses: 9
    * loaded flags, 8 names, the settings list (replacing any earlier content) and the power-up
    * configuration. par must provide arrays at least that long.
    */
   private void loadFromParameters() {
      for (int i = 0; i < 9; i++) {
         loadedConfigs[i] = updateJob.par.loadedFlags[i];
      }

      for (int i = 0; i < 8; i++) {
         configNames[i] = updateJob.par.configNames[i];
      }

      if (savedConfigs.size() > 0) {
         savedConfigs.removeAllElements();
      }

      savedConfigs.addAll(updateJob.par.savedSettings);
      powerUpConfig = updateJob.par.powerUpConfig;
   }

   /**
    * Creates fileCount destination slots and fills them from index 0 with one code per entry from
    * getEntriesOf(70) of each user flash file. The code is the user's choice of 1 or 2 when
    * flashDestModified is set, otherwise 0, and remaining slots stay 0. Any exception while
    * reading a file or filling its slots is swallowed, and that file's remaining slots stay 0.
    */
   private void allocateFlashDestinations(int fileCount) {
      flashDestinations = new int[fileCount];

      int index = 0;
      for (int i = 0; i < updateJob.flashUrls.length; i++) {
         try {
            FlashFile rawFile = new FlashFile(updateJob.flashUrls[i]);
            Vector<FileEntry> entries = rawFile.getEntriesOf(70);

            for (int j = 0; j < entries.size(); j++) {
               if (updateJob.flashDestModified && updateJob.flashFileDest[i] == 2) {
                  flashDestinations[index++] = 2;
               } else if (updateJob.flashDestModified && updateJob.flashFileDest[i] == 1) {
                  flashDestinations[index++] = 1;
               } else {
                  flashDestinations[index++] = 0;
               }
            }
         } catch (Exception ignore) {
         }
      }
   }

   /**
    * Returns the entries to merge and may shrink flashDestinations to match them. An entry is
    * EFC-bound when it is read-only with destination 0 or has destination 2. With EFC disabled,
    * EFC-bound entries are dropped and EFCDestinationError is set; with EFC enabled but their
    * total size above efcCapacity, all of them are dropped and EFCCapacityError is set. Other
    * entries are always kept.
    */
   private Vector<FileEntry> filterFlashFiles(Vector<FileEntry> flashFiles) {
      Vector<FileEntry> efcFiles;
      int used = 0;
      efcFiles = new Vector<FileEntry>();
      int myFlashDest[] = new int[flashFiles.size()];
      for (int i = 0; i < flashFiles.size(); i++) {
         FileEntry entry = (FileEntry) flashFiles.get(i);
         if ((entry.isReadOnly() && flashDestinations[i] == 0) || flashDestinations[i] == 2) {
            if (updateJob.printerProperties.efcEnabled == false) {
               updateJob.EFCDestinationError = true;
               // The value of STATUS_UPLOAD_FLASH_ERROR serves only as a marker for a dropped
               // entry; it cannot clash with the destination codes 0 to 2.
               myFlashDest[i] = UpdateDownloader.STATUS_UPLOAD_FLASH_ERROR;
            } else {
               myFlashDest[i] = flashDestinations[i];
               efcFiles.addElement(entry);
               used += entry.getSize();
            }
         } else {
            myFlashDest[i] = flashDestinations[i];
            efcFiles.addElement(entry);
         }
      }
      // Example: A is read-only with destination 0 and 300 bytes, B has destination 1, C has
      // destination 2 and 500 bytes, and capacity is 600. used is 800, so A and C are removed and
      // the result is {B} with destinations {1}.
      if (updateJob.printerProperties.efcCapacity < used) {
         updateJob.EFCCapacityError = true;
         for (int i = 0; i < flashFiles.size(); i++) {
            FileEntry entry = (FileEntry) flashFiles.get(i);
            if (((entry.isReadOnly() && flashDestinations[i] == 0) || flashDestinations[i] == 2)) {
               efcFiles.removeElement(entry);
               myFlashDest[i] = UpdateDownloader.STATUS_UPLOAD_FLASH_ERROR;
            }
         }
      }

      // Rebuilds flashDestinations without the marked slots, keeping it the same length and order
      // as efcFiles; when neither flag is set, every entry was kept and the array already matches.
      if (updateJob.EFCDestinationError || updateJob.EFCCapacityError) {
         flashDestinations = new int[efcFiles.size()];
         int fill = 0;
         for (int i = 0; i < myFlashDest.length; i++) {
            if (myFlashDest[i] != UpdateDownloader.STATUS_UPLOAD_FLASH_ERROR) {
               flashDestinations[fill++] = myFlashDest[i];
            }
         }

      }
      return efcFiles;
   }

   /**
    * Reads the selected sections from the printer into a fresh previousDataModel, replacing any
    * earlier one, and fetches its language names. The model is kept after this task stops
    * observing it, so getConfigItemName can later resolve menu items through it.
    */
   private boolean preserveConfigs(boolean[] selectedConfigs) {
      boolean success = false;

      if (updateJob.previousDataModel != null) {
         updateJob.previousDataModel.dispose();
         updateJob.previousDataModel = null;
      }

      updateJob.previousDataModel = new PrinterConfig2(this);

      setStatusLine(0, messages.get("uploadSettingsLong"));
      setStatusLine(1, messages.get("uploadSettingsShort"));
      postStatus("Preserving Configurations:msg");

      success = updateJob.previousDataModel.downloadSections(updateJob.printer, selectedConfigs, false, true);
      updateJob.previousDataModel.getLanguageNames();

      updateJob.previousDataModel.deleteObserver(this);

      return success;
   }

   /**
    * Reads the printer's configuration settings and names with two raw control transfers into one
    * buffer, splits the buffer where the second reply starts, and parses the settings into
    * savedConfigs and the names into configNames. It then reads the power-up configuration.
    * Returns false as soon as either transfer fails, before any parsing.
    */
   private boolean uploadPreservedConfigs() {
      boolean success = false;
      byte[] initCfgV = {23};
      ByteArrayOutputStream buff = new ByteArrayOutputStream();

      setStatusLine(0, messages.get("uploadSettingsLong"));
      setStatusLine(1, messages.get("uploadSettingsShort"));
      postStatus("Preserving Configurations:msg");

      updateJob.printer.startControlCommand(this, "INITCFGN");
      if (!uploadRawSection(this, updateJob.printer, buff, "INITCFGV", initCfgV)) {
         return success;
      }
      // Byte count of the first reply; every byte after it belongs to the second reply.
      int first = buff.size();
      if (!uploadRawSection(this, updateJob.printer, buff, "INITCFGN", null)) {
         return success;
      }
      byte[] bytes = buff.toByteArray();

      // bytes.length - (bytes.length - first) equals first, so the first part is exactly the
      // settings reply. Example: replies of 120 and 128 bytes give a 120-byte settings part and a
      // 128-byte names part.
      int firstLen = (bytes.length - (bytes.length - first));
      byte[] firstBytes;
      if (firstLen > 0) {
         firstBytes = new byte[firstLen];
         System.arraycopy(bytes, 0, firstBytes, 0, firstBytes.length);
      } else {
         firstBytes = new byte[0];
      }

      int secondLen = (bytes.length - first);
      byte[] secondBytes;
      if (secondLen > 0) {
         secondBytes = new byte[secondLen];
         System.arraycopy(bytes, first, secondBytes, 0, secondBytes.length);
      } else {
         secondBytes = new byte[0];
      }

      // The settings reply is decoded with the platform default charset and parsed record by
      // record.
      ByteArrayInputStream bytesIn = new ByteArrayInputStream(firstBytes);
      InputStreamReader rdr = new InputStreamReader(bytesIn);
      readConfigEntries(rdr);
      try {
         rdr.close();
         bytesIn.close();
      } catch (IOException ex) {
      }
      splitConfigNames(secondBytes);
      powerUpConfig = PrinterConfig2.readVersion(this, updateJob.printer);
      success = true;
      return success;
   }

   /**
    * Takes eight names at a fixed stride of one eighth of the buffer, each configNameLength - 1
    * bytes long. Example: 128 bytes give a stride of 16, and with a line length of 16 the names
    * are bytes 0-14, 16-30, up to 112-126. The buffer must hold at least seven strides plus
    * configNameLength - 1 bytes, or the String constructor throws.
    */
   private void splitConfigNames(byte[] configNameBytes) {
      String name;
      int fill = 0;
      int nameLen = configNameBytes.length / 8;

      if (updateJob.newDataModel != null) {
         configNameLength = updateJob.newDataModel.getLineLength();
      } else if (updateJob.previousDataModel != null) {
         configNameLength = updateJob.previousDataModel.getLineLength();
      }

      for (int i = 1; i <= 8; i++) {
         name = new String(configNameBytes, fill, configNameLength - 1);
         configNames[i - 1] = name;
         fill += nameLen;
      }
   }

   // Reads the reply to a control command until an ACK byte arrives or no data comes for 10 seconds.
   private boolean uploadRawSection(Object owner, PrinterSession printer, OutputStream buff, String word, byte[] extra) {
      boolean wasReading = true;
      boolean hasError = false;
      int pause = 50;
      int seconds = 10;
      long lastTime = 0;
      long now;
      int total = 0;

      // Starts the command and sends the optional extra bytes, then polls in 50 ms steps.
      printer.startControlCommand(owner, word);
      if (extra != null) {
         printer.sendBytes(extra, false, owner);
      }

      lastTime = System.currentTimeMillis();
      while (wasReading) {
         // A positive count means reply data is waiting for this owner and command.
         int avail = printer.getControlStatus(owner, word);
         if (avail > 0) {
            byte[] stuff = printer.readControlData(owner, word);
            total += stuff.length;
            int ackIndex = 0;
            boolean hasAck = false;
            try {
               // Searches backwards for the last ACK byte (6). Bytes before it are kept, while the
               // ACK and anything after it are dropped and reading ends; example: a chunk 41 42 06
               // 0A writes 41 42. A chunk without an ACK is written whole and polling continues.
               for (int i = stuff.length - 1; i >= 0; i--) {
                  if (stuff[i] == 6) {
                     hasAck = true;
                     ackIndex = i;
                     break;
                  }
               }

               if (hasAck) {
                  byte[] trimmed = new byte[ackIndex];
                  for (int i = 0; i < ackIndex; i++) {
                     trimmed[i] = stuff[i];
                  }
                  buff.write(trimmed);
               } else {
                  buff.write(stuff);
               }
            } catch (IOException ex) {
               System.out.println("Error: uploadRawSection - " + ex);
               wasReading = false;
               hasError = true;
            }
            if (hasAck) {
               wasReading = false;
            }
            // The 10 second timeout is measured from the most recent chunk, not from the start, so
            // a slow but steady reply does not time out.
            lastTime = System.currentTimeMillis();
         } else {
            now = System.currentTimeMillis();
            // No data for 10 seconds ends reading with an error, and the method returns false.
            if (now - lastTime >= seconds * 1000) {
               wasReading = false;
               hasError = true;
            } else {
               PpmUtils.pause(pause);
            }
         }

         now = System.currentTimeMillis();
         if (now > lastTime + 1000) {
            now = lastTime;
         }
      }

      // The command is ended on every path, including timeouts and write errors.
      printer.endControlCommand(owner, word);
      return !hasError;
   }

   /**
    * Reads ConfigSetting records until read returns false. The object from that final read is
    * added like the others, which is why the last element is removed afterwards.
    */
   private void readConfigEntries(Reader rdr) {
      boolean hasMoreElements = true;
      ConfigSetting cs;

      while (hasMoreElements) {
         cs = new ConfigSetting();
         hasMoreElements = cs.read(rdr);
         loadedConfigs[cs.configNum] = true;
         savedConfigs.addElement(cs);
      }

      ConfigSetting last = savedConfigs.lastElement();
      savedConfigs.remove(last);
   }

   /**
    * Loads settings from updateJob.configuration unless readConfigSettings says they are already
    * loaded, and optionally migrates them into a new model built from the printer's current
    * structure, writing a report file. It then downloads the chosen sections through a
    * ConfigDownloader thread and, if needed, resets the printer for the power-up configuration.
    */
   private void loadAndDownloadSettings() throws UpdateException {
      boolean success;
      String logName = "";

      if (updateJob.useNewSettings && updateJob.configuration != null) {
         setStatusLine(0, messages.get("loadSettingsLong"));
         setStatusLine(1, messages.get("loadSettingsShort"));
         postStatus("Reading:msg");

         if (updateJob.readConfigSettings) {
            success = true;
         } else {
            // get the image to migrate from.
            if (updateJob.previousDataModel != null) {
               updateJob.previousDataModel.dispose();
               updateJob.previousDataModel = null;
            }
            updateJob.previousDataModel = new PrinterConfig2(this);
            File target = new File(updateJob.configuration);
            byte[][] sections;
            File f = null;
            // A zip archive is searched for ptrConfigs.cfg; if that fails, or the file is not a
            // zip, the path itself is read.
            if (PpmUtils.isZipFile(target)) {
               try {
                  f = PpmUtils.getFileFromZip(new ZipFile(target), "ptrConfigs.cfg");
               } catch (IOException ex) {
                  System.out.println("Error reading Zip file => " + ex.getMessage());
               }
            }

            if (f == null) {
               f = target;
            }

            // Section-based loading is tried first; when loadFile returns null, the file is read
            // through PrinterConfigIo instead.
            sections = updateJob.previousDataModel.loadFile(f);
            if (sections != null) {
               success = updateJob.previousDataModel.parseSections(sections);
            } else {
               success = PrinterConfigIo.getInstance().readConfigSynchronized(f, updateJob.previousDataModel);
            }

            // A file extracted from the zip is a temporary file and is discarded once parsed.
            if (f instanceof TempFile) {
               ((TempFile) f).setPersistent(true);
               ((TempFile) f).discard();
            }
         }

         if (updateJob.useNewSettings && updateJob.configuration != null && !success) {
            throw new UpdateException(STATUS_DETAILED_ERROR, "Problem reading configurations");
         }

         checkInterrupted();

         // Migration builds newDataModel from the printer, compares it with the loaded model and,
         // on success, merges the loaded settings into it.
         if (updateJob.useMigration) {
            if (updateJob.newDataModel != null) {
               updateJob.newDataModel.dispose();
               updateJob.newDataModel = null;
            }
            updateJob.newDataModel = new PrinterConfig2(this);

            success = updateJob.newDataModel.comparePrinter(updateJob.printer, updateJob.previousDataModel);

            checkInterrupted();

            if (success) {
               try {
                  // Write the merge report.
                  logName = updateJob.printer.getPrinterName() + "_report.txt";
                  // The report is written to the working directory under the printer name; for
                  // example, a printer named P1 yields P1_report.txt. Failing to open it aborts
                  // with STATUS_REPORT_FILE_ERROR.
                  File report = new File(logName);
                  FileOutputStream logFile = new FileOutputStream(report.getPath());

                  // Of the 17 section flags only the first six are set, so only sections 0 to 5
                  // are loaded from the printer before merging.
                  boolean[] secondMerge = new boolean[17];
                  for (int i = 0; i < 6; i++) {
                     secondMerge[i] = true;
                  }
                  updateJob.newDataModel.loadFromPrinter(updateJob.printer, secondMerge);
                  updateJob.newDataModel.mergeFrom(updateJob.previousDataModel, logFile);

                  logFile.close();
               } catch (IOException ex) {
                  throw new UpdateException(STATUS_REPORT_FILE_ERROR, "Unable to open report file " + logName);
               }
            }
         }

         // Reached only when readConfigSettings skipped loading and no model exists, so there is
         // nothing to send.
         if (updateJob.previousDataModel == null && updateJob.newDataModel == null) {
            return;
         }

         setStatusLine(0, messages.get("downloadSettingsLong"));
         setStatusLine(1, messages.get("downloadSettingsShort"));
         postStatus("Downloading:msg");

         // Eleven slots: 0 to 8 select configuration sections, 9 stays 0 and 10 is always 1.
         // Without user changes a section is sent when the loaded model uses it; with changes it
         // must also be selected in configsToDownload, and newDataModel is consulted first when
         // migration created it.
         int[] sendSettings = new int[11];
         for (int i = 0; i < 9; i++) {
            if (updateJob.configSettingsModified) {
               if (updateJob.newDataModel != null) {
                  sendSettings[i] = (updateJob.newDataModel.sectionUsed[i] && updateJob.configsToDownload[i]) ? 1 : 0;
               } else {
                  sendSettings[i] = (updateJob.previousDataModel.sectionUsed[i] && updateJob.configsToDownload[i]) ? 1 : 0;
               }
            } else {
               sendSettings[i] = (updateJob.previousDataModel.sectionUsed[i]) ? 1 : 0;
            }
         }

         // The user's power-up choice is stored in the model that will be sent.
         if (updateJob.configSettingsModified) {
            if (updateJob.newDataModel != null) {
               updateJob.newDataModel.powerUpNum = updateJob.selectedPwrUpNum;
            } else {
               updateJob.previousDataModel.powerUpNum = updateJob.selectedPwrUpNum;
            }
         }
         sendSettings[10] = 1;

         Object owner = null;
         ConfigDownloader downloader;

         if (updateJob.newDataModel != null) {
            downloader = new ConfigDownloader(updateJob.printer.getPrinterName(), updateJob.newDataModel, sendSettings, 0);
         } else {
            downloader = new ConfigDownloader(updateJob.printer.getPrinterName(), updateJob.previousDataModel, sendSettings, 0);
         }
         downloader.addObserver(this);

         checkInterrupted();

         try {
            // The downloader runs on its own thread and is polled once a second; an exception
            // while waiting ends the wait and falls through to the isFailed check.
            new Thread(downloader).start();

            // Wait until the download is complete.
            while (true) {
               if (downloader.isFinished()) {
                  break;
               }
               Thread.sleep(1000);
            }
         } catch (Exception ex) {
         }

         // On failure the detailed text goes to updateJob.detailedErrorMsg, which reportFailure
         // shows instead of the generic text. cancel is called on both paths.
         if (downloader.isFailed()) {
            String errorDetail = downloader.getErrorMessage();
            updateJob.detailedErrorMsg = downloader.getErrorDetail();
            downloader.cancel();
            throw new UpdateException(STATUS_DETAILED_ERROR, errorDetail);
         } else {
            downloader.cancel();
         }

         // A non-zero power-up number in previousDataModel triggers a reset and a wait of up to
         // the configured reboot time. The reset is sent only if listening can be enabled, but the
         // wait happens regardless.
         if (updateJob.previousDataModel.powerUpNum != 0) {
            // reset printer to set the power up config.
            if (updateJob.printer.enableListening(this)) {
               updateJob.printer.resetPrinter(false);
               updateJob.printer.releaseAfterDelay(this, 10);
            }

            waitForReboot();
         }
      }
   }

   /**
    * Sends the configurations captured before flashing, or copied from par, back to the printer.
    * Sections come from loadedConfigs, and this task itself is handed to ConfigDownloader instead
    * of a data model, so savedConfigs, loadedConfigs, configNames and powerUpConfig are the data
    * source.
    */
   private void downloadSavedConfigs() throws UpdateException {
      int i;
      int[] sendSettings;
      Object owner;
      ConfigDownloader downloader;

      setStatusLine(0, messages.get("downloadSettingsLong"));
      setStatusLine(1, messages.get("downloadSettingsShort"));
      postStatus("Downloading:msg");

      sendSettings = new int[11];
      for (i = 0; i < 9; i++) {
         sendSettings[i] = (loadedConfigs[i]) ? 1 : 0;
      }
      sendSettings[10] = 1;

      owner = null;

      downloader = new ConfigDownloader(updateJob.printer.getPrinterName(), this, sendSettings);
      downloader.addObserver(this);

      checkInterrupted();

      try {
         new Thread(downloader).start();

         // Wait until the download is complete.
         while (true) {
            if (downloader.isFinished()) {
               break;
            }
            Thread.sleep(1000);
         }
      } catch (Exception ex) {
         // Unlike loadAndDownloadSettings, an exception while waiting here aborts with
         // STATUS_DETAILED_ERROR.
         throw new UpdateException(STATUS_DETAILED_ERROR, "Problem downloading saved configurations");
      }

      if (downloader.isFailed()) {
         String errorDetail = downloader.getErrorMessage();
         updateJob.detailedErrorMsg = downloader.getErrorDetail();
         downloader.cancel();
         throw new UpdateException(STATUS_DETAILED_ERROR, errorDetail);
      } else {
         downloader.cancel();
      }

      // Same power-up handling as in loadAndDownloadSettings, but driven by the powerUpConfig
      // field.
      if (powerUpConfig != 0) {
         // reset printer to set the power up config.
         if (updateJob.printer.enableListening(this)) {
            updateJob.printer.resetPrinter(false);
            updateJob.printer.releaseAfterDelay(this, 10);
         }

         waitForReboot();
      }
   }

   /**
    * Builds a flash file from the user's files alone. The first URL is the base, the entries of
    * the others are appended to its entry list, and destinations are assigned and filtered before
    * the kept entries are merged with the base. Returns null when there are no URLs or filtering
    * left nothing, in which case downloadProgram flashes nothing.
    */
   FlashFile uploadAdditionalFlash() throws UpdateException {
      FlashFile baseFile;
      Vector<FileEntry> description;
      Vector<FileEntry> all = new Vector<FileEntry>();
      Vector<FileEntry> efcFiles;

      if (updateJob.flashUrls.length == 0) {
         return null;
      }

      baseFile = new FlashFile(updateJob.flashUrls[0]);
      description = baseFile.getEntries();

      // Get the entries from the remaining flash files
      for (int i = 1; i < updateJob.flashUrls.length; i++) {
         try {
            FlashFile rawFile = new FlashFile(updateJob.flashUrls[i]);
            all.addAll(rawFile.getEntries());
         } catch (Exception ignore) {
            // A failure opening any file after the first aborts with STATUS_OPEN_FLASH_ERROR and
            // names that URL in the message.
            throw new UpdateException(STATUS_OPEN_FLASH_ERROR, "Cannot open flash file " + updateJob.flashUrls[i]);
         }
      }

      description.addAll(all);
      allocateFlashDestinations(description.size());
      efcFiles = filterFlashFiles(description);

      // Add the files to a copy of the base flash file
      FlashFile result;
      if (efcFiles.size() > 0) {
         result = FlashFile.merge(baseFile, efcFiles, flashDestinations, true);
      } else {
         result = null;
      }

      return result;

   } // uploadAdditionalFlash

   /**
    * Returns null when no software is named, so downloadProgram takes the path without a program
    * file. For software types 3 and 4 the name is first resolved through RepositoryFinder, and a
    * miss is an error. An invalid program file also yields STATUS_SOFTWARE_FILE_ERROR.
    */
   FlashFile loadSoftwareFile() throws UpdateException {
      FlashFile programFile, result = null;
      String software = null;

      if (updateJob.software == null || updateJob.software.length() == 0) {
         return result;
      }

      if (updateJob.softwareType == 3 || updateJob.softwareType == 4) {
         software = RepositoryFinder.findSoftware(updateJob.printer, DalvivikFileDetector.resolveFile(updateJob.software), this);
         if (software == null) {
            throw new UpdateException(STATUS_SOFTWARE_FILE_ERROR, messages.get("repositoryDoesNotContainSoftware"));
         }
      }
      updateJob.getSoftwareFile(software);

      programFile = new FlashFile(updateJob.softwareFile);
      if (!programFile.isValid()) {
         throw new UpdateException(STATUS_SOFTWARE_FILE_ERROR, messages.get("invalidSoftwareFile"));
      }
      return programFile;
   }

   /**
    * Captures what must survive the flash. When flash files or configurations are to be restored,
    * it creates the archive, reads CST info, uploads writable flash files missing from the program
    * and reads the configurations into a temporary XML file. It then copies everything into the
    * archive and finishes it. With neither restore option, backupArchive is set to null and
    * nothing is saved.
    */
   void backupPrinterSettings() throws UpdateException {

      File tmp = null;
      if (updateJob.restoreFlashFiles || updateJob.restoreConfigs) {
         backupArchive = createBackupArchive();
         cstInfo = readCstInfo(updateJob.printer);
      } else {
         backupArchive = null;
         return;
      }

      // A printer that reports CST names while the fetcher found no CST stops the job, unless
      // flash files are restored as well.
      if (cstInfo != null && !cstPresent && cstInfo.length > 0 && !updateJob.restoreFlashFiles) {
         throw new UpdateException(STATUS_CST_MISMATCH, "CST file present, select Restore Flash");
      }

      // Flash uploads need listening enabled; the printer is released again before the
      // configuration reads.
      updateJob.printer.enableListening(this);
      if (updateJob.restoreFlashFiles) {
         uploadFlashInfo(backupArchive);
      }
      updateJob.printer.releaseAfterDelay(this, 0);

      // Only with ECFGDWN is a data model read (section 0 only); serializeConfig needs that model
      // to turn values into item names.
      if (updateJob.printer.hasFeature("ECFGDWN") && updateJob.restoreConfigs) {
         boolean[] downloadMode = new boolean[17];
         for (int i = 0; i < 17; i++) {
            downloadMode[i] = false;
         }
         downloadMode[0] = true;
         preserveConfigs(downloadMode);
      }

      if (updateJob.restoreConfigs) {
         if (!uploadPreservedConfigs()) {
            throw new UpdateException(STATUS_UPLOAD_CONFIGS_ERROR, "Unable to read printer configurations");
         }

         // Write out the configurations as an XML file.
         try {
            // deleteOnExit covers the case where the explicit deletes below are not reached.
            tmp = File.createTempFile("ppm", ".cfg");
            tmp.deleteOnExit();
         } catch (IOException ex) {
            if (tmp != null && tmp.length() > 0) {
               tmp.delete();
            }
            throw new UpdateException(STATUS_UPLOAD_CONFIGS_ERROR, "Cannot create temp XML configuration file");
         }

         try {
            writeConfigXml(tmp);
         } catch (IOException ex) {
            if (tmp.length() > 0) {
               tmp.delete();
            }
            throw new UpdateException(STATUS_UPLOAD_CONFIGS_ERROR, "Unable to write XML file");
         }

         // An empty XML file is not attached to the archive; the archive name is the printer key
         // plus .cfg.
         if (tmp.length() > 0) {
            backupArchive.configXmlFile = tmp;
            backupArchive.archiveName = updateJob.printerProperties.getKey() + ".cfg";
         }
      }

      try {
         // The temporary XML file is deleted once its content is in the archive.
         backupArchive.copyFilesToArchive();
         if (tmp != null && tmp.exists()) {
            tmp.delete();
         }
      } catch (IOException e) {
         if (tmp != null && tmp.length() > 0) {
            tmp.delete();
         }
         throw new UpdateException(STATUS_ARCHIVE_ERROR, "Can't copy files to printer archive");
      }

      backupArchive.finish();
   } // backupPrinterSettings

   /**
    * Writes the captured state as XML under a SavedCfgSettings root. It holds one ConfigName
    * element per name numbered from 1, a LoadedConfigs element with attributes config_0 to
    * config_8, a PowerUpCfg element, and one ConfigSetting element per saved setting. The file is
    * encoded with the platform default charset.
    */
   private void writeConfigXml(File file) throws IOException {
      Element parent = new Element("SavedCfgSettings");
      Document doc = new Document(parent);
      Element cfgSetting;
      Element root = doc.getRootElement();

      // put the new description of the config names into the XML doc.
      for (int i = 0; i < configNames.length; i++) {
         Element configElement = new Element("ConfigName");
         configElement.setAttribute("number", Integer.toString(i + 1));
         configElement.setAttribute("name", configNames[i]);
         root.addContent(configElement);
      }

      // put the load config boolean array into the XML doc.
      Element configElement = new Element("LoadedConfigs");
      for (int i = 0; i < loadedConfigs.length; i++) {
         configElement.setAttribute("config_" + Integer.toString(i), loadedConfigs[i] == true ? "true" : "false");
      }
      root.addContent(configElement);

      // store the power up config number into the XML doc.
      configElement = new Element("PowerUpCfg");
      configElement.setAttribute("number", Integer.toString(powerUpConfig));
      root.addContent(configElement);

      // get the vector of config setting objects and converted them into the XML doc.
      for (int i = 0; i < savedConfigs.size(); i++) {
         ConfigSetting myConfig = (ConfigSetting) savedConfigs.elementAt(i);

         loadedConfigs[myConfig.configNum] = true;

         cfgSetting = new Element("ConfigSetting");
         cfgSetting.setAttribute("cfgNum", Integer.toString(myConfig.configNum));
         cfgSetting.setAttribute("value", Integer.toString(myConfig.value));
         cfgSetting.setAttribute("access", Integer.toString(myConfig.access));
         cfgSetting.setAttribute("tag", myConfig.tag);
         cfgSetting.setAttribute("type", Integer.toString(myConfig.type));
         root.addContent(cfgSetting);
      }

      Writer writer = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)));
      (new XMLOutputter()).output(doc, writer);
      writer.close();
   } // writeConfigXml

   /**
    * Sends the merged flash file, waits for the reboot that follows and, on printer types up to 1,
    * checks for a table mismatch. The reboot wait and the check are skipped after a failed write,
    * because downloadFlashFile then leaves errorCode at STATUS_DETAILED_ERROR without throwing.
    */
   void downloadFlashFiles(FlashFile file) throws UpdateException {
      setStatusLine(1, messages.get("wait") + ", " + messages.get("startDownload"));
      setStatusLine(0, messages.get("wait") + ", " + messages.get("startDownload"));
      postStatus("Downloading:msg");

      try {
         // The binary file has been created, download it.
         downloadFlashFile(file);

         // After the flash files have been downloaded, the printer
         // will reboot.
         if (errorCode == STATUS_DONE) {
            // The wait throws if the port does not come back within the reboot time.
            waitForPrinterReboot(messages.get("politeWait"));

            // After printer has rebooted, check if ram-based tables
            // could be used.
            if (updateJob.printer.getPrinterType() <= 1) {
               verifyTables(file);
            }
         }
      } catch (UpdateException ex) {
         throw new UpdateException(STATUS_DETAILED_ERROR, ex.message);
      }
   }

   /**
    * Puts the printer into download mode, then streams each section in 1024-byte packets. The file
    * is read sequentially from its start and section.offset is not used, so the sections must lie
    * back to back in enumeration order. A rejected write sets errorCode, which ends the current
    * section and makes every later section send nothing; an IOException flushes the port and
    * throws.
    */
   void downloadFlashFile(FlashFile file) throws UpdateException {
      int bufferSize = 1024;
      byte data[];
      int read;
      int remain;
      int totalBytesWritten = 0;
      int total = 0;
      int percent, oldPercent;
      int sectionPercent;
      String line;
      String word;
      Object owner = null;
      Enumeration sections = file.getSections().elements();

      prepareDownloadMode();

      // Set up an input stream so we can read all the bytes in the
      // file.

      try {
         BufferedInputStream in = new BufferedInputStream(new FileInputStream(file.file));

         while (sections.hasMoreElements()) {
            checkInterrupted();
            Thread.yield();

            FlashFile.FlashFileSection section = (FlashFile.FlashFileSection) sections.nextElement();
            oldPercent = 0;
            total = 0;
            remain = section.size;
            word = section.name.trim();
            data = new byte[bufferSize];

            while (errorCode == STATUS_DONE && remain > 0) {
               // Read a packet of data from the file

               if (remain < data.length) {
                  // The last packet of a section shrinks to the remaining bytes, so no bytes of
                  // the next section are sent under this one.
                  data = new byte[remain];
               }
               remain -= data.length;

               // A short read is only logged; the full packet is still sent.
               read = in.read(data);
               if (read != data.length) {
                  System.out.println("Error while reading file");
               }

               if (updateJob.printer.writeBytesIfOwner(data, this)) {
                  // After every successful write, check how much progress
                  // has been made.

                  totalBytesWritten += data.length;
                  total += data.length;
                  // Example: a 10,000-byte file with a 4,000-byte first section, after three
                  // packets: total 3,072 gives 76% of the section and 30% overall. Status is
                  // posted only when the section percentage changes.
                  percent = totalBytesWritten * 100 / (int) file.file.length();
                  sectionPercent = total * 100 / section.size;
                  if (oldPercent != sectionPercent) {
                     // Update downloading status
                     line = " " + word + " " + sectionPercent + "%";
                     setStatusLine(0, line + "   Total completed " + percent + "%"); // complete
                     setStatusLine(1, line + "   Total " + percent + "%"); // incomplete
                     postStatus("Downloading:msg");

                     oldPercent = sectionPercent;
                  }
               } else {
                  errorCode = STATUS_DETAILED_ERROR;
               }
            }
         }
         in.close();
      } catch (IOException ex) {
         updateJob.printer.flushPort();
         errorCode = STATUS_DETAILED_ERROR;
         throw new UpdateException(STATUS_DETAILED_ERROR, "Cannot download program file");
      }

      updateJob.printer.flushPort();
   }

   /**
    * Sends the download mode command and waits until the printer is ready to receive. Printers
    * without download mode get a fixed countdown of their timeout. Others are polled by logging in
    * until a login succeeds or five minutes pass; the method returns normally in both cases.
    */
   void prepareDownloadMode() throws UpdateException {
      byte DOWNLOAD_MODE_ID = 14;

      int delay;
      long startTime;
      long checkTime;
      long elapsedMSecs;
      int remainMSecs;
      long remainSecs;
      String dots;
      int k;
      int level;

      // Get the delay setting
      level = updateJob.printer.getDelayCode();

      // Example: code 2 with a timeout of 200 seconds: (2 + 1) * 60 = 180 fits, so level becomes 3
      // and the byte sent is 65 + 3, the letter D. Codes of 9 or more are never raised, so codes 0
      // to 9 stay within A to J.
      if (level < 9) {
         if ((level + 1) * 60 <= updateJob.printer.getTimeoutSeconds()) {
            level++;
         }
      }

      updateJob.printer.sendStatus(24, "", 4);
      updateJob.printer.sendBytes(new byte[] {DOWNLOAD_MODE_ID, updateJob.printer.getModeByte(), (byte) (65 + level)}, false, this);

      updateJob.printer.setPortBusy(true);

      if (!updateJob.printerProperties.usesDownloadMode()) {
         delay = updateJob.printer.getTimeoutSeconds() * 1000;
         startTime = System.currentTimeMillis();
         remainMSecs = delay;
         remainSecs = remainMSecs / 1000;

         // Counts down the whole timeout in one-second steps, posting the remaining seconds and
         // checking for interruption each time.
         while (remainMSecs > 0) {
            PpmUtils.pause(1000);
            checkInterrupted();
            updateJob.printer.sendStatus(29, ": Starting download in " + remainSecs + " seconds", 0);
            checkTime = System.currentTimeMillis();
            elapsedMSecs = (int) (checkTime - startTime);
            remainMSecs = delay - (int) elapsedMSecs;
            remainSecs = remainMSecs / 1000;
         }
         updateJob.printer.sendStatus(29, messages.getRaw("preparingDownload"), 0);
      }

      else {
         // Allows at most five minutes for the printer to accept a login after the command.
         delay = 300000;
         startTime = System.currentTimeMillis();
         remainMSecs = delay;
         boolean readyForPassword = false;
         String password = "";
         k = 1;

         if (updateJob.printerProperties != null) {
            String temp = updateJob.printerProperties.getPassword();
            if (temp != null) {
               password = temp;
            }
         }
         updateJob.printer.sendStatus(29, ": Sending download mode command ", 0);
         PpmUtils.pause(3000);

         PrinterLogin lg = new PrinterLogin();
         // Ends when a login succeeds or the time is used up; running out of time is not treated
         // as an error here.
         while (readyForPassword == false && remainMSecs > 0) {
            PpmUtils.pause(1000);
            dots = dotsForCount(k);
            k++;
            if (k > 4) {
               k = 1;
            }

            updateJob.printer.sendStatus(29, ": Waiting for printer's response " + dots, 0);

            checkInterrupted();

            // Try to log in every third second, counted from the remaining time of the previous pass.
            remainSecs = remainMSecs / 1000;
            if (remainSecs % 3 == 0) {

               lg.setCredentials(updateJob.printerProperties.getUserName(), "guest", password);
               readyForPassword = lg.verify();

            }

            checkTime = System.currentTimeMillis();
            elapsedMSecs = (int) (checkTime - startTime);
            remainMSecs = delay - (int) elapsedMSecs;
         }
         updateJob.printer.sendStatus(29, messages.getRaw("preparingDownload"), 0);
         PpmUtils.pause(3000);
      }
   }

   /**
    * Starts a download session and resends only the section with code 71 and the section named
    * version, each read from its own offset. verifyTables uses it when the printer reports a table
    * mismatch.
    */
   void sendFlashHeaders(FlashFile file) throws UpdateException {
      if (!updateJob.printer.startDownload((JLabel) null, this)) {
         throw new UpdateException(STATUS_DETAILED_ERROR, messages.get("downloadModeError"));
      }

      try {
         RandomAccessFile raf = new RandomAccessFile(file.file, "r");
         FlashFile.FlashFileSection section = file.getSectionByCode(71);
         byte data[];

         if (section != null) {
            data = new byte[section.size];
            raf.seek(section.offset);
            raf.read(data);
            updateJob.printer.writeBytesIfOwner(data, this);
         }

         section = file.findSectionByName("version");
         if (section != null) {
            data = new byte[section.size];
            raf.seek(section.offset);
            raf.read(data);
            updateJob.printer.writeBytesIfOwner(data, this);
         }

         raf.close();
         updateJob.printer.flushPort();
      } catch (IOException ex) {
         throw new UpdateException(STATUS_DETAILED_ERROR, messages.get("downloadModeError"));
      }
   }

   /**
    * After a reboot, asks the printer to check its tables. Two placeholder entries are installed,
    * byte 0x02 is sent, and the method waits in 100 ms steps until entry 0 changes. There is no
    * timeout; only interruption ends the wait early. One more second passes before hasMismatch is
    * read.
    */
   void verifyTables(FlashFile file) throws UpdateException {
      ProfileHandler profileHandler = updateJob.printer.getProfileHandler();

      profileHandler.setActive(true);

      profileHandler.addEntry("CHECKING FOR", 0);
      profileHandler.addEntry("TABLE MISMATCH", 1);
      updateJob.printer.sendByte((byte) 0x02, this);

      while (profileHandler.getEntry(0).equals("CHECKING FOR")) {
         checkInterrupted();
         PpmUtils.pause(100);
      }
      PpmUtils.pause(1000);

      boolean mismatch = profileHandler.hasMismatch();
      profileHandler.setActive(false);

      // On a mismatch, the headers are sent again and a second reboot is awaited.
      if (mismatch) {
         sendFlashHeaders(file);
         waitForPrinterReboot(messages.get("politeWait"));
      }
   }

   void onDownloadIdle() {

   }

   /**
    * Waits up to the configured reboot seconds, polling once a second and stopping early when the
    * port is ready; throws STATUS_DETAILED_ERROR if it is still not ready. Used after a power-up
    * reset, while waitForPrinterReboot follows a flash.
    */
   void waitForReboot() throws UpdateException {
      long currentTime;
      long startTime;
      int rebootSeconds;
      String dots;
      int k;

      updateJob.printer.sendPortCommandAsync(10, false);

      currentTime = System.currentTimeMillis();
      startTime = currentTime;
      rebootSeconds = updateJob.printer.getConfig().rebootSeconds;
      k = 1;
      while (currentTime < startTime + rebootSeconds * 1000) {
         checkInterrupted();
         PpmUtils.pause(1000);
         currentTime = System.currentTimeMillis();
         dots = dotsForCount(k);
         k++;
         if (k > 4) {
            k = 1;
         }
         setStatusLine(1, messages.get("rebootPwrConfig") + " " + dots);
         postStatus("Rebooting:msg");

         if (updateJob.printer.isPortReady()) {
            break;
         }
      }
      if (!updateJob.printer.isPortReady()) {
         throw new UpdateException(STATUS_DETAILED_ERROR, messages.get("rebootError"));
      }
   }

   /**
    * Same polling as waitForReboot with its own status text, except that a printer with pointer
    * byte 52 is given at least 1200 seconds.
    */
   void waitForPrinterReboot(String politeWaitMsg) throws UpdateException {
      long currentTime;
      long startTime;
      int rebootSeconds;
      String dots;
      int k;

      updateJob.printer.sendPortCommandAsync(10, false);

      currentTime = System.currentTimeMillis();
      startTime = currentTime;
      rebootSeconds = updateJob.printer.getConfig().rebootSeconds;
      k = 1;

      if (updateJob.printer.getPointerByte() == 52 && rebootSeconds < 1200) {
         rebootSeconds = 1200; // 20 minutes at least
      }

      while (currentTime < startTime + rebootSeconds * 1000) {
         checkInterrupted();
         PpmUtils.pause(1000);
         currentTime = System.currentTimeMillis();

         dots = dotsForCount(k);
         k++;
         if (k > 4) {
            k = 1;
         }
         setStatusLine(1, messages.get("rebootDownloadShort") + " " + dots);
         postStatus("Rebooting:msg");

         if (updateJob.printer.isPortReady()) {
            break;
         }
      }

      if (!updateJob.printer.isPortReady()) {
         throw new UpdateException(STATUS_DETAILED_ERROR, messages.get("rebootError"));
      }
   }

   /**
    * Maps the cycling counter 1 to 4 to one to four dots; any other value gives one dot.
    */
   private String dotsForCount(int k) {
      String dots = "";
      switch (k) {
         case 1:
            dots = ".";
            break;
         case 2:
            dots = ". .";
            break;
         case 3:
            dots = ". . .";
            break;
         case 4:
            dots = ". . . .";
            break;
         default:
            dots = ".";
            break;
      }
      return dots;
   }

   /**
    * Fills arch.entries with the writable flash files on the printer that the new program file
    * does not contain, and downloads the data of each one into its entry. A null result for any
    * file aborts with STATUS_UPLOAD_FLASH_ERROR.
    */
   void uploadFlashInfo(BackupArchive arch) throws UpdateException {
      Vector<FileEntry> topLevel;
      Vector<String> subLevel;
      int i;
      String line;
      FileEntry fileInfo;
      byte[] data;

      checkUploadSupport(updateJob.printer);

      setStatusLine(0, messages.get("uploadFlashInfoLong"));
      setStatusLine(1, messages.get("uploadFlashInfoShort"));
      postStatus("Uploading:msg");

      // Upload the list of flash files available on the printer
      topLevel = updateJob.printer.listFlashFiles(this);
      // Get a list of files that are part of the program file
      subLevel = SoftwareInfo.readNames(updateJob.softwareFile);

      // Select the files that are on the printer, but not in the
      // program file.
      arch.entries = selectMissingFlashFiles(topLevel, subLevel);

      // Upload the data of the selected files from the printer
      for (i = 0; i < arch.entries.size(); i++) {
         fileInfo = (arch.entries.elementAt(i));
         if (!fileInfo.isReadOnly()) {
            line = messages.get("preserving") + " => " + fileInfo.getName();
            setStatusLine(0, line);
            setStatusLine(1, line);
            postStatus("Preserving:msg");

            data = updateJob.printer.downloadFile(fileInfo.getName(), this);
            if (data == null) {
               throw new UpdateException(STATUS_UPLOAD_FLASH_ERROR, "Error uploading flash file data");
            } else {
               fileInfo.setData(data);
            }
         }
      }
   }

   /**
    * FFUPLD_EXT is required. Without it, the error is STATUS_UPLOAD_NOT_SUPPORTED when the printer
    * has plain FFUPLD and STATUS_UPLOAD_ERROR when it has neither.
    */
   void checkUploadSupport(PrinterSession printer) throws UpdateException {
      if (!printer.hasFeature("FFUPLD_EXT")) {
         if (!printer.hasFeature("FFUPLD")) {
            throw new UpdateException(STATUS_UPLOAD_ERROR, "Cannot upload flash files, use flash file manager");
         }
         throw new UpdateException(STATUS_UPLOAD_NOT_SUPPORTED, "Cannot upload flash files");
      }
   }

   /**
    * Keeps, in printer order, each printer file that is not read-only and whose trimmed name is
    * not among the program file's names. The program names are compared as given, without
    * trimming. A null list on either side is an error.
    */
   Vector<FileEntry> selectMissingFlashFiles(Vector<FileEntry> topLevel, Vector<String> subLevel) throws UpdateException {
      Vector selected;
      int i, j;
      String name;
      boolean found;

      selected = new Vector<FileEntry>();
      if (topLevel == null || subLevel == null) {
         throw new UpdateException(STATUS_UPLOAD_FLASH_ERROR, "Error uploading flash files");
      }

      for (i = 0; i < topLevel.size(); i++) {
         // Select files that are on the printer, but are not currently
         // in a program file
         name = ((FileEntry) topLevel.elementAt(i)).getName().trim();
         found = false;
         for (j = 0; j < subLevel.size(); j++) {
            if (name.equals(subLevel.elementAt(j))) {
               found = true;
               break;
            }
         }

         if (found == false && !((FileEntry) topLevel.elementAt(i)).isReadOnly()) {
            selected.add(topLevel.elementAt(i));
         }
      }

      return selected;
   }

   /**
    * Stores the new archive in backupArchive as well as returning it; any creation failure becomes
    * STATUS_ARCHIVE_ERROR.
    */
   BackupArchive createBackupArchive() throws UpdateException {
      backupArchive = new BackupArchive(updateJob.backup);
      try {
         backupArchive.create();
      } catch (Exception e) {
         throw new UpdateException(STATUS_ARCHIVE_ERROR, messages.get("unableToCreateArchive"));
      }
      return backupArchive;
   }

   /**
    * Shows a dialog with the upload error and advice that depends on runStandard, and returns only
    * the short see-log message for the status line.
    */
   private String buildUploadError(boolean runStandard) {
      String errorLog, errorMsg, dialogMsg, title;
      errorLog = messages.getRaw("uploadError");
      errorMsg = messages.get("seeErrorLog");
      if (runStandard) {
         dialogMsg = errorLog + "\n" + messages.getRaw("uploadStandard");
      } else {
         dialogMsg = errorLog + "\n" + messages.getRaw("uploadNotSupported");
      }
      title = " " + messages.get("on") + " " + updateJob.printer.getPrinterName();
      Product.messageDialog.show(title, new String[] {dialogMsg}, false, true, 0);
      return errorMsg;
   }

   /**
    * Only sets the flag; the worker thread stops at its next checkInterrupted call.
    */
   public void interruptDownloadFlag() {
      updateJob.interrupted = true;
   }

   /**
    * Gathers the archived flash files when restoring, then the user's flash files when they are
    * copied or par exists. Archived entries go through addFlashFile, so a later entry with a
    * duplicate name replaces an earlier one; the user's entries are appended without that check.
    */
   Vector<FileEntry> collectFlashFiles(BackupArchive arch) throws UpdateException {
      Vector<FileEntry> all = new Vector<FileEntry>();
      int i;
      int j;
      FlashFile localFlash;
      Vector<FileEntry> entries;

      // Get the backup files
      if (arch != null && updateJob.restoreFlashFiles) {
         for (i = 0; i < arch.entries.size(); i++) {
            addFlashFile(all, (FileEntry) arch.entries.elementAt(i));
         }
      }

      // Add the flash files selected by the user
      if (!updateJob.copyAdditionalFlash && updateJob.par == null) {
         return all;
      }

      // Any user file that cannot be opened aborts with STATUS_OPEN_FLASH_ERROR.
      for (i = 0; i < updateJob.flashUrls.length; i++) {
         try {
            localFlash = new FlashFile(updateJob.flashUrls[i]);
            entries = localFlash.getEntries();
            for (j = 0; j < entries.size(); j++) {
               all.add(entries.elementAt(j));
            }
         } catch (Exception ignore) {
            throw new UpdateException(STATUS_OPEN_FLASH_ERROR, "Cannot open flash file " + updateJob.flashUrls[i]);
         }
      }

      return all;
   }

   /**
    * Replaces at most one existing entry with the same trimmed name and appends the new one at the
    * end, so a replaced file moves to the back of the list.
    */
   void addFlashFile(Vector<FileEntry> all, FileEntry sourceFile) {
      int i;
      FileEntry file;
      String name;

      name = sourceFile.getName().trim();
      for (i = 0; i < all.size(); i++) {
         file = (FileEntry) all.elementAt(i);
         if (file.getName().trim().equals(name)) {
            all.remove(file);
            break;
         }
      }

      all.add(sourceFile);
   }

   /**
    * Serializes the saved settings of one configuration as text records, or returns null when that
    * configuration was not loaded. Each record holds the configuration digit, the value, the
    * access code, the tag, a space, the type name and a space. With ECFGDWN the value goes through
    * writehex with width argument 8, and for types named .e it is replaced by the menu item name
    * when getConfigItemName finds one; without ECFGDWN the width argument is 4.
    */
   public byte[] serializeConfig(int configNum) {
      Enumeration e;
      ConfigSetting temp;
      ByteArrayOutputStream out;
      String itemName = "";

      out = new java.io.ByteArrayOutputStream();

      if (loadedConfigs[configNum] == false) {
         return null;
      }

      e = savedConfigs.elements();
      while (e.hasMoreElements()) {
         temp = (ConfigSetting) e.nextElement();
         if (temp.configNum == configNum) {
            if (updateJob.printer.hasFeature("ECFGDWN")) {

               if (PmaCfgMenu.EMPTY_NAMES[temp.type].equals(".e")) {
                  try {
                     // configNum + 0x30 is the ASCII digit, so configuration 3 is written as '3'.
                     out.write(configNum + 0x30);
                     itemName = getConfigItemName(temp);
                     if (itemName.length() == 0) {
                        PmaCfgMenu.writehex(8, temp.value, out);
                     } else {
                        out.write(itemName.getBytes()); // Insert the item name.
                     }

                     PmaCfgMenu.writehex(1, temp.access, out);
                     out.write(temp.tag.getBytes());
                     out.write(0x20);
                     out.write(PmaCfgMenu.EMPTY_NAMES[temp.type].getBytes());
                     out.write(0x20);
                  } catch (IOException ex) {
                     System.out.println("Error saving configs: " + ex);
                  }
               } else {
                  try {
                     out.write(configNum + 0x30);
                     PmaCfgMenu.writehex(8, temp.value, out);
                     PmaCfgMenu.writehex(1, temp.access, out);
                     out.write(temp.tag.getBytes());
                     out.write(0x20);
                     out.write(PmaCfgMenu.EMPTY_NAMES[temp.type].getBytes());
                     out.write(0x20);
                  } catch (IOException ex) {
                     System.out.println("Error saving configs: " + ex);
                  }
               }
            } else {
               try {
                  out.write(configNum + 0x30);
                  PmaCfgMenu.writehex(4, temp.value, out);
                  PmaCfgMenu.writehex(1, temp.access, out);
                  out.write(temp.tag.getBytes());
                  out.write(0x20);
                  out.write(PmaCfgMenu.EMPTY_NAMES[temp.type].getBytes());
                  out.write(0x20);
               } catch (IOException ex) {
                  System.out.println("Error saving configs: " + ex);
               }
            }
         }
      }
      return out.toByteArray();
   }

   /**
    * Looks up the menu for the setting's tag in previousDataModel and returns the name of the
    * child at index value, padded with commas to 16 characters; for example, a child named Normal
    * gives Normal followed by ten commas. Returns an empty string when there is no model or menu,
    * or when the value is past the last child, which makes serializeConfig fall back to the hex
    * value.
    */
   private String getConfigItemName(ConfigSetting setting) {
      String configItemName = "";
      if (updateJob.previousDataModel != null) {
         PmaCfgMenu menu = updateJob.previousDataModel.getMenu(setting.tag);
         if (menu != null && menu.children.size() > 0 && setting.value < menu.children.size()) {
            PmaCfgMenu child = (PmaCfgMenu) menu.children.elementAt(setting.value);
            if (child != null) {
               configItemName = child.pchName;
               int len = configItemName.length();
               if (len < 16) {
                  for (int i = 0; i < (16 - len); i++) {
                     configItemName += ",";
                  }
               }
            }
         }
      }
      return configItemName;
   }

   public String[] getCstInfo() {
      return cstInfo;
   }

   public boolean isCstPresent() {
      return cstPresent;
   }

   class PrinterMessageObserver extends ControlSession {
      public PrinterMessageObserver(PrinterSession printer) {
         super(printer);
      }

      @Override
      public void update(Observable osv, Object arg) {
         String text;
         SessionBase.StatusEvent event;

         if (((SessionBase.StatusEvent) arg).id != 66) {
            super.update(osv, arg);
         }
         event = (SessionBase.StatusEvent) arg;

         if (event.id != 27) {
            text = SessionBase.describeEvent(event.id, event.param);
            UpdateDownloader.this.setStatusLine(1, text);
            UpdateDownloader.this.postStatus("Printer:msg");
         }
      }
   }

   /**
    * Carries a status code and text in its own fields rather than through Exception's message, so
    * handlers read ex.code and ex.message, and getMessage returns null.
    */
   class UpdateException extends Exception {
      String message = "";
      int code = 0;

      UpdateException(int errorCode, String text) {
         code = errorCode;
         message = text;
      }
   }

   static {
      // The message bundle is loaded once per class and shared by all downloads.
      messages = new MessageBundle('e', "com.dalvivik.pma.resources.UpdateLoader");
   }
}
