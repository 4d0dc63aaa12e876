package com.dalvivik.pma.components;

import com.dalvivik.pma.ctrlport.OutputSink;
import com.dalvivik.pma.pdb.MessageSource;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.pdb.RefreshListener;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.Frame;
import java.util.MissingResourceException;
import java.util.Observable;

import javax.swing.JFrame;

/**
 * Base frame of a window bound to one printer connection. The connection's
 * messages drive its ready state and its one-time loadData.
 */
public abstract class DatabaseFrame extends JFrame implements RefreshListener, OutputSink {

    protected MessageBundle     resources;
    protected PrinterConnection database;
    protected Frame             parent;
    protected boolean           showOnInit;

    private boolean             initialized  = false;
    private boolean             initializing = false;
    private boolean             connected    = false;
    private boolean             failed       = false;

    public DatabaseFrame(Frame parent, PrinterConnection database, String bundleName) {
        this(parent, database, bundleName, true);
    }

    public DatabaseFrame(Frame parent, PrinterConnection database, String bundleName, boolean showOnInit) {
        this.parent = parent;
        this.database = database;
        this.showOnInit = showOnInit;
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        try {
            if (bundleName != null) {
                resources = new MessageBundle('e', bundleName);
            }
        }
        catch (MissingResourceException mre) {
            System.out.println("Can't find resources " + bundleName);
        }
    }

    /** The feature code this window stands for (see ProductFrame.openPrinterWindow). */
    public abstract int getStatusCode();

    /** Start reading from the printer once the session is ready. */
    public abstract boolean loadData();

    private void initialize() {
        synchronized (this) {
            if (initializing || initialized) {
                return;
            }
            initializing = true;
        }
        initialized = loadData();
        if (initialized) {
            if (showOnInit) {
                setVisible(true);
            }
        }
        else {
            closeWindow();
        }
        initializing = false;
    }

    /** Waits until the session is ready and loadData has run; false if either failed. */
    public boolean waitForReady() {
        while ((!connected && !failed) || initializing) {
            PpmUtils.pause(50);
        }
        return connected && initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void update(Observable o, Object arg) {
        switch (((MessageSource.Message) arg).code) {
        case 9:
        case 14:
        case 16:
        case 17:
        case 18:
            connected = false;
            break;
        case 11:
        case 19:
        case 21:
            connected = true;
            new Thread() {
                public void run() {
                    initialize();
                }
            }.start();
            break;
        case 12:
        case 15:
            failed = true;
            database.deleteObserver(this);
            break;
        }
    }

    public void refresh() {
        repaint();
    }

    public void closeWindow() {
        database.deleteObserver(this);
        dispose();
    }

    public void markDone(String name) {
    }

    public void append2(String name, byte[] data) {
    }

    public PrinterConnection getTarget() {
        return database;
    }
}
