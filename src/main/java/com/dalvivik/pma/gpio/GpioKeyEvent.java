package com.dalvivik.pma.gpio;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Panel key event. One key is the event FIRST_KEY_EVENT plus its position in the model's key
 * table; several keys pressed together are KEY_COMBO_EVENT, whose parameter is the key bit mask
 * (4 bytes, stored in place of the name).
 */
public class GpioKeyEvent extends GpioEvent implements GpioParameterEvent {

	private int keyMap = 1;

	public GpioKeyEvent() {
		this(FIRST_KEY_EVENT);
	}

	public GpioKeyEvent(int id) {
		super("Panel Key", id, 0x00070000);
		keyMap = 1 << (id - FIRST_KEY_EVENT);
		setKeyGroup();
	}

	private void setKeyGroup() {
		groupID = GROUP_KEY;
		hasParameters = true;
	}

	public int getKeyMap() {
		return keyMap;
	}

	/**
	 * @param keyMap bit mask of the keys (KeyInfo.getBit())
	 */
	public void setKeyMap(int keyMap) {
		this.keyMap = keyMap;
		if (Integer.bitCount(keyMap) == 1) {
			setId(FIRST_KEY_EVENT + Integer.numberOfTrailingZeros(keyMap));
			setOption(false, OPTION_AGM);
		} else {
			setId(KEY_COMBO_EVENT);
			setOption(true, OPTION_AGM);
		}
		setKeyGroup();
	}

	public void readParameters(byte[] data) throws IOException {
		int map = 0;
		for (int i = 0; i < data.length && i < 4; i++) {
			map = (map << 8) | (data[i] & 0xFF);
		}
		setKeyMap(map);
	}

	@Override
	public String getName() {
		String keys = "";
		KeyInfo[] keyInfo = ModelProperties.GET_KEYS();
		for (int i = 0; keyInfo != null && i < keyInfo.length; i++) {
			if ((keyMap & keyInfo[i].getBit()) != 0) {
				keys += (keys.length() > 0 ? " + " : "") + keyInfo[i].getName();
			}
		}
		return "Panel Key" + (keys.length() > 0 ? ", " + keys : "");
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		if (id == KEY_COMBO_EVENT) {
			dos.writeShort(4);
			dos.writeInt(keyMap);
			dos.writeInt(KEY_COMBO_EVENT);
		} else {
			super.write(dos);
		}
	}
}
