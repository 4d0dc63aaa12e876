/*
 * Splits a byte source into tokens separated by spaces or newlines, reading either from an
 * InputStream or from a PrinterSettings buffer. The constructor used sets fromPrinter, and
 * readToken, read and close all branch on it to pick the source. Tokens are built from raw bytes,
 * and position counts the bytes taken from the source. close releases the chosen source and drops
 * the reference to it.
 */
package com.dalvivik.pma.cfg;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Reads tokens that are separated with spaces or lines
 */
public class ConfigTokenReader extends Reader {
    private InputStream input;
	private PrinterSettings printerSettings;
    private int position;
    /**
     * Set only by the constructors. True means printerSettings is the source and input stays null;
     * false means the reverse.
     */
    private boolean fromPrinter;

	public ConfigTokenReader(InputStream input) {
		this.input = input;
		position = 0;
		fromPrinter = false;
	}

	public ConfigTokenReader(PrinterSettings printerSettings) {
		this.printerSettings = printerSettings;
		position = 0;
		fromPrinter = true;
	}

	/**
	 * Get token from printer
	 */
	private String readTokenFromPrinter(int maxLength) {
		String val = null;
		int numChars = 0;
		byte[] token = new byte[maxLength];
		int b;
		try {
			// Read 1st non-whitespace char
			do {
				// Only the space and '\n' are skipped, so tabs and '\r' become part of a token.
				b = printerSettings.read();
			} while (b == ' ' || b == '\n');
			// -1 means the source is exhausted, so numChars stays 0 and null is returned.
			if (b != -1) {
				position++;
				token[numChars++] = (byte) b;
				// Stops at maxLength bytes and splits longer runs. For example, with maxLength 4,
				// "ABCDEFG " gives "ABCD" on the first call and "EFG" on the next.
				while (numChars < maxLength) {
					if ((b = printerSettings.read()) == -1)
						break;
					position++;
					// The delimiter is consumed and counted in position, but it is not stored.
					if (b == ' ' || b == '\n')
						break;
					token[numChars++] = (byte) b;
				}
			}
        } catch (Exception ioe) {
        }
		// An empty token is reported as null, never as "".
		if (numChars != 0)
			val = new String(token, 0, numChars);
		return val;
	}

	/**
	 * Get token from file
	 */
	private String readTokenFromStream(int maxLength) {
		// Uses the same loop as readTokenFromPrinter but reads from input, and any exception ends
		// the token with the bytes already collected.
		String val = null;
		int numChars = 0;
		byte[] token = new byte[maxLength];
        int b;
        try {
			// Read 1st non-whitespace char
            do {
                b = input.read();
            } while (b == ' ' || b == '\n');
            if (b != -1) {
                position++;
                token[numChars++] = (byte) b;
                while (numChars < maxLength) {
                    if ((b = input.read()) == -1)
                        break;
                    position++;
                    if (b == ' ' || b == '\n')
                        break;
                    token[numChars++] = (byte) b;
                }
            }
        } catch (Exception ioe) {
        }
        if (numChars != 0)
            val = new String(token, 0, numChars);
        return val;
    }

	/**
	 * Read next token, up to the maxLength.
	 */
    public String readToken(int maxLength) {
		if (fromPrinter)
			return readTokenFromPrinter(maxLength);
		else
			return readTokenFromStream(maxLength);
	}

    public int read(char[] cbuf, int off, int len) {
        int num = -1;
		byte[] buf = null;
        try {
			// The bytes are read to the start of buf and copied to cbuf from off.
			buf = new byte[len];
			// From the printer, the end of data gives 0 rather than -1, because
			// PrinterSettings.read(byte[],int,int) returns its count.
			if (fromPrinter)
				num = printerSettings.read(buf, 0, len);
			else
           		num = input.read(buf, 0, len);
        } catch (Exception ioe) {
        }
        if (num > 0) {
            position += off + num;
            for (int i = 0; i < num; i++)
                cbuf[off + i] = (char) buf[i];
        }

        // -1 is returned if reading threw an exception.
        return num;
	}

	public void close() {
		try {
			if (fromPrinter) {
				printerSettings.close();
				printerSettings = null;
			} else {
				input.close();
				input = null;
			}
        } catch (IOException ioe) {
		}
	}
}
