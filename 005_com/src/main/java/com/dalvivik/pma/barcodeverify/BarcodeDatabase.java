/*
 * Keeps line, barcode, result and error records in a random access file: a 128-byte header whose
 * first byte marks the format version, then fixed 384-byte records, each a 128-byte text header
 * followed by a 256-byte data section. open() creates or upgrades the file, rebuilds the line
 * index and restores the counters. addRecord appends through writeRecord and Record.write, which
 * update the shared lineCount, blockCount, pass/fail tallies and validIndexes. getRecord and
 * getRecordRow read records back through readRecord and Record.read, returning a BarcodeCodec or a
 * table row. Record is an inner class that works on its owner's file position and counters.
 */
package com.dalvivik.pma.barcodeverify;

import java.io.File;

// line and barcode numbers are stored in hex
class BarcodeDatabase {
  public static final boolean VERBOSE = false;

  /**
   * Source of the database path, of the target id and name given to each BarcodeCodec, and of the
   * label names stored in error records.
   */
  BarcodeVerifier config;
  /**
   * Null until open() succeeds; readRecord requires it to be open.
   */
  private java.io.RandomAccessFile file;

  /**
   * Next line number to store; Record.write copies it into each record and increments it for each
   * line header.
   */
  int lineCount = 0;

  /**
   * Maps a zero-based line number to the record index of its line header, with ten spare slots so
   * new lines fit before Record.write must grow it.
   */
  int validIndexes[] = null;

  /**
   * Barcodes written since the last line header; Record.write resets it on a line header and
   * increments it per barcode record.
   */
  int blockCount = 0;

  /**
   * This tally and the next stay -1 until rebuildIndex counts line headers by pass/fail state;
   * Record.write then adds one to either per new line.
   */
  int failedLineCount = -1;

  int passedLineCount = -1;

  boolean deleteOnClose = false;

  static final int HEADER_SIZE = 128;

  static final int TYPE_LINE_FAILED = 0;

  /**
   * Compared with the first file byte minus 'A', so a header starting with 'C' marks version 2,
   * the only layout read and written directly.
   */
  static final int FILE_VERSION = 2;

  /**
   * Type codes passed to addRecord; TYPE_LINE and TYPE_LINE_ALT equal Record.TYPE_NONE and
   * Record.TYPE_SIX, the codes Record.write treats as line headers.
   */
  public static final int TYPE_LINE = 0; // barcode line header

  public static final int TYPE_BARCODE = 1; // barcode data

  public static final int TYPE_REPORT = 2;

  public static final int TYPE_SPACE = 3;

  public static final int TYPE_RESULT = 4; // result record

  public static final int TYPE_ERROR = 5; // error record

  public static final int TYPE_LINE_ALT = 6; // alternate barcode line header

  public static final int TYPE_UNKNOWN = 7;

  BarcodeDatabase(BarcodeVerifier config) {
    this.config = config;
  }

  /**
   * Counts whole records after the header, ignoring a trailing partial one. Example: a 1280-byte
   * file gives (1280 - 128) / 384 = 3. With no file or an unreadable length, (0 - 128) / 384
   * truncates to 0.
   */
  synchronized int recordCount() {
    long length = 0;

    if (file != null) {
      try {
        length = file.length();
      }
      catch (java.io.IOException e) {
        System.out.println("Cannot get size of file "
            + config.getDatabaseName());
      }
    }

    return (int) ((length - HEADER_SIZE) / Record.RECORD_SIZE);
  }

  /**
   * Example: index 2 starts at 384 * 2 + 128 = 896.
   */
  synchronized int recordOffset(int index) {
    return (Record.RECORD_SIZE * index) + HEADER_SIZE;
  }

  int getLineCount() {
    return lineCount;
  }

  int getFailedLineCount() {
    return failedLineCount;
  }

  int getPassedLineCount() {
    return passedLineCount;
  }

