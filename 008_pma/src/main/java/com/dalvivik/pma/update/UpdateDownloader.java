package com.dalvivik.pma.update;

import com.dalvivik.pma.cfg.ConfigDownloader;
import com.dalvivik.pma.cfg.ConfigFile;
import com.dalvivik.pma.cfg.PrinterConfigStore;
import com.dalvivik.pma.config.CaptureListener;
import com.dalvivik.pma.config.PrinterConnection;
import com.dalvivik.pma.config.PrinterLogin;
import com.dalvivik.pma.config.PrinterMessages;
import com.dalvivik.pma.config.PrinterTableState;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTreeConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ComponentLocator;
import com.dalvivik.pma.util.FileNames;
import com.dalvivik.pma.util.FileTypeDetector;
import com.dalvivik.pma.util.FlashArchive;
import com.dalvivik.pma.util.FlashFile;
import com.dalvivik.pma.util.FlashFileEntry;
import com.dalvivik.pma.util.HostEntry;
import com.dalvivik.pma.util.PpmUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.zip.ZipFile;

import javax.swing.JLabel;

/**
 * <p>
 * Runs an update transaction for one printer in its own thread, and is in charge of the following: <br>
 * o Backing up flash files and configurations of the printer into an archive<br>
 * o Downloading the program file, flash files and configurations to the printer<br>
 * o Interrupting the update transaction on request<br>
 * o Notify the observers about a change or activity <br>
 * 
 * @see Updateable
 */

public class UpdateDownloader extends HostEntry implements Runnable, PrinterTreeConstants, CaptureListener, Observer {
   public Updateable request;
   public PrinterDataBase printerDataBase;
   public Vector pendingFiles = new Vector();
   public FlashArchive archive = null;
   // status codes that determine how to show the corresponding download error
   
   private static final int STATE_DONE = 0;
   private static final int STATE_CANNOT_ACCESS = 1;
   private static final int STATE_CANNOT_CONNECT = 2;
   private static final int STATE_WRONG_PASSWORD = 3;
   private static final int STATE_UPLOAD_CONFIGS_ERROR = 4;
   private static final int STATE_USE_FLASH_MANAGER = 5;
   private static final int STATE_CANNOT_UPLOAD_FLASH = 6;
   private static final int STATE_FLASH_DATA_ERROR = 7;
   private static final int STATE_GENERAL_FAILURE = 8;
   private static final int STATE_UNUSED_9 = 9;
   private static final int STATE_SOFTWARE_FILE_ERROR = 10;
   private static final int STATE_ARCHIVE_ERROR = 11;
   private static final int STATE_FLASH_OPEN_ERROR = 12;
   private static final int STATE_INTERRUPTED = 13;
   private static final int STATE_REPORT_ERROR = 14;

   private int status = STATE_DONE;
   private Observer observer;
   
   public static ComponentLocator locator = new ComponentLocator('e', "com.dalvivik.pma.resources.UpdateLoader");
   
   public UpdateDownloader(Updateable request, PrinterDataBase pdb, Observer observer) {
      this.request = request;
      this.printerDataBase = pdb;
      this.observer = observer;
      return;
   }
   
   /**
    * Broadcasts status to observers.
    * @param  address    a description of the status broadcast
    */
   void notifyStatus(String address) {
      this.setAddress(address);
      setChanged();
      notifyObservers();
      return;
   }
   
   /**
    * Gets the status of the current activity.  Operates synchronized to provide thread safety.
    * @param  o   the object source 
    * @return     a description of the status 
    */
   private synchronized String statusTextOf(Observable o) {
     
      String address = "";

      if (o instanceof PrinterConfigStore) {
         PrinterConfigStore pcStore = (PrinterConfigStore) o;
         reportConfigDataModel(pcStore);
         address = pcStore.getAddress();
      } else if (o instanceof ConfigDownloader) {
         ConfigDownloader pcDownloader = (ConfigDownloader) o;
         reportConfigTask(pcDownloader);
         address = pcDownloader.getAddress();
      }

      return address;
   }
   
   /**
    * Copies the status texts of a config store component.
    * @param  printerConfigStore     the printer configuration data model
    */
   private void reportConfigDataModel(PrinterConfigStore printerConfigStore) {
      if (printerConfigStore.getAddress().endsWith("cmd"))
         setTitle(printerConfigStore.getTitle());

      // If the address ended with "both" and the title equals "received", the text is combined.
      if (printerConfigStore.getAddress().endsWith("both") && printerConfigStore.getTitle().equals("received")) {
         switch (printerConfigStore.migrationMode) {
            case 0:
               setText(1, locator.getString("uploadConfigsShort") + " " + " => " + printerConfigStore.getText(1));
               break;
            case 1:
               setText(1, locator.getString("uploadLangShort") + " " + " => " + printerConfigStore.getText(1));
               break;
            case 2:
               setText(1, locator.getString("verifyLangs") + " " + " => " + printerConfigStore.getText(1));
               break;
            case 3:
               setText(1, locator.getString("comparingStructuresShort") + " " + " => " + printerConfigStore.getText(1));
               break;
         }
         setText(0, printerConfigStore.getText(0));
      } else {
         setText(0, printerConfigStore.getText(0));
         setText(1, printerConfigStore.getText(1));
      }
      
      return;
   }

   /**
    * Sends a status report for config download tasks.
    * @param   printerConfigDownloaderTask     the printer configuration download task
    */
   private void reportConfigTask(ConfigDownloader printerConfigDownloaderTask) {
      setText(0, printerConfigDownloaderTask.getText(0));
      setText(1, printerConfigDownloaderTask.getText(1));
      if (printerConfigDownloaderTask.getAddress().endsWith("cmd"))
         setTitle(printerConfigDownloaderTask.getTitle());

      return;
   }
   
