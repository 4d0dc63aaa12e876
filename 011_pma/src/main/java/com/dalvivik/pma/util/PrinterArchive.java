/*
 * Parses a printer archive file into a list of ArchiveEntry blocks and offers reads and edits on
 * it. Each constructor first passes the file through unwrapZip, so a file without the signature
 * but holding a ZIP stream is replaced by its extracted contents. parseEntries then walks the
 * blocks once and records each block's type, name, offset and length. Lookups work on that list,
 * while readHeaderInfo, readSection and the other byte readers reopen the file at recorded
 * offsets. readHeaderInfo must run before readSection or readTerminatedBytes, because it fills
 * configOffset, configLength and sections. appendEntries builds a patched copy from the first
 * block kept in rawData.
 */
package com.dalvivik.pma.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads an archive made of blocks that each start with a 256-byte header beginning "dalviVik"; a
 * header's bytes 12-15 give the block's total length, so the next block starts at offset + length.
 */
public class PrinterArchive {

  /**
   * Entry type codes are compared against byte 0x0B of each block header; TYPE_DC_PROGRAM_ALT
   * holds the same value as TYPE_DC_PROGRAM.
   */
  static public final byte TYPE_DC_PROGRAM = 0x41;
  static public final byte TYPE_O = 0x4F;
  static public final byte TYPE_P = 0x50;
  static public final byte TYPE_U = 0x55;
  static public final byte TYPE_V = 0x56;
  static public final byte TYPE_X = 0x58;
  static public final byte TYPE_DC_PROGRAM_ALT = 0x41;
  static public final byte TYPE_DC_PROGRAM_LOWER = 0x61;
  static public final byte TYPE_DC_PROGRAM_R = 0x52;
  static public final byte TYPE_BOOT = 0x42;
  static public final byte TYPE_VERIFIER = 0x43;
  static public final byte TYPE_ETHERNET_LOWER = 0x65;
  static public final byte TYPE_NAMED_DATA = 0x46;
  static public final byte TYPE_EC = 0x47;
  static public final byte TYPE_TEMP = 0x53;

  /**
   * Holds ArchiveEntry objects in file order; it is set to null if parsing throws, which makes
   * isValid false.
   */
  private Vector entries = new Vector();
  public File file = null;
  /**
   * Copy of the first block, kept only when that block is of the verifier or temp type;
   * buildUpdated patches it in place.
   */
  private byte[] rawData = null;
  /**
   * Length of the file as read by parseEntries; buildUpdated overwrites it with the header's total
   * plus the appended sizes.
   */
  private int fileSize = 0;
  /**
   * When true, deleteIfTemp removes the backing file; it is set for archives built from a stream,
   * whose file is a temporary copy.
   */
  private boolean deleteOnClose = false;

  // Offsets to fields in an archive's header:
  private static final int HEADER_TABLE_1_OFFSET = 0x108;
  /**
   * These offsets lie past the 256-byte header, inside the first block's data held in rawData;
   * buildUpdated reads and rewrites 32-bit values there.
   */
  private static final int HEADER_TABLE_2_OFFSET = 0x10C;
  private static final int HEADER_TABLE_3_OFFSET = 0x110;
  /**
   * Byte sequence that findMagicOffset searches for; extractZip reads the stream from its first
   * match as a ZIP stream.
   */
  private static final byte[] MAGIC = {0x50, 0x4B, 0x03, 0x04};

  /**
   * Filled by readHeaderInfo: the start of the config string and its length without the zero
   * terminator; 0 means not found.
   */
  int configOffset = 0;
  int configLength = 0;
  final static int SECTION_COUNT_LIMIT = 7;
  /**
   * After loadSections, sections[i][0] is section i's file offset and sections[i][1] is its
   * length; it is null until then.
   */
  int sections[][] = null;

  //
  // constructor
  // 

  public PrinterArchive(File f) {
    this(f, false);
  }

