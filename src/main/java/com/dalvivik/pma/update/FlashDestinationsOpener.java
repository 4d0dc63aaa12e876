/*
 * Shows the flash destinations dialog on a separate thread. The dialog is built over
 * owner.updateable.flashUrls and positioned relative to the owner's parent frame before it becomes
 * visible.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.gui.ActionRegistry;

class FlashDestinationsOpener extends Thread
{
    private final UpdateSettingsDialog owner;

    FlashDestinationsOpener(UpdateSettingsDialog settingsDialog)
    {
        super();
        owner = settingsDialog;
    }

    public void run()
    {
        UpdateSettingsDialog.FlashDestinationsDialog destinationsDialog = new UpdateSettingsDialog.FlashDestinationsDialog(owner, owner.parentFrame, owner.updateable.flashUrls);
        ActionRegistry.positionDialog(owner.parentFrame, destinationsDialog);
        destinationsDialog.setVisible(true);
    }
}
