/*
 * Collects the bytes that arrive during a job capture and hands them to the owner frame's hex
 * editor. receive routes each buffer by the owner's port type. Types 8 and 16, and type 1 buffers
 * whose first byte exceeds 1, become packet objects; other data goes into a DataStore, or straight
 * to a file once file capture has begun. sendData renders whichever store applies into the editor,
 * and stop finishes the collector, pushes the data and closes any open file. The byte counters are
 * static and so shared by all instances; reset clears them along with the packet list, and
 * configure calls it before a new capture.
 */
package com.dalvivik.pma.components;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

import com.dalvivik.pma.file.FileChooser;

public class CaptureReceiver extends ControlCharNames {
	/**
	 * Default file targets; writeToFile replaces both with the chosen file and a sibling that has
	 * the jc2 extension, then alternates between the two as each MAX_FILE_SIZE boundary is
	 * crossed.
	 */
	private String[] captureFiles = { "./tmpjob1.cpt", "./tmpjob2.cpt" };
	private static long MAX_FILE_SIZE = 16384000L;

	protected JobCaptureFrame owner;
	protected HexEditorPane port;
	protected DataStore collector = new DataStore();
	protected boolean stopped;
	private boolean writingToFile = false;
	private FileOutputStream fileOut = null;

	protected Vector packets = new Vector();
	/**
	 * Spacing between kept bytes when writing to file, taken from the style's multiplier.
	 */
	protected int byteStride = 1;
	static boolean truncated = false;

	static int displayedSize = 0;
	static int totalBytes = 0;
	static int fileIndex = 0;

	public CaptureReceiver(JobCaptureFrame jobFrame) {
		owner = jobFrame;
		port = owner.editor;
	}

	/**
	 * Resets first so that the new style applies to an empty capture.
	 */
	public void configure(TextStyle style) {
    reset();
    collector.setStyle(style);
    byteStride = style.getMultiplier();
}

	public void reset() {
	    packets = new Vector();

	    displayedSize = 0;
	    totalBytes = 0;
	    truncated = false;
	    stopped = false;
	}

	public Vector getPackets() {
		return packets;
	}

