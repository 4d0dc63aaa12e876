package com.dalvivik.pma.ctrlport;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a stream of six-bit characters.  Each message starts with
 * an '@' marker followed by a length header; the data that follows
 * packs three bytes into four characters.
 */
public class DecodingInputStream extends InputStream
{

    private InputStream source;
    private int accumulator;
    private int count;
    private int lastByte;
    private int state;

    public DecodingInputStream (InputStream src)
    {
	source = src;
	this.reset ();
    }

    public void reset ()
    {
	accumulator = count = 0;
    }

    /**
     * Keeps only the low six bits of the next source byte. An end of stream
     * inside a message is reported as an error.
     */
    private int sixBits () throws IOException
    {
	int c = source.read ();
	if (c < 0)
	    throw new IOException ("Unexpected end of stream");
	return (c & 0x3f);
    }

    /**
     * Returns the next decoded byte, or -1 once the number of bytes
     * given in the message header has been read.
     * @return the next byte in the stream.
     * @throws IOException
     */
    public int read () throws IOException
    {
	int result = -1;

	// A zero accumulator means no header has been read yet, so the stream skips to the next '@'.
	// An end of stream before any '@' returns -1.
	if (accumulator == 0)
	{
	    do
	    {
		accumulator = source.read ();
	    } while (accumulator != 64 && accumulator != -1); // 64 is '@', the start marker.
	    if (accumulator == -1)
	    {
		accumulator = 0;
		return (-1);
	    }
	    // The header is five six-bit characters. The first four and the top two bits of the fifth
	    // give the byte count. The low four bits of the fifth start the first data byte, so
	    // decoding enters at state 2.
	    accumulator = (accumulator << 6) + sixBits ();
	    accumulator = (accumulator << 6) + sixBits ();
	    accumulator = (accumulator << 6) + sixBits ();
	    accumulator = (accumulator << 6) + sixBits ();
            
	    lastByte = sixBits ();
	    accumulator = (accumulator << 2) + ((lastByte >> 4) & 3);
	    state = 2;
	}
	else if (count == accumulator)
	    return (-1);

	// The states split four six-bit characters into three bytes as 6+2, 4+4 and 2+6 bits.
	switch (state)
	{
	    case 1:
		result = sixBits () << 2;
		lastByte = sixBits ();
		result += (lastByte >> 4);
		state = 2;
		break;

	    case 2:
		result = lastByte << 4;
		lastByte = sixBits ();
		result += (lastByte >> 2);
		state = 3;
		break;

	    case 3:
		result = lastByte << 6;
		result += sixBits ();
		state = 1;
		break;
	}
	count++;

	// The mask drops the bits left over from the shifted lastByte.
	return (result & 255);
    }
}
