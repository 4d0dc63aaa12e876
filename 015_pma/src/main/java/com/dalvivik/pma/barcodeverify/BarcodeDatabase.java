/*
 * Keeps barcode verification results in a random-access file: a 128-byte header followed by fixed
 * 384-byte records. Each record holds a kind letter ('L', 'R' or 'B'), hex column and row numbers,
 * a capture date and a 256-byte data block. Methods that touch the file need open() to have run
 * first, since it creates or converts the file and then rebuilds the row and column counters that
 * the inner Record.write() reads and advances on every append. getEntry() and getRowValues() turn
 * stored records into BarcodeReport objects and table values.
 */
package com.dalvivik.pma.barcodeverify;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

//--------------------------------------------------------------------------
// File of fixed-size barcode records
//--------------------------------------------------------------------------
class BarcodeDatabase
{
    public static final boolean DEBUG = false;

    /**
     * Supplies the file name (its database label), plus the printer name and IP address copied
     * into each BarcodeReport.
     */
    VerifyController database;

    /**
     * Null until open() succeeds; checkHeader() may replace it with a handle on a converted file.
     */
    private RandomAccessFile file;

    /**
     * indexRecords() first uses this to count 'L' records, then resumeAfterLastRecord() overwrites
     * it with the row number the next record gets. Each 'L' write advances it by one.
     */
    int recordCount = 0;

    /**
     * Maps a row number to the record number of that row's 'L' record, with spare slots so a few
     * appends need no reallocation.
     */
    int [] recordIndex = null;

    /**
     * Column number the next record in the current row gets; each 'B' write adds one and each 'L'
     * write resets it to zero.
     */
    int blankCount = 0;

    /**
     * lastLeft counts 'L' records marked deleted (no fail bit) and lastRight the other 'L'
     * records; both stay -1 until indexRecords() runs.
     */
    int lastLeft = -1;
    int lastRight = -1;

    /**
     * When set, close() removes the file from disk after closing it.
     */
    boolean deleteOnClose = false;

    /**
     * Bytes before record 0; only byte 0, the format letter, is written with a non-zero value.
     */
    static final int HEADER_SIZE = 128;

    static final int MODE_NONE = 0;

    static final int MODE_SINGLE = 1;
    public static final int MODE_FIRST = 0;
    public static final int MODE_SECOND = 1;
    public static final int MODE_THIRD = 2;
    public static final int MODE_FOURTH = 3;

    //----------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------
    BarcodeDatabase(VerifyController database)  {

        this.database = database;
    }

    //----------------------------------------------------------------------
    // Get the number of records in file
    //----------------------------------------------------------------------
    synchronized int getRecordCount() {

        long length = 0;
        if (file != null)  {

            try {

                length = file.length();
            }
            catch (IOException ioe)  {

                System.out.println ("Cannot get size of file " + database.getDatabaseLabel());
            }
        }

        // Integer division drops any partial trailing record. With no open file the length stays 0
        // and (0 - 128) / 384 truncates to 0. Example: an 896-byte file gives (896 - 128) / 384 =
        // 2.
        return ((int) ((length - HEADER_SIZE) / Record.RECORD_SIZE));
    }

    //----------------------------------------------------------------------
    // Get the offset of the given record in bytes
    //----------------------------------------------------------------------
    synchronized int getRecordOffset(int recordNumber)  {

        // Example: record 2 starts at 2 * 384 + 128 = 896.
        return (recordNumber * Record.RECORD_SIZE + HEADER_SIZE);
    }

    //----------------------------------------------------------------------
    // Get the number of barcode records in file
    //----------------------------------------------------------------------
    int getRecordTotal()  {

        // After open() this is the next row number set by resumeAfterLastRecord(), not the number
        // of records in the file.
        return (recordCount);
    }

    int getLeftCount()  { return lastLeft; }
    int getRightCount() { return lastRight; }

