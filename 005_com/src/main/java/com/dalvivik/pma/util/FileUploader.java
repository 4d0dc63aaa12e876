package com.dalvivik.pma.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Observable;

import javax.swing.JLabel;

import com.dalvivik.pma.printer.ConnectionWaiter;
import com.dalvivik.pma.printer.PrinterListener;
import com.dalvivik.pma.printer.PrinterMaintenance;

////////////////////////////////////////////////////////////////
//
//	Title			:	FileUploader
//	Description	:	Object that uploads flash files from 
//						a printer
//
////////////////////////////////////////////////////////////////

public class FileUploader extends Observable implements PrinterListener
{
	static MessageBundle resources = new MessageBundle('e', 
		"com.dalvivik.pma.resources.Maint");

	// "Upload File" states
	final int PHASE_0 = 0;	// Number of files
	final int PHASE_1 = 1;	// File name length (flash version >= 2)
	final int PHASE_2 = 2;	// File name
	final int PHASE_3 = 3;	// File signature
	final int PHASE_4 = 4;	// File offset
	final int PHASE_5 = 5;	// File data
	final int PHASE_6 = 6;	// File size
	final int PHASE_7 = 7;	// Compression code	

	// set true to request a cancel from outside thread
	volatile boolean cancelRequested = false;
	private boolean finished = false;			// indicates file read finished
	private boolean failed = false;				// indicates file read failed
	private String uploadCommand = "\u0015UA000";
	private FirmwareImage[] files = null;


	public boolean isFinished()
	{
		return(finished);
	}


	public FirmwareImage[] getFiles()
	{
		return(this.files);
	}


	public boolean hasFile(String name)
	{
		if (files != null && files.length > 0) {
			for(int i=0; i < files.length; i++) {
				if (files[i].getName().equals(name)) {
					return(true);
				}
			}
		}
		return(false);
	}


