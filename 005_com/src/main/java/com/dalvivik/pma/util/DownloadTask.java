/*
 * Runs a firmware download on its own thread against a printer, reporting each outcome in a
 * dialog. run disables the parent frame, connects, waits for the connection and claims the
 * printer. It then asks the user to confirm through canProceed and calls transferFile, which sends
 * the image in chunks while a progress bar advances. Ownership is released and the waiter detached
 * before run shows one message chosen from the shared status field and re-enables the frame.
 */
package com.dalvivik.pma.util;

import java.awt.Cursor;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import com.dalvivik.pma.gui.ActionRegistry;
import com.dalvivik.pma.printer.ConnectionWaiter;
import com.dalvivik.pma.printer.PrinterListener;
import com.dalvivik.pma.printer.PrinterMaintenance;

/**
 * Downloads a file to a printer.
 */
public class DownloadTask implements Runnable, PrinterListener {

	/**
	 * Supplies the dialog titles and most message texts by key. The failed and empty messages are
	 * literal strings instead.
	 */
	private WaitParamEditor messages = FileChooser.defaultEditor;

	private JFrame parentFrame = null ;

	private PrinterMaintenance printer = null;
	public PrinterMaintenance getPrinter(){ return printer; }

	/**
	 * When true, canProceed first asks confirmPasswordSupport before the overwrite check.
	 */
	private boolean passwordCheck = false;

