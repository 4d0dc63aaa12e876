/*
 * Opens the session's primary port on its own thread and turns the outcome into a numeric result
 * code, while a Swing timer checks once a second whether the allowed time has run out. run starts
 * the timer, records the start time, calls init and stops the timer when init returns or throws.
 * On each tick after the deadline, actionPerformed sets timedOut, stops the timer and interrupts
 * this thread. Callers read the outcome through isTimedOut and getResultCode.
 */
package com.dalvivik.pma.ctrlport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

import javax.swing.Timer;

import com.dalvivik.pma.messages.PrinterSession;

/**
 * Opens the primary port of a session on a separate thread, recording a result
 * code for failures and flagging a timeout when the connection takes too long.
 */

public class ConnectThread extends Thread implements ActionListener {
    protected PrinterSession owner;
    protected boolean timedOut = false;
    protected long startTime;
    protected int timeoutMs;
    /**
     * Stays -1 when init returns 0 and nothing is thrown.
     */
    protected int resultCode = -1;
    protected Timer timer = new Timer(1000, this);

    public ConnectThread(PrinterSession owner, int timeoutSec) {
        super();
        this.owner = owner;
        // For example, a timeoutSec of 5 gives 5000 ms.
        this.timeoutMs = timeoutSec * 1000;
    }

    public void run() {
        int connectResult;
        timer.start();
        startTime = System.currentTimeMillis();
        try {
            connectResult = this.owner.primaryPort.init();
            // A return of 1 maps to 33 and any other non-zero value maps to 34.
            if (connectResult != 0) {
                if (connectResult == 1) {
                    resultCode = 33;
                } else {
                    resultCode = 34;
                }
            }
        } catch (UnknownHostException uhe) {
            resultCode = 31;
        } catch (ConnectException ce) {
            resultCode = 40;
        } catch (NoRouteToHostException ne) {
            resultCode = 32;
        } catch (Exception e) {
            resultCode = 30;
        }

        timer.stop();
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void actionPerformed(ActionEvent e) {
        // Runs on Swing's event thread every 1000 ms, and the comparison is strict. With 5000 ms,
        // the timeout is flagged on the first tick more than 5000 ms after start.
        if (System.currentTimeMillis() > startTime + timeoutMs) {
            timedOut = true;
            timer.stop();
            // This only sets the thread's interrupt flag, so init stops early only if it reacts to
            // interruption.
            interrupt();
        }
    }
}
