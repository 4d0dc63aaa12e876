/*
 * Shared constants for configuration classes: file extensions, configuration ids, bit flags,
 * language and array indices, resource keys and a name length limit. ConfigSaveObject and
 * PrinterConfigReader implement the interface, so they use these names unqualified.
 */
package com.dalvivik.pma.cfg;

/**
 * A set of constants used by the Printer Configuration Manager utility to maintain configuration
 * related values.
 * 
 * 
 */
public interface ConfigConstants {
  public static final String OPEN_PAREN       = "(";
  public static final String CLOSE_PAREN      = ")";

  public static final String QUOTE = "\"";

  /**
   * Each extension carries its leading dot, so "name" + EXT_SZ gives "name.sz".
   */
  public static final String EXT_A = ".a";
  public static final String EXT_E = ".e";
  public static final String EXT_I = ".i";
  public static final String EXT_X = ".x";
  public static final String EXT_SZ = ".sz";
  public static final String EXT_ISET = ".iset";
  public static final String EXT_DI = ".di";
  public static final String EXT_IE = ".ie";
  public static final String EXT_EI = ".ei";
  public static final String EXT_H = ".h";
  public static final String EXT_SSET = ".sset";
  public static final String EXT_N = ".n";

  /**
   * CFG_ID_NONE is zero, matching the null first slot of EXT_NAMES, so an id can index that array
   * directly.
   */
  public static final byte CFG_ID_NONE = 0;
  public static final byte CFG_ID_1 = 1;
  public static final byte CFG_ID_2 = 2;
  public static final byte CFG_ID_3 = 3;
  public static final byte CFG_ID_4 = 4;
  public static final byte CFG_ID_5 = 5;
  public static final byte CFG_ID_6 = 6;
  public static final byte CFG_ID_7 = 7;
  public static final byte CFG_ID_8 = 8;
  public static final byte CFG_ID_9 = 9;
  public static final byte CFG_ID_10 = 10;

  /**
   * Slots 1 to 9 repeat EXT_A through EXT_EI in order, so EXT_NAMES[CFG_ID_5] is ".sz"; there are
   * ten slots, indices 0 to 9, and EXT_H, EXT_SSET and EXT_N are absent.
   */
  public static final String[] EXT_NAMES = { null, ".a", ".e", ".i", ".x", ".sz", ".iset", ".di", ".ie", ".ei" };
  
  // flags
  public static final short FLAG_1 = 0x1;
  /**
   * Each FLAG_n equals n, so the flags combine with bitwise OR and are tested with AND.
   */
  public static final short FLAG_2 = 0x2;
  public static final short FLAG_4 = 0x4;
  public static final short FLAG_8 = 0x8;
  public static final short FLAG_16 = 0x10;
  public static final short FLAG_32 = 0x20;
  public static final short FLAG_64 = 0x40;
  public static final short FLAG_128 = 0x80;
  /**
   * Equals FLAG_128 | FLAG_16, two bits rather than one.
   */
  public static final short FLAG_144 = 0x90; // 10010000b
  public static final short FLAG_256 = 0x100;
  /**
   * 160 is 0xA0, that is FLAG_128 | FLAG_32, written in decimal unlike its neighbours.
   */
  public static final short FLAG_160 = 160;

  /**
   * Keeps the four low bits used by FLAG_1 to FLAG_8; FLAG_144 & FLAG_MASK_LOW is 0, while 0x93 &
   * FLAG_MASK_LOW is 3.
   */
  public static final short FLAG_MASK_LOW = 0xf;

  public static final boolean DEFAULT_ENABLED  = true;
  public static final boolean DEFAULT_DISABLED = false;

  // languages (indices for array)
  public static final short LANG_INDEX_0 = 0;
  public static final short LANG_INDEX_1 = 1;
  public static final short LANG_INDEX_2 = 2;
  public static final short LANG_INDEX_3 = 3;
  public static final short LANG_INDEX_4 = 4;
  public static final short LANG_INDEX_5 = 5;
  public static final short LANG_INDEX_6 = 6;
  public static final short LANG_INDEX_7 = 7;
  public static final short LANG_INDEX_8 = 8;
  public static final short LANG_INDEX_9 = 9;

  public static final int MAX_CFG_NAME_LENGTH = 16;

  /**
   * -1 lies outside the index range 0 to 9; ConfigSaveObject starts selectedPwrUpNum and
   * printerModel at it.
   */
  public static final int NO_VALUE = -1;
  public static final int INDEX_0 = 0;
  public static final int INDEX_1 = 1;
  public static final int INDEX_2 = 2;
  public static final int INDEX_3 = 3;
  public static final int INDEX_4 = 4;
  public static final int INDEX_5 = 5;
  public static final int INDEX_6 = 6;
  public static final int INDEX_7 = 7;
  public static final int INDEX_8 = 8;
  public static final int INDEX_9 = 9;

  /**
   * One display key followed by nine language keys, ten in all like the LANG_INDEX values.
   */
  public static final String LANG_KEY_DISPLAY = "display_lan";
  public static final String LANG_KEY_ENG = "eng_lan";
  public static final String LANG_KEY_ITA = "ita_lan";
  public static final String LANG_KEY_FRE = "fre_lan";
  public static final String LANG_KEY_GER = "ger_lan";
  public static final String LANG_KEY_SPA = "spa_lan";
  public static final String LANG_KEY_DUT = "dut_lan";
  public static final String LANG_KEY_POR = "por_lan";
  public static final String LANG_KEY_VIE = "vie_lan";
  public static final String LANG_KEY_POL = "pol_lan";
  
  //menu item keys...
  public static final String MENU_SAVE = "save_menu";

  /**
   * MENU_SAVE is reused as the third entry, so the save key has a single spelling.
   */
  public static final String[] MENU_KEYS = {  "offline",
                                              "offline_other",
                                              MENU_SAVE };
  
  public static final String KEY_GUARDSAVE = "guardsave";  
  
  //PAA stuff
  
  public static final String MENU_PAA = "paa_menu";
  public static final String MENU_PAA_1 = "paa_menu1";
  public static final String MENU_PAA_2 = "paa_menu2";
  public static final String MENU_PAA_3 = "paa_menu3";
  public static final String MENU_PAA_4 = "paa_menu4";
  public static final String ITEM_PAA = "paa_item";
  /**
   * Each PAA key above begins with this prefix.
   */
  public static final String PREFIX_PAA = "paa_";
}
