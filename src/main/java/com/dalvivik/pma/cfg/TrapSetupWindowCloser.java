package com.dalvivik.pma.cfg;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the trap setup window stops a running setup and drops the telnet session.
 */
class TrapSetupWindowCloser extends WindowAdapter {

    private final TrapSetupFrame frame;

    TrapSetupWindowCloser(TrapSetupFrame frame) {
        this.frame = frame;
    }

    public void windowClosing(WindowEvent e) {
        frame.stopAndClose();
    }
}
