/*
 * Packs a cell attribute into two bytes: a low byte holding a value, and a high byte whose bits
 * are read in three overlapping ways. Bit 0 marks the indexed form, with bits 6–7 as the index.
 * Otherwise bits 1–5 are flags and bits 6–7 a type. The high nibble can also be a type code, whose
 * value lives in the low nibble or the low byte. The constructors, readFrom and setPacked split a
 * 16-bit word into the two fields, getPacked joins them high byte first, and describe turns the
 * type, index and flag bits into a short label chosen by a kind number.
 */
package com.dalvivik.pma.pattern;

import com.dalvivik.pma.util.ResourceUiFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

public class CellAttribute {
	// -------------------------------------
	// ---------- CONSTANTS ----------------
	public static final short MASK_LOW_BITS = 0x03;

	public static final short FLAG_BIT_2 = 2;
	public static final short FLAG_BIT_4 = 4;
	public static final short FLAG_BIT_8 = 8;
	public static final short FLAG_BIT_16 = 16;
	public static final short FLAG_BIT_32 = 32;

	public static final short FLAG_CLEAR_MASK = FLAG_BIT_2;

	public static final short SHIFT_KIND_2 = 2;
	public static final short SHIFT_KIND_4 = 4;

	public static final short SHIFT_KIND_2B = 2;
	public static final short SHIFT_KIND_4B = 4;
	public static final short SHIFT_KIND_8 = 8;

	public static final short FLAG_SET_2 = FLAG_BIT_2;
	public static final short FLAG_SET_4 = FLAG_BIT_4;
	public static final short FLAG_SET_8 = FLAG_BIT_8;
	public static final short FLAG_SET_16 = FLAG_BIT_16;

	public static final short CODE_2 = 2;
	public static final short CODE_4 = 4;
	public static final short CODE_32 = 32;

	public static final short KIND_ONE = 1;

	public static final short KIND_ZERO = 0;

	public static final short KIND_ONE_B = 1;

	public static final short INDEX_TWO = 2;
	public static final short INDEX_THREE = 3;

	public static final short INDEX_ZERO = 0;
	public static final short INDEX_ONE = 1;

	public static final short INDEX_TWO_B = 2;
	public static final short INDEX_THREE_B = 3;

	public static final short INDEX_TWO_C = 2;

	public static final short FLAG_MASK_62 = 0x3E;

	public static final short TYPE_MASK_HIGH = 0xC0;
	public static final short TYPE_MASK_HIGH_B = 0xC0;

	public static final int BYTE_MASK = 0xFF;
	public static final int TYPE_NIBBLE_MASK = 0xF0;
	public static final int NIBBLE_MASK = 0x0F;
	public static final int ANY_TYPE = 0x100;

	public static final int VALUE_ZERO = 0;
	public static final int VALUE_ONE = 1;
	public static final int VALUE_TWO = 2;
	public static final int VALUE_THREE = 3;
	public static final int VALUE_EIGHT = 8;
	public static final int NONE = -1;

	static ResourceUiFactory resourceManager = new ResourceUiFactory('e', "com.dalvivik.pma.resources.CstManager");
	public static final String[] TYPE_NAMES = { "m", "dc", "dce", "ica" };
	/**
	 * Looked up once at class load, in TYPE_NAMES order, so a type from getType indexes both
	 * arrays.
	 */
	public static final String[] TYPE_LABELS = { resourceManager.getString(TYPE_NAMES[0]),
			resourceManager.getString(TYPE_NAMES[1]), resourceManager.getString(TYPE_NAMES[2]),
			resourceManager.getString(TYPE_NAMES[3]) };

	
	// -------------------------------------
	// -----------PRIVATE VARS--------------
	private int lowByte = 0;
	// bit 0: indexed flag, bits 1-5: flags, bits 6-7: type or index; high nibble doubles as type code
	private int highByte = 0;

	public CellAttribute() {
	}

	public CellAttribute(int low, int high) {
		// Masking keeps only the low 8 bits, e.g. -1 becomes 255; the shift by zero changes
		// nothing more.
		this.lowByte = (low & BYTE_MASK) >>> 0;
		this.highByte = (high & BYTE_MASK) >>> 0;
	}

	public CellAttribute(char packed) {
		setPacked(packed);
	}

    public void readFrom(DataInputStream din) throws IOException {
        // readShort is signed, but setPacked masks both bytes, so a word read as -1 gives 255 in
        // each field.
        setPacked(din.readShort());
    }

