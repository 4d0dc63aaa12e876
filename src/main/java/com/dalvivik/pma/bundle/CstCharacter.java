/*
 * Holds a 16-bit character code as two 8-bit halves, low and high, and reads and edits bit fields
 * of the high byte. Bit 0 marks a category, bits 1 to 5 hold flags, and bits 6 and 7 hold a type
 * when bit 0 is clear or a category when it is set. The top four bits also serve as a nibble for
 * the nibble and sub-value methods. decode and encode convert between the packed value and the
 * halves, readFrom and writeTo move it through data streams as a short, and getShortName builds a
 * display name from it.
 */
package com.dalvivik.pma.bundle;

import com.dalvivik.pma.util.MessageBundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

public class CstCharacter {

	/**
	 * It is static and declared before SHORT_NAMES, so it already exists when that array's
	 * initializer calls getLabel.
	 */
	static MessageBundle messages = new MessageBundle('e', "com.dalvivik.pma.resources.CstManager");

	public final static short TYPE_SHORT_MASK = 3;

	public final static short CATEGORY_FLAG_A = 0x02;
	public final static short CATEGORY_FLAG_B = 0x04;
	public final static short CATEGORY_FLAG_C = 0x08;
	public final static short CATEGORY_FLAG_D = 0x10;
	public final static short CATEGORY_FLAG_E = 0x20;

	/**
	 * Several FLAG_ and TYPE_ names share one value, so a test against one also matches its
	 * aliases; for example FLAG_A, FLAG_B, FLAG_D, FLAG_G and FLAG_K are all 0x02.
	 */
	public final static short FLAG_A = CATEGORY_FLAG_A;
	public final static short FLAG_B = FLAG_A;
	public final static short FLAG_C = CATEGORY_FLAG_B;
	public final static short FLAG_D = FLAG_A;

	public final static short FLAG_E = CATEGORY_FLAG_B;
	public static final short FLAG_F = CATEGORY_FLAG_C;
	public static final short FLAG_G = CATEGORY_FLAG_A;
	public static final short FLAG_H = CATEGORY_FLAG_B;
	public static final short FLAG_I = CATEGORY_FLAG_C;
	public static final short FLAG_J = CATEGORY_FLAG_D;
	public static final short FLAG_K = CATEGORY_FLAG_A;
	public static final short FLAG_L = CATEGORY_FLAG_B;
	public static final short FLAG_M = CATEGORY_FLAG_E;

	public final static short TYPE_A = 1;
	public final static short TYPE_NONE = 0;
	public final static short TYPE_B = (short)0x1;
	public final static short TYPE_C = (short)0x2;
	public final static short TYPE_D = 0x3;
	public final static short TYPE_ZERO = 0;
	public final static short TYPE_E = 1;
	public final static short TYPE_F = 2;
	public final static short TYPE_G = 0x3;
	public static final short TYPE_H = 2;
	/**
	 * TYPE_MASK covers flag bits 1 to 5 (0x3e). TYPE_BITS and CATEGORY_BITS are the same top two
	 * bits, read as a type when bit 0 is clear and as a category when it is set.
	 */
	public final static short TYPE_MASK = (short)0x3e;
	public final static short TYPE_BITS = (short)0xc0;

	public final static short CATEGORY_BITS = (short)0xc0;

	public final static int BYTE_MASK          = 0xFF;
	public final static int NIBBLE_HIGH_MASK   = 0xF0;
	public final static int NIBBLE_MASK        = 0x0F;
	public final static int WIDE_FLAG          = 0x100;

	public final static int VALUE_ZERO         = 0;
	public final static int VALUE_ONE          = 1;
	public final static int VALUE_TWO          = 2;
	public final static int VALUE_THREE        = 3;
	public final static int VALUE_EIGHT        = 8;
	public final static int VALUE_NONE         = -1;

	/**
	 * Indexed by getType, which yields 0 to 3 when no category is set; SHORT_NAMES holds the
	 * localized labels for the same keys in the same order.
	 */
	public final static String TYPE_NAMES[] = new String[] {
		"m", "dc", "dce", "ica"
	};

	public final static String SHORT_NAMES[] = new String[] {
		messages.getLabel("m"),
		messages.getLabel("dc"),
		messages.getLabel("dce"),
		messages.getLabel("ica")
	};