  public PrinterArchive(File f, boolean deleteOnClose) {
    this.deleteOnClose = deleteOnClose;
    // Unwrapping must come before parseEntries, which reads whatever file this resolves to.
    file = unwrapZip(f);
    parseEntries();
  }

  public PrinterArchive(String filename) {
    this(new File(filename));
  }

  public PrinterArchive(InputStream ins) {
    // The stream is copied to a temporary file that this archive owns and deletes in deleteIfTemp;
    // if the copy fails, the file is null, parsing leaves no entries and isValid returns false.
    this(fromStream(ins), true);
  }

  //
  // Public Methods
  //

  public boolean isValid() {
    // Valid only when a file is set and at least one signed block was parsed.
    return ((file == null || entries == null || entries.size() == 0) ? false : true);
  }

  /**
   * Returns f unchanged when it already starts with the signature or when no usable ZIP data is
   * found. Otherwise the file entries of the ZIP stream that starts at the first MAGIC match are
   * joined into a temporary file. That file is returned only if it starts with the signature, and
   * it is deleted otherwise. Errors are printed and also leave f as the result.
   */
  public static File unwrapZip(File f) {
    File ret = f;

    if (isPrinterArchive(f) == false) {
      try {
        FileInputStream tmpStream = new FileInputStream(f);
        int offset = findMagicOffset(tmpStream);

        if (offset >= 0) {
          // A fresh stream is opened because findMagicOffset has already consumed bytes from the
          // first one.
          FileInputStream fileStream = new FileInputStream(f);
          File tmpFile = extractZip(fileStream, offset);
          fileStream.close();
          if (isPrinterArchive(tmpFile)) {
            ret = tmpFile;
          } else {
            tmpFile.delete();
          }
        }
      } catch (Exception e) {
        System.out.println("Error reading ZIP file: " + e);
      }
    }

    return ret;

  }

  /**
   * Returns null when copying fails, because the exception is dropped.
   */
  public static File fromStream(InputStream ins) {
    TempFile tmp = null;
    try {
      tmp = TempFiles.copyToTempFile(ins, "pm_pgm");
    } catch (Exception e) {
    }
    return tmp;
  }

  /**
   * Every non-directory entry is appended to the same output file, so a ZIP with several files
   * yields their concatenation. On any exception the partial file is deleted and null is returned.
   */
  public static File extractZip(InputStream ins, int offset) {
    TempFile newFile = null;
    BufferedOutputStream newStream = null;
    boolean error = false;

    try {
      // Skip to start of Zip entry
      ins.skip(offset);
      ZipInputStream zipStream = new ZipInputStream(ins);
      ZipEntry entry = null;
      // Open a file to write data to
      newFile = TempFiles.createTempFile("pm_pgm");
      newStream = new BufferedOutputStream(new FileOutputStream(newFile));

      while ((entry = zipStream.getNextEntry()) != null) {
        if (entry.isDirectory()) {
          continue;
        }

        TempFiles.copyStream(zipStream, newStream);
      }
    } catch (Exception e) {
      error = true;
    } finally {
      // Close the output stream
      try {
        if (newStream != null) {
          newStream.close();
        }
      } catch (Exception e) {
      }
      newStream = null;

      // Only a failed extraction removes the file; on success the caller owns it.
      if (error == true && newFile != null) {
        newFile.delete();
        newFile = null;
      }
    }

    return newFile;
  }

  /**
   * Looks only at the first 50000 bytes and returns the index where MAGIC starts, or -1. boundary
   * counts how many MAGIC bytes have matched so far, and a byte that does not match resets it to
   * 0. Example: if the match completes on the byte at index 103, idx is 104 and the result is 104
   * - 4 = 100.
   */
  public static int findMagicOffset(InputStream ins) throws IOException {
    // Read the first bytes of the stream and search them for the MAGIC bytes
    final int searchCount = 50000;
    byte[] data = readUpTo(ins, searchCount);
    int idx = 0;
    int boundary = 0;

    while (idx < data.length && boundary != MAGIC.length) {
      // Loop through first bytes looking for MAGIC bytes
      byte cval = data[idx++];
      // The loop only picks the index i that equals boundary, so each byte is compared with
      // exactly one MAGIC byte.
      for (int i = 0; i < MAGIC.length; i++) {
        if (boundary == i) {
          if (cval == MAGIC[i]) {
            boundary++;
          } else {
            boundary = 0;
          }
          break;
        }
      }
    }
    if (boundary != MAGIC.length) {
      return -1;
    }

    return idx - MAGIC.length;
  }

