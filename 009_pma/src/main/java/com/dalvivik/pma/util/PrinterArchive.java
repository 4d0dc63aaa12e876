/*
 * Reads a printer file made of consecutive records, each beginning with a 256-byte header that
 * starts with "dalviVik", and builds an Entry list from them at construction. Input without that
 * signature is searched for an embedded ZIP, and the extracted contents replace it; temp copies
 * are deleted by deleteIfTemporary. Query methods find entries by type or name. readLayout locates
 * a configuration name and a section table inside the DC program. appendEntries writes new records
 * into a copy of the file with an updated first header, taken from buffer when the first record is
 * of type 'C' or 'S'.
 */
package com.dalvivik.pma.util;

import java.io.BufferedOutputStream;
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

public class PrinterArchive {
	public static final byte TYPE_DC_PROGRAM = 65;
	public static final byte TYPE_O = 79;
	public static final byte TYPE_P = 80;
	public static final byte TYPE_U = 85;
	public static final byte TYPE_V = 86;
	public static final byte TYPE_X = 88;
	public static final byte TYPE_DC_PROGRAM_ALT = 65;
	public static final byte TYPE_DC_PROGRAM_LOWER = 97;
	public static final byte TYPE_BOOT_PROGRAM = 66;
	public static final byte TYPE_VERIFIER_PROGRAM = 67;
	public static final byte TYPE_ETHERNET_PROGRAM = 101;
	public static final byte TYPE_LONGFILE = 70;
	public static final byte TYPE_EC_PROGRAM = 71;
	public static final byte TYPE_I = 73;
	public static final byte TYPE_DC_PROGRAM_R = 82;
	public static final byte TYPE_TEMP_PROGRAM = 83;
	public static final byte TYPE_V_ALT = 86;
	public static final byte TYPE_W = 87;
	public static final byte TYPE_M = 77;
	public static final byte TYPE_X_ALT = 88;
	/**
	 * Filled by parseEntries in file order, and replaced by an empty Vector if reading fails.
	 */
	private Vector entries;
	public File file;
	/**
	 * Holds the whole first record when that record is of type 67 or 83, and is null otherwise.
	 */
	private byte buffer[];
	/**
	 * Set to the file size when parsed, then overwritten by buildUpdatedImage with the length it
	 * stores in the header.
	 */
	private int fileLength;
	private boolean deleteOnClose;
	private static final int ENTRY_COUNT_OFFSET = 264;
	private static final int FIRST_OFFSET_FIELD = 268;
	private static final int LENGTH_FIELD_OFFSET = 272;
	private static final byte ZIP_MAGIC[] = { 80, 75, 3, 4 };

	/**
	 * Offset and length of the configuration name. readLayout sets them, so it must run before
	 * readSectionTable or readNameBytes.
	 */
	int nameOffset;
	int nameLength;
	static final int MAX_PAD_BYTE = 7;
	/**
	 * One row per section: [0] is a start offset in the file and [1] the size read from the table.
	 * It stays null until readSectionTable succeeds.
	 */
	int sections[][];

	public PrinterArchive(File file) {
		this(file, false);
	}

	/**
	 * The flag asks deleteIfTemporary to delete the file, and an unwrapped TempFile forces it on.
	 * Parsing happens only here, so a new object is needed to see later changes to the file.
	 */
	public PrinterArchive(File file, boolean flag) {
		entries = new Vector();
		this.file = null;
		buffer = null;
		fileLength = 0;
		deleteOnClose = false;
		nameOffset = 0;
		nameLength = 0;
		sections = (int[][]) null;
		deleteOnClose = flag;
		this.file = unwrapEmbeddedFile(file);
		if (this.file instanceof TempFile)
			deleteOnClose = true;
		parseEntries();
	}

	public PrinterArchive(String s) {
		this(new File(s));
	}

	public PrinterArchive(InputStream inputstream) {
		// If the stream cannot be copied, the file is null and no entries are read, so hasEntries
		// returns false.
		this(createTempFromStream(inputstream), true);
	}

