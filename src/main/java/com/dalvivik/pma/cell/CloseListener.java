/*
 * Window adapter that forwards the window-closing event to the given ScriptEditorFrame's onClose.
 */
package com.dalvivik.pma.cell;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseListener extends WindowAdapter {

  ScriptEditorFrame target;

/**
 *    CloseListener
 */

  CloseListener (ScriptEditorFrame target) { this.target = target; }

  public void windowClosing (WindowEvent e) { target.onClose(e); }


}
