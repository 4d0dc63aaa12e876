/*
 * Extends the GPIO editor frame with printer transfer. It keeps one PrinterModel for uploading a
 * configuration from a printer and one for downloading a configuration to a printer. Each model is
 * chosen through a ConnectDialog unless the matching "use last selected" menu item is checked and
 * a usable model is remembered. Upload loads the _gpiomap.dat flash file into the editor. Download
 * checks the printer type against the document's counter and then starts a background
 * DownloadTask. Both models are saved with the settings, and the name GPIO_Dummy marks a
 * placeholder that forces the dialog on next use.
 */
package com.dalvivik.pma.gpio;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.jdom.Element;

import com.dalvivik.pma.printer.ConnectDialog;
import com.dalvivik.pma.session.ControlSession;
import com.dalvivik.pma.session.PrinterModel;
import com.dalvivik.pma.session.PrinterSession;
import com.dalvivik.pma.util.DownloadTask;
import com.dalvivik.pma.util.FileEntry;
import com.dalvivik.pma.util.FlashFileUploader;
import com.dalvivik.pma.util.MessageBundle;

/**
 * GPIO configuration editor frame.
 */
public class GpioConfigFrame extends GpioEditorFrame {

    protected PrinterModel uploadPrinter = null;
    protected PrinterModel downloadPrinter = null;

    public GpioConfigFrame() {
	super();
	try {
	    buildUi();
	    setVisible(true);
	    showAbout(true);
	} catch (Exception e) {
	    // Any exception while building the window ends the process with status 2.
	    System.exit(2);
	}
    }

    @Override
    protected boolean performUpload() {
	// Never set to true, so the method returns false in every path.
	boolean success = false;

	PrinterSession ps = getUploadPrinter();

	if (ps != null) {
	    FlashFileUploader ffu = new FlashFileUploader();
	    ffu.addObserver(new Observer() {
		public void update(Observable o, Object arg) {
		    // Forwards each status string from the uploader to the status line.
		    showStatus((String) arg, 10);
		}
	    });

	    FileEntry fe = ffu.openFile(ps, "_gpiomap.dat");

	    if (fe != null) {
		// After a successful load, the saved model copies the current one so the loaded program
		// counts as unchanged.
		if (loadProgram(fe.getData())) {
		    savedModel.copyFrom(currentModel);
		    currentModel.setCounter(0L);
		    resources.getComponent("properties").setEnabled(true);
		}

		// Cleared because the loaded data came from the printer, not from a file.
		currentFile = null;
	    }
	}

	return success;
    }

    protected PrinterSession getUploadPrinter() {
	PrinterSession ps = null;

	// The dialog appears when the checkbox is off, when no model exists, or when the model is the
	// placeholder. A cancelled or invalid dialog renames the model GPIO_Dummy and returns null, so
	// the next call asks again even if the checkbox is on.
	if (!((JCheckBoxMenuItem) MessageBundle.findComponent(menuBar, "jcbUpUseLastSelected")).getState()
		|| uploadPrinter == null || uploadPrinter.getName().equals("GPIO_Dummy")) {

	    if (uploadPrinter == null) {
		uploadPrinter = new PrinterModel();
	    }
	    uploadPrinter.setName("Upload Printer");

	    ConnectDialog cd = new ConnectDialog(this, uploadPrinter);

	    if (!cd.isValid()) {
		uploadPrinter.setName("GPIO_Dummy");
		return null;
	    }
	}

	ps = new PrinterSession(uploadPrinter);

	return ps;
    }

    protected PrinterSession getDownloadPrinter() {
	PrinterSession ps = null;

	// Same selection rule as getUploadPrinter, using the download checkbox and model.
	if (!((JCheckBoxMenuItem) MessageBundle.findComponent(menuBar, "jcbDownUseLastSelected")).getState()
		|| downloadPrinter == null || downloadPrinter.getName().equals("GPIO_Dummy")) {

	    if (downloadPrinter == null) {
		downloadPrinter = new PrinterModel();
	    }
	    downloadPrinter.setName("Download Printer");

	    ConnectDialog cd = new ConnectDialog(this, downloadPrinter);

	    if (!cd.isValid()) {
		downloadPrinter.setName("GPIO_Dummy");
		return null;
	    }
	}

	ps = new PrinterSession(downloadPrinter);

	return ps;
    }

