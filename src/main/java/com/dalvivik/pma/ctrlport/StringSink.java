/*
 * Accumulates appended bytes as text for a printer connection; markDone only sets a flag that
 * isDone reports.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.pdb.PrinterConnection;

public class StringSink
    implements OutputSink
{
  private PrinterConnection target = null;

  private volatile String text = "";

  private volatile boolean done = false;

  public StringSink(PrinterConnection pc) {
    target = pc;
  }

  public void markDone(String message) {
    done = true;
  }

  public void append2(String scramblerId, byte[] buffer) {
    // Decodes with the platform default charset and keeps appending even after done is set.
    text += (new String(buffer));
  }

  public PrinterConnection getTarget() {
    return target;
  }

  public boolean isDone() {
    return done;
  }

  public String getText() {
    return text;
  }

}
