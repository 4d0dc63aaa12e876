package com.dalvivik.pma.components;

import java.io.UnsupportedEncodingException;

/**
 * Character tables shared by the capture, terminal and editor windows:
 * names of the control codes, hex digits, EBCDIC and 3270 buffer code to
 * ASCII, and the host/printer single byte character mapping.
 */
public class ConvertTables {

  /** Names of the control codes 0x00..0x1F, as shown in the text views. */
  public static final String[] ctrlCodes = {
    "<NUL>", "<SOH>", "<STX>", "<ETX>", "<EOT>", "<ENQ>", "<ACK>", "<BEL>",
    "<BS>", "<HT>", "<LF>", "<VT>", "<FF>", "<CR>", "<SO>", "<SI>",
    "<DLE>", "<DC1>", "<DC2>", "<DC3>", "<DC4>", "<NAK>", "<SYN>", "<ETB>",
    "<CAN>", "<EM>", "<SUB>", "<ESC>", "<FS>", "<GS>", "<RS>", "<US>" };

  /** The same names without brackets, drawn small in the fields. */
  public static final String[] ctrlCodesClean = {
    "NUL", "SOH", "STX", "ETX", "EOT", "ENQ", "ACK", "BEL",
    "BS", "HT", "LF", "VT", "FF", "CR", "SO", "SI",
    "DLE", "DC1", "DC2", "DC3", "DC4", "NAK", "SYN", "ETB",
    "CAN", "EM", "SUB", "ESC", "FS", "GS", "RS", "US" };

  /** ASCII hex digits by nibble value. */
  public static final byte[] asciiVal = {
    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

  /** EBCDIC (code page 500) 0x40..0xFF to characters; '.' where none prints. */
  public static final char[] ebcdicToAscii = new char[0xC0];

  /**
   * 3270 buffer (display) code 0x00..0xB9 to characters; '.' where the code has
   * no plain ASCII character.
   */
  public static final char[] _32702ToAscii = new char[0xBA];

  static {
    byte[] codes = new byte[0xC0];
    for (int i = 0; i < codes.length; i++) {
      codes[i] = (byte) (i + 0x40);
    }
    String s;
    try {
      s = new String(codes, "Cp500");
    } catch (UnsupportedEncodingException e) {
      s = null;
    }
    for (int i = 0; i < ebcdicToAscii.length; i++) {
      char c = s == null ? '.' : s.charAt(i);
      ebcdicToAscii[i] = (c < 0x20 || (c >= 0x7F && c < 0xA0) || c == 0xFFFD) ? '.' : c;
    }

    // 0x00..0x3F: blanks/nulls, punctuation, digits, national characters
    String low = "........><[])(}{ =\'\"/\\|¦?!$¢£¥¶¤0123456789ß§#@%_&-.,:+¬¯°·^~¨`´¸";
    for (int i = 0; i < _32702ToAscii.length; i++) {
      _32702ToAscii[i] = i < low.length() ? low.charAt(i) : '.';
    }
    for (int i = 0; i < 26; i++) {
      _32702ToAscii[0x80 + i] = (char) ('a' + i);
      _32702ToAscii[0xA0 + i] = (char) ('A' + i);
    }
  }

  /**
   * The single byte (ISO 8859-1) code of a character; characters outside it
   * become '?'.
   */
  public static int getAscii(int c) {
    c &= 0xFFFF;
    return c <= 0xFF ? c : '?';
  }

  /**
   * The string with each control code replaced by its name.
   */
  public static String convertString(String s) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c < 0x20) {
        sb.append(ctrlCodes[c]);
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }
}
