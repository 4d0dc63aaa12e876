/*
 * Runs one printer update on its own thread: it attaches to and connects with the printer, can
 * back up flash files and configuration settings into an archive, downloads a program file with
 * extra flash files appended, then downloads new or restored configurations and waits out the
 * reboots. Progress goes to observers as message slots 0 and 1 plus a state string such as
 * "Downloading:msg", and messages from the configuration data models and ConfigDownloader it
 * creates are relayed through update. Failures travel as UpdateException carrying an error code;
 * run stores that code in failure, and reportStatus turns it into the final status line. Several
 * steps share instance state: configSettings, configsLoaded, cfgNames and pwrUpCfgNumber are
 * filled by the backup or by loadSettingsFromPAR and later read by saveCfgSettings,
 * restoreCfgSettings and getSettings.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.cfg.ConfigDownloader;
import com.dalvivik.pma.cfg.PmaCfgDataModel;
import com.dalvivik.pma.cfg.PmaCfgFileAccess;
import com.dalvivik.pma.cfg.PmaCfgMenu;
import com.dalvivik.pma.cfg.PmaCfgSetting;
import com.dalvivik.pma.components.LpStat;
import com.dalvivik.pma.device.DefaultPrinterObserver;
import com.dalvivik.pma.device.LcdText;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterCommConstants;
import com.dalvivik.pma.device.PrinterObservable;
import com.dalvivik.pma.paa.CstUploader;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTreeConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.DownloadFileUtils;
import com.dalvivik.pma.util.FlashFile;
import com.dalvivik.pma.util.PmaObservable;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.PrinterArchive;
import com.dalvivik.pma.util.PrinterFile;
import com.dalvivik.pma.util.ProgramFile;
import com.dalvivik.pma.util.ResourceHandler;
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
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.zip.ZipFile;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Acts as the Runnable worker, and as the Observer passed to the data models and ConfigDownloader
 * instances it creates, so their progress is re-published to this object's own observers.
 */
public class UpdateDownloader extends PmaObservable implements Runnable, PrinterTreeConstants, PrinterCommConstants, Observer {

	/**
	 * upd carries the request flags and the printer. par is the archive this run builds in
	 * backupPrinter, while upd.par is an existing archive supplied for restoring; the code tests
	 * the two separately.
	 */
	public Updateable upd;
	public PrinterDataBase pdb;
	public PrinterArchive par = null;

	/**
	 * Error codes stored in failure. reportStatus maps most of them to a label; codes it has no
	 * case for keep the exception text passed in from run.
	 */
	private final static int NO_ERROR = 0;
	private final static int CANNOT_EXCL_ACCESS = 1;
	private final static int CANNOT_CONNECT = 2;
	private final static int WRONG_PASSWORD = 3;
	private final static int CFG_UPLD_ERROR = 4;
	private final static int NO_EXT_FLASH_UPLD = 5;
	private final static int NO_FLASH_UPLD = 6;
	private final static int FLASH_UPLD_ERROR = 7;
	private final static int DOWNLOAD_ERROR = 8;
	private final static int RECONNECT_ERROR = 9;
	private final static int SOFTWARE_FILE_ERROR = 10;
	private final static int BACKUP_FILE_ERROR = 11;
	private final static int FLASHFILE_ERROR = 12;
	private final static int UPDATE_INTERRUPTED = 13;
	private final static int MIGRATION_ERROR = 14;
	private final static int CST_MISMATCH = 15;
	private final static int DESTINATION_ERROR = 16;

	/**
	 * Set only by reportStatus from upd.EFCCapacityError, like DESTINATION_ERROR from
	 * upd.EFCDestinationError; no exception in this class carries either code.
	 */
	private final static int EFC_FULL_ERROR = 17;

	/**
	 * Written by run from a caught UpdateException and by downloadProgramFile. updatePrinter reads
	 * it to decide whether configurations are downloaded, and dispose reads it to decide whether
	 * the archive is disposed.
	 */
	private int failure = NO_ERROR;
	private Observer observer;

	public static ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.UpdateLoader");

	private String[] cstNames = null;
	/**
	 * One flag per configuration kind 0 to 8, indexed by PmaCfgSetting.kind; entry 0 starts out
	 * true. loadUserSettings, saveCfgSettings and loadSettingsFromPAR set entries, and
	 * restoreCfgSettings and getSettings read them.
	 */
	private boolean[] configsLoaded = { true, false, false, false, false, false, false, false, false };
	private Vector configSettings = new Vector();

	/**
	 * Names for configurations 1 to 8, stored at index number minus one; the digit defaults stay
	 * until loadCfgNames or loadSettingsFromPAR overwrite them.
	 */
	public String[] cfgNames = new String[] { "1", "2", "3", "4", "5", "6", "7", "8" };
	/**
	 * Slot width used by loadCfgNames, which reads one byte fewer than this per name; it is
	 * replaced by the OEM size from whichever data model exists.
	 */
	public int maxCfgNameSize = 16;
	/**
	 * Power-up configuration number; a nonzero value makes restoreCfgSettings reboot the printer
	 * and wait for it.
	 */
	public int pwrUpCfgNumber;
	private boolean smtFileFound = false;

	/**
	 * Destination code per flash file, kept parallel to the flash file list passed to
	 * ProgramFile.appendFlashFiles. buildDestArray fills it with 0, 1 or 2, and checkDestinations
	 * compacts it when files are dropped.
	 */
	private int[] fileDestinations;

	private boolean cfgDownloadError = false;

	/**
	 * Only stores the collaborators; nothing touches the printer until run.
	 */
	public UpdateDownloader(Updateable upd, PrinterDataBase pdb, Observer observer) {

		this.upd = upd;
		this.pdb = pdb;
		this.observer = observer;
	}

	/**
	 * Every progress report ends here. The state string is stored before observers are notified,
	 * so during notification they see it together with the message slots set before the call.
	 */
	void setObservableState(String observableState) {

		setObservedState(observableState);
		setChanged();
		notifyObservers();
	}

	/**
	 * Synchronized so that relays from the ConfigDownloader thread and from the data models do not
	 * interleave while messages are copied. Any other observable type yields an empty state, which
	 * update still publishes.
	 */
	private synchronized String updateFromObservable(Observable obs) {

		String state = "";
		if (obs instanceof PmaCfgDataModel) {
			PmaCfgDataModel dm = (PmaCfgDataModel) obs;
			updateFromDM(dm);
			state = dm.getObservedState();

		} else if (obs instanceof ConfigDownloader) {
			ConfigDownloader cd = (ConfigDownloader) obs;
			updateFromCD(cd);
			state = cd.getObservedState();
		}
		return state;
	}

	/**
	 * A state ending in "cmd" copies the command. A state ending in "both" with command "received"
	 * prefixes slot 1 with a label chosen by uploadType; for example, type 1 with model slot 1 "x"
	 * gives the uploadLangShort label + "  => x". Types outside 0 to 3 leave slot 1 unchanged but
	 * still copy slot 0.
	 */
	private void updateFromDM(PmaCfgDataModel dm) {

		if (dm.getObservedState().endsWith("cmd")) {
			setObservedCommand(dm.getObservedCommand());
		}
		if (dm.getObservedState().endsWith("both") && dm.getObservedCommand().equals("received")) {
			switch (dm.uploadType) {
			case 0: {
				setObservedMsg(1, resources.getLabel("uploadConfigsShort") + "  => " + dm.getObservedMsg(1));
				break;
			}
			case 1: {
				setObservedMsg(1, resources.getLabel("uploadLangShort") + "  => " + dm.getObservedMsg(1));
				break;
			}
			case 2: {
				setObservedMsg(1, resources.getLabel("verifyLangs") + "  => " + dm.getObservedMsg(1));
				break;
			}
			case 3: {
				setObservedMsg(1, resources.getLabel("comparingStructuresShort") + "  => " + dm.getObservedMsg(1));
				break;
			}
			default: {
				break;
			}
			}
			setObservedMsg(0, dm.getObservedMsg(0));

		} else {
			setObservedMsg(0, dm.getObservedMsg(0));
			setObservedMsg(1, dm.getObservedMsg(1));
		}
	}

	/**
	 * Unlike updateFromDM, both message slots are always copied, and the command is copied only
	 * for "cmd" states.
	 */
	private void updateFromCD(ConfigDownloader cd) {

		setObservedMsg(0, cd.getObservedMsg(0));
		setObservedMsg(1, cd.getObservedMsg(1));
		if (cd.getObservedState().endsWith("cmd")) {
			setObservedCommand(cd.getObservedCommand());
		}
	}

	/**
	 * Observer callback for the models and downloaders registered with this object; it copies
	 * their messages and re-publishes them with their state string.
	 */
	public void update(Observable obs, Object arg) {

		String state = updateFromObservable(obs);
		setObservableState(state);
	}