    /**
     * Writes only the packed word. The returned number is 1 plus the payload length noted in each
     * case, and stays 1 when no case matches.
     */
    public int writeTo(DataOutputStream dout, boolean isIndexed) throws IOException {
        int size = 1;

        // assemble attr field from attr values and write it
        dout.writeShort(getPacked());

        // getIndex is NONE unless bit 0 is set, so an unmarked attribute falls to default here.
        if (isIndexed) {
            // check indexed-index
            switch (getIndex()) {
            case INDEX_ZERO:
            case INDEX_ONE:
                size = 2; // 1 byte
                break;
            case INDEX_TWO:
            case INDEX_THREE:
                size = 5; // 4 bytes
                break;
            default:
                break;
            }
        }

        else {
            // check attr-code
            switch (getTypeCode()) {
            // getTypeCode is NONE for a high byte of 0x00 or 0xFF, so those return 1.
            case VALUE_ZERO:
                size = 2; // 1 byte
                break;
            case VALUE_ONE:
            case VALUE_TWO:
            case VALUE_THREE:
                size = 5; // 4 bytes
                break;
            case VALUE_EIGHT:
                size = 3; // 2 bytes
                break;
            default:
                break;
            }
        }

        return size;
    }

	// -------------------------------------
	// ---------- GETTERS & SETTERS --------
	public int getPacked() {
		// E.g. high 0x12 and low 0x34 give 0x1234.
		return ((highByte & BYTE_MASK) << 8) + (lowByte & BYTE_MASK);
	}

	public void setPacked(int pPacked) {
		lowByte = pPacked & BYTE_MASK;
		// Bits above 15 are dropped; an int -1 gives high 255.
		highByte = (pPacked & 0xFF00) >> 8;
	}

	/**
	 * Stored as given, unmasked; getPacked only uses the low 8 bits of each field.
	 */
	public void setLowByte(int lowByte) {
		this.lowByte = lowByte;
	}

	public int getLowByte() {
		return this.lowByte;
	}

	public int getHighByte() {
		return this.highByte;
	}

	public void setHighByte(int pValue) {
		this.highByte = pValue;
	}

	public boolean matchesType(int pType) {
		return getType() == pType;
	}

	public int getType() {
		// Gives NONE whenever bit 0 is set, otherwise bits 6–7. E.g. high 0x80 gives 2, a valid
		// TYPE_NAMES index.
		return isEnabled() ? NONE : (highByte & TYPE_MASK_HIGH_B) >> 6 & 0x03;
	}

	public void setType(int pType) {
		if (pType >= 0 && pType <= 3) {
			// keep only the flag bits, then store the type
			highByte &= FLAG_MASK_62;
			highByte |= (pType << 6);
		}
	}

	// flags field -------------
	public boolean hasFlags() {
		return (highByte & FLAG_MASK_62) > 0;
	}

	public boolean hasAnyFlag(int pFlag) {
		// Only bits 1–5 of pFlag are tested; true if any one of them is set.
		return (highByte & (pFlag & 0x3E)) > 0;
	}

	public void setFlags(int pFlags) {
		highByte |= (pFlags & 0x3E);
	}

	public void clearFlags(int pFlags) {
		highByte &= ~(pFlags & 0x3E);
	}

	public void clearAllFlags() {
		highByte &= ~0x3E;
	}

	// returns true when a toggled flag is set afterwards
	public boolean toggleFlags(int pFlags) {
		// pFlags is not masked, so passing bits 0 or 6–7 flips them too. The result checks only
		// bits 1–5.
		highByte ^= pFlags;
		return hasAnyFlag(pFlags);
	}

	// indexed fields -----------
	public int getIndex() {
		if ((highByte & KIND_ONE) == 0)
			return NONE;

		// E.g. high 0xC1 gives index 3.
		return (highByte & TYPE_MASK_HIGH) >> 6 & 0x03;
	}

	/**
	 * For kinds 0, 2 and 3 bit 0 is cleared, then set again below. kind<<6 is ORed in without
	 * clearing bits 6–7, so prior index bits stay: kind 2 on 0x40 gives 0xC1, index 3. Other kinds
	 * return false and change nothing.
	 */
	public boolean setKind(int kind) {
		switch (kind) {
		case KIND_ONE:
			break;
		case KIND_ZERO:
		case INDEX_TWO:
		case INDEX_THREE:
			highByte &= ~KIND_ONE;
			break;
		default:
			return false;
		}
		highByte |= KIND_ONE | (kind << 6);
		return true;
	}

