package belrivia.util;

/** Conversions between numbers and byte arrays in network (big-endian) order. */
public class TypeConversionUtils
{
	/** @return the low numBytes bytes of value, most significant first */
	public static byte[] intToBytes(int value, int numBytes)
	{
		byte[] out = new byte[numBytes];
		for (int i = numBytes - 1; i >= 0; i--) {
			out[i] = (byte) value;
			value >>>= 8;
		}
		return out;
	}

	/** @return the unsigned number held in length bytes of data from offset */
	public static int bytesToInt(byte[] data, int offset, int length)
	{
		return (int) bytesToLong(data, offset, length);
	}

	/** @return the unsigned number held in length bytes of data from offset */
	public static long bytesToLong(byte[] data, int offset, int length)
	{
		long result = 0;
		for (int i = 0; i < length; i++)
			result = (result << 8) | (data[offset + i] & 0xff);
		return result;
	}
}
