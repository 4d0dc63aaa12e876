/*
 * Reads a firmware image built from consecutive entries, each starting with a 256-byte header that
 * opens with the magic "dalviVik". If the file lacks that magic, it may instead be pulled out of a
 * ZIP archive first. Construction unwraps the file and then walks the headers into a list that the
 * query methods search. parse() must run before readSegment: it finds the config text inside the
 * DC entry, measures it, then reads a slot map and lays out segment offsets, each step storing a
 * field that the next step reads. updateChecksums rewrites counters in the header image captured
 * during the walk.
 */
package com.dalvivik.pma.util;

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
 * Firmware image file
 */
public class FirmwareFile {

    /**
     * Holds FirmwareEntry objects in file order. It is replaced by an empty vector when the walk
     * fails.
     */
    private Vector   entries = new Vector();
    private File     file = null;
    /**
     * Holds the leading bytes of the file when the first entry is of type C or S, and is null
     * otherwise, which makes hasData false and updateChecksums return null.
     */
    private byte[]   image = null;
    /**
     * This is the file length after parseEntries; updateChecksums overwrites it with the running
     * total it writes at OFFSET_CHECKSUM_B.
     */
    private int      size = 0;

    /**
     * These are positions in image of three big-endian ints that updateChecksums reads, adjusts
     * and writes back.
     */
    private static final int OFFSET_COUNT      = 264;
    private static final int OFFSET_CHECKSUM_A = 268;
    private static final int OFFSET_CHECKSUM_B = 272;

    public static final byte TYPE_A    = (byte) 'A';
    public static final byte TYPE_P    = (byte) 'P';
    public static final byte TYPE_X    = (byte) 'X';
    public static final byte TYPE_O    = (byte) 'O';
    public static final byte TYPE_V    = (byte) 'V';
    public static final byte TYPE_U    = (byte) 'U';

    /**
     * TYPE_DC_L has the same byte as TYPE_A, so any entry of type 'A' counts as a DC program.
     */
    public static final byte TYPE_DC_L        = (byte) 'A';
    public static final byte TYPE_DC_LOWER_A  = (byte) 'a';
    public static final byte TYPE_DC_R        = (byte) 'R';
    public static final byte TYPE_BOOT_B      = (byte) 'B';
    public static final byte TYPE_ETHERNET_C  = (byte) 'C';
    public static final byte TYPE_ETHERNET_LOWER_E = (byte) 'e';
    public static final byte TYPE_LABEL_F     = (byte) 'F';
    public static final byte TYPE_EC_G        = (byte) 'G';
    public static final byte TYPE_TEMP_S      = (byte) 'S';

    private static final byte[] ZIP_SIGNATURE = new byte[] { 'P', 'K', 3, 4 };

    /**
     * These are set by parse(): startOffset is the file position of the config text and length is
     * its byte count without the terminator. A startOffset of zero means not found.
     */
    int startOffset = 0;
    int length = 0;

    /**
     * This is the largest byte value the map scan in computeSegmentOffsets accepts as the slot
     * count.
     */
    static final int SLOT_LIMIT = 7;
    int[][] segments = null;  // [x][0] = offset in file, [x][1] size (bytes)

    /**
     * Unwrapping comes first so that parseEntries reads the extracted temp file whenever a valid
     * one was found.
     */
    public FirmwareFile(File file) {
        this.file = unwrapZipped(file);
        parseEntries();
    }

    public FirmwareFile(String filename) {
        this(new File(filename));
    }


