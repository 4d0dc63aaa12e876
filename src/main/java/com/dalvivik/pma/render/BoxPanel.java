package com.dalvivik.pma.render;

import java.awt.Graphics;

import javax.swing.JPanel;

/*
 * Draw a box.
 */
public class BoxPanel extends JPanel {
  //Dimensions of the box in pixels.
  int top; 
  int left;
  int bottom;
  int right;
  
  int weight;
  int gap;
  int order;


  /*
   * The coordinates are given in units and converted to pixels.
   */
  public BoxPanel(double order, double top, double left, double bottom, double right) {
    super();
    this.top = UnitScale.toVerticalPixels(top);
    this.left = UnitScale.toHorizontalPixels(left);
    this.bottom = UnitScale.toVerticalPixels(bottom);
    this.right = UnitScale.toHorizontalPixels(right);
    
  }

  public void paint(Graphics g) { 
    System.out.println("BoxPanel Paint"); //$NON-NLS-1$

    // Auto calculated values.

    int height = bottom - top;
    int width = right - left;

    // One pixel is added to each dimension so that the right and bottom edges, drawn at width and
    // height, fall inside the panel.
    setSize(width +1, height +1); 
    setLocation(left, top);

    g.drawLine(0, 0, width, 0); //top edge
    g.drawLine(0, 0, 0, height); //left edge
    g.drawLine(0, height, width, height); //bottom edge
    g.drawLine(width,0, width, height); //right edge

    setVisible(true);
  }
}
