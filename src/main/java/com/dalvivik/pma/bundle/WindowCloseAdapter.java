/*
 * Forwards only the window-closing event to CstManagerFrame.onWindowClosing, and ignores all other
 * window events.
 */
package com.dalvivik.pma.bundle;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {
    CstManagerFrame frame;

    WindowCloseAdapter(CstManagerFrame frame) {
        this.frame = frame;
    }

    public void windowClosing(WindowEvent e) {
        this.frame.onWindowClosing(e);
    }
}
