/*
 * Connects a piped output stream to a piped input stream, so bytes written to outStream are read
 * from inStream.
 */
package com.dalvivik.pma.ctrlport;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class PipePair
{
    protected PipedInputStream inStream = null;
    protected PipedOutputStream outStream = null;

    public PipePair () throws IOException
    {
	inStream = new PipedInputStream ();
	outStream = new PipedOutputStream (inStream);
    }


}
