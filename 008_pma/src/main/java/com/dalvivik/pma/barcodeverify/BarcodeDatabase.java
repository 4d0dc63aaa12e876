package com.dalvivik.pma.barcodeverify;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * BarcodeDatabase provides access to the binary file used by the barcode
 * verifier to log VerificationResult objects.
 * 
 */

class BarcodeDatabase {
    /**
     * Debug switch; nothing in this class reads it.
     */
    public static final boolean VERBOSE = false;

    VerifySession session;

    private RandomAccessFile dataFile;

    /**
     * Logical number given to the next label record; set from the last record when a file is
     * opened.
     */
    int nextIndex = 0;

    /**
     * Maps a label's logical number to its physical record number. It is sized with ten spare
     * slots so that appends rarely need to grow it.
     */
    int recordIndex[] = null;

    /**
     * Count of block records written since the last label. It becomes the block field of the next
     * record and is reset whenever a label is written.
     */
    int blockCount = 0;

    /**
     * Stays at -1 until loadIndex has scanned the file. After that it is counted up as each
     * failing label is written.
     */
    int failCount = -1;

    int passCount = -1;

    boolean deleteOnClose = false;

    /** Size of header placed at beginning of a new file. */
    static final int HEADER_SIZE = 128;

    /** Record type of label record. Only label records are added to the index. */
    static final int KIND_LEFT = 0;

    /** Record type of (non-label) block record. These must be skipped by the index. */
    static final int KIND_BLOCK = 1;

    public static final int MODE_READ = 0;

    public static final int MODE_WRITE = 1;

    public static final int MODE_APPEND = 2;

    public static final int MODE_CHECK = 3;

    BarcodeDatabase(VerifySession session) {
        this.session = session;
    }

    /**
     * Returns the number of records in the binary file.
     * 
     * @return the record count.
     */
    synchronized int countRecords() {
        long length = 0;
        if (dataFile != null) {
            try {
                length = dataFile.length();
            } catch (IOException e) {
                System.out.println("Cannot get size of file " + session.getDisplayName());
            }
        }
        // For an empty or unreadable file the length stays 0, so this gives a negative count: (0 -
        // 128) / 384 truncates to 0. A short trailing partial record is ignored. For example, a
        // length of 128 + 2 * 384 + 100 gives 2.
        return (int) ((length - HEADER_SIZE) / Record.RECORD_SIZE);
    }

    /**
     * Returns an offset into the binary file.
     * 
     * @param index the record number.
     * @return the byte offset.
     */
    synchronized int recordOffset(int index) {
        // Record 3 starts at byte 128 + 3 * 384 = 1280. The product is int arithmetic, so the file
        // is limited to about 5.5 million records before it overflows.
        return HEADER_SIZE + index * Record.RECORD_SIZE;
    }

    /**
     * Returns the next available label index value.
     * 
     * @return the index number.
     */
    int getNextIndex() {
        return nextIndex;
    }

    /**
     * Returns the number of fail records.
     * 
     * @return the record count.
     */
    int getFailCount() {
        return failCount;
    }

    /**
     * Returns the number of pass records.
     * 
     * @return the record count.
     */
    int getPassCount() {
        return passCount;
    }

    /**
     * Build index of logical record number -> actual record number;
     */
    void loadIndex() throws IOException {
        Record record;
        nextIndex = 0;
        failCount = 0;
        passCount = 0;
        // Only label records get an entry, so the logical index is dense while physical numbers
        // skip blocks. For example, L,B,B,L maps to {0, 3}.
        int count = countRecords();
        int index[] = new int[count];
        for (int i = 0; i < count; i++) {
            record = readRecord(i);
            if (record.type == BarcodeDatabase.KIND_LEFT) {
                if (record.failed) {
                    failCount++;
                } else {
                    passCount++;
                }
                index[nextIndex] = i;
                nextIndex++;
            }
        }
        // Ten spare slots leave room for appends before Record.write has to grow the array.
        recordIndex = new int[nextIndex + 10];
        System.arraycopy(index, 0, recordIndex, 0, nextIndex);
    }

    /**
     * Returns the actual record number from a logical index.
     * 
     * @param logicalIndex the logical index value.
     * @return the record number.
     */
    int getIndex(int logicalIndex) {
        return recordIndex[logicalIndex];
    }

