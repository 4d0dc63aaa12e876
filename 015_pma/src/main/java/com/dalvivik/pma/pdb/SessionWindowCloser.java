package com.dalvivik.pma.pdb;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards the window-closing event to the owning FileDownloadFrame.
 */
class SessionWindowCloser extends WindowAdapter {
    FileDownloadFrame owner;

    SessionWindowCloser(FileDownloadFrame owner) {
        this.owner = owner;
    }

    public void windowClosing(WindowEvent evt) {
        owner.handleWindowClosing(evt);
    }
}
