package com.dalvivik.pma.paa;

import com.dalvivik.pma.util.HexDigitTable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Entity mapping one code id to the set of byte codes 0x00 to 0xFF it matches, kept as a 256-slot
 * flag table.
 */
public class PatternCharacter extends PaaEntity {
	public PatternCharacter() {
		super();
	}

	public PatternCharacter(int id, String range, String note) {
		super();
		this.id = id;
		this.note = note;
		parseRanges(range);
	}

	/**
	 * get the name for the pattern character. if id is set between 32 and 127, the name will be this ascii value.
	 * otherwise the name will be <XY> where XY is the 2 digit hex value of the code. 
	 */
	@Override
	public String getName(){
	    // The id is printable for 32 to 127 and hex otherwise; 65 gives "A" and 10 gives "<0A>".
	    return id >= 32 && id < 128 ? ""+(char)id : "<"+HexDigitTable.hexString(id)+">";
	}
	
	@Override
	public int getInfoId() {return 6;}

	@Override
	public String getEntityName() {return "PAA_PATTERN_CHARACTER";}

	@Override
	public String getAbreviation() {return "PCH";}
	
	@Override
	public Vector getContainer() {
		return container;
	}

	/**
	 * Get the ascii text from the pattern character used for this type of code
	 * interpretation. This will be 2 digit hex or ascii.
	 * 
	 * @return the range that this pattern is defined for.
	 */
	public String getRangeText(){return rangeText;}
	
	/**
	 * Get the note that the user entered for this pattern character 
	 * 
	 * @return the note that the user entered for this pattern character
	 */
	public String getNote(){return note;}
	
	/**
	 * The codes (0x00 to 0xff) that are interpreted by the pattern character. 
	 * @return the flagged codes, in ascending order
	 */
	public byte getRange()[] {
		java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream(256);
		if (rangeFlags != null) {
			for (int i = 0; i < rangeFlags.length; i++) {
				if (rangeFlags[i] == 1)
					baos.write(i);
			}
		}
		return baos.toByteArray();
	}
	
	/**
	 * The rangeFlags[] array is marked true for each item specified in ranges.
	 * Legal values:
	 *   "X"		- just character X
	 *   "0xXX"		- just character 0xXX
	 *   "X..Y"		- the range X through Y
	 *   "X..0xYY"	- the range X through 0xYY
	 *   "0xYY..X"	- the range 0xYY through X
	 *   "0xYY..0xZZ" - the range 0xYY through 0xZZ
	 * 
	 * @param ranges - a string representation of the code ranges that this pattern character applies to
	 */
	private void parseRanges(String ranges) {
		if (ranges == null || ranges.length() == 0)
			return;

		int i1, i2;
		String s;
		// Items are split on commas and spaces, so a comma or space cannot be given as a single
		// literal character; such codes need the 0xXX form.
		StringTokenizer rangeTokens = new StringTokenizer(ranges, ", ", false);

		while (rangeTokens.hasMoreTokens()) {
			s = rangeTokens.nextToken();
			// s is a ranges item to deal with
			try {
				// Only token lengths 1, 4, 7 and 10 are recognized; anything else is silently
				// skipped.
				switch (s.length()) {
					case 1:
						// single character given
						i1 = s.charAt(0) & 0xff;
						rangeFlags[i1] = 1;
						break;

					case 4:
						if (s.toUpperCase().startsWith("0X")) {
							// 0xXX
							i1 = hexPairToValue(s.charAt(2),
									s.charAt(3));
							// A bad hex digit gives -1 here, which throws an index error that the
							// catch below swallows.
							rangeFlags[i1] = 1;
						} else if (s.substring(1,3).equals("..")) {
							// X..Y
							i1 = s.charAt(0) & 0xff;
							i2 = s.charAt(3) & 0xff;
							addRange(i1, i2);
						}
						break;

					case 7:
						if (s.toUpperCase().startsWith("0X") &&
							s.substring(4,6).equals("..")) {
							// 0xXX..Y
							i1 = hexPairToValue(s.charAt(2),
										s.charAt(3));
							if (i1 == -1) break;
							i2 = s.charAt(6) & 0xff;
							addRange(i1,i2);
						} else if (s.substring(1,3).equals("..") &&
								s.substring(3,5).toUpperCase().startsWith("0X")) {
							// X..0xYY
							i1 = s.charAt(0) & 0xff;
							i2 = hexPairToValue(s.charAt(5),
										s.charAt(6));
							if (i2 == -1) break;
							addRange(i1, i2);
						}
						break;

					case 10:
						if (s.toUpperCase().startsWith("0X") &&
							s.substring(4,6).equals("..") &&
							s.substring(6,8).toUpperCase().startsWith("0X")) {
							// 0xXX..0xYY
							i1 = hexPairToValue(s.charAt(2),
										s.charAt(3));
							i2 = hexPairToValue(s.charAt(8),
										s.charAt(9));
							// A token with an invalid hex pair is dropped without flagging
							// anything.
							if (i1==-1 || i2 == -1) break;
							addRange(i1,i2);
						}
						break;
				}
			} catch (Exception e) {
				// ignore errors
			}
		}
		// The text is built once after all tokens are parsed, appending to any existing rangeText.
		buildRangeText();
	}

	/**
	 * Convert a pair of hex digit characters into their value.
	 * 
	 * @param high -
	 *            a hex character for the high nibble.
	 * @param low -
	 *            a hex character for the low nibble.
	 * @return the value of the pair, or -1 if either character is not a hex digit
	 */

