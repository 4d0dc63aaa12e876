/*
 * An action with id 527 that holds a sensor choice and an ignore choice, both limited to the
 * entries of the name arrays. The read method fills this instance and returns it, and the write
 * method writes a header followed by the two values.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SensorActionBlock extends AgmAction  {

	private static final int MIN_SENSOR = 0;
	public static final int SENSOR_MEDIA = 0;
	public static final int SENSOR_ON = 1;
	private static final int IGNORE_NONE_A = 0;
	private static final int IGNORE_NONE_B = 0;
	public static final int IGNORE_ON = 0;
	public static final int IGNORE_OFF = 1;
	public static final int IGNORE_BOTH = 2;
	public static final int MAX_IGNORE = 3;
	private static final int MAX_SENSOR = 3;
		
	public static final String[] SENSOR_NAMES = {"Media"};
	public static final String[] IGNORE_NAMES = {"Ignore On","Ignore Off"};
	private int sensor = SENSOR_MEDIA;
	private int ignore = IGNORE_NONE_A;

	public SensorActionBlock () {
		super("Sensor Action",527, 65536); 
		hasParameters = true;
		setLevel(7);	
	
	}
	
	public int getSensor(){
		return sensor;
	}

	public void setSensor(int val){
		// The upper bound is SENSOR_MEDIA, so only 0 is accepted; any other value leaves the
		// sensor unchanged.
		if (val>=MIN_SENSOR && val <= SENSOR_MEDIA) 
			sensor = val;
	}

	public void setIgnore(int val){
		// ignore on or off, matching the entries in IGNORE_NAMES
		if (val>=IGNORE_NONE_B && val <= IGNORE_OFF) 
			ignore = val;
	}

	public int getIgnore(){
		return ignore;
	}

	public String getInfo(){
		return SENSOR_NAMES[sensor]+" Sensor "+'\u0104'+IGNORE_NAMES[ignore]+'\u0104';
	}

	public int validateEntity(){
		// Returns 2 when the printer model is 1, otherwise 0.
		return GpioProperties.getPrinterModel() == 1? 2:0;
	}

	
	public GpioEntity read(DataInputStream in) throws IOException{
		// Out-of-range values read here are dropped by the setters, which keeps the previous
		// selection.
		setSensor(in.readShort());
		setIgnore(in.readShort());
		return this;
	}

	
	public void write(DataOutputStream out) throws IOException{
		out.writeShort(0);
		out.writeInt(id);
		// 4 is the byte size of the two shorts that follow.
		out.writeShort(4);
		out.writeShort(sensor);
		out.writeShort(ignore);
	}
}
