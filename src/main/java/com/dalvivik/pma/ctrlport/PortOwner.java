package com.dalvivik.pma.ctrlport;

/**
 * The session a control port and its reader belong to: what they ask of it when a read or write
 * fails.
 */
public interface PortOwner
{
  public boolean isSessionOpen();

  public void restartSession(boolean explicit, int timeout);

  /** Reports a port or stream error by its status number (56..61). */
  public void addStatus(int code);
}