    /**
     * If our file is a ZIP, extract the nested file and use that instead.
     */
    public static File unwrapZipped(File file) {

        // allow top-level files to be wrapped in a zip file
        if (!hasMagic(file)) {
            // A file that already starts with the magic is used as is; only other files are
            // searched for a ZIP signature.
            try {
                // look for zip signature, skip any header
                FileInputStream fIn = new FileInputStream(file);
                // findZipOffset consumes up to 50000 bytes of this stream, so a fresh stream is
                // opened below to restart at byte 0 and skip to the signature.
                int offset = findZipOffset(fIn);

                if (offset >= 0) {
                    fIn = new FileInputStream(file);
                    fIn.skip(offset);

                    // set up a temporary file to extract our program file
                    File dest = File.createTempFile("pm_pgm", null);
                    // The temp file is deleted when the JVM exits, not when the FirmwareFile is
                    // dropped.
                    dest.deleteOnExit();
                    FileOutputStream fOut = new FileOutputStream(dest);

                    // extract archive
                    ZipInputStream inStream = new ZipInputStream(fIn);
                    ZipEntry entry = null;
                    String filename = null;
                    // Every non-directory entry is appended, in archive order, to the same temp
                    // file.
                    while ((entry = inStream.getNextEntry()) != null) {
                        if (entry.isDirectory())
                            continue;

                        filename = entry.getName();
                        // The entry size may be -1 when the archive does not record it. The loop
                        // then copies until the entry ends.
                        int length = (int) entry.getSize();

                        int bytesRead = 0;
                        byte[] buffer = new byte[50000];
                        // With a known size, the copy stops once bytesRead reaches it; for
                        // example, 120000 bytes take at least three reads of up to 50000. With
                        // size -1, it runs until read returns -1.
                        while (length < 0 || length - bytesRead > 0) {
                            int bytes = inStream.read(buffer, 0, buffer.length);
                            if (bytes == -1)
                                break;
                            bytesRead += bytes;
                            fOut.write(buffer, 0, bytes);
                        }
                    }

                    // if our unzipped file is valid, use that image instead
                    if (hasMagic(dest)) {
                        file = dest;
                    }
                }
            } catch (Exception e) {
                // Any failure is printed and the original file is returned unchanged.
                System.out.println("Error reading ZIP file: " + e);
            }
        }

        return file;
    }

    /**
     * Only the first 50000 bytes are searched; a signature further in, or none at all, gives -1.
     */
    public static int findZipOffset(InputStream inStream) throws IOException {

        int offset = -1;
        byte[] buffer = readUpTo(inStream, 50000);

        // scan for the zip signature
        int found = 0;
        int i = 0;
        // found counts consecutively matched signature bytes; the inner loop only selects
        // ZIP_SIGNATURE[found] to compare. A mismatch resets found to 0.
        for (; i < buffer.length && found != ZIP_SIGNATURE.length; ) {

            // match the next signature byte
            byte b = buffer[i++];
            for (int type = 0; type < ZIP_SIGNATURE.length; type++) {
                if (found == type) {
                    found = (b == ZIP_SIGNATURE[type]) ? found + 1 : 0;
                    break;
                }
            }
        }

        // were we successful finding the signature?
        if (found == ZIP_SIGNATURE.length) {
            // i is just past the last matched byte; for example, a signature at bytes 300 to 303
            // ends the loop with i = 304, so the offset is 300.
            offset = i - ZIP_SIGNATURE.length;
        }

        return offset;
    }

    public static byte[] readUpTo(InputStream inStream, int maxLength) throws IOException {

        byte[] buffer = new byte[maxLength];
        int bytesRead = 0;
        // A read may return fewer bytes than requested, so reading repeats until the buffer is
        // full or the stream ends.
        while (buffer.length - bytesRead > 0) {
            int bytes = inStream.read(buffer, bytesRead, buffer.length - bytesRead);
            if (bytes == -1)
                break;
            bytesRead += bytes;
        }

        // return a properly sized buffer
        byte[] results = null;
        // A short read is trimmed to a right-sized copy; an empty stream yields a zero-length
        // array.
        if (bytesRead == maxLength) {
            results = buffer;
        } else {
            results = new byte[bytesRead];
            System.arraycopy(buffer, 0, results, 0, bytesRead);
        }
        return results;
    }


    /**
     * Returns true only for an array of exactly four bytes equal to the signature.
     */
    public static boolean isZipHeader(byte[] buffer) {
        boolean isZip = true;

        if (buffer.length != ZIP_SIGNATURE.length)
            return false;

        // compare the signature bytes
        for (int i = 0; i < ZIP_SIGNATURE.length; i++) {
            if (buffer[i] != ZIP_SIGNATURE[i]) {
                isZip = false;
                break;
            }
        }

        return isZip;
    }


    /**
     * Determine if a supplied file starts with the expected magic string.
     */
    public static boolean hasMagic(File file) {
        boolean isValid = false;

        if (file != null) {
            try {
                FileInputStream in = new FileInputStream(file);

                // read just enough of our file to find the magic string
                byte[] buffer = new byte[256];
                // A file shorter than 8 bytes leaves zeros in the buffer, so the comparison fails.
                in.read(buffer, 0, buffer.length);

                // compare our file's magic string to known type
                String magic =  new String(buffer, 0, "dalviVik".length());
                isValid = (magic.compareTo("dalviVik") == 0);

            } catch (IOException e) {
                // FileNotFoundException is an IOException, so a missing file also gives false.
                isValid = false;
            }
        }

        return isValid;
    }


