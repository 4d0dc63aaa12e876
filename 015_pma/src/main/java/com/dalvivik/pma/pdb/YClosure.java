package com.dalvivik.pma.pdb;

/**
 * Runs the port's delayed action on its own thread.
 */
class YClosure extends Thread
{
  private final PrinterSession owner;
  private final int delaySeconds;

  YClosure( PrinterSession aParent, int aDelaySeconds )
  {
    owner = aParent;
    delaySeconds = aDelaySeconds;
  }

  @Override
  public void run()
  {
    owner.port.runDelayed( delaySeconds );
  }
}