  /**
   * Reads until howmuch bytes arrive or the stream ends, then trims the array to the count read;
   * an empty stream gives a zero-length array.
   */
  public static byte[] readUpTo(InputStream ins, int howmuch) throws IOException {
    byte data[] = new byte[howmuch];
    int read = 0;
    int justRead = 0;

    while (data.length - read > 0 && (justRead = ins.read(data, read, data.length - read)) != -1) {
      read += justRead;
    }
    if (read != howmuch) {
      byte[] tmp = new byte[read];

      System.arraycopy(data, 0, tmp, 0, read);
      data = tmp;
    }

    return data;
  }

  /**
   * True only when data is exactly MAGIC.length bytes long and matches MAGIC byte for byte.
   */
  public static boolean hasMagic(byte[] data) {
    if (data.length != MAGIC.length) {
      return false;
    }

    for (int i = 0; i < MAGIC.length; i++) {
      if (data[i] != MAGIC[i]) {
        return false;
      }
    }

    return true;
  }

  /**
   * Returns false for null or unreadable files.
   */
  public static boolean isPrinterArchive(File f) {
    FileInputStream fis = null;
    boolean ret = false;

    if (f == null) {

      return ret;
    }

    try {
      fis = new FileInputStream(f);
      ret = hasSignature(fis);
      fis.close();
    } catch (IOException e) {
    }

    return ret;
  }

  public static boolean hasSignature(InputStream ins) {

    try {

      byte[] data = new byte[256];
      // A single read of up to 256 bytes; only the first 8 bytes are compared, decoded with the
      // platform default charset.
      ins.read(data, 0, data.length);

      if ((new String(data, 0, "dalviVik".length()).compareTo("dalviVik")) == 0) {
        return true;
      }
    } catch (IOException e) {

      return false;
    }

    return false;
  }

  /*
   * Does the archive contain a DC program?
   */
  public boolean hasDcProgram() {
    return (hasEntryOfType(TYPE_DC_PROGRAM) || hasEntryOfType(TYPE_DC_PROGRAM_LOWER) || hasEntryOfType(TYPE_DC_PROGRAM_R));
  }

  public boolean hasEcProgram() {
    return (hasEntryOfType(TYPE_EC));
  }

  public boolean hasRawData() {
    return (rawData == null) ? false : true;
  }

  /*
   * Is this file loadable to the printer? Return true if the last entry is a
   * verifier or ethernet program, or if it contains an "EthDLoad" module.
   */
  public boolean isLoadable() {
    // Last entry is C or lower case e
    if (((ArchiveEntry) entries.lastElement()).type == PrinterArchive.TYPE_VERIFIER
      || ((ArchiveEntry) entries.lastElement()).type == PrinterArchive.TYPE_ETHERNET_LOWER) {
      return true;
    }
    // Check for flash module that may be loadable
    for (Enumeration e = entries.elements(); e.hasMoreElements();) {
      ArchiveEntry entry = (ArchiveEntry) e.nextElement();
      // Names read from headers are padded, so they are trimmed before the comparison.
      if (entry.type == PrinterArchive.TYPE_NAMED_DATA && entry.name.trim().equals("EthDLoad")) {
        return true;
      }
    }

    return false;
  }

  public boolean hasEntryOfType(int type) {
    for (Enumeration e = entries.elements(); e.hasMoreElements();) {
      if (((ArchiveEntry) e.nextElement()).type == type) {
        return true;
      }
    }
    return false;
  }

