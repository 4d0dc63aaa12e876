/*
 * Holds the configuration block, id 7: mode, input and output modes, power-up table, initial
 * input, output and relay bit patterns, a flag word and a timeout. It reads and writes them as a
 * versioned binary payload. setMode, setInitialOutput, setInitialRelay, setTimeout and the flag
 * methods change flags. Each flag change runs updateState, which chooses the option bit, the level
 * and the formatId that writeProperties writes as the version. readProperties reads that version
 * and only the optional sections it covers, always through the setters. Several setters fire
 * property-change events carrying the old and new values.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <H4>
 *   <p>Configuration: 7</p>
 * </H4>
 */
public class ConfigEntry extends GpioBlock {

	public static final String CONFIG_BLOCK_NAME = "Configuration Block";

	public static final String INITIAL_INPUT_KEY = "INITIAL_INPUT";
	public static final String INITIAL_OUTPUT_KEY = "INITIAL_OUTPUT";
	public static final String INITIAL_RELAY_KEY = "INITIAL_RELAY";
	public static final String POWER_UP_TABLE_KEY = "POWER_UP_TABLE";


	/**
	 * Starting value for every state field; for mode it equals MODE_DISABLED.
	 */
	private static final int DEFAULT_VALUE = 0x0;
	public static final int	MODE_DISABLED = 0;
	public static final int	MODE_ENABLED = 1;
	private static final int DEFAULT_MODE = MODE_ENABLED;
	private static final int DEFAULT_OUTPUT = 0x0;
	public static final int OUTPUT_OFF = 0;
	public static final int OUTPUT_ON = 1;
	private static final int DEFAULT_OUTPUT_MODE = OUTPUT_ON;
	private static final int DEFAULT_INPUT = 0x0;
	public static final int INPUT_OFF = 0;
	public static final int INPUT_ON = 1;
	private static final int DEFAULT_INPUT_MODE = INPUT_ON;

	private int mode = DEFAULT_VALUE;
	private int inputMode = DEFAULT_VALUE;
	private int outputMode = DEFAULT_VALUE;
	private int powerUpTable = DEFAULT_VALUE;
	private int initialInput = DEFAULT_VALUE;
	private int initialOutput = DEFAULT_VALUE;
	private int initialRelay = DEFAULT_VALUE;

	public static final int FLAG_NONE		= 0;
	public static final int FLAG_MODE		= 1;
	public static final int FLAG_OUTPUT		= 2;
	public static final int FLAG_RELAY		= 4;
	public static final int FLAG_8			= FLAG_RELAY << 1;
	public static final int FLAG_16			= FLAG_8 << 1;
	/**
	 * 16 shifted left by 12 is 65536, so this flag and FLAG_131072 lie above the low 16 bits that
	 * updateState and writeProperties test with flags & 0xFFFF. Setting only these two flags
	 * leaves the block unwritten.
	 */
	public static final int FLAG_65536		= FLAG_16 << 12;	// =2^16
	public static final int FLAG_131072		= FLAG_65536 << 1;
	private int flags = DEFAULT_VALUE;

	/**
	 * Any other timeout sets FLAG_131072 and selects formatId 1.
	 */
	public static final int	DEFAULT_TIMEOUT = 3007;
	private int timeout = DEFAULT_TIMEOUT;

	/**
	 * Create the configuration block entry
	 */
	public ConfigEntry(GpioProperties manager) {
		super();
		name = CONFIG_BLOCK_NAME;
		id = 7;
	}

	//-----------------------------------
	public void setMode
	//-----------------------------------
	( int 		newValue)
	{
		// Values other than 0 or 1 are ignored and change nothing.
		switch(newValue) {
		case MODE_DISABLED:
			setFlag(FLAG_MODE,false);
			break;
		case MODE_ENABLED:
			setFlag(FLAG_MODE,true);
			break;
		default:
			return;
		}
		// setFlag has already run updateState, but with the old mode. The mode is stored and
		// updateState runs again, so the level and formatId follow the new mode.
		mode = newValue;
		updateState();
	}

	//-----------------------------------
	public int getMode
	//-----------------------------------
	()
	{
		return mode;
	}

	//-----------------------------------
	public void setInputMode
	//-----------------------------------
	( int 		newValue)
	{
		// Only 0 or 1 are accepted. No flag, state or event changes here.
		switch(newValue) {
		case INPUT_OFF:
		case INPUT_ON:
			inputMode = newValue;
			break;
		default:
			return;
		}
	}

	//-----------------------------------
	public int getInputMode
	//-----------------------------------
	()
	{
		return inputMode;
	}

	//-----------------------------------
	public void setOutputMode
	//-----------------------------------
	( int 		newValue)
	{
		switch(newValue) {
		case OUTPUT_OFF:
		case OUTPUT_ON:
			outputMode = newValue;
			break;
		default:
			return;
		}
	}

