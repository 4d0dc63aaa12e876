/*
 * Models one pattern character: an id, a note and a 256-entry table saying which byte values the
 * character matches. Construction parses a range string into that table, while read() rebuilds it
 * from a raw byte list. Both paths end by turning the table into the normalized rangeText.
 * getRange flattens the table back into an ascending byte list, which write() stores. Every
 * instance shares the static container.
 */
package com.dalvivik.pma.paa;

import com.dalvivik.pma.util.HexString;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * PatternCharacter class
 */
public class PatternCharacter extends PaaEntity {
  public final static String hexDigits = "0123456789ABCDEF";
  /**
   * Indexed by byte value 0..255; 1 marks a member and 0 marks a non-member.
   */
  private int[] rangeArray = new int[256];
  private String rangeText = "";
  private String note = "";
  /**
   * Shared by all instances and returned by getContainer.
   */
  public static Vector container = new Vector();

  /**
   * Constructor
   */
  public PatternCharacter() {
    super();
  }

  /**
   * Constructor
   */
  public PatternCharacter(int id, String range, String note) {
    this.id = id;
    this.note = note;
    parseRangeArray(range);
  }

  /**
   * Get the name
   */
  public String getName() {
    // Printable ASCII ids show as the character itself, so 0x41 gives "A"; all other ids show as
    // bracketed hex.
    if ( (id >= 0x20) && (id < 0x80)) {
      return "" + (char) id;
    }
    else {
      return "<" + HexString.toHex(id) + ">";
    }
  }

  /**
   * Get the info id
   */
  public int getInfoId() {
    return 6;
  }

  /**
   * Get the entitie's name
   */
  public String getEntityName() {
    return "PAA_PATTERN_CHARACTER";
  }

  /**
   * Get the entitie's abreviation
   */
  public String getAbreviation() {
    return "PCH";
  }

  /**
   * Get the conatainer
   */
  public Vector getContainer() {
    return container;
  }

  public String getRangeText() {
    return rangeText;
  }

  public String getNote() {
    return note;
  }

  public byte[] getRange() {
    ByteArrayOutputStream baos = new ByteArrayOutputStream(256);
    if (rangeArray != null) {
      for (int i = 0; i < rangeArray.length; i++) {
        if (rangeArray[i] == 1) {
          baos.write(i);
        }
      }
    }
    return baos.toByteArray();
  }

  /**
   * Parse the range
   */
  private void parseRangeArray(String range) {
    if ( (range == null) || (range.length() == 0)) {
      return;
    }
    // Tokens are split on commas and spaces, and the delimiters are dropped. The token's length
    // alone selects which of the four forms is tried.
    StringTokenizer tokens = new StringTokenizer(range, ", ", false);
    while (tokens.hasMoreTokens()) {
      String token = tokens.nextToken();
      try {
        // Tokens of any other length are ignored. An exception thrown while handling a token, such
        // as an index of -1 from a bad hex digit, is swallowed so that the remaining tokens still
        // parse.
        switch (token.length()) {
          case 1: { // "A"
            // The char is masked to its low byte, so the index always stays within 0..255.
            rangeArray[token.charAt(0) & 0xff] = 1;
            break;
          }
          case 4: { // "0x10" , "2..D"
            if (token.toUpperCase().startsWith("0X")) {
              // For example, "0x41" marks index 65. A bad digit makes hexToInt return -1, and the
              // resulting array index throws and is caught below.
              rangeArray[hexToInt(token.charAt(2), token.charAt(3))] = 1;
            }
            else if (token.substring(1, 3).equals("..")) {
              // For example, "2..D" marks '2' through 'D' inclusive.
              addRange(token.charAt(0) & 0xff, token.charAt(3) & 0xff);
            }
            break;
          }
          case 7: { // "0x10..Z" , "2..0x4B"
            if (token.toUpperCase().startsWith("0X") && token.substring(4, 6).
                equals("..")) {
              int rangeStart = hexToInt(token.charAt(2), token.charAt(3));
              // A bad hex start skips only this token.
              if (rangeStart == -1) {
                break;
              }
              addRange(rangeStart, token.charAt(6) & 0xff);
            }
            else if (token.substring(1, 3).equals("..") &&
                     token.substring(3, 5).toUpperCase().startsWith("0X")) {
              int rangeEnd = hexToInt(token.charAt(5), token.charAt(6));
              if (rangeEnd == -1) {
                break;
              }
              addRange(token.charAt(0) & 0xff, rangeEnd);
            }
            break;
          }
          // For example, "0x10..0x78" marks 16 through 120.
          case 10: { // "0x10..0x78"
            if (token.toUpperCase().startsWith("0X") && token.substring(4, 6).
                equals("..")
                && token.substring(6, 8).toUpperCase().startsWith("0X")) {
              int rangeStart = hexToInt(token.charAt(2), token.charAt(3));
              int rangeEnd = hexToInt(token.charAt(8), token.charAt(9));
              if ( (rangeStart == -1) || (rangeEnd == -1)) {
                break;
              }
              addRange(rangeStart, rangeEnd);
            }
            break;
          }
        }
      }
      catch (Exception e) {
      }
    }
    // rangeText is rebuilt from the table, so it holds the normalized form rather than the
    // original input string.
    rangeArrayToText();
  }