	private int hexPairToValue(char high, char low) {
		int h = hexDigits.indexOf(Character.toUpperCase(high));
		int l = hexDigits.indexOf(Character.toUpperCase(low));

		if (h == -1 || l == -1)
			return -1;
		else
			return h * 16 + l;
	}

	/**
	 * Fill the flag fields to set each code included in the range. Values used in this 
	 * array represent the ascii code values.
	 *  
	 * @param from -
	 *            the range start code.
	 * @param upTo -
	 *            the range end code.
	 */
	private void addRange(int from, int upTo) {

		int v1, v2, v3;

		// Ends may be given in either order; "z..a" flags the same codes as "a..z".
		v1 = Math.min(from, upTo);
		v2 = Math.max(from, upTo);
		for (v3 = v1; v3 <= v2; v3++)
			rangeFlags[v3] = 1;
	}

	/** Set the flag for each given code value and rebuild the range text. */
	private void addBytes(byte[] values) {
		if (values == null)
			return;
		for (int i = 0; i < values.length; i++) {
			rangeFlags[values[i] & 0xff] = 1;
		}
		// buildRangeText appends to rangeText, so calling this on an object that already has range
		// text would repeat entries.
		buildRangeText();
	}

	/**
	 * Create a user friendly size minimized string that describes the code
	 * range accurately. 
	 * Example:
	 * "0x00..0x1F" for range {00..1f}
	 */
	private void buildRangeText() {
		int i1, i2, i3;
		i1 = 0;
		// i1 tracks the start of the current run of set flags; a run is output when its last set
		// flag is reached.
		for (int i = 0; i < rangeFlags.length; i++) {
				if(rangeFlags[i] == 0) {
				    i1 = i + 1;
				}
				else {
					if ((i + 1) < rangeFlags.length)
		    			i2 = (rangeFlags[i + 1] == 1) ? i + 1 : -1;	// bigger than i
					else
						i2 = -1;
					if (i2 == -1) {
						// i3 is the run length minus one: flags 0x41 to 0x43 give i3 = 2 and text
						// "A..C", while 0x41 to 0x42 give i3 = 1 and "A,B".
						i3 = i-i1;
		    			if (i3 >= 1) {
		    				rangeText += (rangeText.length() > 0) ? "," : "";
							appendRangeValue(i1);
							// hyphenate if range is more than one short
							rangeText += ((i3) >= 2) ? ".." : ",";
							appendRangeValue(i);
		    			} else {
		    				// range length of 1 should always be put out as a single ref
		    				rangeText += (rangeText.length() > 0) ? "," : "";
							appendRangeValue(i);
		    			}
					}
				}
		}
	}

	/**
	 * Equality is by code id, unlike the name-based equality of the other entities.
	 */
	public boolean equals(Object o) {
		if (o instanceof PatternCharacter)
			return this.id == ((PatternCharacter)o).id;
		else
			return false;
	}
	
	/**
	 * Append a lexical representation for the given ASCII value to the String
	 * which will represent this pattern character.
	 * 
	 * @param i - The AsciiValue to convert to a string
	 */
	private void appendRangeValue (int i) {
		// Control codes, codes 0x7F and up, whitespace and the comma (0x2C) are shown in hex so
		// the range text reads back through parseRanges unambiguously.
		if (	i < 0x20 
			||  i >= 0x7f
			||	Character.isWhitespace((char)i)  
			|| 	i == 0x2c ) {
			// anything non-printable will be done in 0xXX form
			rangeText += "0x"+HexDigitTable.hexString(i);
		} else {
			rangeText += (char)i;
		}
	}

	@Override
	public String toString() {
		return "0x" + HexDigitTable.hexString(id) +
				(Character.isISOControl((char)id) ? ": ." : (": " + (char)id)) +
				" - " + note + " - " + "(" + rangeText + ")";
	}

	public String patternCharacterToString() {
		String s = "\n<PATTERN_CHARACTER " + note + " >";
		s += "\n   ID: " + (id>=32 && id<=127 ? ""+(char)id : "0x"+HexDigitTable.hexString(id));
		s += "\nRANGE: " + rangeText;
		s += "\n</PATTERN_CHARACTER>";
		
		return s;
	}
		
	@Override
	public int write(DataOutputStream data_out) throws IOException {
		PatternCharacter pt = this;
		
		// The id is written as a two-byte char and read back with readShort, so ids above 0x7FFF
		// would come back negative.
		data_out.writeChar(pt.id);
		data_out.writeShort(pt.note.length());
		data_out.writeChars(pt.note);
		// Only the list of set codes is stored, one byte each in ascending order, not the full
		// 256-entry table.
		byte[] flagBytes = pt.getRange();
		data_out.writeShort(flagBytes.length);
		data_out.write(flagBytes);
		return 2;
	}

	@Override
	public void read(DataInputStream data_in) throws IOException {
		id = data_in.readShort();
		char[] chars = new char[data_in.readShort()];
		for (int i = 0; i < chars.length; i++) {
			chars[i] = data_in.readChar();
		}
		note = new String(chars);
		// read() adds the stored codes to any already present in rangeFlags rather than replacing
		// them.
		byte[] ranges = new byte[data_in.readShort()];
		data_in.read(ranges);
		this.addBytes(ranges);
	}

	protected static Vector container = new Vector();

	public static final String hexDigits = "0123456789ABCDEF";
	private int[] rangeFlags = new int[256];
	private String rangeText = "";
	private String note = "";

}