	public byte[] getAllData()
	{
		byte[] outData = null;
		if (finished && files != null && files.length > 0) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				for(int i=0; i < files.length; i++) {
					baos.write(files[i].buildHeader());
					baos.write(files[i].getData());
				}
				outData = baos.toByteArray();

			} catch (IOException e) {
			}
		}
		return(outData);
	}


	private void notifyStatus(String message)
	{
		this.setChanged();
		this.notifyObservers(message);
	}


	public FirmwareImage readFile(final PrinterMaintenance printer, 
		String filename)
	{
		FirmwareImage downLoadedFile = null;

		if (!printer.claimOwner(this)) {
			notifyStatus(resources.getString("cannotAccess"));

			return(downLoadedFile);
		}

		JLabel myLabel = new JLabel();
		myLabel.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent ev)
			{
				if(ev.getPropertyName().equals("text")) {
					notifyStatus((String)ev.getNewValue());
				}
			}
		});
		downLoadedFile = printer.findFile(this, filename, myLabel);
		printer.releaseOwner(this, 0);

		return (downLoadedFile);
	}


	public void uploadFiles(final PrinterMaintenance printer, 
		boolean unlisted, 
		boolean os)
	{
		String command = "INITFILU";
		int numFilesToRead = 0;
		int nameLength = 0;
		
		if(!printer.claimOwner(this)) {
			notifyStatus(resources.getString("cannotAccess"));
			return;
		}

		ConnectionWaiter conWaiter = new ConnectionWaiter(printer);
		notifyStatus(resources.getMessage("connecting"));
		if(!conWaiter.waitForConnection()) {
			notifyStatus(resources.getMessage("connectionFailed"));
			printer.releaseOwner(this, 0);
			return;
		}

		// Can only process this command if the printer supports it
		if(printer.hasFeature("FFUPLD") && (printer.hasFeature("FFUPLD_EXT") || !unlisted)) {
			
			String[] meg = {resources.getString("uploading"), 
								 resources.getString("file").toLowerCase()};

			int fw = printer.getFlashVersion();
			int phase = PHASE_0;
			int fileIdx = 0;
			byte[] buf = new byte[4];

			// determine how many times to loop waiting for response
			int loopTime = printer.getPrinter().getMaxPollCount();
			int idleLoops = 0;

			ByteDecoder cd = new ByteDecoder();

			// Prepare the printer for the impending data transfer ("INITFILU")
			printer.startTransfer(this, command);

			// Determine command to send to printer
			if (fw >=2) {
				if (unlisted) {
					uploadCommand = (os) ? "\u0015UH002" : "\u0015UH001";
				} else {
					uploadCommand = (os) ? "\u0015UA002" : "\u0015UA001";
				}
			} else {
				uploadCommand = (unlisted) ? "\u0015UH000" : "\u0015UA000";
			}

			// Now send it to the printer (without waiting)...
			printer.sendBytes(uploadCommand.getBytes(), false, this);

			// Prepare the GUI for data to come
			notifyStatus(resources.getMessage("uploadingFiles"));

			// Begin continuous polling routine
			while (!cancelRequested && !finished && !failed) {

				try {

					int count = printer.pollTransfer(this, command);

					if(count > 0) {
						idleLoops = 0;
						switch(phase) {

							case PHASE_0:
								// Wait for 4-byte string indicating how many files 
								// are present
								if(count >= 4) {

									// Read the raw (4) bytes
									printer.readInto(this, command, buf);

									// Parse them as a decimal number
									numFilesToRead = 
										Integer.parseInt(new String(buf));

									if (numFilesToRead == 0) {
										notifyStatus(resources.getMessage("noFilesFound"));
										finished = true;
										break;
									}

									// Allocate file descriptors used to upload the 
									// bytes arriving on the wire
									files = new FirmwareImage[numFilesToRead];

									// what to do depends on firmware version
									if (fw >= 2) {
										phase=PHASE_1;
									} else {
										phase=PHASE_2;
									}
								}
							break;

							case PHASE_1:
								// Wait for 2-byte string indicating length of filename
								if (count >= 2) {
									buf = new byte[2];
									printer.readInto(this, command, buf);
									nameLength = Integer.parseInt(new String(buf));
									phase = PHASE_2;
								}
							break;

							case PHASE_2:
								// Wait for next file name...
								if (fw >= 2) {
									if (count >= nameLength) {
										files[fileIdx] = new FirmwareImage();
										buf = new byte[nameLength];
										printer.readInto(this, command, buf);
										// Set the name for the current file
										files[fileIdx].setName(new String(buf));

										if (os) {
											phase = PHASE_7;
										} else {
											phase = PHASE_3;	
										}
									}
								} else {
									if (count >= 12) {	// fixed-length filename
										files[fileIdx] = new FirmwareImage();
										buf = new byte[12];
										printer.readInto(this, command, buf);
										// Set the name for the current file
										files[fileIdx].setName(new String(buf));
										phase=PHASE_3;
									}
								} 
							break;

							case PHASE_3:
								// Wait for file signature (hex, 8 bytes)
								if (count >= 8) {
									buf = new byte[8];
									printer.readInto(this, command, buf);
									// Set the signature for the current file
									files[fileIdx].setSignature(
										Long.parseLong(new String(buf), 16));
									phase = PHASE_4;

								}
							break;

							case PHASE_4:
								// Wait for file offset (hex, 8 bytes)
								if (count >= 8) {
									printer.readInto(this, command, buf);
									files[fileIdx].setOffset(
										Long.parseLong(new String(buf), 16));
									phase = unlisted ? PHASE_6 : PHASE_5;
								}
							break;

							case PHASE_5:
								// File data, decoded one byte at a time
								// (reached only if "unlisted" is false)
							{
								int status = cd.decode((byte)printer.readByteFrom(
									this, command));
								if (status == 2) {
									files[fileIdx].setData(cd.getBytes());
									if (++fileIdx >= files.length) {
										notifyStatus(resources.getString("completed"));
										finished = true;
									} else {
										if (fw >= 2) {
											phase = PHASE_1;
										} else {
											phase = PHASE_2;
										}
									}
								}
	
								if ((status == 1 
									&&	cd.getCount()%512L==0) 
									|| status == 2) {
	
									final String msg = meg[0] + " " 
										+ meg[1] + " " 
										+ (status == 2 
											? (fileIdx)
											: (fileIdx+1)) + "/" 
										+ files.length + " [" 
										+ files[(status == 2 
											? (fileIdx - 1)
											: fileIdx)].getName().trim() + "] " 
											+ cd.getCount() + " / " + cd.getTotal();
	
									notifyStatus(msg);
								}
							}
							break;

							case PHASE_6:
								// Used only if "unlisted" is true:
								// wait for file size in hex (8 bytes)
								if (count >= 8) {
									printer.readInto(this, command, buf);
									files[fileIdx].setSize(Long.parseLong(new String(buf), 16));
									if (++fileIdx >= files.length) {
										finished = true;
										notifyStatus(resources.getString("completed"));
										break;
									} else {
										if (fw >= 2) {
											phase = PHASE_1;
										} else {
											phase = PHASE_2;
										}
									}
								}
							break;

							case PHASE_7:
								// Used only for the 002 command (os true):
								// wait for compression code (hex, 8 bytes)
								if (count >= 8) {
									buf = new byte[8];
									printer.readInto(this, command, buf);
									files[fileIdx].setCompressionCode(
										Long.parseLong(new String(buf),16));
									phase = PHASE_3;
								}
							break;
						}
					} else {
						// Just wait a bit in the event that no more 
						// data is coming
						Thread.sleep(50L);
						idleLoops++;
					}

					if(idleLoops > loopTime) {
						// Expired!!
						failed = true;
						notifyStatus(resources.getMessage("timeOut"));
					}

				} catch(Exception sporadicUglyError) {
					failed = true;
					notifyStatus(sporadicUglyError.toString());
				}
			}

			printer.endTransfer(this, command);
			conWaiter.detach();
			printer.releaseOwner(this, 0);

		} else {
			notifyStatus(resources.getMessage("flashFileUploadNotSupported"));
			conWaiter.detach();
			printer.releaseOwner(this, 0);
			return;
		}
	}	// end uploadFiles


	public void cancel()
	{
		cancelRequested = true;
		notifyStatus(resources.getMessage("interruptedByUser"));
	}

}
