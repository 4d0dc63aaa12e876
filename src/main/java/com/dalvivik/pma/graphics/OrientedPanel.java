/*
 * Computes a blue sunken rectangle's size and position from spacing, scale and orientation values,
 * then draws it. The constructor stores its arguments and then needs computeScale, computeOffsets
 * and applyOrientation in that order: the first two set pixelHeight and pixelWidth, and the last
 * may swap them and shift top. paint only positions, sizes and fills the panel from those results.
 */
package com.dalvivik.pma.graphics;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

class OrientedPanel extends JPanel {
    String orientation;
    int pageLength = 0;
    boolean reversed = true;
    int yScale = 0;
    int xScale = 0;
    int cosine = 0;
    int sine = 0;
    int fontWidth = 0;
    int scale = 0;
    int top = 0;
    int left = 0;
    int height = 0;
    double scaledHeight = 0;
    int resolution = 0;
    double scaledResolution = 0;
    int sum = 0;
    int xComponent = 0;
    int yComponent = 0;
    double normalized = 0;
    double total = 0;
    int pixelWidth = 0;
    int pixelHeight = 0;
    int temp = 0;

    
    /**
     * @param given_orientation
     * @param given_page_length
     * @param given_line_dir
     * @param given_line_adv
     * @param given_delta_x_line_dir
     * @param given_delta_x_line_adv
     * @param given_char_adv
     * @param given_font_size
     * @param given_scale
     * @param given_top_offset
     * @param given_left_offset
     * @param given_height
     * @param given_width
     */
    public OrientedPanel 
            (String given_orientation,
    		int given_page_length,
    		boolean given_line_dir,
    		int given_line_adv,
    		int given_delta_x_line_dir,
    		int given_delta_x_line_adv,
    		int given_char_adv,
    		int given_font_size,
    		int given_scale,
    		int given_top_offset,
    		int given_left_offset,
    		int given_height,
    		int given_width)
      {
      orientation = given_orientation;
      pageLength = given_page_length;
  	  reversed = given_line_dir;
  	  yScale = given_line_adv;
  	  xScale = given_delta_x_line_dir;
  	  cosine = given_delta_x_line_adv;
  	  sine = given_char_adv;
  	  fontWidth = given_font_size;
  	  scale = given_scale;
  	  top = Units.toPixelsRound(given_top_offset);
  	  left = Units.toPixels((double) given_left_offset);
  	  height = given_height;
  	  resolution = given_width;
      computeScale();
      computeOffsets();
      applyOrientation();
      }
      
      /**
       * pixelHeight comes from a tenth of height plus resolution divided by Units.unitFactor(),
       * passed through computeOffset with 105; height 200 with resolution 0 gives a total of 20.0
       * before that step.
       */
      void computeScale() {
    	  scaledHeight = height*.1;
    	  scaledResolution = (resolution / Units.unitFactor());
    	  total = scaledHeight + scaledResolution;
    	  pixelHeight = Units.computeOffset(total, 105);
      }
      
      void computeOffsets() {
    	  // sum weights the scaled cosine and sine by xScale and yScale; scale 2, cosine 3, sine
    	  // 4, xScale 1 and yScale 5 give 6 + 40 = 46. All products are int, so large inputs can
    	  // overflow.
    	  xComponent = scale * cosine;
    	  yComponent = scale * sine;
    	  sum = (xComponent * xScale) + (yComponent * yScale);
    	  normalized = sum / Units.unitFactor();
    	  pixelWidth = Units.computeOffset(normalized, 48);
      }      
      
      void applyOrientation() {
    	  // An empty string, INV or any other unmatched value keeps the sizes and top as computed;
    	  // a null orientation throws NullPointerException here.
    	  if(!orientation.equals("")) 
    		  if(orientation.equals("CW")) {
    			  // CW swaps width and height only, so the box keeps its top edge.
    			  temp = pixelWidth;
    			  pixelWidth = pixelHeight;
    			  pixelHeight = temp;
    		  }//end if CW  
    		  else if (orientation.equals("CCW")) {
    			  temp = pixelWidth;
    			  pixelWidth = pixelHeight;
    			  pixelHeight = temp;
    			  // CCW and VSCAN also move top up by the new height, so the box's bottom edge
    			  // sits at the original top offset.
    			  top = top - pixelHeight;
    			  }//end if CCW
    		  else if (orientation.equals("INV")) {
    			  }//end if INV
    		  else if(orientation.equals("VSCAN")) {
    			  temp = pixelWidth;
    			  pixelWidth = pixelHeight;
    			  pixelHeight = temp;
    			  top = top - pixelHeight;
    			  }//end if VSCAN
      }//end applyOrientation
      
      /**
       * Intercepts the native AWT paint method to render this component onto the
       * input Graphics context.
       */
      public void paint(Graphics given_graphics) {
        this.setLocation(left, top);
        given_graphics.setColor(Color.blue);
        // The panel is one pixel larger than the filled rectangle in each direction.
        this.setSize(pixelWidth + 1, pixelHeight + 1);
        given_graphics.fill3DRect(0, 0, pixelWidth, pixelHeight, false);

      }
}//end OrientedPanel
