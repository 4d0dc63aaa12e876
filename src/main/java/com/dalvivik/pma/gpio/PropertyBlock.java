package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Manager-only block (BLOCK_PROPERTY) holding named boolean document properties such as
 * PROP_HARDWARE (the printer has the GPIO hardware). Written as a short count, then each name
 * (short length and bytes) with its value byte.
 */
public class PropertyBlock extends GpioBlock {

	private static final String NAME = "Property Block";

	private static final Hashtable<String, Boolean> PROPERTIES = new Hashtable<String, Boolean>();

	static {
		setDefaults();
	}

	public PropertyBlock() {
		id = BLOCK_PROPERTY;
		name = NAME;
	}

	private static void setDefaults() {
		PROPERTIES.clear();
		PROPERTIES.put("PROP_HARDWARE", Boolean.FALSE);
	}

	/**
	 * @return the value of the property (a Boolean), or null if it is unknown
	 */
	public static Object GET_PROPERTY(String key) {
		return PROPERTIES.get(key);
	}

	public static void SET_PROPERTY(String key, boolean value) {
		Boolean old = PROPERTIES.put(key, Boolean.valueOf(value));
		GpioBlock block = GpioProperties.getBlock(BLOCK_PROPERTY);
		if (block != null) {
			block.firePropertyChanged(key, old, Boolean.valueOf(value));
		}
	}

	@Override
	public void reset() {
		super.reset();
		setDefaults();
	}

	@Override
	public void readProperties(DataInputStream dis) throws IOException {
		int count = dis.readShort();
		for (int i = 0; i < count; i++) {
			byte[] buf = new byte[dis.readShort()];
			dis.readFully(buf);
			PROPERTIES.put(new String(buf), Boolean.valueOf(dis.readByte() != 0));
		}
	}

	@Override
	public void writeProperties(DataOutputStream dos) throws IOException {
		dos.writeShort(PROPERTIES.size());
		Enumeration<String> keys = PROPERTIES.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			byte[] buf = key.getBytes();
			dos.writeShort(buf.length);
			dos.write(buf);
			dos.writeByte(PROPERTIES.get(key).booleanValue() ? 1 : 0);
		}
	}
}
