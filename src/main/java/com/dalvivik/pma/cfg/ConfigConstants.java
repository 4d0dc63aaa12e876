/*
 * Shared constants for the configurator, inherited by implementing classes such as
 * ConfigDownloader and ConfigNamesFrame. It holds the item type codes with their names, bit flags
 * and combined masks, the configuration slot and language tables, and the row, column and mode
 * numbers used for layout and labels. Every field is implicitly public, static and final,
 * including languageNames, which repeats the nine language names of LANGUAGE_TABLE in the same
 * order.
 */
package com.dalvivik.pma.cfg;

/**********************************************************************************
 * Constants for use in the printer configurator.
 *********************************************************************************/
public interface ConfigConstants {

    public static final String OPEN_PAREN  = "(";

    public static final String CLOSE_PAREN  = ")";

    public static final String QUOTE = "\"";

    public static final String EMPTY_VALUE_A       = "";

    public static final String EMPTY_VALUE_B       = "";

    public static final String EMPTY_VALUE_C       = "";

    public static final String EMPTY_VALUE_D       = "";

    public static final String EMPTY_VALUE_E       = "";

    public static final String EMPTY_VALUE_F       = "";

    public static final String ISET_SUFFIX         = ".iset";

    public static final String EMPTY_VALUE_G       = "";

    public static final String EMPTY_VALUE_H       = "";

    public static final String EMPTY_VALUE_I       = "";

    public static final String EMPTY_VALUE_J = "";

    public static final String SSET_SUFFIX         = ".sset";

    public static final String EMPTY_VALUE_K       = "";

    /**
     * The type codes 0 to 10 are positions in ITEM_TYPE_NAMES, so a new type needs its name at the
     * same index. Example: TYPE_STRING is 5 and ITEM_TYPE_NAMES[5] is "string".
     */
    public static final byte TYPE_NULL           = 0;

    public static final byte TYPE_ALTERNATION    = 1;

    public static final byte TYPE_ENUMERATED_MENU = 2;

    public static final byte TYPE_INTEGER        = 3;

    public static final byte TYPE_EXECUTABLE     = 4;

    public static final byte TYPE_STRING         = 5;

    public static final byte TYPE_NUMBER         = 6;

    public static final byte TYPE_DISPLAY         = 7;

    public static final byte TYPE_ENUMERATED_INTEGER_POSITION = 8;

    public static final byte TYPE_ENUMERATED_INTEGER_VALUE = 9;

    public static final byte TYPE_SET_STRING     = 10;

    public static final String[] ITEM_TYPE_NAMES = {
                                    "null",
                                    "alternation",
                                    "enumerated_menu",
                                    "integer",
                                    "executable",
                                    "string",
                                    "number",
                                    "display",
                                    "enumerated_integer_position",
                                    "enumerated_integer_value",
                                    "set_string"
    };


    /**
     * The later constants are qualified with the interface name because they are declared further
     * down, and using them by simple name in this initializer would be an illegal forward
     * reference. Index 0 is null, and the array has 10 entries.
     */
    public static final String[] DEFAULT_VALUES = {
        null, ConfigConstants.EMPTY_VALUE_L, ConfigConstants.EMPTY_VALUE_M, ConfigConstants.EMPTY_VALUE_N, ConfigConstants.EMPTY_VALUE_O, 
        ConfigConstants.EMPTY_VALUE_P, ConfigConstants.EMPTY_VALUE_Q, ConfigConstants.EMPTY_VALUE_R, 
        EMPTY_VALUE_A, EMPTY_VALUE_B
    };


    public static final short FLAG_1    = 0x01;

    public static final short FLAG_2    = 0x02;

    public static final short FLAG_4    = 0x04;

    public static final short FLAG_8    = 0x08;

    public static final short FLAG_16   = 0x10;

    public static final short FLAG_32   = 0x20;

    public static final short FLAG_64   = 0x40;

    public static final short FLAG_128  = 0x80;

    /**
     * Combines FLAG_128 and FLAG_16: 128 + 16 = 144.
     */
    public static final short FLAG_MASK_144 = 0x90;

    public static final short FLAG_256  = 0x100;

    /**
     * Combines FLAG_128 and FLAG_32: 128 + 32 = 160.
     */
    public static final short FLAG_MASK_160 = 0xA0;

    /**
     * Combines FLAG_256 with FLAG_8, FLAG_4, FLAG_2 and FLAG_1: 256 + 15 = 271.
     */
    public static final short FLAG_MASK_271 = 0x10F;

    public static final boolean DEFAULT_TRUE = true;

    public static final boolean DEFAULT_FALSE       = false;

    public static final int LENGTH_16     =  16;

