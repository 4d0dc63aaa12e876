/*
 * Action that starts or stops one timer, referenced by timer id. getInfo looks the timer up
 * through GpioProperties to name it, and usesGpioEntity reports whether this action refers to a
 * given timer. read and write carry the id and the action as two shorts.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

public class TimerAction extends AgmAction
{
    public static final int ACTION_START = 0;
    public static final int ACTION_STOP = 1;
    public static final int ACTION_LAST = 1;
    public static final int ACTION_FIRST = 0;

	/**
	 * Id of the referenced timer among the entities of kind 7; it stays -1 until one is set.
	 */
	private int timerId = -1;  
	private int action = ACTION_START; 
	
	public static final String[] actions = {"Start", "Stop"};

    public TimerAction()
    {
        super("Timer", 1283);
        defineEntity = 7;
    }

	public int getTimerID()
	{
		return timerId;
	}
	
	public void setTimerID(int id)
	{
		timerId = id;
	}

    public void setAction(int action)
    {
        // Out-of-range values fall back to start; for example, setAction(5) stores 0.
        this.action = (action >= ACTION_FIRST) && (action <= ACTION_LAST) ? action : ACTION_START;
    }

    public int getAction()
    {
        return action;
    }

	public String getInfo()
	{
		GpioBaseEntity entity = GpioProperties.getEntity(timerId, 7);	
		String info = actions[action] + " ";
		
		// Anything other than a GpioTimer, including null, is reported as not found.
		if (entity instanceof GpioTimer)
		{
			info += '\u0100' + entity.getName() + '\u0100';
		}
		else
		{
			info += '\u0100' + "not found!" + '\u0100';
		}
		return info + " timer.";
	}

    public boolean usesGpioEntity(int entityType, int id, DefaultMutableTreeNode parentNode)
    {
        // Comparing the child count before and after shows whether a node was added for this
        // action.
        int childCount = parentNode.getChildCount();
        if ((entityType == 7) && (id == timerId))
        {
            parentNode.add(createInfoNode());
        }
        return parentNode.getChildCount() > childCount;
    }
    
    public GpioEntity read(DataInputStream dis)
            throws IOException
    {
        // Returns a new action and leaves this instance unchanged.
        TimerAction timerAction = new TimerAction();
        timerAction.timerId = dis.readShort();
        timerAction.action = dis.readShort();
        return timerAction;
    }

    public void write(DataOutputStream dos) throws IOException
    {
        super.write(dos);
        // Byte count of the two shorts that follow.
        dos.writeShort(4);
        dos.writeShort(timerId);
        dos.writeShort(action);
    }	
}