	//-----------------------------------
	public int getOutputMode
	//-----------------------------------
	()
	{
		return outputMode;
	}

	//-----------------------------------
	public void setPowerUpTable
	//-----------------------------------
	( int 		newValue)
	{
		// Accepts 0 to 64 inclusive. The event is fired before the field changes, and only when
		// the value differs.
		if(newValue < 0 || newValue > 64) {
			return;
		}
		if(powerUpTable != newValue) {
			firePropertyChanged( POWER_UP_TABLE_KEY, new Integer(powerUpTable),new Integer(newValue) );
			powerUpTable = newValue;
		}
	}

	//-----------------------------------
	public int getPowerUpTable
	//-----------------------------------
	()
	{
		return powerUpTable;
	}

	//-----------------------------------
	public void setInitialInput
	//-----------------------------------
	( int 		newValue)
	{
		// Keeps the low 8 bits. For 0x1A5 the value becomes 0xA5. 0x100 + 0xA5 prints as
		// "110100101", and substring(1,9) gives the 8-digit "10100101" with leading zeros kept.
		int value = (newValue & 0xFF);
		if(initialInput != value) {
			firePropertyChanged( INITIAL_INPUT_KEY,
					new Integer(initialInput),
					new Integer(value),
					Integer.toBinaryString(0x100+value).substring(1,9) );
			initialInput = value;
		}
	}

	//-----------------------------------
	public int getInitialInput
	//-----------------------------------
	()
	{
		return initialInput;
	}

	//-----------------------------------
	public void setInitialOutput
	//-----------------------------------
	( int 		newValue)
	{
		int value = (newValue & 0xFF);
		if(initialOutput != value) {
			firePropertyChanged( INITIAL_OUTPUT_KEY,
					new Integer(initialOutput),
					new Integer(value),
					Integer.toBinaryString(0x100+value).substring(1,9) );
			initialOutput = value;
			// FLAG_OUTPUT is on while any output bit is set and off when all are zero.
			setFlag(FLAG_OUTPUT,(initialOutput > 0));
		}
	}

	//-----------------------------------
	public int getInitialOutput
	//-----------------------------------
	()
	{
		return initialOutput;
	}

	//-----------------------------------
	public void setInitialRelay
	//-----------------------------------
	( int 		newValue )
	{
		// Keeps 4 bits. For 5, 0x10 + 5 prints as "10101", and substring(1,5) gives "0101".
		int value = (newValue & 0x0F);
		if(initialRelay != value) {
			firePropertyChanged( INITIAL_RELAY_KEY,
								new Integer(initialRelay),
								new Integer(value),
								Integer.toBinaryString(0x10+value).substring(1,5) );
			initialRelay = value;
			setFlag(FLAG_RELAY,(initialRelay > 0));
		}
	}

	//-----------------------------------
	public int getInitialRelay
	//-----------------------------------
	()
	{
		return initialRelay;
	}

	public void setFlag8(boolean isSet) { setFlag(FLAG_8,isSet); }

	public boolean  isFlag8() { return (flags & FLAG_8) > 0; }

	public int getFlags() { return flags; }

	//-----------------------------------
	public void setFlag65536
	//-----------------------------------
	(boolean isSet)
	{
		// FLAG_65536 lies outside the low 16 bits, so by itself it does not make writeProperties
		// emit anything.
		setFlag(FLAG_65536,isSet);
	}

	//-----------------------------------
	public boolean isFlag65536
	//-----------------------------------
	()
	{
		return (flags & FLAG_65536) > 0;
	}

	//-----------------------------------
	public void setTimeout
	//-----------------------------------
	(int newValue)
	{
		// No range check. The timeout is assigned before setFlag, so the updateState that setFlag
		// runs already sees it when choosing formatId 1.
		timeout = newValue;
		setFlag(FLAG_131072,(timeout != DEFAULT_TIMEOUT));
	}

	//-----------------------------------
	public int getTimeout
	//-----------------------------------
	()
	{
		return timeout;
	}

	/**
	 * init all primitive types.
	 */
	//---------------------------------
	public void afterLoad()
	//---------------------------------
	{
		// The three modes are set directly with no event, and mode becomes MODE_DISABLED. The four
		// setters fire events only for values that differ. flags and timeout are assigned
		// afterwards, replacing any flag bits the setters changed, and updateState does not run
		// for those two assignments.
		mode = DEFAULT_VALUE;
		inputMode = DEFAULT_VALUE;
		outputMode = DEFAULT_VALUE;
		setPowerUpTable(DEFAULT_VALUE);
		setInitialInput(DEFAULT_INPUT);
		setInitialOutput(DEFAULT_OUTPUT);
		setInitialRelay(DEFAULT_VALUE);
		flags = FLAG_NONE;
		timeout = DEFAULT_TIMEOUT;
	}

