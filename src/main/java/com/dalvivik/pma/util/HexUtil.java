package com.dalvivik.pma.util;

/**
 * Task specific utilities
 */
public class HexUtil {
    protected String text;
    protected int    length;
    protected char   current;
    protected int    value=0;
    protected int    position;

    /*************************************************************************
     * Initialize the object for converting a String into a hex value
     */
    public HexUtil(String parseString) {
	this.text = parseString;
	this.length = this.text.length();
    }

    /*************************************************************************
     * Return the hex contents of the parseString passed into the constructor
     */

    public int parseHex() {
	// Each character shifts the total by one hex digit, and a character outside 0-9, A-F and a-f
	// counts as a zero digit. For example, "1F" gives 31; past eight digits the high bits are
	// lost.
	this.value = 0;
	for (int i = 0; i < this.length; i++) {
	    this.value <<= 4;	// multiply by 16

	    this.current = this.text.charAt(i);

	    if (   this.current >= '0'
	        && this.current <= '9') {
		this.value += (this.current - '0') ;

	    } else if (   this.current >= 'A'
	               && this.current <= 'F') {
		this.value += (this.current - 'A' + 10) ;

	    } else if (   this.current >= 'a'
	               && this.current <= 'f') {
		this.value += (this.current - 'a' + 10) ;
	    }
	}

	return this.value;
    }

    /*************************************************************************
     * Convert the specified integer to a printable string in hex.
     */
    static public final byte[] HEX_DIGITS = "0123456789ABCDEF".getBytes();

    /**
     * value must lie in 0..255, which gives exactly two digits. For example, 171 gives "AB".
     */
    static public String toHexString(int value) {
        return "" + (char)HEX_DIGITS[value / 16] +
	            (char)HEX_DIGITS[value % 16];
    }

    /*************************************************************************
     * Format the low 32 bits of a value as two groups of four hex digits
     * separated by a space.
     */
    static public byte[] formatHexWords(long value) {
	byte[] result = new byte[9];

	// Only the low 32 bits are used. For example, 0x12345678 gives "1234 5678".
	result[0] = HEX_DIGITS[(int)((value >> 28) & 0x0f)];
	result[1] = HEX_DIGITS[(int)((value >> 24) & 0x0f)];
	result[2] = HEX_DIGITS[(int)((value >> 20) & 0x0f)];
	result[3] = HEX_DIGITS[(int)((value >> 16) & 0x0f)];
	result[4] = (byte)' ';
	result[5] = HEX_DIGITS[(int)((value >> 12) & 0x0f)];
	result[6] = HEX_DIGITS[(int)((value >>  8) & 0x0f)];
	result[7] = HEX_DIGITS[(int)((value >>  4) & 0x0f)];
	result[8] = HEX_DIGITS[(int)(value & 0x0f)];

        return result;
    }

    /*************************************************************************
     * Convert a key code (digits, numeric keypad digits or A-F) to its
     * hex value, or -1 if it is not one of those keys.
     */
    static public byte hexValueOf(int value) {
        if(value >= '0' && value <= '9') {
	    value -= '0';

	} else if(value >= 96 && value <= 105) {
	    value -= 96;
	    
	} else if(value >= 'A' && value <= 'F') {
	    // 55 is 'A' minus 10, so 'C' (67) gives 12. Lower-case letters give -1 here.
	    value -= 55;

	} else {    
	    value = -1;
	}	    

	return (byte)value;
    }

    static public byte hexValueOf(char value) {
        if (  (value >= '0')
	    && (value <= '9')
	   ) {
	    value -= '0';
	} else if (  (value >= 'a')
	          && (value <= 'f')
	          ) {
	    value -= 'a';
	    value += 10;
	} else if (  (value >= 'A')
	          && (value <= 'F')
	          ) {
	    value -= 'A';
	    value += 10;
	} else {
	    // (char)-1 is 0xFFFF, which the byte cast below turns back into -1.
	    value = (char) -1;
	}
	
	return (byte)value;
    }

    public static byte[] toHexDigits(long value, int places) {
        byte[] hexValue = new byte[places];
	int    count    = places - 1;
	int    nibble   = 0;
	
	// Digits are filled from the right and only the low places*4 bits are kept. For example,
	// 0x1234 with places 2 gives "34".
	while(count >= 0) {
	    nibble = (int)(value & 0x0f);
	    value >>= 4;
	    
	    hexValue[count--] = HEX_DIGITS[nibble];
	}

	return hexValue;
    }    
}
