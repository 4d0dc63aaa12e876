/*
 * Receives captured job data blocks from a PmaJobCapture and routes each one by the capture's
 * port. Blocks go to a TriggerModule buffer, to a list of CoaxBuffer objects (port 16) or to a
 * list of TwinaxBuffer objects. The display step puts either the trigger buffer or the formatted
 * host buffers into the editor pane. When the in-memory buffer grows past 1 MiB, the user may
 * switch to streaming into files, which alternate between two names. Once bFlushData is set,
 * fillBuffer ignores further data until reset is called.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.util.DisplayFormat;
import com.dalvivik.pma.util.FileHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

public class JobTransform extends ConvertTables {

    /**
     * The two paths used in turn when writing to file. captureToFile replaces them with the chosen
     * file and a sibling with the "jc2" extension.
     */
    private String[]           fileName               = { "./tmpjob1.cpt", "./tmpjob2.cpt" };

	/**
	 * 16384000 is 16000 × 1024 bytes.
	 */
	private static long MAX_FILE_SIZE = 16384000L;	// write alternative files every ~16MB

	protected PmaJobCapture		term;
	protected	PpmEditorPane	textArea;
	protected TriggerModule trigMod = new TriggerModule();
	protected boolean bFlushData;
	private boolean             captureToFile          = false;
	private FileOutputStream    fileOutputStream       = null;
	protected	 Vector hostBuffers		= new Vector();
	/**
	 * With a value of 2, captureToFile keeps only the byte at each odd index.
	 */
	private int                 bytesPerData           = 1;

	boolean				isData	= false;
	int					received	= 0;
	int					saved	= 0;
	int					files	= 0;

	public JobTransform(PmaJobCapture jc) {
		term = jc;
		textArea = term.capturedData;
	}

	public void initTrigger(TriggerProperties trigProps) {
		trigMod.init(trigProps);
	}

	/**
	 * Clears the buffers and counters but leaves captureToFile, fileOutputStream and files as they
	 * are.
	 */
	public void reset() {
		hostBuffers = new Vector();
	    received = 0;	
	    saved = 0;
		isData = false;
		bFlushData = false;
	}

	public void setBytesPerData(int dataSize) {
		bytesPerData = dataSize;
	}
	
	public Vector getHostBuffers() {
		return hostBuffers;
	}

	/**
	 * Stops recording, blocks further input, refreshes the display and closes any open capture
	 * file.
	 */
	protected void bufferComplete() {
		trigMod.endRecording();
		bFlushData = true;
		display();
		if (captureToFile) {
			captureToFile = false;
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
					fileOutputStream = null;
					textArea.setSaveNeeded(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void display()
	{
		// For ports 1, 64 and 512, the formatted host buffers are shown when any exist, otherwise
		// the trigger buffer. Ports 8 and 16 always show the host buffers.
		switch (term.getPort())
		{
		case 1:
		case 64:
		case 512:

			if (hostBuffers.size() > 0)
				displayCT();
			else
				textArea.setBuffer(trigMod.getBuffer(), 1);
			break;
		case 2:
		case 4:
		case 32:
		case 128:
		case 256:
			textArea.setBuffer(trigMod.getBuffer(), 1);
			break;
		case 8:
		case 16:
			displayCT();
			break;
		} // switch
	}	// display()

	public void fillBuffer(byte[] data)
	{
		if (bFlushData)
		{
			return;
		}

		int		dataSource = term.getPort();

		// port 8 always, ports 1 and 64 only when the first byte is above 1, go to the host buffers
		boolean	twinaxData = (dataSource == 8)
				|| (((dataSource == 1) || (dataSource == 64)) && ((data[0] & 255) > 1));

		if (!twinaxData) {
			if (dataSource == 16) {
				// A block starting with 68 continues the last coax buffer. Counts exclude each
				// block's first two bytes.
				if (data[0] == 68 && hostBuffers.size() > 0)
					((CoaxBuffer)hostBuffers.lastElement()).setData(data);
				else
					hostBuffers.addElement(new CoaxBuffer(data));
				saved += (data.length - 2);
				received = saved;
				return;
			}
			if (captureToFile) {
				captureToFile(data, bytesPerData);
				return;
			}
			trigMod.add(data, bytesPerData);
			saved = trigMod.getBufferSize();
			received = trigMod.getReceivedSize();

			if (trigMod.getStatus() == 2) {
				term.requestStop();
				bufferComplete();
			}
			// 1048576 is 1 MiB. On yes, the whole buffer so far is written with dataSize 1, and
			// later blocks then take the captureToFile path above.
			if (saved > 1048576) {
				int		option = JOptionPane.showConfirmDialog(term, term.resources.getMessage("filetolarge"),
					term.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (option == JOptionPane.YES_OPTION) {
	// convert current accumulated buffer to a file
	//						
					captureToFile(trigMod.getBuffer(), 1);
					return;
				}
				term.requestStop();
			}
			return;
		}

		// Until the trigger module has received data, blocks whose second byte is not exactly 128
		// go to the twinax buffers. A set 128 bit in the second byte marks a reply that is
		// appended to the last buffer.
		if (trigMod.getReceivedSize() <= 0 && (data[1] & 255) != 128) {
			if ((data[1] & 128) > 0) {
	// reverse data (AS/400 response)
	//
				if (hostBuffers.size() == 0)
					hostBuffers.addElement(new TwinaxBuffer(null));
				((TwinaxBuffer)hostBuffers.lastElement()).addReverseData(data);
			} else {
				hostBuffers.addElement(new TwinaxBuffer(data));
			}
			// The first buffer added makes the capture check its display format.
			if (hostBuffers.size() == 1)
				term.validateDisplayFormat();
			saved += (data.length - 2);
			received = saved;
		} else {
	// reverse data (AS/400 response)
	//
			byte[] tmpBuf = new byte[data.length + 4];
			System.arraycopy(data, 2, tmpBuf, 3, data.length - 2);
			for (int i = 0; i < 3; i++) {
				tmpBuf[i] = '[';
				tmpBuf[tmpBuf.length - (i + 1)] = ']';
			} // for
			if (captureToFile) {
				captureToFile(tmpBuf, 1);
			} else {
				trigMod.addReverseData(tmpBuf, tmpBuf.length);
				saved = trigMod.getBufferSize();
				received = trigMod.getReceivedSize();
			}
		}
	}	// fillBuffer()

	private void captureToFile(byte[] data, int dataSize) {
		try {
			byte[] buf = null;

			// For 6 input bytes, buf has 3 entries, taken from indices 1, 3 and 5.
			if (dataSize == 2) {
				buf = new byte[data.length / dataSize];
				int index = 1;

				for (int i = 0; i < buf.length; i++) {
					buf[i] = data[index];
					index += dataSize;
				} // for i
			} else
				buf = data;

			// The first call asks for a file; cancelling the dialog stops the capture.
			if (fileOutputStream == null) {
				FileHandler filer = new FileHandler();
				filer.showSaveDialog(term);
				File file = filer.getSelectedFile();
	
				if (file != null) {
					fileName[0] = file.getPath();
					fileName[1] = FileHandler.getFileWithNewExtension(file, "jc2").getPath();
					files = 0;
					captureToFile = true;
					JOptionPane.showMessageDialog(term,
										term.resources.getMessage("capturetofile1") + ": " + fileName[0] + term.resources.getMessage("capturetofile2") + ": " + fileName[1] + ". " + term.resources.getMessage("capturetofile3"),
										term.getTitle(), JOptionPane.INFORMATION_MESSAGE);
					if (file.exists())
						file.delete();
					fileOutputStream = new FileOutputStream(file);
					fileOutputStream.write(buf);
					saved = buf.length;
					received = saved;
				} else {
					bFlushData = true;
					term.requestStop();
				}
			} else {
				fileOutputStream.write(buf);
				saved += buf.length;
				received = saved;
				// Rolls over each time saved crosses another multiple. At 16384001 bytes, files
				// becomes 1 and fileName[1] is started; past 32768000, files becomes 2 and
				// fileName[0] is deleted and rewritten.
				if ((saved / MAX_FILE_SIZE) > files) {
					files += 1;
					fileOutputStream.close();
					File f = new File(fileName[(files % 2)]);
					if (f.exists())
						f.delete();
					fileOutputStream = new FileOutputStream(fileName[(files % 2)]);
				}
			}
		} catch (IOException ioe) {
			// Any write or open failure stops the capture and reports the exception text.
			bFlushData = true;
			term.requestStop();
			JOptionPane.showMessageDialog(term, ioe.toString(), term.getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}	// captureToFile

		/**
		 * Formats every host buffer as ASCII (0), hex dump (1) or Capstone (2), and stops
		 * appending once the text passes 1 MiB.
		 */
		private void displayCT() {
	
			StringBuffer tmp = new StringBuffer("");
			int size = hostBuffers.size();
			int displayFormat = term.getDisplayFormat();
	
			for (int i = 0; i < size; i++) {
				switch (displayFormat) {
					case 0 :
						tmp.append(((DisplayFormat)hostBuffers.elementAt(i)).toAscii());
						break;
					case 1 :
						tmp.append(((DisplayFormat)hostBuffers.elementAt(i)).toHexDump());
						break;
					case 2 :
						tmp.append(((DisplayFormat)hostBuffers.elementAt(i)).toCapstone(true));
						break;
				}
				if (tmp.length() > 1048576)   break;
			}
			// The save-needed flag is read before setBuffer and restored after it.
			boolean saveNeeded = textArea.getSaveNeeded();
			textArea.setBuffer(tmp.toString().getBytes(), 1);
			textArea.setSaveNeeded(saveNeeded);
		}	// displayCT
	
}
