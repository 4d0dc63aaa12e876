package com.dalvivik.pma.update;

import javax.swing.JDialog;

/**
 * Shows the "loading settings" message of a ConfigSettingsOpener on its own thread, so the loader goes on
 * reading and hides the message when done.
 */
class LoadingMessageShower extends Thread
{
    private final ConfigSettingsOpener owner;
    private final JDialog dialog;

    LoadingMessageShower(ConfigSettingsOpener opener, JDialog loadingDialog)
    {
        super();
        owner = opener;
        dialog = loadingDialog;
    }

    public void run()
    {
        dialog.setVisible(true);
    }
}
