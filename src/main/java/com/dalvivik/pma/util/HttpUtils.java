/*
 * Converts bytes to strings one char per byte value (0 to 255) and back, and packs binary data
 * into a URL-encoded zlib-compressed string and back. getCompressedBinary chains deflateData,
 * byteArrayToString and URL encoding; getUnCompressedBinary runs URL decoding, stringToByteArray
 * and inflateData. Failures inside either chain yield an empty result rather than an exception.
 */
package com.dalvivik.pma.util;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class HttpUtils {

  public static String byteArrayToString(byte b[], int offset, int len) {
    // An out-of-range offset or length returns an empty string rather than throwing.
    if (b == null || offset < 0 || (offset + len) > b.length) {
      return "";
    }

    char cBuf[] = new char[len];

    for (int i = 0; i < len; i++) {
      cBuf[i] = ((char) (b[offset + i] & 0xff));
    }

    return new String(cBuf);
  }

  public static String byteArrayToString(byte b[]) {
    if (b == null) {
      return "";
    }

    return byteArrayToString(b, 0, b.length);
  }

  public static byte[] stringToByteArray(String s) {
    if (s != null) {
      byte bBuf[] = new byte[s.length()];
      for (int i = 0; i < bBuf.length; i++) {
        // Keeps only the low 8 bits of each char, which matches byteArrayToString exactly for
        // chars 0 to 255.
        bBuf[i] = ((byte) (s.charAt(i) & 0xff));
      }
      return bBuf;
    }

    return new byte[0];
  }

  public static String getCompressedBinary(byte data[]) {
    String result = "";

    try {
      data = deflateData(data);
      // Chars 128 to 255 encode as two UTF-8 percent escapes each, and decoding with the same
      // charset restores the single char.
      result = URLEncoder.encode(byteArrayToString(data), "UTF-8");
    } catch (Exception e) {
    }

    return result;
  }

  public static byte[] getUnCompressedBinary(String data) {
    byte result[] = new byte[0];

    try {
      //	decoded data is String compressed with ZLib
      data = URLDecoder.decode(data, "UTF-8");
      result = inflateData(stringToByteArray(data));
    } catch (Exception e) {
      System.out.println("FH: " + e.getMessage());
    }

    return result;
  }

  public static byte[] deflateData(byte data[])
      throws Exception {
    byte tBuf[] = new byte[256];
    int len;

    StringWriter sw = new StringWriter();
    sw.write(1);

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    Deflater def = new Deflater(Deflater.BEST_COMPRESSION);

    def.setInput(data);
    def.finish();
    // Primes the loop; after finish, deflate returns 0 once all compressed output has been drained
    // in 256-byte chunks.
    len = 1;

    //	compress the data
    while (len > 0) {
      len = def.deflate(tBuf);
      baos.write(tBuf, 0, len);
    }

    return baos.toByteArray();
  }

  //	Inflate will UNZIP the data
  public static byte[] inflateData(byte data[])
      throws Exception {

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    Inflater inflator = new Inflater();
    inflator.setInput(data);
    byte tBuf[] = new byte[256];
    int size = 1;

    while (size > 0) {
      // Returns 0 once the stream is finished or needs more input, which ends the loop.
      size = inflator.inflate(tBuf);
      baos.write(tBuf, 0, size);
    }

    return baos.toByteArray();
  }
}
