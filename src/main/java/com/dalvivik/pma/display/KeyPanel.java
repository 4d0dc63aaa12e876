/*
 * Base for indicator areas placed in the panel's layered pane from its bar or outline geometry.
 * Each holds an active flag and takes part in the panel's shared blink mask. handleCommand applies
 * the numeric actions that CommandReader derives from its O, F and B opcodes (0, 1 and 4).
 */
package com.dalvivik.pma.display;

import java.awt.Color;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;

/** Base panel for an indicator area that can be switched on, off or blinking */
abstract class KeyPanel extends JPanel {
   protected Color fillColor;
   protected Color edgeColor;
   protected int left;
   protected int top;
   protected int layer;
   protected ColoredRect keyInfo;
   protected boolean active = false;
//-------------------------------------------------------------------
   public KeyPanel(PanelFrame panel, KeySpec def) {
      keyInfo = panel.bars[def.textWidth];
      left = keyInfo.getLeft();
      top = keyInfo.getTop();
      fillColor = new Color(keyInfo.fillColor);
      edgeColor = new Color(keyInfo.borderColor);
      setBounds(left, top, keyInfo.getBoxWidth(), keyInfo.getBoxHeight());
      // One layer above the default, so bars sit over key buttons, which are added at the default
      // layer.
      panel.getLayeredPane().add(this, new Integer(JLayeredPane.DEFAULT_LAYER.intValue() + 1));
   }
//----------------------------------------------------------------
   public KeyPanel(PanelFrame panel) {
      keyInfo = panel.outlines[0];
      edgeColor = new Color(keyInfo.borderColor);
      fillColor = new Color(keyInfo.fillColor);
      setBounds(keyInfo.getLeft(), keyInfo.getTop(), keyInfo.getBoxWidth(), keyInfo.getBoxHeight());
      panel.getLayeredPane().add(this);
   }
//----------------------------------------------------------------------
   public boolean isActive() {
      return active;
   }
//---------------------------------------------------------------------
   public void handleCommand(int action, int index, PanelFrame panel) {
      // Cases fall through: 0 clears this index's blink bit and turns on, 2 only turns on, 1
      // clears the bit and turns off, and 3 only turns off. Case 4 sets the blink bit and starts
      // the shared timer without changing active.
      switch (action) {
         case 0:
            panel.flashState.clear(index);
         case 2:
            active = true;
            break;
         case 1:
            panel.flashState.clear(index);
         case 3:
            active = false;
            break;
         case 4:
            panel.flashState.set(index);
            if (!panel.blinkTimer.isRunning())
               panel.blinkTimer.start();
            break;
      }
   }
}
