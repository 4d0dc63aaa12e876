/*
 * Holds constants shared by the GPIO classes: three single-bit flags and their combination, code
 * and port values, and the indexes and display names of reply sources. GpioAction uses the flags
 * to filter actions by input group and uses SOURCE_NAMES to label replies.
 */
package com.dalvivik.pma.gpio;

public interface GpioConstants {

	public static final int CODE_ZERO_A = 0;
	public static final int CODE_ONE_A = 1;

	/**
	 * Each flag is its own bit, so they can be ORed together; FLAG_DEFAULT is 0x70000.
	 */
	public final static int FLAG_A = 0x10000;
	public final static int FLAG_B = 0x20000;
	public final static int FLAG_C = 0x40000;

	public final static int FLAG_DEFAULT = FLAG_A | FLAG_B | FLAG_C;

	public final static int CODE_ZERO_B = 0;
	public final static int CODE_ONE_B = 1;
	
	public final static int CODE_ZERO_C = 0;
	public final static int CODE_ZERO_D = 0;
	public final static int CODE_ONE_C = 1;
	public final static int CODE_TWO_A = 2;
	public final static int CODE_TWO_B = 2;
	
	public final static int CODE_ZERO_E = 0;
	public final static int CODE_ZERO_F = 0;
	public final static int CODE_ONE_D = 1;
	public final static int CODE_TWO_C = 2;
	public final static int CODE_THREE_A = 3;
	public final static int CODE_FOUR_A = 4;
	public final static int CODE_FIVE_A = 5;
	public final static int CODE_SIX_A = 6;
	public final static int CODE_SEVEN_A = 7;
	public final static int CODE_EIGHT_A = 8;
	public final static int CODE_EIGHT_B = 8;
	public final static int CODE_MINUS_ONE = -1;
	public final static int CODE_ZERO_G = 0;
	public final static int CODE_ONE_E = 1;
	public final static int CODE_TWO_D = 2;
	public final static int CODE_THREE_B = 3;
	public final static int CODE_FOUR_B = 4;
	public final static int CODE_FIVE_B = 5;
	public final static int CODE_SIX_B = 6;
	public final static int CODE_SEVEN_B = 7;
	public final static int CODE_SEVEN_C = 7;

	public final static int PORT_A = 0x8000;
	public final static int PORT_B = 0x8000;

	public final static int PORT_C = 0x8001;
	public final static int PORT_D = 0x8002;
	public final static int PORT_E = 0x8002;
	
	/**
	 * Selects the low 16 bits.
	 */
	public final static int MASK_ALL = 0xFFFF;

	/**
	 * These indexes must match the order of SOURCE_NAMES below; SOURCE_NETWORK (3) selects
	 * "Network".
	 */
	public final static int SOURCE_ACTIVE = 0;
	public final static int SOURCE_SERIAL = 1;
	public final static int SOURCE_PARALLEL = 2;
	public final static int SOURCE_NETWORK = 3;

	public static final String[] SOURCE_NAMES = { "Active", "Serial",
			"Parallel", "Network" };

	
}
