/*
 * Stores verification results as fixed-size records in one random-access file: a 128-byte file
 * header whose first byte is a version letter, followed by records of Record.SIZE bytes. Each
 * record is a 128-byte header of ASCII fields followed by raw result data. open() must run before
 * records are read or written: it writes a header into an empty file, migrates an older layout
 * through a backup copy, rescans the records to rebuild the label totals and index, and sets the
 * running label and barcode counters that Record.write stamps into each new record. Reads use the
 * current file, or the previous file while OdvPrintersFrame.isAutoReportGenerating is set.
 * getOdvEntrySummary turns one record into an Object array indexed by the BD_ constants.
 * readRecord and writeRecord are synchronized because each seeks the shared file and then reads or
 * writes at that position, and that pair must not interleave with another thread's call.
 */
package com.dalvivik.pma.bvfy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

public class BarcodeDatabase {

   /**
    * The owning printer, which supplies the current and previous file names, the printer name and
    * address, and the RFID tag names written into records.
    */
   OdvPrinter parent = null;

   // the current ODV file
   private RandomAccessFile file;
   // the previous ODV file
   private RandomAccessFile prevFile;

   /**
    * Set by updateLabelCounts to the number of labels found, then replaced by setNextLabel with
    * the label number the next label record will store; Record.write increments it for each label.
    */
   int labelCounter = 0;
   /**
    * Record index of each label in file order, with spare slots at the end; null until
    * updateLabelCounts runs.
    */
   int[] labelIndexes = null;
   /**
    * Barcodes written since the last label. Each record stores its value; a barcode record then
    * increments it and a label record resets it to zero.
    */
   int barcodeCounter = 0;
   /**
    * Labels whose failure code is not a label failure, counted by updateLabelCounts and by
    * Record.write.
    */
   int passedLabelCounter = 0;
   int failedLabelCounter = 0;
   /**
    * When set, close() deletes the file after closing it.
    */
   boolean deleteOnExit = false;

   /**
    * Size of the file header, and so also the offset of record 0.
    */
   static final int HEADER_SIZE = 128;
   static final int HEADER_VERSION_OFFSET = 0;
   /**
    * Current layout number, measured from 'A', so version letter 'D' is 3.
    */
   static final int BDB_VERSION = 3;

   public static final boolean generateEmulatorData = false;
   // Indices of values in the summary array returned by getOdvEntrySummary.
   public static final int BD_COUNT = 0;
   public static final int BD_FAILURE = 1;
   public static final int BD_DEVIATION = 2;
   public static final int BD_DECODED_DATA = 3;
   public static final int BD_OPER_TYPE = 4;
   public static final int BD_FIELD_TYPE = 5;
   public static final int BD_TYPE = 6;
   public static final int BD_VERSION = 7;
   public static final int BD_OVERALL_GRADE = 8;
   public static final int BD_AXIAL_NON_UNIFORM = 9;
   public static final int BD_GRID_NON_UNIFORM = 10;
   public static final int BD_MODULATION = 11;
   public static final int BD_APERTURE = 12;
   public static final int BD_DEFECTS = 13;
   public static final int BD_FIXED_PATTERN_DAMAGE = 14;
   public static final int BD_X_DIMENSION = 15;
   public static final int BD_QUIET_ZONE = 16;
   public static final int BD_UNUSED_ERR_CORR = 17;
   public static final int BD_RMIN = 18;
   public static final int BD_ECMIN = 19;
   public static final int BD_SYMBOL_CONTRAST = 20;
   public static final int BD_SYMBOLOGY = 21;
   public static final int BD_CODEWORD_YIELD = 22;
   public static final int BD_DECODEABILITY = 23;
   public static final int BD_LETTER_GRADE = 24;
   public static final int BD_START_BLOCK = 25;
   public static final int BD_LBL_TYPE = 26;
   public static final int BD_VERIFICATION = 27;
   /**
    * Length of the summary array, one past the highest BD_ index.
    */
   public static final int BD_MAX_SIZE = 28;

   /**
    * Does no file I/O; nothing can be read or written until open() has run.
    */
   BarcodeDatabase(OdvPrinter parent) {
      this.parent = parent;
   }

   /**
    * Get number of records in file.
    * 
    * @return Number of records in file.
    */
   public synchronized int size() {
      // Integer division drops a trailing partial record. With no file, (0 - 128) / Record.SIZE
      // truncates toward zero, so the result is 0. A failed length query is reported and also
      // counts as 0.
      long length = 0;
      if (file != null) {
         try {
            length = file.length();
         }
         catch (IOException ioe) {
            String msg = "Cannot get size of file " + parent.getOdvFilename();
            OdvPrintersFrame.writeError(msg, 0);
            System.out.println(msg);
         }
      }
      return (int) ((length - HEADER_SIZE) / Record.SIZE);
   }

   /**
    * Same computation as size(), over the previous file that reads use while auto report
    * generation is on.
    */
   synchronized int prevSize() {
      long length = 0;
      if (prevFile != null) {
         try {
            length = prevFile.length();
         }
         catch (IOException ioe) {
            String msg = "Cannot get size of file " + parent.getOdvFilename();
            OdvPrintersFrame.writeError(msg, 0);
            System.out.println(msg);
         }
      }
      return (int) ((length - HEADER_SIZE) / Record.SIZE);
   }

   /**
    * Compute offset to record.
    * 
    * @param index
    *           Index of record.
    * @return Offset to record.
    */
   synchronized int recordOffset(int index) {
      // Example: index 2 gives 2 * 8370 + 128 = 16868.
      return index * Record.SIZE + HEADER_SIZE;
   }

