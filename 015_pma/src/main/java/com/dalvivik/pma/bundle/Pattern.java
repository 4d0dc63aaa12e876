/*
 * Holds a named pattern string whose characters each pack a flag byte above a value byte, and
 * keeps all instances' registrations in one class-wide container. write and read move id, name and
 * pattern through a data stream in the same order, each string sent as a short length followed by
 * its chars. patternToString decodes the packed characters into a three-row text dump and gathers
 * the entities they refer to into the caller's vector.
 */
package com.dalvivik.pma.bundle;

import com.dalvivik.pma.util.HexDigits;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Pattern extends PaaEntity {
  /**
   * Class-wide: every Pattern instance returns this same vector from getContainer.
   */
  protected static Vector container = new Vector();
  private String pattern = "";

  public Pattern() { }

  public Pattern(int id, String pattern, String name) {
    this.id = id;
    this.name = name;
    this.pattern = pattern;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }
  
  public int getInfoId() {
    return 7;
  }

  public String getEntityName() {
    return "PAA_PATTERN";
  }

  public String getAbreviation() {
    return "PAT";
  }

  public Vector getContainer() {
    return container;
  }
  
  public int write(DataOutputStream out) throws IOException {
    out.writeShort(id);
    out.writeShort(name.length());
    out.writeChars(name);
    out.writeShort(pattern.length());
    out.writeChars(pattern);
    return 2;
  }

  public void read(DataInputStream in) throws IOException {
    // Fields come back in write's order (id, name length and chars, then pattern length and
    // chars), so a stream laid out otherwise is misread.
    id = in.readShort();
    char[] nameBuf = new char[in.readShort()];
    for (int i = 0; i < nameBuf.length; i ++) {
      nameBuf[i] = in.readChar();
    }
    name = new String(nameBuf);
    char[] patBuf = new char[in.readShort()];
    for (int i = 0; i < patBuf.length; i ++) {
      patBuf[i] = in.readChar();
    }
    pattern = new String(patBuf);
  }

	public String getPattern() { return pattern; }

  /**
   * Equality looks only at name, so patterns with the same name but different id or content
   * compare equal.
   */
  public boolean equals(Object other) {
    return (other instanceof Pattern) ?
      name.equals(((Pattern)other).name) :
       false;
  }

  public String toString() {
    return name + " - " + pattern;
  }

  // text dump of the pattern; referenced entities are added to collector
  public String patternToString(Vector collector) {
    String pageStr = "\n<PATTERN " + name + " >";
    // The id is shown as two entries of HexDigits.digits picked by id/16 and id%16.
    String indexStr = "\n  ID: *P" + (char)HexDigits.digits[id / 16] + (char)HexDigits.digits[id % 16] + "\n";
    String codeStr = "      ", charStr = "PAT.: ", markStr = "      ";
    int space = 0;
    char[] cnt = pattern.toCharArray();
    int data, flag, code, value;
    boolean ss0;

    PaaEntity rs;

    pageStr += indexStr;

    // Each char packs a flag in its high byte and a value in its low byte; for example 0x4141
    // gives flag 0x41 and value 0x41.
    for (int i = 0; i < cnt.length; i ++) {
      value = cnt[i] & 255;
      flag = (cnt[i] & 65280) >> 8;
      ss0 = false;
      // A reference needs flag bit 0 set and bits 6-7 equal to 1: flag 0x41 qualifies, so value
      // 0x41 is looked up as a type 1 entry and added to collector only if not already present.
      if ((flag & 1) != 0) {
        if (((flag >> 6) & 3) == 1) {
          rs = PaaBase.findEntry(value, 1);
          if (! collector.contains(rs)) collector.add(rs);
          ss0 = true;
        }
      }

      if (ss0) { // referenced entity is shown as '?'
        codeStr += "?";
      } else {
        // Otherwise bits 6-7 index CstToken.modeNames, and the name found there picks the code-row
        // letter, with 'm' for any other name.
        code = CstToken.modeNames[((flag >> 6) & 3)].equals("dc") ? 'd' :
               CstToken.modeNames[((flag >> 6) & 3)].equals("dce") ? 'e' :
               CstToken.modeNames[((flag >> 6) & 3)].equals("ica") ? 'i' : 'm';
  
        codeStr += (char)code;
      }
      data = value;
      // Values outside 0x20..0x7f are split over two rows, the HexDigits.digits entry for value/16
      // in the char row and for value%16 in the mark row; printable values show themselves over a
      // '-'.
      if (data < 0x20 || data > 0x7f) {
        charStr += "";
        markStr += "";
        charStr += (char)HexDigits.digits[data / 16];
        markStr += (char)HexDigits.digits[data % 16];
      } else {
        charStr += (char)(cnt[i] & 255);
        markStr += "-";
      }
      // Every 72 columns the three rows are flushed with a ' ~' continuation marker and restarted,
      // so long patterns wrap in blocks.
      if (++space == 72) {
        pageStr += codeStr + " ~\n" + charStr + " ~\n" + markStr + " ~\n";
        markStr = charStr = codeStr = "     ";
        space = 0;
      }
    }

    // A final partial block is emitted without markers; an empty pattern yields only the header,
    // ID line and closing tag.
    if (space > 0) {
      pageStr += codeStr + "\n" + charStr + "\n" + markStr;
    }
    pageStr += "\n</PATTERN>\n";

    return pageStr;
  }

}
