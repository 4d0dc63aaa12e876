/*
 * Describes a sensor event as two indexes, sensor type and event kind, packed into one event id.
 * The int constructor unpacks that id, and getInfo turns the pair into text using the two name
 * arrays.
 */
package com.dalvivik.pma.gpio;

public class SensorEvent extends AgmEvent {

	public final static int MEDIA_SENSOR = 0;
	public final static int GAP_SENSOR = 1;
	
	public final static int IGNORED_ON = 0;
	public final static int IGNORED_ON_FAILED = 1;
	public final static int IGNORED_OFF = 2;
	public final static int IGNORED_OFF_FAILED = 3;
	
	public final static String[] SENSOR_TYPES = {"Media","Gap"};
	public final static String[] SENSOR_EVENTS = {"Ignored On","Ignored On Failed","Ignored Off","Ignored Off Failed"};
	
	private int sensorType = MEDIA_SENSOR;
	private int sensorEvent = IGNORED_ON;
	
	public SensorEvent()
	{
		super("Sensor Event", 0x800, 0x10000);
		setLevel(7);
		hasParameters = true;
	}
	
	/**
	 * Reverses getEventId. For id 0x812 (2066): 2066 - 0x800 = 18, so the type is 18 / 16 = 1
	 * (Gap) and the event is 18 % 16 = 2 (Ignored Off).
	 */
	public SensorEvent(int eventId)
	{
		this();
		eventId -= 0x800;
		setSensorType(eventId / 16);
		setSensorEvent(eventId % 16);
	}
	
	public void setSensorType(int type){
		if ((type < 0) || (type >= SENSOR_TYPES.length))
		{
			
		}
		sensorType = type;
	}
	
	public int getSensorType(){
		return sensorType;
	}
	
	public void setSensorEvent(int event){
		if ((event < 0) && (event < SENSOR_EVENTS.length))
		{
			
		}
		sensorEvent = event;
	}
	
	public int getSensorEvent(){
		return sensorEvent;
	}
	
	public int getEventId(){
		// Each sensor type owns a block of 16 ids, and the event index is the offset inside that
		// block.
		return 0x800 + (sensorType * 16) + sensorEvent;
	}
	
	public String getInfo() {
		return SENSOR_TYPES[sensorType] + " Sensor " + '\u0104' + SENSOR_EVENTS[sensorEvent] + '\u0104';
	}

	public boolean equals(Object other)
	{
		// Two sensor events are equal when their type and event match.
		return other instanceof SensorEvent && ((SensorEvent) other).sensorType == sensorType
				&& ((SensorEvent) other).sensorEvent == sensorEvent;
	}

	public int validateEntity()
	{
		return GpioProperties.getPrinterModel() == 1 ? 2 : 0;
	}	

}
