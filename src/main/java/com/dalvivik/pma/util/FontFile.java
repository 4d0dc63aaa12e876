package com.dalvivik.pma.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * FontFile manages a font file consisting of a 256 byte header followed by the font data.
 * 
 * The header starts with a signature and holds the font code at offset 10, the type 'F'
 * at offset 11, the total length at offset 12 and a checksum at offset 24. A name of up
 * to 12 characters is put at offset 56. A longer name (max. 28 characters) is put at
 * offset 72 and marked by "longfile.nam" at offset 56.
 */
public class FontFile {
	static ResourceUiFactory messages = new ResourceUiFactory('e',"com.dalvivik.pma.resources.FileHandler");
	/**
	 * flags
	 */
	public static final int noFlag = 0;
	public static final int charFlag = 1;
	public static final int boldFlag = 2;
	public static final int italicFlag = 4;
	public static final int underlineFlag = 8;
	public static final int shadowFlag = 16;
	/**
	 * error codes
	 */
	private int errorFlags = noFlag;
	private static final int errorCount = 5;
	public static final int codeFileNotValid = 0;
	public static final int codeWrongProperty = 1;
	public static final int codeFileLength = 2;
	public static final int codeChecksum = 3;
	private static String[] errorMessages =	{
											    messages.getMessage("fileNotValid"),
											    messages.getMessage("wrongPropertyCode"),
											    messages.getMessage("fileLenghtError"),
											    messages.getMessage("checksumError"),
											    messages.getMessage("ioError"),
											    messages.getMessage("noError")
											};
	/**
	 * constants defining where which data can be found
	 */
	public static final String headerSignature = "dalviVik";
	public static final String noDownloadMarker = "NoDownLoad";
	public static final int offsetMagic    = 0;	//length 10
	public static final int offsetCode     = 10;
	public static final int offsetTypeChar = 11;
	public static final int offsetLength   = 12;
	public static final int offsetChecksum = 24;
	public static final int offsetName     = 56;
	public static final int offsetPropertyCode  = 68;
	public static final int offsetLongName = 72;
	public static final int offsetFlag     = 101;
	
	
	protected static final int headerSize = 256;			//header consists of 256 bytes
	private byte[] header = new byte[FontFile.headerSize];	//byte array for the header of the font file
	private RandomAccessFile randomFile;					//file with random access
	private static final int extLengthOffset = 264;
	private static final int extChecksumOffset = 268;
	private static final int dataOffset = 272;

	/* marker at offsetName for a name longer than 12 characters */
	public static final String longFileName = "longfile.nam";
	
	/**
	 * results of checkFontFile
	 */
	public static final int codeReadError = 0;
	public static final int codeFileValid = 1;
	public static final int codeFontFile = 2;
	public static final int codeNoHeader = 3;
	public static final int codeReserved4 = 4;
	public static final int codeReserved5 = 5;
	public static final int codeReserved6 = 6;
	public static final int codeReserved7 = 7;
	
	/**
	 * creates an instance without an open file
	 */
	public FontFile() {
	}
	
	/**
	 * constructor for writing a file
	 * @param inputFile
	 * @param outFile
	 * @throws IOException
	 */
	public FontFile (File inputFile, File outFile) throws IOException {
		// Header first, then raw input bytes, then finish() patches length and checksum. The order
		// matters because updateHeader reads the final file length.
		writeFile (outFile, inputFile.getName(), (byte) 'A', "Font");
		appendFile(inputFile);
		if ((errorFlags & shadowFlag) != 0) {
			randomFile.close();
			throw new IOException(getErrorMessage());
		}
		finish();
	}
	
	/**
	 * init writing a font file, write the header
	 * @param outputFile
	 * @param name
	 * @param typeFont
	 * @param data
	 * @throws IOException
	 */
	public void writeFile(File outputFile, String name, byte typeFont, byte[] data) throws IOException {
		header = buildHeader(name, typeFont, data, false);
		
		//prepare an empty file
		randomFile = new RandomAccessFile(outputFile, "rw");
		randomFile.setLength(0);
		//write the header
		randomFile.write(header);
	}

