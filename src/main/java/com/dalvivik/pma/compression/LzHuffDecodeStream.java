package com.dalvivik.pma.compression;

import com.dalvivik.pma.products.ProductFrame;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Streams decoded bytes one at a time as a Reader; the first 4 bytes of the source hold the
 * decoded length.
 */
public class LzHuffDecodeStream extends Reader implements LzHuffDefine {
	// InputSource types: indicates where the data is coming from
	private static final byte iNone = -1;

	private static final byte iByte = 0;

	private static final byte iStream = 1;

	// maximum size in bytes for a language file
	public static final int MAX_LANG_CHARS = 600 * 1024;

	// error types
	private static final int UNINITIALIZED = 0;

	private static final int INPUT_SOURCE = 1;

	private int textsize;

	private byte[] textbuff = new byte[4155];

	private int[] freq = new int[624];

	private short[] prnt = new short[935];

	private short[] son = new short[623];

	private int getbuf;

	private short getlen;

	private byte[] inBytes = null; // bytes to decode

	private InputStream inStream = null; // bytes to decode

	private byte iType = iNone; // type of input source

	/**
	 * Holds the bytes of the current match that have not yet been read; a match is at most 60
	 * bytes.
	 */
	private byte[] outbuff = new byte[4155]; // output char buffer

	/**
	 * outIndex counts bytes handed to the caller, and outBytes counts the bytes filled in outbuff.
	 */
	private int outIndex, outBytes; // output markers

	private void error(int type) {
		switch (type) {
		case UNINITIALIZED:
			System.out.println("Error: LzHuffman tables are not initialized!");
			break;

		case INPUT_SOURCE:
		default:
			System.out.println(toString() + " Already has input source");
			break;
		}
	}

	/*--------------------------------------------------------------------------
	 * Method Name: clear
	 * Purpose:     resets class to an uninitialized state
	 *--------------------------------------------------------------------------*/
	public void clear() {
		textsize = 0;
		iType = iNone;
		inBytes = null;
		inStream = null;
	}

	/*--------------------------------------------------------------------------
	 * Method Name: setSource( InputStream )
	 * Purpose:     sets the input source as a stream
	 *--------------------------------------------------------------------------*/
	public boolean setSource(InputStream in) {
		boolean success = true;
		if (iType == iNone) {
			iType = iStream;
			inStream = in;
			// Reads the 4-byte length right away, so setting the source consumes those bytes from
			// the stream.
			if (DecodeInit() == false) {
				error(UNINITIALIZED);
				success = false;
			}
		} else {
			error(INPUT_SOURCE);
			success = false;
		}
		return (success);
	}

	/*--------------------------------------------------------------------------
	 * Method Name: setSource( byte [] )
	 * Purpose:     sets the input source as a byte []
	 *--------------------------------------------------------------------------*/
	public boolean setSource(byte[] in) {
		boolean success = true;
		if (iType == iNone) {
			iType = iByte;
			inBytes = in;
			if (DecodeInit() == false) {
				error(UNINITIALIZED);
				success = false;
			}
		} else {
			error(INPUT_SOURCE);
			success = false;
		}
		return (success);
	}

	/*--------------------------------------------------------------------------
	 * Method Name: getChar
	 * Purpose:     get the next input character
	 *--------------------------------------------------------------------------*/
	private int getChar() {
		if (iType == iByte) {
			if (inIndex < inBytes.length) {
				return 0xff & inBytes[inIndex++];
			} else {
				return (0);
			}
		} else if (iType == iStream) {
			try {
				// At end of stream this returns 0, as a byte array source does past its end.
				int c = inStream.read();
				return (c < 0 ? 0 : c);
			} catch (IOException e) {
				// a read failure yields 0
			}
		}
		return (0);
	}

	private int inIndex; // index of the next input character

	private int iIndex, r; // next unread byte in outbuff, ring buffer write position

