/*
 * Receives a set of flash files from a printer session and keeps them as FileDataBlock entries,
 * sending every progress and outcome message to Observers as a plain string. uploadFiles takes the
 * printer lock, sends the upload request and then polls the session buffer. A state machine reads
 * a four-digit decimal count, then for each entry a 12-byte name and two 8-character hex fields,
 * then either base64-encoded data or (extended mode) an 8-character hex length. serializeEntries
 * and getEntries are meant to be read after the transfer sets finished. cancel may be called from
 * another thread and stops the loop through a volatile flag.
 */
package com.dalvivik.pma.util;

import com.dalvivik.pma.pdb.PrinterCommConstants;
import com.dalvivik.pma.pdb.PrinterSession;
import com.dalvivik.pma.pdb.ResponseWaiter;
import com.dalvivik.pma.products.MainFrame;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Observable;

import javax.swing.JLabel;

public class FileUploader extends Observable implements PrinterCommConstants {
	private static ResourceUiFactory resources = MainFrame.resources;


	/* Internal state constants */
	final int phaseCount = 0;
	/**
	 * These must stay compile-time constants (final with literal values) because uploadFiles uses
	 * them as switch case labels; note that phaseSize reads the file id and phaseTime reads the
	 * checksum.
	 */
	final int phaseName = 1;
	final int phaseSize = 2;
	final int phaseTime = 3;
	final int phaseData = 4;
	final int phaseChecksum = 5;

	volatile boolean cancelled = false;
	private boolean finished = false;
	private boolean failed = false;
	/**
	 * Replaced by the extended command inside uploadFiles and never set back, so it stays that way
	 * for later calls on this instance.
	 */
	private String uploadCommand = "\u0015UA000";
	private FileDataBlock[] entries = null;

	public FileUploader() {}

	public boolean isFinished() {
		return finished;
	}

	public FileDataBlock[] getEntries() {
		return entries;
	}

    /**
     * Exact, case-sensitive match against the raw 12-byte names read from the printer, which are
     * stored untrimmed, so padding must match too.
     */
    public boolean containsEntry(String fileName)
    {
        // determine if file is already in array
        if (null != entries  && entries.length > 0) {
            for(int x=0; x<entries.length; x++) {
                if(entries[x].getName().equals(fileName)) return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns null until an upload has finished with at least one entry, and also if writing
     * fails; each entry contributes its encoded header followed by its data when it has any.
     */
    public byte[] serializeEntries() {
        byte[] data = null;
        if (finished && entries != null && entries.length > 0) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int x = 0; x < entries.length; x++) {
                    out.write(entries[x].encodeHeader());
                    byte[] entryData = entries[x].getData();
                    if (entryData != null) out.write(entryData);
                }
                data = out.toByteArray();
            } catch (IOException exp) {}
        }
        return data;
    }

	/**
	 * Observable drops notifyObservers unless setChanged was called first.
	 */
	private void notifyStatus(String message) {
		setChanged();
		notifyObservers(message);
	}

