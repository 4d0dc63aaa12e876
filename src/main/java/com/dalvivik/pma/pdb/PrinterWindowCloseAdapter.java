/*
 * Forwards window-closing events to the ConfigDownloadDialog it was built with, by calling its
 * onWindowClosing.
 */
package com.dalvivik.pma.pdb;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PrinterWindowCloseAdapter extends WindowAdapter {
    ConfigDownloadDialog target;
    PrinterWindowCloseAdapter(ConfigDownloadDialog target) {
        this.target = target;
    }
    public void windowClosing(WindowEvent e) {
        target.onWindowClosing(e);
    }
}