	public boolean hasEntries() {
		if (file == null || entries.size() == 0)
			return false;
		else
			return true;
	}

	/**
	 * The stream is reopened because findZipOffset consumed it. The extracted file replaces the
	 * input only if it carries the signature itself; otherwise it is deleted. Any error keeps the
	 * input.
	 */
	public static File unwrapEmbeddedFile(File file1) {
		if (!isPrinterFile(file1)) {
			try {
				FileInputStream fileinputstream = new FileInputStream(file1);
				int i = findZipOffset(fileinputstream);
				if (i >= 0) {
					fileinputstream = new FileInputStream(file1);
					File file2 = extractZipAt(fileinputstream, i);
					fileinputstream.close();
					if (isPrinterFile(file2))
						file1 = file2;
					else
						file2.delete();
				}
			} catch (Exception exception) {
				System.out.println((new StringBuffer("Error reading ZIP file: ")).append(exception).toString());
			}
		}
		return file1;
	}

	public static File createTempFromStream(InputStream inputstream) {
		TempFile tempfile = null;
		try {
			tempfile = TempFiles.createFromStream(inputstream, "pm_pgm");
			return tempfile;
		} catch (Exception exception) {
		}
		return tempfile;
	}

	/**
	 * Every non-directory entry after the skipped prefix is appended, in archive order, into one
	 * temp file. On any exception the partial temp file is deleted and null is returned.
	 */
	public static File extractZipAt(InputStream inputstream, int i) {
		TempFile tempfile = null;
		BufferedOutputStream bufferedoutputstream = null;
		boolean flag = false;
		try {
			inputstream.skip(i);
			ZipInputStream zipinputstream = new ZipInputStream(inputstream);
			ZipEntry zipentry = null;
			tempfile = TempFiles.create("pm_pgm");
			bufferedoutputstream = new BufferedOutputStream(new FileOutputStream(tempfile));
			while ((zipentry = zipinputstream.getNextEntry()) != null)
				if (!zipentry.isDirectory())
					TempFiles.copy(zipinputstream, bufferedoutputstream);
		} catch (Exception exception) {
			flag = true;
		} finally {
			try {
				if (bufferedoutputstream != null)
					bufferedoutputstream.close();
			} catch (Exception exception1) {
			}
			bufferedoutputstream = null;
		}
		if (flag && tempfile != null) {
			tempfile.delete();
			tempfile = null;
		}
		return tempfile;
	}

	// Returns the position of the first ZIP local header signature within the first 50000 bytes, or -1.
	public static int findZipOffset(InputStream inputstream) throws IOException {
		byte abyte0[] = readUpTo(inputstream, 50000);
		int i = 0;
		int j = 0;
		// i counts the magic bytes matched in a row, and the loop stops once all four match,
		// leaving j one past the last. A signature at bytes 10 to 13 ends with j at 14, so 10 is
		// returned.
		for (; j < abyte0.length && i != ZIP_MAGIC.length;) {
			byte byte0 = abyte0[j++];
			for (int k = 0; k < ZIP_MAGIC.length; k++)
				if (i == k) {
					i = byte0 != ZIP_MAGIC[k] ? 0 : i + 1;
					break;
				}

		}

		if (i != ZIP_MAGIC.length) {
			return -1;
		} else {
			int l = (j - ZIP_MAGIC.length);
			return l;
		}
	}

	/**
	 * Keeps reading because one read may return fewer bytes. A short result is trimmed, so an
	 * empty stream gives an empty array.
	 */
	public static byte[] readUpTo(InputStream inputstream, int i) throws IOException {
		byte abyte0[] = new byte[i];
		int j = 0;
		for (int k = 0; abyte0.length - j > 0; j += k) {
			k = inputstream.read(abyte0, j, abyte0.length - j);
			if (k == -1)
				break;
		}

		if (j == i) {
			return abyte0;
		} else {
			byte abyte1[] = new byte[j];
			System.arraycopy(abyte0, 0, abyte1, 0, j);
			return abyte1;
		}
	}