    //----------------------------------------------------------------------
    // Find the barcode records in the file
    //----------------------------------------------------------------------
    void indexRecords() throws IOException {

        // Rebuilds lastLeft, lastRight and recordIndex by reading every record, so it costs one
        // seek and read per record.
        recordCount = 0;
        lastLeft = 0;
        lastRight = 0;
        int recordTotal = getRecordCount();

        // scan thru all records in file & store the record numbers of barcode records in an array
        int [] index = new int [recordTotal];
        for (int i = 0; i < recordTotal; i++)  {
          Record record = readRecord (i);
          // Only 'L' records are indexed, in the order found, so entry n holds the record number
          // of row n.
          if (record.kind == Record.KIND_LEFT)  {
              // An 'L' record that Record.read() flagged deleted counts toward lastLeft; any other
              // 'L' record counts toward lastRight.
              if (record.deleted)
                lastLeft++;
              else
               lastRight++;
            index[recordCount] = i;
            recordCount++;
          }
        }

        // copy barcode record list
        recordIndex = new int [recordCount + 10];
        // The array was sized ten slots beyond the count found, so Record.write() can store new
        // rows for a while before growing it.
        System.arraycopy (index, 0, recordIndex, 0, recordCount);
    }

    int getRecordIndex(int recordNumber) {

      // There is no bounds check: a row past the array's length throws
      // ArrayIndexOutOfBoundsException, and unused spare slots read 0.
      return recordIndex[recordNumber];
    }

    //----------------------------------------------------------------------
    // Write header to file
    //----------------------------------------------------------------------
    void writeHeader ()  {

        try {

            // All header bytes except the first stay zero; 'B' marks the record layout that
            // checkHeader() accepts.
            byte [] bytes = new byte [HEADER_SIZE];
            bytes[0] = 'B';
            file.seek (0);
            file.write (bytes);
        }
        catch (IOException ioe)  {

        }
    }

    //----------------------------------------------------------------------
    // Check if file is the current version; if not, try to convert it
    //----------------------------------------------------------------------
    void checkHeader() {

        try {

            file.seek (0);
            int header = file.read();
            // Only the letter 'B' passes. Any other first byte is treated as an older layout
            // numbered as the letter minus 'A', so 'A' gives version 0.
            if ((header - 'A') != 1)  {

                // The handle is closed before copying because rewriteFile() recreates the file
                // under the same name.
                file.close();

                // make a copy of the bad file and rewrite it
                File questionable = copyFileVersion (database.getDatabaseLabel(), header - 'A');

                // The converted file takes the original name, while the old contents stay in the
                // "-V" copy.
                File rewritten = rewriteFile (questionable, database.getDatabaseLabel());
                file = new RandomAccessFile(rewritten, "rw");
            }
        }
        catch (IOException ioe)  {

        }
    }

    //----------------------------------------------------------------------
    // Copy the file under a name carrying its version number
    //----------------------------------------------------------------------
    public static File copyFileVersion (String label, int version) throws IOException {

        File original = new File (label);
        BufferedInputStream is = new BufferedInputStream (new FileInputStream (original));
        // Example: label "scans.db" with version 0 yields a copy named "scans.db-V0".
        File questionable = new File (label + "-V" + version);
        BufferedOutputStream os = new BufferedOutputStream (new FileOutputStream (questionable));

        //Simple copy of file contents
        byte buffer [] = new byte [8192];
        int totalInputSize = 0, bytesread = 0;
        // read() returns -1 at end of stream, which ends the loop.
        while ((bytesread = is.read (buffer)) >= 0)  {

            os.write (buffer, 0, bytesread);
        }
        is.close();
        os.close();

        return questionable;
    }

