package com.dalvivik.pma.file;

/**
 * This class contains functions needed to parse and generate hex data.
 */
public class HexDigits {
  protected String text;
  protected int length;
  protected char currentChar;
  protected int value = 0;
  protected int offset;

  public static final byte[] HEX_DIGITS = "0123456789ABCDEF".getBytes();
  // Other names the callers use for the digits and methods below.
  public static final byte[] digits = HEX_DIGITS;
  public static final byte[] DIGITS = HEX_DIGITS;

  public int intValue() { return parseHex(); }
  public int toInt() { return parseHex(); }
  public int getValue() { return parseHex(); }
  public static byte[] encode(long value) { return toHexWords(value); }
  public static byte digitValue(char hexChar) { return hexValue(hexChar); }


  public HexDigits(String text)
  {
    this.text = text;
    length = this.text.length();
  }

  /**
   * Calculate the numeric value of a hex string
   */
  public int parseHex()
  {
    value = 0;
    for(int cmdIndex = 0; cmdIndex < length; cmdIndex++)
    {
      value <<= 4;
      currentChar =  text.charAt(cmdIndex);

      if (currentChar >= '0' && currentChar <= '9')     // numbers
      {
        value = (value + (int)currentChar) - (int)'0';
      }
      else if (currentChar >= 'A' && currentChar <= 'F') // uppercase
      {
        value = (value + (int)currentChar) - (int)'7';
      }
      else if (currentChar >= 'a' && currentChar <= 'f') // lowercase
      {
        value = (value + (int)currentChar) - (int)'W';
      }
    }

    return value;
  }

  /**
   * Produce a string that displays the hex value of the
   * single byte of datat passed in.
   */
  public static String toHexByte(int value)
  {
    return ""+(char)HEX_DIGITS[value / 16]+(char)HEX_DIGITS[value % 16];
  }

  /**
   * Returns a byte array with the hex representation of the long
   * passed in.  This array is in the order of self-display.
   */
  public static byte[] toHexWords(long value)
  {
    byte[] hexWords = new byte[9];

    hexWords[0] = HEX_DIGITS[(int)((value>>28) & 0x0f)];
    hexWords[1] = HEX_DIGITS[(int)((value>>24) & 0x0f)];
    hexWords[2] = HEX_DIGITS[(int)((value>>20) & 0x0f)];
    hexWords[3] = HEX_DIGITS[(int)((value>>16) & 0x0f)];
    hexWords[4] = ' ';
    hexWords[5] = HEX_DIGITS[(int)((value>>12) & 0x0f)];
    hexWords[6] = HEX_DIGITS[(int)((value>>8) & 0x0f)];
    hexWords[7] = HEX_DIGITS[(int)((value>>4) & 0x0f)];
    hexWords[8] = HEX_DIGITS[(int)(value & 0x0f)];

    return hexWords;
  }

  /**
   * Returns the byte value of the hex digit passed in.
   *
   * @param hexChar a character or key code that should be a hex digit.
   *
   * @return byte 0x00 to 0x0F value that the hex char represents.
   * @return byte -1 if the char is not a hex digit.
   */
  public static byte hexValue(int hexChar)
  {
    byte value;

    if (hexChar >= '0' && hexChar <= '9')               // numbers
    {
      value = (byte)(hexChar - '0');
    }
    else if (hexChar >= 96 && hexChar <= 105)     // numeric keypad key codes
    {
      value = (byte)(hexChar - 96);
    }
    else if (hexChar >= 'A' && hexChar <= 'F')    // uppercase
    {
      value = (byte)((hexChar - 'A') + 10);
    }
    else
    {
      value = -1;
    }
    return value;
  }

  /**
   * Returns the byte value of the hex digit passed in.
   *
   * @param hexChar a character that should be a hex digit.
   *
   * @return byte 0x00 - 0x0F value that the hex char represents.
   * @return char 0xFFFF unsigned value, -1 signed if the char is not a hex digit.
   */
  public static byte hexValue(char hexChar)
  {
    char value;

    if (hexChar >= '0' && hexChar <= '9')
    {
      value = (char)(hexChar - '0');
    }
    else if (hexChar >= 'a' && hexChar <= 'f')
    {
      value = (char)((hexChar - 'a') + 10);
    }
    else if (hexChar >= 'A' && hexChar <= 'F')
    {
      value = (char)((hexChar - 'A') + 10);
    }
    else
    {
      value = (char)0xFFFF;
    }
    return (byte)value;
  }

  /**
   * Returns a byte array with the hex representation of the long
   * passed in.  This array is in the order of self-display.
   *
   * @param value the long value to be converted to hex.
   *
   * @param size the tize of the returned byte array.
   *
   * @return byte[] hex digits in the order of self-display.
   */
  public static byte[] toHexDigits(long value, int size)
  {
    byte[] hexDigits = new byte[size];
    int index = size - 1;

    while(index >= 0)
    {
      hexDigits[index] = HEX_DIGITS[(int)(value & 0x0f)];
      value >>= 4;
      index--;
    }
    return hexDigits;
  }
}
