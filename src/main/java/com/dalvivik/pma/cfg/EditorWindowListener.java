/*
 * Closes the owning OptionEditor through close() when its window is being closed.
 */
package com.dalvivik.pma.cfg;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EditorWindowListener extends WindowAdapter {

    OptionEditor owner;

    EditorWindowListener(OptionEditor owner) {
       this.owner = owner;
    }

    public void windowClosing(WindowEvent e) {
       owner.close();
    }
 }