  /*
   * Return the first entry with the given name.
   */
  public ArchiveEntry findEntryByName(String name) {
    for (Enumeration e = entries.elements(); e.hasMoreElements();) {
      ArchiveEntry entry = (ArchiveEntry) e.nextElement();
      // Header names are padded, so they are trimmed before the comparison; the name argument must
      // already be trimmed to match.
      if (entry.name.trim().equals(name)) {
        return entry;
      }
    }
    return null;
  }

  /**
   * Returns where the loadable trailing blocks begin: the offset of the second-to-last entry when
   * its type is TYPE_ETHERNET_LOWER, otherwise the offset of the last entry, and -1 when
   * isLoadable is false. Example: entries at 0, 0x3000 and 0x9000, with the middle one of
   * TYPE_ETHERNET_LOWER, give 0x3000.
   */
  public int getDataStart() {
    long ret = -1;

    if (isLoadable()) {
      int count = entries.size();

      if (count >= 2 && ((ArchiveEntry) entries.elementAt(count - 2)).type == TYPE_ETHERNET_LOWER) {
        ret = ((ArchiveEntry) entries.elementAt(count - 2)).offset;
      } else {
        ret = ((ArchiveEntry) entries.lastElement()).offset;
      }
    }
    return (int) ret;
  }

  /**
   * Returns the bytes from getDataStart to the end of the file, or an empty array when there is no
   * positive data start or reading fails.
   */
  private byte[] readTrailingData() {
    byte[] ret = new byte[0];

    try {
      RandomAccessFile oldFile = new RandomAccessFile(file, "rw");
      long start = getDataStart();
      if (start > 0) {
        ret = new byte[(int) oldFile.length() - (int) start];
        oldFile.seek(start);
        oldFile.read(ret);
      }
    } catch (IOException e) {
      ret = new byte[0];
    }
    return ret;
  }

  public int getFileSize() {
    return fileSize;
  }

  /**
   * Returns {offset, length} of the first entry of any DC program type, or null if there is none.
   */
  public int[] getDcEntryLocation() {
    int[] ret = null;
    ArchiveEntry dcEntry = null;

    // Get DC program object
    for (int i = 0; i < entries.size(); i++) {
      ArchiveEntry tmp = (ArchiveEntry) entries.elementAt(i);
      if (tmp.type == TYPE_DC_PROGRAM || tmp.type == TYPE_DC_PROGRAM_LOWER || tmp.type == TYPE_DC_PROGRAM_R) {
        dcEntry = tmp;
        break;
      }
    }
    if (dcEntry != null) {
      ret = new int[2];
      ret[0] = (int) dcEntry.offset;
      ret[1] = dcEntry.length;
    }
    return ret;
  }

  /**
   * The three steps must run in this order, because the length is measured from configOffset and
   * the section table is found after the string. A zero offset or zero length counts as failure.
   */
  public boolean readHeaderInfo() {

    // Get offset of the config string
    configOffset = findConfigOffset();
    if (configOffset == 0) {

      return false;
    }
    configLength = getStringLength();
    if (configLength == 0) {

      return false;
    }

    if (loadSections() == false) {

      return false;
    }

    return true;
  }

  /**
   * The section list starts one byte past the string's zero terminator, rounded up to an even
   * offset. Example: configOffset 0x200 and configLength 0x30 give 0x230, then 0x231, then 0x232.
   * That same aligned position is where the first listed section's data is placed.
   */
  public boolean loadSections() {
    int startOfList = configOffset + configLength;

    startOfList++;
    if ((startOfList % 2) > 0) {
      ++startOfList;
    }
    int offset = startOfList;

    // After the config string, look for the section count: a value of at most
    // SECTION_COUNT_LIMIT after three or more zero bytes, followed by two zero bytes
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(file);
    } catch (FileNotFoundException e) {
      return false;
    }

