/*
 * On its own thread, builds a FlashProgressDialog from the wizard's parent frame and flash URL
 * list, positions it against that frame and shows it.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.gui.DialogHelper;

class GClosure3
  extends Thread
{
  private final UpdateWizard wizard;
  
  GClosure3(UpdateWizard wizard)
  {
    this.wizard = wizard;
  }
  
  public void run()
  {
    UpdateWizard.FlashProgressDialog flashProgressDialog = new UpdateWizard.FlashProgressDialog(wizard, wizard.parentFrame, wizard.updateSettings.flashUrls);
    
    DialogHelper.positionDialog(wizard.parentFrame, flashProgressDialog);
    flashProgressDialog.setVisible(true);
  }
}
