/*
 * Downloads a firmware package to one printer on a thread that the constructor starts. run takes
 * the session lock, waits for a response and calls doTransfer. doTransfer may save the printer's
 * flash files that the package lacks and its configurations, then enters download mode and streams
 * the package entries in blocks. It then waits for the reboot, handles a table mismatch and writes
 * the configurations back. Steps share the status field and the volatile cancelled flag, and later
 * steps run only while status is STATUS_OK and no cancel has arrived. run finally turns status
 * into the text for panel row statusId.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.cfg.DeviceSession;
import com.dalvivik.pma.cfg.PrinterSettings;
import com.dalvivik.pma.components.PanelModel;
import com.dalvivik.pma.products.MainFrame;
import com.dalvivik.pma.util.BundleCodec;
import com.dalvivik.pma.util.FileDataBlock;
import com.dalvivik.pma.util.FirmwareFile;
import com.dalvivik.pma.util.FirmwareFile.FirmwareEntry;
import com.dalvivik.pma.util.ResourceUiFactory;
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

import javax.swing.JLabel;

/**
 * PDB Download Task
 */
class DownloadTask extends Thread implements PrinterTreeConstants, PrinterCommConstants {

	private FileDownloadFrame panel;
	private PrinterSession connection;
	private File file;
	private RandomAccessFile rafile;
	private FirmwareFile archive = null;
	private int statusId;
	private int mode;
	private long lastTime = 0;
	private boolean withSettings = false;
	private boolean withFlash = false;
	/**
	 * Set by cancel from another thread and checked between steps and between entries. A cancel
	 * during a reboot wait leaves status at STATUS_OK.
	 */
	private volatile boolean cancelled = false;
	private volatile boolean running = false;
	private byte[] settingsData = null;
	/**
	 * FileDataBlock entries for printer flash files that the new package does not contain.
	 * uploadFlashInfo fills them and restoreFlash writes them back.
	 */
	private Vector restoreList = new Vector();
	/**
	 * Selector used to re-select a configuration after the download. If it stays 'A', no
	 * configuration name matched and downloadSettings skips re-selecting.
	 */
	private byte printerCode = '\u0041';
	/**
	 * Kept in a field so cancel can abort a configuration transfer while it runs.
	 */
	private DeviceSession settingsTransfer;
	private MainFrame frame;

	private ResourceUiFactory messages = MainFrame.resources;
	private String waitText = messages.getString("wait");
	private String doneText = messages.getString("done");
	private String failText = messages.getString("fail");
	private String rebootText = messages.getMessage("rebootDownload");

	private int counter = 0;
	private static final int SHORT_DELAY = 45;
	private static final int LONG_DELAY = 180;

	// Download error statuses.
	private static final int STATUS_OK = 0;
	private static final int STATUS_NO_ACCESS = 1;
	private static final int STATUS_NO_CONNECT = 2;
	private static final int STATUS_WRONG_PASSWORD = 3;
	private static final int STATUS_UPLOAD_CONFIG_ERROR = 4;
	private static final int STATUS_NO_FLASH_INFO = 5;
	private static final int STATUS_UNSUPPORTED_FLASH = 6;
	private static final int STATUS_UPLOAD_FLASH_ERROR = 7;
	private static final int STATUS_WRITE_ERROR = 8;
	private static final int STATUS_REBOOT_TIMEOUT = 9;

