package com.dalvivik.pma.profiler;

import javax.swing.event.EventListenerList;

public class DefaultMediaProfilerModel implements MediaProfilerModel {
	
	//Sample data storage
	private int[] samples;
	
	//The maximum absolute value of the sample data
	//We need to check this value on get/set sample data
	//because it could be changed at anytime
	private int maxValue;
	
	//The current sample count
	private int sampleCount;
	private int gapThreshHold;
	private int paperOutThreshHold;
	
	private int resolution;
	private int unitOfMeasure;
	private int sensorType;
	private boolean dynamicSensing;
	private String sensorName;
	
	private EventListenerList listenerList;
	
	public DefaultMediaProfilerModel(){
		this(255);
	}
	
	public DefaultMediaProfilerModel(int maxSampleValue){
		listenerList = new EventListenerList();
		samples = new int[1000*10];
		maxValue = 255;
		sampleCount = 0;
		gapThreshHold = 0;
		paperOutThreshHold = 0;
		resolution = 300;
		unitOfMeasure = 0;
		sensorType = 0;
		dynamicSensing = false;
		sensorName = "Unknown Type";
		// This overrides the default of 255 set above, so the argument always wins.
		this.maxValue = maxSampleValue;
	}
	
	public void addMediaProfilerListener(MediaProfilerListener l){
		listenerList.add(MediaProfilerListener.class, l);
	}
	
	public void removeMediaProfilerListener(MediaProfilerListener l){
		listenerList.remove(MediaProfilerListener.class, l);
	}

	/**
	 * Copies the samples from buf into the model, limiting them
	 * to maxValue and stopping at the first zero value.
	 * 
	 * @param newSamples The buffer of sample data.
	 */
	public void addSamples(byte[] newSamples){
		if(newSamples == null) return;
		addSamples(newSamples, 0, newSamples.length);
	}
	
	/**
	 * Same as addSamples(byte[]) except the data is read at offs for len bytes.
	 *  
	 * @param newSamples The buffer of sample data.
	 * @param offs The offset to read samples from.
	 * @param len The number of samples to read.
	 */
	public void addSamples(byte[] newSamples, int offs, int len){
		if(newSamples == null || offs < 0 || offs + len > newSamples.length) return;
		if(dynamicSensing){
			int sampleVal;
			// After halving, len is the count of packed samples, so capacity is ensured for pairs
			// and not for raw bytes.
			len /= 2;
			ensureCapacity(sampleCount + len);
			for(int i = 0; i < len; i++){
				sampleVal = newSamples[offs + i] & 0xff;
				// A zero in the low half ends the copy, even if bytes remain; a zero in the high
				// half does not.
				if(sampleVal <= 0) break;
				samples[sampleCount] = Math.min(maxValue, sampleVal);
				// In dynamic mode the buffer holds two halves of len bytes each: byte i is the low
				// value and byte len+i the matching high value, packed as low | high << 16. For
				// example, len 10 gives 5 samples, pairing bytes 0..4 with bytes 5..9.
				sampleVal = newSamples[len + offs + i] & 0xff;
				samples[sampleCount++] |= Math.min(maxValue, sampleVal) << 16; 
			}
		}else{
			int sampleVal;
			ensureCapacity(sampleCount + len);
			for(int i = 0; i < len; i++){
				sampleVal = newSamples[offs + i] & 0xff;
				sampleVal = Math.min(maxValue, sampleVal);
				if(sampleVal <= 0) break;
				samples[sampleCount++] = Math.min(maxValue, sampleVal);
			}
		}
		fireProfilerEvent(2);
	}
	
	/**
	 * Copies the values from buf into samples, limiting them
	 * to maxValue and stopping at the first negative value.
	 * 
	 * @param newSamples The buffer of sample data.
	 */
	public void addSamples(int[] newSamples){
		if(newSamples == null) return;
		addSamples(newSamples, 0, newSamples.length);
	}
	
	/**
	 * Copies len samples from buf starting at offs. See addSamples(int[]).
	 * 
	 * @param newSamples The buffer of sample data.
	 * @param offs The offset to read samples from.
	 * @param len The number of samples to read.
	 */
	public void addSamples(int[] newSamples, int offs, int len){
		if(newSamples == null || offs < 0 || offs + len > newSamples.length) return;
		ensureCapacity(sampleCount + len);
		if(dynamicSensing){
			int sampleVal;
			for(int i = 0; i < len; i++){
				sampleVal = newSamples[offs + i];
				// Capacity was ensured for all len values, but copying may stop early, so
				// sampleCount can grow by less than len.
				if(sampleVal < 0) break;
				// Each 16-bit half is clamped to maxValue on its own, keeping the other half
				// intact. A negative int, that is a high half of 0x8000 or more, ends the copy
				// first.
				if((sampleVal & 0x0000ffff) > maxValue)
					sampleVal = (sampleVal & 0xffff0000) + maxValue;
				if((sampleVal & 0xffff0000) > maxValue << 16)
					sampleVal = (sampleVal & 0x0000ffff) + (maxValue << 16);
				samples[sampleCount++] = sampleVal;
			}
		}else{
			for(int i = 0; i < len; i++){
				if(newSamples[offs + i] < 0 ) break;
				samples[sampleCount++] = Math.min(maxValue, newSamples[offs + i]);
			}
		}
		fireProfilerEvent(2);
	}
	
