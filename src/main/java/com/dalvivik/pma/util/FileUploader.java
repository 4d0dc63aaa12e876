/*
 * Fetches files from a printer connection and reports progress to Observers as message strings.
 * openFile and upload each try the connection's lock first and release it before returning. upload
 * checks features, sends an upload command, then polls the transfer through a state machine: a
 * four-digit file count, then for each file a 12-byte name and hex offset and size, followed by
 * either encoded data or, in extended mode, a hex checksum. cancel, called from another thread,
 * stops the polling loop, and getFileListBytes yields data only once finished is set.
 */
package com.dalvivik.pma.util;

import com.dalvivik.pma.pdb.DownloadObserver;
import com.dalvivik.pma.pdb.PrinterCommConstants;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.products.ProductFrame;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Observable;

import javax.swing.JLabel;

public class FileUploader extends Observable implements PrinterCommConstants
{
	/**
	 * Shares ProductFrame's message bundle for all progress text.
	 */
	private static MessageBundle messages = ProductFrame.resources;
	
	final int STATE_IDLE = 0;
	final int STATE_RUNNING = 1;
	final int STATE_DONE = 2;
	final int STATE_FAILED = 3;
	final int STATE_ABORTED = 4;
	final int STATE_TIMEOUT = 5;
	
	/**
	 * Volatile so that a cancel call from another thread is seen by the polling loop in upload.
	 */
	volatile boolean interrupted = false;
	private boolean finished = false;
	private boolean failed = false;
	private String uploadCommand = "\u0015UA000";
	private BundleEntry[] files = null;
	
	// processing flash file lists
	public boolean isFinished()
	{
		return finished;
	}
	
	public BundleEntry[] getFiles()
	{
		return files;
	}
	
	public byte[] getFileListBytes()
	{
		byte[] result = null;
		// Only a finished upload with at least one entry yields bytes, written as type then
		// attributes for each entry; otherwise null is returned.
		if (finished && files != null && files.length > 0)
		{
			try
			{
				ByteArrayOutputStream outBuf = new ByteArrayOutputStream();
				for (int idx = 0; idx < files.length; idx++)
				{
					outBuf.write(files[idx].getType());
					outBuf.write(files[idx].getAttributes());
				}
				return outBuf.toByteArray();
			}
			catch (IOException ex)
			{
			}
		}
		return result;
	}
	
	private void notifyProgress(String message)
	{
		setChanged();
		notifyObservers(message);
	}
	
