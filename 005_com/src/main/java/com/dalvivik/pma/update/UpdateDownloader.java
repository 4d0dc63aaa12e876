/*
 * Runs one printer update job on a worker thread and reports its progress as status lines to its
 * observers. run attaches the printer, waits for a connection and calls performDownload. That
 * method may back up flash files and configurations into a BackupArchive, merge archived and extra
 * flash files into the program file, stream the file to the printer and then download new or saved
 * configurations. Failures travel as DownloadException, whose code becomes errorState, and
 * reportStatus turns that state into the final message. Progress from PrinterConfig,
 * ConfigDownloader and printer events arrives through the Observer callbacks and is passed on
 * through notifyStatus.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.cfg.PmaCfgMenu;
import com.dalvivik.pma.cfg.PrinterConfig;
import com.dalvivik.pma.cfg.ConfigConstants;
import com.dalvivik.pma.cfg.ConfigDownloader;
import com.dalvivik.pma.cfg.ConfigFiles;
import com.dalvivik.pma.cfg.ConfigSetting;
import com.dalvivik.pma.components.PrinterInterfaces;
import com.dalvivik.pma.printer.ObservableDevice;
import com.dalvivik.pma.printer.PrinterListener;
import com.dalvivik.pma.printer.PrinterMaintenance;
import com.dalvivik.pma.printer.PrinterMonitor;
import com.dalvivik.pma.printer.ConnectionWaiter;
import com.dalvivik.pma.cstupload.CstUploader;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTreeConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PrinterFontFile;
import com.dalvivik.pma.util.DeletableFile;
import com.dalvivik.pma.util.ProgramFile;
import com.dalvivik.pma.util.BackupArchive;
import com.dalvivik.pma.util.ConfigEntry;
import com.dalvivik.pma.util.FirmwareImage;
import com.dalvivik.pma.util.ConfigTypeParser;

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

/**
 * Downloads software, flash files and configurations to a printer
 * and reports the progress to its observers.
 */
