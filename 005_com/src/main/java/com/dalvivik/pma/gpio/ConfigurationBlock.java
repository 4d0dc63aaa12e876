package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <p>
 * This class provides access to configuration parameters for the GPIO
 * configuration.
 * </p>
 */

public class ConfigurationBlock extends BlockEntity {

	/**
	 * The block name.
	 */
	public static final String CONFIG_BLOCK_NAME = "Configuration Block";

	/**
	 * Property change id for Initial Input.
	 */
	public static final String INITIAL_INPUT_PROPERTY = "INITIAL_INPUT";

	/**
	 * Property change id for Initial Output.
	 */
	public static final String INITIAL_OUTPUT_PROPERTY = "INITIAL_OUTPUT";

	/**
	 * Property change id for Initial Relay.
	 */
	public static final String INITIAL_RELAY_PROPERTY = "INITIAL_RELAY";

	/**
	 * Property change id for Power Up Table.
	 */
	public static final String POWER_UP_TABLE_PROPERTY = "POWER_UP_TABLE";

	private static final int MODE_NONE = 0;
	/**
	 * Constant for default mode <b>MODE_MANUAL = 0</b>.
	 */
	public static final int MODE_MANUAL = 0;
	/**
	 * Constant for default mode <b>MODE_AUTO = 1</b>.
	 */
	public static final int MODE_AUTO = 1;
	private static final int START_NONE = 1;
	private static final int START_MANUAL = 0;
	/**
	 * Constant for default stop mode <b>STOP_NONE = 0</b>.
	 */
	public static final int STOP_NONE = 0;
	/**
	 * Constant for default stop mode <b>STOP_MANUAL = 1</b>.
	 */
	public static final int STOP_MANUAL = 1;
	private static final int STOP_AUTO = 1;
	private static final int POWER_UP_NONE = 0;
	/**
	 * Constant for startup mode <b>POWER_UP_MANUAL = 0</b>.
	 */
	public static final int POWER_UP_MANUAL = 0;
	/**
	 * Constant for startup mode <b>POWER_UP_AUTO = 1</b>..
	 */
	public static final int POWER_UP_AUTO = 1;
	private static final int DEFAULT_AUTO = 1;

	private int mode = MODE_NONE;
	private int startMode = START_MANUAL;
	private int stopMode = STOP_NONE;
	private int powerUpTable = POWER_UP_NONE;
	private int initialInput = 0;
	private int initialOutput = 0;
	private int initialRelay = 0;
	/**
	 * Undefined flag <b>FLAG_NONE = 0</b>.
	 */
	public static final int FLAG_NONE = 0;
	/**
	 * Flag One <b>FLAG_ONE = 1</b>.
	 */
	public static final int FLAG_ONE = 1;
	/**
	 * Flag TWO <b>FLAG_TWO = 2</b>.
	 */
	public static final int FLAG_TWO = 2;
	/**
	 * Initial relay flag <b>RELAY_FLAG = 4</b>.
	 */
	public static final int RELAY_FLAG = 4;
	/**
	 * Latch flag <b>LATCH_FLAG = 8</b>.
	 */
	public static final int LATCH_FLAG = 8;
	/**
	 * Preserve output control flag <b>PRESERVE_FLAG = 0x10</b>.
	 */
	public static final int PRESERVE_FLAG = 0x10;

	/**
	 * Timer flag <b>TIMER_FLAG = 0x10000</b>.
	 */
	public static final int TIMER_FLAG = 0x10000;

	/**
	 * Relay timeout flag <b>RELAY_TIMEOUT_FLAG = 0x20000</b>.
	 */
	public static final int RELAY_TIMEOUT_FLAG = 0x20000;

	private int flags = FLAG_NONE;

	/**
	 * Default relay timeout <b>DEFAULT_RELAY_TIMEOUT = 3007</b>.
	 */
	public static final int DEFAULT_RELAY_TIMEOUT = 3007;

	private int relayTimeout = DEFAULT_RELAY_TIMEOUT;

	/**
	 * Default constructor.
	 * 
	 * @param c
	 *            GPIO config context.
	 */
	public ConfigurationBlock(GpioProperties c) {
		super(c);

		name = CONFIG_BLOCK_NAME;
		id = 7;
	}

	/**
	 * Sets the execution mode.
	 * 
	 * @param mode
	 *            one of <b>MODE_MANUAL, MODE_AUTO</b>.
	 */
	public void setMode(int mode) {
		// Unknown modes are ignored; the mode is kept in flag FLAG_ONE as well as in the field.
		switch (mode) {
		case MODE_MANUAL: {
			setFlag(FLAG_ONE, false);
			break;
		}
		case MODE_AUTO: {
			setFlag(FLAG_ONE, true);
			break;
		}
		default:
			return;
		}
		this.mode = mode;
		updateFlags();
	}

	/**
	 * Gets the execution mode.
	 * 
	 * @return one of <b>MODE_MANUAL, MODE_AUTO</b>.
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * Sets the start execution mode.
	 * 
	 * @param startMode
	 *            <b>0</b> or <b>1</b>.
	 */
	public void setStartMode(int startMode) {
		switch (startMode) {
		case START_MANUAL:
		case START_NONE: {
			this.startMode = startMode;
			break;
		}
		default:
			return;
		}
	}

