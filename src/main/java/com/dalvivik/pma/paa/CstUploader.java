package com.dalvivik.pma.paa;

import com.dalvivik.pma.ctrlport.DefaultReader;
import com.dalvivik.pma.ctrlport.StreamConsumer;
import com.dalvivik.pma.device.DefaultPrinterObserver;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.layout.PmaPasswordDialog;
import com.dalvivik.pma.util.BinaryAscii;
import com.dalvivik.pma.util.ByteBuffer;
import com.dalvivik.pma.util.ResourceHandler;

import java.util.Observable;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * The CstUploader is responsible for uploading Cst information from the
 * connected printer.
 * 
 * The member "paaOrSMTFiles" records which kind of file was loaded by
 * "startUpload", so the printer only needs to be queried once; other
 * classes can access this value through the provided methods.
 * 
 */
public class CstUploader extends Observable implements StreamConsumer, Runnable {

	// CST Manager States
	public static final int DORMANT = 0;

	/**
	 * Values below FIRST_TERMINATED_STATE are in-progress states; waitUntilFinished polls until
	 * status reaches 100 or more.
	 */
	public static final int WAIT_FOR_RESPONSE = 1;

	public static final int UPLOADING_CST = 2;

	public static final int PROTECTED_CST_FOUND = 3;

	public static final int WAIT_FOR_PWD_RESPONSE = 4;

	public static final int INITIALIZING_UPLOAD = 5; // Waiting for connection to printer

	// TERMINATED STATES
	public static final int FIRST_TERMINATED_STATE  = 100;

	public static final int UPLOAD_ERROR    = FIRST_TERMINATED_STATE;

	public static final int NO_CST_FOUND    = FIRST_TERMINATED_STATE + 1;

	public static final int UPLOAD_COMPLETED = FIRST_TERMINATED_STATE + 2;

	public static final int UPLOAD_CANCELED  = FIRST_TERMINATED_STATE + 3;

	public static final int SOFTWARE_TO_OLD  = FIRST_TERMINATED_STATE + 4;

	public static final int TIME_OUT         = FIRST_TERMINATED_STATE + 5;

	/**
	 * Sent last by dispose, after the terminal status, so observers see the outcome before the end
	 * marker.
	 */
	public static final int UPLOADER_DISPOSED = FIRST_TERMINATED_STATE + 99;

	// needed in order to make it a self container Swing OJBECT!
	private static final ResourceHandler resources = new ResourceHandler(
			'e', "com.dalvivik.pma.resources.CstManager");

	/**
	 * The class UploadState should only be used within context of the CstUploader. It is passed with
	 * the notifyObservers, so you can receive its status when observing the CstUploader itself.
	 */
	public class UploadState {

		private int status = 0;

		private String message = "CST uploading is dormant.";

		private UploadState(int status, String message) {
			this.status = status;
			this.message = message;
		}

		/**
		 * Returns: <code> CstUploader.DORMANT</code> <code>CstUploader.WAIT_FOR_RESPONSE</code>
		 * <br><code>CstUploader.UPLOADING_CST</code> <br><code>CstUploader.PROTECTED_CST_FOUND</code>
		 * <br><code>CstUploader.WAIT_FOR_PWD_RESPONSE</code> <br><code>CstUploader.INITIALIZING_UPLOAD</code>
		 * <br><code>CstUploader.UPLOADER_DISPOSED</code> <br><code>CstUploader.UPLOAD_ERROR</code>
		 * <br><code>CstUploader.NO_CST_FOUND</code> <br><code>CstUploader.UPLOAD_COMPLETED</code>
		 * <br><code>CstUploader.UPLOAD_CANCELED</code> <br><code>CstUploader.SOFTWARE_TO_OLD</code>
		 * 
		 * @return integer constant corresponding to the upload status
		 */
		public int getStatus() {
			return status;
		}

		/**
		 * Returns: a message describing the upload state
		 * 
		 * @return string description of the upload state
		 */
		public String getMessage() {
			return message;
		}
	}

	/**
	 * Doubles as the state machine selector in handleStreamData and as the status stamped on every
	 * UploadState sent to observers.
	 */
	private int status = DORMANT;

