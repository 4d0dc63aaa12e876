/*
 * Holds the shared values of the configuration code: field type codes with parallel name and
 * suffix tables, flag bits and masks, level and language tables, menu keys, and runs of small
 * numbered indices. The tables are plain arrays read by position. Interface fields are implicitly
 * public, static and final, so members declared without public are just as visible, and an
 * implementing class can use them unqualified.
 */
package com.dalvivik.pma.cfg;

public interface ConfigConstants {

	/**
	 * Single-character texts kept as constants; QUOTE holds one double-quote character, escaped in
	 * the literal.
	 */
	static final String OPEN_PAREN = "(";

	static final String CLOSE_PAREN = ")";

	static final String QUOTE = "\"";

	/**
	 * Every SUFFIX_ value starts with a dot, and nine of the thirteen appear in the SUFFIXES table
	 * below.
	 */
	public static final String SUFFIX_ALTERNATION = ".a";

	public static final String SUFFIX_ENUMERATED_MENU = ".e";

	public static final String SUFFIX_EXE = ".ex";

	public static final String SUFFIX_INTEGER = ".i";

	public static final String SUFFIX_EXECUTABLE = ".x";

	public static final String SUFFIX_STRING = ".sz";

	public static final String SUFFIX_INTEGER_SET = ".iset";

	public static final String SUFFIX_DISPLAY = ".di";

	public static final String SUFFIX_ENUM_INT_POSITION = ".ie";

	public static final String SUFFIX_ENUM_INT_VALUE = ".ei";

	public static final String SUFFIX_H = ".h";

	public static final String SUFFIX_SET_STRING = ".sset";

	public static final String SUFFIX_NUMBER = ".n";

	public static final byte TYPE_NULL = 0;

	public static final byte TYPE_ALTERNATION = 1;

	public static final byte TYPE_ENUMERATED_MENU = 2;

	public static final byte TYPE_INTEGER = 3;

	public static final byte TYPE_EXECUTABLE = 4;

	public static final byte TYPE_STRING = 5;

	public static final byte TYPE_NUMBER = 6;

	public static final byte TYPE_DISPLAY = 7;

	public static final byte TYPE_ENUM_INT_POSITION = 8;

	public static final byte TYPE_ENUM_INT_VALUE = 9;

	public static final byte TYPE_SET_STRING = 10;

	/**
	 * There are eleven names, one for each type code from 0 to 10 in order, so
	 * TYPE_NAMES[TYPE_DISPLAY] is TYPE_NAMES[7], which is "display".
	 */
	static final String[] TYPE_NAMES = {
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
			"set_string" };

	/**
	 * There are ten entries, at indices 0 to 9. Slot 0 is null, so a lookup there yields no suffix
	 * and callers have to allow for null.
	 */
	static final String[] SUFFIXES = {
			null,
			SUFFIX_ALTERNATION,
			SUFFIX_ENUMERATED_MENU,
			SUFFIX_INTEGER,
			SUFFIX_EXECUTABLE,
			SUFFIX_STRING,
			SUFFIX_INTEGER_SET,
			SUFFIX_DISPLAY,
			SUFFIX_ENUM_INT_POSITION,
			SUFFIX_ENUM_INT_VALUE };

	/**
	 * Each flag is a single power-of-two bit, so flags can be combined with | and tested with &.
	 */
	public static final short FLAG_BIT_1 = 1;

	public static final short FLAG_BIT_2 = 2;

	public static final short FLAG_BIT_4 = 4;

	public static final short FLAG_BIT_8 = 8;

	public static final short FLAG_BIT_16 = 16;

	public static final short FLAG_BIT_32 = 32;

	public static final short FLAG_BIT_64 = 64;

	public static final short FLAG_BIT_128 = 128;

	/**
	 * 144 is 128 | 16, which is FLAG_BIT_128 and FLAG_BIT_16 together.
	 */
	public static final short FLAG_MASK_144 = 144;

	public static final short FLAG_BIT_256 = 256;

	/**
	 * 160 is 128 | 32, which is FLAG_BIT_128 and FLAG_BIT_32; the mask below works out to 1 + 2 +
	 * 4 + 8 + 256 = 271.
	 */
	public static final short FLAG_MASK_160 = 160;

	/*
	 * mask of flag bits 1, 2, 4, 8 and 256
	 */
	public static final short FLAG_MASK_ALL = (FLAG_BIT_4
			| FLAG_BIT_8|
			FLAG_BIT_2|
			FLAG_BIT_1|
			FLAG_BIT_256);

	public static final boolean DEFAULT_ENABLED = true;

	public static final boolean DEFAULT_HIDDEN = false;

