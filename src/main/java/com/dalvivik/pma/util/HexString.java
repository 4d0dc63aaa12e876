/*
 * Converts between integers and upper-case ASCII hex digits: instances parse a stored string with
 * toInt, while the static helpers format values through binToHex and map typed characters or key
 * codes to digit values, giving -1 for anything else.
 */
package com.dalvivik.pma.util;

public class HexString
{
  protected String str;
  protected int strLen;
  protected char ch; //usually a char representing a hex digit
  protected int result = 0;	 //final result - in decimal.
  protected int bValue;	   //final result - in binary

  public static final byte binToHex[] = "0123456789ABCDEF".getBytes();

  public HexString(String aString) {
    str = aString;
    strLen = str.length();
  }

  /**
   * Unknown characters add no digit value but still shift the result left; result starts from
   * zero on each call.
   */
  public int toInt() {
    // Each character shifts the total left by one hex digit; "1A" gives 1 then 16+10=26, and more
    // than eight digits push the high digits out of the int.
    result = 0;
    for (int i = 0; i < strLen; i++) {
      result <<= 4;
      ch = str.charAt(i);
      if ((ch >= '0') && (ch <= '9')) {
        result += ch - 48;
      } else if ((ch >= 'A') && (ch <= 'F')) {
        result += ch - 55;
      } else if ((ch >= 'a') && (ch <= 'f')) {
        result += ch - 87;
      }
    }
    return result;
  }

  public static String toHex(int bCharCode) {
    // Valid for 0 to 255, where both indexes fall inside the table; 171 gives 10 and 11, so "AB".
    return "" + (char) (binToHex[bCharCode / 16]) + (char) (binToHex[(bCharCode % 16)]);
  }

  /**
   * Formats the low 32 bits as two groups of four digits with a space between them; 0x12AB34CD
   * gives "12AB 34CD".
   */
  public static byte[] longAddres(long addres) {
    byte b[] = new byte[9];
    b[0] = binToHex[(int) ((addres >> 28) & 0xf)];
    b[1] = binToHex[(int) ((addres >> 24) & 0xf)];
    b[2] = binToHex[(int) ((addres >> 20) & 0xf)];
    b[3] = binToHex[(int) ((addres >> 16) & 0xf)];

    b[4] = ' ';

    b[5] = binToHex[(int) ((addres >> 12) & 0xf)];
    b[6] = binToHex[(int) ((addres >> 8) & 0xf)];
    b[7] = binToHex[(int) ((addres >> 4) & 0xf)];
    b[8] = binToHex[(int) (addres & 0xf)];

    return b;
  }

  public static byte validHexChar(int keyCode) {
    // digit keys, numeric keypad keys and 'A'..'F' key codes
    if (keyCode >= 48 && keyCode <= 57) {
      keyCode -= 48;
    } else if (keyCode >= 96 && keyCode <= 105) {
      // Numeric keypad key codes 96 to 105 map to the digits 0 to 9.
      keyCode -= 96;
    } else if (keyCode >= 65 && keyCode <= 70) {
      keyCode = keyCode - 65 + 10;
    } else {
      keyCode = -1;
    }
    return ((byte) (keyCode));
  }

  public static byte validHexChar(char keyCode) {
    if (keyCode >= 48 && keyCode <= 57) {
      keyCode -= 48;
    } else if (keyCode >= 97 && keyCode <= 102) {
      keyCode = (char) (keyCode - 97 + 10);
    } else if (keyCode >= 65 && keyCode <= 70) {
      keyCode = (char) (keyCode - 65 + 10);
    } else {
      // (char)-1 is 0xFFFF, and its cast to byte gives -1, the same invalid marker as the int
      // overload.
      keyCode = (char) -1;
    }

    return ((byte) (keyCode));
  }

  public static byte[] decimalToHex(long number, int width) {
    byte hexValue[] = new byte[width];

    // Fills from the rightmost digit and keeps only the low width digits; 300 with width 4 gives
    // "012C", and with width 2 gives "2C".
    for (int i = width - 1; i >= 0; i--) {
      hexValue[i] = binToHex[(int) (number & 0xf)];
      number >>= 4;
    }
    return hexValue;
  }

}
