package com.dalvivik.pma.barcode;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

class BarcodeDatabase {
    private RandomAccessFile file; // file associated with this database
    int recordCount = 0;   // total number of barcode label records 
    int[] labelIndex = null;   // record numbers of barcode labels
    int blockCount = 0;    // number of barcode block records
    int failedCount = 0;   // Number of failed barcode labels
    int passedCount = 0;   // Number of passed barcode labels
    BarcodeVerifier source;
    boolean deleteOnClose = false;   // remove the database file on close

    final public static boolean DEBUG = false;

    static final int HEADER_SIZE = 128;

    // offset of the file header
    static final int HEADER_OFFSET = 0;

    // current file format version
    static final int FORMAT_VERSION = 3;

    BarcodeDatabase(BarcodeVerifier src) {
        source = src;
    }
    
    // number of records for given file
    synchronized int countRecords() {
        long size = 0;
        try {
            if (file != null) {
                size = file.length(); 
            }
        } catch (IOException ioe) {
            String err = "Cannot get size of file " + source.getLocation();
            OdvPrintersFrame.writeError(err, 0);
            System.out.println(err);
        }
        
        // Integer division drops the header and any partial trailing record. A file of exactly
        // HEADER_SIZE bytes, or no open file, gives 0.
        return (int) ((size - HEADER_SIZE) / Record.RECORD_LEN);
    }
    
    // return the offset into this database where a particular record number is located
    synchronized int recordOffset(int rn) {
        // Records are RECORD_LEN (8370) bytes each and follow the 128-byte file header. For
        // example, record 2 starts at 2 * 8370 + 128 = 16868.
        return (rn * Record.RECORD_LEN) + HEADER_SIZE;
    }
    
        
    // return the number of label records in the database
    int getRecordCount() {
        return recordCount;
    }


