/*
 * Holds one data section whose content is either literal text or a reference to a data field by
 * id, plus an optional output format, and converts it to and from a binary stream and into display
 * previews. The setters clamp type codes into their valid ranges, while read assigns them straight
 * from the stream. getPreview shows text with control characters spelled out, or shows the
 * referenced field's value through a printf pattern, as hex bytes or as bit groups, looking the
 * field up through DataFieldFactory by the stored id. usesGpioEntity lets callers find sections
 * that depend on a given data field.
 */
package com.dalvivik.pma.gpio;

import com.dalvivik.pma.components.ConvertTables;
import com.dalvivik.pma.util.HexString;
import com.dalvivik.pma.util.PrintfFormat;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

class DataSection extends GpioBaseEntity {
  public static final int MAX_ID              = 256;
  public static final int TYPE_FIRST          = 0;
  public static final int TYPE_STRING         = 0;
  public static final int TYPE_DATAFIELD      = 1;
  public static final int TYPE_LAST           = 1;
  public static final int FORMAT_TYPE_FIRST   = 0;
  public static final int FORMAT_TYPE_SERIAL  = 0;
  public static final int FORMAT_TYPE_C_STYLE = 1;
  public static final int FORMAT_TYPE_LAST    = 1;
  public static final int FORMAT_TYPE_IGNORE  = 0xFFFF;
  public static final int VIEW_HEX            = 0;
  public static final int VIEW_BINARY         = 1;
  /**
   * TYPE_STRING or TYPE_DATAFIELD; decides whether myDataObject holds text or a data field id as a
   * Number.
   */
  private int myDataType;
  /**
   * FORMAT_TYPE_SERIAL, FORMAT_TYPE_C_STYLE or FORMAT_TYPE_IGNORE; only C style uses
   * myFormatDescriptor, as a printf pattern.
   */
  private int myFormatType;
  private Object myDataObject;
  private Object myFormatDescriptor;
  /**
   * Indexed by format type: 0 (serial) is "Value", 1 (C style) is "Printf".
   */
  public final static String[] formatDescriptions = {
    "Value",
    "Printf"
  };

  public int getMaxId() {return MAX_ID; }
  public String getEntityType() {return "Section"; }

  public DataSection() {
    myDataType = TYPE_STRING;
    myFormatType   = FORMAT_TYPE_IGNORE;
    myDataObject   = "";
    myFormatDescriptor = "";
  }

  public void setDataType(int aDataType) {
    // Out-of-range codes fall back to TYPE_FIRST, e.g. setDataType(5) stores TYPE_STRING.
    myDataType = aDataType >= TYPE_FIRST && aDataType <= TYPE_LAST ? aDataType : TYPE_FIRST;
  }

  public int getDataType() {
    return myDataType;
  }

  public void setFormatType(int aFormatType) {
    // Keeps 0, 1 or FORMAT_TYPE_IGNORE; anything else, such as 2 or -1, becomes
    // FORMAT_TYPE_SERIAL.
    myFormatType = aFormatType >= FORMAT_TYPE_FIRST && (aFormatType <= FORMAT_TYPE_LAST || aFormatType == FORMAT_TYPE_IGNORE) ? aFormatType : FORMAT_TYPE_FIRST;
  }

  public int getFormatType() {
    return myFormatType;
  }

  public void setDataObject(Object aDataObject) {
    myDataObject = aDataObject;
  }

  public Object getDataObject() {
    return myDataObject;
  }

  public void setFormatDescriptor(Object aFormatDescriptor) {
    myFormatDescriptor = aFormatDescriptor;
  }

  public Object getFormatDescriptor() {
    return myFormatDescriptor;
  }

  public String toString() {
    return getName();
  }

  public boolean usesGpioEntity(int aType, int aId, DefaultMutableTreeNode aParentNode) {
    // Adds an info node under aParentNode when this section references data field aId, and reports
    // a match by comparing the child count before and after; other entity types never match.
    int childCount = aParentNode.getChildCount();
    if (aType == ENTITY_DATA_FIELD &&
        myDataType == TYPE_DATAFIELD &&
        ((Number)myDataObject).intValue() == aId)
      aParentNode.add(createInfoNode());
    return aParentNode.getChildCount() > childCount;
  }

  public String getPreview(int aViewType) {
    return getPreview(aViewType, null);
  }