   public int getLabelCount() {
      return labelCounter;
   }

   int getPassedLabels() {
      return passedLabelCounter;
   }

   int getFailedLabels() {
      return failedLabelCounter;
   }

   /**
    * Reads every record in order, so the cost grows with the file. labelCounter ends as the number
    * of labels found; open() calls setNextLabel afterwards to turn that into the next label
    * number.
    */
   void updateLabelCounts() throws IOException {
      labelCounter = 0;
      passedLabelCounter = 0;
      failedLabelCounter = 0;

      // Search for labels
      int size = size();
      // The record count is an upper bound on the number of labels.
      int tempLabelIndexes[] = new int[size];
      for (int i = 0; i < size; i++) {
         Record record = readRecord(i);
         // label or split record
         if (record.type == 0
               || record.type == 6) {
            if (record.passedLabel) {
               passedLabelCounter++;
            }
            else {
               failedLabelCounter++;
            }
            tempLabelIndexes[labelCounter] = i;
            labelCounter++;
         }
      }
      // Save found labels indexes
      labelIndexes = new int[labelCounter + 10];
      System.arraycopy(tempLabelIndexes, 0, labelIndexes, 0, labelCounter);

   }

   /**
    * Gets index of indx-th label.
    * 
    * @param indx
    *           Number of label from beginning of file.
    * @return Record index of specified label.
    */
   public int getLabelIndex(int indx) {
      // indx counts labels from 0. Slots past the labels found hold 0. An index past the array
      // throws ArrayIndexOutOfBoundsException, and a call made before updateLabelCounts throws
      // NullPointerException.
      return labelIndexes[indx];
   }

   /**
    * Add default header to ODV file.
    */
   void addDefaultHeader() {
      // 'D' - 'A' equals BDB_VERSION, so updateVersion leaves a new file alone. The other header
      // bytes are zero, and an IOException is ignored.
      try {
         byte[] buf = new byte[HEADER_SIZE]; // Empty space reserved
         buf[HEADER_VERSION_OFFSET] = 'D'; // File version.
         file.seek(0);
         file.write(buf);
      }
      catch (IOException ioe) {
      }
   }

   /**
    * Checks ODV file version and updates to latest version if necessary.
    */
   void updateVersion() throws Exception {
      // The version is the first byte minus 'A'. Any value other than BDB_VERSION closes the file,
      // copies it to a backup such as name-V1 for letter 'B', and rebuilds the original path from
      // that backup before reopening it.
      file.seek(0);
      int version = file.read();
      if ((version - 'A') != BDB_VERSION) {
         file.close();
         File rev0File = createBackupFile(parent.getOdvFilename(), (version - 'A'));
         File currentFile = copyOldRevToCurrent(rev0File, parent.getOdvFilename(), (version - 'A'));
         // copyOldRevToCurrent returns null for an unsupported version. The constructor then
         // throws NullPointerException, and that exception reaches the catch in open().
         file = new RandomAccessFile(currentFile, "rw");
      }
   }

   /**
    * Makes a backup copy of the ODV file before overwriting it with latest version.
    * @param name Name of the ODV file
    * @param version Current version of the file
    * @return File backupFile
    */
   public static File createBackupFile(String name, int version)
         throws IOException {
      // Copies the file byte for byte in 8192-byte chunks until read returns -1. An existing file
      // with the backup name is overwritten.
      File srcFile = new File(name);
      BufferedInputStream bis = new BufferedInputStream(
            new FileInputStream(srcFile));
      File backupFile = new File(name + "-V" + version);
      BufferedOutputStream bos = new BufferedOutputStream(
            new FileOutputStream(backupFile));
      byte[] buf = new byte[8192];
      int len = 0;
      while ((len = bis.read(buf)) >= 0) {
         bos.write(buf, 0, len);
      }
      bis.close();
      bos.close();
      return backupFile;
   }

