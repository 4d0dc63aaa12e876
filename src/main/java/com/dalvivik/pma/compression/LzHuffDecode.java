package com.dalvivik.pma.compression;

/**
 * Decompresses LZHUFF encoded data held in a byte array.
 */
public class LzHuffDecode implements LzHuffDefine {
	private boolean fDebug = false;

	private int textsize;

	/**
	 * Ring buffer of 4096 positions plus room past the end; every write index is masked with
	 * 0xfff.
	 */
	private short[] textbuff = new short[4155];

	/**
	 * 312 leaves plus 311 internal nodes give 623 entries; the extra slot at 623 holds 0xffff so
	 * upward scans in update stop there.
	 */
	private int[] freq = new int[624];

	/**
	 * Indexes 0..622 give the parent of a node, and 623..934 give the parent of leaf c at c + 623.
	 */
	private short[] prnt = new short[935];

	/**
	 * A value of 623 or more marks a leaf for code value - 623; a smaller value is the left child,
	 * and the right child is at that index + 1.
	 */
	private short[] son = new short[623];

	private int getbuf;

	private short getlen;

	private byte[] inBytes = null;

	private char[] outChars = null;

	private byte[] outBytes = null;

	private int inIndex; // pointer to the byte to be read in inBytes

	private int inSize; // size of inBytes

	private int outIndex; // pointer to the byte to be written in outBytes

	private void DecodeInit() {
		textsize = 0;
		getbuf = 0;
		getlen = 0;
		inIndex = 0;
		outIndex = 0;
	}

	private void StartHuff() {
		short i, j;

		// Every code starts as a leaf of weight 1, so the first symbols decode with a balanced
		// tree.
		for (i = 0; i < 312; i++) {
			freq[i] = 1;
			son[i] = (short) (i + 623);
			prnt[i + 623] = i;
		}
		i = 0;
		j = 312;
		// Pairs nodes i and i + 1 under node j, so the root ends at 622; for example node 312
		// joins leaves 0 and 1 with weight 2.
		while (j <= 622) {
			freq[j] = freq[i] + freq[i + 1] & 0xffff;
			son[j] = i;
			prnt[i + 1] = prnt[i] = j;
			i += 2;
			j++;
		}
		freq[623] = 0xffff;
		// The root's parent is 0, which ends the upward walk in update.
		prnt[622] = 0;
	}

	/* reconstruction of frequency table */
	private void reconst() {
		int i, j, k, f;

		/* collect leaf nodes in the first half of the table and replace the frequency by half */
		j = 0;
		for (i = 0; i < 623; i++) {
			if (son[i] >= 623) {
				freq[j] = (freq[i] + 1) / 2 & 0xffff;
				son[j] = son[i];
				j++;
			}
		}

		/* begin constructing tree by connecting sons */
		i = 0;
		j = 312;
		while (j < 623) {
			k = i + 1;
			f = freq[j] = freq[i] + freq[k] & 0xffff;
			for (k = j - 1; f < freq[k]; k--) {
				;
			}
			k++;
			int l = j - k;
			for (int m = l - 1; m >= 0; m--) {
				freq[k + 1 + m] = freq[k + m];
				son[k + 1 + m] = son[k + m];
			}
			freq[k] = f & 0xffff;
			son[k] = (short) (i & 0xffff);
			i += 2;
			j++;
		}
		/* connect prnt */
		for (i = 0; i < 623; i++) {
			k = son[i];
			if (k >= 623) {
				prnt[k] = (short) (i & 0xffff);
			} else {
				prnt[k + 1] = prnt[k] = (short) (i & 0xffff);
			}
		}
	}

