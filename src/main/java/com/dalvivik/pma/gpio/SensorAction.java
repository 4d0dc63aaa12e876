/*
 * An action with id 527 that chooses a sensor type and whether it ignores the on or off state. The
 * setters range-check both values. read and write serialize them as two shorts. write prefixes a
 * short 0, the int id and a short 4, while read consumes only the two shorts. validateEntity
 * returns 2 when the printer model is 1, and 0 otherwise.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SensorAction extends AgmAction {
	private static final int SENSOR_DEFAULT = 0;
	public static final int IGNORE_ON_STATE = 0;
	public static final int IGNORE_OFF_STATE = 1;

	private static final int FIELD_DEFAULT = 0;
	private static final int PORT_DEFAULT = 0;

	public static final int MEDIA_SENSOR = 0;
	public static final int SENSOR_KIND_ONE = 1;
	public static final int SENSOR_KIND_TWO = 2;
	public static final int SENSOR_KIND_THREE = 3;
	private static final int MAX_STATE_INDEX = 3;

	public static final String[] sensorTypes = new String[] {
		"Media"
	};

	public final static String[] sensorActions = new String[] {
		"Ignore On", "Ignore Off"
	};

	private int sensorIndex = SENSOR_DEFAULT;
	private int stateIndex = IGNORE_ON_STATE;

	public SensorAction() {
		super("Sensor Action", 527, 65536, 7);
		hasParameters = true;
	}

	public int getSensorType() {
		return sensorIndex;
	}

	public void setSensorType(int index) {
		// The range 0 to 0 admits only MEDIA_SENSOR, the one entry in sensorTypes.
		if (index >= 0 && index <= 0) {
			sensorIndex = index;
		}
	}

	/**
	 * Only ignore on and ignore off are accepted, matching the two entries in sensorActions; other
	 * values are ignored.
	 */
	public void setSensorAction(int stateIndex) {
		if (stateIndex >= 0 && stateIndex <= IGNORE_OFF_STATE) {
			this.stateIndex = stateIndex;
		}
	}

	public int getSensorAction() {
		return stateIndex;
	}

	@Override
	public String getInfo() {
		return sensorTypes[sensorIndex] + " Sensor " + '\u0104' +
		sensorActions[stateIndex] + '\u0104';
	}

	@Override
	public int validateEntity() {
		if (GpioProperties.getPrinterModel() == 1) {
			return 2;
		}
		return 0;
	}

	@Override
	public GpioEntity read(DataInputStream in) throws IOException {
		// Values read from the stream that are out of range are dropped by the setters, and the
		// previous values stay.
		setSensorType(in.readShort());
		setSensorAction(in.readShort());
		return this;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.writeShort(0);
		out.writeInt(id);
		// 4 matches the byte count of the two shorts that follow.
		out.writeShort(4);
		out.writeShort(sensorIndex);
		out.writeShort(stateIndex);
	}
}
