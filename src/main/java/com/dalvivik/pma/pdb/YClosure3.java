/*
 * Writes the stored command bytes through the connection's session on a separate thread, passing
 * false as the second argument.
 */
package com.dalvivik.pma.pdb;

class YClosure3 extends Thread
{
  private final byte[] commandBytes;
  private final PrinterConnection owner;

  YClosure3( PrinterConnection aParent, byte[] bytes )
  {
    owner = aParent;
    commandBytes = bytes;
  }

  @Override
  public void run()
  {
    owner.session.writeWithOptionalTimeout( commandBytes, false );
  }
}