    /**
     * Writes a header to the binary file. Write errors are ignored.
     */
    void writeHeader() {
        try {
            byte record[] = new byte[HEADER_SIZE];
            // Marks the file as the current layout. checkVersion treats 'B' as version 1 and
            // converts anything else.
            record[0] = 'B'; // file version marker
            dataFile.seek(0);
            dataFile.write(record);
        } catch (IOException ioe) {
        }
    }

    /**
     * Converts the binary file if its version marker is not the current one.
     */
    void checkVersion() {
        try {
            dataFile.seek(0);
            // A 'B' marker gives 1. A fresh file has already had its header written, so it passes.
            // An empty read returns -1 and is treated as an old version.
            int version = (dataFile.read() - 'A');
            if (version != 1) {
                dataFile.close();
                // The backup must be made before convertFile recreates the file under the same
                // name, because convertFile truncates it.
                File originalFile = backupVersion(session.getDisplayName(), version);
                File tempFile = convertFile(originalFile, session.getDisplayName());
                // Despite the name, this reopens the converted file at the session's path.
                dataFile = new RandomAccessFile(tempFile, "rw");
            }
        } catch (IOException ioe) {
        }
    }

    public static File backupVersion(String name, int version) throws IOException {
        File inFile = new File(name);
        BufferedInputStream inStream = new BufferedInputStream(new FileInputStream(inFile));
        File outFile = new File(name + "-V" + version);
        BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(outFile));
        byte buff[] = new byte[8 * 1024];
        int totalSize = 0;
        int size;
        // Copies byte for byte until end of stream. totalSize is never updated.
        while ((size = inStream.read(buff)) >= 0) {
            outStream.write(buff, 0, size);
        }
        inStream.close();
        outStream.close();
        return outFile;
    }

    File convertFile(File file, String name) throws IOException {
        BufferedInputStream inStream = new BufferedInputStream(new FileInputStream(file));
        File outFile = new File(name);
        BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(outFile));
        byte buff[] = new byte[HEADER_SIZE];
        //write new header
        buff[0] = 'B';
        outStream.write(buff);
        // In the old layout there was no header and each record was 250 bytes: 100 leading bytes
        // followed by 150 data bytes. A trailing partial record is dropped.
        final int oldRecordLength = 250;

        byte record1[] = new byte[oldRecordLength]; //old version
        byte record2[] = new byte[Record.RECORD_SIZE];
        int count = 0;
        //convert records
        while (inStream.read(record1) == oldRecordLength) {
            //shift the previous contents right by one byte
            record2[0] = (byte) 0;
            // Any bytes from the previous record that survive past the copied regions are shifted
            // right one place, mirroring Record.shift.
            System.arraycopy(record2, 0, record2, 1, record2.length - 1);
            //copy the old leading part and the old data part into the new layout
            System.arraycopy(record1, 0, record2, 0, 100);
            // Old data moves to DATA_OFFSET (128), so bytes 100 to 127 and everything after 278
            // hold the shifted leftovers.
            System.arraycopy(record1, 100, record2, Record.DATA_OFFSET, 150);
            outStream.write(record2);
        }
        inStream.close();
        outStream.close();
        return outFile;
    }

    void open() {
        try {
            dataFile = new RandomAccessFile(new File(session.getDisplayName()), "rw");
            //init new file
            if (dataFile.length() == 0) {
                writeHeader();
            }
            // The order matters here. Conversion must replace dataFile before loadIndex reads
            // records in the new layout.
            checkVersion();
            //build index when file opens
            loadIndex();
            // Overrides nextIndex and blockCount from the last record: one past a label, or the
            // index and block count that trailing block records already carry.
            resumeIndex();
        } catch (IOException fnfe) {
            System.out.println("Cannot open file " + session.getDisplayName());
        }
    }

    void resumeIndex() throws IOException {
        int index = countRecords() - 1;
        if (index >= 0) {
            Record record = readRecord(index);
            if (record.type == KIND_LEFT) {
                nextIndex = record.index + 1;
                blockCount = 0;
            } else {
                nextIndex = record.index;
                blockCount = record.type == Record.TYPE_BLOCK ? record.block + 1 : record.block;
            }
        }
    }

    public void setDeleteOnClose(boolean deleteOnClose) {
        this.deleteOnClose = deleteOnClose;
    }

    void close() {
        if (dataFile != null) {
            try {
                dataFile.close();
            } catch (IOException e) {
                System.out.println("Error closing file " + session.getDisplayName());
            }
            if (deleteOnClose) {
                (new File(session.getDisplayName())).delete();
            }
        }
    }

    VerificationResult getRecord(byte data[], Date date, int type, boolean returnRecord) throws IOException {
        // -1 asks writeRecord to append at the end of the file.
        Record record = writeRecord(-1, data, date, type);
        if (!returnRecord) {
            return null;
        }
        VerificationResult returnValue = new 
                VerificationResult(data, date, type, record.label, session.getFileName(), session.getDescription());
        return returnValue;
    }

    class Record {

        /** Offset to data field */
        static final int DATA_OFFSET = 128;

        /** length of data field */
        static final int DATA_LENGTH = 256;

        /** fixed length of record */
        static final int RECORD_SIZE = 384;

        /**
         * Row records get type 4 (TYPE_BASE + 3), which is distinct from KIND_LEFT (0) and
         * KIND_BLOCK (1).
         */
        static final int TYPE_BASE = 1;

        static final int TYPE_ROW = TYPE_BASE + 3;

        static final int TYPE_LEFT = KIND_LEFT;

        static final int TYPE_BLOCK = KIND_BLOCK;

        static final int TYPE_PART = TYPE_BASE + KIND_BLOCK;

        /** Offset of the record index, written as four hex digits */
        static final int INDEX_OFFSET = 6;

        /** Offset of the date text, terminated by ';' */
        static final int DATE_OFFSET = 10;

        BarcodeDatabase owner;

        byte rawRecord[] = new byte[RECORD_SIZE];

        byte data[] = new byte[DATA_LENGTH];

        Date date;

        int type;

        String label;

        int index;

        int block;

        boolean failed = false;

        Record(BarcodeDatabase owner) {
            this.owner = owner;
        }

        void read() throws IOException {
            // A short read at the end of the file leaves the tail of rawRecord zero, and then the
            // parse below fails.
            owner.dataFile.read(rawRecord);
            String string = new String(rawRecord);
            try {
                index = Integer.parseInt(new String(rawRecord, INDEX_OFFSET, 4), 16);
                // If the hex fields are malformed, index and block stay 0 and the record is still
                // labelled.
                block = Integer.parseInt(new String(rawRecord, 2, 4), 16);
            } catch (NumberFormatException nfe) {
                System.out.println("BarcodeDatabase$Record.read NumberFormatException");
            }
            if (rawRecord[1] == 'L') {
                type = TYPE_LEFT;
                // Labels are numbered from 1 for display, while stored indices start at 0. Index 4
                // with block 2 gives "L5.2".
                label = "L" + (index + 1) + "." + block;
                int data1 = VerificationResult.getStatus(rawRecord, DATA_OFFSET);
                if (!VerificationResult.isPassed(data1)) failed = true;
            } else if (rawRecord[1] == 'R') {
                type = TYPE_ROW;
                label = "R" + (index + 1) + ".1";
            } else {
                type = TYPE_BLOCK;
                label = "B" + (index + 1) + "." + (block + 1);
            }
            // Throws StringIndexOutOfBoundsException if no ';' exists in the record.
            date = VerificationResult.parseDate(string.substring(DATE_OFFSET, string.indexOf(';')));
            System.arraycopy(rawRecord, DATA_OFFSET, data, 0, DATA_LENGTH);
        }

        //shift the raw record right by one byte
        void shift() {
            rawRecord[0] = 0;
            System.arraycopy(rawRecord, 0, rawRecord, 1, rawRecord.length - 1);
        }

        void write(byte data[], Date date, int type) throws IOException {
            // Clears byte 0 and moves old content along one byte. Every field below is then
            // overwritten, so the only effect is on the leftover bytes.
            shift();
            rawRecord[0] = 'B';
            block = blockCount;
            // These read the outer blockCount and nextIndex, not the owner's, so they assume owner
            // is the enclosing instance.
            index = nextIndex;
            if (type == KIND_LEFT) {
                rawRecord[1] = 'L';
                nextIndex++;
                blockCount = 0;
                label = "L" + (index + 1) + "." + block;
                int data2 = VerificationResult.getStatus(data, 0);
                if (!VerificationResult.isPassed(data2)) {
                    failed = true;
                    owner.failCount++;
                } else {
                    owner.passCount++;
                }
            } else if (type == TYPE_ROW) {
                rawRecord[1] = 'R';
                label = "R" + (index + 1) + ".1";
            } else {
                rawRecord[1] = 'B';
                blockCount++;
                label = "B" + (index + 1) + "." + (block + 1);
            }
            // 65536 + n in hex is "1" plus four digits, so substring(1) zero-pads to four. Block
            // 10 gives "000a". Values of 65536 or more produce five digits and shift the fields
            // that follow.
            byte indexBytes[] = (Long.toHexString(65536 + block).substring(1) + Long.toHexString(65536 + index).substring(1)).getBytes();
            //block number followed by record index, both as four hex digits
            System.arraycopy(indexBytes, 0, rawRecord, 2, indexBytes.length);
            byte dateBytes[] = (VerificationResult.formatDate(date) + ";").getBytes();
            System.arraycopy(dateBytes, 0, rawRecord, DATE_OFFSET, dateBytes.length);
            //write primary data
            System.arraycopy(data, 0, rawRecord, DATA_OFFSET, data.length);
            //write out
            owner.dataFile.write(rawRecord);
            if (type == KIND_LEFT) {
                if (recordIndex == null) {
                    // loadIndex rescans the file, including the record just written, and
                    // recomputes nextIndex and the counts.
                    loadIndex();
                }
                // The array grows once it has fewer slots than nextIndex. Only the first index
                // entries are copied, because slot index is filled just below.
                if (recordIndex.length < nextIndex) {
                    int logicalIndex[] = new int[nextIndex + 10];
                    try {
                        System.arraycopy(recordIndex, 0, logicalIndex, 0, index);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        System.out.println(e);
                        System.out.println(recordIndex.length + "," + logicalIndex.length + "," + index);
                    }
                    recordIndex = logicalIndex;
                }
                //map the label's logical index to its record number
                recordIndex[index] = owner.countRecords() - 1;
            }
        }
    }

    synchronized Record writeRecord(int recordIndex, byte data[], Date date, int type) throws IOException {
        Record returnKey = new Record(this);
        if (dataFile != null) {
            try {
                //append to end if no index is given
                if (recordIndex < 0) {
                    // Appends go after the last whole record. A trailing partial record is
                    // overwritten.
                    recordIndex = (int) ((dataFile.length() - HEADER_SIZE) / Record.RECORD_SIZE);
                }
                dataFile.seek(recordOffset(recordIndex));
                returnKey.write(data, date, type);
            } catch (IOException e) {
                throw e;
            }
        }
        return returnKey;
    }

    synchronized Record readRecord(int recordIndex) throws IOException {
        Record record = new Record(this);
        dataFile.seek(recordOffset(recordIndex));
        record.read();
        return record;
    }

    VerificationResult getRecordData(int recordIndex) throws IOException {
        // Record numbers here are physical, not logical. Negative values are not rejected.
        if (recordIndex >= countRecords()) {
            return null;
        }
        Record record = readRecord(recordIndex);
        VerificationResult returnValue = new VerificationResult(record.data, record.date, record.type, record.label, session.getFileName(), session.getDescription());
        return returnValue;
    }

    /**
     * Returns details about a given record.
     */
    Object[] getRecordFields(int recordIndex) throws IOException {
        if (recordIndex >= countRecords()) {
            return null;
        }
        Record record = readRecord(recordIndex);
        Object fields[] = new Object[4];
        fields[0] = record.label;
        // good is never set on this branch, so a failing report always gets "passedButBadReport".
        boolean good = false;
        if (record.type == BarcodeDatabase.KIND_LEFT) {
            int data = VerificationResult.getStatus(record.data, 0);
            fields[1] = VerificationResult.formatStatus(data, false);
            good = VerificationResult.isPassed(data);
            fields[2] = null;
            fields[3] = "";
        } else if (record.type == BarcodeDatabase.Record.TYPE_ROW) {
            fields[1] = VerificationResult.formatRow(VerificationResult.decodeRow(record.data));
            fields[3] = VerificationResult.getRowReport(record.data);
            fields[2] = null;
        } else {
            fields[1] = VerificationResult.formatBlock(VerificationResult.decodeBlock(record.data));
            fields[2] = new Integer(VerificationResult.getCount(record.data));
            try {
                fields[3] = VerificationResult.getReport(record.data);
            } catch (Exception e) {
                fields[3] = good ? BarcodeVerificationFrame.resources.getString("failedButBadReport") : BarcodeVerificationFrame.resources.getString("passedButBadReport");
            }
        }
        return fields;
    }

    void noteRecord(int index) {
    }

    void onClose() {
    }
}
