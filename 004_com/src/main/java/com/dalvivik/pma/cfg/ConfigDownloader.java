package com.dalvivik.pma.cfg;

import com.dalvivik.pma.event.PrinterConstants;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.event.PrinterWaiter;
import com.dalvivik.pma.pattern.CstUploader;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.update.UpdateDownloader;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.util.SettingsModel;

import java.util.Observable;
import java.util.Observer;

public class ConfigDownloader extends SettingsModel implements
		Runnable, PrinterConstants, ConfigConstants {

	PrinterSession printer;
	PrinterWaiter session;

	String printerName;
	PrinterConfig config = null;
	UpdateDownloader updateSource = null;

	int sectionFlags[]; // a value of 1 at index i means the i'th section should be sent
	int selectedSection;
	boolean finished = false;
	volatile boolean cancelled = false;

	public static ResourceUiFactory resources = new ResourceUiFactory('e', "com.dalvivik.pma.resources.ConfigEdit");

	public String status = "";
	private boolean hasError = false;
	private String errorMessage = "";
	private String cstErrorDetail = "";

	/**
	 * Creates a new ConfigDownloader for a single configuration.
	 */
	public ConfigDownloader(String printer, PrinterConfig config, int[] sections, int selected) {
		printerName = printer;
		this.config = config;
		sectionFlags = sections;
		selectedSection = selected;
	}

	/**
	 * Creates a new ConfigDownloader for a set of multiple configurations, stored in the specified update config object.
	 */
	public ConfigDownloader(String printer, UpdateDownloader update, int[] sections) {
		printerName = printer;
		sectionFlags = sections;
		updateSource = update;
	}

	void setStatus(String p) {
		status = p;
		refreshStatus();
		setChanged();
		notifyObservers();
	}

	void notifyStatus(String p, Object o) {
		status = p;
		updateMessages((String) o);
		setChanged();
		notifyObservers(o);
	}

	public int getSelectedSection() {
		return selectedSection;
	}

	public boolean isFinished() {
		return finished;
	}

	public void run() {
		printer = ProductFrame.getDatabase().attachPrinter(printerName);
		if (printer == null) {
			setStatus("downloadConfig:noprinter");
			hasError = true;
			finished = true;
			return;
		}
		try {
			session = new PrinterWaiter(printer);

			if (session.waitForCompletion()) {
				if (printer.canSend()) {
					if ((updateSource != null && updateSource.isCstPresent()) || verifyCst()) {
						if (printer.tryClaimOwner(ConfigDownloader.this)) {
							sendConfig();
							printer.setCountdown(ConfigDownloader.this, 0);
						} else {
							setStatus("downloadConfig:accessError");
							hasError = true;
						}
					}
				} else {
					setStatus("downloadConfig:securityError");
					hasError = true;
				}
			}
		} catch (Exception e) {
			System.out.println("Unhandled exception occurred during download - " + e.toString());
			hasError = true;
			errorMessage = e.toString();
			return;
		} finally {
			session.detach();
			finished = true;
		}
	}

	public void sendConfig() {
		int i;

		boolean errorDuringLastSend = false;

		// tell anybody watching that we are transferring
		printer.startTransfer(ConfigDownloader.this, "");

		// variables for regulating how much data is sent at any one time
		long timeCurrentSend = System.currentTimeMillis();
		long timeLastSend = 0;
		int limitSize = 20000;

		byte[] configData = null;

		// Send updated names
		if (sectionFlags[10] == 1) {
			setStatus("downloadConfig:namesOnly"); // Update status label
			for (i = 1; i < 9; i++) {
				if (!(config == null || config.settingNames[i - 1] == null)
						|| !(updateSource == null || updateSource.configNames[i - 1] == null)) {
					byte nameData[] = null;
					try {
						if (config != null)
							nameData = new String(config.settingNames[i - 1]).getBytes("ISO8859_1");
						else if (updateSource != null)
							nameData = new String(updateSource.configNames[i - 1]).getBytes("ISO8859_1");
					}

					// fall back to the default charset
					catch (Exception e) {
						if (config != null)
							nameData = new String(config.settingNames[i - 1]).getBytes();
						else if (updateSource != null)
							nameData = new String(updateSource.configNames[i - 1]).getBytes();
						System.out.println("Error converting to codepage ISO8859_1");
					}
					int preFilledIdx = 0;
					byte[] preFilledWithSpace = new byte[40];
					for (int j = 0; j < 40; j++) {
						if (config != null) {
							if (j >= config.settingNames[i - 1].length())
								preFilledWithSpace[preFilledIdx++] = ' ';
							else
								preFilledWithSpace[preFilledIdx++] = nameData[j];
						} else if (updateSource != null) {
							if (j >= updateSource.configNames[i - 1].length())
								preFilledWithSpace[preFilledIdx++] = ' ';
							else
								preFilledWithSpace[preFilledIdx++] = nameData[j];
						}
					}
					byte message[] = new byte[2 + preFilledWithSpace.length];
					message[0] = 0x1d;
					message[1] = (byte) ('A' + i - 1);

					System.arraycopy(preFilledWithSpace, 0, message, 2, preFilledWithSpace.length);
					printer.sendBytesOwned(message, true, ConfigDownloader.this);
				}
			}
		}

		int offset;
		int sendSize = 0;
		int configStatusLimit;

		// the max download per run is 20,000 bytes, therefore,
		// if the download limit is reached, we wait for printer ready
		if (printer.hasStatus("")) // if S-mode, use 42, otherwise use 34
			configStatusLimit = 42;
		else
			configStatusLimit = 34;

		for (i = 0; i < 9; i++) {
			if (sectionFlags[i] == 1) {
				// obtain data for the selected section (either from a printer configuration or an update config)
				if (config != null)
					configData = config.exportMenuBytes(printer, i);
				else if (updateSource != null)
					configData = updateSource.buildConfigBytes(i);

				if (configData == null) {
					continue;
				}

				offset = 0;
				while (offset < configData.length) {
					// initial handshake check to make sure we can start from scratch
					if (!waitForPrinterReady()) {
						errorDuringLastSend = true;
						break;
					}

					// send this portion of the configuration to the printer
					sendSize = 0;
					while (true
							&& (!cancelled)
							&& sendSize < (limitSize - configStatusLimit)
							&& offset < configData.length) {
						int nextOffset = PrinterConfig.skipTwoFields(configData, offset);
						byte[] message = new byte[nextOffset - offset];
						System.arraycopy(configData, offset, message, 0, message.length);
						timeCurrentSend = System.currentTimeMillis();
						if (timeCurrentSend > timeLastSend + 500) {
							// only update the GUI every 500ms
							timeLastSend = timeCurrentSend;
							if (i == 0) // Send Factory configuration to printer
								notifyStatus("downloadConfig:configSent", "Factory");
							else if (config != null && updateSource == null) // Send single configuration to printer
								notifyStatus("downloadConfig:configSent", config.settingNames[i - 1]);
							else if (updateSource != null)
								notifyStatus("downloadConfig:configSent", updateSource.configNames[i - 1]);
						}
						printer.writeBytesOwned(message, ConfigDownloader.this);
						offset = nextOffset;
						sendSize += message.length;
					} // done sending one chunk

					// rather than send the next chunk immediately, wait
					// for printer to indicate that it has nothing left to process
					if (!waitForPrinterReady()) {
						errorDuringLastSend = true;
						break;
					}
				}
				if (errorDuringLastSend) {
					hasError = true;
					break;
				}
			}// if section upload
		}

		//
		// set powerup config
		//
		if (!errorDuringLastSend && config != null && config.powerUpNum > -1 && updateSource == null) // Send power up configuration
		{
			byte message[] = new byte[0];
			printer.sendBytesOwned(message, false, ConfigDownloader.this);
			setStatus("downloadConfig:powerUpConfig");
			PpmUtils.pause(1000);
		} else if (!errorDuringLastSend && updateSource != null) {
			// also set the powerup config when sending a config update
			byte message[] = new byte[0];
			printer.sendBytesOwned(message, false, ConfigDownloader.this);
			setStatus("downloadConfig:powerUpConfig");
			PpmUtils.pause(1000);
		}

		printer.finishTransfer(ConfigDownloader.this, "");

		if (!errorDuringLastSend) {
			setStatus("downloadConfig:done");
		}
	}

	private boolean waitForPrinterReady() {
		boolean failure = false;

		int retries = 180;

		// clear out anything that might have been received erroneously
		if (printer.availableBytes(ConfigDownloader.this, "") > 0)
			printer.readBytes(ConfigDownloader.this, "");

		if (printer.hasStatus(""))
			printer.sendBytesOwned(new byte[0], false, ConfigDownloader.this);
		else
			printer.sendByteModeOwned((byte) 15, false, ConfigDownloader.this);

		while (!cancelled && !failure) {
			PpmUtils.pause(250);
			if (--retries == 0) {
				failure = true;
				break;
			}

			if (printer.availableBytes(ConfigDownloader.this, "") == 0) {
				continue;
			}

			byte[] statusData = printer.readBytes(ConfigDownloader.this, "");
			if (statusData[0] == '1') // set ready and go!
			{
				break;
			} else {
				failure = true;
			}
		}

		return !failure && !cancelled;
	}

	private void refreshStatus() {
		updateMessages("");
	}

	private void updateMessages(String args) {
		setLocation("Downloading Settings:msg");

		// Write the appropriate message to the dialog
		if (status.equals("downloadConfig:namesOnly")) // Send names only to printer
		{
			setValue(0, resources.getLabel("namesOnlyLong"));
			setValue(1, resources.getLabel("namesOnlyShort"));
		} else if (status.equals("downloadConfig:nodata")) // No data loaded
		{
			setValue(0, resources.getLabel("noConfigLoaded"));
			setValue(1, resources.getLabel("noConfigLoaded"));
		} else if (status.equals("downloadConfig:noprinter")) // No printer open
		{
			setValue(0, resources.getLabel("noPrinter"));
			setValue(1, resources.getLabel("noPrinter"));
		} else if (status.equals("downloadConfig:configSent")) // Send single configuration to printer
		{
			String tempStr = " configuration  => " + args;
			setValue(0, "Downloading " + tempStr);
			setValue(1, tempStr);
		} else if (status.equals("downloadConfig:powerUpConfig")) // Send power up configuration
		{
			setValue(0, resources.getLabel("setPowerUpConfigLong"));
			setValue(1, resources.getLabel("setPowerUpConfigShort"));
		} else if (status.equals("downloadConfig:securityError")) // security error
		{
			setValue(0, resources.getLabel("securityError"));
			setValue(1, resources.getLabel("securityError"));
			errorMessage = resources.getLabel("securityError");
		} else if (status.equals("downloadConfig:accessError")) // configuration locked
		{
			setValue(0, resources.getLabel("accessError"));
			setValue(1, resources.getLabel("accessError"));
			errorMessage = resources.getLabel("accessError");
		} else if (status.equals("downloadConfig:waitOnPrinter")) // waiting for printer ready
		{
			setValue(0, resources.getLabel("waitOnPrinter"));
			setValue(1, resources.getLabel("waitOnPrinter"));
		} else if (status.equals("downloadConfig:cstWarning1")) // CST file warning
		{
			setValue(1, resources.getMessage("cstWarningShort"));
			setValue(0, resources.getMessage("cstWarning1Long"));
			status = "downloadConfig:" + args;
		} else if (status.equals("downloadConfig:cstError1")) // CST file error 1
		{
			setValue(1, resources.getMessage("cstErrorShort"));
			setValue(0, resources.getMessage("cstError1Long"));
			errorMessage = resources.getMessage("cstErrorShort");
			cstErrorDetail = resources.getMessage("cstError1Long");
			status = "downloadConfig:" + args;
		} else if (status.equals("downloadConfig:cstError2")) // CST file error 2
		{
			setValue(1, resources.getMessage("cstErrorShort"));
			setValue(0, resources.getMessage("cstError2Long"));
			errorMessage = resources.getMessage("cstErrorShort");
			cstErrorDetail = resources.getMessage("cstError2Long");
			status = "downloadConfig:" + args;
		} else if (status.equals("downloadConfig:done")) {
			setValue(0, " ");
			setValue(1, " ");
		}

	}

	private boolean verifyCst() {
		boolean match = true;
		// check current CST to see if we should download
		String configCstFiles[] = null;
		if (config != null)
			configCstFiles = config.getFeatureFiles();
		else if (updateSource != null)
			configCstFiles = updateSource.getCstFiles();

		String printerCstFiles[] = readPrinterCstNames(printer);

		if (configCstFiles == null || configCstFiles.length == 0) {
			if (printerCstFiles != null && printerCstFiles.length > 0) {
				notifyStatus("downloadConfig:cstWarning1", "cstWarning");
			}
		} else {
			if (printerCstFiles != null && printerCstFiles.length > 0) {
				boolean matches = printerCstFiles.length == configCstFiles.length;
				for (int i = 0; i < configCstFiles.length && matches; i++) {
					matches = configCstFiles[i].equals(printerCstFiles[i]);
				}
				if (!matches) {
					notifyStatus("downloadConfig:cstError1", "cstError");
					hasError = true;
					match = false;
				}
			} else {
				notifyStatus("downloadConfig:cstError2", "cstError");
				hasError = true;
				match = false;
			}
		}
		return match;
	}

	private String[] readPrinterCstNames(PrinterSession printerSession) {
		CstUploader uploader = new CstUploader(null, printerSession, true);
		uploader.addObserver(new Observer() {
			public void update(Observable obs, Object message) {
				setStatus("downloadConfig:cstInfo");
			}
		});
		uploader.run();
		uploader.waitUntilDone();
		uploader.deleteObservers();
		return uploader.getCstNames();
	}

	/**
	 * Cancels the download and waits for it to finish.
	 */
	public void stop() {
		this.cancelled = true;
		while (!this.isFinished())
			PpmUtils.pause(50);

		// Clear any active transmit modes.
		printer.sendByteMode((byte) 0x1b, false);

		if (session.isSuccessful())
			session.detach();
	}

	public boolean isError() {
		return hasError;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getCstErrorDetail() {
		return cstErrorDetail;
	}

}