    public boolean hasDcProgram() {
        // True if any entry has one of the three DC type bytes.
        return (hasEntryOfType(TYPE_DC_L) || hasEntryOfType(TYPE_DC_LOWER_A) || hasEntryOfType(TYPE_DC_R));
    }

    public boolean hasEcProgram() {
        return hasEntryOfType(TYPE_EC_G);
    }

    public boolean hasData() {
        return (image != null);
    }

    public boolean hasEthernetLoad() {

        // An Ethernet entry in the last position is enough. Otherwise, a label entry whose 12-byte
        // name trims to "EthDLoad" also counts.
        if (((FirmwareEntry) entries.lastElement()).type == TYPE_ETHERNET_C ||
            ((FirmwareEntry) entries.lastElement()).type == TYPE_ETHERNET_LOWER_E) {

            return true;
        }

        boolean content = false;
        Enumeration objs = entries.elements();
        FirmwareEntry entry = null;
        while (objs.hasMoreElements()) {
            entry = (FirmwareEntry) objs.nextElement();
            if (entry.type == TYPE_LABEL_F &&
                entry.description.trim().equals("EthDLoad")) {
                content = true;
                break;
            }
        }
        return content;
    }

    public boolean hasEntryOfType(int type) {

        boolean has = false;
        Enumeration objs = entries.elements();
        while (objs.hasMoreElements()) {
            FirmwareEntry entry = (FirmwareEntry) objs.nextElement();
            if (entry.type == type) {
                has = true;
                break;
            }
        }
        return has;
    }

    public FirmwareEntry findEntry(String filename) {

        Enumeration objs = entries.elements();
        while (objs.hasMoreElements()) {
            FirmwareEntry entry = (FirmwareEntry) objs.nextElement();
            // String.trim drops leading and trailing characters up to U+0020, including NUL, so
            // the space- or NUL-padded 12-byte label names can match.
            if (entry.description.trim().equals(filename))
                return entry;
        }
        return null;
    }

    public long getLoadOffset() {

        // Returns -1 when there is no Ethernet load. When the load was detected only through the
        // "EthDLoad" label, the last entry's offset is returned.
        long offset = -1;
        if (hasEthernetLoad()) {
            // use the second last entry when it is an Ethernet program
            int size = entries.size();
            // With at least two entries, if the last entry is the Ethernet one, the entry
            // before it is used when that one is the lowercase-e type.
            if (size > 1 && ((FirmwareEntry) entries.elementAt(size-2)).type == TYPE_ETHERNET_LOWER_E) {
                offset = ((FirmwareEntry) entries.elementAt(size-2)).offset;
            } else {
                offset = ((FirmwareEntry) entries.lastElement()).offset;
            }
        }
        return offset;
    }

    public int getSize() {
        return size;
    }

    public int[] getDcEntryBounds() {
        FirmwareEntry entry = null;
        int[] bounds = null;

        for (int i = 0; i < entries.size(); i++) {
            // entry is cleared at the end of each non-matching pass, so after the loop it is
            // non-null only when a DC entry caused the break. The first DC entry wins, and null
            // bounds mean there is none.
            entry = (FirmwareEntry) entries.elementAt(i);
            if (entry.type == TYPE_DC_L ||
                entry.type == TYPE_DC_LOWER_A ||
                entry.type == TYPE_DC_R)
                break;
            entry = null;
        }

        if (entry != null) {
            bounds = new int[2];
            bounds[0] = (int) entry.offset;
            bounds[1] = entry.length;
        }

        return bounds;
    }

    public boolean parse() {

        // Each step depends on the field the previous one set; a zero offset or zero length stops
        // the sequence with false.
        startOffset = findConfigOffset();
        if (startOffset == 0)
            return false;
        length = measureEntry();
        if (length == 0)
            return false;

        if (!computeSegmentOffsets())
            return false;

        return true;
    }

