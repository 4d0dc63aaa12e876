package com.dalvivik.pma.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
* Provide utility methods to handle flash files. It contains many functionalities:
* <p> 1. open a new file. <br>
*     2. generate a flash header <br>
*     3. sets file name and hard ware style for the program <br>
*     4. calculate the length of the file 
* @see ProgramFile
*/
public class FlashFile {
    
    static ResourceHandler resources = new ResourceHandler( 'e', "com.dalvivik.pma.resources.FileHandler");
    
    public static final int ERR_NO_ERROR = 0;
    public static final int ERR_NO_PTX_FILE = 1;
    public static final int ERR_PROPERTY_MISMATCH = 2;
    public static final int ERR_BYTE_COUNT_ERROR = 4;
    public static final int ERR_CHECKSUM_ERROR = 8;
    public static final int ERR_IOEXCEPTION = 16;
    
    private int error = ERR_NO_ERROR;
    private static final int ERROR_COUNT = 5;
    
    static public final int IO_ERROR = 0;        // Unknown errors reading or writing a file
    static public final int PROGRAM_FILE = 1;
    static public final int FLASH_FILE = 2;
    static public final int NON_PTX_FILE = 3;   // not a valid flash file.(various reasons)
     
    private static String[] errorDiscription = { resources.getMessage("fileNotValid"),
                                                 resources.getMessage("wrongPropertyCode"),
                                                 resources.getMessage("fileLenghtError"),
                                                 resources.getMessage("checksumError"),
                                                 resources.getMessage("ioError"),
                                                 resources.getMessage("noError")
                                               };

    public static final String HEADER_VALIDATION = "dalviVik";
    public static final String HEADER_NODOWNLOAD = "NoDownLoad";
    
    // Flash file header field offsets.
    public static final int PTX_HEADER_OFFSET = 0;
    public static final int HARDWARE_OFFSET = 10;
	public static final int FILE_TYPE_OFFSET = 11;
	public static final int BYTE_COUNT_OFFSET = 12;
	public static final int CHECKSUM_OFFSET = 24;
	public static final int FILE_NAME_OFFSET = 56;
	public static final int PROPERTY_CODE_OFFSET = 68;
    public static final int LONGFILE_NAME_OFFSET = 72;
    public static final int FILE_DEST_OFFSET = 101;
    
    protected final static int HEADER_LENGTH = 256;
    private byte[] header = new byte[HEADER_LENGTH];
    private RandomAccessFile product;
    
    private static final int FILE_COUNT_OFFSET = 264;
	private static final int FLASH_REQUIRED_OFFSET = 268;
	private static final int PROGRAM_SIZE_OFFSET = 272;

    public static final String LONGFILE_NAME_TOKEN = "longfile.nam";

    public static final int NO_CHANGE = 0;
    public static final int PRINTER_FLASH = 1;
    public static final int EXT_FLASH_CART = 2;
    public static final int MULTIPLE_PRINTER_FLASH = 3;
    public static final int MULTIPLE_EFC = 4;
    public static final int MULTIPLE_MIXED_DEST = 5;
    public static final int INVALID_FILE = 6;
    public static final int REMOVED = 7;

    
	public FlashFile() {
	}    
 
    /** Creates a new flash file at {@code destination} holding the contents of {@code source}
     * behind a flash header (hardware type 'A', property code "Font").
     * 
     * @param source the file whose contents are packaged
     * @param destination the flash file to create
     * 
     * @throws IOException in case of any file access problems
     */
    public FlashFile (File source, File destination) throws IOException {
       open(destination, source.getName(), (byte) 0x41, "Font");
       write(source);
       if ((error & ERR_IOEXCEPTION) != 0) {
           product.close();
           throw new IOException(getErrorDiscription());
       }
       close();
	}

    /** Creates a new flash file and writes its header.   
     * @param file the flash file to create
     * @param flashName the name of the internal flash file (names longer than 12 characters
     *  are stored in the long name field, up to 28 characters)
     * @param hwType the {@code hwType} byte value for the package being built
     * @param propertyCode the property code field relevant for the targeted printer family 
     * @throws IOException in case of any file access problems
     */
    public void  open(File file, String flashName, byte hwType, byte[] propertyCode) throws IOException{
        header = buildHeader(flashName, hwType, propertyCode, false);
        product = new RandomAccessFile(file, "rw");
        product.setLength(0);
        product.write(header);
    }
    
