package com.dalvivik.pma.layout;

import java.awt.Toolkit;

public class Units
{
	// 
	// Constant definitions
	//
	public static final int PORTRAIT     = 45;
	/**
	 * Only LANDSCAPE is tested against paperType; the other codes select vertical or horizontal
	 * DPI in addPixels, fromInches2 and toPixels2.
	 */
	public static final int LANDSCAPE    = 46;
	public static final int VERTICAL_1   = 101;
	public static final int HORIZONTAL_1 = 102;
	public static final int VERTICAL_2   = 103;
	public static final int HORIZONTAL_2 = 104;
	public static final int HORIZONTAL_3 = 48;
	public static final int VERTICAL_3   = 105;

	private static int verticalScale     = 0;
	private static int horizontalScale   = 0;
	private static int paperType         = 0;
	/**
	 * Both DPI fields stay 0 until setDpi runs, so every conversion before that returns 0.
	 */
	private static int horizontalDpi;
	private static int verticalDpi;
	private static int dpi               = 1;
	private static int orientation       = 1;
	private static int mode              = 0;
	
	
	/**
	 * Set orientation.
	 * @param o orientation value
	 */
	static void setOrientation( int o ) 
	{
		orientation = o;
	}

	
	/**
	 * Set dots per inch.
	 * @param dpi dpi value
	 */
	public static void setDpi( int dpi ) 
	{
		// The dpi argument is stored, but the conversions read horizontalDpi and verticalDpi,
		// which come from the screen resolution here.
		initScreenResolution();
		Units.dpi = dpi;
	}

	/**
	 * Set the mode.
	 * @param m mode config value
	 */
	static void setMode( int m ) 
	{
		mode = m;
	}

	/**
	 * Set the paper type.
	 * @param type paper config type
	 */
	static void setPaperType( int type ) 
	{
		paperType = type;

		// Landscape uses 10 horizontal and 6 vertical units per inch; any other type uses 60 and
		// 72.
		if( paperType == LANDSCAPE ) 
		{
			horizontalScale = 10;
			verticalScale   = 6;
		}
		else 
		{
			horizontalScale = 60;
			verticalScale   = 72;
		}
	}

	/**
	 * Set scaling
	 * @param type paper type
	 * @param vs vertical scale
	 */
	static void setScaling( int type,  int vs ) 
	{
		paperType = type;
		horizontalScale = 10;
		verticalScale   = vs;
	}

	/**
	 * Set page size
	 * @param	t	type of paper
	 * @param	hs	horizontal scale
	 * @param	vs	vertical scale
	 */
	static void setPageSize( int t, int hs, int vs ) 
	{
		paperType = t;

		// Landscape swaps the axes: hs becomes the vertical scale and vs the horizontal one.
		if( paperType == LANDSCAPE ) 
		{
			horizontalScale = vs;
			verticalScale = hs;
		}
		else 
		{
			horizontalScale = hs;
			verticalScale = vs;
		}
	}
	
	
  /*
   * Search the following entry points to find where and how these calls are used
   * 		setOrientation
   *			setDpi
   *			setMode
   *			setPaperType
   *			setScaling
   *			setPageSize
   */
  
  
  	static int getOrientation() {return paperType;}

	static int getVerticalScale() {return verticalScale;}

	static int getHorizontalScale() {return horizontalScale;}

	static int getPageWidth()
	{
		// Width in pixels is orientation plus 300; with the default orientation of 1 that gives
		// 301.
		return orientation+300;
	}

	static int getMode() {return mode;}

	/**
	 * Convert units to vertical pixels
	 * @param v value
	 */
	static int toVerticalPixels( double v ) 
	{
		// Input units are 1-based, so 1 maps to pixel 0. At scale 72 and 96 dpi, v = 73 gives 72 /
		// 72 * 96 = 96.
		v--;
		if( verticalScale == 0 ) 
		{
			reportError( new String( "Vertical Scaling has not been set" ));
			return 0;
		}
		return (int)(v / verticalScale * verticalDpi);
	}

