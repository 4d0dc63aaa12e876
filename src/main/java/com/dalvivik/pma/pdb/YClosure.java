/*
 * Runs the session's reconnectNow with the stored delay on its own thread, so the caller is not
 * blocked.
 */
package com.dalvivik.pma.pdb;

class YClosure extends Thread
{
  private final PrinterConnection owner;
  private final int delaySeconds;

  YClosure( PrinterConnection aParent, int aDelaySeconds )
  {
    owner = aParent;
    delaySeconds = aDelaySeconds;
  }

  @Override
  public void run()
  {
    owner.session.reconnectNow( delaySeconds );
  }
}
