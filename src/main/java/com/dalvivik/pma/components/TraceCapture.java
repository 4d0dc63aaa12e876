/*
 * Collects captured job bytes for the host PmaJobCapture and shows them in the host's editor pane
 * or streams them to disk. onBytes routes each chunk by the host's port type: framed chunks become
 * TwinaxBuffer or CoaxBuffer records, and other data builds up in a TriggerModule buffer, whose
 * status can end the capture. Past 1 MB the user may switch to file capture, and writeToFile then
 * appends to a chosen file, alternating between two files every splitBytes. finishCapture ends
 * recording, shows the data through flushByMode and closes any open file.
 */
package com.dalvivik.pma.components;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

import com.dalvivik.pma.util.DisplayFormat;
import com.dalvivik.pma.util.ExtensionFileChooser;

/**
 * handles capture job data
 */
public class TraceCapture extends ControlCharNames
{
	/**
	 * The two paths used in turn when file output rolls over; choosing a file replaces them with
	 * that file and a copy of its path with the "jc2" extension.
	 */
	private String[] captureFiles =
	{
			"./tmpjob1.cpt", "./tmpjob2.cpt"
	};

	/**
	 * 3200 * 1024 * 5 = 16,384,000 bytes between file rollovers.
	 */
	private static long splitBytes = 3200L * 1024 * 5;

	protected PmaJobCapture host;
	protected PpmEditorPane sink;
	protected TriggerModule buffer = new TriggerModule();
	protected boolean done;
	private boolean fileOpen = false;
	private FileOutputStream out = null;
	protected Vector records = new Vector();
	/**
	 * Passed to buffer.add and writeToFile; in writeToFile mode 2 keeps only every second byte.
	 */
	private int captureMode = 1;
	boolean paused = false;
	int pending = 0;
	int totalBytes = 0;
	int fileIndex = 0;

	public TraceCapture(PmaJobCapture parent)
	{
		host = parent;
		sink = host.capturedData;
	}

	public void addItem(TriggerProperties cmd)
	{
		buffer.init(cmd);
	}

	public void reset()
	{
		// Clears the records and counters only; the trigger buffer, the open file and fileIndex
		// keep their state.
		records = new Vector();
		pending = 0;
		totalBytes = 0;
		paused = false;
		done = false;
	}

	public void setCaptureMode(int mode)
	{
		captureMode = mode;
	}

	public java.util.Vector getRecords()
	{
		return records;
	}

