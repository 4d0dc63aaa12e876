/*
 * Draws a rectangle outline as its own panel: the constructor converts the four edges through
 * Units, and paint sizes and places the panel from them before tracing the four sides.
 */
package com.dalvivik.pma.graphics;

import java.awt.Graphics;

import javax.swing.JPanel;

public class BoxPanel extends JPanel {
    int top;
    int left;
    int bottom;
    int right;
    int lineWeight;
    int lineStyle;
    int lineColor;
    
    public BoxPanel(double line_weight_arg, double top_arg, double left_arg, double bottom_arg, double right_arg) {
        top = Units.toPixelsRound(top_arg);
        left = Units.toPixels(left_arg);
        bottom = Units.toPixelsRound(bottom_arg);
        right = Units.toPixels(right_arg);
    }//end Constructor
    
    public void paint(Graphics g){
    	System.out.println("BoxPanel Paint");
    	int height = bottom - top;
    	int width = right - left;
    	// The +1 keeps the right and bottom sides, drawn at x=width and y=height, inside the
    	// panel; left 10 and right 60 give width 50 and a 51-pixel panel.
    	this.setSize(width+1, height+1);
    	this.setLocation(left, top);
        g.drawLine(0,0,width,0);//x1,y1,x2,y2
        g.drawLine(0,0,0,height);//x1,y1,x2,y2
        g.drawLine(0,height,width,height);//x1,y2,x2,y2
        g.drawLine(width,0,width,height);//x2,y1,x2,y2
    	this.setVisible(true);
    }
}//end BoxPanel
