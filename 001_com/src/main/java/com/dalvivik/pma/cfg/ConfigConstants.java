package com.dalvivik.pma.cfg;

/**
 * Represents the configuration constants that are used in the classes
 * of this package.
 *
 */
public interface ConfigConstants {

	/**
	* String constant(s)
	*/

	/** Opening Parenthesis */
	public static final String OPEN_PAREN = "(";

	/** Closing Parenthesis */
	public static final String CLOSE_PAREN = ")";

	/** Double quote */
	public static final String QUOTE = "\"";

	/** Empty String ("") */
	public static final String EMPTY_FIRST = "";

	/** Empty String ("") */
	public static final String EMPTY_SECOND = "";

	/** Empty String ("") */
	public static final String EMPTY_THIRD = "";

	/** Empty String ("") */
	public static final String EMPTY_FOURTH = "";

	/** Empty String ("") */
	public static final String EMPTY_FIFTH = "";

	/** Empty String ("") */
	public static final String EMPTY_SIXTH = "";

	/** ISET suffix */
	public static final String ISET_SUFFIX = ".iset";

	/** SSET suffix */
	public static final String SSET_SUFFIX = ".sset";

	/** Empty String ("") */
	public static final String EMPTY_ELEVENTH = "";

	/** Empty String ("") */
	public static final String EMPTY_SEVENTH = "";

	/** Empty String ("") */
	public static final String EMPTY_NINTH = "";

	/** Empty String ("") */
	public static final String EMPTY_TENTH = "";

	/** Empty String ("") */
	public static final String EMPTY_EIGHTH = "";

	/* Menu item byte types */
	byte TYPE_NULL = 0;
	byte TYPE_ALTERNATION = 1;
	byte TYPE_ENUMERATED_MENU = 2;
	byte TYPE_INTEGER = 3;
	byte TYPE_EXECUTABLE = 4;
	byte TYPE_STRING = 5;
	byte TYPE_NUMBER = 6;
	byte TYPE_DISPLAY = 7;
	byte TYPE_ENUM_INT_POSITION = 8;
	byte TYPE_ENUM_INT_VALUE = 9;
	byte TYPE_SET_STRING = 10;

	/* Human readable type names, in the order of the TYPE_* settings */
	public static final String TYPE_NAMES[] = { "null", "alternation", "enumerated_menu", "integer", "executable", "string", "number", "display", "enumerated_integer_position", "enumerated_integer_value", "set_string" };

	/* Null followed by nine empty names */
	public static final String EMPTY_NAMES[] = { null, EMPTY_FIRST, EMPTY_SECOND, EMPTY_THIRD, EMPTY_FOURTH, EMPTY_FIFTH, EMPTY_SIXTH, EMPTY_SECOND, EMPTY_FIFTH, EMPTY_SECOND };

	/* 
	 *  Field access flags
     */
	short FLAG_1 = 0x0001;
	short FLAG_2 = 0x0002;
	short FLAG_4 = 0x0004;
	short FLAG_8 = 0x0008;
	short FLAG_16 = 0x0010;
	short FLAG_32 = 0x0020;
	short FLAG_64 = 0x0040;
	short FLAG_128 = 0x0080;

	/** FLAG_16 | FLAG_128 */
	short FLAG_MASK_144 = 0x0090;

	short FLAG_256 = 0x0100;

	/** FLAG_32 | FLAG_128 */
	short FLAG_MASK_160 = 0x00A0;

	/** FLAG_1 | FLAG_2 | FLAG_4 | FLAG_8 | FLAG_256 */
	short FLAG_MASK_271 = 0x010F;

	boolean ENABLED = true; 
	
	boolean DISABLED = false;
	
	int DEFAULT_16 = 0x0010; 

	/**
	 * Marks a missing value
	 */
	int NO_VALUE = -1;

	/**
	 * Array references
	 */
	int INDEX_0 = 0;
	int INDEX_1 = 1;
	int INDEX_2 = 2;
	int INDEX_3 = 3;
	int INDEX_4 = 4;
	int INDEX_5 = 5;
	int INDEX_6 = 6;
	int INDEX_7 = 7;	
	int INDEX_8 = 8;
	int INDEX_9 = 9;
	int INDEX_10 = 10;

	/**
	 * Number of numbered configuration slots
	 */
	int MAX_SLOTS = 8;
	/**
	 * Human readable slot names
	 */
	String SLOT_NAMES[] = { "Factory", "1", "2", "3", "4", "5", "6", "7", "8", "Base" };

	/** Search key for the display language */ 
	public static final String DISPLAY_LAN_KEY = "display_lan";
	
	/**
	* Language names, in human readable form
	*/
	String LANGUAGE_NAMES[][] = {
		{ "", "English" },
		{ "", "Italian" },
		{ "", "French" },
		{ "", "German" },
		{ "", "Spanish" },
		{ "", "Dutch" },
		{ "", "Portuguese" },
		{ "", "Vietnamese" },
		{ "", "Polish" },
		{ "", "Traditional Chinese" },
		{ "", "Simplified Chinese" },
		{ "", "Korean" }
		};

	/** Number of language names */
	public static final int LANGUAGE_COUNT = LANGUAGE_NAMES.length;

	int LANG_0 = 0;
	int LANG_1 = 1;
	int LANG_2 = 2;
	int LANG_3 = 3;
	int LANG_4 = 4;
	int LANG_5 = 5;
	int LANG_6 = 6;
	int LANG_7 = 7;
	int LANG_8 = 8;
	int LANG_9 = 9;
	int LANG_10 = 10;
	int LANG_11 = 11;

	/** Search key for the save menu */
	public static final String SAVE_MENU_KEY = "save_menu";
	
	/** Search key for the report warnings setting */
	public static final String REPORT_WARNINGS_KEY = "report_warnings";

	/**
	 *	Search keys for the offline menus
	 */	
	public static final String[] OFFLINE_KEYS = { "offline", "offline_other", SAVE_MENU_KEY };
	
	/** Search key for guardsave */
	public static final String GUARDSAVE_KEY = "guardsave";
	
	int TOKEN_0 = 0;
	int TOKEN_1 = 1;
	int TOKEN_2 = 2;
	int TOKEN_3 = 3;
	int TOKEN_4 = 4;
	int TOKEN_40 = 40;
	int TOKEN_24 = 24;
	int TOKEN_16 = 16;
	int TOKEN_39 = 39;

	int CODE_0 = 0;
	int CODE_1 = 1;
	int CODE_2 = 2;
	int CODE_3 = 3;
	int CODE_4 = 4;
	int CODE_5 = 5;
	int CODE_6 = 6;
	int CODE_7 = 7;
	int CODE_8 = 8;
	int CODE_9 = 9;
	int CODE_10 = 10;
	int CODE_11 = 11;
	int CODE_12 = 12;
	int CODE_13 = 13;
	int CODE_14 = 14;
	int CODE_15 = 15;
	int CODE_16 = 16;
	int CODE_17 = 17;

    /**
     * 	Empty string constants
     */
    String BLANK_FIRST = EMPTY_FIRST;
    String BLANK_SECOND = EMPTY_FIRST;

    String BLANK_THIRD = EMPTY_FIRST;

    public static final String BLANK_FOURTH = EMPTY_FIRST;

    public static final String BLANK_FIFTH = EMPTY_FIRST;

    public static final String BLANK_SIXTH = EMPTY_FIRST;
    
    public static final String BLANK_SEVENTH = EMPTY_FIRST;
    
}
