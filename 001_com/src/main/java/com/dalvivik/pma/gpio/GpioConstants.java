/*
 * Groups the integer and string constants shared by GPIO configuration code: flag bits, on/off
 * states, action, delay, index and level codes, reserved block ids, source names and error flag
 * bits. The interface declares no methods, so classes use the values by name or by implementing
 * it.
 */
package com.dalvivik.pma.gpio;

/**
 * These constants are used to configure GPIO.
 */
public interface GpioConstants {
  public static final int FLAG_NONE = 0x0000;
  public static final int FLAG_DISABLE = 0x0001;

  public static final int STATE_OFF = 0;
  public static final int STATE_ON = 1;

  public static final int EVENT_NONE = 0x0000;
  public static final int ACTION_NONE = 0x0000;
  public static final int ACTION_SET = 0x0001;
  public static final int ACTION_CLEAR = 0x0002;

  public static final int ACTION_TOGGLE = 0x0002;
  public static final int PARAM_NONE = 0x0000;

  public static final int DELAY_NONE = 0x0000;
  public static final int DELAY_SHORT = 0x0001;
  public static final int DELAY_MEDIUM = 0x0002;
  public static final int DELAY_LONG = 0x0003;
  public static final int DELAY_4 = 0x0004;
  public static final int DELAY_5 = 0x0005;
  public static final int DELAY_6 = 0x0006;
  public static final int DELAY_7 = 0x0007;
  public static final int DELAY_8 = 0x0008;
  public static final int DELAY_8_ALT = 0x0008;

  public static final int NONE_VALUE = -1;
  public static final int INDEX_0 = 0;
  public static final int INDEX_1 = 1;
  public static final int INDEX_2 = 2;
  public static final int INDEX_3 = 3;
  public static final int INDEX_4 = 4;
  public static final int INDEX_5 = 5;
  public static final int INDEX_6 = 6;
  public static final int INDEX_7 = 7;
  public static final int INDEX_8 = 8;
  public static final int INDEX_8_ALT = 8;

  /**
   * Block ids start at 0x8000; 0x8001 is 32769, the id PasswordBlock sets in its constructor.
   */
  public static final int BLOCK_PASSWORD = 0x8000;
  public static final int BLOCK_PASSWORD_ALT = 0x8000;
  public static final int BLOCK_PASSWORD_NEW = 0x8001;
  public static final int BLOCK_RESERVED = 0x8002;
  /**
   * 0x8003 is 32771, the id VersionControlBlock sets in its constructor.
   */
  public static final int BLOCK_VERSION = 0x8003;
  public static final int BLOCK_VERSION_ALT = 0x8003;



  /**
   * Covers the low 16 bits only, so the error flags below (0x10000 and up) lie outside it.
   */
  public static final int FLAG_ALL_BITS = 0xFFFF;

  public static final int LEVEL_0 = 0;
  public static final int LEVEL_1 = 1;
  public static final int LEVEL_2 = 2;

  public static final int ACTION_DIRECTION_DELAY = 3;

  /** Source names */
  public static final String[] SOURCE_NAMES = { "Active", "Serial", "Parallel", "Network" };

  public static final int FLAG_EVENT_ERROR = 0x10000;
  public static final int FLAG_EVENT_WARNING = 0x20000;
  public static final int FLAG_ACTION_ERROR = 0x40000;
  /**
   * The OR of the three flags above (0x10000 | 0x20000 | 0x40000 = 0x70000), so one AND tests for
   * any of them.
   */
  public static final int FLAG_ERROR_MASK = 0x70000;
}
