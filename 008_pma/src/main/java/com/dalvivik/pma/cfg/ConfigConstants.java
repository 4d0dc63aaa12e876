/*
 * Shared constant pool for the configuration code, picked up by classes that implement the
 * interface, as ConfigDownloader does. The type codes index TYPE_NAMES directly, and the slot
 * indices line up with SLOT_NAMES. SLOT_10 and SLOT_COUNT also index the per-slot enable array
 * that the downloader reads.
 */
package com.dalvivik.pma.cfg;

public interface ConfigConstants {
    String OPEN_PAREN = "(";
    String CLOSE_PAREN = ")";
    String QUOTE = "\"";

    // Suffixes
    String SUFFIX_A = ".a";
    String SUFFIX_E = ".e";
    String SUFFIX_I = ".i";
    String SUFFIX_X = ".x";
    String SUFFIX_SZ = ".sz";
    String SUFFIX_ISET = ".iset";
    String SUFFIX_DI = ".di";
    String SUFFIX_IE = ".ie";
    String SUFFIX_EI = ".ei";
    String SUFFIX_H = ".h";
    String SUFFIX_SSET = ".sset";
    String SUFFIX_N = ".n";

    // Types
    byte TYPE_NULL = (byte) 0;
    byte TYPE_ALTERNATION = (byte) 1;
    byte TYPE_ENUMERATED_MENU = (byte) 2;
    byte TYPE_INTEGER = (byte) 3;
    byte TYPE_EXECUTABLE = (byte) 4;
    byte TYPE_STRING = (byte) 5;
    byte TYPE_NUMBER = (byte) 6;
    byte TYPE_DISPLAY = (byte) 7;
    byte TYPE_ENUM_POSITION = (byte) 8;
    byte TYPE_ENUM_VALUE = (byte) 9;
    byte TYPE_SET_STRING = (byte) 10;

    /**
     * Indexed by the TYPE_* codes above: eleven names for codes 0 through 10, so TYPE_STRING (5)
     * maps to "string".
     */
    String TYPE_NAMES[] =
            {"null", "alternation", "enumerated_menu",
                    "integer", "executable", "string", "number", "display",
                    "enumerated_integer_position", "enumerated_integer_value",
                    "set_string"
            };

    /**
     * Ten entries, indexed by type code 0 through 9, with null at TYPE_NULL; SUFFIX_H, SUFFIX_SSET
     * and SUFFIX_N do not appear in it.
     */
    String[] SUFFIXES =
            {null, SUFFIX_A, SUFFIX_E, SUFFIX_I, SUFFIX_X,
                    SUFFIX_SZ, SUFFIX_ISET, SUFFIX_DI, SUFFIX_IE, SUFFIX_EI
            };


    // Flags
    short FLAG_1 = (short) 0x1;
    short FLAG_2 = (short) 0x2;
    short FLAG_4 = (short) 0x4;
    short FLAG_8 = (short) 0x8;
    short FLAG_16 = (short) 0x10;
    short FLAG_32 = (short) 0x20;
    short FLAG_64 = (short) 0x40;
    short FLAG_128 = (short) 0x80;
    short FLAG_144 = (short) 0x90;
    short FLAG_256 = (short) 0x100;
    short FLAG_160 = (short) 0xa0;
    /**
     * Covers the low four bits, so it isolates FLAG_1 through FLAG_8 from a combined value.
     */
    short FLAG_MASK = (short) 0xf;

    boolean DEFAULT_TRUE = true;
    boolean DEFAULT_FALSE = false;
    int SIZE_16 = 16;

    int NO_VALUE = -1;

    int SLOT_0 = 0;
    int SLOT_1 = 1;
    int SLOT_2 = 2;
    int SLOT_3 = 3;
    int SLOT_4 = 4;
    int SLOT_5 = 5;
    int SLOT_6 = 6;
    int SLOT_7 = 7;
    int SLOT_8 = 8;
    int SLOT_9 = 9;
    int SLOT_10 = 10;

    /**
     * Number of numbered slots. ConfigDownloader loops from slot 0, the factory slot, through
     * SLOT_COUNT inclusive, and reads configNames[slot-1] for slots 1 to 8.
     */
    int SLOT_COUNT = 8;
    /**
     * Index 0 is the factory slot, indices 1 to 8 are the numbered slots and index 9 is "Base", so
     * the array holds two more entries than SLOT_COUNT.
     */
    String SLOT_NAMES[] = {"Factory", "1", "2", "3", "4", "5", "6", "7", "8", "Base"};

    // Menu for Language...
    String DISPLAY_LANG_KEY = "display_lan";
    /**
     * Each row pairs a resource key with its display name.
     */
    String LANGUAGES[][] =
            {{"eng_lan", "English"},
                    {"ita_lan", "Italian"},
                    {"fre_lan", "French"},
                    {"ger_lan", "German"},
                    {"spa_lan", "Spanish"},
                    {"dut_lan", "Dutch"},
                    {"por_lan", "Portuguese"},
                    {"vie_lan", "Vietnamese"},
                    {"pol_lan", "Polish"}
            };

    /**
     * Derived from the table (nine rows), so it follows any row added to LANGUAGES.
     */
    int LANGUAGE_COUNT = LANGUAGES.length;

    int MENU_ITEM_0 = 0;
    int MENU_ITEM_1 = 1;
    int MENU_ITEM_2 = 2;
    int MENU_ITEM_3 = 3;
    int MENU_ITEM_4 = 4;
    int MENU_ITEM_5 = 5;
    int MENU_ITEM_6 = 6;
    int MENU_ITEM_7 = 7;
    int MENU_ITEM_8 = 8;

    String REPORT_WARNINGS_KEY = "report_warnings";
    String SAVE_MENU_KEY = "save_menu";
    /**
     * SAVE_MENU_KEY is reused as the third entry, so both refer to the same string.
     */
    String MENU_KEYS[] = {"offline", "offline_other", SAVE_MENU_KEY};
    String GUARD_SAVE_KEY = "guardsave";

    int PAGE_0 = 0;
    int PAGE_1 = 1;
    int PAGE_2 = 2;
    int PAGE_3 = 3;
    int PAGE_4 = 4;

    int LINE_LENGTH = 40;
    int ROWS_24 = 24;
    int ROWS_16 = 16;
    int ROWS_39 = 39;


    int ITEM_0 = 0;
    int ITEM_1 = 1;
    int ITEM_2 = 2;
    int ITEM_3 = 3;
    int ITEM_4 = 4;
    int ITEM_5 = 5;
    int ITEM_6 = 6;
    int ITEM_7 = 7;
    int ITEM_8 = 8;
    int ITEM_9 = 9;
    int ITEM_10 = 10;
    int ITEM_11 = 11;
    int ITEM_12 = 12;
    int ITEM_13 = 13;
    int ITEM_14 = 14;

    // PAA stuff
    String PAA_MENU_KEY = "paa_menu";
    String PAA_MENU1_KEY = "paa_menu1";
    String PAA_MENU2_KEY = "paa_menu2";
    String PAA_MENU3_KEY = "paa_menu3";
    String PAA_MENU4_KEY = "paa_menu4";
    String PAA_ITEM_KEY  = "paa_item";
    String PAA_PREFIX = "paa_";

}