    /** Creates a new flash file and writes its header.   
     * @param file the flash file to create
     * @param flashName the name of the internal flash file (names longer than 12 characters
     *  are stored in the long name field, up to 28 characters)
     * @param hwType the {@code hwType} byte value for the package being built
     * @param propertyCode the property code field relevant for the targeted printer family 
     * @throws IOException in case of any file access problems
     */
    public void open(File file, String flashName, byte hwType, String propertyCode) throws IOException {
        open(file, flashName, hwType, propertyCode.getBytes());
    }

    
    
    /** Finalize the flash file by fixing internal checksum and length information.
     * @param isDownLoadable if {@code false}, the header is marked as not downloadable
     * @throws IOException in case of any file access problems
     */
    public void close(boolean isDownLoadable) throws IOException{
        if (!isDownLoadable) {
            // The first ten bytes are overwritten with the no-download marker, which has the same
            // length as the validation string.
            product.seek(0);
            product.writeBytes(HEADER_NODOWNLOAD);
        }
        // The byte count covers the whole file including the 256-byte header, and is written
        // before summing so the checksum includes it.
        int fileLength = (int) product.length();
        product.seek(BYTE_COUNT_OFFSET);
        product.writeInt(fileLength);

        byte[] buff = new byte[512];
        int checksum = 0;
        product.seek(0);
        // The file pointer drives the loop: each pass reads what remains, shrinking the buffer for
        // the final partial block, and ends when the pointer reaches the length.
        for (long bytesToRead = fileLength; bytesToRead > 0;  ) {
            bytesToRead = fileLength - product.getFilePointer();
            if (bytesToRead > 0) {
                if (bytesToRead < buff.length)
                    buff = new byte[(int) bytesToRead];
                product.read(buff);
                checksum += calculateChecksum(buff);
            }
        }
        // The stored value is the negated byte sum, so adding it to the sum of all bytes gives
        // zero when the checksum field itself reads as zero; close writes it after summing with
        // the field still zero.
        checksum = -checksum;
      
        product.seek(CHECKSUM_OFFSET);
        product.writeInt(checksum);        
        product.close();
    }
    
    /** Finalize the flash file by fixing internal checksum and length information,
     * leaving it downloadable.
     * @throws IOException in case of any file access problems
     */
    public void close() throws IOException {
        this.close(true);
    }
    
    /** Provides a descriptive text explaining what types of errors were present in the processed PTX file.
     * @return a String providing a description of the error
     */
    public String getErrorDiscription() {
        String result = "";
        
        if (error != ERR_NO_ERROR) {
            for( int i=0; i < ERROR_COUNT; i++)
               if ((error & (0x00000001 << i)) != 0) {
                   result += errorDiscription[i];
                   break;
            }
        } else
            result = errorDiscription[ERROR_COUNT];
        return result;
    }
                                    
    /** Read the flash file header and check whether the flash file is valid
    * for the configured platform
    * @param file the {@code PTX} file to be processed
    * @param propCode the property code of the platform that will run this PTX
    * 
    */
    public byte[] read(File file, String propCode) {
        byte[] result = null;
        
        if (file.length() > 0) {
            error = ERR_NO_ERROR;
            try {
                file = ProgramFile.getUnzippedFile(file);
                RandomAccessFile raFile = new RandomAccessFile(file, "r");
                validateHeader(raFile, propCode);
                if ( error == ERR_NO_ERROR) {
                    result = new byte[(int) raFile.length() - HEADER_LENGTH];
                    raFile.seek(HEADER_LENGTH);
                    raFile.readFully(result);
                    raFile.seek(CHECKSUM_OFFSET);
                    // The checksum is recomputed with the checksum field zeroed, as close wrote it,
                    // and compared with the stored value.
                    int storedChecksum = raFile.readInt();
                    writeInt(0, header, CHECKSUM_OFFSET);
                    int checksum = calculateChecksum(header);
                    writeInt(storedChecksum, header, CHECKSUM_OFFSET);
                    checksum += calculateChecksum(result);
                    checksum = -checksum;
                    if (checksum != storedChecksum)
                        error |= ERR_CHECKSUM_ERROR;
                } else {
                    // An invalid file is returned whole, header included, so callers get the raw
                    // bytes along with the error bits.
                    result = new byte[(int) raFile.length()];
                    raFile.seek(0);
                    raFile.readFully(result);
                }
                raFile.close();
            } catch (IOException ioe) {
                error |= ERR_IOEXCEPTION;
            }
        } else
           error |= ERR_NO_PTX_FILE;
        return result;
     }

