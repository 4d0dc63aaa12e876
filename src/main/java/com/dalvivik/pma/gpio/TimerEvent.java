/*
 * Event raised when a timer expires, tied to one timer through sourceId. readParameters and write
 * move the id as a short inside a length-prefixed parameter block. getInfo names the timer via
 * GpioProperties, and usesGpioEntity adds a tree node when asked about that timer.
 */
package com.dalvivik.pma.gpio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

public class TimerEvent extends AgmEvent
{
	private int sourceId = -1;

	public TimerEvent()
	{
		super("Timer Expired", 131073);
        groupID = -2147352576;
		hasParameters = true;
		defineEntity = 7;
	}

	public void setSourceId(int id) 
	{
		sourceId = id;
	}

	public int getSourceId() 
	{
		return sourceId;
	}
	
	public boolean equals(Object other)
	{
		// Equality depends only on the timer id.
		return other instanceof TimerEvent && ((TimerEvent)other).sourceId == sourceId;
	}

	public String getInfo()
	{
        String info = "Timer "; 
		GpioEntity entity = GpioProperties.getEntity(sourceId, 7);
		if (entity == null)
			info += "not found'.";
		else
			info += '\u0100' + entity.getName() + '\u0100' + " expired.";
		return info;
	}

    public boolean usesGpioEntity(int entityType, int id, DefaultMutableTreeNode parentNode)
    {
        boolean result = false;
        if ((entityType == 7) && (id == sourceId))
        {
            result = true;
            parentNode.add(createInfoNode());
        }
        return result;
    }	

	public void readParameters(byte[] data) throws IOException
	{
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		// Only the first two bytes are read, because the parameter block holds one signed short.
		sourceId = dis.readShort();		
	}

	public void write(DataOutputStream dos) throws IOException
	{
        // The parameters are built in a separate buffer first so their length can be written ahead
        // of them. For sourceId 3 the output is 00 02 00 03, followed by the int 131073 as 00 02
        // 00 01.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dosTemp = new DataOutputStream(bos);

        dosTemp.writeShort(sourceId);
		byte[] data = bos.toByteArray();

		dos.writeShort(data.length);
		dos.write(data);
        dos.writeInt(131073);
	}   
}
