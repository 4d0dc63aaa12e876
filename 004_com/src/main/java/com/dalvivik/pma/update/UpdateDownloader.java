/*
 * Runs one printer update on its own thread. It connects to the printer and waits for the session,
 * then, when asked, saves the printer's flash files and configuration settings into an archive. It
 * builds a program image from a software file and any selected flash files, sends it packet by
 * packet, and waits for the printer to reboot. After that it downloads either a new configuration
 * file or the saved settings. Status from PrinterConfig, ConfigDownloader and the printer session
 * is copied into the two value lines inherited from SettingsModel and passed on through
 * notifyStatus. Failures travel as UpdateException up to run, which stores the code in errorCode
 * and lets reportFailure turn it into a status line and an error dialog.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.cfg.ConfigDownloader;
import com.dalvivik.pma.cfg.ConfigXmlStore;
import com.dalvivik.pma.cfg.PmaCfgMenu;
import com.dalvivik.pma.cfg.PmaCfgSetting;
import com.dalvivik.pma.cfg.PrinterConfig;
import com.dalvivik.pma.components.WebLogin;
import com.dalvivik.pma.event.PrinterConstants;
import com.dalvivik.pma.event.PrinterMessages;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.event.PrinterStatus;
import com.dalvivik.pma.event.PrinterWaiter;
import com.dalvivik.pma.pattern.CstUploader;
import com.dalvivik.pma.printerdb.PrinterDataBase;
import com.dalvivik.pma.printerdb.PrinterTreeConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ConfigAwareFileDetector;
import com.dalvivik.pma.util.FlashImage;
import com.dalvivik.pma.util.FontFile;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.PrinterArchive;
import com.dalvivik.pma.util.ProgramImage;
import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.util.SettingsModel;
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

/****************************************************************************************
 *
 * Update loader class
 *
 *****************************************************************************************/
