package com.dalvivik.pma.util;

import java.util.Vector;

public class ThreadPool {

    private Vector nodes = new Vector();
    private Vector stagedRunnables = new Vector();
    /**
     * The value -1 means no limit, but the constructor always overwrites max, min and killTimeMs
     * with values of at least 1, 0 and 1.
     */
    private int max = -1;
    private int min = -1;
    private int killTimeMs = -1;

    public static final boolean allowJobScheduling=false;

    private class Node {
        private Thread thread;
        private boolean idle = true;
        public Node(Thread t) {
            thread = t;
        }
    }

    public ThreadPool(int min, int max, int msTillKill) {
        if (max < 1) max = 1;
        this.max = max;

        if (min < 0) min = 0;
        if (min > max) min = max;
        this.min = min;
        if (msTillKill < 1) msTillKill = 1;

        killTimeMs = msTillKill;
    }

    /**
     * Jobs run in FIFO order; when no thread is idle and the pool is already at max size, the job
     * waits in the queue until a busy thread finishes.
     */
    public synchronized void add(Runnable r) {
        // Add the runnable to the staged runnable queue.
        stagedRunnables.add(r);

        int index = getFirstIdleThread();

        if (index==-1) {
            // There was no idle thread so try to create a new one.
            if (max==-1 || nodes.size()<max) {

                Node e = new Node(new Job(this));
                // The node is marked busy before it is started, so a following add cannot pick it
                // as idle before it has taken the queued job.
                e.idle = false;
                e.thread.start();
                nodes.add(e);
            }

        } else {
            // An idle thread was found, so make it run this job.
            ((Node)nodes.get(index)).idle = false;

            // Waking an idle thread requires holding the monitor of its Thread object, which is
            // the same monitor the Job waits on.
            synchronized ((((Node)nodes.get(index)).thread)) {
                ((Node)nodes.get(index)).thread.notify();
            }
        }
    }
/*----------------------------------------------------------------------------*/
    public synchronized boolean isIdle() {
            // True when no thread is busy, even if jobs are still queued.
            return (countThreads(false)==0);
        }
/*----------------------------------------------------------------------------*/
    public synchronized void dispose() {
        int count = nodes.size();
        for (int i=0; i<count; i++) {
            Node node = (Node)nodes.elementAt(i);
            // Only threads that are waiting exit on interrupt; a thread running a job finishes it
            // first and then stops only if it no longer finds itself in the node list.
            node.thread.interrupt();

        }
        nodes.removeAllElements();
    }
/*----------------------------------------------------------------------------*/
    private int countThreads(boolean idle) {
        int count = 0;

        int size = nodes.size();
        for (int i=0; i<size; i++) {
            if (idle) {
                if (((Node)nodes.get(i)).idle) count++;
            } else {
                if (!((Node)nodes.get(i)).idle) count++;
            }
        }
        return count;
    }
/*----------------------------------------------------------------------------*/
    private int getFirstIdleThread() {
        int size = nodes.size();
        for (int i=0; i<size; i++) {
            if (((Node)nodes.get(i)).idle) {
                return i;
            }
        }
        return -1;
    }
/*----------------------------------------------------------------------------*/
    private int findCurrentThread() {
        int size = nodes.size();
        for (int i=0; i<size; i++) {
            if (((Node)nodes.get(i)).thread==Thread.currentThread()) {
                return i;
            }
        }
        return -1;
    }
/*----------------------------------------------------------------------------*/
    private void removeCurrentThread() {
        int size = nodes.size();
        for (int i=0; i<size; i++) {
            if (((Node)nodes.get(i)).thread==Thread.currentThread()) {
                nodes.remove(i);
                return;
            }
        }
    }

/*============================================================================*/
    private class Job extends Thread {

        private Object lock;

        public Job(Object lock) {
            this.lock = lock;
        }
/*----------------------------------------------------------------------------*/
        public void run() {
            Runnable runnable = null;

            while (true) {
                boolean queueEmpty = false;

                synchronized (lock) {
                  if (stagedRunnables.size()==0) {
                      // The staged runnable queue is currently empty so
                      // set the idle flag to true.

                      int index = findCurrentThread();
                      // If the thread was dropped by dispose, it exits here instead of idling.
                      if (index==-1)
                          return;
                      ((Node)nodes.get(index)).idle=true;

                      queueEmpty = true;
                  } else {
                      // Get the first runnable.
                      runnable = (Runnable)stagedRunnables.firstElement();

                      // Remove it from the staged queue.
                      stagedRunnables.removeElementAt(0);
                    }
                }

                if (!queueEmpty) {
                    // Run it.
                    try {
                        runnable.run();
                    } catch (RuntimeException re) {
                        // A failing job must not end this worker; go on with the queue.
                        re.printStackTrace();
                    }
                    runnable = null;
                    continue;
                }

                // Wait to be notified that there is more work to do.
                // If killTimeMs is exceeded than this thread may terminate,
                // but the thread count never goes below min threads.
                try {
                    synchronized (this) {
                        // A notify sent before this wait is entered is lost; the thread then waits
                        // the full kill time and finds the work on its next loop.
                        if (killTimeMs==-1) wait(); else wait(killTimeMs);
                    }
                } catch (InterruptedException ie) {
                    // Immediately terminate this thread if someone is requesting it.
                    synchronized (lock) {
                        removeCurrentThread();
                    }
                    return;
                }

                synchronized (lock) {
                    // See if there's anything left for us to do.
                    if (stagedRunnables.size()!=0 || min==-1 || nodes.size()<=min) {
                        continue;
                    }
                    removeCurrentThread();
                }
                return;
            }
        }

    }


/*****************************************************************************/



}
// eof