	/* increment frequency of given code by one, and update tree */
	private void update(short c) {
		short i, j, k, l;

		// Halves all weights once the root reaches 32768, keeping counts inside 16 bits.
		if (freq[622] == 32768) {
			reconst();
		}
		// Starts at the leaf for code c and raises each ancestor's weight up to the root.
		c = prnt[c + 623];
		do {
			k = (short) ++freq[c];
			/* if the order is disturbed, exchange nodes */
			l = (short) (c + 1);
			// Swaps the node with the last node of a lower weight, so weights stay sorted in
			// ascending order; both children of each moved subtree get the new parent.
			if (k > freq[l]) {
				while (k > freq[++l]) {
					;
				}
				l--;
				freq[c] = freq[l];
				freq[l] = k & 0xffff;

				i = son[c];
				prnt[i] = l;
				if (i < 623) {
					prnt[i + 1] = l;
				}

				j = son[l];
				son[l] = i;

				prnt[j] = c;
				if (j < 623) {
					prnt[j + 1] = c;
				}
				son[c] = j;

				c = l;
			}
			c = prnt[c];
		} while (c != 0); /* do it until reaching the root */
	}

	/* get one bit */
	private short GetBit() {
		// Keeps more than 8 bits buffered at the top of a 16-bit window; past the end of input,
		// zero bytes are fed in.
		while (getlen <= 8) {
			short i;
			if (inIndex < inSize) {
				i = (short) (inBytes[inIndex++] & 0xff);
			} else {
				i = 0;
			}
			getbuf |= i << 8 - getlen;
			getbuf &= 0xffff;
			getlen += 8;
		}
		short i = (short) (getbuf & 0xffff);
		getbuf = getbuf << 1 & 0xffff;
		getlen--;
		// After the cast the top bit of the window is the sign bit, so a negative value means the
		// next bit is 1.
		return (short) (i < 0 ? 1 : 0);
	}

	/* get one byte */
	private short GetByte() {
		short i;
		while (getlen <= 8) {
			if (inIndex < inSize) {
				i = (short) (inBytes[inIndex++] & 0xff);
			} else {
				i = 0;
			}
			getbuf |= i << 8 - getlen;
			getbuf &= 0xffff;
			getlen += 8;
		}
		i = (short) (getbuf & 0xffff);
		getbuf = getbuf << 8 & 0xffff;
		getlen -= 8;

		// Returns the top 8 bits of the window in the range 0..255.
		i = (short) (i >> 8 & (short) 0x00FF);
		return i;
	}

	private int DecodePosition() {
		int i;
		int j;
		int c;

		/* recover upper 6 bits from table */
		i = GetByte();
		// d_code and d_len are indexed by the full first byte; d_len counts that byte, so j - 2
		// more bits follow.
		c = d_code[i] << 6;
		j = d_len[i];

		/* read lower 6 bits verbatim */
		j -= 2;
		while (j-- != 0) {
			i = (i << 1) + GetBit();
		}
		// Keeps only the low 6 bits, so the position is in the range 0..4095.
		c = c | (i & 0x3f);

		return c;
	}

	/* decode one character */
	private short DecodeChar() {
		short c;

		c = son[622];

		/* travel from root to leaf, choosing the smaller child node (son[]) if the read bit is 0,
		 * the bigger (son[]+1) if 1 */
		while (c < 623) {
			c += GetBit();
			c = son[c];
		}
		c -= 623;
		update(c);
		return c;
	}

	private void lzerr() {
		System.out.println("Decompression not successful!");

		System.out.println("outIndex = " + outIndex + " textsize = " + textsize);
	}

	/* Setup the input arrays, the output arrays, and initialize global values.
	 * Returns false if the stored textsize cannot be produced from the input. */
	private boolean setup(byte[] inData, boolean CharData) {
		DecodeInit();

		inBytes = inData;
		inSize = inData.length;
		/* read textsize */
		textsize = ((inBytes[inIndex++] & 0xff) << 24) + ((inBytes[inIndex++] & 0xff) << 16)
				+ ((inBytes[inIndex++] & 0xff) << 8) + ((inBytes[inIndex++] & 0xff) << 0);

		/* each code takes at least one bit and a match (at least 10 bits) yields at most 60 bytes,
		 * so one input byte can never expand to more than 48 output bytes */
		if (textsize < 0 || textsize == Integer.MAX_VALUE || (long) textsize > (long) (inSize - 4) * 48L) {
			// Rejects an input shorter than 4 bytes (through the header read), a negative size,
			// and a size the input cannot produce; for example 10 bytes allow at most (10 - 4) *
			// 48 = 288.
			return false;
		}

		/* + 1 to hold the terminating character */
		if (CharData == true) {
			outChars = new char[textsize + 1];
		} else {
			outBytes = new byte[textsize + 1];
		}
		StartHuff();

		// Fills the ring buffer with spaces up to 4036 so early matches find the same text the
		// encoder saw; 4036 is 4096 - 60, and 60 is the longest match.
		short r = 4036;
		for (short i = 0; i < r; i++) {
			textbuff[i] = ' ';
		}
		return true;
	}