	private int low = 0;
	private int high = 0;

	public CstCharacter() {
	}

	public CstCharacter(int low, int high) {
		this.low = (low & 0xff) >>> 0;
		this.high = (high & 0xff) >>> 0;
	}

	public CstCharacter(final char character) {
		decode(character);
	}

	public void readFrom(DataInputStream istream) throws IOException {
		// readShort sign-extends, but decode masks both bytes, so a negative short still splits
		// into two values from 0 to 255.
		int value = istream.readShort();
		decode(value);
	}

	/**
	 * The returned count comes from the category when the hasCategory argument is true, and from
	 * the high nibble otherwise. It does not match the two bytes written, and it stays 1 for any
	 * case not listed, including a -1 result.
	 */
	public int writeTo(DataOutputStream ostream, boolean hasCategory) throws IOException {
		int numBytes = 1;
		int value = encode();
		ostream.writeShort(value);

		if(hasCategory) {
			switch(getCategory()) {
				case CstCharacter.VALUE_THREE :
					numBytes = 5;
					break;
				case CstCharacter.VALUE_TWO :
					numBytes = 5;
					break;
				case CstCharacter.VALUE_ONE :
					numBytes = 2;
					break;
				case CstCharacter.VALUE_ZERO :
					numBytes = 2;
					break;
			}
		} else {
			switch(getHighNibble()) {
				case CstCharacter.VALUE_ZERO :
					numBytes = 2;
					break;
				case CstCharacter.VALUE_ONE :
				case CstCharacter.VALUE_TWO :
				case CstCharacter.VALUE_THREE :
					numBytes = 5;
					break;
				case CstCharacter.VALUE_EIGHT :
					numBytes = 3;
					break;
			}
		}

		return numBytes;
	}

	public int encode() {
		return (high & 0xff) << 8 | (low & 0xff);
	}

	public void decode(final int character) {
		low = character & 0xff;
		high = (character & 0xff00) >>8;
	}

	public void setLow(int low) {
		this.low = low;
	}

	public int getLow() {
		return this.low;
	}

	public int getHigh() {
		return this.high;
	}

	public void setHigh(int high) {
		this.high = high;
	}

	public boolean hasType(int typebit) {
		return getType() == typebit;
	}

	public int getType() {
		// Example: high 0x80 has bit 0 clear, so the type is (0x80 & 0xc0) >> 6 = 2; high 0x81
		// gives -1.
		return (hasCategory()) ? -1 : ((high & TYPE_BITS) >> 6) & 3;
	}

	public void setType(int byteType) {
		if(byteType >= 0 && byteType <=3) {
			// ANDing with TYPE_MASK clears the old type bits and also bit 0, so any category mark
			// is dropped before the new type goes into bits 6 and 7. Values outside 0 to 3 are
			// ignored.
			high &= TYPE_MASK;
			high |= (byteType << 6);
		}
	}

	public boolean hasFlags() {
		return (high & TYPE_MASK) > 0;
	}

	public boolean hasAnyFlag(int flag) {
		return (high & (flag & TYPE_MASK)) > 0;
	}

	public void setFlags(int byteFlags) {
		high |= (byteFlags & TYPE_MASK);
	}

	public void clearFlags(int byteFlags) {
		high &= ~(byteFlags & TYPE_MASK);
	}

	public void clearAllFlags() {
		high &= ~TYPE_MASK;
	}

	public boolean toggleFlags(int byteFlags) {
		// The whole argument is XORed into high, not only its flag bits, but the result reports
		// only whether a flag bit from the argument is now set.
		high ^= byteFlags;
		return hasAnyFlag(byteFlags);
	}

	public int getCategory() {
		return ((high & 0x01) == 0) ? -1 : ((high & CATEGORY_BITS) >> 6) & 3;
	}

	public boolean setCategory(int byteCategory) {
		switch(byteCategory) {
			case VALUE_ZERO:
			case VALUE_TWO:
			case VALUE_THREE:
				high &= ~0x01;
				break;
			case VALUE_ONE:
				break;
			default:
				return false;
		}
		// Each accepted category ends with bit 0 set and the category in bits 6 and 7, whatever
		// the switch did to bit 0; for example, setCategory(2) on high 0 gives 0x81. Other values
		// return false and leave high unchanged.
		high = (high & ~CATEGORY_BITS) | 0x01;
		high |= byteCategory << 6;
		return true;
	}

