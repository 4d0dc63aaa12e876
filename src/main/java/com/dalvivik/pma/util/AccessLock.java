package com.dalvivik.pma.util;

/**
 * Utility class for thread synchronization
 *
 */
public class AccessLock {

  private volatile boolean  locked = false;

  /** 
   * get a thread lock on the object 
   * @param waitForLock -- if true, obtain lock, -- if false, try to obtain lock once
   * @return true is lock obtained, false otherwise
   */
  synchronized public boolean getLock(boolean waitForLock) throws Throwable {

    boolean isLocked = false;

    // Loop rather than if: notifyAll wakes every waiter, and wakeups can be spurious, so each
    // thread re-checks before claiming the lock.
    while (locked) {
      if (!waitForLock) {
        return isLocked;
      }
      wait();
    }

    // not locked
    locked = true;
    isLocked = true;
    return isLocked;
  }

  /** 
   * unlock lock
   */
  synchronized public void unlock() {
    locked = false;
    notifyAll();
  }
}
