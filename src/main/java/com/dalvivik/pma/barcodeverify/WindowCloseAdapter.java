/*
 * Forwards a window's closing event to the ReportGenerator given at construction, through its
 * handleWindowClosing method.
 */
package com.dalvivik.pma.barcodeverify;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {

    ReportGenerator frame;

    WindowCloseAdapter(ReportGenerator frame) {
        this.frame = frame;
    }

    public void windowClosing(WindowEvent event) {
        frame.handleWindowClosing(event);
    }
}
