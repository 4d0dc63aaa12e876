/*
 * Runs the connection's connect call on a separate thread, off the caller.
 */
package com.dalvivik.pma.pdb;

class YClosure2 extends Thread
{
  private final PrinterConnection owner;

  YClosure2( PrinterConnection aParent )
  {
    owner = aParent;
  }

  @Override
  public void run()
  {
    owner.connect();
  }
}
