/*
 * Describes a pattern character by its id (a character code), a note, and a 256-slot table of the
 * byte values it covers. The constructor parses range text into the table and then rebuilds
 * rangeText from the set slots. write stores the set codes as one byte each, and read merges them
 * back through addBytes, which rebuilds the text as well.
 */
package com.dalvivik.pma.bundle;

import com.dalvivik.pma.paa.PaaEntity;

import com.dalvivik.pma.util.HexCodec;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class PatternCharacter extends PaaEntity {
	// Constants
	public static final String hexDigits = "0123456789ABCDEF";
	// Attributes
	private int[] range = new int[256];
	/**
	 * buildRangeText appends to this string rather than replacing it. It starts empty.
	 */
	private String rangeText = "";
	private String note = "";
	protected static Vector container = new Vector();

	public PatternCharacter() {
	}

	public PatternCharacter(int id, String r, String des) {
		this.id = id;
		note = des;
		parseRanges(r);
	}

	/**
	 * @see com.dalvivik.pma.bundle.PaaEntity#getName()
	 */
	@Override
	public String getName() {
		String name;
		// Codes below 32 and from 128 up are shown as <hex>, and the rest as the character itself.
		if ((id < 32) || (id >= 128)) {
			name = "<" + HexCodec.toHexString(id) + ">";
		} else {
			name = "" + ((char) id);
		}
		return name;
	}

	@Override
	public int getInfoId() {
		return 6;
	}

	@Override
	public String getEntityName() {
		return "PAA_PATTERN_CHARACTER";
	}

	@Override
	public String getAbreviation() {
		return "PCH";
	}

	@Override
	public Vector getContainer() {
		return container;
	}

	public String getRangeText() {
		return rangeText;
	}

	public String getNote() {
		return note;
	}

	/**
	 * Set codes are returned in ascending order, one byte each, so slots 65 to 67 yield three
	 * bytes.
	 */
	public byte[] getRange() {
		ByteArrayOutputStream aux = new ByteArrayOutputStream(256);
		if (range != null) {
			for (int i = 0; i < range.length; i++) {
				if (range[i] == 1) {
					aux.write(i);
				}
			}
		}
		return aux.toByteArray();
	}

	private void parseRanges(String rangeTxt) {

		if ((rangeTxt == null) || (rangeTxt.length() == 0)) {
			return;
		}
		// Tokens are split on commas and spaces. The accepted forms are c, 0xHH, a..b, 0xHH..b,
		// a..0xHH and 0xHH..0xHH, and tokens of any other length are ignored.
		StringTokenizer tokens = new StringTokenizer(rangeTxt, ", ", false);

		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			// If a token throws, for example when an invalid hex pair gives index -1, only that
			// token is dropped.
			try {
				switch (token.length()) {
				case 1:
					range[token.charAt(0) & 0x00FF] = 1;
					break;
				case 4:
					if (token.toUpperCase().startsWith("0X")) {
						range[hexPairValue(token.charAt(2), token.charAt(3))] = 1;
					} else if (token.substring(1, 3).equals("..")) {
						// "A..Z" calls addRange(65, 90).
						addRange(token.charAt(0) & 0xff, token.charAt(3) & 0xff);
					}

					break;
				case 7:
					// For "0x41..Z" the start is hex pair 41 and the end is the code of 'Z'.
					if ((token.toUpperCase().startsWith("0X")) && token.substring(4, 6).equals("..")) {
						int code1 = hexPairValue(token.charAt(2), token.charAt(3));
						if (code1 == -1) {
							break;
						}
						addRange(code1, token.charAt(6) & 0xff);
					} else if (token.substring(1, 3).equals("..") && token.substring(3, 5).toUpperCase().startsWith("0X")) {
						int code2 = hexPairValue(token.charAt(5), token.charAt(6));
						if (code2 == -1) {
							break;
						}
						addRange(token.charAt(0) & 0xff, code2);
					}
					break;
				case 10:
					if (token.toUpperCase().startsWith("0X") && token.substring(4, 6).equals("..") && token.substring(6, 8).toUpperCase().startsWith("0X")) {
						int code1 = hexPairValue(token.charAt(2), token.charAt(3));
						int code2 = hexPairValue(token.charAt(8), token.charAt(9));
						if ((code1 != -1) && (code2 != -1)) {
							addRange(code1, code2);
						}
					}
					break;
				default:
				}
			} catch (Exception e) {
			}
		}
		// This runs only after every token has been processed. A null or empty input returns early
		// and leaves rangeText empty.
		buildRangeText();
	}

	private int hexPairValue(char highDigit, char lowDigit) {
		// Digits are upper-cased and looked up in hexDigits, so 'f','F' gives 15*16+15 = 255 and
		// any non-hex digit gives -1.
		int highValue = Character.toUpperCase(highDigit);
		int lowValue = Character.toUpperCase(lowDigit);
		highValue = hexDigits.indexOf(highValue);
		lowValue = hexDigits.indexOf(lowValue);
		if ((highValue == -1) || (lowValue == -1)) {
			return -1;
		}
		return highValue * 16 + lowValue;
	}

	private void addRange(int code1, int code2) {
		// The bounds may come in either order, so "Z..A" sets the same slots as "A..Z".
		int min = Math.min(code1, code2);
		int max = Math.max(code1, code2);
		for (int i = min; i <= max; i++) {
			range[i] = 1;
		}
	}

	private void addBytes(byte[] rango) {
		if (rango == null)
			return;
		for (int i = 0; i < rango.length; i++) {
			// Bytes are masked to 0-255 and ORed into the existing table rather than replacing it.
			range[rango[i] & 0xff] = 1;
		}
		buildRangeText();

	}

	private void buildRangeText() {
		// rangeStart tracks the first slot of the current run because it is moved just past each
		// unset slot.
		int i = 0;
		int rangeStart = 0;
		int rangeEnd = 0;
		while (i < range.length) {
			if (range[i] == 0) {
				rangeStart = i + 1;
				i++;
				continue;
			}
			// A run ends where the next code is not set
			rangeEnd = -1;
			// Only slot i+1 is checked before the loop breaks, so rangeEnd stays -1 exactly when i
			// ends a run.
			for (int j = i + 1; j < range.length; j++) {
				if (range[j] == 1) {
					rangeEnd = j;
				}
				break;
			}
			if (rangeEnd == -1) {
				// With l = i - rangeStart, set slots 65-67 give l = 2 and "A..C", slots 65-66 give
				// "A,B", and slot 65 alone gives "A".
				int l = i - rangeStart;
				if (l >= 1) {
					rangeText += rangeText.length() > 0 ? "," : "";
					appendCode(rangeStart);
					rangeText += l >= 2 ? ".." : ",";
					appendCode(i);
				} else {
					rangeText += rangeText.length() > 0 ? "," : "";
					appendCode(i);
				}
			}
			i++;
		}
	}

	public boolean equals(Object obj) {
		if (obj instanceof PatternCharacter) {
			return id == ((PatternCharacter) obj).id;
		}
		return false;
	}

	private void appendCode(int i) {
		// Only codes 33 to 126 are written as characters. Space fails the whitespace check, so it
		// is written as hex with the others.
		if ((i >= 32) && (i < 127) && !Character.isWhitespace((char) i)) {
			rangeText += (char) i;
		} else {
			rangeText += "0x" + HexCodec.toHexString(i);
		}
	}

	public String toString() {
		// ISO control characters are shown as '.' instead of their raw char.
		return "0x" + HexCodec.toHexString(id) + (Character.isISOControl((char) id) ? ": ." : ": " + (char) id) + " - " + note + " - (" + rangeText + ")";
	}

	public String patternCharacterToString() {
		String text = "\n<PATTERN_CHARACTER " + note + " >";
		text += "\n   ID: " + ((id < 32) || (id > 127) ? "0x" + HexCodec.toHexString(id) : "" + ((char) id));
		text += "\nRANGE: " + rangeText;
		text += "\n</PATTERN_CHARACTER>";
		return text;
	}

	@Override
	public int write(DataOutputStream out) throws IOException {
		// writeChar emits two bytes, which read takes back with readShort as a signed value.
		out.writeChar(id);
		out.writeShort(note.length());
		out.writeChars(note);
		byte[] rango = getRange();
		out.writeShort(rango.length);
		out.write(rango);
		return 2;
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		id = in.readShort();
		// The note is read as a char count followed by UTF-16 chars, matching write.
		char[] aux = new char[in.readShort()];
		for (int i = 0; i < aux.length; i++)
			aux[i] = in.readChar();
		note = new String(aux);
		byte[] rango = new byte[in.readShort()];
		// Reads exactly the stored number of range bytes.
		in.readFully(rango);
		// The bytes are merged into the current table and rangeText is extended rather than reset.
		addBytes(rango);
	}

}
