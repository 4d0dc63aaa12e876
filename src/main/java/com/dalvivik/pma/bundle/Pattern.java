/*
 * Holds a named pattern string in which each char packs a mode in its high byte and a character
 * code in its low byte. write stores the id, the name and the pattern, each string as a char count
 * followed by UTF-16 chars, and read takes them back in the same order. patternToString builds
 * three aligned text lines: a mode letter, the printable character or the high hex digit, and a
 * dash or the low hex digit. It wraps every 72 characters and adds each referenced entity to the
 * caller's missingList.
 */
package com.dalvivik.pma.bundle;

import com.dalvivik.pma.paa.PaaEntity;

import com.dalvivik.pma.util.HexCodec;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Pattern extends PaaEntity {
	// Attributes
	protected static Vector container = new Vector();
	private String pattern = "";

	public Pattern() {

	}

	public Pattern(int id, String ptn, String name) {
		super();
		this.id = id;
		this.name = name;
		pattern = ptn;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getInfoId() {
		return 7;
	}

	@Override
	public String getEntityName() {
		return "PAA_PATTERN";
	}

	@Override
	public String getAbreviation() {
		return "PAT";
	}

	@Override
	public Vector getContainer() {
		return container;
	}

	@Override
	public int write(DataOutputStream out) throws IOException {
		out.writeShort(id);
		// The length is a char count and writeChars emits two bytes per char, which is what read
		// expects.
		out.writeShort(name.length());
		out.writeChars(name);
		out.writeShort(pattern.length());
		out.writeChars(pattern);
		return 2;
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		id = in.readShort();
		// Each length prefix sizes a char array that is filled by readChar, two bytes per char.
		char[] chars = new char[in.readShort()];
		for (int i = 0; i < chars.length; i++)
			chars[i] = in.readChar();
		name = new String(chars);
		chars = new char[in.readShort()];
		for (int i = 0; i < chars.length; i++)
			chars[i] = in.readChar();
		pattern = new String(chars);
	}

	public String getPattern() {
		return pattern;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Pattern) {
			return name.equals(((Pattern) o).name);
		} else
			return false;
	}

	public String toString() {
		return name + " - " + pattern;
	}

	public String patternToString(Vector missingList) {
		String text = "\n<PATTERN " + name + " >";
		text += "\n  ID: *P" + (char) HexCodec.HEX_DIGITS[id / 16] + (char) HexCodec.HEX_DIGITS[id % 16];
		text += "\n";
		String modeLine = "      ";
		String charLine = "PAT.: ";
		String hexLine = "      ";
		int caracteres = 0;
		char c;
		int m;

		char[] caracs = pattern.toCharArray();
		for (int i = 0; i < caracs.length; i++) {
			// Modes
			m = (caracs[i] & 0xff00) >> 8;
			c = (char) (caracs[i] & 0xff);
			if ((m & 0x01) != 0 && ((m >> 6) & 0x03) == 1) {
				// The entity found for code c is added to missingList only if the list does not
				// already hold it, and a '?' marks the column.
				PaaEntity pe = PaaBase.findEntryInContainer(c, 1);
				if (!missingList.contains(pe))
					missingList.add(pe);
				modeLine += "?";
			} else {
				// Bits 6-7 give a type index from 0 to 3 into CstCharacter.TYPE_NAMES. A name
				// other than dc, dce or ica maps to 'm'.
				m = (m >> 6) & 0x03;
				modeLine += CstCharacter.TYPE_NAMES[m].equals("dc") ? 'd'
						: CstCharacter.TYPE_NAMES[m].equals("dce") ? 'e' : CstCharacter.TYPE_NAMES[m].equals("ica") ? 'i' : 'm';
			}
			// c is masked to 0-255, so both c / 16 and c % 16 index positions 0-15 of the digit
			// table.
			if ((c >= 32) && (c <= 127)) {
				charLine += (char) (caracs[i] & 0xff);
				hexLine += "-";
			} else {
				charLine += "" + ((char) HexCodec.HEX_DIGITS[c / 16]);
				hexLine += "" + ((char) HexCodec.HEX_DIGITS[c % 16]);
			}
			caracteres++;
			// After 72 characters the three lines are flushed with a " ~" marker and restarted
			// with a five-space prefix, not the six-space prefix used for the first row.
			if (caracteres == 72) {
				text += modeLine + " ~\n" + charLine + " ~\n" + hexLine + " ~\n";
				modeLine = charLine = hexLine = "     ";
				caracteres = 0;
			}
		}
		// The last partial row is written without a trailing newline. An empty pattern produces
		// only the header and the closing tag.
		if (caracteres > 0) {
			text += modeLine + "\n" + charLine + "\n" + hexLine;
		}
		text += "\n</PATTERN>\n";
		return text;
	}

}
