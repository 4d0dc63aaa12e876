package com.dalvivik.pma.pdb;

import com.dalvivik.pma.update.UpdatePrinterFrame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards the window-closing event to the owning firmware download frame.
 */
class SessionWindowCloser extends WindowAdapter {
    UpdatePrinterFrame owner;

    SessionWindowCloser(UpdatePrinterFrame owner) {
        this.owner = owner;
    }

    public void windowClosing(WindowEvent evt) {
        owner.close();
    }
}
