/*
 * Sends configuration data to a printer on a background thread and reports progress to observers
 * through labeled status values. run() attaches the printer, waits for earlier jobs, checks that
 * the printer is ready and compares name lists. It then takes the session lock and calls
 * sendConfig(). sendConfig() streams config names and sections in token-aligned chunks, and
 * waitForPrinter() handshakes between chunks. Each step publishes a status key; updateMessages()
 * turns the key into long and short texts, and cancel() stops the transfer from another thread
 * through a shared flag.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.bundle.CstUploader;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.status.JobWaiter;
import com.dalvivik.pma.status.PrinterConstants;
import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.update.UpdateDownloader;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.ObservableLabeledValues;
import com.dalvivik.pma.util.PpmUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * Data comes from exactly one source: configModel when the first constructor is used, or
 * updateDownloader when the second is used. Every branch tests configModel first.
 */
public class ConfigDownloader extends ObservableLabeledValues
		implements Runnable, PrinterConstants, ConfigConstants {

	PrinterSession printerSession;
	JobWaiter jobWaiter;
	String printerName;
	PrinterConfig configModel = null;
	UpdateDownloader updateDownloader = null;
	/**
	 * Indexes 0 to 8 pick the sections to send; 0 is the factory section and 1 to 8 are the named
	 * configs. Index 10 set to 1 means the names are sent first. Only the value 1 counts as
	 * selected.
	 */
	int[] sectionFlags;

	int configIndex;
	boolean finished = false;

	/**
	 * Volatile because cancel() sets it on the caller's thread while the send loops read it on the
	 * download thread.
	 */
	volatile boolean cancelled = false;

	public static MessageBundle resources = new MessageBundle('e', "com.dalvivik.pma.resources.ConfigEdit");
	/**
	 * Holds the current status key; updateMessages() chooses its texts from this value.
	 */
	public String status = "";

	/** Constructor for standard downloads */
	public ConfigDownloader(String printerName, PrinterConfig configModel, int[] sectionFlags, int configIndex) {
		super();
		this.printerName = printerName;
		this.configModel = configModel;
		this.sectionFlags = sectionFlags;
		this.configIndex = configIndex;
	}

	/** Constructor for downloads driven by an UpdateDownloader */
	public ConfigDownloader(String printerName, UpdateDownloader updateDownloader, int[] sectionFlags) {
		super();
		this.printerName = printerName;
		this.sectionFlags = sectionFlags;
		this.updateDownloader = updateDownloader;
	}

	/**
	 * status must be set before refreshMessages(), because updateMessages() reads it. Without
	 * setChanged(), java.util.Observable's notifyObservers() would notify nobody.
	 */
	void notifyStatus(String status) {
		this.status = status;
		refreshMessages(); // Update the contents
		setChanged(); // Mark the contents as changed
		notifyObservers(); // Notify all of the Observers
	}

	/**
	 * arg is cast to String and passed to updateMessages() as the config name; observers receive
	 * the same object.
	 */
	void notifyStatusWith(String status, Object arg) {
		this.status = status;
		updateMessages((String) arg); // Update the contents
		setChanged(); // Mark the contents as changed
		notifyObservers(arg); // Notify all of the Observers
	}

	public int getConfigIndex() {
		return configIndex;
	}

	public boolean isFinished() {
		return finished;
	}

	/*=====================================================================*/
	/* Thread control section */
	/*=====================================================================*/

	public void run() {
		printerSession = ProductFrame.getDatabase().attachPrinter(printerName);

		if (printerSession == null) {
			notifyStatus("downloadConfig:noprinter");
			finished = true;
			return;
		}

		// The order of checks is: wait for queued jobs, then check readiness, then check names,
		// then lock. If updateDownloader reports a mismatch, the || short-circuits and
		// verifyConfigNames() is skipped. A failed name check sends nothing, and
		// verifyConfigNames() has already posted its own status.
		try {
			jobWaiter = new JobWaiter(printerSession);
			if (jobWaiter.waitForCompletion())
				if (printerSession.isReady()) {
					if ((updateDownloader != null && updateDownloader.hasCstMismatch())
							|| (verifyConfigNames())) {
						if (printerSession.tryLock(this)) {
							sendConfig();
							printerSession.setIdleTimeoutFor(this, 0);
						} else {
							notifyStatus("downloadConfig:accessError");
						}
					}
				} else {
					notifyStatus("downloadConfig:securityError");
				}
		} catch (Exception ex) {
			return;
		} finally {
			jobWaiter.detach();
			finished = true;
		}
	}

	/*=====================================================================*/
	/* Data Transfer section */
	/*=====================================================================*/

	public void sendConfig() {
		int i, j, offset, start, aborted = 0;
		long n, lastProgressReportTime;
		byte[] cfgData = null, nameData = null, data = null, newData = null;

		// Let printer know that the transfer is starting
		printerSession.startTransfer(this, "");

		n = System.currentTimeMillis();
		lastProgressReportTime = 0;

		// This block does not return. The section loop below still sends any of indexes 0 to 8
		// that are set to 1.
		if (sectionFlags[10] == 1) { // Only sending names?
			notifyStatus("downloadConfig:namesOnly");
			for (i = 1; i < 9; i++) { // Loop for all configs
				if ((configModel != null && configModel.configNames[i - 1] != null)
						|| (updateDownloader != null && updateDownloader.configNames[i - 1] != null)) {
					try {
						if (configModel != null) {
							// ISO8859_1 encodes one byte per character, so nameData has as many
							// bytes as the name has characters. The fallback uses the platform
							// default charset.
							nameData = (new String(configModel.configNames[i - 1])).getBytes("ISO8859_1");
						} else if (updateDownloader != null) {
							nameData = (new String(updateDownloader.configNames[i - 1])).getBytes("ISO8859_1");
						}
					} catch (Exception ex) { // Catches any error converting to ASCII (very unlikely)
						if (configModel != null) {
							nameData = (new String(configModel.configNames[i - 1])).getBytes();
						} else if (updateDownloader != null) {
							nameData = (new String(updateDownloader.configNames[i - 1])).getBytes();
						}
						System.out.println("Error converting to codepage ISO8859_1");
					}
					// Pad the name with blanks to 40 bytes
					newData = new byte[40];
					j = 0;
					for (int k = 0; k < 40; k++) {
						if (configModel != null) {
							if (k >= configModel.configNames[i - 1].length()) {
								newData[j++] = (byte) (' ');
							} else {
								newData[j++] = nameData[k];
							}
						} else if (updateDownloader != null) {
							if (k >= updateDownloader.configNames[i - 1].length()) {
								newData[j++] = (byte) (' ');
							} else {
								newData[j++] = nameData[k];
							}
						}
					}
					// Add a name tag:
					data = new byte[2 + newData.length];
					// Frame layout: tag byte, then a letter chosen by slot, then 40 name bytes,
					// for 42 bytes in all. Slot 3 gets 'A' + 2, which is 'C'.
					data[0] = (byte) ('\u001D');
					data[1] = (byte) ('A' + (i - 1));
					System.arraycopy(newData, 0, data, 2, newData.length);
					printerSession.sendBytesTo(data, true, this);
				}
			}
		}

		// Loop once for each config section
		for (i = 0; i < 9; i++) {
			if (sectionFlags[i] == 1) { // Is this section included?
				if (configModel != null) {
					cfgData = configModel.exportSection(i);
				} else if (updateDownloader != null) {
					cfgData = updateDownloader.serializeConfig(i);
				}
				if (cfgData != null) {
					offset = 0;
					// Each pass waits for the printer, queues whole tokens until at least 20000
					// bytes have gone, then waits again. The next token starts only while j <
					// 20000, so a chunk can go past that. For example, tokens of 15000 and 8000
					// bytes give j = 23000 in a single chunk.
					while (offset < cfgData.length) {
						if (!waitForPrinter()) {
							aborted = 1;
							break;
						}

						// Send up to 20000 bytes, one token at a time
						for (j = 0; !cancelled && j < 20000 && offset < cfgData.length; j = j + newData.length) {
							start = offset;
							offset = PrinterConfig.skipToken(cfgData, offset);
							newData = new byte[(offset - start)];
							System.arraycopy(cfgData, start, newData, 0, newData.length);
							n = System.currentTimeMillis();

							// Progress messages are limited to one per 500 ms.
							// lastProgressReportTime starts at 0, so the first token always
							// reports.
							if (n > lastProgressReportTime + 500) {
								lastProgressReportTime = n;
								if (i == 0) {
									notifyStatusWith("downloadConfig:configSent", "Factory");
								} else {
									if (configModel != null) {
										notifyStatusWith("downloadConfig:configSent", configModel.configNames[i - 1]);
									} else if (updateDownloader != null) {
										notifyStatusWith("downloadConfig:configSent",
												updateDownloader.configNames[i - 1]);
									}
								}
							}
							printerSession.queueBytesTo(newData, this);
						}
						// If cancelled stops the inner loop, this wait returns false because of
						// the flag. That sets aborted, and the check below ends the outer section
						// loop too.
						if (!waitForPrinter()) {
							aborted = 1;
							break;
						}
					}
					if (aborted != 0)
						break;
				}
			}
		}

		// Set any power-up configuration
		if (aborted == 0 && configModel != null && configModel.selectedPwrUpNum > -1) {
			// Runs only when the transfer was not aborted and the model has a power-up number of 0
			// or more. The 1 s pause comes before finishTransfer().
			printerSession.sendBytesTo(new byte[] {}, false, this);
			notifyStatus("downloadConfig:powerUpConfig");
			PpmUtils.pause(1000);
		} else if (aborted == 0 && updateDownloader != null) {
			printerSession.sendBytesTo(new byte[] {}, false, this);
			notifyStatus("downloadConfig:powerUpConfig");
			PpmUtils.pause(1000);
		}

		// Let printer know that the transfer is done
		printerSession.finishTransfer(this, "");

		// After an abort, finishTransfer() is still called, but no final status is posted.
		if (aborted == 0) {
			notifyStatus("downloadConfig:done");
		}
	}

	// Sends a sync byte to the printer, then polls every 250 ms (at most 180
	// times) until the printer answers '1'. Any other answer or a timeout is
	// an error.
	private boolean waitForPrinter() {
		boolean error = false;
		int tries = 180;
		byte[] data;

		// Reads any pending reply before sending the sync byte, so an old answer is not taken as
		// the reply to this one.
		if (printerSession.pollTransfer(this, "") > 0) {
			printerSession.readTransfer(this, "");
		}
		printerSession.sendByteFull((byte) 15, false, this);

		while (!cancelled && !error) {
			PpmUtils.pause(250);
			// tries is decremented before it is tested, so polls happen for tries 179 down to 1:
			// 179 polls. The timeout comes after 180 pauses of 250 ms, about 45 s.
			if (--tries == 0) {
				error = true;
			} else if (printerSession.pollTransfer(this, "") != 0) {
				data = printerSession.readTransfer(this, "");
				// Only the first byte of the reply is checked.
				if (data[0] == '1')
					break; // Normal exit point, break the search
				error = true;
			}
		}
		return (!error && !cancelled);
	}

	/*=====================================================================*/
	/* Message update section */
	/*=====================================================================*/

	private void refreshMessages() {
		updateMessages("");
	}

	/**
	 * Value 0 gets the long text and value 1 the short text. Status keys not listed here, such as
	 * "downloadConfig:cstInfo", leave both values unchanged, but observers are still notified.
	 */
	private void updateMessages(String configName) {
		StringBuffer buf;

		setQualifiedName("Downloading Settings:msg");

		if (status.equals("downloadConfig:namesOnly")) {
			setValue(0, resources.getString("namesOnlyLong"));
			setValue(1, resources.getString("namesOnlyShort"));
		} else if (status.equals("downloadConfig:nodata")) {
			setValue(0, resources.getString("noConfigLoaded"));
			setValue(1, resources.getString("noConfigLoaded"));
		} else if (status.equals("downloadConfig:noprinter")) {
			setValue(0, resources.getString("noPrinter"));
			setValue(1, resources.getString("noPrinter"));
		} else if (status.equals("downloadConfig:configSent")) {
			buf = new StringBuffer();
			buf.append(" configuration  => ");
			buf.append(configName);
			setValue(0, new StringBuffer().append("Downloading ").append(buf.toString()).toString());
			setValue(1, buf.toString());

		} else if (status.equals("downloadConfig:powerUpConfig")) {
			setValue(0, resources.getString("setPowerUpConfigLong"));
			setValue(1, resources.getString("setPowerUpConfigShort"));
		} else if (status.equals("downloadConfig:securityError")) {
			setValue(0, resources.getString("securityError"));
			setValue(1, resources.getString("securityError"));
		} else if (status.equals("downloadConfig:accessError")) {
			setValue(0, resources.getString("accessError"));
			setValue(1, resources.getString("accessError"));
		} else if (status.equals("downloadConfig:waitOnPrinter")) {
			setValue(0, resources.getString("waitOnPrinter"));
			setValue(1, resources.getString("waitOnPrinter"));
		} else if (status.equals("downloadConfig:cstWarning1")) {
			setValue(1, resources.getMessage("cstWarningShort"));
			setValue(0, resources.getMessage("cstWarning1Long"));
			// Replaces status with the prefix plus the argument. For example, verifyConfigNames()
			// passes "cstWarning", so status becomes "downloadConfig:cstWarning" after the texts
			// are set.
			status = new StringBuffer().append("downloadConfig:").append(configName).toString();
		} else if (status.equals("downloadConfig:cstError1")) {
			setValue(1, resources.getMessage("cstErrorShort"));
			setValue(0, resources.getMessage("cstError1Long"));
			status = new StringBuffer().append("downloadConfig:").append(configName).toString();
		} else if (status.equals("downloadConfig:cstError2")) {
			setValue(1, resources.getMessage("cstErrorShort"));
			setValue(0, resources.getMessage("cstError2Long"));
			status = new StringBuffer().append("downloadConfig:").append(configName).toString();
		} else if (status.equals("downloadConfig:done")) {
			setValue(0, " ");
			setValue(1, " ");
		}

	}

	/**
	 * Outcomes: with no local names, the check passes, and it warns if the printer has names.
	 * Local names but none on the printer fails with cstError2. Lists that differ in length or at
	 * any position fail with cstError1. Two empty lists pass with no message.
	 */
	private boolean verifyConfigNames() {
		boolean ok = true;

		String[] savedNames = null;
		if (configModel != null) {
			savedNames = configModel.getSavedLanguages();
		} else if (updateDownloader != null) {
			savedNames = updateDownloader.openSoftwareFile();
		}
		// The printer's list is always read, even when there are no local names, because the
		// warning case needs it.
		String[] printerNames = readPrinterConfigNames(printerSession);

		if (savedNames == null || savedNames.length == 0) {
			if (printerNames != null && printerNames.length > 0) {
				notifyStatusWith("downloadConfig:cstWarning1", "cstWarning"); // no local names, but the printer has some
			}
		} else {
			if (printerNames == null || printerNames.length <= 0) {
				notifyStatusWith("downloadConfig:cstError2", "cstError"); // local names, but none on the printer
				ok = false;
			} else {
				boolean identical = (printerNames.length == savedNames.length);
				int i = 0;
				while (i < savedNames.length && identical) {
					identical = savedNames[i].equals(printerNames[i]);
					i++;
				}
				if (!identical) {
					notifyStatusWith("downloadConfig:cstError1", "cstError"); // names DO NOT match
					ok = false;
				}
			}
		}
		return ok;
	}

	private String[] readPrinterConfigNames(PrinterSession session) {
		// run() is called directly, not on a new thread, so the printer names are read on this
		// download thread. Each uploader update is passed on as a "downloadConfig:cstInfo" status.
		CstUploader uploader = new CstUploader(null, session, true);
		uploader.addObserver(new Observer() {
			public void update(Observable o, java.lang.Object arg) {
				notifyStatus("downloadConfig:cstInfo");
			}
		});
		uploader.run();
		uploader.awaitCompletion();
		return uploader.getCstNames();
	}

	/** Aborts the download process */
	public void cancel() {
		// Sets the flag, then blocks the caller, polling every 50 ms until run()'s finally block
		// sets finished. Only then does it send byte 27 and detach the waiter.
		cancelled = true;
		while (!isFinished())
			PpmUtils.pause(50);
		printerSession.sendByteFlag((byte) 27, false);
		jobWaiter.detach();
	}
}
