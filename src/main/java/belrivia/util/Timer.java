package belrivia.util;

/** A one-shot timer: after the given time it calls the listener's timeup,
 *  unless it was cancelled first.
 */
public class Timer implements Runnable
{
	/** Told when a Timer runs out. */
	public interface TimerEventListener
	{
		public void timeup();
	}

	private final TimerEventListener listener;
	private final long millis;
	private boolean cancelled = false;
	private Thread thread = null;

	public Timer(TimerEventListener listener_, int millis_)
	{
		listener = listener_;
		millis = millis_;
	}

	public synchronized void start()
	{
		if (thread != null)
			return;
		thread = new Thread(this, "Timer");
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void cancel()
	{
		cancelled = true;
		notifyAll();
	}

	public void run()
	{
		synchronized (this) {
			long end = System.currentTimeMillis() + millis;
			long left;
			while (!cancelled && (left = end - System.currentTimeMillis()) > 0) {
				try {
					wait(left);
				} catch (InterruptedException e) {
					return;
				}
			}
			if (cancelled)
				return;
		}
		listener.timeup();
	}
}
