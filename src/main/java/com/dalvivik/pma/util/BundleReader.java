/*
 * Reads and writes bundle files made of entries, each led by a 256-byte header holding magic,
 * code, type, big-endian length, a checksum, a name and a property field. Writing is stateful:
 * writeFile opens the target and writes a blank-checksum header, the write* methods append payload
 * to the same open file, and finishWrite must come last to patch the length and checksum and close
 * it. readFile validates one bundle into the shared header buffer and reports problems through the
 * errorFlags bit set. The static helpers walk a file entry by entry, jumping by each header's
 * length field, to list entries, names or a download status.
 */
package com.dalvivik.pma.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * Reads and writes bundle files. Each entry starts with a header holding
 * a magic string, a type, the length, a checksum, a name and a property code.
 */
 
public class BundleReader {

  static MessageBundle RESOURCES = new MessageBundle('e', "com.dalvivik.pma.resources.FileHandler");

  // Error constants
  public static final int ERR_NONE = 0;
  /**
   * Each error is its own bit so several can be set at once; errorFlags ORs them, e.g. a bad
   * property plus bad checksum gives 2 | 8 = 10.
   */
  public static final int ERR_FILE_INVALID = 1;
  public static final int ERR_WRONG_PROPERTY = 1 << 1;
  public static final int ERR_LENGTH = 1 << 2;
  public static final int ERR_CHECKSUM = 1 << 3;
  public static final int ERR_IO = 1 << 4;
  /**
   * Reset to ERR_NONE only when readFile sees a non-empty file; every check ORs into it.
   */
  private int errorFlags = ERR_NONE;
  /**
   * Equals the number of error bits, and is also the index of the no-error message in
   * ERROR_MESSAGES.
   */
  private static final int ERROR_BIT_COUNT = 5;

  // Constants indicating the degree to which all known files are downloadable
  public static final int STATUS_UNKNOWN = 0;
  public static final int STATUS_DOWNLOADABLE = 1;
  public static final int STATUS_NOT_DOWNLOADABLE = 2;
  public static final int STATUS_EMPTY = 3;

  // Maps error codes onto messages
  private static String[] ERROR_MESSAGES = {
    RESOURCES.getMessage("fileNotValid"),
    RESOURCES.getMessage("wrongPropertyCode"),
    RESOURCES.getMessage("fileLenghtError"),
    RESOURCES.getMessage("checksumError"),
    RESOURCES.getMessage("ioError"),
    RESOURCES.getMessage("noError")
  };
  
  // Magic string used to identify all files in this bundle.
  public static final String MAGIC = "aCmEdEvIcE";
  /**
   * Same ten-byte length as MAGIC, so finishWrite(false) can overwrite the magic in place and
   * validateHeader still accepts the file.
   */
  public static final String NO_DOWNLOAD_MARKER = "NoDownLoad";

  // Offsets of the various fields in the header of the file
  public static final int OFFSET_MAGIC = 0;
  /**
   * Header layout: magic bytes 0-9, code 10, type 11, length 12-15, checksum 24-27, name 56-67,
   * property from 68.
   */
  public static final int OFFSET_CODE = 10;
  public static final int OFFSET_TYPE = 11;
  public static final int OFFSET_LENGTH = 12;
  public static final int OFFSET_CHECKSUM = 24;
  public static final int OFFSET_NAME = 56;
  public static final int OFFSET_PROPERTY = 68;
  protected static final int HEADER_SIZE = 256;

  /**
   * Shared by fillHeader, validateHeader and readFile; a read leaves the last validated header
   * here.
   */
  private byte[] header = new byte[HEADER_SIZE];
  private RandomAccessFile file;

  private static final int OFFSET_SPARE_A = 264;
  private static final int OFFSET_SPARE_B = 268;
  private static final int OFFSET_SPARE_C = 272;