	private int status = STATUS_OK;
	/**
	 * Largest chunk that writeImageBlocks passes to writeRaw in one call.
	 */
	private int blockSize = 1024;

/**
 * Mode 3 saves and restores configurations, 4 saves and restores flash files, 5 does both, and any
 * other value does neither. The thread starts before the constructor returns, so every field that
 * run reads is assigned above the start call.
 */
public DownloadTask(PrinterSession session, File file, int statusId,
	FileDownloadFrame panel, int mode) {
	connection = session;
	this.file = file;
	this.mode = mode;
	this.statusId = statusId;
	this.panel = panel;
	switch (mode) {
		case 3:
		withSettings = true;
		break;

		case 4:
		withFlash = true;
		break;

		case 5:
		withSettings = true;
		withFlash = true;
		break;

		default:
	}
	frame = panel.printerDataBase.frame;
	start();
}

public boolean isRunning() {
	return running;
}

//************************************************************
//                         Overrides
//************************************************************

// Overrides Thread.

public void run() {
	// The lock and the panel slot are released only inside the branch that obtained the lock. The
	// result text starts as the fail prefix, and success replaces it outright. For example,
	// STATUS_NO_CONNECT yields failText + ", " + the cannotConnect string.
	running = true;
	if (!connection.acquireLock(this)) {
		status = STATUS_NO_ACCESS;
	} else {
		panel.setStatus(messages.getString("connecting"), statusId);
		// The waiter stays attached for all of doTransfer and is detached only after it returns,
		// so code 63 is filtered throughout the download.
		ResponseWaiter response = new ResponseWaiter(connection) {
			public void update(Observable observable, Object value) {
				StatusPublisher.StatusMessage message = (StatusPublisher.StatusMessage)value;
				// Status code 63 is not passed on while downloading.
				if (message.code != 63) {
					super.update(observable, message);
				}
			}
		};
		// If a response arrives but the port is not open, this is reported as a wrong password.
		if (response.waitForResult()) {
			if (!connection.isPortOpen()) {
				status = STATUS_WRONG_PASSWORD;
			} else {
				doTransfer();
			}
			response.detach();
		} else {
			status = STATUS_NO_CONNECT;
		}
		panel.releaseSlot();
		connection.releaseLock(this, 0);
	}
	String text = failText + ", ";

	// Standard messages ...
	switch (status) {
		case STATUS_OK:
	  	text = doneText;
	  	break;

		case STATUS_NO_ACCESS:
		text += messages.getString("cannotAccess");
		break;

		case STATUS_NO_CONNECT:
		text += messages.getString("cannotConnect");
		break;

		case STATUS_WRONG_PASSWORD:
		text += messages.getMessage("wrongPassword");
		break;

		case STATUS_UPLOAD_CONFIG_ERROR:
		text += messages.getString("uploadConfigsError");
		break;

		case STATUS_NO_FLASH_INFO:
		text += showUploadError(true);
		break;

		case STATUS_UNSUPPORTED_FLASH:
		text += showUploadError(false);
		break;

		case STATUS_UPLOAD_FLASH_ERROR:
		text += messages.getString("uploadFlashError");
		break;

		// Write and reboot failures may save the uploaded configurations and flash files to disk
		// before reporting.
		case STATUS_WRITE_ERROR:
		case STATUS_REBOOT_TIMEOUT:
		text += reportDownloadError();
		break;
	}
	panel.setStatus(text, statusId);
	running = false;
}

//************************************************************
//                        Public
//************************************************************

public void cancel() {
	// settingsTransfer exists only once uploadSettings has begun, so an earlier cancel only sets
	// the flag.
	cancelled = true;
	if (settingsTransfer != null) settingsTransfer.abort();
}

//************************************************************
//                           Private
//************************************************************

private void doTransfer() {

	// Upload flash information if necessary.
	if (withFlash) uploadFlashInfo();

	// Upload settings if necessary.
	if (withSettings && !cancelled && (status == STATUS_OK)) uploadSettings();

	// Flash information is uploaded first because it can set a status that stops every later step.
	// archive must be built here before writeImageBlocks and checkTableMismatch read it.
	if (!cancelled && (status == STATUS_OK)) {
		panel.setStatus(waitText + ", " + messages.getString("startDownload"), statusId);

		// Extract firmware file information.
		archive = new FirmwareFile(file);

		// Enter download mode, then start downloading.
		if (!connection.download((JLabel) null, this)) {
			status = STATUS_WRITE_ERROR;
		} else if (!cancelled) {
			writeImageBlocks();
		}

		// Wait for printer reboot.
		if (!cancelled && (status == STATUS_OK)) waitForReboot(waitText);

		// Check for table mismatch.
		if (!cancelled && (status == STATUS_OK)) {
			// Check for a table mismatch only in the printer states that allow it.
			if (connection.getPrinterState() <= 1) checkTableMismatch();

			// Download settings if required.
			if ((status == STATUS_OK) && withSettings) downloadSettings();
		}
	}
}

// Checks for a table mismatch and, if one is found, downloads the
// code and version entries of the firmware file again.
private void checkTableMismatch() {
	panel.setStatus(messages.getMessage("checkTableMisMatch"), statusId);
	PanelModel model = connection.getTerminal();
	model.setCapturing(true);
	model.setLine("CHECKING FOR", 0);
	model.setLine("TABLE MISMATCH", 1);

	// Sends code 2 and waits until the printer overwrites the placeholder first line, the task is
	// cancelled or the retry time runs out.
	connection.sendCode((byte) 2, this);
	// retryTime is in seconds, so 30 gives a 30000 ms limit. The 1 s pause after the loop lets the
	// rest of the reply arrive before hasMismatch is read, and capture is turned off only after
	// that read.
	long endTime = System.currentTimeMillis() + (connection.getProperties().retryTime * 1000L);
	while (!cancelled && model.getLine(0).equals("CHECKING FOR")
		&& (System.currentTimeMillis() < endTime)) PpmUtils.pause(100L);
	PpmUtils.pause(1000L);

	boolean mismatch = model.hasMismatch();
	model.setCapturing(false);
	if (mismatch && !cancelled) {
		panel.setStatus(messages.getMessage("tableMismatch"), statusId);
		if (!connection.download((JLabel) null, this)) {
			status = STATUS_WRITE_ERROR;
		} else if (!cancelled) {
			// Download the Code and Version files.
			try {
				RandomAccessFile raFile =
					new RandomAccessFile(FirmwareFile.unwrapZipped(file), "r");
				// Only the entry of type 71 and then the entry named version are sent again. Each
				// is read from the unwrapped file at its recorded offset.
				FirmwareEntry code = archive.findEntryByType(71);
				if (code != null) {
					byte[] rawData = new byte[code.length];
					raFile.seek(code.offset);
					raFile.read(rawData);
					connection.writeRaw(rawData, this);
				}
				FirmwareEntry version = archive.findEntry("version");
				if (version != null) {
					byte[] rawData = new byte[version.length];
					raFile.seek(version.offset);
					raFile.read(rawData);
					connection.writeRaw(rawData, this);
				}
				raFile.close();
				connection.flushPort();
			} catch (IOException ex) {
				status = STATUS_WRITE_ERROR;
			}
			if (!cancelled && (status == STATUS_OK)) waitForReboot(waitText);
		}
	}
}

/**
 * Counts down from retryTime seconds, raised to at least 1200 when getPointerData returns 52. It
 * checks once a second and returns as soon as the port is ready. With retryTime 60, the first
 * update shows about 59s. Running out of time sets STATUS_REBOOT_TIMEOUT, while a cancel ends with
 * STATUS_OK, so run reports done.
 */
private void waitForReboot(String mainStatus) {
	String baseText = mainStatus + ", " + rebootText + " ";
	long currentTime, endTime;
	connection.sendRequest(10, false);
	currentTime = System.currentTimeMillis();
	int restartTime = connection.getProperties().retryTime;

	if (connection.getPointerData() == 52) {
		if (restartTime < 1200) restartTime = 1200; 
	}
	endTime = currentTime + (restartTime * 1000);
	while (!cancelled && (currentTime < endTime)) {
		PpmUtils.pause(1000L);
		currentTime = System.currentTimeMillis();
		panel.setStatus(baseText + ((endTime - currentTime) / 1000L) + "s.",
					statusId);
		if (connection.isPortReady()) return;
	}
	status = cancelled ? STATUS_OK : STATUS_REBOOT_TIMEOUT;
}

/**
 * Entries are read back to back from the current file pointer in the order getEntries gives them,
 * without seeking to each entry offset. The package bytes must therefore follow that order.
 */
private void writeImageBlocks() {
	try {
		// True only when uploadFlashInfo found printer flash files to keep.
		boolean restoring = (restoreList.size() > 0);
		int totalRead = 0;
		int length;
		long currentOffset;
		// Stays -1 while not restoring, so isBootLoad is false for any entry whose offset is not
		// -1.
		long loadOffset = -1;
		RandomAccessFile raFile =
			new RandomAccessFile(FirmwareFile.unwrapZipped(file), "r");
		long fileLength = raFile.length();
		FirmwareEntry entry = null;
		Enumeration entries = archive.getEntries().elements();

		// If we are restoring flash files, we need to determine the location
		// of the BootLoad image.
		if (restoring && archive.hasData()) {

			// Build the new package data from the flash files to be restored.
			byte[] dataFile = archive.updateChecksums(restoreList);

			// Write the new package data.
			connection.writeRaw(dataFile, this);

			// Update the current position in the file.
			raFile.seek(dataFile.length);

			// Get the current BootLoad offset.
			loadOffset = archive.getLoadOffset();
			// The first entry is taken here so the loop does not send it again. Reading resumes
			// after dataFile.length bytes of the file.
			entry = (FirmwareEntry)entries.nextElement();
		}
		while (!cancelled && entries.hasMoreElements()) {
			int totalReady = 0;
			byte[] output;
			Thread.yield();
			entry = (FirmwareEntry)entries.nextElement();
			currentOffset = fileLength - raFile.getFilePointer();
			int readyForEntry = 0;
			length = entry.length;
			boolean isBootLoad = (entry.offset == loadOffset);
			String description = entry.description.trim();

			// If we have reached the BootLoad offset and some of the files
			// being written were flash files, then restore the flash files before
			// writing the BootLoad.
			if (isBootLoad && restoring) {
				// Flash files are written just before the BootLoad entry. restoring is cleared so
				// they are not written a second time after the loop.
				restoreFlash();
				restoring = false;
			}
			while ((status == STATUS_OK) && (length > 0)) {
				output = new byte[Math.min(blockSize, length)];
				length -= output.length;
				raFile.read(output);
				if (connection.writeRaw(output, this)) {
					totalRead += output.length;
					totalReady += output.length;
					// Percentages use integer division. With fileLength 10240 and entry.length
					// 4096, the first 1024-byte block gives Total 10% and entry 25%. The status
					// line changes only when the entry percentage changes.
					int so_far = (totalRead * 100) / (int)fileLength;
					int ready = (totalReady * 100)/entry.length;
					if (readyForEntry != ready) {
						panel.setStatus("Downloading " + description + " " + ready + "%" + " Total " + so_far + "%", statusId);
						readyForEntry = ready;
					}
				} else {
					status = STATUS_WRITE_ERROR;
					panel.setStatus(messages.getString("writeError"), statusId);
				}
			}
		}
		raFile.close();

		// In case we have not written the BootLoad because it was
		// not found in the list of files to be written, then restore
		// the flash files here.
		if (restoring && (status == STATUS_OK) && !cancelled) restoreFlash();
		connection.flushPort();
	} catch (IOException ex) {
		status = STATUS_WRITE_ERROR;
	}
}

// Upload configurations in order to later download them.
private void uploadSettings() {
	// A null upload sets STATUS_UPLOAD_CONFIG_ERROR, which stops the download in doTransfer.
	settingsTransfer = new DeviceSession(connection, this);
	panel.setStatus(messages.getString("uploadSettings"), statusId);
	settingsData = connection.uploadConfig(settingsTransfer);
	if (settingsData != null) {

		// Get the printer code (A, B, C etc. ) needed to later
		// re-select configurations.
		String tmpText = connection.captureData("C", this);
		// Drops leading newlines from the captured reply. The loop stops at the first other
		// character.
		boolean found = false;
		for (int index = 0; !found && (index < tmpText.length()); index++) {
			found = (tmpText.charAt(index) != '\n');
			if (found) tmpText = tmpText.substring(index);
		}
		int bump = tmpText.indexOf('\n');
		// Only a first line of 2 to 131 characters is parsed. The name is the text that follows
		// the first '-' plus one more character, and then the first space plus one more. For
		// example, "Config - 2  Office" becomes "2  Office" and then "Office".
		if ((bump > 1) && (bump < 132)) {
			tmpText = tmpText.substring(0, bump).trim();
			bump = tmpText.indexOf('-');
			tmpText = tmpText.substring(bump + 2);
			bump = tmpText.indexOf(' ');
			tmpText = tmpText.substring(bump + 2);
			String[] names = DeviceSession.getConfigNames(settingsData);
			for (int counter = 0; counter < names.length; counter++) {
				if (names[counter].equals(tmpText)) {
					// Matched names map to selectors from 'B' upward: the first name gives 'B' and
					// the second gives 'C'.
					printerCode = (byte)("B".charAt(0) + counter);
					break;
				}
			}
		}
	} else {
		status = STATUS_UPLOAD_CONFIG_ERROR;
	}
}

// Download the saved settings and re-select the printer configuration.
private void downloadSettings() {
	panel.setStatus(messages.getString("downloadSettings"), statusId);
	// A false result from writeSettings goes on to re-selection, while a true result sets
	// STATUS_WRITE_ERROR and sends control byte 27. Re-selection runs only if uploadSettings
	// matched a name. It then pauses 8 s, resets the printer and waits for the reboot with the
	// done prefix.
	if (!settingsTransfer.writeSettings(settingsData)) {
		if (printerCode != 'A') {
			byte[] curCommand = {30, 66, printerCode};
			connection.sendCommand(curCommand, false, this);
			PpmUtils.pause(8000);
			connection.resetPrinter(this);
			waitForReboot(doneText);
		}
	} else {
		status = STATUS_WRITE_ERROR;
		connection.sendControl((byte) 27, false, this);
	}
}

private void uploadFlashInfo() {
	// Without FFUPLD_EXT the download stops. A printer with neither option gets
	// STATUS_NO_FLASH_INFO and one with only FFUPLD gets STATUS_UNSUPPORTED_FLASH, which run
	// reports through showUploadError(true) and showUploadError(false).
	if (!connection.hasOption("FFUPLD_EXT")) {
		if (!connection.hasOption("FFUPLD")) {
			status = STATUS_NO_FLASH_INFO;
		} else {
			status = STATUS_UNSUPPORTED_FLASH;
		}
	} else {
		panel.setStatus(messages.getString("uploadFlashInfo"), statusId);

		// Get list of current flash files.
		Vector currentList = connection.listFlashFiles(this);
		if (currentList != null) {
			int currentCount = currentList.size();
			panel.setStatus(messages.getString("checkUpgradeInfo"), statusId);

			// Get list of files inside current package.
			Vector fileList = BundleCodec.listFileNames(file);
			int fileCount = fileList.size();
			for (int count = 0; count < currentCount; count++) {
				boolean found = false;
				// Printer names are trimmed and then compared exactly, case included, with the
				// package file names. A printer file with no match is kept for restoring.
				String name = ((FileDataBlock)currentList.elementAt(count)).getName().trim();
				for (int scan = 0; !found && (scan < fileCount); scan++) {
					String other = (String)fileList.elementAt(scan);
					if (name.equals(other)) found = true;
				}
				if (!found) restoreList.add(currentList.elementAt(count));
			}
			fileCount = restoreList.size();
			// Reads the contents of each kept file from the printer. The first failed read stops
			// the loop with STATUS_UPLOAD_FLASH_ERROR.
			for (int count = 0; (count < fileCount) && (status == STATUS_OK); count++) {
				FileDataBlock fileData = (FileDataBlock)restoreList.elementAt(count);
				String name = fileData.getName();
				panel.setStatus(messages.getString("uploading") + " " + name, statusId);
				byte[] data = connection.readFile(name, this);
				if (data == null) {
					status = STATUS_UPLOAD_FLASH_ERROR;
				} else {
					fileData.setData(data);
				}
			}
		} else {
			status = STATUS_UPLOAD_FLASH_ERROR;
		}
	}
}

// Restore extracted flash files.
private void restoreFlash() {
	panel.setStatus(waitText + ", " + messages.getString("startDownload"), statusId);
	if (!cancelled) {
		try {
			FileDataBlock fileData;
			int count;
			int total = restoreList.size();
			// Writes each kept file in list order and stops at the first failed write.
			for (count = 0; (status == STATUS_OK) && (count < total); count++) {
				fileData = (FileDataBlock)restoreList.elementAt(count);
				String name = fileData.getName();
				panel.setStatus(messages.getString("restoring") + " " + name, statusId);
				if (!connection.writeRaw(fileData.toBytes(), this)) {
					status = STATUS_WRITE_ERROR;
				}
			}
		} catch (IOException ex) {
			status = STATUS_WRITE_ERROR;
		}
	}
}

// Show generic message according to version type.
private String showUploadError(boolean standard) {
	String mainText;
	String text = messages.getMessage("uploadError");
	String errorLog = messages.getString("seeErrorLog");
	if (standard) {
		mainText = text + "\n" + messages.getMessage("uploadStandard");
	} else {
		mainText = text + "\n" + messages.getMessage("uploadNotSupported");
	}
	// The dialog title names the printer, and the returned text is appended to the panel status
	// line.
	String title = " " + messages.getString("on") + " " + connection.getPrinterName();
	frame.showStatus(title, new String[] { mainText }, false, true, 0);
	return errorLog;
}

// Report download errors on screen if need be and return
// the text that points the user to the error log.
private String reportDownloadError() {
	String logIndicator = null;
	String header = null;
	String body = null;
	// Only the parts this mode uploaded are saved. If neither file is saved, a short error text is
	// returned and no dialog is shown.
	String cfgFile = (withSettings) ? saveSettingsFile() : null;
	String pffFile = (withFlash) ? saveFlashFile() : null;
	if ((cfgFile == null) && (pffFile == null)) {
		logIndicator = messages.getString("downloadError");
	} else {
		logIndicator = messages.getString("seeErrorLog");
		header = messages.getMessage("downloadError");
		if (cfgFile != null) {
			header += "\n" + messages.getString("savedConfigsIn") + cfgFile;
		}
		if (pffFile != null) {
			header += "\n" + messages.getString("savedFlashIn") + pffFile;
		}
		body = header;
		String title = " " + messages.getString("on") + " " + connection.getPrinterName();
		frame.showStatus(title, new String[] { body }, false, true, 0);
	}
	return logIndicator;
}

// Save configuration file temporarily.
private String saveSettingsFile() {
	String path = null;
	if (settingsData != null) {
		PrinterSettings settings = new PrinterSettings();
		settings.setRawSettings(settingsData);
		try {
			final String sep = System.getProperty("file.separator");
			String tmpName = MainFrame.homeDir + sep;
			File file = new File(tmpName + connection.getPrinterName() + ".cfg");
			// A previous file of the same name is replaced. The settings are written as a
			// GZIP-compressed serialized PrinterSettings object, and an IOException gives a null
			// path.
			if (file.exists()) file.delete();
			FileOutputStream fileStream = new FileOutputStream(file);
			GZIPOutputStream gzipStream = new GZIPOutputStream(fileStream);
			ObjectOutputStream objOutStream = new ObjectOutputStream(gzipStream);
			objOutStream.writeObject(settings);
			objOutStream.flush();
			objOutStream.close();
			path = file.getPath();
		} catch (IOException ex) {
			path = null;
		}
	}
	return path;
}

// Save flash files temporarily.
private String saveFlashFile() {
	String path = null;
	if (withFlash) {
		try {
			final String sep = System.getProperty("file.separator");
			String tmpName = MainFrame.homeDir + sep;
			File file = new File(tmpName + connection.getPrinterName() + ".pff");
			// The old file is deleted first because RandomAccessFile in "rw" mode does not
			// truncate, so a shorter new file would keep stale trailing bytes. Blocks are written
			// back to back in list order.
			if (file.exists()) file.delete();
			RandomAccessFile raFile = new RandomAccessFile(file, "rw");
			int count = restoreList.size();
			for (int scan = 0; scan < count; scan++) {
				raFile.write(((FileDataBlock)restoreList.elementAt(scan)).toBytes());
			}
			raFile.close();
			path = file.getPath();
		} catch (IOException ex) {
			path = null;
		}
	}
	return path;
}
}
