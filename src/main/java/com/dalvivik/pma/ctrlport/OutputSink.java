/*
 * Receives bytes for a printer connection through append2 until markDone ends the output.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.pdb.PrinterConnection;

public interface OutputSink
{
  public void markDone(String message);

  public void append2(String scramblerId, byte[] buffer);

  public PrinterConnection getTarget();
}
