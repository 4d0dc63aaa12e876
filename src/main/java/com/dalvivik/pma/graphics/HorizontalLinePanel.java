/*
 * Draws a one-pixel-high horizontal line as a panel placed at its start point, with coordinates
 * converted through Units in the constructor.
 */
package com.dalvivik.pma.graphics;

import java.awt.Graphics;

import javax.swing.JPanel;

public class HorizontalLinePanel extends JPanel{
  int lineY;
  int originY;
  int startX;
  int endX;
  int rawY;
  double rate;

  public HorizontalLinePanel(double given_raw_arg, double given_y_arg, double given_x_arg, double given_x2_arg) {
      rawY = (int) given_raw_arg;
      int direction = 48;
      //Adjust line direction
      lineY = Units.computeOffset(rawY, direction);
      originY = Units.toPixelsRound(given_y_arg);
      startX = Units.toPixels(given_x_arg);
      endX = Units.toPixels(given_x2_arg);
  }
  public void paint(Graphics g){
      // Width counts both end pixels: startX 10 and endX 40 give a 31-pixel panel with the line
      // from 0 to 30.
      this.setSize(endX - startX + 1, 1);
      this.setLocation(startX, originY);
      g.drawLine(0,0,endX - startX,0);//x1,y1,x2,y2
  }
}//end Horizontal Line Object