	/**
	 * This returns the live backing array, which is longer than sampleCount; only indices below
	 * getSampleCount() hold current data.
	 */
	public int[] getSamples(){
		return samples;
	}
	
	/**
	 * Only updates listeners if the sampleCount is 
	 * greater than zero.
	 */
	public void clearSamples(){
		if(sampleCount > 0){
			// Clearing only resets the count, so old values stay in the array until they are
			// overwritten.
			sampleCount = 0;
			fireProfilerEvent(3);
		}
	}
	
	public void setPaperOutThreshHold(int threshHold){
		if(threshHold != this.paperOutThreshHold){
			this.paperOutThreshHold = threshHold;
			fireProfilerEvent(5);
		}
	}
	
	public int getPaperOutThreshHold(){
		return paperOutThreshHold;
	}
	
	public void setGapThreshHold(int threshHold){
		if(threshHold != this.gapThreshHold){
			this.gapThreshHold = threshHold;
			fireProfilerEvent(4);
		}
	}
	
	public int getGapThreshHold(){
		return gapThreshHold;
	}
	
	/**
	 * Set's the maximum sample value.
	 * Compares the argument to the current maxValue,
	 * if they are not equal, it will be set and listeners
	 * will be updated. 
	 * @param maxValue
	 */
	public void setMaxSampleValue(int maxValue){
		if(this.maxValue != maxValue){
			this.maxValue = maxValue;
			fireProfilerEvent(12);			
		}
	}
	
	public int getMaxSampleValue(){
		return maxValue;
	}
	
	public int getSampleCount(){
		return sampleCount;
	}
	
	public int getSampleAt(int index){
		// An index outside 0..sampleCount-1 yields -1 and does not throw.
		if(index < 0 || index >= sampleCount) return -1;
		// In dynamic mode only the low 16 bits are returned; getDynamicSampleAt gives the high
		// half.
		return dynamicSensing ? samples[index] & 0xFFFF : samples[index];
	}
	
	public int getDynamicSampleAt(int index){
		if(!dynamicSensing || index < 0 || index >= sampleCount) return -1;
		return (samples[index] >> 16) & 0xFFFF;
	}
	
	/**
	 * Sets the unit of measure; ignored unless unit is an index into UNIT_TYPES.
	 * @param unit
	 */
	public void setUnitOfMeasure(int unit){
		if(unitOfMeasure != unit
				&& unit >= 0
				&& unit < UNIT_TYPES.length){
			unitOfMeasure = unit;
			fireProfilerEvent(7);
		}
	}
	
	public int getSampleUnit(){
		return unitOfMeasure;
	}
	
	public String getUnitName(){
		// This relies on unitOfMeasure staying a valid UNIT_TYPES index, which setUnitOfMeasure
		// keeps.
		return UNIT_TYPES[unitOfMeasure];
	}
	
	public void setSampleResolution(int r){
		if(resolution != r){
			resolution = r;
			fireProfilerEvent(6);
		}
	}
	
	public int getSampleResolution(){
		return resolution;
	}
	
	public void setSensorName(String name){
		if(name != null)
			sensorName = name;
	}
	
	public String getSensorName(){
		//Type 5 uses the name set through setSensorName
		if(sensorType == 5)
			return sensorName;
		// Sensor types outside SENSOR_TYPES fall back to "Unknown Type" and do not throw.
		return (sensorType < 0 || sensorType >= SENSOR_TYPES.length)
			? "Unknown Type" : SENSOR_TYPES[sensorType];
	}
	
	public int getSensorType(){
		return sensorType;
	}
	
	public void setSensorType(int type){
		if(sensorType != type){
			sensorType = type;
			fireProfilerEvent(8);
		}
	}
	
	public void setDynamicSensingEnabled(boolean b){
		if(dynamicSensing != b){
			// Listeners get event 9 when dynamic sensing is turned on and event 10 when it is
			// turned off; no event fires if the value is unchanged.
			dynamicSensing = b;
			fireProfilerEvent(b ? 9 : 
				10);
		}
	}
	
	public boolean isDynamicSensingEnabled(){
		return dynamicSensing;
	}
	
	protected void fireProfilerEvent(int eventID) {
		MediaProfilerEvent.fireProfilerEvent(eventID, this, listenerList);
	}
	
	private void ensureCapacity(int newCapcity){
		int[] newBuf;
		if(newCapcity > samples.length){
			// The array grows to the needed size plus a spare 10000 slots, so small appends do not
			// reallocate each time. Only the first sampleCount entries are copied.
			newBuf = new int[newCapcity + 1000*10];
			System.arraycopy(samples, 0, newBuf, 0, sampleCount);
			samples = newBuf;
			System.gc();
		}
	}
	
}