   /**
    * Indicates a status update has occurred to observers and notify observers.
    * @param o      the object
    * @param arg    the argument
    */
   public void update(Observable o, Object arg) {

      notifyStatus(statusTextOf(o));
      return;
   }
   
   /**
    * Shows a description of the download error.
    * @param request      the update request object
    * @param error        a description of the error
    * @param decodable    true, if the location of the recovery file should be shown
    */
   public void notifyDownloadError(Updateable request, String error, boolean decodable) {
      String printerId = request.printer.getName();
      // The recovery path is shown only when something was preserved into an archive, which
      // exists only if backupToArchive ran.
      if (decodable && this.archive != null && (request.restoreConfigs || request.restoreFlashFiles)) {
         String[] errorMsg = new String[3];
         errorMsg[0] = "\nPrinter Download Error: " + error;
         errorMsg[1] = "To restore the original printer configurations and flashfiles";
         errorMsg[2] = "use the recovery file located at " + this.archive.archiveFile.getAbsolutePath();
         ProductFrame.instance.showStatusMessage(printerId, errorMsg, false, true, 0);
      } else
         ProductFrame.instance.showStatusMessage(printerId, new String[]{error}, false, true, 0);

      return;
   }
   
   /**
    * Reports the final status and shows the download error, if any.
    * @param request      the update request object
    * @param reason       a description of the error
    */
   void reportFailure(Updateable request, String reason) {
      boolean restorePossible = false;
      String text = locator.getString("fail") + ", ";
      switch (status) {
      case STATE_DONE:
         reason = locator.getString("done");
         break;
      case STATE_CANNOT_ACCESS:
         reason = text + locator.getString("cannotAccess");
         break;
      case STATE_CANNOT_CONNECT:
         reason = text + locator.getString("cannotConnect");
         break;
      case STATE_WRONG_PASSWORD:
         reason = text + locator.getMessage("wrongPassword");
         break;
      case STATE_UPLOAD_CONFIGS_ERROR:
         reason = text + locator.getString("uploadConfigsError");
         break;
      case STATE_USE_FLASH_MANAGER:
         reason = text + showUploadError(true);
         break;
      case STATE_CANNOT_UPLOAD_FLASH:
         reason = text + showUploadError(false);
         break;
      case STATE_FLASH_DATA_ERROR:
         reason = text + locator.getString("uploadFlashError");
         break;
      case STATE_GENERAL_FAILURE:
         // Only a general failure offers the recovery file, and its reason stays the message
         // passed in rather than a localized text.
         restorePossible = true;
         break;
      case STATE_SOFTWARE_FILE_ERROR:
         reason = text + locator.getString("softwareFileError");
         break;
      }

      // A successful run still updates the status lines with "done" but shows no error dialog.
      if (this.status != STATE_DONE)
         notifyDownloadError(request, reason, restorePossible);

      setText(1, reason);
      setText(0, reason);
      notifyStatus("Status:msg");
      return;
   }
   
   /**
    * Runs the update and shows any errors if they occurred.
    */
   public void run() {
      String thisThreadName = "";
      String error = "";
      thisThreadName = Thread.currentThread().getName();
      Thread.currentThread().setName("UpdateDownloader_" + request.index);
      // look up the printer in the database
      request.printer = printerDataBase.attachPrinter(request.printerProperties.getKey());

      // If the printer is not found in the database nothing is reported and only the thread name
      // is restored.
      if (request.printer != null) { // ====> CONNECTED
         request.printer.setProperties(request.printerProperties);
         
         // An exclusive-access request that cannot acquire the printer ends the update before any
         // connection is made.
         if (request.requestExclusiveAccess && !request.printer.acquire(this))
            status = STATE_CANNOT_ACCESS;
         else {
            PrinterMessageForwarder pmForwarder = new PrinterMessageForwarder(this, request.printer);
            if (pmForwarder.connect()) {
               
               if (!request.printer.checkPassword()) // wrong password
                  status = STATE_WRONG_PASSWORD;
               else { // PROCEED WITH DOWNLOAD 
                  try {
                     downloadAll();
                  } catch (DownloadException e) {
                     error = e.message;
                     status = e.code;
                     // The printer operation is reset here and again after disconnect, so it is
                     // cleared whether or not downloadAll failed.
                     request.printer.setOperation((Object) this, 0);
                  }
               }
               

               
               pmForwarder.disconnect();

            } else
               status = STATE_CANNOT_CONNECT;
            
            request.printer.setOperation((Object) this, 0);
         }
         
         // The archive is discarded only on full success; after a failure it is kept so the
         // recovery file path shown by notifyDownloadError still exists.
         if (this.archive != null && this.status == STATE_DONE) {
            // the update succeeded, so the archive is no longer needed.
            this.archive.discard();
         }
         
         reportFailure(request, error);
      }

      Thread.currentThread().setName(thisThreadName);
      return;
   }
   
   /**
    * Checks if the user interrupted the download, so that it can stop
    * at the earliest opportunity.
    * 
    * @exception   DownloadException if interruption was initiated.
    * @see         Updateable
    */
   void checkInterrupted() throws DownloadException {
      if (request.interrupted)
         throw new DownloadException(this, STATE_INTERRUPTED, "Interrupted by operator");

      return;
   }
   
