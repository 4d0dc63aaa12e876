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

public class ProgramImage {
  // Program image structure components
  private Vector programs = new Vector();
  public File file = null;
  private byte[] imageData = null;
  private int fileLength = 0;
  private boolean deleteOnClose = false;
  private static final int COUNT_OFFSET = 264;
  private static final int FIELD_OFFSET_B = 268;
  private static final int FIELD_OFFSET_C = 272;
  private static final byte[] MAGIC_BYTES = { 0x50, 0x4b, 0x03, 0x04 }; // 'P', 'K', ...

  /**
   * Object type codes found in the file header.
   */
  public static final byte DC_TYPE = 'A';
  public static final byte BOOT_TYPE = 'B';
  public static final byte TEMP_TYPE = 'C';
  public static final byte DATA_TYPE = 'D';
  public static final byte HEADER_TYPE_H = 'H';
  public static final byte PM_TYPE_P = 'P';
  public static final byte SIGNATURE_TYPE_S = 'S';
  public static final byte TABLE_TYPE_T = 'T';
  public static final byte UNIT_TYPE_U = 'U';
  public static final byte VERSION_TYPE_V = 'V';
  public static final byte FLAG_TYPE_X = 'X';

  /**
   * File type codes found in the file header.
   */
  public static final byte DC_TYPE_ALT = 'A';
  public static final byte DC_TYPE_LOWER = 'a';
  public static final byte BOOT_TYPE_LOWER = 'B';
  public static final byte TEMP_TYPE_LOWER = 'C';
  public static final byte CHECK_TYPE_C = 'c';
  public static final byte ETHERNET_TYPE_D = 'D';
  public static final byte ETHERNET_TYPE_LOWER = 'e';
  public static final byte FILENAME_TYPE_F = 'F';
  public static final byte EC_TYPE = 'G';
  public static final byte ETHERNET_TYPE_H = 'H';
  public static final byte ID_TYPE_I = 'I';
  public static final byte TYPE_J = 'J';
  public static final byte TYPE_K = 'K';
  public static final byte TYPE_L = 'L';
  public static final byte TYPE_P = 'P';
  public static final byte TYPE_R = 'R';
  public static final byte SELECT_TYPE_S = 'S';
  public static final byte TYPE_V = 'V';
  public static final byte TYPE_W = 'W';
  public static final byte TYPE_M = 'M';
  public static final byte TYPE_X = 'X';

  public ProgramImage(File file) {
    this(file, false);
  }

  public ProgramImage(File file, boolean deleteOnClose) {
    this.deleteOnClose = deleteOnClose;
    this.file = unzipIfNeeded(file);

    // If we are using a temporary file, override whatever user wants and make sure it
    // is deleted afterward.
    if (this.file instanceof TempFile) {
      this.deleteOnClose = true;
    }

    parseEntries();
  }

  public ProgramImage(String filename) {
    this(new File(filename));
  }

  public ProgramImage(InputStream stream) {
    this(readEmbeddedFile(stream), true);
  }

  public boolean hasPrograms() {
    if (file == null || programs.size() == 0) {
      return false;
    }
    return true;
  }

  public boolean hasOnlyType(int type) {
    var dcAllowed = (type == TEMP_TYPE || type == HEADER_TYPE_H) || (type == BOOT_TYPE) ||
        (type == SIGNATURE_TYPE_S);
    for (var i = 0; i < programs.size(); i++) {
      var typeFlag = ((ProgramEntry) programs.elementAt(i)).typeFlag;
      if ((typeFlag != DC_TYPE) && !(typeFlag == ETHERNET_TYPE_D && dcAllowed)
          && typeFlag != type) {
        return false;
      }
    }

    return true;
  }

