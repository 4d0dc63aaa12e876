package app.store;

/**
 * Waits delayMillis and then runs the callback, unless cancel has cleared it.
 */
public class DelayedTask extends Thread
{ 
	public static interface Callback
	{
		public void execute();
	}
	
	private Callback list = null;
	private int delayMillis = 0;
	
	public DelayedTask(Callback list, int delayMillis)
	{
		this.list = list;
		this.delayMillis = delayMillis;
	}
	
	public void cancel()
	{
		list = null;
	}
	
	public void run()
	{
		try
		{
			// An interrupt ends the wait early, but the callback still runs if it was not
			// cancelled.
			sleep(delayMillis);
		}
		catch (InterruptedException ie)
		{
		}
		
		//if it wasnt canceled by call to cancel
		if (list != null)
			list.execute();
	}
}
