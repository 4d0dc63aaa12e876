/*
 * Holds GPIO action settings: power mode, LED state, output mode, power-up table, and the initial
 * input, output and relay bit masks. Setters silently ignore values outside their allowed sets,
 * and the table and bit-mask setters fire change events with the old and new values. Power mode
 * on, a non-zero initial output and a non-zero initial relay each set a bit in dirtyFlags, and
 * every change of those bits is passed on to the base block through setFlag2 and setDelay.
 * readBody and writeBody use the same field order, and writeBody emits nothing while no dirty bit
 * is set.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class/block can be used to configure action settings to be used with
 * GPIO.
 * <p>
 *
 */
public class ActionSettings extends AbstractGpioBlock {

	public static final String CONFIG_BLOCK_NAME =
			"Configuration Block";

    public static final String INITIAL_INPUT = "INITIAL_INPUT";
    public static final String INITIAL_OUTPUT = "INITIAL_OUTPUT";
    public static final String INITIAL_RELAY = "INITIAL_RELAY";
    public static final String POWER_UP_TABLE = "POWER_UP_TABLE";

    private static final int DEFAULT_POWER_MODE = 0;
    public static final int POWER_MODE_OFF = 0;
    public static final int POWER_MODE_ON = 1;

    private static final int LED_STATE_ON = 1;
    private static final int LED_STATE_OFF = 0;

    public static final int OUTPUT_OFF = 0;
    public static final int OUTPUT_ON = 1;

    private static final int RELAY_ON = 1;
    private static final int RELAY_OFF = 0;

    public static final int INPUT_OFF = 0;
    public static final int INPUT_ON = 1;

    private static final int TABLE_ON = 1;

    // state
    private int powerMode = DEFAULT_POWER_MODE;
    private int ledState = LED_STATE_OFF;
    private int outputMode = OUTPUT_OFF;
    private int powerUpTable = 0;
    private int initialInput = INPUT_OFF;
    private int initialOutput = OUTPUT_OFF;
    private int initialRelay = RELAY_OFF;

    public static final int NO_FLAGS = 0;
    /**
     * Bits of dirtyFlags: for example, power mode on plus initial relay 0011 gives 1 | 4 = 5.
     */
    private static final int FLAG_POWER_MODE = 1;
    private static final int FLAG_OUTPUT = 2;
    private static final int FLAG_RELAY = 4;
    private int dirtyFlags = NO_FLAGS;

    public ActionSettings( GpioManager parent) {
    	super(parent);
        name = CONFIG_BLOCK_NAME;
        // Block id 7 and the fixed name identify this block to the base class.
        id = 7;
    }

    /**
     * Values other than POWER_MODE_OFF and POWER_MODE_ON return before the field changes; only ON
     * sets the power-mode dirty bit.
     */
    public void setPowerMode(int powerMode) {
        switch (powerMode) {
	        case POWER_MODE_OFF: setDirtyFlag(FLAG_POWER_MODE, false); break;
	        case POWER_MODE_ON:  setDirtyFlag(FLAG_POWER_MODE, true); break;
	        default: return;
        }
        this.powerMode = powerMode;
    }

    public int getPowerMode() {
        return this.powerMode;
    }

    /**
     * LED state is neither dirty-tracked nor announced by an event; values other than 0 and 1 are
     * ignored.
     */
    public void setLedState(int ledState) {
        switch (ledState) {
	        case LED_STATE_ON :
	        case LED_STATE_OFF:
		        this.ledState = ledState;
		        break;

	        default:
		        return;
        }

    }

    public int getLedState() {
        return ledState;
    }

    public void setOutputMode(int outputMode) {
    	switch (outputMode) {
    		case OUTPUT_OFF :
    		case OUTPUT_ON:
    			this.outputMode = outputMode;
    			break;
    		default:
    			return;
    	}
    }

    public int getOutputMode() {
        return this.outputMode;
    }

    /**
     * Accepts 0..64 inclusive; the event fires with old and new values before the field is
     * assigned, and only when the value changes.
     */
    public void setPowerUpTable(int table) {

        // check valid range 0 to 64
        if (table < 0 || table > 64)
	        return;

        if (powerUpTable != table) {
            fireChange(POWER_UP_TABLE, new Integer(powerUpTable),
                       new Integer(table));
	        powerUpTable = table;
        }
    }

