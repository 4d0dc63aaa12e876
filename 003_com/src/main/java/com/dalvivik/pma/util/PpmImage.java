/*
 * Reads and writes binary P6 PPM images as [row][col] arrays of opaque ARGB ints, and uses them to
 * hide a bitmap in the lowest bit of each pixel's red, green and blue values. The path-based
 * methods open the file, delegate to the stream versions, and swallow I/O errors: a failed read
 * yields null and a failed write does nothing. readBitmap and writeBitmap pack one bit per pixel,
 * eight pixels per byte, lowest bit first.
 */
package com.dalvivik.pma.util;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PpmImage
{
	public static int[][] readPpm(String inFile)
	{
		int[][] result = null;
		try
		{
			FileInputStream is = new FileInputStream(inFile);
			// Any open or parse failure leaves result null, which readBitmap, writeBitmap and
			// getBitmapSize check for.
			result = readPpm(is);
			is.close();
		}
		catch (FileNotFoundException ex)
		{
		}
		catch (IOException ex)
		{
		}
		return result;
	}
	
	public static int[][] readPpm(InputStream is) throws IOException
	{
		int[][] result = null;
		
		if ((char) readByte(is) != 'P' || (char) readByte(is) != '6')
		{
			throw new IOException("Not a raw PPM file");
		}
		
		int cols = readInt(is);
		int rows = readInt(is);
		// The header gives width before height, hence rows come from the second number.
		result = new int[rows][cols];
		// The maximum value is read but not used, and each sample is taken as one byte. readInt
		// consumes one character past the number, which is the single separator before the pixel
		// data.
		readInt(is); // skip maxVal
		
		try
		{
			// If the pixel data ends early, the EOFException is swallowed and the remaining pixels
			// stay zero.
			for(int row = 0; row < result.length; row++)
			{
				for(int col = 0; col < result[0].length; col++)
				{
					int red = readByte(is);
					int green = readByte(is);
					int blue = readByte(is);
					// Alpha is forced to 0xff; e.g. red 0x12, green 0x34 and blue 0x56 give
					// 0xFF123456.
					result[row][col] = (0xff << 24) | (red << 16) | (green << 8) | blue;
				}
			}
		}
		catch (EOFException ex)
		{
		}
		catch (IOException ex)
		{
			throw ex;
		}
		return result;
	}
	
	public static void writePpm(String outFile, int[][] data)
	{
		if (data == null)
			return;
		try
		{
			FileOutputStream os = new FileOutputStream(outFile);
			writePpm(os, data);
			os.close();
		}
		catch (IOException ex)
		{
		}
	}
	
	public static void writePpm(OutputStream os, int[][] data) throws IOException
	{
		
		// The header declares maxval 255 to match the one-byte samples written below; the width is
		// taken from the first row.
		String header = "P6\n" + data[0].length + " " + data.length + "\n" + "255\n";
		
		os.write(new String(header).getBytes());
		
		for(int row = 0; row < data.length; row++)
		{
			for(int col = 0; col < data[0].length; col++)
			{
				byte[] rgb = new byte[3];
				rgb[0] = (byte) ((data[row][col] & 0x00ff0000) >> 16);
				rgb[1] = (byte) ((data[row][col] & 0x0000ff00) >> 8);
				rgb[2] = (byte) ((data[row][col] & 0x000000ff) >> 0);
				os.write(rgb);
			}
		}
	}
	
	public static int readByte(InputStream is) throws IOException
	{
		int result = is.read();
		if (result == -1)
		{
			throw new EOFException();
		}
		return (result);
	}
	
	public static char readSkippingComments(InputStream is) throws IOException
	{
		// A '#' starts a comment that runs to the line end; the returned '\n' or '\r' then ends a
		// number just as whitespace does.
		char result = (char) readByte(is);
		
		if (result == '#')
		{
			do
			{
				result = (char) readByte(is);
				
			}
			while (result != '\n' && result != '\r');
		}
		
		return (result);
	}
	
	public static int readInt(InputStream is) throws IOException
	{
		char ch;
		
		do
		{
			ch = (char) readByte(is);
		}
		while (ch == ' ' || ch == '\n' || ch == '\r');
		
		// Only spaces, LF and CR are skipped before a number, so a tab or a '#' here fails with
		// "Bad integer".
		if (ch < '0' || ch > '9')
			throw new IOException("Bad integer");
		
		int result = 0;
		
		do
		{
			result = result * 10 + (ch - '0');
			ch = readSkippingComments(is);
		}
		while (ch >= '0' && ch <= '9');
		
		return (result);
	}
	
	public static void clearLowBits(String path)
	{
		int[][] data = readPpm(path);
		for(int row = 0; row < data.length; row++)
		{
			for(int col = 0; col < data[0].length; col++)
			{
				// Clears bit 0 of red, green and blue while leaving alpha unchanged.
				data[row][col] &= 0xFFFEFEFE;
			}
		}
		writePpm(path, data);
	}
	
	public static boolean isLowBitsClear(String path)
	{
		int[][] data = readPpm(path);
		int result = 0;
		for(int row = 0; row < data.length; row++)
		{
			for(int col = 0; col < data[0].length; col++)
			{
				result |= (data[row][col] & 0x00010101);
			}
		}
		return result == 0;
	}
	
	public static int getBitmapSize(String path)
	{
		int[][] data = readPpm(path);
		if (data == null)
			return 0;
		// One hidden bit per pixel, rounded down; e.g. a 10x10 image gives 100 / 8 = 12 bytes,
		// with the last 4 pixels unused.
		return data.length * data[0].length / 8;
	}
	
	public static byte[] readBitmap(String path)
	{
		int[][] data = readPpm(path);
		if (data == null)
			return null;
		
		int size = data.length * data[0].length / 8;
		int pixel = 0;
		int byteNum = 0;
		int bit = 0;
		byte result[] = new byte[size];
		for(int row = 0; row < data.length; row++)
		{
			for(int col = 0; col < data[0].length; col++)
			{
				byteNum = pixel / 8;
				bit = pixel % 8;
				pixel++;
				// The break only leaves the inner loop, so pixels past the last whole byte are
				// skipped row by row.
				if (byteNum >= result.length)
					break;
				if (bit == 0)
					result[byteNum] = 0;
				// Pixel p supplies bit p % 8 of byte p / 8 from blue's low bit; e.g. pixel 9 sets
				// bit 1 of byte 1.
				result[byteNum] |= (byte) ((data[row][col] & 0x00000001) << bit);
			}
		}
		return result;
	}
	
	public static boolean writeBitmap(String inout, byte[] bitmap)
	{
		int[][] data = readPpm(inout);
		if (data == null)
			return false;
		int size = data.length * data[0].length / 8;
		int pixel = 0;
		int byteNum = 0;
		int bit = 0;
		for(int row = 0; row < data.length; row++)
		{
			for(int col = 0; col < data[0].length; col++)
			{
				byteNum = pixel / 8;
				bit = pixel % 8;
				pixel++;
				if (byteNum >= bitmap.length)
					break;
				// Each bitmap bit is copied into all three channel low bits; pixels beyond the
				// bitmap keep their original values.
				if (((int) bitmap[byteNum] & (1 << bit)) == 0)
				{
					data[row][col] &= 0xFFFEFEFE;
				}
				else
				{
					data[row][col] |= 0x00010101;
				}
			}
		}
		writePpm(inout, data);
		return true;
	}
}