	/**
	 * Read data from stream and create object
	 *
	 * Structure of the payload is:
	 * - 1 byte mode
	 * - 1 byte input mode
	 * - 1 byte output mode
	 * -	byte powerup file number (0-64)
	 * - 32 bit initial input value
	 * - 32 bit initial output value
	 *
	 * @param dataInput
	 * @throws IOException
	 */
	//---------------------------------------------------
	public void readProperties( DataInputStream dataInput )
									throws IOException
	//---------------------------------------------------
	{
		// Going through the setters applies their range checks, masks, flag updates and events.
		// For example, a mode byte of 2 is read and ignored.
		short version = dataInput.readShort();
		//
		// Configuration properties
		//
		setMode(dataInput.readByte());
		setInputMode(dataInput.readByte());
		setOutputMode(dataInput.readByte());
		setPowerUpTable(dataInput.readByte());
		setInitialInput(dataInput.readInt()); // reads bits 0-7
		setInitialOutput(dataInput.readInt()); // reads bits 0-7
		setInitialRelay(dataInput.readInt()); // reads bits 0-3
 		//
		// Extra properties
		//
		if( version > 0 ) {
			// Version 1 and above: a flag byte where only 1 means set, then a 16-bit timeout.
			setFlag65536( dataInput.readByte() == 1 );
		    setTimeout( dataInput.readShort() );
		}

		if( version > 1 ) {
			// Version 2 and above: an int that sets FLAG_16 only when it equals 1.
			setFlag(FLAG_16,(dataInput.readInt() == 1));
		}

	}

	//----------------------------------------------------
	public void writeProperties( DataOutputStream dataOutput )
	//----------------------------------------------------
									throws IOException
	{
			// With none of the low 16 flag bits set, no bytes are written at all, not even the
			// version.
			if( (flags & 0xFFFF) != 0 ) {
				// formatId comes from updateState and is written as the version, so readPayload
				// reads back the same optional sections.
				dataOutput.writeShort(formatId);
			    //
			    // Configuration properties
			    //
			    dataOutput.writeByte( mode );
			    dataOutput.writeByte( inputMode );
			    dataOutput.writeByte( outputMode );
			    dataOutput.writeByte( powerUpTable );
			    dataOutput.writeInt( initialInput );
			    dataOutput.writeInt( initialOutput );
			    dataOutput.writeInt( initialRelay );
			    //
				// Extra properties
				//
				if( formatId > 0 ) {
				    // The flag is written as a 0 or 1 byte, to match the == 1 test in
				    // readProperties.
				    dataOutput.writeByte(  isFlag65536()?1:0  );
				    dataOutput.writeShort( timeout );
				}

				if( formatId > 1 ) {
					// FLAG_16 is written as a 4-byte 1 or 0, which readProperties reads back with
					// readInt.
					dataOutput.writeInt(
						(flags & FLAG_16) > 0? 1:0
						);
				}

			}
	}

	/**
	 * Update object state depending on new entry values.
	 */
	//-----------------------------------------
	private void updateState()
	//-----------------------------------------
	{
		// Lengths 3, 4 and 5 pair with formatId 0, 1 and 2. The optional sections are only used
		// while the mode is enabled.
		if( (flags & 0xFFFF) != 0 ) {
			// Example: mode enabled with FLAG_MODE set and timeout 5000 gives level 4 and formatId
			// 1. Adding FLAG_16 then moves it to level 5 and formatId 2.
			setOption(true,1);
			if( mode == MODE_ENABLED ) {
				// FLAG_16 is tested first, so it wins over the flag-65536 and timeout case.
				if( (flags & FLAG_16) > 0 ) {
					setLevel(5);
					formatId = 2;
				} else if( isFlag65536() || timeout != DEFAULT_TIMEOUT ) {
					setLevel(4);
					formatId = 1;
				} else {
					setLevel(3);
					formatId = 0;
				}
			} else {
				formatId = 0;
				setLevel(3);
			}
		} else {
			// No low flags: the option is cleared and the level drops to 0, matching
			// writeProperties, which then writes nothing.
			setOption(false,1);
			setLevel(0);
		}
	}


	//-----------------------------------
	public void setFlag( int aFlag, boolean enabled )
	//-----------------------------------
	{
		// aFlag may combine several bits; all of them are set or cleared together. updateState
		// runs on every call, even when flags does not change.
		if(enabled) {
			flags |= aFlag;
		} else {
			flags &= (~aFlag);
		}
		updateState();
	}

	//-----------------------------------
	public boolean isFlagSet( int aFlag )
	//-----------------------------------
	{
		// True only when every bit of aFlag is set. FLAG_MODE | FLAG_OUTPUT is true only with both
		// bits set, and aFlag 0 is always true.
		return (flags & aFlag) == aFlag;
	}

}
