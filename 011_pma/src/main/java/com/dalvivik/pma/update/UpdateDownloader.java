package com.dalvivik.pma.update;

import com.dalvivik.pma.cfg.ConfigConstants;
import com.dalvivik.pma.cfg.ConfigDownloader;
import com.dalvivik.pma.cfg.PmaCfgMenu;
import com.dalvivik.pma.cfg.PmaCfgSetting;
import com.dalvivik.pma.cfg.PrinterConfig;
import com.dalvivik.pma.cfg.PrinterConfigIO;
import com.dalvivik.pma.bundle.CstUploader;
import com.dalvivik.pma.printerdb.PrinterDataBase;
import com.dalvivik.pma.printerdb.PrinterTreeConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.status.JobWaiter;
import com.dalvivik.pma.status.PrinterConstants;
import com.dalvivik.pma.status.PrinterMonitor;
import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.status.PrinterStatus;
import com.dalvivik.pma.util.ConfigFileTypeDetector;
import com.dalvivik.pma.util.FontFile;
import com.dalvivik.pma.util.FlashFileEntry;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.ObservableLabeledValues;
import com.dalvivik.pma.util.ParArchiveWriter;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.PrinterArchive;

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

// Runnable worker that downloads an update to a printer.
public class UpdateDownloader extends ObservableLabeledValues
        implements Runnable, PrinterTreeConstants, PrinterConstants, Observer {

	public Updateable task;
	public PrinterDataBase printerDataBase;
	public Vector pendingItems = new Vector();
	public ParArchiveWriter archive = null;

	private static final int STATUS_DONE				= 0;
	private static final int STATUS_CANNOT_ACCESS		= 1;
	private static final int STATUS_CANNOT_CONNECT		= 2;
	private static final int STATUS_WRONG_PASSWORD		= 3;
	private static final int STATUS_UPLOAD_CONFIGS_ERROR		= 4;
	private static final int STATUS_UPLOAD_STANDARD_ERROR	= 5;
	private static final int STATUS_UPLOAD_NOT_SUPPORTED_ERROR = 6;
	private static final int STATUS_UPLOAD_FLASH_ERROR = 7;
	private static final int STATUS_DOWNLOAD_CANCELLED = 8;
	private static final int STATUS_RESERVED_9 = 9;
	private static final int STATUS_SOFTWARE_FILE_ERROR = 10;
	private static final int STATUS_ARCHIVE_ERROR = 11;
	private static final int STATUS_FLASH_ARCHIVE_ERROR = 12;
	private static final int STATUS_INTERRUPTED = 13;
	private static final int STATUS_REPORT_ERROR = 14;
	private static final int STATUS_CST_MISMATCH = 15;

	private int status = STATUS_DONE;
	private Observer listener;

	/**
	* Construct an UpdateDownloader.
	*/
	public UpdateDownloader(Updateable task, PrinterDataBase dataBase, Observer listener) {
		this.task = task;
		this.printerDataBase = dataBase;
		this.listener = listener;
	}


	/**
	*  Post the given message to any observers.
	*/
	void postMessage(String msg) {
		setQualifiedName(msg);
		setChanged();
		notifyObservers();
	}


	/**
	*  From the class of the message, return a relevant status message.
	*/
	private synchronized String messageFrom(Observable msg) {
		String qName = "";
		if (msg instanceof PrinterConfig) {
			PrinterConfig info = (PrinterConfig)msg;
			handleConfigModel(info);
			qName = info.getQualifiedName();
		} else if (msg instanceof ConfigDownloader) {
			ConfigDownloader info = (ConfigDownloader)msg;
			handleDownloadTask(info);
			qName = info.getQualifiedName();
		}
		return qName;
	}

	public static MessageBundle resources =
		new MessageBundle('e',"com.dalvivik.pma.resources.UpdateLoader");

	/**
	 * Configuration file information obtained after importing
	 */
	private String[] cstInfo = null;

	/**
	 * flags for downloading
	 */
	private boolean[] loadedConfigs = { true,
										false,
										false,
										false,
										false,
										false,
										false,
										false,
										false };

	/**
	 * saved configuration entries
	 */
	private Vector configEntries = new Vector();

	/**
	 * saved configuration names
	 */
	public String configNames[] = {"1","2","3","4","5","6","7","8"};
	
	/**
	 * length of configuration names
	 */
	public int configNameLength = 16;

	/**
	 * Saved Configuration Power-Up Number
	 */
	public int powerUpConfig;

	/**
	 * indicates if cst file should be uploaded
	 */
	private boolean cstInfoPresent = false;

	/**
	 * Handle messages from the PrinterConfig object
	 */
	private void handleConfigModel(PrinterConfig info) {
		if (info.getQualifiedName().endsWith("cmd"))
			setLabel(info.getLabel2());
		if (info.getQualifiedName().endsWith("both")
		&&  info.getLabel2().equals("received")) {
			switch (info.migrationMode) {
				case 0:
					setValue(1,resources.getString("uploadConfigsShort")+" "+" => "+info.getValue3(1));
					break;
				case 1:
					setValue(1,resources.getString("uploadLangShort")+" "+" => "+info.getValue3(1));
					break;
				case 2:
					setValue(1,resources.getString("verifyLangs")+" "+" => "+info.getValue3(1));
					break;
				case 3:
					setValue(1,resources.getString("comparingStructuresShort")+" "+" => "+info.getValue3(1));
					break;
			}
			setValue(0,info.getValue3(0));
		} else {
			setValue(0,info.getValue3(0));
			setValue(1,info.getValue3(1));
		}
	}

	/**
	 * Handle messages from the ConfigDownloader object
	 */
	private void handleDownloadTask(ConfigDownloader info) {
		setValue(0,info.getValue3(0));
		setValue(1,info.getValue3(1));
		if (info.getQualifiedName().endsWith("cmd"))
			setLabel(info.getLabel2());
	}

	/**
	 * Handle messages from objects that have derived a new message to be posted.
	 * These messages do not indicate sub-processing that may be occurring;
	 * these messages are used to indicate to the listening GUI
	 * that information in the persistent labels of this object have changed.
	 */
	public void update(Observable observed, Object msg) {
		postMessage(messageFrom(observed));
	}

	/**
	 * When an issue occurs with the printer this is the easiest location to catch it
	 * and display a diagnostic message.
	 */
	public void reportDownloadError(Updateable task, String msg, boolean canceled) {
		// archive is dereferenced below only on cancel with restore set, when prepareRecovery has
		// created it.
		String printerName = task.printer.getSessionName();
		if (canceled &&  (task.restoreConfigs || task.restoreFlashFiles)) {
			String message[] = new String[3];
				message[0] = "\nPrinter Download Error: "+msg;
				message[1] = "To restore the original printer configurations and flashfiles";
				message[2] = "use the recovery file located at "+archive.archiveFile.getAbsolutePath();

			ProductFrame.instance.showStatus(
				printerName,
				message,
				false,
				true,
				0);
		} else {
			ProductFrame.instance.showStatus(
				printerName,
				new String[] { msg },
				false,
				true,
				0);
		}
	}


	/**
	 * Display a diagnostic message that reflects the failure.
	 */
	void updateStatus(Updateable task, String msg) {
		String prefix = resources.getString("fail")+", ";
		boolean canceled = false;
		switch (status) {
			case STATUS_DONE:
				msg = resources.getString("done");
				break;
			case STATUS_CANNOT_ACCESS:
				msg = prefix+resources.getString("cannotAccess");
				break;
			case STATUS_CANNOT_CONNECT:
				msg = prefix+resources.getString("cannotConnect");
				break;
			case STATUS_WRONG_PASSWORD:
				msg = prefix+resources.getMessage("wrongPassword");
				break;
			case STATUS_UPLOAD_CONFIGS_ERROR:
				msg = prefix+resources.getString("uploadConfigsError");
				break;
			case STATUS_UPLOAD_STANDARD_ERROR:
				msg = prefix+showUploadError(true);
				break;
			case STATUS_UPLOAD_NOT_SUPPORTED_ERROR:
				msg = prefix+showUploadError(false);
				break;
			case STATUS_UPLOAD_FLASH_ERROR:
				msg = prefix+resources.getString("uploadFlashError");
				break;
			case STATUS_DOWNLOAD_CANCELLED:
				canceled = true;
				break;
			case STATUS_RESERVED_9:
				break;
			case STATUS_SOFTWARE_FILE_ERROR:
				msg = prefix+resources.getString("softwareFileError");
				break;
			case STATUS_ARCHIVE_ERROR:
				break;
			case STATUS_FLASH_ARCHIVE_ERROR:
				break;
			case STATUS_REPORT_ERROR:
				break;
			case STATUS_CST_MISMATCH:
				msg = prefix+resources.getMessage("cstFileMismatch");
				break;
		}

		// Any status other than done is also shown to the user; STATUS_DOWNLOAD_CANCELLED keeps
		// the caller's message and adds the recovery file hint.
		if (status != STATUS_DONE)
			reportDownloadError(task, msg, canceled);

		setValue(1, msg);
		setValue(0, msg);
		postMessage("Status:msg");
	}

	/**
	 * Performs the actual tasks.
	 * @see Updateable
	 */
	public void run() {
		String msg = "";

		String name = Thread.currentThread().getName();
		// The thread is renamed for this task and the old name is restored on every exit path.
		Thread.currentThread().setName("UpdateDownloader_" + task.index);
		task.printer = printerDataBase.attachPrinter(task.printerProperties.getPrinterName());
		if (task.printer == null) {
			// Shouldn't get here!
			Thread.currentThread().setName(name);
			return;
		}

		task.printer.setSessionInfo(task.printerProperties);

		// Wait until printer is not in use, then lock it out to others
		if (task.requestExclusiveAccess && !task.printer.tryLock(this)) {
			status = STATUS_CANNOT_ACCESS;
		} else {
			// Wait and deal w/ various problems that might occur
			PrinterMessageRelay printerMonitor = new PrinterMessageRelay(this, task.printer);
			if (printerMonitor.waitForCompletion()) {
				if (!task.printer.isReady())
					status = STATUS_WRONG_PASSWORD;
				else try {
					performDownload();
				} catch (DownloadException x) {
					msg = x.message;
					status = x.errorCode;
					// Releases the idle hold right away on failure; line 339 repeats it for every
					// other path.
					task.printer.setIdleTimeoutFor(this, 0);
				}
				printerMonitor.detach();
			} else
				status = STATUS_CANNOT_CONNECT;
			task.printer.setIdleTimeoutFor(this, 0);
		}

		// If there were no errors, delete any output files created
		if (archive != null  &&  status == STATUS_DONE)
			archive.deleteOutputs();

		// Display completion status
		updateStatus(task, msg);

		Thread.currentThread().setName(name);
	}

	/**
	 * Check for presence of interrupted flag, throw exception to terminate thread immediately
	 */
	void checkInterrupted() throws DownloadException {
		if (task.interrupted)
			throw new DownloadException(this, STATUS_INTERRUPTED, "Interrupted by operator");
	}

	/*
	 * Upload the configuration file information from the printer
	 * so that customer configuration files can be restored to the
	 * printer.  Note: the client connection to the printer will 
	 * undergo a re-set and the previous session must be re-started:
	 * session.setIdleTimeoutFor(this, seconds) to re-start
	 */
	private String[] uploadCstInfo(PrinterSession s) {
		// The CST upload resets the client connection, so the idle timeout is cleared first and
		// callers must take the session again.
		s.setIdleTimeoutFor(this, 0);
		CstUploader cstUploader = new CstUploader(null, s,  true);
		cstUploader.addObserver(new Observer() {
			public void update(Observable obs, Object obj) {
				postMessage("downloadConfig:cstInfo");
			};
			});
		cstUploader.run();
		cstUploader.awaitCompletion();
		cstInfoPresent = cstUploader.isSmtFile();
		return cstUploader.getCstNames();
	}

	/**
	 * Saves the existing configs as the updatable selects and
	 * downloads the requested package.
	 */
	private void performDownload() throws DownloadException {
		PrinterArchive archive = null;
		try {
			if (task.downloadProgramFile
			&&  (archive = openSoftwareFile()) != null) {
				if (task.saveBackup
				||  task.restoreConfigs
				||  task.restoreFlashFiles) {
					prepareRecovery();
				}
				checkInterrupted();
				// Saved and additional flash files are appended to the program archive; a null
				// result cancels the download.
				if ((archive = PrinterArchive.appendEntries(archive, collectFlashFiles(this.archive))) == null) {
					throw new DownloadException(this, STATUS_DOWNLOAD_CANCELLED, "Cannot add flash files to program file");
				}
				checkInterrupted();
			}
			else {
				if (task.copyAdditionalFlash)
					archive = buildAdditionalFlash();
				checkInterrupted();
			}

			if (archive != null) {
				// The lock result is ignored here; the download goes ahead either way.
				task.printer.tryLock(this);
				downloadArchive(archive);
				task.printer.setIdleTimeoutFor(this, 0);
			}

			// load the new settings without a dialog frame involved
			if (status == STATUS_DONE
			&&  task.useNewSettings
				&&  task.configuration != null) {
				task.printer.setIdleTimeoutFor(this, 0);
				loadConfigSettings();
			}
			else if (status == STATUS_DONE
			     &&  task.downloadProgramFile
				 &&  task.restoreConfigs) {
				task.printer.setIdleTimeoutFor(this, 0);
				downloadSavedConfigs();
			}

			// cleanup printer configurations
			if (task.newDataModel != null) {
				task.newDataModel.dispose();
				task.newDataModel = null;
			}
			if (task.previousDataModel != null) {
				task.previousDataModel.dispose();
				task.previousDataModel = null;
			}
			task.readConfigSettings = false;
		}
		finally {
			if (archive != null)
				archive.deleteIfTemp();
		}
	}

	/**
	 * Upload the printer's current configuration settings
	 */
	private boolean preserveSettings(boolean []modes) {
		boolean response = false;

		if (task.previousDataModel != null) {
			task.previousDataModel.dispose();
			task.previousDataModel = null;
		}

		task.previousDataModel = new PrinterConfig(this);

		setValue(0, resources.getString("uploadSettingsLong"));
		setValue(1, resources.getString("uploadSettingsShort"));
		postMessage("Preserving Settings:msg");
		response = task.previousDataModel.downloadSections(task.printer,modes,false,true);
		task.previousDataModel.loadLanguageTags();
		task.previousDataModel.deleteObserver(this);
		return response;
	}

	// stores the current printer configuration for restoring after product download

	private boolean backupCurrentSettings() {
		boolean status = false;
		ByteArrayOutputStream io = new ByteArrayOutputStream();

		setValue(0, resources.getString("uploadSettingsLong"));
		setValue(1, resources.getString("uploadSettingsShort"));
		postMessage("Preserving Settings:msg");

		// The INITCFGV section is read first with sub-command byte 23, then INITCFGN with none;
		// the split below depends on that order.
		task.printer.startTransfer(this, "INITCFGN");
		if (!readRawSection(this, task.printer, io, "INITCFGV", new byte[] { (byte)23 } )) {
			return status;
		}
		// Bytes from the first section only; the names section is appended to the same stream
		// after this point.
		int configSize = (int)io.size();
		if (!readRawSection(this, task.printer, io, "INITCFGN", null)) {
			return status;
		}
		byte[] response = io.toByteArray();
		// The configuration info is followed by the configuration names;
		// split the response at the size of the first section.
		int count = (response.length - (response.length - configSize));
		byte[] configInfo;
		if (count > 0) {
			configInfo = new byte[count];
			System.arraycopy(response,0,configInfo,0,configInfo.length);
		}
		else
			configInfo = new byte[0];
		int count2 = (response.length - configSize);
		byte[] configNames;
		if (count2 > 0) {
			configNames = new byte[count2];
			System.arraycopy(response,configSize,configNames,0,configNames.length);
		}
		else
			configNames = new byte[0];

		readConfigEntries(new InputStreamReader(new ByteArrayInputStream(configInfo)));
		splitConfigNames(configNames);		

		powerUpConfig = PrinterConfig.readPowerUpNumber(this, task.printer);

		// The local status is true only when both sections were read.
		status = true;
		return status;
	}

	// extract the eight configuration names from this single array

	private void splitConfigNames(byte[] buf) {
		int offset = 0;
		// Slot width is the names buffer divided by eight. For example, 128 bytes gives 16 per
		// slot, of which configNameLength-1 = 15 bytes are taken as the name.
		int increment = buf.length / 8;
		for (int i=1; i <= 8; i++) {
			// Reads configNameLength-1 bytes from each slot start. A slot the buffer does not cover
			// in full keeps its current name, which includes an empty names section.
			if (offset + configNameLength - 1 <= buf.length)
				configNames[i-1] = new String(buf,offset,configNameLength-1);
			offset += increment;
		}
	}

	private boolean readRawSection(Object source, PrinterSession printer, OutputStream out, String name, byte[] subCmd) {
		boolean timedOut = false;
		int bytesRead = 0;
		printer.startTransfer(source, name);
		if (subCmd != null)
			printer.sendBytesTo(subCmd,false,source);

		final int READ_TIME_LIMIT = 10000;  // milliseconds to wait without data
		long now = System.currentTimeMillis();

		// Loop to read the object.  Come out of the loop whenever a byte containing
		// ACK is read or no data is received for READ_TIME_LIMIT milliseconds.
		long notify = 0;
		while (!timedOut) {
			if (printer.pollTransfer(source, name) > 0) {
				byte[] bytes = printer.readTransfer(source, name);
				bytesRead += bytes.length;
				boolean found = false;
				int index = 0;
				try {
					// Scan backwards for the last ACK byte (6) in this chunk; everything before it
					// is section data, and the ACK and anything after it are dropped.
					for (int j = bytes.length - 1; j >= 0; j--) {
						if (bytes[j] == 6) {
							index = j;
							found = true;
							break;
						}
					}
					if (found) {
						byte[] slice = new byte[index];

						for (int k = 0; k < index; k++)
							slice[k] = bytes[k];
						out.write(slice);
					} else {
						out.write(bytes);
					}
				} catch (IOException x) {
					System.out.println("Error: uploadRawSection - " + x);
					timedOut = true; // make this time out
					break;
				}
				// An ACK ends the section, so the loop exits here without waiting for the time
				// limit.
				if (found)
					break; // expected termination
				// elapsed time since last data transfer
				now = System.currentTimeMillis();
				if (now > notify + 1000) {
					notify = now;
				}
			} else {
				// Check if elapsed time limit since last data transfer.
				if (System.currentTimeMillis() - now >= READ_TIME_LIMIT)
					timedOut = true;
				else
					PpmUtils.pause(50);
			}
		}
		printer.finishTransfer(source, name);
		// Returns false on an IOException as well as on a time-out, because both set timedOut.
		return !timedOut;
	}

	/**
	 * Read the current configuration settings entries for storing in the XML file
	 */
	private void readConfigEntries(Reader r) {
		boolean useableData = true;
		while (useableData) {
			PmaCfgSetting entry = new PmaCfgSetting();
			useableData = entry.read(r);
			// loadedConfigs is indexed by entry.kind, which must be 0..8 or an
			// ArrayIndexOutOfBoundsException is thrown.
			loadedConfigs[entry.kind] = true;
			// build a vector of these entries for writing to the xml file
			configEntries.addElement(entry);
		}
		// The final read returned false and produced a trailing entry, which is dropped here. The
		// vector always holds at least that one element, so lastElement does not throw.
		configEntries.remove(configEntries.lastElement());
	}

	/**
	 * Loads the new configurations as the updatable selects,
	 * @see com.dalvivik.pma.cfg.PrinterConfig
	 */
	private void loadConfigSettings() throws DownloadException {
		// default answer
		boolean response = false;

		String reportFile = "";

		int newPowerUpNum = 0;

		if (task.useNewSettings && task.configuration != null) {
			setValue(0, resources.getString("loadSettingsLong"));
			setValue(1, resources.getString("loadSettingsShort"));
			postMessage("Reading:msg");

			// Read the selected configuration file into the previous data model
			if (!task.readConfigSettings) {
				if (task.previousDataModel != null) {
					task.previousDataModel.dispose();
					task.previousDataModel = null;
				}

				task.previousDataModel = new PrinterConfig(this);

				File configFile = new File(task.configuration);
				File xmlFile = null;
	
				if (PpmUtils.isZipFile(configFile)) {
					try {
						// A zip configuration must contain ptrConfigs.cfg; otherwise the file
						// itself is read as the configuration.
						xmlFile = PpmUtils.getFileFromZip(new ZipFile(configFile),"ptrConfigs.cfg");
					} catch (IOException x) {
						System.out.println("Error reading Zip file => "+x.getMessage());
					}
				}

				if (xmlFile == null)
					xmlFile = configFile;

				// Section data from loadFromFile takes priority; the XML reader is used only when
				// it returns null.
				byte[][] sections = task.previousDataModel.loadFromFile(xmlFile);
				if (sections != null)
					response = task.previousDataModel.parseSections(sections);
				else
					response = PrinterConfigIO.getInstance().readConfig(xmlFile, task.previousDataModel);
			} else {
				response = true;
			}

			if (task.useNewSettings && task.configuration != null && !response)
				throw new DownloadException(this, STATUS_DOWNLOAD_CANCELLED, "Problem reading configurations");

			checkInterrupted();

			// process any needed migration of the configuration language values
			if (task.useMigration) {
				if (task.newDataModel != null) {
					task.newDataModel.dispose();
					task.newDataModel = null;
				}
				task.newDataModel = new PrinterConfig(this);
				response = task.newDataModel.compareWith(task.printer, task.previousDataModel);
				checkInterrupted();

				if (response) {
					try {
						reportFile = task.printer.getSessionName()+"_report.txt";
						File reportHandle = new File(reportFile);
						FileOutputStream report = new FileOutputStream(reportHandle.getPath());
						boolean[] inclusion = new boolean[14];
						// Only the first six of 14 sections are read back from the printer for the
						// merge.
						for (int i=0; i < 6; i++)
							inclusion[i] = true;
						task.newDataModel.loadFromPrinter(task.printer,inclusion);
						task.newDataModel.mergeFrom(task.previousDataModel,report);
						report.close();
					} catch (IOException x) {
						throw new DownloadException(this, STATUS_REPORT_ERROR, "Unable to open report file "+reportFile);
					}
				}
			}

			if (task.previousDataModel == null && task.newDataModel == null) {
				return;
			}

			setValue(0, resources.getString("downloadSettingsLong"));
			setValue(1, resources.getString("downloadSettingsShort"));
			postMessage("Downloading:msg");

			// Slots 0-8 follow the section flags, slot 9 stays 0, and slot 10 is always sent.
			int []modes = new int[11];
			for (int ii=0; ii < 9; ii++) {
				if (task.configSettingsModified) {
					if (task.newDataModel != null)
						modes[ii] = (task.newDataModel.sectionEnabled[ii] && task.configsToDownload[ii] ? 1 : 0);
					else
						modes[ii] = (task.previousDataModel.sectionEnabled[ii] && task.configsToDownload[ii] ? 1 : 0);
				} else {
					modes[ii] = (task.previousDataModel.sectionEnabled[ii] ? 1 : 0);
				}
			}
			if (task.configSettingsModified) {
				if (task.newDataModel != null)
					task.newDataModel.selectedPwrUpNum = task.selectedPwrUpNum;
				else
					task.previousDataModel.selectedPwrUpNum = task.selectedPwrUpNum;
			}
			modes[10] = 1; // always load section 10
			ConfigDownloader downloader = null;

			if (task.newDataModel != null)
				downloader = new ConfigDownloader(task.printer.getSessionName(), task.newDataModel, modes, 0);
			else
				downloader = new ConfigDownloader(task.printer.getSessionName(), task.previousDataModel, modes, 0);

			downloader.addObserver(this);
			checkInterrupted();
			try {
				new Thread(downloader).start();
				// Polls once a second; a failure inside the downloader thread does not throw here
				// and only shows through observer messages.
				while (!downloader.isFinished())
					Thread.sleep(1000L);
			} catch (Exception e) {
				throw new DownloadException(this, STATUS_DOWNLOAD_CANCELLED, "Problem downloading saved configurations");
			}

			// check configuration power-up number of the downloaded model and reboot if necessary
			if ((task.newDataModel != null ? task.newDataModel : task.previousDataModel).selectedPwrUpNum != 0) {
				if (task.printer.tryLock(this))
				{
					task.printer.closeSession(this);
					task.printer.setIdleTimeoutFor(this, 10);
				}
				waitForReboot();
			}
		}

		// return control with the requested sections loaded to the printer
		return;
	}

	/**
	 * Loads preserved configurations.
	 * @see com.dalvivik.pma.cfg.PrinterConfig
	 */
	private void downloadSavedConfigs() throws DownloadException {
		setValue(0, resources.getString("downloadSettingsLong"));
		setValue(1, resources.getString("downloadSettingsShort"));
		postMessage("Downloading:msg");

		int []modes = new int[11];
		for (int ii=0; ii < 9; ii++) {
			// loadedConfigs[0] starts true, so section 0 is always restored.
			modes[ii] = (loadedConfigs[ii] ? 1 : 0);
		}
		modes[10] = 1;
		ConfigDownloader downloader = null;

		downloader = new ConfigDownloader(task.printer.getSessionName(), this, modes);

		downloader.addObserver(this);
		checkInterrupted();
		try {
			new Thread(downloader).start();
			while (!downloader.isFinished())
				Thread.sleep(1000L);
		} catch (Exception e) {
			throw new DownloadException(this, STATUS_DOWNLOAD_CANCELLED, "Problem downloading saved configurations");
		}

		// check configuration power-up number (retrieved at the time of the upload from the printer) and reboot if necessary
		if (powerUpConfig != 0) {
			if (task.printer.tryLock(this))
			{
				task.printer.closeSession(this);
				task.printer.setIdleTimeoutFor(this, 10);
			}
			waitForReboot();
		}

		// return control with the requested sections loaded to the printer
		return;
	}


	/**
	 * Combine the flash files of all additional flash archives into the first one.
	 */
	PrinterArchive buildAdditionalFlash() throws DownloadException {
		if (task.flashUrls.length == 0)
			return null;

		PrinterArchive archive = new PrinterArchive(task.flashUrls[0]);
		Vector flash = new Vector();
		for (int i = 1; i < task.flashUrls.length; i++) {
			try {
				PrinterArchive update = new PrinterArchive(task.flashUrls[i]);
				flash.addAll(update.getNamedResources());
			} catch (Exception x) {
				throw new DownloadException(this, STATUS_FLASH_ARCHIVE_ERROR, "Cannot open flash file "+task.flashUrls[i]);
			}
		}

		return PrinterArchive.appendEntries(archive,flash);
	}


	/**
	 *  Get the name and location of the software file for the current selected product.
	 */
	PrinterArchive openSoftwareFile() throws DownloadException {
		PrinterArchive archive = null;
		String softwareUrlPath = null;

		// Ensure there is a proper entry for the software file
		if (task.software != null
		&&  task.software.length() != 0) {
			if (task.softwareType == 3
			||  task.softwareType == 4) {
				softwareUrlPath = BatchDownloadFrame.queryValue(task.printer, ConfigFileTypeDetector.toUrl(task.software), this);
				if (softwareUrlPath == null)
					throw new DownloadException(this, STATUS_SOFTWARE_FILE_ERROR, resources.getString("repositoryDoesNotContainSoftware"));
			}

			task.getSoftwareFile(softwareUrlPath);

			// open the package file
			PrinterArchive source = new PrinterArchive(task.softwareFile);
			if (source.isValid()) {
				archive = source;
			} else
				throw new DownloadException(this, STATUS_SOFTWARE_FILE_ERROR, resources.getString("invalidSoftwareFile"));
		}

		return archive;
	}

	/**
	 * Preserve anything that needs to be kept across the program download.
	 * This could be any of: selected configurations, power up configuration number,
	 * set of "language" files, set of general flash files.
	 */
	void prepareRecovery() throws DownloadException {

		archive = createRecoveryArchive();

// Problems can occur with corrupted customer configuration files
// if we have software prior to this file format and this software
// update requires an installation of a configuration file.
// Only set the cstInfoPresent with a "true" if values are present,
// otherwise leave the variable set to "false"
		File tmpXmlConfigFile = null;

		cstInfo = uploadCstInfo(task.printer);
		// Fails when the printer reports configuration names but not the SMT format, unless flash
		// files are being restored.
		if (cstInfo != null && !cstInfoPresent && cstInfo.length > 0 && !task.restoreFlashFiles) {
			throw new DownloadException(this, STATUS_CST_MISMATCH, "");
		}

		// uploadCstInfo dropped the idle timeout and reset the session, so the lock is taken again
		// before the flash upload.
		task.printer.tryLock(this);
		if (task.restoreFlashFiles) {
			uploadFlashFiles(archive);
		}
		task.printer.setIdleTimeoutFor(this, 0);

		if (task.restoreConfigs) {
			// prepare the configurations to be saved in the archive; save the
			// current printer Power-Up Config number to the file
			if (!backupCurrentSettings())
				throw new DownloadException(this, STATUS_UPLOAD_CONFIGS_ERROR, "Cannot read printer configurations");

			// create a new task and a file
			try {
				tmpXmlConfigFile = File.createTempFile("ppm", ".cfg");
				tmpXmlConfigFile.deleteOnExit();
			} catch (IOException x) {
				// createTempFile has not assigned the variable when it throws, so the null check
				// always skips this delete.
				if (tmpXmlConfigFile != null && tmpXmlConfigFile.length() > 0)
					tmpXmlConfigFile.delete();
				throw new DownloadException(this, STATUS_UPLOAD_CONFIGS_ERROR, "Cannot create temp XML configuration file");
			}

			try {
				writeXmlConfig(tmpXmlConfigFile);
			} catch (IOException x) {
				if (tmpXmlConfigFile.length() > 0)
					tmpXmlConfigFile.delete();
				throw new DownloadException(this, STATUS_UPLOAD_CONFIGS_ERROR, "Unable to write XML file");
			}

			// store the configurations data into the archive
			if (tmpXmlConfigFile.length() > 0) {
				archive.configFile = tmpXmlConfigFile;
				archive.entryName = task.printerProperties.getPrinterName()+".cfg";
			}
		}

		// The temp XML is deleted after writeAll and before the archive is closed.
		try {
			archive.writeAll();
			if (tmpXmlConfigFile != null)
				tmpXmlConfigFile.delete();
		} catch (IOException x) {
			if (tmpXmlConfigFile != null && tmpXmlConfigFile.length() > 0)
				tmpXmlConfigFile.delete();
			throw new DownloadException(this, STATUS_ARCHIVE_ERROR, "Can't copy files to printer archive");
		}
		archive.close();
	}

	/**
	 * Take the configurations currently stored in memory and write them to the XML file.
	 * @param	file	- the destination XML configuration file
	 * @exception java.io.IOException if unable to write the file
	 */
	private void writeXmlConfig(File file) throws IOException {
		Element element1 = new Element("SavedCfgSettings");
		Document document = new Document(element1);
		Element root = document.getRootElement();

		// store the eight configuration numbers names to the XML file
		Element elem1 = null;
		for (int i=0; i < this.configNames.length; i++)
		{
			elem1 = new Element("ConfigName");
			elem1.setAttribute("number",Integer.toString(i+1));
			elem1.setAttribute("name",this.configNames[i]);
			root.addContent(elem1);
		}
		
		// store the configuration flags: true / false
		Element elem2 = new Element("LoadedConfigs");
		for (int i=0; i < loadedConfigs.length; i++)
		{
			elem2.setAttribute("config_"+Integer.toString(i),(loadedConfigs[i] ? "true" : "false"));
		}
		root.addContent(elem2);

		// store the Power-Up Config number to the XML file
		Element elem3 = new Element("PowerUpCfg");
		elem3.setAttribute("number",Integer.toString(powerUpConfig));
		root.addContent(elem3);

		// store the configuration entries to the XML file
		PmaCfgSetting config = null;
		for (int j=0; j < configEntries.size(); j++)
		{
			config = (PmaCfgSetting) configEntries.elementAt(j);
			loadedConfigs[config.kind] = true;

			Element elem4 = new Element("ConfigSetting");
			elem4.setAttribute("cfgNum",Integer.toString(config.kind));
			elem4.setAttribute("value",Integer.toString(config.address));
			elem4.setAttribute("access",Integer.toString(config.code));
			elem4.setAttribute("tag",config.name);
			elem4.setAttribute("type",Integer.toString(config.settingType));
			root.addContent(elem4);
		}

		Writer writer = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)));
		new XMLOutputter().output(document, writer);
		writer.close();
	}

	/**
	 * Download the program.
	 */
	void downloadArchive(PrinterArchive archive) throws DownloadException {
		String msg = resources.getString("wait")+", "+resources.getString("startDownload");

		setValue(1,msg);
		setValue(0,msg);
		postMessage("Downloading:msg");

		try {
			sendProgramData(archive);
			if (status == STATUS_DONE) {
				waitForPowerUp(resources.getString("politeWait"));
				if (task.printer.getPrinterType() <= 1) {
					checkTableMismatch(archive);
				}
			}
		} catch (DownloadException x) {
			// Every failure here is reported as a cancel, so the original error code is lost but
			// its text is kept.
			throw new DownloadException(this, STATUS_DOWNLOAD_CANCELLED, x.message);
		}
	}

	/**
	 * Send contents of the program file to the printer.
	 */
	void sendProgramData(PrinterArchive archive) throws DownloadException {
		int blockSize = 1024;
		int totalBytesLoaded = 0;
		int entryBytesLoaded = 0;
		RandomAccessFile program = null;
		// read and write the binary image
		Enumeration entries = archive.getEntries().elements();

		waitForDownloadStart();

		PrinterArchive.ArchiveEntry entry = null;

		try {
			BufferedInputStream program2 = new BufferedInputStream(new FileInputStream(archive.file));
			while (entries.hasMoreElements()) {
				checkInterrupted();
				Thread.yield();
				entry = (PrinterArchive.ArchiveEntry) entries.nextElement();

				int lastPercent = 0;
				int percent = 0;
				entryBytesLoaded = 0;
				int remainingBytes = entry.length;
				String entryText = entry.name.trim();
				byte[] bytes = new byte[blockSize];

				// Once a write fails, status is no longer STATUS_DONE, so each remaining entry
				// skips its loop.
				while (status == STATUS_DONE && remainingBytes > 0) {
					// The last block of an entry is shrunk to the bytes still remaining, so each
					// entry is sent exactly entry.length bytes.
					if (remainingBytes < bytes.length)
						bytes = new byte[remainingBytes];

					remainingBytes -= bytes.length;

					int len = 0;
					// A short read stops the download as a file error.
					if ((len = program2.read(bytes)) != bytes.length) {
						throw new IOException("Error while reading file");
					}

					if (!task.printer.writeRaw(bytes, this)) {
						status = STATUS_DOWNLOAD_CANCELLED;
					} else {
						totalBytesLoaded += bytes.length;
						entryBytesLoaded += bytes.length;

						// Total progress is measured against the whole archive file length.
						// totalBytesLoaded*100 overflows int past about 21 MB.
						int percentAll = (totalBytesLoaded * 100)
								/ (int) archive.file.length();
						percent = (entryBytesLoaded * 100) / entry.length;

						if (lastPercent != percent) {
							String labelMsg = " "+entryText+" "+percent+"%";
							setValue(0,labelMsg+"   Total completed "+percentAll+"%");
							setValue(1,labelMsg+"   Total "+percentAll+"%");
							postMessage("Downloading:msg");
							lastPercent = percent;
						}
					}
				}
			}
			program2.close();
		} catch (IOException e) {
			task.printer.flush();
			status = STATUS_DOWNLOAD_CANCELLED;
			throw new DownloadException(this, STATUS_DOWNLOAD_CANCELLED, "Cannot download program file");
		}
		task.printer.flush();
	}

	/**
	 * Start the download late to account for any pc/printer overhead.
	 */
	void waitForDownloadStart() throws DownloadException {
		// compensate waitms for the fact that the printer
		// takes a while getting ready for downloading
		int boardCode = task.printer.getPrinterSize();
		//set download mode
		if ((boardCode < 9)
		&&  ((boardCode + 1) * 60 <= task.printer.getDownloadWaitSecs()) ) {
			boardCode++;
		}
		// Download-mode command: byte 14, the printer mode code, then a letter from 'A' upward
		// that carries the board code.
		task.printer.sendBytesTo(new byte[] {
			(byte) 14,
			task.printer.getModeCode(),
			(byte) ('A' + boardCode) }, false, this);

		task.printer.setPortOpen(true);
		// wait download delay
		int waitms = task.printer.getDownloadWaitSecs() * 1000;
		long now1 = System.currentTimeMillis();
		int remainingms = waitms;
		int countdown = remainingms / 1000;

		// display countdown
		while (remainingms > 0) {
			PpmUtils.pause(1000);
			checkInterrupted();
			task.printer.post(29, ": Starting download in "+countdown+" seconds", 0);
			// Remaining time is taken from the wall clock rather than from loop counts, so time
			// spent in post or pause does not stretch the wait.
			remainingms = waitms - (int)(System.currentTimeMillis() - now1);
			countdown = remainingms / 1000;
		}
	}

	/**
	 * put the printer into download mode
	 */
	void enterDownloadMode(PrinterArchive archive) throws DownloadException {
		if (!task.printer.runDownload((JLabel) null,this)) {
			throw new DownloadException(this, STATUS_DOWNLOAD_CANCELLED, resources.getString("downloadModeError"));
		}

		try {
			RandomAccessFile program = new RandomAccessFile(archive.file, "r");

			// send the loader to the printer
			PrinterArchive.ArchiveEntry entry = archive.findEntryByType(71);
			if (entry != null) {
				byte[] bbuf = new byte[entry.length];
				program.seek(entry.offset);
				program.read(bbuf);
				task.printer.writeRaw(bbuf, this);
			}

			// send new version number
			entry = archive.findEntryByName("version");
			if (entry != null) {
				byte[] bbuf = new byte[entry.length];
				program.seek(entry.offset);
				program.read(bbuf);
				task.printer.writeRaw(bbuf, this);
			}

			program.close();
			task.printer.flush();

		} catch (IOException e) {
			// perhaps wrong file
			throw new DownloadException(this,STATUS_DOWNLOAD_CANCELLED, resources.getString("downloadModeError"));
		}
	}

	void checkTableMismatch(PrinterArchive archive) throws DownloadException {
		PrinterMonitor printer = task.printer.getProcessor();

		printer.setCheckMode(true);
		printer.setMessage("CHECKING FOR", 0);
		printer.setMessage("TABLE MISMATCH",1);
		task.printer.sendByteTo((byte)0x2,this);
		// check in progress
		while (printer.getMessage(0).equals("CHECKING FOR")) {
			if (task.interrupted)
				printer.setCheckMode(false);
			checkInterrupted();
			PpmUtils.pause(100);
		}

		// An extra second before the mismatch flag is read.
		PpmUtils.pause(1000);
		boolean tableMismatch = printer.getTableMismatch();
		printer.setCheckMode(false);

		if (tableMismatch) {
			// On a table mismatch the loader (entry type 71) and version entry are re-sent, and
			// then a second power-up is awaited.
			enterDownloadMode(archive);
			waitForPowerUp(resources.getString("politeWait"));
		}
	}

	/**
	 * No-op step.
	 */
	void noOp() {
	}

	/**
	 * completes the last step, warmreset, from the power-up config, which requires
	 * a reboot before any task can be performed.
	 */
	void waitForReboot() throws DownloadException {
		task.printer.dispatchCode(10, false);
		long start = System.currentTimeMillis();
		// The reboot wait uses the session timeout in seconds, with no minimum.
		long end = start + task.printer.getSessionInfo().seconds * 1000;
		// Polls about once a second until the session's timeout runs out or the printer reports
		// busy. Busy is taken as the sign that the reboot finished; not busy at the end is an
		// error.
		while (start < end) {
			checkInterrupted();
			PpmUtils.pause(1000);
			start = System.currentTimeMillis();
			setValue(1,resources.getString("rebootPwrConfig"));
			postMessage("Rebooting:msg");
			if (task.printer.isBusy())
				break;
		}
		if (!task.printer.isBusy())
			throw new DownloadException(this, STATUS_DOWNLOAD_CANCELLED, resources.getString("rebootError"));
	}

	/**
	 * completes a reboot after a download.
	 */
	void waitForPowerUp(String response) throws DownloadException {
		task.printer.dispatchCode(10, false);
		long start = System.currentTimeMillis();
		int seconds = task.printer.getSessionInfo().seconds;

		// printer type 52 needs a longer wait
		if (task.printer.getPointerIndex() == 52)
			if (seconds < 1200)
				seconds = 1200;

		// seconds*1000 is done in int before being widened to long; it stays in range for any
		// timeout under about 24 days.
		long end = start + seconds * 1000;

		while (start < end) {
			checkInterrupted();
			PpmUtils.pause(1000);
			start = System.currentTimeMillis();
			setValue(0,response+", "+resources.getString("rebootDownloadLong")+" "+(end-start)/1000+" seconds.");
			setValue(1,resources.getString("rebootDownloadShort")+" "+(end-start)/1000+" sec.");
			postMessage("Rebooting:msg");
			if (task.printer.isBusy())
				break;
		}
		if (!task.printer.isBusy())
			throw new DownloadException(this, STATUS_DOWNLOAD_CANCELLED, resources.getString("rebootError"));
	}

	/**
	 * makes security checks before attempting the flash file upload.
	 */
	void uploadFlashFiles(ParArchiveWriter archive) throws DownloadException {
		// check if the flash files can be uploaded
		checkFlashUploadSupport(task.printer);

		setValue(0,resources.getString("uploadFlashInfoLong"));
		setValue(1,resources.getString("uploadFlashInfoShort"));
		postMessage("Uploading:msg");

		// Font files named in the new software file are left out, so the new fonts are not
		// replaced by the old ones on restore.
		archive.entries = excludeFlashFiles(task.printer.listFiles(this),FontFile.getFontNames(task.softwareFile));

		for (int i = 0; i < archive.entries.size(); i++)
		{
			FlashFileEntry entry = (FlashFileEntry) archive.entries.elementAt(i);

			String faxMessage = resources.getString("preserving")+" => "+entry.getName();
			setValue(0,faxMessage);
			setValue(1,faxMessage);
			postMessage("Preserving:msg");

			byte[] b = task.printer.downloadFile(entry.getName(), this);
			if (b == null)
				throw new DownloadException(this, STATUS_UPLOAD_FLASH_ERROR, "Error uploading flash file data");
			entry.setData(b);
		}
	}

	void checkFlashUploadSupport(PrinterSession printer) throws DownloadException {
		// Flash upload needs the FFUPLD_EXT status. Plain FFUPLD alone gives the "not supported"
		// error, and neither gives the "standard" error.
		if (!printer.hasStatus("FFUPLD_EXT")) {
			if (!printer.hasStatus("FFUPLD"))
				throw new DownloadException(this, STATUS_UPLOAD_STANDARD_ERROR, "Cannot upload flash files, use flash file manager");
			throw new DownloadException(this, STATUS_UPLOAD_NOT_SUPPORTED_ERROR, "Cannot upload flash files");
		}
	}


	/**
	 * removes from a list of files those that match a list of names.
	 * exceptions are thrown if lists are not found.
	 */
	Vector excludeFlashFiles(Vector files, Vector exclusion)
		throws DownloadException {
		Vector selection = new Vector();
		if (files == null || exclusion == null) {
			throw new DownloadException(this, STATUS_UPLOAD_FLASH_ERROR, "Error uploading flash files");
		}

		for (int i = 0; i < files.size(); ++i)
		{
			String entryName = ((FlashFileEntry)files.elementAt(i)).getName().trim();
			boolean found = false;

			for (int j = 0; j < exclusion.size(); ++j)
			{
				// Only the file name is trimmed, so the exclusion names must match without
				// padding.
				if (entryName.equals(exclusion.elementAt(j))) {
					// found a match
					found = true;
					break;
				}
			}
			if (!found) {
				selection.add(files.elementAt(i));
			}
		}
		return selection;
	}

	/**
	 * opens store for saving files, exceptions are thrown if it cannot
	 */
	ParArchiveWriter createRecoveryArchive() throws DownloadException {
		archive = new ParArchiveWriter(task.backup);
		try {
			archive.open();
		} catch (Exception x) {
			throw new DownloadException(this,STATUS_ARCHIVE_ERROR,resources.getString("unableToCreateArchive"));
		}
		return archive;
	}

	/**
	 *  Show the exception message upon failed upload of flash files.
	 */
	private String showUploadError(boolean standardUpload) {
		String uploadError = resources.getMessage("uploadError");
		String errorMessage = resources.getString("seeErrorLog");

		String upload = uploadError;
		if (standardUpload)
			upload += "\n"+resources.getMessage("uploadStandard");
		else
			upload += "\n"+resources.getMessage("uploadNotSupported");

		String title = " "+resources.getString("on")+" "+task.printer.getSessionName();

		ProductFrame.instance.showStatus(
			title,
			new String[] { upload },
			false,
			true,
			0);

		return errorMessage;
	}

	/**
	 * @see Updateable
	 */
	public void interrupt() {
		task.interrupted = true;
	}

	/**
	 * combines the Vector of flash files from listFiles()
	 * with the Vector of included files from a restored printer archive.
	 */
	Vector collectFlashFiles(ParArchiveWriter archive) throws DownloadException {
		Vector files = new Vector();
		if (archive != null) {
			if (task.restoreFlashFiles) {
				for (int i=0; i < archive.entries.size(); i++)
					addFlashFile(files, (FlashFileEntry)archive.entries.elementAt(i));
			}
		}
		if (task.copyAdditionalFlash) {
			for (int i = 0; i < task.flashUrls.length; i++) {
				try {
					PrinterArchive update = new PrinterArchive(task.flashUrls[i]);
					Vector updateFiles = update.getNamedResources();
					for (int j = 0; j < updateFiles.size(); j++)
						addFlashFile(files, (FlashFileEntry)updateFiles.elementAt(j));
				} catch (Exception x) {
					throw new DownloadException(this, STATUS_FLASH_ARCHIVE_ERROR, "Cannot open flash file "+task.flashUrls[i]);
				}
			}
		}

		return files;
	}


	/**
	 * Add a FlashFileEntry to the given Vector, replacing
	 * any previously existing FlashFileEntry of the same name.
	 */
	void addFlashFile(Vector set, FlashFileEntry flashFile) {
		// Names are compared after trimming, so padded and unpadded names count as duplicates and
		// the later file wins.
		String signature = flashFile.getName().trim();
		for (int i=0; i < set.size(); i++) {
			FlashFileEntry test = (FlashFileEntry)set.elementAt(i);
			if (test.getName().trim().equals(signature)) {
				set.remove(test);
				break;
			}
		}
		set.add(flashFile);
	}

	/**
	 * Serialize a single configuration for updating in the GUI
	 */
	public byte[] serializeConfig(int configNum) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Returns null for a configuration that was never loaded, and an empty array when it was
		// loaded but has no entries.
		if (!loadedConfigs[configNum])
			return null;
		Enumeration set = configEntries.elements();
		while (set.hasMoreElements())
		{
			PmaCfgSetting entry = (PmaCfgSetting) set.nextElement();

			if (entry.kind != configNum)
				continue;

			try {
				// config number as an ASCII digit
				out.write(configNum+48);

				// hex format address
				PmaCfgMenu.writehex(4, entry.address, out);

				// hex format access flag
				PmaCfgMenu.writehex(1, entry.code, out);

				// tag name
				out.write(entry.name.getBytes());
				out.write(32);

				// value
				out.write(ConfigConstants.emptyValues[entry.settingType].getBytes());
				out.write(32);

			} catch (IOException x) {
				// never happen
				System.out.println("Error saving configs: " + x);
			}
		}
		return out.toByteArray();
	}

	/**
	 * Return the customer configuration file information uploaded from the printer.
	 *
	 * @return the uploaded configuration file information
	 */
	public String[] getCstInfo() {
		return cstInfo;
	}
			
	/**
	 * Return a flag indicating if the current image configuration data
	 * values do NOT match the firmware environment; used to prevent
	 * download of older customer configurations into printers that
	 * do not have any configuration data values.
	 * 
	 * @return boolean	- true if there is NO mismatch situation
	 */
	public boolean hasCstMismatch() {
		// True means no mismatch, despite the name.
		return cstInfoPresent;
	}
	
	/*****************************************************
	* Handles redirection of printer hardware messages.
	******************************************************/
	class PrinterMessageRelay extends JobWaiter {
		public PrinterMessageRelay(UpdateDownloader d, PrinterSession session) {
			super(session);
		}


		/**
		*  Hardware messages are redirected through to the observers of the containing class
		*  via a posted message.
		*/
		public void update(Observable src, Object obj) {
			// Status code 66 is kept from the JobWaiter base handler but is still relayed below;
			// code 27 is handled by the base but never relayed to the observers of this
			// downloader.
			if (((PrinterStatus.StatusMessage)obj).code != 66)
				super.update(src, obj);

			PrinterStatus.StatusMessage msg = (PrinterStatus.StatusMessage)obj;
			if (msg.code != 27) {
				UpdateDownloader.this.setValue(1, PrinterStatus.describe(msg.code, msg.text));
				UpdateDownloader.this.postMessage("Printer:msg");
			}
		}
	}

	/**
	 * Local exception, not meant to be used outside of this code.
	 */
	static class DownloadException extends Exception {
		int errorCode = 0;
		String message = "";
		DownloadException(UpdateDownloader d, int statusCode, String text){
			errorCode = statusCode;
			message = text;
		}
	}
}
