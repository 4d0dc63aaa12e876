// Part of the stand-in printer (stands in for a printer's control-session security): the printer side of
// the lock-key challenge that the program's session code checks at session open, and the binary-ASCII
// encoding that the program's com.dalvivik.pma.util.BinaryAscii decodes.
package standin.printer;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;

/**
 * The lock-key challenge of the program's session code (SessionCipher, called as SecurityCheck): a
 * challenge's bytes select three bit series A, B and C; the answer to a challenge has the B bits set,
 * the C bits cleared and the A bits equal to the challenge's, the other bits are free. The host checks
 * the printer's answer with verify() (bits taken from byte 11 down, least significant bit first) and
 * answers the printer's challenge with scramble() (bytes 0 up, bit 5 down), so the two directions
 * place the series differently; each method below is the counterpart of one of them.
 */
class SessionChallenge {

  private static final SecureRandom random = new SecureRandom();

  /** The printer's answer to the host's challenge, as the host's verify() checks it. */
  static byte[] response(byte[] key) {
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
      out[i] = (byte) (0x40 | (random.nextInt() & 0x3F));
      for (int bitMask = 1; bitMask < 64; bitMask <<= 1) {
        if (bitIndex == nextC) {
          out[i] &= ~bitMask;
        } else if (bitIndex == nextB) {
          out[i] |= bitMask;
        } else if (bitIndex == nextA) {
          out[i] = (byte) ((out[i] & ~bitMask) | (key[i] & bitMask));
        }
        bitIndex++;
        if ((bitIndex > nextB) && ((stepB * (countB - 1) + startB) >= bitIndex)) {
          nextB += stepB;
        }
        if ((bitIndex > nextC) && ((stepC * (countC - 1) + startC) >= bitIndex)) {
          nextC += stepC;
        }
        if ((bitIndex > nextA) && ((stepA * (countA - 1) + startA) >= bitIndex)) {
          nextA += stepA;
        }
      }
    }
    return out;
  }

  /** Whether the host's answer to the printer's challenge (its scramble()) holds the lock bits. */
  static boolean accepts(byte[] key, byte[] answer) {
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
          match &= dataBit != 0;
        } else if (bitIndex == nextC) {
          match &= dataBit == 0;
        } else if (bitIndex == nextA) {
          match &= dataBit == (key[i] & bitMask);
        }
        bitIndex++;
        if ((bitIndex > nextB) && ((stepB * (countB - 1) + startB) >= bitIndex)) {
          nextB += stepB;
        }
        if ((bitIndex > nextC) && ((stepC * (countC - 1) + startC) >= bitIndex)) {
          nextC += stepC;
        }
        if ((bitIndex > nextA) && ((stepA * (countA - 1) + startA) >= bitIndex)) {
          nextA += stepA;
        }
      }
    }
    return match;
  }

  static byte[] newChallenge() {
    byte[] b = new byte[12];
    random.nextBytes(b);
    for (int i = 0; i < 12; i++) {
      b[i] = (byte) ((b[i] & 0x7F) | 0x40);
    }
    return b;
  }

  /** The 24 bytes sent after '@': answer and own challenge interleaved, answer first. */
  static byte[] interleave(byte[] answer, byte[] challenge) {
    byte[] b = new byte[24];
    for (int i = 0; i < 12; i++) {
      b[2 * i] = answer[i];
      b[2 * i + 1] = challenge[i];
    }
    return b;
  }

  /**
   * Binary-ASCII: a 32-bit byte count (most significant first) followed by the data, as one bit
   * stream cut into 6-bit groups, each sent as 0x40 + value; the last group is padded with zeros.
   */
  static byte[] binaryAscii(byte[] data) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    long acc = 0;
    int bits = 0;
    byte[] all = new byte[4 + data.length];
    int n = data.length;
    all[0] = (byte) (n >>> 24);
    all[1] = (byte) (n >>> 16);
    all[2] = (byte) (n >>> 8);
    all[3] = (byte) n;
    System.arraycopy(data, 0, all, 4, n);
    for (byte b : all) {
      acc = (acc << 8) | (b & 0xFF);
      bits += 8;
      while (bits >= 6) {
        bits -= 6;
        out.write(0x40 | (int) ((acc >>> bits) & 0x3F));
      }
      acc &= (1L << bits) - 1;
    }
    if (bits > 0) {
      out.write(0x40 | (int) ((acc << (6 - bits)) & 0x3F));
    }
    return out.toByteArray();
  }
}