	/**
	 * Retrieve a printer file by name from a printer
	 */
	public BundleEntry openFile(PrinterConnection connection, String fileName)
	{
		BundleEntry result = null;
		
		if (!connection.tryLock(this))
		{
			notifyProgress(messages.getString("cannotAccess"));
			return result;
		}
		// The label acts as a progress sink: whenever its text changes, the new text is forwarded
		// to observers.
		JLabel label = new JLabel();
		label.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (evt.getPropertyName().equals("text"))
				{
					notifyProgress((String) evt.getNewValue());
				}
			}
		});
		
		result = connection.downloadFile(this, fileName, label);
		connection.unlock(this, 0);
		
		return result;
	}
	
	public void upload(PrinterConnection connection, boolean useExtendedProtocol)
	{
		
		if (!connection.tryLock(this))
		{
			notifyProgress(messages.getString("cannotAccess"));
			return;
		}
		DownloadObserver observer = new DownloadObserver(connection);
		
		String lastMessage;
		
		notifyProgress(messages.getMessage("connecting"));
		if (!observer.waitForResult())
		{
			notifyProgress(messages.getMessage("connectionFailed"));
			connection.unlock(this, 0);
			return;
		}
		// FFUPLD is required; extended mode additionally requires FFUPLD_EXT, while basic mode
		// does not.
		if ((connection.hasFeature("FFUPLD") && (connection.hasFeature("FFUPLD_EXT") || !useExtendedProtocol)))
		{
			
			String[] uploadingFile =
			{
					messages.getString("uploading"),
					messages.getString("file").toLowerCase() };
			int state = STATE_IDLE;
			int currentFile = 0;
			// Starts at four bytes for the count; state 3 reuses the eight-byte buffer from state
			// 2, and state 5 the one left by state 3.
			byte[] buf = new byte[4];
			int timeOut = connection.getProperties().getTimeOut();
			long lastActivity = System.currentTimeMillis();
			CaptureByteParser fileParser = new CaptureByteParser();
			
			connection.beginTransfer(this, "INITFILU");
			
			if (useExtendedProtocol)
				uploadCommand = "\u0015UH000";
			connection.sendBytesWith(uploadCommand.getBytes(), false, this);
			
			lastMessage = messages.getMessage("uploadingFiles");
			notifyProgress(lastMessage);
			while (!interrupted && !finished && !failed)
			{
				try
				{
					int len = connection.getTransferStatus(this, "INITFILU");
					if (len > 0)
					{
						lastActivity = System.currentTimeMillis();
						switch (state)
						{
						
							case STATE_IDLE:
								// Each fixed-length field waits until at least that many bytes are
								// pending, then reads exactly that many.
								if (len >= 4)
								{
									connection.readBytes(this, "INITFILU", buf);
									// The count arrives as ASCII digits, e.g. "0003" gives three
									// entries; non-digits throw and are caught below as a failure.
									int count = Integer.parseInt(new String(buf));
									if (count == 0)
									{
										lastMessage = messages.getMessage("noFilesFound");
										notifyProgress(lastMessage);
										finished = true;
									}
									else
									{
										files = new BundleEntry[count];
										state = STATE_RUNNING;
									}
								}
								break;
							case STATE_RUNNING:
								if (len >= 12)
								{
									files[currentFile] = new BundleEntry();
									buf = new byte[12];
									connection.readBytes(this, "INITFILU", buf);
									files[currentFile].setName(new String(buf));
									state = 2;
								}
								break;
							case 2:
								if (len >= 8)
								{
									buf = new byte[8];
									connection.readBytes(this, "INITFILU", buf);
									// Offsets and sizes are hex text; e.g. "00001A00" gives 6656.
									files[currentFile].setOffset(Long.parseLong(new String(buf), 16));
									state = 3;
								}
								break;
							case 3:
								if (len >= 8)
								{
									connection.readBytes(this, "INITFILU", buf);
									files[currentFile].setSize(Long.parseLong(new String(buf), 16));
									state = useExtendedProtocol ? 5 : 4;
								}
								break;
							case 4:
								// One byte is fed to the parser per pass; a result of 2 completes
								// the current file and moves on to the next name.
								int result = fileParser.decode((byte) connection.readByte(this, "INITFILU"));
								if (result == 2)
								{
									files[currentFile].setData(fileParser.getResult());
									currentFile++;
									if (currentFile >= files.length)
									{
										lastMessage = messages.getString("completed");
										notifyProgress(lastMessage);
										finished = true;
									}
									else
									{
										state = STATE_RUNNING;
									}
								}
								// Progress is reported every 512 bytes written and on completion;
								// after completion currentFile has already advanced, so e.g.
								// finishing the second of three files shows 2/3 with files[1]'s
								// name.
								if ((result == 1 && fileParser.getBytesWritten()
										% 512L == 0L) || result == 2)
								{
									lastMessage = uploadingFile[0] + " " + uploadingFile[1] + " "
											+ (result == 2 ? currentFile : currentFile + 1) + "/" + files.length
											+ " [" + files[result == 2 ? currentFile - 1 : currentFile].getName().trim() + "] "
											+ fileParser.getBytesWritten() + " / " + fileParser.getDecodedLength();
									notifyProgress(lastMessage);
								}
								break;
							case 5:
								if (len >= 8)
								{
									connection.readBytes(this, "INITFILU", buf);
									files[currentFile].setChecksum(Long.parseLong(new String(buf), 16));
									currentFile++;
									if (currentFile >= files.length)
									{
										finished = true;
										lastMessage = messages.getString("completed");
										notifyProgress(lastMessage);
									}
									else
									{
										state = STATE_RUNNING;
									}
								}
								break;
						}
						
					}
					else
					{
						Thread.sleep(50);
					}
					// timeOut is in seconds and is measured from the last poll that found pending
					// bytes.
					if (System.currentTimeMillis() - lastActivity > timeOut * 1000L)
					{
						failed = true;
						lastMessage = messages.getMessage("timeOut");
						notifyProgress(lastMessage);
					}
				}
				catch (Exception ex)
				{
					// Any exception, including a malformed number, ends the loop as a failure and
					// reports its text.
					failed = true;
					lastMessage = ex.toString();
					notifyProgress(lastMessage);
				}
			}
			// The transfer is ended, the observer detached and the lock released whichever way the
			// loop exits.
			connection.endTransfer(this, "INITFILU");
			observer.detach();
			connection.unlock(this, 0);
		}
		else
		{
			notifyProgress(messages.getMessage("flashFileUploadNotSupported"));
			observer.detach();
			connection.unlock(this, 0);
			return;
		}
	}
	
	/**
	 * Stops the running upload loop
	 */
	public void cancel()
	{
		// Only sets the flag; the loop stops at its next condition check, and files keeps whatever
		// entries were already read.
		interrupted = true;
		notifyProgress(messages.getMessage("interruptedByUser"));
	}
	
}
