/*
 * Forwards the window-closing event to the editor's close(), so closing the frame ends the menu
 * edit just as Cancel does.
 */
package com.dalvivik.pma.cfg;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PmaCfgMenuEditor_windowAdapter extends WindowAdapter {
    PmaCfgMenuEditor adaptee;

    PmaCfgMenuEditor_windowAdapter(PmaCfgMenuEditor adaptee) {
        this.adaptee = adaptee;
    }

    @Override
	public void windowClosing(WindowEvent e) {
        adaptee.close();
    }
}
