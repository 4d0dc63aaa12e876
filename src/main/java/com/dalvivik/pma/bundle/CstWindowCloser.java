package com.dalvivik.pma.bundle;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards the window-closing event to the owning CstManagerFrame (the CST test window).
 */
class CstWindowCloser extends WindowAdapter {
    CstManagerFrame owner;

    CstWindowCloser( CstManagerFrame owner ) {
        this.owner = owner;
    }

    public void windowClosing( WindowEvent evt ) {
        this.owner.onWindowClosing( evt );
    }
}
