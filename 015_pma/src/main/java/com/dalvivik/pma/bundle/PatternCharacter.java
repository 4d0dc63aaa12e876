/*
 * Describes one character id together with a set of byte values, held as a 256-slot flag table and
 * mirrored in a readable range text. The constructor parses a comma- or space-separated range
 * description into the table, and read rebuilds it from stored bytes; both then regenerate
 * rangeText from the table. getRange turns the table back into an ascending byte list, which write
 * stores after the id and note. Instances share one class-wide container.
 */
package com.dalvivik.pma.bundle;

import com.dalvivik.pma.util.HexDigits;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class PatternCharacter extends PaaEntity {
  public static final String hexDigits = "0123456789ABCDEF";
  /**
   * Slot i is 1 when byte value i belongs to the range; indices run 0..255, so every value set
   * here must be masked or range-checked first.
   */
  private int[] rangeFlags = new int[256];
  private String rangeText = "", note = "";

  protected static Vector container = new Vector();

  public PatternCharacter() {
    super();
  }

  public PatternCharacter(int id, String range, String note) {
    this.id = id;
    this.note = note;
    parseRanges(range);
  }

  /**
   * Ids below 32 or from 128 up are shown as hex in angle brackets, all others as the character
   * itself.
   */
  public String getName() {
    if (id < 32 || id >= 128) {
      return "<" + HexDigits.toHexString(id) + ">";
    }
    return "" + (char) id;
  }

  public int getInfoId() {
    return 6;
  }

  public String getEntityName() {
    return "PAA_PATTERN_CHARACTER";
  }

  public String getAbreviation() {
    return "PCH";
  }

  public Vector getContainer() {
    return container;
  }

  public String getRangeText() {
    return rangeText;
  }

  public String getNote() {
    return note;
  }

  /**
   * Slots are scanned in order, so bytes come out ascending with no duplicates; an empty table
   * yields an empty array.
   */
  public byte[] getRange() {
    ByteArrayOutputStream rangeBuf = new ByteArrayOutputStream(256);
    if (rangeFlags != null) {
      for (int i = 0; i < rangeFlags.length; i ++) {
        if (rangeFlags[i] == 1) {
          rangeBuf.write(i);
        }
      }
    }
    return rangeBuf.toByteArray();
  }

  // syntax description: 
  //{ <char> | <ascii> | "0x"<hex> | <char>".."<char> | <char>".."0x"<hex> | "0x"<hex>".."<char>|0x"<hex>".."0x"<hex>}
  private void parseRanges(String desc) {
    if (desc == null || desc.length() == 0) return;
    // Each token is one item; its length alone selects the syntax tried, and lengths other than 1,
    // 4, 7 or 10 are ignored.
    StringTokenizer tok = new StringTokenizer(desc, ", ", false);

    int a, b;
    while (tok.hasMoreTokens()) {
      desc = tok.nextToken();
      // An exception from a malformed token, such as a short substring or an out-of-range index,
      // is swallowed so the remaining tokens still parse.
      try {
        switch(desc.length()) {
          case 1: // only supports single byte characters
            rangeFlags[desc.charAt(0) & 255] = 1; break;
          case 4: // <char> ".." <char> | "0x"<hex>
            // A 4-char token is either a hex byte like 0x41 or a char span like A..F, which marks
            // 65 through 70.
            if (desc.toUpperCase().startsWith("0X")){ // is first range char 0x
              a = parseHexPair(desc.charAt(2), desc.charAt(3));
              rangeFlags[a] = 1;
            }
            else if (desc.substring(1, 3).equals(".."))
              markRange(desc.charAt(0) & 255, (int) desc.charAt(3) & 255);
            break;
          case 7:
            // Mixed forms: 0x41..F marks 0x41 through 'F', and A..0x46 marks 'A' through 0x46; a
            // non-hex pair returns -1 and the token is skipped.
            if (desc.toUpperCase().startsWith("0X") && desc.substring(4, 6).equals("..")) {
              if ((a = parseHexPair(desc.charAt(2), desc.charAt(3))) == -1) break; 
              markRange(a, desc.charAt(6) & 255);
            }
            else if (desc.substring(1, 3).equals("..") && desc.substring(3, 5).toUpperCase().startsWith("0X")) {
              if ((a = parseHexPair(desc.charAt(5), desc.charAt(6))) == -1) break;
              markRange(desc.charAt(0) & 255, a);
            }
            break;
          case 10: if (
            desc.toUpperCase().startsWith("0X") &&
            desc.substring(4, 6).equals("..") &&
            desc.substring(6, 8).toUpperCase().startsWith("0X")
          ) {
            // Both ends in hex, as in 0x41..0x43, which marks 65, 66 and 67.
            a = parseHexPair(desc.charAt(2), desc.charAt(3));
            b = parseHexPair(desc.charAt(8), desc.charAt(9));
            if (a == -1 || b == -1) break;
            markRange(a, b);
          }
        }
      } catch (Exception e) {
      }
    }
    // The text is regenerated once after all tokens, appended to the current rangeText.
    buildRangeText();
  }

  /**
   * Returns the byte for two hex digits in either case, e.g. '3','f' gives 3*16+15 = 63, or -1 if
   * either char is not a hex digit.
   */
  private int parseHexPair(char digit1, char digit2) {
    int d1 = hexDigits.indexOf(Character.toUpperCase(digit1));
    int d2 = hexDigits.indexOf(Character.toUpperCase(digit2));

    if (d1 == -1 || d2 == -1) return -1;
    return d1 * 16 + d2;
  }

  /**
   * Ends may come in either order, so F..A marks the same slots as A..F.
   */
  private void markRange(int a, int b) {
    int from = Math.min(a, b);
    int to = Math.max(a, b);

    for (int i = from; i <= to; i ++) 
      rangeFlags[i] = 1;
  }

  private void markBytes(byte[] bytes) {
    if (bytes == null) return;
    for (int i = 0; i < bytes.length; i ++) {
      // Masking with 255 maps signed bytes such as -1 back to slot 255.
      rangeFlags[bytes[i] & 255] = 1;
    }
    buildRangeText();
  }

  private void buildRangeText() {
    int startIndex = 0, stopIndex;

    // startIndex always holds the first slot after the last clear one, so when a run ends at i it
    // spans startIndex..i.
    for (int i = 0; i < rangeFlags.length; i ++) {
      if (rangeFlags[i] == 0) {
        startIndex = i + 1;
        continue;
      }
      stopIndex = -1;
      if (i + 1 < rangeFlags.length && rangeFlags[i + 1] == 1) // if next char belongs to range continue to search stop
        stopIndex = i + 1;

      // A run ends when the next slot is clear or the table ends; runs of three or more print as
      // from..to, two as from,to and one alone, so slots 65-67 and 70 give A..C,F.
      if (stopIndex == -1) {
        if ((i - startIndex) >= 1) {
          rangeText += (rangeText.length() > 0) ? "," : ""; // add part to text
          appendRangeChar(startIndex);
          rangeText += (i - startIndex) >= 2 ? ".." : ",";
          appendRangeChar(i);
        } else {
          rangeText += (rangeText.length() > 0) ? "," : ""; // add part to text
          appendRangeChar(i);
        }
      }
    }
  }

  public boolean equals(Object o) {
    return (o instanceof PatternCharacter) ?
      (id == ((PatternCharacter) o).id) :
      false;
  }

  private void appendRangeChar(int a) { // printable characters as is, others in hex
    // Space counts as whitespace, so it is written in hex like control and high bytes.
    if (a >= 32 && a < 127 && !Character.isWhitespace((char) a))
      rangeText += (char) a;
    else
      rangeText += "0x" + HexDigits.toHexString(a);
  }

  public String toString() {
    return "0x" + HexDigits.toHexString(id) +
      (Character.isISOControl((char) id) ? ": ." : ": " + (char) id) +
      " - " +
      note +
      " - (" + rangeText + ")";
  }

  public String patternCharacterToString() {
    String ret = "\n<PATTERN_CHARACTER " + note + " >";
    ret += "\n   ID: " + ((id >= 32 && id <= 127) ?
                   "" + (char) id :
                   "0x" + HexDigits.toHexString(id));
    ret += "\nRANGE: " + rangeText;
    ret += "\n</PATTERN_CHARACTER>";

    return ret;
  }

  /**
   * Layout: id as one char, note length and chars, then the range byte count and the bytes from
   * getRange; read expects exactly this order.
   */
  public int write(DataOutputStream out) throws IOException {
    byte range[] = null;

    out.writeChar(id);
    out.writeShort(note.length());
    out.writeChars(note);
    range = getRange();
    out.writeShort(range.length);
    out.write(range);
    return 2;
  }

  public void read(DataInputStream in) throws IOException {
    byte[] bytes;

    // Fields are read in write's order, with the id char taken back as a short.
    id = in.readShort();
    char[] noteBuf = new char[in.readShort()];
    for (int i = 0; i < noteBuf.length; i ++) {
      noteBuf[i] = in.readChar();
    }
    note = new String(noteBuf);
    bytes = new byte[in.readShort()];
    // readFully waits until every stored range byte has been read.
    in.readFully(bytes);
    // Sets the slots of the stored bytes and rebuilds rangeText from the table.
    markBytes(bytes);
  }
}