    //----------------------------------------------------------------------
    // Upgrade the records of an older file to the 'B' version layout
    //----------------------------------------------------------------------
    File rewriteFile (File original, String label) throws IOException  {

        BufferedInputStream is = new BufferedInputStream (new FileInputStream (original));
        File rewritten = new File (label);
        // Opening this stream truncates the file at the label, which is why the version copy is
        // made first.
        FilterOutputStream os = new BufferedOutputStream (new FileOutputStream (rewritten));

        // header block
        byte [] header = new byte [HEADER_SIZE];
        header [0] = 'B';
        os.write (header);

        //old version record
        byte [] old = new byte [250];
        // This buffer is reused for every output record, so bytes the copies below do not cover
        // keep what the previous iteration left there.
        byte [] record = new byte [Record.RECORD_SIZE];
        // Old bytes 0-99 go to offsets 0-99 and old bytes 100-249 to offsets 128-277. The loop
        // stops at the first read that does not return a full 250 bytes, so a trailing partial old
        // record is not carried over.
        while (is.read (old) == 250)  {
            //shift the previous record bytes right by one
            record [0] = 0; // padding
            System.arraycopy (record, 0, record, 1, Record.RECORD_SIZE-1);
            //Metadata from old version
            System.arraycopy (old, 0, record, 0, 100);
            //Data from old version
            System.arraycopy (old, 100, record, Record.BLOCK_SIZE, 150);
            //Updated Version B record
            os.write (record);
        }

        is.close();
        os.close();

        return rewritten;
    }

    //----------------------------------------------------------------------
    // Open/create the file
    //----------------------------------------------------------------------
    void open()  {
        try {

            // "rw" mode creates the file when it does not exist, which shows up as length 0 below.
            file = new RandomAccessFile (new File (database.getDatabaseLabel()), "rw");

            if (file.length() == 0)  { // new file

                writeHeader();
            }
            // Must run before indexRecords(), since a converted file changes the layout that
            // indexing reads.
            checkHeader();

            // indexRecords() leaves recordCount as the count of 'L' records, so
            // resumeAfterLastRecord() must follow it to set the real next row.
            indexRecords();
            resumeAfterLastRecord();
        }
       catch (IOException e)  {

          // Any failure in the steps above ends here and is only printed.
          System.out.println ("Cannot open file " + database.getDatabaseLabel());
        }
    }

    //----------------------------------------------------------------------
    // Resume numbering of records after the last record in the file
    //----------------------------------------------------------------------
    void resumeAfterLastRecord () throws IOException {

        int lastRecordNumber = getRecordCount() - 1;
        // An empty file keeps the counters as indexRecords() left them.
        if (lastRecordNumber >= 0)  {

            Record last = readRecord (lastRecordNumber);
            // Row numbers go on from the last stored row: if that row is 5 and ended by an 'L'
            // record the next record written gets row 6, otherwise row 5 continues.
            if (last.kind == Record.KIND_LEFT)  {
                recordCount = last.rowNumber + 1;
                blankCount = 0;
            }
            else  {
                recordCount = last.rowNumber;
                // Example: if the last record is 'B' with column 2, the next column is 3. An 'R'
                // record's stored column is taken as the next column unchanged.
                blankCount = (last.kind == Record.KIND_RIGHT) ? last.columnNumber : last.columnNumber + 1;
            }
        }
    }

    //----------------------------------------------------------------------
    // Set flag to delete file when closed
    //----------------------------------------------------------------------
    public void setDeleteOnClose (boolean deleteOnClose)  {

        this.deleteOnClose = deleteOnClose;
    }

    //----------------------------------------------------------------------
    // Close the file
    //----------------------------------------------------------------------
    void close()  {

        if (file != null)  {

            try {

                file.close();
            }
            catch (IOException ioe)  {

                System.out.println ("Error closing file " + database.getDatabaseLabel());
            }

            // Runs even when closing failed, because the delete sits outside the try.
            if (deleteOnClose)
                new File (database.getDatabaseLabel()).delete();
        }
    }

    //----------------------------------------------------------------------
    // Add record to file
    //----------------------------------------------------------------------
    BarcodeReport addRecord (byte [] contentBytes, Date recordDate, int rkind, boolean addToTable) throws IOException  {

        // Passing -1 makes writeRecord() append after the last record.
        Record record = writeRecord (-1, contentBytes, recordDate, rkind);
        if (addToTable == false)
            return null;

        // The label comes from Record.write(), which derives it from the row and column counters
        // at write time.
        return new BarcodeReport (contentBytes, recordDate, rkind, record.label, database.getPrinterName(), database.getIpAddress());
    }