  /**
   * Rescans every record, counting line headers (types 0 and 6) by pass/fail state and noting
   * where each sits. The scratch array allows for every record being a line header, then is
   * trimmed to lineCount plus ten. lineCount ends as the number of line headers; open() then
   * replaces it through restoreCounters.
   */
  void rebuildIndex() throws java.io.IOException {
    lineCount = 0;
    failedLineCount = 0;
    passedLineCount = 0;

    int length = recordCount();
    int temporary[] = new int[length];

    for (int index = 0; index < length; index++) {
      Record record = readRecord(index);

      if ((record.type == Record.TYPE_NONE)
          || (record.type == Record.TYPE_SIX)) {
        if (record.failed) {
          failedLineCount++;
        }
        else {
          passedLineCount++;
        }

        temporary[lineCount++] = index;
      }
    }

    validIndexes = new int[lineCount + 10];

    System.arraycopy(temporary, 0, validIndexes, 0, lineCount);
  }

  /**
   * look up a record number ( zero based)
   */
  int getValidIndex(int index) {
    return validIndexes[index];
  }

  /**
   * Called by open() only for an empty file, so a new database starts in the current format; a
   * failed write is ignored.
   */
  void writeHeader() {
    try {
      // first byte of file indicates version number of file
      byte header[] = new byte[HEADER_SIZE];
      header[0] = (byte) 'C';
      file.seek(0);
      file.write(header);

      return;
    }
    catch (java.io.IOException exception) {
    }
  }

  /**
   * A first byte other than 'C' closes the file, copies it to a backup named by its old version,
   * rewrites the database path from that backup and reopens it. Example: first byte 'B' gives
   * version 1 and a backup at path-V1. Must run before rebuildIndex, which parses records in the
   * current layout.
   */
  void upgradeIfNeeded() throws java.lang.Exception {
    file.seek(0);

    int version = file.read();
    if ( (version - 'A') != FILE_VERSION) {
      file.close();
      File test = BarcodeDatabase.copyToVersion(config.getDatabaseName(),
                                                version - 'A');
      test = convertToVersion(test,
                              config.getDatabaseName(),
                              version - 'A');
      file = new java.io.RandomAccessFile(test,
                                          "rw");
    }
  }

  /**
   * Copies the file in 8 KB chunks to a path ending in -V and the version, such as db-V1, and
   * returns that backup for convertToVersion to read.
   */
  public static File copyToVersion(String filePath,
                                   int version) throws
      java.io.IOException {
    /* Copy the file */
    File inputFile = new File(filePath);
    java.io.BufferedInputStream input = new java.io.BufferedInputStream(new
        java.io.FileInputStream(
            inputFile));
    File outputFile = new File(filePath + "-V" + version);

    java.io.BufferedOutputStream output = new
        java.io.BufferedOutputStream(
        new java.io.FileOutputStream(outputFile));
    byte[] inbuf = new byte[8192];
    int bytesRead = 0;
    while ( (bytesRead = input.read(inbuf)) >= 0) {
      output.write(inbuf,
                   0,
                   bytesRead);
    }

    input.close();
    output.close();

    return outputFile;

  }

