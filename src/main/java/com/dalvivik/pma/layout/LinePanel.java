/*
 * Shows a one-pixel horizontal line as its own component, placed by converting page coordinates
 * through Units.
 */
package com.dalvivik.pma.layout;

import java.awt.Graphics;

import javax.swing.JPanel;

public class LinePanel extends JPanel {
   int left;
   int top;
   int startX;
   int endX;
   int scale;
   double ratio;

   public LinePanel(double x, double y, double x_init, double x_end) {
      scale = (int)x;
      left = Units.toPixels2(48, scale);
      top = Units.toVerticalPixels(y);
      startX = Units.toHorizontalPixels(x_init);
      endX = Units.toHorizontalPixels(x_end);
   }

   public void paint(Graphics g) {
      // Width endX-startX+1 includes both end pixels, matching the line drawn from 0 to
      // endX-startX.
      this.setSize(endX-startX+1, 1);
      this.setLocation(startX, top);
      g.drawLine(0, 0, endX-startX, 0);
   }
}
