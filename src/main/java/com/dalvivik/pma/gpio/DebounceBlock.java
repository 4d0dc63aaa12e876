package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Debounce times (ms) of the opto inputs that differ from the printer default. Written as a short
 * count, then (input, time) short pairs; nothing when empty.
 */
public class DebounceBlock extends GpioBlock {

	private static final String NAME = "Debounce Block";

	private TreeMap<Integer, Integer> entries = new TreeMap<Integer, Integer>();

	public DebounceBlock() {
		id = BLOCK_DEBOUNCE_INFO;
		name = NAME;
	}

	public void addDebounceValue(int input, int time) {
		entries.put(new Integer(input), new Integer(time));
		setLevel(8);
	}

	/**
	 * @return the stored time of the input, or -1 if none is stored
	 */
	public int getDebounceTime(int input) {
		Integer time = entries.get(new Integer(input));
		return time == null ? -1 : time.intValue();
	}

	@Override
	public void reset() {
		super.reset();
		entries.clear();
		setLevel(0);
	}

	@Override
	public void readProperties(DataInputStream dis) throws IOException {
		entries.clear();
		int count = dis.readShort();
		for (int i = 0; i < count; i++) {
			addDebounceValue(dis.readShort(), dis.readShort() & 0xFFFF);
		}
	}

	@Override
	public void writeProperties(DataOutputStream dos) throws IOException {
		if (entries.size() > 0) {
			dos.writeShort(entries.size());
			for (Map.Entry<Integer, Integer> e : entries.entrySet()) {
				dos.writeShort(e.getKey().intValue());
				dos.writeShort(e.getValue().intValue());
			}
		}
	}
}