    void onRecordAdded(int recordNumber)  {

    }

    void onRecordsReset()  {

    }

    //----------------------------------------------------------------------
    // Write the bytes to the file
    //----------------------------------------------------------------------
    synchronized Record writeRecord (int resetCounter, byte [] contentBytes, Date recordDate, int rkind) throws IOException {

        // If no file is open, the Record is returned unwritten, with its counters untouched.
        Record record = new Record (this);
        if (file != null)  {

            try {

                long recordNum = resetCounter;

                // a negative record number appends to the end of the file
                if (resetCounter < 0) {
                    // Example: an 896-byte file holds (896 - 128) / 384 = 2 records, numbered 0
                    // and 1, so the new one becomes record 2.
                    recordNum = (int)((file.length() - HEADER_SIZE) / Record.RECORD_SIZE);
                }
                // The seek and the write inside Record.write() both run under this method's lock,
                // so another synchronized read cannot move the file pointer between them.
                file.seek (getRecordOffset ((int)recordNum));

                record.write (contentBytes, recordDate, rkind);
            }
            catch (IOException ioe)  {

                throw ioe;
            }

        }
        return record;
    }

    //----------------------------------------------------------------------
    // Read the bytes from the file
    //----------------------------------------------------------------------
    synchronized Record readRecord (int recordNumber) throws IOException {

        Record record = new Record (this);

        file.seek (getRecordOffset (recordNumber));
        // Record.read() reads at the current position, so this seek picks the record it decodes.
        // There is no bounds check here; callers such as getEntry() test the count.
        record.read(); // creates a record object based on bytearray in file

        return record;
    }

    //----------------------------------------------------------------------
    // Get the record with that number
    //----------------------------------------------------------------------
    BarcodeReport getEntry (int recordNumber)  throws IOException {

        // Record numbers at or past the end give null instead of reading past the file.
        if (recordNumber >= getRecordCount())
            return null;

        Record record = readRecord (recordNumber);

        BarcodeReport barcodeReport = new BarcodeReport (record.dataBytes, record.recordDate, record.kind, record.label, database.getPrinterName(), database.getIpAddress());

        return barcodeReport;
    }

    //----------------------------------------------------------------------
    // Get the table data for the row
    //----------------------------------------------------------------------
    Object [] getRowValues (int recordNumber)  throws IOException {

        if (recordNumber >= getRecordCount())
            return null;

        Record record = readRecord (recordNumber);
        // The four columns are the label, a status text, the deviation (set only for 'B' records,
        // otherwise null) and a detail value.
        Object [] values = new Object [4];
        values[0] = record.label;

        if (record.kind == Record.KIND_LEFT)  {

            // For 'L' records the status is the hex pair at the start of the data block, the same
            // pair whose fail bit decides the deleted flag.
            int reportStatus = BarcodeReport.parseHexPair (record.dataBytes, 0);
            values[1] = BarcodeReport.describeLabelResult (reportStatus, false);

            boolean isPassed = BarcodeReport.isFailBit (reportStatus);
            values[2] = null;
            values[3] = "";

        }
        else  if (record.kind == Record.KIND_RIGHT)  {

          int size = BarcodeReport.parseLeadingCount (record.dataBytes);
          values[1] = BarcodeReport.describeRfidStatus (size);
          // The raw data fills the detail column.
          values[3] = BarcodeReport.extractRawData (record.dataBytes);
          values[2] = null;

          }

        else  {

            // Any kind other than 'L' or 'R' is handled as a barcode ('B') record.
            int status = BarcodeReport.parseStatusCode (record.dataBytes);
            values[1] = BarcodeReport.describeFailureFlag (status);

            int deviation = BarcodeReport.parseDeviation (record.dataBytes);
            values[2] = new Integer (deviation);

            // barcode report object
            try {

                // If parsing throws, a message string goes into the detail column instead of a
                // report.
                BarcodeReport barcodeReport = BarcodeReport.parseBarcodeReport (record.dataBytes);
                values[3] = barcodeReport;
            }
            catch (Exception re)  {

                boolean isPassed = false;
                if (isPassed)
                    values[3] = BarcodeVerificationFrame.strings.getString("failedButBadReport");
                else
                    values[3] = BarcodeVerificationFrame.strings.getString("passedButBadReport");
            }
        }

        return values;
    }

