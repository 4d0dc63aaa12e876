package com.dalvivik.pma.components;

import com.dalvivik.pma.util.HexCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A message holding host data and any reverse data received while sending it.
 */
public class HostDataMessage extends HostBuffer implements Serializable {

	public static final short TYPE_TEXT = 1;

	public static final short TYPE_BINARY = (short) 128;

	public static final short TYPE_NONE = 0;

	private static final byte PROTOCOL_VERSION = (byte) 0x02;

	private static final int MAX_CHUNK_SIZE = 10;

	private Vector reverseData = new Vector();

	/**
	 * Constructor
	 * 
	 * @param hostData
	 *          byte[] of the data to send to printer host
	 */
	public HostDataMessage(byte[] hostData) {
		super((byte) 5);
		if (hostData != null) {
			// Needs at least two bytes; bit 0 of the second header byte marks the message valid.
			this.isIpds = (hostData[1] & 0x01) > 0;
			this.data = hostData;
		}
	}

	public void addReverseData(byte[] reverseData) {
		if (reverseData != null) {
			this.reverseData.addElement(reverseData);
		}
	}

	/**
	 * Returns null, not an empty array, when no reverse data was added; otherwise all chunks are
	 * joined in arrival order.
	 */
	public byte[] getReverseBytes() {
		byte[] reverseBytes = null;
		if (reverseData.size() > 0) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				Enumeration elms = reverseData.elements();

				while (elms.hasMoreElements()) {
					Object element = elms.nextElement();
					if (element instanceof byte[]) {
						baos.write((byte[]) element);
					}
				}
				reverseBytes = baos.toByteArray();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return reverseBytes;
	}

	public boolean isSupported(int protocolVersion) {
		// Only bits 1 and 3 count, so versions 2 and 8 are supported and 1 or 4 are not.
		return (protocolVersion & 0xa) != 0;
	}

	/**
	 * Build a list of the script files to be sent to the printer.
	 * 
	 * @param messageSet
	 *          <code>Vector</code> of <code>HostDataMessage</code> objects.
	 * @param basename
	 *          the root file name of the script files.
	 * 
	 * @return <code>Vector</code> containing the contents of each file to be sent
	 *         to the printer.
	 */
	public static Vector buildScripts(Vector messageSet, String basename) {
		Vector scripts = new Vector(0);
		HostDataMessage hdm;
		int index = 0;
		int i, size;
		StringBuffer sb = new StringBuffer("");

		// Add the include command to the beginning of the array.
		sb.append("include chk_stat.mon\r\n\r\n");

		// A script is split once it passes 32000 characters, so one script can exceed that by a
		// single message. The split script chains to the next file, for example basename "cfg"
		// gives "chain cfg0.mon" and then "cfg1.mon". Every script starts with the include line,
		// and only the last ends with END. An empty set still yields one script.
		for (i = 0, size = messageSet.size(); i < size; i++) {
			hdm = (HostDataMessage) messageSet.elementAt(i);
			sb.append(hdm.getText(false));
			if (sb.length() > 32000) {
				sb.append("chain " + basename + index++ + ".mon\r\n");
				scripts.addElement(sb.toString());
				sb = new StringBuffer("");
				sb.append("include chk_stat.mon\r\n\r\n");
			}
		}
		sb.append("END\r\n");
		scripts.addElement(sb.toString());
		return scripts;
	}

	/**
	 * 
	 * @param bAsUnixFormat
	 *          <code>true</code> if the messages is to be sent in UNIX format
	 * @return The contents of the script in either text or unix format
	 * 
	 * @see HostDataMessage#buildScripts
	 */
	public String getText(boolean bAsUnixFormat) {
		return formatScript(bAsUnixFormat, this.data);
	}