   /**
    * Downloads the program file, the flash files and the configurations to the printer.
    *  
    * @exception  DownloadException if a step of the update failed
    * @see        FlashFile
    * 
    */
   private void downloadAll() throws DownloadException {
      FlashFile printerFile = null;
      try {
      	
         // Backup happens only on the program-file path and before merging, so preserved flash
         // files are taken from the printer before they are overwritten.
         if (request.downloadProgramFile && (printerFile = prepareSoftwareFile()) != null) {
            if (request.saveBackup || request.restoreConfigs || request.restoreFlashFiles)
               // (it is possible that the user has not modified selection for preserve)
               backupToArchive();

            checkInterrupted();
            // Preserved entries go in before additional ones, and addFlashFile replaces entries by
            // name, so an additional flash file wins over a preserved file with the same name.
            printerFile = FlashFile.merge(printerFile, collectFlashFiles(archive));

            if (printerFile == null) {
               throw new DownloadException(this, 8, "Cannot add flash files to program file");
            }
            checkInterrupted();
         } else {
            // Without a program file, only the additional flash files are sent, and only when
            // copying them was requested.
            if (request.copyAdditionalFlash)
               printerFile = buildAdditionalFlashFile();
            checkInterrupted();
         }
         
         if (printerFile != null) {
            request.printer.acquire(this);
            sendFlashProgram(printerFile);
            request.printer.setOperation((Object) this, 0);
         }

         // Configs are skipped once any flash step has left a non-DONE status.
         if ((this.status == STATE_DONE) && ((request.downloadProgramFile && request.restoreConfigs) ||
             (request.useNewSettings && (request.configuration != null)))) {
            request.printer.setOperation((Object) this, 0);
            downloadConfigs();
         }

         if (request.newDataModel != null) {
            request.newDataModel.dispose();
            request.newDataModel = null;
         }
         if (request.previousDataModel != null) {
            request.previousDataModel.dispose();
            request.previousDataModel = null;
         }
         
         request.readConfigSettings = false;

      } finally {
         if (printerFile != null)
            printerFile.release();
      }
      
      return;
   }
   
   /**
    * Uploads the printer configurations into a new data model.
    * @param    booleans   flags of the configuration sections to upload
    * @return              true, if the upload succeeded
    */
   private boolean preserveSettings(boolean[] booleans) {
      boolean success = false;

      if (request.previousDataModel != null) {
         request.previousDataModel.dispose();
         request.previousDataModel = null;
      }

      request.previousDataModel = new PrinterConfigStore(this);
      setText(0, locator.getString("uploadSettingsLong"));
      setText(1, locator.getString("uploadSettingsShort"));
      notifyStatus("Perserving Settings:msg");
      success = request.previousDataModel.download(request.printer, booleans, false, true);
      request.previousDataModel.loadLanguageNames();
      
      // stop observing the data model
      request.previousDataModel.deleteObserver(this);

      return success;
   }
   
