/*
 * Non-reentrant lock flag guarded by this object's monitor. acquire(true) blocks until the lock is
 * free, acquire(false) returns false at once if it is held, and release wakes every waiter.
 */
package com.dalvivik.pma.util;

public class BooleanLock {
    private volatile boolean locked = false;
    public synchronized boolean acquire(boolean wait) throws Throwable
    {
        boolean acquired = false;
        // The loop re-checks after waking because another waiter may have taken the lock first.
        while( locked ) {
            if (wait) {
                this.wait();
            } else {
                return(acquired);
            }
        }
        acquired = true;
        locked = true;
        return(acquired);
    }

    public synchronized void release() {
        locked = false;
        notifyAll();
    }
}
