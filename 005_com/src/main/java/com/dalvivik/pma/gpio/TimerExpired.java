package com.dalvivik.pma.gpio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

public class TimerExpired extends BinaryEvent
{
	//
	// attributes
	//
	private int timerId = -1;
	
	//
	// constructors
	//
	public TimerExpired()
	{
		super("Timer Expired", 0x00020001);
		eventMask = 0x80020000;
		invertible = true;
		// Type 7 is the entity type that describe and usesGpioEntity use to look up the timer.
		relatedEntityType = 0x7;
	}
	//
	// methods
	//
	/**
	 * This method sets the timer id associated with this event.
	 * 
	 * @param id	The timer id.
	 */
	public void setTimerId(int id)
	{
		this.timerId = id;		
	}
	
	/**
	 * This method returns the timer id associated with this event. The id is used as lookup value
	 * inside the timers available in the system.
	 * 
	 * @return	The timer id.
	 */
	public int getTimerId()
	{
		return timerId;
	}
	
	/**
	 * Overrides equals().
	 */
	public boolean equals(Object o)
	{
		// Equality depends only on the timer id. Other event fields are not compared.
		return (o instanceof TimerExpired) &&
				((TimerExpired) o).timerId == this.timerId;
	}
	
	/**
	 * @return	a localized description.
	 */
	public String describe()
	{
		String desc = "Timer ";
		// The timer is looked up by id among entities of type 7, so properties must be set before
		// describe is called.
		GpioEntity2 entity = properties.findEntity(timerId, 7);
		if (entity == null)
		{
			desc += "not found'.";
		}
		else
		{
			desc += '\u0100' + entity.getDisplayName() + '\u0100' + " expired.";
		}
		
		return desc;
	}
	
	/**
	 * Checks whether this event uses the GPIO entity with the given id and type.
	 * 
	 * @param type
	 * @param id
	 * @return	True, if the event uses the given GPIO entity, false otherwise.
	 */
	public boolean usesGpioEntity(int type, int id, DefaultMutableTreeNode parent)
	{
		boolean found = false;
		
		if (type == 7 && id == timerId)
		{
			found = true;
			parent.add(createTreeNode());
		}
		
		return found;
	}
	
	/**
	 * This method loads the event from the given byte array.
	 * 
	 * @param data						The input byte array.
	 * @throws IOException
	 */
	public void loadFromBytes(byte[] data) throws IOException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		// The id is read as a signed 16-bit value, so it falls in -32768..32767.
		timerId = dis.readShort();		
	}
	
	/**
	 * This method writes the output (i.e., the configurations settings) of the event to the given
	 * output stream.
	 * 
	 * @param out						The output stream.
	 * @throws IOException
	 */
	public void write(DataOutputStream out) throws IOException
	{
		// The payload is written to a buffer first so its length can be written ahead of it. The
		// output is a short length of 2, the short timer id, then the int event code.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos); 
		dos.writeShort(timerId);
		byte[] data = baos.toByteArray();
		out.writeShort(data.length);
		out.write(data);
		out.writeInt(0x00020001);
	}
}
