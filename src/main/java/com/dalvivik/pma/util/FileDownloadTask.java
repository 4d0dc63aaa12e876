/*
 * Sends one FileDataBlock to a printer as a Runnable, with the owning frame disabled and showing a
 * wait cursor throughout. run finds a printer, prompting through the ProductFrame if none was
 * given, then connects, waits for a response and takes the printer lock. Next come the
 * precondition prompts, followed by transferFile, which switches the printer to download mode and
 * sends the bytes while a non-modal dialog shows progress. Each step records its outcome in
 * status, and any value other than stateOk is shown in a message box before the frame is
 * re-enabled.
 */
package com.dalvivik.pma.util;

import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.pdb.PrinterCommConstants;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.pdb.ResponseWaiter;
import com.dalvivik.pma.products.ProductFrame;

import java.awt.Cursor;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class FileDownloadTask implements Runnable, PrinterCommConstants {
	private ResourceUiFactory resources = new ResourceUiFactory('e', "com.dalvivik.pma.resources.FileHandler");

	private JFrame frame = null;
	private PrinterConnection printer = null;
	private boolean checkPassword = false;

	/**
	 * One reused dialog: showProgress swaps its options for a component (status label or progress
	 * bar) and replaces the message.
	 */
	private JOptionPane optionPane = new JOptionPane("", JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
	private JDialog dialog;
	private ProductFrame connector = null;
	private FileDataBlock file = null;

	private static final int stateOk = 0;
	private static final int stateBusy = 1;
	private static final int stateNotFound = 2;
	private static final int stateConnectionDenied = 3;
	private static final int stateFailed = 4;
	private static final int stateRebooting = 5;
	private static final int stateEmpty = 6;
	/**
	 * Only stateOk shows no final message; a successful send leaves stateRebooting, so the user is
	 * told the printer is restarting.
	 */
	private int status = stateOk;

	public FileDownloadTask(ProductFrame mf, JFrame frm, PrinterConnection p, FileDataBlock file) {
		this(mf, frm, p, file, false);
	}

	public FileDownloadTask(ProductFrame mf, JFrame frm, PrinterConnection p, FileDataBlock file, boolean password) {
		this.connector = mf;
		this.frame = frm;
		this.printer = p;
		this.file = file;
		this.checkPassword = password;

		this.dialog = this.optionPane.createDialog(this.frame, resources.getTitle("information"));
		dialog.setModal(false);
	}

	/**
	 * Used by the caller to get a reference to the printer session that was
	 * created if a printer was not attached when this class was constructed.
	 *
	 * @return the printer session
	 */
	public PrinterConnection getPrinter() {
		// After run this may be the printer picked in the prompt instead of the one passed in.
		return this.printer;
	}

	public void run() {
		String msg = "";
		frame.setEnabled(false);
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		if (printer == null) printer = connector.promptForPrinter(frame);

		if ( (printer != null) && printer.connectWithFrame(frame) ) {
			ResponseWaiter waiter = new ResponseWaiter(printer);
			if ( waiter.waitForResult() ) {
				if ( printer.tryLock(this) ) {
					if ( this.checkPreconditions() ) this.transferFile();
					printer.unlock(this, stateOk);
				} else status = stateBusy;
				waiter.detach();
			}
		} else {
			// A missing printer means none was chosen; otherwise the connection was refused.
			status = printer == null ? stateNotFound : stateConnectionDenied;
		}

		switch (status) {
			case stateBusy:
				msg = resources.getMessage("printerBusy");
				break;
			case stateNotFound:
				msg = resources.getMessage("printerNotFound");
				break;
			case stateConnectionDenied:
				msg = resources.getMessage("connectionNotAllowed");
				break;
			case stateFailed:
				msg = "Download failed while transmitting date to printer.";
				break;
			case stateRebooting:
				msg = resources.getMessage("rebooting");
				break;
			case stateEmpty:
				msg = "The file you are trying to download is empty.";
				break;
		}

		if (status != stateOk) JOptionPane.showMessageDialog(frame, msg, resources.getTitle("information"), JOptionPane.
			INFORMATION_MESSAGE);

		frame.setEnabled(true);
		frame.setCursor(Cursor.getDefaultCursor());
		frame.toFront();
	}

	private void transferFile() {
		this.dialog.setVisible(true);
		JLabel label = new JLabel();
		this.showProgress(new Object[] {
			label}, resources.getMessage("waitingToEnterDownloadMode"));
		// The session writes its progress text into label; a false result leaves the transfer as
		// failed.
		if ( this.printer.upgradeFirmwareWith(label, this) ) {
			try {
				JProgressBar bar = new JProgressBar(0, 100);
				bar.setStringPainted(true);
				String title = resources.getMessage("download");
				this.showProgress(new Object[] {
					bar}, title);
				byte[] data = this.file.toBytes();
				if (data.length > 0) {
					// Files over 1024 bytes are sent in chunks of length/100, e.g. 2500 bytes in
					// 100 chunks of 25; the size is then at least 10, so the loop always advances,
					// and the long cast keeps pos*100 from overflowing.
					if (data.length > 1024) {
						int pos = 0;
						int size = data.length / 100;
						while (pos < data.length) {
							byte[] buffer = new byte[Math.min(size, data.length - pos)];
							System.arraycopy(data, pos, buffer, 0, buffer.length);
							this.printer.sendRawFor(buffer, this);
							pos += buffer.length;
							bar.setValue((int) ((long) pos * 100 / data.length));
						}
					} else this.printer.sendRawFor(data, this);
					status = stateRebooting;
				} else status = stateEmpty;
				// Flushed whether data was sent or the file was empty.
				printer.flushSession();
				bar.setValue(100);
				dialog.setVisible(false);
			} catch (Exception err) {
				status = stateFailed;
			}
		} else status = stateFailed;
	}

	/**
	 * Declining either prompt skips the transfer and leaves status at stateOk, so no message
	 * follows.
	 */
	private boolean checkPreconditions() {
		if (checkPassword) if ( !this.confirmPasswordUnsupported() ) return false;
		if ( !this.checkFileExists() ) return false;
		return true;
	}

	private boolean checkFileExists() {
		Vector files = printer.listFlashFiles(this);
		// When the file list cannot be read, the user decides whether to risk overwriting.
		if (files == null) {
			String msg = "Could not determine if " + file.getName() + " already exist in the printer.\n" +
				"If you decide to continue the file may be overwritten.\n\nContinue anyway?";
			return (JOptionPane.showConfirmDialog(frame, msg, resources.getTitle("warning"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION);
		}
		String name = file.getName();
		for (Enumeration en = files.elements(); en.hasMoreElements(); ) {
			if ( name.equals( ( (BundleEntry) en.nextElement()).getName()) ) {
				String msg = resources.getMessage("fileExists");
				return (JOptionPane.showConfirmDialog(frame, msg, resources.getTitle("warning"),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION);
			}
		}
		return true;
	}

	private boolean confirmPasswordUnsupported() {
		// Printers with the CSTPWD feature need no confirmation.
		if ( printer.hasFeature("CSTPWD") ) return true;
		return (JOptionPane.showConfirmDialog(frame, resources.getMessage("passwordNotSupported"),
			resources.getTitle("warning"),
			JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION);
	}

	private void showMessage(String msg) {
		this.optionPane.setMessage(msg);
		// Packed after the message changes so the dialog resizes before it is centred.
		this.dialog.pack();
		DialogPlacer.centerOnParent(frame, dialog);
	}

	private void showProgress(Object[] options, String msg) {
		this.optionPane.setOptions(options);
		this.showMessage(msg);
	}
}
