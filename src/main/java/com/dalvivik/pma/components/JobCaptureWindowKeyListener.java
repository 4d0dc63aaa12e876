package com.dalvivik.pma.components;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Refreshes the job capture window's status on every key release.
 */
class JobCaptureWindowKeyListener extends KeyAdapter {

    private final JobCaptureWindow outer;

    JobCaptureWindowKeyListener(JobCaptureWindow window) {
        outer = window;
    }

    public void keyReleased(KeyEvent keyevent) {
        outer.updateStatus(null);
    }
}