	/**
	 * The recovery hint naming the backup archive's path is shown only when the program download
	 * failed, no archive was supplied for restoring, a restore was requested, and this run created
	 * its own archive par. In every other case a single-line status is shown.
	 */
	public void addErrorMsg(Updateable upd, String msg, boolean downloadFailure) {

		String printerName = upd.printer.getName();

		if (downloadFailure && (upd.par == null) && (upd.restoreConfigs || upd.restoreFlashFiles) && (par != null)) {
			String[] errorMsgs = new String[3];
			errorMsgs[0] = "\nPrinter Download Error: " + msg;
			errorMsgs[1] = "To restore the original printer configurations and flashfiles";
			errorMsgs[2] = "use the recovery file located at " + par.jarFile.getAbsolutePath();

			ProductFrame.productFrame.showStatus(printerName, errorMsgs, false, true, 0);
		} else {
			ProductFrame.productFrame.showStatus(printerName, new String[] { msg }, false, true, 0);
		}
	}

	/**
	 * Turns failure into the final message. The EFC flags count only when no other error was
	 * recorded, and the destination error is tested first, so it wins when both flags are set.
	 */
	void reportStatus(Updateable upd, String msg) {

		boolean downloadFailure = false;

		String failPrefix = resources.getLabel("fail") + ", ";
		if (failure == NO_ERROR) {
			if (upd.EFCDestinationError) {
				failure = DESTINATION_ERROR;
			}
		}
		if (failure == NO_ERROR) {
			if (upd.EFCCapacityError) {
				failure = EFC_FULL_ERROR;
			}
		}
		// DOWNLOAD_ERROR and the default case keep the msg passed in, which run fills from the
		// exception text; DOWNLOAD_ERROR also marks the failure for the recovery hint.
		switch (failure) {
		case NO_ERROR: {
			msg = resources.getLabel("done");
			break;
		}
		case CANNOT_EXCL_ACCESS: {
			msg = failPrefix + resources.getLabel("cannotAccess");
			break;
		}
		case CANNOT_CONNECT: {
			msg = failPrefix + resources.getLabel("cannotConnect");
			break;
		}
		case WRONG_PASSWORD: {
			msg = failPrefix + resources.getMessage("wrongPassword");
			break;
		}
		case CFG_UPLD_ERROR: {
			msg = failPrefix + resources.getLabel("uploadConfigsError");
			break;
		}
		case NO_EXT_FLASH_UPLD: {
			msg = failPrefix + reportFlashUploadError(true);
			break;
		}
		case NO_FLASH_UPLD: {
			msg = failPrefix + reportFlashUploadError(false);
			break;
		}
		case FLASH_UPLD_ERROR: {
			msg = failPrefix + resources.getLabel("uploadFlashError");
			break;
		}
		case CST_MISMATCH: {
			msg = failPrefix + resources.getMessage("cstFileMismatch");
			break;
		}
		case DESTINATION_ERROR: {
			msg = failPrefix + resources.getMessage("destinationError");
			break;
		}
		case EFC_FULL_ERROR: {
			msg = failPrefix + resources.getMessage("efcMemoryFullError");
			break;
		}
		case SOFTWARE_FILE_ERROR: {
			msg = failPrefix + resources.getLabel("softwareFileError");
			break;
		}
		case DOWNLOAD_ERROR: {
			downloadFailure = true;
			break;
		}
		default:
			break;
		}
		// The status dialog prefers the detailed text a ConfigDownloader left in
		// upd.detailedErrorMsg, while the observers below still receive msg.
		if (failure != NO_ERROR) {
			if (upd.detailedErrorMsg.length() > 0) {
				addErrorMsg(upd, upd.detailedErrorMsg, downloadFailure);
			} else {
				addErrorMsg(upd, msg, downloadFailure);
			}
		}
		// Published on success and on failure alike, with the "done" label in the success case.
		setObservedMsg(1, msg);
		setObservedMsg(0, msg);
		setObservableState("Status:msg");
	}

	/**
	 * Carries an error code for failure plus display text. The text is looked up under "exception"
	 * + tag; if no text is found, the tag itself is used without formatting, otherwise args are
	 * applied with MessageFormat, so tag "Error" with one argument fills the first placeholder of
	 * the "exceptionError" text.
	 */
	@SuppressWarnings("serial")
	class UpdateException extends Exception {

		String message = "";
		int error = NO_ERROR;

		/**
		 * Passes a null argument array, so the looked-up text is used without MessageFormat
		 * processing.
		 */
		UpdateException(int error, String msgTag) {

			this(error, msgTag, (Object[]) null);
		}

		UpdateException(int error, String msgTag, Object... args) {

			this.error = error;
			message = ResourceHandler.getMessageText("exception" + msgTag);
			if (message == null) {
				message = msgTag;
			} else if (args != null) {
				message = MessageFormat.format(message, args);
			}
		}
	}

	/**
	 * Relays printer messages to this downloader's observers. Ids 64 and 66 are dropped, id 27
	 * goes only to the default handling, and any other id is handled by the default observer and
	 * is also published in slot 1 with state "Printer:msg".
	 */
	class UpdatePrinterObserver extends DefaultPrinterObserver {

		public UpdatePrinterObserver(Printer printer) {

			super(printer);
		}

		@Override
		public void update(Observable o, Object arg) {

			PrinterObservable.Message message = (PrinterObservable.Message) arg;
			PrinterObservable.Message msg;

			switch (message.id) {
			case 27:
				super.update(o, arg);
				break;

			case 64:
			case 66:
				break;

			default:
				super.update(o, arg);
				msg = (PrinterObservable.Message) arg;
				UpdateDownloader.this.setObservedMsg(1, PrinterObservable.getMessageText(msg.id, msg.addOnText));
				UpdateDownloader.this.setObservableState("Printer:msg");
				break;
			}
		}
	}

	/**
	 * Thread entry point. It renames the thread for the duration, attaches the printer by name,
	 * waits for the connection, checks access, runs updatePrinter and dispose, disconnects,
	 * releases exclusive access and reports the status. If attachPrinter returns null, nothing is
	 * reported and only the thread name is restored.
	 */
	public void run() {

		String message = "";
		String oldThreadName = Thread.currentThread().getName();
		Thread.currentThread().setName("UpdateDownloader_" + upd.index);
		upd.printer = pdb.attachPrinter(upd.printerProperties.getName());
		if (upd.printer != null) {
			upd.printer.setPrinterProperties(upd.printerProperties);
			UpdatePrinterObserver printerObserver = new UpdatePrinterObserver(upd.printer);

			if (printerObserver.waitUntilConnected()) {
				// Exclusive access is requested here only when upd.requestExclusiveAccess is set;
				// full access is checked in either case before any update work starts.
				if (upd.requestExclusiveAccess && !upd.printer.getExclusiveAccess(this)) {
					failure = CANNOT_EXCL_ACCESS;
				} else if (!upd.printer.haveFullAccess()) {
					failure = WRONG_PASSWORD;
				} else {
					try {
						// An UpdateException supplies both the failure code and the message text
						// that reportStatus falls back on.
						updatePrinter();
					} catch (UpdateException ue) {
						message = ue.message;
						failure = ue.error;
					}
					dispose();
				}
				printerObserver.disconnect();
			} else {
				failure = CANNOT_CONNECT;
			}
			upd.printer.giveUpExclusiveAccess(this, 0);
			reportStatus(upd, message);
		}
		Thread.currentThread().setName(oldThreadName);
	}

	/**
	 * Called by run once updatePrinter has finished. It leaves configSettings, cfgNames and
	 * cstNames null, so methods that read them cannot run after it. par.dispose is skipped on
	 * failure, which keeps the archive that addErrorMsg names in its recovery hint.
	 */
	private void dispose() {

		if (configSettings != null) {
			configSettings.removeAllElements();
			configSettings = null;
		}
		if (upd != null) {
			upd.dispose();
		}
		if (cstNames != null) {
			for (int i = 0; i < cstNames.length; i++) {
				cstNames[i] = null;
			}
			cstNames = null;
		}
		if (cfgNames != null) {
			for (int i = 0; i < cfgNames.length; i++) {
				cfgNames[i] = null;
			}
			cfgNames = null;
		}
		fileDestinations = null;
		if (par != null) {
			if (failure == NO_ERROR) {
				par.dispose();
			}
		}
	}

	/**
	 * upd.interrupted is set by close. A stop takes effect only at these checkpoints, which the
	 * long loops and the steps between phases call.
	 */
	void checkForInterruption() throws UpdateException {

		if (upd.interrupted) {
			throw new UpdateException(UPDATE_INTERRUPTED, "OperatorInterrupt");
		}
	}

	/**
	 * Releases exclusive access first, then runs the CstUploader on this thread and waits for it
	 * to finish. Each of its notifications is re-published as state "downloadConfig:cstInfo", and
	 * its SMT check is recorded for backupPrinter.
	 */
	private String[] uploadCstInfo(Printer printer) {
		printer.giveUpExclusiveAccess(this, 0);
		CstUploader uploader = new CstUploader(null, printer, true);
		uploader.addObserver(new Observer() {

			public void update(Observable observable, Object data) {

				setObservableState("downloadConfig:cstInfo");
			}
		});
		uploader.run();
		uploader.waitUntilFinished();
		smtFileFound = uploader.checkForSMTFile();
		return uploader.getCstNames();
	}