  /**
   * Reads the backup and writes a version 2 file at the database path; versions other than 0 and 1
   * print a message and return null. Each loop stops at the first read shorter than a whole old
   * record, so a trailing partial record is dropped.
   */
  File convertToVersion(File myFile,
                        String filePath,
                        int version) throws java.io.IOException {

    java.io.BufferedInputStream input = new java.io.BufferedInputStream(new
        java.io.FileInputStream(
            myFile));
    File outputFile = new File(filePath);
    java.io.BufferedOutputStream output = new
        java.io.BufferedOutputStream(
        new java.io.FileOutputStream(outputFile));

    byte[] header = new byte[BarcodeDatabase.HEADER_SIZE];

    // Version 0 is read from its first byte as 250-byte records with no header skipped; bytes 0-99
    // go to the new header area and bytes 100-249 to offset 128, the rest zero.
    if (version == 0) {
      header[0] = (byte) 'C';

      output.write(header);

      byte fifty[] = new byte[250];
      byte fiveTwelve[] = new byte[Record.RECORD_SIZE];
      while (input.read(fifty) == fifty.length) {
        for (int index = 0; index < fiveTwelve.length; index++) {
          fiveTwelve[index] = 0;
        }

        System.arraycopy(fifty, 0, fiveTwelve, 0,
                         100);
        System.arraycopy(fifty, 100, fiveTwelve,
                         128, 150);

        output.write(fiveTwelve);
      }
    }
    else if (version == 1) {
      // Version 1 keeps its 128-byte header except the version byte and has records of the current
      // size with a four-digit line number.
      input.read(header);
      header[0] = (byte) 'C';
      output.write(header);

      byte fiveTwelve[] = new byte[Record.RECORD_SIZE];
      byte fiveTwelve2[] = new byte[Record.RECORD_SIZE];
      byte temp[] = new byte[8];

      while (input.read(fiveTwelve) == fiveTwelve.length) {
        for (int index = 0; index < fiveTwelve2.length; index++) {
          fiveTwelve2[index] = 0;
        }
        for (int index = 0; index < temp.length; index++) {
          temp[index] = 0x30;
        }
        /* widen the 4 digit line number to 8 digits padded with '0' */

        System.arraycopy(fiveTwelve, 0, fiveTwelve2, 0,
                         6);
        System.arraycopy(fiveTwelve, 6, temp, 4, 4);
        System.arraycopy(temp, 0, fiveTwelve2, 6, 8);

        // Old bytes 10-123 move up four places to 14-127, dropping old bytes 124-127; the data
        // section is copied unchanged.
        System.arraycopy(fiveTwelve, 10, fiveTwelve2,
                         14, 114);
        System.arraycopy(fiveTwelve, 128, fiveTwelve2, 128,
                         256);

        output.write(fiveTwelve2);
      }
    }
    else {
      System.out.println(
          "Unsupported file version. File version = " +
          version);
      outputFile = null;
    }

    input.close();
    output.close();
    return outputFile;
  }

  /**
   * Opening in "rw" mode creates a missing file. The header must exist before upgradeIfNeeded
   * reads its version byte, the upgrade must precede rebuildIndex, and restoreCounters must follow
   * rebuildIndex because it overrides lineCount. Any failure is only printed.
   */
  void open() {
    try {
      file = new java.io.RandomAccessFile(new java.io.File(config.
          getDatabaseName()),
          "rw");

      if (file.length() == 0) {
        writeHeader();
      }
      upgradeIfNeeded();
      rebuildIndex();
      restoreCounters();
    }
    catch (Exception exception) {
      System.out.println("Cannot open file " + config.getDatabaseName());
    }
  }

  void restoreCounters() throws java.io.IOException {
    // An empty database keeps the zero counts set by rebuildIndex.
    int index = recordCount() - 1;

    if (index >= 0) {
      // The next line number follows the one stored in the last record when that record is a line
      // header. Other records already store the next line number. blockCount is reset, so
      // barcodes appended after reopening are numbered from 0 again.
      Record last = readRecord(index);
      // Example: a last line header storing 4 gives 5, and a last barcode storing 5 also gives 5.
      lineCount = last.lineNumber + ( ( (last.type == Record.TYPE_NONE)
          || (last.type == Record.TYPE_SIX)) ? 1 : 0);
      blockCount = 0;
    }
  }

  public void setDeleteOnClose(boolean deleteOnClose) {
    this.deleteOnClose = deleteOnClose;
  }