	/*--------------------------------------------------------------------------
	 * Method Name: DecodeInit
	 * Purpose:     initialize decoder variables
	 *--------------------------------------------------------------------------*/
	private boolean DecodeInit() {
		textsize = 0;
		getbuf = 0;
		getlen = 0;
		outIndex = 0;
		outBytes = 0;
		inIndex = 0;
		iIndex = 0;

		// read length of decompressed data
		for (int i = 0; i < 4; i++) {
			// Big-endian length; for example bytes 00 00 01 00 give 256.
			textsize = (textsize << 8) + getChar();
		}

		// A zero length is treated as an error, so an empty payload can't be set as a source.
		if (textsize == 0) {
			System.out.println("Error reading textsize");
			return (false);
		} else if (textsize > MAX_LANG_CHARS || textsize < 0) {
			ProductFrame.appendErrorMessage("Error, Language size " + textsize
					+ " bytes exceeds maximum allowed size of " + MAX_LANG_CHARS + " bytes\n");
			return (false);
		}

		StartHuff();

		// Decoding of literals and matches starts writing at ring position 4036, after the space
		// fill.
		r = 4036;

		for (int i = 0; i < r; i++) {
			textbuff[i] = ' ';
		}
		return (true);
	}

	private void StartHuff() {
		short i, j;

		for (i = 0; i < 312; i++) {
			freq[i] = 1;
			son[i] = (short) (i + 623);
			prnt[i + 623] = i;
		}
		i = 0;
		j = 312;
		while (j <= 622) {
			freq[j] = freq[i] + freq[i + 1] & 0xffff;
			son[j] = i;
			prnt[i + 1] = prnt[i] = j;
			i += 2;
			j++;
		}
		freq[623] = 0xffff;
		prnt[622] = 0;
	}