    //--------------------------------------------------------------------------
    // Database record
    //--------------------------------------------------------------------------
    class Record  {

        /**
         * A record spans three 128-byte blocks: the first holds the text fields, and the other two
         * (DATA_SIZE, 256 bytes) hold the data.
         */
        static final int BLOCK_SIZE = 128;
        static final int DATA_SIZE = BLOCK_SIZE * 2; // size of data block
        static final int RECORD_SIZE = BLOCK_SIZE * 3;
        /**
         * Kind value given to every record whose letter is neither 'L' nor 'R'.
         */
        static final int KIND_BLACK = 1;
        static final int KIND_RIGHT = 4;
        static final int KIND_LEFT = 0;

        /**
         * Serves as byte index 1, where the kind letter is stored, not as a kind value.
         */
        static final int KIND_BLANK = 1;
        static final int KIND_UNUSED = 2;

        /**
         * Row digits occupy bytes 6-9 and column digits the four bytes before them, 2-5, both as
         * hex text.
         */
        static final int CHAR_OFFSET = 6;
        /**
         * The date text starts at byte 10 and ends at the first ';' in the record.
         */
        static final int DATE_OFFSET = 10;

        BarcodeDatabase owner;

        /**
         * Raw 384 bytes of this record, as last read or built.
         */
        byte [] recordBytes = new byte [RECORD_SIZE];
        /**
         * Copy of bytes 128-383, filled by read().
         */
        byte [] dataBytes = new byte [DATA_SIZE];
        Date recordDate;

        int kind;
        String label;
        int rowNumber, columnNumber;
        /**
         * Set for 'L' records whose status pair lacks the fail bit.
         */
        boolean deleted = false;

        Record (BarcodeDatabase owner)  {

            this.owner = owner;
        }

