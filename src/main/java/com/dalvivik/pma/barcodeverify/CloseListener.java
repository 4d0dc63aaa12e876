/*
 * Window listener that passes the close event to the frame's onWindowClosing, which stops the poll
 * thread, saves the data and hands the rest to the session.
 */
package com.dalvivik.pma.barcodeverify;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseListener extends WindowAdapter {
    BarcodeVerificationFrame frame;
    
    /**
     * forwards the windowClosing() event to the given frame
     */
    
    CloseListener(BarcodeVerificationFrame frame) {
        this.frame = frame;
    }
    
    public void windowClosing(WindowEvent e) {
        frame.onWindowClosing(e);
    }
}