	private int bytesReceived = 0;

	private int retries = 0;

	private boolean forInfoOnly = false;

	private BinaryAscii binaryAsciiBuf = new BinaryAscii();

	private ByteBuffer byteBuf = new ByteBuffer();

	private DefaultPrinterObserver printerObserver = null;

	private JFrame frame = null;

	private Printer printer = null;

	private Vector cstBundle = new Vector();

	/**
	 * Listens for the reply to the upload command; started only on the normal (non info-only) path
	 * and disposed in dispose.
	 */
	private DefaultReader cstReader = new DefaultReader(this, "INITCSTF");
	
	/**
	 * Set only on the info-only path in startUpload; it stays NO_PAA_SMT_FILES after a normal
	 * upload.
	 */
	private int paaOrSMTFiles = NO_PAA_SMT_FILES;

	public static final int NO_PAA_SMT_FILES = 0;
	public static final int PAA_FILES = 1;
	public static final int SMT_FILES = 2;
	
	/**
	 * Instantiates a new CstUploader that is ready to upload.
	 * 
	 * @param parent
	 *            a JFrame used as dialog parent
	 * @param printer
	 *            the Printer to upload from
	 */
	public CstUploader(JFrame parent, Printer printer, boolean forInfoOnly) {
		this.frame = parent;
		this.printer = printer;
		this.forInfoOnly = forInfoOnly;

	}

	/**
	 * Instantiates a new CstUploader that is ready to upload.
	 * 
	 * @param parent
	 *            a JFrame used as dialog parent
	 * @param printer
	 *            the Printer to upload from
	 */
	public CstUploader(JFrame parent, Printer printer) {
		this.frame = parent;
		this.printer = printer;
	}

	/**
	 * Returns true if this is an observer uploading for information only
	 * 
	 * @return true if forInfoOnly
	 */
	public boolean isForInfoOnly() {
		return forInfoOnly;
	}

	/**
	 * Returns a copy of the uploaded Cst's
	 * 
	 * @return
	 */
	public Vector getCstBundle() {
		// Info-only uploads hide the bundle here, though getCstNames still reports the names.
		if (forInfoOnly) {
			return new Vector(); // return empty if info only
		}
		return new Vector(cstBundle);
	}

	/**
	 * Returns the names of the uploaded Cst's
	 * 
	 * @return
	 */
	public String[] getCstNames() {
		String[] result = new String[cstBundle.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((CharacterSequenceTable) cstBundle.elementAt(i)).getName();
		}
		return result;
	}