   /**
    * Copy the contents of the backup version to latest version of the ODV file
    * @param revOldFile Backup version of the ODV file
    * @param name Name of the latest ODV file
    * @param version Current version of the file
    * @return The ODV file in the latest version, or null if the version is unsupported
    */
   File copyOldRevToCurrent(File revOldFile, String name, int version)
         throws IOException {
      // Opening the output stream truncates the target first. For an unsupported version the
      // target is therefore left empty, and only the backup holds the data. Each supported old
      // record becomes one new record of Record.SIZE bytes.
      BufferedInputStream bis = new BufferedInputStream(
            new FileInputStream(revOldFile));
      File revNewFile = new File(name);
      BufferedOutputStream bos = new BufferedOutputStream(
            new FileOutputStream(revNewFile));
      byte[] buf = new byte[HEADER_SIZE];
      // copy header
      if (version == 0) {
         buf[HEADER_VERSION_OFFSET] = 'D'; // update version to D
         bos.write(buf);
         // update rawData data
         final int RECORD_VER0_OLDFORMAT_SIZE = 250;
         buf = new byte[RECORD_VER0_OLDFORMAT_SIZE];
         final int RECORD_NEW_SIZE = 8370;
         byte[] newbuf = new byte[RECORD_NEW_SIZE];
         int i;
         // Stops at the first read that returns fewer than 250 bytes, so a trailing partial record
         // is dropped.
         while (bis.read(buf) == RECORD_VER0_OLDFORMAT_SIZE) { // for each record
            // clear the buffer to zeros
            for (i = 0; i < newbuf.length; i++) {
               newbuf[i] = 0;
            }
            // The first 100 old bytes start the new record header and the other 150 start the raw
            // data at offset 128. Every other byte stays zero.
            System.arraycopy(buf, 0, newbuf, 0, 100);
            System.arraycopy(buf, 100, newbuf, HEADER_SIZE, 150);
            bos.write(newbuf);
         }
      }
      else if (version == 1) {
         // update header
         bis.read(buf);
         // The old 128-byte header is kept apart from its version letter.
         buf[HEADER_VERSION_OFFSET] = 'D'; // update version to D
         bos.write(buf);
         //update rawData data
         final int RECORD_NEW_SIZE = 8370;
         // Version 1 records already have the current size. Only the record header is rearranged,
         // widening the label count from 4 to 8 characters.
         final int RECORD_VER1_OLDFORMAT_SIZE = 8370;
         final int RAW_DATA_OLDFORMAT_MAX = 8242;
         final int LABEL_COUNT_LENGTH = 8;
         buf = new byte[RECORD_VER1_OLDFORMAT_SIZE];
         byte[] newbuf = new byte[RECORD_NEW_SIZE];
         byte[] labelCntBuf = new byte[LABEL_COUNT_LENGTH];
         int i;
         while (bis.read(buf) == RECORD_VER1_OLDFORMAT_SIZE) { // for each record
            // clear the buffer to zeros
            for (i = 0; i < newbuf.length; i++) {
               newbuf[i] = 0;
            }
            // Filling with the character '0' turns the old 4-character count into a zero-padded
            // 8-character field, for example 002A into 0000002A, which Record.read parses as hex.
            for (i = 0; i < labelCntBuf.length; i++) {
               labelCntBuf[i] = '0';
            }
            System.arraycopy(buf, 0, newbuf, 0, 6);
            // copy the label count and update the length to 8bytes
            System.arraycopy(buf, 6, labelCntBuf, 4, 4);
            System.arraycopy(labelCntBuf, 0, newbuf, 6, 8);
            // copy the rest of the old record header (bytes 10 to 123)
            System.arraycopy(buf, 10, newbuf, 14, 114);
            // Raw data keeps its offset and length.
            System.arraycopy(buf, HEADER_SIZE, newbuf, HEADER_SIZE,
                  RAW_DATA_OLDFORMAT_MAX);
            bos.write(newbuf);
         }
      }
      else if (version == 2) {
         // update header
         bis.read(buf);
         buf[HEADER_VERSION_OFFSET] = 'D'; // update version to D
         bos.write(buf);
         //update rawData data
         final int RECORD_VER2_OLDFORMAT_SIZE = 384;
         final int RECORD_NEW_SIZE = 8370;
         buf = new byte[RECORD_VER2_OLDFORMAT_SIZE];
         byte[] newbuf = new byte[RECORD_NEW_SIZE];
         byte[] labelCntBuf = new byte[Record.LABEL_COUNT_LENGTH];
         int i;
         while (bis.read(buf) == RECORD_VER2_OLDFORMAT_SIZE) { // for each record
            // clear the buffer to zeros
            for (i = 0; i < newbuf.length; i++) {
               newbuf[i] = 0;
            }
            for (i = 0; i < labelCntBuf.length; i++) {
               labelCntBuf[i] = '0';
            }
            System.arraycopy(buf, 0, newbuf, 0, HEADER_SIZE);
            
            System.arraycopy(buf, HEADER_SIZE, newbuf, HEADER_SIZE,
                  RECORD_VER2_OLDFORMAT_SIZE-HEADER_SIZE);
            bos.write(newbuf);
         }
      }
      else {
         // Logged, and the method returns null.
         String msg = "Unsupported file version. File version = " + version;
         OdvPrintersFrame.writeError(msg, 0);
         System.out.println(msg);
         revNewFile = null;
      }
      bis.close();
      bos.close();
      return revNewFile;
   }

   /**
    * Close previous version file stream.
    */
   void closePrev() {
      // Any exception, including one from a prevFile that was never opened, is printed and
      // swallowed.
      try {
         prevFile.close();
      }
      catch (Exception e) {
         System.out.println(e);
      }
   }

   /**
    * Open previous version file stream.
    */
   void openPrev() {
      try {
         // Mode "rw" creates the file if it is absent. On failure prevFile keeps its earlier
         // value.
         prevFile = new RandomAccessFile(new File(parent.getPrevOdvFilename()),
               "rw");
      }
      catch (Exception e) {
         System.out.println(e);
      }
   }

   /**
    * Open file stream.
    */
   void open() {
      try {
         // Mode "rw" creates a missing file. A new file has length 0 and so receives the default
         // header.
         file = new RandomAccessFile(new File(parent.getOdvFilename()), "rw");
         if (file.length() == 0) { // Empty file?
            addDefaultHeader();
         }
         updateVersion(); // check if its latest version. If not then update it
         updateLabelCounts();
         // This runs after updateLabelCounts and replaces labelCounter with the next label number
         // taken from the last record. That way, new records continue the numbering already in
         // the file.
         setNextLabel();
      }
      catch (Exception ioe) {
         // A failure at any step, migration included, ends here with the database only partly set
         // up.
         String msg = "Cannot open file " + parent.getOdvFilename();
         OdvPrintersFrame.writeError(msg, 0);
         System.out.println(msg);
      }
   }

   /**
    * With no records lastIndex is -1, so the counters keep the values left by updateLabelCounts.
    */
   void setNextLabel() throws IOException {
      int lastIndex = size() - 1;
      if (lastIndex >= 0) {
         Record record = readRecord(lastIndex);
         // Only a label record holds its own number; barcode and RFID records already hold the
         // next label's number.
         labelCounter = record.labelCount;
         // Records after the last label keep its barcode count; a barcode adds itself.
         barcodeCounter = record.type == 1 ? record.barcodeCount + 1 : record.barcodeCount;
         // Example: a last label record storing labelCount 4 and barcodeCount 3 gives labelCounter
         // 5 and barcodeCounter 0. A last barcode record storing 5 and 2 gives 5 and 3.
         if (record.type == 0 || record.type == 6) {
            labelCounter++;
            barcodeCounter = 0;
         }
      }
   }

