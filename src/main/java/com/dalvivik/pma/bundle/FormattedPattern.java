/*
 * Holds a formatted pattern: a data pattern, a minimum and maximum length, start and end
 * delimiters and a set of bit flags, with equality by name alone. write and read move these fields
 * through a binary stream in one fixed order, so a stream written by write reads back field by
 * field. patternToString gives a short text form that shows the id as %P followed by two hex
 * digits.
 */
package com.dalvivik.pma.bundle;

import com.dalvivik.pma.paa.PaaEntity;

import com.dalvivik.pma.util.HexCodec;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class FormattedPattern extends PaaEntity {

  /**
   * Each flag is a separate bit, so flags can be combined with setFlag and removed with clearFlag.
   */
  public static int FLAG_NONE = 0;
  public static int FLAG_AUTO_DELIMITER = 1;
  public static int FLAG_START_DELIMITER = 2;
  public static int FLAG_END_DELIMITER = 4;
  public static int FLAG_FLUSH_AUTO_DELIMITER = 8;
  public static int FLAG_INCLUDE_AUTO_DELIMITER = 16;

  private int dataPattern = 0;
  private int minimumLength = 0;
  private int maximumLength = 16;
  private int startDelimiter = 0;
  private int endDelimiter = 0;
  private int flags = FLAG_NONE;
  /**
   * Static, so every FormattedPattern shares this one vector through getContainer.
   */
  protected static Vector container = new Vector();

  public FormattedPattern() {
    super();
  }

  public FormattedPattern(String name) {
    super();

    this.name = name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getInfoId() {
    return 11;
  }

  public String getEntityName() {
    return "PAA_FORMATTED_PATTERN";
  }

  public String getAbreviation() {
    return "FPT";
  }

  public Vector getContainer() {
    return container;
  }

  public void setDataPattern(int pattern) {
    this.dataPattern = pattern;
  }

  public int getDataPattern() {
    return this.dataPattern;
  }

  public void setMinimumLength(int length) {
    this.minimumLength = length;
  }

  public int getMinimumLength() {
    return this.minimumLength;
  }

  public void setMaximumLength(int length) {
    this.maximumLength = length;
  }

  public int getMaximumLength() {
    return this.maximumLength;
  }

  public void setStartDelimiter(int delim) {
    this.startDelimiter = delim;
  }

  public int getStartDelimiter() {
    return this.startDelimiter;
  }

  public void setEndDelimiter(int delim) {
    this.endDelimiter = delim;
  }

  public int getEndDelimiter() {
    return this.endDelimiter;
  }

  public void clearAllFlags() {
    this.flags = FLAG_NONE;
  }

  public void setFlag(int flag) {
    this.flags |= flag;
  }

  public void clearFlag(int flag) {
    this.flags &= ~flag;
  }

  public int getFlags() {
    return this.flags;
  }

  /**
   * True when any bit of the mask is set. For example, flags 6 tested with 2 gives 6 & 2 = 2, so
   * the result is true.
   */
  public boolean testFlag(int flag) {
    return (this.flags & flag) > 0;
  }

  /**
   * Only the name is compared. Two patterns with the same name but different lengths or flags are
   * equal.
   */
  public boolean equals(Object o) {
    if (o instanceof FormattedPattern) {
      FormattedPattern fp = (FormattedPattern) o;
      return this.name.equals(fp.name);
    } else {
      return false;
    }
  }

  public String toString() {
    return this.name;
  }

  public String patternToString(Vector pattern_char_stat) {
    String atts = "\n<FORMATTED_PATTERN " + this.name + " >";

    // The id is split into two hex-table indexes. For example, id 26 uses index 26/16 = 1 and
    // index 26%16 = 10.
    atts += "\n  ID: %P" + (char) HexCodec.HEX_DIGITS[this.id / 16]
        + (char) HexCodec.HEX_DIGITS[this.id % 16] + "\n";

    atts += "\n</FORMATTED_PATTERN>\n";

    return atts;
  }
  /**
   * The layout is: id, name length, name bytes, start delimiter, data pattern, end delimiter,
   * minimum length, maximum length (all shorts), then the flags as an int.
   */
  public int  write(DataOutputStream dos) throws IOException {
    dos.writeShort(this.id);

    // The name is padded to an even length.
    String eName = this.name.trim();
    int nameLength = eName.length();
    if (nameLength > 0) {
      // An odd length gets one space of padding. "ABC" writes a length of 4 and then "ABC ". For
      // an even length, substring(0, 0) adds nothing.
      dos.writeShort(nameLength + (nameLength % 2));
      dos.writeBytes(eName + ("  ").substring(0, nameLength % 2));
    }
    else {
      // A name that is blank after trimming writes a length of 0 and no bytes.
      dos.writeShort(0);
    }


    // write Start Delimiter, Data Pattern, End Delimiter, Minimum Length, Maximum Length, Flags

    dos.writeShort(this.startDelimiter);

    dos.writeShort(this.dataPattern);

    dos.writeShort(this.endDelimiter);

    dos.writeShort(this.minimumLength);

    dos.writeShort(this.maximumLength);

    dos.writeInt(this.flags);


    return 5;
  }

  public void read(DataInputStream dis) throws IOException {

    // readShort sign-extends, so each short field comes back in the range -32768 to 32767.
    this.id = (int) dis.readShort();
    int nameLength= (int) dis.readShort();
    // With a name length of 0, the current name is left unchanged.
    if (nameLength > 0) {
        // The name is read in full with its padding, and the padding is trimmed off.
        byte[] nameBytes = new byte[nameLength];
        dis.readFully(nameBytes);
        this.name = new String(nameBytes).trim();

    }
    // read Start Delimiter, Data Pattern, End Delimiter, Minimum Length, Maximum Length, Flags

    this.startDelimiter = dis.readShort();

    this.dataPattern = dis.readShort();

    this.endDelimiter = dis.readShort();

    this.minimumLength = dis.readShort();

    this.maximumLength = dis.readShort();

    this.flags = dis.readInt();

  }


}
