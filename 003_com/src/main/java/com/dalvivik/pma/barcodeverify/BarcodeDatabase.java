/*
 * Stores barcode results as fixed 250-byte records in one read-write file, and keeps an in-memory
 * array that maps each label's ordinal to its slot. open builds that index by reading every slot,
 * then resumeWriting takes the numbering from the last slot, so later appends continue from it.
 * writeRecord appends through writeSlot. Its inner Record encodes the header and updates the
 * shared counters recordCount, blockCount, lastLabel and lastBlock, and the index. getBarcode and
 * getRowValues read a slot back and turn it into a report or a four-column table row.
 */
package com.dalvivik.pma.barcodeverify;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

// A random access barcode database stored in a java.io.RandomAccessFile of fixed 250-byte records.
//    Byte 0 is 'A', byte 1 is 'L' for a label or 'B' for a block.
//    Bytes 2-5 hold the block sequence and bytes 6-9 the label index, each as 4 hex digits.
//    The date starts at byte 10 and ends with ';'.
//    The data starts at byte 100.

class BarcodeDatabase
{
    public static final boolean DEBUG = false;

    /**
     * Supplies the capture file name, the printer name and the printer properties.
     */
    BarcodeGroup group;
    private RandomAccessFile file;
    /**
     * Holds the number of labels counted by buildIndex, then the label number the next record
     * takes; Record.write uses it as labelIndex and raises it after each label.
     */
    int recordCount = 0;
    /**
     * Slot number of each label in order of appearance, with ten spare entries so appends rarely
     * reallocate.
     */
    int barcodeIndex[] = null;
    /**
     * Blocks written since the last label; it becomes the next record's sequence and resets to
     * zero on each label.
     */
    int blockCount = 0;
    int lastLabel = -1; // labels whose judge has no fail bit
    int lastBlock = -1; // labels whose judge has the fail bit
    boolean deleteOnClose = false;

    /**
     * Shared by all instances: raised on entry to writeSlot and readSlot and lowered on exit; a
     * nonzero value on entry only prints a message.
     */
    static int lockDepth = 0;

    public static final int KIND_LABEL = 0;
    public static final int KIND_BLOCK = 1;
    public static final int KIND_OTHER = 2;
    public static final int KIND_EXTRA = 3;

    BarcodeDatabase(BarcodeGroup g)
    {
        group = g;
    }

    /**
     * Counts whole records only, since integer division drops a trailing partial record: 760 bytes
     * gives 3. A missing file or a failed length gives 0.
     */
    synchronized int countRecords()
    {
        long l = 0;
        if (file != null)
        {
            try
            {
                l = file.length();
            }
            catch (IOException ioe)
            {
                System.out.println("Cannot get size of file " + group.getCaptureFileName());
            }
        }
        return (int) (l / Record.RECORD_SIZE);
    }

    int getRecordCount()
    {
        return recordCount;
    }

    int getLastLabel()
    {
        return lastLabel;
    }

    int getLastBlock()
    {
        return lastBlock;
    }

    /**
     * Scans every slot, sorting labels into lastLabel or lastBlock by their flag and noting each
     * label's slot in a full-size scratch array. It then copies just the used part into
     * barcodeIndex with ten spare entries. The counters restart at zero here, not -1.
     */
    void buildIndex() throws IOException
    {
        recordCount = 0;
        lastLabel = 0;
        lastBlock = 0;
        int s = countRecords();
        int array[] = new int[s];
        for (int i = 0; i < s; i++)
        {
            Record r = readSlot(i);
            if (r.kind == KIND_LABEL)
            {
                if (r.flagged)
                    lastLabel++;
                else
                    lastBlock++;
                array[recordCount] = i;
                recordCount++;
            }
        }
        barcodeIndex = new int[recordCount + 10];
        System.arraycopy(array, 0, barcodeIndex, 0, recordCount);
    }

    /**
     * The ordinal must be below the array length, or an ArrayIndexOutOfBoundsException follows.
     */
    int indexAt(int index)
    {
        return barcodeIndex[index];
    }