   /**
    * Set flag indicating whether to delete file on exit or not.
    * 
    * @param flg
    *           True to delete file on exit. False to leave it.
    */
   public void setDeleteOnExit(boolean flg) {
      deleteOnExit = flg;
   }

   /**
    * Close file stream.
    */
   void close() {
      // Deletion happens only after an opened file is closed.
      if (file != null) {
         try {
            file.close();
         }
         catch (IOException ioe) {
            String msg = "Error closing file " + parent.getOdvFilename();
            OdvPrintersFrame.writeError(msg, 0);
            System.out.println(msg);
         }
         if (deleteOnExit) {
            new File(parent.getOdvFilename()).delete();
         }
      }
   }

   /**
    * Add a record.
    * 
    * @param rawData
    *           Data to save.
    * @param date
    *           Date of rawData data.
    * @param type
    *           Type of record.
    * @param detailed
    *           If true, a Barcode with the provided data is returned.
    *           Otherwise, null is returned.
    * @return Barcode object containing data provided, or null.
    */
   Barcode add(byte[] rawData, Date date, int type, boolean detailed)
         throws IOException {
      // Index -1 makes writeRecord append at the end of the file.
      Record record = writeRecord(-1, rawData, date, type);
      if (!detailed) {
         return null;
      }
      return new Barcode(rawData, date, type, record.count, parent.getName(),
            parent.getIpAddress(), record.rfidTagName);
   }

   /**
    * Remove a record.
    * 
    * @param index
    *           Index of record.
    */
   public void remove(int index) {

   }

   /**
    * Remove all records.
    */
   public void removeAll() {

   }

   /**
    * Write a record.
    * 
    * @param index
    *           Index of record. A negative index appends the record.
    * @param rawData
    *           Data to save.
    * @param date
    *           Date of rawData data.
    * @param type
    *           Type of record.
    */
   synchronized Record writeRecord(int index, byte[] rawData, Date date,
         int type) throws IOException {

      // With no open file the Record is returned unwritten, with its fields unset.
      Record record = new Record(this);

      if (file != null) {
         try {
            if (index < 0) {
               // The same computation as size(): a length of 16868 gives index 2.
               index = (int) ((file.length() - HEADER_SIZE) / Record.SIZE);
            }
            // Record.write writes at this position and also advances the database counters.
            file.seek(recordOffset(index));
            record.write(rawData, date, type);
         }
         catch (IOException ioe) {
            throw ioe;
         }
      }
      return record;
   }

   /**
    * Read a record.
    * 
    * @param index
    *           Index of record.
    * @return Record containing value read.
    */
   synchronized Record readRecord(int index) throws IOException {

      // Record.read checks the same flag, so the seek and the read use the same file as long as
      // the flag does not change during the call.
      Record record = new Record(this);

      if (OdvPrintersFrame.isAutoReportGenerating) {
         if (prevFile != null) {
            prevFile.seek(recordOffset(index));
         }
      }
      else {
         file.seek(recordOffset(index));
      }
      record.read();
      return record;
   }

   /**
    * Read a record.
    * 
    * @param index
    *           Index of record.
    * @return Barcode containing value read
    */
   public Barcode getBarcode(int index) throws IOException {
      // Returns null for an index at or past the end of the active file. A negative index is not
      // checked here.
      int size = 0;
      if (OdvPrintersFrame.isAutoReportGenerating) {
         size = prevSize();
      }
      else {
         size = size();
      }
      if (index >= size) {
         return null;
      }
      Record record = readRecord(index);
      return new Barcode(record.rawData, record.date, record.type,
            record.count, parent.getName(), parent.getIpAddress(), record.rfidTagName);
   }

