package app.settings;

/**
 * Calls the callback once after sleeping for delay milliseconds unless it was cleared first.
 */
public class DelayedAction extends Thread
{

    public interface Callback
    {
        /**
         * Implement this to recieve callback when the delay has elapsed.
         */
        void execute();
    }

    private Callback owner = null;
    private int delay = 0;

    /**
     * Constructs a DelayedAction.
     * @param owner The callback to execute when the delay expires.
     * @param delay The time delay in milliseconds to wait.
     */
    public DelayedAction( Callback owner, int delay )
    {
        this.owner = owner;
        this.delay = delay;
    }
    
    /**
     * Clears the callback so that it is not invoked when the delay expires.
     */
    public void execute()
    {
        this.owner = null;
    }

    /**
     * Entry point for executing a <code>DelayedAction</code>.
     */
    public void run()
    {            
        try
        {
            // An interrupt ends the sleep early and the callback still runs.
            super.sleep(this.delay);
        }
        catch( InterruptedException e )
        {
            // swallow exception.
        }
        if ( null != this.owner )
            this.owner.execute();
    }
}
