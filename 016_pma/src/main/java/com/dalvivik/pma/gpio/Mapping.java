/*
 * Holds one named link between a GPIO input event (GpioEvent2) and the output action it triggers
 * (GpioEvent), plus bit flags such as FLAG_DISABLE. write emits a short byte count, an INFO_FLAGS
 * tag byte, the four flag bytes and the trimmed name, then lets the event and the action write
 * themselves; read expects exactly that layout, so the two methods must change together. clone
 * gives each copy its own event and action objects so that edits to a copy do not reach the
 * original.
 */
package com.dalvivik.pma.gpio;

import com.dalvivik.pma.util.MessageBundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Mapping implements Cloneable {
	//---------------------------------------------------------------------------------
	//      Related to string resources
	//---------------------------------------------------------------------------------
	public static MessageBundle resources = new MessageBundle('e',"com.dalvivik.pma.resources.GpioConfigManager");	
	//---------------------------------------------------------------------------------
	//      Serializable data items: values of these items must be preserved
	//---------------------------------------------------------------------------------
	public static final int INFO_FLAGS   = 0;
	
	public static final int FLAG_NONE    = 0;
	public static final int FLAG_DISABLE = 1;
	//---------------------------------------------------------------------------------
	//      Data for an instance of this class
	//---------------------------------------------------------------------------------
	private String          name        = "";
	/**
	 * Defaults are real objects rather than null because read, clone and toString call into both
	 * without checking.
	 */
	private GpioEvent2      gpioEvent   = new GpioEvent2();
	private GpioEvent       gpioAction  = new GpioEvent();
	private int             flags       = FLAG_NONE;  // options flags
	//---------------------------------------------------------------------
	//     Constructor(s)
	//---------------------------------------------------------------------
	public Mapping() {
		super();
	}  // Mapping()
	
	/**
	 * Keeps the given event and action objects as they are; use clone when an independent copy is
	 * needed.
	 */
	public Mapping(String name, GpioEvent2 event, GpioEvent action) {
		this.name = name;
		this.gpioEvent  = event;
		this.gpioAction = action;
	}  // Mapping(String, GpioEvent2, GpioEvent)
	//---------------------------------------------------------------------
	//     GETTERS and SETTERS
	//---------------------------------------------------------------------
	public void setName(String value) {
		name = value;
	}  // setName(String)
	
	public String getName() {
		return(name);
	}  // getName()
	
	public void setGpioEvent(GpioEvent2 value) {
		gpioEvent = value;
	}  // setGpioEvent(GpioEvent2)
	
	public GpioEvent2 getGpioEvent() {
		return(gpioEvent);
	}  // getGpioEvent()
	
	public void setGpioAction(GpioEvent value) {
		gpioAction = value;
	}  // setGpioAction(GpioEvent)
	
	public GpioEvent getGpioAction() {
		return(gpioAction);
	}  // getGpioAction()
	
	public boolean testFlag(int flag) {
		// True when any bit of flag is set in flags, so testFlag(FLAG_DISABLE) is true once
		// setFlag(FLAG_DISABLE) has run; a flag of 0 always gives false.
		return((flags & flag) > 0);
	}  // testFlag(int)
	
	public void setFlag(int flag) {
		flags |= flag;
	}  // setFlag(int)
	
	public void clearFlag(int flag) {
		flags &= ~flag;
	}  // clearFlag(int)	
	//---------------------------------------------------------------------
	//     Other Methods
	//---------------------------------------------------------------------
	public Object clone() {
		Mapping mapping;
		try {
			// super.clone copies flags as a plain value; the lines below replace the shared name,
			// event and action references with copies.
			mapping = (Mapping)super.clone();
			mapping.name = new String(name);
			mapping.gpioEvent = (GpioEvent2)gpioEvent.clone();
			mapping.gpioAction = (GpioEvent)gpioAction.clone();
		} catch (CloneNotSupportedException cnse) {
			mapping = null;
		}
		return(mapping);
	}  // clone()
	
	public String toString() {
		return(name+" - "+gpioEvent+" - "+gpioAction);
	}  // toString()
	//---------------------------------------------------------------------
	//     Serialization
	//---------------------------------------------------------------------
	public void read(DataInputStream din) throws IOException {
		// The length covers the tag, the flag bytes and the name; with zero or less, the name and
		// flags are left as they were and reading goes straight on to the event.
		short length = din.readShort();
		if (length > 0) {
			byte[] data = new byte[length];
			din.read(data);

			// an INFO_FLAGS tag is followed by four flag bytes; the rest is the name
			for (int index = 0; index < length; index = length) {
				switch (data[index]) {
				case INFO_FLAGS:
					index++;
					// The four bytes are assembled most significant first, matching writeInt in
					// write; they are ORed into flags, so flags already set on this object stay
					// set.
					flags |= (data[index++] << 24);
					flags |= (data[index++] << 16);
					flags |= (data[index++] <<  8);
					flags |= (data[index++] <<  0);
					break;
				default:
					break;
				}
				// Whatever follows the tag block is the name; when the first byte is not
				// INFO_FLAGS, the whole block becomes the name. Example: length 9, tag 0, four
				// flag bytes, then name bytes 5 to 8 give a four-character name.
				this.name = new String(data,index,length-index);
			}
		}
		gpioEvent.read(din);
		gpioAction.read(din);
	}  // read(DataInputStream)
	
	public void write(DataOutputStream dout) throws IOException {
		int length;
		// Trimming also stores the trimmed name back into this object, so writing changes
		// getName's result.
		name = name.trim();
		byte[] nameBytes = name.getBytes();
		length = nameBytes.length;
		
		// For a name of 4 bytes this writes 9: one tag byte, four flag bytes and the four name
		// bytes.
		dout.writeShort(5+length); // tag byte and four flag bytes precede the name
		dout.write(INFO_FLAGS);
		dout.writeInt(flags);
		if (length > 0) {
			dout.write(nameBytes);
		}
		gpioEvent.write(dout);
		gpioAction.write(dout);
	}  // write(DataOutputStream)
	
}  // class Mapping
