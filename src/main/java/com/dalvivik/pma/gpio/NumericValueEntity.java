package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NumericValueEntity extends DataField {

  protected long value;

  public NumericValueEntity(int dataType) { this("", dataType, -1); }
  public NumericValueEntity(final String label, final int dataType, final int code) { 
    super(label, dataType, code);
    value = 0;
  }
  public NumericValueEntity(final String label, final int dataType, final int code, final int state) { 
    this(label, dataType, code); 
    setLevel(state);
  }
  
  @Override
  public void setInitialValue(Object o) {
    if(o instanceof Number) {
      final long v = ((Number)o).longValue();
      // Values outside the range for the current level are silently ignored.
      if(v >= getMinValue() && v <= getMaxValue()) value = v;
    }
  }

  @Override
  public Object getInitialValue() { return new Long(value); }

  /**
   * @return the minimum legal value for this entity.
   */
  public long getMinValue() {
    // Unsigned levels 0, 2 and 4, and any unknown level, have a minimum of 0.
    return (fieldType == 1) ? -0x80L : 
           (fieldType == 3) ? -0x8000L : 
           (fieldType == 5)? -0x80000000L : 0L;
  }
  
  /**
   * @return the maximum legal value for this entity.
   */
  public long getMaxValue() {
    // An unknown level gives a maximum of 0, so with a minimum of 0 only 0 is accepted.
    return (fieldType == 1) ? 0x7FL : 
           (fieldType == 0) ? 0xFFL : 
           (fieldType == 3) ? 0x7FFFL : 
           (fieldType == 2) ? 0xFFFFL : 
           (fieldType == 5)? 0x7FFFFFFFL : 
           (fieldType == 4) ? 0xFFFFFFFFL : 0L;
  }
  
  /** 
   * Report the number of bytes of data for this entity.
   * 
   * @return the number of bytes required for data representing the entity's value.
   */
  @Override
  public int getSize() {
    int rv = -1;

    // An unknown level reports -1 bytes.
    switch(fieldType) {
      case 0:   // unsigned byte
      case 1:   // signed byte
        rv = 1;
        break;
      case 2:   // unsigned short
      case 3:   // signed short
        rv = 2;
        break;
      case 4:   // unsigned 32-bit integer
      case 5:   // signed 32-bit integer
        rv = 4;
        break;
    }

    return rv;
  }

  /**
   * Extract package data from the given input stream.
   * 
   * @param dis the input stream.
   * @exception IOException thrown if a read operation fails.
   */
  @Override
  protected void readInitialValue(final DataInputStream dis) throws IOException {

    // Skips the 2-byte length that writeValue puts before the value.
    dis.readShort();
    value = readValue(dis, fieldType);
  }
  
  public static Long readValue(final DataInputStream dis, final int level) throws IOException {
    Long rv = new Long(0L);
    
    switch(level) {
      case 0:   // unsigned byte
        // read() returns -1 at end of stream instead of throwing, so a truncated stream yields -1
        // here.
        rv = new Long((long)dis.read());
        break;
      case 1:   // signed byte
        rv = new Long((long)dis.readByte());
        break;
      case 2:   // unsigned short
        // The mask turns the signed short into its unsigned value, e.g. raw 0xFFFF (-1) becomes
        // 65535.
        rv = new Long(dis.readShort() & 0xFFFFL);
        break;
      case 3:   // signed short
        rv = new Long((long)dis.readShort());
        break;
      case 4:   // unsigned 32-bit integer
        // The mask keeps all 32 bits unsigned, e.g. raw -1 becomes 4294967295.
        rv = new Long(dis.readInt() & 0xFFFFFFFFL);
        break;
      case 5:   // signed 32-bit integer
        rv = new Long((long)dis.readInt());
        break;
    }

    return rv;
  }

  /**
   * Write package data to the given output stream.
   * 
   * @param out the output stream.
   * @exception IOException thrown if a write operation fails.
   */
  @Override
  protected void writeInitialValue(DataOutputStream out) throws IOException {
    writeValue(out, fieldType, new Long(value));
  }

  public static void writeValue(final DataOutputStream out, 
                                final int level, final Long value) throws IOException {
    // An unknown level writes nothing, not even the length, so readExtra would fall out of step.
    switch(level) {
      case 0:   // unsigned byte
      case 1:   // signed byte
        out.writeShort(1);
        // write() keeps only the low 8 bits, which covers both signed and unsigned bytes.
        out.write(value.intValue());
        break;
      case 2:   // unsigned short
        out.writeShort(2);
        // Writes the low 16 bits, so 65535 goes out as 0xFFFF.
        out.writeShort((short)(int)(value & 0xFFFFL));
        break;
      case 3:   // signed short
        out.writeShort(2);
        out.writeShort(value.shortValue());
        break;
      case 4:   // unsigned 32-bit integer
        out.writeShort(4);
        out.writeInt((int)(value & 0xFFFFFFFFL));
        break;
      case 5:   // signed 32-bit integer
        out.writeShort(4);
        out.writeInt(value.intValue());
        break;
    }
  }
  
}
