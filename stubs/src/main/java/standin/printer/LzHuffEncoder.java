// Part of the stand-in printer (stands in for the printer's packing of its configuration language text): the
// encoder of the LZ + adaptive Huffman format that the program's configuration reader unpacks: a 4-byte
// big-endian length, then the bit stream (4096-byte ring filled with spaces, writing from 4036, matches of 5..60
// bytes as codes 256..311, positions as a table-coded upper 6 bits and 6 plain bits).
package standin.printer;

import java.io.ByteArrayOutputStream;

class LzHuffEncoder {
  private static final int N = 4096, F = 60, THRESHOLD = 4, N_CHAR = 256 - THRESHOLD + F, T = N_CHAR * 2 - 1, R = T - 1;
  private static final int MAX_FREQ = 0x8000;

  private final int[] freq = new int[T + 1];
  private final int[] prnt = new int[T + N_CHAR];
  private final int[] son = new int[T];
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private int bitBuf, bitCount;

  /** The packed form of data. */
  static byte[] encode(byte[] data) {
    return new LzHuffEncoder().pack(data);
  }

  private byte[] pack(byte[] data) {
    int n = data.length;
    out.write(n >>> 24);
    out.write(n >>> 16);
    out.write(n >>> 8);
    out.write(n);
    startHuff();
    // The history the reader holds: N - F spaces, then the text.
    byte[] v = new byte[N - F + n];
    java.util.Arrays.fill(v, 0, N - F, (byte) ' ');
    System.arraycopy(data, 0, v, N - F, n);
    int cur = N - F;
    while (cur < v.length) {
      int bestLen = 0, bestPos = 0;
      for (int s = Math.max(0, cur - (N - 1)); s < cur; s++) {
        int len = 0;
        while (len < F && cur + len < v.length && v[s + len] == v[cur + len]) {
          len++;
        }
        if (len > bestLen) {
          bestLen = len;
          bestPos = s;
        }
      }
      if (bestLen > THRESHOLD) {
        encodeChar(255 - THRESHOLD + bestLen);
        encodePosition(((cur & (N - 1)) - (bestPos & (N - 1)) - 1) & (N - 1));
        cur += bestLen;
      } else {
        encodeChar(v[cur] & 0xFF);
        cur++;
      }
    }
    if (bitCount > 0) {
      out.write(bitBuf << (8 - bitCount));
    }
    // The reader looks up to two bytes ahead of the last code.
    out.write(0);
    out.write(0);
    return out.toByteArray();
  }

  private void putBit(int b) {
    bitBuf = (bitBuf << 1) | b;
    if (++bitCount == 8) {
      out.write(bitBuf);
      bitBuf = 0;
      bitCount = 0;
    }
  }

  private void putBits(int count, int value) {
    for (int i = count - 1; i >= 0; i--) {
      putBit((value >> i) & 1);
    }
  }

  private void encodeChar(int c) {
    int[] path = new int[T];
    int len = 0;
    int k = prnt[c + T];
    do {
      path[len++] = k & 1;
      k = prnt[k];
    } while (k != R);
    for (int i = len - 1; i >= 0; i--) {
      putBit(path[i]);
    }
    update(c);
  }

  /** Upper 6 bits as a code of 3..8 bits (the codes of each length follow each other), then the lower 6 bits. */
  private void encodePosition(int c) {
    int upper = c >> 6;
    int code = 0;
    for (int u = 0; u <= upper; u++) {
      int bits = pLen(u);
      if (u == upper) {
        putBits(bits, code >> (8 - bits));
      }
      code += 256 >> bits;
    }
    putBits(6, c & 0x3F);
  }

  private static int pLen(int u) {
    return u < 1 ? 3 : u < 4 ? 4 : u < 12 ? 5 : u < 24 ? 6 : u < 48 ? 7 : 8;
  }

  private void startHuff() {
    for (int i = 0; i < N_CHAR; i++) {
      freq[i] = 1;
      son[i] = i + T;
      prnt[i + T] = i;
    }
    for (int i = 0, j = N_CHAR; j <= R; i += 2, j++) {
      freq[j] = freq[i] + freq[i + 1];
      son[j] = i;
      prnt[i] = prnt[i + 1] = j;
    }
    freq[T] = 0xFFFF;
    prnt[R] = 0;
  }

  private void reconst() {
    int j = 0;
    for (int i = 0; i < T; i++) {
      if (son[i] >= T) {
        freq[j] = (freq[i] + 1) / 2;
        son[j] = son[i];
        j++;
      }
    }
    for (int i = 0, jj = N_CHAR; jj < T; i += 2, jj++) {
      int f = freq[jj] = freq[i] + freq[i + 1];
      int k = jj - 1;
      while (f < freq[k]) {
        k--;
      }
      k++;
      System.arraycopy(freq, k, freq, k + 1, jj - k);
      freq[k] = f;
      System.arraycopy(son, k, son, k + 1, jj - k);
      son[k] = i;
    }
    for (int i = 0; i < T; i++) {
      int k = son[i];
      if (k >= T) {
        prnt[k] = i;
      } else {
        prnt[k] = prnt[k + 1] = i;
      }
    }
  }

  private void update(int c) {
    if (freq[R] == MAX_FREQ) {
      reconst();
    }
    c = prnt[c + T];
    do {
      int k = ++freq[c];
      int l = c + 1;
      if (k > freq[l]) {
        while (k > freq[++l]) {
          // find the last node of lower frequency
        }
        l--;
        freq[c] = freq[l];
        freq[l] = k;
        int i = son[c];
        prnt[i] = l;
        if (i < T) {
          prnt[i + 1] = l;
        }
        int j = son[l];
        son[l] = i;
        prnt[j] = c;
        if (j < T) {
          prnt[j + 1] = c;
        }
        son[c] = j;
        c = l;
      }
      c = prnt[c];
    } while (c != 0);
  }
}
