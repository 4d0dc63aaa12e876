/*
 * Builds an action button whose labels either become its own text or are laid out as separate
 * small labels around it. The layout kind decides which: LEADING shows labels[1] as the button
 * text, TRAILING adds nothing, and any other kind runs layoutLabels. layoutLabels places each
 * non-null label at a vertical offset set by its index, with optional black arrow icons.
 * paintComponent uses normal button painting for the text-only case and otherwise fills a plain
 * rectangle, gray when disabled.
 */
package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Label button.
 */
public class LabelWidget extends ActionButton
{
   /**
    * Set only for the LEADING kind and read by paintComponent.
    */
   protected boolean textOnly = false;

   public LabelWidget(OperatorPanel2 owner, ButtonSpec spec, ColoredButtonLayout layoutInfo)
   {
      super(owner, spec, layoutInfo);

      switch (layoutInfo.getKind())
      {
      case SwingConstants.LEADING:
         // A placeholder text stands in when the label is null.
         setText((spec.labels[1] == null) ? "<NO LABEL!>" : spec.labels[1]);
         textOnly = true;
         break;
      case SwingConstants.TRAILING:
         break;
      default:
         layoutLabels();
         break;
      }
   }

   private void layoutLabels()
   {
      int offsetX = 0;
      int offsetY = 0;
      int i;
      // As in ArrowWidget, arrow size gives the label width, shadow the label height and gap the
      // alignment.
      int layoutWidth = config.getArrowSize();
      int layoutHeight = config.getShadow();
      int kind = config.getGap();
      JLabel label;

      int x = config.getLeft();
      int y = config.getTop();

      // Centres the label over the button; layout width 40 and button width 20 give −10.
      offsetX = -(layoutWidth - width) / 2;
      // RIGHT alignment instead starts the labels 5 pixels past the button's right edge.
      offsetX = (kind == SwingConstants.RIGHT) ? (width + 5) : offsetX;

      for (i = 0; i < spec.labels.length; i++)
      {
         if (spec.labels[i] == null)
         {
            continue;
         }
         // Label 0 sits two label heights above, 1 one above, 2 just below and 3 one button height
         // further down; other indices keep the previous offset.
         switch (i)
         {
         case 0:
            offsetY = -layoutHeight * 2;
            break;
         case 1:
            offsetY = -layoutHeight;
            break;
         case 2:
            offsetY = height;
            break;
         case 3:
            offsetY = height * 2;
            break;
         }
         // For RIGHT, labels shift down by half the button height plus one label height; with
         // height 20 and label height 10, label 1 moves from −10 to 10.
         offsetY = (kind == SwingConstants.RIGHT) ? ((height / 2) + layoutHeight) + offsetY : offsetY;
         if (spec.directions[i] != null)
         {
            ImageIcon icon = null;
            if (spec.directions[i] == "up")
            {
               // Arrow direction 2 is drawn for up and 3 for down, at a fixed 30 right and 20
               // above the button origin.
               icon = new ImageIcon(new ArrowImages().loadArrow(2, Color.black));
            }
            else if (spec.directions[i] == "down")
            {
               icon = new ImageIcon(new ArrowImages().loadArrow(3, Color.black));
            }
            if (icon != null)
            {
               label = new JLabel(icon);
               label.setBounds(x + 30, y - 20, 21, 20);

               panel.getLayeredPane().add(label);
            }
         }
         // RIGHT becomes LEFT alignment so the text starts next to the button.
         label = new JLabel(spec.labels[i], (kind == SwingConstants.RIGHT) ? SwingConstants.LEFT : kind);
         label.setFont(new Font("Dialog", Font.PLAIN, 9));
         label.setForeground(Color.black);
         label.setBounds(x + offsetX, y + offsetY, layoutWidth, layoutHeight);
         label.setBounds(x + offsetX, y + offsetY, label.getWidth(), label.getHeight());
         panel.getLayeredPane().add(label);
      }
   }

   public void paintComponent(Graphics g)
   {
      if (textOnly)
      {
         super.paintComponent(g);
      }
      else
      {
         g.setColor(isEnabled() ? getBackground() : Color.gray);
         g.fillRect(0, 0, width, height);
      }
   }
}
