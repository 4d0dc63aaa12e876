package com.dalvivik.pma.util;

/**
 * ThreadPool under the names this line of the code calls it.
 */
public class TaskExecutor extends ThreadPool {

    public TaskExecutor(int min, int max, int msTillKill) {
        super(min, max, msTillKill);
    }

    public void execute(Runnable r) { add(r); }

    public void submit(Runnable r) { add(r); }

    public void enqueue(Runnable r) { add(r); }

    public void shutdown() { dispose(); }
}
