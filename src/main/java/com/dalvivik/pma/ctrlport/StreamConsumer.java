/*
 * Receives a named stream's chunks and its end signal, and supplies the printer to read from.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.device.Printer;

public interface StreamConsumer
{
    public void handleStreamData(String streamName, byte[] data);
    public void complete(String streamName);
    public Printer getPrinter();
}