  public static File unzipIfNeeded(File in) {
    var file = in;
    if (!isProgramFile(in)) { // This looks like it might actually be a zip
      try {
        final var magicOffset = findMagicOffset(new FileInputStream(in));
        if (magicOffset >= 0) {
          final FileInputStream stream = new FileInputStream(in);
          final var unzipped = extractZipEntries(stream, magicOffset);
          stream.close();
          if (isProgramFile(unzipped)) {
            file = unzipped;
          } else {
            unzipped.delete();
          }
        }
      } catch (final Exception e) {
        System.out.println("Error reading ZIP file: " + e); // NON-NLS
      }
    }

    return file;
  }

  /**
   * Read an input stream, returning a new temporary File which may be used
   * as a ProgramImage.
   * 
   * @param stream the input stream to be read, which could contain a
   *          program file plus other stuff.
   * @return The new temporary File, or null, if there was an error.
   */
  public static File readEmbeddedFile(InputStream stream) {
    TempFile tmp = null;
    try {
      tmp = StreamUtil.createTempFile(stream, "pm_pgm");
    } catch (Exception ignore) {
    }
    return tmp;
  }

  /**
   * Extract the one or more program file entries in the zip file
   * starting at offset into a new temporary File
   * 
   * @param stream the input stream where the image starts.
   * @param offset the offset where the archive starts.
   * @return the new temporary File, or null,
   *         if there was an error.
   */
  public static File extractZipEntries(InputStream stream, int offset) {
    TempFile tmp = null;
    BufferedOutputStream out = null;
    boolean err = false;
    try {
      stream.skip(offset);
      ZipInputStream zis = new ZipInputStream(stream);
      ZipEntry entry = null;
      tmp = StreamUtil.createTempFile("pm_pgm");
      out = new BufferedOutputStream(new FileOutputStream(tmp));
      while ((entry = zis.getNextEntry()) != null) {
        if (!entry.isDirectory()) {
          StreamUtil.copyStream(zis, out);
        }
      }
    } catch (Exception e) {
      err = true;
    } finally {
      // Clean up.
      try {
        if (out != null) {
          out.close();
        }
      } catch (Exception ignore) {
      }
      out = null;
      if (err && tmp != null) {
        tmp.delete();
        tmp = null;
      }
    }
    return tmp;
  }

  /**
   * Examine an input stream looking for the magic header bytes,
   * which may be used to find the embedded zip file contents
   * and return the offset.
   * 
   * @param in the stream to search
   * @return the offset where the magic bytes are, or -1 if not found
   * @throws IOException
   */

  public static int findMagicOffset(InputStream in) throws IOException {
    final byte[] searchArea = readUpTo(in, 50000);
    var offset = 0;
    var magicFound = 0;
    byte c = 0;
    while ((offset < searchArea.length) &&
        (magicFound != MAGIC_BYTES.length)) {
      c = searchArea[offset++];
      for (var i = 0; i < MAGIC_BYTES.length; i++) {
        if (magicFound == i) {
          if (c == MAGIC_BYTES[i]) {
            magicFound++;
          } else {
            magicFound = 0;
          }
          break;
        }
      }
    }
    if (magicFound != MAGIC_BYTES.length) {
      offset = -1;
    } else {
      offset = (offset - MAGIC_BYTES.length);
    }
    return offset;
  }

  /**
   * Read as many bytes as possible, up to the specified limit.
   * 
   * @param in the input stream to read bytes from.
   * @param len output array length.
   * @return the byte array read in
   * @throws IOException
   */
  public static byte[] readUpTo(InputStream in, int len) throws IOException {
    byte[] searchArea = new byte[len];
    var offset = 0;
    while ((searchArea.length - offset) > 0) {
      final var read = in.read(searchArea, offset, searchArea.length - offset);
      if (read == -1) {
        break;
      }
      offset += read;
    }
    if (offset == len) {
      return searchArea;
    }

    // Copy any bytes we found into a new array.
    final var tmp = new byte[offset];
    System.arraycopy(searchArea, 0, tmp, 0, offset);
    return tmp;
  }

