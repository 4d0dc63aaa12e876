package com.dalvivik.pma.pdb;

import com.dalvivik.pma.file.MessageBundle;
import com.dalvivik.pma.products.ProductFrame;

import javax.swing.ImageIcon;

/**
	 * Manages an administrative constraint for a connection to a printer.
 */
class LedStatus {
	
    private static MessageBundle resources = ProductFrame.resources;	// link to resources
    
		/**
			 * Constructs the LED indicator using no initial icon.
		 */
	LedStatus() {
		label = "";					// no label by default
		connection = null;			// no connection by default
		statusField = null;
		key = null;					// no local key by default
		connected = false;			// not connected by default
		lowLimit = new Integer(-1);	// low limit
		midLimit = new Integer(50);	// midpoint limit
		highLimit = new Integer(100);	// high limit
		level = -1;					// current setting not set
		status = STATE_NONE;		// nothing displayed by default
		fault = false;				// no fault by default
		enabled = false;			// LED starts disabled
		flag = new Boolean(false);
	}
	
		/**
			 * Unregisters from the connection sending updates.
		 */
	void reset() {
		if (statusField != null) statusField.unregister();
		statusField = null;
		connection = null;
		label = null;
		key = null;
	}
	
	static final int STATE_NONE = 0;	// default indicator when off
	static final int STATE_GREEN = 1;	// green indicator
	static final int STATE_ORANGE = 2;	// orange indicator
	static final int STATE_RED = 3;		// red indicator
	static final int STATE_OFF = 4;		// off indicator
	
	/**
		 * Recomputes the status based on the current settings. Returns the new
		 * status computed.
	 */
	public int computeStatus() {
		int result = STATE_NONE;				// result returned
		int threshold = lowLimit.intValue();	// low limit value
		int lessThan = midLimit.intValue();		// midpoint limit value
		if (!enabled) {
			result = STATE_NONE;			// no indicator if not enabled
		} else if (fault) {
			result = STATE_RED;				// error condition
		} else if ((connected && (level < lessThan))
			|| ((!connected) && (highLimit.intValue() < 0))) {
			result = STATE_ORANGE;
		} else {
			result = STATE_GREEN;			// normal, no error
		}
		status = result;
		return status;
	}
    
		/**
			 * Icons used for the status control.
		 */
	public static ImageIcon[] LED_ICONS = {
		null,											// 0: STATE_NONE
		resources.getIcon("greenLed"),				// 1: STATE_GREEN
		resources.getIcon("orangeLed"),				// 2: STATE_ORANGE
		resources.getIcon("redLed"),				// 3: STATE_RED
		resources.getIcon("offLed")					// 4: STATE_OFF
	};

	String label;					// status label string
	PrinterController connection;			// currently running connection
	ConnectionStatusField statusField;
	String key;						// local database key to connection
	boolean connected;				// TRUE if connection is online
	Integer lowLimit;				// minimum limit
	Integer midLimit;				// midpoint limit
	Integer highLimit;				// maximum limit
	int level;						// value of constraint
	int status;						// default display status none
	boolean fault;					// true if LED is faulted
	boolean enabled;				// true if LED constraint is enabled
	Boolean flag;
	
}
