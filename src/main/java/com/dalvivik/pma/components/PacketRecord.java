/*
 * Wraps one captured packet whose first two bytes are a header and keeps any later continuation
 * chunks separately, then renders it as text. The constructor takes the flag from bit 0 of header
 * byte 1 and keeps the whole buffer as data. getAltDisplayText dumps the data and each chunk as
 * four-row hex tables, and describeWithFlag turns the payload into PSEND script lines.
 * toScriptChunks joins those lines for many records into script pieces of about 32000 characters
 * that chain to one another.
 */
package com.dalvivik.pma.components;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import com.dalvivik.pma.file.HexDigits;

public class PacketRecord extends DisplayFormat implements Serializable {
	public static final short FLAG_NONE = 0x00;
	public static final short FLAG_BIT0 = 0x01;
	public static final short FLAG_CONTINUED = (short)128;

	private static final byte TYPE_DATA = 2;
	private static final int LINE_WIDTH = 10;

	/**
	 * Continuation buffers are stored whole with their header bytes; hexDump skips the first two
	 * bytes of each when displaying them.
	 */
	private Vector chunks = new Vector(); // for continued packets

	/**
	 * A null buffer gives an empty record, which CaptureReceiver creates when a continuation
	 * arrives before any first packet; data and the flag then keep whatever DisplayFormat set.
	 */
	public PacketRecord(byte[] bites) {
		super((byte) 5);
		if(bites != null) {
			flagged = (bites[1] & 0x01) > 0;
			data=bites;
		}
	}		

	public void appendChunk(byte[] bites) {
		if(bites != null)
			chunks.addElement(bites);
	}

	/**
	 * Concatenates the stored chunks in arrival order, headers included, and returns null when
	 * there are none.
	 */
	public byte[] joinChunks() {
		byte[] output = null;
		if(chunks.size() == 0)
			return output;
		try {
			ByteArrayOutputStream collector = new ByteArrayOutputStream();
			Enumeration howMany = chunks.elements();
			while(howMany.hasMoreElements()) {
				Object chunk = howMany.nextElement();
				if(chunk instanceof byte[]) // protect
					collector.write((byte[])chunk);
			}
			output = collector.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return output;
	}

	public boolean isSupported(int resolution) {
	    // Only the bits in mask 0xA count, so resolution 2 or 8 is supported and 1 or 4 is not.
	    return (0xa & resolution) != 0;
	}

	/**
	 * Each piece opens with an include line. A piece is closed only after a record takes it past
	 * 32000 characters, so it can exceed that by one record's text; it then ends with a chain line
	 * naming prefix plus a running number, such as job0.mon. The last piece ends with END, and an
	 * empty list still yields that one piece.
	 */
	public static Vector toScriptChunks(Vector packets,String prefix) {
		Vector chunks = new Vector(0);
		int totalPackets = packets.size();
		int chunkNum = 0;
		StringBuffer chunkBuf = new StringBuffer("");
		chunkBuf.append("include chk_stat.mon\r\n\r\n");
		for(int i=0; i < totalPackets; i++) {
			chunkBuf.append(((PacketRecord)packets.elementAt(i)).describeWithFlag(false));
			if(chunkBuf.length()>32000) {
				chunkBuf.append("chain "+prefix+(chunkNum++)+".mon\r\n");
				chunks.addElement(chunkBuf.toString());
				chunkBuf = new StringBuffer("");
				chunkBuf.append("include chk_stat.mon\r\n\r\n");
			}
        }
        chunkBuf.append("END\r\n");
  	    chunks.addElement(chunkBuf.toString());
		return chunks;
	}

	public String describeWithFlag(boolean binary) {
		return formatPsendLines(binary, data);
	}

	/**
	 * Writes each byte after the two header bytes as two hex digits and a space. After 24 bytes
	 * pos reaches 72, passing 70, so the line is closed with a backslash and pipe and a fresh
	 * buffer starts. With no data the result is empty.
	 */
	private String formatPsendLines(boolean bin, byte[] bites) {
		byte[] buffer = new byte[72];
		int pos = 0;
		int ch;

		StringBuffer output = new StringBuffer("");

		if (bites != null) {
			// bin picks bare newlines for display and CRLF for script files.
			String lineEnds = bin ? "\n" : "\r\n";
			output.append("PSEND | " + lineEnds + "\\");
			for (int i = 0, end = bites.length - 2; i < end; i++) {
				ch = bites[2 + i] & 0xff;
				buffer[pos++] = HexDigits.DIGITS[ch >> 4 & 0xF];
				buffer[pos++] = HexDigits.DIGITS[ch & 0xF];
				buffer[pos++] = (byte) 32;
				if (pos > 70) {
					output.append(new String(buffer));
					output.append("\\|" + lineEnds + "\\");
					pos = 0;
					buffer = new byte[72];
				}
			}
			output.append(new String(buffer, 0, pos));
			output.append("\\" + lineEnds + "GOSUB CHECK_STATUS" + lineEnds);
		}
		return output.toString();
	}

	public String getAltDisplayText() {
		String txt = "";
		if(data != null)
			txt += "-> Host data ...\n" + hexDump(data) + "\n";
		if(chunks.size()>0) {
			txt += "<- Reverse data ...\n";
			Enumeration howMany = chunks.elements();
			while(howMany.hasMoreElements()) {
				Object chunk = howMany.nextElement();
				if(chunk instanceof byte[])
					txt += hexDump((byte[])chunk) + "\n";
			}
		}
		return txt;		
	}
	/**
	 * Lays out the bytes after the two header bytes in blocks of 64 columns across four rows: a
	 * position ruler, the high hex digit, the low hex digit, and a display character for values 64
	 * to 254, with '-' for all others. Each full block is appended as it completes and a partial
	 * last block after the loop.
	 */
	private String hexDump(byte[] bites) {
	    StringBuffer ret = new StringBuffer();
	    
	    byte[] indexLine = "0       |       1       |       2       |       3       |       4       |       5       |       6       |       7       |       8       |       9       |       A       |       B       |       C       |       D       |       E       |       F       |       ".getBytes();
	    int width = 64;
	    byte[][] lines = new byte[4][width+1];
	    int b, ct=0, end = bites.length - 2;
	
	    for(int i=0; i < end; i++) {
		b = bites[i+2] & 0xff;
		ct = i % width;
		// Indexing the ruler by i rather than ct lets it carry on across blocks, so successive
		// 64-column blocks show successive parts of it.
		lines[0][ct] = indexLine[i % indexLine.length];
		lines[1][ct] = ControlCharNames.HEX_DIGITS[b >> 4 & 0xF];
		lines[2][ct] = ControlCharNames.HEX_DIGITS[b & 0xF];
		// DISPLAY_CHARS is indexed from 64, so byte 65 uses its entry 1.
		if(b > 63 && b != 255)
		    lines[3][ct]=(byte)ControlCharNames.DISPLAY_CHARS[b - 64];
		else
		    lines[3][ct]='-';
		if(ct == width - 1) {
		    for(int j=0; j < 4; j++) {
			lines[j][ct+1] =  '\n';
			ret.append(new String(lines[j]));
			lines[j] = new byte[width+1];
		    }
		}
	    }
	    if(ct != width-1) {
		for(int j=0; j < 4; j++) {
		    lines[j][ct+1] =  '\n';
		    ret.append(new String(lines[j],0, ct+2));
		}
	    }
	    return ret.toString();
	}
}