   /**
    * Downloads printer configuration settings, and reboots the printer if necessary.
    *
    * @exception  DownloadException if the settings could not be read, compared or downloaded
    */
   private void downloadConfigs() throws DownloadException {
      boolean readSettings = false;
      String reportFile = "";
      FileOutputStream reportStream = null;

      if (request.useNewSettings && (request.configuration != null)) {
         setText(0, locator.getString("loadSettingsLong"));
         setText(1, locator.getString("loadSettingsShort"));
         notifyStatus("Reading:msg");
         // readConfigSettings set means the settings were already loaded into previousDataModel,
         // so reading is skipped and treated as successful; it is cleared at the end of
         // downloadAll.
         if (!request.readConfigSettings) {
            if (request.previousDataModel != null) {
               request.previousDataModel.dispose();
               request.previousDataModel = null;
            }
            request.previousDataModel = new PrinterConfigStore(this);
            File cfgFile = new File(request.configuration);
            
            File file = null;
            byte[][] lines = null;
            if (PpmUtils.isZipFile(cfgFile)) {
               // try to extract contents from a genuine zip file
               try {
                  ZipFile zipFile = new ZipFile(cfgFile);
                  file = PpmUtils.getFileFromZip(zipFile, "ptrConfigs.cfg");

               } catch (IOException ex) {
                  System.out.println("Error reading Zip file => " + ex.getMessage());
               }
            }
            
            // if the file was not a zip file
            // or there was a problem extracting the cfg file from the zip contents,
            // try reading it as a flat file
            
            if (file == null)
               file = cfgFile;

            // Sectioned content is parsed directly; when readSectionsFrom returns null the file is
            // handed to ConfigFile instead.
            lines = request.previousDataModel.readSectionsFrom(file);
            if (lines != null)
               readSettings = request.previousDataModel.parseSections(lines);
            else
               readSettings = ConfigFile.getInstance().load(file, request.previousDataModel);
         } else {
            readSettings = true;
         }
      }
      
      if (request.useNewSettings && (request.configuration != null)) {
         if (!readSettings) {
            throw new DownloadException(this, 8, "Problem reading configurations");
         }
      }
      
      checkInterrupted();

      if (request.useMigration) {
         if (request.newDataModel != null) {
            request.newDataModel.dispose();
            request.newDataModel = null;
         }
         request.newDataModel = new PrinterConfigStore(this);
         boolean comparedMenus = request.newDataModel.checkNewMenus(request.printer, request.previousDataModel);
         checkInterrupted();
         
         // The report file is written to the working directory and named after the printer, so a
         // second update of the same printer overwrites it.
         if (comparedMenus) {
             try {
               reportFile = request.printer.getName() + "_report.txt";
               File fReportFile = new File(reportFile);
               reportStream = new FileOutputStream(fReportFile.getPath());
               // Only the first 6 of the 14 section flags are set, matching the sections backed up
               // in backupToArchive.
               boolean[] _fields = new boolean[14];
               for (int i = 0; i < 6; i++)
                  _fields[i] = true;

               request.newDataModel.downloadSections(request.printer, _fields);
               request.newDataModel.mergeFrom(request.previousDataModel, reportStream);
               reportStream.close();
            } catch (IOException ex) {
               throw new DownloadException(this, STATE_REPORT_ERROR, "Unable to open report file " + reportFile);
            }
         }
      }

      if (request.previousDataModel != null || request.newDataModel != null) {
         setText(0, locator.getString("downloadSettingsLong"));
         setText(1, locator.getString("downloadSettingsShort"));
         notifyStatus("Downloading:msg");
         int[] index = new int[11];
         // Only the first 9 section flags are filled from the request; index[9] stays 0 and
         // index[10] is always set to 1 below.
         for (int ii = 0; ii < 9; ii++) {
            if (request.configSettingsModified) {
               // Only load the requested files that exist in new data model
               if (request.newDataModel != null)
                  index[ii] = (request.newDataModel.configPresent[ii] && request.configsToDownload[ii])? 1 : 0;
               else
                  index[ii] = (request.previousDataModel.configPresent[ii] && request.configsToDownload[ii])? 1 : 0;
            } else {// Load everything existing in previous data model
               index[ii] = (request.previousDataModel.configPresent[ii])? 1 : 0;
            }
         }
         if (request.configSettingsModified) {
            // might have changed power-up configuration
            if (request.newDataModel != null)
               request.newDataModel.powerUpConfig = request.selectedPwrUpNum;
            else
               request.previousDataModel.powerUpConfig = request.selectedPwrUpNum;
         }

         index[10] = 1;
         ConfigDownloader downloader = null;
         if (request.newDataModel != null)
            downloader = new ConfigDownloader(request.printer.getName(), request.newDataModel, index, 0);
         else			
            downloader = new ConfigDownloader(request.printer.getName(), request.previousDataModel, index, 0);

         downloader.addObserver(this); 
         checkInterrupted();
         
         // The config download runs on its own thread and is polled once a second; interruption is
         // not checked while polling, so it always runs to completion.
         try {
         	new Thread(downloader).start();
         	while (!downloader.isFinished())
         		Thread.sleep(1000);
         } catch (Exception ex) {
         	throw new DownloadException(this, STATE_GENERAL_FAILURE, "Problem downloading saved configurations");
         }
         
         // The powerUpConfig of the downloaded data model is checked: newDataModel when present,
         // otherwise previousDataModel.
         if (((request.newDataModel != null) ? request.newDataModel : request.previousDataModel).powerUpConfig != 0) { //power-up configuration requested
            if (request.printer.acquire(this)) {
               request.printer.reboot(this);
               request.printer.setOperation((Object)this, 10);
            }
            
            waitForReboot();
         }
      }
          
      return;
   }
   
   /**
    * Combines the additional flash files into one flash file.
    * @return   the combined flash file, or null if there are no flash files
    * @see      FlashFile
    */
   FlashFile buildAdditionalFlashFile() throws DownloadException {
      // no flash files selected to copy
      if (request.flashUrls.length == 0)
         return null;
      
      FlashFile baseFlashFile = new FlashFile(request.flashUrls[0]);
      Vector fileList = new Vector();

      // The first URL is the base file, and entries from the rest are merged into it; a failure
      // opening the first URL is not wrapped in a DownloadException.
      for (int ii = 1; ii < request.flashUrls.length; ii++) {
         try {
            FlashFile flashFile = new FlashFile(request.flashUrls[ii]);
            fileList.addAll(flashFile.getEntries());
         } catch (Exception ex) {
            throw new DownloadException(this, STATE_FLASH_OPEN_ERROR, "Cannot open flash file "
                                        + request.flashUrls[ii]);
         }
      }
      
      return FlashFile.merge(baseFlashFile, fileList);
   }
   
   /**
    * Loads the software file of the update.
    * @return  the newly loaded flash file, or null if no software is given
    * @see ComponentLocator
    * @see FlashUpdateWizard
    * @see FlashFile
    */
   FlashFile prepareSoftwareFile() throws DownloadException {
      FlashFile softwareFile = null;
      String softwareType = null;

      if (request.software != null && request.software.length() != 0) {
         // Software types 3 and 4 are looked up in a repository first; a null result means no
         // matching software was found.
         if ((request.softwareType == 3) || (request.softwareType == 4)) {
            softwareType = FlashUpdateWizard.locateSoftware(request.printer, FileTypeDetector.toUrl(request.software), this);
            if (softwareType == null) {
               throw new DownloadException(this, STATE_SOFTWARE_FILE_ERROR, 
                                           locator.getString("repositoryDoesNotContainSoftware"));
            }
         }
         request.getSoftwareFile(softwareType);
         softwareFile = new FlashFile(request.softwareFile);
         if (!softwareFile.isValid()) {
            // invalid file
            throw new DownloadException(this, STATE_SOFTWARE_FILE_ERROR, 
                                        locator.getString("invalidSoftwareFile"));
         }
      }
      
      return softwareFile;
   }
   