  /**
   * Does this array match the magic bytes?
   * 
   * @param test the array to test.
   * @return true if the array matches the magic bytes.
   */
  public static boolean matchesMagic(byte[] test) {
    if (test.length != MAGIC_BYTES.length) {
      return false;
    }
    for (var i = 0; i < MAGIC_BYTES.length; i++) {
      if (test[i] != MAGIC_BYTES[i]) {
        return false;
      }
    }
    return true;
  }

  public static boolean isProgramFile(File file) {
    var isProgramFile = false;
    if (file == null) {
      return isProgramFile;
    }

    try {
      final var fis = new FileInputStream(file);
      isProgramFile = hasHeaderSignature(fis);
      fis.close();
    } catch (final IOException ignore) {
    }

    return isProgramFile;
  }

  public static boolean hasHeaderSignature(InputStream in) {
    try {
      final var input = new byte[256];
      in.read(input, 0, input.length);
      final var signature = new String(input, 0, "dalviVik".length());
      return signature.compareTo("dalviVik") == 0;
    } catch (final IOException ioe) {
      return false;
    }
  }

  public boolean hasDcProgram() {
    return containsType(DC_TYPE) || containsType(DC_TYPE_LOWER) || containsType(TYPE_R);
  }

  public boolean hasEcProgram() {
    return containsType(EC_TYPE);
  }

  public boolean hasData() {
    return imageData != null;
  }

  public boolean hasEthDLoad() {
    if (programs.size() == 0) {
      return false;
    }
    if ((((ProgramEntry) programs.lastElement()).fileType == TEMP_TYPE)
        || (((ProgramEntry) programs.lastElement()).fileType == ETHERNET_TYPE_LOWER)) {
      return true;
    }

    for (final Enumeration i = programs.elements(); i.hasMoreElements();) {
      final var pe = (ProgramEntry) i.nextElement();
      if ((pe.fileType == FILENAME_TYPE_F) &&
          (pe.name.trim().equals("EthDLoad"))) { // NON-NLS
        return true;
      }
    }

    return false;
  }

  public boolean containsType(int type) {
    for (final Enumeration i = programs.elements(); i.hasMoreElements();) {
      if (((ProgramEntry) i.nextElement()).fileType == type) {
        return true;
      }
    }

    return false;
  }

  public ProgramEntry findByName(String name) {
    for (final Enumeration i = programs.elements(); i.hasMoreElements();) {
      final var pe = (ProgramEntry) i.nextElement();
      if (pe.name.trim().equals(name)) {
        return pe;
      }
    }

    return null;
  }

  /**
   * Calculate the offset of the trailing program entry, before which embedded files are inserted.
   * 
   * @return non-negative integer offsets to data image (if expected type of file found, else -1)
   */
  public int getDataOffset() {
    var offset = -1L;

    if (hasEthDLoad()) {
      final var pos = programs.size();
      if (pos > 1 && ((ProgramEntry) programs.elementAt(pos - 2)).fileType == ETHERNET_TYPE_LOWER) {
        offset = ((ProgramEntry) programs.elementAt(pos - 2)).offset;
      } else {
        offset = ((ProgramEntry) programs.lastElement()).offset;
      }
    }

    return (int) offset;
  }

  /**
   * Read the trailing data of the file.
   */
  private byte[] readTrailer() {
    var trailer = new byte[0];
    RandomAccessFile in = null;

    try {
      in = new RandomAccessFile(file, "r");
      final long offset = getDataOffset();
      if (offset > 0) {
        trailer = new byte[(int) in.length() - (int) offset];
        in.seek(offset);
        in.read(trailer);
      }
    } catch (final IOException ignore) {
      trailer = new byte[0];
    }

    try {
      if (in != null) {
        in.close();
      }
    } catch (final IOException ignore) {
      ignore.printStackTrace();
    }

    return trailer;
  }

  public int getFileLength() {
    return fileLength;
  }

