package com.dalvivik.pma.products;

class BClosure6 extends Thread {
  private final MainFrame mainFrame;

  BClosure6( final MainFrame mainFrame )
  {
    this.mainFrame = mainFrame;
  }

          public void run() { 
            // The editor is closed before it is disposed, and the reference is cleared last.
            mainFrame.configEditor.closeEditor();
            mainFrame.configEditor.dispose();
            mainFrame.configEditor = null;  // hint to gc
          }
        }