	public FileDataBlock sendCommand(PrinterSession printer, String command) {
		FileDataBlock response = null;
		if(!printer.acquireLock(this)) {
            notifyStatus(resources.getText("cannotAccess"));
			return response;
		}
		JLabel statusLabel = new JLabel();
		// The session reports progress by setting the label's text, so this listener turns each
		// text change into an observer message.
		statusLabel.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if(event.getPropertyName().equals("text"))
					notifyStatus((String)event.getNewValue());
			}
		});
		response = printer.uploadFile(this, command, statusLabel);
		printer.releaseLock(this, 0);
		return response;
	}

    /**
     * This method initiates the reception of flash files from the printer.
     * @param	  printer   The printer that will upload the files.
     * @param	extended  true to use the extended upload command, which reports a
     *                    length for each file instead of its data.
     */
    public void uploadFiles(PrinterSession printer, boolean extended) {
		if(!printer.acquireLock(this)) {
			notifyStatus(resources.getText("cannotAccess"));
			return;
		}
		ResponseWaiter waiter = new ResponseWaiter(printer);
		notifyStatus(resources.getMessage("connecting"));
		boolean ok = waiter.waitForResult();
        if(!ok) {
            notifyStatus(resources.getMessage("connectionFailed"));
            printer.releaseLock(this, 0);
            return;
        }
		String desc[] = new String[] {
			resources.getText("uploading"),
			resources.getText("file").toLowerCase()};
		int phase = phaseCount;
		int index = 0; // Entry index.
		// Sized for the 4-digit count; later phases swap in 12- and 8-byte arrays, and the
		// checksum and length phases reuse the 8-byte one.
		byte[] buffer = new byte[4];
		int timeOut = printer.getProperties().getTimeOut();
		long lastActivity = System.currentTimeMillis();
		Base64DecodingStream base64 = new Base64DecodingStream();
		// Needs FFUPLD in every case and FFUPLD_EXT as well when extended: with only FFUPLD, a
		// plain upload proceeds but an extended one is refused.
		if( !(printer.hasOption("FFUPLD") && (printer.hasOption("FFUPLD_EXT") || !extended)) ) {
		    notifyStatus(resources.getMessage("flashFileUploadNotSupported"));
		    waiter.detach();
            printer.releaseLock(this, 0);
		    return;
		}
        // clear the pma upload buffer
        printer.clearUploadBuffer(this, "INITFILU");
        if (extended) uploadCommand = "\u0015UH000";
        //write the request to upload the files
		printer.sendData(uploadCommand.getBytes(), false, this);
		notifyStatus(resources.getMessage("uploadingFiles"));
		while(!cancelled && !finished && !failed) {
			try {
				int available = printer.bytesAvailable(this,"INITFILU");
				if(available > 0) {
					lastActivity = System.currentTimeMillis();
					switch(phase){
					case phaseCount:
						// Waits until all four ASCII digits are buffered; for example "0003" gives
						// three entries, and a non-numeric count throws and ends the loop as
						// failed.
						if(available >= 4) {
                            //read the file count
							printer.readBuffer(this,"INITFILU", buffer);
							String countStr = new String(buffer); //Parse for int.
							int count = Integer.parseInt(countStr);
							// With no files, finished is set while entries stays null.
							if(count == 0) {
								notifyStatus(resources.getMessage("noFilesFound"));
								finished = true;
								break;
							}
							entries = new FileDataBlock[count];
							phase = phaseName;
						}
						break;
					case phaseName:
						if(available >= 12) {
							entries[index] = new FileDataBlock();
							buffer = new byte[12];
                            //read the entry name
							printer.readBuffer(this,"INITFILU", buffer);
							String name = new String(buffer);
							entries[index].setName(name);
							phase = phaseSize;
						}
						break;
					case phaseSize:
						if(available >= 8) {
							buffer = new byte[8];
                            //read the file id
							printer.readBuffer(this,"INITFILU", buffer);
							String fileId = new String(buffer);
							// Parsed as hex, so "0000001A" gives 26.
							entries[index].setFileId(Long.parseLong(fileId, 16));
                            phase = phaseTime;
						}
						break;
					case phaseTime:
						if(available >= 8) {
                            //read the checksum
							printer.readBuffer(this,"INITFILU", buffer);
							String time = new String(buffer);
							entries[index].setChecksum(Long.parseLong(time, 16));
							phase = (extended) ? phaseChecksum : phaseData;
						}
						break;
					case phaseData:
                        //read the data for this entry
						int encodedByte = printer.readByte(this,"INITFILU");
						int state = base64.decode((byte)encodedByte);
						if(state == Base64DecodingStream.stateDone) {
							entries[index].setData(base64.getOutput());
							if(++index >= entries.length) {
								notifyStatus(resources.getText("completed"));
								finished = true;
							} else {
								phase = phaseName;
							}
						}
						// && binds tighter than ||, so this fires every 512 decoded bytes or when
						// an entry completes; by then index has been incremented, so index names
						// the finished entry in 1-based form and index-1 selects it (two entries:
						// "1/2" after the first).
						if(state == Base64DecodingStream.stateBody &&
							base64.getOutputPos() % 512 == 0 ||
							state == Base64DecodingStream.stateDone) {
							notifyStatus(desc[0] + " " + desc[1] + " " +
								(((state == Base64DecodingStream.stateDone)? index: index+1)) + // Update GUI every 512 bytes.
								"/" + entries.length + " [" + entries[(state == Base64DecodingStream.
								stateDone)? index-1: index].
								getName().trim() +
								"] " + base64.getOutputPos() + " / " + base64.getDecodedLength());
						}
						break;
					case phaseChecksum:
						if(available >= 8) {
                            //read the entry length
							printer.readBuffer(this,"INITFILU", buffer);
							String checksum = new String(buffer);
							entries[index].setLength(Long.parseLong(checksum, 16));
							if(++index >= entries.length) {
								finished = true;
								notifyStatus(resources.getText("completed"));
								break;
							} else {
								phase = phaseName;
							}
						}
						break;
					}
				} else Thread.sleep(50); // No data wait 50ms.
				// Fails once no data has come for longer than the printer's timeout setting.
				if(System.currentTimeMillis() - lastActivity > timeOut * 1000L) {
					failed = true;
					notifyStatus(resources.getMessage("timeOut"));
				}
			} catch(Exception exp) {
				failed = true;
				notifyStatus(exp.toString());
			}
		}
	// Runs after every loop exit: the buffer is closed before the waiter is detached and the lock
	// released.
	printer.closeUploadBuffer(this,"INITFILU");
    waiter.detach();
    printer.releaseLock(this, 0);
	}

	/**
	 * The loop sees the flag on its next pass, at most one 50 ms sleep later; the message is sent
	 * at once on the calling thread.
	 */
	public void cancel() {
		cancelled = true;
		notifyStatus(resources.getMessage("interruptedByUser"));
	}
}
