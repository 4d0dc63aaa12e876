package com.dalvivik.pma.components;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {
    private final StatusFrame dialog;

    WindowCloseAdapter(StatusFrame dialog) {
        this.dialog = dialog;
    }

    /**
     * Closing the window takes the same path as Cancel, so nothing is saved.
     */
    public void windowClosing(WindowEvent e) { 
        dialog.close_actionPerformed(); 
    }
}
