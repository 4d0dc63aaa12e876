/*
 * Thread that sleeps for a fixed delay, then calls its listener's onTimeout. Clearing the listener
 * with detach before then cancels the call, while an interrupt only ends the sleep early.
 */
package app.store;

public class DelayedTask extends Thread {

  private TimeoutListener owner = null;
  private int delayMillis = 0;

  public DelayedTask(TimeoutListener owner, int delayMillis) {
    this.owner = owner;
    this.delayMillis = delayMillis;
  }

  public void detach() {
    this.owner = null;
  }

  public void run() {
    try {
      Thread.sleep( delayMillis );
    } catch (InterruptedException e) {}

    // This null check is what lets detach act as a cancel.
    if (owner !=null)
      owner.onTimeout();
  }

  public interface TimeoutListener {
    public void onTimeout();
  }
}