	/**
	 * Gets the start execution mode.
	 * 
	 * @return <b>0</b> or <b>1</b>.
	 */
	public int getStartMode() {
		return startMode;
	}

	/**
	 * Sets the stop execution mode.
	 * 
	 * @param stopMode
	 *            one of <b>STOP_NONE, STOP_AUTO</b>.
	 */
	public void setStopMode(int stopMode) {
		switch (stopMode) {
		case STOP_NONE:
		case STOP_AUTO: {
			this.stopMode = stopMode;
			break;
		}
		default:
			return;
		}
	}

	/**
	 * Gets the stop execution mode.
	 * 
	 * @return one of <b>STOP_NONE, STOP_AUTO</b>.
	 */
	public int getStopMode() {
		return stopMode;
	}

	/**
	 * Sets the power up mapping table to execute.
	 * 
	 * @param table
	 *            power up table.
	 */
	public void setPowerUpTable(int table) {
		// Table numbers from 0 to 64 are accepted; the event fires before the field is updated.
		if (table < POWER_UP_NONE || table > 64)
			return;
		if (powerUpTable != table) {
			firePropertyChange(POWER_UP_TABLE_PROPERTY, Integer
					.valueOf(powerUpTable), Integer.valueOf(table));
			powerUpTable = table;
		}
	}

	/**
	 * Gets the power up mapping table to execute.
	 * 
	 * @return power up table.
	 * @see #setPowerUpTable(int)
	 */
	public int getPowerUpTable() {
		return powerUpTable;
	}

	/**
	 * Sets the Initial Input bit states.
	 * 
	 * @param input
	 *            the input configuration.
	 */
	public void setInitialInput(int input) {
		// 16 bit flag mask.
		int key = input & 0xffff;
		if (initialInput != key) {
			String binary = "";
			// Eight digits are shown for values up to 255, sixteen above that; OR-ing in a higher
			// bit keeps leading zeros, so 5 becomes "00000101".
			if (key > 255) {
				binary = Integer.toBinaryString(key | 0x10000).substring(1, 17);
			} else {
				binary = Integer.toBinaryString(key | 0x100).substring(1, 9);
			}
			firePropertyChange(INITIAL_INPUT_PROPERTY, Integer.valueOf(initialInput), Integer.valueOf(key), binary);
			initialInput = key;
		}
	}

	/**
	 * Gets the Initial Input bit states.
	 */
	public int getInitialInput() {
		return initialInput;
	}

	/**
	 * Sets the initial output.
	 * 
	 * @param output
	 *            the bit mask.
	 */
	public void setInitialOutput(int output) {
		// 16 bit flag mask.
		int key = output & 0xffff;
		if (initialOutput != key) {
			String binary = "";
			if (key > 255) {
				binary = Integer.toBinaryString(key | 0x10000).substring(1, 17);
			} else {
				binary = Integer.toBinaryString(key | 0x100).substring(1, 9);
			}
			firePropertyChange(INITIAL_OUTPUT_PROPERTY, Integer.valueOf(initialOutput), Integer.valueOf(key),binary);
			initialOutput = key;
			// Any nonzero output sets FLAG_TWO, and a zero output clears it.
			setFlag(FLAG_TWO, initialOutput > 0);
		}
	}

	/**
	 * Gets the initial output.
	 * 
	 * @return the bit mask.
	 */
	public int getInitialOutput() {
		return initialOutput;
	}

	/**
	 * Sets the initial relay bit states.
	 * 
	 * @param relay
	 *            the bit mask.
	 */
	public void setInitialRelay(int relay) {
		// 4 bit flag mask.
		int key = relay & 0xf;
		if (initialRelay != key) {
			String binary = Integer.toBinaryString(key | 0x10).substring(1, 5);
			firePropertyChange(INITIAL_RELAY_PROPERTY, Integer.valueOf(initialRelay), Integer.valueOf(key),binary);
			initialRelay = key;
			setFlag(RELAY_FLAG, initialRelay > 0);
		}
	}

	/**
	 * Gets the initial relay bit states.
	 * 
	 * @return the bit mask.
	 */
	public int getInitialRelay() {
		return initialRelay;
	}

	/**
	 * Sets/unsets the latched control flag.
	 * 
	 * @param val
	 *            one of <b>true</b> or <b>false</b>.
	 */
	public void setLatched(boolean val) {
		setFlag(LATCH_FLAG, val);
	}

	/**
	 * Indicates whether the latched control flag is set.
	 * 
	 * @return one of <b>true</b> or <b>false</b>.
	 */
	public boolean isLatched() {
		return isFlagSet(LATCH_FLAG);
	}

	/**
	 * Indicates whether any of the specified flags is set.
	 * 
	 * @param flag
	 * @return one of <b>true</b> or <b>false</b>.
	 * @see com.dalvivik.pma.gpio.ConfigurationBlock#setFlag(int, boolean)
	 */
	public boolean hasFlag(int flag) {
		return (flags & flag) > 0;
	}