   /**
    * Get summary for a record.
    * 
    * @param index
    *           Index of record.
    * @return Array of objects containing failure and decoded data.
    */
   public Object[] getOdvEntrySummary(int index) throws IOException {

      // Used only for Label-Split failure reporting
      boolean isMissingBarcodes = false;
      int failureOffset = 0;

      // Past the end of the active file there is no summary.
      if (index >= (OdvPrintersFrame.isAutoReportGenerating ? prevSize() : size())) {
         return null;
      }

      Record record = readRecord(index);
      Object[] data = new Object[BD_MAX_SIZE];

      // record_ver is the version derived in Record.read, such as 3 for 'D'.
      data[BarcodeDatabase.BD_VERSION] = new Integer(record.record_ver);

      data[BarcodeDatabase.BD_TYPE] = new Integer(record.type);
      // This is the display string, such as L3.4, and the label branch may replace it.
      data[BarcodeDatabase.BD_COUNT] = record.count;

      boolean failed = false;

      // label or split record
      if (record.type == 0 || record.type == 6) {

         // A split record's failure code sits 2 bytes into the raw data, the same offset
         // Record.read and Record.write use.
         if (record.type == 6) {
            failureOffset = 2;
         }
         // Determine if barcodes are missing
         Barcode barcode = getBarcode(index);
         // The label's decoded data is parsed as the total barcode count on the label and compared
         // with the number after the dot in the count string, which is the number of barcodes
         // recorded before the label.
         String totalCount = barcode.getDecodedData();
         try {
            int totalBarcodeCount = Integer.valueOf(totalCount);
            String[] labelSplit = record.count.split("\\.");
            int reportBarcodeCount = Integer.valueOf(labelSplit[1]);

            // Example: count L3.4 with decoded data 5 sets BD_COUNT to L3.5 and the failure to
            // Fail (Label) : 1/5 Unscannable.
            if (reportBarcodeCount != totalBarcodeCount) {
               isMissingBarcodes = true;
               data[BarcodeDatabase.BD_COUNT] = labelSplit[0] + "." + totalBarcodeCount;
            }

            if (isMissingBarcodes) {
               data[BarcodeDatabase.BD_FAILURE] = "Fail (Label) : "
                     + (totalBarcodeCount - reportBarcodeCount) + "/"
                     + totalBarcodeCount + " Unscannable";
            }
            else {
               // When every barcode is accounted for, the failure text comes from the label's own
               // failure code.
               int labelFailureCode = Barcode.readLabelFailureCode(record.rawData, failureOffset);
               data[BarcodeDatabase.BD_FAILURE] = Barcode.getLabelFailureText(labelFailureCode, false);

               if (Barcode.isLabelFailure(labelFailureCode)) {
                  failed = true;
               }
            }
         }
         catch (NumberFormatException nfe) {
            // On a parse failure BD_FAILURE stays null and BD_COUNT keeps the original string.
            System.out.println("getOdvEntrySummary: " + nfe.toString());
         }
         data[BarcodeDatabase.BD_DEVIATION] = null;
         data[BarcodeDatabase.BD_OPER_TYPE] = "";
         data[BarcodeDatabase.BD_FIELD_TYPE] = "";
         data[BarcodeDatabase.BD_DECODED_DATA] = "";
         data[BarcodeDatabase.BD_LBL_TYPE] = "";

         // The grade fields come from a newly read Barcode for the same index.
         Barcode temp = getBarcode(index);
         setODVParams(data, temp);
      }
      else if (record.type == 4) {
         // Basic RFID records have no operation type, field type or start block.
         data[BarcodeDatabase.BD_FAILURE] = Barcode.getRfidFailureText(
               Barcode.getRfidFailureNumber(record.rawData));
         data[BarcodeDatabase.BD_DECODED_DATA] = Barcode.readRfidDecodedData(record.rawData);
         data[BarcodeDatabase.BD_OPER_TYPE] = "";
         data[BarcodeDatabase.BD_FIELD_TYPE] = "";
         data[BarcodeDatabase.BD_DEVIATION] = null;
         data[BarcodeDatabase.BD_LBL_TYPE] = "RFID";
      }
      else if (record.type == 5) {
         data[BarcodeDatabase.BD_FAILURE] = Barcode.getRfidFailureText(
               Barcode.getRfidExtendedFailureNumber(record.rawData));
         int opType = Barcode.getOperationType(record.rawData);
         data[BarcodeDatabase.BD_OPER_TYPE] = Barcode.getOpTypeText(opType);
         data[BarcodeDatabase.BD_FIELD_TYPE] = Barcode.getFieldType(record.rawData);


         // A Read operation that reports Tag Failure shows no decoded data; every other case
         // decodes the extended data.
         if (((String)data[BarcodeDatabase.BD_OPER_TYPE]).equals("Read") &&
             ((String)data[BarcodeDatabase.BD_FAILURE]).equals("Tag Failure")){
         data[BarcodeDatabase.BD_DECODED_DATA] = "";
         } else {
         data[BarcodeDatabase.BD_DECODED_DATA] = Barcode.readRfidExtendedDecodedData(record.rawData);
         }

         data[BarcodeDatabase.BD_DEVIATION] = null;
         data[BarcodeDatabase.BD_LBL_TYPE] = "RFID";
      }
      else if (record.type == 12) {
         // Like type 5, but this type also fills the start block and uses the version 4 decoder.
         data[BarcodeDatabase.BD_FAILURE] = Barcode.getRfidFailureText(
               Barcode.getRfidExtendedFailureNumber(record.rawData));
         int opType = Barcode.getOperationType(record.rawData);
         data[BarcodeDatabase.BD_OPER_TYPE] = Barcode.getOpTypeText(opType);
         data[BarcodeDatabase.BD_START_BLOCK] = Barcode.getStartBlockV4(record.rawData);
         data[BarcodeDatabase.BD_FIELD_TYPE] = Barcode.getFieldType(record.rawData);


         if (((String)data[BarcodeDatabase.BD_OPER_TYPE]).equals("Read") &&
             ((String)data[BarcodeDatabase.BD_FAILURE]).equals("Tag Failure")){
         data[BarcodeDatabase.BD_DECODED_DATA] = "";
         } else {
         data[BarcodeDatabase.BD_DECODED_DATA] = Barcode.readRfidExtdVers4DecodedData(record.rawData);
         }

         data[BarcodeDatabase.BD_DEVIATION] = null;
         data[BarcodeDatabase.BD_LBL_TYPE] = "RFID";
      }
      else if (record.type == 13){
         // Like type 12, but this type uses the version 5 start block and decoder.
         data[BarcodeDatabase.BD_FAILURE] = Barcode.getRfidFailureText(
               Barcode.getRfidExtendedFailureNumber(record.rawData));
         int opType = Barcode.getOperationType(record.rawData);
         data[BarcodeDatabase.BD_OPER_TYPE] = Barcode.getOpTypeText(opType);
         data[BarcodeDatabase.BD_START_BLOCK] = Barcode.getStartBlockV5(record.rawData);
         data[BarcodeDatabase.BD_FIELD_TYPE] = Barcode.getFieldType(record.rawData);


         if (((String)data[BarcodeDatabase.BD_OPER_TYPE]).equals("Read") &&
             ((String)data[BarcodeDatabase.BD_FAILURE]).equals("Tag Failure")){
         data[BarcodeDatabase.BD_DECODED_DATA] = "";
         } else {
         data[BarcodeDatabase.BD_DECODED_DATA] = Barcode.readRfidExtdVers5DecodedData(record.rawData);
         }

         data[BarcodeDatabase.BD_DEVIATION] = null;
         data[BarcodeDatabase.BD_LBL_TYPE] = "RFID";

      }
      else {
         // Barcode records (type 1), and any type not matched above, take failure and deviation
         // from the barcode result data. Slots no branch sets stay null, for example
         // BD_START_BLOCK outside types 12 and 13, and the grade slots for RFID records.
         data[BarcodeDatabase.BD_FAILURE] = Barcode.getFailureText(
               Barcode.getFailureNumber(record.rawData),
               Barcode.getIs2DS(record.rawData), Barcode.getIs2DM(record.rawData));
         data[BarcodeDatabase.BD_DEVIATION] = new Integer(
               Barcode.readDeviation(record.rawData));

         try {
            // If decoding throws, a type 1 record gets an empty string and other types get a
            // localized bad-report label.
            data[BarcodeDatabase.BD_DECODED_DATA] = Barcode.readDecodedData(record.rawData);
         }
         catch (Exception e) {
            if (failed) {
               data[BarcodeDatabase.BD_DECODED_DATA] = BarcodeVerificationFrame.resources.getLabel(
                     "failedButBadReport");
            }
            else {
               if (record.type == 1) {
                  // normal case. There is no data
                  data[BarcodeDatabase.BD_DECODED_DATA] = "";
               }
               else {
                  data[BarcodeDatabase.BD_DECODED_DATA] = BarcodeVerificationFrame.resources.getLabel(
                        "passedButBadReport");
               }
            }
         }

         data[BarcodeDatabase.BD_OPER_TYPE] = "";
         data[BarcodeDatabase.BD_FIELD_TYPE] = "";
         data[BarcodeDatabase.BD_LBL_TYPE] = "ODV";

         Barcode temp = getBarcode(index);
         setODVParams(data, temp);

      }

      return data;
   }

