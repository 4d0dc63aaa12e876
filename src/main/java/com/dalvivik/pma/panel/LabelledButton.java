package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Plain rectangular button whose text labels and optional up/down arrow icons are added as
 * separate labels on the host's layers.
 */
public class LabelledButton extends RepeatButton {
   
   /* specific to rendering a graphics context instead
    * of delegating to L&F that results in a composite layer covering under
    * the button label.
    */
   protected boolean plainPaint = false;

   public LabelledButton(ConfigDialog host, ButtonSpec btnSpec,
         ColoredButtonLayout panelSpec) {
      super(host, btnSpec, panelSpec);

      int labeledY = 0;
      
      int bLabelWidth = panelSpec.getArrowSize();
      int fontHeight = panelSpec.getShadow();
      int textAlignment = panelSpec.getGap();
      
      int x = panelSpec.getLeft();
      int y = panelSpec.getTop();

      // using a technique to center the button
      // away from its layout center
      int labelPosX = -(bLabelWidth - width) / 2;

      // right justify the label if specified
      if (textAlignment == SwingConstants.RIGHT) {
         // place the label just past the right edge of the button
         labelPosX = width + 5;
      }

      /*
       * The labels can be adjusted with pixel offsets to the up/
       * down button labels.
       */
      for (int i = 0; i < btnSpec.labels.length; i++) {
         if (btnSpec.labels[i] != null) {
            // Label slots 0 and 1 sit above the button at two and one font heights, and slots 2
            // and 3 sit below it.
            switch (i) {
            case 0:
               labeledY = -fontHeight * 2;
               break;
            case 1:
               labeledY = -fontHeight;
               break;
            case 2:
               labeledY = height;
               break;
            case 3:
               labeledY = height * 2;
               break;
            }

            if (textAlignment == SwingConstants.RIGHT) {
               // skip past the up/down markers
               labeledY += (height / 2) + fontHeight;
            }
            if (btnSpec.directions[i] != null) {
               ImageIcon arrowIcon = null;
               JLabel label = null;
               // Compared by reference, so only the interned literal strings "up" and "down"
               // match.
               if (btnSpec.directions[i] == "up") {
                  ArrowImages arrows = new ArrowImages();
                  arrowIcon = new ImageIcon(
                        arrows.loadArrow(2, Color.black));
               } else if (btnSpec.directions[i] == "down") {
                  ArrowImages arrows = new ArrowImages();
                  arrowIcon = new ImageIcon(arrows.loadArrow(
                        3, Color.black));
               }
               if (arrowIcon != null) {
                  label = new JLabel(arrowIcon);

                  label.setBounds(x + 30, y - 20, 21, 20);
                  host.getLayeredPane().add(label);
               }

            }

            int justification = (textAlignment == SwingConstants.RIGHT) ? SwingConstants.LEFT
                  : textAlignment;

            JLabel label = new JLabel(btnSpec.labels[i], justification);
            label.setFont(new Font("Dialog", Font.PLAIN, 9));
            label.setForeground(Color.black);
            // The second setBounds reapplies the size just set, leaving the bounds unchanged.
            label.setBounds(x + labelPosX, y + labeledY, bLabelWidth,
                  fontHeight);
            label.setBounds(x + labelPosX, y + labeledY, label.getWidth(),
                  label.getHeight());
            host.getLayeredPane().add(label);
         }
      }
   }
   
   /*
    * Forces a default look-and-feel.
    */
   public void paintComponent(Graphics g){
      if (plainPaint) {
         super.paintComponent(g);
      } else {
         // paint fill color
         g.setColor(((isEnabled()) ? getBackground() : 
               Color.gray));

         g.fillRect(0,0,width,height);
      }
   }
}
