/*
 * Builds the fixed decoration of the control-panel window for the panel type and mode already
 * stored on the PanelFrame. This is a StatusDisplay text area and, for some types, bevelled
 * backdrop boxes, separator lines and static labels. Everything goes onto the frame's layered
 * pane. Status displays use the default layer, while backdrops and separators use
 * outer.overlayLayer so they sit beneath the keys. The constructor writes the new display into
 * outer.indicator, so buildPanel sets panelType and panelMode before creating this object.
 */
package com.dalvivik.pma.display;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * All of the work happens in the constructor; afterwards the object keeps only the last backdrop
 * made and the separators of the simple mode.
 */
class PanelLayout {
   JPanel panelBox;
   // array to hold handles to common components
   protected JSeparator[] separators = new JSeparator[4];
   
   /**
    * This adds components to the frame directly and returns nothing else.
    */
   PanelLayout(PanelFrame outer) {
      Container pane = outer.getLayeredPane();
      
      // Types 1 to 6 each get an indicator sized and placed for that panel. Type 0 gets one only
      // in LAYOUT_NONE or LAYOUT_SIMPLE mode. Any other value leaves outer.indicator as it was.
      switch (outer.panelType) {
         case 1: {
            outer.indicator = new StatusDisplay(outer, new Rectangle(0, 0, 476, 34), 0);
            outer.indicator.setLocation(100, 20);
            pane.add(outer.indicator);
            // raised backdrops behind the key groups
            int[] left = {80, 140, 200, 280, 340, 400, 460, 545};
            // Each backdrop starts one pixel left of its group. For example, left[0] = 80 gives a
            // box from x 79 with width 57, ending at 135 before the next group at 140.
            for (int i=0; i < 8; i++) {
               // A new panel is made on each pass, so the panelBox field ends up holding only the
               // last one.
               panelBox = new JPanel();
               panelBox.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
               panelBox.setBounds(left[i] - 1, 85, 57, 101);
               pane.add(panelBox, outer.overlayLayer);
            }
            break;
         }
         case 0: {
            // In this mode a lowered box spans x 5 to 185 and a raised one starts at 190, leaving
            // a five-pixel gap between them.
            if (outer.panelMode == PanelFrame.LAYOUT_NONE) {
               outer.indicator = new StatusDisplay(outer, new Rectangle(0, 0, 161, 42), 0);
               outer.indicator.setLocation(200, 30);
               pane.add(outer.indicator);
               panelBox = new JPanel();
               panelBox.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
               panelBox.setBounds(5, 10, 180, 177);
               pane.add(panelBox, outer.overlayLayer);
               panelBox = new JPanel();
               panelBox.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
               panelBox.setBounds(190, 10, 425, 177);
               pane.add(panelBox, outer.overlayLayer);
            } else if (outer.panelMode == PanelFrame.LAYOUT_SIMPLE) {
               outer.indicator = new StatusDisplay(outer, new Rectangle(0, 0, 161, 42), 0);
               outer.indicator.setLocation(25, 36);
               pane.add(outer.indicator);
               // lines to separate the screen areas
               int[] orient = {SwingConstants.VERTICAL, SwingConstants.HORIZONTAL, SwingConstants.VERTICAL};
               // The loop only creates and orients the lines; their bounds follow below.
               for (int i=0; i < 3; i++) {
                  separators[i] = new JSeparator();
                  separators[i].setOrientation(orient[i]);
               }
               // Vertical lines are 2 wide and horizontal ones 2 high, to match each orientation.
               // The horizontal line runs from x 7 to 625, so it meets the right vertical at 623.
               separators[0].setBounds(623, 116, 2, 20);
               separators[1].setBounds(7, 115, 618, 2);
               separators[2].setBounds(7, 97, 2, 20);
               pane.add(separators[0], outer.overlayLayer);
               pane.add(separators[1], outer.overlayLayer);
               pane.add(separators[2], outer.overlayLayer);
               // static labels to identify the screen areas
               JLabel jLabel = new JLabel("On Line");
               jLabel.setForeground(new Color(110, 65, 0));
               jLabel.setFont(new Font("Dialog", Font.BOLD, 12));
               // The width follows the label's preferred size so the text is shown.
               jLabel.setBounds(57, 165, jLabel.getPreferredSize().width, 14);
               pane.add(jLabel, outer.overlayLayer);
            }
            break;
         }
         case 2: {
            // the status text display area  
            outer.indicator = new StatusDisplay(outer, new Rectangle(0, 0, 162, 34), 0);
            outer.indicator.setLocation(345, 15);
            pane.add(outer.indicator);
            break;
         }
         case 4: {
            outer.indicator = new StatusDisplay(outer, new Rectangle(0, 0, 156, 36), 0);
            outer.indicator.setLocation(40, 75);
            pane.add(outer.indicator);
            break;
         }
         case 5: {
            outer.indicator = new StatusDisplay(outer, new Rectangle(0, 0, 162, 42), 0);
            outer.indicator.setLocation(275, 20);
            pane.add(outer.indicator);
            break;
         }
         case 6: {
            outer.indicator = new StatusDisplay(outer, new Rectangle(0, 0, 170, 42), 0);
            outer.indicator.setLocation(50, 20);
            pane.add(outer.indicator);
            break;
         }
         // Type 3 stacks two boxes, one from y 80 to 330 and one from 340 to 510, with the
         // indicator above them at y 30.
         case 3: {
            panelBox = new JPanel();
            panelBox.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
            panelBox.setBounds(5, 80, 190, 250);
            pane.add(panelBox, outer.overlayLayer);
            panelBox = new JPanel();
            panelBox.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
            panelBox.setBounds(5, 340, 190, 170);
            pane.add(panelBox, outer.overlayLayer);
            // the status text display area
            outer.indicator = new StatusDisplay(outer, new Rectangle(0, 0, 176, 36), 0);
            outer.indicator.setLocation(10, 30);
            pane.add(outer.indicator);
            // The label is placed inside the raised box and added to the default layer, so it
            // shows above the backdrops.
            JLabel lbl = new JLabel("ONLINE");
            lbl.setBounds(118, 140, 60, 17);
            lbl.setForeground(Color.black);
            pane.add(lbl);
            break;
         }
         // Other types get no decoration and no indicator.
         default: {
            break;
         }
      }
   }
}
