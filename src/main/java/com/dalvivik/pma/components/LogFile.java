package com.dalvivik.pma.components;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Log file that is capped in size; the oldest lines are dropped when the cap would be passed.
 */
public class LogFile {
	long maxsize = 10000;
	long purgesize = 1000;
	long filep = 0;
	RandomAccessFile file;
	String name;

	/**
	 * Create log file object, specifies file name.
	 * A new file is created starting with a UTF-8 byte order mark.
	 */
	public LogFile(String name) {
		this.name = name;
		File tempFile = new File(name);
		if (!tempFile.exists()) {
			byte[] buf = getUTF8_BOM();
			try {
				FileOutputStream fos = new FileOutputStream(tempFile);
				fos.write(buf);
				fos.close();
			}
			catch (FileNotFoundException fe) {
				System.out.println("LogFile error: " + fe);
			}	
			catch (IOException ioe) {
				System.out.println("LogFile error: " + ioe);
			}
		}
	}

	/**
	 * Open existing file log or create new file.
	 */
	public void open() throws IOException {
		if (file != null) {
			return;
		}
		file = new RandomAccessFile(name, "rw");
		// Writing starts at the end of any existing content.
		filep = file.length();
	}

	public void clear() {
		try {
			if (file != null) {
				file.setLength(0);
			}
			filep = 0;
		}
		catch (IOException ioe) {
			System.out.println("LogFile clear error: " + ioe);
		}
	}

	/**
	 * Reduce file by specified purgesize.
	 */

	public void reduce() throws IOException {
		long readp, writep, startread;
		byte ch = (byte) 0;

		file.seek(purgesize);
		file.readLine(); // find end of line from current position
		startread = file.getFilePointer();
		readp = startread;
		writep = 0;

		while (readp < file.length()) {
			try {
				file.seek(readp);
				ch = file.readByte();
			}
			catch (EOFException eof) {
				file.setLength(writep);
				filep = writep + 1;
				return;
			}
			readp = file.getFilePointer();
			file.seek(writep);
			file.writeByte(ch);
			writep = file.getFilePointer();
		}
		file.setLength(writep);
		filep = writep;
		return;
	}

	/**
	 * Add a line of text to the log file.
	 */
	public void add(String line) throws IOException {

		byte[] buf = null;

		// The length check uses the character count, while the write uses UTF-8 bytes, so the size
		// can go past maxsize a little.
		if (filep + line.length() >= maxsize) {
			reduce();
		}
		file.seek(filep);
		buf = line.getBytes("UTF-8");
		file.write(buf);
		filep = file.getFilePointer();

	}

	/**
	 * Set maximum size of log file. Minimum log file size is 1000 bytes.
	 */
	public void setMaximumSize(int size) {
		if (size >= 1000) {
			maxsize = size;
			purgesize = maxsize / 10;
		}
		else {
			maxsize = 1000;
			purgesize = maxsize / 10;
		}
	}

	/**
	 * Get maximum size of log file.
	 */
	public long getMaximumSize() {
		return maxsize;
	}

	/**
	 * Get number of bytes purged when the maximum size is reached.
	 */
	public long getPurgeSize() {
		return purgesize;
	}
	
	
	/*
	 * UTF-8 byte order mark
	 */
	private byte[] getUTF8_BOM() {
		byte[] x = new byte[3];
		x[0] = (byte)Integer.parseInt("EF", 16);
		x[1] = (byte)Integer.parseInt("BB", 16);
		x[2] = (byte)Integer.parseInt("BF", 16);
		
		return x;
	}
	
	
	/*
	 * UTF-8 conversion for displaying data
	 */
	public static String readData (String filename) {
		try {
			RandomAccessFile readFile = new RandomAccessFile(filename, "r");
			readFile.seek(0);
			byte[] data = new byte[(int)readFile.length()];
			readFile.readFully(data);

			return new String(data, "UTF-8");
		}
		catch (IOException ioe) {
			// Any read failure, including a missing file, returns the text "File Empty".
			return new String("File Empty");
		}
	}
}