    void open()
    {
        try
        {
            file = new RandomAccessFile(new File(group.getCaptureFileName()),
                                         "rw"); // read-write mode

            // The index must exist before resumeWriting replaces recordCount; an IOException at
            // any step is only logged.
            buildIndex();
            resumeWriting();
        }
        catch (IOException ioe)
        {
            System.out.println("Cannot open file " + group.getCaptureFileName());
        }
    }

    /**
     * Sets recordCount to the last slot's labelIndex plus one, replacing the label count
     * buildIndex left there: a last slot with labelIndex 4 gives 5. An empty file keeps the
     * buildIndex values.
     */
    void resumeWriting() throws IOException 
    {
        int i = countRecords() - 1;
        if (i >= 0)
        {
            Record r = readSlot(i);
            recordCount = r.labelIndex + 1;
            blockCount = 0;
        }
    }

    public void setDeleteOnClose(boolean b)
    {
        deleteOnClose = b;
    }

    void close()
    {
        if (file != null)
        {
            try
            {
                file.close();
            }
            catch (IOException ioe)
            {
                System.out.println("Error closing file " + group.getCaptureFileName());
            }
            // The file is deleted only when it had been opened.
            if (deleteOnClose)
            {
                File f = new File(group.getCaptureFileName());
                f.delete();
            }
        }
    }

    /**
     * Appends one record. When asked, it wraps the same bytes, date and kind, the generated record
     * name and the group's printer details in a report; otherwise it returns null.
     */
    BarcodeReport writeRecord(byte[] data, Date date, int kind, boolean returnReport)
    throws IOException
    {
        Record r = writeSlot(-1, data, date, kind);
        BarcodeReport br = null;
        if (returnReport)
            br = new BarcodeReport(data, date, kind,
                                    r.name,
                                    group.getPrinterName(), 
                                    group.getPrinterProperties());
        return br;
    }


    void onRecordIndexed(int index)
    {
    }

    void onIndexBuilt()
    {
    }

    /**
     * Writes at slot index, or appends when index is negative, and returns the Record with its
     * name and counters. With no open file nothing is written and a blank Record comes back. I/O
     * errors inside are logged, not thrown.
     */
    synchronized Record writeSlot(int index, byte[] data, Date date,
                                                    int kind)
    throws IOException
    {
        if (lockDepth != 0)
            System.out.println("synchronized failure in write");
        lockDepth++;

        Record r = new Record(this);
        if (file != null)
        {
            try
            {
                // For example, a 750-byte file appends at slot 3, offset 750.
                if (index < 0) // if -1 then we're writing to "next available"
                    index = (int) (file.length() / Record.RECORD_SIZE);

                file.seek(index * Record.RECORD_SIZE);
                // Repeats the seek until the file pointer reports the expected offset.
                while ((index * Record.RECORD_SIZE) != file.getFilePointer())
                {
                    System.out.println("seek failed at "+file.getFilePointer() + 
                                        "should be " + (index * Record.RECORD_SIZE));
                    file.seek(index * Record.RECORD_SIZE);
                }

                r.write(data, date, kind);

                // A full write leaves the pointer exactly one record further on; any other
                // position is only logged.
                if (file.getFilePointer() != ((index + 1) * Record.RECORD_SIZE))
                    System.out.println("write failure " +file.getFilePointer()+ 
                                        "should be " + (index * Record.RECORD_SIZE));

           }
           catch (IOException ioe)
           {
               System.out.println("write failure "+group.getCaptureFileName());
           }
        }
        lockDepth--;
        return r;
    }

