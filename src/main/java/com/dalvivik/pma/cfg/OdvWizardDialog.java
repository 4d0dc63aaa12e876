package com.dalvivik.pma.cfg;

import com.dalvivik.pma.bvfy.OdvPrinter;
import com.dalvivik.pma.bvfy.OdvPrinterClient;
import com.dalvivik.pma.components.DatabaseFrame;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.products.ProductFrame;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;
import javax.swing.Timer;

public class OdvWizardDialog extends DatabaseFrame implements ActionListener, OdvPrinterClient {
	private AbstractSettingsPanel wizard = null;
	private MenuInfo speedSetting = null;
	private MenuInfo intensitySetting = null;
	private boolean interacted = false;
	static PrinterDataBase printerDataBase = null;
	private int tempValue = 0;
	private int pollCount = 0;
	private boolean settingsReady = true;
	private javax.swing.Timer idleTimer = null;
	private static final String blankPadding = "                ";
	public ProductFrame parent = null;
	OdvPrinter wizardFile;
	String optimumSettingsText = new String();
	String increaseSpeedText = new String();
	String reduceSpeedText = new String();
	String pleaseWaitText = new String();
	String shortReportText = new String();
	String noResponseText = new String();
	String notOptimalText = new String();
	String shortErrorText = new String();
	String notEnabledText = new String();

