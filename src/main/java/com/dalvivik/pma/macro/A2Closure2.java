package com.dalvivik.pma.macro;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the macro dialog's window counts as cancel.
 */
class A2Closure2 extends WindowAdapter {
   private final MacroEditDialog dialog;

   A2Closure2(MacroEditDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void windowClosing(WindowEvent e) {
      dialog.setVisible(false);
   }
}
