package com.dalvivik.pma.profiler;

/**
 * Methods to interact with the container for the media graph profiler
 */
public interface MediaSource {

    public static final int UNIT_DPI		= 0;
    public static final int UNIT_MILL		= 1;

    /**
     * Indexed by the unit type constants above, so the order must match UNIT_DPI and UNIT_MILL.
     */
    public static final String[] UNIT_NAMES = { "DPI", "Mill" };

    public static final int MODE_DISABLED  	= 0;
    public static final int MODE_MARK 		= 1;
    public static final int MODE_GAP 		= 2;
    public static final int MODE_ADVANCED_GAP 	= 3;
    public static final int MODE_ADVANCED_NOTCH = 4;

    /**
     * Indexed by the mode constants above; adding a mode needs a name at the matching position.
     */
    public static final String[] MODE_NAMES = { "Disabled", "Mark", "Gap", "Advanced Gap", "Advanced Notch" };

    /**
     * @param i
     * @return The index at the specified location,
     * or -1 if unknown
     */
    public abstract int indexAt( int i );
    /**
     * Secondary channel value at a data position; MediaGraph treats -1 as the end of data, as with
     * indexAt.
     */
    public abstract int valueAt ( int i );

    public abstract int getPaperOut();

    /**
     * @return The step interval for the sensor
     */
    public abstract int getStep();

    /**
     * @return The total data length
     */
    public abstract int getLength();

    /**
     * @return The total height of profiler media vertical range
     */
    public abstract int getHeight();

    /**
     * @return The unit of measurement used for the axis.
     */
    public abstract int getUnitType();

    public abstract String getResolutionName();

    /**
     * @return The resolution in DPI units.
     */
    public abstract int getDpi();

    public abstract int getMode();

    public abstract String getMediaName();

    /**
     * When true the graph draws valueAt as a second line; otherwise it draws a flat line at
     * getStep.
     */
    public abstract boolean isDynamic();

    /**
     *  Add a new data event listener.
     */
    public abstract void addListener( MediaGraphListener listener );

    /**
     * Remove a data event listener.
     */
    public abstract void removeListener( MediaGraphListener listener );

}