	public static boolean isZipHeader(byte abyte0[]) {
		if (abyte0.length != ZIP_MAGIC.length)
			return false;
		for (int i = 0; i < ZIP_MAGIC.length; i++)
			if (abyte0[i] != ZIP_MAGIC[i])
				return false;

		return true;
	}

	public static boolean isPrinterFile(File file1) {
		boolean flag = false;
		if (file1 == null)
			return flag;
		try {
			FileInputStream fileinputstream = new FileInputStream(file1);
			flag = hasPrinterSignature(fileinputstream);
			fileinputstream.close();
		} catch (IOException ioexception) {
		}
		return flag;
	}

	/**
	 * Only the first eight of up to 256 read bytes are compared. A shorter read leaves zeros
	 * there, which fail the match.
	 */
	public static boolean hasPrinterSignature(InputStream inputstream) {
		try {
			byte abyte0[] = new byte[256];
			inputstream.read(abyte0, 0, abyte0.length);
			String s = new String(abyte0, 0, "dalviVik".length());
			if (s.compareTo("dalviVik") == 0)
				return true;
		} catch (IOException ioexception) {
			return false;
		}
		return false;
	}

	public boolean hasDcProgram() {
		if (hasEntryOfType(65) || hasEntryOfType(97) || hasEntryOfType(82))
			return true;
		else
			return false;
	}

	public boolean hasEcProgram() {
		if (hasEntryOfType(71))
			return true;
		else
			return false;
	}

	public boolean hasPreloadedData() {
		if (buffer != null)
			return true;
		else
			return false;
	}

	/**
	 * Needs at least one entry, since lastElement throws on an empty list. A type 70 record
	 * qualifies only if its trimmed name is "EthDLoad".
	 */
	public boolean hasEthDLoad() {
		if (((Entry) entries.lastElement()).type == 67 || ((Entry) entries.lastElement()).type == 101)
			return true;
		for (Enumeration enumeration = entries.elements(); enumeration.hasMoreElements();) {
			Entry entry = (Entry) enumeration.nextElement();
			if (entry.type == 70 && entry.name.trim().equals("EthDLoad"))
				return true;
		}

		return false;
	}

	public boolean hasEntryOfType(int i) {
		for (Enumeration enumeration = entries.elements(); enumeration.hasMoreElements();)
			if (((Entry) enumeration.nextElement()).type == i)
				return true;

		return false;
	}

	public Entry findEntryByName(String s) {
		for (Enumeration enumeration = entries.elements(); enumeration.hasMoreElements();) {
			Entry entry = (Entry) enumeration.nextElement();
			if (entry.name.trim().equals(s))
				return entry;
		}

		return null;
	}

	/**
	 * The trailing data starts at the second-to-last record when that record is of type 101, and
	 * otherwise at the last record. -1 means there is no such data.
	 */
	public int getDataOffset() {
		long l = -1L;
		if (hasEthDLoad()) {
			int i = entries.size();
			if (i >= 2 && ((Entry) entries.elementAt(i - 2)).type == 101)
				l = ((Entry) entries.elementAt(i - 2)).offset;
			else
				l = ((Entry) entries.lastElement()).offset;
		}
		return (int) l;
	}

	/**
	 * An offset of zero or less, or any read error, gives an empty array.
	 */
	private byte[] readTrailingBytes() {
		RandomAccessFile randomaccessfile = null;
		byte abyte1[] = new byte[0];
		try {
			randomaccessfile = new RandomAccessFile(file, "rw");
			long l = getDataOffset();
			if (l > 0L) {
				byte abyte0[] = new byte[(int) randomaccessfile.length() - (int) l];
				randomaccessfile.seek(l);
				randomaccessfile.read(abyte0);
				abyte1 = abyte0;
			}
		} catch (IOException ioexception) {
			byte abyte2[] = new byte[0];
			abyte1 = abyte2;
		}
		try {
			if (randomaccessfile != null)
				randomaccessfile.close();
		} catch (IOException ioexception1) {
			ioexception1.printStackTrace();
		}
		return abyte1;
	}

