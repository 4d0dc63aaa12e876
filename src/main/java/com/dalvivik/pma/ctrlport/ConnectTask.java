package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.scramble.SessionManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

import javax.swing.Timer;

/**
 * A thread that initializes a session's port and records an error code for a failure. A timer
 * interrupts the thread when the connection takes longer than the given timeout.
 * 
 * 
 */
public class ConnectTask extends Thread implements ActionListener {

    /**
     * The PrinterSession that is associated with the port being started.
     */
    protected SessionManager printer;

    /**
     * The flag that is set when the timeout period is exceeded.
     */
    protected boolean cancelled = false;

    /**
     * The time in milliseconds at which the timer was started.
     */
    protected long startTime;

    /**
     * The timeout in milliseconds. If the thread does not finish before this period is exceeded,
     * it is interrupted.
     */
    protected int timeoutMillis;

    /**
     * Records the exceptional condition that failed and caused an exit, if any.
     */
    protected int errorCode = -1;

    /**
     * The timer that checks the timeout every second.
     */
    protected Timer timer = new Timer(1000, this);

    /**
     * Creates a ConnectTask. The timer starts when the thread runs, and on each subsequent elapsed
     * second, a check is made to determine if the timeout interval has elapsed.
     * 
     * @param printer the session whose port is initialized
     * @param timeout the number of seconds until the timer should interrupt this thread.
     */
    public ConnectTask(SessionManager printer, int timeout) {
        this.printer = printer;
        // Seconds are converted to milliseconds; large values overflow int above about 2147483
        // seconds.
        this.timeoutMillis = timeout * 1000;
    }

    /**
     * Initializes the session's port and maps a failure to an error code.
     */
    public void run() {
        // The Swing timer calls actionPerformed on the event thread, so cancelled is written from
        // another thread.
        timer.start();
        startTime = System.currentTimeMillis();
        try {
            int retval = printer.ctrlPort.init();
            if (retval != 0) {
                // A return of 1 maps to 31 and any other nonzero value to 32; zero leaves
                // errorCode at -1.
                if (retval == 1) {
                    errorCode = 31;
                } else {
                    errorCode = 32;
                }
            }
        } catch (UnknownHostException e) {
            errorCode = 29;
        } catch (ConnectException e1) {
            errorCode = 38;
        } catch (NoRouteToHostException e2) {
            errorCode = 30;
        } catch (Exception e3) {
            errorCode = 28;
        }
        // Stopped on every exit path because all exceptions are caught above.
        timer.stop();
    }

    /**
     * Returns the state of the timer cancelled flag. This flag is set when the thread is running
     * for longer than the timeout period.
     * 
     * @return the state of the cancelled flag
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Returns the error code that was set by the run method, or -1 if none was set.
     * 
     * @return the error code set by the run method
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Implements the ActionListener interface. Whenever a second passes, this method checks to see
     * if the timeout period has elapsed.
     * 
     * @param e the ActionEvent created by the internal timer
     */
    public void actionPerformed(ActionEvent e) {
        // The check runs only once per second, so cancellation can come up to a second after the
        // timeout.
        if (System.currentTimeMillis() > (startTime + timeoutMillis)) {
            cancelled = true;
            timer.stop();
            // Interrupting does not itself abort a blocking socket connect; run may still finish
            // and record an error later.
            this.interrupt();
        }
    }
}
