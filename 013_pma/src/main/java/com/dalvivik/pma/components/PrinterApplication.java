package com.dalvivik.pma.components;

import com.dalvivik.pma.ctrlport.StreamConsumer;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterObservable;
import com.dalvivik.pma.device.PrinterObserver;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.Frame;
import java.util.MissingResourceException;
import java.util.Observable;

import javax.swing.JFrame;

/**
 * Abstract base class for Printer extensions which manage the synchronization
 * overhead with the printer instance.
 *
 */
public abstract class PrinterApplication extends JFrame implements PrinterObserver,
                                                                   StreamConsumer {
    protected ResourceHandler resources;
    /**
     * Save needed flag.
     */
    protected boolean saveNeeded = false;
    private boolean connected = false;
    private boolean connectionFailed = false;
    protected boolean showOnInit = true;
    private boolean isClosing = false;
    private boolean isReconnecting = false;
    protected boolean sessionLocked = false;
    // Application ID's. This is implemented by the comp class that inherits from the application class
    public static final int PTR_REBOOT = 0;
    public static final int PTR_CFG_EDITOR = 1;
    public static final int PTR_OP_PANEL = 2;
    public static final int PTR_DEBUG_TERM = 3;
    public static final int PTR_CFG_PRINT = 4;
    public static final int PTR_JOB_CAPTURE = 5;
    public static final int PTR_SET_PASSWORD = 6;
    public static final int PTR_BARCODE_VERIFICATION = 7;
    public static final int PTR_FILE_MANAGER = 8;
    public static final int PTR_SPEED_KEYS = 9;
    public static final int PTR_ODV_QUALITY_WIZARD = 10;
    public static final int PTR_KEYS_LOCK = 11;
    public static final int PTR_AUTOREGRESSION_TEST = 12;

    /**
     * A reference to the Printer instance for this application.
     */
    protected Printer printer = null;
    /**
     * The parent frame for this dialog.
     */
    protected Frame parentFrame = null;
    private boolean initialized = false;
    private boolean initializing = false;
    private volatile int pendingInits = 0;


    public PrinterApplication() {
        this(null, null, null, true);
    }

    public PrinterApplication(Frame parentFrame, Printer printer) {
        this(parentFrame, printer, null, true);
    }

    public PrinterApplication(Frame parentFrame, Printer printer, boolean showOnInit) {
        this(parentFrame, printer, null, showOnInit);
    }

    public PrinterApplication(Frame parentFrame, Printer printer, String resource) {
        this(parentFrame, printer, resource, true);
    }


    /**
     * Constructor takes parent and printer parameters.
     *
     * @param parentFrame Parent Frame
     * @param printer     Printer
     * @param resource    resource bundle name, or null for none
     * @param showOnInit  show the frame once initialized
     */
    public PrinterApplication(Frame parentFrame, Printer printer, String resource, boolean showOnInit) {
        try {
            this.printer = printer;
            this.showOnInit = showOnInit;
            this.parentFrame = parentFrame;

            // Closing the window must not tear down the printer session directly; subclasses are
            // expected to route the close through close() or their own save check.
            setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

            if (resource != null) {
                // A MissingResourceException here is caught below, leaving resources null;
                // subclasses must allow for a null handler when the bundle is absent.
                resources = new ResourceHandler('e', resource);
            }
        } catch (MissingResourceException mre) {
            System.out.println("Can't find resources");
        }
    }

    public void setParent(Frame parent) {
        parentFrame = parent;
    }

    public void setShowOnInit(boolean show) {
        showOnInit = show;
    }

    public void setPrinter(Printer printer) {
        this.printer = printer;

    }

    /**
     * Implement StreamConsumer interface
     *
     * @param name String
     */
    @Override
    public void complete(String name) {

    }

    /**
     * Implement StreamConsumer interface
     *
     * @param name       String
     * @param printerStr byte[]
     */
    @Override
    public void handleStreamData(String name, byte[] printerStr) {

    }

    /**
     * Implement StreamConsumer interface
     */
    @Override
    public void closingConnection() {
        close();
    }

    /**
     * Asynchronous initialization in order to connect to an observable. Must
     * use init() to create GUI components which do not modify the printer's
     * associated resources.
     */
    private void initApplication() {
        // Only the guard flag is set under the lock, so a second initialization thread started by
        // a repeated connect event returns at once instead of running init() twice.
        synchronized (this) {
            if (initializing) {
                pendingInits--;
                return;
            }
            initializing = true;
            pendingInits--;
        }

        // Once init() has succeeded, later connect events never rebuild the UI; they only clear
        // the flag again.
        if (!initialized) {
            // derived class determines if connection to printer is successful
            // and constitutes a valid state to show the UI
            initialized = init();

            if (initialized) {
                if (showOnInit) {
                    setVisible(true);
                }
            } else {
                // A failed init() stops observation and disposes the frame, so later printer
                // events never reach a half-built window.
                printer.deleteObserver(this);
                dispose();
            }
        }

        initializing = false;
    }

    /**
     * Waits until the printer's resources have been successfully connected. Use
     * to block until this class is fully initialized.
     *
     * @return true if connected and initialized; false otherwise
     */
    public boolean waitUntilConnected() {
        // Polls every 50 ms until a connect or failure event arrives and any running
        // initialization ends; with neither event this never returns.
        while (!(connected || connectionFailed) || pendingInits > 0 || initializing) {
            PpmUtils.pause(50L);
        }

        return (connected && initialized);
    }

    public boolean isReconnecting() {
        return isReconnecting;
    }

    /**
     * @return connected flag
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * @return printer
     */
    @Override
    public Printer getPrinter() {
        return printer;
    }

    /**
     * update method implemented by PrinterApplication.
     *
     * @param o   Observable
     * @param arg Object
     */
    @Override
    public void update(Observable o, Object arg) {
        PrinterObservable.Message message = (PrinterObservable.Message) arg;

        // react to the printer's event ids
        switch (message.id) {
            // Event ids are matched by their raw numbers; the same id lists must be kept in step
            // with the printer's messages.
            case 9:
                isReconnecting = true;
                connected = false;
                break;

            case 11:
            case 19:
            case 21:
                // initApplication runs on a fresh thread so init(), which may block talking to the
                // printer, does not stall the notifier that delivered this event.
                final PrinterApplication that = this;
                synchronized (this) {
                    pendingInits++;
                }
                (new Thread() {
                    @Override
                    public void run() {
                        that.initApplication();
                    }
                }).start();
                // These flags are set right after start(); waitUntilConnected also waits on the
                // pending count, so it does not return before the thread has run initApplication.
                isReconnecting = false;
                connected = true;
                break;

            case 12:
            case 15:
            case 66:
                // Failure is sticky: connectionFailed is never cleared, and the observer is
                // removed so no later event revives this application.
                connectionFailed = true;
                printer.deleteObserver(this);
                break;

            case 64:
                // Requests a reconnect, then falls into the next case to mark the application
                // disconnected until a connect event arrives.
                printer.reconnect(0, false);
                // falls through
            case 14:
                connected = false;
                break;

            case 16:
            case 17:
            case 18:
                connected = false;
                break;

            case 22:
                sessionLocked = true;
                break;

            case 23:
                // Ending the session lock triggers a pending reconnect before the lock flag is
                // cleared.
                if (printer.isReconnectRequired()) printer.reconnect(0, false);
                sessionLocked = false;
                break;

            case 27:
                // renew the lease on ourself
                printer.renewLeaseFor(this);
                break;

            default:
                break;
        }
    }


    public boolean isInitializing() {
        return initializing;
    }

    /**
     * @return initialized boolean
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Handles the printer's reboot action. The access method is used to
     * determine whether to close or to disable the display.
     */
    private void rebooting() {
        // Access methods 0 and 1 close the application on reboot; any other method only disables
        // the frame so it can resume after reconnecting.
        int accessMethod = printer.getAccessMethod();

        if (accessMethod != 0 && accessMethod != 1) {
            setEnabled(false);
        } else {
            close();
        }
    }

    /**
     * Called when 'this' is finished (close is pressed).
     */
    public void close() {
        printer.deleteObserver(this);
        dispose();
    }

    /**
     * Indicates whether save is needed.
     *
     * @param cancellable Request is cancellable
     * @return boolean
     */
    public boolean isSaveNeeded(boolean cancellable) {
        // The cancellable flag is ignored here; subclasses may override to prompt the user.
        return saveNeeded;
    }

    /**
     * Initialize method is called into order to perform the necessary actions
     * to establish connection to the printer and setup any resources for
     * creating a GUI interface to the printer's data.
     *
     * @return true if resources necessary to display the application have been
     *         connected; otherwise, false
     */
    public abstract boolean init();

    /**
     * Returns the ID for this application.
     *
     * @return application ID
     */
    public abstract int getApplicationID();

}
