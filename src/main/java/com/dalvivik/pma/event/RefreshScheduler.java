/*
 * Schedules printer refreshes with a one-shot Swing timer whose delay grows with the time since
 * the last type 64 message. update handles types 64, 66 and 15 from a PrinterSession. When the
 * timer fires, it re-adds this object as an observer of printer in the idle state, or calls
 * sendCodeMode(0, false) in the active state.
 */
package com.dalvivik.pma.event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;

import javax.swing.Timer;

public class RefreshScheduler extends PrinterWaiter
{
    public static final int MILLIS_PER_SECOND = 1000;
    public static final int ONE = 1;
    public static final int SECONDS_PER_MINUTE = 60;
    public static final int SECONDS_PER_QUARTER_HOUR = 900;
    public static final int SECONDS_PER_HOUR = 3600;
    public static final int SECONDS_PER_DAY = 86400;
    public static final int MILLIS_PER_MINUTE = 60000;
    public static final int MILLIS_PER_15_HOURS = 54000000;
    public static final int MILLIS_PER_60_HOURS = 216000000;
    public static final int LONG_SPAN_MILLIS = 889032704;  // ~ 10 days

    long startTime = 0;
    int idleState = 0;
    int activeState = 1;
    int state = activeState;

    /**
     * Swing timers fire on the event dispatch thread; scheduleRefresh replaces this 2000 ms delay
     * before each restart.
     */
    private Timer timer =
        new Timer(2000, new ActionListener()
    {
        public void actionPerformed(ActionEvent evt)
        {
            if (state == idleState)
            {
                registerObserver();
            }
            else
            {
                printer.sendCodeMode(0, false);
            }
        }
    });

    private void registerObserver()
    {
        printer.addObserver(this);
    }


    public RefreshScheduler(PrinterSession connection)
    {
        super(connection);
        // One-shot, so each refresh needs another 66 or 15 message to be scheduled again.
        timer.setRepeats(false);
    }



    // The longer since the last start, the longer the wait before the next refresh.
    private void scheduleRefresh()
    {
        long timeBase = System.currentTimeMillis() - startTime;

        // MILLIS_PER_15_HOURS / 180 is 300,000 ms, or five minutes. For example, two hours after a
        // 64 message timeBase is 7,200,000, so the next refresh comes in one minute. With no 64
        // message yet, startTime is 0, timeBase is the full epoch time, and the six-hour delay is
        // chosen.
        if (timeBase < MILLIS_PER_15_HOURS / 180)
            timer.setInitialDelay(15 * MILLIS_PER_SECOND);
        else if (timeBase < MILLIS_PER_15_HOURS)
            timer.setInitialDelay(1 * MILLIS_PER_MINUTE);
        else if (timeBase < MILLIS_PER_60_HOURS)
            timer.setInitialDelay(5 * MILLIS_PER_MINUTE);
        else if (timeBase < LONG_SPAN_MILLIS)
            timer.setInitialDelay(1 * SECONDS_PER_HOUR * MILLIS_PER_SECOND);
        else
            timer.setInitialDelay(6 * SECONDS_PER_HOUR * MILLIS_PER_SECOND);

        // restart cancels any pending firing, so only the newest schedule runs.
        timer.restart();
    }

    public void detach()
    {
        // Stopped first so that a pending firing cannot reach printer after detaching.
        timer.stop();
        super.detach();
    }

    public void update(Observable ob, Object info)
    {
        if (ob instanceof PrinterSession && info instanceof AsyncObservable.Message)
        {
            AsyncObservable.Message message = (AsyncObservable.Message) info;
            PrinterSession connection = (PrinterSession) ob;

            switch (message.type)
            {
                // Records the start time and then breaks, so PrinterWaiter still receives the
                // message; cases 66 and 15 return and skip it.
                case 64:
                    startTime = System.currentTimeMillis();
                    break;
                case 66:
                    state = activeState;
                    scheduleRefresh();
                    return;
                case 15:
                    state = idleState;
                    scheduleRefresh();
                    return;
            }
        }
        super.update(ob, info);
    }
}
