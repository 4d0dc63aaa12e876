package com.dalvivik.pma.products;

/**
 * Runs on its own thread. frame.configEditor must be non-null when run starts, and the field is
 * cleared after the editor is closed and disposed.
 */
class A2Closure extends Thread
{
  private final ProductFrame frame;

  A2Closure(ProductFrame frame)
  {
    this.frame = frame;
  }

  public void run()
  {
    this.frame.configEditor.close();
    this.frame.configEditor.dispose();

    //set to null
    this.frame.configEditor = null;
  }
}
