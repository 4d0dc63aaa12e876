/*
 * Event for one incoming UCP data byte with a value of 0..255. The event id is 131328 plus the
 * value, and the int constructor recovers the value with a modulo.
 */
package com.dalvivik.pma.gpio;

public class UcpDataEvent  extends AgmEvent {

	public static int MIN_VALUE = 0;
	public static int MAX_VALUE = 255;
	
	private int value;
	
	public UcpDataEvent() {
		this(0);
		
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }	
	}
	
	public UcpDataEvent(int jUcpId){
		super("UCP Data In", 131328);
		value = MIN_VALUE;
		setLevel(4);
		// For id 131393, 131393 % 256 = 65, because 131328 is a multiple of 256. A negative id
		// leaves value at 0, since setValue ignores it.
		setValue(jUcpId % (MAX_VALUE + 1));
		hasParameters = true;
	}
	
	public void setValue(int val){
		if(( val >= 0 ) && (val <= 255))
		{
			if(value != val)
			{
				value = val;
			}
		}
	}
	
	public int getValue(){
		return value;
	}
	
	public String getInfo() {
		// Values up to 0x7f are shown as the character itself (65 gives A), and larger ones as
		// uppercase hex (200 gives 0xC8).
		return "UCP Data In - value = " + '\u0104' + (value > 0x7f ? "0x" + Integer.toHexString(value).toUpperCase() : "" + (char)value) + '\u0104';
	}

	public int getEventId(){
		return 131328 + value;
	}
	
	private void jbInit() throws Exception {
	}	
}