   /**
    * Looks up each grade property by its tag name through Barcode.tagToIndex and stores whatever
    * object the Barcode holds there; the symbology name comes from its own method.
    */
   void setODVParams(Object[] data, Barcode temp) {
      data[BarcodeDatabase.BD_OVERALL_GRADE]
                           = temp.properties[Barcode.tagToIndex("OverallSymbolGradeAvg")];

      data[BarcodeDatabase.BD_AXIAL_NON_UNIFORM]
                           = temp.properties[Barcode.tagToIndex("AxialNonUniformity")];

      data[BarcodeDatabase.BD_GRID_NON_UNIFORM]
                           = temp.properties[Barcode.tagToIndex("GridNonUniformity")];

      data[BarcodeDatabase.BD_MODULATION]
                           = temp.properties[Barcode.tagToIndex("ModulationAvg")];

      data[BarcodeDatabase.BD_APERTURE]
                            = temp.properties[Barcode.tagToIndex("Aperture")];

      data[BarcodeDatabase.BD_DEFECTS]
                            = temp.properties[Barcode.tagToIndex("DefectsAvg")];

      data[BarcodeDatabase.BD_FIXED_PATTERN_DAMAGE]
                            = temp.properties[Barcode.tagToIndex("FixedPatternDamage")];

      data[BarcodeDatabase.BD_X_DIMENSION]
                            = temp.properties[Barcode.tagToIndex("AbsoluteXDimension")];

      data[BarcodeDatabase.BD_QUIET_ZONE]
                            = temp.properties[Barcode.tagToIndex("QuietZone")];

      data [BarcodeDatabase.BD_UNUSED_ERR_CORR]
                            = temp.properties[Barcode.tagToIndex("UnusedErrorCorrection")];

      data[BarcodeDatabase.BD_RMIN]
                           = temp.properties[Barcode.tagToIndex("RminRmaxAvg")];

      data[BarcodeDatabase.BD_ECMIN]
                            = temp.properties[Barcode.tagToIndex("EdgeContrastAvg")];

      data[BarcodeDatabase.BD_SYMBOL_CONTRAST]
                            = temp.properties[Barcode.tagToIndex("SymbolContrastAvg")];


      data[BarcodeDatabase.BD_SYMBOLOGY]
                            = temp.getBarcodeSymbologyName();

      data[BarcodeDatabase.BD_CODEWORD_YIELD]
                            = temp.properties[Barcode.tagToIndex("CodewordYield")];


      data[BarcodeDatabase.BD_DECODEABILITY]
                            = temp.properties[Barcode.tagToIndex("DecodeabilityAvg")];

      data[BarcodeDatabase.BD_LETTER_GRADE]
                            = temp.properties[Barcode.tagToIndex("LetterGrade")];

      data[BarcodeDatabase.BD_VERIFICATION]
                            = temp.properties[Barcode.tagToIndex("VerificationType")];     
   }

   /**
    * Contains all values for a particular record. Database consists of multiple
    * records.
    */
   class Record {
      public Object fieldType;
      public Object opType;

      /**
       * Record header layout: byte 0 version letter, byte 1 type letter, bytes 2..5 barcode count
       * as 4 hex characters, 6..13 label count as 8 hex characters, 14..53 timestamp ending with
       * ';', 54..85 RFID tag name; raw data starts at byte 128.
       */
      static final int RAW_DATA_OFFSET = 128;
      static final int RAW_DATA_MAX = 8242;
      /**
       * 128 + 8242 = 8370 bytes per record.
       */
      static final int SIZE = RAW_DATA_OFFSET + RAW_DATA_MAX;

