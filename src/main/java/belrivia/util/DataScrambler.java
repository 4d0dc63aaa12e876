package belrivia.util;

/** Scrambles the data part of MCP packets in place (packets flagged SCRAMBLE).
 *  Only MCPDataInterpreter calls it, on packets going to and coming from a device.
 *  The device's own wire form is not known here: this is a plain rolling XOR,
 *  its own inverse, shared by the program and the stand-in device.
 */
public class DataScrambler
{
	private static final int SEED = 0x5a;
	private static final int STEP = 0x1d;

	public static void scrambleData(byte[] data, int offset, int length)
	{
		int key = SEED;
		for (int i = 0; i < length; i++) {
			data[offset + i] ^= (byte) key;
			key = (key + STEP) & 0xff;
		}
	}

	public static void unscrambleData(byte[] data, int offset, int length)
	{
		scrambleData(data, offset, length);
	}
}