	/* reconstruction of frequency table */
	private void reconst() {
		int i, j, k, f, l, m;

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
			l = j - k;
			for (m = l - 1; m >= 0; m--) {
				freq[k + m + 1] = freq[k + m];
				son[k + m + 1] = son[k + m];
			}
			freq[k] = (short) (f & 0xffff);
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
		c = prnt[c + 623];
		do {
			k = (short) ++freq[c];
			/* if the order is disturbed, exchange nodes */
			l = (short) (c + 1);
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

	/*--------------------------------------------------------------------------
	 * Method Name:  GetBit
	 * Purpose:      get one bit
	 *--------------------------------------------------------------------------*/
	private short GetBit() {
		while (getlen <= 8) {
			short i = (short) getChar();
			getbuf |= i << 8 - getlen;
			getbuf &= 0xffff;
			getlen += 8;
		}
		short i = (short) (getbuf & 0xffff);
		getbuf = getbuf << 1 & 0xffff;
		getlen--;
		return (short) (i < 0 ? 1 : 0);
	}

	/*--------------------------------------------------------------------------
	 * Method Name:  GetByte
	 * Purpose:      get one byte
	 *--------------------------------------------------------------------------*/
	private short GetByte() {
		while (getlen <= 8) {
			short i = (short) getChar();
			getbuf |= i << 8 - getlen;
			getbuf &= 0xffff;
			getlen += 8;
		}
		short i = (short) (getbuf & 0xffff);
		getbuf = getbuf << 8 & 0xffff;
		getlen -= 8;

		i = (short) (i >> 8 & (short) 0x00FF);
		return (i);
	}

	/*--------------------------------------------------------------------------
	 * Method Name:  DecodePosition
	 * Purpose:      decode a ring buffer position (upper 6 bits from table,
	 *               lower 6 bits verbatim)
	 *--------------------------------------------------------------------------*/
	private int DecodePosition() {
		int i;
		int j;
		int c;

		/* recover upper 6 bits from table */
		i = GetByte();
		c = d_code[i] << 6;
		j = d_len[i];

		/* read lower 6 bits verbatim */
		j -= 2;
		while (j-- != 0) {
			i = (i << 1) + GetBit();
		}
		c |= (i & 0x3f);

		return (c);
	}

	/*--------------------------------------------------------------------------
	 * Method Name:  DecodeChar
	 * Purpose:      decode one character
	 *--------------------------------------------------------------------------*/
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

	/*--------------------------------------------------------------------------
	 * Method Name:  readbyte
	 * Purpose:      reads the next output byte
	 *--------------------------------------------------------------------------*/
	private int readbyte() {
		int k, c, i, j;
		// Serves the rest of a match before decoding the next code; outIndex counts each byte
		// served.
		if (iIndex < outBytes) // serve up any unread output characters
		{
			outIndex++;
			return (outbuff[iIndex++] & 0xff);
		} else if (outIndex < textsize) {
			c = DecodeChar();
			if (c < 256) {
				outIndex++;
				textbuff[r++] = (byte) (c & 0xff);
				r &= 0xfff;
				return (c);
			} else {
				// Fills outbuff with the whole match, returns its first byte, and leaves the rest
				// to the calls that follow.
				iIndex = 0;
				outBytes = 0;
				i = (r - DecodePosition() - 1) & 0xfff;
				j = c - 255 + 4;
				// Copies byte by byte so an overlapping match sees bytes it has just written.
				for (k = 0; k < j; k++) {
					c = textbuff[(i + k) & 0xfff];
					outbuff[outBytes++] = (byte) c;
					textbuff[r++] = (byte) (c & 0xff);
					r &= 0xfff;
				}
				outIndex++;
				return (outbuff[iIndex++] & 0xff);
			}
		} else // all done
		{
			return (-1);
		}
	}

	/*--------------------------------------------------------------------------
	 * Method Name: ready
	 * Purpose:     returns true if decompressed data is available
	 *--------------------------------------------------------------------------*/
	@Override
	public boolean ready() throws IOException {
		if (iType == iNone) {
			throw new IOException();
		} else if (outIndex == textsize) {
			return (false);
		} else {
			return (true);
		}
	}

	/*--------------------------------------------------------------------------
	 * Method Name: read
	 * Purpose:     returns the next decompressed byte as an int
	 *              clears input source when done
	 *--------------------------------------------------------------------------*/
	@Override
	public int read() throws IOException {
		if (iType == iNone) {
			throw new IOException();
		} else if (outIndex == textsize) {
			// Clears the source on reaching the end, so a later read throws IOException rather
			// than returning -1 again.
			clear();
			return (-1);
		} else {
			return (readbyte());
		}
	}

	/*--------------------------------------------------------------------------
	 * Method Name: skip
	 * Purpose:     skips x number of decompressed bytes
	 *--------------------------------------------------------------------------*/
	@Override
	public long skip(long bytes) {
		long i = 0;
		while (i < bytes && outIndex < textsize) {
			readbyte();
			i++;
		}
		return (i);
	}

	/*--------------------------------------------------------------------------
	 * Method Name: read
	 * Purpose:     reads the decompressed data into a char array
	 *              clears input source when done
	 *--------------------------------------------------------------------------*/
	@Override
	public int read(char[] data, int off, int len) throws IOException {
		if (iType == iNone) {
			throw new IOException();
		}
		// Writes decoded bytes into data starting at index off.
		int i = 0;
		while (i < len && outIndex < textsize) {
			data[off + i++] = (char) readbyte();
		}
		// Returning 0 means no data was left and also clears the source.
		if (i == 0) {
			clear();
		}
		return (i);
	}

	/*--------------------------------------------------------------------------
	 * Method Name: read
	 * Purpose:     reads the decompressed data into a char array
	 *              clears input source when done
	 *--------------------------------------------------------------------------*/
	@Override
	public int read(char[] data) throws IOException {
		return (read(data, 0, data.length));
	}

	/*--------------------------------------------------------------------------
	 * Method Name: close
	 * Purpose:     releases internal LzHuff resources
	 *--------------------------------------------------------------------------*/
	@Override
	public void close() {
		// After close, any further decode touches the nulled arrays and throws
		// NullPointerException; clear does not bring them back.
		textbuff = null;
		freq = null;
		prnt = null;
		son = null;
		outbuff = null;
		inBytes = null;
		inStream = null;
	}

	/*--------------------------------------------------------------------------
	 * Method Name: dispose
	 * Purpose:     releases internal LzHuff resources
	 *--------------------------------------------------------------------------*/
	public void dispose() {
		close();
	}
}
