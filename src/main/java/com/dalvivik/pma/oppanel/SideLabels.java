package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * <p>Title: SideLabels</p>
 * <p>Description: Custom component for left- or right-aligned labels.</p>
 */
public class SideLabels extends EnableableComponent {

/*=================Methods======================== */

  /**
   * Class constructor.
   * @param toPanel Handle to the panel
   * @param model ItemModel describing the button we should construct
   * @param spec ButtonSpec object containing sizing information for this button
   */
   public SideLabels(PanelLayoutBase toPanel, ItemModel model, ButtonSpec spec) {
     super(toPanel,model,spec);
     int yAdj = 0;
     JLabel txt,arrow;
     int w = spec.getLabelWidth();
     int h = spec.getLabelHeight();
     int alignment   = spec.getLabelAlign();
     int x = spec.getX();
     int y = spec.getY();
     // Right-aligned labels sit 5 px past the component; otherwise the label is centred, e.g.
     // w=60, width=40 gives -10.
     int txtx = (alignment == SwingConstants.RIGHT) ? width + 5 : -((w - width) / 2);

     for (int i=0; i< model.labels.length; i++) {
       if (model.labels[i] != null) {

         // Slots 0 and 1 stack two and one label heights above the component; slots 2 and 3 sit
         // one and two component heights below it.
         switch(i) {
         case 0:
           yAdj = (-2 * h);
           break;
         case 1:
           yAdj = (-h);
           break;
         case 2:
           yAdj = height;
           break;
         case 3:
           yAdj = (2 * height);
           break;
         default:
           break;
         }

         // if it's the right side, slide this down a bit
         yAdj += (alignment == SwingConstants.RIGHT) ? ((height / 2) + h) : 0;

         // add the arrow icon, if necessary
         if (model.directions[i] != null) {
           ImageIcon img = null;
           // Directions are compared by reference, so only strings identical to these literals
           // match.
           if (model.directions[i] == "up") {
             ArrowImages x2 = new ArrowImages();
             // Arrow kind 2 draws an up arrow and 3 a down arrow, matching TriangleIndicator's
             // direction codes.
             img = new ImageIcon(x2.getArrowImage(2,Color.black));
           }
           else if (model.directions[i] == "down") {
             ArrowImages x2 = new ArrowImages();
             img = new ImageIcon(x2.getArrowImage(3,Color.black));
           }
           if (img != null) {
             arrow = new JLabel(img);
             arrow.setBounds(x + 30, y - 20, 21, 20);
             toPanel.getLayeredPane().add(arrow);
           }
         }

         // position this label
         txt = new JLabel(model.labels[i], (alignment == SwingConstants.RIGHT) ? SwingConstants.LEFT : alignment);
         txt.setFont(new Font("Dialog",Font.PLAIN,9));
         txt.setForeground(Color.black);
         txt.setBounds(x + txtx, y + yAdj, w, h);
         // Second setBounds reuses the width and height just set, so the bounds stay w by h.
         txt.setBounds(x + txtx, y + yAdj, txt.getWidth(), txt.getHeight());
         toPanel.getLayeredPane().add(txt);
       }
     }
   }

  /**
   * Render this component's graphic representation.
   * @param g Graphic context onto which the component should paint itself.
   */
  public void paintComponent(java.awt.Graphics g) {
    g.setColor(isEnabled() ? getBackground() : Color.gray);
    g.fillRect(0,0,width,height);
  }

}