public class UpdateDownloader
	extends SettingsModel
	implements Runnable, PrinterTreeConstants, PrinterConstants, java.util.Observer {

	/**
	 * Job description shared by almost every method: input files, user flags, the attached printer
	 * session and the error flags that reportFailure reads. cleanup disposes it once the download
	 * attempt ends.
	 */
	public Updateable updateable;
	/**
	 * Used only by run, to attach the printer session by name.
	 */
	public PrinterDataBase dataBase;
	/**
	 * Set by backupAndRestore only when flash files or configs are restored, and null otherwise.
	 * collectFlashFiles reads its backed-up files, reportDownloadError gives its file path for
	 * recovery, and cleanup clears it only after a run without error.
	 */
	public PrinterArchive archive = null;

	/**
	 * Codes kept in errorCode. reportFailure turns most of them into a status text; a code with no
	 * case there keeps the text run passed in.
	 */
	private static final int NO_ERROR = 0;
	private static final int CANNOT_ACCESS = 1;
	private static final int CANNOT_CONNECT = 2;
	private static final int WRONG_PASSWORD = 3;
	private static final int UPLOAD_CONFIGS_ERROR = 4;
	private static final int UPLOAD_FLASH_STANDARD_ERROR = 5;
	private static final int UPLOAD_FLASH_UNSUPPORTED_ERROR = 6;
	private static final int UPLOAD_FLASH_ERROR = 7;
	private static final int INCOMPATIBLE_FILE_ERROR = 8;
	private static final int RESERVED_ERROR = 9;
	private static final int SOFTWARE_FILE_ERROR = 10;
	private static final int ARCHIVE_ERROR = 11;
	private static final int FLASH_FILE_OPEN_ERROR = 12;
	private static final int INTERRUPTED_ERROR = 13;
	private static final int REPORT_FILE_ERROR = 14;
	private static final int CST_FILE_MISMATCH_ERROR = 15;
	private static final int DESTINATION_ERROR = 16;
	private static final int EFC_MEMORY_FULL_ERROR = 17;
	/**
	 * Stays NO_ERROR until a step fails. downloadProgram and performDownload read it to skip later
	 * steps, and sendProgramData sets it directly when a packet cannot be sent, without throwing.
	 */
	private int errorCode = NO_ERROR;

	private Observer observer;
	/**
	 * Shared resource lookup for every label and message this class shows, keyed by name.
	 */
	public static ResourceUiFactory messages
		= new ResourceUiFactory('e', "com.dalvivik.pma.resources.UpdateLoader");
	/**
	 * Names returned by the CST upload in backupAndRestore, exposed through getCstFiles and
	 * emptied by cleanup.
	 */
	private String cstFiles[] = null;

	/**
	 * One flag per setting type 0 to 8, and index 0 starts as true. The flags are set by
	 * readConfigSettings, loadPowerUpSettings and writeXmlConfig. downloadSavedConfigs turns them
	 * into download sections, and buildConfigBytes returns null for any type whose flag is false.
	 */
	private boolean configsLoaded[] = { true, false, false, false, false, false, false, false, false };
	/**
	 * PmaCfgSetting entries uploaded from the printer or copied from par. buildConfigBytes and
	 * writeXmlConfig read them, and they are emptied at the end of performDownload.
	 */
	private Vector configSettings = new Vector();
	/**
	 * Eight config names that start as the digits 1 to 8. splitConfigNames or loadPowerUpSettings
	 * replace them, and writeXmlConfig writes them out.
	 */
	public String configNames[] = { "1", "2", "3", "4", "5", "6", "7", "8" };
	/**
	 * Width used when cutting names out of the uploaded buffer. splitConfigNames replaces it with
	 * the display rows of whichever data model exists.
	 */
	public int configNameLength = 16;
	/**
	 * Power-up config number, read from the printer or taken from par. A nonzero value makes
	 * downloadSavedConfigs wait for a reboot.
	 */
	public int powerUpConfig;
	/**
	 * Copied from the CST uploader's isSmtUpload result. backupAndRestore compares it with the CST
	 * names it found.
	 */
	private boolean cstPresent = false;
	/**
	 * One destination code per flash file, index-aligned with the file list passed to
	 * filterFlashFiles. It is built by buildFlashDestinations, compacted by filterFlashFiles, and
	 * then handed to ProgramImage.rewriteImage.
	 */
	private int flashDestinations[];
	private boolean pending = false;

	/**
	 * Only stores its arguments; nothing talks to the printer until run is called on a thread.
	 */
	public UpdateDownloader(Updateable updateable, PrinterDataBase dataBase,
		Observer observer) {

		this.updateable = updateable;
		this.dataBase = dataBase;
		this.observer = observer;
	}

	/**************************************************************************************
	 * Notify observers of status
	 **************************************************************************************/
	void notifyStatus(String statusText) {
		// The status text goes into the model's location first. setChanged must come before
		// notifyObservers, or java.util.Observable sends nothing.
		setLocation(statusText);
		setChanged();
		notifyObservers();
	}

	/***************************************************************************************
	 * Do updates
	 **************************************************************************************/
	private synchronized String statusTextOf(java.util.Observable observable) {
		// Synchronized on this downloader, so status from two sources arriving at once is copied
		// into the value lines one source at a time. Returns the source's kind, or an empty string
		// for any other Observable.
		String statusText = "";

		if (observable instanceof PrinterConfig) {
			PrinterConfig dataModel = (PrinterConfig) observable;
			logDataModelStatus(dataModel);
			statusText = dataModel.getKind();
		} else if (observable instanceof ConfigDownloader) {
			ConfigDownloader downloader = (ConfigDownloader) observable;
			logDownloadStatus(downloader);
			statusText = downloader.getKind();
		}
		return statusText;
	}

	private void logDataModelStatus(PrinterConfig dataModel) {
		// A kind ending in "cmd" carries a command in its value, which goes to updateMessages
		// before the lines are copied.
		if (dataModel.getKind().endsWith("cmd")) {
			updateMessages(dataModel.getValue());
		}

		if (dataModel.getKind().endsWith("both")
			&& dataModel.getValue().equals("received")) {

			switch (dataModel.mergeMode) {
				case 0:
					setValue(1, messages.getLabel("uploadConfigsShort")
						+ " " + " => " + dataModel.getText(1));
					break;

				case 1:
					setValue(1, messages.getLabel("uploadLangShort")
						+ " " + " => " + dataModel.getText(1));
					break;

				case 2:
					setValue(1, messages.getLabel("verifyLangs")
						+ " " + " => " + dataModel.getText(1));
					break;

				case 3:
					setValue(1, messages.getLabel("comparingStructuresShort")
						+ " " + " => " + dataModel.getText(1));
					break;
			}
			setValue(0, dataModel.getText(0));
		} else {
			setValue(0, dataModel.getText(0));
			setValue(1, dataModel.getText(1));
		}
	}

	private void logDownloadStatus(ConfigDownloader downloader) {

		// Both lines are copied before any command is passed on, unlike logDataModelStatus, which
		// passes the command first.
		setValue(0, downloader.getText(0));
		setValue(1, downloader.getText(1));
		if (downloader.getKind().endsWith("cmd")) {
			updateMessages(downloader.getValue());
		}

	}

	// State update method
	public void update(java.util.Observable observable, Object argument) {

		// Called by PrinterConfig models built with this downloader and by ConfigDownloader
		// objects that this downloader observes. Each change is passed on with the source's kind
		// as the status text.
		String statusText = "";

		statusText = statusTextOf(observable);
		notifyStatus(statusText);
	}

	/****************************************************************************************
	 * Update error reporting (with recovery notification if applicable)
	 *****************************************************************************************/
	public void reportDownloadError(Updateable updateable,
		String errorMsg, boolean infoError) {
		// The dialog title is the printer name. The recovery hint needs infoError, no par, a
		// restore flag and an existing archive; reportFailure sets infoError only for
		// INCOMPATIBLE_FILE_ERROR.
		String statusPrefix = updateable.printer.getPrinterName();

		if (infoError && updateable.par == null
			&& (updateable.restoreConfigs || updateable.restoreFlashFiles)
			&& ((archive != null)) ) {
			String details[] = new String[3];
			details[0] = "\nPrinter Download Error: " + errorMsg;
			details[1] = "To restore the original printer configurations and flashfiles";
			details[2] = "use the recovery file located at " + archive.file.getAbsolutePath();

			// The three lines are joined into one status dialog that tells the user where the
			// recovery archive is.
			ProductFrame.instance.showStatus(statusPrefix, details, false, true, 0);
		} else {
			// No recovery file.
			ProductFrame.instance.showStatus(statusPrefix, new String[] {errorMsg}, false, true, 0);

		}

	}

	/****************************************************************************************
	 * Report update failure
	 *****************************************************************************************/
	void reportFailure(Updateable updateable, String statusText) {

		// Handles success as well: NO_ERROR gives the "done" label and shows no dialog. The EFC
		// flags raised by filterFlashFiles become the error code only when no other error was
		// recorded.
		boolean infoError = false;
		String statusPrefix = messages.getLabel("fail") + ", ";

		if (errorCode == NO_ERROR && updateable.EFCDestinationError) {
			errorCode = DESTINATION_ERROR;
		}

		if (errorCode == NO_ERROR && updateable.EFCCapacityError) {
			errorCode = EFC_MEMORY_FULL_ERROR;
		}

		// Example: an UpdateException leaving performDownload always carries
		// INCOMPATIBLE_FILE_ERROR, so statusText stays the exception message that run passed in,
		// and infoError becomes true. INTERRUPTED_ERROR, ARCHIVE_ERROR, FLASH_FILE_OPEN_ERROR and
		// REPORT_FILE_ERROR also keep that text.
		switch (errorCode) {
			case NO_ERROR:
				statusText = messages.getLabel("done");
				break;
			case CANNOT_ACCESS:
				statusText = statusPrefix + messages.getLabel("cannotAccess");
				break;

			case CANNOT_CONNECT:
				statusText = statusPrefix + messages.getLabel("cannotConnect");
				break;

			case WRONG_PASSWORD:
				statusText = statusPrefix + messages.getMessage("wrongPassword");
				break;

			case UPLOAD_CONFIGS_ERROR:
				statusText = statusPrefix + messages.getLabel("uploadConfigsError");
				break;

			case UPLOAD_FLASH_STANDARD_ERROR:
				statusText = statusPrefix + showUploadError(true);
				break;

			case UPLOAD_FLASH_UNSUPPORTED_ERROR:
				statusText = statusPrefix + showUploadError(false);
				break;

			case UPLOAD_FLASH_ERROR:
				statusText = statusPrefix + messages.getLabel("uploadFlashError");
				break;

			case INCOMPATIBLE_FILE_ERROR:
				infoError = true;
				break;

			case SOFTWARE_FILE_ERROR:
				statusText = statusPrefix + messages.getLabel("softwareFileError");
				break;

			case CST_FILE_MISMATCH_ERROR:
				statusText = statusPrefix + messages.getMessage("cstFileMismatch");
				break;

			case DESTINATION_ERROR:
				statusText = statusPrefix + messages.getMessage("destinationError");
				break;

			case EFC_MEMORY_FULL_ERROR:
				statusText = statusPrefix + messages.getMessage("efcMemoryFullError");
				break;

		}

		if (errorCode != NO_ERROR) {
			// A detailed message stored by a config downloader's CST check takes priority over the
			// short status text in the dialog.
			if (updateable.detailedErrorMsg.length() > 0) {
				reportDownloadError(updateable, updateable.detailedErrorMsg, infoError);
			} else {
				reportDownloadError(updateable, statusText, infoError);
			}
		}

		// Both lines end with the final text under the location "Status:msg", on success as well
		// as on failure.
		setValue(1, statusText);
		setValue(0, statusText);
		notifyStatus("Status:msg");
	}

	/*****************************************************************************************
	 * Update exception class
	 ******************************************************************************************/
	class UpdateException extends Exception {

		/**
		 * The user-facing text is kept in this field and not passed to Exception, so handlers read
		 * message rather than getMessage().
		 */
		String message = "";
		/**
		 * This code shadows the outer errorCode; run copies it into the outer field when it
		 * catches the exception.
		 */
		int errorCode = 0;

		UpdateException(int code, String msgText) {

			errorCode = code;
			message = msgText;
		}
	}

	/*******************************************************************************************
	 * Main update loader thread
	 ******************************************************************************************/
	public void run() {

		// Stays empty unless performDownload throws; reportFailure uses it as the status text for
		// codes it has no label for.
		String errorMsg = "";
		String threadName = Thread.currentThread().getName();

		// The thread is named after the job's index for the length of the update, and the old name
		// is put back at the end.
		Thread.currentThread().setName("UpdateDownloader_" + updateable.index);
		// If no session can be attached, run returns without calling reportFailure, so no status
		// at all is reported.
		updateable.printer = dataBase.attachPrinter(updateable.printerProperties.getName());

		if (updateable.printer != null) {
			updateable.printer.setPrinterInfo(updateable.printerProperties);
			PrinterStatusObserver statusObserver = new PrinterStatusObserver(updateable.printer);

			if (statusObserver.waitForCompletion()) {
				// obtain exclusive access to printer session if required
				if (!updateable.requestExclusiveAccess || updateable.printer.tryClaimOwner(this)) {
					if (updateable.printer.canSend()) {
						try {
							performDownload();
						} catch (UpdateException except) {
							errorMsg = except.message;
							errorCode = except.errorCode;
						}

						// cleanup runs whether or not performDownload threw, but only on this
						// path, so a connect, access or password failure leaves the job's data in
						// place.
						cleanup();

					} else {
						errorCode = WRONG_PASSWORD;
					} // CAN_SEND
				} else {
					errorCode = CANNOT_ACCESS;
				} // EXCLUSIVE_ACCESS
				statusObserver.detach();

			} else {
				errorCode = CANNOT_CONNECT;
			} // STATUS_OBSERVER

			// The countdown is reset before the final report on every path once a session exists.
			updateable.printer.setCountdown(this, 0);
			reportFailure(updateable, errorMsg);
		} // PRINTER_CHECK

		Thread.currentThread().setName(threadName);
	}

	/*******************************************************************************************
	 * Cleanup loader data model
	 ******************************************************************************************/
	private void cleanup() {
		// Drops the job's working data after a download attempt. configSettings and configNames
		// become null here, so performDownload and the config methods would throw
		// NullPointerException if called again on this object.
		int i;

		if (configSettings != null) {
			configSettings.removeAllElements();
			configSettings = null;
		}

		if (updateable != null) {
			updateable.dispose();
		}

		if (cstFiles != null) {
			for (i = 0; i < cstFiles.length; i++) {
				cstFiles[i] = null;
			}
			cstFiles = null;
		}

		if (configNames != null) {
			for (i = 0; i < configNames.length; i++) {
				configNames[i] = null;
			}
			configNames = null;
		}

		flashDestinations = null;

		// archive.cleanup is skipped when errorCode shows a failure at this point, which keeps the
		// archive whose path reportDownloadError gives for recovery.
		if (archive != null && errorCode == NO_ERROR) {
			archive.cleanup();
		}
	}

	/*******************************************************************************************
	 * Interrupt controlling thread
	 ******************************************************************************************/
	void checkInterrupted()
		throws UpdateException {

		// Checked between steps and inside the wait loops, and triggered by onComplete setting the
		// flag. The exception is re-wrapped by performDownload, but its message "Interrupted by
		// operator" survives.
		if (updateable.interrupted) {
			throw new UpdateException(INTERRUPTED_ERROR, "Interrupted by operator");
		}
	}

	/*******************************************************************************************
	 * Download CST file from printer
	 ******************************************************************************************/
	private String[] downloadCst(final PrinterSession printer) {

		// The countdown is reset before the CST upload starts.
		printer.setCountdown(this, 0);
		CstUploader uploader = new CstUploader(null, printer, true);

		// Each change in the uploader is passed on as "downloadConfig:cstInfo", which shows CST
		// progress in this downloader's status.
		uploader.addObserver(new Observer() {

			public void update(Observable o, Object arg) {

				notifyStatus("downloadConfig:cstInfo");
			}
		});

		// The uploader is run on the calling thread rather than in a new one, and waitUntilDone
		// then blocks until it has finished.
		uploader.run();
		uploader.waitUntilDone();
		// Recorded so backupAndRestore can tell whether the names found match a CST upload.
		this.cstPresent = uploader.isSmtUpload();

		return uploader.getCstNames();
	}

	/*******************************************************************************************
	 * Add selected update files to program file and download
	 ******************************************************************************************/
	private void performDownload()
		throws UpdateException {

		// Follows one of two branches. A software file is combined with backed-up and selected
		// flash files, or the selected flash files alone are built into an image. Config settings
		// are loaded afterwards. All cleanup is in the finally block, so it runs on success and on
		// failure.
		ProgramImage programImage = null;

		try {
			// loadSoftwareFile returns null when no software is named, in which case the
			// standalone flash branch runs.
			if (updateable.downloadProgramFile && (programImage = loadSoftwareFile()) != null) {
				// Rejects an image whose types do not match the status code the printer reported.
				if (!programImage.hasOnlyType(updateable.printer.getStatusCode())) {
					throw new UpdateException(INCOMPATIBLE_FILE_ERROR,
						"Download file is not compatible with printer");
				}

				// printer data restore
				if (updateable.par == null
					&& (updateable.saveBackup || updateable.restoreConfigs || updateable.restoreFlashFiles)) {

					// Runs only without par and when a backup or restore flag is set. It creates
					// the archive that collectFlashFiles reads next, or sets it to null.
					backupAndRestore();

				}

				checkInterrupted();

				// flash load from print archive
				Vector runtimeFlashFiles = collectFlashFiles(archive);
				// The destinations must be built before filtering, because filterFlashFiles reads
				// flashDestinations by the same index as the collected list.
				buildFlashDestinations(runtimeFlashFiles.size());
				Vector recalibrateFlashFiles = filterFlashFiles(runtimeFlashFiles);
				ProgramImage recalibrateProgImage;

				// rewriteImage returns null when the flash files cannot be added. The final
				// argument here is false, while loadAdditionalFlash passes true.
				if ((recalibrateProgImage = ProgramImage.rewriteImage(
					programImage, recalibrateFlashFiles, flashDestinations, false)) == null) {
					throw new UpdateException(INCOMPATIBLE_FILE_ERROR,
						"Cannot add flash files to program file");
				}

				// When rewriting produced a different file, a temporary input file is released
				// with delete-on-release, because the new image replaces it.
				if (! programImage.file.getName().equals( recalibrateProgImage.file.getName() )
					&& (programImage.file instanceof TempFile) ) {
					((TempFile)programImage.file).setDeleteOnRelease( true );
					((TempFile)programImage.file).release();
				}
				programImage = recalibrateProgImage;
				checkInterrupted();

			} else {
				// standalone flash load to printer
				if (updateable.copyAdditionalFlash
					|| updateable.par != null) {

					// May still leave programImage null when no flash URL is selected or filtering
					// drops every file.
					programImage = loadAdditionalFlash();
				}
				checkInterrupted();
			}

			if (programImage != null) {
				// Ownership is claimed again just before sending, and the result is not checked.
				updateable.printer.tryClaimOwner(this);
				downloadProgram(programImage);
				updateable.printer.setCountdown(this, 0);
			}

			// Negated form: settings are loaded only when no error occurred, useNewSettings is on
			// and a configuration file is named. Example: downloadProgramFile and restoreConfigs
			// are on, useNewSettings is off and there is no error, so the last branch restores the
			// configs uploaded in backupAndRestore.
			if (!(errorCode != NO_ERROR || !updateable.useNewSettings || updateable.configuration == null)) {

				updateable.printer.setCountdown(this, 0);
				loadSettings();
			}
			else if (errorCode != NO_ERROR
				|| !((updateable.downloadProgramFile && updateable.restoreConfigs)
				|| (updateable.par != null && updateable.restoreConfigs))) {

				// error or nothing to download
			} else {

				updateable.printer.setCountdown(this, 0);
				// take the saved settings from the archive
				if (updateable.par != null) {
					// With par, the saved configs come from par rather than from a printer upload.
					loadPowerUpSettings();
				}
				downloadSavedConfigs();
			}

		} catch (UpdateException ue) {
			// Every UpdateException leaves with INCOMPATIBLE_FILE_ERROR but keeps its message.
			// Other exceptions keep getMessage, which may be null.
			throw new UpdateException(INCOMPATIBLE_FILE_ERROR, ue.message);
		} catch (Exception ex) {
			throw new UpdateException(INCOMPATIBLE_FILE_ERROR, ex.getMessage());
		} finally {

			// Both data models are disposed and set to null here, on success and on failure, so
			// each run starts without models.
			if (null != updateable.newDataModel) {
				updateable.newDataModel.dispose();
				updateable.newDataModel = null;
			}
			if (null != updateable.previousDataModel) {
				updateable.previousDataModel.dispose();
				updateable.previousDataModel = null;
			}

			updateable.readConfigSettings = false;

			// deleteIfTemp removes the image file only when it was generated locally.
			if (programImage != null) {
				// delete locally generated tempFile
				programImage.deleteIfTemp();
			}

			if (configSettings.size() > 0) {
				clearConfigSettings();
			}
		}
	}

	/*********************************************************************************************
	 * Clear config settings Vector
	 ********************************************************************************************/
	private void clearConfigSettings() {

		// Empties the Vector but keeps it, unlike cleanup, which sets it to null.
		if (configSettings.size() > 0) {
			configSettings.removeAllElements();
		}
	}

	/*********************************************************************************************
	 * Load Power-up settings from archive
	 ********************************************************************************************/
	private void loadPowerUpSettings() {

		// Copies 9 flags, 8 names, the settings and the power-up number from par, so par's arrays
		// need at least those lengths.
		for (int i = 0; i < 9; i++) {
			configsLoaded[i] = updateable.par.configsLoaded[i];
		}

		for (int i = 0; i < 8; i++) {
			configNames[i] = updateable.par.configNames[i];
		}

		if (configSettings.size() > 0) {
			configSettings.removeAllElements();
		}
		// The setting objects are shared with par rather than copied.
		configSettings.addAll(updateable.par.configSettings);
		powerUpConfig = updateable.par.powerUpConfig;
	}

	/*********************************************************************************************
	 * Determine if destination check required
	 ********************************************************************************************/
	private void buildFlashDestinations(int targetSize) {

		// One value is added for each type-70 entry in each selected flash URL. The value is 2 or
		// 1 only when the user changed destinations and chose that value for the URL; otherwise it
		// is 0. A URL that cannot be opened adds nothing, because the exception is swallowed.
		Vector urlDests = new Vector();

		// One slot per flash file; the url files follow any backed-up files, so their entries fill
		// the last slots in the order of flashUrls and the backed-up files keep 0.
		flashDestinations = new int[targetSize];
		for (int i = 0; i < updateable.flashUrls.length; i++) {
			try {
				ProgramImage flashImage = new ProgramImage(updateable.flashUrls[i]);
				Vector flagEntries = flashImage.findAllByType(70);
				for (int flags = 0; flags < flagEntries.size(); flags++) {

					if (updateable.flashDestModified &&
						updateable.flashFileDest[i] == 2) {
						urlDests.addElement(Integer.valueOf(2));
					} else if (updateable.flashDestModified &&
						updateable.flashFileDest[i] == 1) {
						urlDests.addElement(Integer.valueOf(1));
					} else {
						urlDests.addElement(Integer.valueOf(0));
					}
				}
			} catch (Exception except) {
			}
		}

		// The URL values are right-aligned into the array. Example: targetSize 5 with URL values
		// [2, 0] starts at slot 3, giving [0, 0, 0, 2, 0]. With targetSize 1 and three URL values,
		// the start is -2, so only the third value is stored.
		int currTarget = targetSize - urlDests.size();
		for (int k = 0; k < urlDests.size(); k++, currTarget++) {
			if (currTarget >= 0) {
				flashDestinations[currTarget] = ((Integer) urlDests.elementAt(k)).intValue();
			}
		}
	}

	/********************************************************************************************
	 * Drop flash files the printer cannot take and fit the rest to its EFC capacity
	 *******************************************************************************************/
	private Vector filterFlashFiles(Vector pending) {

		// A file is bound for EFC when it is a flag file with destination 0, or any file with
		// destination 2. Without EFC support these files are dropped and marked 7. Kept EFC files
		// are summed against efcCapacity, and going over removes every EFC-bound file, not just
		// enough to fit.
		int flashSize = 0;
		Vector filtered = new Vector();
		int flashDestFiltered[] = new int[pending.size()];

		// select files for download and calculate flash memory needed
		for (int i = 0; i < pending.size(); i++) {

			FlashImage fi = (FlashImage) pending.get(i);
			if ((fi.isFlag() && flashDestinations[i] == 0)
				|| flashDestinations[i] == 2 ) {

				if (!updateable.printerProperties.efcSupported) {
					updateable.EFCDestinationError = true;
					// The value 7 only marks a dropped slot, and the rebuild below skips it.
					flashDestFiltered[i] = 7;
					continue;
				}
			}

			flashDestFiltered[i] = flashDestinations[i];
			filtered.addElement(fi);

			if ((fi.isFlag() && flashDestinations[i] == 0)
				|| flashDestinations[i] == 2 ) {
				flashSize += fi.getSize();
			}

		}

		// Example: A is a flag file with destination 0 and 300 bytes, B has destination 1, and C
		// has destination 2 and 500 bytes. With capacity 600 the total of 800 is too much, so A
		// and C are removed, the result is [B], and flashDestinations becomes [1].
		if (updateable.printerProperties.efcCapacity < flashSize) {

			updateable.EFCCapacityError = true;
			// pare down size to printer capacity
			for (int i = 0; i < pending.size(); i++) {
				FlashImage fi = (FlashImage) pending.get(i);
				if ((fi.isFlag() && flashDestinations[i] == 0)
					|| flashDestinations[i] == 2 ) {

					filtered.removeElement(fi);
					flashDestFiltered[i] = 7;
				}
			}
		}

		// The destination array is compacted only when a file was dropped, so it stays
		// index-aligned with the returned list.
		if ((updateable.EFCDestinationError || updateable.EFCCapacityError)) {

			flashDestinations = new int[filtered.size()];
			int chkDestSZ = flashDestFiltered.length;

			for (int j = 0,i = 0; j < chkDestSZ; j++) {
				if (flashDestFiltered[j] != 7) {
					flashDestinations[i++] = flashDestFiltered[j];
				}
			}
		}

		return filtered;
	}

	/********************************************************************************************
	 * Preserve configs on way to upgrade
	 *******************************************************************************************/
	private boolean preserveConfigs(boolean sections[]) {
		// Replaces previousDataModel with a new PrinterConfig built with this downloader and
		// uploads the chosen sections into it. The downloader then stops observing it. The
		// returned status is ignored by backupAndRestore.
		boolean status = false;

		if (updateable.previousDataModel != null) {
			updateable.previousDataModel.dispose();
			updateable.previousDataModel = null;
		}

		updateable.previousDataModel = new PrinterConfig(this);

		setValue(0, messages.getLabel("uploadSettingsLong"));
		setValue(1, messages.getLabel("uploadSettingsShort"));
		notifyStatus("Preserving Configurations:msg");

		status = updateable.previousDataModel.uploadSections(
			updateable.printer, sections, false, true);

		// Languages are computed while the printer data is fresh, before observation stops.
		updateable.previousDataModel.computeDisplayLanguages( );
		updateable.previousDataModel.deleteObserver( this );

		return status;
	}

	/********************************************************************************************
	 * Upload Printer Settings
	 *
	 * @return always <code>false</code>
	 *******************************************************************************************/
	private boolean uploadSettings() {
		// Uploads the settings section, after sending the escape byte, and then the names section
		// into one stream. The stream's size between the two marks where the settings end. If
		// either upload fails, it returns early and configSettings, configNames and powerUpConfig
		// keep their previous values.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		boolean loadFail = false;
		byte escape[] = { 23 };

		setValue(0, messages.getLabel("uploadSettingsLong"));
		setValue(1, messages.getLabel("uploadSettingsShort"));
		notifyStatus("Preserving Configurations:msg");

		updateable.printer.startTransfer(this, "INITCFGN");

		if (!uploadRawSection(this,
			updateable.printer, outStream, "INITCFGV", escape)) {
			return loadFail;
		}

		// Example: if the settings take 80 bytes and the names 40, settingsLength is 80 and the
		// combined buffer is 120 bytes.
		int settingsLength = outStream.size();

		if (!uploadRawSection(this,
			updateable.printer, outStream, "INITCFGN", null)) {
			return loadFail;
		}

		byte outBytes[] = outStream.toByteArray();

		// split out settings and config names into separate streams
		byte settings[] = new byte[outBytes.length - (outBytes.length - settingsLength)];
		// The expression above reduces to settingsLength, so bytes 0 to 79 of the example are
		// parsed as settings.
		if (settings.length > 0) {
			System.arraycopy(outBytes, 0, settings, 0, settings.length);
		} else {
			settings = new byte[0];
		}

		byte configNames[] = new byte[outBytes.length - settingsLength];
		if (configNames.length > 0) {
			// Takes the tail of the buffer: bytes 80 to 119 in the example.
			System.arraycopy(outBytes, (outBytes.length - configNames.length), configNames, 0, configNames.length);
		} else {
			configNames = new byte[0];
		}

		ByteArrayInputStream inputStream = new ByteArrayInputStream(settings);
		// Decodes with the platform's default charset.
		InputStreamReader reader = new InputStreamReader(inputStream);

		readConfigSettings(reader);

		try {
			reader.close();
			inputStream.close();
		} catch (IOException except) {}

		splitConfigNames(configNames);

		// get power config number
		powerUpConfig = PrinterConfig.readUploadedInt(this, updateable.printer);

		return loadFail;
	}

	/*******************************************************************************************
	 * Split the uploaded name buffer into the eight config names
	 ******************************************************************************************/
	private void splitConfigNames(byte nameBuf[]) {

		// Each slot is a buffer length divided by 8 wide, and each name takes configNameLength
		// minus 1 bytes from the start of its slot. Example: 136 bytes gives slots of 17, and with
		// a length of 16 each name is 15 bytes at offsets 0, 17, 34 and so on. The last slot must
		// hold that many bytes, or the String constructor throws.
		int offset = 0;
		int nameLength = nameBuf.length / 8;

		//setting the length of the names (based on Database)
		if (null != updateable.newDataModel) {
			// The display rows of the migrated model are preferred, then those of the previous
			// model; otherwise the field's current value is used.
			configNameLength = updateable.newDataModel.getDisplayRows();
		} else if (null != updateable.previousDataModel) {
			configNameLength = updateable.previousDataModel.getDisplayRows();
		}

		// copy each config name from its slot
		for (int i = 1; i <= 8; i++) {
			configNames[i - 1] = new String(nameBuf, offset, configNameLength - 1);
			offset += nameLength;
		}

	}

	/*****************************************************************************************
	 * Upload section from printer to given output stream using printer's session object
	 ****************************************************************************************/
	private boolean uploadRawSection(Object printerOwner, PrinterSession printer,
		OutputStream outStream, String section,
		byte endBytes[]) {

		// Reads chunks until one contains the value 6. It searches from the end, writes the bytes
		// before that value and drops the value and anything after it. It gives up after 10
		// seconds with no data, polling every 50 ms. It returns true only when the end marker
		// arrived; an IOException counts as a timeout.
		boolean timedOut = false;
		boolean endFound = false;
		int index, totalBytes = 0;
		byte inBytes[];

		printer.startTransfer(printerOwner, section);

		if (endBytes != null) {
			// The optional bytes are sent after the transfer starts and before reading begins.
			printer.sendBytesOwned(endBytes, false, printerOwner);
		}

		long now = System.currentTimeMillis();
		long stopTime = 0L;

		while (!timedOut) {
			if (printer.availableBytes(printerOwner, section) > 0) {
				inBytes = printer.readBytes(printerOwner, section);
				totalBytes += inBytes.length;

				// check for upload end
				endFound = false;
				index = 0;

				try {
					for (int i = inBytes.length - 1; i >= 0; --i) {
						// Example: a chunk [65, 6, 66] sets index to 1, so only [65] is written.
						if (inBytes[i] == 6) {
							endFound = true;
							index = i;
							break;
						}
					}
					if (endFound) {
						// trim end marker if present
						byte fewBytes[] = new byte[index];

						for (int i = 0; i < index; i++) {
							fewBytes[i] = inBytes[i];
						}
						outStream.write(fewBytes);
					} else {
						outStream.write(inBytes);
					}

					if (endFound) {
						break;
					}

					// now is reset after each chunk, so the 10-second limit counts idle time since
					// the last data, not total time.
					now = System.currentTimeMillis();
					if (now > stopTime + 1000L) {
						stopTime = now;
					}

				} catch (java.io.IOException ex) {
					System.out.println("Error: uploadRawSection - " + ex);
					timedOut = true;
				}

				continue;
			} else {
				if (System.currentTimeMillis() - now >= 10000L) {
					timedOut = true;
				} else {
					PpmUtils.pause(50L);
				}
			} //else
		} // while !timedOut

		// The transfer is finished whether the upload ended or timed out.
		printer.finishTransfer(printerOwner, section);
		return !timedOut;
	}

	/********************************************************************************************
	 * Read Configuration Settings to this dialog from a reader.
	 *
	 * @param reader the Reader containing configuration data.
	 *******************************************************************************************/
	private void readConfigSettings(Reader reader) {
		// readFrom returns false on the call that finds no more data. The object from that call is
		// still added and then removed at the end, so only the settings read before it remain.
		// settingType must be 0 to 8 to index configsLoaded.
		boolean more = true;

		while (more) {
			PmaCfgSetting setting = new PmaCfgSetting();

			more = setting.readFrom(reader);
			configsLoaded[setting.settingType] = true;

			configSettings.addElement(setting);
		}
		configSettings.remove(configSettings.lastElement());
	}

	/********************************************************************************************
	 *  Load configuration settings  ( get configs from PRT file or File )
	 *  If program or clone , migrate configs to new TABLE ( done automatically in newDataMode )
	 *  Then upload new table from the printer
	 *  compare the old and new and determine any errors display report to file
	 *  Then download new settings to printer
	 *******************************************************************************************/
	private void loadSettings()
		throws UpdateException {

		// Reads the configuration file unless the settings are already loaded, optionally migrates
		// it against the printer's current table, then sends the chosen sections with a
		// ConfigDownloader on a second thread. When a power-up config is set, it ends by waiting
		// for a reboot.
		int printerErrorCode = 0;
		boolean readableConfigs;
		String fileName = "";
		String errorMsg;

		if (!(!updateable.useNewSettings || updateable.configuration == null)) {
			setValue(0, messages.getLabel("loadSettingsLong"));
			setValue(1, messages.getLabel("loadSettingsShort"));
			notifyStatus("Reading:msg");
			// configs already read from installation program
			if (!updateable.readConfigSettings) {
				if (null != updateable.previousDataModel) {
					updateable.previousDataModel.dispose();
					updateable.previousDataModel = null;
				}
				updateable.previousDataModel = new PrinterConfig(this);
				File cfgFile = new File(updateable.configuration);

				// take the config file out of a zip archive
				File tmpFile = null;
				// From a zip archive only the entry "ptrConfigs.cfg" is used. If extraction fails,
				// the given file itself is read.
				if (PpmUtils.isZipFile(cfgFile)) {
					try {
						String cfgNm = "ptrConfigs.cfg";
						tmpFile = PpmUtils.getFileFromZip(new ZipFile(cfgFile), cfgNm);
					} catch (IOException ioe) {
						System.out.println("Error reading Zip file => " + ioe.getMessage());
					}
				}

				if (tmpFile == null) {
					tmpFile = cfgFile;
				}

				cfgFile = tmpFile;

				// get the update table
				byte configBytes[][] = updateable.previousDataModel.loadConfigFile(cfgFile);
				// A null result from loadConfigFile means the file is not in that format, so the
				// XML store is tried instead.
				if (configBytes != null) {
					readableConfigs = updateable.previousDataModel.parseSections(configBytes);
				} else {
					readableConfigs = ConfigXmlStore.getInstance().loadConfig(cfgFile, updateable.previousDataModel);
				}

				// The file extracted from the zip is a TempFile and is deleted once it has been
				// read.
				if (cfgFile instanceof TempFile) {
					((TempFile)cfgFile).setDeleteOnRelease( true );
					((TempFile)cfgFile).release();
				}
			} //updatable.readConfigSettings

			else {

				// config settings already read no error
				readableConfigs = true;
			}

			if (updateable.useNewSettings && updateable.configuration != null && !readableConfigs) {
				throw new UpdateException(INCOMPATIBLE_FILE_ERROR,
					"Problem reading configurations");
			}

			checkInterrupted();

			// With migration, newDataModel compares itself with the printer and previousDataModel.
			// When that succeeds, it loads sections 0 to 5 of 17 from the printer and merges the
			// old settings, writing a report to the printer name plus "_report.txt" in the working
			// directory.
			if (updateable.useMigration) {
				if (null != updateable.newDataModel) {
					updateable.newDataModel.dispose();
					updateable.newDataModel = null;
				}

				updateable.newDataModel = new PrinterConfig(this);

				// migrate previous settings to the printer
				boolean status = updateable.newDataModel.compareConfigs(
					updateable.printer, updateable.previousDataModel);
				checkInterrupted();

				if (status) {
					// create printer file to record current status of printer
					FileOutputStream repStream;
					File repFile;

					try {
						fileName = updateable.printer.getPrinterName() + "_report.txt";
						repFile = new File(fileName);
						repStream = new FileOutputStream(repFile.getPath());
						boolean upload[] = new boolean[17];
						for (int i = 0; i < 6; i++) {
							upload[i] = true;
						}

						updateable.newDataModel.loadFromPrinter(updateable.printer, upload);
						updateable.newDataModel.mergeFrom(updateable.previousDataModel, repStream);
						repStream.close();
					} catch (java.io.IOException ioe) {
						errorMsg = "Unable to open report file " + fileName;
						throw new UpdateException(REPORT_FILE_ERROR, errorMsg);
					}
				}

			} //updatable useMigration

			// Returns before sending anything when neither model exists.
			if (null == updateable.previousDataModel
				&& null == updateable.newDataModel) {
				return;
			}

			setValue(0, messages.getLabel("downloadSettingsLong"));
			setValue(1, messages.getLabel("downloadSettingsShort"));
			notifyStatus("Downloading:msg");
			// Slots 0 to 8 choose config types, slot 9 stays 0 and slot 10 is always 1. Once the
			// user has changed the selection, a type is sent only if it is both valid and
			// selected. Otherwise every valid type of the previous model is sent.
			int sections[] = new int[11];
			for (int i = 0; i < 9; i++) {
				if (updateable.configSettingsModified) {
					// If using the application migrated config, send configs
					// according to the user selection. If using the original config
					// download user selected valid configs.
					if (null != updateable.newDataModel) {
						sections[i] = updateable.newDataModel.validConfigs[i] &&
							updateable.configsToDownload[i] ? 1 : 0;
					} else {
						sections[i] = updateable.previousDataModel.validConfigs[i] &&
							updateable.configsToDownload[i] ? 1 : 0;
					}
				} else {
					sections[i] = updateable.previousDataModel.validConfigs[i] ? 1 : 0;
				}
			}

			if (updateable.configSettingsModified) {
				// set pwr configuration
				if (null != updateable.newDataModel) {
					// The user's power-up number goes into whichever model is about to be sent.
					updateable.newDataModel.powerUpNum = updateable.selectedPwrUpNum;
				} else {
					updateable.previousDataModel.powerUpNum = updateable.selectedPwrUpNum;
				}
			}

			sections[10] = 1;
			ConfigDownloader downloader = null;
			// The migrated model is sent when it exists; otherwise the model read from the file is
			// sent.
			if (null != updateable.newDataModel) {
				downloader = new ConfigDownloader(
					updateable.printer.getPrinterName(), updateable.newDataModel,
					sections, 0);
			} else {
				downloader = new ConfigDownloader(updateable.printer.getPrinterName(),
					updateable.previousDataModel, sections,
					0);
			}
			// Observing the downloader sends its progress through update into this downloader's
			// status lines.
			downloader.addObserver(this);
			checkInterrupted();
			try {
				// This thread polls isFinished once a second. An exception while waiting is
				// swallowed, and the error check below still runs.
				Thread thread = new Thread(downloader);
				thread.start();
				while (!downloader.isFinished()) {
					Thread.sleep(1000);
				}
			} catch (Exception except) {}

			if (downloader.isError()) {
				errorMsg = downloader.getErrorMessage();
				// The detail stored here is what reportFailure later prefers over the short status
				// text.
				updateable.detailedErrorMsg = downloader.getCstErrorDetail();
				downloader.stop();
				throw new UpdateException(INCOMPATIBLE_FILE_ERROR, errorMsg);
			}
			downloader.stop();

			// wait for printer to reboot if loading power-up config
			if (updateable.previousDataModel.powerUpNum != 0) {
				// The reboot wait depends on the previous model's powerUpNum even when the
				// migrated model was sent. The session is restarted only if ownership is granted,
				// but the wait happens either way.
				if (updateable.printer.tryClaimOwner(this)) {
					updateable.printer.restartSession(false);
					updateable.printer.setCountdown(this, 10);
				}
				waitForReboot();
			}
		} //usenewSettings

	}

	/********************************************************************************************
	 * determine if non-first configs present and download
	 *******************************************************************************************/
	private void downloadSavedConfigs()
		throws UpdateException {

		// Restores the settings held in this object, from a printer upload or from par, and passes
		// this downloader itself to ConfigDownloader as the data source. Unlike loadSettings, an
		// exception while waiting is reported as a failure.
		setValue(0, messages.getLabel("downloadSettingsLong"));
		setValue(1, messages.getLabel("downloadSettingsShort"));
		notifyStatus("Downloading:msg");

		int sections[] = new int[11];
		for (int i = 0; i < 9; i++) {
			// Only types whose configsLoaded flag is set are sent; slot 9 stays 0 and slot 10 is
			// 1, as in loadSettings.
			sections[i] = configsLoaded[i] ? 1 : 0;
		}

		sections[10] = 1;
		ConfigDownloader downloadData = new ConfigDownloader(updateable.printer.getPrinterName(), this, sections);
		downloadData.addObserver(this);
		checkInterrupted();

		try {
			Thread thread = new Thread(downloadData);
			thread.start();
			while (!downloadData.isFinished()) {
				Thread.sleep(1000);
			}
		} catch (Exception except) {
			throw new UpdateException(INCOMPATIBLE_FILE_ERROR,
				"Problem downloading saved configurations");
		}

		if (downloadData.isError()) {
			updateable.detailedErrorMsg = downloadData.getCstErrorDetail();
			downloadData.stop();
			throw new UpdateException(INCOMPATIBLE_FILE_ERROR, downloadData.getErrorMessage());
		}
		downloadData.stop();

		// wait for printer to reboot if loading power-up config
		if (powerUpConfig != 0) {
			// Same reboot handshake as loadSettings, but it depends on powerUpConfig.
			if (updateable.printer.tryClaimOwner(this)) {
				updateable.printer.restartSession(false);
				updateable.printer.setCountdown(this, 10);
			}
			waitForReboot();
		}
	}

	/**********************************************************************************************
	 * Build a program image from the selected flash files
	 *********************************************************************************************/
	ProgramImage loadAdditionalFlash()
		throws UpdateException {

		// Returns null when no flash URL is selected. The first image is the base of the rewrite,
		// and its file list comes first.
		if (updateable.flashUrls.length == 0) {
			return null;
		}

		ProgramImage firstImage = new ProgramImage(updateable.flashUrls[0]);
		Vector flashFiles = firstImage.collectCheckables();
		Vector additionalFiles = new Vector();

		// A URL other than the first that cannot be opened stops the method with
		// FLASH_FILE_OPEN_ERROR naming that URL. Failures on the first URL leave as whatever
		// ProgramImage throws.
		int i = 1;
		while (i < updateable.flashUrls.length) {
			try {
				additionalFiles.addAll(new ProgramImage(updateable.flashUrls[i]).collectCheckables());
				i++;
			} catch (Exception except) {
				throw new UpdateException(FLASH_FILE_OPEN_ERROR,
					"Cannot open flash file " + updateable.flashUrls[i]);
			}
		}

		flashFiles.addAll(additionalFiles);
		// Destinations are sized to the full list before filtering, which may shrink both the list
		// and the array.
		buildFlashDestinations(flashFiles.size());
		Vector filtered = filterFlashFiles(flashFiles);

		ProgramImage flashImage;
		// Returns null when filtering dropped every file, so performDownload then sends nothing.
		if (filtered.size() > 0) {
			flashImage = ProgramImage.rewriteImage(firstImage, filtered, flashDestinations, true);
		} else {
			flashImage = null;
		}

		return flashImage;
	}

	/**********************************************************************************************
	 * Load software file from repository
	 *********************************************************************************************/
	ProgramImage loadSoftwareFile()
		throws UpdateException {

		// Returns null when no software is named, which sends performDownload to the flash-only
		// branch. For software types 3 and 4 the file name comes from UpdateFrame.buildMessage,
		// and a null answer is an error. For other types a null name is passed on.
		ProgramImage programImage = null;
		String softwareFile = null;

		if (updateable.software == null || updateable.software.length() == 0) {
			return programImage;
		}

		if (updateable.softwareType == 3
			|| updateable.softwareType == 4) {

			softwareFile = UpdateFrame
				.buildMessage(updateable.printer,
					ConfigAwareFileDetector.toUrl(updateable.software), this);

			if (softwareFile == null) {
				throw new UpdateException(SOFTWARE_FILE_ERROR,
					messages.getLabel("repositoryDoesNotContainSoftware"));
			}
		}

		updateable.getSoftwareFile(softwareFile);
		// The image is built from updateable.softwareFile after getSoftwareFile has been called,
		// and it must contain program entries.
		programImage = new ProgramImage(updateable.softwareFile);
		if (!programImage.hasPrograms()) {
			throw new UpdateException(SOFTWARE_FILE_ERROR,
				messages.getLabel("invalidSoftwareFile"));
		}

		return programImage;
	}

	/********************************************************************************************
	 * Backup printer confuguration and save to archive prior to update
	 *
	 *******************************************************************************************/
	void backupAndRestore()
		throws UpdateException {
		// The order matters. It creates the archive, uploads the CST, checks for a CST mismatch,
		// claims the session, uploads flash files, preserves section 0, uploads the settings,
		// writes them as XML and writes the archive. An exception at any step stops the remaining
		// steps.
		File xmlFile = null;

		if (updateable.restoreFlashFiles || updateable.restoreConfigs) {
			archive = createArchive();

			// download cst file from printer
			cstFiles = downloadCst(updateable.printer);

			// CST names without a matching CST upload can only be carried over by restoring flash
			// files, so the method fails if that is not selected.
			if (cstFiles != null && ! cstPresent && cstFiles.length > 0 ) {
				if ( ! updateable.restoreFlashFiles ) {
					throw new UpdateException(CST_FILE_MISMATCH_ERROR,
						"CST file present, select Restore Flash");
				}
			}

			// obtain exclusive access to printer session
			updateable.printer.tryClaimOwner(this);

			// upload flash files from printer
			if (updateable.restoreFlashFiles) {

				uploadFlashInfo(archive);
			}

			updateable.printer.setCountdown(this, 0);

			//first level configs are loaded if supported
			if (updateable.printer.hasStatus("ECFGDWN")
				&& updateable.restoreConfigs) {

				// Only section 0 of 17 is preserved. lookupConfigName later reads its menus when
				// building ".e" settings.
				boolean sections[] = new boolean[17];
				for (int i = 0; i < 17; i++) {
					sections[i] = false;
				}
				sections[0] = true;
				preserveConfigs(sections);
			}

			// upload config data
			if (updateable.restoreConfigs) {

				// Fills configSettings, configNames and powerUpConfig, which writeXmlConfig and
				// downloadSavedConfigs use. Its return value is ignored.
				uploadSettings();

				// build xml configuration data
				try {
					// The temporary file is also marked delete-on-exit, in case one of the deletes
					// below is skipped.
					xmlFile = File.createTempFile("ppm", ".cfg");
					xmlFile.deleteOnExit();
				} catch (IOException ioe) {
					if (xmlFile != null && xmlFile.length() > 0) {
						xmlFile.delete();
					}
					throw new UpdateException(UPLOAD_CONFIGS_ERROR,
						"Cannot create temp XML configuration file");
				}

				try {
					writeXmlConfig(xmlFile);
				} catch (IOException noXf) {
					if (xmlFile.length() > 0) {
						xmlFile.delete();
					}
					throw new UpdateException(UPLOAD_CONFIGS_ERROR,
						"Unable to write XML file");
				}

				// An empty XML file is not attached, and the archive entry is named after the
				// printer with ".cfg".
				if (xmlFile.length() > 0) {
					archive.tempFile = xmlFile;
					archive.baseName = updateable.printerProperties.getName() + ".cfg";

				}

			} //updateable.restoreConfigs

			// write archive entries
			try {
				archive.writeEntries();
				if (xmlFile != null && xmlFile.exists()) {
					xmlFile.delete();
				}
			} catch (IOException ioe) {
				if (xmlFile != null && xmlFile.length() > 0) {
					xmlFile.delete();
				}
				throw new UpdateException(ARCHIVE_ERROR,
					"Can't copy files to printer archive");
			}

			archive.close();
		} else {
			// Reached when only saveBackup is set. No archive is made, so collectFlashFiles adds
			// no backed-up files.
			archive = null;
		}
	}

	/*******************************************************************************************
	 * Write uploaded printer config to xml
	 ******************************************************************************************/
	private void writeXmlConfig(File tempfile)
		throws IOException {

		// Writes the root SavedCfgSettings with one ConfigName per name, a LoadedConfigs element
		// with attributes config_0 to config_8, a PowerUpCfg element and one ConfigSetting per
		// setting. Example: a type-2 setting at address 5 gives cfgNum="2" and value="5".
		Element configRoot = new Element("SavedCfgSettings");
		Document configDoc = new Document(configRoot);

		Element root = configDoc.getRootElement();

		// config names
		for (int j = 0; j < configNames.length; j++) {
			Element name = new Element("ConfigName");
			name.setAttribute("number", Integer.toString(j + 1));
			name.setAttribute("name", configNames[j]);

			root.addContent(name);
		}

		Element config = new Element("LoadedConfigs");
		for (int i = 0; i < configsLoaded.length; i++) {
			config.setAttribute("config_" + Integer.toString(i),
				configsLoaded[i] ? "true" : "false");
		}

		root.addContent(config);

		Element pwr = new Element("PowerUpCfg");
		pwr.setAttribute("number", Integer.toString(powerUpConfig));
		root.addContent(pwr);

		for (int i = 0; i < configSettings.size(); i++) {
			PmaCfgSetting setting = (PmaCfgSetting) configSettings.elementAt(i);

			// The flag is set after LoadedConfigs has been built, so it does not change the XML
			// written by this call.
			configsLoaded[setting.settingType] = true;

			Element setup = new Element("ConfigSetting");
			setup.setAttribute("cfgNum", Integer.toString(setting.settingType));
			setup.setAttribute("value", Integer.toString(setting.address));
			setup.setAttribute("access", Integer.toString(setting.flags));
			setup.setAttribute("tag", setting.name);
			setup.setAttribute("type", Integer.toString(setting.format));

			root.addContent(setup);
		}

		// The writer uses the platform's default charset and XMLOutputter's default format.
		Writer temp = new OutputStreamWriter(new BufferedOutputStream(
			new FileOutputStream(tempfile)));

		XMLOutputter xmlOut = new XMLOutputter();
		xmlOut.output(configDoc, temp);
		temp.close();
	}

	/*******************************************************************************************
	 * Download program file to printer
	 ******************************************************************************************/
	void downloadProgram(ProgramImage downloadFile)
		throws UpdateException {

		// Sends the image, then, if no send failed, waits for the reboot. For printer types up to
		// 1 it then checks for a table mismatch. A failed packet sets errorCode without throwing,
		// which skips the reboot wait.
		String updateStatus = messages.getLabel("wait") + ", " + messages.getLabel("startDownload");

		setValue(1, updateStatus);
		setValue(0, updateStatus);
		notifyStatus("Downloading:msg");

		try {
			sendProgramData(downloadFile);

			if (errorCode == NO_ERROR) {
				waitForRebootWithMessage( messages.getLabel("politeWait") );
				if (updateable.printer.getPrinterType() <= 1) {
					checkAndSendDownloadMode(downloadFile);
				}
			}
		} catch (UpdateException ue) {
			throw new UpdateException(INCOMPATIBLE_FILE_ERROR, ue.message);
		}
	}

	/******************************************************************************************
	 * Send program's data bytes to printer
	 *****************************************************************************************/
	void sendProgramData(ProgramImage downloadFile)
		throws UpdateException {

		// The stream is never repositioned, so program entries must lie back to back from the
		// start of the file, in the order getPrograms returns them. Data goes out in packets of up
		// to 1024 bytes.
		int totalLen;
		byte fileBytes[];
		BufferedInputStream inStream;
		int maxBytes = 1024;
		ProgramImage.ProgramEntry entry;

		totalLen = 0;
		Object lock = null;

		// get list of program record entries for file
		Vector entries = downloadFile.getPrograms();

		Enumeration elements = entries.elements();

		// show download status on printstatus panels
		prepareDownloadMode();

		try {
			// prepareDownloadMode has already run by this point, so the printer is ready before
			// any data is read.
			inStream = new BufferedInputStream(new FileInputStream(downloadFile.file));

			// for each program record entry ...
			while (elements.hasMoreElements()) {
				// Interruption is checked once per entry, not per packet.
				checkInterrupted();
				Thread.yield();
				// get entry
				entry = (ProgramImage.ProgramEntry) elements.nextElement();
				int oldprogress = 0;
				int entrysend = 0;

				int numBytes = entry.size;

				// The trimmed entry name labels the progress lines.
				String displayName = entry.name.trim();
				fileBytes = new byte[maxBytes];

				// for each packet of data bytes in entry ...
				while (errorCode == NO_ERROR && numBytes > 0) {

					// The last packet shrinks the buffer. Example: an entry of 2500 bytes is sent
					// as 1024, 1024 and 452.
					if (numBytes < fileBytes.length) {
						fileBytes = new byte[numBytes];
					}

					// subtract bytes for packet
					numBytes -= fileBytes.length;

					// read data from file to file buffer
					if (inStream.read(fileBytes) != fileBytes.length) {
						System.out.println("Error while reading file");
					}

					// send file buffer to printer with exclusive access
					if (updateable.printer.sendOwned(fileBytes, this )) {
						// Example: with a 10240-byte file and a 4096-byte entry, 3072 bytes sent
						// in total and 2048 of them from this entry gives 50% for the entry and
						// 30% in total.
						totalLen += fileBytes.length;
						entrysend += fileBytes.length;

						int progress = totalLen * 100 / (int) downloadFile.file.length();
						int entryprog = entrysend * 100 / entry.size;

						// The status is posted only when the entry percentage changes, which
						// limits updates to about 100 per entry.
						if (oldprogress != entryprog) {
							String status = " " + displayName + " " + entryprog + "%";

							setValue(0, status + "   Total completed " + progress + "%");
							setValue(1, status + "   Total " + progress + "%");
							notifyStatus("Downloading:msg");
							oldprogress = entryprog;
						}
					} else {
						// After a failed send the inner loop condition skips every remaining
						// entry, though each entry is still checked for interruption.
						errorCode = INCOMPATIBLE_FILE_ERROR;
					}
				}
			}

			inStream.close();

		} catch (IOException e) {
			// On a read or open error the port is flushed before the error is reported.
			updateable.printer.flushPort();
			errorCode = INCOMPATIBLE_FILE_ERROR;
			throw new UpdateException(INCOMPATIBLE_FILE_ERROR, "Cannot download program file");
		}

		// Flushed after a normal finish as well, so no buffered data is left behind.
		updateable.printer.flushPort();
	}

	/****************************************************************************************
	 * Show download progress on printer's status panel
	 ***************************************************************************************/
	void prepareDownloadMode()
		throws UpdateException {

		// Raises the retry delay by one when it is below 9 and (retry + 1) times 60 fits in the
		// wait time. Example: retry 2 with 200 seconds gives 180 <= 200, so 3 is sent as 'A' + 3,
		// which is 'D'. Web-download printers are then polled for up to five minutes; others get a
		// countdown of the wait time.
		String dots;

		int retry = updateable.printer.getRetryDelay();
		if (retry < 9 && ((retry + 1) * 60) <= updateable.printer.getWaitSeconds())
		{
			++retry;
		}

		updateable.printer.postMessage(24, "", 4);

		// The command is the byte 14, the interface letter and the retry letter, sent under this
		// downloader's ownership.
		updateable.printer.sendBytesOwned(new byte[] { 14, updateable.printer.getInterfaceLetter(), (byte) ('A' + retry) }, false, this);

		updateable.printer.setDeviceReady(true);

		if (updateable.printerProperties.usesWebDownload()) {

			// 5 minutes, 300000 ms.
			int tw = 5 * 60 * 1000;
			long startTime = System.currentTimeMillis();
			String password = "";
			if( updateable.printerProperties != null )
			{
				String sPassword = updateable.printerProperties.getPassword();
				if( sPassword != null )
				{
					password = sPassword;
				}
			}
        	int tL = tw;

        	boolean authorized = false;

			updateable.printer.postMessage(29, ": Sending download mode command ", 0);
			PpmUtils.pause(3000);
			int count = 1;
			WebLogin loginObject = new WebLogin();

			// poll the printer's web login until it answers or the time runs out
			while( !authorized && tL > 0 )
			{
				PpmUtils.pause(1000);
				dots = dotsFor(count);

				count++;
				if (count > 4)
				{
					count = 1;
				}

				updateable.printer
					.postMessage(29, ": Waiting for printer's response " + dots, 0);
				checkInterrupted();
				// tl is recalculated from the clock each pass, so a login is tried only on passes
				// where the remaining whole seconds divide by 3. The first pass logs in because
				// 300 % 3 == 0.
				if (tL / 1000 % 3 == 0) {

					loginObject.login(updateable.printerProperties.getWebUrl(), "guest", password);
					authorized = loginObject.isAuthenticated();
				}

				// The loop ends on a successful login or when time runs out. Running out of time
				// is not treated as an error.
				tL = tw - (int) (System.currentTimeMillis() - startTime);

			} //end while

			updateable.printer.postMessage( 29, messages.getMessage( "preparingDownload" ), 0 );
			PpmUtils.pause(3000);
		}
		else {
			// wait while sending messages to printer
			long timeout = updateable.printer.getWaitSeconds() * 1000;
			long startTime = System.currentTimeMillis();
			int timeLeft = (int) timeout;
			int secondsLeft = timeLeft / 1000;

			// print message countdown
			while (timeLeft > 0) {
				PpmUtils.pause(1000);
				checkInterrupted();
				// Shows the seconds left from the previous pass, so a 30-second wait first shows
				// "30 seconds".
				dots = ": Starting download in " + secondsLeft + " seconds";

				updateable.printer.postMessage(29, dots, 0);

				timeLeft = (int) timeout - (int) (System.currentTimeMillis() - startTime);
				secondsLeft = timeLeft / 1000;
			}

			updateable.printer.postMessage(29, messages.getMessage("preparingDownload"), 0);
		}

	}

	/*********************************************************************************************
	 * Send address, data and version to printer
	 ********************************************************************************************/
	void sendDownloadModeData(ProgramImage downloadFile)
		throws UpdateException {

		// The printer must enter download mode first. Then the type-71 entry and the "version"
		// entry are each read at their offset and sent, and a missing entry is skipped.
		ProgramImage.ProgramEntry addressEntry, versionEntry;
		RandomAccessFile inFile;
		byte rawBytes[];

		if (!updateable.printer.waitForDownload((JLabel) null, this)) {
			throw new UpdateException(INCOMPATIBLE_FILE_ERROR,
				(messages.getLabel("downloadModeError")));
		}

		try {
			inFile = new RandomAccessFile(downloadFile.file, "r");

			// send address data
			addressEntry = downloadFile.findByType(71);
			if (addressEntry != null) {
				rawBytes = new byte[addressEntry.size];
				inFile.seek(addressEntry.offset);
				inFile.read(rawBytes);
				updateable.printer.sendOwned(rawBytes, this);
			}

			// send version info
			versionEntry = downloadFile.findByName("version");
			if (versionEntry != null) {
				rawBytes = new byte[versionEntry.size];
				inFile.seek(versionEntry.offset);
				inFile.read(rawBytes);
				updateable.printer.sendOwned(rawBytes, this);
			}

			inFile.close();

			updateable.printer.flushPort();
		} catch (IOException except) {
			throw new UpdateException(INCOMPATIBLE_FILE_ERROR,
				(messages.getLabel("downloadModeError")));
		}
	}

	/*********************************************************************************************
	 * Check the printer for a table mismatch and send download mode data if one is found.
	 ********************************************************************************************/
	void checkAndSendDownloadMode(ProgramImage downloadFile)
		throws UpdateException {
		PrinterStatus pollTimer = updateable.printer.getPollTimer();

		pollTimer.setVerifying( true );
		pollTimer.setLine( "CHECKING FOR" , 0 );
		pollTimer.setLine( "TABLE MISMATCH" , 1 );
		updateable.printer.sendByteOwned( (byte) 2 , this );

		// Waits, for up to the printer's reboot delay, for the status poller to replace the first
		// line, which shows the printer answered the request.
		long stopTime = System.currentTimeMillis()
			+ updateable.printer.getPrinterInfo().rebootDelay * 1000L;
		while( pollTimer.getLine( 0 ).equals( "CHECKING FOR" )
			&& System.currentTimeMillis() < stopTime && !updateable.interrupted )
		{
			PpmUtils.pause(100);
		}
		// The verifying flag is cleared after the mismatch is read, even when the wait ended by
		// timeout or interruption. checkInterrupted comes only after that reset, so the poller is
		// not left in verifying mode.
		PpmUtils.pause(1000);
		boolean requiresDnLd = pollTimer.isTableMismatch();
		pollTimer.setVerifying( false );
		checkInterrupted();

		// A mismatch means sending the download-mode data and waiting for a second reboot.
		if (requiresDnLd) {
			sendDownloadModeData(downloadFile);
			waitForRebootWithMessage( messages.getLabel("politeWait") );
		}

	}

	/********************************************************************************************
	 * Does nothing
	 *******************************************************************************************/
	void interrupt() {
	}

	/********************************************************************************************
	 * Wait for the printer to reboot after a setting is configured.
	 *******************************************************************************************/
	void waitForReboot()
		throws UpdateException {

		int index = 1;
		String progress = messages.getLabel("rebootPwrConfig");

		updateable.printer.sendCodeMode(10, false);

		long startTime, endTime;

		startTime = System.currentTimeMillis();
		// The delay is multiplied in int arithmetic before being added to the long start time.
		endTime = startTime + (updateable.printer.getPrinterInfo().rebootDelay * 1000);

		while (startTime < endTime) {
			checkInterrupted();

			PpmUtils.pause(1000L);

			startTime = System.currentTimeMillis();
			String progressDots = dotsFor(index);

			index++;
			if (index > 4) {
				index = 1;
			}

			setValue(1, progress + " " + progressDots);
			notifyStatus("Rebooting:msg");

			if (updateable.printer.isPortOpen()) {
				break;
			}
		}

		if (!updateable.printer.isPortOpen()) {
			throw new UpdateException(INCOMPATIBLE_FILE_ERROR, messages.getLabel("rebootError"));
		}
	}

	/********************************************************************************************
	 * Wait for the printer to reboot after a program file loads.
	 *
	 * @param message not used
	 *******************************************************************************************/
	void waitForRebootWithMessage(String message)
		throws UpdateException {

		// Same loop as waitForReboot, but with the download reboot label and a longer minimum
		// delay for one printer kind.
		int index = 1;

		String progress = messages.getLabel("rebootDownloadShort");

		updateable.printer.sendCodeMode(10, false);

		long startTime;
		long endTime;

		startTime = System.currentTimeMillis();
		int rebootDelay = updateable.printer.getPrinterInfo().rebootDelay;
		// When the pointer code is 52, the delay is at least 1200 seconds, which is 20 minutes.
		if ( updateable.printer.getPointerCode() == 52 && rebootDelay < 1200) {
			rebootDelay = 1200;
		}
		endTime = startTime + (rebootDelay * 1000);

		while (startTime < endTime) {
			checkInterrupted();

			PpmUtils.pause(1000L);

			startTime = System.currentTimeMillis();
			String progressDots = dotsFor(index);

			++index;
			if (index > 4) {
				index = 1;
			}

			setValue(1, progress + " " + progressDots);
			notifyStatus("Rebooting:msg");

			if (updateable.printer.isPortOpen()) {
				break;
			}
		}

		if (!updateable.printer.isPortOpen()) {
			throw new UpdateException(INCOMPATIBLE_FILE_ERROR, messages.getLabel("rebootError"));
		}
	}

	/*******************************************************************************************
	 * Get progress dots for show download status on printer's print panel
	 ******************************************************************************************/
	private String dotsFor(int dotCount) {
		// Values 1 to 4 give that many dots separated by spaces, and any other value gives one
		// dot. Callers cycle the count 1, 2, 3, 4, 1.
		String dots = "";

		switch (dotCount) {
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
		}
		return dots;
	}

	/*******************************************************************************************
	 *  Upload flash file map and flash files from printer
	 ******************************************************************************************/
	void uploadFlashInfo(PrinterArchive archive)
		throws UpdateException {

		// test for flash upload support
		checkFlashUploadSupport(updateable.printer);

		// checkFlashUploadSupport has already thrown by this point if the firmware cannot upload
		// flash files, so nothing is shown or read in that case.
		setValue(0, messages.getLabel("uploadFlashInfoLong"));
		setValue(1, messages.getLabel("uploadFlashInfoShort"));
		notifyStatus("Uploading:msg");

		// drop files named by the software file and flag files from printer's file list
		Vector printerList = filterNewFiles(updateable.printer.listFiles(this),
				FontFile.listFontNames(updateable.softwareFile));

		// Becomes the archive's file list, which collectFlashFiles later reads as the backed-up
		// files.
		archive.configFiles = printerList;

		// load all non flag flash file data to local archive entry
		for (int i = 0; i < archive.configFiles.size(); i++) {
			FlashImage flashFile = (FlashImage) archive.configFiles.elementAt(i);
			if (!flashFile.isFlag()) {

				String status = messages.getLabel("preserving") + " => " + flashFile.getName();
				setValue(0, status);
				setValue(1, status);
				notifyStatus("Preserving:msg");
				// A null result means the upload failed and stops the whole backup. Otherwise the
				// data is stored on the FlashImage held in the archive's list.
				byte flashData[] = updateable.printer.readFile(flashFile.getName(), this);

				if (flashData == null) {
					throw new UpdateException(UPLOAD_FLASH_ERROR,
						"Error uploading flash file data");
				}
				flashFile.setData(flashData);
			}
		}
	}

	/*******************************************************************************************
	 * Test for flash upload compatibility with printer firmware
	 ******************************************************************************************/
	void checkFlashUploadSupport(PrinterSession printer)
		throws UpdateException {

		// Needs the "FFUPLD_EXT" status. With only "FFUPLD" the code is
		// UPLOAD_FLASH_UNSUPPORTED_ERROR, and with neither it is UPLOAD_FLASH_STANDARD_ERROR;
		// reportFailure maps these to different upload-error dialogs.
		if (!printer.hasStatus("FFUPLD_EXT")) {
			if (!printer.hasStatus("FFUPLD")) {
				throw new UpdateException(UPLOAD_FLASH_STANDARD_ERROR,
					"Cannot upload flash files, use flash file manager");
			}
			throw new UpdateException(UPLOAD_FLASH_UNSUPPORTED_ERROR,
				"Cannot upload flash files");
		}
	}

	/*******************************************************************************************
	 * Drop files named in the filter list and flag files from the save file list
	 ******************************************************************************************/
	Vector filterNewFiles(Vector sourceList, Vector filterList)
		throws UpdateException {

		// A null list on either side is treated as a failed upload. Source names are trimmed
		// before matching, but filter entries are compared exactly as given. Flag files are
		// dropped whether or not they are named.
		Vector filteredList = new Vector();

		if (sourceList == null || filterList == null) {
			throw new UpdateException(UPLOAD_FLASH_ERROR,
				"Error uploading flash files");
		}

		for (int i = 0; i < sourceList.size(); i++) {
			String sourceName = ((FlashImage) sourceList.elementAt(i)).getName().trim();
			boolean found = false;

			for (int j = 0; j < filterList.size(); j++) {
				if (sourceName.equals(filterList.elementAt(j))) {
					found = true;
					break;
				}
			}

			if (!found) {
				if (!((FlashImage) sourceList.elementAt(i)).isFlag()) {
					filteredList.add(sourceList.elementAt(i));
				}
			}
		}
		return filteredList;

	}

	/*******************************************************************************************
	 * Create new archive
	 ******************************************************************************************/
	PrinterArchive createArchive()
		throws UpdateException {
		// Sets the field as well as returning it. The target is updateable.backup, and any failure
		// to open becomes ARCHIVE_ERROR.
		archive = new PrinterArchive(updateable.backup);
		try {
			archive.open();
		} catch (Exception except) {
			throw new UpdateException(ARCHIVE_ERROR,
				messages.getLabel("unableToCreateArchive"));
		}

		return archive;
	}

	/*******************************************************************************
	 * Show flash upload error and return the short status text
	 ******************************************************************************/
	private String showUploadError(boolean isStandard) {

		// Shows the dialog at once and returns only the short "see error log" label, which
		// reportFailure adds after its "fail" prefix.
		String errorTitle = messages.getMessage("uploadError");
		String shortStatus = messages.getLabel("seeErrorLog");
		String errorMsg;

		if (isStandard) {
			errorMsg = errorTitle + "\n" + messages.getMessage("uploadStandard");
		} else {
			errorMsg = errorTitle + "\n" + messages.getMessage("uploadNotSupported");
		}

		String title = " " + messages.getLabel("on") + " "
			+ updateable.printer.getPrinterName();
		ProductFrame.instance.showStatus(title, new String[] { errorMsg }, false, true, 0);

		return shortStatus;
	}

	/*******************************************************************************
	 * Mark the update as interrupted
	 ******************************************************************************/
	public void onComplete()
	{
		// Sets the flag that checkInterrupted and the table-mismatch wait poll, so the update
		// stops at its next check.
		updateable.interrupted = true;
	}

	/******************************************************************************************
	 * Collect backed-up flash files and the flash files of the selected flash urls
	 ******************************************************************************************/
	Vector collectFlashFiles(PrinterArchive backUpInfo)
		throws UpdateException {

		// Backed-up files come first, with duplicate names replaced by addOrReplaceFile. Files
		// from the flash URLs are then appended without checking for duplicates, which is the
		// order buildFlashDestinations expects when it fills the last slots. Example: backup [a,
		// b] and URL file [c] gives [a, b, c].
		Vector allTheFlashFiles = new Vector();

		// add or replace previously backed-up flash files
		if (backUpInfo != null && updateable.restoreFlashFiles) {
			for (int i = 0; i < backUpInfo.configFiles.size(); i++) {
				addOrReplaceFile(allTheFlashFiles,
					(FlashImage) backUpInfo.configFiles.elementAt(i));
			}
		}

		// collect files from specified program or clone
		if (updateable.copyAdditionalFlash
				|| updateable.par != null ) {

			for (int i = 0; i < updateable.flashUrls.length; i++) {
				try {
					ProgramImage flashImage = new ProgramImage(updateable.flashUrls[i]);
					Vector flashFiles = flashImage.collectCheckables();
					for (int j = 0; j < flashFiles.size(); j++) {
						allTheFlashFiles.add((FlashImage) flashFiles.elementAt(j));
					}
				} catch (Exception except) {
					throw new UpdateException(FLASH_FILE_OPEN_ERROR,
						"Cannot open flash file " + updateable.flashUrls[i]);
				}
			}
		}

		return allTheFlashFiles;
	}

	/*********************************************************************************************
	 * Add/Replace possibly dup names in Vector
	 ********************************************************************************************/
	void addOrReplaceFile(Vector targetFiles, FlashImage srcFile) {

		// The first file with the same trimmed name is removed, and the new file is always
		// appended. Example: adding b to [a, b, c] gives [a, c, b].
		String srcName = srcFile.getName().trim();
		for (int i = 0; i < targetFiles.size(); i++) {

			FlashImage targetFile = (FlashImage) targetFiles.elementAt(i);
			if (targetFile.getName().trim().equals(srcName)) {
				targetFiles.remove(targetFile);
				break;
			}
		}

		targetFiles.add(srcFile);
	}

	/*******************************************************************************
	 * Recreate saved configuration file and send to streams
	 ******************************************************************************/
	public byte[] buildConfigBytes( int settingType )
	{
		// Returns null when the type was never loaded. Otherwise it concatenates one record per
		// setting of that type: the type digit, the address (or, on printers with ECFGDWN and ".e"
		// settings, the menu name when one is found), the flags, the name, a space, the type
		// suffix and a space.
		PmaCfgSetting setting;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		if ( ! configsLoaded[settingType] )
		{
			return null;
		}

		String nameSuffix = "";
		Enumeration settings = configSettings.elements();
		while( settings.hasMoreElements() ) {

			setting = (PmaCfgSetting) settings.nextElement();
			if( setting.settingType != settingType ) {
				continue;
			}

			if( updateable.printer.hasStatus( "ECFGDWN" ) ) {
				if( PmaCfgMenu.TYPE_SUFFIXES[setting.format].equals( ".e" ) ) {
					try {

						// write(int) keeps only the low byte, so settingType + '0' is the ASCII
						// digit for types 0 to 9.
						bos.write( settingType + '0' );

						nameSuffix = lookupConfigName(setting);
						// When no menu name is found, the address is written with width 8 instead.
						if( nameSuffix.length() == 0 ) {
							PmaCfgMenu.writehex( 8 , setting.address , bos );
						} else {
							bos.write( nameSuffix.getBytes() );
						}

						PmaCfgMenu.writehex( 1 , setting.flags , bos );
						bos.write( setting.name.getBytes() );
						bos.write( 32 );
						bos.write( PmaCfgMenu.TYPE_SUFFIXES[setting.format].getBytes() );
						bos.write( 32 );

					} catch( IOException except ) {
						System.out.println(
							"Error saving configs: " +
								except );
					}
				} else {
					try {

						bos.write( settingType + '0' );
						PmaCfgMenu.writehex( 8 , setting.address , bos );
						PmaCfgMenu.writehex( 1 , setting.flags , bos );
						bos.write( setting.name.getBytes() );
						bos.write( 32 );
						bos.write( PmaCfgMenu.TYPE_SUFFIXES[setting.format].getBytes() );
						bos.write( 32 );

					} catch( IOException except ) {
						System.out.println(
							"Error saving configs: " +
								except );
					}
				}
			}

			else {
				try {

					bos.write( settingType + '0' );
					// Printers without ECFGDWN get the address with width 4 rather than 8.
					PmaCfgMenu.writehex( 4 , setting.address , bos );
					PmaCfgMenu.writehex( 1 , setting.flags , bos );
					bos.write( setting.name.getBytes() );
					bos.write( 32 );
					bos.write( PmaCfgMenu.TYPE_SUFFIXES[setting.format].getBytes() );
					bos.write( 32 );

				} catch( IOException except ) {
					System.out.println(
						"Error saving configs: " + except );
				}
			}

		}
		return bos.toByteArray();
	}

	/*******************************************************************************************
	 * Look up the name of the setting's selected menu entry, padded with commas to 16 characters.
	 ******************************************************************************************/
	private String lookupConfigName(PmaCfgSetting setting) {

		// Looks up the menu named by the setting in previousDataModel and uses the setting's
		// address as the child index. It returns an empty string when there is no model or menu,
		// the index is out of range or the child is null. Example: "Standard" becomes
		// "Standard,,,,,,,,"; names of 16 characters or more are left unchanged.
		String configName = "";

		if (null != updateable.previousDataModel) {
			PmaCfgMenu topMenu = updateable.previousDataModel.getMenu(setting.name);

			if (null != topMenu
				&& topMenu.children.size() > 0
				&& setting.address < topMenu.children.size()) {

				PmaCfgMenu xlMenu = (PmaCfgMenu) topMenu.children.elementAt(setting.address);

				if (null != xlMenu) {
					configName = xlMenu.pchName;
					int configLength = configName.length();
					if (configLength < 16) {
						for (int i = 0; i < (16 - configLength); i++) {
							configName += ",";
						}
					}
				}
			}
		}

		return configName;
	}

	/*********************************************************************************************
	 * Accessors
	 *********************************************************************************************/
	public String[] getCstFiles() {
		// Null until backupAndRestore has run the CST upload, and null again after cleanup.
		return cstFiles;
	}

	public boolean isCstPresent() {
		return cstPresent;
	}

	/***********************************************************************************************
	 * Printer connect observer
	 ***********************************************************************************************/
	class PrinterStatusObserver
		extends PrinterWaiter {

		/**
		 * run relies on the inherited waitForCompletion and detach; this subclass only adds status
		 * forwarding.
		 */
		public PrinterStatusObserver(PrinterSession printer) {
			super(printer);
		}

		@Override
		public void update(java.util.Observable observed, Object arg) {

			if (((PrinterMessages.Message) arg).type != 66) {
				super.update(observed, arg);
			}

			PrinterMessages.Message message = ((PrinterMessages.Message) arg);

			if (message.type != 27) {
				UpdateDownloader.this.setValue(1, PrinterMessages.formatMessage(message.type, message.text));
				UpdateDownloader.this.notifyStatus( "Printer:msg" );
			}
		}
	}
}
