package com.dalvivik.pma.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * FontFile is a utility class to read and write font file headers.
 */
public class FontFile {

  static MessageBundle fileHandler = new MessageBundle('e',
      "com.dalvivik.pma.resources.FileHandler");

  /**
   * No error.
   */
  public static final int noError = 0x00;
  public static final int flagFileNotValid = 0x01;
  public static final int flagWrongProperty = 0x02;
  public static final int flagLengthError = 0x04;
  public static final int flagChecksumError = 0x08;
  public static final int flagIoError = 0x10;
  private int errorFlags = noError;
  private static final int errorCount = 5;

  public static final int checkReadError = 0x00;
  public static final int checkUnsupported = 0x01;
  public static final int checkOk = 0x02;
  public static final int checkEmpty = 0x03;

  /**
   * messages for the different flags.
   */
  private static String[] errorMessages = {
      fileHandler.getMessage("fileNotValid"),
      fileHandler.getMessage("wrongPropertyCode"),
      fileHandler.getMessage("fileLenghtError"), //$NON-NLS-1$
      fileHandler.getMessage("checksumError"), //$NON-NLS-1$
      fileHandler.getMessage("ioError"),
      fileHandler.getMessage("noError")};

  public final static String MAGIC = "dalviVik"; //$NON-NLS-1$
  public final static String NO_DOWNLOAD_MAGIC = "NoDownLoad";
  public static final int offsetZero = 0x00;
  public static final int offsetType = 0x0a;
  public static final int offsetFlag = 0x0b;
  public static final int offsetSize = 0x0c;
  public static final int offsetChecksum = 0x18;
  public static final int offsetName = 0x38;
  public static final int offsetData = 0x44;
  protected static final int headerSize = 0x100;

  private byte[] header = new byte[headerSize];
  private RandomAccessFile file;
  private static final int offsetEntryLength = 0x108;
  private static final int offsetEntryChecksum = 0x10c;
  private static final int offsetEntryEnd = 0x110;

  /**
   * Opens the file, writes a header, copies the font file to the destination
   * and finishes the file.
   * @param from File
   * @param to File
   * @throws IOException
   */
  public FontFile(File from, File to) throws IOException {
    writeFont(to, from.getName(), (byte) 'A', "Font");
    appendFile(from);
    if ( (errorFlags & flagIoError) != 0) {
      file.close();
      throw new IOException(getErrorMessage());
    }
    finish();
  }

  public FontFile() {
  }

  /**
   * Creates a file with header (the data stuff is not written).
   * @param to File to write the font file to.
   * @param name String
   * @param fontType byte
   * @param data byte[]
   * @throws IOException if the file cannot be created or written
   */
  public void writeFont(File to, String name, byte fontType, byte data[]) throws
      IOException {
    header = new byte[headerSize];
    fillHeader(name, fontType, data);
    file = new RandomAccessFile(to, "rw");
    file.setLength(0);
    file.write(header);
  }

  public void writeFont(File to, String name, byte fontType,
                        String data) throws IOException {
    writeFont(to, name, fontType, data.getBytes());
  }

  /**
   * Closes the file and adds the checksum and size.
   * @param complete false marks the file with NO_DOWNLOAD_MAGIC
   * @throws IOException if reading or writing the file raised an exception.
   */
  public void finish(boolean complete) throws IOException {
    // an incomplete file gets NO_DOWNLOAD_MAGIC in place of MAGIC
    if (!complete) {
      file.seek(offsetZero);
      file.writeBytes(NO_DOWNLOAD_MAGIC);
    }
    // The size is the whole file, header included, so it must be written before summing; the
    // checksum field is still zero here, so it adds nothing to the sum.
    int size = (int) file.length();

    file.seek(offsetSize);
    file.writeInt(size);

    byte[] contents = new byte[512];
    int checksum = 0;
    file.seek(offsetZero);
    long remaining = size;
    // Reads in 512-byte blocks and shrinks the buffer for the last partial block, e.g. a 1300-byte
    // file is summed as 512, 512 and 276 bytes.
    while (remaining > 0) {
      remaining = size - file.getFilePointer();

      if (remaining > 0) {
        if (remaining < 512) {
          contents = new byte[ (int) remaining];
        }
        file.read(contents);
        checksum += checksum(contents);
      }
    }
    // Stored negated so that the byte sum of the finished file plus this field's own bytes is
    // meant to come out as zero modulo the field width.
    checksum = -checksum;
    file.seek(offsetChecksum);
    file.writeInt(checksum);
    file.close();
  }

