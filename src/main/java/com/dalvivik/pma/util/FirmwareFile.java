/*
 * Reads a firmware bundle made of consecutive entries, each starting with a 256-byte header marked
 * "dalviVik", and answers lookups on them. The constructor walks the headers into entries and,
 * when the first entry is of type 'C' or 'S', keeps its bytes as image, which buildImage later
 * patches. load() then finds a "( config_pf" or "( config_rom" text block, searching from the
 * first DC program entry, measures it up to its zero terminator and reads the per-language section
 * table after it. readData and readSection rely on the offset, length and sections that load sets,
 * and each read opens the file with a new stream.
 */
package com.dalvivik.pma.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class FirmwareFile {
	/**
	 * Entry type codes as found in header byte 11; TYPE_DC_PROGRAM and TYPE_DC_PROGRAM_LEGACY
	 * share 'A'.
	 */
	public final static byte TYPE_DC_PROGRAM   = 'A';
	public final static byte TYPE_OTHER   = 'O';
	public final static byte TYPE_PARAMETER   = 'P';
	public final static byte TYPE_UPDATE     = 'U';
	public final static byte TYPE_VERSION    = 'V';
	public final static byte TYPE_EXTENDED   = 'X';

	public final static byte TYPE_DC_PROGRAM_LEGACY  = 'A';
	public final static byte TYPE_DC_PROGRAM_LOWER	= 'a';
    public final static byte TYPE_DC_PROGRAM_R	= 'R';
	public final static byte TYPE_BOOT_PROGRAM = 'B';
	public final static byte TYPE_ETHERNET_PROGRAM    = 'C';
	public final static byte TYPE_ETHERNET_PROGRAM_LOWER    = 'e';
	public final static byte TYPE_NAMED_PROGRAM  = 'F';
	public final static byte TYPE_EC_PROGRAM    = 'G';
	public final static byte TYPE_TEMP_PROGRAM  = 'S';

    private Vector entries = new Vector();
	private File file = null;
	private byte[] image = null;
	private int fileLength = 0;

	/**
	 * Positions in the kept image's header that buildImage updates: entry count, running sum of
	 * entry sizes and total length.
	 */
	private final static int OFFSET_COUNT = 0x108;
	private final static int OFFSET_SUM = 0x10C;
	private final static int OFFSET_SIZE = 0x110;

	public FirmwareFile(File f) {
		this.file = f;
		parseEntries();
	}

	public FirmwareFile(String s) {
        this(new File(s));
    }

	public boolean hasDcProgram() {
		return hasType(TYPE_DC_PROGRAM) || hasType(TYPE_DC_PROGRAM_LOWER) || hasType(TYPE_DC_PROGRAM_R);
    }

	public boolean hasBootOrEcProgram() {
        return hasType(TYPE_EC_PROGRAM);
    }

	public boolean isImageLoaded() {
		return (image != null);
	}

	public boolean hasEthernetProgram() {
		if (entries == null || entries.isEmpty()) return false;
		// True when the last entry is an Ethernet program ('C' or 'e'), or when a named 'F' entry
		// exists and some entry's trimmed name is "EthDLoad".
		if ((((Entry)entries.lastElement()).type == TYPE_ETHERNET_PROGRAM || ((Entry)entries.lastElement()).type == TYPE_ETHERNET_PROGRAM_LOWER) ||
			(hasType(TYPE_NAMED_PROGRAM) && findEntryByName("EthDLoad") != null)) return true;
		return false;
	}


    public boolean hasType(int ty) {
        for (Enumeration e = entries.elements(); e.hasMoreElements();) {
          Entry d = (Entry)e.nextElement();
          if (d.type == ty) return true;
        }
        return false;
    }

	public Entry findEntryByName(String s) {
        for (Enumeration e = entries.elements(); e.hasMoreElements();) {
          Entry d = (Entry)e.nextElement();
          if (d.name.trim().equals(s)) return d;
        }
        return null;
    }

	/**
	 * Gives the last entry's header position only when hasEthernetProgram holds, otherwise -1.
	 */
	public long getLastEntryPosition() {
		long position = -1;
		if (hasEthernetProgram()) position = ((Entry)entries.lastElement()).position;
		return position;
	}

    public int getFileLength() { return fileLength; }

    /**
     * Returns {position, size} of the first 'A', 'a' or 'R' entry, or null; d is reset on each
     * miss so a loop with no match leaves it null.
     */
    public int[] findDcProgramLocation() {
		int[] result = null;
		Entry d = null;
		for (int i=0; i< entries.size(); i++) {
			d = (Entry)entries.elementAt(i);
			if(d.type == TYPE_DC_PROGRAM  || d.type == TYPE_DC_PROGRAM_LOWER  || d.type == TYPE_DC_PROGRAM_R)
				break;
			else
				d = null;
		}
		if (d != null) {
			result = new int[2];
			result[0] = (int)d.position;
			result[1] = d.size;
		}
		return result;
	}

	/**
	 * Highest value accepted as a language count while scanning for the section table header.
	 */
	final static int DEFAULT_LANG_COUNT = 7;

	public boolean load() {

		// offset and length go into fields that countDataBytes, readSectionTable and readData
		// read, so this order must hold; a zero from either step means no usable config block.
		offset = findConfigOffset();
		if (offset == 0) return false;
		length = countDataBytes();

		if (length == 0) return false;

    	if (!readSectionTable()) return false;
    	return true;
	}

		/** location of data in file */
    int offset = 0;
		/** length of data in file */
	int length = 0;
        /** sections indexed by language id */
    int[][] sections = null;

	public boolean readSectionTable() {

		// The +1 passes the zero byte ending the config text, e.g. offset 0x400 and length 0x31
		// give 0x432, which is already even.
		int start = offset + length + 1;

		// section table starts on even byte
		if (start%2 > 0) start++;

		// Section offsets are counted from this point, before the header bytes scanned below.
		int start2 = start;

		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
		} catch (FileNotFoundException ex) {
			return false;
		}


		int zeros = 0;
		int languages = 0;
		byte[] data = null;

		try {
			in.skip(start);

			zeros = 0;
			languages = 0;

			// Reads one byte at a time; zeros counts the current run of zero bytes and is set to
			// -2 once a count byte is taken, a nonzero byte resets the run, and end of file fails
			// the whole read.
			while (true) {
				data = new byte[1];
				if (in.read(data) < data.length) return false;
				start++;

				if (data[0] == 0) {
					// two zero bytes after the language count end the header
					if (++zeros == 0) break;
				}
				else {
					// The mask makes bytes 0x80 and above compare as large values, so only 1 to 7
					// qualify as a count.
					if (zeros >= 3 && (data[0] & 0xFF) <= DEFAULT_LANG_COUNT) {
						// language count follows a run of at least three zeros
						languages = data[0];
						zeros = -2;
						continue;
					}
					zeros = 0;
				}
			}
		}
		catch (IOException ex) {
			return false;
		}

		try {
			// Each row holds {file offset, byte length}; lengths are read here and offsets filled
			// in below.
			sections = new int[languages][2];
			for (int i=0; i<languages; i++) {
				data = new byte[2];
				if (in.read(data) < data.length) return false;
				in.skip(2);
				// Each table slot is four bytes: a big-endian 16-bit length, e.g. 0x01 0x20 gives
				// 288, then two skipped bytes.
				sections[i][1] = ((data[0]&0xFF) << 8) + (data[1]&0xFF);
			}
		}
		catch (IOException ex) {
			return false;
		}

		// The LANG_ORDER system property can override the order. Order entries past the table are
		// skipped, so four languages take 0,2,1,3; too few left rejects the table.
		int[] all = parseIntList(System.getProperty("LANG_ORDER", "0,2,1,4,3,5,6,7"));
		// n counts accepted order entries; a LANG_ORDER value that is not a number makes
		// parseIntList return an empty array, so any nonzero language count is rejected.
		int[] seq = new int[languages];
		int n = 0;
		for (int i=0; i<all.length && n<languages; i++)
			if (all[i] >= 0 && all[i] < languages) seq[n++] = all[i];
		if (n < languages) return false;

    // assign offsets to languages
    for (int i=0; i<languages; i++) {
			// Sections lie back to back in seq order: with seq 0,2,1,3, section 2 starts where
			// section 0 ends and section 1 where section 2 ends.
			sections[seq[i]][0] = start2;
      start2 += sections[seq[i]][1];
    }

	try { in.close(); }
	catch(IOException ex) {}
	return true;
	}

	/**
	 * Needs a successful readSectionTable first, since sections stays null until then; an index
	 * past the table or a short read gives an empty array.
	 */
	public byte[] readSection(int lang) {

		byte[] result = new byte[0];

		if (lang >= sections.length) return result;

		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
		} catch (FileNotFoundException ex) {
			return result;
		}

		try {
			in.skip(sections[lang][0]);
		}
		catch(IOException ex) {
			return result;
		}

		byte[] temp = new byte[sections[lang][1]];
		try {
			if (in.read(temp) < temp.length) temp = new byte[0];
		}
		catch(IOException ex) {
			temp = new byte[0];
		}

		try { in.close(); }
		catch(IOException ex) {}

		return temp;
	}


	/**
	 * Splits on commas; any token that is not a plain integer, including one with spaces, yields
	 * an empty array rather than a partial one.
	 */
	public int[] parseIntList(String s) {
		StringTokenizer st = new StringTokenizer(s, ",");
		int[] result = new int[st.countTokens()];
		for (int i=0; i<result.length; i++) {
			try { result[i] = Integer.parseInt(st.nextToken()); }
			catch(NumberFormatException ex) {
				result = new int[0];
				break;
			}
		}
		return result;
	}

	public int findConfigOffset() {

		// Buffer sized to the longer marker, 20 characters for config_rom against 19 for
		// config_pf, so one read covers either.
		byte[] temp = new byte["( config_rom \" { \" )".length() > "( config_pf \" { \" )".length() ?
			"( config_rom \" { \" )".length() : "( config_pf \" { \" )".length()];

		// start searching at the DC program
		int[] location = findDcProgramLocation();
		if (location == null) return 0;
		// This local shadows the offset field; load stores the returned value into the field.
		int offset = location[0];

		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
		} catch (FileNotFoundException ex) {
			return 0;
		}


		try {
			in.skip(offset);
			while (true) {
				// End of file before a match gives 0, which load treats as not found.
				if (in.read(temp, 0, 1) < 1) {
					offset = 0;
					break;
				}
				if (temp[0] != 0x28) {
					offset++;
					continue;
				}
				if (in.read(temp, 1, temp.length-1) < temp.length-1) {
					offset = 0;
					break;
				}
				// 0x7B is '{'. The quick check at index 14 or 15 avoids building strings for most
				// candidates.
				if ((temp[0x0E] == 0x7B || temp[0x0F] == 0x7B) &&
						("( config_pf \" { \" )".equals(new String(temp, 0, "( config_pf \" { \" )".length())) ||
						"( config_rom \" { \" )".equals(new String(temp, 0, "( config_rom \" { \" )".length())))) break;
				// A failed candidate moves past the whole buffer, because the stream has already
				// consumed it, keeping offset equal to the stream position.
				offset += temp.length;
			}
		}
		catch(IOException ex) {
			offset = 0;
		}

		try { in.close(); }
		catch(IOException ex) {}

		return offset;
	}

	/**
	 * Counts bytes from offset up to the first zero byte; reaching end of file first yields 0.
	 */
	public int countDataBytes() {

		int count = 0;

		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
		} catch (FileNotFoundException ex) {
			return count;
		}


		try {
			in.skip(offset);
			while (true) {
				byte[] temp = new byte[1];
				if (in.read(temp) < 1) {
					count = 0;
					break;
				}
				if (temp[0] != 0) count++;
				else break;
			}
			in.close();
		}
		catch(IOException ex) {
		}
		return count;
	}

	/**
	 * Returns the config text without its terminator, or null when load has not found it or the
	 * read comes up short.
	 */
	public byte[] readData() {
		if (offset == 0) return null;
		int count = countDataBytes();
		if (count == 0) return null;

		byte[] result = new byte[count];

		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
		} catch (FileNotFoundException ex) {
			return null;
		}


		try {
			in.skip(offset);
			if (in.read(result) < count) {
				result = null;
			}
			in.close();
		}
		catch(IOException ex) {
		}

		return result;
	}

	/**
	 * Returns the field itself, so changes made by the caller alter this object's entries.
	 */
	public Vector getEntries() {
		return entries;
	}

	/**
	 * First entry with the given type, or null.
	 */
	public Entry findEntryByType(int ty) {
		for (Enumeration e=entries.elements(); e.hasMoreElements();) {
			Entry d = (Entry)e.nextElement();
			if (d.type == ty) return d;
		}
		return null;
	}

    /**
     * Walks the headers: each must start with "dalviVik", and the next header lies size bytes
     * further on. Any exception is reported, closes the file and leaves entries empty.
     */
    private void parseEntries() {
        RandomAccessFile fin = null;
        try {
            fin = new RandomAccessFile(file, "r");
            fileLength = (int)fin.length();
            int pos = 0;
            while (pos < fileLength) {
                fin.seek(pos);
                byte[] b = new byte[256];
                // Near the end of the file fewer bytes may arrive; the rest of b stays zero and
                // the marker check decides.
                fin.read(b, 0, b.length);
                if (new String(b, 0, "dalviVik".length()).compareTo("dalviVik") != 0) break;
                Entry d = new Entry();
                // Header layout: subtype at byte 10, type at byte 11, entry size at bytes 12 to
                // 15.
                d.subtype = b[10];
                d.type = b[11];
                d.size = FirmwareFile.readEntrySize(b);
                // A zero or negative size would never advance pos, so it ends the walk.
                if (d.size <= 0) break;
                d.position = pos;
                switch (d.type) {
                    case 'A' : case 'R' : case 'a':
                        d.name = "DC Program"; break;
                    case 'C' :
						// Only a first entry becomes the image for buildImage; readImage moves the
						// file pointer, which the seek at the top of the loop undoes.
						if (entries.size() == 0) {
							readImage(fin, d.size);
							d.name="Temp Program";
							break;
						}
						d.name="Ethernet Program"; break;
                    case 'e' : d.name = "Ethernet Program"; break;
					// An 'S' entry that is not first keeps the empty default name.
					case 'S' :
						if (entries.size() == 0) {
							readImage(fin, d.size);
							d.name="Temp Program";
						}
						break;
                    // Name is the 12 bytes at 0x38, kept untrimmed; findEntryByName trims when
                    // comparing.
                    case 'F' : d.name = new String(b, 0x38, 12); break;
                    case 'B' : d.name = "Boot Program"; break;
                    case 'G' : d.name = "EC Program"; break;
                    default : d.name = "Unknown Filetype"; break;
                }
                entries.add(d);
                pos += d.size;
            }
            fin.close();
        } catch (Exception e) {
            System.out.println("Error reading file: " + e);
            try {
                if (fin != null) fin.close();
            } catch (IOException ex) {
            }
            entries = new Vector();
        }
    }

	/**
	 * Big-endian int from bytes 12 to 15, e.g. 00 00 12 00 gives 4608; a set top bit gives a
	 * negative value.
	 */
	public static int readEntrySize(byte[] b) {
        return ((b[12] & 0xFF) << 24) +
                ((b[13] & 0xFF) << 16) +
                ((b[14] & 0xFF) << 8) +
                (b[15] & 0xFF);
    }

    /**
     * Copies the first size bytes of the file, which is the whole first entry since it starts at
     * position 0.
     */
    private void readImage(RandomAccessFile fin, int size) throws IOException {
    	image = new byte[size];
    	fin.seek(0);
    	for (int i=0; i<image.length; i++) image[i] = (byte)(fin.read()&0xFF);
    }

	/**
	 * Adds the given BundleEntry list to the kept image's header: count grows by the list size,
	 * the sum by each entry's size and the length by 0x100 plus that size per entry, e.g. entries
	 * of 1000 and 500 bytes add 2 to count, 1500 to sum and 2012 to length. The image is changed
	 * in place and fileLength overwritten, so a second call adds on top of the first; returns null
	 * when no image was kept.
	 */
	public byte[] buildImage(Vector entries) {
		if (image == null) return null;
		int size = entries.size();
		int count = BundleReader.readIntBE(image, OFFSET_COUNT) + size;
		int sum = BundleReader.readIntBE(image, OFFSET_SUM);
		fileLength = BundleReader.readIntBE(image, OFFSET_SIZE);
		for (int i=0; i<size; i++) {
			int entryLength = (int)((BundleEntry)entries.elementAt(i)).getSize();
			sum += entryLength;
			fileLength += 0x100 + entryLength;
		}
		BundleReader.writeIntBE(count, image, OFFSET_COUNT);
		BundleReader.writeIntBE(sum, image, OFFSET_SUM);
		BundleReader.writeIntBE(fileLength, image, OFFSET_SIZE);
		BundleReader.finalizeChecksum(image);
		return image;
	}

	/**
	 * Parsed header: type and subtype bytes, size, header position and display name; parsing sets
	 * every field, except that a non-first 'S' entry keeps the empty name.
	 */
	public class Entry {
        public byte subtype = (byte)'A';
        public byte type = (byte)'F';
        public int size = 0;
        public long position = -1L;
        public String name = "";
    }
}