      /**
       * Record versions as Record.read derives them from the version letter: 'D' is 3, 'E' is 4,
       * 'F' is 5.
       */
      static final int VERSION2 = 3;
      static final int VERSION4 = 4;
      static final int VERSION5 = 5;

      static final int LABEL_COUNT_LENGTH = 8;
      static final int BARCODE_COUNT_LENGTH = 4;
      static final int DATE_LENGTH = 40;
      static final int TAG_NAME_LENGTH = 32;


      static final int VERSION_OFFSET = 0;
      static final int TYPE_OFFSET = 1;
      static final int BARCODE_COUNT_OFFSET = 2;
      static final int LABEL_COUNT_OFFSET = 6;
      static final int DATE_OFFSET = 14;
      static final int TAG_NAME_OFFSET = 54;

      BarcodeDatabase parent;
      /**
       * buf holds the whole on-disk image; after read, rawData holds a copy of its bytes from
       * offset 128.
       */
      byte[] buf = new byte[SIZE];
      byte[] rawData = new byte[RAW_DATA_MAX];
      Date date;
      int type;
      /**
       * Display form, 1-based, such as L3.4, B3.5 or R3.1.
       */
      String count;
      /**
       * Stored 0-based counts as parsed from or written into the header.
       */
      int labelCount;
      int barcodeCount;
      boolean passedLabel = false;
      byte record_ver = 0;
      String rfidTagName;

      /**
       * Create a record.
       */
      Record(BarcodeDatabase parent) {
         this.parent = parent;
      }

      /**
       * Read a database record at the current file position. Does not close
       * the stream.
       */
      void read() throws IOException {
         // Reads Record.SIZE bytes at the position readRecord just set.
         if (OdvPrintersFrame.isAutoReportGenerating) {
            parent.prevFile.read(buf);
         }
         else {
            parent.file.read(buf);
         }
         String str = new String(buf);

         // Label and barcode counts are stored as hex strings
         try {
            // If the label count does not parse, the barcode count is not parsed either. Both stay
            // 0 in this new Record.
            labelCount = Integer.parseInt(
                  new String(buf, LABEL_COUNT_OFFSET, LABEL_COUNT_LENGTH), 16);
            barcodeCount = Integer.parseInt(
                  new String(buf, BARCODE_COUNT_OFFSET, BARCODE_COUNT_LENGTH),
                  16);
         }
         catch (NumberFormatException nfe) {
            String msg = "BarcodeDatabase$Record.read NumberFormatException";
            OdvPrintersFrame.writeError(msg, 0);
            System.out.println(msg);
         }

         byte recVer = buf[VERSION_OFFSET];
         // 'A', 'B' and anything lower map to version 1; 'D' maps to 3.
         if ((recVer - 'A') > 1) {
            record_ver = (byte) (recVer - 'A');
         }
         else {
            record_ver = 1;
         }

         int type = 0;
         // Type letters: L label 0, A split 6, R 4, E 5, F 12, G 13; any other letter is a
         // barcode, type 1.
         if (buf[TYPE_OFFSET] == 'L') {
            type = 0;
            // Stored label count 2 shows as L3. The part after the dot is the number of barcodes
            // recorded before this label.
            count = "L" + (labelCount + 1) + "." + barcodeCount;
            // Offset 128 is raw data offset 0, and 130 below is raw data offset 2, matching the
            // offsets write uses for label and split records.
            if (! Barcode.isLabelFailure(Barcode.readLabelFailureCode(buf,
                  128))) {
               passedLabel = true;
            }
         }
         else if (buf[TYPE_OFFSET] == 'A') {
            type = 6;
            count = "L" + (labelCount + 1) + "." + barcodeCount;
            if (! Barcode.isLabelFailure(Barcode.readLabelFailureCode(buf,
                  130))) {
               passedLabel = true;
            }
         }
         else if (buf[TYPE_OFFSET] == 'R') {
            type = 4;
            count = "R" + (labelCount + 1) + ".1";
         }
         else if (buf[TYPE_OFFSET] == 'E') {
            type = 5;
            count = "R" + (labelCount + 1) + ".1";
         }
         else if (buf[TYPE_OFFSET] == 'F') {
            type = 12;
            count = "R" + (labelCount + 1) + ".1";
         }
         else if (buf[TYPE_OFFSET] == 'G') {
            type = 13;
            count = "R" + (labelCount + 1) + ".1";
         }
         else {
            type = 1;
            // Both numbers are 1-based: a stored 2 and 4 display as B3.5.
            count = "B" + (labelCount + 1) + "." + (barcodeCount + 1);
         }
         this.type = type;
         // Bytes before 14 hold only the version letter, the type letter and hex digits, so the
         // first ';' is the terminator write places after the timestamp. A record without one
         // makes substring throw StringIndexOutOfBoundsException.
         date = Barcode.getDateFromTimestampString(str.substring(DATE_OFFSET,
               str.indexOf(';')));

         String tmpStr = str.substring(TAG_NAME_OFFSET, TAG_NAME_OFFSET + TAG_NAME_LENGTH);
         // trim also strips zero bytes, so an unset tag name area becomes Unknown Type.
         if (tmpStr.trim().length() == 0){
            tmpStr = "Unknown Type";
         }
         rfidTagName = tmpStr.trim();

         System.arraycopy(buf, RAW_DATA_OFFSET, rawData, 0, RAW_DATA_MAX);

      }

      void clear() {
         buf[0] = 0;
         System.arraycopy(buf, 0, buf, 1, Record.SIZE - 1);
      }