public class UpdateDownloader extends ConfigEntry
	implements Runnable, PrinterTreeConstants, PrinterListener, Observer
{

	/**
	 * Describes the job: flags, URLs and the printer reference. It is also written back during the
	 * run: the attached printer, detailedErrorMsg, the EFC error flags and both data models.
	 */
	public Updateable updateable;
	/**
	 * Used only in run, to attach the printer by the id in updateable.printerProperties.
	 */
	public PrinterDataBase dataBase;

	/**
	 * Set by createArchive and left null when no restore was requested. run closes it only when
	 * the run ends with STATE_DONE, and reportDownloadError names its file as the recovery
	 * archive.
	 */
	public BackupArchive backupArchive = null;

	/**
	 * Codes carried by DownloadException and mapped to user text in reportStatus. STATE_DONE means
	 * no error. performDownload rewraps every DownloadException as STATE_DOWNLOAD_FAILED, so codes
	 * raised inside it reach errorState only as that value, with the original text kept as the
	 * message.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_NO_ACCESS = 1;
	private static final int STATE_NO_CONNECTION = 2;
	private static final int STATE_WRONG_PASSWORD = 3;
	private static final int STATE_UPLOAD_CONFIGS_ERROR = 4;
	private static final int STATE_UPLOAD_FLASH_MANAGER = 5;
	private static final int STATE_UPLOAD_FLASH_UNSUPPORTED = 6;
	private static final int STATE_UPLOAD_FLASH_ERROR = 7;
	private static final int STATE_DOWNLOAD_FAILED = 8;
	private static final int STATE_RESERVED_9 = 9;
	private static final int STATE_SOFTWARE_FILE_ERROR = 10;
	private static final int STATE_ARCHIVE_ERROR = 11;
	private static final int STATE_FLASH_OPEN_ERROR = 12;
	private static final int STATE_INTERRUPTED = 13;
	private static final int STATE_REPORT_FILE_ERROR = 14;
	private static final int STATE_CST_MISMATCH = 15;
	private static final int STATE_DESTINATION_ERROR = 16;
	private static final int STATE_MEMORY_FULL = 17;

	/**
	 * Error state
	 */
	private int errorState = STATE_DONE;

	private Observer observer;
	/**
	 * Shared by every instance and loaded once in the static initializer, so message lookups work
	 * in all methods, including the static-free status paths.
	 */
	public static MessageBundle messages = null;
	static { messages = new MessageBundle('e', "com.dalvivik.pma.resources.UpdateLoader"); }

	/**
	 * Names reported by CstUploader in readCstInfo, exposed through getCstNames and nulled by
	 * clearBuffers.
	 */
	private String[] cstNames = null;
	/**
	 * Holds nine slot flags, with slot 0 preset to true. readConfigEntries sets a slot when an
	 * entry of that depth is read. downloadSavedConfigs copies the flags into sections 0 to 8, and
	 * serializeConfig returns null for an unset slot. An entry depth outside 0 to 8 would overflow
	 * this array.
	 */
	private boolean[] loadedConfigs = { true, false, false, false, false, false, false, false, false };
	/**
	 * ConfigSetting entries parsed from the INITCFGV upload. They are written to the backup XML
	 * and serialized per slot by serializeConfig.
	 */
	private Vector configEntries = new Vector();
	/**
	 * Eight placeholder names, replaced by parseConfigNames and written as ConfigName elements
	 * numbered 1 to 8.
	 */
	public String[] configNames = { "1", "2", "3", "4", "5", "6", "7", "8" };
	/**
	 * parseConfigNames reads nameLength - 1 bytes per name, which is 15 bytes with the value 16.
	 */
	public int nameLength = 16;
	/**
	 * Filled by queryPowerUpNumber in preserveInitialConfigs. A nonzero value makes
	 * downloadSavedConfigs wait for a printer reboot, and it is saved as PowerUpCfg in the XML.
	 */
	public int powerUpNum;
	/**
	 * Set from CstUploader.isSmtFile. When it is false and names exist, backupToArchive aborts
	 * unless flash files are being restored.
	 */
	private boolean cstOk = false;

	/**
	 * Parallel to the flash file vector handed to applyUpdates: element i is the destination code
	 * of file i. allocateDestinations fills it and filterFlashFiles compacts it.
	 */
	private int[] flashDestinations;

	private boolean active = false;

	/**
	 * Constructor
	 */
	public UpdateDownloader(Updateable line, PrinterDataBase printerDataBase, Observer observer) {
		// Only stores references; the printer itself is attached later, in run.
		this.updateable = line;
		this.dataBase = printerDataBase;
		this.observer = observer;
	}

	/**
	 * Sets the entry text, then marks this object as changed before notifying, because observers
	 * are notified only while the changed flag is set.
	 */
	void notifyStatus(String message) {
		setLine(message);
		setChanged();
		notifyObservers();
	}

	/**
	 * Returns appropriate message for data model of download task
	 * that has updated
	 */
	private synchronized String messageOf(Observable observable) {

		// Stays empty for any other Observable type, so notifyStatus then publishes an empty entry
		// text. The method is synchronized so that line updates coming from the data model and
		// from the downloader thread do not interleave.
		String msg = "";

		if (observable instanceof PrinterConfig) {
			PrinterConfig dataModel = (PrinterConfig)observable;
			reportDataModel(dataModel);
			msg = dataModel.getEntry();
		} else if (observable instanceof ConfigDownloader) {
			ConfigDownloader task = (ConfigDownloader)observable;
			reportTask(task);
			msg = task.getEntry();
		}

		return( msg );
	}

	/**
	 * Update status report for given dataModel
	 */
	private void reportDataModel(PrinterConfig dataModel) {

		// An entry ending in "cmd" carries a command title, which is forwarded through setCommand.
		if (dataModel.getEntry().endsWith("cmd")) {
			setCommand(dataModel.getTitle());
		}

		if (dataModel.getEntry().endsWith("both") && dataModel.getTitle().equals("received")) {
			switch(dataModel.operationMode) {
				case 0:
					setLine(1, messages.getString("uploadConfigsShort") + " " + " => " + dataModel.getLine(1));
					break;
				case 1:
					setLine(1, messages.getString("uploadLangShort") + " " + " => " + dataModel.getLine(1));
					break;
				case 2:
					setLine(1, messages.getString("verifyLangs") + " " + " => " + dataModel.getLine(1));
					break;
				case 3:
					setLine(1, messages.getString("comparingStructuresShort") + " " + " => " + dataModel.getLine(1));
					break;
				default:
					break;
			}
			setLine(0, dataModel.getLine(0));
		} else {
			// In every other case both lines are copied verbatim.
			setLine(0, dataModel.getLine(0));
			setLine(1, dataModel.getLine(1));
		}

	}

	/**
	 * Update status report for given task
	 */
	private void reportTask(ConfigDownloader task) {

		// Both lines are copied before the command check, so a command entry also refreshes the
		// text.
		setLine(0, task.getLine(0));
		setLine(1, task.getLine(1));

		if (task.getEntry().endsWith("cmd")) {
			setCommand(task.getTitle());
		}

	}

	/**
	 * Observer callback. It runs on whichever thread notifies, the ConfigDownloader thread or the
	 * data model's caller, and republishes the translated state to this object's own observers.
	 */
	public void update(Observable observable, Object obj) {
		String message = messageOf(observable);
		notifyStatus(message);
	}

	/**
	 * Show error report with valuable information for the user
	 */
	public void reportDownloadError(Updateable line, String errorMessage, boolean backupCreated) {

		// The three-line form pointing at the recovery archive appears only when backupCreated is
		// true, an archive exists and a restore was requested. reportStatus passes true only for
		// STATE_DOWNLOAD_FAILED.
		String printerName = line.printer.getName();

		if (backupCreated && backupArchive != null && (line.restoreConfigs || line.restoreFlashFiles)) {
			String[] message =
			{
				"\nPrinter Download Error: " + errorMessage,
				"To restore the original printer configurations and flashfiles",
				"use the recovery file located at " + backupArchive.archiveFile.getAbsolutePath()
			};
			ProductFrame.currentFrame.showStatus(printerName, message, false, true, 0);
		} else {
			ProductFrame.currentFrame.showStatus(printerName, new String[] {errorMessage}, false, true, 0);
		}
	}

	/**
	 * Turns errorState into the final message, shows an error dialog for any failure and publishes
	 * the result on both status lines.
	 */
	void reportStatus(Updateable line, String errorMessage) {

		boolean archiveCreated = false;
		String fail = messages.getString("fail") + ", ";

		// The EFC flags set by filterFlashFiles do not abort the download. They turn an otherwise
		// successful run into a failure report only here. When both flags are set, the destination
		// error wins because it is checked first.
		if (errorState == STATE_DONE && line.EFCDestinationError) {
			errorState = STATE_DESTINATION_ERROR;
		}

		if (errorState == STATE_DONE && line.EFCCapacityError) {
			errorState = STATE_MEMORY_FULL;
		}

		// For STATE_DOWNLOAD_FAILED and for states without a case, errorMessage keeps the caller's
		// text, which is the exception message captured in run.
		switch(errorState) {
			case STATE_DONE:
				errorMessage = messages.getString("done");
				break;
			case STATE_NO_ACCESS:
				errorMessage = fail + messages.getString("cannotAccess");
				break;
			case STATE_NO_CONNECTION:
				errorMessage = fail + messages.getString("cannotConnect");
				break;
			case STATE_WRONG_PASSWORD:
				errorMessage = fail + messages.getMessage("wrongPassword");
				break;
			case STATE_CST_MISMATCH:
				errorMessage = fail + messages.getMessage("cstFileMismatch");
				break;
			case STATE_UPLOAD_CONFIGS_ERROR:
				errorMessage = fail + messages.getString("uploadConfigsError");
				break;
			case STATE_UPLOAD_FLASH_MANAGER:
				errorMessage = fail + showUploadError(true);
				break;
			case STATE_UPLOAD_FLASH_UNSUPPORTED:
				errorMessage = fail + showUploadError(false);
				break;
			case STATE_UPLOAD_FLASH_ERROR:
				errorMessage = fail + messages.getString("uploadFlashError");
				break;
			case STATE_DOWNLOAD_FAILED:
				archiveCreated = true;
				break;
			case STATE_SOFTWARE_FILE_ERROR:
				errorMessage = fail + messages.getString("softwareFileError");
				break;
			case STATE_DESTINATION_ERROR:
				errorMessage = fail + messages.getMessage("destinationError");
				break;
			case STATE_MEMORY_FULL:
				errorMessage = fail + messages.getMessage("efcMemoryFullError");
				break;
			default :
				break;
		}

		// A detailed message from ConfigDownloader replaces the mapped text in the dialog, while
		// the status lines below still show errorMessage.
		if (errorState != STATE_DONE) {
			if (line.detailedErrorMsg.length() > 0)
			    reportDownloadError(line, line.detailedErrorMsg, archiveCreated);
			else
                reportDownloadError(line, errorMessage, archiveCreated);
		}

		// Success also ends here: both lines read "done" and observers are notified.
		setLine(1, errorMessage);
		setLine(0, errorMessage);
		notifyStatus("Status:msg");

	}

	/**
	 * Performs download sequence.
	 */
	public void run() {

		// Receives the exception text. It stays empty when no DownloadException was caught.
		String softwareFileError = "";
		// The thread is renamed for the job and renamed back at the end, including when the
		// printer cannot be attached.
		String oldName = Thread.currentThread().getName();
		Thread.currentThread().setName("UpdateDownloader_"+updateable.index);

		// When attaching yields null, nothing is reported: reportStatus runs only inside the
		// non-null branch.
		updateable.printer = dataBase.attachPrinter(updateable.printerProperties.getId());

		if (updateable.printer != null) {
			updateable.printer.setPrinter(updateable.printerProperties);
			// Exclusive access is required only on request. A refused claim ends the job as
			// STATE_NO_ACCESS without waiting for a connection.
			if (updateable.requestExclusiveAccess && !updateable.printer.claimOwner(this)) {
	
				errorState = STATE_NO_ACCESS;
	
			} else {
	
				// Relays printer events to the status lines while connecting and during the
				// download, and is detached once that work ends.
				PrinterStatusObserver psObserver = new PrinterStatusObserver(updateable.printer);
	
				if (psObserver.waitForConnection()) {
	
					// A connected printer that is not ready is reported as a wrong password.
					if ( !updateable.printer.isReady() ) {
						errorState = STATE_WRONG_PASSWORD;
					} else {
	
						try {
							// A caught exception supplies both the code and the text, and
							// ownership is released at once. The release after the connection
							// branch runs as well.
							performDownload();
						} catch(DownloadException e) {
							softwareFileError = e.message;
							errorState = e.code;
							updateable.printer.releaseOwner(this, 0);
						}
	
						// Runs after success or failure. Afterwards configEntries, cstNames and
						// configNames are null.
						clearBuffers();
					}
	
					psObserver.detach();
				} else {
					errorState = STATE_NO_CONNECTION;
				}
	
				updateable.printer.releaseOwner(this, 0);
	
			}
	
			// On failure the archive is left unclosed, and its path is the one quoted to the user.
			if (backupArchive != null && errorState == STATE_DONE) {
				backupArchive.close();
			}
	
			reportStatus(updateable, softwareFileError);
		}
		Thread.currentThread().setName(oldName);
	}

	/**
	 * Nulls each element through the for header, then drops the arrays and the vector.
	 * flashDestinations is dropped as well.
	 */
	private void clearBuffers() {
		if (configEntries != null) {
			configEntries.removeAllElements();
			configEntries = null;
		}
		if (cstNames != null) {
			for (int i=0; i < cstNames.length; cstNames[i++] = null);
			cstNames = null;
		}
		if (configNames != null) {
			for (int i=0; i < configNames.length; configNames[i++] = null);
			configNames = null;
		}
		flashDestinations = null;
	}

	/**
	 * Cooperative cancellation: interrupt only sets the flag, which is checked between steps and
	 * inside the wait loops. The exception is later rewrapped as STATE_DOWNLOAD_FAILED, keeping
	 * the text "Interrupted by operator".
	 */
	void checkInterrupted() throws DownloadException {
		if (updateable.interrupted) {
			throw new DownloadException(STATE_INTERRUPTED, "Interrupted by operator");
		}
	}

	/**
	 * Releases ownership first so the uploader can use the printer. It then runs the uploader on
	 * the current thread through a direct run call followed by waitUntilDone, re-broadcasting each
	 * uploader update as a fixed cstInfo entry.
	 */
	private String[] readCstInfo(PrinterMaintenance printer) {

		printer.releaseOwner(this, 0);

		CstUploader cstUploader = new CstUploader(null, printer, true);

		cstUploader.addObserver(new Observer() {
			public void update (Observable object, Object arg) {
				notifyStatus("downloadConfig:cstInfo");
			}
		});

		cstUploader.run();
		cstUploader.waitUntilDone();

		cstOk = cstUploader.isSmtFile();

		return cstUploader.getCstNames();
	}

	/**
	 * Orchestrates one job. Each DownloadException is rewrapped as STATE_DOWNLOAD_FAILED with its
	 * text kept, any other exception becomes that code with its message, and the finally block
	 * cleans up on every exit.
	 */
	private void performDownload() throws DownloadException {

		ProgramFile programFile = null;

		try {
			// The program-file path is taken only when downloading is enabled and a software file
			// loads. An empty software name makes loadSoftwareFile return null, which falls
			// through to the additional-flash branch.
			if (updateable.downloadProgramFile && (programFile = loadSoftwareFile()) != null) {
				// saveBackup alone still yields a null archive, because backupToArchive returns
				// early unless a restore flag is set.
				if (updateable.saveBackup || updateable.restoreConfigs || updateable.restoreFlashFiles) {
					backupToArchive();
				}
				checkInterrupted();

				// Archive files come first, then URL files. allocateDestinations is sized to that
				// count, and filterFlashFiles may shrink both the list and flashDestinations while
				// keeping them aligned.
				Vector<FirmwareImage> backupFiles = collectFlashFiles(backupArchive);
				allocateDestinations(backupFiles.size());
				ProgramFile modifiedFile = ProgramFile.applyUpdates(programFile, filterFlashFiles(backupFiles), flashDestinations, false);
				if (modifiedFile == null) {
					throw new DownloadException(STATE_DOWNLOAD_FAILED, "Cannot add flash files to program file");
				} else {
					// When applyUpdates produced a file with a different name, the original
					// deletable file is removed now. The finally block deletes the new file if it
					// is temporary.
					if (!programFile.programFile.getName().equals(modifiedFile.programFile.getName())) {
						if (programFile.programFile instanceof DeletableFile) {
							((DeletableFile)programFile.programFile).markForDeletion(true);
							((DeletableFile)programFile.programFile).deleteIfMarked();
						}
					}
					programFile = modifiedFile;
				}
				checkInterrupted();
			} else {
				if (updateable.copyAdditionalFlash) {
					programFile = buildAdditionalFlash();
				}
				checkInterrupted();
			}

			// Ownership is claimed only for the transfer itself.
			if (programFile != null) {
				updateable.printer.claimOwner(this);
				sendProgramFile(programFile);
				updateable.printer.releaseOwner(this, 0);
			}

			// transferFile can set errorState without throwing. In that case no configuration
			// phase runs, and run reports the failure. A new settings file takes precedence over
			// the saved configurations.
			if (errorState == STATE_DONE && updateable.useNewSettings && updateable.configuration != null) {
				updateable.printer.releaseOwner(this, 0);
				loadSettings();
			} else if (errorState == STATE_DONE && updateable.downloadProgramFile && updateable.restoreConfigs) {
				updateable.printer.releaseOwner(this, 0);
				downloadSavedConfigs();
			}

		} catch(DownloadException e) {
			throw new DownloadException(STATE_DOWNLOAD_FAILED, e.message);
		} catch(Exception e) {
			throw new DownloadException(STATE_DOWNLOAD_FAILED, e.getMessage());
		} finally {
			// Runs on every exit: both data models are released and cleared, readConfigSettings is
			// reset, and a temporary program file is deleted.
			if (updateable.newDataModel != null) {
				updateable.newDataModel.releaseResources();
				updateable.newDataModel = null;
			}
			if (updateable.previousDataModel != null) {
				updateable.previousDataModel.releaseResources();
				updateable.previousDataModel = null;
			}
			updateable.readConfigSettings = false;
			if (programFile != null) {
				programFile.deleteIfTemporary();
			}
		}

	}

	/**
	 * One destination is allocated for each type 70 entry of each flash URL, in URL order, using
	 * the last slots so that archive files ahead of them keep 0. This
	 * order must match the order of the files passed to filterFlashFiles. 2 and 1 are used only
	 * when the user changed destinations; anything else maps to 0. A URL that fails to open is
	 * skipped, so the remaining slots stay 0.
	 */
	private void allocateDestinations(int numFlashFiles) {
		flashDestinations = new int[numFlashFiles];
		// Slots are filled from the end. For example, five files from an archive of two plus URLs
		// holding one and two type 70 entries: the URLs fill slots 4, 3 and 2, and slots 0 and 1
		// stay 0.
		int idx = numFlashFiles - 1;
		for (int i = updateable.flashUrls.length - 1; i >= 0; i--) {
			try {
				ProgramFile pgmFile = new ProgramFile(updateable.flashUrls[i]);
				Vector files = pgmFile.findEntriesByType(70);
				for (int j = files.size() - 1; j >= 0; j--) {
					// The code for every entry of URL i comes from flashFileDest[i], and it is
					// honoured only when flashDestModified is set.
					if (updateable.flashDestModified && (updateable.flashFileDest[i] == 2)) {
						flashDestinations[idx--] = 2;
					} else if (updateable.flashDestModified && (updateable.flashFileDest[i] == 1)) {
						flashDestinations[idx--] = 1;
					} else {
						flashDestinations[idx--] = 0;
					}
				}
			} catch(Exception e) {
			}
		}
	}

	/**
	 * Drops flash files that cannot be placed and keeps flashDestinations aligned with the list it
	 * returns. A file counts as EFC-bound when it is compressed with destination 0, or when its
	 * destination is 2.
	 */
	private Vector filterFlashFiles(Vector flashFiles) {
		int destinationSize = 0;
		Vector validFiles = new Vector();

		// check for valid destinations, then check capacity 
		int[] dest = new int[flashFiles.size()];
		for (int i = 0; i < flashFiles.size(); i++) {
			FirmwareImage flash = (FirmwareImage)flashFiles.get(i);
			// Without EFC installed, each EFC-bound file is dropped: it is marked 7 in dest and
			// the destination error flag is set.
			if (((flash.isCompressed() && flashDestinations[i] == 0) || (flashDestinations[i] == 2))
				&& !updateable.printerProperties.efcInstalled) {
				updateable.EFCDestinationError = true;
				dest[i] = 7;
			} else {
				dest[i] = flashDestinations[i];
				validFiles.addElement(flash);
				if ((flash.isCompressed() && flashDestinations[i] == 0)
					|| (flashDestinations[i] == 2)) {
					// Only kept EFC-bound files count toward the capacity check.
					destinationSize += flash.getSize();
				}
			}
		}

		// Capacity is all or nothing: when the total exceeds efcCapacity, every EFC-bound file is
		// removed. For example, a capacity of 100 with files of 60 and 50 gives 110, so both are
		// dropped and only non-EFC files remain.
		if (updateable.printerProperties.efcCapacity < destinationSize) {
			updateable.EFCCapacityError = true;
			for (int i = 0; i < flashFiles.size(); i++) {
				FirmwareImage flash = (FirmwareImage)flashFiles.get(i);
				if ((flash.isCompressed() && flashDestinations[i] == 0)
					|| (flashDestinations[i] == 2)) {
					validFiles.removeElement(flash);
					dest[i] = 7;
				}
			}
		}

		if (updateable.EFCDestinationError || updateable.EFCCapacityError) {
			// update valid destinations
			flashDestinations = new int[validFiles.size()];
			// Rebuilds flashDestinations without the entries marked 7, so that index i again
			// matches element i of validFiles. When neither flag is set, the array keeps its
			// original length.
			int idx = 0;
			for (int i = 0; i < dest.length; i++) {
				if (dest[i] != 7) {
					flashDestinations[idx++] = dest[i];
				}
			}
		}
		return validFiles;
	}

	/**
	 * Uploads the given configuration sections from the printer into a new data model.
	 * @return true if the sections were uploaded
	 */
	private boolean preserveConfigs(boolean[] sections) {
		int len = 0;

		// load dataModel with printer configurations
		if (updateable.previousDataModel != null) {
			updateable.previousDataModel.releaseResources();
			updateable.previousDataModel = null;
		}
		updateable.previousDataModel = new PrinterConfig(this);
		setLine(0, messages.getString("uploadSettingsLong"));
		setLine(1, messages.getString("uploadSettingsShort"));
		notifyStatus("Preserving Configurations:msg");

		// The upload result is returned, but language names are loaded and this instance is
		// detached from the model either way, so later activity on the model is no longer relayed
		// here.
		boolean status = updateable.previousDataModel.uploadAllSections(updateable.printer, sections, false, true);
		updateable.previousDataModel.loadLanguageNames();
		updateable.previousDataModel.deleteObserver(this);
		return( status );
	}

	/**
	 * Preserve initial configurations.
	 */
	private boolean preserveInitialConfigs() {
		boolean status = false;
		ByteArrayOutputStream data = new ByteArrayOutputStream();

		setLine(0, messages.getString("uploadSettingsLong"));
		setLine(1, messages.getString("uploadSettingsShort"));
		notifyStatus("Preserving Configurations:msg");

		updateable.printer.startTransfer(this, "INITCFGN");

		// Two raw uploads share one buffer: INITCFGV, sent with one parameter byte, and then
		// INITCFGN. versionLen records where the first ends. Either upload failing returns false.
		if (!uploadRawSection(this, updateable.printer, data, "INITCFGV", new byte[] {23}))
			return( status );

		int versionLen = data.size();

		if (!uploadRawSection(this, updateable.printer, data, "INITCFGN", null))
			return( status );

		byte[] bytes = data.toByteArray();

		// parse versions
		byte[] versionData = null;
		// This works out to versionLen. For example, 300 bytes with versionLen 172 give versions
		// at bytes 0 to 171 and names at bytes 172 to 299, which is 128 bytes.
		int len = bytes.length - (bytes.length - versionLen);
		if (len > 0) {
			versionData = new byte[len];
			System.arraycopy(bytes, 0, versionData, 0, versionData.length);
		} else {
			versionData = new byte[0];
		}

		// parse names
		byte[] nameData = null;
		len = bytes.length - versionLen;
		if (len > 0) {
			nameData = new byte[len];
			System.arraycopy(bytes, versionLen, nameData, 0, nameData.length);
		} else {
			nameData = new byte[0];		
		}

		// parse versions
		ByteArrayInputStream in = new ByteArrayInputStream(versionData);
		// The version text is parsed into configEntries, which also sets loadedConfigs. The reader
		// uses the platform default charset.
		Reader reader = new InputStreamReader(in);
		readConfigEntries(reader);
		try {
			reader.close();
			in.close();
		} catch (IOException e) {
		}

		// parse names
		parseConfigNames(nameData);

		// get powerup cfg
		powerUpNum = PrinterConfig.queryPowerUpNumber(this, updateable.printer);

		status = true;
		return( status );
	}

	/**
	 * Splits the data into eight equal chunks of length/8 bytes and keeps the first nameLength - 1
	 * bytes of each. For example, 128 bytes give chunks of 16 bytes and names read at offsets 0,
	 * 16, up to 112, each 15 bytes long. The data must reach at least 7 * chunk + 15 bytes, or the
	 * String constructor throws.
	 */
	private void parseConfigNames(byte[] bytes) {
		// Seperate answer into discreet configs
		int pos = 0;
		int chunkLen = bytes.length / 8;
		for (int i = 1; i <= 8; i++) {
			configNames[i-1] = new String(bytes, pos, nameLength - 1);
			pos += chunkLen;
		}
	}

	/**
	 * Streams one section into out until a chunk contains byte 6, and returns true. It returns
	 * false on a write error or after 10 seconds without new data. endTransfer runs in both cases.
	 */
	private boolean uploadRawSection(Object line, PrinterMaintenance printer, OutputStream out, String section, byte[] parms) {
		boolean pwrConfigsTimeout = false;
		boolean status = false;
		int len = 0;
		long now = System.currentTimeMillis();

		printer.startTransfer(line, section);

		if (parms != null) {
			printer.sendBytes(parms, false, line);
		}

		long startTime = now;
		long lastTime = 0;

		while (!pwrConfigsTimeout) {

			if (printer.pollTransfer(line, section) > 0) {

				byte[] chunk = printer.readTransfer(line, section);
				len += chunk.length;

				// the section ends at the last ACK byte
				boolean found = false;
				int pos = 0;
				try {
					// Scans each chunk backwards, so the last 6 in the chunk ends the section.
					// Bytes from that position on, including the 6 itself, are not written.
					for (int i = chunk.length -1; i >= 0; i--) {
						if (chunk[i] == 6) {
							found = true;
							pos = i;
							break;
						}
					}
					if (found) {
						byte[] data = new byte[pos];
						for (int i = 0; i < pos; i++) {
							data[i] = chunk[i];
						}
						out.write(data);
					} else {
						// No terminator yet, so the whole chunk is kept and polling continues.
						out.write(chunk);
					}
				} catch (IOException e) {
					System.out.println("Error: uploadRawSection - "+e);
					pwrConfigsTimeout = true;
					continue;
				}

				if (found) {
					break;
				}

				// Receiving data restarts the 10-second silence window measured in the else
				// branch.
				startTime = System.currentTimeMillis();

				if ((startTime - lastTime) > 1000) {
					lastTime = startTime;
				}

			} else {

				// When idle, the loop sleeps 50 ms per poll until 10 seconds pass with no chunk.
				if ((System.currentTimeMillis() - startTime) < 10000) {
					PpmUtils.pause(50);
				} else {
					pwrConfigsTimeout = true;
				}

			}
		}

		printer.endTransfer(line, section);

		if (!pwrConfigsTimeout) {
			status = true;
		}

		return( status );
	}

	/**
	 * Read all the config entries in the file line by line.
	 * Each line that is read will update the structure.
	 */
	private void readConfigEntries(Reader reader) {

			// Each read both fills an entry and reports whether more follow. The final entry,
			// added when read returns false, is removed after the loop. Empty input therefore
			// leaves configEntries empty, and slot flags are set from each entry's depth as it is
			// read.
			boolean hasMoreConfigs = true;
			while (hasMoreConfigs) {

				ConfigSetting entry = new ConfigSetting();
				hasMoreConfigs = entry.read(reader);
				loadedConfigs[entry.depth] = true;
				configEntries.addElement(entry);
			}
			configEntries.remove(configEntries.lastElement());

	}

	/**
	 * Load configurations to printer
	 */
	private void loadSettings() throws DownloadException {
		boolean readSuccess = false;
		String reportFileName = "";
		FileOutputStream reportOut = null;

		// When readConfigSettings is already true, previousDataModel is taken as filled, and no
		// file is read.
		if (updateable.useNewSettings && updateable.configuration != null) {

			setLine(0, messages.getString("loadSettingsLong"));
			setLine(1, messages.getString("loadSettingsShort"));
			notifyStatus("Reading:msg");

			if (!updateable.readConfigSettings) {
				if (updateable.previousDataModel != null) {
					updateable.previousDataModel.releaseResources();
					updateable.previousDataModel = null;
				}
				updateable.previousDataModel = new PrinterConfig(this);
				File cfgFile = new File(updateable.configuration);
				File cfgToParse = null;
				// For a zip, only ptrConfigs.cfg is parsed. If that extraction fails, the method
				// falls back to parsing the configuration file itself.
				if (PpmUtils.isZipFile(cfgFile)) {
					try {
						cfgToParse = PpmUtils.getFileFromZip(new ZipFile(cfgFile), "ptrConfigs.cfg");
					} catch(IOException e) {
						System.out.println("Error reading Zip file => "+e.getMessage());
					}
				}
				if (cfgToParse == null) {
					cfgToParse = cfgFile;
				}
				// Files that loadConfigFile recognises are parsed as raw sections; all others are
				// read through ConfigFiles.
				byte[][] configData = updateable.previousDataModel.loadConfigFile(cfgToParse);
				if (configData != null) {
					readSuccess = updateable.previousDataModel.parseSections(configData);
				} else {
					readSuccess = ConfigFiles.getInstance().readInto(cfgToParse, updateable.previousDataModel);
				}
				// The file extracted from the zip is deleted once it has been parsed.
				if (cfgToParse instanceof DeletableFile) {
					((DeletableFile)cfgToParse).markForDeletion(true);
					((DeletableFile)cfgToParse).deleteIfMarked();
				}
			} else {
				readSuccess = true;
			}

			if ( updateable.useNewSettings && updateable.configuration != null && !readSuccess) {
				throw new DownloadException(STATE_DOWNLOAD_FAILED, "Problem reading configurations");
			} else {
				checkInterrupted();

				// Migration builds a model from the printer's current menus. Only when new menus
				// are found does it load the first six of fourteen sections and merge the previous
				// settings into that model, writing a report file named after the printer into the
				// working directory.
				if (updateable.useMigration) {

					if (updateable.newDataModel != null) {
						updateable.newDataModel.releaseResources();
						updateable.newDataModel = null;
					}
					updateable.newDataModel = new PrinterConfig(this);
					boolean hasNewMenus = updateable.newDataModel.hasNewMenus(updateable.printer, updateable.previousDataModel);
					checkInterrupted();

					if (hasNewMenus) {
						try {
							reportFileName = updateable.printer.getName()+"_report.txt";
							File reportFile = new File(reportFileName);
							reportOut = new FileOutputStream(reportFile.getPath());
							boolean[] sections = new boolean[14];
							for (int i = 0; i < 6; i++) {
								sections[i] = true;
							}
							updateable.newDataModel.loadSections(updateable.printer, sections);
							updateable.newDataModel.mergeFrom(updateable.previousDataModel, reportOut);
							reportOut.close();
						} catch(IOException e) {
							throw new DownloadException(STATE_REPORT_FILE_ERROR, "Unable to open report file "+reportFileName);
						}
					}
				}

				if (updateable.previousDataModel != null || updateable.newDataModel != null) {

					setLine(0, messages.getString("downloadSettingsLong"));
					setLine(1, messages.getString("downloadSettingsShort"));
					notifyStatus("Downloading:msg");

					// Holds eleven section flags. Flags 0 to 8 come from the loop, 9 stays 0 and
					// 10 is always set. With configSettingsModified a section needs both presence
					// in the chosen model and user selection; otherwise every section present in
					// previousDataModel is sent.
					int[] sectionsToDownload = new int[11];

					for (int i = 0; i < 9; i++) {
						if (updateable.configSettingsModified) {
							if (updateable.newDataModel != null) {
								sectionsToDownload[i] = (updateable.newDataModel.sectionsPresent[i] && updateable.configsToDownload[i]) ? 1 : 0;
							} else {
								sectionsToDownload[i] = (updateable.previousDataModel.sectionsPresent[i] && updateable.configsToDownload[i]) ? 1 : 0;
							}
						} else {
							sectionsToDownload[i] = (updateable.previousDataModel.sectionsPresent[i]) ? 1 : 0;
						}
					}
					// now for the additional settings...
					if (updateable.configSettingsModified) {
						// The user's power-up selection overrides the model's value only when
						// settings were modified.
						if (updateable.newDataModel != null) {
							updateable.newDataModel.powerUpNum = updateable.selectedPwrUpNum;
						} else {
							updateable.previousDataModel.powerUpNum = updateable.selectedPwrUpNum;
						}
					}
					sectionsToDownload[10] = 1;

					ConfigDownloader downloader = null;
					// The merged new model is preferred whenever migration created one.
					if (updateable.newDataModel != null) {
						downloader = new ConfigDownloader(updateable.printer.getName(), updateable.newDataModel, sectionsToDownload, 0);
					} else {
						downloader = new ConfigDownloader(updateable.printer.getName(), updateable.previousDataModel, sectionsToDownload, 0);
					}
					downloader.addObserver(this);

					checkInterrupted();
					// The downloader runs on its own thread while this thread polls isFinished
					// once per second. Exceptions while waiting are ignored, and the outcome comes
					// from hasFailed.
					try {
						Thread downloaderThread = new Thread(downloader);
						downloaderThread.start();
						while (!downloader.isFinished()) {
							Thread.sleep(1000);
						}
					} catch(Exception e) {
					}

					// The detail text is stored for reportStatus, which shows it in place of the
					// short message.
					if (downloader.hasFailed()) {
						String errorMessage = downloader.getErrorMessage();
						updateable.detailedErrorMsg = downloader.getErrorDetail();
						downloader.cancel();
						throw new DownloadException(STATE_DOWNLOAD_FAILED, errorMessage);
					}

					downloader.cancel();

					// reboot if power-up configs were downloaded
					if ((updateable.newDataModel != null ? updateable.newDataModel : updateable.previousDataModel).powerUpNum != 0) {
						// A nonzero power-up number means the printer restarts: the port is
						// stopped and ownership released with 10 if the claim succeeds, and
						// waitForReboot runs either way.
						if (updateable.printer.claimOwner(this)) {
							updateable.printer.stopPort(this);
							updateable.printer.releaseOwner(this, 10);
						}
						waitForReboot();
					}

				}
			}

		}
	}

	/**
	 * Downloads the configs saved in this object
	 */
	private void downloadSavedConfigs() throws DownloadException {

		setLine(0, messages.getString("downloadSettingsLong"));
		setLine(1, messages.getString("downloadSettingsShort"));
		notifyStatus("Downloading:msg");

		// Uses the slots loaded by preserveInitialConfigs and passes this object to
		// ConfigDownloader as the configuration source.
		int[] sectionsToDownload = new int[11];

		for (int i = 0; i < 9; i++) {
			sectionsToDownload[i] = (loadedConfigs[i]) ? 1 : 0;
		}

		sectionsToDownload[10] = 1;
		ConfigDownloader downloader = new ConfigDownloader(updateable.printer.getName(), this, sectionsToDownload);
		downloader.addObserver(this);

		checkInterrupted();
		// Unlike loadSettings, an exception while waiting fails the job here.
		try {
			Thread downloaderThread = new Thread(downloader);
			downloaderThread.start();
			while (!downloader.isFinished()) {
				Thread.sleep(1000);
			}
		} catch(Exception e) {
			throw new DownloadException(STATE_DOWNLOAD_FAILED, "Problem downloading saved configurations");
		}

		if (downloader.hasFailed()) {
			String errorMessage = downloader.getErrorMessage();
			updateable.detailedErrorMsg = downloader.getErrorDetail();
			downloader.cancel();
			throw new DownloadException(STATE_DOWNLOAD_FAILED, errorMessage);
		}

		// reboot if power-up configs were downloaded
		if (powerUpNum != 0) {
			// The reboot decision uses powerUpNum as queried from the printer before the update.
			if (updateable.printer.claimOwner(this)) {
				updateable.printer.stopPort(this);
				updateable.printer.releaseOwner(this, 10);
			}
			waitForReboot();
		}

	}

	/**
	 * Builds a program file from the additional flash files only.
	 */
	ProgramFile buildAdditionalFlash() throws DownloadException {

		// Without URLs there is no program file, and nothing is sent.
		if (updateable.flashUrls.length == 0) return( null );

		// The first URL is the base program file. The named files from every further URL are
		// appended after its own. A failure opening the first URL is not caught here, so it
		// reaches performDownload's generic handler.
		ProgramFile pgmFile = new ProgramFile(updateable.flashUrls[0]);
		Vector files = pgmFile.getNamedFiles();
		Vector additionalFiles = new Vector();

		for (int i = 1; i < updateable.flashUrls.length; i++) {
			try {
				Vector newFiles = new ProgramFile(updateable.flashUrls[i]).getNamedFiles();
				additionalFiles.addAll(newFiles);
			} catch(Exception e) {
				throw new DownloadException(STATE_FLASH_OPEN_ERROR, "Cannot open flash file "+updateable.flashUrls[i]);
			}
		}

		files.addAll(additionalFiles);
		ProgramFile programFile = null;
		// Destinations cover the files of all URLs, including the first, before the filter drops
		// unplaceable ones. No surviving file means null and no transfer.
		allocateDestinations(files.size());
		Vector validFiles = filterFlashFiles(files);
		if (validFiles.size() > 0) {
			programFile = ProgramFile.applyUpdates(pgmFile, validFiles, flashDestinations, true);
		}
		return programFile;
	}

	/**
	 * Loads the selected software file, looking it up in the repository for software types 3 and 4
	 */
	ProgramFile loadSoftwareFile() throws DownloadException {

		ProgramFile programFile = null;
		String fileURL = null;

		// A missing or empty name returns null, which sends performDownload down the
		// additional-flash branch.
		if (updateable.software == null || updateable.software.length() == 0)
			return( programFile );

		// Only types 3 and 4 are looked up in the repository. Other types pass a null URL to
		// getSoftwareFile.
		if ( updateable.softwareType == 3 ||
			updateable.softwareType == 4 ) {

			fileURL = ResourceHolder.findSoftware(updateable.printer, ConfigTypeParser.parse(updateable.software), this);

			if (fileURL == null) {
				throw new DownloadException(STATE_SOFTWARE_FILE_ERROR, messages.getString("repositoryDoesNotContainSoftware"));
			}
		}

		updateable.getSoftwareFile(fileURL);

		programFile = new ProgramFile(updateable.softwareFile);

		// A file with no entries is rejected as an invalid software file.
		if ( !programFile.hasEntries() ) {
			throw new DownloadException(STATE_SOFTWARE_FILE_ERROR, messages.getString("invalidSoftwareFile") );
		}

		return( programFile );
	}

	/**
	 * Put all of the files/setting in one zip file to save it to the archive
	 */
	void backupToArchive() throws DownloadException {
		File configsFile = null;

		// Without a restore flag the archive stays null, and collectFlashFiles then ignores it.
		if (!updateable.restoreFlashFiles && !updateable.restoreConfigs) {
			backupArchive = null;
			return;
		}

		backupArchive = createArchive();

		// A CST mismatch is fatal only when flash files are not also being restored.
		cstNames = readCstInfo(updateable.printer);
		if (cstNames != null && !cstOk && cstNames.length > 0 && !updateable.restoreFlashFiles) {
			throw new DownloadException(STATE_CST_MISMATCH, "");
		}

		// Ownership is held just for the flash upload. Configuration uploads run after it is
		// released.
		updateable.printer.claimOwner(this);

		if (updateable.restoreFlashFiles) {
			uploadFlashInfo(backupArchive);
		}

		updateable.printer.releaseOwner(this, 0);

		// With ECFGDWN, section 0 is uploaded into previousDataModel, and pchNameFor later reads
		// its menus.
		if (updateable.printer.hasFeature("ECFGDWN") && updateable.restoreConfigs) {
			boolean[] sections = new boolean[14];
			for (int i = 0; i < 14; i++) {
				sections[i] = false;
			}
			sections[0] = true;
			preserveConfigs(sections);
		}

		if (updateable.restoreConfigs) {
			if (!preserveInitialConfigs()) {
				throw new DownloadException(STATE_UPLOAD_CONFIGS_ERROR, "Cannot upload initial configurations");
			}
			try {
				// The temporary file is removed at JVM exit as well as explicitly below, and it is
				// attached only when it is not empty.
				configsFile = File.createTempFile("ppm", ".cfg");
				configsFile.deleteOnExit();
			} catch(IOException e) {
				if (configsFile != null && configsFile.length() > 0) {
					configsFile.delete();
				}
				throw new DownloadException(STATE_UPLOAD_CONFIGS_ERROR, "Cannot create temp XML configuration file");
			}
			try {
				writeXmlConfig(configsFile);
			} catch(IOException e) {
				if (configsFile.length() > 0) {
					configsFile.delete();
				}
				throw new DownloadException(STATE_UPLOAD_CONFIGS_ERROR, "Unable to write XML file");
			}
			if (configsFile.length() > 0) {
				backupArchive.configFile = configsFile;
				backupArchive.configName = updateable.printerProperties.getId()+".cfg";
			}
		}

		// The temporary file is deleted only after finish, so the archive must have taken its
		// contents by then.
		try {
			backupArchive.finish();
			if (configsFile != null && configsFile.exists()) {
				configsFile.delete();
			}
		} catch(IOException e) {
			if (configsFile != null && configsFile.length() > 0) {
				configsFile.delete();
			}
			throw new DownloadException(STATE_ARCHIVE_ERROR, "Can't copy files to printer archive");
		}

		// write file to disk
		backupArchive.save();

	}

	/**
	 * Writes eight ConfigName elements, one LoadedConfigs element with attributes config_0 to
	 * config_8, a PowerUpCfg element and one ConfigSetting per entry. Entry depth, recordId,
	 * sequence, label and kind map to cfgNum, value, access, tag and type.
	 */
	private void writeXmlConfig(File configsFile) throws IOException {
		Element root = new Element("SavedCfgSettings");
		Document document = new Document(root);
		Element rootElement = document.getRootElement();

		for (int i = 0; i < configNames.length; i++) {
			Element configName = new Element("ConfigName");
			configName.setAttribute("number", Integer.toString(i + 1));
			configName.setAttribute("name", configNames[i]);
			rootElement.addContent(configName);
		}

		Element loadedConfigsElement = new Element("LoadedConfigs");
		for (int i = 0; i < loadedConfigs.length; i++) {
			loadedConfigsElement.setAttribute("config_"+Integer.toString(i), loadedConfigs[i] ? "true" : "false");
		}
		rootElement.addContent(loadedConfigsElement);
		Element powerUpCfg = new Element("PowerUpCfg");
		powerUpCfg.setAttribute("number", Integer.toString(powerUpNum));
		rootElement.addContent(powerUpCfg);
		
		for (int i = 0; i < configEntries.size(); i++) {
			ConfigSetting entry = (ConfigSetting)configEntries.elementAt(i);
			loadedConfigs[entry.depth] = true;
			Element configSetting = new Element("ConfigSetting");
			configSetting.setAttribute("cfgNum", Integer.toString(entry.depth));
			configSetting.setAttribute("value", Integer.toString(entry.recordId));
			configSetting.setAttribute("access", Integer.toString(entry.sequence));
			configSetting.setAttribute("tag", entry.label);
			configSetting.setAttribute("type", Integer.toString(entry.kind));
			rootElement.addContent(configSetting);
		}

		// Uses the platform default charset for the writer and closes it after output.
		Writer writer = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(configsFile)));
		XMLOutputter xmlOutputter = new XMLOutputter();
		xmlOutputter.output(document, writer);
		writer.close();
	}

	/**
	 * Sends the program file, waits for the printer to restart
	 * and checks its tables when required.
	 */
	void sendProgramFile(ProgramFile programFile) throws DownloadException {

		String msg = messages.getString("wait")+", "+messages.getString("startDownload");
		setLine(1, msg);
		setLine(0, msg);
		notifyStatus("Downloading:msg");

		try {
			transferFile(programFile);			
			// A transfer that set errorState without throwing skips both the wait and the table
			// check.
			if (errorState == STATE_DONE) {
				politeWait(messages.getString("politeWait"));
				// The table check runs only for model codes 0 and below through 1.
				if (updateable.printer.getModelCode() <= 1) {
					verifyTables(programFile);
				}
			}
		} catch(DownloadException e) {
			throw new DownloadException(STATE_DOWNLOAD_FAILED, e.message);
		}
	}

	/**
	 * Sends program parts to printer
	 */
	void transferFile(ProgramFile programFile) throws DownloadException {
		// Entries are sent in list order, and each takes the next entry.length bytes of one
		// sequential stream, not bytes read at its offset.
		int chunkSize = 1024;	// read file in chunks of this size
		int totalBytesSent = 0;

		Enumeration enumeration = programFile.getEntries().elements();

		enterDownloadMode();

		try {

			// Download mode is entered before the file is opened, so an open failure happens with
			// the printer already commanded.
			BufferedInputStream stream = new BufferedInputStream(new FileInputStream(programFile.programFile));

			while (enumeration.hasMoreElements()) {
				checkInterrupted();
				Thread.yield();
				ProgramFile.ProgramEntry entry = (ProgramFile.ProgramEntry)enumeration.nextElement();

				int lastSentPercent = 0;
				int bytesSent = 0;
				int bytesToSend = entry.length;
	
				String name = entry.name.trim();
	
				byte[] chunk = new byte[chunkSize];
	
				// Sending of an entry stops once errorState leaves DONE. Remaining entries are
				// still iterated, with interrupt checks, but send nothing.
				while (errorState == STATE_DONE && bytesToSend > 0) {
	
					// The last chunk shrinks to what is left. For example, a 2500-byte entry goes
					// out as 1024, 1024 and then 452 bytes.
					if (bytesToSend < chunk.length) {
						chunk = new byte[bytesToSend];
					}
					bytesToSend -= chunk.length;
					// A short read is only logged, and the chunk is still sent.
					if (stream.read(chunk) != chunk.length) {
						System.out.println("Error while reading file");
					}
					if (updateable.printer.sendRawBytes(chunk, this)) {
						bytesSent += chunk.length;
						totalBytesSent += chunk.length;
						// For example, a 10000-byte file with 2500 bytes sent shows a total of
						// 25%. Status is published only when the per-entry percentage changes.
						int totalSentPercent = (totalBytesSent * 100) / (int)programFile.programFile.length();
						int sentPercent = (bytesSent * 100) / entry.length;
	
						if (lastSentPercent != sentPercent) {
							String sentLine = " "+name+" "+sentPercent+"%";
							setLine(0, sentLine+"   Total completed "+totalSentPercent+"%");
							setLine(1, sentLine+"   Total "+totalSentPercent+"%");
							notifyStatus("Downloading:msg");
							lastSentPercent = sentPercent;
						}
					} else {
						// A refused send marks the failure without throwing.
						errorState = STATE_DOWNLOAD_FAILED;
					}
				}
	
			}
			stream.close();
			
		} catch(IOException e) {
			// The printer is flushed on error as well as after success.
			updateable.printer.flush();
			errorState = STATE_DOWNLOAD_FAILED;
			throw new DownloadException(STATE_DOWNLOAD_FAILED, "Cannot download program file");
		}
		updateable.printer.flush();
	}

	/**
	 * Sends Control-NQR to place printer in download mode
	 */
	void enterDownloadMode() throws DownloadException {
	
		int delay = updateable.printer.getBaseCode();
		// The delay starts from the base code and rises by one when it is below 9 and (delay + 1)
		// * 60 fits within waitSeconds. For example, base 2 with 200 seconds: 3 * 60 = 180 <= 200,
		// so the delay becomes 3 and the third byte is 'A' + 3 = 'D'.
		if (delay < 9 && ((delay + 1) * 60) <= updateable.printer.getWaitSeconds())
			delay++;

		byte[] qrCommand = { 14, updateable.printer.getCodeByte(), (byte)('A' + delay) };

		updateable.printer.sendBytes(qrCommand, false, this);

		updateable.printer.setSuspended(true);

		// Printers with interface polling are queried for readiness for up to five minutes. The
		// others get a fixed countdown of waitSeconds.
		if ( updateable.printerProperties.usesInterfacePolling() ) {

			int ONE_SECOND = 1000;
			int timeout = 5 * 60 * ONE_SECOND; //5 minutes
			long startTime = System.currentTimeMillis();
			int waitTime = timeout;
			boolean foundInterfaceReady = false;	
			String password = "";
			if (updateable.printerProperties != null) {
				String pwd = updateable.printerProperties.getPassword();
				if (pwd != null) {
					password = pwd;
				}
			}

			// Send Commands
			updateable.printer.fireEvent(29, ": Sending download mode command ", 0);
			PpmUtils.pause(3000);
			int nDot = 1;
			PrinterInterfaces pItfs = new PrinterInterfaces();
			// If five minutes pass without the interfaces reporting download support, the loop
			// ends and the method still proceeds to "preparing" and returns.
			while ((!foundInterfaceReady) && (waitTime>0)) {
				PpmUtils.pause(ONE_SECOND);
				String dots = dotsFor(nDot);
				nDot++;
				if (nDot>4) { nDot = 1; }
				updateable.printer.fireEvent(29, ": Waiting for printer's response "+dots, 0);

				checkInterrupted();

				// Ask the printer whether it is ready for the download
				if ( ((waitTime/ONE_SECOND)%3)==0 ) {
					// The query runs when the whole seconds left are divisible by three, about
					// every third one-second pass. The user is guest with the stored password, or
					// an empty one when none is stored.
					pItfs.loadInterfaces(updateable.printerProperties.getAddress(), "guest", password);
					foundInterfaceReady = pItfs.supportsDownload();
				}
				waitTime = timeout - (int)(System.currentTimeMillis() - startTime);
			}
			updateable.printer.fireEvent(29, messages.getMessage("preparingDownload"), 0);
			PpmUtils.pause(3000);

		} else {

			// The countdown displays the remaining whole seconds, recomputed from the clock after
			// each one-second pause.
			int timeout = updateable.printer.getWaitSeconds() * 1000;
			long startTime = System.currentTimeMillis();
			int waitTime = timeout;
			int pressSeconds = waitTime/1000;
			while (waitTime > 0) {
				PpmUtils.pause(1000);
				checkInterrupted();
				updateable.printer.fireEvent(29, ": Starting download in "+pressSeconds+" seconds", 0);
				waitTime = timeout - (int)(System.currentTimeMillis() - startTime);
				pressSeconds = waitTime/1000;
			}
			updateable.printer.fireEvent(29, messages.getMessage("preparingDownload"), 0);
		}
	}
	
	void writeSectionsAndVersion(ProgramFile programFile) throws DownloadException {
		
		// Used after a table mismatch: the printer is put into firmware mode, then the type 71
		// entry and the entry named version are resent, each read at its own offset.
		if (!updateable.printer.downloadFirmware((JLabel)null, this)) {
		    throw new DownloadException(STATE_DOWNLOAD_FAILED, messages.getString("downloadModeError"));
		}
		
		try {
			
			RandomAccessFile raf = new RandomAccessFile(programFile.programFile, "r");
			
			ProgramFile.ProgramEntry sections = programFile.findEntryByType(71);
			if (sections != null) {
				byte[] chunk = new byte[sections.length];
				raf.seek(sections.offset);
				raf.read(chunk);
				updateable.printer.sendRawBytes(chunk, this);
			}
			
			ProgramFile.ProgramEntry version = programFile.findEntryByName("version");
			if (version != null) {
				byte[] chunk = new byte[version.length];
				raf.seek(version.offset);
				raf.read(chunk);
				updateable.printer.sendRawBytes(chunk, this);
			}
	
			raf.close();
			updateable.printer.flush();
			
		} catch(IOException e) {
			throw new DownloadException(STATE_DOWNLOAD_FAILED, messages.getString("downloadModeError"));
		}
	}

	void verifyTables(ProgramFile programFile) throws DownloadException {
		PrinterMonitor session = updateable.printer.getSession();
		// The slot texts are seeded so that the loop below can tell when the session has replaced
		// slot 0.
		session.setCheckingTable(true);
		session.setSlot("CHECKING FOR", 0);
		session.setSlot("TABLE MISMATCH", 1);

		updateable.printer.sendByte((byte) 2, this);

		// Polls every 100 ms until something replaces the slot 0 text. It then pauses one second
		// before reading the mismatch result.
		while (session.getSlot(0).equals("CHECKING FOR")) {
			PpmUtils.pause(100);
		}

		PpmUtils.pause(1000);
		boolean mismatchFound = session.isTableMismatch();
		session.setCheckingTable(false);
		if (mismatchFound) {
		    writeSectionsAndVersion(programFile);
			politeWait(messages.getString("politeWait"));
		}
	}

	void resetState() {
	}

	/*
	 * Waits for the printer to come back online after a reboot.
	 */
	void waitForReboot() throws DownloadException {
		long startTime, timeout;
		int nDot = 1;

		// The deadline is rebootSeconds from now. An open port ends the wait early, and a
		// still-closed port afterwards fails with rebootError.
		updateable.printer.applyPortMode(10, false);

		startTime = System.currentTimeMillis();
		timeout = startTime + (updateable.printer.getPrinter().rebootSeconds * 1000);

		while (startTime < timeout) {
			checkInterrupted();
			PpmUtils.pause(1000);

			String dots = dotsFor(nDot);
			nDot++; if (nDot>4) nDot = 1;
			setLine(1, messages.getString("rebootPwrConfig")+" "+dots);
			notifyStatus("Rebooting:msg");

			// The open check comes after the status update, so at least one second and one status
			// line precede success.
			if (updateable.printer.isOpen()) break;

			startTime = System.currentTimeMillis();
		}

		if (!updateable.printer.isOpen()) {
			throw new DownloadException(STATE_DOWNLOAD_FAILED, messages.getString("rebootError"));
		}

	}

	/*
	 * Waits for the printer to come back online after the download.
	 */
	void politeWait(String politeWaitMessage) throws DownloadException {
		long startTime, timeout;
		int nDot = 1;

		updateable.printer.applyPortMode(10, false);

		startTime = System.currentTimeMillis();
		int waitTime = updateable.printer.getPrinter().rebootSeconds;
		// Pointer value 52 raises the wait to at least 20 minutes. For example, a rebootSeconds of
		// 300 becomes 1200.
		if ( updateable.printer.getPointer() == 52 && waitTime < 20 * 60) {
			waitTime = 20 * 60;
		}
		timeout = startTime + (long)(waitTime * 1000);

		while (startTime < timeout) {
			checkInterrupted();
			PpmUtils.pause(1000);
			startTime = System.currentTimeMillis();

			String dots = dotsFor(nDot);
			nDot++; if (nDot>4) nDot = 1;
			setLine(1, messages.getString("rebootDownloadShort")+" "+dots);
			notifyStatus("Rebooting:msg");

			if (updateable.printer.isOpen())
				break;

		}

		if (!updateable.printer.isOpen()) {
			throw new DownloadException(STATE_DOWNLOAD_FAILED, messages.getString("rebootError"));
		}

	}

	private String dotsFor(int nDots) {
		String dots = ".";
		// Values 1 to 4 give one to four spaced dots. Any other value gives a single dot.
		switch(nDots) {
			case 1: dots = ".";		break;
			case 2: dots = ". .";	break;
			case 3: dots = ". . .";	break;
			case 4: dots = ". . . .";break;
			default: break;
		}
		return( dots );
	}

	/**
	 * Uploads flash-files from the printer
	 * Precondition: archive object already creates
	 * Postcondition: file contents uploaded, check archive object for results
	 */
	void uploadFlashInfo(BackupArchive archive) throws DownloadException {

		// Support is checked first, so an unsupported printer aborts the backup before any upload
		// starts.
		checkFlashSupport(updateable.printer);
		setLine(0, messages.getString("uploadFlashInfoLong"));
		setLine(1, messages.getString("uploadFlashInfoShort"));
		notifyStatus("Uploading:msg");

		Vector files = updateable.printer.listFiles(this);
		// Font names found in the new software file are excluded from the files preserved.
		Vector fonts = PrinterFontFile.listFontNames(updateable.softwareFile);
		archive.flashFiles = excludeFiles(files, fonts);

		for (int i=0; i < archive.flashFiles.size(); i++) {
			FirmwareImage flashFile = (FirmwareImage)archive.flashFiles.elementAt(i);
			if (flashFile.isCompressed()) {
				continue;
			}

			String msg = messages.getString("preserving") +" => "+ flashFile.getName();
			setLine(0, msg);
			setLine(1, msg);
			notifyStatus("Preserving:msg");

			// A null download for any file fails the whole backup with STATE_UPLOAD_FLASH_ERROR.
			byte[] data = updateable.printer.downloadFile(flashFile.getName(), this);
			if (data == null) {
				throw new DownloadException(STATE_UPLOAD_FLASH_ERROR, "Error uploading flash file data");
			} else {
				flashFile.setData(data);
			}

		}
	}

	/**
	 * Checks printer for the FFUPLOAD command
	 * @throws DownloadException - if printer does not support uploading flash files
	 */
	void checkFlashSupport(PrinterMaintenance printer) throws DownloadException {

		// FFUPLD_EXT is required. Lacking both features yields the flash-manager code, while
		// having only FFUPLD yields the unsupported code, and reportStatus words the two
		// differently.
		if ( !printer.hasFeature("FFUPLD_EXT") ) {

			if ( !printer.hasFeature("FFUPLD") ) {
				throw new DownloadException(STATE_UPLOAD_FLASH_MANAGER, "Cannot upload flash files, use flash file manager");
			} else {
				throw new DownloadException(STATE_UPLOAD_FLASH_UNSUPPORTED, "Cannot upload flash files");
			}
		}
	}

	/*
	 * Returns the files in lvPrinterFlashFiles that match no entry in lvFlashFilesToExclude
	 * and are not compressed.
	 */
	Vector excludeFiles(Vector lvPrinterFlashFiles, Vector lvFlashFilesToExclude) throws DownloadException {

		Vector lvFiles = new Vector();

		// A null list fails as an upload error, not as an empty result.
		if ( lvPrinterFlashFiles == null || lvFlashFilesToExclude == null ) {
			throw new DownloadException(STATE_UPLOAD_FLASH_ERROR, "Error uploading flash files");
		}

		for (int i=0; i<lvPrinterFlashFiles.size(); i++) {

			// Printer names are trimmed before comparison, while the exclude entries are compared
			// as they stand.
			String printerFileName = ((FirmwareImage)lvPrinterFlashFiles.elementAt(i)).getName().trim();
			boolean bDontExclude = true;

			for (int j=0; j < lvFlashFilesToExclude.size(); j++) {
				if ( printerFileName.equals(lvFlashFilesToExclude.elementAt(j)) ) {
					bDontExclude = false;
					break;
				}
			}

			// Compressed printer files are dropped even when they are not excluded by name.
			if ( bDontExclude && !((FirmwareImage)lvPrinterFlashFiles.elementAt(i)).isCompressed() ) {
				lvFiles.add((Object)lvPrinterFlashFiles.elementAt(i));
			}
		}

		return lvFiles;
	}

	/**
	 * Create the zipfile that is used as a preliminary step in backupToArchive.
	 */
	BackupArchive createArchive() throws DownloadException {
		// Assigns the field as well as returning it, so later steps and reportDownloadError see
		// the archive.
		this.backupArchive = new BackupArchive(updateable.backup);
		try {
			backupArchive.create();
		} catch(Exception e) {
			throw new DownloadException(STATE_ARCHIVE_ERROR, messages.getString("unableToCreateArchive"));
		}
		return( this.backupArchive );
	}

	/**
	 * Shows the dialog itself and returns only the short seeErrorLog text for the status line. The
	 * canUseFlashMgr flag selects which advice is appended.
	 */
	private String showUploadError(boolean canUseFlashMgr) {
		String message = messages.getMessage("uploadError");
		String finalMessage = null;
		String failure = messages.getString("seeErrorLog");

		if (canUseFlashMgr) {
			finalMessage = message +"\n"+ messages.getMessage("uploadStandard");
		} else {
			finalMessage = message +"\n"+ messages.getMessage("uploadNotSupported");
		}
		String printerName = " "+messages.getString("on")+" "+updateable.printer.getName();
		ProductFrame.currentFrame.showStatus(printerName, new String[] {finalMessage}, false, true, 0);
		return( failure );
	}

	public void interrupt() {
		// Only sets the flag. The job stops at the next checkInterrupted call.
		updateable.interrupted = true;
	}

	Vector collectFlashFiles(BackupArchive archive) throws DownloadException {
		// Archive files are added first, de-duplicated by trimmed name, and URL files are then
		// appended in URL order without de-duplication. This order is the one allocateDestinations
		// fills from the end.
		Vector programFiles = new Vector();

		// get archive flash files, if any
		if (archive != null && updateable.restoreFlashFiles)
		{
			for (int i = 0; i < archive.flashFiles.size(); i++) {
				addOrReplace(programFiles, (FirmwareImage)archive.flashFiles.elementAt(i));
			}
		}

		if (updateable.copyAdditionalFlash)
		{
			for (int i = 0; i < updateable.flashUrls.length; i++) {
				try {
					ProgramFile pgmFile = new ProgramFile(updateable.flashUrls[i]);
					Vector files = pgmFile.getNamedFiles();
					for (int j = 0; j < files.size(); j++) {
						programFiles.add((FirmwareImage)files.elementAt(j));
					}
				} catch(Exception e) {
					// Here a URL that cannot be opened is fatal, while allocateDestinations
					// silently skips it.
					throw new DownloadException(STATE_FLASH_OPEN_ERROR, "Cannot open flash file "+updateable.flashUrls[i]);
				}
			}
		}
		return programFiles;
	}

	/**
	 * When a file with the same trimmed name exists, it is removed and the new file goes to the
	 * end. For example, [A, B] plus a new A gives [B, A].
	 */
	void addOrReplace(Vector programFiles, FirmwareImage flash) {
		String fileName = flash.getName().trim();
		for (int i = 0; i < programFiles.size(); i++) {
			FirmwareImage oldFlash = (FirmwareImage)programFiles.elementAt(i);
			if ( oldFlash.getName().trim().equals(fileName) ) {
				programFiles.remove(oldFlash);
				break;
			}
		}
		programFiles.add(flash);
	}

	/**
	 * Serializes the preserved config entries of the given slot,
	 * or returns null if that slot was not loaded
	 */
	public byte[] serializeConfig(int slot) {

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// Each entry of the slot becomes one record. The record starts with the slot digit
		// (out.write(slot + '0') writes '2' for slot 2) and ends with sequence, label, a space,
		// the kind's default value and a space. The middle field depends on the printer and the
		// kind.
		if (loadedConfigs[slot]) {
			Enumeration it = configEntries.elements();
			while (it.hasMoreElements()) {
				ConfigSetting entry = (ConfigSetting)it.nextElement();

				if (entry.depth == slot) {
					if (updateable.printer.hasFeature("ECFGDWN")) {

						if (ConfigConstants.DEFAULT_VALUES[entry.kind].equals(".e")) {
							// With ECFGDWN and an ".e" default, the padded menu name replaces the
							// record id when one is found.
							try {
								out.write(slot+'0');
								String pchName = pchNameFor(entry);
								if (pchName.length() == 0) {
									PmaCfgMenu.writehex(8, entry.recordId, out);
								} else {
									out.write(pchName.getBytes());
								}
								PmaCfgMenu.writehex(1, entry.sequence, out);
								out.write(entry.label.getBytes());
								out.write(0x20);
								out.write(ConfigConstants.DEFAULT_VALUES[entry.kind].getBytes());
								out.write(0x20);
							} catch (IOException e) {
								System.out.println("Error saving configs: "+e);
							}

							continue;
						}
						try {
							// With ECFGDWN and any other kind, the record id is written at width
							// 8.
							out.write(slot+'0');
							PmaCfgMenu.writehex(8, entry.recordId, out);
							PmaCfgMenu.writehex(1, entry.sequence, out);
							out.write(entry.label.getBytes());
							out.write(0x20);
							out.write(ConfigConstants.DEFAULT_VALUES[entry.kind].getBytes());
							out.write(0x20);
						} catch (IOException e) {
							System.out.println("Error saving configs: "+e);
						}
						continue;
					}
					try {
						// Without ECFGDWN, the record id is written at width 4.
						out.write(slot+'0');
						PmaCfgMenu.writehex(4, entry.recordId, out);
						PmaCfgMenu.writehex(1, entry.sequence, out);
						out.write(entry.label.getBytes());
						out.write(0x20);
						out.write(ConfigConstants.DEFAULT_VALUES[entry.kind].getBytes());
						out.write(0x20);
					} catch (IOException e) {
						System.out.println("Error saving configs: "+e);
					}
				}
			}
		} else {
			// An unloaded slot yields null, not an empty array.
			return( null );
		}

		return out.toByteArray();
	}

	private String pchNameFor(ConfigSetting entry) {
		String retVal = "";
		// Looks up the menu for the entry's label in previousDataModel and takes its child at
		// index recordId. Any failed lookup returns the empty string, which makes serializeConfig
		// fall back to the record id.
		if (updateable.previousDataModel != null) {
			PmaCfgMenu menu = updateable.previousDataModel.getMenu(entry.label);
			if (menu != null) {
				if (menu.children.size() > 0) {
					int recordId = entry.recordId;
					if( recordId < menu.children.size() ) {
						PmaCfgMenu child = (PmaCfgMenu)menu.children.elementAt(entry.recordId);
						if (child != null) {
							retVal = child.pchName;
							int pchLength = retVal.length();
							// Shorter names are padded with commas to 16 characters, so "ABC" gets
							// 13 commas. Longer names are left as they are.
							if (pchLength < 16) {
								for (int i = 0; i < 16 - pchLength; i++) {
									retVal += ",";
								}
							}
						}
					}
				}
			}
		}
		return( retVal );
	}

	public String[] getCstNames() {
		return( cstNames );
	}

	public boolean isCstOk() {
		return( cstOk );
	}

	/**
	 * ConnectionWaiter adapter for observable updates
	 */
	class PrinterStatusObserver extends ConnectionWaiter {
		/**
		 * Adapts ConnectionWaiter so that printer events also reach this downloader's status
		 * lines.
		 */
		public PrinterStatusObserver (PrinterMaintenance printer) {
			super(printer);
		}	
	
		public void update(Observable o, Object obj) {
	
			ObservableDevice.Event evt = (ObservableDevice.Event)obj;
	
			if (evt.code != 0x42) {
				super.update(o,obj);
			}
	
			evt = (ObservableDevice.Event)obj;
			if (evt.code != 0x1b) {
				setLine(1, ObservableDevice.describe(evt.code, evt.value));
				notifyStatus("Printer:msg");
			}
		}
	}

	class DownloadException extends Exception {
		/**
		 * The text is kept in this field rather than passed to Exception, so getMessage returns
		 * null and callers read message instead.
		 */
		String message;
		int code;

		DownloadException(int code, String errorMessage) {
			message = "";
			this.code = 0;
			this.code = code;
			message = errorMessage;
		}
	}

}
