/*
 * Holds a named, numbered variable record and serializes it with the same layout as the head of a
 * formatted pattern: the id as a short, then a length-prefixed name padded to an even byte count.
 * read() trims the pad so the name round-trips. Equality and toString use only the name, and every
 * instance shares one static container.
 */
package com.dalvivik.pma.paa;

import com.dalvivik.pma.util.HexDigitTable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class PaaVariable extends PaaEntity {
	public PaaVariable() {
		super();
	}

	public PaaVariable(String name) {
		this.name = name;
	}

	public void setName(String name) {this.name = name;}

	public void setId(int id) {this.id = id;}

	@Override
	public int getInfoId() {return 12;}

	@Override
	public String getEntityName() {return "PAA_VARIABLE";}

	@Override
	public String getAbreviation() {return "VAR";}
	
	@Override
	public Vector getContainer() {
		return container;
	}

	
	@Override
	public boolean equals(Object o) {
		if (o instanceof PaaVariable)
			return this.name.equals(((PaaVariable)o).name);
		else
			return false;
	}
	
	@Override
	public String toString() {return this.name;}	

	public String patternToString(Vector errors) {
		// errors are ignored here
		String result = "\n<PAA_VARIABLE " + name + " >";
		result += "\n  ID: %P" + (char)HexDigitTable.digits[id / 16]
		                                    + (char)HexDigitTable.digits[id % 16] + "\n";
		result += "\n</PAA_VARIABLE>\n";
		return result;		
	}

	@Override
	public int write(DataOutputStream dos) throws IOException {
		dos.writeShort(id);
		String eName = name.trim();
		int length = eName.length();
			if (length > 0) {
				dos.writeShort(length + length % 2);
				// For "abc" the stored length is 4 and one space is appended; writeBytes keeps
				// only the low byte of each char.
				dos.writeBytes(eName + "  ".substring(0, length % 2));
			} else
				dos.writeShort(0);

		return 5;
	}

	@Override
	public void read(DataInputStream dis) throws IOException {
		id = dis.readShort(); // ID
		int nameLength = dis.readShort();
		byte[] nameString;
		// With a zero length the name keeps its current value.
		if (nameLength > 0) {
			nameString = new byte[nameLength];
			dis.read(nameString);
			name = (new String(nameString)).trim();
		}
	}

	protected static Vector container = new Vector();
}