    private void validateHeader(RandomAccessFile fileToValidate, String propCode) throws IOException {
        String tmp;
        
        fileToValidate.seek(PTX_HEADER_OFFSET);
        fileToValidate.read(header, 0, header.length);
        tmp = new String(header, 0, HEADER_VALIDATION.length());
        if (HEADER_VALIDATION.compareTo(tmp) != 0) {
            // A header marked not downloadable still counts as a PTX file here (the marker is longer).
            if (HEADER_NODOWNLOAD.compareTo(new String(header, 0, HEADER_NODOWNLOAD.length())) != 0)
            error |= ERR_NO_PTX_FILE;
        }
        // Only as many header bytes as the given code has are compared, so a shorter code matches
        // a longer stored prefix.
        tmp = new String(header, PROPERTY_CODE_OFFSET, propCode.length());
        if (propCode.compareTo(tmp) != 0)
           error |= ERR_PROPERTY_MISMATCH;
        fileToValidate.seek(BYTE_COUNT_OFFSET);
        int byteCount = fileToValidate.readInt();
        // The stored count must equal the total file length, header included.
        if (byteCount != fileToValidate.length())
           error |= ERR_BYTE_COUNT_ERROR;
    }

    /** Write a program file to the product file ( data length )
    * @param file the source file whose contents are appended.
    * 
    */
    public void write(File file) {
        int i;
        BufferedInputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));
            // Copies byte by byte; read errors set the I/O error bit rather than being thrown.
            for ( i = inputStream.read(); i >= 0; i = inputStream.read())
                product.write(i);
        } catch (IOException e) {
            error |= ERR_IOEXCEPTION;
        } finally {
            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
                inputStream = null;
            }
        }
    }
    
    /** Write a byte array to the product file. 
    * @param buf the data to be added in the target file
    */
    public void write(byte[] buf) throws IOException {
        product.write(buf);
    }
    
    /** Write an array of int to the product file ( contains int format data ). 
    * @param intArray the data to be added in the target file
    */
    public void write(int[] intArray) throws IOException {
        for( int i=0; i < intArray.length; i++)
           write(intArray[i]);
    }
    
    /** Write an int to the product file ( contains int format data ). 
    * @param value the data to be added in the target file
    */
    public void write(int value) throws IOException {
        product.writeInt(value);
    }
    
    
    public int getError() {
        return error;
    }
    
    private static byte[] buildHeader(String flashFileName, byte hardWareType, byte[] propertyCode, boolean useEFC){
        byte[] headerData = new byte[HEADER_LENGTH];
        System.arraycopy(HEADER_VALIDATION.getBytes(), 0, headerData, 0, HEADER_VALIDATION.length());
        headerData[FILE_TYPE_OFFSET] = 'F';
        headerData[HARDWARE_OFFSET] = hardWareType;
        flashFileName = flashFileName.trim();
        
        int len = Math.min(flashFileName.length(), 28);
        // Names over 12 characters put the long-name token in the short field and the name,
        // truncated to 28, at the long-name offset.
        if (len > 12) {
            System.arraycopy(LONGFILE_NAME_TOKEN.getBytes(), 0, headerData, FILE_NAME_OFFSET, 12);
            System.arraycopy(flashFileName.getBytes(), 0, headerData, 72, len);
        } else
            System.arraycopy(flashFileName.getBytes(), 0, headerData, FILE_NAME_OFFSET, len);
        // At most four property bytes fit before the long-name field.
        len = propertyCode.length > 4 ? 4 : propertyCode.length;
        System.arraycopy(propertyCode, 0, headerData, PROPERTY_CODE_OFFSET, len);
        
        // Check to see if file is to be sent to the external flash cartridge
        if (useEFC)
            headerData[FILE_DEST_OFFSET] = (byte)'X';
        else
            headerData[FILE_DEST_OFFSET] = 0x00;
        
        return headerData;
    }
    
    private static int calculateChecksum(byte[] buf) {
        int checksum = 0;
        
        for ( int i=0; i < buf.length; i++) 
            checksum +=  (0x00FF & buf[i]); 
        return checksum;
    }
    
    /** Returns the property code byte array based on property code long value. */
    public static byte[] getProperty(long lProperty) {
        byte[] property = new byte[4];
        // Big-endian: 0x466F6E74 gives bytes 0x46, 0x6F, 0x6E, 0x74.
        property[0] = (byte) ((lProperty >> 24) & 0x000000FF);
        property[1] = (byte) ((lProperty >> 16) & 0x000000FF);
        property[2] = (byte) ((lProperty >> 8) & 0x000000FF);
        property[3] = (byte) ((lProperty >> 0) & 0x000000FF);
        
        return property;
    }
    
    /**
    * Returns the updated flash file header. 
    */
    public static byte[] getHeader(byte[] buf, String flashName, byte hwType, long propCode, boolean useEFC) {
        return getHeader(buf, flashName, hwType, getProperty(propCode), useEFC);
    }
    
    /**
    * Returns the updated flash file header. 
    */
    public static byte[] getHeader(byte[] buf, String flashName, byte hwType, byte[] propCode, boolean useEFC) {
        byte[] headerData;
        int checksum;
        int len; // length of the header and data

        headerData = buildHeader(flashName, hwType, propCode, useEFC);
        // The recorded length covers header plus data, matching the count written by close.
        len = headerData.length + buf.length;
        
        writeInt(len, headerData, BYTE_COUNT_OFFSET);
        
        checksum = calculateChecksum(headerData);
        checksum += calculateChecksum(buf);
        checksum = -checksum;
        writeInt(checksum, headerData, CHECKSUM_OFFSET);
        return headerData;
    }
    
    public static int checkFileType(String sourceFileName) {
        int fileType = IO_ERROR;
        Vector headers = getFlashFileHeaders(sourceFileName);
        
        if (headers != null){
            int size = headers.size();
            
            if (size == 0)
                fileType = NON_PTX_FILE;
            else {
                fileType = FLASH_FILE;
                // Scanning stops at the first header typed 'A', 'a' or 'R'; one such entry makes
                // the whole file a program file.
                for( int i=0; (fileType == FLASH_FILE) && (i < size); i++) {
                    byte[] header = (byte[]) headers.elementAt(i);
                    if ( (header[FILE_TYPE_OFFSET] == 'A') || (header[FILE_TYPE_OFFSET] == 'a')
                            || (header[FILE_TYPE_OFFSET] == 'R')) { 
                        fileType = PROGRAM_FILE;
                    }
                }
            } 
        }
        return fileType;
    }
    
    /** Retreives all ptx file headers (one file is a .ptx file) for the given file, and returns a vector containing all headers in order.. */
    public static Vector getFlashFileHeaders(String sourceFileName) {
        return getFlashFileHeaders(new File(sourceFileName));
    }    
    
    public static boolean isDownloadable(File f){
        int fileLength;
        boolean result = true;
        f = ProgramFile.getUnzippedFile(f);
        
        try {
            RandomAccessFile file = new RandomAccessFile(f, "r");
            fileLength = (int) file.length();
            if (fileLength < HEADER_LENGTH)
              result = false;
            else {
              byte[] header = new byte[HEADER_LENGTH];
              file.read(header, 0, header.length);
              String ptxValidate = new String ( header, 0, HEADER_VALIDATION.length());
              if (HEADER_VALIDATION.compareTo(ptxValidate) != 0)
                  result = false;
            }
            file.close();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
    
    public static Vector getFlashFileHeaders(File f){
        int filePointer = 0;
        Vector headers = new Vector();
        byte[] header = null;
        int fileLength;

        f = ProgramFile.getUnzippedFile(f);
        try {
            RandomAccessFile file = new RandomAccessFile(f, "r");
            fileLength = (int) file.length();
            // A file may hold several flash images back to back; each header's byte count gives
            // the offset of the next.
            while (filePointer < fileLength) {
                file.seek(filePointer);
                header = new byte[HEADER_LENGTH];
                file.read(header, 0, header.length);

                String ptxValidate = new String ( header, 0, HEADER_VALIDATION.length());
                if (HEADER_VALIDATION.compareTo(ptxValidate) != 0) // Invalid header.
                    break;
                else
                    headers.add(header);
                int flashFileSize = getFlashFileSize(header);
                // A size below the header length or past the file end stops the walk, so a corrupt
                // count cannot loop forever or read beyond the file.
                if (flashFileSize < HEADER_LENGTH || flashFileSize > fileLength - filePointer)
                    break;
                filePointer += flashFileSize;
            }
            file.close();
        } catch (Exception e) {
            // Null signals an I/O failure, distinct from an empty vector meaning no valid header.
            headers = null;
        }
        return headers;
    }
    
    /** Returns the size recorded in the given flash file header. */
    public static int getFlashFileSize(byte[] header) {
        int fileSize = (((header[BYTE_COUNT_OFFSET+0] & 0xFF) << 24) +
                    ((header[BYTE_COUNT_OFFSET+1] & 0xFF) << 16) +
                    ((header[BYTE_COUNT_OFFSET+2] & 0xFF) << 8) +
                    ((header[BYTE_COUNT_OFFSET+3] & 0xFF)));
        
        return fileSize;
    } 
    
    /** Returns the data of the first flash file within the given file path. */
    public static byte[] getFlashFileData(String sourceFileName, String flashFileName) {
        int filePointer = 0;
        byte[] data = null;
        byte[] header = null;
        boolean fileFound = false;

        try {
            File f = ProgramFile.getUnzippedFile(new File(sourceFileName));
            RandomAccessFile file = new RandomAccessFile(f, "r");
            int fileLength = (int) file.length();

            while ( (filePointer < fileLength) && !fileFound) {
                file.seek(filePointer);
                header = new byte[HEADER_LENGTH];
                file.read(header, 0, header.length);

                String ptxValidate = new String ( header, 0, HEADER_VALIDATION.length());
                if (HEADER_VALIDATION.compareTo(ptxValidate) != 0) { // Invalid header.
                    file.close();
                    return null;
                }
                else {
                    int flashFileLength = getFlashFileSize(header);
                    if (flashFileLength < HEADER_LENGTH || flashFileLength > fileLength - filePointer) {
                        file.close();
                        return null;
                    }
                    // Only the first entry of type 'F' is returned, header included; the flash
                    // file name parameter plays no part in the match.
                    if (header[FILE_TYPE_OFFSET] == 'F') {
                        data = new byte[flashFileLength];
                        file.seek(filePointer);
                        file.read(data, 0, flashFileLength);
                        fileFound = true;
                        file.close();
                    }
                    filePointer += flashFileLength;
                }
            }

            return data;
        } catch (Exception e) {
            return null;
        }
    }
    
    
    /** Checks whether the specified font file is intended for the External Flash Cartridge or not. */
    public static boolean isFileDestEFC(byte[] fileData){
        boolean forEFC = false;
        if (fileData[FILE_DEST_OFFSET] == 'X')
            forEFC = true;
        return forEFC;
    }
    
    /** Returns the name of the flash data for the given flash file header. */
    public static String getFlashFileName(byte[] header) {
        byte[] name = new byte[29];
        // Non-'F' entries yield an empty string, since the zeroed buffer trims to nothing.
        if (header[FILE_TYPE_OFFSET] == 'F') {
            System.arraycopy(header, FILE_NAME_OFFSET, name, 0, 12);
            if (new String(name, 0, 12).equals(LONGFILE_NAME_TOKEN))
                System.arraycopy(header, LONGFILE_NAME_OFFSET, name, 0, 28);
        }
        String fileName = new String(name);
        return fileName.trim();
    }
    
    /** Returns the flash data names whithin the given file path. */
    public static Vector getFlashFileNames(File file) {
        Vector flashFileNames = new Vector();          // Array to hold names
        String name;
        
        file = ProgramFile.getUnzippedFile(file);
        Vector headers = getFlashFileHeaders(file);
        if (headers != null) {
            int size = headers.size();

            for(int i=0; i < size; i++) {
                name = getFlashFileName((byte [])headers.elementAt(i));
                if (name != null)
                    flashFileNames.addElement(name);
            }
        }
        // A temporary unzipped copy is removed once the names are read.
        if (file instanceof TempFile )
            file.delete(); 
        return flashFileNames;
     }  
     
     public static void writeInt( int value, byte[] buff, int offSet) {
        buff[offSet + 0] = (byte)((value >>> 24) & 0xFF);
        buff[offSet + 1] = (byte)((value >>> 16) & 0xFF);
        buff[offSet + 2] = (byte)((value >>>  8) & 0xFF);
        buff[offSet + 3] = (byte)((value >>>  0) & 0xFF);
    }
    
    public static int readInt(byte[] buff, int offSet) {
        return  (((buff[offSet] & 0xff) << 24) + ((buff[offSet + 1] & 0xff) << 16) +
                ((buff[offSet + 2] & 0xff) << 8) + ((buff[offSet +3] & 0xff) << 0));
    }
    
    /** Method to calculate and set the checksum in the flash file.
    * @param flashFile the target flash file to add the checksum.
    */
    public static void setChecksum(byte[] flashFile) {
        int checksum = 0;
        // The field is zeroed first so the old checksum is not summed into the new one.
        writeInt(checksum, flashFile, CHECKSUM_OFFSET);
        checksum = -calculateChecksum(flashFile);
        writeInt(checksum, flashFile, CHECKSUM_OFFSET);
     }
 
}