	public OdvWizardDialog(ProductFrame owner, PrinterConnection target, boolean replace) {
		super(owner, target, "com.dalvivik.pma.resources.SpeedKeys", replace);

		printerDataBase = ProductFrame.getPdb();

		parent = owner;
		
		// Timer to close this window when it is not in use
		final int thirtySeconds = 30000;
		idleTimer = new javax.swing.Timer(thirtySeconds, this);

		try {
			setTitle(resources.getTitle("ODVWizard") + " [" + target.getPrinterName() + "]");
			setResizable(true);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);

			addNotify();
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					closeWindow();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public int getStatusCode() {
		return 10;
	}

	public boolean isClosed() {
		return false;
	}

	public boolean isExtDbOpen() {
		return false;
	}

	public int[] getExtDbPropertyIndexes() {
		return null;
	}

	public boolean[] getExtDbPropertyInts() {
		return new boolean[0];
	}

	public void addExtDbEntry(Object[] v) {
	} // no external database

	public String[] getPropertyTags() {
		return null;
	}

	public Printer attachPrinter(String device) {
		return printerDataBase.attachPrinter(device);
	}

	public void releasePrinter(Printer printer) {
	}

	public boolean isQualityReportRequired() {
		return true;
	}

	public int getHeadDpi() {
		int nHeadDPI = 0;

		nHeadDPI = queryIntProperty("diPrintHeadDPI");

		return nHeadDPI;
	}

	/**
	 * Get the number of printers that support ODV; assumed to be one.
	 * 
	 * @return number of printers supporting ODV
	 */
	public int countOdvPrinters() {
		return 1;
	}

	public int getExtDbBacklog() {
		return 0;
	}

	/**
	 * Read an integer property from the printer.
	 * 
	 * @param objectIdentifier the property to request
	 * @return the property value
	 */
	private int queryIntProperty(String objectIdentifier) {
		byte[] rawResult = new byte[1024];
		int rawResultLength = 0;
		String tag = "";
		byte[] nextBytes;

		// Pad the identifier to 16 characters
		objectIdentifier = new StringBuffer().append(objectIdentifier).append(blankPadding.substring(0, 16 - objectIdentifier.length())).toString();

		database.beginTransfer(this, "INITMNUI");
		database.sendTextSync(new String("\u000bI" + objectIdentifier), true);

		do {
			nextBytes = database.readBlock(this, "INITMNUI");
			System.arraycopy(nextBytes, 0, rawResult, rawResultLength, nextBytes.length);
			rawResultLength += nextBytes.length;
		} while (nextBytes[nextBytes.length - 1] != 6);

		rawResultLength--; // don't include ACK in payload

		database.endTransfer(this, "INITMNUI");

		byte[] result = new byte[rawResultLength];
		System.arraycopy(rawResult, 0, result, 0, rawResultLength);

		return Integer.parseInt(new String(result), 16);
	}

	public void update(int mode, String description) {
		if (mode == 1) {
			wizard.tableModel.setCell(optimumSettingsText, 0, 1);
			wizard.tableModel.setCell(description, 1, 1);
			settingsReady = true;
		} else if (mode == 2) {
			wizard.tableModel.setCell(increaseSpeedText, 0, 1);
			wizard.tableModel.setCell(description + notOptimalText, 1, 1);
			settingsReady = true;
		} else if (mode == 3) {
			wizard.tableModel.setCell(reduceSpeedText, 0, 1);
			wizard.tableModel.setCell(description + notOptimalText, 1, 1);
			settingsReady = true;
		} else if (mode == 4) {
			// Only report no response on the third time while results are still pending
			if (!settingsReady) {
				pollCount++;
				if (pollCount == 3) {
					wizard.tableModel.setCell(noResponseText, 0, 1);
					wizard.tableModel.setCell(description, 1, 1);
					settingsReady = true;
				}
			}
		} else if (mode == 5) {
			// Short test report
			wizard.tableModel.setCell(shortReportText, 0, 1);
			wizard.tableModel.setCell(shortErrorText, 1, 1);
			settingsReady = true;
		}
	}

	public void updateSettings() {
	}
	
	public MenuInfo getIntensitySetting() {
		interacted = true;
		return intensitySetting;
	}

	public MenuInfo getSpeedSetting() {
		interacted = true;
		return speedSetting;
	}


	public int getIntensityValue() {
		interacted = true;
		return wizard.firstSpinner.readValue();
	}

	public int getSpeedValue() {
		interacted = true;
		return wizard.secondSpinner.readValue();
	}

	public String getFirstRowText() {
		interacted = true;
		return (String) wizard.tableModel.getValueAt(0, 1);
	}

	public String getSecondRowText() {
		interacted = true;
		return (String) wizard.tableModel.getValueAt(1, 1);
	}

	public void setIntensityValue(int value) {
		interacted = true;
		wizard.firstSpinner.setValue2(value);
	}

	public void setSpeedValue(int value) {
		interacted = true;
		wizard.secondSpinner.setValue2(value);
	}

	public void applyCurrentValues() {
		interacted = true;
		wizard.restoreValues(intensitySetting.crc, speedSetting.crc);
	}

	public void finishWizard() {
		interacted = true;
		wizard.save();
	}

	public void refreshWizard() {
		interacted = true;
		wizard.applyValues(wizard.firstSpinner.readValue(), wizard.secondSpinner.readValue());
	}

	public boolean loadData() {
		if (!database.getProperties().isCompatible(3L)) {
			JOptionPane.showMessageDialog(parent, ProductFrame.resources.getMessage("operationNotAllowed"), ProductFrame.resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int modeCode = database.getMode();
		if ((modeCode != 3 && modeCode != 6) || !database.hasFeature("SPDKYS")) {
			ProductFrame.appendErrorMessage(ProductFrame.resources.getMessage("operationNotSupported") + '\n');
			return false;
		}

		if (!database.isSessionReady()) {
			ProductFrame.appendErrorMessage(ProductFrame.resources.getMessage("securityViolation") + '\n');
			return false;
		}

		optimumSettingsText = resources.getText("odvOptimumSettings");
		increaseSpeedText = resources.getText("OdvIncreaseSpeed");
		reduceSpeedText = resources.getText("OdvReduceSpeed");
		pleaseWaitText = resources.getText("OdvPleaseWait");
		shortReportText = resources.getText("OdvShortReport");
		noResponseText = resources.getText("OdvNoResponse");
		notOptimalText = resources.getText("OdvNotOptimal");
		shortErrorText = resources.getText("OdvShortError");
		notEnabledText = resources.getText("OdvNotEnabled");

		ConfigProperties settings = new OdvSettingsModel();
		speedSetting = new MenuInfo(database, "printspeed      ");
		intensitySetting = new MenuInfo(database, "printintensity  ");
		settings.setIntensityLine1(intensitySetting.line1);
		settings.setIntensityLine2(intensitySetting.line2);
		settings.setIntensityMinimum(String.valueOf(intensitySetting.minimum));
		settings.setIntensityMaximum(String.valueOf(intensitySetting.maximum));
		settings.setIntensityIncrement(String.valueOf(intensitySetting.increment));
		settings.setIntensityDecimals(String.valueOf(intensitySetting.decimalPlaces));
		settings.setIntensityCurrent(String.valueOf(intensitySetting.crc));

		settings.setSpeedLine1(speedSetting.line1);
		settings.setSpeedLine2(speedSetting.line2);
		settings.setSpeedMinimum(String.valueOf(speedSetting.minimum));
		settings.setSpeedMaximum(String.valueOf(speedSetting.maximum));
		settings.setSpeedIncrement(String.valueOf(speedSetting.increment));
		settings.setSpeedDecimals(String.valueOf(speedSetting.decimalPlaces));
		settings.setSpeedCurrent(String.valueOf(speedSetting.crc));

		settings.setTestPrintButton(resources.getText("testprint"));
		settings.setOkButton(ProductFrame.resources.getLabel("ok"));
		settings.setCancelButton(ProductFrame.resources.getLabel("cancel"));
		settings.setBarcodeSettings(resources.getText("settingsrecommendation"));
		settings.setBarcodeStatus(resources.getText("barcodeerror"));
		wizard = new OdvWizardHandler(this, this, settings);

		try {
			wizard.buildLayout();
			wizard.setRecord(database);
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}

 		wizardFile = new OdvPrinter(this, database.getProperties(), "ODVWizardFile.odv");
 		wizardFile.load();
 		wizardFile.setDeleteOnExit(true);
 		wizardFile.startOdvPtr();

		pack();
		centerWindow();
		idleTimer.start();
		return true;
	}

	void centerWindow() {
		Toolkit kit = Toolkit.getDefaultToolkit();

		Dimension screen = kit.getScreenSize();
		final int numerator = 11;
		final int denominator = 16;
		setSize(screen.width * numerator / denominator, screen.height * 6 / denominator);
		Dimension us = getSize();
		setLocation((screen.width - us.width) / 2, (screen.height - us.height) / 2);
	}

	public void dispose() {
		// Release the window and its native resources
		super.dispose();
	}

	public void closeWizard() {
		closeWindow();
	}

	public void closeWindow() {
		idleTimer.stop();
		wizardFile.close();
		database.deleteObserver(this);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == idleTimer) {
			if (interacted) {
				interacted = false;
			} else if (!isVisible()) {
				closeWindow();
			}
		}
	}

	static class OdvWizardHandler extends AbstractSettingsPanel {
		private final OdvWizardDialog dialog;

		public OdvWizardHandler(OdvWizardDialog dialog, RootPaneContainer frame, ConfigProperties settings) {
			super(frame, settings);
			this.dialog = dialog;
			frame.getRootPane().setBorder(BorderFactory.createRaisedBevelBorder());
		}

		public void applyValues(int turboSpeed, int turboDef) {
			if (dialog.queryIntProperty("eVerifyEnable") == 1) {
				dialog.tempValue = turboSpeed;
				connection.sendTextSync(new String("\u000bHprintintensity  " + toHex(dialog.tempValue)), true);
				dialog.tempValue = turboDef;
				connection.sendTextSync(new String("\u000bHprintspeed      " + toHex(dialog.tempValue)), true);
				dialog.tempValue = 9;
				connection.sendTextSync(new String("\u000bHptests          " + toHex(dialog.tempValue)), true);
				tableModel.setCell(dialog.pleaseWaitText, 0, 1);
				tableModel.setCell(dialog.pleaseWaitText, 1, 1);
				dialog.settingsReady = false;
				dialog.pollCount = 0;
			} else { // eVerifyEnable => false
				tableModel.setCell(dialog.notEnabledText, 0, 1);
				tableModel.setCell(dialog.noResponseText, 1, 1);
				dialog.settingsReady = false;
				dialog.pollCount = 0;
			}
		}

		public void save() {
			connection.sendTextSync(new String("\u000bS1"), true);
			dialog.closeWizard();
			dialog.setVisible(false);
		}

		public void restoreValues(int turboSpeed, int turboDef) {
			dialog.tempValue = turboSpeed;
			connection.sendTextSync(new String("\u000bHprintintensity  " + toHex(dialog.tempValue)), true);
			dialog.tempValue = turboDef;
			connection.sendTextSync(new String("\u000bHprintspeed      " + toHex(dialog.tempValue)), true);
			dialog.closeWizard();
			dialog.setVisible(false);
		}

		public void refresh() {
		}
	}

	class OdvSettingsModel extends ConfigProperties {
	}
}