	public void setLowIfCategory(int category, int value) {
		if (setCategory(category)) {
			low = value;
		}
	}

	public boolean isCategory(int typebit) {
		return getCategory() == typebit;
	}

	public boolean hasCategory() {
		return (high & 0x1) > 0;
	}

	public boolean matchesType(int type) {
		int nibble = getHighNibble();
		return (type == CstCharacter.WIDE_FLAG) ? (nibble == VALUE_ZERO || nibble == VALUE_ONE) : nibble == type;
	}

	public int getHighNibble() {
		return ((high == BYTE_MASK) || (high == VALUE_ZERO)) ? VALUE_NONE : (high & NIBBLE_HIGH_MASK) >> 4;
	}

	public void setNibble(int index, int value) {
		// Only indexes 0 to 15 are accepted. Index 0 puts a four-bit value in the low nibble of
		// high and zeroes low; any other index goes in the top nibble of high, and the whole value
		// goes into low.
		if((index & ~NIBBLE_MASK) == 0) {
			if(index == VALUE_ZERO) {
				low = VALUE_ZERO;
				high = value & NIBBLE_MASK;
			} else {
				low = value;
				high = (index & NIBBLE_MASK) << 4;
			}

		}
	}

	/**
	 * Example: high 0x05 has nibble 0, so 5 is returned; high 0x85 returns low; high 0 or 0xFF
	 * returns -1.
	 */
	public int getSubValue() {
		int nibble = getHighNibble();

		if(nibble == VALUE_NONE) {
			return VALUE_NONE;
		} else if(nibble == VALUE_ZERO) {
			return high & NIBBLE_MASK;
		}

		return low;
	}

	public void setSubValue(int value) {
		int nibble = getHighNibble();

		if(nibble == VALUE_ZERO) {
			high = value & NIBBLE_MASK;
		} else {
			if(nibble == VALUE_NONE) {
				return;
			}
			low = value;
		}
	}

	public void addToTree(int currentAddress, DefaultMutableTreeNode currentNode) {
	}

	public String getShortName(int mode) {
		int type = getType();
		// With a category set, the base name is pch for category 1 and N/A otherwise. The mode
		// switch below replaces it only when the flag bits equal one exact pattern.
		String name = (type == -1) ? (getCategory() == 1) ? "pch" : "N/A" : TYPE_NAMES[getType()];

		int flags = high & TYPE_MASK;

		switch(mode) {
			case 2 : {
				if(flags == CATEGORY_FLAG_A) { name = "inb"; }
				else if(flags == CATEGORY_FLAG_B) { name = "ina"; }
			} break;
			case 3 : {
				flags &= ~CATEGORY_FLAG_E;
				if(flags == CATEGORY_FLAG_A) { name = "fls"; }
				else if(flags == CATEGORY_FLAG_B) { name = "fle"; }
				else if(flags == CATEGORY_FLAG_C) { name = "fln"; }
			} break;
			case 0 : {
				if(flags == CATEGORY_FLAG_A) { name = "prm"; }
			} break;
			case 12 : {
				if(flags == CATEGORY_FLAG_A) { name = "fls"; }
				else if(flags == (CATEGORY_FLAG_A | CATEGORY_FLAG_B)) { name = "f&i"; }
				else if(flags == CATEGORY_FLAG_B) { name = "inc"; }
			} break;
			case 10 :
			case 11 : {
				if(flags == CATEGORY_FLAG_A) { name = "fls"; }
			} break;
			case 4 : {
				flags &= ~CATEGORY_FLAG_E;
				if(flags == CATEGORY_FLAG_A) { name = "tps"; }
				else if(flags == CATEGORY_FLAG_B) { name = "tpe"; }
				else if(flags == CATEGORY_FLAG_C) { name = "tpn"; }
			} break;
			// Example: high 0x08 has type 0 and base name m, with flags 0x08, so mode 6 returns
			// g24.
			case 6 : {
				if(flags == CATEGORY_FLAG_A) { name = "g08"; }
				else if(flags == CATEGORY_FLAG_B) { name = "g16"; }
				else if(flags == CATEGORY_FLAG_C) { name = "g24"; }
				else if(flags == CATEGORY_FLAG_D) { name = "gpl"; }
			}
		}

		return name;
	}
}
