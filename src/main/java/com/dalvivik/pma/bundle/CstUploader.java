package com.dalvivik.pma.bundle;

import java.util.Observable;
import java.util.Vector;

import javax.swing.JFrame;

import com.dalvivik.pma.ctrlport.PortListener;
import com.dalvivik.pma.ctrlport.ReaderThread;
import com.dalvivik.pma.gui.PasswordDialog2;
import com.dalvivik.pma.paa.CharacterSequenceTable;
import com.dalvivik.pma.paa.PaaBase;
import com.dalvivik.pma.status.JobWaiter;
import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.util.Base64OutputStream;
import com.dalvivik.pma.util.ByteBuffer;
import com.dalvivik.pma.util.MessageBundle;

/**
 * CstUploader uploads the CSTs held by the printer.
 *  
 */
public class CstUploader extends Observable implements PortListener, Runnable {
    // uploader states...
    public static final int STATE_IDLE = 0;
    public static final int STATE_WAITING_RESPONSE = 1;
    public static final int STATE_UPLOADING = 2;
    public static final int STATE_VERIFYING_PASSWORD = 3;
    public static final int STATE_PASSWORD_PROMPT = 4;
    public static final int STATE_INITIALIZING = 5;
    public static final int ERROR_STATE = 100;
    public static final int FAILED_STATE = 100;
    public static final int NO_CSTS_STATE = 101;
    public static final int COMPLETE_STATE = 102;
    public static final int CANCELED_STATE = 103;
    public static final int TOO_OLD_STATE = 104;
    public static final int UNKNOWN_STATE = 105;
    // terminal state, sent last when the upload ends.
    public static final int ENDED_STATE = 199;

    private static final MessageBundle resources = new MessageBundle('e', "com.dalvivik.pma.resources.CstManager");
    private int state = STATE_IDLE;
    private int bytesReceived = 0;
    private int passwordRetries = 0;
    private boolean localOnly = false;
    private Base64OutputStream decoder = new Base64OutputStream();
    private ByteBuffer buffer = new ByteBuffer();
    private JobWaiter connection = null;
    private JFrame frame = null;
    private PrinterSession printer = null;
    private Vector csts = new Vector();
    private ReaderThread commandTask = new ReaderThread(this, "INITCSTF");
    private int cstType = TYPE_NONE;

    public static final int TYPE_NONE = 0;
    public static final int TYPE_CST = 1;
    public static final int TYPE_SMT = 2;

    /** ctor to upload from printer. */
    public CstUploader(JFrame frame, PrinterSession printer, boolean localOnly) {
        this.frame = frame;
        this.printer = printer;
        this.localOnly = localOnly;
    }

    /** ctor to upload from printer. */
    public CstUploader(JFrame frame, PrinterSession printer) {
        this.frame = frame;
        this.printer = printer;
    }

    /** flag that would force uploader to use file system rather than printer. */
    public boolean isLocalOnly() {
        return (localOnly);
    }

    /** get list of CSTs in bundle. */
    public Vector getCsts() {
        return (localOnly ? new Vector() : new Vector(this.csts));
    }

    public String[] getCstNames() {
        String[] names = new String[this.csts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((CharacterSequenceTable) this.csts.elementAt(i)).getName();
        }
        return (names);
    }

    public int getState() {
        return (this.state);
    }

    /** waits for state to reach one of terminal states. */
    public void awaitCompletion() {
        try {
            while (this.state < ERROR_STATE) {
                Thread.currentThread().sleep(50);
            }
        }
        catch (Exception e) {
            // ignore...
        }
    }

    public void markClosed(String portName) {
    }

    public void appendData(String portName, byte[] data) {
        int i = 0;

        this.bytesReceived += data.length;
        notifyStatus("bytesReceived", " => " + this.bytesReceived);
        for (i = 0; i < data.length; i++) {
            switch (this.state) {
            case STATE_WAITING_RESPONSE:
                handleCstCountReply(data[i]);
                break;
            case STATE_PASSWORD_PROMPT:
                handlePasswordReply(data[i]);
                break;
            case STATE_VERIFYING_PASSWORD:
                handlePasswordPrompt(data[i]);
                break;
            case STATE_UPLOADING:
                handleDataReply(data[i]);
                break;
            default:
                break;
            }
        }
    }

    /**
     * handle input from printer while waiting if printer will ACCEPT the
     * password.
     */
    private void handlePasswordReply(byte ch) {
        if (ch == '0') {
            if (this.passwordRetries == 2) {
                finishWithError(ERROR_STATE, "passwordProtectionError");
            }
            else {
                this.passwordRetries++;
                setState(STATE_VERIFYING_PASSWORD, "passwordProtectionRetry");
            }
        }
        else if (ch == '1') {
            setState(STATE_UPLOADING, "uploadingCst");
        }
        else {
            finishWithError(ERROR_STATE, "invalidResponse");
        }

    }

    /** handle input from printer while waiting for password to be entered. */
    private void handlePasswordPrompt(byte ch) {
        String title = (this.passwordRetries == 0 ? resources.getMessage("passwordProtectedCst") : resources.getMessage("passwordProtectionRetry"));
        PasswordDialog2 pwdDlg = new PasswordDialog2(this.frame, title);
        pwdDlg.setVisible(true);

        if (pwdDlg.isValid()) {
            String passwd = pwdDlg.getPasswordText(true, 12);
            this.printer.sendStringRaw("\u0015UP" + passwd, false);
            setState(STATE_PASSWORD_PROMPT, "verifyingPassword");
        }
        else {
            finishWithError(CANCELED_STATE, "uploadingCanceled");
        }
    }

