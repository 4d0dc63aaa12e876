/*
 * Waits one second per unit of lockSeconds, then clears the connection's owner, posts message 23
 * with the printer name, and clears terminating.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.util.PpmUtils;

class YClosure4 extends Thread
{
  private final PrinterConnection owner;

  YClosure4( PrinterConnection aParent )
  {
    owner = aParent;
  }

  @Override
  public void run()
  {
    while( owner.lockSeconds-- > 0 )
    {
      PpmUtils.pause( 1000L );
    }
    owner.owner = null;
    owner.addMessage( 23, owner.getProperties().getName(), 4 );
    owner.terminating = false;
    return;
  }
}
