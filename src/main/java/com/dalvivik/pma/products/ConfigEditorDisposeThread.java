package com.dalvivik.pma.products;

class ConfigEditorDisposeThread extends Thread {
  private final ProductFrame mainFrame;

  ConfigEditorDisposeThread( final ProductFrame mainFrame )
  {
    this.mainFrame = mainFrame;
  }

          public void run() { 
            // PmaCfgFrame.dispose closes the menu editors (through its data model); the reference is cleared last.
            mainFrame.configEdit.dispose();
            mainFrame.configEdit = null;  // hint to gc
          }
        }
