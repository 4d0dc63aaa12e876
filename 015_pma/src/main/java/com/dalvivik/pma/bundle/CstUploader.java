/*
 * Retrieves a printer's CST bundle and reports progress to Observers as UploadMessage objects. run
 * connects through a ResponseWaiter and calls startUpload. In bulk mode startUpload pulls
 * CSTFILES.ALL synchronously with a FileUploader; otherwise it starts a ReadThread and sends an
 * upload command. Replies then arrive in onData, which passes each byte to the handler for the
 * current state: the first reply byte, an optional password prompt and check, then frameParser
 * decoding into cstBuffer until byte 0x06. Apart from the missing-printer case in run, each
 * outcome set here goes through finishUpload, which stores the result, stops the reader, detaches
 * the connection and reports UPLOAD_ENDED.
 */
package com.dalvivik.pma.bundle;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JFrame;

import com.dalvivik.pma.ctrlport.ReadThread;
import com.dalvivik.pma.pdb.PrinterCommConstants;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.pdb.ResponseWaiter;
import com.dalvivik.pma.util.Base64DecodingStream;
import com.dalvivik.pma.util.ByteCollector;
import com.dalvivik.pma.util.FileDataBlock;
import com.dalvivik.pma.util.FileUploader;
import com.dalvivik.pma.util.LocalizedStrings;

