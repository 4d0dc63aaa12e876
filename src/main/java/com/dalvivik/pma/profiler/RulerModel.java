/*
 * Defines the data a ruler view reads. It provides mark and gap values by index, a paper-out
 * level, a current value, page length, maximum value, resolution and mode, and listener
 * registration so a view hears of data changes. The unit and mode constants index the parallel
 * name arrays.
 */
package com.dalvivik.pma.profiler;

public interface RulerModel {

	public static final int UNIT_DPI = 0;
	public static final int UNIT_MILL = 1;
	public static final String[] unitNames = { "DPI", "Mill" };

	public static final int MODE_DISABLE = 0;
	public static final int MODE_MARK = 1;
	public static final int MODE_GAP = 2;
	public static final int MODE_ADVANCED_GAP = 3;
	public static final int MODE_ADVANCED_NOTCH = 4;
	/**
	 * Equals the number of modes and the length of modeNames.
	 */
	public static final int MODE_COUNT = 5;

	public static final String[] modeNames = { "Disable", "Mark", "Gap",
			"Advanced Gap", "Advanced Notch" };

	public int getMarkValue( int index );
	public int getGapValue( int index );
	public int getPaperOutValue();
	public int getCurrentValue();
	public int getPageLength();
	public int getMaxValue();
	public int getModeIndex();
	public String getUnitSuffix();
	public int getResolution();
	public int getPageCount();
	public String getModeName();
	public boolean isDynamic();

	public void addListener( ProfilerListener listener );
	public void removeListener( ProfilerListener listener );
}
