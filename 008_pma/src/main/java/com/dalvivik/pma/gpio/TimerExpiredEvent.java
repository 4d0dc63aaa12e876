/*
 * An event tied to one timer entity (entity kind 7) by its id, which stays -1 until it is set or
 * read. Two such events are equal when they name the same timer. getLabel looks the timer up in
 * the parent table. write emits a length-prefixed 2-byte timer id followed by the int type, and
 * readFromBytes reads the short id back from a value buffer.
 */
package com.dalvivik.pma.gpio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Represents a event, that fires when a certain timer expires.
 */
public class TimerExpiredEvent extends GpioEvent {
    
    private int timerId = -1;
    
    public TimerExpiredEvent() {
	super("Timer Expired", 131073);
	eventCode = -2147352576;
	configurable = true;
	// 7: timer entities
	entityKind = 7;
	
    }

    /**
     * Sets the timer id to be checked here.
     *
     * @param id
     */
    public void setTimerId(int id) {
	timerId = id;
    }

    /**
     * Returns the timer id checked here.
     */
    public int getTimerId() {
	return timerId;
    }

    public boolean equals(Object obj) {
	if (obj instanceof TimerExpiredEvent) {
	    return ((TimerExpiredEvent) obj).timerId == timerId;
	} else {
	    return false;
	}
    }

    public String getLabel() {
	String s = "Timer ";
	// Finds the timer by id among entities of kind 7.
	Entity e = parentTable.findEntity(timerId, 7);
	if (e == null) {
	    s += "not found'.";
	} else {
	    s += '\u0100' + e.getDescription() + '\u0100' + " expired.";
	}
	return s;
    }

    public boolean usesGpioEntity(int type, int id, DefaultMutableTreeNode node) {
	// Returns true only when a usage node was added for a matching timer of kind 7.
	boolean contains = false;
	switch (type) {
	case 7:
	    if (id == timerId) {
		contains = true;
		node.add(createUsageNode());
	    }
	    break;
	}
	return contains;
    }

    public void readFromBytes(byte[] data) throws IOException {
	ByteArrayInputStream bais = new ByteArrayInputStream(data);
	DataInputStream dis = new DataInputStream(bais);
	// Only the first short of the buffer is used, so the buffer needs at least two bytes.
	timerId = (int) dis.readShort();
    }

    public void write(DataOutputStream dos) throws IOException {
	// prepare value of filter
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	(new DataOutputStream(baos)).writeShort(timerId);
	byte[] valueBytes = baos.toByteArray();
	// then dos
	dos.writeShort(valueBytes.length); // length
	dos.write(valueBytes); // value
	dos.writeInt(131073); // type
    }

}
