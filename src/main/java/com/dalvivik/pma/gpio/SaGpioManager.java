package com.dalvivik.pma.gpio;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterObserver;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.device.PropertyEditor;
import com.dalvivik.pma.util.FlashFileDownloader;
import com.dalvivik.pma.util.FlashFileUploader;
import com.dalvivik.pma.util.PrinterFile;
import com.dalvivik.pma.util.ResourceHandler;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.jdom.Element;

/**
 * This is a Graphical GPIO Configuration file editor/manager.
 */

public class SaGpioManager extends BasicGpioManager {

	protected PrinterProperties uploadPrinterProps = null;

	protected PrinterProperties downloadPrinterProps = null;

	public SaGpioManager() {
		try {
			init();
			this.setVisible(true);
			aboutActionPerformed(true);
		}
		catch (Exception e) {
			// Any startup failure ends the process with status 2 and no message.
			System.exit(2);
		}
	}

	/**
	 * Upload a file with the relative name _gpiomap.dat, parse the data, set
	 * event refresh states
	 */
	protected boolean uploadFlashFile() {
		Printer uploadPrinter = getUploadPrinter();
		if (uploadPrinter != null) {
			// ------- Upload flash file for future use ---------
			FlashFileUploader ffu = new FlashFileUploader();
			ffu.addObserver(new Observer() {
				@Override
				public void update(Observable obsrv, Object status) {
					showStatus((String) status, 10);
				}
			});

			// Whether parsing succeeds or fails, the method always returns false and clears file.
			// This forces a save to prompt for a file name, even if the user then cancels an open.
			PrinterFile printerFile = ffu.uploadFile(uploadPrinter, "_gpiomap.dat");
			if (printerFile != null) {
				if (parseGpioData(printerFile.getData())) {
					// make sure save button is enabled on successful upload.
					ResourceHandler.SET_BOOLEAN_PROPERTY("SAVE_NEEDED", true);
					// Resetting the checksum, together with SAVE_NEEDED, marks the uploaded data
					// as changed so it can be saved.
					versionControl.setCheckSum(0);
					resources.getAction("properties").setEnabled(true);
				}

				file = null; // force user to select file
				// if previously saved & user cancels open, will still require
				// to properly name file.
				return false;
			}
			return false;
		}
		return false;
	}

	// --------------------------------------------------------------
	// Retrieve Printer for file upload
	// --------------------------------------------------------------

	/**
	 * Get uploadPrinter Object, either previous select object or prompt user to
	 * select a valid printer.
	 * 
	 * @return Printer or 'null' if cancel is pushed
	 */
	protected Printer getUploadPrinter() {
		JCheckBoxMenuItem jcbMenu = ((JCheckBoxMenuItem) ResourceHandler.getMenuItem(menuBar1,
				"jcbUpUseLastSelected"));

		// The user is prompted again unless "use last selected" is checked and real properties
		// already exist. A "GPIO_Dummy" placeholder from writePrinterProperties always forces the
		// prompt.
		if (!jcbMenu.getState() || uploadPrinterProps == null || uploadPrinterProps.getName().equals("GPIO_Dummy")) {
			if (uploadPrinterProps == null) { // no printer properties yet, create new ones
				uploadPrinterProps = new PrinterProperties();
			}
			// This renames any restored properties, overwriting "GPIO_Dummy" or a saved name.
			uploadPrinterProps.setName("Upload Printer");
			// Retrieve printer for Upload
			PropertyEditor pe = new PropertyEditor(this, uploadPrinterProps);
			if (!pe.isValid()) {
				uploadPrinterProps.setName("GPIO_Dummy");
				return null;
			}
		}
		// Create a Printer object to upload gpio file
		return new Printer(uploadPrinterProps);
	}

	// --------------------------------------------------------------
	// Retrieve Printer for file download
	// --------------------------------------------------------------

	/**
	 * Get downloadPrinter Object, either previous select object or prompt user
	 * to select a valid printer.
	 * 
	 * @return Printer or 'null' if cancel is pushed
	 */
	protected Printer getDownloadPrinter() {
		JCheckBoxMenuItem jcbMenu = ((JCheckBoxMenuItem) ResourceHandler.getMenuItem(menuBar1,
				"jcbDownUseLastSelected"));

		if (!jcbMenu.getState() || downloadPrinterProps == null || downloadPrinterProps.getName().equals("GPIO_Dummy")) {
			if (downloadPrinterProps == null) { // no printer properties yet, create new ones
				downloadPrinterProps = new PrinterProperties();
			}
			downloadPrinterProps.setName("Download Printer");
			// Retrieve printer for download
			PropertyEditor pe = new PropertyEditor(this, downloadPrinterProps);
			if (!pe.isValid()) {
				downloadPrinterProps.setName("GPIO_Dummy");
				return null;
			}
		}

		// Create a Printer object to download gpio file
		return new Printer(downloadPrinterProps);
	}