  public int[] findFirstDcOffset() {

    ProgramEntry entry = null;

    for (var i = 0; i < programs.size(); i++) {
      entry = (ProgramEntry) programs.elementAt(i);
      if (entry.fileType == DC_TYPE) {
        break;
      }
      if (entry.fileType == DC_TYPE_LOWER) {
        break;
      }
      if (entry.fileType == TYPE_R) {
        break;
      }
      entry = null;
    }

    int[] result = null;

    if (entry != null) {
      result = new int[2];
      result[0] = (int) entry.offset;
      result[1] = entry.size;
    }

    return result;
  }

  // Config fields
  int configStart = 0;
  int configLength = 0;

  // Config blocks
  static final int BLOCK_ALIGN = 7;
  int[][] blockTable = null;

  public boolean locateConfig() {
    this.configStart = findConfigMarker();
    if (configStart == 0) {
      return false;
    }
    this.configLength = measureString();
    if (configLength == 0) {
      return false;
    }
    if (!scanBlocks()) {
      return false;
    }
    return true;
  }

  public boolean scanBlocks() {

    // Skip the null that ends the config string and pad to an even offset
    var offset = configStart + configLength;
    offset++;
    if ((offset % 2) > 0) {
      offset++;
    }
    var start = offset;

    // Look for at least three nulls, then a count byte of at most seven,
    // then two more nulls; the block length table follows.
    var count = 0;
    FileInputStream in = null;
    try {
      in = new FileInputStream(file);
    } catch (final FileNotFoundException ex) {
      return false;
    }
    try {
      in.skip(offset);
      var nulls = 0;
      while (true) {
        final var bx = new byte[1];
        if (in.read(bx) < bx.length) {
          return false;
        }
        offset++;
        if (bx[0] == 0) {
          nulls++;
          if (nulls == 0) {
            break; // the two nulls after the count byte have been read
          }
          continue;
        }
        if ((nulls >= 3) && ((bx[0] & 0xff) <= 7)) {
          count = bx[0];
          nulls = -2;
          continue;
        }
        nulls = 0;
      }
    } catch (final IOException ex) {
      return false;
    }

    // Each table entry is four bytes; the first two hold the big-endian
    // length of a block.
    try {
      blockTable = new int[count][2];
      for (var i = 0; i < count; i++) {
        final var ix = new byte[2];
        if (in.read(ix) < ix.length) {
          return false;
        }
        in.skip(2);
        blockTable[i][1] = ((ix[0] & 0xff) << 8) +
            (ix[1] & 0xff);
      }
    } catch (final IOException ex) {
      return false;
    }

    // Compute each block's start offset, adding up the lengths in the
    // order given by the LANG_ORDER system property; order entries past
    // the table are skipped, so four blocks take 0,2,1,3
    final var order = parseIntList(
        System.getProperty("LANG_ORDER", "0,2,1,4,3,5,6,7"));
    final var look = new int[count];
    var n = 0;
    for (var j = 0; j < order.length && n < count; j++) {
      if (order[j] >= 0 && order[j] < count) {
        look[n++] = order[j];
      }
    }
    if (n < count) {
      return false;
    }
    for (var i = 0; i < count; i++) {
      blockTable[look[i]][0] = start;
      start += blockTable[look[i]][1];
    }

    try {
      in.close();
    } catch (final IOException ex) {
    }

    return true;
  }

  public byte[] readBlock(int i) {
    byte[] block = new byte[0];
    if (i >= blockTable.length) {
      return block;
    }
    FileInputStream in = null;
    try {
      in = new FileInputStream(file);
    } catch (final FileNotFoundException ex) {
      return block;
    }
    try {
      in.skip(blockTable[i][0]);
    } catch (final IOException ije) {
      return block;
    }
    block = new byte[blockTable[i][1]];
    try {
      if (in.read(block) < block.length) {
        block = new byte[0];
      }
    } catch (final IOException ije) {
      block = new byte[0];
    }
    return block;
  }