	public void setValueIfKind(int kind, int value) {
		// lowByte is written only when setKind accepts the kind.
		if (setKind(kind))
			lowByte = value;
	}

	public boolean matchesIndex(int pKind) {
		return getIndex() == pKind;
	}

	public boolean isEnabled() {
		return (highByte & KIND_ONE) > 0;
	}

	// type code fields ---------
	public boolean matchesCode(int pCode) {
		int code = getTypeCode();
		// ANY_TYPE accepts codes 0 and 1 only; any other pCode must equal the code exactly.
		return (pCode == ANY_TYPE)? (code == VALUE_ZERO || code == VALUE_ONE) : code == pCode;
	}

	public int getTypeCode() {
		// E.g. high 0x85 gives code 8, while 0x00 and 0xFF have no code.
		if (highByte == BYTE_MASK || highByte == 0x00)
			return NONE;
		return (highByte & TYPE_NIBBLE_MASK) >> 4;
	}

	public void setPair(int pCode, int pValue) {
		// Only codes 0..15 are stored; others are ignored. Code 0 keeps the value in the low
		// nibble: setPair(0, 5) gives high 0x05, but setPair(0, 0) gives 0x00, which reads back as
		// NONE. Otherwise setPair(8, 0x20) gives high 0x80, low 0x20.
		if ((pCode & ~NIBBLE_MASK) == 0) {
			if (pCode == VALUE_ZERO) {
				lowByte = 0x00;
				highByte = pValue & NIBBLE_MASK;
			} else {
				lowByte = pValue;
				highByte = (pCode & NIBBLE_MASK) << 4;
			}
		}
	}

	public int getValue() {
		int code = getTypeCode();
		if (code == NONE)
			return NONE;
		// Reads back the layout setPair writes, choosing nibble or low byte by code.
		return code == VALUE_ZERO ? highByte & NIBBLE_MASK : lowByte;
	}

	public void setValue(int pValue) {
		int code = getTypeCode();
		// Code 0 replaces the whole high byte with the low nibble, so setValue(0) leaves the code
		// as NONE. NONE itself changes nothing.
		if (code == VALUE_ZERO)
			highByte = pValue & NIBBLE_MASK;
		else if (code != NONE)
			lowByte = pValue;
	}

    public void populateNode(int kind, DefaultMutableTreeNode add) {
    }

	public String describe(int pKind) {
		int type = getType();
		// When bit 0 is set, the label comes from the index, else from TYPE_NAMES by type.
		// Unmatched bits or unlisted kinds keep this base label.
		String label = type == NONE? (getIndex() == 1? "pch" : "N/A") : TYPE_NAMES[type];
		int bits = highByte & FLAG_MASK_62;

		switch (pKind) {
		case 3:
			// Kinds 3 and 4 ignore flag 32 before matching, so flag 2 with or without 32 gives the
			// same label. The other kinds compare all of bits 1–5 exactly.
			int v = (bits & ~FLAG_BIT_32);
			label = v == FLAG_SET_2? "fls" : v == FLAG_SET_4? "fle" : v == FLAG_SET_8? "fln" : label;
			break;
        case 4:
            int y = (bits & ~FLAG_BIT_32);
            label = y == FLAG_SET_2 ? "tps" : y == FLAG_SET_4 ? "tpe" : y == FLAG_SET_8 ? "tpn" : label;
            break;
        case 10:
        case 11:
            label = bits == FLAG_SET_2 ? "fls" : label;
            break;
		case 6:
			label = bits == FLAG_SET_16? "gpl" : bits == FLAG_SET_8? "g24" : bits == FLAG_SET_4? "g16" : bits == FLAG_SET_2? "g08" : label;
			break;
		case 2:
			label = bits == FLAG_SET_2? "inb" : bits == FLAG_SET_4? "ina" : label;
			break;
		case 12:
			// 6 is flags 2 and 4 set together.
			label = bits == 6? "f&i" : bits == FLAG_SET_2? "fls" : bits == FLAG_SET_4? "inc" : label;
			break;
		case 0:
			label = bits == FLAG_SET_2? "prm" : label;
			break;
		default:
			break;
		}

		return label ;
	}
}
