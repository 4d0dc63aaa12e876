/*
 * Stores an indicator's off and on colors plus its on/off flag, passing position, size and the sx,
 * sy, sw values up to the superclass constructor.
 */
package com.dalvivik.pma.oppanel;

public class IndicatorInfo extends o {
	int  colorOff, colorOn;
	boolean isOn=false;
	
	public IndicatorInfo(int x, int y, int w, int h, int c1, int c2, int sx, int sy, int sw) {
		super(x, y, w, h, sx, sy, sw);
		colorOff = c1;
		colorOn = c2;
	}
	
	public IndicatorInfo(int x, int y, int w, int h, int c1, int c2, int sx, int sy) {
		// Uses an sw of 0, and isOn keeps its default of false.
		this(x, y, w, h, c1, c2, sx, sy, 0);
	}	

	public IndicatorInfo(int x, int y, int w, int h, int c1, int c2, int sx, int sy, boolean state) {
		this(x, y, w, h, c1, c2, sx, sy, 0);
		// Set after delegating, so the caller's state overrides the false default.
		isOn = state;
	}
}
