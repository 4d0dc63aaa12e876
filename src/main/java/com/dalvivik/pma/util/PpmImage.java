package com.dalvivik.pma.util;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes binary ("P6") PPM images as [row][column] arrays of ARGB ints. It also hides
 * and recovers one bit per pixel in the low bit of each colour sample.
 */
public class PpmImage {

	/**
	 * reads a raw PPM file into an array of ARGB pixels
	 * 
	 * @param name
	 *            the file name
	 * @return the pixels as [row][column], or null if the file cannot be read
	 */
	public static int[][] readPpmFile(String name) {

		// Kept outside the try so the stream exists when readPpm is called. It is not closed if
		// readPpm throws.
		FileInputStream is = null;
		int[][] img = null;

		try {
			is = new FileInputStream(name);
			img = readPpm(is);
			// Only reached on success. A header error leaves the stream open and returns null.
			is.close();
		}
		catch (FileNotFoundException e) {
			img = null;
		}
		catch (IOException e) {
			img = null;
		}

		return img;

	}

	/**
	 * Reads header fields in order (magic, width, height, maxval), then width*height RGB triples.
	 * The maxval is read but not used to scale samples; each sample is taken as one byte.
	 */
	public static int[][] readPpm(InputStream is) throws IOException {

		// convert 3 bytes to a 24 bit value

		char magic1 = (char) readByte(is);

		// check for magic string
		if (magic1 != 'P' || (char) readByte(is) != '6') {
			throw new IOException("Not a raw PPM file");
		}

		int width = readInt(is);
		int height = readInt(is);
		int maxVal = readInt(is);

		// Rejects sizes whose pixel count would overflow an int. For example, 50000 x 50000 =
		// 2.5e9 is refused before the array is allocated.
		if ((long) width * (long) height > Integer.MAX_VALUE) {
			throw new IOException("Image too large");
		}

		// The height is the outer dimension, so img.length is rows and img[0].length is columns
		// throughout this class.
		int[][] img = new int[height][width];

		int red = 0;
		int green = 0;
		int blue = 0;

		try {

			for (int y = 0; y < img.length; y++) {
				for (int x = 0; x < img[0].length; x++) {

					// read 3 successive bytes

					red = readByte(is) << 16;
					green = readByte(is) << 8;
					blue = readByte(is);

					// the alpha value is always 0xff
					img[y][x] = 0xFF000000 | red | green | blue;
				}
			}
		}
		catch (EOFException e) {
			// Truncated pixel data is not an error. The remaining pixels stay 0 (fully transparent
			// black), not opaque.
			return img;
		}
		catch (IOException e) {
			throw e;
		}

		return img;
	}

	/**
	 * Failures are silent. Callers cannot tell whether the file was written.
	 */
	public static void writePpmFile(String name, int[][] img) {

		if (img == null)
			return;

		FileOutputStream fos;

		try {
			fos = new FileOutputStream(name);
			writePpm(fos, img);
			fos.close();
		}
		catch (IOException e) {
			/* ignored - intentional */
		}

	}

	public static void writePpm(OutputStream os, int[][] img) throws IOException {

		// Always writes a maxval of 255, whatever the source maxval was. This needs at least one
		// row, or img[0] throws.
		String header = "P6\n" + img[0].length + " " + img.length + "\n" + "255\n";

		os.write(header.getBytes());

		for (int y = 0; y < img.length; y++) {
			for (int x = 0; x < img[0].length; x++) {
				byte[] b = new byte[3];
				// Alpha is dropped. Only the low 24 bits of each pixel are stored, in R, G, B byte
				// order.
				b[0] = (byte) ((img[y][x] & 0x00FF0000) >> 16);
				b[1] = (byte) ((img[y][x] & 0x0000FF00) >> 8);
				b[2] = (byte) ((img[y][x] & 0x000000FF) >> 0);
				os.write(b);
			}
		}

	} // writePpm

	/**
	 * read an unsigned byte - this method is used by readInt()
	 * 
	 * @param is
	 *            input stream
	 * @return an unsigned byte
	 * 
	 * @exception IOException
	 *                error reading byte
	 */
	public static int readByte(InputStream is) throws IOException {

		int val;

		// InputStream.read() returns 0..255 or -1. The -1 becomes an EOFException so readPpm can
		// treat it as end of data.
		if ((val = is.read()) != -1)
			return val;
		else
			throw new EOFException();
	}

	/**
	 * Skip a comment
	 * 
	 * @param is
	 *            input stream
	 * @return the next character
	 * 
	 * @exception IOException
	 *                error reading bytes
	 */
	public static char skipComment(InputStream is) throws IOException {

		// Comments are skipped only between digits inside readInt, not before a number starts.
		char c = (char) readByte(is);

		// if comment found, skip to end of line

		if (c == '#')
			do
				c = (char) readByte(is);
			while (c != '\n' && c != '\r');
		// For a comment, this returns the '\n' or '\r' that ended it. That ends the number
		// currently being read.
		return c;
	}