  /**
   * Case-insensitive. For example, '4' and 'b' give 4*16+11 = 75, and any non-hex digit gives -1.
   */
  private int hexToInt(char highNibble, char lowNibble) {
    int highValue = hexDigits.indexOf(Character.toUpperCase(highNibble));
    int lowValue = hexDigits.indexOf(Character.toUpperCase(lowNibble));
    if ( (highValue == -1) || (lowValue == -1)) {
      return -1;
    }
    return highValue * 16 + lowValue;
  }

  /**
   * The endpoints may come in either order and are inclusive, so addRange(0x45, 0x41) marks 0x41
   * through 0x45.
   */
  private void addRange(int rangeStart, int rangeEnd) {
    int first = Math.min(rangeStart, rangeEnd);
    int last = Math.max(rangeStart, rangeEnd);
    for (int i = first; i <= last; i++) {
      rangeArray[i] = 1;
    }
  }

  /**
   * Each byte is masked, so negative bytes land in the upper half of the table.
   */
  private void parseRangeArray(byte[] range) {
    if (range == null) {
      return;
    }
    for (int i = 0; i < range.length; i++) {
      rangeArray[range[i] & 0xff] = 1;
    }
    rangeArrayToText();
  }

  /**
   * Appends to rangeText. continuesIndex moves to ch+1 at every unset entry, so it marks the start
   * of the current run. A run is emitted when its last set entry is reached: 3,4,5 gives "3..5",
   * 3,4 gives "3,4", and a lone 7 gives "7".
   */
  private void rangeArrayToText() {
    int ch;
    int nextCh;
    int continuesIndex = 0;
    for (ch = 0; ch < rangeArray.length; ch++) {
      if (rangeArray[ch] == 0) {
        continuesIndex = ch + 1;
        continue;
      }
      nextCh = ( (ch + 1 < rangeArray.length) && (rangeArray[ch + 1] == 1)) ?
          ch + 1 : -1;
      if (nextCh == -1) { // end of sequence
        int diff = ch - continuesIndex;
        if (diff >= 1) { // "3..5" OR "3,5"
          rangeText += rangeText.length() > 0 ? "," : "";
          addCharacter(continuesIndex);
          rangeText += (diff >= 2) ? ".." : ",";
          addCharacter(ch);
        }
        else { // "3"
          rangeText += rangeText.length() > 0 ? "," : "";
          addCharacter(ch);
        }
      }
    }
  }

  /**
   * Compare the two objects
   */
  public boolean equals(Object other) {
    // Equality depends only on the id.
    return (other instanceof PatternCharacter) ?
        (id == ((PatternCharacter) other).id) : false;
  }

  private void addCharacter(int ch) {
    // Commas and whitespace are written as hex because the parser splits on them.
    if ( (ch >= 0x20) && (ch < 0x7f) && !Character.isWhitespace( (char) ch) &&
        (ch != (int) ',')) {
      rangeText += (char) ch;
    }
    else {
      rangeText += "0x" + HexString.toHex(ch);
    }
  }

  public String toString() {
    // Control ids print as "." instead of the raw character.
    return "0x" + HexString.toHex(id) +
        (Character.isISOControl( (char) id) ? ": ." : (": " + (char) id)) +
        " - " + note +
        " - (" + rangeText + ")";
  }

  public String patternCharacterToString() {
    String result = "\n<PATTERN_CHARACTER " + note + " >";
    result +=
        "\n   ID: " +
        ( (id >= 0x20) && (id <= 0x7f) ? ("" + (char) id) :
         ("0x" + HexString.toHex(id)));
    result += "\nRANGE: " + rangeText;
    result += "\n</PATTERN_CHARACTER>";
    return result;
  }

  /**
   * Write definition to stream
   */
  public int write(DataOutputStream dos) throws IOException {
    // The layout is: id as a 2-byte char, note length as a short, the note as UTF-16 chars, range
    // length as a short, then the range bytes.
    dos.writeChar(id);
    dos.writeShort(note.length());
    dos.writeChars(note);
    byte range[] = getRange();
    dos.writeShort(range.length);
    dos.write(range);
    return 2;
  }

  /**
   * Read definition from stream
   */
  public void read(DataInputStream dis) throws IOException {
    // Reads the fields in the same order write() produced them, then rebuilds the table and
    // rangeText from the bytes.
    id = (int) dis.readShort();
    char[] noteData = new char[dis.readShort()];
    for (int i = 0; i < noteData.length; i++) {
      noteData[i] = dis.readChar();
    }
    note = new String(noteData);
    byte range[] = new byte[dis.readShort()];
    dis.readFully(range);
    parseRangeArray(range);
  }
}
