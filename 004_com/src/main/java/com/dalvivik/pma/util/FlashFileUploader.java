/*
 * Fetches the list of flash files stored in a printer's firmware image, either with their full
 * data or as name, code, address and size only, and reports progress to Observers as status
 * strings. uploadFiles claims the session, waits for the connection, and sends an upload command
 * chosen from the firmware version and the two flags. It then runs a polling state machine over
 * the session's "INITFILU" transfer, filling the files array one record at a time until done,
 * cancelled, timed out or failed. Other threads can read the results through isDone, getFiles and
 * getPackedBytes, and can stop the loop with cancel.
 */
package com.dalvivik.pma.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Observable;

import javax.swing.JLabel;

import com.dalvivik.pma.event.PrinterConstants;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.event.PrinterWaiter;

/**
 * Downloads and uploads all the flash file images in a firmware image.
 */
public class FlashFileUploader extends Observable implements PrinterConstants
{

	/**
	 * Status and label text is shared by every instance through this one static resource factory.
	 */
	static ResourceUiFactory    resources = new ResourceUiFactory('e', "com.dalvivik.pma.resources.Maint");

	/**
	 * Parser states for one reply. STEP_FLAG has the highest number, but in the stream it comes
	 * between the name and the code.
	 */
	final int STEP_FILE_COUNT = 0;
	final int STEP_NAME_LENGTH = 1;
	final int STEP_NAME = 2;
	final int STEP_CODE = 3;
	final int STEP_ADDRESS = 4;
	final int STEP_DATA = 5;
	final int STEP_SIZE = 6;
	final int STEP_FLAG = 7;

	/**
	 * Volatile because cancel() sets it from another thread while uploadFiles polls it at the top
	 * of each loop pass.
	 */
	volatile boolean cancelRequested = false;

	/**
	 * Neither done nor timedOut is cleared anywhere in this class, so once either is set, a later
	 * uploadFiles call on the same instance skips the collecting loop.
	 */
	private boolean done = false;
	private boolean timedOut = false;
	/**
	 * This is only the initial value, because uploadFiles always overwrites it before sending.
	 */
	private String commandCode = "\025UA000";
	private FlashImage files[] = null;

	//=========================================================================

	/** Constructor */
	public FlashFileUploader()
	{
	}

	//=========================================================================

	public boolean isDone()
	{
		return done;
	}

	public FlashImage[] getFiles()
	{
		return files;
	}

	public boolean hasFile(String name)
	{
		// Names are compared exactly with equals and are not trimmed, although the progress
		// message trims them.
		if (files != null && files.length > 0)
		{
			for (int i = 0; i < files.length; i++)
				if (files[i].getName().equals(name))
					return true;
		}
		return false;
	}

	//=========================================================================

	/**
	 * Quick 'n dirty method to get all the file data packed into one byte
	 * array.
	 */
	public byte[] getPackedBytes()
	{
		byte out[] = null;
		// Returns null until a full download finishes. It also returns null when the printer
		// reported zero files, since files stays null then, and when the stream write fails.
		if (done && files != null && files.length > 0)
		{
			try
			{
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				for (int i = 0; i < files.length; i++)
				{
					// Each file adds its built header followed by its data, in array order.
					data.write(files[i].getHeader());
					data.write(files[i].getData());
				}
				out = data.toByteArray();
			}
			catch (IOException exception)
			{
			}
		}
		return out;
	}

	private void notifyStatus(final String text)
	{
		this.setChanged();
		this.notifyObservers(text);
	}

