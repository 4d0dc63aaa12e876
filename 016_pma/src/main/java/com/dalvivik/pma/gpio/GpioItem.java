package com.dalvivik.pma.gpio;

import com.dalvivik.pma.util.MessageBundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This superclass represents an element that may be mapped to an input event or 
 * used as an output event.
 */
abstract class GpioItem implements Cloneable {
	//---------------------------------------------------------------------------------
	//      Related to string resources
	//---------------------------------------------------------------------------------
	public static MessageBundle resources =
	    new MessageBundle('e', "com.dalvivik.pma.resources.GpioConfigManager");
	//---------------------------------------------------------------------------------
	//                 Constants
	//---------------------------------------------------------------------------------
	public static final int SEPARATOR = 0xF0000000;

	//      GPIO action enumeration and descriptions
	//---------------------------------------------------------------------------------
    public static final int ACTION_DEACTIVATE     = 0;
    /**
     * The ACTION_* values double as indexes into ACTION_NAMES, so the two must stay in the same
     * order.
     */
    public static final int ACTION_ACTIVATE       = 1;
    public static final int ACTION_PULSE          = 2;
    public static final int ACTION_REPEATED_PULSE = 3;
    public static final String[] ACTION_NAMES  = {"Deactivate",
    	                                  "Activate",
    	                                  "Pulse",
    	                                  "Repeated Pulse"};
    //      Interface enumeration and descriptions
	//---------------------------------------------------------------------------------
    public static final int INTERFACE_ACTIVE   = 0;
    /**
     * The INTERFACE_* values double as indexes into INTERFACE_NAMES, so the two must stay in the
     * same order.
     */
    public static final int INTERFACE_SERIAL   = 1;
    public static final int INTERFACE_PARALLEL = 2;
    public static final int INTERFACE_NETWORK  = 3;
    public static final String[] INTERFACE_NAMES = {"Active",
    	                                      "Serial",
    	                                      "Parallel",
    	                                      "Network"};
	//---------------------------------------------------------------------------------
	//                 Data for an instance of this class
	//---------------------------------------------------------------------------------
    // properties
    public int number = ACTION_DEACTIVATE;      // action to take, one of ACTION_*
    public int relayNumber = 0;    // zero-based number of the relay or opto-coupler

    // characteristics of an item
    protected String name    = "";               // display name
    /**
     * -1 means no type has been assigned. Subclasses set it, and callers switch on it.
     */
    protected int type       = -1;
    protected boolean enabled = false;
    
    //---------------------------------------------------------------------
    //     GETTERS and SETTERS
    //---------------------------------------------------------------------
	public String getName() {
		// A new String is returned each time, so callers never get the stored reference.
		return(new String(name));
	}  // getName()
	
	public void setName(String value) {
		name = value;
	}   // setName(String)
	
	public int getType() {
	    return type;
    }  // getType()
	
	public boolean isEnabled() {
		return(enabled);
	}  // isEnabled()
	
    public int  getNumber() {
    	return number;
    }  // getNumber()
    
    public void setNumber(int value) {
    	number = value;
    }  // setNumber(int)

    /**
     * Each subclass defines what the single integer parameter means for it.
     */
    public abstract void setParameter(int value);
	//---------------------------------------------------------------------------------
	//      Methods related to I/O streams
	//---------------------------------------------------------------------------------
    public abstract void read(DataInputStream stream) throws IOException;
    public abstract void write(DataOutputStream stream) throws IOException;
}  // class GpioItem