   /**
    * Backs up the flash files and configurations to be preserved into the archive.
    * @exception DownloadException if the backup failed
    * @see       FlashArchive
    * @see       FlashFile
    * @see       FlashFileEntry
    * 
    */
   void backupToArchive() throws DownloadException {
         
		this.archive = createArchive();
		File xmlFile = null;
		boolean preserveSettings;
   	
		// Flash files are uploaded before configurations, and the printer operation is reset
		// between the two steps.
		if (request.restoreFlashFiles)
			uploadFlashFiles(this.archive);
      
		request.printer.setOperation((Object) this, 0);
   	
		if (request.restoreConfigs) {
			// Specify which configuration files to upload...
			boolean[] samples = new boolean[14];
			for (int ii = 0; ii < 6; ii++)
				samples[ii] = true;
         
			preserveSettings = preserveSettings(samples);
			if (!preserveSettings) {
				throw new DownloadException(this, this.STATE_UPLOAD_CONFIGS_ERROR, "Unable to upload configuration settings");
			}
         
			setText(0, "");
			setText(1, "");
			notifyStatus("Saving Settings:msg");
         
			try {
				// The temporary config file is deleted once it has been copied into the archive,
				// and deleteOnExit also covers failed runs.
				xmlFile = File.createTempFile("ppm", ".cfg");
				xmlFile.deleteOnExit();
			} catch (IOException ex) {
				if (xmlFile != null && xmlFile.length() > 0)
					xmlFile.delete();
				
				throw new DownloadException(this, this.STATE_UPLOAD_CONFIGS_ERROR, "Cannot create temp XML configuration file");
			}
         
			try {
				request.previousDataModel.saveToFile(xmlFile);
			} catch (IOException ex) {
				if (xmlFile.length() > 0)
					xmlFile.delete();

				throw new DownloadException(this, this.STATE_UPLOAD_CONFIGS_ERROR, "Unable to write XML file");
			}
         
			// An empty saved config is not put into the archive.
			if (xmlFile.length() > 0) {
				this.archive.configFile = xmlFile;
				this.archive.configFileName = request.printerProperties.getKey() + ".cfg";
			}
		}

                
		// copy the files into the archive
		try {
			this.archive.copyFiles();
			if (xmlFile != null)
				xmlFile.delete();
		} catch (IOException ex) {
			if (xmlFile != null && xmlFile.length() > 0)
				xmlFile.delete();
			
			throw new DownloadException(this, this.STATE_ARCHIVE_ERROR, "Can't copy files to printer archive");
		}
   	
		// and now build the archive
		this.archive.build();
   	
		return;
   }
   
   /**
    * Sends the flash file to the printer.
    * @param     printerFile         the flash file to the printer
    * @exception DownloadException   if the download failed
    */
   void sendFlashProgram(FlashFile printerFile) throws DownloadException {
      String str = locator.getString("wait") + ", " + locator.getString("startDownload");
      setText(1, str);
      setText(0, str);
      notifyStatus("Downloading:msg");
      
      try {
      	sendProgramData(printerFile);
      	if (this.status == STATE_DONE) {
				waitForRebootWithMessage(this.locator.getString("politeWait"));
				if (request.printer.getTableCount() <= 1)
					checkTableMismatch(printerFile);
      	}
      	
      } catch (DownloadException ex) {
      	throw new DownloadException(this, STATE_GENERAL_FAILURE, ex.message);
      }

		return;
   }
   
   /**
    * Sends the flash file data to the printer.
    * @param    printerFile         the flash file to the printer
    * @exception DownloadException  if an IOException occurs while downloading
    */
   void sendProgramData(FlashFile printerFile) throws DownloadException {
      byte[] data;
      Enumeration objs;
      int totalBytesRead = 0;
      int section_totalBytesRead;
      int lastPercent;
      int percentSectionDone;
      int totalPercent;
      String cmd;
      BufferedInputStream bis = null;
      FlashFile.FlashFileSection pffSection = null;
      
      // update total percent complete, and percent complete of the current section.

      objs = printerFile.getSections().elements();

      waitForDownloadStart();

      try {
         // open file
         bis = new BufferedInputStream(new FileInputStream(printerFile.file));

         while (objs.hasMoreElements()) {
            checkInterrupted();
            Thread.yield();
            pffSection = (FlashFile.FlashFileSection) objs.nextElement();
            section_totalBytesRead = 0;
            lastPercent = 0;
            int bytesLeftToRead = pffSection.length;
            int maxBytes = 1024;
            String sectionName = pffSection.name;
            sectionName = sectionName.trim();
            data = new byte[maxBytes];

            // read until no more bytes to read
            while (status == STATE_DONE && bytesLeftToRead > 0) {
               
               // The last chunk of a section is sized to exactly the bytes left, so a section is
               // never read past its length. Example: a 2500-byte section is sent as 1024, 1024
               // and 452 bytes.
               if (bytesLeftToRead < data.length)
                  data = new byte[bytesLeftToRead];
               
               bytesLeftToRead -= data.length;
   
               // A short read is only logged; the buffer is still sent in full, so any unread tail
               // of data holds bytes left from the previous chunk.
               if (bis.read(data) != data.length) {
                  System.out.println("Error while reading file");
               }
               
               if (request.printer.sendData(data, this)) {
                  totalBytesRead += data.length;
                  section_totalBytesRead += data.length;
                  // Progress is computed in int: totalBytesRead * 100 overflows once more than
                  // about 21 MB have been sent, so this percentage is only meaningful for files
                  // below that size. Example: 3000 of 12000 bytes gives 25.
                  totalPercent = (totalBytesRead * 100) / (int) printerFile.file.length();
                  percentSectionDone = (section_totalBytesRead * 100) / pffSection.length;
               
                  if (lastPercent != percentSectionDone) { 
                     lastPercent = percentSectionDone;
                     cmd = " " + sectionName + " " + percentSectionDone + "%";          
                     setText(0, cmd + "   Total completed " + totalPercent + "%");
                     setText(1, cmd + "   Total " + totalPercent + "%");
                     notifyStatus("Downloading:msg");
                  }
               } else {
                  status = STATE_GENERAL_FAILURE;
               }
            }
         }
         
         bis.close();

      } catch (IOException ex) {
         request.printer.finishTransfer();
         status = STATE_GENERAL_FAILURE;
         throw new DownloadException(this, STATE_GENERAL_FAILURE, "Cannot download program file");
      }
   
      request.printer.finishTransfer();
      return;
   }