	static final int MAX_COUNT = 16;

	/**
	 * -1 lies below every zero-based index, so it cannot clash with a real position.
	 */
	static final int NONE = -1;

	static final int INDEX_0 = 0;

	static final int INDEX_1 = 1;

	static final int INDEX_2 = 2;

	static final int INDEX_3 = 3;

	static final int INDEX_4 = 4;

	static final int INDEX_5 = 5;

	static final int INDEX_6 = 6;

	static final int INDEX_7 = 7;

	static final int INDEX_8 = 8;

	static final int INDEX_9 = 9;

	static final int INDEX_10 = 10;

	// items per page in a paged menu
	static final int PAGE_SIZE = 8;

	/**
	 * Ten levels by position: index 0 is "Factory", indices 1 to 8 are their own digits, and index
	 * 9 is "Base".
	 */
	static final String[] LEVEL_NAMES = {
			"Factory",
			"1",
			"2",
			"3",
			"4",
			"5",
			"6",
			"7",
			"8",
			"Base" };

	static final String DISPLAY_LAN_KEY = "display_lan";

	// [0] == config value, [1] == language name
	static final String[][] LANGUAGE_TABLE = {
			{ "eng_lan", "English" },
			{ "ita_lan", "Italian" },
			{ "fre_lan", "French" },
			{ "ger_lan", "German" },
			{ "spa_lan", "Spanish" },
			{ "dut_lan", "Dutch" },
			{ "por_lan", "Portuguese" },
			{ "vie_lan", "Vietnamese" },
			{ "pol_lan", "Polish" },
			{ "tchi_lan", "Traditional Chinese" },
			{ "schi_lan", "Simplified Chinese" },
			{ "kor_lan", "Korean" } };

	/**
	 * The count is computed from the table, so it is 12 now and follows any row that is added or
	 * removed.
	 */
	static final int LANGUAGE_COUNT = LANGUAGE_TABLE.length;

	static final int ITEM_ID_0 = 0;

	static final int ITEM_ID_1 = 1;

	static final int ITEM_ID_2 = 2;

	static final int ITEM_ID_3 = 3;

	static final int ITEM_ID_4 = 4;

	static final int ITEM_ID_5 = 5;

	static final int ITEM_ID_6 = 6;

	static final int ITEM_ID_7 = 7;

	static final int ITEM_ID_8 = 8;

	static final int ITEM_ID_9 = 9;

	static final int ITEM_ID_10 = 10;

	static final int ITEM_ID_11 = 11;

	static final String SAVE_MENU = "save_menu";

	static final String REPORT_WARNINGS_MENU = "report_warnings";

	/**
	 * SAVE_MENU is reused as the third entry, so both spell the same key.
	 */
	static final String[] SAVE_MENUS = {
			"offline",
			"offline_other",
			SAVE_MENU };

	static final String GUARD_SAVE_MENU = "guardsave";

	static final int OPTION_0 = 0;

	static final int OPTION_1 = 1;

	static final int OPTION_2 = 2;

	static final int OPTION_3 = 3;

	static final int OPTION_4 = 4;

	/**
	 * The value 40 matches the 40-byte name fields that ConfigurationHandler.parseNameFields
	 * reads, and MAX_NAME_LENGTH is one less.
	 */
	static final int NAME_COUNT = 40;

	static final int FIELD_WIDTH_24 = 24;

	static final int FIELD_WIDTH_16 = 16;

	static final int MAX_NAME_LENGTH = 39;

	static final int CODE_0 = 0;

	static final int CODE_1 = 1;

	static final int CODE_2 = 2;

	static final int CODE_3 = 3;

	static final int CODE_4 = 4;

	static final int CODE_5 = 5;

	static final int CODE_6 = 6;

	static final int CODE_7 = 7;

	static final int CODE_8 = 8;

	static final int CODE_9 = 9;

	static final int CODE_10 = 10;

	static final int CODE_11 = 11;

	static final int CODE_12 = 12;

	static final int CODE_13 = 13;

	static final int CODE_14 = 14;

	static final int CODE_15 = 15;

	static final int CODE_16 = 16;

	static final int CODE_17 = 17;

	static final String PAA_MENU = "paa_menu";

	static final String PAA_MENU_1 = "paa_menu1";

	static final String PAA_MENU_2 = "paa_menu2";

	static final String PAA_MENU_3 = "paa_menu3";

	static final String PAA_MENU_4 = "paa_menu4";

	static final String PAA_ITEM = "paa_item";

	/**
	 * This is the leading text shared by every PAA_ menu and item key above.
	 */
	static final String PAA_PREFIX = "paa_";

}
