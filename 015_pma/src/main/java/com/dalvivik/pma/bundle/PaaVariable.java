/*
 * Holds a named variable entity with only an id and a name, shared through one static container
 * and compared by name. Its binary form uses the same id and padded-name encoding as
 * FormattedPattern, with nothing after the name.
 */
package com.dalvivik.pma.bundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import com.dalvivik.pma.util.HexTable;

public class PaaVariable extends PaaEntity {
	protected static Vector container = new Vector();

	public PaaVariable() {
	}

	public PaaVariable(String theName) {
		name = theName;
	}

	@Override
	public void setName(String s) {
		name = s;
	}

	@Override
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
	public boolean equals(Object obj) {
		if (obj instanceof PaaVariable) {
			return name.equals(((PaaVariable) obj).name);
		}

		return false;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * saveList is not used; the id is split into HexTable.digits indices as id / 16 and id % 16.
	 */
	@Override
	public String patternToString(Vector saveList) {
		String bigStr = "";
		bigStr += "\n<PAA_VARIABLE " + name + " >";
		bigStr += "\n  ID: %P" + (char) HexTable.digits[id / 16] + (char) HexTable.digits[id % 16] + "\n";
		bigStr += "\n</PAA_VARIABLE>\n";

		return bigStr;
	}

	/**
	 * The trimmed name is padded to an even length; "AB" is written as length 2 and "AB", "ABC" as
	 * length 4 and "ABC ".
	 */
	@Override
	public int write(DataOutputStream out) throws IOException {
		out.writeShort(id);
		String str = name.trim();
		int len = str.length();
		if (len > 0) {
			out.writeShort(len + (len % 2));
			out.writeBytes(str + "  ".substring(0, (len % 2)));
		} else {
			out.writeShort(0);
		}

		return 5;
	}

	/**
	 * Trimming removes the padding space added by write, so a name round-trips unchanged; a length
	 * of 0 leaves the current name as it was.
	 */
	@Override
	public void read(DataInputStream in) throws IOException {
		id = in.readShort();
		int len = (int) in.readShort();
		if (len > 0) {
			byte[] b = new byte[len];
			in.read(b);
			name = new String(b).trim();
		}
	}
}
