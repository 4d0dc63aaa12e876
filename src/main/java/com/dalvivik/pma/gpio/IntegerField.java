/*
 * Represents an integer field whose fieldType code 0 to 5 picks width and signedness, from which
 * getMinValue, getMaxValue and getSize are derived. The initial value is kept as a long so an
 * unsigned 32-bit value fits. writeNumberData emits a short byte-count prefix before the value;
 * readInitialValue skips that short and then reads the value by type.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This represents an integer field of one, two or four bytes,
 * signed or unsigned.
 */

public class IntegerField extends DataField {

  protected long initialValue = 0;

  public IntegerField(int type) {
    this("", type, -1);
  }

  public IntegerField(String name, int type, int id) {
    super(name, type, id);
    initialValue = 0;
  }

  public IntegerField(String name, int type, int id, int level) {
    this(name,type,id);
    setLevel(level);
  }

  public void setInitialValue(Object value) {
    if (value instanceof Number) {
      long val = ((Number)value).longValue();
      // Non-numbers and out-of-range values are silently ignored, e.g. 300 for type 0, whose range
      // is 0 to 255.
      if (val>=getMinValue() && val<=getMaxValue()) {
        initialValue = val;
      }
    }
  }

  public Object getInitialValue() {
    return new Long(initialValue);
  }

  // Field types: 0 unsigned byte, 1 byte, 2 unsigned short,
  // 3 short, 4 unsigned integer, 5 integer
  public long getMinValue() {
    // Unsigned and unknown types have a minimum of 0.
    return fieldType==1 ? Byte.MIN_VALUE :
           fieldType==3 ? Short.MIN_VALUE :
           fieldType==5 ? Integer.MIN_VALUE : 0;
  }

  public long getMaxValue() {
    return fieldType==1 ? Byte.MAX_VALUE :
           fieldType==0 ? 0xFF :
           fieldType==3 ? Short.MAX_VALUE :
           fieldType==2 ? 0xFFFF : 
           fieldType==5 ? Integer.MAX_VALUE : 
           fieldType==4 ? 0xFFFFFFFFL : 0;
  }

  public int getSize() {
    int size = 0;
    switch (fieldType) {
      case 0:
      case 1:
        size = 1;
        break;
      case 3:
      case 2:
        size = 2;
        break;
      case 5:
      case 4:
        size = 4;
        break;
      default:
        // Unknown types report -1.
        size = -1;
        break;
    }
    return size;
  }

  protected void readInitialValue(DataInputStream dis) throws IOException {
    dis.readShort();
    initialValue = readNumberData(dis,fieldType).longValue();
  }

  public static Long readNumberData(DataInputStream dis, int type) throws IOException {
    Long value = new Long(0); 
    switch (type) {
      case 0:
        value = new Long(dis.read());
        break;
      case 1:
        value = new Long(dis.readByte());
        break;
      case 2:
        // The mask turns the signed short unsigned, e.g. -1 becomes 65535.
        value = new Long(((long)dis.readShort()) & 0xFFFF);
        break;
      case 3:
        value = new Long(dis.readShort());
        break;
      case 4:
        // Likewise for 32 bits: -1 becomes 4294967295.
        value = new Long((((long)dis.readInt()) & 0xFFFFFFFFL));
        break;
      case 5:
        value = new Long(dis.readInt());
        break;
    }
    return value;
  }

  protected void writeInitialValue(DataOutputStream dos) throws IOException {
    writeNumberData(dos,fieldType,new Long(initialValue));
  }


  public static void writeNumberData(DataOutputStream dos, int type, Long value) throws IOException {
    switch (type) {
      case 1:
      case 0:
        dos.writeShort(1);
        // Only the low 8 bits are written, so 200 as type 0 and -56 as type 1 give the same byte.
        dos.write(value.intValue());
        break;
      case 2:
        dos.writeShort(2);
        dos.writeShort((short)(value&0xFFFF));
        break;
      case 3:
        dos.writeShort(2);
        dos.writeShort(value.shortValue());
        break;
      case 4:
        dos.writeShort(4);
        dos.writeInt((int)(value&0xFFFFFFFF));
        break;
      case 5:
        dos.writeShort(4);
        dos.writeInt(value.intValue());
        // An unknown type writes nothing, not even the size prefix.
        break;
    }
  }

}
