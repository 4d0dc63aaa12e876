package com.dalvivik.pma.scramble;

import java.util.Random;

public class BitScrambler {
	
	private byte[] key;
	private byte[] scrambled;

	private int baseIndex;
	private int bitMask;
	private int keyBit;
	private int dataBit;

	private int spanA;
	private int spanC;
	private int spanB;
	private int stepA;
	private int stepC;
	private int stepB;
	private int startA;
	private int startC;
	private int startB;
	
	private static final int INITIAL_INDEX = 23;

	private static final byte[] tableBytes = "".getBytes();	
	
	private static int tableIndex = INITIAL_INDEX;

	public BitScrambler(byte[] keyVal) {
		key = new byte[12];
		key = keyVal;
		bitMask = 0;
		keyBit = 0;
		dataBit = 0;
		scrambled = new byte[12];
	}

	// Checks the low six bits of each of the 12 bytes: bits at the C positions must be clear,
	// bits at the B positions must be set and bits at the A positions must match the key.
	public boolean verify(byte[] scrambledVal) {
		boolean failed = false;
		int bitPos = 0;
		int curStartA;
		int curStartB;
		int curStartC;

		baseIndex = 11 - (key[6] & 3);
		spanA = (key[baseIndex] & 15) + 10;
		spanB = (key[baseIndex - 1] & 15) + 10;
		spanC = (key[baseIndex - 2] & 15) + 10;
		stepA = (key[baseIndex - 3] & 3) + 1;
		stepB = ((key[baseIndex - 3] & 12) >> 2) + 1;
		stepC = ((key[baseIndex - 3] & 48) >> 4) + 1;
		startA = (key[baseIndex - 4] & 31);
		startB = (key[baseIndex - 5] & 31);
		startC = (key[baseIndex - 6] & 31);
		curStartA = startA;
		curStartB = startB;
		curStartC = startC;
		
		for (int byteIx = 11; byteIx >= 0; byteIx--) {
			bitMask = 1;
			while (bitMask < 64) {
				keyBit = key[byteIx] & bitMask;
				dataBit = scrambledVal[byteIx] & bitMask;
				if (bitPos == curStartC) {
					if (dataBit > 0)
						failed = true;
				} else if (bitPos == curStartB) {
					if (dataBit == 0)
						failed = true;
				} else if (bitPos == curStartA) {
					if (dataBit != keyBit)
						failed = true;
				}
				bitPos++;
				if (bitPos > curStartB && (stepB * (spanB - 1)) + startB >= bitPos)
					curStartB += stepB;
				if (bitPos > curStartC && (stepC * (spanC - 1)) + startC >= bitPos)
					curStartC += stepC;
				if (bitPos > curStartA && (stepA * (spanA - 1)) + startA >= bitPos)
					curStartA += stepA;
				bitMask = bitMask << 1;
			}
		}

		return !failed;
	}

	// Builds 12 bytes from the key with bit 6 set: B positions set, C positions cleared,
	// A positions copied from the key and all other low bits random.
	public byte[] scramble() {
		int bitPos = 0;
		int revByteIx;
		int curStartA;
		int curStartC;
		int curStartB;

		baseIndex = key[3] & 3;
		spanA = (key[baseIndex] & 15) + 10;
		spanC = (key[baseIndex + 1] & 15) + 10;
		spanB = (key[baseIndex + 2] & 15) + 10;
		stepA = ((key[baseIndex + 3] & 48) >> 4) + 1;
		stepC = ((key[baseIndex + 3] & 12) >> 2) + 1;
		stepB = (key[baseIndex + 3] & 3) + 1;
		startA = (key[baseIndex + 4] & 31);
		startC = (key[baseIndex + 5] & 31);
		startB = (key[baseIndex + 6] & 31);
		curStartA = startA;
		curStartC = startC;
		curStartB = startB;

		for (revByteIx = 0; revByteIx < 12; revByteIx++) {
			scrambled[revByteIx] = key[revByteIx];
			scrambled[revByteIx] = (byte)(scrambled[revByteIx] & 127);
			scrambled[revByteIx] = (byte)(scrambled[revByteIx] | 64);
			for (bitMask = 0x20; bitMask > 0; bitMask = bitMask >> 1) {
				dataBit = key[revByteIx] & bitMask;
				if (bitPos == curStartB)
					scrambled[revByteIx] = (byte)(scrambled[revByteIx] | bitMask);
				else if (bitPos == curStartC)
					scrambled[revByteIx] = (byte)(scrambled[revByteIx] & ~bitMask);
				else if (bitPos != curStartA) {
					if ((new Random().nextInt() & 1) == 0)
						scrambled[revByteIx] = (byte)(scrambled[revByteIx] & ~bitMask);
					else
						scrambled[revByteIx] = (byte)(scrambled[revByteIx] | bitMask);
				}
				bitPos++;
				if (bitPos > curStartB && (stepB * (spanB - 1)) + startB >= bitPos)
					curStartB += stepB;
				if (bitPos > curStartC && (stepC * (spanC - 1)) + startC >= bitPos)
					curStartC += stepC;
				if (bitPos > curStartA && (stepA * (spanA - 1)) + startA >= bitPos)
					curStartA += stepA;
			}
		}
		
		return scrambled;
	}
	
	public static void resetTableIndex() {
		tableIndex = INITIAL_INDEX;
	}

	public static String decode(String inString) {
		byte[] inBytes = inString.getBytes();
		byte[] outBytes = new byte[inBytes.length / 2];
		int tableInner = tableIndex;
		int tableVal;
		for (int ix = 0; ix < outBytes.length; ix++) {
			tableVal = ((inBytes[ix * 2] << 4) & 240) + (inBytes[(ix * 2) + 1] & 15) - tableBytes[tableInner];
			outBytes[ix] = (byte)(tableVal & 0xFF);
			tableInner = (tableInner + 1 < tableBytes.length) ? tableInner + 1 : 0;
		}
		tableIndex = (tableIndex + 1 < tableBytes.length) ? tableIndex + 1 : 0;
		return new String(outBytes);
	}

	public static String encode(String inString) {
		byte[] inBytes = inString.getBytes();
		byte[] outBytes = new byte[inBytes.length * 2];
		int tableInner = tableIndex;
		int tableVal;
		for (int ix = 0; ix < inBytes.length; ix++) {
			tableVal = inBytes[ix] + tableBytes[tableInner];
			outBytes[ix * 2] = (byte)(64 + ((tableVal >> 4) & 15));
			outBytes[(ix * 2) + 1] = (byte)(64 + (tableVal & 15));
			tableInner = (tableInner + 1 < tableBytes.length) ? tableInner + 1 : 0;
		}
		tableIndex = (tableIndex + 1 < tableBytes.length) ? tableIndex + 1 : 0;
		return new String(outBytes);
	}

}