    /**
     * Unlike writeSlot, this needs an open file and lets I/O errors propagate.
     */
    synchronized Record readSlot(int index)
    throws IOException
    {
        if (lockDepth != 0)
            System.out.println("synchronized failure in read");
        lockDepth++;

        Record r = new Record(this);
        file.seek(index * Record.RECORD_SIZE);
        while ((index * Record.RECORD_SIZE) != file.getFilePointer())
        {
            System.out.println("seek failed at "+file.getFilePointer() + 
                                "should be " + (index * Record.RECORD_SIZE));
            file.seek(index * Record.RECORD_SIZE);
        }

        r.readFrom();

        if (file.getFilePointer() != ((index + 1) * Record.RECORD_SIZE))
            System.out.println("read failure " +file.getFilePointer() + 
                                "should be " + (index * Record.RECORD_SIZE));
        lockDepth--;
        return r;
    }

    /**
     * Treats labelNumber as a slot number, so blocks count too; returns null past the last whole
     * record.
     */
    BarcodeReport getBarcode(int labelNumber) throws IOException
    {
        if (labelNumber >= countRecords())
            return null;
        Record r = readSlot(labelNumber);
        BarcodeReport br;

        br = new BarcodeReport(r.data, r.date, r.kind,
                                   r.name,
                                   group.getPrinterName(),
                                   group.getPrinterProperties());
        return br;
    }

    /**
     * Builds a table row of record name, result text, deviation and report text; returns null past
     * the last slot.
     */
    Object[] getRowValues(int ndx) throws IOException
    {
        if (ndx >= countRecords())
            return null;
        Record r = readSlot(ndx);

        Object object[] = new Object[4];

        object[0] = r.name;

        int judge;
        boolean fail = false;
        if (r.kind == KIND_LABEL)
        {
            // Label data starts with a hex judge byte; labels carry no deviation and an empty
            // report.
            judge = BarcodeReport.readHexByte(r.data, 0);
            object[1] = BarcodeReport.describeResult(judge, false);
            if (BarcodeReport.isFailBit(judge))
                fail = true;
            object[2] = null;
            object[3] = "";
        }
        else
        {
            // fail is set only in the label branch, so the fallback text after a report parse
            // error here is the passedButBadReport entry.
            judge = BarcodeReport.readFlagsFromBytes(r.data);
            object[1] = BarcodeReport.failureTypeName(judge);
            object[2] = new Integer(BarcodeReport.parseDeviation(r.data));
            try
            {
                object[3] = BarcodeReport.parseReport(r.data);
            }
            catch (Exception e)
            {
                object[3] = (fail ? BarcodeVerificationFrame.resources.getString("failedButBadReport" )
                    : BarcodeVerificationFrame.resources.getString("passedButBadReport" ));
            }
        }
        return object;
    }

    /**
     * Encodes one slot for writing or parses it back from the file, reading and updating the
     * enclosing database's counters and index as it writes.
     */
    class Record
    {
        static final int RECORD_SIZE = 250; // bytes per record
        static final int TYPE_LABEL = 0;
        static final int OFFSET_NUMBER = 6; // label index, 4 hex digits.
        static final int FIELD_LENGTH = 4;
        static final int TYPE_NONE = 0;
        static final int TYPE_BLOCK = 1;
        static final int OFFSET_LABEL = 2;
        static final int OFFSET_DATE = 10; // date/time (values terminate with a ';')
        static final int OFFSET_DATA = 100; // bytes of data


        BarcodeDatabase database;
        byte buffer[] = new byte[RECORD_SIZE];
        /**
         * Holds the 150 data bytes from offset 100 to the end of the slot.
         */
        byte data[] = new byte[RECORD_SIZE - 100];

        String name;
        int kind;
        Date date;
        int sequence, labelIndex;
        boolean flagged = false;

        Record(BarcodeDatabase d)
        {
            database = d;
        }