	/**
	 * Returns the current uploader status.
	 * 
	 * @return the status value
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Blocks until the uploader has reached a terminated state.
	 */
	public void waitUntilFinished() {
		try {
			// Polls every 50 ms with no timeout; it returns only once a terminal status is set or
			// the thread is interrupted.
			while (status < FIRST_TERMINATED_STATE) {
				Thread.currentThread().sleep(50);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Method complete.
	 * 
	 * @param streamID
	 */
	public void complete(String streamID) {
		// nothing
	}

	/**
	 * @see com.dalvivik.pma.ctrlport.StreamConsumer#handleStreamData(String, byte[])
	 */
	public void handleStreamData(String streamID, byte[] data) {

		// Progress goes out as a separate notification per chunk, ahead of parsing, so counts
		// update even for bytes later ignored.
		bytesReceived += data.length; // update the statistics
		notifyObservers("bytesReceived", " => " + bytesReceived);

		// Status can change mid-chunk, so each byte is dispatched on the state left by the
		// previous byte.
		for (int i = 0; i < data.length; i++) {
			switch (status) {
				case WAIT_FOR_RESPONSE: // a response will be coming from the printer
					handleResponse(data[i]);
					break;
				case WAIT_FOR_PWD_RESPONSE: // a response will be coming from the printer
					handlePasswordResponse(data[i]);
					break;
				case PROTECTED_CST_FOUND: // ask for a password
					handlePasswordProtection(data[i]);
					break;
				case UPLOADING_CST: // the CST is being uploaded
					processCstData(data[i]);
					break;
				default: // unused
					break;
			}
		}
	}

	/**
	 * Method handlePasswordResponse.
	 * 
	 * @param response
	 */
	private void handlePasswordResponse(byte response) {

		switch (response) {
			case '0': // checkSum error while transferring pwd
				// Allows three attempts in total (retries 0, 1, 2) before giving up with an error.
				if (retries == 2) { // or maybe 2 is still pushing it
					dispose(UPLOAD_ERROR, "passwordProtectionError");
				} else {
					retries++;
					// Going back to PROTECTED_CST_FOUND makes the next received byte reopen the
					// password dialog with the retry message.
					notifyObservers(PROTECTED_CST_FOUND, "passwordProtectionRetry");
				}
				break;
			case '1': // printer has message waiting(ie. it is ready to upload)
				notifyObservers(UPLOADING_CST, "uploadingCst");
				break;
			default:
				dispose(UPLOAD_ERROR, "invalidResponse");
		}
	}

	/**
	 * Method handlePasswordProtection.
	 * 
	 * @param response
	 */
	private void handlePasswordProtection(byte response) {

		// The first prompt and later prompts differ only in their message, chosen by whether any
		// retry has happened.
		String msg = retries == 0 ? resources.getMessage("passwordProtectedCst")
				: resources.getMessage("passwordProtectionRetry");

		PmaPasswordDialog pwdDialog = new PmaPasswordDialog(frame, msg);
		// Blocks the stream thread until the user closes the dialog, so later bytes are processed
		// only afterwards.
		pwdDialog.setVisible(true);

		if (pwdDialog.isValid()) {
			// Fixed 12-character password, so the command is 0x15, "UP" and 12 characters.
			String pwd = pwdDialog.getPassword(true, 12);

			printer.sendCommand((char) 0x15 + "UP" + pwd, false); // 'UP' + 12 chars

			notifyObservers(WAIT_FOR_PWD_RESPONSE, "verifyingPassword");
		} else {
			dispose(UPLOAD_CANCELED, "uploadingCanceled");
		}
	}

	/**
	 * Method handleResponse.
	 * 
	 * @param response
	 */
	private void handleResponse(byte response) {

		switch (response) {
			case '0': // printer has NO CstFile
				dispose(NO_CST_FOUND, "printerHasNoCsts");
				break;
			case '1': // printer has CstFile, but it's unprotected
				notifyObservers(UPLOADING_CST, "uploadingCst");
				break;
			case '2': // printer has protected CstFile
				notifyObservers(PROTECTED_CST_FOUND, "uploadingCst");
				// Reset only after the state change, so each new protected upload starts with a
				// fresh retry count.
				retries = 0;
				break;
			default:
				dispose(UPLOAD_ERROR, "invalidResponse");
		}
	}

	/**
	 * Method processCstData.
	 * 
	 * @param value
	 */
	private void processCstData(byte value) {

		// 0x06 ends the transfer; an empty buffer keeps the previous bundle, which startUpload
		// already cleared.
		if (value == 0x06) { // we are done !
			byte[] bytes = byteBuf.getBytes();
			if (bytes.length > 0) {
				cstBundle = PaaBase.getCstBundle(bytes);
			}
			dispose(UPLOAD_COMPLETED, "uploadingComplete"); // then it's time to leave ...
		} else {
			// Bytes go through BinaryAscii; only a return of 2 hands a finished packet to byteBuf,
			// and -1 aborts the upload.
			switch (binaryAsciiBuf.putByte(value)) {
				case -1: // processing error
					dispose(UPLOAD_ERROR, "uploadError");
					break;
				case 2: // a full packet is available
					byteBuf.append(binaryAsciiBuf.getBuffer());
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Returns the associated Printer to upload from
	 */
	public Printer getPrinter() {
		return printer;
	}

	public void run() {

		notifyObservers(INITIALIZING_UPLOAD, "Initializing Upload");

		if (printer == null) {
			notifyObservers(UPLOAD_ERROR, "noPrinterSpecified");
			// Sent directly rather than via dispose because no printer observer exists yet to
			// disconnect.
			notifyObservers(UPLOADER_DISPOSED, "UPLOAD_ENDED");
		} else {
			// dispose calls disconnect on this observer, so every path that can reach dispose must
			// run after this line.
			printerObserver = new DefaultPrinterObserver(printer); // needs a valid connection!

			if (printerObserver.waitUntilConnected()) { // continue
				startUpload();
			} else { // if could not connect to printer (error issued)
				dispose(UPLOAD_ERROR, "couldNotConnect");
			}
		}
	}

	public void startUpload() {

		// PMA version 3 or lower ends the upload before any command is sent.
		if (printer.getPrinterPmaVersion() <= 3) { // then we can not handle the information
			dispose(SOFTWARE_TO_OLD, "printerSoftwareTooOld");
		} else {

			cstBundle.removeAllElements(); // clear the contents
			if (forInfoOnly) {

				if (printer.getExclusiveAccess(this)) { // try to get exclusive access
					notifyObservers(UPLOADING_CST, "uploadingCst");

					paaOrSMTFiles = NO_PAA_SMT_FILES;
					// Tries the PAA file first and only falls back to the SMT file when it is
					// missing; the flag records which one answered.
					byte[] fileData = printer.getFileData("CSTFILES.ALL", this); // then get the	PAA all file
					if (fileData == null) {
						fileData = printer.getFileData("SMTFILES.ALL", this); // then get the SMT all file
						if (fileData != null) {
							paaOrSMTFiles = SMT_FILES;
						}
					} else {
						paaOrSMTFiles = PAA_FILES;
					}

					// Released before parsing so the printer is not held while the bundle is
					// built.
					printer.giveUpExclusiveAccess(this, 0); // executed immediatly
					if (fileData != null) {
						cstBundle = PaaBase.getCstBundle(fileData); // process the data
						dispose(UPLOAD_COMPLETED, "uploadingComplete");
					} else {
						dispose(NO_CST_FOUND, "printerHasNoCsts");
					}
				} else {
					dispose(UPLOAD_ERROR, "couldNotConnect");
				}
			} else { // normal upload

				// The reader must be listening before the command goes out, or the first reply
				// byte could be missed.
				cstReader.start(); // read the reply from the intial command 'INITCSTF'
				// Status must be WAIT_FOR_RESPONSE before sending so handleStreamData routes the
				// first reply to handleResponse.
				notifyObservers(WAIT_FOR_RESPONSE, "waitForResponse");
				// now ask for the kind of CST uploading!
				// maybe he has a password
				if (printer.checkPrinterAttribute("CSTPWD")) {
					// A printer with the CSTPWD attribute takes the 0x15 "UC" form; any other
					// printer takes 0x07 "U".
					printer.sendCommand((char) 0x15 + "UC", false); // 'UC'
				} else { // no password
					printer.sendCommand((char) 0x07 + "U", false); // 'U'
				}
			}
		}
	}

	/**
	 * Method notifyObservers.
	 * 
	 * @param status
	 * @param message
	 */
	private void notifyObservers(int status, String message) {
		// Status is stored before notifying so the UploadState built below carries the new value.
		this.status = status;
		notifyObservers(message, "");
	}

	/**
	 * Method notifyObservers.
	 * 
	 * @param message
	 */
	private void notifyObservers(String message, String addOn) {
		setChanged();
		// The message key goes through the resource bundle; addOn is appended untranslated.
		super.notifyObservers(new UploadState(status, resources.getLabel("upload") + " CST - "
				+ resources.getMessage(message) + addOn));
	}

	/**
	 * Method dispose.
	 * 
	 * @param status
	 * @param message
	 */
	private void dispose(int status, String message) {

		// Observers see the terminal status first, then UPLOADER_DISPOSED after the reader and
		// connection are closed.
		notifyObservers(status, message);

		cstReader.dispose();
		printerObserver.disconnect(); // disconnect from the printer!

		notifyObservers(UPLOADER_DISPOSED, "UPLOAD_ENDED");
	}

	public int getPaaOrSMT() {
		return paaOrSMTFiles;
	}
	
	public boolean checkForSMTFile() {
		return (paaOrSMTFiles == SMT_FILES);
	}
}