	/**
	 * Reads an int from an InputStream
	 * 
	 * @param is
	 *            input stream
	 * @return an int value
	 */
	public static int readInt(InputStream is) throws IOException {

		char c = ' ';
		int val = 0;

		// Tabs are not treated as separators and fall through to the "Bad integer" error.
		while (c == ' ' || c == '\n' || c == '\r')
			c = (char) readByte(is);

		if (c < '0' || c > '9')
			throw new IOException("Bad integer");

		while (c >= '0' && c <= '9') {
			int digit = c - '0';
			// Overflow guard checked before multiplying. With val=214748364 and digit 8,
			// (2147483647-8)/10 = 214748363 < val, so it throws.
			if (val > (Integer.MAX_VALUE - digit) / 10)
				throw new IOException("Bad integer");
			val = 10 * val + digit;
			// Consumes the single separator after the last digit. The pixel data therefore starts
			// right after maxval plus one byte.
			c = skipComment(is);
		}
		return val;
	}

	/****************************************************************************************
	 * These routines add/remove/check invisible messages to a ppm file.
	 * 
	 ****************************************************************************************/

	// strip (remove) low order bits from RGB values in a ppm file.
	public static void stripLowBits(String ppmFile) {

		int[][] img = readPpmFile(ppmFile);

		// mask for eliminating low order bits
		int mask = 0xFFFEFEFE;
		// Clears bit 0 of each of R, G and B. Alpha (0xFF) is kept.
		for (int i = 0; i < img.length; i++) {
			for (int j = 0; j < img[0].length; j++) {
				img[i][j] &= mask;
			}
		}
		writePpmFile(ppmFile, img);

	}

	// see if a ppm file has low order bits set to 0.
	public static boolean hasZeroLowBits(String ppmFile) {

		int[][] img = readPpmFile(ppmFile);

		// mask for checking low order bits of each sample
		int mask = 0x00010101;
		// ORs the low bits of all samples, so a single set bit anywhere makes the result false.
		int anded = 0;
		for (int i = 0; i < img.length; i++) {
			for (int j = 0; j < img[0].length; j++) {
				anded |= img[i][j] & mask;
			}
		}
		return (anded == 0);

	}

	// get capacity (in bytes) for hiding info, one bit per pixel.
	public static int getCapacityBytes(String ppmFile) {

		int[][] img = readPpmFile(ppmFile);

		if (img == null)
			return 0;

		// One bit per pixel, rounded down. A 10 x 10 image gives 100/8 = 12 bytes.
		return img.length * img[0].length / 8;

	}

	// extract invisible bytes from an image
	public static byte[] readBits(String ppmFile) {

		int[][] img = readPpmFile(ppmFile);

		if (img == null)
			return null;

		// The array has the same size as getCapacityBytes, so the leftover pixels (100 % 8 = 4 in
		// a 10 x 10 image) are never read.
		byte[] packedBits = new byte[img.length * img[0].length / 8];

		int bitPos = 0;
		for (int i = 0; i < img.length; i++) {
			for (int j = 0; j < img[0].length; j++) {
				int byteNo = bitPos / 8;
				int bitNo = bitPos % 8;
				bitPos++;
				// This break only leaves the inner loop. Outer rows keep iterating but do nothing
				// further.
				if (byteNo >= packedBits.length)
					break;
				if (bitNo == 0)
					packedBits[byteNo] = 0;
				// Bits are least significant first. Pixel n holds bit n%8 of byte n/8, read from
				// the blue low bit.
				packedBits[byteNo] |= (img[i][j] & 1) << bitNo;
			}
		}

		return packedBits;
	}

	// hide bytes in an image
	public static boolean writeBits(String ppmFile, byte[] bytesToWrite) {

		int[][] img = readPpmFile(ppmFile);

		if (img == null)
			return false;

		// Capacity is computed but not checked. Bytes beyond it are dropped by the loop simply
		// running out of pixels.
		int capacity = img.length * img[0].length / 8;

		// mask for eliminating lowest order bit
		int mask = 0xFFFEFEFE;

		int bitPos = 0;
		for (int i = 0; i < img.length; i++) {
			for (int j = 0; j < img[0].length; j++) {
				int byteNo = bitPos / 8;
				int bitNo = bitPos % 8;
				bitPos++;
				if (byteNo >= bytesToWrite.length)
					break;
				// Each bit sets or clears the low bit of all three samples together, so readBits
				// can use blue alone.
				if ((bytesToWrite[byteNo] & (1 << bitNo)) == 0) {
					img[i][j] &= mask;
				}
				else
					img[i][j] |= 0x00010101;
			}
		}

		writePpmFile(ppmFile, img);
		// Returns true even if writePpmFile failed silently.
		return true;
	}

} // PpmImage