	/**
	 * Either downloads a program file with flash files appended, backing up first when needed, or,
	 * without a program file, downloads a file built only from flash files. After that, if no
	 * failure was recorded, new configurations are downloaded, or saved configurations are
	 * restored.
	 */
	private void updatePrinter() throws UpdateException {

		ProgramFile tempPF, pf = null;
		try {
			if (upd.downloadProgramFile && ((pf = getProgramFile()) != null)) {
				if (!pf.isCompatible(upd.printer.getRequiredProgramFileHardwareType())) {
					throw new UpdateException(DOWNLOAD_ERROR, "DownloadNotCompatible");
				}
				// The backup runs only when no archive was supplied; with upd.par set, the
				// supplied archive serves as the source instead.
				if (upd.par == null && (upd.saveBackup || upd.restoreConfigs || upd.restoreFlashFiles)) {
					backupPrinter();
				}
				checkForInterruption();
				Vector flashFiles = getFlashFiles(par);
				// The file list and the destination array must be the same length, since
				// appendFlashFiles pairs them by index.
				buildDestArray(flashFiles.size());
				// The archive files come first and keep destination 0; the URL files' destinations
				// move past them.
				int archived = 0;
				// Example: two archive files followed by three URL files with destinations
				// [1,0,2,0,0] from buildDestArray gives archived 2, and the copy shifts the array
				// to [0,0,1,0,2]. The count stops at the first file that is not in par.flashFiles.
				while (par != null && upd.restoreFlashFiles && archived < flashFiles.size() && par.flashFiles.contains(flashFiles.get(archived))) {
					archived++;
				}
				int[] shifted = new int[fileDestinations.length];
				System.arraycopy(fileDestinations, 0, shifted, archived, shifted.length - archived);
				fileDestinations = shifted;
				// checkDestinations can drop EFC-bound files and rewrite fileDestinations, so the
				// list it returns is the one that gets appended.
				flashFiles = checkDestinations(flashFiles);
				tempPF = ProgramFile.appendFlashFiles(pf, flashFiles, fileDestinations, false);
				if (tempPF == null) {
					throw new UpdateException(DOWNLOAD_ERROR, "CannotAddFlashFile");
				}
				// When appending produced a new file, the original temporary program file is
				// deleted here. With the same name, pf and tempPF refer to the same file, so it is
				// kept for the download.
				if (!pf.programFile.getName().equals(tempPF.programFile.getName())) {
					if (pf.programFile instanceof TempFile) {
						((TempFile) pf.programFile).setDelete(true);
						((TempFile) pf.programFile).dispose();
					}
				}
				pf = tempPF;
				checkForInterruption();
			} else {
				// Without a program file, flash files are downloaded only when additional flash
				// was requested or an archive was supplied; combineFlashFiles returns null when
				// nothing is left to send.
				if (upd.copyAdditionalFlash || upd.par != null) {
					pf = combineFlashFiles();
				}
				checkForInterruption();
			}
			if (pf != null) {
				// Exclusive access is held only for the program download itself; configuration
				// downloads run after it has been released.
				upd.printer.getExclusiveAccess(this);
				download(pf);
				upd.printer.giveUpExclusiveAccess(this, 0);
			}

			// Configurations are downloaded only if the program download left failure clear. New
			// settings take precedence over restoring the saved ones.
			if ((failure == NO_ERROR) && upd.useNewSettings && (upd.configuration != null)) {
				upd.printer.giveUpExclusiveAccess(this, 0);
				downloadConfiguration();
			} else if ((failure == NO_ERROR) && ((upd.downloadProgramFile && upd.restoreConfigs)
					|| (upd.par != null && upd.restoreConfigs))) {
				upd.printer.giveUpExclusiveAccess(this, 0);
				// For a supplied archive, its saved settings replace this instance's state before
				// restoreCfgSettings sends them.
				if (upd.par != null) {
					loadSettingsFromPAR();
				}
				restoreCfgSettings();
			}
		} catch (UpdateException ue) {
			throw ue;
		} catch (Exception e) {
			throw new UpdateException(DOWNLOAD_ERROR, "Error", e.getMessage());
		} finally {
			// This cleanup runs on success and on failure: the data models are disposed and
			// cleared, the read flag is reset, the program file is disposed and the settings list
			// is emptied.
			if (upd.newDataModel != null) {
				upd.newDataModel.dispose();
				upd.newDataModel = null;
			}
			if (upd.previousDataModel != null) {
				upd.previousDataModel.dispose();
				upd.previousDataModel = null;
			}
			upd.readConfigSettings = false;
			if (pf != null) {
				pf.dispose();
			}
			if (configSettings.size() > 0) {
				configSettings.removeAllElements();
			}
		}
	}

	/**
	 * Empties the settings list the same way the finally block of updatePrinter does.
	 */
	private void cleanUp() {

		if (configSettings.size() > 0) {
			configSettings.removeAllElements();
		}
	}

	/**
	 * Copies the supplied archive's nine loaded flags, eight names, settings list and power-up
	 * number, fully replacing the state that restoreCfgSettings reads.
	 */
	private void loadSettingsFromPAR() {

		int i;
		for (i = 0; i < 9; i++) {
			configsLoaded[i] = upd.par.configsLoaded[i];
		}
		for (i = 0; i < 8; i++) {
			cfgNames[i] = upd.par.cfgNames[i];
		}
		if (configSettings.size() > 0) {
			configSettings.removeAllElements();
		}
		configSettings.addAll(upd.par.configSettings);
		pwrUpCfgNumber = upd.par.powerUpCfg;
	}

