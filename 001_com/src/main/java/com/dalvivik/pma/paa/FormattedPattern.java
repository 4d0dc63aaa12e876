/*
 * Holds a formatted pattern record (a name, an id, start and end delimiter values, a data pattern
 * value, length bounds and a bit set of flags) and moves it to and from a binary stream. write()
 * and read() must agree field for field: id, even-padded name, start delimiter, data pattern, end
 * delimiter, minimum length, maximum length, then flags as an int. Equality and toString use only
 * the name. The static container is one list shared by every instance.
 */
package com.dalvivik.pma.paa;

import com.dalvivik.pma.util.HexDigitTable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class FormattedPattern extends PaaEntity {

	/**
	 * Each flag is a distinct power of two, so several can be held in flags at once; FLAG_NONE
	 * clears them all.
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
	 * Until set or read, the bounds default to 0 and 16.
	 */
	private int maximumLength = 16;
	private int startDelimiter = 0;
	private int endDelimiter = 0;
	private int flags = FLAG_NONE;
	
	public FormattedPattern() {
		super();
	}

	public FormattedPattern(String name) {
		this.name = name;
	}

	public void setName(String name) {this.name = name;}

	public void setId(int id) {this.id = id;}

	@Override
	public int getInfoId() {return 11;}

	@Override
	public String getEntityName() {return "PAA_FORMATTED_PATTERN";}

	@Override
	public String getAbreviation() {return "FPT";}
	
	@Override
	public Vector getContainer() {
		return container;
	}

	public void setDataPattern(int dataPattern) {
		this.dataPattern = dataPattern;
	}
	
	public int getDataPattern(){return dataPattern;}

	
	public void setMinimumLength(int minimumLength) {
		this.minimumLength = minimumLength;
	}
	
	public int getMinimumLength(){return minimumLength;}


	public void setMaximumLength(int maximumLength) {
		this.maximumLength = maximumLength;
	}
	
	public int getMaximumLength(){return maximumLength;}

	
	public void setStartDelimiter(int startDelimiter) {
		this.startDelimiter = startDelimiter;
	}
	
	public int getStartDelimiter(){return startDelimiter;}


	public void setEndDelimiter(int endDelimiter) {
		this.endDelimiter = endDelimiter;
	}
	
	public int getEndDelimiter(){return endDelimiter;}

	
	public void clearAllFlags() {this.flags = FLAG_NONE;}

	public void setFlag(int flag) {
		this.flags |= flag;
	}
	
	public void clearFlag(int flag) {
		this.flags = this.flags & ~flag;
	}
	
	public int getFlags() {return flags;}
	
	/**
	 * Tests any overlap with the mask: flags 3 with mask 6 gives 2, which is above zero, so true;
	 * flags 1 with mask 4 gives 0, so false.
	 */
	public boolean testFlag(int flag) {return (this.flags & flag) > 0;}
	
	@Override
	public boolean equals(Object o) {
		// Only names are compared, so two patterns with different ids but the same name are equal;
		// name must not be null.
		if (o instanceof FormattedPattern)
			return this.name.equals(((FormattedPattern)o).name);
		else
			return false;
	}
	
	@Override
	public String toString() {return this.name;}	

	public String patternToString(Vector errors) {
		// errors are ignored here
		String result = "\n<FORMATTED_PATTERN " + name + " >";
		// The id is split into two table indexes by id / 16 and id % 16; id 43 picks entries 2 and
		// 11.
		result += "\n  ID: %P" + (char)HexDigitTable.digits[id / 16]
		                                    + (char)HexDigitTable.digits[id % 16] + "\n";
		result += "\n</FORMATTED_PATTERN>\n";
		return result;		
	}

	@Override
	public int write(DataOutputStream dos) throws IOException {
		dos.writeShort(id);
		String eName = name.trim();
		int length = eName.length();
			if (length > 0) {
				// The name is padded to an even byte count: length 5 stores 6 and appends one
				// space, length 4 stores 4 with no pad.
				dos.writeShort(length + length % 2);
				dos.writeBytes(eName + "  ".substring(0, length % 2));
			} else
				dos.writeShort(0);

		dos.writeShort(startDelimiter & 0xffff);
		dos.writeShort(dataPattern & 0xffff);
		dos.writeShort(endDelimiter & 0xffff);
		dos.writeShort(minimumLength & 0xffff);
		dos.writeShort(maximumLength & 0xffff);
		dos.writeInt(flags);
		
		return 5;
	}

	@Override
	public void read(DataInputStream dis) throws IOException {
		// readShort sign-extends, so any short written above 0x7FFF, here or in the fields below,
		// comes back negative.
		id = dis.readShort(); // ID
		// The stored length includes the pad byte, and read() trims it off so a padded name
		// comes back equal to the trimmed name that was written.
		int nameLength = dis.readShort();
		byte[] nameString;
		if (nameLength > 0) {
			nameString = new byte[nameLength];
			dis.read(nameString);
			name = new String(nameString).trim();
		}
		// These five shorts must stay in the same order as in write().
		startDelimiter = dis.readShort();
		dataPattern = dis.readShort();
		endDelimiter = dis.readShort();
		minimumLength = dis.readShort();
		maximumLength = dis.readShort();
		flags = dis.readInt();
	}

	protected static Vector container = new Vector();
}
