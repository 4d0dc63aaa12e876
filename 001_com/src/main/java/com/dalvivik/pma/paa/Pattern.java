/*
 * Holds an id, a name and a pattern string in which each char packs a code in its low byte and
 * type bits in its high byte. write() and read() store id, name and pattern with the name and
 * pattern as count-prefixed two-byte chars. patternToString lays the pattern out in three rows per
 * char (type letter, printable char or high hex digit, dash or low hex digit), wrapping every 72
 * chars. It also adds to the caller's errors vector each entity that EntityRegistry returns for a
 * referenced code.
 */
package com.dalvivik.pma.paa;

import com.dalvivik.pma.util.HexDigitTable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Pattern extends PaaEntity {
	
	public Pattern() {
		super();
	}

	public Pattern(int id, String pattern, String name) {
		super();
		this.id = id;
		this.name = name;
		this.pattern = pattern;
	}

	public void setId(int id) {this.id = id;}

	public void setName(String name) {this.name = name;}

	@Override
	public int getInfoId() {return 7;}

	@Override
	public String getEntityName() {return "PAA_PATTERN";}

	@Override
	public String getAbreviation() {return "PAT";}
	
	@Override
	public Vector getContainer() {
		return container;
	}

	@Override
	public int write(DataOutputStream dos) throws IOException {
		Pattern pattern = this;

		// The count is in chars and writeChars writes two bytes each, so a 3-char name takes 2 + 6
		// bytes.
		dos.writeShort(pattern.id & 0xffff);
		dos.writeShort(pattern.name.length());
		dos.writeChars(pattern.name);
		dos.writeShort(pattern.pattern.length());
		dos.writeChars(pattern.pattern);

		return 2;
	}

	@Override
	public void read(DataInputStream dis) throws IOException {
		char[] chars;

		id = dis.readShort();
		// The count read first sizes the array, then that many two-byte chars follow, as written.
		chars = new char[dis.readShort()];
		for (int i = 0; i < chars.length; i++)
			chars[i] = dis.readChar();
		name = new String(chars);

		chars = new char[dis.readShort()];
		for (int i = 0; i < chars.length; i++)
			chars[i] = dis.readChar();
			pattern = new String(chars);
		
	}
	
	public String getPattern(){return pattern;}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Pattern)
			return this.name.equals(((Pattern)o).name);
		else
			return false;
	}
	
	@Override
	public String toString() {return this.name + " - " + this.pattern;}

	public String patternToString(Vector errors) {
		String result = "\n<PATTERN " + name + " >";
		result += "\n  ID: *P" + (char)HexDigitTable.digits[id / 16]
		                                    + (char)HexDigitTable.digits[id % 16] + "\n";
		String row2 = "      ", row3 = "PAT.: ", row4 = "      ";
		int loc = 0;
		char[] chars = pattern.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			 // The high byte: bit 0 marks primary and bits 6 to 7 index PatternTypes.types. Char
			 // 0x4141 gives x 0x41, bit 0 set and index 1, so it takes the reference branch with
			 // code 0x41.
			 int x = (chars[i] & 0xff00) >> 8;
			 char code = (char)(chars[i] & 0xff);
			 int primary = x & 1;
			// A primary char with type index 1 is treated as a reference: its code is looked up,
			// added to errors once, and shown as "?".
			if (primary == 1 && (x >> 6 & 3) == 1) {
				int ptc = code;
				PaaEntity temp = EntityRegistry.getEntity(ptc, 1);
				if (!errors.contains(temp))
					errors.add(temp);
				row2 += "?";
			} else
				row2 += (char)(PatternTypes.types[(x >> 6) & 3].equals("dc") ? 'd'
								: PatternTypes.types[(x >> 6) & 3].equals("dce") ? 'e'
										: PatternTypes.types[(x >> 6) & 3].equals("ica") ? 'i'
												: 'm');
			// Printable codes appear as themselves over a dash; others are split into hex digits
			// down the two rows, so 0x0A shows 0 above A.
			if (code >= 0x20 && code <= 0x7f) {
				row3 += (char)(chars[i] & 0xff);
				row4 += "-";
			} else {
				row3 += "" + (char)HexDigitTable.digits[code / 0x10];
				row4 += "" + (char)HexDigitTable.digits[code % 0x10];
			}
			loc++;
			// After 72 chars the rows are flushed with a " ~" marker and restarted.
			if (loc == 72) {
				result += row2 + " ~\n" + row3 + " ~\n" + row4 + " ~\n";
				row2 = "     ";
				row3 = "     ";
				row4 = "     ";
				loc = 0;
			}
		}
		// A pattern whose length is an exact multiple of 72 leaves no partial rows here.
		if (loc > 0)
			result += row2 + "\n" + row3 + "\n" + row4;
		result += "\n</PATTERN>\n";
		return result;		
	}
	protected static Vector container = new Vector();
	/**
	 * Defaults to empty, so write() and patternToString work before any pattern is set.
	 */
	private String pattern = "";


}
