package com.dalvivik.pma.gpio;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A GPIO event triggered by a single operator panel key or by a combination
 * of operator panel keys, held as a bit mask.
 *
 */

public class PanelKeyEntity extends GpioEvent implements BinaryReadable {

	public static final int KEY_MODE_NONE = 0;
	
	public static final int KEY_MODE_SINGLE = 1;

	public static final int KEY_MODE_COMBO = 2;
		
	private int keyMask = 1;
	
	private int modifiers = 0;
	

	public PanelKeyEntity() {
		super("Panel Key", 0x020002);
		eventType = 0x80000400;
		enabled = true;
	}

	public PanelKeyEntity(int code) {
		this();
		PanelKey[] avail = PrinterModel.currentOptions();
		for (int i = 0; i < avail.length; i++) {
			if (avail[i].getCode() == code) {
				this.keyMask = avail[i].getBit();
				break;
			}
		}
	}


	public void setKeyMask(int mask) {
		this.keyMask = mask;
		Vector v = getKeyDefs();
		// Combinations of two or more keys set flag 1 and state 3; a single key or none clears
		// them.
		setFlag2((v.size() > 1), 1);
		setState(v.size() > 1 ? 3 : 0);
	}

	public int getKeyMask() {
		return this.keyMask;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PanelKeyEntity)
			return ((PanelKeyEntity) obj).keyMask == this.keyMask;
		else
			return false;
	}


	@Override
	public String getLabel() {
		String str = "Key ";
		boolean first = true;
		for (PanelKey k : (Vector<PanelKey>) getKeyDefs()) {
			if (first)
				first = false;
			else
				str += " + ";
			str += '\u0100' + k.getKeyName() + '\u0100';
		}
		return str + " pressed.";
	}

	private Vector getKeyDefs() {
		Vector v = new Vector();
		PanelKey[] avail = PrinterModel.currentOptions();		
		for (int i = 0; i < avail.length; i++) {
			// A key counts only when all of its bits are set in the mask, so a multi-bit key needs
			// its whole pattern.
			if ((this.keyMask & avail[i].getBit()) == avail[i].getBit())
				v.addElement(avail[i]);
		}
		return v;
	}
	
	private int highestKeyBit() {
		// Scans from bit 31 down; a mask with no bits set, or only bit 0, both give 0.
		for (int i = 31; i >= 0; i--) {
			int mask = 1 << i;
			if ((keyMask & mask) == mask) {
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Validates the key mask of this event.
	 *
	 * @return error-code (0 if no error, 2 if the highest key bit is beyond the available keys, else 1)
	 */
	@Override
	public int validateEntity() {
		int errCode = 0;
		// Any event whose uniqueId differs from the current counter is reported as an error; only
		// the bit position decides between 1 and 2.
		if (GpioProperties.getCounter() != this.uniqueId) {
			if (highestKeyBit() >= PrinterModel.currentOptions().length)
				errCode = 2;
			else 
				errCode = 1;
		}
		return errCode;
	}
	
	
	/**
	 * Load the Event from the corresponding binary image.
	 *
	 * @param bin the binary image holding the key mask and the modifiers
	 * 
	 */
	public void loadFromBytes(byte[] bin) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(bin);
		DataInputStream input = new DataInputStream(bais);
		setKeyMask(input.readInt());
		modifiers = input.readShort();
	}
	
	
	/*
	 * Key combinations and keys with modifiers are written in the extended form,
	 * a single key as its code; nothing is written when no key is set.
	 */
	@Override
	public void write(DataOutputStream output) throws IOException {
		Vector keyMap = getKeyDefs();
		// Nonzero modifiers force the extended form even for one key, because the short form
		// stores only the key code.
		if ((keyMap.size() > 1) ||
			(this.modifiers != 0)) {
			output.writeShort(0x0006);
			output.writeInt(this.keyMask);
			output.writeShort(this.modifiers);
			output.writeInt(0x020002);
		}
		else if (keyMap.size() == 1) {
			PanelKey key = (PanelKey) keyMap.elementAt(0);
			output.writeShort(0x0000);
			output.writeInt(key.getCode());
		}
	}

}