    int consecutiveZeros = 0;
    int sectionCount = 0;

    try {

      fis.skip(startOfList);
      while (true) {
        byte[] buf = new byte[1];
        if (fis.read(buf) < buf.length) {
          return false;
        }
        startOfList++;

        if (buf[0] == 0) {
          consecutiveZeros++;
          // The counter reaches zero here only after a count byte has set it to -2 and two zero
          // bytes have followed.
          if (consecutiveZeros == 0) {
            break;
          }
        } else {
          // A count byte needs at least three zeros before it and a value of at most
          // SECTION_COUNT_LIMIT; values 0x80-0xFF are read unsigned and do not pass.
          if (consecutiveZeros >= 3 && (buf[0] & 0xff) <= SECTION_COUNT_LIMIT) {
            // A later qualifying byte replaces this count, because scanning continues until two
            // zeros follow a count.
            sectionCount = buf[0];
            consecutiveZeros = -2;
            continue;
          }
          consecutiveZeros = 0;
        }
      }
    } catch (IOException e) {
      return false;
    }

    try {
      // Read section lengths
      sections = new int[sectionCount][2];
      for (int i = 0; i < sectionCount; i++) {
        byte[] buf = new byte[2];
        if (fis.read(buf) < buf.length) {
          return false;
        }
        fis.skip(2);
        sections[i][1] = (((int) buf[0] & 0xff) << 8) + (((int) buf[1] & 0xff));
      }
    } catch (IOException e) {
      return false;
    }

    // Compute section offsets following the LANG_ORDER sequence
    int[] sectionList = parseIntList(System.getProperty("LANG_ORDER", "0,2,1,4,3,5,6,7"));
    if (sectionList.length < sectionCount) {
      return false;
    }

    for (int i = 0; i < sectionList.length; i++) {
      if (sectionList[i] >= sectionCount) {
        continue;
      }
      // A section the list never names keeps offset 0; a section named twice takes its last
      // position.
      sections[sectionList[i]][0] = offset;
      offset += sections[sectionList[i]][1];
    }