  public byte[] readRange(long off, int len) {
    byte[] block = new byte[0];
    FileInputStream in = null;
    try {
      in = new FileInputStream(file);
    } catch (final FileNotFoundException ex) {
      return block;
    }
    try {
      in.skip(off);
    } catch (final IOException ije) {
      return block;
    }
    block = new byte[len];
    try {
      if (in.read(block) < block.length) {
        block = new byte[0];
      }
    } catch (final IOException ije) {
      block = new byte[0];
    }
    return block;
  }

  public int[] parseIntList(String intstr) {
    final var ti = new StringTokenizer(intstr, ",");
    var tr = new int[ti.countTokens()];
    var i = 0;
    try {
      while (i < tr.length) {
        tr[i++] = (Integer.parseInt(ti.nextToken()));
      }
    } catch (final NumberFormatException ex) {
      tr = new int[0];
    }
    return tr;
  }

  public int findConfigMarker() {
    final String pfMarker = "( config_pf \" { \" )";
    final String romMarker = "( config_rom \" { \" )"; // NON-NLS
    final var bs = new byte[romMarker.length() > pfMarker.length() ? romMarker.length() : pfMarker.length()];
    final var start = findFirstDcOffset()[0];
    int bc;
    var strpos = start;
    FileInputStream source = null;
    try {
      source = new FileInputStream(file);
    } catch (final FileNotFoundException ex) {
      return 0;
    }
    try {
      source.skip(start);
      while (true) {
        bc = source.read(bs, 0, 1);
        if (bc < 1) {
          strpos = 0;
          break;
        }
        if (bs[0] != (byte) '(') {
          strpos++;
          continue;
        }
        bc = source.read(bs, 1, bs.length - 1);
        if (bc < (bs.length - 1)) {
          strpos = 0;
          break;
        }
        if ((bs[14] == '{') || (bs[15] == '{')) {
          if (pfMarker.equals(new String(bs, 0, pfMarker.length())) ||
              romMarker.equals(new String(bs, 0, romMarker.length()))) {
            break;
          }
        }
        strpos += bs.length;
      }
    } catch (final IOException ije) {
      strpos = 0;
    }
    try {
      source.close();
    } catch (final IOException ije) {
    }
    return strpos;
  }

  public int measureString() {
    FileInputStream source = null;
    try {
      source = new FileInputStream(file);
    } catch (final FileNotFoundException ex) {
      return 0;
    }
    var strlen = 0;
    try {
      source.skip(configStart);
      while (true) {
        final var bids = new byte[1];
        var bc = source.read(bids);
        if (bc < 1) {
          strlen = 0;
          break;
        }
        if (bids[0] == 0) {
          break;
        }
        strlen++;
      }
      source.close();
    } catch (final IOException ije) {
    }
    return strlen;
  }

  public byte[] readConfigBytes() {
    byte[] results = null;
    if (configStart == 0) {
      return results;
    }

    final var slen = measureString();
    if (slen == 0) {
      return results;
    }
    results = new byte[slen];

    FileInputStream source = null;
    try {
      source = new FileInputStream(file);
    } catch (final FileNotFoundException ex) {
      return null;
    }

    try {
      source.skip(configStart);
      if (source.read(results) < slen) {
        results = null;
      }
      source.close();
    } catch (final IOException ije) {
    }
    return results;
  }

  public Vector getPrograms() {
    return programs;
  }

  public ProgramEntry findByType(int type) {
    for (final Enumeration i = programs.elements(); i.hasMoreElements();) {
      final var pe = (ProgramEntry) i.nextElement();
      if (pe.fileType == type) {
        return pe;
      }
    }

    return null;
  }

  public Vector findAllByType(int type) {
    final var r = new Vector();

    for (final Enumeration i = programs.elements(); i.hasMoreElements();) {
      final var pe = (ProgramEntry) i.nextElement();
      if (pe.fileType == type) {
        r.add(pe);
      }
    }

    return r;
  }