	public void writeFile(File outputFile, String name, byte typeFont, String data) throws IOException {
		writeFile(outputFile, name, typeFont, data.getBytes());
	}
	
	
	/**
	 * 	complete the file header by updating the length value and the checksum, then close the file
	 * @param writable
	 * @throws IOException
	 */
	public void updateHeader(boolean writable) throws IOException {
		// Overwrites the signature with "NoDownLoad". Both are 10 bytes, so offsetCode at 10 stays
		// intact. validateHeader accepts either marker.
		if (!writable) {
			randomFile.seek(FontFile.offsetMagic);
			randomFile.writeBytes(noDownloadMarker);
		}
		//write the file length into the header
		int fileLen = (int)randomFile.length(); 
		randomFile.seek(offsetLength);
		randomFile.writeInt(fileLen);
		byte[] blockBuffer = new byte[512];
		int checksum = 0;
		randomFile.seek(0);
		// Sums the whole file, header included, while the checksum field still holds the bytes
		// from buildHeader (zero there). The stored value is the negation, so all bytes plus the
		// checksum give zero.
		for (long bytesLeft = fileLen; bytesLeft > 0; /* updated within loop */ ) {
			bytesLeft = fileLen - randomFile.getFilePointer();
			if (bytesLeft > 0) {
				//checksum the next block
				if (bytesLeft < blockBuffer.length) blockBuffer = new byte [(int)bytesLeft];
				randomFile.read(blockBuffer);
				checksum += checksum(blockBuffer);
			}
		} //end for
		int csum = -checksum;
		randomFile.seek(FontFile.offsetChecksum);
		randomFile.writeInt(csum);
		randomFile.close();
	}
	
	/**
	 * complete writing, calculate checksum
	 * @throws IOException
	 */
	public void finish() throws IOException {
		updateHeader(true);
	}
	
	/**
	 * return an error message
	 * @return String
	 */
	public String getErrorMessage() {
		String message = "";
		if (errorFlags != noFlag) {
			// Bits are tested from lowest upward, so the lowest error code wins. Bits at or above
			// errorCount are not reported, and the result is then an empty string.
			for (int i = 0; i < FontFile.errorCount; i++) {	//report the first error flag set
				if ((errorFlags & 1 << i) != 0){
					message += errorMessages[i];
					break;
				}
			}
		} else {
			// The entry at index errorCount is the no-error message, one past the last error code.
			message = errorMessages[FontFile.errorCount];  	//no error
		}
		return message;
	}

	
	/**
	 * validate the header and read the font data
	 * @param fontFile File
	 * @param fontname String
	 * @return byte[]
	 */
	public byte[] readFontData(File fontFile, String fontname) {
		byte[] data = null; 
		if (fontFile.length() > 0) {
			errorFlags = noFlag;
			try {
				//unzip if font zipped
				File fontFilePlain = 
					ProgramImage.unzipIfNeeded(fontFile); 
				RandomAccessFile randomFile = new RandomAccessFile(fontFilePlain, "r");
				validateHeader(randomFile, fontname);
				if (errorFlags == noFlag) {
					// The header has passed validation, so the file is at least headerSize bytes
					// and the array size is not negative.
					data = new byte[(int)randomFile.length()-FontFile.headerSize];
					randomFile.seek(FontFile.headerSize);
					randomFile.readFully(data);
					randomFile.seek(FontFile.offsetChecksum);
					// The stored checksum is compared with the sum taken while the field was zero.
					int stored = randomFile.readInt();
					writeBigEndianInt(0, header, FontFile.offsetChecksum);
					int csum = -(checksum(header) + checksum(data));
					if (csum != stored) {
						errorFlags |= 1 << FontFile.codeChecksum;
					}
				} else {
					//header not valid, read all
					data = new byte[(int)randomFile.length()];
					randomFile.seek(0);		//go to first byte
					randomFile.readFully(data);
				}
				randomFile.close();
			}
			catch (IOException e) {
				// A read error sets shadowFlag (16 = 1 << 4), the bit getErrorMessage maps to the
				// fifth message. charFlag (1) below maps to codeFileNotValid.
				errorFlags |= shadowFlag;
			}
		} else {
			//empty file, not a valid font file
			errorFlags |= charFlag;
		}
		return data;
	}
	
