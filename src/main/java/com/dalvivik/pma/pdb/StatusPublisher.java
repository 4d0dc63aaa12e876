/*
 * Delivers status messages, each a code, a text and an extra int, to java.util.Observable
 * observers. publish and publishStatus only wrap their arguments and pass them to the abstract
 * handle, so each subclass decides whether to deliver synchronously with deliver or on a new
 * thread with publishAsync. Both paths first claim the changed flag through claimChanged.
 * notifyObservers clears that flag before calling observers, so the wait orders the starts of
 * notifications, not their completion. The static helpers turn a code into text from
 * MessageTable's three tables.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.messages.MessageTable;
import com.dalvivik.pma.util.PpmUtils;

import java.util.Observable;

/*
 * Publishes status changes to interested parties
 * 
 */
public abstract class StatusPublisher extends Observable {

    public class StatusMessage {
        public int code;
        public int extra;
        public String text;

        public StatusMessage(int code, String text, int extra) {
            this.code = code;
            this.text = text;
            this.extra = extra;
        }
    }

    /**
     * Subclasses receive every message through handle; no delivery happens here.
     */
    public void publish(int code, String text, int extra) {
        handle(new StatusMessage(code, text, extra));
    }

    public void publishStatus(int code) {
        handle(new StatusMessage(code, "", 0));
    }

    /**
     * Delivers on a new thread. It waits until the previous notification clears the changed flag
     * so messages do not merge.
     */
    public void publishAsync(final StatusMessage message) {
        // Each call starts its own thread, so messages published close together may reach
        // observers in any order.
        new Thread() {
            public void run() {
                claimChanged();
                notifyObservers(message);
            }
        }.start();
    }

    public void deliver(final StatusMessage message) {
        claimChanged();
        notifyObservers(message);
    }

    /**
     * Waits until the changed flag is clear, then sets it in one atomic step.
     */
    private void claimChanged() {
        // The check and the set run under the same monitor that Observable uses for its flag, so
        // two publishers cannot both see the flag clear. Between checks the loop pauses and
        // retries.
        while (true) {
            synchronized (this) {
                if (!hasChanged()) {
                    setChanged();
                    return;
                }
            }
            PpmUtils.pause(10);
        }
    }
    public abstract void handle(StatusMessage message);

    
    /* -------------------- utility functions -------------------- */
    
    public static String describe(int code, String message) {
        // Codes below 28 index lowCodeItems directly and place the message text in the result.
        // Codes 28 to 54 use middleCodeItems, and codes from 55 use highCodeItems, each shifted by
        // its start, e.g. code 30 reads middleCodeItems[2]. A negative code throws
        // ArrayIndexOutOfBoundsException.
        if (code < 28)
            return MessageTable.lowCodeItems[code][0] + " " + message + " - "
                    + MessageTable.lowCodeItems[code][1];
        else if (code < 55)
            return MessageTable.middleCodeItems[code - 28][0] + " - "
                    + MessageTable.middleCodeItems[code - 28][1];
        else
            return MessageTable.highCodeItems[code - 55][0] + " - "
                    + MessageTable.highCodeItems[code - 55][1];
    }
    
    public static String itemName(int code) {
        if (code < 28)
            return MessageTable.lowCodeItems[code][0];
        else if (code < 55)
            return MessageTable.middleCodeItems[code - 28][0];
        else
            return MessageTable.highCodeItems[code - 55][0];
    }
}
