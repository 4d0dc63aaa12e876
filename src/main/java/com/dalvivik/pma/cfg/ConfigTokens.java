/*
 * Holds shared constants: tag strings, small byte codes, a tag-name table, single-bit values and
 * multi-bit masks, mode and index numbers, a buffer size, and language and menu resource keys. Any
 * class that implements the interface can use them without qualifying the names.
 */
package com.dalvivik.pma.cfg;

public interface ConfigTokens {

	// tokens
	public static final String openParen = "(";
	public static final String closeParen = ")";
	public static final String quoteChar = "\"";
	public static final String tagA = ".a";
	public static final String tagE = ".e";
	public static final String tagI = ".i";
	public static final String tagX = ".x";
	public static final String tagSize = ".sz";
	public static final String tagIset = ".iset";
	public static final String tagDi = ".di";
	public static final String tagIe = ".ie";
	public static final String tagEi = ".ei";
	public static final String tagH = ".h";
	public static final String tagSset = ".sset";
	public static final String tagN = ".n";
	
	public static final byte zeroCode = 0;
	public static final byte oneCode = 1;
	public static final byte twoCode = 2;
	public static final byte threeCode = 3;
	public static final byte fourCode = 4;
	public static final byte fiveCode = 5;
	public static final byte sixCode = 6;
	public static final byte sevenCode = 7;
	public static final byte eightCode = 8;
	public static final byte nineCode = 9;
	public static final byte tenCode = (byte) 0x0A;

	/**
	 * Slot 0 is null, so tagA sits at index 1 and tagEi at index 9. The table holds nine of the
	 * twelve dot tags and leaves out tagH, tagSset and tagN.
	 */
	public static final String[] tagNames = { null, tagA, tagE, tagI, tagX, tagSize, tagIset, tagDi, tagIe, tagEi };

	/**
	 * The bit values are declared as short rather than byte, so bit128 and the masks up to 0xF0
	 * stay positive instead of wrapping negative.
	 */
	public static final short bit1 = 0x01;
	public static final short bit2 = 0x02;
	public static final short bit4 = 0x04;
	public static final short bit8 = 0x08;
	public static final short bit16 = 0x10;
	public static final short bit32 = 0x20;
	public static final short bit64 = 0x40;
	public static final short bit128 = 0x80;
	/**
	 * Each mask is an OR of the bit values above. For example, mask224 (0xE0) is bit32 | bit64 |
	 * bit128, mask146 (0x92) is bit128 | bit16 | bit2, mask240 covers the high nibble and mask15
	 * the low nibble.
	 */
	public static final short mask224 = 0xE0;
	public static final short mask48 = 0x30;
	public static final short mask60 = 0x3C;
	public static final short mask146 = 0x92;
	public static final short mask144 = 0x90;
	public static final short mask240 = 0xF0;
	public static final short mask15 = 0x0F;
	public static final boolean trueFlag = true;
	public static final boolean falseFlag = false;
	public static final short modeZero = 0;
	public static final short modeOne = 1;
	public static final short modeTwo = 2;
	public static final short modeThree = 3;
	public static final short modeFour = 4;
	public static final short modeFive = 5;
	public static final short modeSix = 6;
	public static final short modeSeven = 7;
	
	public static final int bufferSize = 16;
	public static final int noValue = -1;
	public static final int indexZero = 0;
	public static final int indexOne = 1;
	public static final int indexTwo = 2;
	public static final int indexThree = 3;
	public static final int indexFour = 4;
	public static final int indexFive = 5;
	public static final int indexSix = 6;
	public static final int indexSeven = 7;
	public static final int indexEight = 8;
	public static final int indexNine = 9;
	
	// language keys
	public static final String displayLanKey = "display_lan";
	public static final String engLanKey = "eng_lan";
	public static final String itaLanKey = "ita_lan";
	public static final String freLanKey = "fre_lan";
	public static final String gerLanKey = "ger_lan";
	public static final String spaLanKey = "spa_lan";
	public static final String dutLanKey = "dut_lan";
	public static final String porLanKey = "por_lan";
	
	public static final String saveMenuKey = "save_menu";
	/**
	 * The last entry reuses saveMenuKey, so the array and the single constant always hold the same
	 * string.
	 */
	public static final String[] saveMenuKeys = { "offline", "offline_other", saveMenuKey };
	public static final String guardSaveKey = "guardsave";

}
