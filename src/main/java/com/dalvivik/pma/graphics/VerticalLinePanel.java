/*
 * Draws a one-pixel-wide vertical line as a panel placed at its top point, with coordinates
 * converted through Units in the constructor.
 */
package com.dalvivik.pma.graphics;

import java.awt.Graphics;

import javax.swing.JPanel;

public class VerticalLinePanel extends JPanel{
  int adjustedX;
  int originX;
  int startY;
  int endY;
  int rawX;

  public VerticalLinePanel(double given_raw_arg, double given_x_arg, double given_y_arg, double given_y2_arg) {
      rawX = (int) given_raw_arg;
      int direction = 105;
      //Adjust line direction
      adjustedX = Units.computeOffset(rawX, direction);
      originX = Units.toPixels(given_x_arg);
      startY = Units.toPixelsRound(given_y_arg);
      endY = Units.toPixelsRound(given_y2_arg);
  }
  public void paint(Graphics g){
      // Height counts both end rows: startY 20 and endY 30 give an 11-pixel panel with the line
      // from 0 to 10.
      this.setSize(1, endY-startY+1);
      this.setLocation(originX, startY);
      g.drawLine(0,0,0,endY-startY);//x1,y1,x2,y2
}//end paint()
}