    // total number of failed labels
    int getFailedCount() {
        return failedCount;
    }
    
    
    // total number of passed labels
    int getPassedCount() {
        return passedCount;
    }
    
    
    // rebuild the record index and counts of contained records
    void rebuildIndex() throws IOException {
        recordCount = 0;
        failedCount = 0;
        passedCount = 0;
        int records = countRecords();
        Record record;
        // Every record could be a label, so the scratch index is sized to the full record count.
        int[] tempIndex = new int[records]; // max possible size
        
        for (int i = 0; i < records; i++) {
            record = readRecord(i);
            
            // if its a label object or a label report
            // increment total label count
            if ((record.type == Record.TYPE_LABEL) || (record.type==BarcodeDatabase.Record.TYPE_ALT_LABEL)){
                if (record.failed) {
                    failedCount++;
                } else {
                    passedCount++;
                }
                // Index entries map a label position to its record number in the file.
                tempIndex[recordCount] = i;
                recordCount++;
            }
        }
        // Ten spare slots let a few labels be appended before populate has to grow the array.
        labelIndex = new int[recordCount + 10];
        System.arraycopy(tempIndex, 0, labelIndex, 0, recordCount);
    }
    
    
    // record number of the given label
    int getLabelIndex(int index) {
        return labelIndex[index];
    }
    
    
    // write an empty header
    void resetHeader() {
        try {
            byte[] head = new byte[HEADER_SIZE];
            // The first header byte is the version marker. 'D' - 'A' = 3, which matches
            // Record.VERSION_NUM, so a new file passes checkVersion without conversion.
            head[0] = 'D';
            file.seek(0);
            file.write(head);
        } catch (IOException e) {
        }
    }
    
    
    // check to see if the data file is in a valid format
    // the first byte of the header should always be a 'D'
    void checkVersion() throws Exception {
        file.seek(0);
        // The version is the first header byte minus 'A'. An empty file reads -1, which gives a
        // value below zero and never matches.
        int version = file.read() - 'A';
    
        if (version != Record.VERSION_NUM) {
            // The handle must be closed before the file is copied and rewritten under the same
            // name.
            file.close();
            
            // if the file exists, copy it to a backup file
            File f = BarcodeDatabase.backupFile(source.getLocation(), version);
            
            // convert the data to the new format and
            // reopen the file for reading/writing
            f = convertFormat(f, source.getLocation(), version);
            // From here on the handle points at the converted file, not the backup.
            file = new RandomAccessFile(f, "rw");
        }
    }
    
    
    // copy and rename a file for backup purposes
    public static File backupFile(String location, int version ) throws IOException {
        File srcFile = new File(location);
        
        BufferedInputStream input = new BufferedInputStream(
            new FileInputStream(srcFile));
        
        // The backup name is the location plus the old version, for example "data.db" at version 1
        // becomes "data.db-V1".
        File backupFile = new File(location + "-V" + version);
        BufferedOutputStream output = new BufferedOutputStream(
            new FileOutputStream(backupFile));
            
        byte[] buffer = new byte[8192];
        int count = 0;
        int length;
        
        while ((length = input.read(buffer)) >= 0) {
            output.write(buffer, 0, length);
        }
        
        input.close();
        output.close();
        
        return backupFile;    
    }
        
        
    // convert data to the new format and
    // return the new fomatted file object
    File convertFormat(File f, String location, int version) throws IOException {
        BufferedInputStream input = new BufferedInputStream(new FileInputStream(f));
        // This is the same path as the source. The source is read from the backup f, so the data
        // stays available while the file at location is rewritten.
        File newFile = new File(location);
        BufferedOutputStream output = new BufferedOutputStream(
            new FileOutputStream(newFile));        
        
        // Version 0 files have no file header and hold 250-byte records starting at offset 0. A
        // fresh header is written in front of them.
        if (version == 0) {
            byte[] head = new byte[HEADER_SIZE];
            byte[] src = new byte[250];
            byte[] dest = new byte[Record.RECORD_LEN];
            
            // the record header grows from 100 to 128 bytes
            
            head[0] = 'D';  // 'D' for new database marker, not 'A'
            output.write(head);
            
            // A short final read ends the loop, so a partial trailing record is not copied.
            while (input.read(src) == src.length) {
                
                // zero out the whole buffer
                // otherwise garbage will be in the expansion fields
                for (int i = 0; i < dest.length; i++) {
                    dest[i] = 0;
                }
                
                // initialization data fields are the same in both formats
                System.arraycopy(src, 0, dest, 0, 100);
                
                // need to shift block data by 28 bytes for expanded storage space
                System.arraycopy(src, 100, dest, HEADER_SIZE, 150);
                
                output.write(dest);
            }
        } else if (version == 1) {
            byte[] head = new byte[HEADER_SIZE];
            input.read(head);
            head[0] = 'D';
            output.write(head);
            
            // Version 1 records already have the current 8370-byte length; only the header layout
            // changes.
            byte[] src = new byte[8370];
            byte[] dest = new byte[8370];
            
            // The '0' bytes pad the old four-digit label number to eight digits. For example,
            // "01ab" becomes "000001ab".
            byte[] buf = new byte[8];
            for (int i = 0; i < buf.length; i++) {
                buf[i] = (byte) '0';
            }
            
            while (input.read(src) == src.length) {
                // widen the four digit label number at offset 6 to eight digits
                for (int i = 0; i < dest.length; i++) {
                    dest[i] = 0;
                }
                
                System.arraycopy(src, 0, dest, 0, 6);
                System.arraycopy(src, 6, buf, 4, 4);
                System.arraycopy(buf, 0, dest, 6, 8);
                // Old header bytes 10..123 move to 14..127. Old bytes 124..127 are not carried
                // over.
                System.arraycopy(src, 10, dest, 14, 114);
                System.arraycopy(src, HEADER_SIZE, dest, HEADER_SIZE, src.length - HEADER_SIZE);
                
                output.write(dest);
            }
        } else if (version == 2) {
            byte[] head = new byte[HEADER_SIZE];
            input.read(head);
            head[0] = 'D';
            output.write(head);
            
            // Version 2 records are 384 bytes: a 128-byte header and 256 data bytes. The rest of
            // the new record stays zero.
            byte[] src = new byte[3 * HEADER_SIZE];
            byte[] dest = new byte[Record.RECORD_LEN];
            
            byte[] buf = new byte[8];
            
            while (input.read(src) == src.length) {
                for (int i = 0; i < dest.length; i++) {
                    dest[i] = 0;
                }
                
                // buf is filled but not used in this branch.
                for (int i = 0; i < buf.length; i++) {
                    buf[i] = (byte) '0';
                }
                
                System.arraycopy(src, 0, dest, 0, HEADER_SIZE);
                
                // old version of format contains short version of barcode report
                // extend storage space for full contents
                System.arraycopy(src, HEADER_SIZE, dest, HEADER_SIZE, 2 * HEADER_SIZE);
                output.write(dest);
            }
        }  else {
            String err = "Unsupported file version. File version = " + version;
            OdvPrintersFrame.writeError(err, 0);
            System.out.println(err);
            // A null return makes checkVersion's RandomAccessFile constructor throw, and open
            // reports the error.
            newFile = null;
        }
        
        input.close();
        output.close();
        
        return newFile;
    }
    