	public int getFileLength() {
		return fileLength;
	}

	/**
	 * Takes the first record of type 65, 97 or 82. Returns {offset, length}, or null when there is
	 * no such record.
	 */
	public int[] findDcProgramLocation() {
		int ai[] = null;
		Entry entry = null;
		for (int i = 0; i < entries.size(); i++) {
			entry = (Entry) entries.elementAt(i);
			if (entry.type == 65 || entry.type == 97 || entry.type == 82)
				break;
			entry = null;
		}

		if (entry != null) {
			ai = new int[2];
			ai[0] = (int) entry.offset;
			ai[1] = entry.length;
		}
		return ai;
	}

	public boolean readLayout() {
		nameOffset = findConfigOffset();
		nameLength = readNameLength();
		if (nameLength == 0)
			return false;
		return readSectionTable();
	}

	// Locates the section count after a run of zero padding, then reads each section's size.
	public boolean readSectionTable() {
		// Skips the name and its zero terminator, then rounds up to an even offset. A name at 100
		// with length 5 gives 106, and with length 6 gives 108. j keeps this position as the start
		// of the first section.
		int i = nameOffset + nameLength;
		i++;
		if (i % 2 > 0)
			i++;
		int j = i;
		FileInputStream fileinputstream = null;
		try {
			fileinputstream = new FileInputStream(file);
		} catch (FileNotFoundException filenotfoundexception) {
			return false;
		}
		int k;
		try {
			fileinputstream.skip(i);
			k = 0;
		} catch (IOException ioexception) {
			return false;
		}
		int l = 0;
		try {
			// k counts zero bytes in a row. A nonzero byte no greater than MAX_PAD_BYTE after at
			// least three zeros becomes the count l, and k is set to -2 so the scan ends after two
			// more zeros. The bytes 00 00 00 03 00 00 give a count of 3. End of file returns
			// false.
			do {
				byte abyte0[] = new byte[1];
				if (fileinputstream.read(abyte0) < abyte0.length)
					return false;
				i++;
				if (abyte0[0] == 0) {
					k++;
					if (k == 0)
						break;
				} else {
					if (k >= 3 && abyte0[0] <= 7) {
						l = abyte0[0];
						k = -2;
						continue;
					}
					k = 0;
				}
			} while (true);
		} catch (IOException ioexception1) {
			return false;
		}
		try {
			sections = new int[l][2];
			// Each row is a 2-byte big-endian size followed by 2 skipped bytes, so 00 10 gives 16.
			for (int i1 = 0; i1 < l; i1++) {
				byte abyte1[] = new byte[2];
				if (fileinputstream.read(abyte1) < abyte1.length)
					return false;
				fileinputstream.skip(2L);
				sections[i1][1] = ((abyte1[0] & 0xff) << 8) + (abyte1[1] & 0xff);
			}

		} catch (IOException ioexception2) {
			return false;
		}
		// An unparsable LANG_ORDER yields no indices. If fewer valid indices than sections remain,
		// the method returns false.
		int ai[] = parseIntList(System.getProperty("LANG_ORDER", "0,2,1,4,3,5,6,7"));
		// Order entries past the table are skipped, so four sections take 0,2,1,3.
		int order[] = new int[l];
		int k1 = 0;
		for (int j1 = 0; j1 < ai.length && k1 < l; j1++)
			if (ai[j1] >= 0 && ai[j1] < l)
				order[k1++] = ai[j1];
		if (k1 < l)
			return false;
		// Offsets are laid out back to back using sizes in the chosen order. With sizes 10, 20 and
		// 30 and order 0,2,1, rows 0, 1 and 2 start at j, j+10 and j+40.
		for (int j1 = 0; j1 < l; j1++) {
			sections[j1][0] = j;
			j += sections[order[j1]][1];
		}

		try {
			fileinputstream.close();
		} catch (IOException ioexception3) {
		}
		return true;
	}

