package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;

/** Auxiliary class that loads the up/down and next/previous arrow images */

public class ArrowImages extends java.awt.Component 
{
	// Number of arrow images
	public static final int ARROW_COUNT = 4;
	// Arrow resource base names
	static final String[] ARROW_NAMES =  { "prevarrow", "nextarrow", "uparrow", "downarrow" };

	// Class Methods

/** Loads an arrow image */
	public static Image loadArrow(int idx, Color highlight)
	{
		// Indexes at or above ARROW_COUNT return null; a negative index would throw. The highlight
		// colour is not used.
		Image tmp = null;
		
		if (idx < ARROW_COUNT) {
			java.net.URL rsrc = OperatorPanel2.resources.getResourceUrl(ARROW_NAMES[idx]);
			tmp = Toolkit.getDefaultToolkit().getImage(rsrc);
		}
		return tmp;
	}

}// ArrowImages