  public class ProgramEntry {
    public byte typeFlag = DC_TYPE; // object type, header byte 10
    public byte fileType = FILENAME_TYPE_F; // file type, header byte 11
    public int size = 0; // length of file
    public long offset = -1; // offset of the entry in the image
    public String name = ""; // file name
    public byte flag = 'M'; // header byte 101; 'X' marks a flagged file
  }

  private void parseEntries() {
    try {
      final var in = new RandomAccessFile(file, "r");
      fileLength = (int) in.length();
      for (var position = 0; position < fileLength;) {
        in.seek(position);
        final var input = new byte[256];
        in.read(input, 0, input.length);
        final var signature = new String(input, 0, "dalviVik".length());
        if (signature.compareTo("dalviVik") != 0) {
          break; // stop at the first entry without the signature
        }
        final var entry = new ProgramEntry();
        entry.typeFlag = input[10];
        entry.fileType = input[11];
        entry.flag = input[101];
        entry.size = readLength(input);
        if (entry.size <= 0) {
          break; // stop at an entry whose length cannot advance the scan
        }
        entry.offset = position;

        switch (entry.fileType) {
        case DC_TYPE:
        case TYPE_R:
        case DC_TYPE_LOWER:
          entry.name = "DC Program";
          break;

        case BOOT_TYPE:
          entry.name = "Boot Program";
          break;

        case TEMP_TYPE:
          if (programs.size() == 0) {
            readImageData(in, entry.size);
            entry.name = "Temp Program";
          } else if (entry.size > 2000000) {
            entry.name = "Ethernet Program";
          } else {
            entry.name = "Verifier Program";
          }
          break;

        case FILENAME_TYPE_F:
          final var filename = new String(input, 56, 12);
          if (filename.equals("longfile.nam")) { // NON-NLS
            entry.name = new String(input, 72, 28);
          } else {
            entry.name = filename;
          }
          break;

        case SIGNATURE_TYPE_S:
          if (programs.size() == 0) {
            readImageData(in, entry.size);
            entry.name = "Temp Program";
          }
          break;

        case ETHERNET_TYPE_LOWER:
          entry.name = "Ethernet Program";
          break;

        case EC_TYPE:
          entry.name = "EC Program";
          break;

        default:
          entry.name = "Unknown Filetype";
        }

        programs.add(entry);

        position += entry.size;
      }

      in.close();
    } catch (final Exception ex) {
      programs = new Vector();
    }
  }

  public static int readLength(byte[] bytes) {
    return ((bytes[12] & 0xFF) << 24) +
        ((bytes[13] & 0xFF) << 16) +
        ((bytes[14] & 0xFF) << 8) +
        (bytes[15] & 0xFF);
  }

  private void readImageData(RandomAccessFile in, int length) throws IOException {
    if (length < 0 || length > in.length()) {
      throw new IOException("Image length " + length + " exceeds file length " + in.length());
    }
    imageData = new byte[length];
    in.seek(0);
    in.read(imageData, 0, length);
  }

  private static void writeHeader(RandomAccessFile out, byte[] header) throws IOException {
    out.seek(0);
    out.write(header, 0, header.length);
  }

  /**
   * build image returns the image data with the fields for number of files and file size
   * adjusted for the amount of vector embedded files and updated for the check calculation.
   */
  public byte[] buildImage(Vector ff, int[] modes) {
    if (imageData == null) {
      return null;
    }

    var count = FontFile.readBigEndianInt(imageData, COUNT_OFFSET) + ff.size();
    var fky = FontFile.readBigEndianInt(imageData, FIELD_OFFSET_B);
    fileLength = FontFile.readBigEndianInt(imageData, FIELD_OFFSET_C);

    for (var i = 0; i < ff.size(); i++) {
      final var ffImgLen = (int) ((FlashImage) ff.elementAt(i)).getSize();

      if (modes[i] != 2 && !((FlashImage) ff.elementAt(i)).isFlag()) {
        fky += ffImgLen;
      }

      fileLength += ffImgLen + 256; // adjust the file length by the amount of data added
    }

    FontFile.writeBigEndianInt(count, imageData, COUNT_OFFSET);
    FontFile.writeBigEndianInt(fky, imageData, FIELD_OFFSET_B);
    FontFile.writeBigEndianInt(fileLength, imageData, FIELD_OFFSET_C);
    FontFile.updateChecksum(imageData);
    return imageData;
  }

