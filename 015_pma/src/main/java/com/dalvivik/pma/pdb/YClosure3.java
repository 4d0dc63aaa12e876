package com.dalvivik.pma.pdb;

/**
 * Sends the given bytes on the session port without blocking the caller.
 */
class YClosure3 extends Thread
{
  private final byte[] commandBytes;
  private final PrinterSession owner;

  YClosure3( PrinterSession aParent, byte[] bytes )
  {
    owner = aParent;
    commandBytes = bytes;
  }

  @Override
  public void run()
  {
    owner.port.sendBytes( commandBytes, false );
  }
}
