package com.dalvivik.pma.session;

import java.security.SecureRandom;

/**
 * The session's mutual 12-byte challenge and the password coding of the
 * printer database files, under the names this code line calls them by.
 * The work is done by SessionCipher (the same class under its other name).
 * <p>
 * Host side (PmaSession): verify() checks the printer's answer to the host's
 * challenge, getConversion() answers the printer's challenge.
 * Printer side (the counterpart a printer runs): getResponse() answers a host
 * challenge so that the host's verify() accepts it, accepts() checks the
 * host's getConversion() of the printer's challenge.
 */
public class SecurityCheck extends SessionCipher {

  private static final SecureRandom randomBits = new SecureRandom();

  private byte[] challenge;

  public SecurityCheck(byte[] challenge) {
    super(challenge);
    this.challenge = challenge;
  }

  /**
   * The host's answer to the challenge.
   */
  public byte[] getConversion() {
    return scramble().clone();
  }

  /**
   * The printer's answer to a host challenge: the bits at the lock positions
   * that verify() reads are set, cleared or copied, all others are random.
   */
  public byte[] getResponse() {
    byte[] key = challenge;
    byte[] out = new byte[12];
    int blockIndex = 11 - (key[6] & 0x3);
    int countA = (key[blockIndex] & 15) + 10;
    int countB = (key[blockIndex - 1] & 15) + 10;
    int countC = (key[blockIndex - 2] & 15) + 10;
    int stepA = (key[blockIndex - 3] & 3) + 1;
    int stepB = ((key[blockIndex - 3] & 12) >> 2) + 1;
    int stepC = ((key[blockIndex - 3] & 48) >> 4) + 1;
    int startA = key[blockIndex - 4] & 31;
    int startB = key[blockIndex - 5] & 31;
    int startC = key[blockIndex - 6] & 31;
    int nextA = startA, nextB = startB, nextC = startC;
    int bitIndex = 0;

    for (int i = 11; i >= 0; i--) {
      out[i] = (byte) (0x40 | (randomBits.nextInt() & 0x3f));
      for (int bitMask = 1; bitMask < 64; bitMask <<= 1) {
        if (bitIndex == nextC)
          out[i] &= ~bitMask;
        else if (bitIndex == nextB)
          out[i] |= bitMask;
        else if (bitIndex == nextA)
          out[i] = (byte) ((out[i] & ~bitMask) | (key[i] & bitMask));
        bitIndex++;
        if ((bitIndex > nextB) && ((stepB * (countB - 1) + startB) >= bitIndex))
          nextB += stepB;
        if ((bitIndex > nextC) && ((stepC * (countC - 1) + startC) >= bitIndex))
          nextC += stepC;
        if ((bitIndex > nextA) && ((stepA * (countA - 1) + startA) >= bitIndex))
          nextA += stepA;
      }
    }
    return out;
  }

  /**
   * The printer's check of the host's answer (getConversion) to its challenge.
   */
  public boolean accepts(byte[] answer) {
    byte[] key = challenge;
    boolean match = true;
    int blockIndex = key[3] & 0x3;
    int countA = (key[blockIndex] & 15) + 10;
    int countC = (key[blockIndex + 1] & 15) + 10;
    int countB = (key[blockIndex + 2] & 15) + 10;
    int stepA = ((key[blockIndex + 3] & 48) >> 4) + 1;
    int stepC = ((key[blockIndex + 3] & 12) >> 2) + 1;
    int stepB = (key[blockIndex + 3] & 3) + 1;
    int startA = key[blockIndex + 4] & 31;
    int startC = key[blockIndex + 5] & 31;
    int startB = key[blockIndex + 6] & 31;
    int nextA = startA, nextB = startB, nextC = startC;
    int bitIndex = 0;

    for (int i = 0; i < 12; i++) {
      for (int bitMask = 32; bitMask > 0; bitMask >>= 1) {
        int dataBit = answer[i] & bitMask;
        if (bitIndex == nextB) {
          if (dataBit == 0)
            match = false;
        }
        else if (bitIndex == nextC) {
          if (dataBit != 0)
            match = false;
        }
        else if (bitIndex == nextA) {
          if (dataBit != (key[i] & bitMask))
            match = false;
        }
        bitIndex++;
        if ((bitIndex > nextB) && ((stepB * (countB - 1) + startB) >= bitIndex))
          nextB += stepB;
        if ((bitIndex > nextC) && ((stepC * (countC - 1) + startC) >= bitIndex))
          nextC += stepC;
        if ((bitIndex > nextA) && ((stepA * (countA - 1) + startA) >= bitIndex))
          nextA += stepA;
      }
    }
    return match;
  }

  /**
   * Starts the password coding of a file anew.
   */
  public static void resetKey() {
    resetKeyIndex();
  }

  public static String encrypt(String text) {
    return encodeString(text);
  }

  public static String decrypt(String text) {
    return decodeString(text);
  }
}
