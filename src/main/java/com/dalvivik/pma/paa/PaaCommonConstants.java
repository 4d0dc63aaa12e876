package com.dalvivik.pma.paa;

/**
 * This is a class to share common values needed by several classes all over
 * the ptx Project.
 *
 */

public class PaaCommonConstants {

  /**
   * Maximum number of CSTs.
   */
  public static final int MAX_CST_COUNT = 8;

  /*
   * Mode is defined as a byte-value with the following bit order:
   *
   *  bit 0 1 :   is the mode replace token with token in CST buffer
   *  bit 1 1 :   must the corresponding PT token be removed from the user layer
   *  bit 2 1 :   must the corresponding PT token be inserted before the current token
   *  bit 3 1 :   must the whole remaining string be flushed
   *  bit 4 1 :   is the token not half transparent
   *  bit 5 1 :   is the token a CST Select and not a real application token
   *  bit 6 1 :   skip Graphics Data
   *  bit 7 1 :   enables CST
   *
   *  The Flag-Modes are defined as follows:
   *  bit 15  :       If set Token might be used only once
   *  bit 14  :       Disable the token
   *  bit 13  :       reserved1
   *  bit 12  :       reserved2
   */
  public static final int MODE_REPLACE = 0;
  public static final int MODE_REMOVE = 1;
  public static final int MODE_INSERT = 2;
  public static final int MODE_FLUSH = 3;

  public static final int MODE_TRANSPARENT = 4;

  public static final int MODE_CST_SELECT = 5;
  public static final int MODE_SKIP_GFXDATA = 6;

  /**
   * Bits for the enable/disable cst actions.
   */
  public static final int MODE_CST_ON = 7;
  /**
   * OFF and RESET are positions 8 and 9, past the byte-wide mode given in the comment above.
   */
  public static final int MODE_CST_OFF = 8;
  public static final int MODE_CST_RESET = 9;
  /**
   * The FLAG values are masks in the high byte of a 16-bit mode, so they can be ORed with 1 <<
   * MODE_X.
   */
  public static final int MODE_FLAG_USEONCE = 0x8000;
  public static final int MODE_FLAG_DISABLE = 0x4000;

  // Should never be used:
  public static final int MODE_FLAG_RESERVED1 = 0x2000;
  public static final int MODE_FLAG_RESERVED2 = 0x1000;

  /**
   * Bits for the atributes:
   *
   *   bits 0-7 unassigned, intended to be used as “character attributes”
   *      These attributes are usually NOT interpreted as data modifiers like
   *      //R:5 in PRESCRIBE or &03x in PCL5
   *
   *   bits 8-15 are intended to be interpreted as data modifiers, when bit 13 is NOT set
   *   bit 13 when set interpret bit 8-15 a (half-) transparent
   *
   *   bit15,14: used to distinguish between 4 matching modes:
   *   1 1  :    char between 20 and 7e must match
   *   1 0  :    any char between 0 and ff will match
   *   0 1  :    char with code 3e (’>’) must math
   *   0 0  :    chars between 20 and 7e and char ’>’ must match
   *   bits 9-12: mode, its meaning depends on the token type:
   *         bit 9      is PRM: prolog sequence
   *         bit 9      is INB: intro sequence begin
   *         bit 10     is INA: intro sequence add
   *         bits 9,10  is INSERT
   *         bit 9      is FLS: flush start
   *         bit 10     is FLE: flush end
   *         bit 11     is FLC: flush cancel
   *         bit 9      is TRS: transparent start
   *         bit 10     is TRE: transparent end
   *         bit 11     is TRC: transparent cancel
   *         bit 9      is GFX08: 8bit graphics data start
   *         bit 10     is GFX16: 16bit graphics data start
   *         bit 11     is GFX24: 24bit graphics data start
   *         bit 12     is GFXDOT: 24bit dotached graphics data start
   *
   */
  public static final char ATTR_NONE = 0x0000;
  public static final char ATTR_BIT09 = 0x0200;
  public static final char ATTR_BIT10 = 0x0400;
  public static final char ATTR_BIT11 = 0x0800;
  public static final char ATTR_BIT12 = 0x1000;
  public static final char ATTR_BIT13 = 0x2000;
  public static final char ATTR_BIT14 = 0x4000;
  public static final char ATTR_BIT15 = 0x8000;
  /**
   * The top two bits choose the match mode; test with (attr & ATTR_MATCH_BITMASK) == ATTR_MATCH_DC
   * and similar.
   */
  public static final char ATTR_MATCH_BITMASK = 0xC000;
  public static final char ATTR_MATCH_EQ = 0x0000;
  public static final char ATTR_MATCH_DC  = 0x4000;
  public static final char ATTR_MATCH_DE  = 0x8000;
  public static final char ATTR_MATCH_IC  = 0xC000;

  //these are bits 9 to 13:
  public static final char ATTR_MODE_BITMASK = 0x3E00;
  public static final char ATTR_DELIMITER = 0x2000;

  /**
   * The mode values below overlap, such as PRM, INB, FLS, TRS and GFX08 all being 0x0200, so a
   * value only has meaning together with the token type.
   */
  public static final char ATTR_MODE_PRM = 0x0200;
  public static final char ATTR_MODE_INB = 0x0200;
  public static final char ATTR_MODE_INA = 0x0400;
  /**
   * INSERT is INB and INA together: 0x0200 | 0x0400 = 0x0600.
   */
  public static final char ATTR_MODE_INSERT = 0x0600;