    @Override
    protected void sendToPrinter(byte[] data) {
	PrinterSession ps = getDownloadPrinter();
	if (ps == null) {
	    return;
	}

	ControlSession cs = null;
	boolean claimed = false;

	try {
	    if (!ps.claimOwner((Object) this)) {
		throw new Exception("printer busy.");
	    }
	    // claimed records whether the catch block still owes a release of ownership.
	    claimed = true;

	    cs = ps.getControlSession(this);

	    if (cs == null) {
		throw new Exception("Could not connect to printer!");
	    } else {
		// Printer types 0, 1, 7 and 8 need document counter 1. Types 2, 3 and 6 need counter 0.
		// Types 4, 5, 9 and 10, and any unlisted type, abort the download.
		switch (ps.getPrinterType()) {
		case 0:
		case 1:
		case 7:
		case 8:
		    if (document.getCounter() != 1) {
			throw new Exception("Model mismatch, configuration not designed for impact.");
		    }
		    break;

		case 2:
		case 3:
		case 6:
		    if (document.getCounter() != 0) {
			throw new Exception("Model mismatch, configuration not designed for thermal.");
		    }
		    break;

		case 4:
		case 5:
		case 9:
		case 10:
		    throw new Exception("GPIO not supported on this printer model.");

		default:
		    throw new Exception("Unknown printer model.");
		}

		// Ownership is released after the check and before the thread starts. Clearing claimed
		// stops the catch block from releasing it a second time.
		ps.releaseAfterDelay(this, 0);
		claimed = false;

		// Uses the same file name that performUpload reads back.
		FileEntry fe = new FileEntry("_gpiomap.dat", "GPIO", data, (byte) 'A');

		(new Thread(new DownloadTask(this, ps, fe))).start();
	    }
	} catch (Exception e) {
	    if (claimed) {
		ps.releaseAfterDelay(this, 0);
	    }
	    // Any failure, including printer busy or a model mismatch, is shown in an error dialog and
	    // nothing is sent.
	    JOptionPane.showMessageDialog(this, new JLabel(e.getMessage()),
		    resources.getString("error") + " - Download Aborted", JOptionPane.ERROR_MESSAGE);
	} finally {
	    ps.deleteObserver(cs);
	}
    }

    @Override
    public void loadUnknownEntry(org.jdom.Element e) {
	// Entries with a PrinterProperty child fill the upload model first, then the download model,
	// and further entries are ignored. This matches the order in which saveExtraSettings writes
	// them.
	if (e.getChild("PrinterProperty") != null) {
	    PrinterModel model = PrinterModel.fromElement(e);

	    if (uploadPrinter == null) {
		uploadPrinter = model;
	    } else if (downloadPrinter == null) {
		downloadPrinter = model;
	    }
	}
    }

    @Override
    public void saveExtraSettings(org.jdom.Element root) {
	Element entry = null;

	entry = new Element("Entry");
	// Both models are always written, with a GPIO_Dummy placeholder standing in for a missing one,
	// so a later load restores two entries in the same order.
	if (uploadPrinter == null) {
	    uploadPrinter = new PrinterModel();
	    uploadPrinter.setName("GPIO_Dummy");
	}
	entry.addContent(uploadPrinter.toElement());
	root.addContent(entry);

	entry = new Element("Entry");
	if (downloadPrinter == null) {
	    downloadPrinter = new PrinterModel();
	    downloadPrinter.setName("GPIO_Dummy");
	}
	entry.addContent(downloadPrinter.toElement());
	root.addContent(entry);
    }

    @Override
    protected String getUserName() {
	return "'";
    }

    @Override
    protected void showAbout(boolean bInitial) {
    }

    @Override
    protected boolean exitApplication() {

	// Cancel keeps the application open and returns false. Any other answer saves the settings and
	// exits with status 0, even if saving throws.
	int ret = confirmDiscardChanges();
	switch (ret) {
	case JOptionPane.CANCEL_OPTION:
	    break;

	default:
	    try {
		saveSettings();
	    } catch (Exception e) {
		System.out.println(e);
	    } finally {
		System.exit(0);
	    }

	    break;
	}

	return false;
    }

}