	/**
	 * Each flash file of a URL gets that URL's destination. Destinations 2 and 1 are used only
	 * when upd.flashDestModified is set; otherwise 0. For example, a first URL holding two files
	 * marked 2 and a second URL holding one unmodified file give [2,2,0]. A URL that fails to open
	 * adds no entries and its error is ignored, and any slots left over stay 0.
	 */
	private void buildDestArray(int count) {

		// count must match the number of files that follow. Only URL-sourced files fill slots,
		// from slot 0; updatePrinter moves them past the archive files.
		fileDestinations = new int[count];
		int fileCount = 0;

		for (int i = 0; i < upd.flashUrls.length; i++) {
			try {
				ProgramFile prg = new ProgramFile(upd.flashUrls[i]);
				Vector flashFiles = prg.getFlashFileInfoVector(70);
				for (int j = 0; j < flashFiles.size(); j++) {
					if (upd.flashDestModified && upd.flashFileDest[i] == 2) {
						fileDestinations[fileCount++] = 2;
					} else if (upd.flashDestModified && upd.flashFileDest[i] == 1) {
						fileDestinations[fileCount++] = 1;
					} else {
						fileDestinations[fileCount++] = 0;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A file counts as EFC-bound when its destination is 2, or when it is 0 and the file itself is
	 * destined for EFC. Without EFC installed, those files are dropped and the destination error
	 * flag is set. If the EFC-bound bytes exceed efcMemoryAvailable, all EFC-bound files are
	 * dropped and the capacity flag is set. Code 7 marks dropped entries in modifiedDest.
	 */
	private Vector checkDestinations(Vector flashFiles) {

		PrinterFile pf;
		int j;
		double totalBytesNeeded = 0;
		Vector modifiedList = new Vector();
		int[] modifiedDest = new int[flashFiles.size()];

		for (int i = 0; i < flashFiles.size(); i++) {
			pf = (PrinterFile) flashFiles.get(i);
			if ((pf.isDestinedForEFC() && fileDestinations[i] == 0)
					|| fileDestinations[i] == 2) {
				if (!upd.printerProperties.efcInstalled) {
					upd.EFCDestinationError = true;
					modifiedDest[i] = 7;
				} else {
					modifiedDest[i] = fileDestinations[i];
					modifiedList.addElement(pf);
					if ((pf.isDestinedForEFC() && fileDestinations[i] == 0)
							|| fileDestinations[i] == 2) {
						totalBytesNeeded += pf.getLength();
					}
				}
			} else {
				modifiedDest[i] = fileDestinations[i];
				modifiedList.addElement(pf);
			}
		}
		if ((totalBytesNeeded > 0) && (upd.printerProperties.efcMemoryAvailable < totalBytesNeeded)) {
			upd.EFCCapacityError = true;
			for (int i = 0; i < flashFiles.size(); i++) {
				pf = (PrinterFile) flashFiles.get(i);
				if ((pf.isDestinedForEFC() && fileDestinations[i] == 0)
						|| fileDestinations[i] == 2) {
					modifiedList.removeElement(pf);
					modifiedDest[i] = 7;
				}
			}
		}
		// Compacts the destinations so they stay parallel to the returned list. Example:
		// destinations [0,2,1] with no EFC installed give modifiedDest [0,7,1], a list holding the
		// first and third files, and fileDestinations [0,1].
		if (upd.EFCDestinationError || upd.EFCCapacityError) {
			fileDestinations = new int[modifiedList.size()];
			j = 0;
			for (int i = 0; i < modifiedDest.length; i++) {
				if (modifiedDest[i] != 7) {
					fileDestinations[j++] = modifiedDest[i];
				}
			}
		}
		return modifiedList;
	}

	/**
	 * Replaces previousDataModel with a fresh model that reports to this object, uploads the
	 * selected configurations from the printer, loads the language tags, then stops observing the
	 * model.
	 */
	private boolean uploadConfigurations(boolean[] selected) {

		boolean success = false;

		if (upd.previousDataModel != null) {
			upd.previousDataModel.dispose();
			upd.previousDataModel = null;
		}
		upd.previousDataModel = new PmaCfgDataModel(this);
		setObservedMsg(0, resources.getLabel("uploadSettingsLong"));
		setObservedMsg(1, resources.getLabel("uploadSettingsShort"));
		setObservableState("Preserving Configurations:msg");

		success = upd.previousDataModel.upload(upd.printer, selected, false, true);

		// This next call loads up the list of language tags from the menu
		upd.previousDataModel.getLanguageTagsFromMenu();
		upd.previousDataModel.deleteObserver(this);

		return success;
	}

	/**
	 * Collects two printer sections into one buffer, values first and names second, with
	 * nameOffset marking the split. The values are parsed into configSettings and configsLoaded,
	 * the names into cfgNames, and the power-up number is read from the printer.
	 */
	private boolean uploadCfgSettings() {

		boolean fail = false;

		byte[] settings, names;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int len, nameOffset;

		setObservedMsg(0, resources.getLabel("uploadSettingsLong"));
		setObservedMsg(1, resources.getLabel("uploadSettingsShort"));
		setObservableState("Preserving Configurations:msg");

		upd.printer.addStreamReader(this, "INITCFGN");

		// Both early returns hand back false; the normal end returns true.
		if (!uploadRawSection(this, upd.printer, baos, "INITCFGV", new byte[] { 23 })) {
			return fail;
		}

		nameOffset = baos.size();

		if (!uploadRawSection(this, upd.printer, baos, "INITCFGN", null)) {
			return fail;
		}

		byte[] buf = baos.toByteArray();

		// The subtraction reduces to nameOffset, so the values are the bytes before the split.
		// Example: a 300-byte buffer with nameOffset 200 gives 200 bytes of values and 100 bytes
		// of names.
		len = buf.length - (buf.length - nameOffset);
		if (len > 0) {
			settings = new byte[len];
			System.arraycopy(buf, 0, settings, 0, settings.length);
		} else {
			settings = new byte[0];
		}

		len = buf.length - nameOffset;
		if (len > 0) {
			names = new byte[len];
			System.arraycopy(buf, nameOffset, names, 0, names.length);
		} else {
			names = new byte[0];
		}

		// The value bytes are decoded with the platform default charset of InputStreamReader.
		ByteArrayInputStream bais = new ByteArrayInputStream(settings);
		InputStreamReader isr = new InputStreamReader(bais);
		loadUserSettings(isr);

		try {
			isr.close();
			bais.close();
		} catch (IOException e) {
			// Swallow up this error
		}

		loadCfgNames(names);

		pwrUpCfgNumber = PmaCfgDataModel.getPwrUpConfig(this, upd.printer);

		return !fail;
	}

	/**
	 * Splits names into eight equal slots of names.length / 8 bytes and reads maxCfgNameSize - 1
	 * bytes from the start of each slot. Example: 128 bytes with size 16 gives slots of 16 and
	 * reads 15 bytes at offsets 0, 16 up to 112, where 112 + 15 = 127 still fits.
	 */
	private void loadCfgNames(byte[] names) {

		int index = 0, raw_length = (names.length / 8);

		// The OEM name size comes from newDataModel when it exists, otherwise from
		// previousDataModel; with neither, the current size stays.
		if (upd.newDataModel != null) {
			maxCfgNameSize = upd.newDataModel.getOEMCfgNameSize();
		} else if (upd.previousDataModel != null) {
			maxCfgNameSize = upd.previousDataModel.getOEMCfgNameSize();
		}

		// A slot the names array does not cover in full keeps its current name, which includes an
		// empty names array.
		for (int i = 1; i <= 8; i++) {
			if (index + maxCfgNameSize - 1 <= names.length)
				cfgNames[i - 1] = new String(names, index, maxCfgNameSize - 1);
			index += raw_length;
		}
	}

	/**
	 * Polls the named stream after sending the optional command, copying data to out until a chunk
	 * holds the terminator. The idle clock restarts with each chunk, and polling pauses 50 ms when
	 * nothing is available. The stream reader is removed on success and on failure.
	 */
	private boolean uploadRawSection(Object owner, Printer printer, OutputStream out, String stream, byte[] command) {

		boolean fail = false;
		int count = 0, termCharPos;
		byte[] bytes, tempBuf;
		long receivedAt, idleTime;
		long lastNotice = 0;
		boolean ctrlF;

		printer.addStreamReader(owner, stream);

		if (command != null) {
			printer.sendCommand(command, false, owner);
		}

		receivedAt = System.currentTimeMillis();

		while (!fail) {
			if (printer.getAvailable(owner, stream) <= 0) {
				idleTime = System.currentTimeMillis() - receivedAt;

				// Give up after ten seconds without data
				if (idleTime >= 10000) {
					fail = true;
					continue;
				}
				PpmUtils.pause(50);
				continue;
			}

			bytes = printer.getBytes(owner, stream);

			count += bytes.length;
			ctrlF = false;
			termCharPos = 0;

			try {
				// The section ends with a ^F terminator, which is not written out
				for (int i = bytes.length - 1; i >= 0; i--) {
					if (bytes[i] == 6) {
						ctrlF = true;
						termCharPos = i;
						break;
					}
				}
				if (ctrlF) {
					tempBuf = new byte[termCharPos];
					for (int i = 0; i < termCharPos; i++) {
						tempBuf[i] = bytes[i];
					}
					out.write(tempBuf);
				} else {
					out.write(bytes);
				}
			} catch (IOException ioe) {
				System.out.println("Error: uploadRawSection - " + ioe);
				fail = true;
				continue;
			}
			if (ctrlF) {
				break;
			}

			receivedAt = System.currentTimeMillis();
			if (receivedAt > lastNotice + 1000) {
				lastNotice = receivedAt;
			}
		}

		printer.removeStreamReader(owner, stream);

		return !fail;
	}

	/**
	 * Reads settings until read reports no more data. The setting from that final read is added as
	 * well, so the last line removes it again, leaving only the settings from reads that reported
	 * more data.
	 */
	private void loadUserSettings(Reader rdr) {

		boolean moreData = true;
		PmaCfgSetting setting;

		while (moreData) {
			setting = new PmaCfgSetting();
			moreData = setting.read(rdr);
			configsLoaded[setting.kind] = true;
			configSettings.addElement(setting);
		}
		configSettings.remove(configSettings.lastElement());
	}

	/**
	 * Loads the chosen configuration file into previousDataModel unless it was already read, can
	 * migrate it to the printer's menu structure, then runs a ConfigDownloader on its own thread
	 * and reboots when a power-up configuration is set.
	 */
	private void downloadConfiguration() throws UpdateException {

		boolean[] selected;
		int i;
		String currentReportName = "";
		File reportFile;
		FileOutputStream fos;
		int[] downloads;
		ConfigDownloader cdl;
		String msg;
		File f, cfgFile;
		boolean success = false;

		if (upd.useNewSettings && (upd.configuration != null)) {
			setObservedMsg(0, resources.getLabel("loadSettingsLong"));
			setObservedMsg(1, resources.getLabel("loadSettingsShort"));
			setObservableState("Reading:msg");

			if (!upd.readConfigSettings) {
				if (upd.previousDataModel != null) {
					upd.previousDataModel.dispose();
					upd.previousDataModel = null;
				}
				upd.previousDataModel = new PmaCfgDataModel(this);
				f = new File(upd.configuration);
				cfgFile = null;
				// For a zip archive only its ptrConfigs.cfg entry is used; if that entry cannot be
				// obtained, the path itself is read as a configuration file.
				if (PpmUtils.isZipFile(f)) {
					try {
						ZipFile zipFile = new ZipFile(f);
						cfgFile = PpmUtils.getFileFromZip(zipFile, "ptrConfigs.cfg");
					} catch (IOException e) {
						System.out.println("Error reading Zip file => " + e.getMessage());
					}
				}
				if (cfgFile == null) {
					cfgFile = f;
				}
				// The raw format is tried first, and only when open returns null does the file go
				// through PmaCfgFileAccess.
				byte[][] data = upd.previousDataModel.open(cfgFile);
				if (data != null) {
					success = upd.previousDataModel.parseRaw(data);
				} else {
					success = PmaCfgFileAccess.getAccess().readCfgs(cfgFile, upd.previousDataModel);
				}
				if (cfgFile instanceof TempFile) {
					((TempFile) cfgFile).setDelete(true);
					((TempFile) cfgFile).dispose();
				}
			} else {
				success = true;
			}

			if (upd.useNewSettings && (upd.configuration != null) && !success) {
				throw new UpdateException(DOWNLOAD_ERROR, "ReadingConfig");
			}

			checkForInterruption();

			if (upd.useMigration) {
				if (upd.newDataModel != null) {
					upd.newDataModel.dispose();
					upd.newDataModel = null;
				}
				upd.newDataModel = new PmaCfgDataModel(this);
				// Migration happens only when the printer's menu structure differs from the one in
				// the file; the report is written to a file named after the printer, relative to
				// the working directory.
				boolean different = upd.newDataModel.compareMenuStructures(upd.printer, upd.previousDataModel);

				checkForInterruption();

				if (different) {
					try {
						currentReportName = upd.printer.getName() + "_report.txt";
						reportFile = new File(currentReportName);
						fos = new FileOutputStream(reportFile.getPath());
						// Of the eighteen selection flags, only the first six are set for the
						// conversion.
						selected = new boolean[18];
						for (i = 0; i < 6; i++) {
							selected[i] = true;
						}
						upd.newDataModel.convert(upd.printer, selected);
						upd.newDataModel.migrate(upd.previousDataModel, fos);
						fos.close();
					} catch (IOException e) {
						throw new UpdateException(MIGRATION_ERROR, "ReportOpen", currentReportName);
					}
				}
			}

			if ((upd.previousDataModel == null) && (upd.newDataModel == null)) {
				return;
			}

			setObservedMsg(0, resources.getLabel("downloadSettingsLong"));
			setObservedMsg(1, resources.getLabel("downloadSettingsShort"));
			setObservableState("Downloading:msg");
			downloads = new int[11];
			// Example: with configSettingsModified and configsToDownload[3] false, entry 3 stays 0
			// even if that configuration is loaded. Without modification every loaded
			// configuration is sent. Entry 9 stays 0, and entry 10 is set to 1 below.
			for (i = 0; i < 9; i++) {
				if (upd.configSettingsModified) {
					if (upd.newDataModel != null) {
						downloads[i] = upd.newDataModel.configLoaded[i] && upd.configsToDownload[i] ? 1 : 0;
					} else {
						downloads[i] = upd.previousDataModel.configLoaded[i] && upd.configsToDownload[i] ? 1 : 0;
					}
				} else {
					downloads[i] = upd.previousDataModel.configLoaded[i] ? 1 : 0;
				}
			}

			// The operator's power-up choice goes into whichever model is downloaded; the reboot
			// check at the end reads the same model.
			if (upd.configSettingsModified) {
				if (upd.newDataModel != null) {
					upd.newDataModel.powerUpConfig = upd.selectedPwrUpNum;
				} else {
					upd.previousDataModel.powerUpConfig = upd.selectedPwrUpNum;
				}
			}

			downloads[10] = 1;
			cdl = null;
			if (upd.newDataModel != null) {
				cdl = new ConfigDownloader(upd.printer.getName(), upd.newDataModel, downloads, 0);
			} else {
				cdl = new ConfigDownloader(upd.printer.getName(), upd.previousDataModel, downloads, 0);
			}

			cdl.addObserver(this);
			checkForInterruption();

			// Polls once a second until the downloader finishes. An interruption or any other
			// exception here ends the wait without error, and only cdl.isError decides failure.
			try {
				new Thread(cdl).start();
				while (!cdl.isDone()) {
					Thread.sleep(1000);
				}
			} catch (Exception e) {
				// Swallow the error
			}

			// See if there were any problems
			if (cdl.isError()) {
				msg = cdl.getErrorMsg();
				upd.detailedErrorMsg = cdl.getDetailedErrorMsg();
				cdl.dispose();
				throw new UpdateException(DOWNLOAD_ERROR, "Error", msg);
			}
			cdl.dispose();
			// The power-up choice is read from the model that was downloaded.
			if ((upd.newDataModel != null ? upd.newDataModel : upd.previousDataModel).powerUpConfig != 0) {
				if (upd.printer.getExclusiveAccess(this)) {
					upd.printer.reboot(false);
					upd.printer.giveUpExclusiveAccess(this, 10);
				}
				rebootPwrCfg();
			}
		}
	}

	/**
	 * Sends the saved configurations back, marking each loaded kind in the download array, and
	 * passes this downloader itself as the source instead of a data model. Unlike
	 * downloadConfiguration, an exception while waiting becomes a DOWNLOAD_ERROR.
	 */
	private void restoreCfgSettings() throws UpdateException {

		int[] downloads;
		ConfigDownloader cdl;
		setObservedMsg(0, resources.getLabel("downloadSettingsLong"));
		setObservedMsg(1, resources.getLabel("downloadSettingsShort"));
		setObservableState("Downloading:msg");
		downloads = new int[11];
		for (int i = 0; i < 9; i++) {
			downloads[i] = configsLoaded[i] ? 1 : 0;
		}
		downloads[10] = 1;
		cdl = null;
		cdl = new ConfigDownloader(upd.printer.getName(), this, downloads);

		cdl.addObserver(this);
		checkForInterruption();

		try {
			new Thread(cdl).start();
			while (!cdl.isDone()) {
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			throw new UpdateException(DOWNLOAD_ERROR, "SavedConfigurations");
		}
		if (cdl.isError()) {
			String msg = cdl.getErrorMsg();
			upd.detailedErrorMsg = cdl.getDetailedErrorMsg();
			cdl.dispose();
			throw new UpdateException(DOWNLOAD_ERROR, "Error", msg);
		}
		cdl.dispose();
		// pwrUpCfgNumber comes from the printer during backup or from the supplied archive; when
		// it is nonzero, the printer is rebooted and this waits for it to come back.
		if (pwrUpCfgNumber != 0) {
			if (upd.printer.getExclusiveAccess(this)) {
				upd.printer.reboot(false);
				upd.printer.giveUpExclusiveAccess(this, 10);
			}
			rebootPwrCfg();
		}
	}

	/**
	 * Uses the first URL's file as the base and appends the flash files of every other URL after
	 * the base's own. The destination array is built over the same order, since buildDestArray
	 * also walks every URL from the first. If every file is dropped, null is returned and nothing
	 * is downloaded.
	 */
	ProgramFile combineFlashFiles() throws UpdateException {

		if (upd.flashUrls.length == 0) {
			return null;
		}

		// Failures opening the base file are not wrapped here; updatePrinter turns them into
		// DOWNLOAD_ERROR.
		ProgramFile master = new ProgramFile(upd.flashUrls[0]);
		Vector masterFF = master.extractFlashFiles();
		Vector flashfiles = new Vector();

		int i = 1;
		while (i < upd.flashUrls.length) {
			try {
				ProgramFile prg = new ProgramFile(upd.flashUrls[i]);
				flashfiles.addAll(prg.extractFlashFiles());
			} catch (Exception ex) {
				throw new UpdateException(FLASHFILE_ERROR, "FlashFileOpen", upd.flashUrls[i]);
			}
			i++;
		}

		masterFF.addAll(flashfiles);
		buildDestArray(masterFF.size());
		masterFF = checkDestinations(masterFF);

		if (masterFF.size() > 0) {
			master = ProgramFile.appendFlashFiles(master, masterFF, fileDestinations, true);
		} else {
			master = null;
		}

		return master;
	}

	/**
	 * Returns null when no software is named. Software types 3 and 4 first resolve the printer
	 * type from the repository; upd.getSoftwareFile then fills upd.softwareFile, which must yield
	 * a valid program file.
	 */
	ProgramFile getProgramFile() throws UpdateException {
		ProgramFile programFile = null;
		String printerType = null;

		if ((upd.software == null) || (upd.software.length() == 0)) {
			return programFile;
		}

		if ((upd.softwareType == 3) || (upd.softwareType == 4)) {
			printerType = UpdatePrinterFrame.getPrinterType(upd.printer, DownloadFileUtils.openAsUrl(upd.software),
					this);
			if (printerType == null) {
				throw new UpdateException(SOFTWARE_FILE_ERROR, "Error",
						resources.getLabel("repositoryDoesNotContainSoftware"));
			}
		}

		upd.getSoftwareFile(printerType);

		programFile = new ProgramFile(upd.softwareFile);

		if (!programFile.isValid()) {
			throw new UpdateException(SOFTWARE_FILE_ERROR, "Error", resources.getLabel("invalidSoftwareFile"));
		}

		return programFile;
	}

	/**
	 * With no restore requested, par is cleared and nothing is backed up. Otherwise it opens the
	 * archive, uploads CST info, optionally uploads flash files under exclusive access, captures
	 * configurations, writes them to a temporary XML file, adds that file to the archive, writes
	 * the archive and closes it.
	 */
	void backupPrinter() throws UpdateException {

		boolean[] selected;
		File file = null;

		if (!upd.restoreFlashFiles && !upd.restoreConfigs) {
			par = null;
			return;
		}

		par = newPrinterArchive();
		cstNames = uploadCstInfo(upd.printer);

		// CST names present without an SMT file are accepted only when flash files are also
		// restored.
		if ((cstNames != null) && !smtFileFound && (cstNames.length > 0) && !upd.restoreFlashFiles) {
			throw new UpdateException(CST_MISMATCH, "CstFile");
		}

		upd.printer.getExclusiveAccess(this);

		if (upd.restoreFlashFiles) {
			uploadFlashFiles(par);
		}
		upd.printer.giveUpExclusiveAccess(this, 0);

		// Printers with the ECFGDWN attribute also get configuration 0 uploaded through a data
		// model, which gives getMenuOption its menus for option names.
		if (upd.printer.checkPrinterAttribute("ECFGDWN")
				&& upd.restoreConfigs) {
			selected = new boolean[18];
			for (int i = 0; i < 18; i++) {
				selected[i] = false;
			}
			selected[0] = true;
			uploadConfigurations(selected);
		}

		if (upd.restoreConfigs) {
			if (!uploadCfgSettings()) {
				throw new UpdateException(CFG_UPLD_ERROR, "ReadConfigs");
			}
			try {
				file = File.createTempFile("ppm", ".cfg");
				file.deleteOnExit();
			} catch (IOException e) {
				if (file != null && file.length() > 0) {
					file.delete();
				}
				throw new UpdateException(CFG_UPLD_ERROR, "CreateXmlConfig");
			}

			try {
				saveCfgSettings(file);
			} catch (IOException e) {
				if (file.length() > 0) {
					file.delete();
				}
				throw new UpdateException(CFG_UPLD_ERROR, "WriteXml");
			}

			// An empty XML file is not attached to the archive, so the archive then carries no
			// configuration.
			if (file.length() > 0) {
				par.configuration = file;
				par.configName = upd.printerProperties.getName() + ".cfg";
			}
		}
		try {
			par.writeFiles();
			if ((file != null) && file.exists()) {
				file.delete();
			}
		} catch (IOException ioe) {
			if (file != null && file.length() > 0) {
				file.delete();
			}
			throw new UpdateException(BACKUP_FILE_ERROR, "CannotCopy");
		}

		par.close();
	}

	/**
	 * Writes the root SavedCfgSettings with eight ConfigName elements, one LoadedConfigs element
	 * with attributes config_0 to config_8, a PowerUpCfg element and one ConfigSetting per
	 * setting. Loaded kinds are marked again while the settings are written, after LoadedConfigs
	 * has already been filled, so those marks only affect later readers.
	 */
	@SuppressWarnings("unchecked")
	private void saveCfgSettings(File file) throws IOException {

		Element rootElement = new Element("SavedCfgSettings");
		Document doc = new Document(rootElement);
		rootElement = doc.getRootElement();

		Element cfgName, cfgsLoaded, powerUpCfg, cfgSetting;
		Writer out;
		XMLOutputter outputter;
		PmaCfgSetting setting;

		for (int i = 0; i < cfgNames.length; i++) {
			cfgName = new Element("ConfigName");
			cfgName.setAttribute("number", Integer.toString(i + 1));
			cfgName.setAttribute("name", cfgNames[i]);
			rootElement.addContent(cfgName);
		}

		cfgsLoaded = new Element("LoadedConfigs");
		for (int i = 0; i < configsLoaded.length; i++) {
			cfgsLoaded.setAttribute("config_" + Integer.toString(i), configsLoaded[i] ? "true" : "false");
		}
		rootElement.addContent(cfgsLoaded);

		powerUpCfg = new Element("PowerUpCfg");
		powerUpCfg.setAttribute("number", Integer.toString(pwrUpCfgNumber));
		rootElement.addContent(powerUpCfg);

		for (int i = 0; i < configSettings.size(); i++) {
			setting = (PmaCfgSetting) configSettings.elementAt(i);
			configsLoaded[setting.kind] = true;

			cfgSetting = new Element("ConfigSetting");
			cfgSetting.setAttribute("cfgNum", Integer.toString(setting.kind));
			cfgSetting.setAttribute("value", Integer.toString(setting.address));
			cfgSetting.setAttribute("access", Integer.toString(setting.code));
			cfgSetting.setAttribute("tag", setting.name);
			cfgSetting.setAttribute("type", Integer.toString(setting.settingType));

			rootElement.addContent(cfgSetting);
		}

		out = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)));
		outputter = new XMLOutputter();
		outputter.output(doc, out);
		out.close();
	}

	/**
	 * After a successful program download, this waits for the printer to reboot, and for
	 * getModel() values up to 1 it then runs the table mismatch check.
	 */
	void download(ProgramFile pf) throws UpdateException {

		String observableMessage = resources.getLabel("wait") + ", " + resources.getLabel("startDownload");
		setObservedMsg(1, observableMessage);
		setObservedMsg(0, observableMessage);
		setObservableState("Downloading:msg");

		downloadProgramFile(pf);

		if (failure == NO_ERROR) {
			rebootWait(resources.getLabel("politeWait"));
			if (upd.printer.getModel() <= 1) {
				checkTableMismatch(pf);
			}
		}
	}

	/**
	 * Enters download mode, then streams the program file in 1024-byte blocks, descriptor by
	 * descriptor, trimming the last block of each file. Because the stream is read without
	 * seeking, the descriptors must cover the file back to back from its start. A refused block
	 * sets failure, which ends the remaining loops without an exception; the download port is
	 * closed in every case.
	 */
	void downloadProgramFile(ProgramFile pf) throws UpdateException {

		int BLOCK_SIZE = 1024;
		int lastPercentComplete, percentComplete, bytesWritten = 0;
		int filePercentComplete, fileBytesWritten;
		int fileAvailable, bytesRead;
		String msg, fileName;
		byte[] data;
		BufferedInputStream fis = null;

		Vector fds = pf.getFileDescriptors();
		Enumeration fileDescriptors = fds.elements();
		ProgramFile.FlashFileInfo currentFile;

		enterDownloadMode();

		try {
			fis = new BufferedInputStream(new FileInputStream(pf.programFile));

			while (fileDescriptors.hasMoreElements()) {
				checkForInterruption();
				Thread.yield();
				currentFile = (ProgramFile.FlashFileInfo) fileDescriptors.nextElement();

				lastPercentComplete = 0;
				fileBytesWritten = 0;
				fileAvailable = currentFile.size;
				fileName = currentFile.name.trim();
				data = new byte[BLOCK_SIZE];
				while ((failure == NO_ERROR) && (fileAvailable > 0)) {
					if (fileAvailable < data.length) {
						data = new byte[fileAvailable];
					}
					fileAvailable -= data.length;
					// A short read stops the download as a file error.
					bytesRead = fis.read(data);
					if (bytesRead != data.length) {
						throw new IOException("Error while reading file");
					}

					if (upd.printer.download(data, this)) {
						bytesWritten += data.length;
						fileBytesWritten += data.length;
						// Example: a 10240-byte file inside a 20480-byte program file reports 50%
						// for the file and 25% in total after five blocks. A message goes out only
						// when the file percentage changes.
						percentComplete = (bytesWritten * 100) / (int) pf.programFile.length();
						filePercentComplete = (fileBytesWritten * 100) / currentFile.size;
						if (lastPercentComplete != filePercentComplete) {
							msg = " " + fileName + " " + Integer.toString(filePercentComplete) + "%";
							setObservedMsg(0, msg + "   Total completed " + Integer.toString(percentComplete) + "%");
							setObservedMsg(1, msg + "   Total " + Integer.toString(percentComplete) + "%");
							setObservableState("Downloading:msg");
							lastPercentComplete = filePercentComplete;
						}
					} else {
						failure = DOWNLOAD_ERROR;
					}
				}
			}
			fis.close();
		} catch (UpdateException ue) {
			throw ue;
		} catch (IOException ioe) {
			failure = DOWNLOAD_ERROR;
			throw new UpdateException(DOWNLOAD_ERROR, "CannotDownload");
		} finally {
			upd.printer.closeDownloadPort();
		}
	}

	/**
	 * Asks the printer to start download mode, then waits. Printers that report readiness are
	 * polled through LpStat for up to five minutes; others count down their initial delay, or,
	 * when it is zero, poll isReadyForDownload for up to 300 tries about a second apart. Timing
	 * out does not raise an error here.
	 */
	private void enterDownloadMode() throws UpdateException {

		int totalWait = 0;
		int wait, timeRemaining;
		long startTime;
		String msg = null, format;
		int dotCount;

		int downloadTimeout = upd.printer.getDownloadTimeout();
		if (downloadTimeout < 9 && ((downloadTimeout + 1) * 60) <= upd.printer.getDownloadInitialDelay()) {
			// stop retrying at 9 minutes
			downloadTimeout++;
		}
		upd.printer.startDownLoadMode(this);

		if (upd.printerProperties.supportsDownloadReady()) {
			boolean inDownloadMode;
			LpStat lpstatus;
			String dotString, guestPw;
			String password;

			totalWait = 5 * 60 * 1000; // 5 minutes

			startTime = System.currentTimeMillis();
			timeRemaining = totalWait;

			guestPw = "";
			if (upd.printerProperties != null) {
				password = upd.printerProperties.getGuestPassword();
				if (null != password) {
					guestPw = password;
				}
			}

			inDownloadMode = false;
			upd.printer.setStatus(29, ": " + ResourceHandler.getMessageText("updateSendingCommand") + " ", 0);
			PpmUtils.pause(3000);
			dotCount = 1;
			lpstatus = new LpStat();

			while ((inDownloadMode != true) && (timeRemaining > 0)) {
				PpmUtils.pause(1000);
				dotString = walkingDots(dotCount);
				dotCount++;
				if (dotCount > 4) {
					dotCount = 1;
				}
				upd.printer.setStatus(29,
						": " + ResourceHandler.getMessageText("updateWaitingResponse") + " " + dotString, 0);
				checkForInterruption();
				// Elapsed time is measured in milliseconds, so the status poll runs on roughly
				// every third second. Example: 297400 ms remaining gives 297, which is divisible
				// by 3, so LpStat is read.
				if ((timeRemaining / 1000) % 3 == 0) {
					lpstatus.read(upd.printerProperties.getIpAddress(), "guest", guestPw);
					inDownloadMode = lpstatus.isInDownloadMode();
				}
				timeRemaining = totalWait - (int) (System.currentTimeMillis() - startTime);
			}
			msg = resources.getMessage("preparingDownload");
			upd.printer.setStatus(29, msg, 0);
			PpmUtils.pause(3000);
		} else {
			totalWait = (upd.printer.getDownloadInitialDelay() * 1000);
			if (totalWait > 0) {
				startTime = System.currentTimeMillis();
				timeRemaining = totalWait;
				wait = timeRemaining / 1000;
				format = ResourceHandler.getMessageText("updateWaitDownload");
				while (timeRemaining > 0) {
					PpmUtils.pause(1000);
					checkForInterruption();
					msg = ": " + MessageFormat.format(format, wait);
					upd.printer.setStatus(29, msg, 0);
					timeRemaining = totalWait - (int) (System.currentTimeMillis() - startTime);
					wait = timeRemaining / 1000;
				}
			} else { // no initial delay, so check for mode entry
				wait = 0;
				while (upd.printer.isReadyForDownload() != true && wait < 300) {
					// The substring gives 0 to 4 dots as wait cycles; for example, wait 7 gives 7
					// % 5 = 2 dots.
					msg = ": " + ResourceHandler.getMessageText("updateWaitingForPrinter") + "....".substring(0, wait++ % 5);
					upd.printer.setStatus(29, msg, 0);
					PpmUtils.pause(1000);
					checkForInterruption();
				}
			}
			msg = resources.getMessage("preparingDownload");
			upd.printer.setStatus(29, msg, 0);
		}
	}

	/**
	 * Enters download mode through the printer, then sends the flash file with id 71 and the file
	 * named "version" from the program file, each read by seeking to its start address; either one
	 * is skipped when absent.
	 */
	void downloadEc(ProgramFile pf) throws UpdateException {

		if (!upd.printer.enterDownloadMode(null, this)) {
			throw new UpdateException(DOWNLOAD_ERROR, "Error", resources.getLabel("downloadModeError"));
		}

		try {
			RandomAccessFile workFile = new RandomAccessFile(pf.programFile, "r");
			ProgramFile.FlashFileInfo fileInfo = pf.getFlashFileInfo(71);
			byte[] data;

			if (fileInfo != null) {
				data = new byte[fileInfo.size];
				workFile.seek(fileInfo.startAdress);
				workFile.read(data);
				upd.printer.download(data, this);
			}

			fileInfo = pf.containsFlashFile("version");

			if (fileInfo != null) {
				data = new byte[fileInfo.size];
				workFile.seek(fileInfo.startAdress);
				workFile.read(data);
				upd.printer.download(data, this);
			}

			workFile.close();
			upd.printer.closeDownloadPort();

		} catch (IOException ex) {
			throw new UpdateException(DOWNLOAD_ERROR, "Error", resources.getLabel("downloadModeError"));
		}
	}

	/**
	 * Writes placeholder text to the LCD copy, sends command byte 2 and waits until the first line
	 * changes. After a one-second settle, a mismatch triggers the downloadEc path and another
	 * reboot wait.
	 */
	void checkTableMismatch(ProgramFile pf) throws UpdateException {

		boolean hasTableMisMatch;
		LcdText lcdText = upd.printer.getLcdText();

		lcdText.enableTableMisMatchCheck(true);
		lcdText.setText("CHECKING FOR", 0);
		lcdText.setText("TABLE MISMATCH", 1);
		upd.printer.sendCommand((byte) 2, this);

		// This waits for the printer to overwrite the placeholder text, or for the operator to
		// interrupt the job.
		while (lcdText.getText(0).equals("CHECKING FOR")) {
			checkForInterruption();
			PpmUtils.pause(100);
		}
		PpmUtils.pause(1000);

		hasTableMisMatch = lcdText.hasTableMisMatch();

		lcdText.enableTableMisMatchCheck(false);
		if (hasTableMisMatch) {
			downloadEc(pf);
			rebootWait(resources.getLabel("politeWait"));
		}
	}

	void downloadFlashFiles() {
	}

	/**
	 * Reconnects, then checks once a second until retryTime seconds pass; the first check comes
	 * after the first one-second pause. Ending unconnected raises DOWNLOAD_ERROR.
	 */
	void rebootPwrCfg() throws UpdateException {

		long currentTime, stopTime;
		String dotString;
		int dotCount = 1;

		upd.printer.reconnect(10, false);
		currentTime = System.currentTimeMillis();
		stopTime = currentTime + (upd.printer.getPrinterProperties().retryTime * 1000);

		while (currentTime < stopTime) {
			checkForInterruption();
			PpmUtils.pause(1000);
			currentTime = System.currentTimeMillis();

			dotString = walkingDots(dotCount);
			dotCount++;
			if (dotCount > 4) {
				dotCount = 1;
			}

			setObservedMsg(1, resources.getLabel("rebootPwrConfig") + " " + dotString);
			setObservableState("Rebooting:msg");
			if (upd.printer.isConnected()) {
				break;
			}
		}
		if (!upd.printer.isConnected()) {
			throw new UpdateException(DOWNLOAD_ERROR, "Error", resources.getLabel("rebootError"));
		}
	}

	/**
	 * Same reconnect loop as rebootPwrCfg, with a longer minimum wait for one model category and a
	 * different progress label.
	 */
	void rebootWait(String msg) throws UpdateException {

		int retryTime;
		long currentTime, stopTime;
		String dotString;
		int dotCount = 1;

		upd.printer.reconnect(10, false);
		currentTime = System.currentTimeMillis();
		retryTime = upd.printer.getPrinterProperties().retryTime;
		// this model category gets at least 1200 seconds to come back
		if ((upd.printer.getModelCategory() == 52) && (retryTime < 1200)) {
			retryTime = 1200;
		}

		stopTime = currentTime + (retryTime * 1000);

		while (currentTime < stopTime) {
			checkForInterruption();
			PpmUtils.pause(1000);
			currentTime = System.currentTimeMillis();

			dotString = walkingDots(dotCount);
			dotCount++;
			if (dotCount > 4) {
				dotCount = 1;
			}

			setObservedMsg(1, resources.getLabel("rebootDownloadShort") + " " + dotString);
			setObservableState("Rebooting:msg");
			if (upd.printer.isConnected()) {
				break;
			}
		}
		if (!upd.printer.isConnected()) {
			throw new UpdateException(DOWNLOAD_ERROR, "Error", resources.getLabel("rebootError"));
		}
	}

	/**
	 * Maps 1 to 4 to one to four spaced dots; callers cycle the count back to 1 after 4, and any
	 * other value gives one dot.
	 */
	private String walkingDots(int dotCount) {

		String dotString = "";
		switch (dotCount) {
		case 1:
			dotString = ".";
			break;
		case 2:
			dotString = ". .";
			break;
		case 3:
			dotString = ". . .";
			break;
		case 4:
			dotString = ". . . .";
			break;
		default:
			dotString = ".";
			break;
		}
		return dotString;
	}

	/**
	 * Fails first if the printer cannot upload flash files. It then keeps only the printer files
	 * that are not in the new software and not bound for EFC, and fetches each one's data into the
	 * archive entry; a null fetch aborts the backup.
	 */
	void uploadFlashFiles(PrinterArchive par) throws UpdateException {

		String observableMessage;

		checkFlashUploadable(upd.printer);

		setObservedMsg(0, resources.getLabel("uploadFlashInfoLong"));
		setObservedMsg(1, resources.getLabel("uploadFlashInfoShort"));
		setObservableState("Uploading:msg");

		par.flashFiles = collectPreservedFiles(upd.printer.getFlashFileHeaders(this),
				FlashFile.getFlashFileNames(upd.softwareFile));
		for (int i = 0; i < par.flashFiles.size(); i++) {
			PrinterFile prf = (PrinterFile) par.flashFiles.elementAt(i);

			if (!prf.isDestinedForEFC()) {
				observableMessage = resources.getLabel("preserving") + " => " + prf.getName();
				setObservedMsg(0, observableMessage);
				setObservedMsg(1, observableMessage);
				setObservableState("Preserving:msg");

				byte[] fileData = upd.printer.getFileData(prf.getName(), this);

				if (fileData == null) {
					throw new UpdateException(FLASH_UPLD_ERROR, "UploadFlashFile");
				}
				prf.setData(fileData);
			}
		}
	}

	/**
	 * Neither attribute gives NO_EXT_FLASH_UPLD, FFUPLD alone gives NO_FLASH_UPLD, and FFUPLD_EXT
	 * passes. reportStatus passes true for the first case and false for the second.
	 */
	void checkFlashUploadable(Printer printer) throws UpdateException {

		if (!printer.checkPrinterAttribute("FFUPLD_EXT")) {
			if (!printer.checkPrinterAttribute("FFUPLD")) {
				throw new UpdateException(NO_EXT_FLASH_UPLD, "UseFileManager");
			} else {
				throw new UpdateException(NO_FLASH_UPLD, "UploadFlashFiles");
			}
		}
	}

	/**
	 * Names match exactly after trimming the printer-side name only; a file is kept when no
	 * upgrade name matches and it is not destined for EFC. Null input from either side counts as
	 * an upload error.
	 */
	Vector collectPreservedFiles(Vector printerFiles, Vector upgradeFileNames) throws UpdateException {

		int p, u;
		String ptrFileName;
		boolean found;
		Vector preservedFiles = new Vector();

		// Includes all files that aren't destined for EFC and not in the
		// upgrade file.

		if ((printerFiles == null) || (upgradeFileNames == null)) {
			throw new UpdateException(FLASH_UPLD_ERROR, "UploadingFiles");
		}

		for (p = 0; p < printerFiles.size(); p++) {
			ptrFileName = ((PrinterFile) printerFiles.elementAt(p)).getName().trim();
			found = false;

			for (u = 0; u < upgradeFileNames.size(); u++) {
				if (ptrFileName.equals(upgradeFileNames.elementAt(u))) {
					found = true;
					break;
				}
			}
			if (!found) {
				if (!((PrinterFile) printerFiles.elementAt(p)).isDestinedForEFC()) {
					preservedFiles.add(printerFiles.elementAt(p));
				}
			}
		}
		return preservedFiles;
	}

	/**
	 * Stores the new archive in par as well as returning it; an open failure becomes
	 * BACKUP_FILE_ERROR.
	 */
	PrinterArchive newPrinterArchive() throws UpdateException {

		par = new PrinterArchive(upd.backup);
		try {
			par.open();
		} catch (Exception ex) {
			throw new UpdateException(BACKUP_FILE_ERROR, "Error", resources.getLabel("unableToCreateArchive"));
		}
		return par;
	}

	/**
	 * Shows the detailed explanation in its own status dialog and returns only the short "see
	 * error log" label for the status line.
	 */
	private String reportFlashUploadError(boolean standardUploadSupported) {

		String message = "";
		String onPrinter = "";
		String result = resources.getLabel("seeErrorLog");

		message = resources.getMessage("uploadError");
		if (standardUploadSupported) {
			message += ("\n" + resources.getMessage("uploadStandard"));
		} else {
			message += ("\n" + resources.getMessage("uploadNotSupported"));
		}
		onPrinter = " " + resources.getLabel("on") + " " + upd.printer.getName();

		ProductFrame.productFrame.showStatus(onPrinter, new String[] { message }, false, true, 0);
		return result;

	}

	/**
	 * Only raises the flag; the worker stops at its next checkForInterruption.
	 */
	public void close() {

		upd.interrupted = true;
	}

	/**
	 * Archive files come first, deduplicated by name through addFlashFile; files from the flash
	 * URLs follow without deduplication. updatePrinter relies on this order when it moves
	 * destinations past the archive files.
	 */
	Vector getFlashFiles(PrinterArchive par) throws UpdateException {

		Vector flashFiles = new Vector(); // complete set of files we want to download
		PrinterFile extractedFile;
		ProgramFile prg;
		Vector extractedFlashFiles;

		if (par != null && upd.restoreFlashFiles) {
			for (int i = 0; i < par.flashFiles.size(); i++) {
				addFlashFile(flashFiles, (PrinterFile) par.flashFiles.elementAt(i));
			}
		}
		if ((upd.copyAdditionalFlash) || (upd.par != null)) {
			for (int i = 0; i < upd.flashUrls.length; i++) {
				try {
					prg = new ProgramFile(upd.flashUrls[i]);
					extractedFlashFiles = prg.extractFlashFiles();
					for (int j = 0; j < extractedFlashFiles.size(); j++) {
						extractedFile = (PrinterFile) extractedFlashFiles.elementAt(j);
						flashFiles.add(extractedFile);
					}
				} catch (Exception ex) {
					throw new UpdateException(FLASHFILE_ERROR, "FlashFileOpen", upd.flashUrls[i]);
				}
			}
		}
		return flashFiles;
	}

	/**
	 * Example: a list [A, B] with another B added becomes [A, B], with the new B at the end; names
	 * are compared after trimming.
	 */
	void addFlashFile(Vector flashFiles, PrinterFile newFile) {

		String newFileName = newFile.getName().trim();
		String tempFileName;
		PrinterFile tempFile;
		// if a file already exists with the same name, replace it.
		for (int i = 0; i < flashFiles.size(); i++) {
			tempFile = (PrinterFile) flashFiles.elementAt(i);
			tempFileName = tempFile.getName().trim();
			if (tempFileName.equals(newFileName)) {
				flashFiles.remove(tempFile);
				break;
			}
		}
		// add the file
		flashFiles.add(newFile);
	}

	/**
	 * Returns null when the configuration was not loaded; otherwise it concatenates every setting
	 * of that kind. Each entry is the ASCII digit cfgNum + 48 (config 3 gives '3'), the value
	 * through writehex with 8, or with 4 when the printer lacks ECFGDWN, the code through writehex
	 * with 1, the name, a space, the menu type name and a space.
	 */
	public byte[] getSettings(int cfgNum) {

		PmaCfgSetting cfgSetting;
		Enumeration cfgsList;
		byte[] ans;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (configsLoaded[cfgNum] == false) {
			return null;
		}
		cfgsList = configSettings.elements();
		while (cfgsList.hasMoreElements()) {
			cfgSetting = (PmaCfgSetting) cfgsList.nextElement();
			if (cfgSetting.kind == cfgNum) {
				if (upd.printer.checkPrinterAttribute("ECFGDWN")) {
					// For ".e" menus on ECFGDWN printers the value is written as the option name
					// from getMenuOption.
					if (PmaCfgMenu.menuTypeNames[cfgSetting.settingType].equals(".e")) {
						try {
							baos.write(cfgNum + 48);
							String option = getMenuOption(cfgSetting);
							if (option.length() == 0) {
								// No option name found, so write the value as hex
								PmaCfgMenu.writehex(8, cfgSetting.address, baos);
							} else {
								baos.write(option.getBytes());
							}
							PmaCfgMenu.writehex(1, cfgSetting.code, baos);
							baos.write(cfgSetting.name.getBytes());
							baos.write(32);
							baos.write(PmaCfgMenu.menuTypeNames[cfgSetting.settingType].getBytes());
							baos.write(32);
						} catch (IOException e) {
							System.out.println("Error saving configs: " + e);
						}
					} else {
						try {
							baos.write(cfgNum + 48);
							PmaCfgMenu.writehex(8, cfgSetting.address, baos);
							PmaCfgMenu.writehex(1, cfgSetting.code, baos);
							baos.write(cfgSetting.name.getBytes());
							baos.write(32);
							baos.write(PmaCfgMenu.menuTypeNames[cfgSetting.settingType].getBytes());
							baos.write(32);
						} catch (IOException e) {
							System.out.println("Error saving configs: " + e);
						}
					}
				} else {
					try {
						baos.write(cfgNum + 48);
						PmaCfgMenu.writehex(4, cfgSetting.address, baos);
						PmaCfgMenu.writehex(1, cfgSetting.code, baos);
						baos.write(cfgSetting.name.getBytes());
						baos.write(32);
						baos.write(PmaCfgMenu.menuTypeNames[cfgSetting.settingType].getBytes());
						baos.write(32);
					} catch (IOException e) {
						System.out.println("Error saving configs: " + e);
					}
				}
			}
		}

		ans = baos.toByteArray();
		return ans;
	}

	/**
	 * Looks up the menu named by the setting in previousDataModel and takes the child at index
	 * address. Names shorter than 16 are padded with commas, so "ON" becomes "ON" followed by 14
	 * commas. The result is empty when there is no model or menu, or the address is out of range.
	 */
	private String getMenuOption(PmaCfgSetting cfgSetting) {

		String option = "";
		if (upd.previousDataModel != null) {
			PmaCfgMenu menu = upd.previousDataModel.getMenu(cfgSetting.name);
			if (menu != null && menu.children.size() > 0 && cfgSetting.address < menu.children.size()) {
				PmaCfgMenu menuChild = (PmaCfgMenu) menu.children.elementAt(cfgSetting.address);
				if (menuChild != null) {
					option = menuChild.pchName;
					int optionTagSize = option.length();
					if (optionTagSize < 16) {
						for (int i = 0; i < (16 - optionTagSize); i++) {
							option += ",";
						}
					}
				}
			}
		}
		return option;
	}

	/**
	 * Null until backupPrinter has run, and null again after dispose.
	 */
	public String[] getCstNames() {

		return cstNames;
	}

	public boolean isSmtFileFound() {

		return smtFileFound;
	}
}
