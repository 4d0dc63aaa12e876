/*
 * Holds static scaling state shared by parsers and markers and converts layout units, inches and
 * points to screen pixels. setZoomFactor loads the screen resolution, and one of setScaleMode,
 * setSimpleScaling or setPairedScaling sets units per inch. Without a scale the unit conversions
 * report an error and return 0; without the resolution every conversion returns 0. Errors go to
 * the top of PglViewer's combo box, so the viewer must exist first.
 */
package com.dalvivik.pma.render;

import java.awt.Toolkit;

public class UnitScale
{
	 public static final int MINUS_UNIT_CODE = 45;
	 public static final int PERIOD_UNIT_CODE = 46;
	 public static final int VERTICAL_E_CODE = 101;
  	 public static final int HORIZONTAL_F_CODE = 102;
	 public static final int VERTICAL_G_CODE = 103;
 	 public static final int HORIZONTAL_H_CODE = 104;
	 public static final int HORIZONTAL_ZERO_CODE = 48;
 	 public static final int VERTICAL_INCH_CODE = 105;

    private static int verticalScale = 0;
    private static int horizontalScale = 0;
    private static int scaleMode = 0;
    /**
     * Stay 0 until setZoomFactor runs, since initScreenResolution is only called there.
     */
    private static int horizontalResolution, verticalResolution;
	private static int zoomFactor = 1;
	private static int orientation = 0;
	private static int displayOffset = 1;

	static void setDisplayOffset(int offset)
	{
		displayOffset = offset;
	}

    static void setZoomFactor(int factor )
    {
		initScreenResolution( );
		zoomFactor = factor;
    }
    
    static void setOrientation( int value )
    {
		orientation = value;
    }

  	static void setScaleMode( int mode )
    {
		scaleMode = mode;

		// 46 equals PERIOD_UNIT_CODE; any other mode gets 60 horizontal and 72 vertical.
		if( scaleMode == 46 )
		{
        	horizontalScale = 10;
        	verticalScale = 6;
		}
		else
		{
        	horizontalScale = 60;
        	verticalScale = 72;
		}
    }

    static void setSimpleScaling( int mode, int vertical )
    {
		scaleMode = mode;
        horizontalScale = 10;
        verticalScale = vertical;
    }

    static void setPairedScaling( int mode, int first, int second )
    {
		scaleMode = mode;

		// For mode 46 the first value is vertical; for any other mode it is horizontal.
		if( scaleMode == 46 )
		{
        	verticalScale = first;
        	horizontalScale  = second;
		}
		else
		{
        	horizontalScale = first;
        	verticalScale  = second;
		}
    }

    static int getScaleMode( )
    {
		return( scaleMode );
    }

    static int getVerticalScale( )
    {
		return( verticalScale );
    }

    static int getHorizontalScale( )
    {
		return( horizontalScale );
    }

    public static int getVerticalResolution( )
    {
		// Independent of the screen: the default offset of 1 gives 301.
		return( displayOffset + 300 );
    }

    static int getOrientation( )
    {
		return( orientation );
    }

    static int toVerticalPixels( double units )
    {
        // Subtracting 1 puts unit 1 on pixel 0: units 13, scale 6 and 96 dpi give (12 / 6) * 96 =
        // 192.
        double adjusted = units - 1.0;

    	if( verticalScale == 0 )
        {
    		showError( new String("Vertical Scaling has not been set") );
    		return( 0 );
        }

        return( (int)(((adjusted/(double)verticalScale) * verticalResolution)) );
    }

    static int toVerticalPixelsOffset( double units, int offset )
    {
        // The offset is added before the same conversion: units 10 and offset 3 also give 192 at
        // scale 6 and 96 dpi.
        double adjusted = units + (double)offset - 1.0;

    	if( verticalScale == 0 )
        {
    		showError( new String("Vertical Scaling has not been set") );
    		return( 0 );
        }

        return( (int)(((adjusted/(double)verticalScale) * verticalResolution)) );
    }

    static int toHorizontalPixels( double units )
    {
        double adjusted = units - 1.0;

    	if( horizontalScale == 0 )
        {
    		showError( new String("Horizontal Scaling has not been set") );
    		return( 0 );
        }

        return( (int)(((adjusted/(double)horizontalScale) * horizontalResolution)) );
    }

    static int toHorizontalPixelsOffset( double units, int offset )
    {
        double adjusted = units + (double)offset - 1.0;

    	if( horizontalScale == 0 )
        {
    		showError( new String("Horizontal Scaling has not been set") );
    		return( 0 );
        }

        return( (int)(((adjusted/(double)horizontalScale) * horizontalResolution)) );
    }

    static int addPixels( int type, int divisor, int amount )
    {
    	double pixels;

		if( divisor == 0 )
		{
			showError( new String("Invalid Second parameter to addPixels") );
			return( 0 );
		}

		// Amount 3, divisor 2 and type VERTICAL_INCH_CODE at 96 dpi give 1.5 * 96 = 144; a type in
		// neither group returns the plain ratio truncated, here 1.
		pixels = (double)amount / (double)divisor;
		if ( type == VERTICAL_E_CODE ||
			 type == VERTICAL_G_CODE ||
			 type == VERTICAL_INCH_CODE ) {

			pixels *= verticalResolution;
		} else if ( type == HORIZONTAL_F_CODE ||
			        type == HORIZONTAL_H_CODE ||
			        type == HORIZONTAL_ZERO_CODE ) {
			pixels *= horizontalResolution;
		}

		return( (int)pixels );
    }


    static int fromInches2( double inches, int type )
    {
		// 105 and 48 equal VERTICAL_INCH_CODE and HORIZONTAL_ZERO_CODE; any other type reports an
		// error and gives 0.
		if( type == 105 )
    		return( (int)(inches * (double)verticalResolution) );
        else if( type == 48 )
    		return( (int)(inches * (double)horizontalResolution) );
        else
        {
    		showError( new String("Invalid parameter to fromInches()") );
			return 0;
        }
    }

    static int toPixels2( int type, int points )
    {
    	// Points are divided by 72 per inch, so 36 points at 96 dpi give 48 pixels.
    	double inches = ((double)points / 72.0);
 
   		if( type == 105 )
    		inches = inches * (double)verticalResolution;
        else if( type == 48 )
    		inches = inches * (double)horizontalResolution;
        else
    		showError( new String("Invalid parameter to toPixels()") );

		return( (int)inches );
    }

	// Horizontal and Vertical resolution are identical at present
    private static void initScreenResolution()
    {
 		horizontalResolution = Toolkit.getDefaultToolkit().getScreenResolution();
		verticalResolution = Toolkit.getDefaultToolkit().getScreenResolution();
    }


    private static void showError( String message )
	{
		PglViewer.itemCombo.insertItemAt( message, 0 );
		PglViewer.itemCombo.setSelectedIndex( 0 );
	}

}
