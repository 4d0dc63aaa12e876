package com.dalvivik.pma.components;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Refreshes the job capture window's status on every key release.
 */
class A2Closure extends KeyAdapter {

    private final JobCaptureWindow outer;

    A2Closure(JobCaptureWindow window) {
        outer = window;
    }

    public void keyReleased(KeyEvent keyevent) {
        outer.updateStatus(null);
    }
}
