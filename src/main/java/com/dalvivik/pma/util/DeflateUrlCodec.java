package com.dalvivik.pma.util;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * This class is responsible for utilizing the Java Zip options to compress a
 * byte array using a deflate compression algorithm. Additionally in the case
 * of encoding the component will also perform URL encoding. In the decode case
 * the component will perform URL decoding and then deflate decompression.
 */
public class DeflateUrlCodec {

	/**
	 * This method facilitates the conversion of byte array data to a String
	 * representation. Java String's are UNICODE based characters as opposed
	 * to 8bit data. This poses a problem when converting binary data to a
	 * String, so each byte is mapped to one character.
	 * @param bytes the byte array to convert to a string
	 * @param offset the offset into the byte array
	 * @param length the number of bytes to convert
	 * @return a String holding byte array data or an empty String
	 */
	public static String bytesToString(byte[] bytes, int offset, int length) {
		// check parameters
		if((bytes == null) || (offset < 0) || (offset+length > bytes.length)) {
			return "";
		}
		String output = null;
		char chars[] = new char[length]; // length in byte count
		for(int character = 0; character < length; character++) {
			// Remove the 0xffffff00 to load the LSB of four bytes (upper ones are zero)
			chars[character] = (char)(bytes[offset+character] & 0xFF);
		}
		output = new String(chars);

		return output;
	}

	/**
	 * This method facilitates the conversion of byte array data to a String
	 * representation. Java String's are UNICODE based characters as opposed
	 * to 8bit data. This poses a problem when converting binary data to a
	 * String, so each byte is mapped to one character.
	 * @param bytes the byte array to convert to a string
	 * @return a String holding byte array data or an empty String
	 */
	public static String bytesToString(byte[] bytes) {
		String text = null;
		if(bytes == null) {
			text = "";
		} else {
			text = DeflateUrlCodec.bytesToString(bytes, 0, bytes.length);
		}

		return text;
	}

	/**
	 * This method facilitates the conversion of String into byte array data.
	 * Java String's are UNICODE based characters as opposed to 8bit data.
	 * Each character is truncated to its low byte.
	 * @param text the string to convert to a byte array
	 * @return a byte array holding String data or a default byte array (new byte[0])
	 */
	public static byte[] stringToBytes(String text) {
		byte output[] = null;
		if(text != null) {
			output = new byte[text.length()];
			for(int character = 0; character < output.length; character++) {
				// Characters above 255 lose their high byte, so only strings from bytesToString
				// round-trip.
				output[character] = (byte)(text.charAt(character) & 0xFF);
			}
		} else {
			output = new byte[0];
		}

		return output;
	}

	/**
	 * This method utilizes the Java Zip compression algorithm and encodes the
	 * results into URL encoded data.
	 * @param data the data for deflate compression and URL encoding
	 * @return a string of data or an empty String if an error occurred
	 */
	public static String encodeForUrl(byte[] data) {
		String urlData = "";
		try {
			// first deflate the data
			byte[] deflated = DeflateUrlCodec.deflate(data);

			// then URL encode it using UTF-8
			urlData = URLEncoder.encode(DeflateUrlCodec.bytesToString(deflated), "UTF-8");
		} catch(Exception e) {
			// nothing - it is a case of empty String
		}
		return urlData;
	}

	/**
	 * This method utilizes the Java Zip compression algorithm and decodes the
	 * URL encoded data to return the data as a byte array.
	 * @param data the data for URL decode and inflate
	 * @return the data as a byte array or new byte[0] on error
	 */
	public static byte[] decodeFromUrl(String data) {
		byte[] inflated = new byte[0];
		try {
			// first URL decode the data back to an inflate-able string using UTF-8
			byte[] decoded = DeflateUrlCodec.stringToBytes(URLDecoder.decode(data, "UTF-8"));
			// then re-inflate before returning the results

			inflated = DeflateUrlCodec.inflate(decoded);
		} catch(Exception e) {
			System.out.println("FH: " +e.getMessage());
			// nothing - it is a case of empty Byte[]
		}
		return inflated;
	}

	/**
	 * A support method to compress data utilizing the java.util.zip package
	 * @param data the data to be compressed
	 * @return the compressed data (byte[])
	 * @exception Exception error occured during compression
	 */
	public static byte[] deflate(byte[] data) throws Exception {
		// implement the compression through the deflate in the java zip package
		byte[] buffer = new byte[256];
		StringWriter sw = new StringWriter();
		sw.write(1);
		ByteArrayOutputStream boas = new ByteArrayOutputStream();

		// BEST_COMPRESSION trades speed for smaller output, which shortens the URL text.
		Deflater def = new Deflater(Deflater.BEST_COMPRESSION);
		def.setInput(data);
		def.finish();
		int checkedBytes = 1;
		// Loops until deflate returns 0; finish must be called before this so all input gets
		// flushed.
		while(checkedBytes > 0) {
			// returns the compressed data excluding extras
			checkedBytes = def.deflate(buffer); // return # bytes inserted into buffer
			// NOTE: careful that you do not write too much of the byte array

			boas.write(buffer, 0, checkedBytes);
		}
		return boas.toByteArray();
	}

	/**
	 * A support method to de-compress data utilizing the java.util.zip package
	 * @param data the data to be de-compressed
	 * @return the de-compressed data (byte[])
	 * @exception Exception error occured during inflating or de-compression
	 */
	public static byte[] inflate(byte[] data) throws Exception {
		ByteArrayOutputStream boas = new ByteArrayOutputStream();

		Inflater inflat = new Inflater();
		inflat.setInput(data);

		byte[] buffer = new byte[256];
		int checkedBytes = 1;
		// de-compress and return the results
		while(checkedBytes > 0) {
			checkedBytes = inflat.inflate(buffer);
			boas.write(buffer, 0, checkedBytes);
		}
		return boas.toByteArray();
	}
}
