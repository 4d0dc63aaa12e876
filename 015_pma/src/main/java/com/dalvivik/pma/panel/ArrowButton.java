package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JLabel;

/**
 * Rectangular button painted with a triangular arrow; kind 0 is left, 2 up, 3 down and any other
 * value right.
 */
public class ArrowButton extends RepeatButton {

   private int[] xPoints;
   private int[] yPoints;
   private int margin = 7;

   public ArrowButton(AbstractPanel host, ButtonSpec btnSpec,
         ColoredPanelBounds panelSpec) {
      super(host, btnSpec, panelSpec);

      int y = panelSpec.getTop();
      int bLabelWidth = panelSpec.getGap();
      int fontHeight = panelSpec.getInset();
      int textAlignment = panelSpec.getMargin();
      // Labels are centered over the button the same way as in LabelledButton.
      int x = panelSpec.getLeft() - (bLabelWidth - width) / 2;

      // adjust the margin if the length and width aren't enough to hold
      // the square.
      int min = Math.min(height, width);
      // When the button is smaller than twice the 7-pixel margin, the margin becomes half the
      // smaller side, e.g. 10 pixels gives 5.
      margin = (min - (margin * 2) < 0) ? (min / 2) : margin;

      setOrientation(panelSpec.getKind());

      // paint descriptor labels indicated by the buttonspec labels.
      if (btnSpec.labels[1] != null) {
         JLabel label = new JLabel(btnSpec.labels[1], textAlignment);
         label.setFont(new Font("Dialog", Font.PLAIN, 9));
         label.setForeground(Color.black);
         label.setBounds(x, y - fontHeight, bLabelWidth, fontHeight);
         host.getLayers().add(label);
      }

      if (btnSpec.labels[2] != null) {
         JLabel label = new JLabel(btnSpec.labels[2], textAlignment);
         label.setFont(new Font("Dialog", Font.PLAIN, 9));
         label.setForeground(Color.black);
         label.setBounds(x, y + panelSpec.getBottom(), bLabelWidth, fontHeight);
         host.getLayers().add(label);
      }
   }

   /*
    * Sets up the xy values around which to paint the polygon arrow
    * within the dimensions of the button depending on the incoming kind
    * and stores these in xpoints, ypoints for use by paint methods.
    */
   public void setOrientation(int kind) {
      // Points are computed from the current width and height, so a resize after construction
      // leaves the arrow at the old size.
      switch (kind) {
      case 0:
         // left: traversal clockwise from first vertix
         xPoints = new int[] { margin, width - margin, width - margin };
         yPoints = new int[] { height / 2, margin, height - margin };
         break;
      case 2:
         // up
         xPoints = new int[] { margin, (width / 2), width - margin };
         yPoints = new int[] { height - margin, margin,
               height - margin };
         break;
      case 3:
         // down
         xPoints = new int[] { margin, (width / 2), width - margin };
         yPoints = new int[] { margin, height - margin, margin };
         break;
      default:
         // right
         xPoints = new int[] { margin, width - margin, margin };
         yPoints = new int[] { margin, height / 2, height - margin };

      }// switch

   }

   /*
    * Paints a rectangular background with an arrow polygon in the
    * specified orientation on top of it.
    */
   public void paintComponent(Graphics g) {

      // paint fill color
      g.setColor(((isEnabled()) ? getBackground() : Color.gray));

      // paint the square
      g.fillRect(0, 0, width, height);

      // paint the arrow in the system control color
      g.setColor(SystemColor.control);
      g.fillPolygon(xPoints, yPoints, 3);
   }
}
