package com.dalvivik.pma.profiler;

import javax.swing.event.EventListenerList;

/**	
Buffer of media profile samples. Samples are stored either as single
values or, in dual-channel mode, as two values packed into one int.
The <code>MediaGraph</code> class uses data from the
<code>MediaSource</code> interface to draw samples collected by this class.
*/
public class DefaultProfileModel
	implements com.dalvivik.pma.profiler.MediaSource
	{

	/**
	 * Listeners are stored in pairs, as expected by ProfileEvent.fireEvent.
	 */
	private javax.swing.event.EventListenerList listeners = new javax.swing.event.EventListenerList();

	/** Stores index and value samples. */
	private int[] samples = new int[10000];
	
	/** Maximum value shown in a graph. */
	private int maxValue = 255;
	
	/**
	 * count holds the number of valid entries; slots from count up to samples.length are spare
	 * capacity.
	 */
	private int count = 0;
	private int resolution = 0;
	private int sampleRate = 0;
	private int windowSize = 300;
	private int unitIndex = 0;
	private int typeIndex = 0;
	private boolean dualChannel = false;

	/** Creates a new empty sample buffer. */
	public DefaultProfileModel() {
	}

	/** 
		Creates a new empty sample buffer with the specified maximum value.
		The maximum value should be matched to the scale of the data being graphed.
	*/
	public DefaultProfileModel(int maxValue) {
		this.maxValue = maxValue;
	}
	
	public void addListener(com.dalvivik.pma.profiler.MediaGraphListener l) {
		listeners.add(com.dalvivik.pma.profiler.MediaGraphListener.class, l);
	}
	
	public void removeListener(com.dalvivik.pma.profiler.MediaGraphListener l) {
		listeners.remove(com.dalvivik.pma.profiler.MediaGraphListener.class, l);
	}
	
	/** 
		Adds sample bytes directly to buffer as unsigned values.
		Samples within buffer are stored as either integers or
		encoded values by the caller.
		@param values Array of byte samples to insert in model.
	*/
	public void addSamples(byte[] values) {
		if(values == null)
			return;
		
		addSamples(values, 0, values.length);
	}

	/** 
		Adds sample bytes directly to buffer as unsigned values.
		Samples within buffer are stored as either integers or
		encoded values by the caller.
		@param values Array of byte samples to insert in model.
		@param startIndex Start index in array of samples to insert.
		@param len Number of samples to insert from array of samples.
	*/
	public void addSamples(byte[] values, int startIndex, int len) {
		if((values == null) ||
				(startIndex < 0) ||
				((startIndex + len) > values.length))
			return;

		int totalIndex = count;

		if(dualChannel) {
			// In dual-channel mode len counts bytes covering both channels. For example, len 8
			// gives 4 samples: bytes 0 to 3 are channel one and bytes 4 to 7 are channel two.
			len /= 2;
			ensureCapacity(count + len);
			
			//dual-channel data is stored in a contiguous format,
			//so the first half of sample data contains the first
			//channel, the last half contains the second channel
			for(int index = 0; index < len; ++index) {
				// The mask reads each byte as unsigned, so 0xFF becomes 255 rather than -1.
				int value = ((int)values[startIndex + index]) & 0xff;

				//stop at the first empty sample
				if(value <= 0)
					break;

				//samples for the first channel are entered in the lower 2 bytes
				samples[count] = Math.min(maxValue, value);

				//get the matching sample of the second channel
				value = ((int)values[len + startIndex + index]) & 0xff;

				//samples for the second channel are entered in the upper 2 bytes
				samples[count++] |= Math.min(maxValue, value) << 16;
			}
		}
		else {
			ensureCapacity(count + len);
			
			//single-channel data is added as a contiguous index
			for(int index = 0; index < len; ++index) {
				int value = Math.min(maxValue, ((int)values[startIndex + index]) & 0xff);
				
				//stop at the first empty sample
				if(value <= 0)
					break;
				
				//samples for the model are entered in the lower 2 bytes
				samples[count++] = Math.min(maxValue, value);
			}
		}
		
		// The event is fired even when no sample was added.
		fireEvent(ProfileEvent.EVENT_SAMPLES_ADDED);
	}
	
	/**
	 * Adds sample words directly to buffer as unsigned values.
	 * Samples within buffer are stored as either integers or
	 * encoded values by the caller.
	 * 
	 * @param values
	 *            Array of word samples to insert in model.
	 */
	public void addSamples(int[] values) {
		if(values != null)
			addSamples(values, 0, values.length);
	}
	
	/**
	 * Adds sample words directly to buffer as unsigned values. Samples within
	 * buffer are stored as either integers or encoded values by the caller.
	 * 
	 * @param values
	 *            Array of word samples to insert in model.
	 * @param startIndex
	 *            Start index in array of samples to insert.
	 * @param len
	 *            Number of samples to insert from array of samples.
	 */
	public void addSamples(int[] values, int startIndex, int len) {
		if((values == null) || (startIndex < 0) || ((startIndex + len) > values.length)) {
			return;
		}

		// This buffer is always stored unpacked; the dualChannel setting is not checked here.
		ensureCapacity(count + len);

		for(int i = 0; i < len; ++i) {
			int value = Math.min(maxValue, values[startIndex + i]);

			// stop at the first empty sample
			if(value <= 0) {
				break;
			}

			// samples for the model are entered in the lower 2 bytes
			samples[count++] = Math.min(maxValue, value);
		}

		fireEvent(ProfileEvent.EVENT_SAMPLES_ADDED);
	}

	/** Removes all data from model. */
	public void clear() {
		// Clearing an empty model fires no event.
		if(count > 0) {
			count = 0;
			fireEvent(ProfileEvent.EVENT_SAMPLES_CLEARED);
		}
	}

	/** Sets the sample rate for the model data. */
	public void setSampleRate(int value) {
		if(value != sampleRate) {
			sampleRate = value;
			fireEvent(ProfileEvent.EVENT_SAMPLE_RATE);
		}
	}

	/** Gets the sample rate for the model data. */
	public int getPaperOut() {
		return(sampleRate);
	}

	/** Sets the resolution for the model data. */
	public void setResolution(int value) {
		if(value != resolution) {
			resolution = value;
			fireEvent(ProfileEvent.EVENT_RESOLUTION);
		}
	}

	/** Gets the resolution for the model data. */
	public int getStep() {
		return(resolution);
	}
	
	/** Sets the new maximum value for samples in graph view. */
	public void setMaxValue(int value) {
		maxValue = value;
	}
	/** Gets the maximum value for samples inserted in model. */
	public int getHeight() {
		return(maxValue);
	}

	/** Returns the number of samples currently stored in model data. */
	public int getLength() {
		return(count);
	}
	
	/**
	 * Returns the value at the specified index in buffer.
	 * @param index Index of the data sample to return.
	 * @return Requested data sample at specified index.
	 */
	public int indexAt(int index) {
		// In dual-channel mode the low 16 bits hold channel one. In single-channel mode the whole
		// int is returned.
		if((index >= 0) && (index < count))
		return(dualChannel ? samples[index] & 0xffff : samples[index]);
	else
		return(-1);
	}

	/**
	 * Returns the second-channel value at the specified index.
	 * @param index Index of sample to return.
	 * @return Value at the specified index in the second channel
	 * or -1 if a profile sample doesn't exist at the specified location.
	 */
	public int valueAt(int index) {
		if(dualChannel && (index >= 0) && (index < count))
			return((samples[index] >> 16) & 0xffff);
		else
			return(-1);
	}

	/** Sets the units of measurement of the model. */
	public void setUnitIndex(int value) {
		// Values outside UNIT_NAMES are ignored, which keeps getResolutionName from indexing past
		// the array.
		if((unitIndex != value) && (value >= 0) && (value < MediaSource.UNIT_NAMES.length)) {
			unitIndex = value;
			fireEvent(com.dalvivik.pma.profiler.ProfileEvent.EVENT_UNIT);
		}
	}
	
	public int getUnitType() {
		return(unitIndex);
	}

	/** Returns the name of the current units of measurement. */
	public String getResolutionName() {
		return(com.dalvivik.pma.profiler.MediaSource.UNIT_NAMES[unitIndex]);
	}
	
	/** Sets the window size. */
	public void setWindowSize(int value) {
		if(windowSize != value) {
			windowSize = value;
			fireEvent(com.dalvivik.pma.profiler.ProfileEvent.EVENT_WINDOW);
		}
	}
	
	/** Returns the window size. */
	public int getDpi() {
		return(windowSize);
	}

	/** Returns the name of the media being represented. */
	public String getMediaName() {
		return(typeIndex < 0 || typeIndex >= com.dalvivik.pma.profiler.MediaSource.MODE_NAMES.length ? "Unknown Type" : com.dalvivik.pma.profiler.MediaSource.MODE_NAMES[typeIndex]);
	}

	public int getMode() {
		return(typeIndex);
	}

	/** Sets the media type represented by this model. */
	public void setTypeIndex(int value) {
		if(typeIndex != value) {
			typeIndex = value;
			fireEvent(com.dalvivik.pma.profiler.ProfileEvent.EVENT_TYPE);
		}
	}

	/** Changes the manner in which samples inserted in model are displayed. */
	public void setDualChannel(boolean value) {
		if(dualChannel != value) {
			dualChannel = value;
			fireEvent(dualChannel ? com.dalvivik.pma.profiler.ProfileEvent.EVENT_DUAL_ON : com.dalvivik.pma.profiler.ProfileEvent.EVENT_DUAL_OFF);
		}
	}

	public boolean isDynamic() {
		return(dualChannel);
	}
	
	/** Propagates state changes to all registered listeners. */
	protected void fireEvent(int eventType) {
		com.dalvivik.pma.profiler.ProfileEvent.fireEvent(eventType, this, listeners);
	}

	private void ensureCapacity(int minCapacity) {
		if(minCapacity > samples.length) {
			// Capacity grows by a fixed 10000 over what is needed, not by doubling. Only the first
			// count entries are copied.
			int newLength = minCapacity + 10000;
			int[]
				newSamples = new int[newLength];
			
			System.arraycopy(samples, 0, newSamples, 0, count);
			
			samples = newSamples;
			
			//ask the VM to reclaim the old buffer
			System.gc();
		}
	}
}
