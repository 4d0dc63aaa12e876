package com.dalvivik.pma.pdb;

/**
 * Connects the session off the calling thread.
 */
class YClosure2 extends Thread
{
  private final PrinterSession owner;

  YClosure2( PrinterSession aParent )
  {
    owner = aParent;
  }

  @Override
  public void run()
  {
    owner.connect();
  }
}
