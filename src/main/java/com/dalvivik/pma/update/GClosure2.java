package com.dalvivik.pma.update;

import javax.swing.JDialog;

/**
 * Shows the "loading settings" message of a GClosure on its own thread, so the loader goes on
 * reading and hides the message when done.
 */
class GClosure2 extends Thread
{
    private final GClosure owner;
    private final JDialog dialog;

    GClosure2(GClosure gclosure, JDialog jdialog)
    {
        super();
        owner = gclosure;
        dialog = jdialog;
    }

    public void run()
    {
        dialog.setVisible(true);
    }
}
