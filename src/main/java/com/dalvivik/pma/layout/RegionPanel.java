package com.dalvivik.pma.layout;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * This class defines a text region, replacing field for PGL files.
 */
class RegionPanel extends JPanel 
{
	String text;

	int id = 0;
	boolean visible = true;
	int coefA = 0;
	int coefB = 0;
	int coefC = 0;
	int coefD = 0;
	int top = 0;
	int left = 0;
	int height = 0;
	double padding = 0.0;
	int extent = 0;
	double extentInches = 0.0;
	int offset = 0;
	int length = 0;
	double sumInches = 0.0;
	int xProj = 0;
	int yProj = 0;
	int sumProj = 0;
	double totalInches = 0.0;
	int pixelWidth = 0;
	int pixelHeight = 0;
	int temp = 0;

	/**
	 * Construct a text region with coefficients
	 */
	public RegionPanel( String t,
											int p,
											boolean v,
											int a, int b, int c, int d,
											int o, int l, 
											int ly, int lx,
											int h, int e ) 
	{
		text    = t;
		id      = p;
		visible = v;
		coefA   = a;
		coefB   = b;
		coefC   = c;
		coefD   = d;
		offset  = o;
		length  = l;
		// Units scales must be set before construction, or these conversions report an error and
		// return 0.
		top     = Units.toVerticalPixels( ly );
		left    = Units.toHorizontalPixels( lx );
		height  = h;
		extent  = e;

		// The order matters: applyRotation swaps the sizes computed by the two calls before it.
		computeSizes();
		computePositions();
		applyRotation();
	}

	/**
	 * Computes the pixel height of the region
	 */
	void computeSizes()
	{
		padding = height * .1;    //  Leading 10%
		// The extent is converted to fractional inches using the vertical scale, which must be
		// nonzero.
		extentInches  = (double)extent/Units.getVerticalScale();
		
		totalInches = extentInches + padding;
		pixelHeight = Units.fromInches2( totalInches, Units.VERTICAL_3 );
	}
	
	/**
	 * Computes the pixel width of the region
	 */
	void computePositions()
	{
		xProj = coefC * length;
		yProj = coefD * length;
		sumProj = xProj * coefB + yProj * coefA;
		// The projection is converted to fractional inches with the horizontal scale.
		sumInches = ((double)sumProj/Units.getHorizontalScale());
		pixelWidth = Units.fromInches2(sumInches,Units.HORIZONTAL_3);
	}
	
	/**
	 * Swaps width and height for rotated text and repositions the panel if needed
	 */
	void applyRotation()
	{
		if( ! text.equals("") ) 
		{
      if( text.equals("CW") ) 
      	{
      		//  Rotate 90 degrees clockwise
	      	temp = pixelWidth;
	      	pixelWidth = pixelHeight;
	      	pixelHeight = temp;
      	}
      	else if( text.equals("CCW") || text.equals("VSCAN") ) 
      	{
      		//  Rotate 90 degrees counter-clockwise
	      	temp = pixelWidth;
	      	pixelWidth = pixelHeight;
	      	pixelHeight = temp;
	      	// Counter-clockwise rotation shifts the panel up by its new height so it grows upward
	      	// from the anchor.
	      	top = top - pixelHeight ;
      	}
      	else if( text.equals("INV") ) 
      	{
      		//  Inverted text needs no adjustment
      	}
    	}
	}
	
  public void paint(Graphics g)
  {
    setLocation(left, top);	

    g.setColor(Color.blue);
    // The panel is one pixel larger than the rectangle so the 3D edge is not clipped.
    setSize(pixelWidth+1,pixelHeight+1);
    g.fill3DRect(0,0,pixelWidth,pixelHeight,false);
  }
}
