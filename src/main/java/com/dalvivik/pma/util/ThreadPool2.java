/*
 * Runs submitted Runnables on a bounded set of worker threads that share one FIFO task queue.
 * execute queues the task, then wakes an idle worker or, while fewer than maxThreads exist, starts
 * a new one. If neither is possible, the task waits until a busy worker finishes. All pool state
 * is guarded by the pool's own monitor, which workers use as their lock, while each idle worker
 * sleeps on its own thread monitor. A worker that finds the queue empty after a keep-alive wait
 * exits if more than minThreads workers remain.
 */
package com.dalvivik.pma.util;

import java.util.Vector;

/**
 * Simple thread worker pool.
 */
public class ThreadPool2
{
	
	private Vector<WorkerEntry>	workers	= new Vector<WorkerEntry>();
	/**
	 * Pending Runnables in arrival order; workers remove them from the front.
	 */
	private Vector	tasks	= new Vector();
	private int		maxThreads		=	-1;		// -1 means no limit
	private int		minThreads		=	-1;		// -1 means no limit
	private int		keepAliveMillis	=	-1;		// -1 means no limit
	
	public static final boolean DEBUG = false;
	
	/**
	 * Clamps max to at least 1, min into 0..max and keep-alive to at least 1 ms, so none of the -1
	 * values survives construction. For (5, 3, 0) the pool gets max 3, min 3 and keep-alive 1.
	 */
	public ThreadPool2(int min, int max, int keepAliveMillis)
	{
		if(max<1) max=1;
		this.maxThreads = max;
		
		if(min<0) min=0;
		if(min>max) min = max;
		this.minThreads = min;
		
		if(keepAliveMillis<1) keepAliveMillis=1;
		this.keepAliveMillis = keepAliveMillis;
	}

	/**
	 * Add a runnable object to be executed by the next available worker thread.
	 */
	public synchronized void execute(Runnable arg)
	{
		this.tasks.add(arg);
		
		int i = findIdleWorker();
		if(i==-1) {
			//no idle worker
			if(this.maxThreads==-1 || this.workers.size() < this.maxThreads) {
				// The pool is passed as both pool and lock, so workers synchronize on the same
				// monitor as the synchronized methods here. The entry is marked busy before it
				// starts, so a later execute does not pick it as idle.
				WorkerEntry workerEntry = new WorkerEntry(new WorkerThread(this, this));
				workerEntry.idle = false;
				workerEntry.thread.start();
				this.workers.add(workerEntry);
			}
		}else {
			// Marked busy here so later calls do not choose the same worker again before it wakes.
			this.workers.get(i).idle = false;
			synchronized(this.workers.get(i).thread) {
				this.workers.get(i).thread.notify();
			}
		}
	}
	
	/**
	 * True when no worker is marked busy; queued tasks are not counted.
	 */
	public synchronized boolean isIdle() {
		return countWorkers(false)==0;
	}
	
	public synchronized void interruptAll() {
		for(int i=0, len=this.workers.size(); i<len; i++) {
			this.workers.elementAt(i).thread.interrupt();
		}
		// Threads dropped from the list exit once they see an empty queue, because
		// findCurrentWorker then returns -1.
		this.workers.removeAllElements();
	}
	
	private int countWorkers(boolean idle) {
		int workersCount=0;
		for(int i=0, len=this.workers.size(); i<len; i++) {
			if(idle) {
				if(this.workers.get(i).idle)
					workersCount++;
			}else {
				if(!this.workers.get(i).idle)
					workersCount++;
			}
		}
		return workersCount;
	}
	
	private int findIdleWorker() {
		for(int i=0, len=this.workers.size(); i<len; i++) {
			if(this.workers.get(i).idle) {
				return i;
			}
		}
		return -1;
	}
	
	private int findCurrentWorker() {
		for(int i=0, len=this.workers.size(); i<len; i++) {
			if(this.workers.get(i).thread==Thread.currentThread()) {
				return i;
			}
		}
		return -1;
	}
	
	private void removeCurrentWorker() {
		for(int i=0, len=this.workers.size(); i<len; i++) {
			if(this.workers.get(i).thread==Thread.currentThread()) {
				this.workers.remove(i);
				return;
			}
		}
	}
	
	private static class WorkerThread extends Thread {
		private final ThreadPool2 pool;
		private Object lock;
		public WorkerThread(ThreadPool2 pool, Object lock) {
			this.pool = pool;
			this.lock = lock;
		}
		@Override
		public void run() {
			Runnable r=null;
			while(true) {
				boolean hasTask = false;
				synchronized(this.lock) {
					if(this.pool.tasks.size()==0) {
						int i = this.pool.findCurrentWorker();
						if(i==-1) {
							return;
						}
						this.pool.workers.get(i).idle = true;
					}else {
						r = (Runnable) this.pool.tasks.firstElement();
						this.pool.tasks.removeElementAt(0);
						hasTask = true;
					}
				}
				if(hasTask) {
					try {
						// The task runs outside the lock so that execute and other workers are not
						// blocked while it runs.
						r.run();
					} catch (Throwable t) {
						// a failing task must not end the worker
						t.printStackTrace();
					}
					r=null;
				}else {
					try {
						synchronized(this) {
							if(this.pool.keepAliveMillis==-1) {
								this.wait();	//wait forever
							}else {
								this.wait(this.pool.keepAliveMillis);
							}
						}
					} catch (InterruptedException ex) {
						synchronized(this.lock) {
							this.pool.removeCurrentWorker();
							return;
						}
					}
					synchronized(this.lock) {
						// minThreads is never -1 after construction, so workers above that count
						// leave after a wait that brought no work.
						if(this.pool.tasks.size()==0 && this.pool.minThreads!=-1 && this.pool.workers.size()>this.pool.minThreads) {
							this.pool.removeCurrentWorker();
							return;
						}
					}
				}
			}
		}
	}
	
	private class WorkerEntry {
		private Thread thread;
		private boolean idle=true;
		public WorkerEntry(Thread t) {
			this.thread = t;
		}
	} 

}
