/*
 * Schedules a delayed one-shot action on a printer connection, based on status codes and on how
 * long ago the last change was reported. The update method turns codes 15 and 63 into an idle or
 * active state and reschedules a Swing timer. Code 61 records the time of the latest change, and
 * that time sets the next delay. When the timer fires in the idle state, this object is added back
 * as an observer of the inherited source. In the active state it calls sendCodeMode(0, false) on
 * the source.
 */
package com.dalvivik.pma.pdb;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;

import javax.swing.Timer;

public class BackoffPoller extends ResponseWaiter {
    public static final int MILLIS_PER_SECOND = 1000;

    public static final int ONE_STEP = 1;
    public static final int SECONDS_PER_MINUTE = 60;
    public static final int SECONDS_PER_15_MINUTES = (SECONDS_PER_MINUTE * 15);
    public static final int SECONDS_PER_HOUR = (SECONDS_PER_MINUTE * 60);
    public static final int SECONDS_PER_DAY = (SECONDS_PER_HOUR * 24);
    public static final int MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    public static final int MILLIS_PER_15_HOURS = 15 * 60 * MILLIS_PER_MINUTE;
    public static final int MILLIS_PER_60_HOURS = 60 * 60 * MILLIS_PER_MINUTE;

    public static final int MAX_ELAPSED_MILLIS = 889032704; // more than 10 days of millis

    /**
     * Time of the latest code 61 in System.currentTimeMillis() units. It stays 0 until one
     * arrives, so the first interval is the whole epoch time and lands in the last tier of
     * updateRetryDelay.
     */
    long lastChangeTime = 0;
    int IDLE_STATE = 0;
    int ACTIVE_STATE = 1;
    int state = ACTIVE_STATE;

    /**
     * Its listener runs on the Swing event thread. Only updateRetryDelay starts this timer, and
     * that method replaces the 2000 initial delay before every restart.
     */
    private Timer timer = new Timer(2000,
            new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (state == IDLE_STATE) {
                attachObserver();
            } else {
                source.sendCodeMode(0, false);
            }
        }
    });

    private void attachObserver() {
        source.addObserver(this);
    }

    public BackoffPoller(PrinterConnection connection) {
        super(connection);
        timer.setRepeats(false);
    }

    /**
     * Chooses the next initial delay from the time since lastChangeTime, in tiers bounded by 5
     * minutes, 15 hours, 60 hours and MAX_ELAPSED_MILLIS. restart() then replaces any pending
     * firing. For example, a change 10 minutes ago falls in the second tier and gives 1 + 59 = 60.
     */
    private void updateRetryDelay() {
        long interval = System.currentTimeMillis() - lastChangeTime;

        // Keep this poll cycle short for up to 5 mins.
        if (interval < 5 * MILLIS_PER_MINUTE) {
            timer.setInitialDelay(ONE_STEP + (ONE_STEP * 14));
        } else if (interval < MILLIS_PER_15_HOURS) {
            timer.setInitialDelay(ONE_STEP + (ONE_STEP * 59));
        } else if (interval < MILLIS_PER_60_HOURS) {
            timer.setInitialDelay((ONE_STEP * 30) * 10);
        } else if (interval < MAX_ELAPSED_MILLIS) {
            timer.setInitialDelay(ONE_STEP + ((ONE_STEP * SECONDS_PER_HOUR) - 1));
        } else {
            timer.setInitialDelay((ONE_STEP * 6) * SECONDS_PER_HOUR);
        }
        timer.restart();
    }

    /**
     * The timer is stopped before detaching, so no new firing is scheduled afterwards.
     */
    public void detach() {
        timer.stop();
        super.detach();
    }

    /**
     * Codes 15 and 63 are handled here and not forwarded to the superclass. Code 61 and every
     * other message still reach super.update.
     */
    public void update(Observable connection, Object message) {
        if (connection instanceof PrinterConnection && message instanceof MessageSource.Message) {
            MessageSource.Message localMessage = (MessageSource.Message)message;
            PrinterConnection printerConnection = (PrinterConnection)connection;
            switch (localMessage.code) {
                case 15:
                    state = IDLE_STATE;
                    updateRetryDelay();
                    return;
                case 61:
                    lastChangeTime = System.currentTimeMillis();
                    break;
                case 63:
                    state = ACTIVE_STATE;
                    updateRetryDelay();
                    return;
            }
            super.update(connection, message);
        } else {
            super.update(connection, message);
        }
    }

}