  /**
   * Leaves the file open with only the header written; the length and checksum fields stay zero
   * until finishWrite fills them.
   */
  public void writeFile(File dest, String name, byte code, byte[] data)
  throws IOException {
    header = new byte[HEADER_SIZE];
    fillHeader(name, code, data);
    // RandomAccessFile in "rw" mode does not truncate, so an older, longer file would otherwise
    // leave stale bytes past the new end.
    if(dest.exists()) {
      dest.delete();
    }
    file = new RandomAccessFile(dest,"rw");
    file.write(header);
  }

  /**
   * Converts with the platform default charset; the bytes only feed the header's property field.
   */
  public void writeFile(File dest, String name, byte code, String content)
  throws IOException {
    writeFile(dest, name, code, content.getBytes());
  }

  /**
   * The length must be written before the checksum pass so that the checksum covers it; the
   * checksum field itself is still zero while being summed.
   */
  public void finishWrite(boolean newFormat) throws IOException {
    if(!newFormat) {
      // Replaces the ten magic bytes with the marker; isValidFile and readEntries accept only
      // MAGIC, so such a file is skipped by them.
      file.seek(0);
      file.writeBytes(NO_DOWNLOAD_MARKER);
    }
    int length = (int)file.length();
    // fill in length of the file
    file.seek(OFFSET_LENGTH);
    file.writeInt(length);

    // calculate the checksum
    long lengthToProcess;
    // Reads in 512-byte blocks, shrinking the buffer for the tail: a 1300-byte file is read as
    // 512, 512 and 276.
    byte[] chunk = new byte[512];
    int checksum = 0;

    file.seek(0);
    lengthToProcess = length;
    while(lengthToProcess > 0) {
      lengthToProcess = length - file.getFilePointer();
      if(lengthToProcess > 0) {
        if(lengthToProcess < chunk.length) {
          chunk = new byte[(int)lengthToProcess];
        }
        file.read(chunk);
        checksum += checksum(chunk);
      }
    }
    // Stores the negated byte sum, e.g. a sum of 1000 is written as -1000, which readFile
    // recomputes the same way.
    checksum = -checksum;
    
    // fill in checksum of the file
    file.seek(OFFSET_CHECKSUM);
    file.writeInt(checksum);
    file.close();
  }

  public void finishWrite()
  throws IOException {
    finishWrite(true);
  }


  // Cycles through the possible errors and prepares a corresponding message.
  public String getErrorMessage() {
    // Only the lowest set bit is reported: flags 10 yield the wrong-property message, not the
    // checksum one.
    String result = "";
   if(errorFlags != ERR_NONE) {
     for(int i=0; i<ERROR_BIT_COUNT; i++) {
        if((errorFlags & (1<<i)) != ERR_NONE) {
          result += ERROR_MESSAGES[i];
          break;
        }
      }
    } else {
      result = ERROR_MESSAGES[ERROR_BIT_COUNT];
    }
    return result;
  }

  // Reads the bundle in the specified file and returns the data after the header.
  // If the header does not validate, the whole file is returned as it is.
  public byte[] readFile(File source, String code) {
    RandomAccessFile file;
    byte[] result = null;
    // An empty file returns null with ERR_FILE_INVALID ORed onto whatever flags a previous call
    // left.
    if(source.length() > 0) {
      errorFlags = ERR_NONE;
      try {
        file = new RandomAccessFile(source,"r");
        validateHeader(file, code);
        if(errorFlags == ERR_NONE) {
          // The payload is everything after the 256-byte header.
          result = new byte[(int)file.length()-HEADER_SIZE];
          file.seek(HEADER_SIZE);
          file.readFully(result);
          file.seek(OFFSET_CHECKSUM);
          int actual = file.readInt();
          // Zeroes the checksum in the header copy so the sum matches what finishWrite and
          // buildFile computed; a mismatch only sets ERR_CHECKSUM, and the payload is still
          // returned.
          writeIntBE(0, header, OFFSET_CHECKSUM);
          int checksum = -(checksum(header) + checksum(result));
          if(checksum != actual) {
            errorFlags |= ERR_CHECKSUM;
          }
        }else{
          // On a header error the caller gets the whole file, header included, and must check
          // getErrorFlags to tell the cases apart.
          result = new byte[(int)file.length()];
          file.seek(0);
          file.readFully(result);
        }
        file.close();
      }catch(IOException e) {
        errorFlags |= ERR_IO;
      }
    } else {
      errorFlags |= ERR_FILE_INVALID;
    }
    return result;
  }

