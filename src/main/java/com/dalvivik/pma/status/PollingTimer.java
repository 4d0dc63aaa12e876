package com.dalvivik.pma.status;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;

import javax.swing.Timer;

/**
 * <p>Title: PollingTimer</p>
 * <p>Description: A PollingTimer schedules a delayed poll of the printer status after a
 * change of state.</p>
 */

public class PollingTimer extends JobWaiter {

    // convert seconds to millis for timeout values
    public static final int MILLIS_PER_SECOND       = 1000;
    public static final int ONE_SECOND              = 1;
    public static final int SECONDS_PER_MINUTE      = 60;
    public static final int SECONDS_PER_QUARTER_HOUR = 15 * 60;
    public static final int SECONDS_PER_HOUR = 60 * 60;
    public static final int SECONDS_PER_DAY  = SECONDS_PER_HOUR * 24;


    // convert minutes to millis for timeout values
    public static final int MILLIS_PER_MINUTE = 60000;
    /**
     * 60 * 60000 * 15 = 54,000,000 ms; times 4 gives 216,000,000 ms, both within int range.
     */
    public static final int MILLIS_15_HOURS   = 60 * MILLIS_PER_MINUTE * 15;
    public static final int MILLIS_60_HOURS   = MILLIS_15_HOURS * 4;

    // longest inactivity threshold before the slowest polling rate
    public static final int MILLIS_LIMIT = 889032704;

    /**
     * Starts at 0, so until code 64 arrives the printer counts as long inactive and polls at the
     * slowest rate.
     */
    long lastActivityTime = 0;

    // offline and online state values
    int offlineState = 0;
    int onlineState = 1;
    int state = onlineState;

    /**
     * poll the printer to check for change of state.
     */
    private Timer timer = new Timer(2000,new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // if printer is offline, observe it again
            if (state == offlineState) {
                registerObserver();
            } else {
                 // otherwise, poll as normal
                printer.dispatchCode(0, false);
            }
        }
    });

    /**
       * Registers this waiter as an observer of the printer.
       */
      private void registerObserver() {
          this.printer.addObserver(this);
      }


    /**
     * @param printer PrinterSession
     */
    public PollingTimer(PrinterSession printer) {
        super(printer);
        // Without this, the timer would keep firing at its own delay instead of the delay chosen
        // in rescheduleTimer().
        timer.setRepeats(false);
    }

    // adjusts the poll delay to the time since the last print activity
    private void rescheduleTimer() {
        // time since the last print activity
        long inactive = System.currentTimeMillis() - lastActivityTime;
        if (inactive < (MILLIS_PER_MINUTE * 5)) {
            // if active, restart in 15 seconds
            timer.setInitialDelay(15 * MILLIS_PER_SECOND);
        } else if (inactive < MILLIS_15_HOURS){
            // otherwise, restart in 1 minutes
            timer.setInitialDelay(SECONDS_PER_MINUTE * MILLIS_PER_SECOND);
        } else if (inactive < MILLIS_60_HOURS){
            // otherwise, restart in 5 minutes
            timer.setInitialDelay(300 * MILLIS_PER_SECOND);
        } else if (inactive < MILLIS_LIMIT){
            // otherwise, restart in 1 hour
            timer.setInitialDelay(SECONDS_PER_HOUR * MILLIS_PER_SECOND);
        } else {
            // otherwise, restart in 6 hour
            timer.setInitialDelay(SECONDS_PER_DAY / 4 * MILLIS_PER_SECOND);
        }
        // restart() cancels any pending firing, so only the most recent state change schedules a
        // poll.
        timer.restart();
    }


    /**
    * Stops the timer, then detaches through the base class.
    */
   public void detach() {
       // Stopping first keeps a pending firing from polling or re-registering after detach.
       timer.stop();
       super.detach();

   }

    /**
    * Listens for printer status messages.
    * Restarts the timer in response to the status code in the content of the message.
    * If the message is not relevant, defaults to the base class behavior.
    * @param observable Observable the printer session.
    * @param message Object a StatusMessage; may contain a status code.
    */
   public void update(Observable observable, Object message){
       if (observable instanceof PrinterSession &&
           message instanceof StatusSource.StatusMessage) {

           // test the code in the message to see if code is one
           // recognized as a change to the state
           StatusSource.StatusMessage msg = (StatusSource.StatusMessage)message;
           PrinterSession printer = (PrinterSession)observable;

           switch(msg.code) {
               // note the active state
               case 64:
                   // Activity only updates the timestamp and then falls through to the base
                   // handling; it does not reschedule.
                   lastActivityTime = System.currentTimeMillis();
                   break;
                // Offline mode is key
               case 15:
                   state = offlineState;
                   rescheduleTimer();
                   // Offline and online changes return here without calling the base update.
                   return;
               case 66:
                   state = onlineState;
                   rescheduleTimer();
                   return;
               default:
                   break;
           }
       }
       super.update(observable,message);
   }


}
