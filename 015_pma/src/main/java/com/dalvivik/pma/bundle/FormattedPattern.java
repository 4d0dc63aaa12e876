/*
 * Holds a named pattern entity with a start delimiter, data pattern, end delimiter, minimum and
 * maximum lengths and a bit set of flags. It writes these to a binary stream in a fixed order and
 * reads them back in the same order. All instances share one static container, and two instances
 * are equal when their names are equal.
 */
package com.dalvivik.pma.bundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import com.dalvivik.pma.util.HexTable;

public class FormattedPattern extends PaaEntity {
	/**
	 * The flag values are distinct powers of two, so they combine: setFlag(1) then setFlag(4)
	 * gives 5, and testFlag(4) is then true.
	 */
	public static int FLAG_NONE = 0;

	public static int FLAG_AUTO_DELIMITER = 1;

	public static int FLAG_START_DELIMITER = 2;

	public static int FLAG_END_DELIMITER = 4;

	public static int FLAG_FLUSH_AUTO_DELIMITER = 8;

	public static int FLAG_INCLUDE_AUTO_DELIMITER = 16;

	private int dataPattern = 0;

	private int minimumLength = 0;

	/**
	 * Defaults to 16 until set or read from a stream.
	 */
	private int maximumLength = 0x10;

	private int startDelimiter = 0;

	private int endDelimiter = 0;

	private int flags = FLAG_NONE;

	/**
	 * Shared by every FormattedPattern and returned by getContainer.
	 */
	protected static Vector container = new Vector();

	public FormattedPattern() {
	}

	public FormattedPattern(String theName) {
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
		return 11;
	}

	@Override
	public String getEntityName() {
		return "PAA_FORMATTED_PATTERN";
	}

	@Override
	public String getAbreviation() {
		return "FPT";
	}

	@Override
	public Vector getContainer() {
		return container;
	}

	public void setDataPattern(int dataPattern) {
		this.dataPattern = dataPattern;
	}

	public int getDataPattern() {
		return dataPattern;
	}

	public void setMinimumLength(int minimumLength) {
		this.minimumLength = minimumLength;
	}

	public int getMinimumLength() {
		return minimumLength;
	}

	public void setMaximumLength(int maximumLength) {
		this.maximumLength = maximumLength;
	}

	public int getMaximumLength() {
		return maximumLength;
	}

	public void setStartDelimiter(int startDelimiter) {
		this.startDelimiter = startDelimiter;
	}

	public int getStartDelimiter() {
		return startDelimiter;
	}

	public void setEndDelimiter(int endDelimiter) {
		this.endDelimiter = endDelimiter;
	}

	public int getEndDelimiter() {
		return endDelimiter;
	}

	public void clearAllFlags() {
		flags = FLAG_NONE;
	}

	public void setFlag(int flag) {
		flags |= flag;
	}

	public void clearFlag(int flag) {
		flags &= ~flag;
	}

	public int getFlags() {
		return flags;
	}

	public boolean testFlag(int flag) {
		return (flags & flag) > 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof FormattedPattern) {
			return name.equals(((FormattedPattern) obj).name);
		}

		return false;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * saveList is not used. The id is split into two indices into HexTable.digits, id / 16 and id
	 * % 16; id 42 gives indices 2 and 10.
	 */
	@Override
	public String patternToString(Vector saveList) {
		String bigStr = "";
		bigStr += "\n<FORMATTED_PATTERN " + name + " >";
		bigStr += "\n  ID: %P" + (char) HexTable.digits[id / 16] + (char) HexTable.digits[id % 16] + "\n";
		bigStr += "\n</FORMATTED_PATTERN>\n";

		return bigStr;
	}

	/**
	 * Layout: id short, name length rounded up to even, name bytes padded with one space when odd,
	 * three delimiter and pattern shorts, two length shorts, then flags as an int. Name "ABC" is
	 * written as length 4 and "ABC ". An empty trimmed name writes only the length 0.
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
		out.writeShort(startDelimiter);
		out.writeShort(dataPattern);
		out.writeShort(endDelimiter);
		out.writeShort(minimumLength);
		out.writeShort(maximumLength);
		out.writeInt(flags);

		return 5;
	}

	/**
	 * Reads the fields in the order write uses. The name keeps any padding space, and a length of
	 * 0 leaves the current name unchanged. readShort sign-extends, so stored values above 0x7FFF
	 * come back negative.
	 */
	@Override
	public void read(DataInputStream in) throws IOException {
		id = in.readShort();
		int len = (int) in.readShort();
		if (len > 0) {
			byte[] b = new byte[len];
			in.read(b);
			name = new String(b);
		}
		startDelimiter = in.readShort();
		dataPattern = in.readShort();
		endDelimiter = (int) in.readShort();
		minimumLength = (int) in.readShort();
		maximumLength = (int) in.readShort();
		flags = in.readInt();
	}
}