  /**
   * Acts only once a file was opened; with deleteOnClose set, the path is deleted even when
   * closing failed.
   */
  void close() {
    if (file != null) {
      try {
        file.close();
      }
      catch (java.io.IOException exception) {
        System.out.println("Error closing file " + config.getDatabaseName());
      }

      if (deleteOnClose) {
        new File(config.getDatabaseName()).delete();
      }
    }
  }

  /**
   * Always appends, since writeRecord gets index -1, updating counters and the line index on the
   * way. The codec is built from the caller's packet with the label Record.write derived.
   */
  BarcodeCodec addRecord(byte packet[], java.util.Date date, int type, boolean
                         encode) throws java.io.
      IOException {
    /* Write to local database */
    BarcodeDatabase.Record record = writeRecord(-1, packet,
                                                date, type);

    /* Encode and return BarcodeCodec if necessary */
    if (encode) {
      return new BarcodeCodec(packet,
                              date,
                              type,
                              record.label,
                              config.getTargetId(),
                              config.getTargetName(),
                              record.description);
    }
    else {
      return null;
    }
  }

  /**
   * In-memory form of one record; read and write work at whatever position the owner's file was
   * sought to, and write changes the owner's counters and index.
   */
  class Record {
    static final int HEADER_LENGTH = 128;

    static final int DATA_LENGTH = 256;

    /**
     * 384 bytes: a 128-byte text header, then a 256-byte data section holding the packet.
     */
    static final int RECORD_SIZE = HEADER_LENGTH + DATA_LENGTH;

    /*
     * Header layout: [0] sequence, [1] record type, [2,5] block number (hex),
     * [6,13] line number (hex), [14,53] date terminated by ';',
     * [54,85] description
     */

    static final int FLAGS_SIZE = 2;

    /**
     * Widths match the header layout above; read and write spell these widths out as literals.
     */
    static final int LINE_NUMBER_SIZE = 8;

    static final int BLOCK_NUMBER_SIZE = 4;

    static final int DATE_SIZE = 40;

    static final int NAME_SIZE = 32;

    /**
     * read and write treat 0 and 6 as line headers and use 14 and 54 as the byte offsets of the
     * date and description.
     */
    static final int TYPE_NONE = 0;

    static final int TYPE_ONE = 1;

    static final int TYPE_TWO = 2;

    static final int TYPE_SIX = 6;

    static final int TYPE_FOURTEEN = 14;

    static final int TYPE_FIFTYFOUR = 54;

    BarcodeDatabase owner;

    byte buffer[] = new byte[RECORD_SIZE];

    byte[] data = new byte[DATA_LENGTH];

    java.util.Date date;

    int type;

    int barcodeNumber;

    int lineNumber;

    String label;

    /**
     * Set only for line headers whose packet head does not pass.
     */
    boolean failed = false;

    /**
     * Decoded by read from byte 0: the letter minus 'A' when above 1, otherwise 1.
     */
    byte sequence = 0;

    public Object status;

    public Object encoder;

    String description;

    Record(BarcodeDatabase owner) {
      this.owner = owner;
    }

