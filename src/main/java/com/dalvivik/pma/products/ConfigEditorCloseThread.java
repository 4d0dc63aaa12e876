package com.dalvivik.pma.products;

/**
 * Runs on its own thread. frame.configEdit must be non-null when run starts, and the field is
 * cleared after the editor is closed and disposed.
 */
class ConfigEditorCloseThread extends Thread
{
  private final ProductFrame frame;

  ConfigEditorCloseThread(ProductFrame frame)
  {
    this.frame = frame;
  }

  public void run()
  {
    this.frame.configEdit.close();
    this.frame.configEdit.dispose();

    //set to null
    this.frame.configEdit = null;
  }
}