	/**
	 * Needs sections to be filled. An index past the table, a failure or a short read gives an
	 * empty array.
	 */
	public byte[] readSection(int i) {
		byte abyte1[] = new byte[0];
		if (i >= sections.length)
			return abyte1;
		FileInputStream fileinputstream = null;
		try {
			fileinputstream = new FileInputStream(file);
		} catch (FileNotFoundException filenotfoundexception) {
			return abyte1;
		}
		try {
			fileinputstream.skip(sections[i][0]);
		} catch (IOException ioexception) {
			return abyte1;
		}
		byte abyte2[] = new byte[sections[i][1]];
		try {
			if (fileinputstream.read(abyte2) < abyte2.length)
				abyte2 = new byte[0];
		} catch (IOException ioexception1) {
			abyte2 = new byte[0];
		}
		return abyte2;
	}

	/**
	 * Returns an empty array if the file cannot be opened or holds fewer than i bytes from offset
	 * l.
	 */
	public byte[] readBytes(long l, int i) {
		byte abyte1[] = new byte[0];
		FileInputStream fileinputstream = null;
		try {
			fileinputstream = new FileInputStream(file);
		} catch (FileNotFoundException filenotfoundexception) {
			return abyte1;
		}
		try {
			fileinputstream.skip(l);
		} catch (IOException ioexception) {
			return abyte1;
		}
		byte abyte0[] = new byte[i];
		try {
			if (fileinputstream.read(abyte0) < abyte0.length)
				abyte0 = new byte[0];
		} catch (IOException ioexception1) {
			abyte0 = new byte[0];
		}
		return abyte0;
	}

	/**
	 * One token that is not an integer discards the whole list.
	 */
	public int[] parseIntList(String s) {
		StringTokenizer stringtokenizer = new StringTokenizer(s, ",");
		int ai[] = new int[stringtokenizer.countTokens()];
		try {
			for (int i = 0; i < ai.length; i++)
				ai[i] = Integer.parseInt(stringtokenizer.nextToken());

		} catch (NumberFormatException numberformatexception) {
			ai = new int[0];
		}
		return ai;
	}

	/**
	 * A DC program entry must exist, since findDcProgramLocation returns null otherwise.
	 */
	public int findConfigOffset() {
		// The buffer is as long as the longer marker, which is 20 characters.
		int i = "( config_rom \" { \" )".length() <= "( config_pf \" { \" )".length() ? "( config_pf \" { \" )".length()
				: "( config_rom \" { \" )".length();
		byte abyte0[] = new byte[i];
		int j = findDcProgramLocation()[0];
		FileInputStream fileinputstream = null;
		try {
			fileinputstream = new FileInputStream(file);
		} catch (FileNotFoundException filenotfoundexception) {
			return 0;
		}
		try {
			fileinputstream.skip(j);
			// A byte 40 ('(') starts a candidate, and 19 more bytes are read. The '{' must sit at
			// index 14 for config_pf or 15 for config_rom before the full text is compared. On a
			// miss, j grows by the 20 bytes read so it matches the stream position. End of file or
			// an error returns 0.
			do {
				if (fileinputstream.read(abyte0, 0, 1) < 1) {
					j = 0;
					break;
				}
				if (abyte0[0] != 40) {
					j++;
					continue;
				}
				if (fileinputstream.read(abyte0, 1, abyte0.length - 1) < abyte0.length - 1) {
					j = 0;
					break;
				}
				if ((abyte0[14] == 123 || abyte0[15] == 123)
						&& ("( config_pf \" { \" )".equals(new String(abyte0, 0, "( config_pf \" { \" )".length()))
								|| "( config_rom \" { \" )".equals(new String(abyte0, 0, "( config_rom \" { \" )".length()))))
					break;
				j += abyte0.length;
			} while (true);
		} catch (IOException ioexception2) {
			j = 0;
		}
		try {
			fileinputstream.close();
		} catch (IOException ioexception1) {
		}
		return j;
	}