  public String getPreview(int aViewType,Object aPreviewValue) {
    String preview = "";
    if (myDataType == TYPE_STRING) {
      // Characters 0x20 to 0x7F are copied, codes below 0x20 are replaced by their
      // ConvertTables.ctrlCodes entry, and higher codes are shown as <0x..> with two digits from
      // HexString.decimalToHex.
      char[] buf = myDataObject.toString().toCharArray();
      for (int i = 0;i < buf.length;i++) {
        char ch = buf[i];
        if ( ch >= 0x20 && ch <= 0x7F)
          preview += ch;
        else
          preview += (ch < 0x20 ? ConvertTables.ctrlCodes[ch] : "<0x" + new String(HexString.decimalToHex(ch,2)) + ">");
      }
    } else {
      DataField dataField = DataFieldFactory.getDataField(((Number)myDataObject).intValue());
      if (myFormatType == FORMAT_TYPE_C_STYLE) {
        try {
          PrintfFormat pf = new PrintfFormat(myFormatDescriptor.toString(),1);
          preview = pf.sprintf(aPreviewValue == null ? dataField.getInitialValue() : aPreviewValue);
        } catch (Exception e) {
          // A bad pattern or argument gives the exception message prefixed with the character
          // U+0100 rather than an exception.
          preview = "\u0100"+e.getMessage();
        }
      } else {
        char[] buf = new char[255];
        int size = dataField.getSize();    // size in bytes
        // A preview value is used only if it is a Long; otherwise the field's initial value is
        // taken and must itself be a Long.
        long val = aPreviewValue instanceof Long ? ((Long)aPreviewValue).longValue() : ((Long)dataField.getInitialValue()).longValue();
        if (aViewType == VIEW_HEX) {
          // Fills the buffer from the end, one byte per pass: a space, the low nibble, then the
          // high nibble, so the least significant byte lands rightmost; size 2 yields 6
          // characters, two digit pairs each followed by a space.
          int offset = buf.length;
          for (int i = 0;i < size;i++) {
            buf[--offset] = ' ';
            buf[--offset] = (char)HexString.binToHex[(int)(val & 0x0F)];
            buf[--offset] = (char)HexString.binToHex[(int)((val >> 4) & 0x0F)];
            val >>= 8;
          }
          preview = new String(buf,offset,size * 3);
        } else {
          // Writes bits from least significant up, right to left, with a dot after every 4 bits
          // and a space after every 8; size 1 and value 0xA5 give "1010.0101" once offset + 1
          // skips the leading space.
          int bits = size * 8;
          int offset = buf.length;
          for (int i = 0;i < bits;i++) {
            buf[--offset] = (val & 1) > 0 ? '1' : '0';
            val >>= 1;
            if ((i + 1) % 8 == 0)
              buf[--offset] = ' ';
            else
            if ((i + 1) % 4 == 0)
              buf[--offset] = '.';
          }
          preview = new String(buf,offset + 1,buf.length - (offset + 1));
        }
      }
    }
    return preview;
  }

  public void write(DataOutputStream dos) throws IOException {
    // Layout: id, name length and bytes, data type, data length and payload, format type, format
    // length and payload, with each code and length a 16-bit short; strings use the platform
    // default charset.
    dos.writeShort(getId());
    byte[] buf = getName().getBytes();
    dos.writeShort(buf.length);
    if (buf.length > 0)
      dos.write(buf);
    dos.writeShort(myDataType);
    switch(myDataType) {
      case TYPE_DATAFIELD : {
        // A field reference is written as a 2-byte payload holding the field id.
        dos.writeShort(2);
        dos.writeShort(((Number)myDataObject).intValue());
        break;
      }
      default: {
        buf = myDataObject.toString().getBytes();
        dos.writeShort(buf.length);
        if (buf.length > 0)
          dos.write(buf);
        break;
      }
    }
    dos.writeShort(myFormatType);
    switch(myFormatType) {
      case FORMAT_TYPE_SERIAL : {
        dos.writeShort(1);                  // always 1 byte of info following
        dos.write(15);                      // serial report always 15
        break;
      }
      case FORMAT_TYPE_C_STYLE : {
        buf = myFormatDescriptor.toString().getBytes();
        dos.writeShort(buf.length);
        if (buf.length > 0)
          dos.write(buf);
        break;
      }
      default: {
        dos.writeShort(0);
        break;
      }
    }
  }

  /**
   * Reads the layout written by write and returns a new section; this instance is left unchanged.
   */
  public GpioEntity read(DataInputStream dis) throws IOException {
    DataSection dataSection = new DataSection();
    dataSection.setId(dis.readShort());
    byte[] buf = new byte[dis.readShort()];
    if (buf.length > 0) {
      dis.readFully(buf);
      dataSection.setName(new String(buf));
    }
    // Type codes are assigned directly, not through the setters, so they are kept exactly as read.
    dataSection.myDataType = dis.readShort();
    int size = dis.readShort();
    switch(dataSection.myDataType) {
      case TYPE_DATAFIELD : {
        int fieldId = dis.readShort();
        dataSection.myDataObject = new Long(fieldId);
        DataField field = DataFieldFactory.getDataField(fieldId);
        // A section referencing a field gets at least that field's level; an unknown id leaves the
        // level unchanged.
        if (field != null)
          dataSection.setLevel(Math.max(dataSection.getLevel(), field.getLevel()));
        break;
      }
      default: {
        buf = new byte[size];
        dis.readFully(buf);
        dataSection.myDataObject = new String(buf);
        break;
      }
    }
    dataSection.myFormatType = dis.readShort();
    size = dis.readShort();
    switch(dataSection.myFormatType) {
      case FORMAT_TYPE_SERIAL : {
        // Reads the single byte that write puts after a serial format, without consulting the
        // stored length.
        dataSection.myFormatDescriptor = new Long(dis.read());
        break;
      }
      case FORMAT_TYPE_C_STYLE : {
        if (size > 0) {
          buf = new byte[size];
          dis.readFully(buf);
          dataSection.myFormatDescriptor = new String(buf);
        }
        break;
      }
      default: {
        if (size > 0)
          dis.read(new byte[size]);
        break;
      }
    }
    return dataSection;
  }
}
