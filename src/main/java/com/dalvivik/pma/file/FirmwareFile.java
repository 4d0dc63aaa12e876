/*
 * Writes and reads firmware files made of a 256-byte header followed by data, and builds the same
 * header in memory for upload records. The header holds a signature, type and format bytes, a
 * big-endian total length, a checksum, a 12-byte name and a 4-byte property code. Writing goes
 * createFile, then writeData, writeInt or writeInts, then finish. All of these share the open
 * RandomAccessFile and a running checksum. The stored checksum is the negated sum of every header
 * and data byte plus the bytes of the length. readFile checks the header, recomputes that sum, and
 * reports problems through errorFlags and getErrorMessage.
 */
package com.dalvivik.pma.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class FirmwareFile {

    /** Message bundle */
    static MessageBundle messages = new MessageBundle(
        'e',
        "com.dalvivik.pma.resources.FileHandler");

    /**
     * Bit flags ORed into errorFlags; the flag 1 << i, for i from 0 to 4, matches
     * errorMessages[i].
     */
    public static final int NO_ERROR = 0;
    public static final int FILE_NOT_VALID = 1;
    public static final int WRONG_PROPERTY_CODE = 2;
    public static final int LENGTH_ERROR = 4;
    public static final int CHECKSUM_ERROR = 8;
    public static final int IO_ERROR = 16;

    private int errorFlags = NO_ERROR;
    private static final int NO_ERROR_INDEX = 5;
    private static String[] errorMessages = { 
        messages.getMessage("fileNotValid"), 
        messages.getMessage("wrongPropertyCode"),
        messages.getMessage("fileLenghtError"), 
        messages.getMessage("checksumError"), 
        messages.getMessage("ioError"),
        messages.getMessage("noError") };

    /** Identifies a valid Dalvivik firmware file. */
    public static final String SIGNATURE = "dalviVik";
    /** Identifies a file marked as "not to be downloaded". */
    public static final String NO_DOWNLOAD_MARKER = "NoDownLoad";

    private static final int OFFSET_SIGNATURE = 0;
    private static final int OFFSET_TYPE = 10;
    private static final int OFFSET_FORMAT = 11;
    private static final int OFFSET_LENGTH = 12;
    private static final int OFFSET_CHECKSUM = 24;
    private static final int OFFSET_NAME = 56;
    private static final int OFFSET_CODE = 68;
    /** Fixed length for all file headers. */
    private static final int HEADER_SIZE = 256;

    /** header buffer */
    private byte[] header = new byte[HEADER_SIZE];
    private int checksum = 0;
    private RandomAccessFile file;

    public FirmwareFile() {
    }

    public void createFile(File path, String name, byte type,
        String propertyCode) throws IOException {
        checksum = 0;
        header = new byte[HEADER_SIZE];
        // clear the buffer
        writeHeader(name, type, propertyCode);
        if (path.exists()) {
            // an existing file is replaced without confirmation
            path.delete();
        }
        file = new RandomAccessFile(path, "rw");
        file.write(header);
        // Sums the header while its length and checksum fields are still zero; finish adds the
        // length separately, and the checksum field itself is never summed.
        addChecksum(header);
    }

    public void finish(boolean download) throws IOException {
        if (!download) {
            // The marker replaces the signature after the checksum was already summed over the
            // signature, so readFile swaps the signature back before checking.
            file.seek(0);
            file.writeBytes(NO_DOWNLOAD_MARKER);
        }

        // The total size includes the header, e.g. 1000 data bytes give 1256, written big-endian
        // at offset 12.
        int size = (int) file.length();
        file.seek(OFFSET_LENGTH);
        file.writeInt(size);

        addChecksum(size);

        file.seek(OFFSET_CHECKSUM);
        // Negating makes the stored value plus the summed bytes total zero in int arithmetic.
        checksum = (-checksum);
        file.writeInt(checksum);

        file.close();
    }

    public void finishWithoutMarker() throws java.io.IOException {
        finish(true);
    }

    public String getErrorMessage() {
        // Starts with the no-error text and appends the message for the lowest set flag only, e.g.
        // flags 8|2 append the wrong-property-code text.
        String result = errorMessages[NO_ERROR_INDEX];
        for (int i = 0; i < NO_ERROR_INDEX; i++) {
            if ((errorFlags & (1 << i)) != NO_ERROR) {
                result += errorMessages[i];
                i = NO_ERROR_INDEX; // exit loop
            }
        }
        return result;
    }

    public byte[] readFile(File path, String propertyCode) 
    {
        byte[] data = null;
        // An empty or missing file is reported as not valid without being opened.
        if (path.length() > 0) {
            errorFlags = NO_ERROR;

            try {
                file = new RandomAccessFile(path, "r");
                verifyHeader(propertyCode);
                if (errorFlags == NO_ERROR) {
                    // The data is everything after the fixed header.
                    data = new byte[(int) file.length() - HEADER_SIZE];
                    file.seek(HEADER_SIZE);
                    file.readFully(data);
                    file.seek(OFFSET_CHECKSUM);
                    int stored = file.readInt(); // stored checksum

                    // sum the header as it was when the checksum was computed
                    byte[] summed = header.clone();
                    if (NO_DOWNLOAD_MARKER.compareTo(new String(summed, OFFSET_SIGNATURE,
                        NO_DOWNLOAD_MARKER.length())) == 0) {
                        // Zeroes the ten marker bytes and copies the eight signature bytes back,
                        // since bytes 8 and 9 were zero when the header was first summed.
                        Arrays.fill(summed, OFFSET_SIGNATURE,
                            OFFSET_SIGNATURE + NO_DOWNLOAD_MARKER.length(), (byte) 0);
                        System.arraycopy(SIGNATURE.getBytes(), 0, summed,
                            OFFSET_SIGNATURE, SIGNATURE.length());
                    }
                    Arrays.fill(summed, OFFSET_CHECKSUM, OFFSET_CHECKSUM + 4, (byte) 0);

                    // Summing the restored header already counts the length bytes, which is why,
                    // unlike finish, no separate addChecksum(size) is needed.
                    checksum = 0;
                    addChecksum(summed);
                    addChecksum(data);
                    checksum = (-checksum);
                    if (checksum != stored) {
                        errorFlags |= CHECKSUM_ERROR;
                    }
                }
                else {
                    // If any header check failed, the whole file, header included, is returned, so
                    // callers must check getErrorFlags before using the data.
                    data = new byte[(int) file.length()];
                    file.seek(0);
                    file.readFully(data);
                }
                file.close();
            }
            catch (IOException e) {
                errorFlags |= IO_ERROR;
            }
        }
        else {
            errorFlags |= FILE_NOT_VALID;
        }
        return data;
    }

    private void verifyHeader(String propertyCode) throws IOException {
        file.seek(OFFSET_SIGNATURE);
        // Fills the whole 256-byte header buffer that readFile later clones.
        file.read(header, OFFSET_SIGNATURE, header.length);

        // verify string
        String str = new String(header, OFFSET_SIGNATURE, SIGNATURE.length());
        // Either the signature or the no-download marker at offset 0 is accepted.
        if ((SIGNATURE.compareTo(str) != 0)
            && (NO_DOWNLOAD_MARKER.compareTo(new String(header, OFFSET_SIGNATURE,
                NO_DOWNLOAD_MARKER.length())) != 0)) {
            errorFlags |= FILE_NOT_VALID;
        }

        // check property code
        str = new String(header, OFFSET_CODE, propertyCode.length());
        if (propertyCode.compareTo(str) != 0) {
            errorFlags |= WRONG_PROPERTY_CODE;
        }
        file.seek(OFFSET_LENGTH);
        int len = file.readInt();

        // The stored length must equal the actual file size, header included.
        if (len != file.length()) {
            errorFlags |= LENGTH_ERROR;
        }
    }

    public void writeData(byte[] data) throws IOException {
        // Summed before writing so the checksum covers every data byte; valid only between
        // createFile and finish.
        addChecksum(data);
        file.write(data);
    }

    public void writeInts(int[] data) throws IOException {
        for (int i = 0; i < data.length; i++) {
            writeInt(data[i]);
        }
    }

    public void writeInt(int data) throws IOException {
        // Adds the int's four bytes, the same four bytes writeInt stores big-endian.
        addChecksum(data);
        file.writeInt(data);
    }

    public int getErrorFlags() {
        return errorFlags;
    }

    private void writeHeader(String name, byte type, String propertyCode) {
        System.arraycopy(SIGNATURE.getBytes(), 0, header, OFFSET_SIGNATURE,
            SIGNATURE.length());

        header[OFFSET_FORMAT] = 'F';
        header[OFFSET_TYPE] = type;

        name = name.trim();
        // Names longer than 12 characters are cut; shorter ones leave zero bytes after them.
        int nameSize = Math.min(name.length(), 12);
        System.arraycopy(name.getBytes(), 0, header, OFFSET_NAME, nameSize);

        int codeLen = Math.min(propertyCode.length(), 4);
        System.arraycopy(propertyCode.getBytes(), 0, header, OFFSET_CODE, codeLen);
    }

    private void addChecksum(byte[] buf) {
        for (int i = 0; i < buf.length; i++) {
            // Masking makes each byte count as 0..255 rather than a signed value, so byte -1 adds
            // 255.
            checksum += (buf[i] & 0xFF);
        }
    }

    private void addChecksum(int value) {
        // Adds the four bytes of the int, low to high, e.g. 0x00000500 adds 5.
        for (int i = 0; i <= 24; i += 8) {
            checksum += (value >> i & 0xFF);
        }
    }

    /**
     * Packs the low 32 bits into four chars, most significant first, e.g. 0x41424344 gives "ABCD".
     */
    public static String longToCode(long value) {
        String result = "";
        result += (char) (value >> 24 & 0xFF);
        result += (char) (value >> 16 & 0xFF);
        result += (char) (value >> 8 & 0xFF);
        result += (char) (value & 0xFF);
        return result;
    }

    public byte[] buildRecord(byte[] data, String name, byte type, long address) {
        // The address becomes the property code stored at OFFSET_CODE.
        return buildRecord(data, name, type, longToCode(address));
    }

    public byte[] buildRecord(byte[] data, String name, byte type,
        String propCode) {
        checksum = 0;
        header = new byte[HEADER_SIZE];
        // clear the buffer
        writeHeader(name, type, propCode);
        // Same sum as the file path: the header with zeroed length and checksum, then the data,
        // then the size's bytes, negated.
        addChecksum(header);
        addChecksum(data);

        int size = HEADER_SIZE + data.length;
        // Stored big-endian like RandomAccessFile.writeInt, so records and files share one layout.
        header[OFFSET_LENGTH + 0] = (byte) ((size >>> 24) & 0xFF);
        header[OFFSET_LENGTH + 1] = (byte) ((size >>> 16) & 0xFF);
        header[OFFSET_LENGTH + 2] = (byte) ((size >>> 8) & 0xFF);
        header[OFFSET_LENGTH + 3] = (byte) ((size >>> 0) & 0xFF);

        addChecksum(size);
        checksum = (-checksum);

        header[OFFSET_CHECKSUM + 0] = (byte) ((checksum >>> 24) & 0xFF);
        header[OFFSET_CHECKSUM + 1] = (byte) ((checksum >>> 16) & 0xFF);
        header[OFFSET_CHECKSUM + 2] = (byte) ((checksum >>> 8) & 0xFF);
        header[OFFSET_CHECKSUM + 3] = (byte) ((checksum >>> 0) & 0xFF);

        // Returns only the header; the caller appends the data, as FileUploader.toBytes does.
        return header;
    }

}