    /**
     * Parse the DC config entry to determine the count and relative sizes of each configuration
     * segment, and compute an offset within the source file for each segment.
     */
    public boolean computeSegmentOffsets() {

        FileInputStream inStream = null;
        // For example, startOffset 1000 and length 44 give 1044, then 1045 after the terminator,
        // then 1046 after rounding to even.
        int filePtr = startOffset + length;  // entry.length (text length) comes before null terminator
        filePtr++;                       // skip null terminator (1 byte)
        if ((filePtr % 2) > 0)           // round to even
            filePtr++;
        // Segments are laid out from this aligned position, the same place where the map scan
        // begins.
        int segmentPtr = filePtr;        // read ahead for map

        try {
            inStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return false;
        }

        // seek to map
        try {
            inStream.skip(filePtr);
        } catch (IOException e) {
            return false;
        }

        // look for the end of freeform text
        int found = 0;
        int count = 0;
        byte[] localBuffer = new byte[1];
        try {
            // found counts consecutive zero bytes. After at least three zeros, a byte no greater
            // than SLOT_LIMIT is taken as the slot count and found becomes -2, so exactly two more
            // zeros (-1, then 0) end the loop. For example, the bytes 00 00 00 03 00 00 give a
            // count of 3. Any other byte resets the count to 0.
            while (true) {

                int readCount = inStream.read(localBuffer);
                if (readCount < localBuffer.length)
                    return false;

                filePtr++;

                if (localBuffer[0] == 0) {
                    found++;
                    if (found == 0)
                        break;
                } else if (found >= 3 && localBuffer[0] <= SLOT_LIMIT) {
                    // we have encountered the slot count
                    count = localBuffer[0];
                    found = -2;
                } else {
                    found = 0;
                }
            }
        } catch (IOException e) {
            return false;
        }

        // read the file size for each segment
        try {
            // Each map record is 4 bytes: a 2-byte big-endian segment size, then 2 skipped bytes.
            // For example, 0x01 0x20 gives 288.
            segments = new int[count][2];
            for (int i = 0; i < count; i++) {
                // read segment size
                byte[] sizeBuffer = new byte[2];
                int readCount = inStream.read(sizeBuffer);
                if (readCount < sizeBuffer.length)
                    return false;

                // skip ORDER
                inStream.skip(2);

                // save segment size
                  segments[i][1] = (int) (((sizeBuffer[0] & 0xff) << 8) + (sizeBuffer[1] & 0xff));
            }

        } catch (IOException e) {
            return false;
        }

        // The LANG_ORDER system property lists which segment occupies each successive position.
        // With the default and a count of 3, segment 0 starts at segmentPtr, segment 2 follows it,
        // then segment 1.
        int[] order = parseIntList(System.getProperty("LANG_ORDER", "0,2,1,4,3,5,6,7"));

        // make sure the order covers every segment
        if (order.length < count)
            return false;

        // lay out the segments in the order given by the LANG_ORDER property
        for (int i = 0; i < count; i++) {
            segments[order[i]][0] = segmentPtr;
            segmentPtr += segments[order[i]][1];
        }

        try {
            inStream.close();
        } catch (IOException e) { }

        return true;
    }

    /**
     * Requires a successful parse() so that segments is set. An index at or beyond the segment
     * count, an I/O error, or a short read all yield an empty array.
     */
    public byte[] readSegment(int n) {
        byte[] data = new byte[0];

        if (n >= segments.length)
            return data;

        // open a file connection
        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return data;
        }

        // seek to segment
        try {
            inStream.skip(segments[n][0]);
        } catch (IOException e) {
            return data;
        }

        // copy the segment out to our local buffer
        data = new byte[segments[n][1]];
        try {
            // Data comes from a single read; if it returns fewer bytes than the segment size, the
            // partial data is discarded.
            int readCount = inStream.read(data);
            if (readCount < data.length) {
                data = new byte[0];
            }
        } catch (IOException e) {
            data = new byte[0];
        }

