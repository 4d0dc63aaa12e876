/*
 * An event raised for one timer, identified by timerId; equality, the description and tree usage
 * all depend on that id. The timer is looked up in group 7 of the manager. The serialized form is
 * a data length, the id as a short, and then the constant 131073 that the constructor also passes
 * as its code.
 */
package com.dalvivik.pma.gpio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

public 
class TimerExpiredEvent 
   extends InvokeEvent
{
    /**
     * Stays -1 until setTimerId or loadBytes sets it.
     */
    private int timerId = -1;

    public TimerExpiredEvent()
    {
        super("Timer Expired", 131073);
        category = 0x80020000;
        latched = true;
        groupId = 7;
    } 

    public void setTimerId(int id) {
        timerId = id;
    }

    public int getTimerId() {
        return timerId;
    }

    /**
     * Two events with the same timerId are equal, whatever their other fields hold.
     */
    public boolean equals(Object object) {
        return ((object instanceof TimerExpiredEvent) 
                && (((TimerExpiredEvent)object).timerId 
                 == this.timerId));
    }

    //******************************************************************
    //
    // Print a formatted string describing the timer event.
    //
    //******************************************************************

    public String describe() {
        String result = "Timer ";
        GpioEntity timer = manager.findEntity(timerId, 7);
        // A missing timer produces the text "Timer not found'." instead of an exception.
        if (timer == null) {
            result+= "not found'.";
        }
        else {
            result += ("\u0100" + timer.getIdentifier() + "\u0100" + " expired.");
        }

        return result;
    }

    //******************************************************************
    //
    // Returns false if the passed GpioEntity is not used
    //
    //******************************************************************

    public boolean usesGpioEntity(int entityType, int entityId, DefaultMutableTreeNode parent) {
        // Only timer entities (type 7) with a matching id count, and a match adds this event's
        // node to parent.
        if ((entityType != 7) || (entityId != timerId)) {
            return false;
        }

        parent.add(createTreeNode());
        return true;
    }

    //******************************************************************
    //
    // Load the contents of the array into the Event's fields.
    //
    //******************************************************************

    public void loadBytes(byte[] eventBytes) throws IOException {
        ByteArrayInputStream inStream = new ByteArrayInputStream(eventBytes);
        DataInputStream input = new DataInputStream(inStream);
        // Needs at least 2 bytes, or DataInputStream throws EOFException. The short is
        // sign-extended, so 0xFFFF reads back as -1.
        timerId = input.readShort();
    }

    //******************************************************************
    //
    // Serialize the Event to the specified stream.
    //
    //******************************************************************

    public void write(DataOutputStream output) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(outStream);

        // Only the low 16 bits of timerId are written; for example, 70000 would read back as 4464.
        out.writeShort(timerId);
        byte[] bytes = outStream.toByteArray();
        // The length is always 2, because only one short is buffered.
        output.writeShort(bytes.length);         // Data Length
        output.write(bytes);                     // Data
        output.writeInt(131073);                 // Comparator
    }
}
