package com.dalvivik.pma.cfg;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards mouse-enter events on the unit panels to the integer editor.
 */
class PanelMouseListener extends MouseAdapter {
    /**
     * Lets IntegerEditor show the range of whichever unit panel the pointer enters.
     */
    IntegerEditor owner;

    PanelMouseListener(IntegerEditor parent) {
        super();
        owner = parent;
    }

    public void mouseEntered(MouseEvent e) {
        owner.selectPanel(e);
    }
}