	public FlashImage readFile(PrinterSession session, String filename)
	{
		FlashImage image = null;
		if (!session.tryClaimOwner(this))
		{
			notifyStatus(resources.getLabel("cannotAccess"));
			return null;
		}

		// The label only acts as a sink for text. The session sets its text while downloading, and
		// the listener relays each change to Observers as a status string.
		JLabel label = new JLabel();
		label.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				if (e.getPropertyName().equals("text"))
					notifyStatus((String) e.getNewValue());
			}
		});
		image = session.downloadFile(this, filename, label);
		// Sets the countdown to zero once the download call returns; every exit of uploadFiles
		// after a successful claim does the same.
		session.setCountdown(this, 0);

		return image;
	}

	public void uploadFiles(PrinterSession session, boolean forceEnterUpload,
			boolean requestForce)
	{
		if (!session.tryClaimOwner(this))
		{
			notifyStatus(resources.getLabel("cannotAccess"));
			return;
		}

		PrinterWaiter waiter = new PrinterWaiter(session);
		notifyStatus(resources.getMessage("connecting"));
		if (!waiter.waitForCompletion())
		{
			notifyStatus(resources.getMessage("connectionFailed"));
			session.setCountdown(this, 0);
		}
		else
		{
			// FFUPLD must be present. When forceEnterUpload is set, FFUPLD_EXT is also required.
			if (session.hasStatus("FFUPLD")
					&& (session.hasStatus("FFUPLD_EXT") || !forceEnterUpload))
			{
				String template[] =
				{ resources.getLabel("uploading"),
						resources.getLabel("file").toLowerCase() };

				int fwVersion = session.getFirmwareVersion();

				int currentStep = STEP_FILE_COUNT;
				int index = 0;
				// Sized for the 4-digit file count. Later steps replace it with a buffer of each
				// field's width.
				byte temp[] = new byte[4];
				int nameLength = 0;
				// Seconds without any incoming byte before the loop gives up. For example, 30
				// allows 30000 ms of silence.
				int timeOut = session.getPrinterInfo().getTimeOut();
				long lastActivity = System.currentTimeMillis();

				// Open up a buffer for slurrrrrping
				ByteAccumulator accum1 = new ByteAccumulator();

				// Opens the transfer that every read in the loop names and that finishTransfer
				// closes after the loop.
				session.startTransfer(this, "INITFILU");

				// Generate the correct command
				if (fwVersion >= 2)
				{
					if (forceEnterUpload)
					{
						if (requestForce)
							commandCode = "\025UH002";
						else
							commandCode = "\025UH001";
					}
					else
					{
						if (requestForce)
							commandCode = "\025UA002";
						else
							commandCode = "\025UA001";
					}
				}
				else
				{
					if (forceEnterUpload)
						commandCode = "\025UH000";
					else
						commandCode = "\025UA000";
				}

				// Send the command to request file upload
				session.sendBytesOwned(commandCode.getBytes(), false, this);

				notifyStatus(resources.getMessage("uploadingFiles"));

				// Collecting data loop...
				while (!cancelRequested && !done && !timedOut)
				{
					try
					{
						int available = session.availableBytes(this, "INITFILU");

						if (available > 0)
						{
							lastActivity = System.currentTimeMillis();
							switch (currentStep)
							{
								// Each case waits until its whole field is available, so a short
								// read leaves the state unchanged for the next pass.
								case STEP_FILE_COUNT:
								{
									if (available >= 4)
									{
										session.readBytesInto(this, "INITFILU",
												temp);
										// The count is decimal ASCII, so "0003" gives 3 files.
										int count = Integer.parseInt(new String(
												temp));
										if (count == 0)
										{
											notifyStatus(resources
													.getMessage("noFilesFound"));
											done = true;
											// This break leaves only the switch; done ends the
											// loop.
											break;
										}
										files = new FlashImage[count];

										if (fwVersion >= 2)
											currentStep = STEP_NAME_LENGTH;
										else
											currentStep = STEP_NAME;
									}
									break;
								}
								case STEP_NAME_LENGTH:
								{
									if (available >= 2)
									{
										temp = new byte[2];
										session.readBytesInto(this, "INITFILU",
												temp);
										nameLength = Integer.parseInt(new String(
												temp));
										currentStep = STEP_NAME;
									}
									break;
								}
								case STEP_NAME:
								{
									if (fwVersion >= 2)
									{
										if (available >= nameLength)
										{
											files[index] = new FlashImage();
											temp = new byte[nameLength];
											session.readBytesInto(this, "INITFILU",
													temp);
											files[index].setName(new String(
													temp));
											// The 002 command (requestForce) adds an 8-hex-digit
											// flag field between the name and the code.
											if (requestForce)
											{
												currentStep = STEP_FLAG;
											}
											else
											{
												currentStep = STEP_CODE;
											}
										}
									}
									else
									{
										if (available >= 12)
										{
											files[index] = new FlashImage();
											temp = new byte[12];
											session.readBytesInto(this, "INITFILU",
													temp);
											files[index].setName(new String(
													temp));
											currentStep = STEP_CODE;
										}
									}
									break;
								}
								case STEP_FLAG:
								{
									if (available >= 8)
									{
										temp = new byte[8];
										session.readBytesInto(this, "INITFILU",
												temp);
										files[index].setFlagCode(Long.parseLong(
												new String(temp), 16));
										currentStep = STEP_CODE;
									}
									break;
								}
								case STEP_CODE:
								{
									if (available >= 8)
									{
										temp = new byte[8];
										session.readBytesInto(this, "INITFILU",
												temp);
										// Hex fields are parsed in base 16, so "0000100A" gives
										// 4106.
										files[index].setCode(Long.parseLong(
												new String(temp), 16));
										currentStep = STEP_ADDRESS;
									}
									break;
								}
								case STEP_ADDRESS:
								{
									if (available >= 8)
									{
										session.readBytesInto(this, "INITFILU",
												temp);
										files[index].setAddress(Long.parseLong(
												new String(temp), 16));
										// Under forceEnterUpload the printer sends a size instead
										// of file contents.
										if (forceEnterUpload)
											currentStep = STEP_SIZE;
										else
											currentStep = STEP_DATA;
									}
									break;
								}
								case STEP_DATA:
								{
									// Feed the file data one byte at a time
									int progress = accum1.add((byte) session
											.readOneByte(this, "INITFILU"));
									if (progress == 2)
									{
										files[index].setData(accum1.getBytes());
										index++;

										// Cue the next file, or finish out
										// work
										if (index >= files.length)
										{
											notifyStatus(resources
													.getLabel("completed"));
											done = true;
										}
										else
										{
											// If there's more files that are
											// going to be coming, cue up
											// the next step
											if (fwVersion >= 2)
												currentStep = STEP_NAME_LENGTH;
											else
												currentStep = STEP_NAME;
										}
									}
									// Reports every 512 bytes and on completion, for example
									// "Uploading file 2/3 [NAME] 1024 / 4096". After completion,
									// index has already moved on, so the shown number and name use
									// index and index - 1.
									if (progress == 1
											&& accum1.size() % 512 == 0
											|| progress == 2)
									{
										notifyStatus(template[0]
												+ " "
												+ template[1]
												+ " "
												+ (progress == 2 ? index : (index + 1))
												+ "/"
												+ files.length
												+ " ["
												+ files[progress == 2 ? index - 1
														: index].getName().trim()
												+ "] " + accum1.size() + " / "
												+ accum1.getTotalSize());
									}
									break;
								}
								case STEP_SIZE:
								{
									if (available >= 8)
									{
										session.readBytesInto(this, "INITFILU",
												temp);
										// Stores the reported size only; no data is loaded on this
										// path.
										files[index].setSizeIfUnloaded(Long.parseLong(
												new String(temp), 16));
										index++;

										// Cue the next file, or finish out work
										if (index >= files.length)
										{
											done = true;
											notifyStatus(resources
													.getLabel("completed"));
										}
										else
										{
											// If there's more files that are
											// coming on now, cue up the next
											// step
											if (fwVersion >= 2)
												currentStep = STEP_NAME_LENGTH;
											else
												currentStep = STEP_NAME;
										}
									}
									break;
								}
								default:
									break;
							}
						}
						else
						{
							// Sleeps 50 ms instead of spinning while no bytes are waiting.
							Thread.sleep(50L);
						}

						// Runs after every pass, including idle ones, so silence alone ends the
						// loop.
						if (System.currentTimeMillis() - lastActivity > timeOut * 1000L)
						{
							timedOut = true;
							notifyStatus(resources.getMessage("timeOut"));
						}
					}
					catch (Exception exception)
					{
						// Any failure, such as a non-numeric field that makes a parse throw, ends
						// the loop the same way as a timeout, with the exception text as the
						// status.
						timedOut = true;
						notifyStatus(exception.toString());
					}
				}

				// Closes the transfer and releases the waiter and countdown whether the loop ended
				// by completion, cancel, timeout or error.
				session.finishTransfer(this, "INITFILU");
				waiter.detach();
				session.setCountdown(this, 0);
			}
			else
			{
				notifyStatus(resources.getMessage("flashFileUploadNotSupported"));
				waiter.detach();
				session.setCountdown(this, 0);
			}
		}
	}

	/** Requests that the running upload stop */
	public void cancel()
	{
		// Only raises the flag. The running loop sees it on its next pass and does its own
		// cleanup.
		cancelRequested = true;
		notifyStatus(resources.getMessage("interruptedByUser"));
	}
}
