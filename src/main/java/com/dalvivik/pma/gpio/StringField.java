package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Field entity holding a string (slot 6, see EntityRegistry.createEntity). The value is stored as a
 * 16 bit byte count followed by the bytes.
 */
public class StringField extends FieldEntity {

	protected String value = "";

	public StringField() {
		super(6);
	}

	public void setValueObject(Object value) {
		this.value = value == null ? "" : value.toString();
	}

	public Object getValueObject() {
		return value;
	}

	/**
	 * The size of a string value is its length.
	 */
	public int getValueType() {
		return value.length();
	}

	protected void readValue(DataInputStream dis) throws IOException {
		int size = dis.readShort();
		byte[] buf = new byte[Math.max(size, 0)];
		dis.readFully(buf);
		value = new String(buf);
	}

	protected void writeValue(DataOutputStream dos) throws IOException {
		byte[] buf = value.getBytes();
		dos.writeShort(buf.length);
		dos.write(buf);
	}
}