  /**
   * Fills the shared header buffer, then checks magic (or marker), property text and that the
   * stored length equals the file's actual length.
   */
  private void validateHeader(RandomAccessFile file, String code) throws IOException{
    file.seek(OFFSET_MAGIC);
    file.read(header,0,header.length);
    String tmp = new String(header,OFFSET_MAGIC,MAGIC.length());
    if((MAGIC.compareTo(tmp) != 0) && NO_DOWNLOAD_MARKER.compareTo(tmp) != 0) {
      errorFlags |= ERR_FILE_INVALID;
    }
    // Compares only code.length() bytes from offset 68, so a shorter code matches any header that
    // starts with it.
    tmp = new String(header,OFFSET_PROPERTY,code.length());
    if(code.compareTo(tmp) != 0) {
      errorFlags |= ERR_WRONG_PROPERTY;
    }
    file.seek(OFFSET_LENGTH);
    if(file.readInt() != file.length()) {
      errorFlags |= ERR_LENGTH;
    }
  }


  public void writeRaw(byte[] data) throws IOException{
    file.write(data);
  }

  public void writeInts(int[] data) throws IOException{
    for(int i=0; i<data.length; i++) {
      writeInt(data[i]);
    }
  }

  public void writeInt(int data) throws IOException{
    file.writeInt(data);
  }

  public int getErrorFlags() {
    return errorFlags;
  }
  
  private void fillHeader(String name, byte code, byte[] initialData) {
    System.arraycopy(MAGIC.getBytes(),0,header,OFFSET_MAGIC,MAGIC.length());
    // OFFSET_CODE+1 is OFFSET_TYPE, so every header built here carries the fixed byte 0x46 as its
    // type.
    header[OFFSET_CODE+1] = 0x46;
    header[OFFSET_CODE] = code;
    String newname = name.trim();
    // The name is trimmed and cut to the 12 bytes between OFFSET_NAME and OFFSET_PROPERTY.
    int amount = Math.min(newname.length(),12);
    System.arraycopy(newname.getBytes(),0,header,OFFSET_NAME,amount);
    // At most the first four bytes of initialData become the property field.
    amount = (initialData.length>4) ? 4 : initialData.length;
    System.arraycopy(initialData,0,header,OFFSET_PROPERTY,amount);
  }


  /**
   * Sums bytes as unsigned 0-255 values, so byte -1 adds 255.
   */
  private static int checksum(byte[] data) {
    int checksum = 0;
    for(int i=0; i<data.length; i++) {
      checksum += (data[i] & 0x0FF);
    }
    return checksum;
  }

  /**
   * Keeps only the low 32 bits, big-endian: 0x100000005 gives 00 00 00 05.
   */
  public static byte[] longToBytes(long source) {
    byte[] dest = new byte[4];
    dest[0] = (byte)((source >> 24) & 0x0FF);
    dest[1] = (byte)((source >> 16) & 0x0FF);
    dest[2] = (byte)((source >> 8) & 0x0FF);
    dest[3] = (byte)((source >> 0) & 0x0FF);
    return dest;
  }

  public byte[] buildFile(byte[] data, String code, byte type, long rtnValue) {
    return buildFile(data, code, type, longToBytes(rtnValue));
  }

