/*
 * Action that sets the online lamp to Off (0), On (1) or Blink (2). The state is clamped into that
 * range, and `describe` renders it by name. On the stream it writes a short 0, the action id and a
 * payload length of 5, then the state byte and the lamp int.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BlinkState extends LabelAction{
//The 3 states that a Blink can have
public int STATE_OFF = 0;
public int STATE_ON = 1;
public int STATE_BLINK = 2;
public int DEFAULT_LAMP = 1;

private String[] STATE_NAMES = new String[] {"Off", "On", "Blink"};
private int state = STATE_OFF;
private int lamp = DEFAULT_LAMP;

public BlinkState() {
	super("Blink", 19);
	hasParameters = true;
}


public void setState(int newState) {
	// Clamps into 0 to 2: -1 becomes 0 and 5 becomes 2.
	state = (newState < STATE_OFF) ? STATE_OFF: (newState > (STATE_BLINK)) ? STATE_BLINK: newState;
}

public int getStatus() {
	return state;
}

public void setLamp(int newLamp){
	lamp = newLamp;
}

public int getLamp() {
	return lamp;
}

public String describe() {
	return new StringBuffer(" Set state for ")
	.append('\u0100').append("Online Led/Lamp").append('\u0100').append(" to ")
	.append('\u0100').append(STATE_NAMES[state]).append('\u0100').toString();
}

public GpioEntity read(DataInputStream stream) throws IOException {
	BlinkState action = new BlinkState();
	// Starts reading at the state byte; the leading short, id and length that `write` emits are
	// not read here.
	action.setState(stream.readByte());
	action.setLamp(stream.readInt());
return action;
}

public void write(DataOutputStream stream) throws IOException {
	stream.writeShort(0);
	//Write the action id
	stream.writeInt(id);
	//Write the length of the payload
	stream.writeShort(5);
	stream.writeByte(state);
	stream.writeInt(lamp);
}
}