	/**
	 * stopped is set before sendData, so any later receive call returns at once, and the collector
	 * is finished before sendData reads it.
	 */
	protected void stop() {
		collector.finish();
		stopped = true;
		sendData();
	    
	    /* close file */
	    if(writingToFile) {
	    	writingToFile = false;
	    	try {
	    		if(fileOut != null) {
	    			fileOut.close();
	    			fileOut = null;
	    			port.setModified(false);
	    		}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }
	}

	/**
	 * Type 1 shows packet text when any packets were collected and raw collector bytes otherwise;
	 * types 2 and 32 load raw bytes with mode 2, type 4 with mode 1, and types 8 and 16 always
	 * render packets. Any other type leaves the editor untouched.
	 */
	public void sendData() {
		switch(owner.getPortType()) {
		case 1:
			if(packets.size()>0) {
				sendAllPackets();
			} else {
				port.setBytes(collector.toByteArray(), 2);
			}
			break;
		case 2:
		case 32:
			port.setBytes(collector.toByteArray(), 2);
			break;
		case 4:
			port.setBytes(collector.toByteArray(), 1);
			break;
		case 8:
		case 16:
			sendAllPackets();
			break;
		}
	}

	public void receive(byte[] bites) {
		if(stopped)
			return;
		int type = owner.getPortType();

		// Packet-path buffers carry two header bytes, which is why 2 is subtracted below. Once the
		// collector already holds data, later buffers are appended to it without their header
		// instead of becoming packets.
		if(type == 8 || (type == 1 && (bites[0] & 0xff) > 1 )) {
			if(collector.getLength() > 0) {
				collector.append(bites, 2, bites.length-2); 
				totalBytes = collector.getTotalLength();
				displayedSize = collector.getLength();
			} else {
				// Bit 0x80 of header byte 1 marks a continuation, appended to the last packet; if
				// there is no packet yet, an empty PacketRecord is created to hold it.
				if((bites[1]& 0x80) >0) { // continuation packet
					if(packets.size() == 0)
						packets.addElement(new PacketRecord(null));
					((PacketRecord)packets.lastElement()).appendChunk(bites);
				} else {
					packets.addElement(new PacketRecord(bites));
				}
				// True only when the first packet is added, so the owner syncs its modes once per
				// capture.
				if(packets.size() == 1)
					owner.syncModes();
				totalBytes += bites.length - 2;
				displayedSize = totalBytes;
			}
		} else if(type == 16) {
			// For type 16, a buffer whose first byte is 68 extends the previous DataChunk; any
			// other buffer starts a new one.
			if(bites[0] == 68 && packets.size() > 0) {
				((DataChunk)packets.lastElement()).append(bites);
			} else {
				packets.addElement(new DataChunk(bites));
			}
			totalBytes += bites.length - 2;
			displayedSize = totalBytes;
		} else if(writingToFile) {
			writeToFile(bites);
		} else {
			collector.append(bites);
			totalBytes = collector.getTotalLength();
			displayedSize = collector.getLength();
			// Collector state 2 ends the capture automatically.
			if (collector.getState() == 2) {
				owner.stopCapture();
				stop();
			}

			// Past 1 MiB (1048576 bytes) the user is asked whether to switch to file capture. Yes
			// copies everything collected so far into a file, after which writingToFile routes
			// later buffers there; no stops the capture.
			if(totalBytes > 1024 * 1024) {
				if(JOptionPane.showConfirmDialog(owner, owner.resources.getMessage("filetolarge"), owner.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)==JOptionPane.YES_OPTION) {
					writeToFile(collector.toByteArray());
				} else {
					owner.stopCapture();
				}
			}
		}
		owner.updateStatus(owner.resources.getText("receiving"));
	}    

	/** writes to file, created on the fly */
	private void writeToFile(byte[] bites) {
		try {
			/* strip data if necessary */
			byte[] bytes = new byte[bites.length / byteStride];

			// Keeps one byte in every byteStride; with stride 2 and six input bytes, indexes 1, 3
			// and 5 are written, giving three bytes.
			int j = (byteStride == 2) ? 1 :0;
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = bites[j];
				j+=byteStride;
			}

			// The first write opens a save dialog. Cancelling stops the capture; choosing a file
			// records it and its jc2 sibling as the rotation targets and replaces any existing
			// file.
			if(fileOut == null) {
				FileChooser fileChooser = new FileChooser();
				fileChooser.showSaveDialog(owner);
				File file = fileChooser.getSelectedFile();
				if(file != null) {
					captureFiles[0] = file.getPath();
					captureFiles[1] = FileChooser.withExtension(file, "jc2").getPath();
					fileIndex = 0;
					writingToFile = true;
					JOptionPane.showMessageDialog(owner, owner.resources.getMessage("capturetofile1")+": "+captureFiles[0]+owner.resources.getMessage("capturetofile2")+": "+captureFiles[1]+". "+owner.resources.getMessage("capturetofile3"), owner.getTitle(), JOptionPane.INFORMATION_MESSAGE);
					if(file.exists())
						file.delete();
					fileOut = new FileOutputStream(file);
					fileOut.write(bytes);
					totalBytes = bytes.length;
					displayedSize = totalBytes;
				} else {
					stopped = true;
					owner.stopCapture();
				}
			} else {
				fileOut.write(bytes);
				totalBytes += bytes.length;
				displayedSize = totalBytes;
				// Rotates each time the running total crosses another multiple of MAX_FILE_SIZE:
				// at 16384000 bytes fileIndex becomes 1 and writing moves to captureFiles[1], at
				// twice that it goes back to captureFiles[0], and whatever was there is deleted.
				if(totalBytes/MAX_FILE_SIZE > fileIndex) { // change file
					fileIndex++;
					fileOut.close();
					File file = new File(captureFiles[fileIndex%2]);
					if(file.exists())
						file.delete();
					fileOut = new FileOutputStream(captureFiles[fileIndex%2]);
				}
			}
		} catch(IOException e) {
			// An I/O failure at any step stops the capture and shows the exception text.
			stopped = true;
			owner.stopCapture();
			JOptionPane.showMessageDialog(owner, e.toString(), owner.getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}

	/** renders the collected packets in the frame's display mode and loads them into the editor */
	private void sendAllPackets() {
		// Mode 0 uses each packet's display text, 1 its alternate text and 2 its PSEND form; any
		// other mode adds nothing. Rendering stops after the packet that takes the text past
		// 1048576 characters, and the editor's modified flag is saved and restored around setBytes
		// so that loading the text leaves it unchanged.
		StringBuffer text = new StringBuffer("");
		int count = packets.size();
		int mode = owner.getCaptureMode();
		for (int i = 0; i < count; i++) {
			switch(mode) {
			case 0:
				text.append(((DisplayFormat)packets.elementAt(i)).getDisplayText());
				break;
			case 1:
				text.append(((DisplayFormat)packets.elementAt(i)).getAltDisplayText());
				break;
			case 2:
				text.append(((DisplayFormat)packets.elementAt(i)).describeWithFlag(true));
				break;
			}
			if(text.length() > 1048576)
				break;
		}
		boolean modified = port.isModified();
		port.setBytes(text.toString().getBytes(), 1);
		port.setModified(modified);
	}
} // end class
// end CaptureReceiver