    // open the database for transactions
    void open() {
        try {
            file = new RandomAccessFile(new File(source.getLocation()), "rw");
            
            if (file.length() == 0) {
                // An empty file gets a header first, so checkVersion reads 'D' and does not try to
                // convert it.
                resetHeader();
            }
            
            // Order matters here. Conversion must finish before the index is built from the
            // records, and resumeFromLast then overrides recordCount.
            checkVersion();
            rebuildIndex();
            resumeFromLast();
        } catch (Exception e) {
            String err = "Cannot open file " + source.getLocation();
            OdvPrintersFrame.writeError(err, 0);
            System.out.println(err);
        }
    }
    
        
    // reinit db counters from the last record
    void resumeFromLast() throws IOException {
        // continue numbering after the last record
        int lastRn = countRecords() - 1;
        
        if (lastRn >= 0){
            Record record = readRecord(lastRn);
            
            // recordCount becomes the next label number to assign, not the number of label records
            // counted by rebuildIndex.
            recordCount = record.labelNumber;
            // Blocks after the last label keep their count; a block adds itself.
            blockCount = record.type == Record.TYPE_BLOCK ? record.subNumber + 1 : record.subNumber;
            if ((record.type == Record.TYPE_LABEL) || (record.type == Record.TYPE_ALT_LABEL)) {
                recordCount++;
                blockCount = 0;
            }
        }
    }
    
    
    // delete the database file on close
    public void setDeleteOnClose(boolean delete) {
        deleteOnClose = delete;
    }
    