  /**
   * Returns a vector embedded files list after searching inside the DC image file for DC type 'F' files,
   * falling back to 'V' and then 'W' files.
   * 
   * @return Vector of files embeded within the DC.
   */
  public Vector collectCheckables() {
    final var headerBytes = new byte[4];
    var newList = new Vector();

    var entries = findAllByType(FILENAME_TYPE_F);
    if (entries.size() == 0) {
      entries = findAllByType(VERSION_TYPE_V);
      if (entries.size() == 0) {
        entries = findAllByType(TYPE_W);
      }
    }

    for (final Enumeration en1 = entries.elements(); en1.hasMoreElements();) {
      final var temp = (ProgramEntry) en1.nextElement();
      final var hcs = readRange(temp.offset, temp.size);
      if (hcs.length > 0) {
        System.arraycopy(hcs, 68, headerBytes, 0, 4);
        final var item = new FlashImage(temp.name, new String(headerBytes), hcs, ProgramImage.DC_TYPE);
        if (temp.flag == 'X') {
          item.setFlag(true);
        } else {
          item.setFlag(false);
        }
        newList.add(item);
      }
    }

    return newList;
  }

  /**
   * Copy the image into a new temporary file, update its header and write the given
   * files in front of the trailing data, then reread it.
   * 
   * @param progimg ProgramImage to copy and update.
   * @param ff files to embed.
   * @param modes header mode for each file.
   * @param rewriteDc write the first file at the start of the image
   * @return new program image (from a temp file), progimg if ff is empty, or null on error.
   */

  public static ProgramImage rewriteImage(ProgramImage progimg, Vector ff, int[] modes, boolean rewriteDc) {

    ProgramImage tempProgImg = null;
    if (ff.size() == 0) {
      return progimg; // nothing was found or selected, let old ProgramImage remain
    }

    try {
      final var imageFile = new FileInputStream(progimg.file);
      tempProgImg = new ProgramImage(imageFile);
      imageFile.close();

      RandomAccessFile out;
      out = new RandomAccessFile(tempProgImg.file, "rw");

      // The header is the image for the DC, prior to the
      // start of other temp files
      final var header = tempProgImg.buildImage(ff, modes);
      if (header != null) {
        writeHeader(out, header);
      }
      final var trailer = progimg.readTrailer();
      long position = progimg.getDataOffset();
      if (position < 0) {
        position = out.length();
      }

      out.seek(position);

      for (var i = 0; i < ff.size(); i++) {
        if (rewriteDc && i == 0) {

          var ffi = (FlashImage) ff.elementAt(i);
          ffi.applyHeaderMode(modes[i]);
          out.seek(0);
          out.write(ffi.getBytesWithHeader()); // DC will stay in front
          out.seek(ffi.getSize());
        }

        else {

          var ffi = (FlashImage) ff.elementAt(i);
          ffi.applyHeaderMode(modes[i]);
          out.write(ffi.getBytesWithHeader());

        }
      }

      out.write(trailer);
      out.close();

      tempProgImg = new ProgramImage(tempProgImg.file, tempProgImg.deleteOnClose);
    } catch (final IOException ioe) {
      if (tempProgImg != null && tempProgImg.file != null) {
        tempProgImg.file.delete(); // delete file if exists
      }
      tempProgImg = null;
    }

    return tempProgImg;
  }

  public void deleteIfTemp() {
    if (file instanceof TempFile) {
      deleteOnClose = true;
    }
    if (deleteOnClose) {
      if (!file.delete()) {
        System.out.println("Could not delete file " + file.getPath());
      }
    }
  }
}
