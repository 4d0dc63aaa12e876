package com.dalvivik.pma.macro;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the macro dialog's window counts as cancel.
 */
class MacroEditDialogCloser extends WindowAdapter {
   private final MacroEditDialog dialog;

   MacroEditDialogCloser(MacroEditDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void windowClosing(WindowEvent e) {
      dialog.setVisible(false);
   }
}
