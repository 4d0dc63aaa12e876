package com.dalvivik.pma.util;

/**
 * Hex helpers. toInt reads the text as hexadecimal and skips characters that are not hex digits,
 * though each one still shifts the value left by four bits.
 */
public class HexCodec {
	protected String text;
	protected int length;
	protected char currentChar; 
	/**
	 * The value is never reset, so a second call to toInt shifts and adds onto the first result.
	 */
	protected int value = 0;
	protected int index;

	public static final byte[] HEX_DIGITS = "0123456789ABCDEF".getBytes();

	public HexCodec(String hexStr) {
		this.text = hexStr;
		this.length = this.text.length();
	}

	/**
	 * Returns the integer value of a hex string.
	 */
	public int toInt() {

		for (int i = 0; i < this.length; i++) {

			this.value = this.value << 4;
			this.currentChar = this.text.charAt(i);

			if ((this.currentChar >= '0') && (this.currentChar <= '9'))
				this.value += this.currentChar - '0';

			else if ((this.currentChar >= 'A') && (this.currentChar <= 'F'))
				this.value += this.currentChar - 'A' + 10;

			else if ((this.currentChar >= 'a') && (this.currentChar <= 'f'))
				this.value += this.currentChar - 'a' + 10;
		}

		return this.value;
	}

	/**
	 * Returns the two-digit hex string of an integer
	 * 
	 * @param i
	 *            integer
	 * @return String hex string
	 */
	public static String toHexString(int i) {
		// Only correct for 0..255; larger or negative values index outside HEX_DIGITS. Example:
		// 171 gives "AB".
		return new StringBuffer().append("")
				.append((char) HEX_DIGITS[i / 16])
				.append((char) HEX_DIGITS[i % 16]).toString();
	}

	/**
	 * Convert a long value into an 8-byte series of hex bytes.
	 * 
	 * @param l
	 *            A long integer to be converted.
	 * 
	 * @return byte[9]
	 *         8 hex bytes representing the original value, and a space (0x20) in the middle.
	 */
	public static byte[] toHexWords(long l) {

		// Uses only the low 32 bits. Example: 0x1234ABCD gives "1234 ABCD".
		byte[] bytes = new byte[9];

		bytes[0] = HEX_DIGITS[(int)(l >> 28 & 0xF)];
		bytes[1] = HEX_DIGITS[(int)(l >> 24 & 0xF)];
		bytes[2] = HEX_DIGITS[(int)(l >> 20 & 0xF)];
		bytes[3] = HEX_DIGITS[(int)(l >> 16 & 0xF)];

		bytes[4] = 0x20;

		bytes[5] = HEX_DIGITS[(int)(l >> 12 & 0xF)];
		bytes[6] = HEX_DIGITS[(int)(l >>  8 & 0xF)];
		bytes[7] = HEX_DIGITS[(int)(l >>  4 & 0xF)];
		bytes[8] = HEX_DIGITS[(int)(l >>  0 & 0xF)];

		return bytes;
	}

	/**
	 * Returns the digit value of a key code: digits, numeric keypad digits
	 * or upper case A-F; -1 otherwise.
	 */
	public static byte hexValue(int i) {

		// Key codes 96..105 are the numeric keypad digits in KeyEvent.
		if ((i >= '0') && (i <= '9'))
			i -= '0';

		else if ((i >= 96) && (i <= 105))
			i -= 96;

		else if ((i >= 'A') && (i <= 'F'))
			i -= 'A' -10;

		else
			i = -1;

		return (byte) i;
	}

	/**
	 * Returns the integer value of a hex character, or -1.
	 */
	public static byte hexValue(char c) {

		if ((c >= '0') && (c <= '9'))
			c -= '0';

		else if ((c >= 'a') && (c <= 'f'))
			c -= 'a' -10;

		else if ((c >= 'A') && (c <= 'F'))
			c -= 'A' -10;

		else
			c = (char)-1;

		return (byte) c;
	}

	/**
	 * Convert a long value into a 4-bit-wise array of hex bytes.
	 * 
	 * @param l The long integer to convert.
	 * @param num The size of the byte array.
	 * 
	 * @return the byte array.
	 */
	public static byte[] toHexBytes(long l, int num) {
		// Digits are written from the right, so the value is kept modulo 16^num. Example: 0x1A5
		// with num 2 gives "A5".
		byte[] b = new byte[num];

		for (int i = num - 1; i >= 0; i--) {
			b[i] = HEX_DIGITS[(int)(l & 0xF)];
			l = l >> 4;
		}

		return b;
	}
}