  /**
   * Returns the 256-byte header only; the length and checksum already account for the data bytes
   * that are meant to follow it.
   */
  public byte[] buildFile(byte[] data, String code, byte type, byte[] rtnValues) {
    header = new byte[HEADER_SIZE];

    // The code string fills the name field and type goes into the code byte at offset 10.
    fillHeader(code, type, rtnValues);
    // Example: 744 data bytes give a stored length of 1000.
    writeIntBE(header.length + data.length, header, OFFSET_LENGTH);

    int checksum = checksum(header) + checksum(data);
    writeIntBE(-checksum, header, OFFSET_CHECKSUM);

    return header;
  }


  /**
   *
   * Read all the entries from a given file, examine the contents of those entries,
   * and return a value that can be used to determine the general category that
   * can be used to qualify the kinds of downloads acceptable for the entries
   *
   * return the category of downloads that can be used for the given file
   */
  public static int getFileStatus(String filename) {
    // Null from getEntries (read failure) stays STATUS_UNKNOWN; no entries gives STATUS_EMPTY.
    int status = STATUS_UNKNOWN;

    Vector result = getEntries(filename);
    if(result != null) {
      int count = result.size();
      if(count == 0) {
        status = STATUS_EMPTY;
      }else {
        byte[] entry;
        status = STATUS_NOT_DOWNLOADABLE;
        // Stops at the first entry whose type byte is 'a', 'A' or 'R', which makes the file
        // downloadable.
        for(int i=0; (status == STATUS_NOT_DOWNLOADABLE) && (i<count); i++) {
          entry = (byte[])result.elementAt(i);
          if(entry[OFFSET_TYPE] == 'a' || entry[OFFSET_TYPE] == 'A' || entry[OFFSET_TYPE] == 'R') {
            status = STATUS_DOWNLOADABLE;
          }
        }
      }
    }
    return status;
  }


  /**
   * Read in all the entries from the named file
   */
  public static Vector getEntries(String filename) {
    return readEntries(new File(filename));
  }


  /**
   * Check if a given file contains a valid bundle
   */
  public static boolean isValidFile(File file) {
    boolean valid = true;
    try{
      RandomAccessFile source = new RandomAccessFile(file,"r");
      // Files shorter than one header are rejected before any read.
      if((int)source.length() < HEADER_SIZE) {
        valid = false;
      }else {
        byte bytes[] = new byte[HEADER_SIZE];
        source.read(bytes,0,bytes.length);
        String magic = new String(bytes,OFFSET_MAGIC,MAGIC.length());
        if(MAGIC.compareTo(magic) != 0) {
          valid = false;
        }
      }
      source.close();
    }catch(Exception e) {
      valid = false;
    }
    return valid;
  }

  /**
   * Read in all the entries from the given file
   */
  public static Vector readEntries(File file) {
    // Follows the chain of entries: with sizes 1000 and 2000 in a 3000-byte file, headers are read
    // at offsets 0 and 1000.
    int offset = 0;
    Vector result = new Vector();
    Object entry = null;
    try{
      RandomAccessFile source = new RandomAccessFile(file,"r");
      int size = (int)source.length();
      while(offset < size) {
        source.seek(offset);
        entry = new byte[HEADER_SIZE];
        // Only the header is kept for each entry; near the end of the file the unread part of the
        // buffer stays zero.
        source.read((byte[])entry,0,((byte[])entry).length);
        String tmp = new String((byte[])entry,OFFSET_MAGIC,MAGIC.length());
        if(MAGIC.compareTo(tmp) != 0) {
          break;
        }
        result.add(entry);
        int entrySize = getEntrySize((byte[])entry);
        // A zero or negative length would leave the offset unchanged and loop forever, so the walk
        // stops there.
        if(entrySize <= 0) {
          break;
        }
        offset += entrySize;
      }
      source.close();
    }catch(Exception e) {
      result = null;
    }
    return result;
  }


