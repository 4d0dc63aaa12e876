package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sets a panel lamp off, on or blinking. Parameters: state (byte) and lamp (int).
 */
public class BlinkAction extends AgmAction {

	public static final int STATE_OFF = 0;
	public static final int STATE_ON = 1;
	public static final int STATE_BLINK = 2;

	public static final String[] STATE_NAMES = { "Off", "On", "Blink" };

	public static final String[] LAMP_NAMES = { "Online Lamp" };

	/** Lamp 1 is the online lamp. */
	private int lamp = 1;

	private int state = STATE_BLINK;

	public BlinkAction() {
		super("Blink", ACTION_BLINK);
		hasParameters = true;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state < STATE_OFF ? STATE_OFF : state > STATE_BLINK ? STATE_BLINK : state;
	}

	public int getLamp() {
		return lamp;
	}

	public void setLamp(int lamp) {
		this.lamp = lamp;
	}

	@Override
	public String getInfo() {
		return "Set " + '\u0100' + LAMP_NAMES[0] + '\u0100' + " to " + '\u0104' + STATE_NAMES[state] + '\u0104';
	}

	@Override
	public GpioEntity read(DataInputStream dis) throws IOException {
		BlinkAction action = new BlinkAction();
		action.setState(dis.readByte());
		action.lamp = dis.readInt();
		return action;
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		dos.writeShort(0);
		dos.writeInt(id);
		dos.writeShort(5);
		dos.writeByte(state);
		dos.writeInt(lamp);
	}
}