   /**
    * Tells the printer to prepare for the download and waits for the
    * printer's download delay to pass.
    * @throws DownloadException if the download was interrupted.
    */
  void waitForDownloadStart() throws DownloadException {

		int programType = request.printer.getProgramType();
		
		// The program type is raised by one when the printer's download delay reaches 60 seconds
		// times (type + 1). Example: type 2 with a delay of 180 seconds becomes 3, so the command
		// byte is 65 + 3. Types of 9 and above are never raised.
		if (programType < 9)
			if ((60 * (programType + 1)) <= request.printer.getDownloadDelay())
				programType++;
   	
		request.printer.sendCommand(new byte[]{14,
                                         request.printer.getAddressByte(),
                                         (byte) (65 + programType)},
                                         false,
                                         this);
   
		request.printer.setDownloading(true);
   	
		int waitTime = request.printer.getDownloadDelay() * 1000;
		long startTime = System.currentTimeMillis();
		int time_left = waitTime;
		int secondsLeft = time_left / 1000;

		// The operator can abort during the delay because each one-second step checks for
		// interruption.
		while (time_left > 0) {
			PpmUtils.pause(1000);	// sleep for a second
			checkInterrupted();
			request.printer.postMessage(29, ": Starting download in " + secondsLeft + " seconds", 0);

			// Remaining time is recomputed from the wall clock, so the countdown stays accurate
			// even when a pause or message post takes longer than one second.
			time_left = waitTime - (int) (System.currentTimeMillis() - startTime);
			secondsLeft = time_left / 1000;
		}
   }
   
  /** 
   * Puts the printer into download mode and sends the 'G' and version sections
   * of the flash file.
   * 
   * @param  printerFile   The flash file being sent.
   * @exception DownloadException  If an error occurs
   */
   void sendInDownloadMode(FlashFile printerFile) throws DownloadException {

      if (!request.printer.enterDownloadMode((JLabel) null, (Object) this))
         throw new DownloadException(this, STATE_GENERAL_FAILURE, locator.getString("downloadModeError"));

      try {
         byte[] data;
         RandomAccessFile raf = new RandomAccessFile(printerFile.file, "r");
         FlashFile.FlashFileSection pffSection = printerFile.findSectionByType(71);

         if (pffSection != null) {
            data = new byte[pffSection.length];
            raf.seek(pffSection.offset);
            raf.read(data);

           request.printer.sendData(data, this);
         }

         pffSection = printerFile.findSectionByName("version");
         if (pffSection != null) {
            data = new byte[pffSection.length];
            raf.seek(pffSection.offset);
            raf.read(data);
            request.printer.sendData(data, this);
         }
         raf.close();
         request.printer.finishTransfer();
      } catch (IOException ex) {
         throw new DownloadException(this, STATE_GENERAL_FAILURE, locator.getString("downloadModeError"));
      }

      return;
   }

   /**
    * Checks the printer's display for a table mismatch.  If one has occurred, the
    * printer is put into download mode again and the program data is resent.
    * @param printerFile   the flash file being sent
    * @see   PrinterTableState
    */
   void checkTableMismatch(FlashFile printerFile) throws DownloadException {
           
      PrinterTableState printerTable = request.printer.getTableState();
		printerTable.setMonitoring(true);
		
		// watch the display lines...
		printerTable.setExpectedLine("CHECKING FOR", 0);
		printerTable.setExpectedLine("TABLE MISMATCH", 1);
   	
		// Initialize.
		request.printer.sendByte((byte) 2, this);

		// wait for table mismatch to be checked
		while (printerTable.getLine(0).equals("CHECKING FOR"))
			PpmUtils.pause(100);

		PpmUtils.pause(1000);

		boolean mismatch = printerTable.isExpectedLineFound();
		printerTable.setMonitoring(false);
		// On a mismatch only the type-71 section and the "version" section are resent in download
		// mode, not the whole program file.
		if (mismatch) { // Table mismatch
			// go back into download mode
			sendInDownloadMode(printerFile);
			waitForRebootWithMessage(locator.getString("politeWait"));
		}
   }
   
   /**
    * Does nothing.
    */
   void noop() {
      return;
   }
   
   /**
    * Waits for the rebooting requested for power-up configs to occur.
    * @throws   DownloadException if printer does not reboot
    */
   void waitForReboot() throws DownloadException {

      int parama = 10;
      request.printer.prepareReconnect(parama, false);

      long currentTimeSeconds, finalTimeSeconds;
      // Unlike waitForRebootWithMessage, this uses the timeout as configured, with no minimum for
      // any model.
      int defaultWaitTime = request.printer.getTimeouts().rebootTimeout;
      currentTimeSeconds = System.currentTimeMillis();
      finalTimeSeconds = currentTimeSeconds + (defaultWaitTime * 1000);
      
      while ((currentTimeSeconds < finalTimeSeconds)) {
         checkInterrupted();
         PpmUtils.pause(1000);
         currentTimeSeconds = System.currentTimeMillis();
         setText(1, locator.getString("rebootPwrConfig"));
         notifyStatus("Rebooting:msg");

         if (request.printer.isReady()) {
            break;
         }
      }

      if (!request.printer.isReady())
         throw new DownloadException(this, STATE_GENERAL_FAILURE, locator.getString("rebootError"));

      return;
   }

