/*
 * Draws an action button as a filled rectangle with a lighter triangle pointing left, up, down or
 * right, and places up to two small text labels just above and below it on the owner's layered
 * pane. The constructor takes the label geometry from the layout and clamps the triangle inset to
 * the button size. It then builds the triangle's vertex arrays through setDirection, and
 * paintComponent fills them on every repaint. setDirection depends on width, height and inset
 * already being set.
 */
package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JLabel;

/**
 * Triangular button with selectable direction.
 */
public class ArrowWidget extends ActionButton
{
   private int xs[];
   private int ys[];
   /**
    * Gap in pixels between the button edge and the triangle, before clamping.
    */
   private int inset = 7;

   public ArrowWidget(OperatorPanel2 owner, ButtonSpec specs, ColoredButtonLayout layoutInfo)
   {
      super(owner, specs, layoutInfo);

      // The layout's arrow size gives the label width, its shadow the label height, and its gap
      // the labels' horizontal alignment.
      int ly = layoutInfo.getTop();
      int lw = layoutInfo.getArrowSize();
      int lh = layoutInfo.getShadow();
      int kind = layoutInfo.getGap();
      // Centres the wider label over the button; with left 100, label width 40 and button width
      // 20, ax is 100 − 10 = 90.
      int ax = layoutInfo.getLeft() - ((lw - width) / 2);
      int minDim = Math.min(height, width);
      // If two insets exceed the smaller side, the inset becomes half that side; for a 10 by 12
      // button, 10 − 14 < 0 gives an inset of 5.
      inset = ((minDim - (inset * 2)) < 0) ? minDim / 2 : inset;

      setDirection(layoutInfo.getKind());

      JLabel label;
      // labels[1] sits one label height above the button's top.
      if (specs.labels[1] != null)
      {
         label = new JLabel(specs.labels[1], kind);
         label.setFont(new Font("Dialog", Font.PLAIN, 9));
         label.setForeground(Color.black);
         label.setBounds(ax, ly - lh, lw, lh);
         owner.getLayeredPane().add(label);
      }
      if (specs.labels[2] != null)
      {
         label = new JLabel(specs.labels[2], kind);
         label.setFont(new Font("Dialog", Font.PLAIN, 9));
         label.setForeground(Color.black);
         // labels[2] starts at the button's bottom edge.
         label.setBounds(ax, ly + layoutInfo.getHeight(), lw, lh);
         owner.getLayeredPane().add(label);
      }
   }

   /**
    * Arranges the arrow points according to the selected direction.
    */
   public void setDirection(int arrowDir)
   {
      // Direction 0 points left, 2 up and 3 down; every other value, including 1, points right.
      // For a 20 by 20 button with inset 7, case 2 gives x {7, 10, 13} and y {13, 7, 13}.
      switch (arrowDir)
      {
         case 0: // a vertex on left
            xs = new int[] { inset, width - inset, width - inset };
            ys = new int[] { height / 2, inset, height - inset };
            break;
         case 2: // a vertex on top
            xs = new int[] { inset, width / 2, width - inset };
            ys = new int[] { height - inset, inset, height - inset };
            break;
         case 3: // a vertex on bottom
            xs = new int[] { inset, width / 2, width - inset };
            ys = new int[] { inset, height - inset, inset };
            break;
         default: // a vertex on right
            xs = new int[] { inset, width - inset, inset };
            ys = new int[] { inset, height / 2, height - inset };
            break;
      }
   }

   public void paintComponent(Graphics g)
   {
      // The triangle keeps the system control color even when disabled; only the background turns
      // gray.
      g.setColor(isEnabled() ? getBackground() : Color.gray);
      g.fillRect(0, 0, width, height);
      g.setColor(SystemColor.control);
      g.fillPolygon(xs, ys, 3);
   }
}