    /**
     * Expects the file at a record start. Hex numbers that fail to parse are reported and stay 0.
     * The type letter picks the type code, label and head offset.
     */
    void read() throws java.io.IOException {
      owner.file.read(buffer);
      String str = new String(buffer);
      try {
        lineNumber = (Integer.parseInt(new String(buffer, 6, 8), 16));
        barcodeNumber = (Integer.parseInt( (new String(buffer, 2, 4)), 16));
      }
      catch (NumberFormatException ne) {
        System.out.println("BarcodeDatabase$Record.read NumberFormatException");
      }
      // Example: 'F' gives 5 and 'C' gives 2, while 'A' and 'B' both give 1.
      if ( (int) buffer[0] - (int) 'A' > 1) {
        sequence = (byte) ( (int) buffer[0] - (int) 'A');
      }
      else {
        sequence = (byte) 1;
      }

      if (buffer[1] == 'L') {
        type = TYPE_LINE_FAILED;
        label = "L" + (lineNumber + 1) + "." + (barcodeNumber);

        // Check if failed
        int head = BarcodeCodec.readHead(buffer, HEADER_LENGTH);
        if (!BarcodeCodec.isPassed(head)) {
          failed = true;
        }
      }
      else if (buffer[1] == 'A') {
        // Alternate line packets begin with the two sequence digits write parses, so the head is
        // read two bytes further in.
        type = TYPE_LINE_ALT;
        label = "L" + (lineNumber + 1) + "." + (barcodeNumber);

        // Check if failed
        int head = BarcodeCodec.readHead(buffer, HEADER_LENGTH + 2);
        if (!BarcodeCodec.isPassed(head)) {
          failed = true;
        }

      }
      else if (buffer[1] == 'R') {
        type = TYPE_RESULT;
        label = "R" + (lineNumber + 1) + ".1";
      }
      else if (buffer[1] == 'E') {
        type = TYPE_ERROR;
        label = "R" + (lineNumber + 1) + ".1";
      }
      else {
        type = TYPE_BARCODE;
        label = "B" + (lineNumber + 1) + "." + (barcodeNumber + 1);
      }

      // The date runs from offset 14 to the first ';' in the record; the description is the 32
      // bytes from offset 54, trimmed.
      String dateString = str.substring(Record.TYPE_FOURTEEN,
                                        str.indexOf(';'));
      date = BarcodeCodec.parseDate(dateString);
      description = str.substring(Record.TYPE_FIFTYFOUR, Record.NAME_SIZE +
                                  Record.TYPE_FIFTYFOUR);
      if ( (description.trim().length()) == 0) {
        description = "Unknown Type";
      }
      description = description.trim();

      System.arraycopy(buffer, HEADER_LENGTH, data, 0, DATA_LENGTH);
    }

    /**
     * Moves each byte one place right, dropping the last. writeRecord calls write on a new Record
     * whose buffer is all zeros, so bytes write leaves untouched stay zero.
     */
    void shiftRight() {
      buffer[0] = 0;

      // shift the buffer contents right by one byte
      System.arraycopy(buffer, 0, buffer, 1, buffer.length - 1);
    }

