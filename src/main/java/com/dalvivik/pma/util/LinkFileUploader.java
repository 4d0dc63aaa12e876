package com.dalvivik.pma.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Observable;

import javax.swing.JLabel;

import com.dalvivik.pma.status.JobWaiter;
import com.dalvivik.pma.status.PrinterConstants;
import com.dalvivik.pma.status.PrinterSession;

public class LinkFileUploader extends Observable implements PrinterConstants {

	static MessageBundle resources = new MessageBundle( 'e' , "com.dalvivik.pma.resources.Maint");
        
	/**
	 * 0 = <b>STEP_COUNT</b> 4-digit decimal file count,  <p>
	 * 1 = <b>STEP_NAME</b> 12 bytes name,             <p>
	 * 2 = <b>STEP_ADDRESS</b> 8-bytes hex address,    <p>
	 * 3 = <b>STEP_TIMESTAMP</b> 8-bytes hex timestamp, <p>
	 * 4 = <b>STEP_DATA</b> Base64-encoded file data   <p>
	 * 5 = <b>STEP_SIZE</b> used only in extended mode instead of the data,
	 * an 8-bytes hex file size.           <p>
	 */
	final int STEP_COUNT = 0, STEP_NAME = 1, STEP_ADDRESS = 2,
        STEP_TIMESTAMP = 3, STEP_DATA = 4, STEP_SIZE = 5;

	/**
	 * Volatile, since cancel may be called from another thread while uploadFiles loops.
	 */
	volatile boolean cancelled = false;
    private boolean done = false;
	private boolean failed = false;
	/**
	 * The command selects the upload mode; extended mode replaces it with the other code before
	 * sending.
	 */
	private String command = "" +(char)0x15+ "UA000";

	/**
	 * Array of files encapsulating the contents read from the printer
	 */
	private FlashFileEntry[] files = null;
	
	/** Returns TRUE if the operation has finished successfully */
	public boolean isDone() {return done;}

    public FlashFileEntry[] getFiles() {return files;}

	public boolean hasFile(String name) {
		if ((files != null) && (files.length > 0)) {
			for( int i=0; i < files.length; i++) {
				if (files[i].getName().equals(name)) return true;
			}
		}
		return false;
	}