	/**
	 * Counts bytes from nameOffset up to the first zero. Reaching end of file first gives 0.
	 */
	public int readNameLength() {
		int i = 0;
		FileInputStream fileinputstream = null;
		try {
			fileinputstream = new FileInputStream(file);
		} catch (FileNotFoundException filenotfoundexception) {
			return i;
		}
		try {
			fileinputstream.skip(nameOffset);
			do {
				byte abyte0[] = new byte[1];
				if (fileinputstream.read(abyte0) < 1) {
					i = 0;
					break;
				}
				if (abyte0[0] == 0)
					break;
				i++;
			} while (true);
			fileinputstream.close();
		} catch (IOException ioexception) {
		}
		return i;
	}

	/**
	 * Returns null when readLayout found no offset, when the name is empty, or when fewer bytes
	 * could be read.
	 */
	public byte[] readNameBytes() {
		if (nameOffset == 0)
			return null;
		int i = readNameLength();
		if (i == 0)
			return null;
		byte abyte0[] = new byte[i];
		FileInputStream fileinputstream = null;
		try {
			fileinputstream = new FileInputStream(file);
		} catch (FileNotFoundException filenotfoundexception) {
			return null;
		}
		try {
			fileinputstream.skip(nameOffset);
			if (fileinputstream.read(abyte0) < i)
				abyte0 = null;
			fileinputstream.close();
		} catch (IOException ioexception) {
		}
		return abyte0;
	}

	public Vector getEntries() {
		return entries;
	}

	public Entry findEntryByType(int i) {
		for (Enumeration enumeration = entries.elements(); enumeration.hasMoreElements();) {
			Entry entry = (Entry) enumeration.nextElement();
			if (entry.type == i)
				return entry;
		}

		return null;
	}

	/**
	 * Returns a new Vector, but its elements are this archive's own Entry objects.
	 */
	public Vector getEntriesOfType(int i) {
		Vector vector = new Vector();
		for (Enumeration enumeration = entries.elements(); enumeration.hasMoreElements();) {
			Entry entry = (Entry) enumeration.nextElement();
			if (entry.type == i)
				vector.add(entry);
		}

		return vector;
	}

