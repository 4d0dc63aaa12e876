/*
 * Routes a window-closing event to the close logic of whichever window the adapter was built for:
 * ProductSettingsDialog.closeWindow or StatusFrame.close_actionPerformed.
 */
package com.dalvivik.pma.components;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {
    private final StatusFrame dialog;

    /** Set instead of dialog when the adapter serves the status properties dialog. */
    private ProductSettingsDialog settingsDialog = null;

    WindowCloseAdapter(StatusFrame dialog) {
        this.dialog = dialog;
    }

    /**
     * Leaves dialog null, so windowClosing takes the settings-dialog branch.
     */
    WindowCloseAdapter(ProductSettingsDialog dialog) {
        this.dialog = null;
        this.settingsDialog = dialog;
    }

    public void windowClosing(WindowEvent e) { 
        if (settingsDialog != null) settingsDialog.closeWindow(); else dialog.close_actionPerformed(); 
    }
}
