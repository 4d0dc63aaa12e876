package com.dalvivik.pma.util;

import java.io.ByteArrayOutputStream;

import com.dalvivik.pma.status.PrinterSession;

/**
 * Flash file read from or sent to the printer, holding its name, address, timestamp,
 * size and data. Data without a Dalvivik header gets a generated header prepended
 * when converted to bytes.                                                      <p>
 */

public class FlashFileEntry extends FlashFile {
  private String name = "";
  private long address = -1, timestamp = 0, size = 0;
  private byte[] data = null;
  private PrinterSession loader = null;
  private boolean loading = false;

  /**
   * Used only when toBytes has to generate a header.
   */
  private byte typeCode = 'A';    /* type code written into the generated header */

  /** Creates an empty flash file */
  public FlashFileEntry() {
    super();
  }

  /**
   * Constructor. Takes the name, the data and the type code used for the
   * generated header.
   */
  public FlashFileEntry(String name, String zipFileName, byte[] data, byte firstByte) {
    super();
    this.data = data;
    this.name = name;
    typeCode = firstByte;
  }

  /** Returns <i>true</i> if raw data has a Dalvivik flash file header */
  public boolean hasDalvivikHeader() {
    // A header is recognised only when there are at least 256 bytes and they start with the marker
    // string.
    if ((data != null) && (data.length >= 256)) {
      for( int i=0; i < "dalviVik".length(); i++ )
        if (data[i] != "dalviVik".charAt(i)) return false;
        return true;
    }
    else return false;
  }

  /** Returns the header bytes built from the data, name, type code and address */
  public byte[] getHeaderBytes() {
    return getHeader(data, name, typeCode, address, false);
  }

  /** Returns a complete byte[] array with the file data, preceded by a generated
  header unless the data already has a Dalvivik header */
  public byte[] toBytes() {
    try {
      ByteArrayOutputStream os;
      if (hasDalvivikHeader()) {
        // size is only a capacity hint; the stream grows as needed.
        os = new ByteArrayOutputStream( (int)size );
      }
      else {
        os = new ByteArrayOutputStream( (int)(256+size));
        // The generated header comes before the raw data.
        os.write( getHeaderBytes() );
      }
      // Null data throws here, and the exception is turned into a null return.
      os.write(data);
      return os.toByteArray();
    }
    catch( Exception e ) {
      System.out.println(e);
      return null;
    }
  }

  /**
   * Sets the file data array, as read from the printer. Also updates the total
   * size determined from the array length.
   */
  public void setData(byte[] bytes) {
    data = bytes;
    if (data != null) {
      size = data.length;
    }
  }

  public byte[] getData() {
    return data;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {return name;}

  public void setAddress(long address) {this.address = address;}

  /** Sets the address from the first 4 characters, taken as bytes in big-endian order */
  public void setAddressFromString(String hexData) {
    // Each character is cut to its low 8 bits; a string shorter than 4 characters throws.
    address = (hexData.charAt(0) & 0xFF) << 0x18;
    address |= ((hexData.charAt(1) & 0xFF) << 0x10);
    address |= ((hexData.charAt(2) & 0xFF) << 0x08);
    address |= ((hexData.charAt(3) & 0xFF) << 0x00);
  }

  public long getAddress() {return address;}

  public void setTimestamp(long time) {timestamp = time;}

  public long getTimestamp() {return timestamp;}

    /**
     * If data has not been read yet, sets the size to the one obtained
     * from file header; otherwise it is ignored and data.length is the
     * preferred value.
     */
    public void setSize(long sizeInBytes) {
    // Once data is set, its length wins over any size given later.
    if (data == null) {
      size = sizeInBytes;
    }
  }

  public long getSize() {
    return size;
  }

  /** Sets who's responsible for loading this file's bytes from the printer */
  public void setLoader( PrinterSession session ) {
    loader = session;
  }

  public PrinterSession getLoader() {
    return loader;
  }

  /**
   * Marks whether this FlashFileEntry is being loaded and has no valid contents yet.
   */
  public void setLoading(boolean state) {
    loading = state;
  }

  public String toString() {
    String result = name + ", ";
    result += size + " bytes, ";
    result += loading ? "loading..." : ("data " + (data == null ? "not " : "") +"loaded.");
    return result;
  }
}
