/*
 * Shared constants for data fields: value type codes, id ranges and fixed field ids, selection
 * masks, field flags, and the fixed or data field compare types, with display tables indexed by
 * those codes.
 */
package com.dalvivik.pma.gpio;

public interface DataFieldConstants {

	// data types
	int TYPE_U08 = 0; // 0..255, unsigned byte
	
	int TYPE_S08 = 1; // -128..127, signed byte
	
	int TYPE_U16 = 2; // 0..65535, unsigned half word
	
	int TYPE_S16 = 3; // -32768..32767, signed half word
	
	int TYPE_U32 = 4; // 0...(2^32)-1, unsigned word
	
	int TYPE_S32 = 5; // -2^31 ... (2^31)-1, signed word
	
	int TYPE_STR = 6; // string
	
	int TYPE_BOOLEAN = 7; // boolean
	
	int TYPE_PAA = 65536; // paa state

	int FIRST_TYPE = DataFieldConstants.TYPE_U08;

	int LAST_TYPE = DataFieldConstants.TYPE_BOOLEAN;

	int FIRST_PRE_DEFINED_ID = 4096;

	int FIRST_READ_WRITE_ID = DataFieldConstants.FIRST_PRE_DEFINED_ID;

	int FIRST_TIMER_ID = 6144; 

	/**
	 * Evaluates to 4096 + 0x1000 = 8192, so FIRST_TIMER_ID (6144) and ID_GPIO_DEBUG (5888) lie
	 * between the read/write start and the read-only start.
	 */
	int FIRST_READ_ONLY_ID = DataFieldConstants.FIRST_PRE_DEFINED_ID + 0x1000;

	
	// read/write
	public static final int ID_OPTO_OUT = FIRST_READ_WRITE_ID;
	
	public static final int ID_RELAY = DataFieldConstants.ID_OPTO_OUT + 1;
	
	public static final int ID_PAA_STATE = DataFieldConstants.ID_RELAY + 1;
	
	public static final int ID_GPIO_MODE = DataFieldConstants.ID_PAA_STATE + 1;
	
	public static final int ID_GPIO_STATE = DataFieldConstants.ID_GPIO_MODE + 1;
	
	public static final int ID_GPIO_CONTROL = DataFieldConstants.ID_GPIO_STATE + 1;
	
	// debug
	public static final int ID_GPIO_DEBUG = 5888;
	

	// masks
	int MASK_ALL_FIELDS = 0xFFFFFFFF;

	/**
	 * These masks are single bits, so they can be ORed together; MASK_ALL_FIELDS equals -1 as an
	 * int and has all 32 bits set.
	 */
	int MASK_USER_DEFINED = 1 << 0;

	int MASK_READ_ONLY = 1 << 1;

	int MASK_READ_WRITE = 1 << 2;

	// flags
	int FLAG_NON_VOLATILE = 0; // non-volatile

	int FLAG_EVALUATE_ONLY = 1 << 0;

	// compare types
	int COMPARE_TYPE_FIRST = 0;

	/**
	 * The compare type values index DATA_TYPES, so 0 gives "Fixed" and 1 gives "Data Field".
	 */
	int COMPARE_TYPE_FIXED = 0;

	int COMPARE_TYPE_DATAFIELD = 1;

	int COMPARE_TYPE_LAST = 1;

	String[] DATA_TYPES = { "Fixed", "Data Field" };

	/**
	 * Indexed by type code from TYPE_U08 to TYPE_STR. It has no entry for TYPE_BOOLEAN (7) or
	 * TYPE_PAA, and neither does SHORT_TYPE_DESCRIPTIONS.
	 */
	String[] LONG_TYPE_DESCRIPTIONS = { "U08: 0..255", "S08: -128..127", "U16: 0..65535", "S16: -32768..32767",
			"U32: 0..4294967295", "S32: -2147483648..2147483647", "String" };

	String[] SHORT_TYPE_DESCRIPTIONS = { "U08", "S08", "U16", "S16", "U32", "S32", "STR" };

}
