/*
 * Places up to four text labels, and optional up or down arrows, around a key as separate JLabels
 * in the panel's layered pane. The key itself paints as a plain coloured rectangle.
 */
package com.dalvivik.pma.display;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

class KeyLabels extends KeyButton {
//----------------------------------------------------------------------------
   public KeyLabels(PanelFrame panel, KeySpec def) {
      super(panel, def);
      int offset = 0;
      int labelWidth = layout.getLabelWidth();
      int labelHeight = layout.getLabelHeight();
      int align = layout.getLabelAlignment();
      int hOffset = -(labelWidth - width) / 2;
      // Alignment code 4 puts labels 5 pixels to the right of the key. Otherwise each label is
      // centred over the key: for example, labelWidth 60 and width 40 give hOffset -10.
      hOffset = (align == 4) ? width + 5 : -(labelWidth - width) / 2;
      for (int i = 0; i < def.labels.length; i++) {
         if (def.labels[i] != null) {
            // Slots 0 and 1 sit two and one label heights above the key, and slots 2 and 3 sit one
            // and two key heights below its top. With alignment 4, all of them move down by half
            // the key height plus one label height.
            switch (i) {
               case 0:
                  offset = -labelHeight * 2;
                  break;
               case 1:
                  offset = -labelHeight;
                  break;
               case 2:
                  offset = height;
                  break;
               case 3:
                  offset = height * 2;
                  break;
            }
            offset += (align == 4)?(height/2 + labelHeight):0;
            // Optional up/down arrow above the key
            if (def.labelDirections[i] != null) {
              ImageIcon icon = null;
              if (def.labelDirections[i] =="up") {
                ArrowIcons arrowIconGen = new ArrowIcons();
                // Codes 2 and 3 are the same direction values TriangleKey treats as up and down.
                icon = new ImageIcon(arrowIconGen.loadArrowIcon(2, Color.black));
              }
              else if (def.labelDirections[i] =="down") {
                ArrowIcons arrowIconGen = new ArrowIcons();
                icon = new ImageIcon(arrowIconGen.loadArrowIcon(3, Color.black));
              }
              if (icon!=null) {
                JLabel arrow = new JLabel(icon);
                arrow.setBounds(left+30, top-20, 21, 20);
                panel.getLayeredPane().add(arrow);
              }
            }
            JLabel label = new JLabel(def.labels[i], ((align == 4) ? JLabel.LEFT : align));
            Font f = new Font("Dialog", Font.PLAIN, 9);
            label.setFont(f);
            label.setForeground(Color.black);
            label.setBounds(left + hOffset, top + offset, labelWidth, labelHeight);
            label.setBounds(left + hOffset, top + offset, label.getWidth(), label.getHeight());
            panel.getLayeredPane().add(label);
         }
      }
   }
//---------------------------------------------------------------------------------------
   public void paintComponent(Graphics g) {
      // Disabled keys fill gray whatever their background.
      g.setColor((isEnabled() ? getBackground() : Color.gray));
      g.fillRect(0, 0, width, height);
   }
}
