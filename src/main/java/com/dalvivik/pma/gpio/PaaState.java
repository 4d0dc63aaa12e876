package com.dalvivik.pma.gpio;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * PAA state field with lookup tables for state and reply names
 */

public class PaaState extends IntegerField {
	public static final int NACK = 0x00;
	public static final int ACK = 0x01;
	/**
	 * Every state code is 0x10000 or above; `describeState` treats any smaller code as a reply
	 * code.
	 */
	public static final int REPLACE = 0x00010000;
	public static final int REMOVE = 0x00010001;
	public static final int INSERT = 0x00010003;
	public static final int FLUSH_START = 0x00010010;
	public static final int FLUSH_END = 0x00010011;
	public static final int FLUSH_COUNT = 0x00010012;
	public static final int TRANSPARENT_START = 0x00010020;
	public static final int TRANSPARENT_END = 0x00010021;
	public static final int TRANSPARENT_COUNT = 0x00010022;
	public static final int TRANSPARENT_GFX = 0x00010023;
	public static final int CST_SELECT = 0x00010030;
	public static final int CST_BLANK = 0x00010031;
	public static final int CST_OFF = 0x00010032;
	public static final int CST_RESET = 0x00010033;
	public static final int REPLY = 0x00010040;
	public static final int GPIO_EVENT = 0x00010050;
	public static final int STORE = 0x00010060;
	public static final int RESET_VARIABLES = 0x00010061;

	/**
	 * Hashtable does not fix an iteration order, so `getStateNameList` returns the names in no set
	 * order.
	 */
	private static Hashtable REPLY_NAMES = new Hashtable();
	private static Hashtable STATE_NAMES = new Hashtable();
	static {
		REPLY_NAMES.put(new Integer(NACK), "NACK");
		REPLY_NAMES.put(new Integer(ACK), "ACK");

		STATE_NAMES.put(new Integer(REPLACE), "Replace");
		STATE_NAMES.put(new Integer(REMOVE), "Remove");
		STATE_NAMES.put(new Integer(INSERT), "Insert");
		STATE_NAMES.put(new Integer(FLUSH_START), "Flush Start");
		STATE_NAMES.put(new Integer(FLUSH_END), "Flush End");
		STATE_NAMES.put(new Integer(FLUSH_COUNT), "Flush Count");
		STATE_NAMES.put(new Integer(TRANSPARENT_START), "Transparent Start");
		STATE_NAMES.put(new Integer(TRANSPARENT_END), "Transparent End");
		STATE_NAMES.put(new Integer(TRANSPARENT_COUNT), "Transparent Count");
		STATE_NAMES.put(new Integer(TRANSPARENT_GFX), "Transparent GFX");
		STATE_NAMES.put(new Integer(CST_SELECT), "CST Select");
		// Maps to an empty name, so `getStateCode("")` gives `CST_BLANK`.
		STATE_NAMES.put(new Integer(CST_BLANK), "");
		STATE_NAMES.put(new Integer(CST_OFF), "CST Off");
		STATE_NAMES.put(new Integer(CST_RESET), "CST Reset");
		STATE_NAMES.put(new Integer(REPLY), "Reply");
		STATE_NAMES.put(new Integer(GPIO_EVENT), "GPIO Event");
		STATE_NAMES.put(new Integer(STORE), "Store");
		STATE_NAMES.put(new Integer(RESET_VARIABLES), "Reset Variables");
	}
	
	public PaaState() {
		super("PAA State", 4, 4098);
	}

	public static Object[] getStateNameList() {
		return STATE_NAMES.values().toArray();
	}
	

	public static int getStateCode(Object stateName) {
		// Scans the names one by one and returns -1 when none matches, including for a null
		// argument; each name is distinct, so at most one entry matches.
		int retVal=-1;
		Iterator iter = STATE_NAMES.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry e = (Map.Entry)iter.next();
			if(((String)e.getValue()).equals(stateName)) {
				retVal=((Integer)e.getKey()).intValue();
				break;
			}
		}
		return retVal;
	}

	public static String getStateName(int stateCode) {
		// Returns null for a code with no entry.
		return (String)STATE_NAMES.get(new Integer(stateCode));
	}

	public static String describeState(int code) {
		String key = null;
		// Code 1 gives "ACK", code 2 gives null and so "Invalid State!!", and 0x10001 gives
		// "Remove".
		if(code < REPLACE) {
			//it's an ACK/NACK
			key = (String)REPLY_NAMES.get(new Integer(code));
		}else {
			key = PaaState.getStateName(code);	
		}
			
		if(key == null) {
			key = "Invalid State!!";
		}

		return new StringBuffer().append('\u0104').append(key).append('\u0104').toString();
	}
}
