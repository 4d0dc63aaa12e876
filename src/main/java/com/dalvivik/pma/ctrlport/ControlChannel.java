/*
 * Declares per-command stream operations, each keyed by a requester object and a command name,
 * plus send for outbound bytes.
 */
package com.dalvivik.pma.ctrlport;

import java.io.PipedInputStream;

public interface ControlChannel {
  public void write(Object scramblerId, String command);
  public void putObject(Object scramblerId, String command);
  public PipedInputStream getStream(Object scramblerId, String command);
  public int available (Object scramblerId, String command);
  public byte[] readAvailable (Object scramblerId, String command);
  public void send (byte[] data);
}