  public void finish() throws IOException {
    finish(true);
  }

  public String getErrorMessage() {
    String rc = "";
    if (errorFlags != noError) {
      // Only the lowest set flag is reported; with flags 0x06 only the wrong-property message is
      // returned.
      for (int i = 0; i < errorCount; i++) {
        if ( (errorFlags & 1 << i) != 0) {
          rc += errorMessages[i];
          break;
        }
      }
    }
    else {
      // Index 5 is the no-error message, one past the five flag messages.
      rc = errorMessages[5];
    }
    return rc;
  }

  /**
   * Reads a font file and returns its data. The file should be checked before.
   * @param from File
   * @param name String
   * @return byte[]
   */
  public byte[] readFont(File from, String name) {
    byte[] data = null;
    if (from.length() > 0) {
      errorFlags = noError;
      try {
        from = PrinterArchive.unwrapZip(from);
        RandomAccessFile raf = new RandomAccessFile(from, "r");
        validateHeader(raf, name);
        if (errorFlags == noError) {
          // Assumes the header is exactly headerSize bytes; a file shorter than that gives a
          // negative array size, which is not an IOException.
          data = new byte[ (int) raf.length() - headerSize];
          raf.seek(headerSize);
          raf.readFully(data);
          raf.seek(offsetChecksum);
          int storedSum = raf.readInt();
          int checkSum = -(checksum(header) - checksum(toBytes(storedSum)) + checksum(data));
          if (checkSum != storedSum) {
            errorFlags |= flagChecksumError;
          }
        }
        else {
          //failover to read raw font file
          data = new byte[ (int) raf.length()];
          raf.seek(offsetZero);
          raf.readFully(data);
        }
        raf.close();
      }
      catch (IOException ex) {
        errorFlags |= flagIoError;
      }
    }
    else {
      // An empty or missing file never reaches the header check.
      errorFlags |= flagFileNotValid;
    }
    return data;
  }

  private void validateHeader(RandomAccessFile fh, String name) throws
      IOException {
    fh.seek(offsetZero);
    fh.read(header, 0, header.length);
    String magic = new String(header, 0, MAGIC.length());
    if ( (MAGIC.compareTo(magic) != 0) && (NO_DOWNLOAD_MAGIC.compareTo(magic) != 0)) {
      errorFlags |= flagFileNotValid;
    }
    // Compares the name against the data bytes at offsetData, not the name field; a name longer
    // than the header would throw.
    if (name.compareTo(new String(header, offsetData, name.length())) != 0) {
      errorFlags |= flagWrongProperty;
    }
    fh.seek(offsetSize);
    // The stored size must equal the whole file length, so a file holding several entries fails
    // here.
    if (fh.readInt() != fh.length()) {
      errorFlags |= flagLengthError;
    }
  }

  /**
   * Appends the contents of a file to the font file.
   * @param from File
   */
  public void appendFile(File from) {
    BufferedInputStream input = null;
    try {
      input = new BufferedInputStream(new FileInputStream(from));
      // Copies byte by byte into the random access file; read errors stop the copy and set
      // flagIoError.
      for (int byt = input.read(); byt >= 0; byt = input.read()) {
        file.write(byt);
      }
    }
    catch (IOException ex) {
      errorFlags |= flagIoError;
      return;
    }
    finally {
      if (input != null) {
        try {
          input.close();
        }
        catch (IOException ex1) {
        }
        input = null;
      }
    }
  }

  /**
   * writes an array of bytes to the file.
   * @param bytes byte[]
   * @throws IOException thrown by file.write
   */
  public void writeBytes(byte[] bytes) throws IOException {
    file.write(bytes);
  }

  /**
   * writes an array of integers to the file.
   * @param ints int[]
   * @throws IOException thrown by file.writeInt
   */
  public void writeInts(int[] ints) throws IOException {
    for (int i = 0; i < ints.length; i++) {
      writeInt(ints[i]);
    }
  }

  /**
   * writes one integer to the file.
   * @param i int
   * @throws IOException thrown by file.writeInt
   */
  public void writeInt(int i) throws IOException {
    file.writeInt(i);
  }

  /**
   * Returns error code from font file handling functions.
   * @return int
   */
  public int getErrorFlags() {
    return errorFlags;
  }