   /**
    * Waits for the system to finish rebooting.
    * @param polite the message to be shown in front of the remaining time
    * @throws  DownloadException if the printer didn't reboot in a reasonable amount 
    * of time.
    * @see     ComponentLocator
    */
   void waitForRebootWithMessage(String polite) throws DownloadException {

      int parama = 10;
      request.printer.prepareReconnect(parama, false);

      long currentTimeSeconds, finalTimeSeconds;
      int defaultWaitTime = request.printer.getTimeouts().rebootTimeout;
      
      currentTimeSeconds = System.currentTimeMillis();

      // Model 52 is given at least 20 minutes (1200 seconds) to reboot, whatever the configured
      // reboot timeout.
      if (request.printer.getModel() == 52)
      	if (defaultWaitTime < 60 * 20)
      		defaultWaitTime = 60 * 20;
      	
      // defaultWaitTime * 1000 is evaluated in int before widening to long, so timeouts above
      // about 24 days would overflow.
      finalTimeSeconds = currentTimeSeconds + (defaultWaitTime * 1000);
   	
      // Ready for activity...
      while ((currentTimeSeconds < finalTimeSeconds)) {
      	checkInterrupted();
      	PpmUtils.pause(1000);	// sleep 1 second.
      	currentTimeSeconds = System.currentTimeMillis();
      	
      	// Show progress to the user.
      	setText(0, polite + ", " + locator.getString("rebootDownloadLong") + " " + (finalTimeSeconds - currentTimeSeconds) / 1000 + " seconds.");
      	setText(1, locator.getString("rebootDownloadShort") + " " + (finalTimeSeconds - currentTimeSeconds) / 1000 + " sec.");
      	notifyStatus("Rebooting:msg");
      	
      	if (request.printer.isReady())
      		break;
      }

		// Readiness is checked once more after the loop, so a printer that becomes ready on the
		// final pass still counts as rebooted.
		if (!request.printer.isReady())
			throw new DownloadException(this, STATE_GENERAL_FAILURE, locator.getString("rebootError"));

      return;
   }

   
   /**
    * Uploads the flash files to be preserved from the printer.
    *
    * @param     archive  the archive that receives the files.
    * @exception DownloadException if the upload failed
    * @see       DownloadException
    */
   void uploadFlashFiles(FlashArchive archive) throws DownloadException {

      // Find out if FFUPLD command is supported
      checkFlashUploadSupport(request.printer);
      setText(0, locator.getString("uploadFlashInfoLong"));
      setText(1, locator.getString("uploadFlashInfoShort"));
      notifyStatus("Uploading:msg");
      FlashFileEntry ffEntry;
		Vector list = request.printer.listFlashFiles(this);
		// Flash files whose names already appear in the new software file are left out, so only
		// files the update would not supply are preserved.
		archive.flashFiles = filterNewFiles(list, FileNames.getFlashFileNames(request.softwareFile));
		
      // upload the contents of each file to be preserved
		for (int ii = 0; ii < archive.flashFiles.size(); ii++) {
		
		   ffEntry = (FlashFileEntry) archive.flashFiles.elementAt(ii);
		   String flashFileUploadMessage = locator.getString("preserving") + " => " + ffEntry.getName();      
         setText(0, flashFileUploadMessage);
         setText(1, flashFileUploadMessage);
         notifyStatus("Preserving:msg");
         byte[] contents = request.printer.uploadFlashFile(ffEntry.getName(), this);

         // A null upload for any single file aborts the whole backup.
         if (contents == null) {
            throw new DownloadException(this, STATE_FLASH_DATA_ERROR, "Error uploading flash file data");
         }
         
         ffEntry.setContents(contents);
      }
		
      return;
   }
   
   /**
    * Throws an exception if the printer supports neither the FFUPLD_EXT
    * nor the FFUPLD command, or only the FFUPLD command. 
    * @param     ctx           The connection for the flash file upload 
    * @exception DownloadException   If the FFUPLD_EXT command is not supported
    */
   void checkFlashUploadSupport(PrinterConnection ctx) throws DownloadException {
      
      // Only FFUPLD_EXT permits preserving flash files; plain FFUPLD support still fails, but with
      // a different code, so the operator sees a different message.
      if (!(ctx.supportsCommand("FFUPLD_EXT"))) {
         
         if (!(ctx.supportsCommand("FFUPLD")))
            throw new DownloadException(this, STATE_USE_FLASH_MANAGER, "Cannot upload flash files, use flash file manager");

         throw new DownloadException(this, STATE_CANNOT_UPLOAD_FLASH, "Cannot upload flash files");
      }

      return;
   }
   
