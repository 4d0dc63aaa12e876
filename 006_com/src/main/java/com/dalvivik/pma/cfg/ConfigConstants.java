/*
 * Shared constants for the configuration editor classes, which implement this interface to use the
 * names unqualified. It holds tag selector strings, a numbered set of item type codes, single-bit
 * flag values and combined masks, small numeric aliases, and resource keys for language names and
 * menu entries. Every member is an implicit public static final constant, so nothing here holds
 * state.
 */
package com.dalvivik.pma.cfg;

/**
 * The ConfigConstants interface defines the tag selectors, flags, and
 * constant values used by the editor classes.
 */
public interface ConfigConstants {

    String OPEN_PAREN = "(";
    String CLOSE_PAREN = ")";

    String QUOTE = "\"";

    String TAG_A = ".a";
    String TAG_E = ".e";
    String TAG_I = ".i";
    String TAG_X = ".x";

    String TAG_SIZE = ".sz";

    String TAG_ISET = ".iset";
    String TAG_DI = ".di";
    String TAG_IE = ".ie";
    String TAG_EI = ".ei";

    String TAG_H = ".h";
    String TAG_SSET = ".sset";
    String TAG_N = ".n";

    /**
     * Type codes run consecutively from 0 to 9, and TYPE_MAX equals the number of codes declared
     * before it.
     */
    byte TYPE_NONE = 0;
    byte TYPE_FLAG = 1;
    byte TYPE_CHOICE = 2;
    byte TYPE_RANGE = 3;
    byte TYPE_LIST = 4;
    byte TYPE_TEXT = 5;
    byte TYPE_ENUM = 6;
    byte TYPE_DATE = 7;
    byte TYPE_BITS = 8;
    byte TYPE_SIZE = 9;
    byte TYPE_MAX = 10;

    /**
     * Holds ten entries, so valid indices are 0 to 9; entry 0 is null, so a lookup at index 0
     * yields no tag and the result must be tested for null before use.
     */
    String[] TAG_NAMES = {
        null, TAG_A, TAG_E, TAG_I, TAG_X, TAG_SIZE, TAG_ISET, TAG_DI, TAG_IE, TAG_EI
    };

    // Flag bits
    short FLAG_READ = 1;
    /**
     * Starting from FLAG_READ = 1, each flag doubles the one before it, so each flag occupies its
     * own bit and several can be combined with | and tested with &.
     */
    short FLAG_WRITE = 0x0002;
    short FLAG_HIDDEN = 0x0004;
    short FLAG_LOCKED = 0x0008;
    short FLAG_REQUIRED = 0x0010;
    short FLAG_READONLY = 0x0020;
    short FLAG_ADVANCED = 0x0040;
    short FLAG_SYSTEM = 0x0080;

    short MASK_HIGH = 224;
    short MASK_MID = 48;
    short MASK_FIELD = 60;

    short MASK_PAIR = 146;
    short MASK_SPLIT = 144;
    short MASK_TOP = 240;
    short MASK_LOW = 15;

    boolean FLAG_ON = true;
    boolean FLAG_OFF = false;

    /**
     * VALUE_SIXTEEN is an int while the other VALUE_ constants are shorts.
     */
    short VALUE_ZERO = 0;
    short VALUE_ONE = 1;
    short VALUE_TWO = 2;
    short VALUE_THREE = 3;
    short VALUE_FOUR = 4;
    short VALUE_FIVE = 5;
    short VALUE_SIX = 6;
    short VALUE_SEVEN = 7;
    int VALUE_SIXTEEN = 16;

    int NUM_0 = 0;
    int NUM_1 = 1;
    int NUM_2 = 2;
    int NUM_3 = 3;
    int NUM_4 = 4;
    int NUM_5 = 5;
    int NUM_6 = 6;
    int NUM_7 = 7;
    int NUM_8 = 8;
    int NUM_9 = 9;

    /**
     * Message resource keys for the language names.
     */
    String LANG_DISPLAY = "display_lan";

    String LANG_ENGLISH = "eng_lan";

    String LANG_ITALIAN = "ita_lan";

    String LANG_FRENCH = "fre_lan";

    String LANG_GERMAN = "ger_lan";

    String LANG_SPANISH = "spa_lan";

    String LANG_DUTCH = "dut_lan";

    String LANG_PORTUGUESE = "por_lan";

    String MENU_SAVE = "save_menu";
    /**
     * MENU_ITEMS holds three resource keys; its last entry is MENU_SAVE itself, so renaming that
     * key changes the array as well.
     */
    String [] MENU_ITEMS = new String [] 
                               {
        "offline",
        "offline_other",
        MENU_SAVE                               
                               };
                               
    String GUARD_SAVE = "guardsave";




}
