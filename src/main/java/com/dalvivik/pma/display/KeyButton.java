/*
 * Base for panel keys that send a command to the printer on mouse release, with three behaviours
 * chosen by the Shift key and how long the mouse is held. A plain click sends byte 0x0b followed
 * by the key's hex id. Holding the mouse for 600 ms on a key that has a shift code arms the
 * shifted command, which a white background shows. Releasing with Shift held instead registers the
 * key with the panel and marks it cyan, and releasing the Shift key later makes the panel flush
 * those registrations. Position, size and colour come from the panel's lamp entry selected by the
 * KeySpec.
 */
package com.dalvivik.pma.display;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.Timer;

/** Base button for panel keys with shift key recognition */
abstract class KeyButton extends JButton implements MouseListener, ActionListener, KeyListener {
   protected PanelFrame panel;
   protected int left;
   protected int top;
   protected int width;
   protected int height;
   protected int keyIndex;
   protected int shiftIndex;
   protected String keyCommand;
   protected String shiftCommand;
   protected boolean shifted = false;
   protected LampSpec layout;
   /**
    * Fires once, 600 ms after a press, to switch the key into its shifted state.
    */
   protected Timer holdTimer= new Timer(600, this);
   protected Color disabledColor = Color.gray;
   protected Color disabledBackground = Color.lightGray;
//----------------------------------------------------------------
   public KeyButton(PanelFrame panel, KeySpec def) {
   	this.panel = panel;
      Container layers = panel.getLayeredPane();
      layout = panel.lamps[def.textWidth];
      keyIndex = def.keyCode;
      keyCommand = def.keyId;
      // When the spec has no shift code, shiftIndex stays 0, so the hold timer never starts for
      // this key.
      if (def.shiftCode > 0) {
         shiftIndex = def.shiftCode;
         shiftCommand = def.shiftId;
      }
      left = layout.getLeft();
      top = layout.getTop();
      width = layout.getBoxWidth();
      height = layout.getBoxHeight();

      addMouseListener(this);
      addKeyListener(this);
      setBackground(layout.getColor());
      setBounds(left, top, width, height);
      layers.add(this);
      holdTimer.setRepeats(false);
   }
//-----------------------------------------------------------
   public void mousePressed(MouseEvent event) {
      if (isEnabled()) {
         // A shift-press skips the timer, so a shift-click can only register the key and never
         // arms the shifted command.
         if (!event.isShiftDown() && (shiftIndex > 0))
            holdTimer.start();
      }
   }
//-----------------------------------------------------------
   public void mouseReleased(MouseEvent event) {
      if (isEnabled()) {
         if (event.isShiftDown()) {
            holdTimer.stop();
            shifted = false;
            panel.registerComponent(this, keyCommand);
            setBackground(Color.cyan);
         } else {
            // Stopping the timer here means a release before 600 ms leaves shifted false and sends
            // the plain command.
            if (shiftIndex > 0)
               holdTimer.stop();
            if (shifted) {
               setBackground(layout.getColor());
               panel.printer.connection.sendWithTimeout(
                  new String("" + ((char)0x0b) + shiftCommand).getBytes());
            } else
               panel.printer.connection.sendWithTimeout(
                  new String("" + ((char)0x0b) + keyCommand).getBytes());
            // Clears the armed state so the next click starts plain again.
            shifted = false;
         }
      }
   }
//-------------------------------------------------------------------
   public void mouseEntered(MouseEvent e) {}
//-------------------------------------------------------------------
   public void mouseExited(MouseEvent e) {}
//---------------------------------------------------------------
   public void mouseClicked(MouseEvent e) {}
//------------------------------------------------------------------
   public void keyTyped(KeyEvent e) {}
//-------------------------------------------------------------------
   public void keyPressed(KeyEvent e) {}
//-------------------------------------------------------------------
   public void keyReleased(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_SHIFT)
         panel.flushChanges();
   }
//--------------------------------------------------------------------
   public void resetColor() {
      setBackground(layout.getColor());
   }
//---------------------------------------------------------------------
   public void actionPerformed(ActionEvent e) {
      if (e.getSource() == holdTimer) {
         shifted = true;
         setBackground(Color.white);
      }
   }
}