    // close resources
    void close() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                String err = "Error closing file " + source.getLocation();
                OdvPrintersFrame.writeError(err, 0);
                System.out.println(err);
            }

            if (deleteOnClose) {
                // The file is removed only if it had been opened, because this sits inside the
                // null check.
                new File(source.getLocation()).delete();
            }
        }
    }

    // add the given barcode data packet to the database
    BarcodeReport addRecord(byte[] data, Date date, int recordType, boolean wantReport) throws IOException {
        Record record = writeRecord(-1, data, date, recordType);
        
        if (!wantReport) {
            return null;
        }
        
        return new BarcodeReport(data, date, recordType, record.label, source.getPrinterName(), source.getPrinterInfo(), record.description);
    }
    
    
    // empty hook for subclasses
    void onRecordAdded(int recordNumber){
    }
    
    
    // empty hook for subclasses
    void onOpened() {
    }

    // write a record at the given record number, a negative number appends it to the file
    synchronized Record writeRecord(int recordNumber, byte[] data, Date date, int recordType) throws IOException {
        Record record = new Record(this);
        
        if (file != null) {
            try {
                if (recordNumber < 0) {
                    // seek to the end of the file
                    recordNumber = (int) ((file.length() - HEADER_SIZE) / Record.RECORD_LEN); 
                }
                
                // populate writes at the current file pointer, so this seek decides where the
                // record lands.
                file.seek(recordOffset(recordNumber));
                
                record.populate(data, date, recordType);
            } catch (IOException ioe) {
                throw ioe;
            }
        }
        
        return record;
    }
    
        
    // read a complete record with moving file pointer
    synchronized Record readRecord(int recordNumber) throws IOException {
        Record record = new Record(this);
        file.seek(recordOffset(recordNumber));
        
        record.read();
        
        return record;
    }
    

    // get a specific barcode report
    BarcodeReport getRecord(int recordNumber) throws IOException {
        // A number at or past the end returns null instead of reading beyond the file.
        if (recordNumber >= countRecords()) {
            return null;
        }
        
        Record record = readRecord(recordNumber);
    
        return new BarcodeReport(
            record.data, 
            record.date, 
            record.type, 
            record.label, 
            source.getPrinterName(), 
            source.getPrinterInfo(), 
            record.description);
    }

    
    // custom database record class
    // holds the contents of the entire barcode data record
    // and has ablity to parse the contents
    class Record {
        public Object userData;
        public Object userObject;
        
        static final int HEADER_LEN = 128;
        static final int DATA_LEN = 8242;
        /**
         * 128 + 8242 = 8370 bytes per record.
         */
        static final int RECORD_LEN = HEADER_LEN + DATA_LEN;
        static final int VERSION_NUM = 3;
        static final int ID_LEN = 8;
        static final int FIELD_LEN = 4;
        static final int DATE_FIELD_LEN = 40;
        static final int DESC_LEN = 32;
        
        static final int TYPE_LABEL = 0;
        static final int TYPE_BLOCK = 1;
        static final int TYPE_ALT = 2;
        static final int TYPE_ALT_LABEL = 6;

        static final int DATE_OFFSET = 14;
        static final int DESC_OFFSET = 54;

        // the database this record belongs to
        BarcodeDatabase owner;

        byte[] buffer = new byte[RECORD_LEN];
        
        byte[] data = new byte[DATA_LEN];

        // the date or time associated with this record
        Date date;
        
        // the record type, one of the TYPE_ constants
        int type; 
        
        // record label
        String label;
        
        // label number
        int labelNumber;
        
        // sub number
        int subNumber;
        
        // flag for failed label
        boolean failed = false;
        
        // the raw type code
        byte typeCode = 0;
        
        // label description
        String description;
        
        // the constructor
        Record(BarcodeDatabase owner) {
            this.owner = owner;
        }
        // read the complete record including data fields
        void read() throws IOException {
            // This reads at the file pointer set by readRecord, so it must follow that seek.
            owner.file.read(buffer);
            String str = new String(buffer);
            
            try {
                // read label number
                labelNumber = Integer.parseInt(new String(buffer, 6, 8), 16);
                subNumber = Integer.parseInt(new String(buffer, 2, 4), 16);
            } catch (NumberFormatException nfe) {
                String err = "BarcodeDatabase$Record.read NumberFormatException";
                OdvPrintersFrame.writeError(err, 0);
                System.out.println(err);
            }
            
            byte ha = buffer[0];
            
            // Marker bytes above 'B' give typeCode as marker minus 'A', so 'D' gives 3. Lower
            // markers fall back to TYPE_BLOCK.
            if (ha - 'A' > 1) {
                typeCode = (byte) (ha - 'A');
            } else {
                typeCode = (byte) TYPE_BLOCK;
            }
                
            // record labels depend on the record type
            if (buffer[1] == 'L') {            
                type = TYPE_LABEL;
                label = "L" + (labelNumber + 1) + "." + subNumber;
            
                // this is a label report, set the label load, verification and label report
                if (!BarcodeReport.isFailBit(BarcodeReport.parseHexPair(buffer, HEADER_SIZE))) { 
                    failed = true;
                }            
            } else if (buffer[1] == 'A') {            
                type = TYPE_ALT_LABEL;
                label = "L" + (labelNumber + 1) + "." + subNumber;
            
                // this is a label report, set the label load, verification and label report
                if (!BarcodeReport.isFailBit(BarcodeReport.parseHexPair(buffer, HEADER_SIZE + 2))) { 
                    failed = true;
                }            
            } else if (buffer[1] == 'R'){
                type = TYPE_REPORT;
                label = "R" + (labelNumber + 1) + "." + 1;
            } else if (buffer[1] == 'E'){
                type = TYPE_READ;
                label = "R" + (labelNumber + 1) + "." + 1;
            } else {            
                // block type
                type = TYPE_BLOCK;
                label = "B" + (labelNumber + 1) + "." + (subNumber + 1);
            }
                    
            // read the date
            date = BarcodeReport.parseDate(
                str.substring(Record.DATE_OFFSET, str.indexOf(';')));
               
            // The description is 32 bytes (ID_LEN * FIELD_LEN) at offset 54. A blank value becomes
            // "Unknown Type".
            String desc = str.substring(DESC_OFFSET, DESC_OFFSET + ID_LEN * FIELD_LEN);
        
            if (desc.trim().length() == 0) {
                desc = "Unknown Type";
            }
            
            description = desc.trim();
        
            // copy the data part following the header
            System.arraycopy(buffer, HEADER_SIZE, data, 0, DATA_LEN);
        }

        void shiftBuffer(){
            // The buffer is new for each Record, so the shift moves zeros. Bytes 0..1 are
            // overwritten next.
            buffer[0] = 0;
            System.arraycopy(buffer, 0, buffer, 1, RECORD_LEN - 1);
        }
        
        // have the data buffer and date, generate content
        void populate(byte[] dataBuffer, Date date, int type) throws IOException {
            shiftBuffer();
            buffer[0] = 'D';
            // Numbers are taken before the counters advance. The first label gets labelNumber 0
            // and is shown as "L1.0".
            subNumber = blockCount;
            labelNumber = recordCount;
        
            // record labels depend on the record type
            if ((type == TYPE_LABEL) || (type == TYPE_ALT_LABEL)) {
                int delta = 0;
                
                if (type == TYPE_ALT_LABEL) {
                    buffer[1] = 'A';
                    delta = 2;                    
                } else {
                    buffer[1] = 'L';
                }
                
                // A new label starts a new block sequence.
                recordCount++;
                blockCount = 0;
                
                label = "L" + (labelNumber + 1) + "." + subNumber;
            
                // this is a label report, set the label load, verification and label report
                if (!BarcodeReport.isFailBit(BarcodeReport.parseHexPair(dataBuffer, delta))) { 
                    failed = true;
                    owner.failedCount++;
                } else {
                    owner.passedCount++;
                }
            } else if ((type == TYPE_REPORT)||(type == TYPE_READ)){
                if(type == TYPE_READ){
                    buffer[1] = 'E';    
                }else{
                    buffer[1] = 'R';
                }
                label = "R" + (labelNumber + 1) + "." + 1;           
            } else {            
                // block type
                buffer[1] = 'B';
                
                // count the blocks of the current label
                blockCount++;
                label = "B" + (labelNumber + 1) + "." + (subNumber + 1);
            }
                    
            // sub number as four hex digits at offset 2
            byte[] tmp = Long.toHexString(0x10000L + subNumber).substring(1).getBytes();
            System.arraycopy(tmp, 0, buffer, 2, tmp.length);
            
            String s = Integer.toHexString(labelNumber);
        
            // The label number is kept to exactly eight hex digits to fill bytes 6..13. For
            // example, 255 gives "000000ff".
            if (s.length() > 8) {
                s = s.substring(s.length() - 8);
            } else {
                if (s.length() < 8){
                    for (int j = s.length(); (8 - j) > 0; j++){
                        s = "0" + s;
                    }
                }
            
            }
            tmp = s.getBytes();
            System.arraycopy(tmp, 0, buffer, 6, tmp.length);
            
            // write the date field
            tmp = (BarcodeReport.formatDate(date) + ";").getBytes();
            System.arraycopy(tmp, 0, buffer, 14, tmp.length);

            if (type == TYPE_READ && owner.source != null) {
                // store the label id as description
                tmp = owner.source.readLabelId(dataBuffer).getBytes();
                System.arraycopy(tmp, 0, buffer, DESC_OFFSET, tmp.length);
            }
            
            // write the data buffer to the correct offset 
            System.arraycopy(dataBuffer, 0, buffer, HEADER_SIZE, dataBuffer.length);
            
            owner.file.write(buffer);
            
            // update the label index
            if ((type == TYPE_LABEL) || (type == TYPE_ALT_LABEL)) {
                if (labelIndex == null) {
                    rebuildIndex();
                }
                
                // The index grows to recordCount + 10 so that labelNumber, which is recordCount -
                // 1 here, fits.
                if (labelIndex.length < recordCount) {
                    int[] newIndex = new int[recordCount + 10];
                    
                    try {
                        System.arraycopy(labelIndex, 0, newIndex, 0, labelIndex.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        System.out.println(e);
                        System.out.println(labelIndex.length + "," + newIndex.length + "," + labelNumber);
                    }
                    labelIndex = newIndex;
                }
                
                // This assumes the record just written is the last in the file, as it is when
                // appending.
                labelIndex[labelNumber] = owner.countRecords() - 1;
            }
        }
    }

    // type code for barcode label
    public static final int TYPE_LABEL = Record.TYPE_LABEL;
    
    // type code for barcode block
    public static final int TYPE_BLOCK = Record.TYPE_BLOCK;

    // type code for reserved code 2
    public static final int TYPE_RESERVED_2 = 2;
    
    // type code for reserved code 3
    public static final int TYPE_RESERVED_3 = 3;
    
    // type code for Tag Failure
    public static final int TYPE_REPORT = 4;
    
    // type code for RFID Read
    public static final int TYPE_READ = 5;

    // type code for barcode label
    public static final int TYPE_ALT_LABEL = Record.TYPE_ALT_LABEL;

    // type code for other data type
    public static final int TYPE_OTHER = 7;

   
    // returns a row for the table view representing the record number
    Object[] getRecordRow(int recordNumber) throws IOException {
        if (recordNumber >= countRecords()) {            
            return null;
        }
        
        Record record = readRecord(recordNumber);
        
        // [label][status][barcode error][data]
        Object[] row = new Object[8];
        
        // Row layout: 0 label, 1 status text, 2 status word, 3 data text, 4 direction, 5 string, 6
        // type, 7 type code.
        row[7] = new Integer(record.typeCode);
        row[6] = new Integer(record.type);
        row[0] = record.label;

        int labelStatusWord = 0;
        
        // if report then show label status from report
        if ((record.type == BarcodeDatabase.TYPE_LABEL) || (record.type == BarcodeDatabase.TYPE_ALT_LABEL)) {
            int offset = 0;
            if (record.type == BarcodeDatabase.TYPE_ALT_LABEL) {
                offset = 2;
            }
            
            labelStatusWord = BarcodeReport.parseHexPair(record.data, offset);
            row[1] = BarcodeReport.describeLabelStatus(labelStatusWord, false);
            
            // The status is collapsed to 1 when the fail bit is set.
            if (BarcodeReport.isFailBit(labelStatusWord)) {
                labelStatusWord = 1;
            }
            
            row[2] = null;
            row[4] = "";
            row[5] = "";
            row[3] = "";
            
        } else if (record.type == BarcodeDatabase.TYPE_REPORT){   
            labelStatusWord = BarcodeReport.readWordAt6(record.data);
            row[1] = BarcodeReport.describeRfidStatus(labelStatusWord);
            row[3] = BarcodeReport.readDataAt38(record.data);
            row[4] = "";
            row[5] = "";
            row[2] = null;
        } else if (record.type == BarcodeDatabase.TYPE_READ){   
            labelStatusWord = BarcodeReport.readWordAt6Alt(record.data);  
            row[1] = BarcodeReport.describeRfidStatus(labelStatusWord);
            row[4] = BarcodeReport.describeDirection(BarcodeReport.readWordAt10(record.data));
            row[5] = BarcodeReport.readStringAt36(record.data);
            // A read with "Tag Failure" status shows no data.
            if ( ((String)row[4]).equals("Read") && ((String)row[1]).equals("Tag Failure")) {
                row[3] = "";
            } else {
                row[3] = BarcodeReport.readDataAt50(record.data);
            }
            row[2] = null;
        } else {         
            // read the packet as a telemetry packet to get telemetry status
            // but show the ID word for the error
            row[1] = BarcodeReport.describeBarcodeError(BarcodeReport.readTelemetryStatus(record.data));

            row[2] = new Integer(BarcodeReport.readSignedAt4(record.data));
                
            try {
                row[3] = BarcodeReport.decodeBarcodeReport(record.data);
            } catch (Exception fbe) {
                // On this branch labelStatusWord is still 0, so the "passedButBadReport" text is
                // the one chosen.
                row[3] = labelStatusWord != 0 ? 
                    OdvPrintersFrame.resources.getString("failedButBadReport") : 
                    OdvPrintersFrame.resources.getString("passedButBadReport");
            }
            row[4] = "";
            row[5] = "";
        }
            
        return row;       
    }
}