    /**
     * handle input from the printer when sending the commands to upload CST.
     */
    private void handleCstCountReply(byte ch) {
        // must be '0'-'2'
        if (ch == '0') {
            finishWithError(NO_CSTS_STATE, "printerHasNoCsts");
        }
        // uploading...
        else if (ch == '1') {
            setState(STATE_UPLOADING, "uploadingCst");
        }
        // password protected upload...
        else if (ch == '2') {
            setState(STATE_VERIFYING_PASSWORD, "uploadingCst");
            this.passwordRetries = 0;
        }
        else {
            finishWithError(ERROR_STATE, "invalidResponse");
        }
    }

    /** handle input from printer when uploading CST data. */
    private void handleDataReply(byte ch) {
        // watch for ACK...
        if (ch == 0x06) {
            byte[] bundleBytes = this.buffer.getBytes();
            if (bundleBytes.length > 0) {
                this.csts = PaaBase.getCstBundle(bundleBytes);
            }
            finishWithError(COMPLETE_STATE, "uploadingComplete");
        }
        else {
            switch (this.decoder.encodeByte(ch)) {
            case -1:
                finishWithError(ERROR_STATE, "uploadError");
                break;
            // collect the decoded data...
            case 2:
                this.buffer.append(decoder.getBuffer());
                break;
            default:
                break;
            }
        }
    }

    public PrinterSession getPrinter() {
        return (this.printer);
    }

    /**
     * run the upload task in a thread.
     */
    public void run() {
        setState(STATE_INITIALIZING, "Initializing Upload");

        // check that the printer is set
        if (this.printer == null) {
            setState(ERROR_STATE, "noPrinterSpecified");
            setState(ENDED_STATE, "UPLOAD_ENDED");
            return;
        }

        // connect...
        this.connection = new JobWaiter(this.printer);
        if (this.connection.waitForCompletion()) {
            startUpload();
        }
        else {
            finishWithError(ERROR_STATE, "couldNotConnect");
        }
    }

    /**
     * start CST upload from printer, if direct from port, upload locally.
     */
    public void startUpload() {
        // check the printer software revision
        if (this.printer.getQueueCount() <= 3) {
            finishWithError(TOO_OLD_STATE, "printerSoftwareTooOld");
        }
        else {
            this.csts.removeAllElements();
            // upload from file system
            if (this.localOnly) {
                if (printer.tryLock(this)) {
                    setState(STATE_UPLOADING, "uploadingCst");
                    byte[] fileBytes = null;

                    this.cstType = TYPE_NONE;
                    fileBytes = this.printer.downloadFile("CSTFILES.ALL", this);
                    if (fileBytes == null) {
                        fileBytes = this.printer.downloadFile("SMTFILES.ALL", this);
                        if (fileBytes != null) {
                            cstType = TYPE_SMT;
                        }
                    }
                    else {
                        this.cstType = TYPE_CST;
                    }

                    this.printer.setIdleTimeoutFor(this, 0);
                    if (fileBytes != null) {
                        this.csts = PaaBase.getCstBundle(fileBytes);
                        finishWithError(COMPLETE_STATE, "uploadingComplete");
                    }
                    else {
                        finishWithError(NO_CSTS_STATE, "printerHasNoCsts");
                    }
                }
                else {
                    finishWithError(ERROR_STATE, "couldNotConnect");
                }
            }
            // upload remotely...
            else {
                // start listening for response
                this.commandTask.start();
                setState(STATE_WAITING_RESPONSE, "waitForResponse");

                // check if printer software is password protected
                // if it is, then send extra character for password protection.
                if (this.printer.hasStatus("CSTPWD")) {
                    this.printer.sendStringRaw("\u0015UC", false);
                }
                else {
                    this.printer.sendStringRaw("\u0007U", false);
                }
            }
        }
    }

    /**
     * set state and notify any registered objects.
     */
    private void setState(int i, String msg) {
        this.state = i;
        notifyStatus(msg, "");
    }

    /**
     * helper to set state, with capability to specify a detailed message.
     */
    private void notifyStatus(String msg, String detail) {
        this.setChanged();
        super.notifyObservers(new UploadEvent(this.state, resources.getLabel("upload") + " CST - " + resources.getMessage(msg) + detail));
    }

    /**
     * cleanup when error occurs.
     */
    private void finishWithError(int i, String msg) {
        setState(i, msg);
        this.commandTask.cancel();
        this.connection.detach();
        setState(ENDED_STATE, "UPLOAD_ENDED");
    }

    /**
     * event describing what happend with upload.
     */
    public class UploadEvent {
        private int state = STATE_IDLE;
        private String message = "CST uploading is dormant.";

        private UploadEvent(int state, String message) {
            this.state = state;
            this.message = message;
        }

        public int getState() {
            return (this.state);
        }

        public String getMessage() {
            return (this.message);
        }
    }

    public int getCstType() {
        return cstType;
    }

    public boolean isSmtFile() {
        return (cstType == TYPE_SMT);
    }
}