	/**
	 * tests if the font file is valid, set flags accordingly
	 * @param randomFile
	 * @param fontname
	 * @throws IOException 
	 */
	private void validateHeader(RandomAccessFile randomFile, String fontname) throws IOException {
		randomFile.seek(FontFile.offsetMagic);
		randomFile.read(header, 0, header.length);
		String fileHeader = new String(header, 0, FontFile.headerSignature.length());
		if ((FontFile.headerSignature.compareTo(fileHeader) != 0) 
			&& (FontFile.noDownloadMarker.compareTo(new String(header, 0, FontFile.noDownloadMarker.length())) != 0)) {
			errorFlags |= 1 << FontFile.codeFileNotValid;
		}
		// The property code is compared byte for byte at offset 68 over the length of fontname. A
		// fontname longer than 188 characters makes the String constructor throw past the 256-byte
		// header.
		if (fontname.compareTo(new String(header, FontFile.offsetPropertyCode, fontname.length())) != 0) {
			errorFlags |= 1 << FontFile.codeWrongProperty;
		}
		randomFile.seek(FontFile.offsetLength);
		// The stored big-endian length must equal the real file length. Short files are rejected
		// before the int is trusted.
		if (randomFile.length() < FontFile.headerSize || randomFile.readInt() != randomFile.length()) {
			errorFlags |= 1 << FontFile.codeFileLength;
		}
	}
	/**
	 * append the contents of a file
	 * @param inputFile
	 */
	public void appendFile(File inputFile) {
		BufferedInputStream inStream = null;
		try {
			inStream = new BufferedInputStream(new FileInputStream(inputFile));
			// Copies byte by byte into the RandomAccessFile at its current position. Errors end
			// the copy and set shadowFlag, so a partial body can follow.
			for (int c = inStream.read(); c >= 0; c = inStream.read()) {
				randomFile.write(c);
			}
		}
		catch (IOException e) {
			//stop appending on read or write errors
			errorFlags |= shadowFlag;
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException ie) {
				//	 ignore
				}
				inStream = null;
			}
		}
	}
	
	public void writeData(byte[] data) throws IOException {
		randomFile.write(data);
	}
	
	/**
	 * writes an array of ints
	 * @param data
	 * @throws IOException
	 */
	public void writeInts(int[] data) throws IOException{
		for (int i = 0; i < data.length; i++) {
			writeInt(data[i]);
		}
	}

	/**
	 * writes an int
	 * @param data
	 * @throws IOException
	 */
	public void writeInt(int data) throws IOException {
		randomFile.writeInt(data);
	}

	/**
	 * returns the current state of errors in the font file
	 * @return int
	 */
	public int getErrorFlags() {
		return errorFlags;
	}
	
	private static byte[] buildHeader(String name, byte typeFont, byte[] data, boolean writeable) {
		byte[] header = new byte[FontFile.headerSize]; 
		//signature
		System.arraycopy(FontFile.headerSignature.getBytes(), 0, header, FontFile.offsetMagic, FontFile.headerSignature.length());
		header[FontFile.offsetTypeChar] = 'F';
		header[FontFile.offsetCode] = typeFont;
		//file name
		name = name.trim();
		// Names over 28 characters are cut to 28, so a long name fits between 72 and 100, before
		// the flag at 101.
		int nameLen = Math.min(name.length(), 28);			//accept max. 28 characters
		if (nameLen <=12) {
			// Uses name.getBytes() with nameLen from the char count. Multi-byte characters can
			// shift which bytes are copied.
			System.arraycopy(name.getBytes(), 0, header, FontFile.offsetName, nameLen);
		} else {
			//if name is longer than 12 characters, write the 'longfile.nam' marker at offset 56 and the full name at offset 72
			System.arraycopy(FontFile.longFileName.getBytes(), 0, header, FontFile.offsetName, FontFile.longFileName.length());
			System.arraycopy(name.getBytes(), 0, header, FontFile.offsetLongName, nameLen);
		}
		// At most 4 bytes go to offset 68, up to offsetLongName at 72. Shorter data leaves the
		// rest zero.
		System.arraycopy(data, 0, header, FontFile.offsetPropertyCode, (data.length > 4 ? 4 : data.length));
		if (writeable) {
			header[FontFile.offsetFlag] = 'X';
		} else {
			header[FontFile.offsetFlag] = 0;
		}
		return header;
	}
	
	private static int checksum(byte[] data) {
		int checksum = 0;
		for (int i = 0; i < data.length; i++) { 
			checksum += data[i] & 0xff;	
		}
		return checksum;
	}
	
	/**
	 * utility methods
	 */
	/**
     * takes an long value and breaks it up into a byte array (big endian).
     * @param value value to convert
     * @return big endian corresponding to value
	 */
	public static byte[] longToBytes(long value) {
		// Only the low 32 bits of value are kept. Higher bits are dropped.
		byte[] address = new byte[4];
		//break apart the value
		//into 4 separate bytes in big endian format.
		address[0] = (byte)( (value >> 24) & 0xFF);
		address[1] = (byte)( (value >> 16) & 0xFF);
		address[2] = (byte)( (value >>  8) & 0xFF);
		address[3] = (byte)( (value >>  0) & 0xFF);
		return address;
	}
	/**
	 * build a font file header in a byte array
	 * @param data
	 * @param name
	 * @param typeFont
	 * @param charWidth
	 * @param writable
	 * @return byte[]
	 */
	public static byte[] buildFontData(byte[] data, String name, byte typeFont, long charWidth, boolean writable) {
		return buildFontData(data, name, typeFont, FontFile.longToBytes(charWidth), writable);
	}

	/**
	 * build a font file header in a byte array
	 * @param data
	 * @param name
	 * @param charWidth
	 * @param writable
	 * @return byte[]
	 */
	public static byte[] buildFontData(byte[] data, String name, byte typeFont, byte[] charWidth, boolean writable) {
		byte[] header = buildHeader(name, typeFont, charWidth, writable);
		// The length covers header plus data, for example 256 + 1000 = 1256, the block size
		// readHeaderList uses to step to the next header.
		writeBigEndianInt(header.length+data.length,header,FontFile.offsetLength);
		// The negated sum makes the header plus data bytes, with the checksum field included, add
		// to zero.
		int csum = -(checksum(header) + checksum(data));
		writeBigEndianInt(csum, header,FontFile.offsetChecksum);
		return header;
	}
	
	/**
	 * checks the headers of a file
	 * @param fontFileName
	 * @return int check result
	 */
	public static int checkFontFile(String fontFileName) {
		int checkResult = FontFile.codeReadError;
		Vector headers = readHeaders(fontFileName);
		if (headers != null) {
			int numHeaders = headers.size();
			if (numHeaders == 0){
				checkResult = FontFile.codeNoHeader;
			} else {
				checkResult = FontFile.codeFontFile;
				// The first header typed 'A', 'a' or 'R' ends the loop with codeFileValid. Only
				// other types leave codeFontFile.
				for (int i = 0; (checkResult == FontFile.codeFontFile) && (i < numHeaders); i++) {
					byte[] header = (byte[]) headers.elementAt(i);
					if (header[FontFile.offsetTypeChar] == 'A' || header[FontFile.offsetTypeChar] == 'a' ||
						header[FontFile.offsetTypeChar] == 'R') {
						checkResult = FontFile.codeFileValid;
					} 
				}
			}
		} 
		return checkResult;
	}
	
	/**
	 * reads all headers in a file
	 * @param fontFileName
	 * @return Vector: byte[] 
	 */
	public static Vector readHeaders(String fontFileName) {
		Vector headers = null;
		File fontFile = new File(fontFileName);
		headers = readHeaderList(fontFile);
		return headers;
	}
	
	public static boolean isValidFontFile(File fontFile) {
		//unzip if font zipped
		File fontFilePlain = ProgramImage.unzipIfNeeded(fontFile);
		boolean fontFileValid = true;
		try {
			RandomAccessFile randomFile = new RandomAccessFile(fontFilePlain, "r");
			if ((int)randomFile.length() < FontFile.headerSize) {
				fontFileValid = false;
			} else {
				byte[] header = new byte[FontFile.headerSize];
				randomFile.read(header, 0, header.length);
				String fileHeader = new String(header, 0, FontFile.headerSignature.length());
				if (FontFile.headerSignature.compareTo(fileHeader) != 0) {
					fontFileValid = false;	//error
				} 
			}
			randomFile.close();
		} 
		catch (Exception e) {
			fontFileValid = false;	//error
		}
		return fontFileValid;
	}
	
	/**
	 * reads the headers of font using file
	 * @param fontFile
	 * @return Vector with byte entries for header, null if the file cannot be read
	 */
	public static Vector readHeaderList (File fontFile) {
		int offset = 0;
		Vector headers = new Vector();
		byte[] header = null;
		//unzip if font zipped
		File fontFilePlain = ProgramImage.unzipIfNeeded(fontFile);
		try {
			RandomAccessFile randomFile = new RandomAccessFile(fontFilePlain, "r");
			int left = (int)randomFile.length();
			// Walks concatenated blocks, each starting with a signed header whose length field
			// gives the step. A zero or negative length stops the walk so it can't loop forever.
			while (offset < left) {
				randomFile.seek(offset);
				header = new byte[FontFile.headerSize];
				// A tail shorter than 256 bytes is read only partly. The rest of the buffer stays
				// zero.
				randomFile.read(header, 0, header.length);
				String fileHeader = new String(header, 0, FontFile.headerSignature.length());
				if (FontFile.headerSignature.compareTo(fileHeader) != 0) {
					//no further header
					break;
				} else {
					int blockLength = readLength(header);
					if (blockLength <= 0) {
						//no valid block length, no further header
						break;
					}
					headers.add(header);
					offset += blockLength;
				}
			}
			randomFile.close();
		} 
		catch (Exception e) {
			headers = null;	//if error: return null
		}
		return headers;		//if error: return null
	}
	/**
	 * reads the block length from the header
	 * @param header
	 * @return int the block length
	 */
	public static int readLength(byte[] header) {
		int length = 0;
		length += (header[FontFile.offsetLength] & 0xff) << 24;
		length += (header[FontFile.offsetLength +1] & 0xff) << 16;
		length += (header[FontFile.offsetLength +2] & 0xff) << 8;
		length += (header[FontFile.offsetLength +3] & 0xff);
		return length;
	}
	
	/**
	 * reads a font from a file and returns all of the bytes
	 * @param filename 
	 * @param fontname
	 * @return byte[] font bytes, header and data
	 */
	public static byte[] readFontBytes(String filename, String fontname) {
		int pos = 0;
		byte[] data = null;
		RandomAccessFile randomFile = null;
		boolean done = false;
		try {
			File fontFilePlain = ProgramImage.unzipIfNeeded(new File(filename));
			randomFile = new RandomAccessFile(fontFilePlain, "r");
			int left = (int)randomFile.length();
			while ((pos < left) && !done) {
				randomFile.seek(pos);
				byte[] header = new byte[FontFile.headerSize];
				randomFile.read(header, 0, header.length);
				String fileHeader = new String(header, 0, FontFile.headerSignature.length());
				if (FontFile.headerSignature.compareTo(fileHeader) != 0) {
					//not a font file, stop
					randomFile.close();
					return null;
				}
				int length = FontFile.readLength(header);
				// Rejects a block longer than what remains, so readFontBytes never reads past the
				// end. The first 'F' block, header included, is returned.
				if (length <= 0 || length > left - pos) {
					//block length does not fit the file, stop
					randomFile.close();
					return null;
				}
				if (header[FontFile.offsetTypeChar] == 'F') {
					data = new byte[length];
					randomFile.seek(pos);
					randomFile.read(data, 0, length);
					done = true;
					randomFile.close();
				} else {
					//skip to the next header
					pos += length;
				}
			}
		} catch (Exception exc) {
			return null;
		}
		return data;	
	}
	
	/**
	 * returns the flag set (true) or not (false)
	 * @param header
	 * @return boolean
	 */
	public static boolean isFlagSet(byte[] header) {
		boolean isSet = false;
		if (header[FontFile.offsetFlag] == 'X') {
			isSet = true;
		}
		return isSet;
	}
	
	/**
	 * returns the font name in this header or an empty string
	 * @param header
	 * @return String name
	 */
	public static String getFontName(byte[] header) {
		// 29 bytes: 28 for a long name plus one zero that ends it. The short path copies 12 bytes,
		// the width of the name field before the property code.
		byte [] fname = new byte[29];
		if (header[FontFile.offsetTypeChar] == 'F')	{
			System.arraycopy(header, FontFile.offsetName, fname, 0, FontFile.offsetPropertyCode - FontFile.offsetName );
			if (new String(fname, 0, FontFile.longFileName.length()).equals(FontFile.longFileName)) {
				System.arraycopy(header, FontFile.offsetLongName, fname, 0, 28 );
			}
		}
		// trim() removes the zero padding as well, since those bytes are below space. A non-'F'
		// header yields an empty string, never null.
		return new String(fname).trim();
	}
	
	/**
	 * list the font names in this file
	 * @param fontFile File
	 * @return Vector String
	 */
	public static Vector listFontNames (File fontFile) {
		Vector fontNames = new Vector();
		//unzip if font zipped
		File fontFilePlain = ProgramImage.unzipIfNeeded(fontFile);
		Vector headers = FontFile.readHeaderList(fontFilePlain); 
		if (headers != null) {
			int nFonts = headers.size();
			for (int j = 0; j < nFonts; j++){
				String fontFileName = FontFile.getFontName((byte[]) headers.elementAt(j));
				if (fontFileName != null) {
					fontNames.addElement(fontFileName);
				}
			}
		}	
		// Delete temp file if it was created
		if (fontFilePlain instanceof TempFile){
			fontFilePlain.delete();
		}
		return fontNames;
	}

	public static void writeBigEndianInt(int data, byte[] b, int off) {
		b[off + 0] = (byte) ((data >>> 24) & 0xFF);
		b[off + 1] = (byte) ((data >>> 16) & 0xFF);
		b[off + 2] = (byte) ((data >>> 8) & 0xFF);
		b[off + 3] = (byte) ((data >>> 0) & 0xFF);
	}
	
	public static int readBigEndianInt (byte[] b, int off) {
	      return ((b[off + 0] & 0xFF) << 24) 
	      	|  ((b[off + 1] & 0xFF) << 16) 
	      	|  ((b[off + 2] & 0xFF) <<  8) 
	      	|  ((b[off + 3] & 0xFF) <<  0);
	}

	public static void updateChecksum (byte[] header) {
		//reset checksum temporarily so it does not interfere
		writeBigEndianInt(0, header, FontFile.offsetChecksum);
		int csum = -FontFile.checksum(header);
		writeBigEndianInt(csum, header, FontFile.offsetChecksum);		
	}
}
// End of FontFile
