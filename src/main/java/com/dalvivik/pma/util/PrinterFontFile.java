/*
 * Writes and reads files made of records, each a 256-byte header followed by data. Writing goes
 * writeFontFile, then appendFile, writeBytes or writeInts, then finish or finishFontFile, all
 * sharing the open file field. finishFontFile patches the total length at offset 12 and the
 * negated unsigned byte sum at offset 24. readFontFile and validateHeader check one record and set
 * errorFlags bits, which getErrorMessage turns into text. The static helpers walk a file of
 * consecutive records by the length each header stores, always opening it through
 * ProgramFile.getUnzippedFile.
 */
package com.dalvivik.pma.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class PrinterFontFile {

	/**
	 * Looked up once when the class loads to fill errorMessages.
	 */
	static MessageBundle resources = new MessageBundle('e', "com.dalvivik.pma.resources.FileHandler");
	public static final int STYLE_0 = 0;
	public static final int CHARACTER_FLAG = 1;
	public static final int BOLD_FLAG = 2;
	public static final int ITALIC_FLAG = 4;
	public static final int UNDERLINE_FLAG = 8;
	public static final int OUTLINE_FLAG = 16;
	/**
	 * Bit i set means errorMessages[i] applies: bit 0 bad file, 1 record name mismatch, 2 length
	 * mismatch, 3 checksum mismatch, 4 I/O failure.
	 */
	private int errorFlags = 0;
	/**
	 * Also the loop bound in getErrorMessage, since indexes 0 to 4 are error bits and index 5 is
	 * the no-error text.
	 */
	private static final int NO_ERROR_INDEX = 5;
	public static final int KIND_NONE = 0;
	public static final int KIND_SCREEN = 1;
	public static final int KIND_PRINTER = 2;
	public static final int KIND_SOFT = 3;
	private static String[] errorMessages = 
		{
				resources.getString("fileNotValid"),
				resources.getString("wrongPropertyCode"),
				resources.getString("fileLenghtError"),
				resources.getString("checksumError"),
				resources.getString("ioError"),
				resources.getString("noError")
		};

	public static final String MAGIC_HEADER = "dalviVik";
	public static final String NO_DOWNLOAD_MARKER = "NoDownLoad";
	/**
	 * Header offsets stay inside this size: the name takes 56 to 67, up to 4 data bytes take 68 to
	 * 71, a long name takes 72 to 99, and the flag byte sits at 101.
	 */
	protected static final int HEADER_SIZE = 256;
	public static final int START_OFFSET = 0;
	public static final int TYPE_BYTE_OFFSET = 10;
	public static final int RECORD_KIND_OFFSET = 11;
	public static final int LENGTH_OFFSET = 12;
	public static final int CHECKSUM_OFFSET = 24;
	public static final int NAME_OFFSET = 56;
	public static final int DATA_OFFSET = 68;
	public static final int LONG_NAME_OFFSET = 72;
	public static final int FLAG_OFFSET = 101;
	private static final int TAIL_OFFSET_1 = 264;
	private static final int TAIL_OFFSET_2 = 268;
	private static final int TAIL_OFFSET_3 = 272;
	public static final String LONG_FILE_NAME_MARKER = "longfile.nam";
	public static final int STYLE_1 = 1;
	public static final int STYLE_2 = 2;
	public static final int STYLE_3 = 3;
	public static final int STYLE_4 = 4;
	public static final int STYLE_5 = 5;
	public static final int STYLE_6 = 6;
	public static final int STYLE_7 = 7;
	/**
	 * Filled by fillHeader when writing and by validateHeader when reading; each builder allocates
	 * a new array, so an array returned by buildFontData is not changed by later calls.
	 */
	private byte[] headerBuffer = new byte[HEADER_SIZE];
	/**
	 * Opened by writeFontFile and closed by finishFontFile; the append and write methods need it
	 * open between those two calls.
	 */
	private RandomAccessFile file;
	public static final int NO_FLAGS = 0;

	//-----------------------------------------------------------------------------
	public PrinterFontFile() {
	}

	//-----------------------------------------------------------------------------
	public PrinterFontFile(File sourceFile, File targetFile) throws IOException {
		// Header first, then the source bytes, then finish, because finish needs the final length
		// before it computes the checksum.
		this.writeFontFile(targetFile, sourceFile.getName(), (byte) 'A', "Font");
		this.appendFile(sourceFile);
		this.finish();
	}

	//-----------------------------------------------------------------------------
	public void writeFontFile(File targetFile, String recordName, byte recordType, byte[] data) throws IOException {
		// A new array keeps name or flag bytes from an earlier record out of this header.
		headerBuffer = new byte[HEADER_SIZE];
		fillHeader(recordName, recordType, data, false);
		file = new RandomAccessFile(targetFile, "rw");
		// Truncation keeps old bytes of an existing target out of the length and checksum.
		file.setLength(0);
		// Length and checksum are still zero here; finishFontFile fills them in.
		file.write(headerBuffer);
	}

	//-----------------------------------------------------------------------------
	public void writeFontFile(File targetFile, String recordName, byte recordType, String font) throws IOException {
		writeFontFile(targetFile, recordName, recordType, font.getBytes());
	}

	//-----------------------------------------------------------------------------
	public void finishFontFile(boolean canDownload) throws IOException {
		// The 10-byte marker overwrites the 8-byte magic and bytes 8 and 9; validateHeader accepts
		// it in place of the magic.
		if (!canDownload) {
			file.seek(START_OFFSET);
			file.writeBytes(NO_DOWNLOAD_MARKER);
		}
		// The length is written before summing, so the checksum covers the final length bytes.
		int fileLength = (int) file.length();
		file.seek(LENGTH_OFFSET);
		file.writeInt(fileLength);
		byte[] buffer = new byte[512];
		long fileRemaining;
		int calculatedChecksum = 0;
		file.seek(START_OFFSET);
		fileRemaining = fileLength;
		// Sums the file in 512-byte chunks, and the last chunk gets an exact-size buffer so no old
		// bytes are added again. A 700-byte file is read as 512 bytes, then 188.
		while (fileRemaining > 0) {
			fileRemaining = fileLength - file.getFilePointer();
			if (fileRemaining > 0) {
				if (fileRemaining < 512) {
					buffer = new byte[(int) fileRemaining];
				}
				file.read(buffer);
				calculatedChecksum += checksum(buffer);
			}
		}
		// Negated so that a reader summing every byte with this field zeroed gets a total equal to
		// the stored value negated.
		calculatedChecksum = -calculatedChecksum;
		file.seek(CHECKSUM_OFFSET);
		file.writeInt(calculatedChecksum);
		file.close();
	}

	//-----------------------------------------------------------------------------
	// compute the checksum of the file, write it in the file and close it.
	public void finish() throws IOException {
		finishFontFile(true);
	}

	//-----------------------------------------------------------------------------
	public String getErrorMessage() {
		String msg;
		msg = "";
		// Only the lowest set bit is reported; errorFlags 12 (bits 2 and 3) gives the length
		// message alone.
		if (errorFlags != 0) {
			for (int i = 0; i < NO_ERROR_INDEX; i++) {
				if ((errorFlags & (1 << i)) != 0) {
					msg = msg + errorMessages[i];
					return msg;
				}
			}
		} else {
			msg = errorMessages[NO_ERROR_INDEX];
		}
		return msg;
	}

	//-----------------------------------------------------------------------------
	public byte[] readFontFile(File fontFile, String recordName) {
		int remainder;
		byte[] data = null;
		if (fontFile.length() > 0) {
			errorFlags = 0;
			try {
				fontFile = ProgramFile.getUnzippedFile(fontFile);
				RandomAccessFile f = new RandomAccessFile(fontFile, "r");
				validateHeader(f, recordName);
				if (errorFlags == 0) {
					data = new byte[(int) f.length() - HEADER_SIZE];
					f.seek(HEADER_SIZE);
					f.readFully(data);
					f.seek(CHECKSUM_OFFSET);
					remainder = f.readInt();
					// The field held zero when finishFontFile summed the file, so it is zeroed
					// here before summing and restored afterwards. Header sum 1000 and data sum
					// 500 must match a stored value of -1500.
					writeIntAt(0, headerBuffer, CHECKSUM_OFFSET);
					if (remainder != -(checksum(headerBuffer) + checksum(data))) {
						this.errorFlags |= 1 << 3;
					}
					writeIntAt(remainder, headerBuffer, CHECKSUM_OFFSET);
				} else {
					data = new byte[(int) f.length()];
					f.seek(START_OFFSET);
					f.readFully(data);
				}
				f.close();
			} catch (IOException e) {
				this.errorFlags |= 1 << 4;
			}
		} else {
			this.errorFlags |= 1;
		}
		return data;
	}

	//-----------------------------------------------------------------------------
	private void validateHeader(RandomAccessFile f, String recordName) throws IOException {

		String buf;
		f.seek(START_OFFSET);
		f.read(headerBuffer, 0, headerBuffer.length);
		// Reads the first 256 bytes into headerBuffer; the magic or the NoDownLoad marker must
		// start the file.
		buf = new String(headerBuffer, START_OFFSET, MAGIC_HEADER.length());
		if (MAGIC_HEADER.compareTo(buf) != 0) {
			if (NO_DOWNLOAD_MARKER.compareTo(new String(headerBuffer, START_OFFSET, NO_DOWNLOAD_MARKER.length())) != 0) {
				this.errorFlags |= 1 << 0;
			}
		}
		// The name is compared with the up-to-4 bytes fillHeader stores at DATA_OFFSET, for
		// example "Font" from the two-file constructor.
		buf = new String(headerBuffer, DATA_OFFSET, recordName.length());
		if (recordName.compareTo(buf) != 0) {
			this.errorFlags |= 1 << 1;
		}
		f.seek(LENGTH_OFFSET);
		// The stored length must equal the real file length, as finishFontFile wrote it.
		if (f.readInt() != f.length()) {
			this.errorFlags |= 1 << 2;
		}
	}

	//-----------------------------------------------------------------------------
	public void appendFile(File f) {
		// Copies byte by byte at the current file position; an I/O error just ends the copy, and
		// finish later records whatever length was reached.
		int intValue = -1;
		BufferedInputStream fileinput = null;
		try {
			fileinput = new BufferedInputStream(new FileInputStream(f));
			intValue = fileinput.read();
			while (intValue >= 0) {
				this.file.write(intValue);
				intValue = fileinput.read();
			}
		} catch (IOException e) {
		} finally {
			if (fileinput != null) {
				try {
					fileinput.close();
				} catch (IOException e) {
				}
				fileinput = null;
			}
		}
	}

	//-----------------------------------------------------------------------------
	public void writeBytes(byte[] buf) throws IOException {
		this.file.write(buf);
	}

	//-----------------------------------------------------------------------------
	public void writeInts(int[] buf) throws IOException {
		// Each value goes out as 4 big-endian bytes through RandomAccessFile.writeInt.
		for (int i = 0; i < buf.length; i++) {
			this.writeInt(buf[i]);
		}
	}

	//-----------------------------------------------------------------------------
	public void writeInt(int value) throws IOException {
		this.file.writeInt(value);
	}

	//-----------------------------------------------------------------------------
	public int getErrorFlags() {
		return this.errorFlags;
	}

	//-----------------------------------------------------------------------------
	private void fillHeader(String recordName, byte recordType, byte[] data, boolean isSpecial) {
		// Magic at 0 to 7, type byte at 10 and kind 'F' at 11.
		System.arraycopy(MAGIC_HEADER.getBytes(), START_OFFSET, headerBuffer, START_OFFSET, MAGIC_HEADER.length());
		headerBuffer[RECORD_KIND_OFFSET] = (byte) 'F';
		headerBuffer[TYPE_BYTE_OFFSET] = recordType;

		recordName = recordName.trim();
		// Names over 12 characters, capped at 28, go to LONG_NAME_OFFSET, and "longfile.nam" marks
		// NAME_OFFSET. A 17-character name gives the marker plus 17 bytes at 72.
		int recordNameLength = Math.min(recordName.length(), 28);
		if (recordNameLength > 12) {
			System.arraycopy(LONG_FILE_NAME_MARKER.getBytes(), START_OFFSET, headerBuffer, NAME_OFFSET, 12);
			System.arraycopy(recordName.getBytes(), START_OFFSET, headerBuffer, LONG_NAME_OFFSET, recordNameLength);
		} else {
			System.arraycopy(recordName.getBytes(), START_OFFSET, headerBuffer, NAME_OFFSET, recordNameLength);
		}
		// At most 4 bytes of data fit before the long name at 72.
		int maxdatalength = 4;
		int dataLength = data.length > maxdatalength ? maxdatalength : data.length;
		System.arraycopy(data, START_OFFSET, headerBuffer, DATA_OFFSET, dataLength);
		if (isSpecial) {
			headerBuffer[FLAG_OFFSET] = (byte) 'X';
		} else {
			headerBuffer[FLAG_OFFSET] = (byte) 0;
		}
	}

	//-----------------------------------------------------------------------------
	private static int checksum(byte[] data) {
		// Bytes are added unsigned, so byte -1 counts as 255.
		int checksum = 0;
		for (int i = 0; i < data.length; i++) {
			checksum += data[i] & 0xff;
		}
		return checksum;
	}

	//-----------------------------------------------------------------------------
	public static byte[] longToBytes(long x) {
		// Keeps only the low 32 bits, big-endian: 258 gives {0, 0, 1, 2}.
		byte[] result = new byte[4];
		result[0] = (byte) ((x >> 24) & 0xFF);
		result[1] = (byte) ((x >> 16) & 0xFF);
		result[2] = (byte) ((x >> 8) & 0xFF);
		result[3] = (byte) ((x >> 0) & 0xFF);
		return result;
	}

	//-----------------------------------------------------------------------------
	// shortcut to pass digit.
	public byte[] buildFontData(byte[] data, String recordName, byte recordType, long digit, boolean special) {
		return buildFontData(data, recordName, recordType, longToBytes(digit), special);
	}

	//-----------------------------------------------------------------------------
	public byte[] buildFontData(byte[] data, String recordName, byte recordType, byte[] headerData, boolean special) {
		// Returns only the header; the caller writes data after it. The length is set before
		// summing, while the checksum field is still zero, matching what readFontFile checks.
		headerBuffer = new byte[HEADER_SIZE];
		fillHeader(recordName, recordType, headerData, special);
		writeIntAt(headerBuffer.length + data.length, headerBuffer, LENGTH_OFFSET);
		writeIntAt(-(checksum(headerBuffer) + checksum(data)), headerBuffer, CHECKSUM_OFFSET);
		return headerBuffer;
	}

	//-----------------------------------------------------------------------------
	public static int getFontState(String featureName) {
		// KIND_NONE when readRecords fails, KIND_SOFT when it finds no records, KIND_SCREEN as
		// soon as a header's kind byte is 'A', 'a' or 'R', otherwise KIND_PRINTER.
		int fontKind = KIND_NONE;
		Vector records = readFontRecords(featureName);
		if (records != null) {
			int i;
			int len = records.size();
			if (len == 0) {
				fontKind = KIND_SOFT;
			} else {
				fontKind = KIND_PRINTER;
				for (i = 0; fontKind == KIND_PRINTER && i < len; i++) {
					byte[] rec = (byte[]) records.elementAt(i);
					if (rec[RECORD_KIND_OFFSET] == (byte) 'A' || rec[RECORD_KIND_OFFSET] == (byte) 'a' || rec[RECORD_KIND_OFFSET] == (byte) 'R') {
						fontKind = KIND_SCREEN;
					}
				}
			}
		}
		return fontKind;
	}

	//-----------------------------------------------------------------------------
	public static Vector readFontRecords(String featureName) {
		return readRecords(ProgramFile.getUnzippedFile(new File(featureName)));
	}

	//-----------------------------------------------------------------------------
	public static boolean isFontFile(File fileName) {
		// Files shorter than a header, files without the magic and unreadable files all give
		// false.
		boolean isFont = true;
		fileName = ProgramFile.getUnzippedFile(fileName);
		try {
			RandomAccessFile file = new RandomAccessFile(fileName, "r");
			if (((int) file.length()) < HEADER_SIZE) {
				isFont = false;
			} else {
				byte header[] = new byte[HEADER_SIZE];
				file.read(header, START_OFFSET, header.length);
				if (MAGIC_HEADER.compareTo(new String(header, START_OFFSET, MAGIC_HEADER.length())) != 0) {
					isFont = false;
				}
			}
			file.close();
		} catch (Exception e) {
			isFont = false;
		}
		return isFont;
	}

	//-----------------------------------------------------------------------------
	public static Vector readRecords(File fileName) {
		// Only the headers are collected. The walk stops at the first missing magic, or after
		// adding a header whose length is not positive or runs past the end. With 1000 bytes and
		// lengths 600 then 500, both headers are added and the walk stops. Any exception gives
		// null.
		Vector records = new Vector();
		byte[] currentRecord = null;
		fileName = ProgramFile.getUnzippedFile(fileName);
		int recLength = 0;
		try {
			RandomAccessFile file = new RandomAccessFile(fileName, "r");
			int fileLength = (int) file.length();
			for (int i = START_OFFSET; i < fileLength; i += recLength) {
				file.seek(i);
				currentRecord = new byte[HEADER_SIZE];
				file.read(currentRecord, START_OFFSET, currentRecord.length);
				if (MAGIC_HEADER.compareTo(new String(currentRecord, START_OFFSET, MAGIC_HEADER.length())) != 0) {
					break;
				}
				records.add(currentRecord);
				recLength = getRecordLength(currentRecord);
				if (recLength <= 0 || recLength > fileLength - i) {
					break;
				}
			}
			file.close();
		} catch (Exception e) {
			records = null;
		}
		return records;
	}

	//-----------------------------------------------------------------------------
	public static int getRecordLength(byte[] header) {
		// Big-endian, the layout RandomAccessFile.writeInt and writeIntAt produce.
		int a = (header[LENGTH_OFFSET + 0] & 0xff) << 24;
		int b = (header[LENGTH_OFFSET + 1] & 0xff) << 16;
		int c = (header[LENGTH_OFFSET + 2] & 0xff) << 8;
		int d = (header[LENGTH_OFFSET + 3] & 0xff) << 0;
		return (a + b + c + d);
	}

	//-----------------------------------------------------------------------------
	public static byte[] readFontRecord(String featureName, String fontName) {
		// Returns the whole first record of kind 'F', header and data; null if none is found, the
		// walk breaks or an exception occurs.
		byte[] currentRecord = null;
		RandomAccessFile file = null;
		boolean found = false;
		try {
			File iniFile;
			int currentLength;
			iniFile = new File(featureName);
			iniFile = ProgramFile.getUnzippedFile(iniFile);
			file = new RandomAccessFile(iniFile, "r");
			int fileLength = (int) file.length();
			for (int i = START_OFFSET; i < fileLength && !found; i += currentLength) {
				currentRecord = new byte[HEADER_SIZE];
				file.seek(i);
				file.read(currentRecord, START_OFFSET, currentRecord.length);
				if (MAGIC_HEADER.compareTo(new String(currentRecord, START_OFFSET, MAGIC_HEADER.length())) != 0) {
					currentRecord = null;
					break;
				}
				// the next record starts after the whole length stored in this header
				currentLength = getRecordLength(currentRecord);
				if (currentLength <= 0 || currentLength > fileLength - i) {
					currentRecord = null;
					break;
				}
				// The first read took only the header, so the full record is read again from its
				// start.
				if (currentRecord[RECORD_KIND_OFFSET] == (byte) 'F') {
					currentRecord = new byte[currentLength];
					file.seek(i);
					file.read(currentRecord, START_OFFSET, currentRecord.length);
					found = true;
					file.close();
				}
			}
			if (!found) {
				currentRecord = null;
				file.close();
			}
		} catch (Exception e) {
			currentRecord = null;
		}
		return currentRecord;
	}

	//-----------------------------------------------------------------------------
	public static boolean hasSpecialFlag(byte[] record) {
		boolean res = false;
		// 'X' is what fillHeader writes when the special flag is set.
		if (record[FLAG_OFFSET] == 'X') {
			res = true;
		}
		return res;
	}

	//-----------------------------------------------------------------------------
	public static String getRecordName(byte[] record) {
		// Records not of kind 'F' leave the zero-filled buffer, and trim removes those NUL
		// characters. Short names are the 12 bytes at 56; the marker switches to the 28 bytes at
		// 72.
		byte[] tmp;
		String result = null;
		tmp = new byte[29];
		if (record[RECORD_KIND_OFFSET] == (byte) 'F') {
			System.arraycopy(record, NAME_OFFSET, tmp, 0, 12);
			if (new String(tmp, 0, 12).equals(LONG_FILE_NAME_MARKER)) {
				System.arraycopy(record, LONG_NAME_OFFSET, tmp, 0, 28);
			}
		}
		result = new String(tmp);
		result = result.trim();
		return result;
	}

	//-----------------------------------------------------------------------------
	public static Vector listFontNames(File iniFile) {
		// After reading, the resolved file is deleted when it is a DeletableFile.
		Vector result = new Vector();
		String fontFileName;
		File resolvedFile = ProgramFile.getUnzippedFile(iniFile);
		Vector records = readRecords(resolvedFile);
		if (records != null) {
			int len = records.size();
			for (int i = 0; i < len; i++) {
				fontFileName = getRecordName((byte[]) records.elementAt(i));
				if (fontFileName != null) {
					result.addElement(fontFileName);
				}
			}
		}
		if (resolvedFile instanceof DeletableFile) {
			resolvedFile.delete();
		}
		return result;
	}

	//-----------------------------------------------------------------------------
	public static void writeIntAt(int data, byte[] buffer, int offset) {
		// The mask makes >>> and >> give the same bytes; -1500 is stored as FF FF FA 24.
		buffer[offset + 0] = (byte) ((data >>> 24) & 0xFF);
		buffer[offset + 1] = (byte) ((data >>> 16) & 0xFF);
		buffer[offset + 2] = (byte) ((data >>> 8) & 0xFF);
		buffer[offset + 3] = (byte) ((data >>> 0) & 0xFF);
	}

	//-----------------------------------------------------------------------------
	public static int readIntAt(byte[] buffer, int offset) {
		// Inverse of writeIntAt.
		int a = (buffer[offset] & 0xff) << 24;
		int b = (buffer[offset + 1] & 0xff) << 16;
		int c = (buffer[offset + 2] & 0xff) << 8;
		int d = (buffer[offset + 3] & 0xff) << 0;
		return (a + b + c + d);
	}

	//-----------------------------------------------------------------------------
	public static void writeChecksum(byte[] buffer) {
		// The field is zeroed first so an old checksum is not summed; to verify, zero the field
		// again and compare with the negated sum, as readFontFile does.
		writeIntAt(0, buffer, CHECKSUM_OFFSET);
		writeIntAt(-checksum(buffer), buffer, CHECKSUM_OFFSET);
	}

	//-----------------------------------------------------------------------------
}