      /**
       * Write a database record at the current file position. Does not close
       * the stream.
       * 
       * @param rawData
       *           Raw data for a barcode.
       * @param date
       *           Date of barcode data.
       * @param type
       *           Type of record.
       */
      void write(byte[] rawData, Date date, int type) throws IOException {
         // writeRecord creates a new Record for each write, so buf is all zeros here. Header bytes
         // not set below, and raw bytes beyond rawData.length, stay zero.
         clear();

         // Types 12 and 13 get letters 'E' and 'F', which read back as versions 4 and 5.
         if (type == 12) {
            buf[VERSION_OFFSET] = 'E';
         }
         else if (type == 13) {
            buf[VERSION_OFFSET] = 'F';
         }
         else {
            buf[VERSION_OFFSET] = 'D'; // hard-code the latest version
         }
         // The stored values are the database counters before this record advances them.
         barcodeCount = barcodeCounter;
         labelCount = labelCounter;
         // label or split record
         if (type == 0 || type == 6) {
            int failureOffset = 0;
            if (type == 6) {
               buf[TYPE_OFFSET] = 'A';
               failureOffset = 2;
            }
            else {
               buf[TYPE_OFFSET] = 'L';
            }
            // A label ends the current barcode group and starts the next label number.
            labelCounter++;
            barcodeCounter = 0;
            count = "L" + (labelCount + 1) + "." + barcodeCount;
            // The outer passed and failed totals are updated here so they agree with a later
            // rescan by updateLabelCounts.
            if (! Barcode.isLabelFailure(Barcode.readLabelFailureCode(rawData,
                  failureOffset))) {
               passedLabel = true;
               parent.passedLabelCounter++;
            }
            else {
               parent.failedLabelCounter++;
            }
         }
         // RFID records
         else if (type == 4 ||
               type == 5 ||
               type == 12 ||
               type == 13) {
            // RFID records store the current label number and leave both counters unchanged.
            if (type == 5) {
               buf[TYPE_OFFSET] = 'E';
            }
            else if (type == 12) {
               buf[TYPE_OFFSET] = 'F';
            }
            else if (type == 13) {
               buf[TYPE_OFFSET] = 'G';
            }
            else {
               buf[TYPE_OFFSET] = 'R';
            }
            count = "R" + (labelCount + 1) + ".1";
         }
         else {
            buf[TYPE_OFFSET] = 'B';
            barcodeCounter++;
            count = "B" + (labelCount + 1) + "." + (barcodeCount + 1);
         }
         // Adding 0x10000 and dropping the first digit zero-pads to 4 hex digits: 26 gives 1001a,
         // then 001a. This holds for counts up to 0xFFFF.
         String tempStr = Long.toHexString(
               0x10000 + (long) barcodeCount).substring(1);
         byte ba[] = tempStr.getBytes();
         System.arraycopy(ba, 0, buf, BARCODE_COUNT_OFFSET, ba.length);
         // Left-padded to 8 hex digits: 42 gives 2a, then 0000002a.
         tempStr = Integer.toHexString(labelCount);
         if (tempStr.length() > LABEL_COUNT_LENGTH) {
            tempStr = tempStr.substring(tempStr.length() - LABEL_COUNT_LENGTH);
         }
         else if (tempStr.length() < LABEL_COUNT_LENGTH) {
            for (int i = tempStr.length(); (LABEL_COUNT_LENGTH - i) > 0; i++) {
               tempStr = "0" + tempStr;
            }
         }
         ba = tempStr.getBytes();
         System.arraycopy(ba, 0, buf, LABEL_COUNT_OFFSET, ba.length);
         // The ';' marks the end of the timestamp for Record.read.
         tempStr = Barcode.getTimestampStringFromDate(date) + ";";
         ba = tempStr.getBytes();
         System.arraycopy(ba, 0, buf, DATE_OFFSET, ba.length);
         // A tag name is stored for types 5 and 12, and for type 13 only when the database has an
         // owning printer.
         if ((type == 5) ||
             (type == 12) ||
             (type == 13 && parent.parent != null)) {
            OdvPrinter ptr = parent.parent;
            tempStr = ptr.getTagNameFromData(rawData);
            ba = tempStr.getBytes();
            System.arraycopy(ba, 0, buf, TAG_NAME_OFFSET, ba.length);
         }
         // rawData longer than RAW_DATA_MAX (8242) makes arraycopy throw before anything is
         // written.
         System.arraycopy(rawData, 0, buf, RAW_DATA_OFFSET, rawData.length);
         // Writes all Record.SIZE bytes at the position writeRecord set.
         parent.file.write(buf);
         if (type == 0 || type == 6) {
            // A null index triggers a rescan of the file, which already contains this record.
            if (labelIndexes == null) {
               updateLabelCounts();
            }
            // Example: 10 slots and labelCount 10 leave labelCounter at 11, so the array grows to
            // 21 slots.
            if (labelIndexes.length < labelCounter) {
               int[] newLabelIndexes = new int[labelCounter + 10];
               try {
                  System.arraycopy(labelIndexes, 0, newLabelIndexes, 0,
                        labelIndexes.length);
               }
               catch (ArrayIndexOutOfBoundsException ia) {
                  System.out.println(ia);
                  System.out.println(labelIndexes.length + ","
                        + newLabelIndexes.length + "," + labelCount);
               }

               labelIndexes = newLabelIndexes;
            }
            // size() - 1 is this record's index when it was appended. The call re-enters the
            // database lock that writeRecord already holds.
            labelIndexes[labelCount] = parent.size() - 1;
         }
      }
   }

}
