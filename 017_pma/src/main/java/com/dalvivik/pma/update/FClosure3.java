package com.dalvivik.pma.update;

/**
 * Watcher thread that waits for the update monitor and then notifies the frame.
 */
class FClosure3
  extends Thread
{
  private final UpdateFrame frame;
  
  FClosure3(UpdateFrame frame)
  {
    this.frame = frame;
  }
  
  public void run()
  {
    // Poll every ten seconds until the monitor reports completion
    while (!frame.updateMonitor.isFinished()) {
      try
      {
        Thread.sleep(10000L);
      }
      catch (InterruptedException e) {}
    }
    frame.updateFinished();
  }
}