	/**
	 * Returns all flash files as one single byte array. Only valid when
	 * <i>isDone()</i> returns true
	 */
	public byte[] getContents() {
		byte[] result = null;
		// Files uploaded in extended mode have no data, and writing null data here would throw.
		if (done && (files != null) && (files.length > 0)) {
			try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			for( int i=0; i < files.length; i++ ) {
				os.write( files[i].getHeaderBytes() );
				os.write( files[i].getData() );
			}
			result = os.toByteArray();
			}
			catch( IOException ioe) {}
		}
		return result;
	}

	private void notifyStatus(String message) {
		setChanged();
		notifyObservers(message);
	}

	/** Asks the printer session for the named file, forwarding its progress
	 messages to the observers. */
	public FlashFileEntry downloadFile(PrinterSession printer, String name) {
		FlashFileEntry f = null;

		// try to get the lock
		if (!printer.tryLock(this)) {
			notifyStatus(resources.getString("cannotAccess"));
			return f;
		}

		// create a JLabel in order to track the progress of the file download
		JLabel label = new JLabel();
		// The session reports progress by setting the label's text; each change is forwarded to
		// the observers.
		label.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) {
				if (pe.getPropertyName().equals("text")) {
					notifyStatus((String)pe.getNewValue());
				}
			}
		} );

		f = printer.findFile(this,name,label);

		// reinitialize the idle timer
		printer.setIdleTimeoutFor(this, 0);

		return f;

	}

	/** Sends a request to the printer to obtain files from its flash memory and
	 * reads them, reporting progress to the observers. In extended mode the printer
	 * sends each file's size instead of its data. */
	public void uploadFiles(PrinterSession printer, boolean extended) {

		// try to get the lock
		if (!printer.tryLock(this)) {
			notifyStatus(resources.getString("cannotAccess"));
			return;
		}
		// wait for printer to be ready
		JobWaiter waiter = new JobWaiter(printer);
		notifyStatus(resources.getMessage("connecting"));
		if (!waiter.waitForCompletion()) {
			notifyStatus(resources.getMessage("connectionFailed"));
			printer.setIdleTimeoutFor(this, 0);
			return;
		}

        // Extended mode needs both capabilities; plain mode needs only FFUPLD.
        if ((!printer.hasStatus("FFUPLD")) || (!printer.hasStatus("FFUPLD_EXT") && extended)) {
            notifyStatus(resources.getMessage("flashFileUploadNotSupported"));
            waiter.detach();
            printer.setIdleTimeoutFor(this, 0);
            return;			
        }

		int state = STEP_COUNT, fileCount = 0;
		// Reused for the 4-byte count; STEP_NAME and STEP_ADDRESS replace it with larger arrays,
		// so STEP_TIMESTAMP and STEP_SIZE read into the 8-byte one.
		byte[] buffer = new byte[4];

		String[] words = {
				resources.getString("uploading"),
				resources.getString("file").toLowerCase()};

		int timeoutLimit = printer.getSessionInfo().getTimeOut();
		long lastActivity = System.currentTimeMillis();

		Base64OutputStream decoder = new Base64OutputStream();
		int z = 0; // bytes available

		printer.startTransfer(this, "INITFILU");
		if (extended) command = "" +(char)0x15+ "UH000";
		printer.sendBytesTo(command.getBytes(), false, this);
		notifyStatus(resources.getMessage("uploadingFiles"));

        // state machine reading the file list from the printer

        while (!done && !failed && !cancelled) {
            try {
                z = printer.pollTransfer(this, "INITFILU");
                // Each state waits until its whole fixed-size field has arrived before reading, so
                // a field is never read in pieces.
                if (z > 0) { // enter as many times as bytes are received				
                    lastActivity = System.currentTimeMillis();
                    switch (state) {

						case STEP_COUNT:
							if (z >= 4) {
								printer.readStreamBytes(this,"INITFILU",buffer);
								// The count is four ASCII decimal digits; anything else throws and
								// ends the loop as a failure.
								int count = Integer.parseInt( new String(buffer) );
								if (count == 0) {
									notifyStatus(resources.getMessage("noFilesFound"));
									done = true;
									break;
								}
								files = new FlashFileEntry[count];
								state = STEP_NAME;
							}
							break;
						case STEP_NAME:
							if (z >= 12) {
								files[fileCount] = new FlashFileEntry();
								buffer = new byte[12];
								printer.readStreamBytes(this, "INITFILU", buffer);
								files[fileCount].setName( new String(buffer) );
								state = STEP_ADDRESS;
							}
							break;
						case STEP_ADDRESS:
							if (z >= 8) {
								buffer = new byte[8];
								printer.readStreamBytes(this, "INITFILU", buffer);
								files[fileCount].setAddress( Long.parseLong(new String(buffer),16) );
								state = STEP_TIMESTAMP;
							}
							break;
						case STEP_TIMESTAMP:
							if (z >= 8) {
								printer.readStreamBytes(this, "INITFILU", buffer);
								files[fileCount].setTimestamp( Long.parseLong(new String(buffer),16) );
								state = extended ? STEP_SIZE : STEP_DATA;
							}
							break;
                        case STEP_DATA:
                        	// Data is read one byte at a time through the decoder, which finds the
                        	// end of each file from its own length header.
                        	z = printer.readStreamByte(this, "INITFILU");
                            int res = decoder.encodeByte((byte)z);
                            if (res == Base64OutputStream.STATE_DONE) {
                                files[fileCount].setData( decoder.getBuffer() );
                                fileCount++;
								if (fileCount >= files.length) {
									notifyStatus(resources.getString("completed"));
									done = true;
								}
								else state = STEP_NAME;
                            }
							// control: byte count between notifications
                            if (((res == Base64OutputStream.STATE_READING) && (decoder.getOutputCount() % 512 == 0)
                                    || (res == Base64OutputStream.STATE_DONE))) {
								notifyStatus( new StringBuffer()
									.append(words[0]).append(" ").append(words[1]).append(" ")
									.append((res == Base64OutputStream.STATE_DONE) ? fileCount : fileCount+1)
									.append("/").append(files.length)
									.append(" [").append(files[(res == Base64OutputStream.STATE_DONE) ? fileCount-1 : fileCount].getName().trim())
									.append("] ").append(decoder.getOutputCount())
									.append(" / ").append(decoder.getTotalLength()).toString());
                            }
                            break;
						case STEP_SIZE:
							if (z >= 8) {
								printer.readStreamBytes(this, "INITFILU", buffer);
								files[fileCount].setSize(Long.parseLong(new String(buffer),16));
								fileCount++;
								if (fileCount >= files.length) {
									done = true;
									notifyStatus(resources.getString("completed"));
								}
								else { state = STEP_NAME; };
							}
							break;
                    }
                }
                else Thread.sleep(50);
                // timeout break
                if (System.currentTimeMillis() - lastActivity > timeoutLimit * 1000L) {
                    failed = true;
                    notifyStatus(resources.getMessage("timeOut"));
                }
			} catch (Exception e) {
				failed = true;
				notifyStatus(e.toString());
			}
		}    // /while

		// Runs after done, failed or cancelled, ending the transfer and releasing the waiter.
		printer.finishTransfer(this, "INITFILU");
		waiter.detach();
		printer.setIdleTimeoutFor(this, 0);
	} // /uploadFiles

	/**
	 * Attempts to produce a stop in the upload/download process in the next
	 * iteration of the thread and returns immediately.
	 */
	public void cancel() {
		// Only sets the flag; the loop notices it on its next pass.
		cancelled = true;
		notifyStatus(resources.getMessage("interruptedByUser"));
	}
}