	/**
	 * Initiate download the current file to printer
	 */
	protected void downloadFlashFile(byte[] downloadData) {
		Printer downLoadPrinter = getDownloadPrinter();
		if (downLoadPrinter != null) {
			PrinterObserver observer = null;
			try {
				// Exclusive access is held only while the model is checked. It is released before
				// the download thread starts, so the downloader runs without that lock.
				if (!downLoadPrinter.getExclusiveAccess(this)) {
					throw new Exception("printer busy.");
				}
				if ((observer = downLoadPrinter.getObserverForExclusiveOwner(this)) == null) {
					throw new Exception("Could not connect to printer!");
				}
				// Maps the connected printer's model code to the configuration model it accepts.
				// Codes 4, 5 and 10 are rejected outright, and any unknown code aborts.
				switch (downLoadPrinter.getModel()) {
					case 0:
					case 1:
					case 7:
					case 8:
					case 11:
						if (GpioProperties.getPrinterModel() != 1) {
							throw new Exception("Model mismatch, " + "configuration not designed " + "for impact.");
						}
						break;
					case 2:
					case 3:
					case 6:
						if (GpioProperties.getPrinterModel() != 0) {
							throw new Exception("Model mismatch, " + "configuration not designed " + "for thermal.");
						}
						break;
					case 4:
					case 5:
					case 10:
						throw new Exception("GPIO not supported on this printer model.");
					case 9:
						if (GpioProperties.getPrinterModel() != 3) {
							throw new Exception("Model mismatch, " + "configuration not designed " + "for T4M.");
						}
						break;
					case 12:
						if (GpioProperties.getPrinterModel() != 4) {
							throw new Exception("Model mismatch, " + "configuration not designed " + "for T8.");
						}
						break;
					case 13:
						if (GpioProperties.getPrinterModel() != 5) {
							throw new Exception("Model mismatch, " + "configuration not designed " + "for T6.");
						}
						break;
					case 14:
						if (GpioProperties.getPrinterModel() != 6) {
							throw new Exception("Model mismatch, " + "configuration not designed " + "for T800.");
						}
						break;
					case 15:
						if (GpioProperties.getPrinterModel() != 7) {
							throw new Exception("Model mismatch, " + "configuration not designed " + "for T4000.");
						}
						break;
					default:
						throw new Exception("Unknown printer model.");
				}
				downLoadPrinter.giveUpExclusiveAccess(this, 0);
				// -------- Initiate file download to printer ---------
				JFrame frame = this;
				// The system property DEFINE_INTERNAL_GPIO=ON switches the target file from the
				// map to the internal file.
				Thread dlThread = new Thread(new FlashFileDownloader(frame, downLoadPrinter, new PrinterFile(System
						.getProperty("DEFINE_INTERNAL_GPIO", "OFF").equals("ON") ? "_gpioint.dat" : "_gpiomap.dat",
						"GPIO", downloadData, (byte) 65)));
				dlThread.start();
			}
			// Display error & abort
			catch (Exception ex) {
				JOptionPane.showMessageDialog(this, new JLabel(ex.getMessage()), resources.getTitle("error")
						+ " - Download Aborted", JOptionPane.ERROR_MESSAGE);
			}
			finally // cleanup by breaking the connection.
			{
				// Runs even on failure, so observer may still be null here.
				downLoadPrinter.deleteObserver(observer);
				// Releases the claim when a check above threw before the unlock; else nothing happens.
				downLoadPrinter.giveUpExclusiveAccess(this, 0);
			}
		}
	}

	/**
	 * This is part of persistent data handling
	 * 
	 * This method should extract configuration printer for comm, if this is
	 * supported by the Gpio Manager.
	 * 
	 * @param node
	 *            Element
	 */
	public void extractPrinterProperties(Element node) {
		// Properties are assigned in order: the first call fills the upload printer and the second
		// the download printer. Later calls are ignored once both are set, which mirrors the order
		// writePrinterProperties writes them.
		if (node.getChild("PrinterProperty") != null) {
			PrinterProperties props = PrinterProperties.decodeXmlElement(node);
			if (uploadPrinterProps == null) {
				uploadPrinterProps = props;
			}
			else if (downloadPrinterProps == null) {
				downloadPrinterProps = props;
			}
		}
	}

	/**
	 * This is part of persistent data handling
	 * 
	 * This method should save configuration printer for comm, if this is
	 * supported by the Gpio Manager.
	 * 
	 * @param body
	 *            Element
	 */
	public void writePrinterProperties(Element body) {
		Element entry = new Element("Entry");
		// Empty slots are filled with "GPIO_Dummy" placeholders so that exactly two entries,
		// upload then download, are always written.
		if (uploadPrinterProps == null) {
			uploadPrinterProps = new PrinterProperties();
			uploadPrinterProps.setName("GPIO_Dummy");
		}
		entry.addContent(uploadPrinterProps.encodeXmlElement());
		body.addContent(entry);

		entry = new Element("Entry");
		if (downloadPrinterProps == null) {
			downloadPrinterProps = new PrinterProperties();
			downloadPrinterProps.setName("GPIO_Dummy");
		}
		entry.addContent(downloadPrinterProps.encodeXmlElement());
		body.addContent(entry);
	}

	protected boolean closeActionPerformed() {
		// check if file needs to be saved, abort close if cancel is pushed
		if (checkIfSaveNeeded() == JOptionPane.CANCEL_OPTION) {
			return false;
		}
		try {
			saveProperties();
		}
		catch (Exception e) {
			System.out.println(e);
		}
		finally {
			// The process exits even if saving the properties failed, so the return below is never
			// reached.
			System.exit(0);
		}

		return false;
	}

	/**
	 * Shows no about box in this manager.
	 * 
	 * @param checkProperties
	 *            boolean
	 */
	protected void aboutActionPerformed(boolean checkProperties) {

	}

	@Override
	protected String getProductInfo() {
		return "'";
	}

}