	/**
	 * Adding each record's length moves the cursor to the next header, so that length covers the
	 * header too. Type is at byte 11, the big-endian length at 12 to 15, and subtype at 101.
	 * Parsing stops at a missing signature, or at a length that is zero, negative or past the end
	 * of the file.
	 */
	private void parseEntries() {
		RandomAccessFile randomaccessfile = null;
		try {
			randomaccessfile = new RandomAccessFile(file, "r");
			int i = 0;
			fileLength = (int) randomaccessfile.length();
			Entry entry;
			for (; i < fileLength; i += entry.length) {
				randomaccessfile.seek(i);
				byte abyte0[] = new byte[256];
				randomaccessfile.read(abyte0, 0, abyte0.length);
				String s = new String(abyte0, 0, "dalviVik".length());
				if (s.compareTo("dalviVik") != 0)
					break;
				entry = new Entry();
				entry.revision = abyte0[10];
				entry.type = abyte0[11];
				entry.subtype = abyte0[101];
				entry.length = readEntryLength(abyte0);
				if (entry.length <= 0 || entry.length > fileLength - i)
					break;
				entry.offset = i;
				switch (entry.type) {
				case 65: // 'A'
				case 82: // 'R'
				case 97: // 'a'
					entry.name = "DC Program";
					break;

				case 66: // 'B'
					entry.name = "Boot Program";
					break;

				case 67: // 'C'
					// A type-67 record is the temp program only when it comes first. A later one
					// is named Ethernet if longer than 0x1e8480, and Verifier otherwise.
					if (entries.size() == 0) {
						loadBuffer(randomaccessfile, entry.length);
						entry.name = "Temp Program";
					} else if (entry.length > 0x1e8480) {
						entry.name = "Ethernet Program";
					} else {
						entry.name = "Verifier Program";
					}
					break;

				case 70: // 'F'
					// The name is the 12 bytes at 56, unless they read "longfile.nam"; then the 28
					// bytes at 72 are used.
					s = new String(abyte0, 56, 12);
					if (s.equals("longfile.nam"))
						entry.name = new String(abyte0, 72, 28);
					else
						entry.name = s;
					break;

				case 71: // 'G'
					entry.name = "EC Program";
					break;

				case 83: // 'S'
					// A type-83 record that is not first keeps the empty default name.
					if (entries.size() == 0) {
						loadBuffer(randomaccessfile, entry.length);
						entry.name = "Temp Program";
					}
					break;

				case 101: // 'e'
					entry.name = "Ethernet Program";
					break;

				default:
					entry.name = "Unknown Filetype";
					break;
				}
				entries.add(entry);
			}

			randomaccessfile.close();
		} catch (Exception exception) {
			System.out.println((new StringBuffer("Error reading file: ")).append(exception).toString());
			try {
				if (randomaccessfile != null)
					randomaccessfile.close();
			} catch (IOException ioexception) {
			}
			entries = new Vector();
		}
	}

	/**
	 * Bytes 00 00 01 00 give 256. A set top bit makes the result negative, which parseEntries
	 * treats as the end of the records.
	 */
	public static int readEntryLength(byte abyte0[]) {
		return ((abyte0[12] & 0xff) << 24) + ((abyte0[13] & 0xff) << 16) + ((abyte0[14] & 0xff) << 8)
				+ (abyte0[15] & 0xff);
	}

	private void loadBuffer(RandomAccessFile randomaccessfile, int i) throws IOException {
		buffer = new byte[i];
		randomaccessfile.seek(0L);
		randomaccessfile.read(buffer, 0, i);
	}

	private static void writeHeader(RandomAccessFile randomaccessfile, byte abyte0[]) throws IOException {
		randomaccessfile.seek(0L);
		randomaccessfile.write(abyte0, 0, abyte0.length);
	}

	/**
	 * Mutates and returns buffer itself, or null when nothing was buffered. It adds the number of
	 * new entries to the count at offset 264. Each data length is added to the field at 268 unless
	 * its mode is 2 or the entry is excluded. Each entry also adds its data length plus 256 to the
	 * stored file length. Lengths 1000 and 500 with modes {1, 2} add 1000 to the field at 268 and
	 * 2012 to the file length.
	 */
	public byte[] buildUpdatedImage(Vector vector, int ai[]) {
		if (buffer == null)
			return null;
		int i = ByteUtils.readInt(buffer, 264) + vector.size();
		int j = ByteUtils.readInt(buffer, 268);
		fileLength = ByteUtils.readInt(buffer, 272);
		for (int k = 0; k < vector.size(); k++) {
			int l = (int) ((PrinterEntry) vector.elementAt(k)).getDataLength();
			if (ai[k] != 2 && !((PrinterEntry) vector.elementAt(k)).isExcluded())
				j += l;
			fileLength += l + 256;
		}

		ByteUtils.writeInt(i, buffer, 264);
		ByteUtils.writeInt(j, buffer, 268);
		ByteUtils.writeInt(fileLength, buffer, 272);
		ByteUtils.updateHeader(buffer);
		return buffer;
	}