	/* Decode inData into a char array using LZHUFF */
	public char[] charDecode(byte[] inData) {

		int k; /* index loop, position in ring buff */

		int c; /* char from decode, number inc/dec in ring buff */
		int i; /* final position in ring buff. */
		int j; /* final count in ring buff. */

		if (!setup(inData, true)) {
			lzerr();
			return null;
		}
		short r = 4036; /* Start writing data to ring buff at this location. */
		while (outIndex < textsize) {
			c = DecodeChar();
			if (c < 256) {
				outChars[outIndex++] = (char) (c & 0xff);

				if (fDebug == true) {
					System.out.print((char) (c & 0xff));
				}

				textbuff[r++] = (short) (c & 0xff);

				r &= 0xfff;
			} else {
				// The position counts back from the current write point; for example r = 4036 and
				// position 0 give 4035.
				i = (r - DecodePosition() - 1) & 0xfff;
				// Codes 256 and up are match lengths; code 256 gives a copy of 5 bytes.
				j = c - 255 + 4;

				// Copies byte by byte so a match can overlap the bytes it writes.
				for (k = 0; k < j; k++) {
					c = textbuff[(i + k) & 0xfff];

					outChars[outIndex++] = (char) (c & 0xff);

					if (fDebug == true) {
						System.out.print((char) (c & 0xff));
					}

					textbuff[r++] = (short) (c & 0xff);
					r &= 0xfff;
				}
			}
		}

		/* outChars[] has the decoded text in it which was originally in inBytes. */

		outChars[outIndex] = 0; /* terminate out for printing */

		// A match can run past textsize; the array has one slot of spare room only, so a longer
		// overrun throws rather than reaching this check.
		if (outIndex == textsize) {
			return outChars;
		} else {
			lzerr();
			return null;
		}
	}

	/* Decode inData into a byte array using LZHUFF */
	public byte[] byteDecode(byte[] inData) {

		int k; /* index loop, position in ring buff */

		int c; /* char from decode, number inc/dec in ring buff */
		int i; /* final position in ring buff. */
		int j; /* final count in ring buff. */

		if (!setup(inData, false)) {
			lzerr();
			return null;
		}
		short r = 4036; /* Start writing data to ring buff at this location. */
		while (outIndex < textsize) {
			c = DecodeChar();
			if (c < 256) {
				outBytes[outIndex++] = (byte) (c & 0xff);

				if (fDebug == true) {
					System.out.print((char) (c & 0xff));
				}

				textbuff[r++] = (short) (c & 0xff);

				r &= 0xfff;
			} else {
				i = (r - DecodePosition() - 1) & 0xfff;
				j = c - 255 + 4;

				for (k = 0; k < j; k++) {
					c = textbuff[(i + k) & 0xfff];

					outBytes[outIndex++] = (byte) (c & 0xff);

					if (fDebug == true) {
						System.out.print((char) (c & 0xff));
					}

					textbuff[r++] = (short) (c & 0xff);
					r &= 0xfff;
				}
			}
		}

		/* outBytes[] has the decoded data in it which was originally in inBytes. */

		outBytes[outIndex] = 0; /* terminate out for printing */

		if (outIndex == textsize) {
			return outBytes;
		} else {
			lzerr();
			return null;
		}
	}

	/* Set Debug mode so that decoder will echo output to console */
	public void LzHuffSetDebug() {
		fDebug = true;
	}

	/* Reset Debug mode so that decoder won't echo output to console */
	public void LzHuffResetDebug() {
		fDebug = false;
	}
}