	protected void finishCapture()
	{
		buffer.endRecording();
		// Set before flushing, so onBytes ignores any chunk that arrives afterwards.
		done = true;

		flushByMode();

		if (fileOpen)
		{
			fileOpen = false;
			try
			{
				if (out != null)
				{
					out.close();
					out = null;
					sink.setSaveNeeded(false);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void flushByMode()
	{

		// Types 1 and 64 show the records if there are any and the raw buffer otherwise; 2, 4, 32
		// and 128 show the raw buffer; 8 and 16 show the records; any other type shows nothing.
		switch (host.getPort())
		{
			case 1:
			case 64:
			{
				if (records.size() > 0)
				{
					flushToSink();
				}
				else
				{
					sink.setBuffer(buffer.getBuffer(), 1);
				}
				break;
			}

			case 2:
			case 4:
			case 32:
			case 128:
			{
				sink.setBuffer(buffer.getBuffer(), 1);
				break;
			}
			case 8:
			case 16:
			{
				flushToSink();
				break;
			}
			default:
				break;
		}
	}

	public void onBytes(byte[] bytes)
	{
		if (done)
		{
			return;
		}

		int portType = host.getPort();

		// && binds tighter than ||, so type 8 always takes this path, while types 1 and 64 take it
		// only when the first byte is above 1.
		if (portType == 8 ||
				(portType == 1 || portType == 64) && (bytes[0] & 0xff) > 1)
		{
			// Records are built only while the trigger buffer has received nothing and the second
			// byte is not exactly 0x80; for example 0x81 continues the last record and 0x01 starts
			// a new one.
			if (buffer.getReceivedSize() <= 0 && (bytes[1] & 0xff) != 0x80)
			{

				// high bit of the second byte continues the last record
				if ((bytes[1] & 0x80) > 0)
				{
					if (records.size() == 0)
					{
						records.addElement(new TwinaxBuffer(null));
					}

					((TwinaxBuffer) records.lastElement())
							.addReverseData(bytes);
				}
				else
				{
					records.addElement(new TwinaxBuffer(bytes));
				}

				if (records.size() == 1)
				{
					// The first record triggers validateDisplayFormat on the host.
					host.validateDisplayFormat();
				}
				// The two header bytes are not counted, so a 10-byte chunk adds 8.
				totalBytes += bytes.length - 2;
				pending = totalBytes;
			}
			else
			{
				// The payload without its 2 header bytes is wrapped in three '[' and three ']': a
				// 6-byte chunk gives 4 payload bytes at indexes 3 to 6 of a 10-byte array.
				byte[] aaa = new byte[bytes.length + 4];
				System.arraycopy(bytes, 2, aaa, 3, bytes.length - 2);

				for (int i = 0; i < 3; i++)
				{
					aaa[i] = (byte) '[';
					aaa[aaa.length - (i + 1)] = (byte) ']';
				}

				if (fileOpen)
				{
					writeToFile(aaa, 1);
				}
				else
				{
					buffer.addReverseData(aaa, aaa.length);
					totalBytes = buffer.getBufferSize();
					pending = buffer.getReceivedSize();
				}
			}
		}
		else if (portType == 16)
		{
			// A type 16 chunk whose first byte is 68 updates the last CoaxBuffer, and any other
			// chunk starts a new one.
			if (bytes[0] == 68 && records.size() > 0)
			{
				((CoaxBuffer) records.lastElement()).setData(bytes);
			}
			else
			{
				records.addElement(new CoaxBuffer(bytes));
			}
			totalBytes += bytes.length - 2;
			pending = totalBytes;
		}
		else
		{
			if (fileOpen)
			{
				writeToFile(bytes, captureMode);
				return;
			}

			buffer.add(bytes, captureMode);

			totalBytes = buffer.getBufferSize();
			pending = buffer.getReceivedSize();

			if (buffer.getStatus() == 2)
			{
				host.requestStop();
				finishCapture();
			}

			// Past 1,048,576 bytes, answering yes moves the whole buffer into a file, and
			// answering no requests a stop with the data kept.
			if (totalBytes > 1024 * 1024)
			{
				if (JOptionPane.showConfirmDialog(host,
						host.resources.getMessage("filetolarge"), host
								.getTitle(), JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
				{
					writeToFile(buffer.getBuffer(), 1);
					return;
				}
				else
				{
					host.requestStop();
				}
			}
		}
	}

	private void writeToFile(byte[] aa, int mode)
	{
		try
		{
			File newFile = null;
			byte[] icmp = null;

			if (mode == 2)
			{
				// Mode 2 keeps the odd indexes: a 6 or 7-byte input gives its bytes 1, 3 and 5.
				icmp = new byte[aa.length / mode];

				for (int i = 0, k = 1; i < icmp.length; i++)
				{
					icmp[i] = aa[k];
					k += mode;
				}
			}
			else
			{
				icmp = aa;
			}

			if (out == null)
			{
				// The first write asks for a file; cancelling marks the capture done and requests
				// a stop.
				ExtensionFileChooser chooser =
						new ExtensionFileChooser();

				chooser.showSaveDialog(host);
				newFile = chooser.getSelectedFile();

				if (newFile != null)
				{
					captureFiles[0] = newFile.getPath();
					captureFiles[1] =
							ExtensionFileChooser.replaceExtension(newFile,
									"jc2").getPath();

					fileIndex = 0;
					fileOpen = true;

					JOptionPane
							.showMessageDialog(
									host,
									host.resources
											.getMessage("capturetofile1")
											+ ": "
											+ captureFiles[0]
											+ host.resources
													.getMessage("capturetofile2")
											+ ": "
											+ captureFiles[1]
											+ ". "
											+ host.resources
													.getMessage("capturetofile3"),
									host.getTitle(),
									JOptionPane.INFORMATION_MESSAGE);

					if (newFile.exists())
					{
						newFile.delete();
					}

					out = new FileOutputStream(newFile);
					out.write(icmp);
					// Counting starts again from the bytes written to the new file.
					totalBytes = icmp.length;
					pending = totalBytes;
				}
				else
				{
					done = true;
					host.requestStop();
				}
			}
			else
			{
				out.write(icmp);
				totalBytes += icmp.length;
				pending = totalBytes;
				// Integer division: at 16,384,001 bytes the quotient 1 exceeds fileIndex 0, so
				// output moves to captureFiles[1], and at the next threshold back to
				// captureFiles[0], which is overwritten.
				if (totalBytes / splitBytes > fileIndex)
				{
					fileIndex++;
					out.close();

					newFile = new File(captureFiles[fileIndex % 2]);

					if (newFile.exists())
					{
						newFile.delete();
					}

					out = new FileOutputStream(captureFiles[fileIndex % 2]);
				}
			}
		}
		catch (IOException e)
		{
			done = true;
			host.requestStop();

			JOptionPane.showMessageDialog(host, e.toString(), host.getTitle(),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	private void flushToSink()
	{
		StringBuffer sb = new StringBuffer("");
		int size = records.size();
		// Format 0 gives a hex dump, 1 ASCII and 2 toCapstone(true) text; any other format adds
		// nothing.
		int mode = host.getDisplayFormat();

		for (int it = 0; it < size; it++)
		{
			switch (mode)
			{
				case 0:
				{
					sb.append(((DisplayFormat) records
							.elementAt(it)).toHexDump());
					break;
				}
				case 1:
				{
					sb.append(((DisplayFormat) records
							.elementAt(it)).toAscii());
					break;
				}
				case 2:
				{
					sb.append(((DisplayFormat) records
							.elementAt(it)).toCapstone(true));
					break;
				}
				default:
					break;
			}

			if (sb.length() > 1024 * 1024) // stop once the text exceeds 1 MB
			{
				break;
			}
		}

		// The save-needed flag is saved before setBuffer and restored after it, so loading the
		// text leaves it as it was.
		boolean wm = sink.getSaveNeeded();
		sink.setBuffer(sb.toString().getBytes(), 1);
		sink.setSaveNeeded(wm);
	}
}