    public int getPowerUpTableValue() {
        return powerUpTable;
    }

    public void setInitialInput (int state) {
    	// Only the low 8 bits are kept, so 0x1A5 becomes 0xA5. OR-ing 0x100 forces nine binary
    	// digits, and substring(1, 9) gives a zero-padded 8-digit id: 5 becomes "100000101" and
    	// then "00000101".
    	int newState = state & 0xFF; // 8 bits
    	if (initialInput != newState) {
    		// fire property change with the bit pattern as id
    		fireChangeWithId(INITIAL_INPUT,
    				new Integer(initialInput), new Integer(newState),
    				Integer.toBinaryString(newState | 0x100).substring(1, 9));
    		initialInput = newState;
    	}
    }

    public int getInitialInput (){
    	return initialInput;
    }

    public void setInitialOutput (int state) {
    	int newState = state & 0xFF; // 8 bits
    	if (initialOutput != newState) {
    		// fire property change with the bit pattern as id
    		fireChangeWithId(INITIAL_OUTPUT,
    				new Integer(initialOutput), new Integer(newState),
    				Integer.toBinaryString(newState | 0x100).substring(1, 9));
    		initialOutput = newState;
    		// Any non-zero output mask marks the block dirty, and a zero mask clears that bit.
    		setDirtyFlag(FLAG_OUTPUT, initialOutput > OUTPUT_OFF);
    	}
    }

    public int getInitialOutput (){
    	return initialOutput;
    }

    public void setInitialRelay (int state) {
    	// Relays use 4 bits: 0x10 forces five digits and substring(1, 5) keeps four, so 3 becomes
    	// "10011" and then "0011".
    	int newState = state & 0xF; // 4 bits
    	if (initialRelay != newState) {
    		// fire property change with the bit pattern as id
    		fireChangeWithId(INITIAL_RELAY,
    				new Integer(initialRelay), new Integer(newState),
    				Integer.toBinaryString(newState | 0x10).substring(1, 5));
    		initialRelay = newState;
    		setDirtyFlag(FLAG_RELAY, initialRelay > RELAY_OFF);
    	}
    }

    public int getInitialRelay() {
    	return initialRelay;
    }

	public int getDirtyFlags() {
		return dirtyFlags;
	}

    /**
     * The table and bit masks go through their setters, so change events fire for any non-zero old
     * value; afterwards the dirty bits are zeroed directly.
     */
    public void reset() {
        powerMode = DEFAULT_POWER_MODE;
        ledState = LED_STATE_OFF;
        outputMode = OUTPUT_OFF;
        setPowerUpTable(0);
        setInitialInput(0);
        setInitialOutput(0);
        setInitialRelay(0);
        dirtyFlags = NO_FLAGS;
    }

    /**
     * Values go through the setters, so an out-of-range byte leaves the previous setting. readByte
     * is signed, so a table byte outside 0..64 is dropped, while the ints are masked to their bit
     * widths.
     */
    public void readBody(DataInputStream in) throws IOException {
        loadedFlags =  in.readShort();
        setPowerMode(in.readByte());
        setLedState(in.readByte());
        setOutputMode(in.readByte());
        setPowerUpTable(in.readByte());
        setInitialInput(in.readInt());
        setInitialOutput(in.readInt());
        setInitialRelay(in.readInt());
    }

    /**
     * Layout: a short, four bytes and three ints, 18 bytes in all, in the same order that readBody
     * uses.
     */
    public void writeBody(DataOutputStream out) throws IOException {
        // nothing is written while no flag is set
        if (dirtyFlags != NO_FLAGS) {
        	out.writeShort(loadedFlags);
            out.writeByte(powerMode);
            out.writeByte(ledState);
            out.writeByte(outputMode);
            out.writeByte(powerUpTable);
            out.writeInt(initialInput);
            out.writeInt(initialOutput);
            out.writeInt(initialRelay);
        }
    }

    /**
     * Sets or clears one bit, then reports to the base block whether any bit remains set, with a
     * delay of 3 when one does and 0 when none does.
     */
    private void setDirtyFlag(int flag, boolean mode) {
        if (mode)
	        dirtyFlags |= (flag);
        else
	        dirtyFlags &= (~flag);

        setFlag2(dirtyFlags != NO_FLAGS, 1);
        setDelay(dirtyFlags == NO_FLAGS ? 0 : 3);
    }



}
// EOF ActionSettings.java
