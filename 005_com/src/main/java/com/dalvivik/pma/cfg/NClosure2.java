/*
 * Forwards a window-closing request to closeWindow of the ConfigWindow given at construction.
 */
package com.dalvivik.pma.cfg;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class NClosure2 extends WindowAdapter {

    private final ConfigWindow owner;

    NClosure2(ConfigWindow owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.closeWindow();
    }

}
