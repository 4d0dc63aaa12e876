package com.dalvivik.pma.cfg;

import com.dalvivik.pma.barcodeverify.BarcodeGroup;
import com.dalvivik.pma.barcodeverify.OdvPrinterHost;
import com.dalvivik.pma.components.DatabaseFrame;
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

public class OdvWizardDialog extends DatabaseFrame implements ActionListener, OdvPrinterHost {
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
	BarcodeGroup wizardFile;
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
			setTitle(resources.getTitleText("ODVWizard") + " [" + target.getPrinterName() + "]");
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

	public PrinterConnection attachPrinter(String device) {
		return database;
	}

	public void releasePrinter(PrinterConnection printer) {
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
			wizard.tableModel.setCellText(optimumSettingsText, 0, 1);
			wizard.tableModel.setCellText(description, 1, 1);
			settingsReady = true;
		} else if (mode == 2) {
			wizard.tableModel.setCellText(increaseSpeedText, 0, 1);
			wizard.tableModel.setCellText(description + notOptimalText, 1, 1);
			settingsReady = true;
		} else if (mode == 3) {
			wizard.tableModel.setCellText(reduceSpeedText, 0, 1);
			wizard.tableModel.setCellText(description + notOptimalText, 1, 1);
			settingsReady = true;
		} else if (mode == 4) {
			// Only report no response on the third time while results are still pending
			if (!settingsReady) {
				pollCount++;
				if (pollCount == 3) {
					wizard.tableModel.setCellText(noResponseText, 0, 1);
					wizard.tableModel.setCellText(description, 1, 1);
					settingsReady = true;
				}
			}
		} else if (mode == 5) {
			// Short test report
			wizard.tableModel.setCellText(shortReportText, 0, 1);
			wizard.tableModel.setCellText(shortErrorText, 1, 1);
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
		wizard.restoreValues(intensitySetting.currentValue, speedSetting.currentValue);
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
			JOptionPane.showMessageDialog(ownerComponent, ProductFrame.resources.getMessage("operationNotAllowed"), ProductFrame.resources.getTitleText("error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int modeCode = database.getMode();
		if ((modeCode != 3 && modeCode != 6) || !database.hasFeature("SPDKYS")) {
			ProductFrame.appendLog(ProductFrame.resources.getMessage("operationNotSupported") + '\n');
			return false;
		}

		if (!database.isSessionReady()) {
			ProductFrame.appendLog(ProductFrame.resources.getMessage("securityViolation") + '\n');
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
		settings.setIntensityLabel(intensitySetting.label);
		settings.setIntensityCaption(intensitySetting.caption);
		settings.setIntensityMinimum(String.valueOf(intensitySetting.minimum));
		settings.setIntensityMaximum(String.valueOf(intensitySetting.maximum));
		settings.setIntensityStep(String.valueOf(intensitySetting.step));
		settings.setIntensityDefault(String.valueOf(intensitySetting.defaultValue));
		settings.setIntensityValue(String.valueOf(intensitySetting.currentValue));

		settings.setSpeedLabel(speedSetting.label);
		settings.setSpeedCaption(speedSetting.caption);
		settings.setSpeedMinimum(String.valueOf(speedSetting.minimum));
		settings.setSpeedMaximum(String.valueOf(speedSetting.maximum));
		settings.setSpeedStep(String.valueOf(speedSetting.step));
		settings.setSpeedDefault(String.valueOf(speedSetting.defaultValue));
		settings.setSpeedValue(String.valueOf(speedSetting.currentValue));

		settings.setTestPrintText(resources.getText("testprint"));
		settings.setOkText(ProductFrame.resources.getText("ok"));
		settings.setCancelText(ProductFrame.resources.getText("cancel"));
		settings.setRecommendationText(resources.getText("settingsrecommendation"));
		settings.setBarcodeErrorText(resources.getText("barcodeerror"));
		wizard = new OdvWizardHandler(this, this, settings);

		try {
			wizard.buildLayout();
			wizard.setRecord(database);
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}

 		wizardFile = new BarcodeGroup(this, database.getProperties(), "ODVWizardFile.odv");
 		wizardFile.prepare();
 		wizardFile.setActive(true);
 		wizardFile.open();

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
		// No other dispose;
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
				tableModel.setCellText(dialog.pleaseWaitText, 0, 1);
				tableModel.setCellText(dialog.pleaseWaitText, 1, 1);
				dialog.settingsReady = false;
				dialog.pollCount = 0;
			} else { // eVerifyEnable => false
				tableModel.setCellText(dialog.notEnabledText, 0, 1);
				tableModel.setCellText(dialog.noResponseText, 1, 1);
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
