/*
 * Forwards window-closing events to the DownloadFrame it was built with, by calling its
 * onWindowClosing.
 */
package com.dalvivik.pma.pdb;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowCloseAdapter extends WindowAdapter {
    DownloadFrame target;
    DialogWindowCloseAdapter(DownloadFrame target) {
        this.target = target;
    }
    public void windowClosing(WindowEvent e) {
        target.onWindowClosing(e);
    }
}
