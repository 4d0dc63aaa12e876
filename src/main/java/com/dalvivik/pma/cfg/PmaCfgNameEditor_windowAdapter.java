/*
 * Closes the name editor when the user closes its window, which hides and disposes it just as
 * Cancel does.
 */
package com.dalvivik.pma.cfg;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PmaCfgNameEditor_windowAdapter extends WindowAdapter {
    PmaCfgNameEditor adaptee;

    PmaCfgNameEditor_windowAdapter(PmaCfgNameEditor adaptee) {
        this.adaptee = adaptee;
    }

    public void windowClosing(WindowEvent e) {
        adaptee.close();
    }
}
