package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A boolean data field. Its boolean type picks the names of the two values; the value is stored
 * as one byte (with a short length before it, like the integer fields).
 */
public class BooleanField extends DataField {

	/** Value names per boolean type: 0 False/True, 1 No/Yes, 2 Off/On, 3 Inactive/Active. */
	private static final String[][] VALUES = {
			{ "False", "True" },
			{ "No", "Yes" },
			{ "Off", "On" },
			{ "Inactive", "Active" } };

	private int booleanType = 0;

	private boolean initialValue = false;

	public BooleanField() {
		this("", -1, 0);
	}

	public BooleanField(String name, int id, int booleanType) {
		super(name, TYPE_BOOLEAN, id);
		this.booleanType = booleanType;
	}

	public int getBooleanType() {
		return booleanType;
	}

	public static String[] getValues(int booleanType) {
		return VALUES[booleanType];
	}

	public String[] getValues() {
		return getValues(booleanType);
	}

	/**
	 * @return the name of the value
	 */
	public String getInfo(boolean value) {
		return getValues()[value ? 1 : 0];
	}

	/**
	 * Accepts a Boolean, a Number (0 = false) or a value name.
	 */
	@Override
	public void setInitialValue(Object value) {
		if (value instanceof Boolean) {
			initialValue = ((Boolean) value).booleanValue();
		} else if (value instanceof Number) {
			initialValue = ((Number) value).longValue() != 0;
		} else if (value != null) {
			initialValue = getValues()[1].equalsIgnoreCase(value.toString()) || Boolean.parseBoolean(value.toString());
		}
	}

	@Override
	public Object getInitialValue() {
		return Boolean.valueOf(initialValue);
	}

	@Override
	public int getSize() {
		return 1;
	}

	@Override
	protected void readInitialValue(DataInputStream dis) throws IOException {
		dis.readShort();
		initialValue = dis.read() != 0;
	}

	@Override
	protected void writeInitialValue(DataOutputStream dos) throws IOException {
		dos.writeShort(1);
		dos.write(initialValue ? 1 : 0);
	}
}