public class CstUploader extends Observable implements com.dalvivik.pma.ctrlport.ResponseHandler,
    Runnable
{

    /**
     * Codes 0 to 5 are in-progress states, and onData routes bytes only for codes 1 to 4;
     * waitUntilDone keeps waiting while the state is below 100.
     */
    public static final int IDLE               = 0;
    public static final int WAITING_FOR_RESPONSE = 1;
    public static final int RECEIVING_CST      = 2;
    public static final int PASSWORD_PROMPT    = 3;
    public static final int VERIFYING_PASSWORD = 4;
    public static final int INITIALIZING       = 5;

    /**
     * Outcome codes start at 100. finishUpload stores one of them and then UPLOAD_ENDED, so
     * observers see the specific result followed by 199.
     */
    public static final int PROGRESS_FAILED              = 100;
    public static final int PROGRESS_COMPLETE            = 100;
    public static final int PRINTER_HAS_NO_CSTS          = 101;
    public static final int UPLOAD_COMPLETE              = 102;
    public static final int UPLOAD_CANCELED              = 103;
    public static final int PRINTER_SOFTWARE_TOO_OLD     = 104;
    public static final int PROGRESS_RESERVED            = 105;
    public static final int UPLOAD_ENDED                 = 199;
    private static final LocalizedStrings messages             = new LocalizedStrings('e',
            "com.dalvivik.pma.resources.CstManager");

    private int        currentState     = IDLE;
    private int        bytesReceived    = 0;
    private int        passwordAttempts = 0;
    /**
     * When true, startUpload fetches everything through FileUploader and the byte-driven handlers
     * behind onData are not used.
     */
    private boolean    bulkUpload       = false;
    private Base64DecodingStream frameParser    = new Base64DecodingStream();
    private ByteCollector        cstBuffer      = new ByteCollector();
    private ResponseWaiter       printerConnection = null;
    private JFrame               parentFrame    = null;     //for dialogs
    private com.dalvivik.pma.pdb.PrinterConnection printer     = null;
    private Vector<CstBundleTable>      csts = new Vector<CstBundleTable>();
    /**
     * Created with this object as handler for the STREAM_CST_FILE stream, so that stream's data
     * arrives in onData; it is started only on the non-bulk path.
     */
    private ReadThread                           cstStream      = new ReadThread(this, PrinterCommConstants.STREAM_CST_FILE);

    public CstUploader( JFrame parentFrame, PrinterConnection printer ) {

        this.parentFrame = parentFrame;
        this.printer = printer;
    }

    public CstUploader( JFrame parentFrame, PrinterConnection printer, boolean bulkUpload ) {

        this.parentFrame = parentFrame;
        this.printer = printer;
        this.bulkUpload = bulkUpload;
    }

    public boolean isBulkUpload() { 
        return bulkUpload; 
    }

    /**
     * Bulk uploads always yield an empty vector here. Otherwise a new vector holding the current
     * entries is returned, so a caller changing it does not alter csts.
     */
    public Vector getCsts(){
	if (bulkUpload)  //bulk, no summary
	    return new Vector();
        return new Vector(csts);
    }

    /**
     * Names come back in the same order as the entries in csts. The array is empty until a bundle
     * has been read, or when the printer had none.
     */
    public String[] getCstNames() {
        String[] names = new String[csts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = (csts.elementAt(i)).getName();
        }
        return names;
    }

    public int getCurrentState() {
        return currentState;
    }

    /**
     * Polls every 50 ms and returns as soon as any code of 100 or more is stored. That happens at
     * the first step of finishUpload, before UPLOAD_ENDED is set. An interrupt or other exception
     * ends the wait silently.
     */
    public void waitUntilDone() {
        try {
            while (currentState < PROGRESS_FAILED) {
                Thread.currentThread().sleep(50);
            }
        } catch( Exception ex ) {
        }
    }

    public void onFinished( String contents ) {
    }

    /**
     * bytesReceived adds up across all calls and is reported before the bytes are handled. Each
     * byte is dispatched by the state in force when it is reached, so a byte that changes the
     * state sends the rest of the same array to the new handler. For example, '1' followed by data
     * in one call puts the following bytes into handleDataStream. Bytes arriving in IDLE,
     * INITIALIZING or a final state are dropped.
     */
    public void onData( String contents, byte[] data ) {

        bytesReceived = bytesReceived + data.length;
        notifyStatus( "bytesReceived", " => " + bytesReceived );


        for( int i = 0; i < data.length; i++ ) {

            switch( currentState ) {
                case WAITING_FOR_RESPONSE:
                    handleCstListReply( data[ i ] );
                    break;

                case PASSWORD_PROMPT:
                    promptPassword( data[ i ] );
                    break;

                case VERIFYING_PASSWORD:
                    handlePasswordReply( data[ i ] );
                    break;

                case RECEIVING_CST:
                    handleDataStream( data[ i ] );
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * '0' is a rejected password. With attempts starting at 0, the first and second rejections
     * raise the count to 1 and 2 and prompt again, and the third fails the upload. '1' moves on to
     * receiving data; any other byte fails.
     */
    private void handlePasswordReply( byte reply ) {

        if( reply == (byte)'0' ) {

            if( passwordAttempts == 2 ) {
                finishUpload( PROGRESS_FAILED, "passwordProtectionError" );
            } else {
                passwordAttempts++;
                setStateAndLog( PASSWORD_PROMPT, "passwordProtectionRetry" );
            }
        } else if( reply == '1' ) {
            setStateAndLog( RECEIVING_CST, "uploadingCst" );
        } else {
            finishUpload( PROGRESS_FAILED, "invalidResponse" );
        }
    }

    /**
     * Runs when the byte following a password request arrives; the byte's value is not used, and
     * the title depends on whether this is the first try. If the dialog reports valid, the
     * password is sent after the 0x15 "UP" prefix, and the next byte is read as the verification
     * reply. Otherwise the upload ends as canceled.
     */
    private void promptPassword( byte reply ) {

        String title = ( passwordAttempts == 0 ) ?
        		messages.getString( "passwordProtectedCst" ) :
        		messages.getString( "passwordProtectionRetry" );

        com.dalvivik.pma.window.PasswordDialog2 pwdDialog = new com.dalvivik.pma.window.PasswordDialog2(parentFrame, title);
        pwdDialog.setVisible(true);
        if(pwdDialog.isValid()) {
            String password = pwdDialog.readPassword(true, 12);
            printer.sendCommand( ((char)0x15) + "UP" + password, false );
            setStateAndLog( VERIFYING_PASSWORD, "verifyingPassword" );
        } else {
            finishUpload( UPLOAD_CANCELED, "uploadingCanceled" );
        }
    }

    /**
     * Handles the first reply to the upload command. '0' means no CSTs and '1' means data follows.
     * '2' asks for a password and resets the attempt count, allowing three tries.
     */
    private void handleCstListReply( byte reply ) {
        if( reply == '0' ) {
            finishUpload( PRINTER_HAS_NO_CSTS, "printerHasNoCsts" );
        } else if( reply == '1' ) {
            setStateAndLog( RECEIVING_CST, "uploadingCst" );
        } else if( reply == '2' ) {
            setStateAndLog( PASSWORD_PROMPT, "uploadingCst" );
            passwordAttempts = 0;
        } else {
            finishUpload( PROGRESS_FAILED, "invalidResponse" );
        }
    }

    /**
     * Byte 0x06 ends the stream: collected bytes are parsed into csts, and the upload completes
     * even when nothing was collected, leaving csts as cleared in startUpload. Other bytes go to
     * frameParser. A result of -1 fails the upload, 2 appends its current output to cstBuffer, and
     * any other result keeps accumulating.
     */
    private void handleDataStream( byte reply ) {

        if( reply == (byte)0x06 ) {

            byte[] contents = cstBuffer.getBytes();
            if( contents.length > 0 ) {
                csts = PaaBase.readCstBundle( contents );
            }
            finishUpload( UPLOAD_COMPLETE, "uploadingComplete" );
        } else {

            int state = frameParser.decode( reply );
            switch( state ) {
                case -1:
                    finishUpload( PROGRESS_FAILED, "uploadError" );
                    break;

                case 2:
                    cstBuffer.append( frameParser.getOutput() );
                    break;

                default:
                    break;
            }
        }
    }

    public PrinterConnection getSession() {
        return printer;
    }

    public void run() {

        setStateAndLog( INITIALIZING, "Initializing Upload" );

        // finishUpload is not used here because printerConnection has not been created yet, and
        // finishUpload detaches it.
        if( printer == null ) {
            setStateAndLog( PROGRESS_FAILED, "noPrinterSpecified" );
            setStateAndLog( UPLOAD_ENDED, "UPLOAD_ENDED" );
            return;
        }

        printerConnection = new ResponseWaiter( printer );

        // A false result from waitForResult ends the upload as couldNotConnect.
        if( printerConnection.waitForResult() ) {
            startUpload();
        } else {
            finishUpload( PROGRESS_FAILED, "couldNotConnect" );
        }
    }

    /**
     * Needs run to have set printerConnection first, since every outcome here goes through
     * finishUpload.
     */
    public void startUpload() {

        // A count of 3 or fewer available bytes is treated as printer software too old, and
        // nothing is sent.
        if( printer.getBytesAvailable() <= 3 ) {
            finishUpload( PRINTER_SOFTWARE_TOO_OLD, "printerSoftwareTooOld" );
        } else {

            // Clears entries from any earlier run, so a failed or empty upload does not report
            // stale names.
            csts.removeAllElements();

            if( bulkUpload ) {	

                setStateAndLog( RECEIVING_CST, "uploadingCst" );

                // The observer relays FileUploader progress as uploadingCst notifications with the
                // received object's text appended.
                FileUploader uploader = new FileUploader();
                uploader.addObserver(new Observer() {
                        public void update(java.util.Observable observable, Object obj) {
                            notifyStatus( "uploadingCst", " - " + obj );
                        }
                });

                FileDataBlock buffer = uploader.sendCommand( printer, "CSTFILES.ALL" );
                uploader.uploadFiles( printer, true );

                // The bundle is parsed only if the uploader recorded the CSTFILES.ALL entry;
                // otherwise the printer is taken to have no CSTs.
                if( uploader.containsEntry( "CSTFILES.ALL" ) ) {
                    csts = PaaBase.readCstBundle( buffer.getData() );
                    finishUpload( UPLOAD_COMPLETE, "uploadingComplete" );
                } else {
                    finishUpload( PRINTER_HAS_NO_CSTS, "printerHasNoCsts" );
                }
                return;
            } 

            // The reader is started and WAITING_FOR_RESPONSE set before the command goes out, so
            // the first reply byte reaches handleCstListReply.
            cstStream.start();

            setStateAndLog( WAITING_FOR_RESPONSE, "waitForResponse" );

            // Printers with the CSTPWD option get the 0x15 "UC" command; all others get 0x07 "U".
            if( printer.hasOption( "CSTPWD" ) ) {
                printer.sendCommand( ((char)0x15) + "UC", false );
            } else {
                printer.sendCommand( ((char)0x07) + "U", false );
            }
        }
    }

    private void setStateAndLog( int state, String status ) {

        currentState = state;
        notifyStatus( status, "" );
    }

    /**
     * setChanged is required because Observable.notifyObservers does nothing unless the changed
     * flag is set. Each message carries currentState and a text made of the localized upload word,
     * " CST - ", the localized text for prefix, then suffix.
     */
    private void notifyStatus( String prefix, String suffix ) {
        setChanged();
        super.notifyObservers(
            new UploadMessage( currentState, messages.getMessage( "upload" ) + " CST - " +
                                    messages.getString( prefix ) + suffix ) );
    }

    /**
     * The outcome is stored and reported first, so waitUntilDone and observers see it. Then the
     * reader is asked to stop and the connection is detached, and UPLOAD_ENDED is reported last.
     */
    private void finishUpload( int state, String status ) {
        setStateAndLog( state, status );
        cstStream.requestStop();
        printerConnection.detach();
        setStateAndLog( UPLOAD_ENDED, "UPLOAD_ENDED" );
    }

    /**
     * A state and text pair handed to observers. The private constructor means only CstUploader
     * creates them, and the field defaults are always overwritten.
     */
    public class UploadMessage {
        private int state = IDLE;
        private String text = "CST uploading is dormant.";
        private UploadMessage( int state, String text ) {
            this.state = state;
            this.text = text;
        }
        public int getState() {
            return state;
        }
        public String getText() {
            return text;
        }
    }
}
