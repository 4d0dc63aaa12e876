package app.util;

/**
 * This class provides methods to extract and insert ints, shorts and longs
 * to byte arrays (and visa versa). Byte order is big-endian.
 * 
 */
public class ByteUtils {

  /**
   * @param bytes Byte array to extract int from.
   * @param offset Byte offset in array where int starts.
   * @param numBytes Number of bytes to retrieve, which must be equal to or less
   *          than the size that stores the Java data type your are trying to
   *          obtain.
   * @return int value retrieved from array.
   */
  public static int readInt(byte[] bytes, int offset, int numBytes) {
    // Bytes are read most significant first; with numBytes 2 and bytes 0x01, 0xFF, the result is
    // 0x01FF = 511.
    int result = 0;

    for (int i = 0; i < numBytes; i++) {
      // The & 0xFF clears sign extension, so byte -1 adds 0xFF, not all ones; more than four bytes
      // pushes the earliest ones out.
      result = result << 8
          | Integer.parseInt(String.valueOf(bytes[offset + i])) & 0xFF;
    }

    return result;
  }

  /**
   * @param value Detail to convert to a byte array.
   * @param numBytes Size of array to generate.
   * @return newly allocated array of specified size that contains the specified
   *         value converted to a byte array.
   */
  public static byte[] intToBytes(int value, int numBytes) {
    int offset = 0;
    byte output[] = new byte[numBytes];

    for (int j = numBytes - 1; j >= 0; j--) {
      // The last array slot takes the lowest byte, so value 511 with numBytes 2 gives {0x01,
      // 0xFF}.
      output[j] = (byte) ((byte) value & 255);
      // An arithmetic shift, so for negative values any extra leading bytes become 0xFF.
      value >>= 8;
    }

    return output;
  }

  /**
   * @param bytes Byte array to extract short from.
   * @param offset Byte offset in array where short starts.
   * @param numBytes Number of bytes to retrieve, which must be equal to or less
   *          than the size that stores the Java data type your are trying to
   *          obtain.
   * @return short value retrieved from array.
   */
  public static short readShort(byte[] bytes, int offset, int numBytes) {
    int result = 0;

    for (int i = 0; i < numBytes; i++) {
      result = result << 8
          | Integer.parseInt(String.valueOf(bytes[offset + i])) & 0xFF;
    }

    // The value is built as an int, then cut to its low 16 bits, so only the last two bytes read
    // count.
    return (short) result;
  }

  /**
   * @param value Detail to convert to a byte array.
   * @param numBytes Size of array to generate.
   * @return newly allocated array of specified size that contains the specified
   *         value converted to a byte array.
   */
  public static byte[] shortToBytes(short value, int numBytes) {
    int offset = 0;
    byte output[] = new byte[numBytes];

    for (int j = numBytes - 1; j >= 0; j--) {
      // Same as intToBytes; the short is widened for the shift, so leading bytes past the second
      // repeat its sign.
      output[j] = (byte) ((byte) value & 255);
      value >>= 8;
    }

    return output;
  }

  /**
   * @param bytes Byte array to extract long from.
   * @param offset Byte offset in array where long starts.
   * @param numBytes Number of bytes to retrieve, which must be equal to or less
   *          than the size that stores the Java data type your are trying to
   *          obtain.
   * @return long value retrieved from array.
   */
  public static long readLong(byte[] bytes, int offset, int numBytes) {
    long result = 0;

    for (int i = 0; i < numBytes; i++) {
      // The & 0xFF mask is applied to a long, so up to eight bytes can be read without sign
      // smearing.
      result = result << 8
          | Long.parseLong(String.valueOf(bytes[offset + i])) & 0xFF;
    }

    return result;
  }

  /**
   * @param value Detail to convert to a byte array.
   * @param numBytes Size of array to generate.
   * @return newly allocated array of specified size that contains the specified
   *         value converted to a byte array.
   */
  public static byte[] longToBytes(long value, int numBytes) {
    int offset = 0;
    byte output[] = new byte[numBytes];

    for (int j = numBytes - 1; j >= 0; j--) {
      // The lowest byte goes last, in big-endian order.
      output[j] = (byte) ((byte) value & 255);
      value >>= 8;
    }

    return output;
  }
}
