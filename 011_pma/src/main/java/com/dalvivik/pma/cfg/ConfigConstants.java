/*
 * Holds shared constants for classes that implement this interface, such as ConfigDownloader and
 * ConfigTreeCellRenderer. It covers menu type codes with parallel name and empty-value tables,
 * access-control bit values, slot and language tables, settings keys and text-screen sizes.
 * Interface fields are implicitly public, static and final, so the entries without "final" are
 * constants too.
 */
package com.dalvivik.pma.cfg;

public interface ConfigConstants {

	final String openParen = "(";
	final String closeParen = ")";
	final String quote = "\"";

	String blankTextA = "";
	String blankTextB = "";
	String blankTextC = "";
	String blankTextD = "";
	String blankTextE = "";
	final String isetSuffix = ".iset";
	String blankTextF = "";
	String blankTextG = "";
	String blankTextH = "";
	String blankTextI = "";
	final String ssetSuffix = ".sset";
	String blankTextJ = "";

	// Menu Types
	final byte typeNull = 0;
	/**
	 * Each type code is also the index of its entry in typeNames, so a code and its position in
	 * that table must stay in step.
	 */
	final byte typeAlternation = 1;
	final byte typeEnumeratedMenu = 2;
	final byte typeInteger = 3;
	final byte typeExecutable = 4;
	final byte typeString = 5;
	final byte typeNumber = 6;
	final byte typeDisplay = 7;
	final byte typeEnumeratedIntegerPosition = 8;
	final byte typeEnumeratedIntegerValue = 9;
	final byte typeSetString = 10;

	/**
	 * Eleven entries, for codes 0 through 10. For example, typeNames[typeEnumeratedMenu] is
	 * typeNames[2], which is "enumerated_menu". A new type code must be appended here at the same
	 * position.
	 */
	final String[] typeNames = { "null", // null(0)
			"alternation", // alternation(1)
			"enumerated_menu", // enumerated_menu(2)
			"integer", // integer(3)
			"executable", // executable(4)
			"string", // string(5)
			"number", // number(6)
			"display", // display(7)
			"enumerated_integer_position", // enumerated_integer_position(8)
			"enumerated_integer_value", // enumerated_integer_value(9)
			"set_string" // set string(A)
	};

	/**
	 * The entry for type code 0 is null; every other entry is a non-null empty string.
	 */
	final String[] emptyValues = { null, // null(0)
			"", // alternation(1)
			"", // enumerated_menu(2)
			"", // integer(3)
			"", // executable(4)
			"", // string(5)
			"", // number(6)
			"", // display(7)
			"", // enumerated_integer_position(8)
			"" // enumerated_integer_value(9)
	};

	// Access Control Bitmap
	final short bitValue1 = 0x01;
	/**
	 * Single-bit flags for an access bitmap. Each value is a power of two, so values can be
	 * combined with OR and tested with AND.
	 */
	final short bitValue2 = 0x02;
	final short bitValue4 = 0x04;
	final short bitValue8 = 0x08;
	final short bitValue16 = 0x10;
	final short bitValue32 = 0x20;
	final short bitValue64 = 0x40;
	final short bitValue128 = (short) 0x80;
	/**
	 * 0x90 is 0x80 | 0x10 and 0xA0 is 0x80 | 0x20, so one AND is nonzero when either bit is set.
	 * ConfigTreeCellRenderer greys out a menu using the same literals, 0x90 and 0x100.
	 */
	final short bitValue144 = (short) 0x90;
	final short bitValue256 = (short) 0x100;
	final short bitValue160 = (short) 0xA0;
	/**
	 * Keeps only the low four bits of a value. For example, 0x5B & 0x0F gives 0x0B.
	 */
	final short bitMask15 = 0x0F;

	final boolean defaultTrue = true;
	final boolean defaultFalse = false;

	final int maxNameLength = 16;
	final int noIndex = -1;
	/**
	 * Slot indices match factoryAndSlotNames: index 0 is "Factory", 1 to 8 are the numbered slots
	 * and 9 is "Base". That table has ten entries, so valid indexes are 0 to 9.
	 */
	final int slot0 = 0; // Factory...
	final int slot1 = 1;
	final int slot2 = 2;
	final int slot3 = 3;
	final int slot4 = 4;
	final int slot5 = 5;
	final int slot6 = 6;
	final int slot7 = 7;
	final int slot8 = 8;
	final int slot9 = 9;
	final int slot10 = 10;
	/**
	 * Counts only the numbered slots 1 to 8. ConfigDownloader loops over the same eight names,
	 * through configNames[0..7].
	 */
	final int maxSlots = 8;

	// Reference to Name Slots
	final String[] factoryAndSlotNames = { "Factory", "1", "2", "3", "4", "5", "6", "7", "8", "Base" };

	final String displayLanguageKey = "display_lan";
	/**
	 * Each row holds two strings. languageCount below is taken from the array length, so it is 9
	 * now and follows any added or removed row.
	 */
	final String[][] languageNames = { { "", "English" }, { "", "Italian" }, { "", "French" }, { "", "German" },
			{ "", "Spanish" }, { "", "Dutch" }, { "", "Portuguese" }, { "", "Vietnamese" }, { "", "Polish" } };
	final int languageCount = languageNames.length;

	final int menuItem0 = 0;
	final int menuItem1 = 1;
	final int menuItem2 = 2;
	final int menuItem3 = 3;
	final int menuItem4 = 4;
	final int menuItem5 = 5;
	final int menuItem6 = 6;
	final int menuItem7 = 7;
	final int menuItem8 = 8;

	final String saveMenuKey = "save_menu";
	final String reportWarningsKey = "report_warnings";
	/**
	 * Reuses saveMenuKey instead of repeating its text, so the two values cannot drift apart.
	 */
	final String[] offlineMenuKeys = { "offline", "offline_other", saveMenuKey };

	final String guardSaveKey = "guardsave";

	final int field0 = 0;
	final int field1 = 1;
	final int field2 = 2;
	final int field3 = 3;
	final int field4 = 4;

	// Other Constants
	final int lineLength = 40;
	final int screenRows = 24;

	final int columnWidth = 16;
	/**
	 * Zero-based index of the last character position: 40 - 1 = 39.
	 */
	final int lastColumn = lineLength - 1;

	final int column0 = 0;
	final int column1 = 1;
	final int column2 = 2;
	final int column3 = 3;
	final int column4 = 4;
	final int column5 = 5;
	final int column6 = 6;
	final int column7 = 7;
	final int column8 = 8;
	final int column9 = 9;
	final int column10 = 10;
	final int column11 = 11;
	final int column12 = 12;
	final int column13 = 13;
	final int column14 = 14;

	String blankTextK = "";
	String blankTextL = "";
	String blankTextM = "";
	String blankTextN = "";
	String blankTextO = "";
	String blankTextP = "";
	String blankTextQ = "";

}
