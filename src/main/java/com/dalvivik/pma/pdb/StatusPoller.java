package com.dalvivik.pma.pdb;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;

import javax.swing.Timer;

/**
 * StatusPoller is an observer of a printer connection that pings the printer at
 * intervals which grow longer the longer the printer has shown no print activity.
 */

public class StatusPoller extends DownloadObserver {
    public static final int MS_PER_SECOND = 1000;
    public static final int UNIT_ONE = 1;
    public static final int SECONDS_PER_MINUTE = 60;
    public static final int SECONDS_PER_15_MINUTES = 15 * 60;
    public static final int SECONDS_PER_HOUR = 60 * 60;
    public static final int SECONDS_PER_DAY = 24 * 60 * 60;
    public static final int MS_PER_MINUTE = 1000 * 60;
    public static final int MS_PER_15_HOURS = MS_PER_MINUTE * 60 * 15;
    public static final int MS_PER_60_HOURS = MS_PER_MINUTE * 60 * 60;
    public static final int MS_LONG_INTERVAL = 889032704;

    long lastActivity = 0; // time of last printing activity
    int MODE_WAIT = 0;
    int MODE_ACTIVE = 1;
    int mode = MODE_ACTIVE; // current polling mode

    /**
     * One-shot poll timer. In wait mode it registers this observer again,
     * otherwise it pings the printer.
     */

    private Timer pollTimer = new Timer(2 * MS_PER_SECOND, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (mode == MODE_WAIT) {
                registerObserver();
            } else {
                printer.sendCodeMode(0, false);
            }
        }
    });

    /**
     * Register the observer for this printer connection.
     */

    private void registerObserver() {
        printer.addObserver(this);
    }

    /**
     * Construct a StatusPoller object for the given printer connection.
     */

    public StatusPoller(PrinterConnection printer) {
        super(printer);
        pollTimer.setRepeats(false);
    }

    /**
     * Schedule the next poll. Measured from the last print activity, the
     * intervals are 15 seconds for 5 minutes, one minute for 15 hours, 5
     * minutes for 60 hours, one hour for about 10 days and 6 hours thereafter.
     */

    private void scheduleNextPoll() {
        // lastActivity starts at 0, so until code 61 arrives the difference is very large and the
        // longest interval is used.
        long difference = System.currentTimeMillis() - lastActivity;
        if (difference < 5 * MS_PER_MINUTE)
            pollTimer.setInitialDelay(15 * MS_PER_SECOND);
        else if (difference < MS_PER_15_HOURS)
            pollTimer.setInitialDelay(MS_PER_MINUTE);
        else if (difference < MS_PER_60_HOURS)
            pollTimer.setInitialDelay(5 * MS_PER_MINUTE);
        else if (difference < MS_LONG_INTERVAL)
            pollTimer.setInitialDelay(SECONDS_PER_HOUR * MS_PER_SECOND);
        else
            pollTimer.setInitialDelay(6 * SECONDS_PER_HOUR * MS_PER_SECOND);
        // restart drops any pending shot, so only the latest schedule takes effect.
        pollTimer.restart();
    }

    /**
     * Stop polling and detach from the printer.
     */

    public void detach() {
        pollTimer.stop();
        super.detach();
    }

    /**
     * Handle a message from the printer. Codes 15 and 63 set the polling mode
     * and schedule the next poll; code 61 records print activity. All other
     * messages, and code 61, are passed on.
     */

    public void update(Observable o, Object arg) {
        if (o instanceof PrinterConnection && arg instanceof MessageSource.Message) {
            MessageSource.Message message = (MessageSource.Message) arg;
            PrinterConnection printer = (PrinterConnection) o;
            // Codes 15 and 63 return early and are not passed on. Code 61 falls through to the
            // default handling.
            switch (message.code) {
                case 15:
                    mode = MODE_WAIT;
                    scheduleNextPoll();
                    return;

                case 61:
                    lastActivity = System.currentTimeMillis();
                    break;

                case 63:
                    mode = MODE_ACTIVE;
                    scheduleNextPoll();
                    return;
                default:
                    break;
            }
        }
        super.update(o, arg);
    }

} // end of class StatusPoller
