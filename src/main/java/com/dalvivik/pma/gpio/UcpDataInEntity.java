package com.dalvivik.pma.gpio;

// UCP Entity: Data In
public class UcpDataInEntity extends AgmEvent {
	
	public static int MIN_VALUE = 0;   // 0 is lowest 8 bit data
	public static int MAX_VALUE = 255; // 255 is highest 8 bit data

	private int value = MIN_VALUE;

	/**
	 * Create a UcpDataInEntity.
	 */
	public UcpDataInEntity() {
		// Chains to the int constructor with 0; initialize has no body, so the catch never runs.
		this(0);
		try {
			initialize();
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	public UcpDataInEntity(int value) {
		super("UCP Data In", 131328);
		setLevel(4);
		// The value wraps into 0 to 255, so 300 becomes 44. A negative value stays negative and
		// setValue ignores it, leaving 0.
		setValue(value % (MAX_VALUE + 1));
		hasParameters = true;
	}
	
	/**
	 * Set the status value.
	 * 
	 * @param newValue the status
	 */
	public void setValue(int newValue) {
		if(newValue < 0 || newValue > 255) {
			// silently ignore
		} else if (value != newValue) {
			value = newValue;
		}
	}
	
	/**
	 * Get the status value.
	 * 
	 * @return status
	 */
	public int getValue() {
		return value;
	}

	public String describe() {
		String byteValue;
		if(value > 127) {
			// Values above 127 show in hex, for example 200 as 0xC8; lower values show as a
			// character.
			byteValue = "0x" + Integer.toHexString(value).toUpperCase();
		} else {
			byteValue = "" + ((char)value);
		}
		
		return "UCP Data In - value = \u0104" + byteValue + '\u0104';
	}
	
	public int getEventId() {
		// Each byte gets its own event id, from base 131328 up to 131583.
		return 131328 + value;
	}
	
	private void initialize() throws Exception {

	}
}
