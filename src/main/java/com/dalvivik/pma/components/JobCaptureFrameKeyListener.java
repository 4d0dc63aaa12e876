/*
 * Forwards every key release to the given JobCaptureFrame as an updateStatus(null) call, so
 * updateStatus runs after each keystroke.
 */
package com.dalvivik.pma.components;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class JobCaptureFrameKeyListener extends KeyAdapter {

    private final JobCaptureFrame outer;

    JobCaptureFrameKeyListener(JobCaptureFrame jcf) {
        outer = jcf;
    }

    public void keyReleased(KeyEvent keyevent) {
        outer.updateStatus(null);
    }

}
