/*
 * Declares per-client stream routing: register and release a stream, get its pipe, count or read
 * its pending bytes, and send bytes.
 */
package com.dalvivik.pma.ctrlport;

import java.io.PipedInputStream;

public interface StreamRouter
{

    public void put (Object client, String streamName);
    public void remove (Object client, String streamName);
    public PipedInputStream getStream (Object client, String streamName);
    public int available (Object client, String streamName);
    public byte[] readAll (Object client, String streamName);
    public void send (byte b[]);
}
