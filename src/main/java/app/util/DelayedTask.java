package app.util;

/**
 * A Thread event timer that calls back to its listener after the specified
 * amount of time, unless it was cancelled.
 */
public class DelayedTask extends Thread {

    /**
     * Listens for events from DelayedTask, which occur on the DelayedTask
     * thread and not on the thread that created this object.
     */
    public interface Listener {

        /**
         * Called when the delayed time in the DelayedTask thread expires.
         */
        public void onExpired();
    }
    // Attributes
    private Listener listener = null;
    /**
     * Stored as an int, so the delay is at most Integer.MAX_VALUE milliseconds.
     */
    private int delayMillis = 0;

    /**
     * Constructor, which attaches a listener and the time to wait. After the
     * time expires the specified listener's onExpired method will be called.
     *
     * @param listener event handling listener to notify when timer expires.
     * @param delayMillis number of milliseconds to wait before notifying the
     * listener.
     */
    public DelayedTask(Listener listener, int delayMillis) {
        this.listener = listener;
        this.delayMillis = delayMillis;
    }

    /**
     * Cancels listener from being called, but counter does not stop until
     * delay amount expires.
     */
    public void cancel() {
        // Nulling the listener is the only cancel; the thread keeps sleeping the full delay, then
        // returns without a callback.
        listener = null;
    }

    /**
     * Runs the thread being used for DelayedTask.
     */
    public void run() {
        try {
            // An interrupt ends the wait early, and the listener is still called unless it was
            // cancelled.
            sleep(delayMillis);
        } catch (java.lang.InterruptedException exc) {
        }

        // The field is read twice; a cancel between the check and the call can make the call throw
        // NullPointerException.
        if (listener != null) {
            listener.onExpired();
        }
    }
}
