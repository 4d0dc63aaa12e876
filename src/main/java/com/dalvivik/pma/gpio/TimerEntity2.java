package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Action that starts or stops a timer.
 */
public class TimerEntity2 extends FlaggedAction {
	public static final int ACTION_START_CODE = 0, ACTION_STOP_CODE = 1;
	public static final int ACTION_STOP_INDEX = 1, ACTION_START_INDEX = 0;

	private int timerId = -1;
	private int action = ACTION_START_CODE;

	/** Names of the actions. */
	public static final String[] ACTION_NAMES2 = { "Start", "Stop" };

	/**
	 * Default constructor.
	 */
	public TimerEntity2() {
		super( "Timer", 0x503 );
		defineEntity = 0x0007;
	}

	/**
	 * @return Returns the timerId.
	 */
	public int getTimerId() {
		return timerId;
	}

	/**
	 * @param id The timerId to set.
	 */
	public void setTimerId( int id ) {
		timerId = id;
	}

	/**
	 * @param action The action to set; values out of range select start.
	 */
	public void setAction( int action ) {
		// Only 0 or 1 are kept, because getInfo indexes ACTION_NAMES2 with this value.
		this.action = ( ( action >= 0 ) && ( action <= 1 ) ) ? action : ACTION_START_CODE;
	}

	/**
	 * @return Returns the action.
	 */
	public int getAction() {
		return action;
	}

	/** 
	 * @return Information about this action's function.
	 */
	public String getInfo() {
		GpioBaseEntity timer = GpioProperties.getEntity( timerId, 7 );
		String act = ACTION_NAMES2[action] + " ";

		if( timer instanceof GpioTimer ) {
			act = act + "\u0100" + timer.getName() + "\u0100";
		} else {
			act = act + "\u0100not found!\u0100";
		}
		return act + " timer.";
	}

	/* (non-Javadoc) @see com.dalvivik.pma.gpio.AbstractGpioEntity#usesGpioEntity(int, int, javax.swing.tree.DefaultMutableTreeNode) */
	public boolean usesGpioEntity( int category, int id, DefaultMutableTreeNode parentNode ) {
		int cnt = parentNode.getChildCount();

		if( category == 7 && id == timerId ) {
			parentNode.add( createInfoNode() );
		}
		return parentNode.getChildCount() > cnt;
	}

	/* Reads this entity from an input stream. */
	public GpioEntity read( DataInputStream in ) throws IOException {
		TimerEntity2 filter = new TimerEntity2();

		filter.timerId = in.readShort();
		// This read skips the range check in setAction, so a stored value other than 0 or 1 makes
		// getInfo throw.
		filter.action = in.readShort();

		return filter;
	}

	/* Writes this entity to an output stream. */
	public void write( DataOutputStream out ) throws IOException {
		super.write( out );
		// A payload of 4 bytes holds two shorts.
		out.writeShort( 4 );
		out.writeShort( timerId );
		out.writeShort( action );
	}
}
