package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Timer action entity definition.
 */
public class TimerEntity extends PaaStateCommand {
	// supported actions
	public static final int START_ACTION = 0;
	public static final int STOP_ACTION = 1;
	// mode
	public static final int START_MODE = 0;
	public static final int STOP_MODE = 1;
	
	private int targetId = -1;
	private int action = START_ACTION;

	public static final String[] ACTION_NAMES3 = {"Start", "Stop"};

	public TimerEntity() {
		super("Timer", 0x0503);
		// Type 7 is the timer list, the same type that getInfo and usesGpioEntity search.
		defineEntity = 7;
	}

	public int getTargetId() {
        return targetId;
	}

	/**
	 * Sets target ID value for the timer entity.
	 */
	public void setTargetId(int value) {
		targetId = value;
	}

	public void setAction(int action) {
		this.action = ((action >= START_ACTION) && (action <= STOP_ACTION))?action:START_ACTION;
	}

	public int getAction() {
		return action;
	}

	public String getInfo() {
		GpioBaseEntity timer = GpioProperties.getEntity(targetId, 7);
		// The action index is limited by setAction, but read() assigns it directly and skips that
		// check.
		String result = ACTION_NAMES3[action]+" ";
		if (timer instanceof GpioTimer) {
			result += ('\u0100')+timer.getName()+'\u0100';
		} else {
			result += ('\u0100')+"not found!"+'\u0100';
		}
		return result+" timer."; 
	}

	/**
	 * Adds this entity (and parent entity, if required) to the list of entities dependant on
	 * the provided entity type.
	 */
	public boolean usesGpioEntity(int searchType, int entityId, DefaultMutableTreeNode parentNode) {
		int beforeCount = parentNode.getChildCount();
		if ((searchType == 7) &&
		    (entityId == targetId)) {
			parentNode.add(createInfoNode());
		}
		boolean newChildren = (parentNode.getChildCount() > beforeCount);
		return newChildren;
	}

	public GpioEntity read(DataInputStream stream) throws IOException {
		TimerEntity newObject = new TimerEntity();
		
		// Only the two shorts are read back; the header from super.write and the length of 4 are
		// not consumed here.
		newObject.targetId = stream.readShort();
		newObject.action = stream.readShort();

		return newObject;
	}

	public void write(DataOutputStream stream) throws IOException {
		super.write(stream);
		// The payload length of 4 bytes covers the two shorts that follow.
		stream.writeShort(4);
		stream.writeShort(targetId);
		stream.writeShort(action);
	}
}