	/**
	 * Uses type 70 records, falling back to 86 and then 87 only when none exist. Each record is
	 * read whole, the 4 bytes at 68 become a string, and a subtype of 88 marks the entry.
	 */
	public Vector loadConfigEntries() {
		byte abyte0[] = new byte[4];
		Vector vector = new Vector();
		Vector vector1 = getEntriesOfType(70);
		if (vector1.size() == 0) {
			vector1 = getEntriesOfType(86);
			if (vector1.size() == 0)
				vector1 = getEntriesOfType(87);
		}
		for (Enumeration enumeration = vector1.elements(); enumeration.hasMoreElements();) {
			Entry entry = (Entry) enumeration.nextElement();
			byte abyte1[] = readBytes(entry.offset, entry.length);
			if (abyte1.length > 0) {
				System.arraycopy(abyte1, 68, abyte0, 0, 4);
				PrinterEntry printerentry = new PrinterEntry(entry.name, new String(abyte0), abyte1, (byte) 65);
				if (entry.subtype == 88)
					printerentry.setMarked(true);
				else
					printerentry.setMarked(false);
				vector.add(printerentry);
			}
		}

		return vector;
	}

	/**
	 * Returns the original when vector is empty; otherwise works on a temp copy. The copy gets the
	 * updated first header at offset 0, then the new records at the data offset or end of file,
	 * then the original's trailing data. ai needs one mode per record. On IOException the copy is
	 * deleted and null is returned. The original's buffer and file length are changed by
	 * buildUpdatedImage.
	 */
	public static PrinterArchive appendEntries(PrinterArchive printerarchive, Vector vector, int ai[],
			boolean flag) {
		PrinterArchive printerarchive1 = null;
		if (vector.size() == 0)
			return printerarchive;
		try {
			FileInputStream fileinputstream = new FileInputStream(printerarchive.file);
			printerarchive1 = new PrinterArchive(fileinputstream);
			fileinputstream.close();
			RandomAccessFile randomaccessfile = new RandomAccessFile(printerarchive1.file, "rw");
			byte abyte0[] = printerarchive.buildUpdatedImage(vector, ai);
			if (abyte0 != null)
				writeHeader(randomaccessfile, abyte0);
			byte abyte1[] = printerarchive.readTrailingBytes();
			long l = printerarchive.getDataOffset();
			if (l < 0L)
				l = randomaccessfile.length();
			randomaccessfile.seek(l);
			// With flag set, the first record is written over the start of the copy instead. The
			// cursor then moves to its data length, and later records follow from there.
			for (int i = 0; i < vector.size(); i++)
				if (flag && i == 0) {
					PrinterEntry printerentry = (PrinterEntry) vector.elementAt(i);
					printerentry.setMode(ai[i]);
					randomaccessfile.seek(0L);
					randomaccessfile.write(printerentry.getBytes());
					randomaccessfile.seek(printerentry.getDataLength());
				} else {
					PrinterEntry printerentry1 = (PrinterEntry) vector.elementAt(i);
					printerentry1.setMode(ai[i]);
					randomaccessfile.write(printerentry1.getBytes());
				}

			randomaccessfile.write(abyte1);
			randomaccessfile.close();
			// Reparsing makes the entry list match the bytes just written, and keeps the copy's
			// delete flag, which is true.
			printerarchive1 = new PrinterArchive(printerarchive1.file, printerarchive1.deleteOnClose);
		} catch (IOException ioexception) {
			if (printerarchive1 != null && printerarchive1.file != null)
				printerarchive1.file.delete();
			printerarchive1 = null;
		}
		return printerarchive1;
	}

	/**
	 * A TempFile is always deleted; other files only when deleteOnClose was requested.
	 */
	public void deleteIfTemporary() {
		if (file instanceof TempFile)
			deleteOnClose = true;
		if (deleteOnClose && !file.delete())
			System.out.println((new StringBuffer("Could not delete file ")).append(file.getPath()).toString());
	}

	public class Entry {
		public byte revision;
		public byte type;
		public int length;
		public long offset;
		public String name;
		public byte subtype;

		{
			revision = 65;
			type = 70;
			length = 0;
			offset = -1L;
			name = "";
			subtype = 77;
		}
	}

}