  /**
   * Calculate the size of all the data contained in an entry
   */
  public static int getEntrySize(byte[] entry) {
    // Decodes the big-endian length field, the same result as readIntBE at OFFSET_LENGTH.
    int result;
    int byte0 = entry[OFFSET_LENGTH+0] & 0x0ff;
    int byte1 = entry[OFFSET_LENGTH+1] & 0x0ff;
    int byte2 = entry[OFFSET_LENGTH+2] & 0x0ff;
    int byte3 = entry[OFFSET_LENGTH+3] & 0x0ff;
    result = (byte0 << 24)
      + (byte1 << 16)
      + (byte2  << 8)
      + (byte3 << 0);
    return result;
  }

  /**
   * Search for a given entry in a file
   */
  public static byte[] findEntryData(String filename, String code) {
    // Returns the first 'F'-typed entry with its header included, sized by its length field; a bad
    // magic or no match gives null.
    int offset = 0;
    byte[] result = null;
    Object entry = null;
    int found = 0;
    try{
      RandomAccessFile source = new RandomAccessFile(filename,"r");
      int size = (int)source.length();
      while((offset < size) && (found == 0)) {
        source.seek(offset);
        entry = new byte[HEADER_SIZE];
        source.read((byte[])entry,0,((byte[])entry).length);
        String tmp = new String((byte[])entry,OFFSET_MAGIC,MAGIC.length());
        if(MAGIC.compareTo(tmp) != 0) {
          source.close();
          return null;
        }
        if(((byte[])entry)[OFFSET_TYPE]=='F') {
          int length = getEntrySize((byte[])entry);
          result = new byte[length];
          source.seek(offset);
          source.read(result,0,length);
          found = 1;
          source.close();
        } else {
          int entrySize = getEntrySize((byte[])entry);
          if(entrySize <= 0) {
            break;
          }
          offset += entrySize;
        }
      }
    }catch(Exception e) {
      result = null;
    }
    return result;
  }

  public static String getEntryName(byte[] entry) {
    int i=OFFSET_NAME;
    String result = null;
    if(entry[OFFSET_TYPE]=='F') {
      result="";
      // Bytes map one to one onto chars, stopping at a zero byte or after the 12-byte name field.
      while((entry[i] != 0) && (i < OFFSET_PROPERTY)) {
        char chValue = (char) ( entry[i++] & 0x0ff);
        result += chValue;
      }
    }
    return result;
  }

  /**
   * Never returns null: a read failure or no 'F' entries both give an empty Vector.
   */
  public static Vector getEntryNames(File file) {
    Vector results = new Vector();
    Vector entries = BundleReader.readEntries(file);
    String name;
    if(entries != null) {
      int count = entries.size();
      for(int i=0; i < count; i++) {
        name = BundleReader.getEntryName((byte[])entries.elementAt(i));
        if(name!=null)
          results.addElement(name);
      }
    }
    return results;
  }

  /**
   * Big-endian, the same byte order RandomAccessFile.writeInt uses: 1024 becomes 00 00 04 00.
   */
  public static void writeIntBE(int x, byte[] out, int pos) {
    out[pos+0] = (byte)((x >>> 24) & 0xff);
    out[pos+1] = (byte)((x >>> 16) & 0xff);
    out[pos+2] = (byte)((x >>> 8) & 0xff);
    out[pos+3] = (byte)((x >>> 0) & 0xff);
  }

  public static int readIntBE(byte[] data, int pos) {
    return ((data[pos] & 0xff) << 24)
      + ((data[pos+1] & 0xff) << 16)
      + ((data[pos+2] & 0xff) << 8)
      + ((data[pos+3] & 0xff) << 0);
  }

  /**
   * Clears the field first so the old checksum is not summed, then stores the negated sum of the
   * whole array.
   */
  public static void finalizeChecksum(byte[] bundle) {
    writeIntBE(0, bundle, OFFSET_CHECKSUM);
    writeIntBE(-checksum(bundle), bundle, OFFSET_CHECKSUM);
  }
}