    try {
      fis.close();
    } catch (IOException e) {
    }
    return true;
  }

  /**
   * Needs a successful loadSections. It returns an empty array for an index past the table, or
   * when fewer bytes than the section length can be read.
   */
  public byte[] readSection(int sectionIdx) {
    byte[] ret = new byte[0];

    if (sectionIdx >= sections.length) {
      return ret;
    }

    FileInputStream fis = null;
    try {
      fis = new FileInputStream(file);
    } catch (FileNotFoundException e) {
      return ret;
    }

    try {
      fis.skip(sections[sectionIdx][0]);
    } catch (IOException e) {
      return ret;
    }

    ret = new byte[sections[sectionIdx][1]];
    try {
      if (fis.read(ret) < ret.length) {
        ret = new byte[0];
      }
    } catch (IOException e) {
      ret = new byte[0];
    }

    return ret;

  }

  /**
   * Returns exactly length bytes from offset, or an empty array on any error or short read.
   */
  public byte[] readBytes(long offset, int length) {
    byte[] ret = new byte[0];

    FileInputStream fis = null;
    try {
      fis = new FileInputStream(file);
    } catch (FileNotFoundException e) {
      return ret;
    }

    try {
      fis.skip(offset);
    } catch (IOException e) {
      return ret;
    }

    ret = new byte[length];
    try {
      if (fis.read(ret) < ret.length) {
        ret = new byte[0];
      }
    } catch (IOException e) {
      ret = new byte[0];
    }

    return ret;
  }

  /**
   * Any token that is not an integer makes the whole result an empty array; an empty string also
   * yields an empty array.
   */
  public int[] parseIntList(String sin) {

    StringTokenizer tokens = new StringTokenizer(sin, ",");
    int[] ret = new int[tokens.countTokens()];

    for (int i = 0; i < ret.length; i++) {
      try {
        ret[i] = Integer.parseInt(tokens.nextToken());
      } catch (NumberFormatException e) {
        ret = new int[0];
        break;
      }
    }
    return ret;
  }

  /**
   * Scans from the first DC entry's offset, so the archive must contain one. It looks for a '('
   * that starts either config marker and returns that position, or 0 at end of file or on error.
   * buf is sized to the longer marker, and the shorter marker is compared against its leading
   * bytes.
   */
  public int findConfigOffset() {
    byte[] buf = new byte["( config_rom \" { \" )".length() > "( config_pf \" { \" )".length()
      ? "( config_rom \" { \" )".length() : "( config_pf \" { \" )".length()];
    int offset = getDcEntryLocation()[0];
    FileInputStream fis = null;

    try {
      fis = new FileInputStream(file);
    } catch (FileNotFoundException e) {
      return 0;
    }

    try {
      fis.skip(offset);
      while (true) {
        if (fis.read(buf, 0, 1) < 1) {
          offset = 0;
          break;
        }

        if (buf[0] != '(') {
          offset++;
          continue;
        }

        if (fis.read(buf, 1, buf.length - 1) < buf.length - 1) {
          offset = 0;
          break;
        }

        // '{' sits at index 14 in the config_pf string and 15 in the config_rom string
        if (buf[14] == '{' || buf[15] == '{') {
          if ("( config_pf \" { \" )".equals(new String(buf, 0, "( config_pf \" { \" )".length()))) {
            break;
          }
          if ("( config_rom \" { \" )".equals(new String(buf, 0, "( config_rom \" { \" )".length()))) {
            break;
          }
        }
        // After a '(' that starts neither marker, the scan resumes after the whole window that was
        // read, not one byte later.
        offset += buf.length;
      }
    } catch (IOException e) {
      offset = 0;
    }

    try {
      fis.close();
    } catch (IOException e) {
    }

    return offset;
  }

  /**
   * Counts bytes from configOffset up to the first zero byte; reaching end of file before a zero
   * byte yields 0.
   */
  public int getStringLength() {
    int length = 0;

    FileInputStream fis = null;
    try {
      fis = new FileInputStream(file);
    } catch (FileNotFoundException e) {
      return length;
    }

    try {
      fis.skip(configOffset);

      while (true) {
        byte[] buf = new byte[1];
        if (fis.read(buf) < 1) {
          length = 0;
          break;
        }
        if (buf[0] == 0) {
          break;
        }
        length++;
      }

      fis.close();
    } catch (IOException e) {
    }

    return length;
  }

  /**
   * Returns the config string without its terminator, or null when no config offset has been
   * found, the string is empty or the read is short.
   */
  public byte[] readTerminatedBytes() {
    if (configOffset == 0) {
      return null;
    }

    int len = getStringLength();
    if (len == 0) {
      return null;
    }

    byte[] buf = new byte[len];
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(file);
    } catch (FileNotFoundException e) {
      return null;
    }

    try {
      fis.skip(configOffset);
      int read = fis.read(buf);
      if (read < len) {
        buf = null;
      }

      fis.close();
    } catch (IOException e) {
    }

    return buf;
  }

  public Vector getEntries() {
    return entries;
  }

  /*
   * Gets first entry in the vector with the corresponding type.
   */
  public ArchiveEntry findEntryByType(int type) {
    for (Enumeration e = entries.elements(); e.hasMoreElements();) {
      ArchiveEntry entry = (ArchiveEntry) e.nextElement();
      if (entry.type == type) {
        return entry;
      }
    }
    return null;
  }

  /*
   * Gets all entries in the vector with the corresponding type.
   */
  public Vector getEntriesByType(int type) {
    Vector ret = new Vector();
    for (Enumeration e = entries.elements(); e.hasMoreElements();) {
      ArchiveEntry entry = (ArchiveEntry) e.nextElement();
      if (entry.type == type) {
        ret.add(entry);
      }
    }
    return ret;
  }

  /**
   * Walks blocks from offset 0, jumping by each header's length. It stops when a block lacks the
   * signature, a length is zero or negative, or the file ends. Any exception sets entries to null.
   */
  private void parseEntries() {

    try {
      RandomAccessFile fs = new RandomAccessFile(file, "r");
      fileSize = (int) fs.length();
      int offset = 0;
      while (offset < fileSize) {
        ArchiveEntry entry;
        byte[] data = new byte[0x100];

        fs.seek(offset);
        fs.read(data, 0, data.length);
        // Stop at the first block that does not start with the signature
        if ((new String(data, 0, "dalviVik".length()).compareTo("dalviVik")) != 0) {
          break;
        }

        // Get the file type
        entry = new ArchiveEntry();
        // Header byte 0x0A holds the major value and byte 0x0B holds the type code.
        entry.major = data[0x0A];
        entry.type = data[0x0B];
        entry.length = readEntryLength(data);
        entry.offset = offset;

        switch (entry.type) {
          case PrinterArchive.TYPE_DC_PROGRAM:
          case PrinterArchive.TYPE_DC_PROGRAM_R:
          case PrinterArchive.TYPE_DC_PROGRAM_LOWER:
            entry.name = "DC Program";
            break;
          case PrinterArchive.TYPE_BOOT:
            entry.name = "Boot Program";
            break;
          case PrinterArchive.TYPE_VERIFIER:
            // A verifier-type block that comes first is treated as the temp program, and its whole
            // block is kept in rawData.
            if (entries.size() == 0) {
              loadRawData(fs, entry.length);
              entry.name = "Temp Program";
            } else if (entry.length > 2000000) {
              // Large type 'C' entries are ethernet programs
              entry.name = "Ethernet Program";
            } else {
              entry.name = "Verifier Program";
            }
            break;
          case PrinterArchive.TYPE_TEMP:
            if (entries.size() == 0) {
              loadRawData(fs, entry.length);
              entry.name = "Temp Program";
            }
            break;
          case PrinterArchive.TYPE_EC:
            entry.name = "EC Program";
            break;
          case PrinterArchive.TYPE_NAMED_DATA:
            // Named data entries take their name from the 12 header bytes at 0x38, decoded with
            // the default charset and possibly padded.
            entry.name = new String(data, 0x38, 0x0C);
            break;
          case PrinterArchive.TYPE_ETHERNET_LOWER:
            entry.name = "Ethernet Program";
            break;
          default:
            entry.name = "Unknown Filetype";
            break;
        }

        // Stopping on a non-positive length keeps the offset from standing still or moving
        // backwards.
        if (entry.length <= 0) {
          break;
        }
        offset += entry.length;
        entries.add(entry);

      }
      fs.close();
    } catch (Exception e) {
      entries = null;
    }

  }

  /**
   * Decodes header bytes 12 to 15 as a big-endian 32-bit value. Example: 00 00 10 00 gives 4096.
   */
  public static int readEntryLength(byte[] data) {
    int val = 0;
    val |= (data[12] & 0xFF) << 24;
    val |= (data[13] & 0xFF) << 16;
    val |= (data[14] & 0xFF) << 8;
    val |= (data[15] & 0xFF);
    return val;
  }

  /**
   * Reads the first size bytes of the file, which make up the first block whose length was just
   * parsed.
   */
  private void loadRawData(RandomAccessFile rfs, int size) throws IOException {
    rawData = new byte[size];
    rfs.seek(0);
    rfs.read(rawData, 0, rawData.length);
  }

  /**
   * Overwrites the start of the file with data and leaves the rest of the file in place.
   */
  private static void writeHeader(RandomAccessFile rfs, byte[] data) throws IOException {
    rfs.seek(0);
    rfs.write(data, 0, data.length);
  }

  /**
   * Adds the given entries' count and sizes to three 32-bit fields in rawData, updates its
   * checksum and returns the same array, so a second call adds the sizes again. Returns null when
   * no first verifier or temp block was kept.
   */
  public byte[] buildUpdated(Vector entries) {
    if (rawData == null) {
      return null;
    }

    int entryCount = FontFile.readInt(rawData, HEADER_TABLE_1_OFFSET);
    entryCount += entries.size();
    // This local holds the field at 0x10C and is separate from this.fileSize, which takes the
    // field at 0x110.
    int fileSize = FontFile.readInt(rawData, HEADER_TABLE_2_OFFSET);
    this.fileSize = FontFile.readInt(rawData, HEADER_TABLE_3_OFFSET);
    for (int i = 0; i < entries.size(); i++) {
      FlashFileEntry entry = (FlashFileEntry) entries.elementAt(i);
      int length = (int) entry.getSize();
      fileSize += length;
      // Each new entry adds its size plus 0x100 to the 0x110 total. Example: a total of 10000 and
      // one entry of size 500 give 10756, while the 0x10C field grows by 500 only.
      this.fileSize += length + 0x100;
    }

    // Set updated fields:
    FontFile.putInt(entryCount, rawData, HEADER_TABLE_1_OFFSET);
    FontFile.putInt(fileSize, rawData, HEADER_TABLE_2_OFFSET);
    FontFile.putInt(this.fileSize, rawData, HEADER_TABLE_3_OFFSET);
    // Update the header checksum
    FontFile.updateChecksum(rawData);
    return rawData;
  }

  public Vector getNamedResources() {
    byte[] data;
    Vector ret = new Vector();

    // Each named-data block is read whole, header included, because entry.offset is the block
    // start and entry.length its total length; blocks that cannot be read are skipped.
    for (Enumeration e = getEntriesByType(TYPE_NAMED_DATA).elements(); e.hasMoreElements();) {
      ArchiveEntry entry = (ArchiveEntry) e.nextElement();
      data = readBytes(entry.offset, entry.length);
      if (data.length > 0) {
        ret.add(new FlashFileEntry(entry.name, "", data, (byte) 'A'));
      }
    }

    return ret;
  }

  /**
   * Returns file unchanged for an empty list, a newly parsed archive on a patched temporary copy
   * on success, and null on an I/O error. The copy's header is rewritten, the new entries are
   * written at the original's data start, and the original's trailing blocks follow them, so the
   * loadable blocks stay last. For a non-loadable original, the entries go at the end of the copy
   * and the tail is empty.
   */
  public static PrinterArchive appendEntries(PrinterArchive file, Vector entries) {
    if (entries.size() == 0) {
      return file;
    }

    try {
      PrinterArchive copy = new PrinterArchive(new FileInputStream(file.file));
      RandomAccessFile out = new RandomAccessFile(copy.file, "rw");

      byte[] header = copy.buildUpdated(entries);
      if (header != null) {
        writeHeader(out, header);
      }

      // Insert the new entries before the trailing data of the old archive:
      byte[] tail = file.readTrailingData();
      long offset = file.getDataStart();
      if (offset < 0) {
        offset = out.length();
      }
      out.seek(offset);
      for (int i = 0; i < entries.size(); i++) {
        out.write(((FlashFileEntry) entries.elementAt(i)).toBytes());
      }
      // Write the data that was after the last data block:
      out.write(tail);

      out.close();

      // The result takes over the temporary copy and keeps deleteOnClose set, so calling
      // deleteIfTemp on it removes the copy.
      return new PrinterArchive(copy.file, copy.deleteOnClose);
    } catch (IOException e) {
    }
    return null;
  }

  /**
   * Deletes the backing file only when deleteOnClose was set.
   */
  public void deleteIfTemp() {
    if (deleteOnClose == true) {
      file.delete();
    }
  }

  /**
   * One block as found by parseEntries: offset is the block start in the file, length is its total
   * length including the header, and name is a display name chosen by type.
   */
  public class ArchiveEntry {
    public byte major = 0x41;
    public byte type = 0x46;
    public int length = 0;
    public long offset = -1;
    public String name = "";
  }

}