    /**
     * Builds the whole record in buffer and writes it at the file position writeRecord set.
     * Numbers come from the owner's counters before this record changes them.
     */
    void write(byte packet[], java.util.Date date, int type) throws
        java.io.IOException {
      shiftRight();

      if ( (type == TYPE_ERROR) || (type == TYPE_LINE_ALT)) {
        // Error and alternate line packets start with two decimal digits; "05" stores 'A' + 5 =
        // 'F', which read decodes back to 5.
        byte seq = (byte) Integer.parseInt(new String(packet, 0, 2));
        buffer[0] = (byte) ((int) 'A' + seq);
      }
      else {
        buffer[0] = (byte) 'C';
      }
      barcodeNumber = owner.blockCount;
      lineNumber = owner.lineCount;

      // new line
      if ( (type == TYPE_NONE) || (type == TYPE_SIX)) {
        int fail = 0;
        if (type == TYPE_SIX) {
          buffer[1] = (byte) 'A';
          fail = 2;
        }
        else {
          buffer[1] = (byte) 'L';
        }
        // The header keeps its own zero-based line number while later records in the line store
        // the incremented value, e.g. header 0 then barcodes labelled B2.1, B2.2. The header's
        // label carries the previous line's barcode count, taken before the reset.
        owner.lineCount++;
        owner.blockCount = 0;
        label = "L" + (lineNumber + 1) + "." + (barcodeNumber);

        // Check if failed
        int head = BarcodeCodec.readHead(packet, fail);
        if (!BarcodeCodec.isPassed(head)) {
          failed = true;
          owner.failedLineCount++;
        }
        else {
          owner.passedLineCount++;
        }
      }
      else if ( (type == TYPE_RESULT) || (type == TYPE_ERROR)) {
        // result or error record
        if (type == TYPE_ERROR) {
          buffer[1] = (byte) 'E';
        }
        else {
          buffer[1] = (byte) 'R';
        }
        label = "R" + (lineNumber + 1) + ".1";
      }
      else {
        // barcode
        buffer[1] = (byte) 'B';
        owner.blockCount++;
        label = "B" + (lineNumber + 1) + "." + (barcodeNumber + 1);
      }

      // Adding 65536 and dropping the first digit gives four hex digits: 10 becomes 1000a, then
      // 000a; 65536 gives 0000.
      byte barcodeNumberArray[] = Long.toHexString(barcodeNumber + 65536).
          substring(1).
          getBytes();

      System.arraycopy(barcodeNumberArray,
                       0,
                       buffer,
                       2,
                       barcodeNumberArray.length);

      // Pads to exactly eight hex digits, e.g. 26 becomes 0000001a.
      String lineNumberTrace = Integer.toHexString(lineNumber);
      if (lineNumberTrace.length() > 8) {
        lineNumberTrace = lineNumberTrace.substring(lineNumberTrace.length() -
            8);
      }
      else if (lineNumberTrace.length() < 8) {
        int size = lineNumberTrace.length();
        while (8 - size > 0) {
          lineNumberTrace = "0" + lineNumberTrace;
          size++;
        }
      }
      byte[] lineNumberArray = lineNumberTrace.getBytes();

      System.arraycopy(lineNumberArray, 0,
                       buffer, 6, lineNumberArray.length);

      // read depends on this ';' to find where the date ends.
      byte dateArray[] = ( (BarcodeCodec.formatDate(date) + ";").getBytes());

      System.arraycopy(dateArray,
                       0,
                       buffer,
                       14,
                       dateArray.length);

      // Only error records get a description, the configured label name for the packet; other
      // types leave zeros, which read trims and shows as Unknown Type.
      if ( (type == TYPE_ERROR) && (owner.config != null)) {
        byte result[] = owner.config.lookupLabelName(packet).getBytes();
        System.arraycopy(result,
                         0,
                         buffer,
                         Record.TYPE_FIFTYFOUR,
                         result.length);
      }

      // Bytes past the packet's length stay zero.
      System.arraycopy(packet, 0, buffer, HEADER_LENGTH, packet.length);

      owner.file.write(buffer);

      // Line headers update the index in place; a missing index is first rebuilt from the file,
      // which already holds this record.
      if ( (type == TYPE_NONE) || (type == TYPE_SIX)) {
        if (owner.validIndexes == null) {
          owner.rebuildIndex();
        }

        // lineNumber is now lineCount - 1, so at least lineCount slots are needed; the array grows
        // to lineCount plus ten.
        if (owner.validIndexes.length < owner.lineCount) {
          int temporary[] = new int[owner.lineCount + 10];

          try {
            System.arraycopy(owner.validIndexes,
                             0,
                             temporary,
                             0,
                             owner.validIndexes.length);
          }
          catch (ArrayIndexOutOfBoundsException ex) {
            System.out.println(ex);
            System.out.println(owner.validIndexes.length + "," +
                               temporary.length + "," + lineNumber);
          }

          owner.validIndexes = temporary;
        }

        // Takes the record just written as the last one, which holds when writeRecord appends, as
        // addRecord does.
        owner.validIndexes[lineNumber] = owner.recordCount() - 1;
      }
    }
  }

  void reserveCapacity(int size) {
  }

  void onClose() {
  }

  /**
   * The first parameter is a record index; a negative value appends at the current record count.
   * Without an open file it returns an unwritten Record. Synchronization keeps seek and write
   * together against other synchronized calls.
   */
  synchronized Record writeRecord(int type, byte packet[],
                                  java.util.Date date, int category) throws
      java.io.IOException {
    Record record = new Record(this);

    if (file != null) {
      try {
        if (type < 0) {
          type = (int) ( (file.length() - HEADER_SIZE) / Record.RECORD_SIZE);
        }

        file.seek(recordOffset(type));
        record.write(packet,
                     date,
                     category);
      }
      catch (java.io.IOException exception) {
        throw exception;
      }
    }

    return record;
  }