  public static final char ATTR_MODE_FLS = 0x0200;
  public static final char ATTR_MODE_FLE = 0x0400;
  public static final char ATTR_MODE_FLC = 0x0800;

  public static final char ATTR_MODE_TRS = 0x0200;
  public static final char ATTR_MODE_TRE = 0x0400;
  public static final char ATTR_MODE_TRC = 0x0800;

  public static final char ATTR_MODE_GFX08 = 0x0200;
  public static final char ATTR_MODE_GFX16 = 0x0400;
  public static final char ATTR_MODE_GFX24 = 0x0800;
  public static final char ATTR_MODE_GFXDOT = 0x1000;
  /**
   * Bits 9 to 12, the four graphics start modes without the delimiter bit.
   */
  public static final char ATTR_MODE_GFXMASK = 0x1E00;

  /**
   * Bit fields for different types of CST entries regarding
   * token delimiters
   */
  public static final int CSTE_TYPE_DEFAULT = 0x01;
  public static final int CSTE_TYPE_SFL_END = 0x02;
  public static final int CSTE_TYPE_CFL_END = 0x04;
  public static final int CSTE_TYPE_STR_END = 0x08;
  public static final int CSTE_TYPE_CTR_END = 0x10;
  public static final int CSTE_TYPE_CST_ON = 0x20;
  /**
   * All six type bits ORed together: 0x01 + 0x02 + ... + 0x20 = 0x3F.
   */
  public static final int CSTE_TYPE_ALL = 0x3F;

  /**
   * Defines Possible actions for an entry.
   */
  public static final int CSTE_ACTION_NONE = 0x00;
  /**
   * Action codes are plain numbers, not bit fields, and must not be ORed together.
   */
  public static final int CSTE_ACTION_REPLACE = 0x01;
  public static final int CSTE_ACTION_REMOVE = 0x02;
  public static final int CSTE_ACTION_INSERT = 0x03;
  public static final int CSTE_ACTION_SFL_START = 0x04;
  public static final int CSTE_ACTION_SFL_END = 0x05;
  public static final int CSTE_ACTION_CFL_START = 0x06;
  public static final int CSTE_ACTION_CFL_END = 0x07;
  public static final int CSTE_ACTION_SFL_COUNT = 0x08;
  public static final int CSTE_ACTION_STR_START = 0x09;
  public static final int CSTE_ACTION_STR_END = 0x0A;
  public static final int CSTE_ACTION_CTR_START = 0x0B;
  public static final int CSTE_ACTION_CTR_END = 0x0C;
  public static final int CSTE_ACTION_STR_COUNT = 0x0D;
  public static final int CSTE_ACTION_SKIPGFX08 = 0x0E;
  public static final int CSTE_ACTION_SKIPGFX16 = 0x0F;
  public static final int CSTE_ACTION_SKIPGFX24 = 0x10;
  public static final int CSTE_ACTION_SKIPDPLOT = 0x11;
  public static final int CSTE_ACTION_CST_SELECT = 0x12;
  public static final int CSTE_ACTION_CST_ON = 0x13;
  public static final int CSTE_ACTION_CST_OFF = 0x14;
  public static final int CSTE_ACTION_CST_RESET = 0x15;
  public static final int CSTE_ACTION_NOT_DEFINED = 0x16;

  /**
   * Modes to specifie already handled entities for ignoring this in furter search sessions
   */
  public static final int CSTE_IGNORE_ENTRY = 0x01;
  public static final int CSTE_IGNORE_ALLWAYS = 0x02;
  public static final int CSTE_IGNORE_TYPE = 0x04; // Ignore all entries against the current token type x
  public static final int CSTE_IGNORE_USEONCE = 0x08;

  /**
   * All four ignore bits: 0x01 | 0x02 | 0x04 | 0x08 = 0x0F.
   */
  public static final int CSTE_IGNORE_ALL = 0x0F;

  /**
   * Values for specifie the matching result
   */
  public static final int MATCHRESULT_NONE = 0x00;
  public static final int MATCHRESULT_CANDIDATE = 0x01;
  public static final int MATCHRESULT_FULL = 0x02;
  public static final int MATCHRESULT_PREV = 0x04;
  public static final int MATCHRESULT_FULL_MULTIPLE = 0x08;
  public static final int MATCHRESULT_PREV_MULTIPLE = 0x10;

  /**
   * Values to determin between a char buffer or ostream if needed:
   */
  public static final short OSTREAM_DEFAULT = 0x1;
  public static final short OSTREAM_TEMP = 0x2;

  /**
   * Bits to indicate on external actions on further token processings based on introducer matching:
   */
  public static final int EXT_IOS_WANTCHAR = 0x01;
  public static final int EXT_IOS_HAVECHAR = 0x02;

  /**
   *Bits to indicated on subsequent actions:
   */
  public static final int INT_IOS_NONE = 0x00;
  public static final int INT_IOS_RETURN_1CHAR = 0x01;
  public static final int INT_IOS_RETURN_OSTREAM = 0x02; // return to main outbuffer
  public static final int INT_IOS_RETURN_TSTREAM = 0x03; // return to temp buffer

}
