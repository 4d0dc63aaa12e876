package com.dalvivik.pma.profiler;

import com.dalvivik.pma.util.ResourceHandler;

/**
 * The <font color="#CC0000" face="Courier New, Courier" size="+1"><strong>MediaProfilerModel</strong></font> interface
 * represents the model used in a profiler graph, it defines all the operations required
 * for this model.
 *
 *
 */

public interface MediaProfilerModel {

	/**
	 * Unit codes index UNIT_TYPES, so the two arrays must keep the same order.
	 */
	public static int UNIT_DPI = 0;
	public static int UNIT_MILLIMETER = 1;
	public static String[] UNIT_TYPES = {"DPI", "Mill"};

	/**
	 * Sensor codes index SENSOR_TYPES; SENSOR_BY_NAME is 5 and has no entry there, so it must not
	 * be used as an index.
	 */
	public static int SENSOR_DISABLED = 0;
	public static int SENSOR_MARK = 1;
	public static int SENSOR_GAP = 2;
	public static int SENSOR_ADVANCED_GAP = 3;
	public static int SENSOR_ADVANCED_NOTCH = 4;
	public static int SENSOR_BY_NAME = 5;
	/**
	 * Labels are looked up once, when the interface is first loaded, so a later change of language
	 * is not reflected.
	 */
	public static String[] SENSOR_TYPES = {
		ResourceHandler.getLabelText( "disable"),
		ResourceHandler.getLabelText( "mark"),
		ResourceHandler.getLabelText( "gap"),
		ResourceHandler.getLabelText( "advancedGap"),
		ResourceHandler.getLabelText( "advancedNotch")};

	/**
	 * Returns the sample value at index 'sampleIndex'.
	 * @param sampleIndex the index of the sample
	 * @return - the sample value
	 */
	public int getSampleAt( int sampleIndex);

	/**
	 * Returns the dynamic sensor sample value at index 'sampleIndex'.
	 * @param sampleIndex the index of the sample
	 * @return the dynamic sensor sample value
	 */
	public int getDynamicSampleAt( int sampleIndex);

	/**
	 * Returns the paper out sensor threshold of the emulated
	 * profiler.
	 * @return paper out sensor threshold of the emulated
	 * 			profiler
	 */
	public int getPaperOutThreshHold();

	/**
	 * Returns the gap sensor threshold of the emulated profiler.
	 * @return gap sensor threshold of the emulated profiler
	 */
	public int getGapThreshHold();

	/**
	 * Returns the profiler sample size.
	 * @return profiler sample size
	 */
	public int getSampleCount();

	/**
	 *  Returns the maximum sample value.
	 * @return the maximum sample value
	 */
	public int getMaxSampleValue();

	/**
	 * Returns the unit used for the sensor sample.
	 * @return unit used for the sensor sample, see the
	 * definitions in MediaProfilerModel
	 */
	public int getSampleUnit();

	/**
	 * Returns the name of the sample unit.
	 * @return the unit name
	 */
	public String getUnitName();

	/**
	 * Returns the profiler sample resolution.
	 * @return profiler sample resolution
	 */
	public int getSampleResolution();

	/**
	 * Returns the sensor type. It is used in conjunction with the unit
	 * type to interpret sensor data samples.
	 * @return sensor type
	 */
	public int getSensorType();

	/**
	 * Returns the name of the sensor.
	 * @return the sensor name
	 */
	public String getSensorName();

	/**
	 * Returns true if dynamic sensing is enabled in the profiler.
	 * @return true if dynamic sensing is enabled in the profiler
	 */
	public boolean isDynamicSensingEnabled();

	/**
	 * Adds the EventListener for sensor update and configuration
	 * update events.
	 * @param listener an EventListener to receive events
	 */
	public void addMediaProfilerListener( MediaProfilerListener listener);

	/**
	 * Removes the EventListener.
	 * @param listener the EventListener to remove.
	 */
	public void removeMediaProfilerListener( MediaProfilerListener listener);
}
