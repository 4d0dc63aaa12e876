package com.dalvivik.pma.pdb;

import com.dalvivik.pma.util.PpmUtils;

/**
 * Counts the session's timeout down by one each second, then unlocks it; the field ends at -1.
 */
class YClosure4 extends Thread
{
  private final PrinterSession owner;

  YClosure4( PrinterSession aParent )
  {
    owner = aParent;
  }

  @Override
  public void run()
  {
    while( owner.downloadTimeoutStatus-- > 0 )
    {
      PpmUtils.pause( 1000L );
    }
    owner.unlock();
    return;
  }
}
