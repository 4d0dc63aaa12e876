/*
 * Holds one status condition: a name, an output string, a format id and status flag bits kept in
 * the top byte of an int. It renders a readable report with satusConditionToString and reads or
 * writes a compact binary form.
 */
package com.dalvivik.pma.paa;

import com.dalvivik.pma.util.HexString;
import com.dalvivik.pma.util.ResourceHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class StatusCondition {
  private static ResourceHandler resources =
      new ResourceHandler('e',
                          "com.dalvivik.pma.resources.CstManager");

  public final static int SB_NONE = 0x0000;
  /**
   * All flags sit in the top byte, which write() stores as a single byte. SB_ALWAYS is the sign
   * bit, so its test uses != 0 while the others use > 0.
   */
  public final static int SB_ALWAYS = 0x80000000;
  public final static int SB_DONE = 0x40000000;
  public final static int SB_BUSY = 0x20000000;
  public final static int SB_WAIT_DONE = 0x10000000;

  public int formatId = 0;
  public String name = "";
  public String output = "";
  public int statusBits = SB_NONE;

  public StatusCondition() {
  }

  public StatusCondition(String name, String output) {
    this.name = name;
    this.output = output;
  }

  public StatusCondition(DataInputStream dis) throws IOException {
    read(dis);
  }

  /**
   * Compare the two objects
   */
  public boolean equals(Object other) {
    // Two conditions are equal when they are the same instance or have the same statusBits; name
    // and output are ignored.
    return (other instanceof StatusCondition) ?
        ( (other == this) ? true : statusBits == ( (StatusCondition) other).statusBits) :
        false;
  }

  /**
   * Get the printable string
   */
  public String toString() {
    return name + " -> " + output;
  }

  public String satusConditionToString() {
    String result = "\n<CONDITION " + name + " >\n" + outputToString();
    result += "STATUS: ";
    if (statusBits == SB_NONE) {
      result += " none";
    }
    else {
      if ( (statusBits & SB_ALWAYS) != 0) {
        result += " always";
      }
      if ( (statusBits & SB_BUSY) > 0) {
        result += resources.getLabel("jobInProcess");
      }
      if ( (statusBits & SB_DONE) > 0) {
        result += resources.getLabel("jobComplete");
      }
      if ( (statusBits & SB_WAIT_DONE) > 0) {
        result += resources.getLabel("waitJobComplete");
      }
    }
    result += "\n</CONDITION>\n";
    return result;
  }

  /**
   * Builds a two-row dump. Printable characters appear on the first row with "-" beneath them. Any
   * other byte is split into its high nibble, val/16 via binToHex, above its low nibble, val%16;
   * for 0x1B that means index 1 above index 11. Rows break every 72 characters with a " ~" marker.
   */
  private String outputToString() {
    String result = "";
    String line1 = "OUTPUT: ";
    String line2 = "        ";
    int lineLenght = 0;
    char buf[] = output.toCharArray();
    for (int i = 0; i < buf.length; i++) {
      char val = (char) (buf[i] & 255);
      if ( (val >= 0x20) && (val <= 0x7f)) {
        line1 += ( (char) (buf[i] & 255));
        line2 += "-";
      }
      else {
        line1 += (""+((char) HexString.binToHex[val / 16]));
        line2 += (""+((char) HexString.binToHex[val % 16]));
      }
      if (++lineLenght == 72) {
        result += line1+" ~\n";
        result += line2+" ~\n";
        line2 = "        ";
        line1 = "        ";
        lineLenght = 0;
      }
    }
    if (lineLenght > 0) {
      result += line1+"\n";
      result += line2+"\n";
    }
    return result;
  }

  /**
   * The layout is: name length and bytes, formatId, a block count of 1, the top status byte, then
   * output length and bytes. writeBytes keeps only the low byte of each char.
   */
  public void write(DataOutputStream dos) throws IOException {
    dos.writeShort(name.length());
    dos.writeBytes(name);
    dos.writeShort(formatId);
    dos.writeShort(1); // block count = 1 (we are writing only one block)
    dos.writeByte(statusBits >> 24);
    dos.writeShort(output.length());
    dos.writeBytes(output);
  }

  private void read(DataInputStream dis) throws IOException {
    byte nameBuf[] = new byte[dis.readShort()];
    if (nameBuf.length > 0) {
      dis.read(nameBuf);
      name = new String(nameBuf);
    }
    formatId = (int) dis.readShort();
    // The block count is used as the number of status bytes, and byte i is shifted left by 24 -
    // 8i. A single byte 0x40 gives 0x40000000 (SB_DONE), and the signed byte 0x80 gives 0x80000000
    // (SB_ALWAYS).
    int blockLen = (int)dis.readShort();
    if (blockLen > 0) {
      byte statusBlocks[] = new byte[blockLen];
      dis.read(statusBlocks);
      for (int i = 0; i < statusBlocks.length; i++) {
        statusBits = statusBlocks[i] << (24 - i * 8);
      }
    }
    byte outPutbuf[] = new byte[dis.readShort()];
    dis.read(outPutbuf);
    // ISO-8859-1 maps each byte to one char 0..255, matching the writeBytes encoding.
    output = new String(outPutbuf, "ISO-8859-1");
  }
}
