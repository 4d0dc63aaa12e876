/*
 * Holds a connected pipe pair: bytes written to out become readable from in, normally with the
 * writer and the reader on separate threads.
 */
package com.dalvivik.pma.ctrlport;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class PmaStreamQueue
{
    protected PipedInputStream  in = null;
    protected PipedOutputStream out = null;

    public PmaStreamQueue() throws IOException
    {
        super();

        // set up the piped streams.
        this.in = new PipedInputStream();
        this.out = new PipedOutputStream(this.in);
    }
}
