/*
 * An action that starts or stops a timer chosen by id. getLabel looks the timer up in the config
 * among kind 7 entities. usesGpioEntity reports references to that timer id. The wire form is the
 * base record, a length of 4, the timer id and the action.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

public class TimerEntity extends GpioActionBase
{
    public static final int ACTION_START	= 0;
    public static final int ACTION_STOP	= 1;
    public static final int ACTION_STOP_ALT	= 1;
    public static final int ACTION_START_ALT	= 0;

    private int timerId = -1;
    private int action	= ACTION_START;

    public static final String[] ACTION_NAMES = {
	"Start",
	"Stop"
    };

    public TimerEntity()
    {
	super( "Timer", 1283 );
	this.kind = 7;
    }

    public int getTimerId()
    {
	return this.timerId;
    }
    public void setTimerId( int timerId )
    {
	this.timerId = timerId;
    }

    public void setAction( int index )
    {
	// Any index other than 0 or 1 falls back to ACTION_START.
	this.action = (index < ACTION_START || index > ACTION_STOP ? ACTION_START : index);
    }
    public int getAction()
    {
	return this.action;
    }

    public String getLabel()
    {
	GpioEntity2 entity = config.findEntity( this.timerId, 7 );
	String text = ACTION_NAMES[this.action]+' ';
	// Action 1 on a timer described T1 gives "Stop ", then T1 between two 0x0100 chars, then "
	// timer."; a missing or non-timer entity shows "not found!" instead.
	if( entity instanceof GpioTimer ) text += (char)0x0100 +entity.getDescription()+(char)0x0100;
	else text += (char)0x0100+"not found!"+(char)0x0100;
	text += " timer.";
	return text;
    }

    public boolean usesGpioEntity(int kind, int id, DefaultMutableTreeNode parent)
    {
	int oldCount = parent.getChildCount();
	if( kind == 7 )
	{
	    if( id == this.timerId ) parent.add( createTreeNode() );
	}
	return parent.getChildCount() > oldCount;
    }

    public GpioEntity read( DataInputStream is ) throws java.io.IOException
    {
	TimerEntity entity = new TimerEntity();
	// The new entity gets this one's config so its label can find the timer; both fields are set
	// directly, skipping setAction's range check.
	entity.setConfig( config );
	entity.timerId = is.readShort();
	entity.action	= is.readShort();
	return entity;
    }

    public void write( DataOutputStream os )
	throws java.io.IOException
    {
	super.write(os);
	// 4 is the byte count of the two shorts that follow.
	os.writeShort(4);
	os.writeShort(this.timerId);	// timer id
	os.writeShort(this.action);	// start or stop
    }
}
