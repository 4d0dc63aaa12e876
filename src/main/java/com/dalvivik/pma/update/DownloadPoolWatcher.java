package com.dalvivik.pma.update;

class DownloadPoolWatcher extends Thread {
  
  private final BatchDownloadFrame frame;
  
  DownloadPoolWatcher(BatchDownloadFrame outer) {
    frame = outer;
  }
  
  public void run() {
    /* poll every ten seconds until the download pool has finished */
    while (!frame.downloadPool.isIdle()) {
      try {
        Thread.sleep(10000L);
      }
      catch (InterruptedException ex) {
      }
    }
    
    frame.onDownloadStop();
  }
}
