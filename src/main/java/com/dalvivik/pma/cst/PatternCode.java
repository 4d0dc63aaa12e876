/*
 * Holds a pattern code as two bytes, low and high, and decodes the high byte: bits 6-7 select one
 * of four kinds, bits 1-5 form an attribute mask, and bit 0 marks presence. The static helpers
 * work on a raw high value, so callers can classify a code without an instance, while describe
 * passes this instance's high byte to describeKind. write emits both bytes as one big-endian
 * short.
 */
package com.dalvivik.pma.cst;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

public class PatternCode
{
	// Pattern kinds
	public static final short NONE_TYPE = 0x00;
	public static final short CHAR_TYPE = 0x40;
	public static final short INT_TYPE = 0x03;
	public static final short BYTE_TYPE = 0x80;
	public static final short KIND_MASK = 0xc0;
	public static final short FLAG_INPUT = 0x2;
	public static final short FLAG_OUTPUT = 0x4;
	public static final short FLAG_NEW = 0x8;
	public static final short FLAG_FIELD = 0x10;
	public static final short FLAG_EXTRA = 0x20;
	public static final short FLAG_BYTE = 0x42;
	public static final short FLAG_SIGNED = 0x20;
	public static final short FLAG_NULL = 0x2;
	public static final short FLAG_NEW_VALUE = 0x4;
	public static final short FLAG_DEFAULT = 0x8;
	public static final short FLAG_PRESENT = 0x1;
	public static final short FLAG_NONE = 0x0;
	public static final short FLAG_ONE = 0x1;
	public static final short FLAG_TWO = 0x2;
	public static final short FLAG_THREE = 0x3;
	public static final short FLAG_SHORT = 0x2;
	// Masks
	public static final short ATTR_MASK = 0x3e;
	public static final short KIND_HIGH = 0xc0;
	public static final short KIND_MEDIUM = 0xc0;
	// Miscellaneous masks
	public static final int HIGH_BIT = 0x8000;
	public static final int LOW_MASK = 0xff;
	// Pattern kind names
	public static final String[] KIND_NAMES = {"m", "dc", "dce", "ica"};
	/**
	 * Display names are fetched from CstManager.resources when the class is initialized, one per
	 * entry of KIND_NAMES and in the same order.
	 */
	public static final String[] KIND_KEYS = {CstManager.resources.getString("m"), CstManager.resources.getString("dc"), CstManager.resources.getString("dce"),
			CstManager.resources.getString("ica")};
	private int low = 0;
	private int high = 0;

	public PatternCode(final int low, final int high)
	{
		super();
		// Only the low eight bits of each argument are kept, so 0x1ff is stored as 0xff.
		this.low = (low & 0xff) >>> 0;
		this.high = (high & 0xff) >>> 0;
	}

	public PatternCode(final char theChar)
	{
		// Splits the 16-bit char, so char 0x0141 gives low 0x41 and high 0x01.
		low = theChar & 0xff;
		high = (theChar & 0xff00) >>> 8;
	}

	public int write(final DataOutputStream out) throws IOException
	{
		// Puts high in the top byte and low in the bottom byte, so high 0x01 with low 0x41 writes
		// 0x0141.
		out.writeShort(((high & 0xff) << 8) + ((low & 0xff) << 0));
		// Returns 2 when bit 0 of high is set and 1 otherwise; two bytes are written in both
		// cases.
		return (high & 0x01) > 0 ? 2 : 1;
	}

	public int getLow()
	{
		return low;
	}

	public int getHigh()
	{
		return high;
	}

	/**
	 * Stores the value unmasked, unlike the int constructor, so bits above 0xff are kept and the
	 * bit tests still see them.
	 */
	public void setHigh(final int high)
	{
		this.high = high;
	}

	public static int getKind(final int high)
	{
		// For high 0x82, (0x80 >> 6) & 3 gives kind 2.
		return ((high & KIND_HIGH) >> 6) & 3;
	}

	public void addNode(final int id, final DefaultMutableTreeNode node)
	{
	}

	private int getMask()
	{
		return high & ATTR_MASK;
	}

	public String describe(final int id)
	{
		return describeKind(high, id);
	}

	// Short name of the attribute bits for the given node id, falling back to the kind name
	public static String describeKind(final int high, final int id)
	{
		// The index is always in 0..3 because only bits 6-7 survive, so high 0x82 picks "dce" with
		// mask 0x02.
		final String kindName = KIND_NAMES[(high & KIND_HIGH) >> 6];
		final int mask = high & ATTR_MASK;
		String description;
		// Only ids 0, 2, 3, 4, 6 and 10 map particular masks to short names; any other id goes to
		// the default branch, and a mask that matches nothing falls back to kindName.
		switch (id)
		{
			case 0:
				if (mask == FLAG_SHORT)
				{
					description = "prm";
				}
				else
				{
					description = kindName;
				}
				break;
			case 10:
				if (mask == FLAG_SHORT)
				{
					description = "fls";
				}
				else
				{
					description = kindName;
				}
				break;
			case 2:
				if (mask == 0x02)
				{
					description = "inb";
				}
				else if (mask == 0x04)
				{
					description = "ina";
				}
				else
				{
					description = kindName;
				}
				break;
			case 3:
				// FLAG_EXTRA (0x20) is cleared first, so mask 0x24 still matches 0x04 and gives
				// "fle".
				final int mask2 = mask & ~FLAG_EXTRA;
				if (mask2 == 0x02)
				{
					description = "fls";
				}
				else if (mask2 == 0x04)
				{
					description = "fle";
				}
				else if (mask2 == 0x08)
				{
					description = "fln";
				}
				else
				{
					description = kindName;
				}
				break;
			case 4:
				final int mask4 = mask & ~FLAG_EXTRA;
				if (mask4 == 0x02)
				{
					description = "tps";
				}
				else if (mask4 == 0x04)
				{
					description = "tpe";
				}
				else if (mask4 == 0x08)
				{
					description = "tpn";
				}
				else
				{
					description = kindName;
				}
				break;
			case 6:
				// The full mask is compared here, so a set 0x20 bit makes 0x22 fall back to
				// kindName.
				if (mask == 0x02)
				{
					description = "g08";
				}
				else if (mask == 0x04)
				{
					description = "g16";
				}
				else if (mask == 0x08)
				{
					description = "g24";
				}
				else if (mask == 0x10)
				{
					description = "gpl";
				}
				else
				{
					description = kindName;
				}
				break;
			default:
				if ((high & 0) != 0)
				{
					description = "pat";
				}
				else
				{
					description = kindName;
				}
				break;
		}
		return description;
	}

	public static boolean isInput(final int i)
	{
		// True only when bit 0 is set and bits 6-7 are 01, as in 0x41.
		return isPresent(i) && getKind(i) == 1;
	}

	public static boolean isNewValue(final int i)
	{
		return isPresent(i) && getKind(i) == 0;
	}

	public boolean hasHighBit()
	{
		// Shifting left by 8 moves bit 7 of high to bit 15, so this tests bit 7; high 0x80 gives
		// true.
		return (high << 8 & HIGH_BIT) != 0;
	}

	public boolean isOutput()
	{
		// Applies the same test as isNewValue to this instance's high byte.
		return isPresent(high) && getKind(high) == 0;
	}

	public static boolean isPresent(final int low)
	{
		// Tests bit 0 of whatever value is passed; the callers in this class pass a high byte.
		return (low & FLAG_PRESENT) > 0;
	}

}