    public static final int NOT_FOUND             = -1;

    public static final int INT_0              = 0;

    public static final int INT_1              = 1;

    public static final int INT_2              = 2;

    public static final int INT_3              = 3;

    public static final int INT_4              = 4;

    public static final int INT_5              = 5;

    public static final int INT_6              = 6;

    public static final int INT_7              = 7;

    public static final int INT_8              = 8;

    public static final int INT_9              = 9;

    public static final int INT_10             = 10;

    /**
     * Counts only the numbered slots; CONFIG_SLOT_NAMES has these eight plus "Factory" and "Base".
     */
    public static final int DEFAULT_SLOT_COUNT = INT_8;

    /**
     * Index 0 matches configuration 0, which ConfigDownloader also reports as "Factory"; indexes 1
     * to 8 are the numbered configurations and 9 is "Base".
     */
    public static final String[] CONFIG_SLOT_NAMES = {
        "Factory",
        "1", "2", "3", "4", "5", "6", "7", "8",
        "Base"
    };

    public static final String DISPLAY_LANGUAGE_KEY = "display_lan";

    /**
     * Each row is {tag, display name}; LANGUAGE_COUNT is computed from the table length, so it is
     * 9 now and follows any change to the rows.
     */
    public static final String[][] LANGUAGE_TABLE = {
        {EMPTY_VALUE_C, "English"},
        {EMPTY_VALUE_D, "Italian"},
        {EMPTY_VALUE_E, "French"},
        {EMPTY_VALUE_F, "German"},
        {"", "Spanish"},
        {EMPTY_VALUE_G, "Dutch"},
        {EMPTY_VALUE_H, "Portuguese"},
        {EMPTY_VALUE_I, "Vietnamese"},
        {EMPTY_VALUE_J, "Polish"}
    };

    public static final int LANGUAGE_COUNT = LANGUAGE_TABLE.length;

    public static final int MODE_0             = 0;

    public static final int MODE_1             = 1;

    public static final int MODE_2             = 2;

    public static final int MODE_3             = 3;

    public static final int MODE_4             = 4;

    public static final int MODE_5             = 5;

    public static final int MODE_6             = 6;

    public static final int MODE_7             = 7;

    public static final int MODE_8             = 8;

    public static final String SAVE_MENU_KEY         = "save_menu";

    public static final String REPORT_WARNINGS_KEY   = "report_warnings";

    /**
     * The third key has the same text as SAVE_MENU_KEY but is written as a literal, so changing
     * one leaves the other as it is.
     */
    public static final String[] MENU_KEYS = { "offline", "offline_other", "save_menu" };

    public static final String GUARD_SAVE_KEY        = "guardsave";

    /**
     * The ROW_ and COL_ values are grid cell positions; ConfigNamesFrame passes them to its
     * GridBag constraints.
     */
    public final static int ROW_0                  = 0;

    public final static int ROW_1                  = 1;

    public final static int ROW_2                  = 2;

    public final static int ROW_3              = 3;

    public final static int ROW_4                  = 4;

    public final static int LINE_LENGTH            = 40;

    public final static int HEIGHT_24              = 24;

    public final static int GRID_16                = 16;

    /**
     * Evaluates to 39, one less than LINE_LENGTH.
     */
    public final static int LINE_LENGTH_MAX        = LINE_LENGTH - 1;

    public final static int COL_0              = 0;

    public final static int COL_1              = 1;

    public final static int COL_2              = 2;

    public final static int COL_3              = 3;

    public final static int COL_4              = 4;

    public final static int COL_5              = 5;

    public final static int COL_6              = 6;

    public final static int COL_7              = 7;

    public final static int COL_8              = 8;

    public final static int COL_9              = 9;

    public final static int COL_10             = 10;

    public final static int COL_11             = 11;

    public final static int COL_12             = 12;

    public final static int COL_13             = 13;

    public final static int COL_14             = 14;

    public static final String EMPTY_VALUE_L   = "";

    public static final String EMPTY_VALUE_M   = "";

    public static final String EMPTY_VALUE_N   = "";

    public static final String EMPTY_VALUE_O  = "";

    public static final String EMPTY_VALUE_P   = "";

    public static final String EMPTY_VALUE_Q  = "";

    public static final String EMPTY_VALUE_R = "";

    // items per page in a paged menu
    public static final int PAGE_SIZE = 8;

    // language rows (tag, name) of the configuration sections
    final String[][] languageNames = { { "", "English" }, { "", "Italian" }, { "", "French" }, { "", "German" },
			{ "", "Spanish" }, { "", "Dutch" }, { "", "Portuguese" }, { "", "Vietnamese" }, { "", "Polish" } };

}
