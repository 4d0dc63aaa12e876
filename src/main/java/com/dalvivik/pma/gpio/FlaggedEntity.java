/*
 * Base event class that ORs flag bit 0x1 into the flags of every constructor and gives subclasses
 * an empty readFrom to override.
 */
package com.dalvivik.pma.gpio;

import java.io.IOException;

public class FlaggedEntity extends GpioEvent implements BinaryReadable {

	public FlaggedEntity(String name, int eventType, int flags, int label) {
		super(name, eventType, flags | 0x1, label);
	}

	public FlaggedEntity(String name, int eventType, int flags) {
		super(name, eventType, flags | 0x1);
		// Only this constructor, and the two-argument one through it, sets level 3.
		setLevel(3);
	}

	public FlaggedEntity(String name, int eventType) {
		this(name, eventType, 458752);
	}

	public void readFrom(byte[] data)
		throws IOException {
	}
}
