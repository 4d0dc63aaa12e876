/*
 * Forwards the printers window's closing event to that frame's this_windowClosing handler.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PrintersWindowListener extends WindowAdapter
{
    OdvPrintersFrame frame;
    
    PrintersWindowListener(OdvPrintersFrame frame)
    {
        this.frame = frame;
    }
    
    public void windowClosing(WindowEvent e)
    {
        frame.this_windowClosing();
    }
}