	private String formatScript(boolean bAsUnixFormat, byte[] data) {
		StringBuffer sb = new StringBuffer("");

		if (data != null) {
			String newline = (bAsUnixFormat) ? "\n" : "\r\n";
			// The first two bytes are the header and are never sent; with fewer than two bytes the
			// limit is negative and no hex is written.
			int dataOffset = 2; // skip 2 byte header

			byte[] s = new byte[72];
			int hexint;
			int c = 0; // 3 byte at a time (two hex digits and a space)

			sb.append("PSEND | " + newline + "\\");
			int i = 0;
			int limit = data.length - 2;
			while (i < limit) {

				hexint = (data[dataOffset + i++] & 0x000000FF);
				s[c++] = HexCodec.HEX_DIGITS[(hexint >> 4) & 0x0F];
				s[c++] = HexCodec.HEX_DIGITS[hexint & 0x0F];
				s[c++] = ' ';
				// Each byte takes three characters, so a line flushes at c == 72, after 24 bytes,
				// filling the 72-byte buffer exactly.
				if (c > 70) {
					sb.append(new String(s)); // finished line
					sb.append("\\|" + newline + "\\");
					c = 0;
					s = new byte[72];
				}
			}
			// Only the filled part of the last line is written, so no zero bytes are emitted.
			sb.append(new String(s, 0, c));
			sb.append("\\" + newline + "GOSUB CHECK_STATUS" + newline);
		}
		return sb.toString();
	}

	/**
	 * Return the hex dump of the host data and the hex dump of any message
	 * received while sending the host data.
	 * 
	 */
	public String getCode() {

		String result = "";
		if (data != null) {
			result += "-> Host data ...\n";
			result += hexDump(data) + "\n";
		}

		if (reverseData.size() > 0) {
			result += "<- Reverse data ...\n";
			Enumeration elms = reverseData.elements();

			while (elms.hasMoreElements()) {
				Object element = elms.nextElement();
				if (element instanceof byte[]) {
					result += hexDump((byte[]) element) + "\n";
				}
			}
		}
		return result;
	}

	private String hexDump(byte[] data) {
		StringBuffer result = new StringBuffer();
		final byte[] guide = ("0       |" + "       1       |" + "       2       |"
				+ "       3       |" + "       4       |" + "       5       |"
				+ "       6       |" + "       7       |" + "       8       |"
				+ "       9       |" + "       A       |" + "       B       |"
				+ "       C       |" + "       D       |" + "       E       |" + "       F       |" + "       ")
				.getBytes();

		final int numOfChar = 64;
		byte[][] bline = new byte[4][numOfChar + 1]; // 1 extra for newline
		int index = 0;
		// Every 64 data bytes give four rows: a ruler, the high nibble, the low nibble and a
		// character for values 64 to 254. Other values show '-'. The ruler is 256 characters long
		// and repeats after 256 bytes.
		final int upperLimit = data.length - 2; // the first 2 bytes must be skipped
		int i = 0;
		while (i < upperLimit) {
			int value = data[2 + i++] & 0x000000FF;
			index = (i - 1) % numOfChar;
			bline[0][index] = guide[(i - 1) % guide.length];
			bline[1][index] = ControlCharNames.HEX_CHARS[(value >> 4) & 0x0F];
			bline[2][index] = ControlCharNames.HEX_CHARS[value & 0x0F];
			if (value > 63 && value != 255) {
				bline[3][index] = (byte) ControlCharNames.HIGH_BYTE_CHARS[value - 64];
			} else {
				bline[3][index] = '-';
			}

			if (index == (numOfChar - 1)) {
				for (int jj = 0; jj < 4; jj++) {
					bline[jj][index + 1] = '\n';
					result.append(new String(bline[jj]));
					bline[jj] = new byte[numOfChar + 1];
				}
			}
		}

		// A partial final block is cut to index + 1 columns plus newline; a full block was already
		// written inside the loop.
		if (index != (numOfChar - 1)) {
			for (int jj = 0; jj < 4; jj++) {
				bline[jj][index + 1] = '\n';
				result.append(new String(bline[jj], 0, index + 2));
			}
		}
		return result.toString();
	}
}
