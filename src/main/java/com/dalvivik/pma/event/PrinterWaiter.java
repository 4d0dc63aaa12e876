/*
 * Lets a caller block until a printer session reports how an asynchronous operation ended. The
 * constructor registers the waiter as an observer, update turns session messages into the
 * succeeded and finished flags, and waitForCompletion polls those flags every 50 ms. abort and
 * detach unregister the waiter and end any wait with failure.
 */
package com.dalvivik.pma.event;

import com.dalvivik.pma.util.PpmUtils;

import java.util.Observable;

/**
* <p>Title: PrinterWaiter</p>
* <p>Description: Implements the utility needed to wait for some asynchronous
* PrinterSession functionality to finish.</p>
*/

public class PrinterWaiter implements PrinterObserver {
    private boolean finished = false;
    private boolean succeeded = false;
    private boolean suspended = false;

    protected PrinterSession printer = null;

    public PrinterWaiter(PrinterSession printer) {
        this.printer = printer;
        if (printer != null) {
            printer.addObserver(this);
        }
    }


    public void stop() {
        return;
    }

    /**
     * Returns true as soon as a success message arrives and false once the wait is finished or the
     * session is cancelled. A success message does not unregister the waiter, so it keeps
     * receiving messages until detach or abort.
     */
    public boolean waitForCompletion() {
        while (!this.succeeded && !this.finished) {
            PpmUtils.pause(50);
            if (this.printer.isCancelled()) {
                this.finished = true;
            }
        }
        return this.succeeded;
    }

    public boolean isSuccessful() {
        return this.succeeded;
    }

    /**
     * Unlike detach, this removes the observer through detachObserver with the given thread id
     * instead of deleteObserver.
     */
    public void abort(int threadId) {
        if (this.printer != null) {
            this.printer.detachObserver(this, threadId);
        }
        this.succeeded = false;
        this.finished = true;
    }

    public void detach() {
        if (this.printer != null) {
            this.printer.deleteObserver(this);
        }
        this.succeeded = false;
        this.finished = true;
    }

    /**
     * Only Message events from a PrinterSession are handled. Types 11, 19 and 21 mark success,
     * while 12, 15 and 66 unregister and finish with failure. Types 14 and 64 clear success
     * without ending the wait, and 64 also sends code mode 0. Type 27 passes this waiter to
     * setSessionReady, and any type not listed is ignored.
     */
    public void update(Observable sender, Object event) {
        if (sender instanceof PrinterSession &&
            event instanceof AsyncObservable.Message) {
            AsyncObservable.Message message = (AsyncObservable.Message)event;
            PrinterSession asyncPrinter = (PrinterSession)sender;
            switch (message.type) {
                case 11:
                case 19:
                case 21:
                    this.succeeded = true;
                    break;
                case 12:
                case 15:
                case 66:
                    asyncPrinter.deleteObserver(this);
                    this.finished = true;
                    this.succeeded = false;
                    break;
                case 14:
                    this.succeeded = false;
                    break;
                case 64:
                    asyncPrinter.sendCodeMode(0, false);
                    this.succeeded = false;
                    break;
                case 22:
                    this.suspended = true;
                    break;
                case 23:
                    this.suspended = false;
                    break;
                case 27:
                    asyncPrinter.setSessionReady(this);
                    break;
            }
        }
    }
}
