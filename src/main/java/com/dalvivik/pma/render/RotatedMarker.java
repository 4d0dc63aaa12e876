/*
 * Draws one block marker as a sunken blue rectangle whose pixel position and size are fixed in the
 * constructor: computeSize gives the height, computeOffsets the width, and applyOrientation swaps
 * them for rotated markers.
 */
package com.dalvivik.pma.render;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

	class RotatedMarker extends JPanel
	{
		String orientation;
		int startOffset = 0;
		boolean enabled = true;
		int hCount = 0;
		int vCount = 0;
		int stepX = 0;
		int stepY = 0;
		int scaleX = 0;
		int scaleY = 0;
		int top = 0;
		int left = 0;

		int height = 0;
		double rawHeight = 0.0;
		
		int baseLength = 0;
		double scaledLength = 0.0;
		
		int totalPixels = 0;
		int dx = 0;
		int dy = 0;
		double totalInches = 0.0;
		double totalUnits = 0.0;
		
		int pixelWidth = 0;
		int pixelHeight = 0;
		
		int swap = 0;
	
		public RotatedMarker( String orie, int off,  boolean theEnabled, int numCols, int numRows,
								int sx, int sy, int bx, int by, int vd, int hd, int bh, int bl)
		{
			orientation = orie;
			startOffset = off;
			enabled = theEnabled;
			hCount = numCols;
			vCount = numRows;
			stepX = sx;
			stepY = sy;
			scaleX = bx;
			scaleY = by;
			
			// UnitScale must already hold its scales and resolution, or both positions come out 0.
			top = UnitScale.toVerticalPixels( vd );
			left = UnitScale.toHorizontalPixels( hd );
			
			height = bh;
			baseLength = bl;

			computeSize();
			computeOffsets();
			applyOrientation();
		}
		
		// Calculate the pixel height of the marker
		void computeSize()
		{
			rawHeight = height * 0.1;
			
			// Both operands are int, so the quotient is truncated: height 20, baseLength 13 and
			// scale 6 give 2.0 + 2.0 = 4.0 inches, 384 pixels at 96 dpi; a scale of 0 throws
			// ArithmeticException.
			scaledLength = baseLength / UnitScale.getVerticalScale();
			totalUnits = rawHeight + scaledLength;
			
			// Convert to pixels - on vertical axis
			pixelHeight = UnitScale.fromInches2( totalUnits, UnitScale.VERTICAL_INCH_CODE );
		}

		// Calculate the pixel width of the marker
		void computeOffsets()
		{
			dx = scaleY * stepX;
			dy = scaleY * stepY; 
			// With scaleY 8, stepX 2, stepY 3, vCount 0 and hCount 4: dx 16, dy 24, total 96,
			// which the next integer division by scale 6 turns into 16 inches.
			totalPixels = (dx * vCount) + (dy * hCount);
			
			// Convert from scale units to inches
			totalInches = totalPixels / UnitScale.getVerticalScale();
			
			// Convert to pixels - on horizontal axis
			pixelWidth = UnitScale.fromInches2( totalInches, UnitScale.HORIZONTAL_ZERO_CODE );
		}
		
		void applyOrientation()
		{
			if( orientation.equals("") )
			{
	            // Do nothing
			}
			else if( orientation.equals("CW" ) )
			{
				swap = pixelWidth;
				pixelWidth = pixelHeight;
				pixelHeight = swap;
			}
			else if( orientation.equals("CCW" ) || orientation.equals("VSCAN") )
			{
				swap = pixelWidth;
				pixelWidth = pixelHeight;
				pixelHeight = swap;
				
				// Moves the top up by the new height, so the bottom edge sits at the parsed
				// vertical position.
				top = top - pixelHeight;
			}
			else if( orientation.equals("INV" ) )
			{
			}
		}
		
		@Override
		public void paint( Graphics g )
		{
		    // Position and size are reapplied on every paint from the values fixed in the
		    // constructor.
		    this.setLocation( left, top );
	        g.setColor( Color.blue );
	        this.setSize(	pixelWidth + 1, pixelHeight + 1);
	        g.fill3DRect( 0, 0, pixelWidth, pixelHeight, false );
		}
	}