   /**
    * Selects the flash files whose names are not in the given list of names.
    *  
    * @param  sourceVec   A vector of flash file entries
    * @param  names       A vector of names to leave out
    * @return             The vector of filtered new files
    * @exception  DownloadException    If one of the vectors is null
    */
   Vector filterNewFiles(Vector sourceVec, Vector names) throws DownloadException {

      Vector result = new Vector();
      
      // A null list from either source is treated as an upload error, not as empty.
      if ((sourceVec == null) || (names == null)) {
         throw new DownloadException(this, STATE_FLASH_DATA_ERROR, "Error uploading flash files");
      }

      for (int ii = 0; ii < sourceVec.size(); ii++) {
         FlashFileEntry entry = (FlashFileEntry) sourceVec.elementAt(ii);
         String name = entry.getName();
         name = name.trim();
         boolean found = false;
         for (int jj = 0; jj < names.size(); jj++) {
            if (name.equals(names.elementAt(jj))) {
               found = true;
               break;
            }
         }
         if (!found) {
            result.add(sourceVec.elementAt(ii));
         }
      }
      
      return result;
   }
   
   /**
    * Creates the archive.
    * @return                        a newly created archive
    * @see  ComponentLocator
    * @exception   DownloadException   if the archive could not be created
    */
   FlashArchive createArchive() throws DownloadException {
      this.archive = new FlashArchive(request.backup);

      try {
         this.archive.create();
      } catch (Exception ex) {
         throw new DownloadException(this, STATE_ARCHIVE_ERROR, locator.getString("unableToCreateArchive"));
      }

      return this.archive;
   }
   
   /**
    * Automatically shows an upload error to the operator if something went wrong.
    * @param  standard   true, if the printer supports neither upload command
    * @see    ComponentLocator
    * @return    a upload error description 
    */
   private String showUploadError(boolean standard) {
      String msg;
      String text = locator.getMessage("uploadError");
      String notSure = locator.getString("seeErrorLog");
      // true selects the message for printers lacking both upload commands; the dialog is shown
      // here, and only the short log hint is returned for the status line.
      msg = (standard)? text + "\n" + locator.getMessage("uploadStandard") : text + "\n" + locator.getMessage("uploadNotSupported");
      String printerId = " " + locator.getString("on") + " " + request.printer.getName();
      ProductFrame.instance.showStatusMessage(printerId, new String[]{msg}, false, true, 0);
      return notSure;
   }
   
   /**
    * Requests the running update to stop.
    */
   public void interrupt() {
      // This only sets a flag; the update stops at the next checkInterrupted call, so a running
      // config download or blocking display wait finishes first.
      request.interrupted = true;
      return;
   }
   
   /**
    * Collects the preserved and the additional flash files into a vector.   
    * @return         vector of flash files to download
    * @param archive  current flash archive in use
    * @see            FlashFile
    */
   Vector collectFlashFiles(FlashArchive archive) throws DownloadException {
      Vector result = new Vector();

      if (archive != null) {
         if (request.restoreFlashFiles) {
            for (int ii = 0; ii < archive.flashFiles.size(); ii++) {
               addFlashFile(result, (FlashFileEntry) archive.flashFiles.elementAt(ii));
            }
         }
      }
      if (request.copyAdditionalFlash) {
         for (int ii = 0; ii < request.flashUrls.length; ii++) {
            FlashFile flashFile = null;
            try {
               flashFile = new FlashFile(request.flashUrls[ii]);
               Vector list = flashFile.getEntries();
               for (int jj = 0; jj < list.size(); jj++)
                  addFlashFile(result, (FlashFileEntry) list.elementAt(jj));

            } catch (Exception ex) {
               throw new DownloadException(this, STATE_FLASH_OPEN_ERROR, 
                                           "Cannot open flash file "
                                           + request.flashUrls[ii]);               
            }
         }
      }

      return result;
   }
   
   /**
    * Adds individual flash file to a vector, replacing an entry with the same name.
    * @param      flashFileList    vector of flash files, which are to eventually be downloaded as a batch
    * @param      ffEntry    a flash file that is added to a list, so it can be added as a batch.
    * @see         Vector
    */
   void addFlashFile(Vector flashFileList, FlashFileEntry ffEntry) {
      String name = ffEntry.getName();
      name = name.trim();
      for (int ii = 0; ii < flashFileList.size(); ii++) {
         FlashFileEntry entry = (FlashFileEntry) flashFileList.elementAt(ii);
         // Names are compared trimmed, and at most one existing entry is replaced; the new entry
         // always goes to the end.
         if (entry.getName().trim().equals(name)) {
            flashFileList.remove(entry);
            break;
         }
      }
      flashFileList.add(ffEntry);

      return;
   }
   
   // forwards printer messages to the status line
   static class PrinterMessageForwarder extends PrinterLogin {
      private final UpdateDownloader fwder;
      
      public PrinterMessageForwarder(UpdateDownloader fwder, PrinterConnection mgr) {
         super(mgr);
         this.fwder = fwder;
      }

      public void update(Observable o, Object arg) {
         PrinterMessages.PrinterEvent evt = (PrinterMessages.PrinterEvent) arg;
         // Code 66 is not passed to the login handler, but it is still forwarded to the status
         // line below; code 27 is handled by the login handler only.
         if (evt.code != 66) {
            super.update(o, arg);
         }
         // Casting arg again here has no effect; evt already refers to the same object.
         evt = (PrinterMessages.PrinterEvent) arg;
         if (evt.code != 27) {
            fwder.setText(1, PrinterMessages.describe(evt.code, evt.text));
            fwder.notifyStatus("Printer:msg");
         }
         return;
      }
      
   }
   
   static class DownloadException extends Exception {
      String message;
      int code;
      private final UpdateDownloader fwder;
      
      DownloadException(UpdateDownloader fwder, int code, String message) {
         this.fwder = fwder;
         this.message = "";
         this.code = 0;
         this.code = code;
         this.message = message;
         return;
      }
   }
   
}
