/*
 * A named section entity whose content is either literal text (value mode) or a data-field id
 * (entity mode), with an optional printf pattern for display. formatValue renders it for the
 * editor: control characters get names, and entity values appear as hex bytes, binary groups or
 * printf output. write and read serialise it as big-endian, short-prefixed fields, and read builds
 * a new section rather than filling this one.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.util.HexCodec;
import com.dalvivik.pma.util.PrintfFormat;

class GpioSection extends GpioBaseEntity {

  /**
   * Ids for sections are bounded by 256.
   */
  public static final int MAX_ID = 0xFF + 1;

  public static final int MODE_VALUE = 0;
  public static final int FORMAT_VALUE = 0;
  public static final int MODE_ENTITY = 1;
  public static final int FORMAT_PRINTF = 1;
  
  /**
   * These are aliased pairs with the same values. formatValue takes the hex branch for 0 and the
   * binary branch for any other displayType.
   */
  public static final int DISPLAY_HEX = 0;
  public static final int DISPLAY_DECIMAL = 0;
  public static final int DISPLAY_BINARY = 1;
  public static final int DISPLAY_BITS   = 1;
  /**
   * FORMAT_NONE is the default display format and takes the default branch in both write and read.
   */
  public static final int FORMAT_NONE = 0xFFFF;
  
  public static final int DEFAULT_MODE = MODE_VALUE;
  public static final int ENTITY_MODE = MODE_ENTITY;

  private int mode = DEFAULT_MODE;
  private int displayFormat = FORMAT_NONE;
  private Object value = "";
  private Object printfPattern = "";


  public static final String[] DISPLAY_TYPE_NAMES = { "Value", "Printf" };


  public int getMaxId() {
    return MAX_ID;
  }

  public String getEntityType() {
    return "Section";
  }

  public void setMode(int mode) {
    // Out-of-range modes fall back to value mode: 5 becomes 0.
    this.mode = (mode < MODE_VALUE || mode > MODE_ENTITY) ? DEFAULT_MODE : mode;
  }

  public int getMode() {
    return mode;
  }

  public void setDisplayFormat(int format) {
    // Accepts 0, 1 and FORMAT_NONE. Any other value becomes 0: 2 gives 0, while 0xFFFF is kept.
    this.displayFormat = (format < 0 || (format > DISPLAY_BINARY && format != FORMAT_NONE)) ? 0 : format;
  }

  public int getDisplayFormat() {
    return displayFormat;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  public void setPrintfPattern(Object text) {
    this.printfPattern = text;
  }

  public Object getPrintfPattern() {
    return printfPattern;
  }

  public String toString() {
    return getName();
  }

  /**
   * Only a lookup for entity type 0 against a section in entity mode can match. The result
   * compares child counts, so it is true only when an info node was added here.
   */
  public boolean usesGpioEntity(int entitytype, int entityID, DefaultMutableTreeNode parentNode) {
    int i = parentNode.getChildCount();
    if (entitytype == 0 && this.mode == MODE_ENTITY) {
      if (((Number) value).intValue() == entityID) {
        parentNode.add(createInfoNode());
      }
    }
    
    return parentNode.getChildCount() > i;
  }

  public String formatValue(GpioProperties properties, int displayType) {
    return formatValue(properties, displayType, null);
  }

  public String formatValue(GpioProperties properties, int displayType, Object newValue) {
    
    String display = "";
    if( this.mode == MODE_VALUE) {
      char buffer[] = value.toString().toCharArray();
      for (int c = 0; c < buffer.length; c++) {
        char tok = buffer[c];
        // Characters from space up to 0x7F copy through. Codes below space use their
        // ControlCharNames entry, and higher codes become <0x followed by two hex digits and >.
        if (tok >= ' ' && tok <= '\u007f') {
          display = new StringBuffer(display).append(tok).toString();
        } else {
          display = new StringBuffer(display).append((tok < ' ') ? ControlCharNames.names[tok] : new StringBuffer("<0x").append(new String(HexCodec.toHexBytes(tok, 2))).append(">").toString()).toString();
        }
      }
    }else {
      // entity mode
      DataField field = DataFieldFactory.getDataField(((Number) value).intValue());
      // In entity mode, value is a numeric field id passed to DataFieldFactory.
      if (this.displayFormat == FORMAT_PRINTF) {
        try {
          PrintfFormat f = new PrintfFormat(this.printfPattern.toString(), 1);
          display = f.sprintf((newValue == null) ? field.getInitialValue() : newValue);
        } catch (Exception ex) {
          display = new StringBuffer("\u0100").append(ex.getMessage()).toString();
        }
      } else {
        char buffer[] = new char[255];
        int width = field.getSize();
        // The hex and binary displays use newValue only when it is a Long. Otherwise they use the
        // field's initial value cast to Long.
        long valueBits = (newValue instanceof Long) ? ((Long) newValue).longValue() : ((Long) field.getInitialValue()).longValue();
        if (displayType == DISPLAY_HEX) {
          // Bytes are filled backwards from the end of the buffer, least significant first, so the
          // output reads most significant first. Width 2 with value 0x1234 gives "12 34 ", with a
          // trailing space.
          int i = buffer.length;
          for (int j = 0; j < width; j++) {
            buffer[--i] = ' ';
            buffer[--i] = (char) HexCodec.HEX_DIGITS[(int) (valueBits & 0xF)];
            buffer[--i] = (char) HexCodec.HEX_DIGITS[(int) ((valueBits >> 4) & 0xF)];
            valueBits >>= 8;
          }
          display = new String(buffer, i, width * 3);            
        }else {
          // Bits are filled backwards with '.' after every fourth bit and a space after every
          // eighth. The leading space is skipped, so width 1 with value 0xA5 gives "1010.0101".
          int bits = width * 8;
          int k = buffer.length;
          for (int n = 0; n < bits; n++) {
            buffer[--k] = ((valueBits & 1L) > 0) ? '1' : '0';
            valueBits >>= 1;
            if( ((n+1)%8) == 0 ) {
              buffer[--k] = ' ';
            }else if( ((n+1)%4) == 0 ) {
              buffer[--k] = '.';
            }
          }
          display = new String(buffer, k+1, buffer.length-(k+1));
        }
      }
    }
    return display;
  }

  public void write(DataOutputStream out) throws IOException {
    // Layout: id, name length and bytes, mode, a length-prefixed value, display format, then a
    // length-prefixed pattern. The text fields use the platform default charset.
    out.writeShort(getId());

    byte[] bytes = getName().getBytes();
    out.writeShort(bytes.length);
    if (bytes.length > 0) {
      out.write(bytes);
    }

    // write mode (value or entity)
    out.writeShort(mode);

    switch (mode) {
      case MODE_ENTITY : {
          // An entity reference is always the length 2 followed by the id as a short.
          out.writeShort(2);
          out.writeShort(((Number) value).intValue());
        }
        break;
      default : {
          bytes = value.toString().getBytes();
          out.writeShort(bytes.length);
          if (bytes.length > 0) {
            out.write(bytes);
          }
        }
        break;
    }

    // write display format (value, printf or none)
    out.writeShort(displayFormat);

    switch (displayFormat) {
      case FORMAT_VALUE : {
          // The value format writes length 1 and the single byte 15. read takes that byte back as
          // a Long pattern.
          out.writeShort(1);
          out.write(15);
        }
        break;
      case FORMAT_PRINTF : {
          bytes = printfPattern.toString().getBytes();
          out.writeShort(bytes.length);
          if (bytes.length > 0) {
            out.write(bytes);
          }
        }
        break;
      default : {
          out.writeShort(0);
        }
        break;
    }

  }

  public GpioEntity read(DataInputStream in) throws IOException {
    GpioSection section = new GpioSection();
    section.setId(in.readShort());

    byte[] bytes = new byte[in.readShort()];
    if (bytes.length > 0) {
      in.readFully(bytes);
      section.setName(new String(bytes));
    }

    section.mode = in.readShort();
    short size = in.readShort();
    switch (section.mode) {
      case MODE_ENTITY : {
          // Entity mode ignores the stored size and reads exactly one short, which matches the
          // length 2 that write stores.
          section.value = new Long(in.readShort());
        }
        break;
      default : {
          bytes = new byte[size];
          in.readFully(bytes);
          section.value = new String(bytes);
        }
        break;
    }

    section.displayFormat = in.readShort();
    size = in.readShort();
    switch (section.displayFormat) {
      case FORMAT_VALUE : {
          section.printfPattern = new Long(in.read());
        }
        break;
      case FORMAT_PRINTF : {
          if (size > 0) {
            bytes = new byte[size];
            in.readFully(bytes);
            section.printfPattern = new String(bytes);
          }
        }
        break;
      default : {
          if (size > 0) {
            // The pattern bytes of any other format are read and discarded.
            in.read(new byte[size]);
          }
        }
        break;
    }
    return section;
  }

}