	/**
	 * Convert units with offset to vertical pixels.
	 * @param	v	value
	 * @param offset offset to add to value
	 */
	static int toVerticalPixelsWithOffset( double v, int offset ) 
	{
		v = v + offset - 1.0;
		if( verticalScale == 0 ) 
		{
			reportError( new String( "Vertical Scaling has not been set" ));
			return 0;
		}
		return (int)(v / verticalScale * verticalDpi);
	}

	/**
	 * Convert units to horizontal pixels.
	 * @param v value
	 */
	static int toHorizontalPixels( double v ) 
	{
		v--;
		if( horizontalScale == 0 ) 
		{
			reportError( new String( "Horizontal Scaling has not been set" ));
			return 0;
		}
		return (int)(v / horizontalScale * horizontalDpi);
	}

	/**
	 * Convert units with offset to horizontal pixels.
	 * @param	v	horizontal value
	 * @param offset offset to add to value
	 */
	static int toHorizontalPixelsWithOffset( double v, int offset ) 
	{
		v = v + offset - 1.0;
		if( horizontalScale == 0 ) 
		{
			reportError( new String( "Horizontal Scaling has not been set" ));
			return 0;
		}
		return (int)(v / horizontalScale * horizontalDpi);
	}

	/**
	 * Convert a fraction of an inch (d / n) to pixels.
	 * @param t type of scaling to use
	 * @param n denominator
	 * @param d numerator
	 */
	static int addPixels( int t, int n, int d ) 
	{
		double dn;

		if( n == 0 ) 
		{
			reportError( new String( "Invalid Second parameter to addPixels" ));
			return 0;
		}
		dn = (double)d / n;
		if( t == VERTICAL_1 || t == VERTICAL_2 || t == VERTICAL_3 )
			dn *= verticalDpi;
		else if( t == HORIZONTAL_1 || t == HORIZONTAL_2 || t == HORIZONTAL_3 )
			dn *= horizontalDpi;
		// A type that is neither vertical nor horizontal leaves dn as the bare fraction, e.g. 3/4
		// truncates to 0.
		return (int)dn;
	}

	/**
	 * Convert from inches to vertical or horizontal pixels.
	 * @param v value in inches
	 * @param t VERTICAL_3 or HORIZONTAL_3
	 */
	static int fromInches2( double v, int t ) 
	{
		switch( t ) 
		{
			case VERTICAL_3:
				return (int)(v * verticalDpi);
			case HORIZONTAL_3:
				return (int)(v * horizontalDpi);
		}
		reportError( new String( "Invalid parameter to fromInches()" ));
		return 0;
	}

	/**
	 * Convert units to pixels.
	 * @param t unit type
	 * @param v unit value
	 */
	static int toPixels2( int t, int v ) 
	{
		double d;

		// The value is in 1/72 inch: v = 36 at 96 dpi gives 0.5 * 96 = 48. On an invalid type the
		// error is reported but the truncated inch value is still returned.
		d = v / 72.0;
		if( t == VERTICAL_3 )
			d *= verticalDpi;
		else if( t == HORIZONTAL_3 )
			d *= horizontalDpi;
		else
			reportError( new String( "Invalid parameter to toPixels()" ));
		return (int)d;
	}

	/**
	 * Initialize the screen resolution variables.
	 */
	private static void initScreenResolution() 
	{
		horizontalDpi = Toolkit.getDefaultToolkit().getScreenResolution();
		verticalDpi   = Toolkit.getDefaultToolkit().getScreenResolution();
	}

	/**
	 * Report error.
	 * @param s message value
	 */
	private static void reportError( String s ) 
	{
		// Errors are shown by pushing the message to the top of the page selector, so the
		// ViewerFrame must already exist.
		ViewerFrame.pageSelector.insertItemAt( s, 0 );
		ViewerFrame.pageSelector.setSelectedIndex( 0 );
	}

}
