package com.dalvivik.pma.bundle;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards the window-closing event to the owning DefaultMenuEditor.
 */
class CstWindowCloser extends WindowAdapter {
    DefaultMenuEditor owner;

    CstWindowCloser( DefaultMenuEditor owner ) {
        this.owner = owner;
    }

    public void windowClosing( WindowEvent evt ) {
        this.owner.handleWindowClosing( evt );
    }
}