        //----------------------------------------------------------------------
        // Read a record from the file
        //----------------------------------------------------------------------
        void read () throws IOException  {

            // read bytes
            owner.file.read (recordBytes);
            // Decoded with the platform default charset; the date is cut from this string.
            String s = new String (recordBytes);

            // get row (record) and column numbers
            try {

                // Example: digits "001a" at bytes 6-9 give row 26. On a parse failure the numbers
                // keep their previous values, which are 0 on a new Record.
                rowNumber = Integer.parseInt (new String (recordBytes, CHAR_OFFSET, 4), 16);
                columnNumber = Integer.parseInt (new String (recordBytes, CHAR_OFFSET-4, 4), 16);
            }
            catch (NumberFormatException nfe)  {

                System.out.println ("BarcodeDatabase$Record.read NumberFormatException");
            }

            // left, right or blank record
            if (recordBytes [KIND_BLANK] == 'L')  {

                kind = KIND_LEFT;
                // Labels number rows from 1, so row 4, column 2 gives "L5.2".
                label = "L" + (rowNumber + 1) + "." + columnNumber;

                // if status bit is not set, mark it deleted
                if (BarcodeReport.isFailBit (BarcodeReport.parseHexPair (recordBytes, 128)) == false)
                  deleted = true;
            }
            else  if (recordBytes [KIND_BLANK] == 'R'){

              kind = KIND_RIGHT;
              label = "R" + (rowNumber + 1) + ".1";
           }
           else  {
                 kind = KIND_BLACK;
              // 'B' labels also number columns from 1, so row 0, column 0 gives "B1.1".
              label = "B" + (rowNumber + 1) + "." + (columnNumber + 1);}

            // record date
            recordDate = BarcodeReport.parseCaptureDate (s.substring (DATE_OFFSET, s.indexOf (';')));

            // data record
            System.arraycopy (recordBytes,BLOCK_SIZE, dataBytes, 0, DATA_SIZE);
        }
        //----------------------------------------------------------------------
        // Shift the record bytes right by one, padding the first byte
        //----------------------------------------------------------------------
        void checkHeader()  {

            // Moves every byte up one place and drops the last. On a new Record the array is all
            // zeros, and write() then overwrites byte 0 with 'B'.
            recordBytes[0]=0;  //padding
            System.arraycopy (recordBytes, 0, recordBytes, 1, RECORD_SIZE-1);
        }
        //----------------------------------------------------------------------
        // Write a record to the file
        //----------------------------------------------------------------------
        void write (byte [] recordData, Date recordDate, int rkind) throws IOException  {

            checkHeader();

            // Version letter, matching the header letter that checkHeader() accepts.
            recordBytes[0] = 'B';

            // kind of record
            columnNumber = blankCount;
            // Both counters belong to the enclosing BarcodeDatabase, so open() must restore them
            // before the first write.
            rowNumber = recordCount;
            // An 'L' record closes its row: the next record starts a new row at column 0.
            if (rkind == KIND_LEFT)  {

                recordBytes [KIND_BLANK] = 'L';
                recordCount++;
                blankCount = 0;
                label = "L" + (rowNumber + 1) + "." + columnNumber;

                // if status bit is not set, mark it deleted
                if (BarcodeReport.isFailBit (BarcodeReport.parseHexPair (recordData, 0)) == false) {
                  // The status is read from offset 0 of the caller's data, which lands at byte
                  // 128, where read() looks for it.
                  deleted = true;
                  owner.lastLeft++;
                }
                else {
                  owner.lastRight++;
                }
            }
            else if (rkind == KIND_RIGHT) {

               // 'R' records leave both counters unchanged, so they share the row and column of
               // the record that follows.
               recordBytes[KIND_BLANK] = 'R';
               label = "R" + (rowNumber + 1) + ".1";

            }
            else  {

                recordBytes [KIND_BLANK] = 'B';
                blankCount++;
                label = "B" + (rowNumber + 1) + "." + (columnNumber + 1);
            }

            // column and row numbers
            byte [] cbytes =
                (Long.toHexString (0x10000 + columnNumber).substring(1) + Long.toHexString (0x10000 + rowNumber).substring(1)).getBytes();

            // Example: column 3 and row 26 become "0003" and "001a". Adding 0x10000 and dropping
            // the leading digit gives four zero-padded digits for values 0 to 0xFFFF.
            System.arraycopy (cbytes, 0, recordBytes, CHAR_OFFSET - 4, cbytes.length);

            // date
            byte [] dateBytes = (BarcodeReport.formatCaptureDate (recordDate) + ";").getBytes();
            // The trailing ';' is the terminator that read() searches for.
            System.arraycopy (dateBytes, 0, recordBytes, DATE_OFFSET, dateBytes.length);

            // write out to file
            System.arraycopy (recordData, 0, recordBytes,BLOCK_SIZE, recordData.length);
            // recordData must be at most 256 bytes, or the copy above throws before anything is
            // written. The write lands wherever writeRecord() seeked.
            owner.file.write (recordBytes);

            if (rkind == KIND_LEFT)  {
              // update index
              if (recordIndex == null)
                  indexRecords();

              // The new array holds ten slots beyond recordCount and keeps the first rowNumber
              // entries. Example: with 12 slots and recordCount now 13, a 23-slot array replaces
              // it.
              if (recordIndex.length < recordCount)  {

                  int [] newIndex = new int [recordCount + 10];
                  try {
                      System.arraycopy (recordIndex, 0, newIndex, 0, rowNumber);
                  }
                  catch (ArrayIndexOutOfBoundsException ioe)  {
                      System.out.println (ioe);
                      System.out.println (recordIndex.length + "," + newIndex.length + "," + rowNumber);
                  }
                  recordIndex = newIndex;
              }

              // getRecordCount() - 1 is the last record in the file, which is this record when it
              // was appended.
              recordIndex[rowNumber] = owner.getRecordCount() - 1;
            }
        }
    }
}