  private void fillHeader(String name, byte fontType, byte[] data) {
    System.arraycopy(MAGIC.getBytes(), 0, header, 0, FontFile.MAGIC.length());
    header[offsetFlag] = 'F'; // allows a normal font
    header[offsetType] = fontType;
    name = name.trim();
    // The name field holds at most 12 bytes; longer names are cut off and shorter ones stay zero
    // padded.
    int bytes = Math.min(name.length(), 12);
    System.arraycopy(name.getBytes(), 0, header, offsetName, bytes);
    //store at most four data bytes
    bytes = (data.length > 4) ? 4 : data.length;
    System.arraycopy(data, 0, header, offsetData, bytes);
  }

  private static int checksum(byte[] bytes) {
    int sum = 0;
    for (int index = 0; index < bytes.length; index++) {
      sum += 0xff & bytes[index];
    }
    return sum;
  }

  /**
   * Turns a long into a byte array.
   * @param count long
   * @return byte[]
   */
  public static byte[] toBytes(long count) {
    byte[] b = new byte[4];
    // Big-endian, low 32 bits only; higher bits of the long are dropped.
    b[0] = (byte) (count >> 24 & 0xff);
    b[1] = (byte) (count >> 16 & 0xff);
    b[2] = (byte) (count >> 8 & 0xff);
    b[3] = (byte) (count >> 0 & 0xff);
    return b;
  }

  /**
   * Builds the font header for the given font bytes.
   * @param bytes byte[]
   * @param name String
   * @param fontType byte
   * @param data long
   * @return byte[] the header
   */
  public byte[] buildFont(byte[] bytes,
                          String name, byte fontType, long data) {
    byte[] dataBytes = toBytes(data);

    return buildFont(bytes, name, fontType, dataBytes);
  }

  public byte[] buildFont(byte[] bytes, String name, byte fontType,
                          byte data[]) {
    header = new byte[headerSize];

    byte[] tempByte;
    fillHeader(name, fontType, data);
    // The size field covers header plus font bytes, matching what finish writes.
    putInt(header.length + bytes.length, header, 0x0c);
    // Summed while the checksum field is still zero, so the stored value balances the total.
    int sum = -(checksum(header) + checksum(bytes));
    tempByte = toBytes(sum);
    System.arraycopy(tempByte, 0, header, 0x18, 4);
    return header;
  }

  public static int checkFontFile(String path) {
    // Returns checkReadError if the entries cannot be read, checkEmpty for none, checkUnsupported
    // if any flag is 'A', 'a' or 'R', else checkOk.
    int rc = 0;
    Vector vec = readFontVector(path);
    if (vec != null) {
      int size = vec.size();
      if (size == 0) {
        rc = 3;
      }
      else {
        rc = 2;
        for (int i = 0; rc == 2 && i < size; i++) {
          byte[] entry = (byte[]) vec.elementAt(i);
          if (entry[offsetFlag] == 'A' || entry[offsetFlag] == 'a' ||
              entry[offsetFlag] == 'R') {
            //not supported
            rc = 1;
          }
        }
      }
    }
    return rc;
  }

  public static Vector readFontVector(String path) {
    File ff = new File(path);
    ff = PrinterArchive.unwrapZip(ff);
    Vector vec = readFontEntries(ff);
    return vec;
  }

  /**
   * Checks if a file is a font file or not.
   *
   * @param ff File
   * @return boolean
   */
  public static boolean isValidFontFile(File ff) {
    File unZipFile = PrinterArchive.unwrapZip(ff);
    boolean isValidFontFile = true;
    try {
      RandomAccessFile raf = new RandomAccessFile(unZipFile, "r");
      // Files shorter than one header are rejected before reading; only MAGIC is accepted here,
      // not NO_DOWNLOAD_MAGIC.
      if ( (int) raf.length() < FontFile.headerSize) {
        isValidFontFile = false;
      }
      else {
        //read header
        byte[] header = new byte[FontFile.headerSize];
        raf.read(header, 0, header.length);
        String magic = new String(header, 0, FontFile.MAGIC.length());
        if (FontFile.MAGIC.compareTo(magic) != 0) {
          isValidFontFile = false;
        }
      }
      raf.close();
    }
    catch (Exception exc) {
      isValidFontFile = false;
    }
    return isValidFontFile;
  }

