/*
 * Holds a two-byte attribute word as a low and a high byte and decodes the bit fields of the high
 * byte. The top two bits pick one of four types named in TYPE_NAMES, bit 0 is an enabled flag, and
 * bits 1 to 5 form a subtype. The static helpers getType, isEnabled and describeMode work on any
 * byte value, and the instance methods apply them to the stored high byte. describeMode turns type
 * plus subtype into a short id whose meaning depends on a printer model number. write emits the
 * word high byte first through toShort.
 */
package com.dalvivik.pma.attribute;

import com.dalvivik.pma.util.MessageBundle;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

public class CstAttribute
	{
	static MessageBundle resources = new MessageBundle( 'e', "com.dalvivik.pma.resources.CstManager");
	
	public static final short MASK_TYPE					= (short)0x03;
	/**
	 * The TYPE_ values occupy the top two bits of a byte, so (b & 0xC0) >> 6 maps them to indices
	 * 0 to 3 of TYPE_NAMES and TYPE_LABELS.
	 */
	public static final short TYPE_M					= (short)0x00;
	public static final short TYPE_DC					= (short)0x40;
	public static final short TYPE_DCE					= (short)0x80;
	public static final short TYPE_ICA					= (short)0xC0;
	
	public static final short BIT_2					= (short)0x02;
	public static final short BIT_4						= (short)0x04;
	public static final short BIT_8						= (short)0x08;
	public static final short BIT_16						= (short)0x10;
	public static final short BIT_32				= (short)0x20;
	


	public static final short TYPE_DC_BIT2				= TYPE_DC | BIT_2;	// 0100 0010, 0x42
	public static final short MASK_32			    = BIT_32;
	public static final short MASK_2				= BIT_2;
	public static final short MASK_4				= BIT_4;
	public static final short MASK_8				= BIT_8;
	public static final short ENABLED_BIT			= (short)0x01;
	
	public static final short KIND_NONE					= 0x00;

	
	public static final short BIT_ONE					= 0x01;
	public static final short BIT_TWO					= 0x02;
	public static final short BIT_THREE					= 0x03;
	public static final short SUB_TWO					= 0x02;
	public static final short MASK_SUB					= 0x3E;
	public static final short TYPE_ICA_MASK				= (short)0xC0;
	public static final short TYPE_ICA_ALT				= (short)0xC0;

	public static final int FLAG_HIGH				= 0x00008000;
	public static final int BYTE_MASK				= 0xFF;

	public static final String[] TYPE_NAMES = { "m", "dc", "dce", "ica" };
	/**
	 * Localized labels are fetched once when the class loads, in the same order as TYPE_NAMES.
	 */
	public static final String[] TYPE_LABELS =
		{
		resources.getLabel("m"), resources.getLabel("dc"), resources.getLabel("dce"), resources.getLabel("ica")
		};

	private int lowByte = 0;
	private int highByte = 0;

	/**
	 * Only the low 8 bits of each argument are kept, so 0x1FF is stored as 0xFF.
	 */
	public CstAttribute(int lowByte, int highByte)
		{
		this.lowByte = (lowByte & 0x00FF) >>> 0;
		this.highByte = (highByte & 0x00FF) >>> 0;
		}

	/**
	 * Splits a 16-bit char: for 0x1234 the low byte is 0x34 and the high byte is 0x12.
	 */
	public CstAttribute(char attr)
		{
		lowByte = (attr) & 0x00FF;
		highByte = (attr & 0xFF00) >>> 8;
		}

	/**
	 * Both bytes are always written, high byte first. The return value depends only on bit 0 of
	 * the high byte: 2 when it is set, 1 otherwise.
	 */
	public int write(DataOutputStream writer) throws IOException
		{
		writer.writeShort(toShort());
		return (highByte & 1) > 0 ? 2 : 1;
		}

	public int toShort()
		{
		// Masks again, so a value above 0xFF stored through setHighByte still gives a 16-bit
		// result. A high byte of 0x12 and a low byte of 0x34 give 0x1234.
		return (highByte & 0xFF) << 8 | (lowByte & 0xFF) << 0;
		}

	public int getLowByte()
		{
		return this.lowByte;
		}

	public int getHighByte()
		{
		return this.highByte;
		}

	public void setHighByte(int highByte)
		{
		this.highByte = highByte;
		}

	public static int getType(int byteValue)
		{
		// Example: 0x42 & 0xC0 = 0x40, and shifting right by 6 gives 1, the dc entry.
		return (((byteValue & 0xFF) & TYPE_ICA_MASK) >> 6) & 0x03;
		}

	public void addNode(int printerModel, DefaultMutableTreeNode parent) {}

	private int getSubtype()
		{
		return (highByte & MASK_SUB);
		}

	public String describe(int printerModel)
		{
		return CstAttribute.describeMode(highByte, printerModel);
		}

	public static String describeMode(int modeByte, int printerModel)
		{
		// Masking with 0xC0 keeps the index between 0 and 3 whatever the sign or size of modeByte.
		String name = TYPE_NAMES[(modeByte & TYPE_ICA_MASK) >> 6]; // type
		// The subtype is bits 1 to 5. For example, 0x42 gives 0x02, which under model 2 yields
		// inb.
		int subtype = (modeByte & MASK_SUB);
		String id = name;
		switch (printerModel)
			{
			case 2:

				if (subtype == BIT_2)
					{
					id = "inb";
					}
				else if (subtype == BIT_4)
					{
					id = "ina";
					}
				break;

			case 10:
			case 11:
				if (subtype == BIT_2)
					{
					id = "fls";
					}
				break;

			case 0:
				if (subtype == BIT_2)
					{
					id = "prm";
					}
				break;

			// Models without a case of their own, such as 5, return the type name unchanged.
			default:
				if ((modeByte & 0) != 0)
					{
					id = "pat";
					}
				break;

			case 3:
				// Bit 5 is cleared before comparing, so under model 3 both 0x42 and 0x62 yield
				// fls. Model 6 compares exactly and returns the type name for 0x62.
				if ((subtype & ~MASK_32) == MASK_2)
					{
					id = "fls";
					}
				else if ((subtype & ~MASK_32) == MASK_4)
					{
					id = "fle";
					}
				else if ((subtype & ~MASK_32) == MASK_8)
					{
					id = "fln";
					}
				break;

			case 4:
				if ((subtype & ~MASK_32) == MASK_2)
					{
					id = "tps";
					}
				else if ((subtype & ~MASK_32) == MASK_4)
					{
					id = "tpe";
					}
				else if ((subtype & ~MASK_32) == MASK_8)
					{
					id = "tpn";
					}
				break;

			case 6:
				if (subtype == MASK_2)
					{
					id = "g08";
					}
				else if (subtype == MASK_4)
					{
					id = "g16";
					}
				else if (subtype == MASK_8)
					{
					id = "g24";
					}
				else if (subtype == BIT_16)
					{
					id = "gpl";
					}
				break;
			}
		return id;
		}

	public static boolean isType1(int byteValue)
		{
		// A type-1 byte must also have bit 0 set: 0x43 passes, 0x42 does not.
		return isEnabled(byteValue) && getType(byteValue) == 1;
		}

	public static boolean isType0(int byteValue)
		{
		return isEnabled( byteValue ) && getType( byteValue ) == 0;
		}

	public boolean hasHighFlag()
		{
		// Shifting by 8 lines bit 7 of the high byte up with 0x8000, so a high byte of 0x80
		// returns true.
		return (highByte << 8 & FLAG_HIGH) != 0;
		}

	public boolean isEnabledType0()
		{
		// Example: 0x01 is an enabled type 0, while 0x41 is type 1 and fails.
		return isEnabled(this.highByte) && getType(this.highByte) == 0;
		}

	public static boolean isEnabled(int byteValue)
		{
		return (byteValue & ENABLED_BIT) > 0;
		}
	}
