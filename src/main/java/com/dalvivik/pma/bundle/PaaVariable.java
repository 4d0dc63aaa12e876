/*
 * Holds a named variable whose instances all share one static container. Two variables are equal
 * when their names match. write stores a signed short id followed by a length-prefixed name padded
 * to an even byte count, and read reverses that layout. patternToString renders a PAA_VARIABLE
 * block with the id as two digits taken from HexCodec.HEX_DIGITS.
 */
package com.dalvivik.pma.bundle;

import com.dalvivik.pma.paa.PaaEntity;

import com.dalvivik.pma.util.HexCodec;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class PaaVariable extends PaaEntity {
	// Attributes
	protected static Vector container = new Vector();

	public PaaVariable() {
	}

	public PaaVariable(String name) {
		this.name = name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public int getInfoId() {
		return 12;
	}

	@Override
	public String getEntityName() {
		return "PAA_VARIABLE";
	}

	@Override
	public String getAbreviation() {
		return "VAR";
	}

	@Override
	public Vector getContainer() {
		return container;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof PaaVariable) {
			return name.equals(((PaaVariable) o).name);
		} else
			return false;
	}

	public String toString() {
		return name;
	}

	public String patternToString(Vector missingList) {
		String text = "\n<PAA_VARIABLE " + name + " >";
		// The high digit comes from id / 16 and the low digit from id % 16, so id 26 uses table
		// indexes 1 and 10.
		text += "\n  ID: %P" + (char) HexCodec.HEX_DIGITS[id / 16] + (char) HexCodec.HEX_DIGITS[id % 16];
		text += "\n";
		text += "\n</PAA_VARIABLE>\n";
		return text;
	}

	@Override
	public int write(DataOutputStream out) throws IOException {
		out.writeShort(id);
		String temp = name.trim();
		int s = temp.length();
		if (s > 0) {
			// Name is padded to an even number of bytes
			out.writeShort(s + (s % 2));
			// When the length is odd, "  ".substring(0, 1) appends a single space. For example,
			// "ABC" is written with length 4 as "ABC ".
			out.writeBytes(temp + "  ".substring(0, s % 2));
		} else {
			out.writeShort(0);
		}
		return 5;
	}

	@Override
	public void read(DataInputStream in) throws IOException {
		// The id is read back as a signed short, so a stored value above 32767 becomes negative.
		id = in.readShort();
		int s = in.readShort();
		// A length of zero or less reads no name bytes and leaves name as it was.
		if (s > 0) {
			byte[] nameBytes = new byte[s];
			// All s bytes are read; trim() then drops the padding space.
			in.readFully(nameBytes);
			name = new String(nameBytes).trim();
		}

	}

}