	/**
	 * Gets all flags.
	 * 
	 * @return the flag set.
	 * @see com.dalvivik.pma.gpio.ConfigurationBlock#setFlag(int, boolean)
	 */
	public int getFlags() {
		return flags;
	}

	/**
	 * Enables or disables the timer.
	 * 
	 * @param val
	 *            one of <b>true</b> or <b>false</b>.
	 */
	public void setTimerEnabled(boolean val) {
		setFlag(TIMER_FLAG, val);
	}

	/**
	 * Indicates whether the timer is enabled.
	 * 
	 * @return one of <b>true</b> or <b>false</b>.
	 */
	public boolean isTimerEnabled() {
		return isFlagSet(TIMER_FLAG);
	}

	/**
	 * Sets the latch-relay timeout value.
	 * 
	 * @param timeout
	 *            timeout duration.
	 */
	public void setRelayTimeout(int timeout) {
		relayTimeout = timeout;
		// The flag marks a timeout that differs from the default 3007.
		setFlag(RELAY_TIMEOUT_FLAG, relayTimeout != DEFAULT_RELAY_TIMEOUT);
	}

	/**
	 * Gets the latch-relay timeout value.
	 * 
	 * @return timeout duration.
	 */
	public int getRelayTimeout() {
		return relayTimeout;
	}

	/**
	 * Resets configuration parameters to default values.
	 * 
	 */
	public void reset() {
		// Mode and flags are set directly, so FLAG_ONE is cleared only when flags is zeroed below.
		mode = MODE_MANUAL;
		startMode = START_MANUAL;
		stopMode = STOP_NONE;
		setPowerUpTable(0);
		setInitialInput(0);
		setInitialOutput(0);
		setInitialRelay(0);
		flags = FLAG_NONE;
		// The setters above have already run updateFlags with the old flags, so used state and
		// check level may stay out of date.
		relayTimeout = DEFAULT_RELAY_TIMEOUT;
	}

	public void readBlock(DataInputStream in) throws IOException {

		// block version
		short sz = in.readShort();

		// Bytes are signed, so stored values above 127 come in negative and the setters reject
		// them.
		setMode(in.readByte());
		setStartMode(in.readByte());
		setStopMode(in.readByte());
		setPowerUpTable(in.readByte());
		setInitialInput(in.readInt());
		setInitialOutput(in.readInt());
		setInitialRelay(in.readInt());

		// timer settings.
		if (sz > 0) {
			setTimerEnabled(in.readByte() == 1);
			setRelayTimeout(in.readShort());
		}
		if (sz > 1) {
			setFlag(PRESERVE_FLAG, in.readInt() == 1);
		}

		// Latching follows the width: a value above 255 needs 16 bits.
		setFlag(LATCH_FLAG, (initialInput > 255 || initialOutput > 255));
	}

	public void writeBlock(DataOutputStream out) throws IOException {
		// Nothing is written unless one of the low 16 flag bits is set; the timer and
		// relay-timeout flags sit above that range.
		if ((flags & 0xffff) != 0) {
			out.writeShort(version);
			out.writeByte(mode);
			out.writeByte(startMode);
			out.writeByte(stopMode);
			out.writeByte(powerUpTable);
			out.writeInt(initialInput);
			out.writeInt(initialOutput);
			out.writeInt(initialRelay);

			// timer settings.
			if (version > 0) {
				out.writeByte(isTimerEnabled() ? 1 : 0);
				out.writeShort(relayTimeout);
			}
			// preserve output control.
			if (version > 1) {
				out.writeInt((flags & PRESERVE_FLAG) > 0 ? 1 : 0);
			}
		}
	}

	/**
	 * Picks the version and check level the written block needs: 2 with preserve output control, 1
	 * with timer settings, else 0.
	 */
	private void updateFlags() {
		if ((flags & 0xffff) != 0) {
			setUsed(true, 1);
			if (mode == MODE_AUTO) {
				if ((flags & PRESERVE_FLAG) > 0) {
					version = 2;
					setCheckLevel(5);
				} else if (!isTimerEnabled() && relayTimeout == DEFAULT_RELAY_TIMEOUT) {
					version = 0;
					setCheckLevel(3);
				} else {
					version = 1;
					setCheckLevel(4);
				}
			} else {
				version = 0;
				setCheckLevel(3);
			}
		} else {
			setUsed(false, 1);
			setCheckLevel(0);
		}
	}

	/**
	 * Sets the specified flag.
	 * 
	 * @param flag
	 *            the flag(s) to set/reset.
	 * @param val
	 *            one of <b>true</b> or <b>false</b>.
	 */
	public void setFlag(int flag, boolean val) {
		if (val)
			flags |= flag;
		else
			flags &= (~flag);

		updateFlags();
	}

	/**
	 * Indicates whether the specified flag is set.
	 * 
	 * @param flag
	 * @return one of <b>true</b> or <b>false</b>.
	 * @see #setFlag(int, boolean)
	 */
	public boolean isFlagSet(int flag) {
		// Unlike hasFlag, this requires every bit of the mask to be set.
		return (flags & flag) == flag;
	}
}