        void readFrom()
        throws IOException
        {
            // Reads at the current file position, which readSlot has just set.
            database.file.read(buffer);

            String s = new String(buffer);

            try
            {
                // If either hex field fails to parse, the message is logged and the fields keep
                // their earlier values (0 on a new Record). sequence is not parsed when labelIndex
                // fails.
                labelIndex = 
                
                    Integer.parseInt(new String(buffer, OFFSET_NUMBER, FIELD_LENGTH), 16);

                sequence = 
                    Integer.parseInt(new String(buffer, OFFSET_LABEL, FIELD_LENGTH), 16);

            } 
            catch(NumberFormatException nfe)
            {
                System.out.println("BarcodeDatabase$Record.read NumberFormatException");
            }

            // Any second byte other than 'L' is taken as a block.
            if (buffer[1] == 'L') 
            {
                kind = KIND_LABEL;
                name = "L"+(labelIndex + 1) + "."+sequence;

                // flagged marks a label whose judge, the first data byte, lacks the fail bit, the
                // same rule write uses.
                int judge = BarcodeReport.readHexByte(buffer, 100);
                if (!BarcodeReport.isFailBit(judge))
                    flagged = true; 
            }
            else
            {
                kind = KIND_BLOCK;
                name = "B"+(labelIndex + 1) + "." + (sequence+1);
            }
            // The date ends at the first ';' anywhere in the slot; the header bytes before it hold
            // none.
            date = BarcodeReport.parseDate(s.substring(OFFSET_DATE, 
                                                       s.indexOf(';')));
            System.arraycopy(buffer, OFFSET_DATA, data, 0, RECORD_SIZE - OFFSET_DATA);
        }

        void clearHeader()
        {
            buffer[0] = 0;
            System.arraycopy(buffer, 0, buffer, 1, RECORD_SIZE - 1);
        }

        void write(byte[] b, Date d, int t) throws IOException
        {
            clearHeader();
            buffer[0] = 'A';
            // Takes the current counters. On an empty database the first label gets labelIndex 0,
            // sequence 0 and name L1.0, leaving recordCount at 1. The next two blocks then get
            // labelIndex 1 with sequences 0 and 1, named B2.1 and B2.2.
            sequence = blockCount;
            labelIndex = recordCount;
            if (t == KIND_LABEL)
            {
                buffer[1] = 'L';
                recordCount++;
                blockCount = 0;

                name = "L"+(labelIndex + 1) +"."+sequence;

                int judge = BarcodeReport.readHexByte(b, 0);
                if (!BarcodeReport.isFailBit(judge))
                {
                    flagged = true;
                    database.lastLabel++;
                }
                else
                    database.lastBlock++;
            }
            else
            {
                buffer[1] = 'B';
                blockCount++;
                name = "B"+(labelIndex + 1) + "." + (sequence+1);
            }

            // Adding 0x10000 and dropping the first digit pads to four hex digits: sequence 5
            // gives 10005, then 0005. Values must stay below 0x10000 to fit the field.
            final long hex64k = 0x10000;
            byte bout[] = (Long.toHexString(hex64k + sequence).substring(1) +
                           Long.toHexString(hex64k + labelIndex).substring(1)).getBytes();
            System.arraycopy(bout, 0, buffer, OFFSET_LABEL, bout.length);

            bout = (BarcodeReport.formatDate(d) + ";").getBytes();

            System.arraycopy(bout, 0, buffer, OFFSET_DATE, bout.length);

            // The data must be at most 150 bytes, or arraycopy throws before the file is touched.
            System.arraycopy(b, 0, buffer, OFFSET_DATA, b.length);

            // Writes at the position writeSlot chose.
            database.file.write(buffer);

            // When barcodeIndex runs short it grows to recordCount plus ten, keeping the
            // labelIndex entries already filled.
            if (t == KIND_LABEL)
            {
                if (barcodeIndex == null)
                    buildIndex();
                if (barcodeIndex.length < recordCount)
                {
                    int oldArray[] = barcodeIndex;
                    barcodeIndex = new int[recordCount + 10];
                    try
                    {
                        System.arraycopy(oldArray, 0, barcodeIndex, 0, labelIndex);
                    }
                    catch (ArrayIndexOutOfBoundsException e)
                    {
                        System.out.println(e);
                        System.out.println(oldArray.length+","+barcodeIndex.length+","+labelIndex);
                    }
                }
                // Uses the last whole record in the file, which is the new slot when appending.
                barcodeIndex[labelIndex] = database.countRecords() - 1;
            }
        }
    }
}