  /**
   * Returns a vector containing the dalviVik entries of a file.
   * @param ff File
   * @return Vector
   */
  public static Vector readFontEntries(File ff) {
    int offset = 0;
    Vector vec = new Vector();
    byte[] entry = null;
    File unZipFile = PrinterArchive.unwrapZip(ff);
    try {
      RandomAccessFile raf = new RandomAccessFile(unZipFile, "r");
      int length = (int) raf.length();
      // Walks the chained entries by their stored sizes; stops at the first header without MAGIC.
      // A stored size of zero or less also ends the walk.
      while (offset < length) {
        raf.seek(offset);
        entry = new byte[FontFile.headerSize];
        raf.read(entry, 0, entry.length);
        String magic = new String(entry, 0, FontFile.MAGIC.length());
        if (FontFile.MAGIC.compareTo(magic) != 0) {
          break;
        }
        int entryLength = getEntryLength(entry);
        if (entryLength <= 0) {
          break;
        }
        offset += entryLength;
        vec.add(entry);
      }
      raf.close();
    }
    catch (Exception exc) {
      vec = null;
    }
    return vec;
  }

  /**
   * Returns the length of a font file entry as stored in its header.
   * @param entry byte[]
   * @return int
   */
  public static int getEntryLength(byte[] entry) {
    return FontFile.readInt(entry, FontFile.offsetSize);
  }

  /**
   * Loads the first normal font entry of the font file and returns it as a
   * byte array.
   * @param fontPath Path to the font file.
   * @param id Font id (not used).
   * @return Array containing the font file data or null if there is a problem.
   */
  public static byte[] loadFontData(String fontPath, String id) {
    int offset = 0;
    byte[] data = null;
    byte[] entry = null;
    boolean idFound = false;
    // The label lets a bad magic leave the whole try block at once and return null.
    breakLabel:
    try {
      File unZipFile = PrinterArchive.unwrapZip(new File(fontPath));
      RandomAccessFile raf = new RandomAccessFile(unZipFile, "r");
      int length = (int) raf.length();
      while (offset < length && !idFound) {
        raf.seek(offset);
        entry = new byte[FontFile.headerSize];
        raf.read(entry, 0, entry.length);
        String magic = new String(entry, 0, FontFile.MAGIC.length());
        if (FontFile.MAGIC.compareTo(magic) != 0) {
          raf.close();
          data = null;
          break breakLabel;
        }
        // Returns the first entry flagged 'F', header included; the id argument is never compared.
        if (entry[FontFile.offsetFlag] == 'F') {
          int entrySize = getEntryLength(entry);
          data = new byte[entrySize];
          raf.seek(offset);
          raf.read(data, 0, entrySize);
          idFound = true;
          raf.close();
        }
        else {
          int entrySize = getEntryLength(entry);
          if (entrySize <= 0) {
            break;
          }
          offset += entrySize;
        }
      }
      if (!idFound) {
        raf.close();
      }
    }
    catch (Exception exc) {
      data = null;
    }
    return data;
  }

  public static String getFontName(byte[] entry) {
    String fontName = null;
    // Only 'F' entries have names; others give null and are skipped by getFontNames.
    if (entry[FontFile.offsetFlag] == 'F') {
      int maxLen = offsetName + 12;
      int index = offsetName;
      fontName = "";
      //loop until null or 12
      while ( (entry[index] != 0) && (index < maxLen)) {
        fontName += (char) (entry[index++] & 0xff);
      }
    }
    return fontName;
  }

  public static Vector getFontNames(File fontFile) {
    Vector v = new Vector();
    Vector vec = readFontEntries(PrinterArchive.unwrapZip(fontFile));
    if (vec != null) {
      int size = vec.size();
      for (int i = 0; i < size; i++) {
        byte[] entry = (byte[]) vec.elementAt(i);
        String fontName = getFontName(entry);
        if (fontName != null) {
          v.addElement(fontName);
        }
      }
    }
    return v;
  }

  public static void putInt(int data, byte[] buffer, int offset) {
    buffer[offset + 0] = (byte) ( (data >>> 24) & 0xFF);
    buffer[offset + 1] = (byte) ( (data >>> 16) & 0xFF);
    buffer[offset + 2] = (byte) ( (data >>> 8) & 0xFF);
    buffer[offset + 3] = (byte) ( (data >>> 0) & 0xFF);
  }

  public static int readInt(byte[] buffer, int offset) {
    int res =
        0x00 | ( (buffer[offset] & 0xFF) << 24) |
        ( (buffer[offset + 1] & 0xFF) << 16) |
        ( (buffer[offset + 2] & 0xFF) << 8) |
        ( (buffer[offset + 3] & 0xFF) << 0);
    return res;
  }

  public static void updateChecksum(byte[] font) {
    // Zeroes the checksum field before summing so the old value is not counted, then stores the
    // negated sum at offset 0x18.
    putInt(0, font, 24);
    int crc = checksum(font);
    putInt( -crc, font, 24);

  }

}