	/**
	 * One pane is reused for every progress step: showPanel swaps its option components and
	 * showMessage swaps its text.
	 */
	private JOptionPane optionPane = new JOptionPane("", JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
	private JDialog progressDialog;

	private FirmwareImage printFile = null;

	/**
	 * run maps each code except IDLE to a message. IDLE stays set when the connection wait fails
	 * or the user cancels a confirmation, so those paths end with no message.
	 */
	private static final int STATE_IDLE  = 0;
	private static final int STATE_BUSY  = 1;
	private static final int STATE_NOT_FOUND   = 2;
	private static final int STATE_NOT_ALLOWED = 3;
	private static final int STATE_FAILED = 4;
	private static final int STATE_DONE     = 5;
	private static final int STATE_EMPTY    = 6;


	private int status = STATE_IDLE;
	
	public DownloadTask(JFrame parent, PrinterMaintenance printer, FirmwareImage printFile, boolean password) {
		parentFrame = parent;
		this.printer = printer;
		this.printFile = printFile;
		this.passwordCheck = password;

		// The dialog is non-modal so that setVisible(true) in transferFile returns and the
		// transfer can continue while it is shown.
		progressDialog = optionPane.createDialog(parentFrame, messages.getTitle("information") );
		progressDialog.setModal(false);
	}

	public DownloadTask(JFrame parent, PrinterMaintenance printer, FirmwareImage printFile) {
		this(parent, printer, printFile, false);
	}

	/**
	 * Implementation of the Runnable interface.
	 */
	public void run() {

		String message = "" ;
		// The frame stays disabled with a wait cursor until the end of run.
		parentFrame.setEnabled(false);
		parentFrame.setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// connect to printer
		if( printer == null || !printer.connectWithDialog(parentFrame) ) {
			// A null printer short-circuits the condition, so connectWithDialog is never called on
			// it.
			status = (printer == null) ? STATE_NOT_FOUND : STATE_NOT_ALLOWED;
				
		} else {

			ConnectionWaiter connWait = new ConnectionWaiter( printer );
			if( connWait.waitForConnection() ) {

				// The printer is released here whether the transfer ran or a confirmation was
				// cancelled.
				if( printer.claimOwner(this) ) {
					if( canProceed() ) {
						transferFile();
					}
					printer.releaseOwner(this, 0);
				} else {
					// printer on, but busy
					status = STATE_BUSY;
				}
		
				connWait.detach();
		
			}

		}

		// show message for error
		switch( status ) {	
		case STATE_NOT_FOUND:
			message = messages.getMessage("printerNotFound");
			break;
		
		case STATE_NOT_ALLOWED:
			message = messages.getMessage("connectionNotAllowed");
			break;

		case STATE_BUSY:
			message = messages.getMessage("printerBusy");
			break;
			
		case STATE_FAILED:
			message = "Download failed while transmitting date to printer.";
			break;
			
		case STATE_DONE:
			message = messages.getMessage("rebooting");
			break;
			
		case STATE_EMPTY:
			message = "The file you are trying to download is empty.";
			break;		
			
		}

		// When status is IDLE, run shows no message and only restores the frame.
		if( status != STATE_IDLE ) {
			// display warning/error message
			JOptionPane.showMessageDialog( parentFrame, message,
				messages.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
		}


		parentFrame.setEnabled(true);
		parentFrame.setCursor(Cursor.getDefaultCursor());
		parentFrame.toFront();
		

	}

	private void transferFile() {
	
		progressDialog.setVisible(true);
		JLabel label = new JLabel();
		// The same label is passed to downloadFirmware together with this listener.
		showPanel( new Object[] { label }, messages.getMessage("waitingToEnterDownloadMode") );
		
		if( printer.downloadFirmware( label, this ) ) {
		
			try {
	
				String text = "";
				byte[] firmwareContent = null;
	
				JProgressBar bar = new JProgressBar(0, 100);
				bar.setStringPainted(true);
	
				text = messages.getMessage("download");
				showPanel( new Object[]{ bar }, text );
	
				firmwareContent = printFile.toBytes();
				if( firmwareContent.length > 0 ) {
					// send file
					if( firmwareContent.length > 1024 ) {
		
						int step = firmwareContent.length / 100;
						int pos = 0;
						do {
							int size = Math.min( step, firmwareContent.length - pos );
							byte[] buf = new byte[size];
				
							System.arraycopy( firmwareContent, pos, buf, 0, buf.length );
							printer.sendRawBytes( buf, this );
				
							pos += buf.length;
							// The long cast keeps pos*100 from overflowing int once pos passes
							// about 21 million bytes.
							bar.setValue( (int) ((long) pos * 100 / firmwareContent.length) );
						} while( pos < firmwareContent.length );
		
					} else {
						printer.sendRawBytes( firmwareContent, this );
		
					}
		
					// DONE is set only after every sendRawBytes call has returned without
					// throwing.
					status = STATE_DONE;
				} else {
					status = STATE_EMPTY;
				}
				
				// The flush also runs on the empty-file path.
				printer.flush();
				bar.setValue(100);
				progressDialog.setVisible(false); 
	
			} catch (Exception e) {
					status = STATE_FAILED;
			}
		} else {
			// A false return from downloadFirmware also ends as FAILED, with no bytes sent.
			status = STATE_FAILED;
		}

		
		
	}

	/**
	 * A false result leaves status IDLE, so run releases the printer without showing a message.
	 */
	private boolean canProceed() {
		if( passwordCheck && !confirmPasswordSupport() )
			return false;

		if( !confirmOverwrite() )
			return false;

		return true;
	}

	private boolean confirmOverwrite() {
		// check to see if file already exist in printer
		Vector files = printer.listFiles(this);	
		// A null list means the file system could not be read. The user must then press OK to risk
		// an overwrite.
		if (files == null) {
			// could not read file system, inform user that they may overwrite another file
			String message =
				"Could not determine if "+printFile.getName()+" already exist in the printer.\n"+
				"If you decide to continue the file may be overwritten.\n\n"+
				"Continue anyway?";

			int selected = JOptionPane.showConfirmDialog( parentFrame, message,
					messages.getTitle("warning"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE );
			if (selected != JOptionPane.OK_OPTION)
				return false ;
		}

		else {
			String fileName = printFile.getName();
			Enumeration enumeration = files.elements();
			while( enumeration.hasMoreElements() ) {
				FirmwareImage file = (FirmwareImage)enumeration.nextElement();
				// Names are compared with equals, so the match is case-sensitive. Only the first
				// match prompts the user.
				if( fileName.equals(file.getName()) ) {
					// warn user of overwriting existing file
					String message = messages.getMessage("fileExists");
						int selected = JOptionPane.showConfirmDialog( parentFrame, message,
							messages.getTitle("warning"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE );
	
					if (selected != JOptionPane.OK_OPTION)
						return false ;
						
					break;	// no need to continue
				}

			}
		}
		
		return true;
	}


	private boolean confirmPasswordSupport() {
		
		// Show warning if password is not supported
		if( printer.hasFeature( "CSTPWD" ) ) {
			return true;
		}
		
		if( JOptionPane.showConfirmDialog( parentFrame, messages.getMessage("passwordNotSupported"),
				messages.getTitle("warning"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE )
			== JOptionPane.OK_OPTION ) {
			return true;
		}

		return false;
	}

	/**
	 * The dialog is repacked so it resizes to fit the new message and components.
	 */
	private void showMessage(String message) {
		optionPane.setMessage(message);
		progressDialog.pack();
		ActionRegistry.showDialog(parentFrame, progressDialog);
	}

	/**
	 * Component options replace the pane's buttons, which puts the label or progress bar in their
	 * place.
	 */
	private void showPanel(Object[] options, String message) {
		optionPane.setOptions(options);
		showMessage(message);
	}


}
