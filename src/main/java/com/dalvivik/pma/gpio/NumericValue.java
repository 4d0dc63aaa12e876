package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents one numeric operand for a configurable GPIO field.
 * 
 */
public class NumericValue extends FieldEntity {

	//
	// attributes
	//
	/** Value for the operand (actually used byte/word/long size). */
	protected long value = 0;

	//
	// constructors
	//
	/**
	 * Constructor.
	 */
	public NumericValue(int slot) {
		this("", slot, -1);
	}

	/**
	 * Constructor.
	 */
	public NumericValue(String name, int slot, int type) {
		super(name, slot, type);
		this.value = 0;
	}

	/**
	 * Sets the operand's value.
	 * 
	 * @param value
	 *            The value to set.
	 */
	public void setValueObject(Object value) {
		// Anything that is not a Number, or is outside the slot's range, is ignored, and the old
		// value is kept.
		if (value instanceof Number) {
			long lValue = ((Number) value).longValue();
			if (lValue >= getMinValue() && lValue <= getMaxValue()) {
				this.value = lValue;
			}
		}
	}

	/**
	 * This method gets the value set for the operand.
	 * 
	 * @return A Long holding the current operand value.
	 */
	public Object getValueObject() {
		return new Long(this.value);
	}

	/**
	 * This method gets the minimum value to which this operand is supposed to
	 * be initialized. The minimum value depends on the slot to which the
	 * operand is associated.
	 * 
	 * @return The operand's minimum accepted value.
	 */
	public long getMinValue() {
		// Unsigned slots and unknown slots have a minimum of 0.
		return (slot == 1 ? Byte.MIN_VALUE
				: (slot == 3 ? Short.MIN_VALUE
						: (slot == 5 ? Integer.MIN_VALUE : 0)));
	}

	/**
	 * This method gets the maximum value to which this operand is supposed to
	 * be initialized. The maximum value depends on the slot to which the
	 * operand is associated.
	 * 
	 * @return The operand's maximum accepted value.
	 */
	public long getMaxValue() {
		// An unknown slot has a maximum of 0, so only 0 is accepted for it.
		return (slot == 1 ? Byte.MAX_VALUE
				: (slot == 0 ? 0XFF : (slot == 3 ? Short.MAX_VALUE
						: (slot == 2 ? 0XFFFF
								: (slot == 5 ? Integer.MAX_VALUE
										: (slot == 4 ? 0XFFFFFFFFL : 0))))));
	}

	/**
	 * This method gets the size in bytes of the value of this operand. The size
	 * depends on the operand slot.
	 * 
	 * @return The operand's value size (1, 2 or 4), or -1 for an unknown slot.
	 */
	public int getValueType() {
		// Slots pair up by width: 0 and 1 are one byte, 2 and 3 are two bytes, 4 and 5 are four
		// bytes. Even slots are unsigned and odd slots are signed.
		return (slot == 0 || slot == 1) ? 1
				: (slot == 2 || slot == 3) ? 2
						: (slot == 4 || slot == 5) ? 4
								: -1;
	}

	/**
	 * This method reads the value from the given data stream. The actual format
	 * and length of the value depends on the slot.
	 * 
	 * @param dis
	 * @throws IOException
	 */
	protected void readValue(DataInputStream dis) throws IOException {
		// The stored length is skipped, because the slot alone decides how many bytes follow.
		dis.readShort(); // read the length...not necessary
		this.value = readNumber(dis, slot);
	}

	public static Long readNumber(DataInputStream dis, int slot)
			throws IOException {
		Long value = new Long(0);
		// An unknown slot reads nothing and yields 0.
		switch (slot) {
		case 0: // Unsigned byte
			value = new Long(dis.read()); // unsigned byte automatic
			break;
		case 1: // Signed byte
			value = new Long(dis.readByte()); // Signed byte automatic
			break;
		case 2: // Unsigned Word
			// The mask maps the value into 0..65535. For example, the bytes FF FF give 65535
			// instead of -1.
			value = new Long(dis.readShort() & 0XFFFFL); // Unsigned Short
			break;
		case 3: // Signed Word
			value = new Long(dis.readShort());
			break;
		case 4: // Unsigned Long
			// The mask keeps the full unsigned range. For example, FF FF FF FF gives 4294967295.
			value = new Long(dis.readInt() & 0XFFFFFFFFL); // Unsigned Integer
			break;
		case 5: // Signed Long
			value = new Long(dis.readInt());
			break;
		}
		return value;
	}

	/**
	 * This method writes the operand value to the given output stream. The
	 * value is written using the same number of bytes that have been used to
	 * read the value (i.e., it depends on the operand slot).
	 * 
	 * @param dos
	 *            The output stream where to write the operand value.
	 * @throws IOException
	 */
	protected void writeValue(DataOutputStream dos) throws IOException {
		writeNumber(dos, slot, new Long(value));
	}

	public static void writeNumber(DataOutputStream dos, int slot, Long value)
			throws IOException {
		// Each value is preceded by its byte length. An unknown slot writes nothing, not even the
		// length. For example, slot 2 with 65535 writes 00 02 FF FF.
		switch (slot) {
		case 0: // Unsigned byte
		case 1: // Signed byte
			dos.writeShort(1);
			// Only the low 8 bits are written, so 255 and -1 produce the same byte.
			dos.write(value.intValue());
			break;
		case 2: // Unsigned Word
			dos.writeShort(2);
			dos.writeShort((short) (value & 0XFFFF));
			break;
		case 3: // Signed Word
			dos.writeShort(2);
			dos.writeShort(value.shortValue());
			break;
		case 4: // Unsigned Long
			dos.writeShort(4);
			dos.writeInt((int) (value & 0XFFFFFFFFL));
			break;
		case 5: // Signed Long
			dos.writeShort(4);
			dos.writeInt(value.intValue());
			break;
		}
	}
}