        return data;
    }

    /**
     * Convert a string of comma-separated integers (ie. "1,4,6,3,2") into an array.
     */
    public int[] parseIntList(String listString) {
        // StringTokenizer skips empty tokens, so "1,,2" gives [1, 2]. A token with a space, such
        // as " 2", fails Integer.parseInt and empties the whole result.
        StringTokenizer tokens = new StringTokenizer(listString, ",");
        int[] list = new int[tokens.countTokens()];
        int i = 0;
        while (i < list.length) {
            try {
                list[i] = Integer.parseInt(tokens.nextToken());
                i++;
                continue;
            } catch (NumberFormatException e) {
                list = new int[0];
            }
            break;
        }
        return list;
    }

    /**
     * Scan a DC config entry for "config_rom" or "config_pf".  This code is only
     * guessing the start of the entry based on the byte pattern "( config_? \" { \" )".
     */
    public int findConfigOffset() {

        // '{' sits at index 15 in the 20-character config_rom pattern and at index 14 in the
        // 19-character config_pf pattern; the buffer is sized to 20 and the quick check below
        // tests both positions.
        String magicString1 = "( config_rom \" { \" )";
        String magicString2 = "( config_pf \" { \" )";

        // read just enough to do a pattern match
        byte[] buffer = new byte[differentSizes(magicString1,magicString2)];

        // get starting position of DC entry
        int filePtr = getDcEntryBounds()[0];

        // open a file connection
        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return 0;
        }

        // seek to dc entry
        try {
            inStream.skip(filePtr);

            while (true) {
                // read a single character
                int readCount = inStream.read(buffer, 0, 1);
                if (readCount < 1) {
                    filePtr = 0;
                    break;
                }

                // check for a possible match
                if (buffer[0] != '(') {
                    filePtr++;
                    continue;
                }

                // The look-ahead bytes are consumed, so after a miss filePtr moves past the whole
                // 20-byte window and scanning resumes after it.
                readCount = inStream.read(buffer, 1, buffer.length - 1);
                if (readCount < (buffer.length - 1)) {
                    filePtr = 0;
                    break;
                }

                // if we have a match, this entry begins at that point
                if ( (buffer[14] == '{' || buffer[15] == '{') &&
                   ( magicString2.equals(new String(buffer, 0, magicString2.length())) ||
                     magicString1.equals(new String(buffer, 0, magicString1.length())) )) {
                    break;
                }

                filePtr += buffer.length;
            }
        } catch (IOException e) {
            filePtr = 0;
        }

        try {
            inStream.close();
        } catch (IOException e) { }

        // Returns 0 when the end of the file or an I/O error comes before any match.
        return filePtr;
    }

    /**
     * Counts the bytes from startOffset up to the first zero byte. It returns 0 if the file ends
     * first or cannot be opened.
     */
    public int measureEntry() {
        int length = 0;

        // open a file connection
        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return length;
        }

        // scan for a null byte
        try {
            inStream.skip(startOffset);

            byte[] buffer = new byte[1];
            while (true) {
                int readCount = inStream.read(buffer);
                if (readCount < 1) {
                    length = 0;
                    break;
                }

                if (buffer[0] == 0)
                    break;

                length++;
            }
            inStream.close();
        } catch (IOException e) { }

        return length;
    }

    /**
     * Returns the config text without its terminator, or null when parse has not set startOffset,
     * the text is empty or unterminated, or the read falls short.
     */
    public byte[] readEntry() {
        byte[] entry = null;

        // do we have a DC config entry?
        if (startOffset == 0)
            return entry;

        // get entry size
        int length = measureEntry();
        if (length == 0)
            return entry;

        entry = new byte[length];

        // open a file connection
        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }

        // read the entire entry
        try {
            inStream.skip(startOffset);

            int readCount = inStream.read(entry);
            if (readCount < length)
                entry = null;

            inStream.close();
        } catch (IOException e) { }

        return entry;
    }

    /**
     * This is the internal vector itself, so changes made through it affect every query method.
     */
    public Vector getEntries() {
        return entries;
    }

    public FirmwareEntry findEntryByType(int type) {

        Enumeration objs = entries.elements();
        while (objs.hasMoreElements()) {
            FirmwareEntry entry = (FirmwareEntry) objs.nextElement();
            if (entry.type == type)
                return entry;
        }
        return null;
    }

    /**
     * At each offset, a 256-byte header gives the version at byte 10, the type at byte 11, and at
     * bytes 12 to 15 the entry's total size including the header. For example, a first entry sized
     * 4096 puts the next header at offset 4096. The walk stops at a missing magic, a non-positive
     * size, or the end of the file.
     */
    private void parseEntries() {
        RandomAccessFile raf = null;
        int i = 0;
        try {
            raf = new RandomAccessFile(file, "r");
            FirmwareEntry entry = null;
            size = (int) raf.length();
            while (i < size) {
                raf.seek(i);
                byte[] header = new byte[256];
                // A header cut short by the end of the file leaves zeros, so the magic test ends
                // the walk.
                raf.read(header, 0, header.length);
                String magic =  new String(header, 0, "dalviVik".length());
                if (magic.compareTo("dalviVik") != 0)
                    break;

                entry = new FirmwareEntry();
                entry.version      = header[10];
                entry.type         = header[11];
                entry.length       = readLength(header);
                entry.offset       = i;
                if (entry.length <= 0)
                    break;
                switch (entry.type) {
                case TYPE_DC_L:
                case TYPE_DC_R:
                case TYPE_DC_LOWER_A:
                    entry.description = "DC Program";
                    break;
                case TYPE_BOOT_B:
                    entry.description = "Boot Program";
                    break;
                case TYPE_ETHERNET_C:
                    // a leading entry carries the image header
                    if (entries.size() == 0) {
                        loadImage(raf, entry.length);
                        entry.description = "Temp Program";
                        break;
                    }
                    entry.description = "Ethernet Program";
                    break;
                case TYPE_LABEL_F:          // file name
                    // The label name is taken from header bytes 56 to 67.
                    entry.description = new String(header, 56, 12);
                    break;
                case TYPE_EC_G:
                    entry.description = "EC Program";
                    break;
                case TYPE_TEMP_S:
                    // An S entry in any other position keeps the empty default description.
                    if (entries.size() == 0) {
                        loadImage(raf, entry.length);
                        entry.description = "Temp Program";
                    }
                    break;
                case TYPE_ETHERNET_LOWER_E:
                    entry.description = "Ethernet Program";
                    break;
                default:
                    entry.description = "Unknown Filetype";
                    break;
                }
                entries.add(entry);
                i += entry.length;
            }
            raf.close();
        } catch (Exception e) {
            // Any error is logged and leaves the entries empty, as the other firmware readers do.
            System.out.println("Error reading firmware entries: " + e);
            entries = new Vector();
        }
    }

    public static int readLength(byte[] header) {
        int length = 0;
        // Each byte is masked to avoid sign extension; for example, 00 00 10 00 gives 4096. A
        // first byte of 0x80 or more gives a negative value, which ends parseEntries.
        length += (header[12] & 0xff) << 24;
        length += (header[13] & 0xff) << 16;
        length += (header[14] & 0xff) << 8;
        length += (header[15] & 0xff);
        return length;
    }

    private void loadImage(RandomAccessFile raf, int length)
        throws IOException {
        // A length beyond the file throws, and parseEntries catches it and empties entries. The
        // caller seeks before every header read, so moving the file pointer here does not disturb
        // the walk.
        if (length < 0 || length > raf.length())
            throw new IOException("Invalid image length: " + length);
        image = new byte[length];
        raf.seek(0);
        for (int i = 0; i < length; i++) {
            image[i] = (byte)(raf.read() & 0xff);
        }
    }

    /**
     * Each FileDataBlock raises the count by one, the value at OFFSET_CHECKSUM_A by its length,
     * and the value at OFFSET_CHECKSUM_B by its length plus 256. For example, blocks of 1000 and
     * 500 bytes add 2, 1500 and 1756. The image is changed in place and returned.
     */
    public byte[] updateChecksums(Vector files) {
        if (image == null)
            return null;
        int count = files.size();
        int configCount = BundleReader.readIntBE(image, OFFSET_COUNT);
        int checksumA = BundleReader.readIntBE(image, OFFSET_CHECKSUM_A);
        size = BundleReader.readIntBE(image, OFFSET_CHECKSUM_B);
        configCount += count;
        for (int i = 0; i < count; i++) {
            FileDataBlock data = (FileDataBlock) files.elementAt(i);
            int blockSize = (int) data.getLength();
            checksumA += blockSize;
            size += (blockSize+256);
        }
        BundleReader.writeIntBE(configCount, image, OFFSET_COUNT);
        BundleReader.writeIntBE(checksumA, image, OFFSET_CHECKSUM_A);
        BundleReader.writeIntBE(size, image, OFFSET_CHECKSUM_B);
        BundleReader.finalizeChecksum(image);
        return image;
    }


    /**
     * Returns the longer length, and the second string's length when they are equal.
     */
    private static int differentSizes(String one, String two) {
        if(one.length() > two.length()) {
            return one.length();
        }
        return two.length();
    }


    /**
     * An inner class with defaults: offset stays -1 and description stays empty until parseEntries
     * sets them.
     */
    public class FirmwareEntry {
        public byte   version     = TYPE_A;
        public byte   type        = TYPE_LABEL_F;
        public int    length      = 0;
        public long   offset      = -1;
        public String description = "";
    }



}
