/*
 * An abstract GPIO field with a name, a level, an id and a 16-bit flag set. Subclasses add their
 * own payload through readExtra and writeExtra. The id range picks both the icon and read-only
 * status: ids from 0x2000 up are read-only. read works as a factory: it reads the common header,
 * asks GpioRegistry for a concrete instance by type code, fills it in, and then lets that instance
 * read its remaining bytes. Equality compares ids only.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.ImageIcon;

public abstract class GpioField extends GpioEntity2 implements ItemRenderer {
	public static final int MAX_ID = 256;

	protected int level = -1;
	private com.dalvivik.pma.util.BitField flags3 =
	new com.dalvivik.pma.util.BitField(16);

	protected GpioField() {
		// The defaults are an empty name and -1 for both level and id.
		this("", -1, -1);
	}

	protected GpioField(int level) {
		this("", level, -1);
	}

	protected GpioField(String name, int level, int id) {
		super();
		this.name = name;
		this.level = level;
		this.id = id;
		setState(3);
		setFlag2(true, 1);
	}

	@Override
	public int getMaxId() {
		return MAX_ID;
	}

	@Override
	public String getEntityType() {
		return "Field";
	}

	@Override
	public ImageIcon getIcon() {
		try {
			String iconName = "gpio";
			// For example, id 0x0800 gives "gpioNovRamField" when flag bit 0 is set and
			// "gpioField" when it is not. Id 0x1800 gives "gpioReadWriteField" and 0x2400 gives
			// "gpioReadOnlyField". Any negative id, such as the default -1, takes the first
			// branch.
			if (id < 0x1000) {
				iconName += (hasFlag3(0)) ? "NovRamField" : "Field";
			} else if (id < 0x2000) {
				iconName += "ReadWriteField";
			} else {
				iconName += "ReadOnlyField";
			}
			return this.configResources.getIcon(iconName, true);
		} catch (Exception e) {
			return null;
		}
	}

	public void setLevel(int level) {
		// Only levels 0 to 7 are accepted. Any other value is silently ignored and the previous
		// level is kept.
		if (level >= 0 && level <= 7) {
			this.level = level;
		}
	}

	public int getLevel() {
		return level;
	}

	/**
	 * This only sets bits. The whole flag set is replaced only in read, through setValue.
	 */
	public void setFlag(int flag) {
		flags3.set(flag);
	}

	public boolean hasFlag3(int flag) {
		return flags3.isSet(flag);
	}

	abstract void setValue(Object newValue);

	abstract Object getValue();

	abstract void readExtra(DataInputStream in) throws IOException;

	abstract void writeExtra(DataOutputStream out) throws IOException;

	abstract int getDataType();

	@Override
	public boolean equals(Object obj) {
		return obj instanceof GpioField &&
		((GpioField)obj).getId() == this.getId();
	}

	public boolean isEditable() {
		return true;
	}

	public boolean isReadOnly() {
		return id >= 0x2000;
	}

	@Override
	public GpioEntity read(DataInputStream in) throws IOException {
		int fieldId = in.readShort();
		int fieldType = in.readShort();
		int newFlags = in.readShort();
		// The receiving instance only acts as a reader. The result is a new object of whatever
		// subclass the registry maps the type code to.
		GpioField field = (GpioField)GpioRegistry.createEntity(fieldType);
		field.id = fieldId;
		field.flags3.setValue(newFlags);
		// The name is prefixed by its length. A length of zero or below leaves the name unset.
		int nameLength = in.readShort();
		if (nameLength > 0) {
			byte[] fieldName = new byte[nameLength];
			in.read(fieldName);
			field.setEntityName(new String(fieldName));
		}
		field.readExtra(in);
		return field;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		// Writes in this order: id, level, flags, name length, name bytes, then the subclass extra
		// data. The name is trimmed and encoded with the platform default charset.
		out.writeShort(getId());
		out.writeShort(level);
		out.writeShort(flags3.getValue());
		byte[] fieldName = getEntityName().trim().getBytes();
		out.writeShort(fieldName.length);
		out.write(fieldName);
		writeExtra(out);
	}
}
