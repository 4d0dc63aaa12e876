package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A data field of the GPIO program: a typed value (DataFieldConstants.TYPE_*) with an initial
 * value. User defined fields (ids below FIRST_PRE_DEFINED_ID) are stored in the data fields block
 * as: short id, short type, short flags, name (short length and bytes), then the initial value as
 * the subclass writes it.
 */
public abstract class DataField extends GpioBaseEntity implements DataFieldConstants {

	protected int fieldType = TYPE_U08;

	/** Bit n set = flag n (FLAG_NON_VOLATILE = 0). */
	private int flags = 0;

	public DataField() {
		this(TYPE_U08);
	}

	public DataField(int type) {
		this("", type, -1);
	}

	public DataField(String name, int type, int id) {
		this.name = name;
		this.fieldType = type;
		this.id = id;
	}

	public int getType() {
		return fieldType;
	}

	/**
	 * @return true for the predefined read-only fields (inputs, labels pending)
	 */
	public boolean isReadOnly() {
		return id >= FIRST_READ_ONLY_ID;
	}

	public boolean testFlag(int flag) {
		return (flags & (1 << flag)) != 0;
	}

	public void setFlag(int flag) {
		flags |= 1 << flag;
	}

	/**
	 * @return true if the field may be kept in non-volatile memory
	 */
	public boolean allowNvRam() {
		return true;
	}

	public abstract void setInitialValue(Object initialValue);

	public abstract Object getInitialValue();

	/**
	 * @return the size of the value in bytes
	 */
	public abstract int getSize();

	protected abstract void readInitialValue(DataInputStream dis) throws IOException;

	protected abstract void writeInitialValue(DataOutputStream dos) throws IOException;

	@Override
	public int getMaxId() {
		return FIRST_PRE_DEFINED_ID;
	}

	@Override
	public String getEntityType() {
		return "Field";
	}

	@Override
	public String getInfo() {
		return super.getInfo() + " " + SHORT_TYPE_DESCRIPTIONS[Math.min(fieldType, TYPE_STR)];
	}

	/**
	 * Reads a user defined field; the returned field has the class of its stored type.
	 */
	@Override
	public GpioEntity read(DataInputStream dis) throws IOException {
		int fieldId = dis.readShort();
		int type = dis.readShort();
		DataField field = DataFieldFactory.getInstance(type);
		if (field == null) {
			throw new IOException("Unknown data field type " + type);
		}
		field.id = fieldId;
		field.flags = dis.readShort();
		byte[] buf = new byte[dis.readShort()];
		dis.readFully(buf);
		field.name = new String(buf);
		field.readInitialValue(dis);
		return field;
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		dos.writeShort(id);
		dos.writeShort(fieldType);
		dos.writeShort(flags);
		byte[] buf = name.getBytes();
		dos.writeShort(buf.length);
		dos.write(buf);
		writeInitialValue(dos);
	}
}
