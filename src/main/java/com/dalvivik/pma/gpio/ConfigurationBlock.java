package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * GPIO configuration (BLOCK_CONFIGURATION): mode (0 printer configuration, 1 predefined), GPIO
 * enabled state, monitor state, power-up table, the initial states of the opto inputs, opto
 * outputs and relays, flags (16 = PAA control), the UCP data port and the extended I/O.
 * Changes of the initial states fire INITIAL_INPUT/OUTPUT/RELAY with the bit string as
 * propagation id. Nothing is written while the block is at its defaults.
 */
public class ConfigurationBlock extends GpioBlock {

	private static final String NAME = "Configuration Block";

	public static final String INITIAL_INPUT = "INITIAL_INPUT";
	public static final String INITIAL_OUTPUT = "INITIAL_OUTPUT";
	public static final String INITIAL_RELAY = "INITIAL_RELAY";
	public static final String POWER_UP_TABLE = "POWER_UP_TABLE";

	private static final int FLAG_EXTENDED_IO = 0x100;
	private static final int FLAG_UCP = 0x200;

	private int mode = 0;
	private int state = 1;
	private int monitorState = 0;
	private int powerUpTable = 0;
	private int inputState = 0;
	private int outputState = 0;
	private int relayState = 0;
	private int flags = 0;
	private int ucpPort = 0;

	public ConfigurationBlock() {
		id = BLOCK_CONFIGURATION;
		name = NAME;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		int old = this.mode;
		this.mode = mode;
		firePropertyChanged("MODE", new Integer(old), new Integer(mode));
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		int old = this.state;
		this.state = state;
		firePropertyChanged("STATE", new Integer(old), new Integer(state));
	}

	public int getMonitorState() {
		return monitorState;
	}

	public void setMonitorState(int monitorState) {
		int old = this.monitorState;
		this.monitorState = monitorState;
		firePropertyChanged("MONITOR_STATE", new Integer(old), new Integer(monitorState));
	}

	public int getPowerUpTable() {
		return powerUpTable;
	}

	public void setPowerUpTable(int table) {
		int old = powerUpTable;
		powerUpTable = table;
		firePropertyChanged(POWER_UP_TABLE, new Integer(old), new Integer(table));
	}

	public int getInputState() {
		return inputState;
	}

	public void setInputState(int inputState) {
		int old = this.inputState;
		this.inputState = inputState & 0xFFFF;
		firePropertyChanged(INITIAL_INPUT, new Integer(old), new Integer(this.inputState), bits(this.inputState, 8));
	}

	public int getOutputState() {
		return outputState;
	}

	public void setOutputState(int outputState) {
		int old = this.outputState;
		this.outputState = outputState & 0xFFFF;
		firePropertyChanged(INITIAL_OUTPUT, new Integer(old), new Integer(this.outputState), bits(this.outputState, 8));
	}

	public int getRelayState() {
		return relayState;
	}

	public void setRelayState(int relayState) {
		int old = this.relayState;
		this.relayState = relayState & 0xF;
		firePropertyChanged(INITIAL_RELAY, new Integer(old), new Integer(this.relayState), bits(this.relayState, 4));
	}

	/** Bit string with leading zeros; 16 digits once a value needs them. */
	private static String bits(int value, int digits) {
		if (value > 0xFF) {
			digits = 16;
		}
		return Integer.toBinaryString(value | (1 << digits)).substring(1);
	}

	public boolean testFlag(int flag) {
		return (flags & flag) == flag;
	}

	public void setFlag(int flag, boolean set) {
		int old = flags;
		flags = set ? flags | flag : flags & ~flag;
		firePropertyChanged("FLAGS", new Integer(old), new Integer(flags));
	}

	public boolean isExtendedIOEnabled() {
		return testFlag(FLAG_EXTENDED_IO);
	}

	public void setExtendedIO(boolean enabled) {
		setFlag(FLAG_EXTENDED_IO, enabled);
	}

	public boolean isUcpEnabled() {
		return testFlag(FLAG_UCP);
	}

	public void setUcpEnable(boolean enabled) {
		setFlag(FLAG_UCP, enabled);
	}

	public int getUcpPort() {
		return ucpPort;
	}

	public void setUcpPort(int port) {
		int old = ucpPort;
		ucpPort = port;
		firePropertyChanged("UCP_PORT", new Integer(old), new Integer(port));
	}

	private boolean isDefault() {
		return mode == 0 && state == 1 && monitorState == 0 && powerUpTable == 0 && inputState == 0
				&& outputState == 0 && relayState == 0 && flags == 0 && ucpPort == 0;
	}

	@Override
	public void reset() {
		super.reset();
		mode = 0;
		state = 1;
		monitorState = 0;
		powerUpTable = 0;
		flags = 0;
		ucpPort = 0;
		setInputState(0);
		setOutputState(0);
		setRelayState(0);
	}

	@Override
	public void readProperties(DataInputStream dis) throws IOException {
		formatId = dis.readShort();
		mode = dis.readByte();
		state = dis.readByte();
		monitorState = dis.readByte();
		powerUpTable = dis.readByte();
		flags = dis.readInt();
		ucpPort = dis.readShort() & 0xFFFF;
		setInputState(dis.readShort() & 0xFFFF);
		setOutputState(dis.readShort() & 0xFFFF);
		setRelayState(dis.readByte());
	}

	@Override
	public void writeProperties(DataOutputStream dos) throws IOException {
		if (!isDefault()) {
			dos.writeShort(formatId);
			dos.writeByte(mode);
			dos.writeByte(state);
			dos.writeByte(monitorState);
			dos.writeByte(powerUpTable);
			dos.writeInt(flags);
			dos.writeShort(ucpPort);
			dos.writeShort(inputState);
			dos.writeShort(outputState);
			dos.writeByte(relayState);
		}
	}
}