  /**
   * Synchronized so another synchronized call cannot move the file between seek and read.
   */
  synchronized Record readRecord(int index) throws java.io.IOException {
    Record record = new Record(this);

    file.seek(recordOffset(index));
    record.read();

    return record;
  }

  /**
   * Returns null for an index at or past the record count; otherwise wraps the stored data section
   * with the decoded date, type, label and description.
   */
  BarcodeCodec getRecord(int index) throws java.io.IOException {
    BarcodeCodec barcodeCodec = null;

    if (index < recordCount()) {
      Record record = readRecord(index);

      barcodeCodec = new BarcodeCodec(record.data,
                                      record.date,
                                      record.type,
                                      record.label,
                                      config.getTargetId(),
                                      config.getTargetName(),
                                      record.description);
    }

    return barcodeCodec;
  }

  /**
   * Builds eight columns: label, status text, score, detail, operation, error detail, type and
   * sequence; columns that do not apply are null or empty. Returns null past the last record.
   */
  Object[] getRecordRow(int index) throws java.io.IOException {
    Object result[] = null;

    if (index < recordCount()) {
      Record record = readRecord(index);
      result = new Object[8];
      boolean failed = false;

      result[7] = new Integer(record.sequence);
      result[6] = new Integer(record.type);

      result[0] = record.label;

      if ( (record.type == Record.TYPE_NONE) ||
          (record.type == Record.TYPE_SIX)) {
        int fail = 0;
        if (record.type == Record.TYPE_SIX) {
          fail = 2;
        }

        // The head sits at data offset 0 for L lines and 2 for A lines, matching read.
        int head = BarcodeCodec.readHead(record.data, fail);

        result[1] = BarcodeCodec.describeHead(head, false);

        failed = (BarcodeCodec.isPassed(head) ? false : true);
        result[2] = null;
        result[4] = "";
        result[5] = "";
        result[3] = "";
      }
      else if (record.type == TYPE_RESULT) {
        result[1] = BarcodeCodec.getStatusText(
            BarcodeCodec.getResultCode(record.data));
        result[2] = null;
        result[3] = BarcodeCodec.getResultDetail(record.data);
        result[4] = "";
        result[5] = "";
      }
      else if (record.type == TYPE_ERROR) {
        result[1] = BarcodeCodec.getStatusText(
            BarcodeCodec.getErrorCode(record.data));
        result[2] = null;
        result[4] = BarcodeCodec.getOperationName(
            BarcodeCodec.getOperation(record.data));
        result[5] = BarcodeCodec.getErrorDetail(record.data);

        // A read that ended in Tag Failure gets no error data in the detail column.
        if ( ( (String) result[4]).equals("Read") &&
            ( (String) result[1]).equals("Tag Failure")) {
          result[3] = "";
        }
        else {
          result[3] = BarcodeCodec.getErrorData(record.data);
        }
      }
      else {
        result[1] = BarcodeCodec.getBarcodeTypeName(
            BarcodeCodec.getBarcodeType(record.data));
        result[2] = new Integer(BarcodeCodec.getScore(record.data));

        // A report that cannot be decoded is replaced by a localized message chosen by failed.
        try {
          result[3] = BarcodeCodec.getReport(record.data);
        }
        catch (Exception exception) {
          result[3] = failed ? BarcodeVerificationFrame.bundle.getString(
              "failedButBadReport")
              : BarcodeVerificationFrame.bundle.getString("passedButBadReport");
        }
        result[4] = "";
        result[5] = "";
      }
    }

    return result;
  }
}
