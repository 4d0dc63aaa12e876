/*
 * Asks the session's link, on a separate thread, to restart the session after the given number of
 * seconds.
 */
package com.dalvivik.pma.status;

class DelayedRestartThread
        extends Thread {
    private final int delayInSeconds;
    private final PrinterSession session;

    DelayedRestartThread(PrinterSession printerSession, int delayInSeconds) {
        this.session = printerSession;
        this.delayInSeconds = delayInSeconds;
    }

    @Override
    public void run() {
        this.session.link.restartSessionDelayed(this.delayInSeconds);
    }
}
