/*
 * Keeps a private Vector of BaseDialog observers alongside the inherited observer registry.
 * addObserver adds to both, skipping duplicates locally, and removeObserver drops from both, so
 * the Vector drives bulk enable, refresh and lookup by kind. The database's open-printer list is
 * updated from handleEvent when an event of type 11 arrives, and from detach.
 */
package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.components.BaseDialog;
import com.dalvivik.pma.device.DeviceEvent;
import com.dalvivik.pma.node.ComponentContext;
import com.dalvivik.pma.node.PrinterEvents.PrinterEvent;
import com.dalvivik.pma.node.PrinterNode;
import com.dalvivik.pma.products.ProductFrame;

import java.util.Enumeration;
import java.util.Observer;
import java.util.Vector;

/**
 * Printer node that keeps its own list of the BaseDialog observers open for
 * it, so they can be enabled, refreshed or removed together, and that
 * registers itself with the database as an open printer.
 */
public class PrinterObservable extends PrinterNode {

    private Vector observers = new Vector();

    public PrinterObservable(ComponentContext anchor) {
        super(anchor);
    }

    /**
     * Enable or disable all the open dialogs for this printer
     */
    public void setAllEnabled(boolean enabled) {
        Enumeration e = observers.elements();
        while (e.hasMoreElements()) {
            BaseDialog myDialog = (BaseDialog) e.nextElement();
            myDialog.setEnabled(enabled);
        }
    }

    public void refreshAll() {
        // The dialogs are copied out first, so a refresh that changes the observer Vector does not
        // alter which dialogs get refreshed in this pass.
        BaseDialog[] dialogs = new BaseDialog[observers.size()];
        int j = 0;
        Enumeration e = observers.elements();
        while (e.hasMoreElements()) {
            dialogs[j++] = (BaseDialog) e.nextElement();
        }
        for (j = 0; j < dialogs.length; j++) {
            dialogs[j].refresh();
        }
    }

    public void release() {
        // Dialogs are refreshed before the superclass release runs.
        refreshAll();
        super.release();
    }

    /**
     * Returns the first dialog whose kind matches, or null when none does.
     */
    public BaseDialog findObserver(int myKind) {
        BaseDialog observer;
        Enumeration e = observers.elements();
        while (e.hasMoreElements()) {
            observer = (BaseDialog) e.nextElement();
            if (observer.getKind() == myKind) {
                return observer;
            }
        }
        return null;
    }

    /**
     * Every matching dialog, not just the first, is passed to deleteObserver.
     */
    public synchronized void removeByKind(int myKind) {
        BaseDialog observer;
        Enumeration e = observers.elements();
        while (e.hasMoreElements()) {
            observer = (BaseDialog) e.nextElement();
            if (observer.getKind() == myKind) {
                BaseDialog myDialog = observer;
                deleteObserver(myDialog);
            }
        }
    }

    /**
     * Override to get a local copy of all observers
     */
    public void addObserver(Observer o) {
        super.addObserver(o);
        // Only BaseDialog observers are mirrored locally, and one already listed is not added
        // twice.
        if ((o instanceof BaseDialog) && !observers.contains(o)) {
            observers.addElement(o);
        }
    }

    public void removeObserver(Observer o, int kind) {
        if (o instanceof BaseDialog) {
            observers.remove(o);
        }
        super.removeObserver(o, kind);
    }

    public void handleEvent(PrinterEvent e) {
        if (e.type == 11) {
            PrinterDataBase db = ProductFrame.getDatabase();
            // The printer is registered before the superclass handles the event.
            db.addOpenPrinter(this);
        }
        super.handleEvent(e);
    }

    public void detach(DeviceEvent e) {
        super.detach(e);
        PrinterDataBase db = ProductFrame.getDatabase();
        // Removal from the open-printer list comes after the superclass detach.
        db.removeOpenPrinter(this);
    }

}
