/*
 * Holds the int, char and short constants shared by the CST editing code, grouped as plain values,
 * flag bits and masks. CommandPanel ORs CONST_FLAG_ONCE into a sequence's mode flags and
 * CONST_FLAG_2000 into the first auxiliary character. It splits an input by testing each
 * character's high byte against CONST_SUB_2, CONST_SUB_8 and CONST_BIT_32. All fields are
 * compile-time constants, so the classes that use them copy the values in when compiled and must
 * be rebuilt after any change.
 */
package com.dalvivik.pma.cst;

public class CstConstants {
  public final static int CONST_OPTION_8 = 8;

  // Option
  public final static int CONST_OPTION_0 = 0;
  public final static int CONST_OPTION_1 = 1;
  public final static int CONST_OPTION_2 = 2;
  public final static int CONST_OPTION_3 = 3;
  public final static int CONST_OPTION_4 = 4;
  public final static int CONST_OPTION_5 = 5;
  public final static int CONST_OPTION_6 = 6;
  public final static int CONST_OPTION_7 = 7;
  public final static int CONST_OPTION_8B = 8;
  public final static int CONST_OPTION_9 = 9;
  // Flag
  public final static int CONST_FLAG_ONCE = 0x8000;
  public final static int CONST_FLAG_4000 = 0x4000;
  /**
   * ORed into the first auxiliary character, so 'a' (0x61) becomes 0x2061. Its high byte 0x20
   * matches CONST_BIT_32, which is how loadSplitCommand later finds where the auxiliary part
   * begins.
   */
  public final static int CONST_FLAG_2000 = 0x2000;
  public final static int CONST_FLAG_1000 = 0x1000;
  // Char mask
  public final static char CONST_CHAR_0000 = 0x0000;
  public final static char CONST_CHAR_0200 = 0x0200;
  public final static char CONST_CHAR_0400 = 0x0400;
  public final static char CONST_CHAR_0800 = 0x0800;
  public final static char CONST_CHAR_1000 = 0x1000;
  public final static char CONST_CHAR_2000 = 0x2000;
  public final static char CONST_CHAR_4000 = 0x4000;
  public final static char CONST_CHAR_8000 = 0x8000;
  public final static char CONST_CHAR_C000 = 0xc000;
  // Char
  public final static char CONST_CHAR_NUL_B = 0x0000; // NUL byte
  public final static char CONST_CHAR_4000_B = 0x4000;
  public final static char CONST_CHAR_8000_B = 0x8000;
  public final static char CONST_CHAR_C000_B = 0xc000;
  public final static char CONST_CHAR_3E00 = 0x3e00;
  public final static char CONST_CHAR_2000_B = 0x2000;
  public final static char CONST_CHAR_0200_B = 0x0200;
  public final static char CONST_CHAR_0200_C = 0x0200;
  public final static char CONST_CHAR_0400_B = 0x0400;
  public final static char CONST_CHAR_0600 = 0x0600;
  public final static char CONST_CHAR_0200_D = 0x0200;
  public final static char CONST_CHAR_0400_C = 0x0400;
  public final static char CONST_CHAR_0800_B = 0x0800;
  public final static char CONST_CHAR_0200_E = 0x0200;
  public final static char CONST_CHAR_0400_D = 0x0400;
  public final static char CONST_CHAR_0800_C = 0x0800;
  public final static char CONST_CHAR_0200_F = 0x0200;
  public final static char CONST_CHAR_0400_E = 0x0400;
  public final static char CONST_CHAR_0800_D = 0x0800;
  public final static char CONST_CHAR_1000_B = 0x1000;
  public final static char CONST_CHAR_1E00 = 0x1e00;
  // Bit mask
  public final static int CONST_BIT_1 = 1;
  public final static int CONST_BIT_2 = 2;
  public final static int CONST_BIT_4 = 4;
  public final static int CONST_BIT_8 = 8;
  public final static int CONST_BIT_16 = 0x10;
  public final static int CONST_BIT_32 = 0x20;
  public final static int CONST_MASK_ALL = 0x3f;
  // Kind
  public final static int CONST_KIND_0 = 0;
  public final static int CONST_KIND_1 = 1;
  public final static int CONST_KIND_2 = 2;
  public final static int CONST_KIND_3 = 3;
  public final static int CONST_KIND_4 = 4;
  public final static int CONST_KIND_5 = 5;
  public final static int CONST_KIND_6 = 6;
  public final static int CONST_KIND_7 = 7;
  public final static int CONST_KIND_8 = 8;
  public final static int CONST_KIND_9 = 9;
  public final static int CONST_KIND_10 = 10;
  public final static int CONST_KIND_11 = 11;
  public final static int CONST_KIND_12 = 12;
  public final static int CONST_KIND_13 = 13;
  public final static int CONST_KIND_14 = 14;
  public final static int CONST_KIND_15 = 15;
  public final static int CONST_KIND_16 = 16;
  public final static int CONST_KIND_17 = 17;
  public final static int CONST_KIND_18 = 18;
  public final static int CONST_KIND_19 = 19;
  public final static int CONST_KIND_20 = 20;
  public final static int CONST_KIND_21 = 21;
  public final static int CONST_KIND_22 = 22;
  // Sub mask
  public final static int CONST_SUB_1 = 1;
  public final static int CONST_SUB_2 = 2;
  public final static int CONST_SUB_4 = 4;
  public final static int CONST_SUB_8 = 8;
  public final static int CONST_SUB_MASK = 0xf;
  // Slot
  public final static int CONST_SLOT_0 = 0;
  public final static int CONST_SLOT_1 = 1;
  public final static int CONST_SLOT_2 = 2;
  public final static int CONST_SLOT_4 = 4;
  public final static int CONST_SLOT_8 = 8;
  public final static int CONST_SLOT_16 = 0x10;

  public final static short CONST_SHORT_1 = 1;
  public final static short CONST_SHORT_2 = 2;

  public final static int CONST_STEP_1 = 1;
  public final static int CONST_STEP_2 = 2;
  public final static int CONST_STEP_0 = 0;
  public final static int CONST_STEP_ONE = 1;
  public final static int CONST_STEP_TWO = 2;
  public final static int CONST_STEP_3 = 3;

}
