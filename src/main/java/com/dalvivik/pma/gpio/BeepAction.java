package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <p>Title: BeepAction.java</p>
 * <p>Description: Beep printer.</p>
 */
public class BeepAction
extends AgmAction {

    /** Beep count. Defaults to 1 time */
    private int count = 1;
    /** Beep duration in milliseconds. Defaults to 0 */
    private int duration = 0;
    /** Interval between beeps in milliseconds. Defaults to 0 */
    private int interval = 0;

    /**
     * Constructor for Action Beep.
     */
    public BeepAction() {
        /* action name, id */
        super("Beep", 18);
        // The beep count, duration and interval are serialized, so this action carries parameters.
        hasParameters = true;
    }

    /**
     * Set beep count on this action.
     *
     * @param count int
     */
    public void setBeepCount(int count) {
        // The count is clamped to 1..5; for example 0 gives 1 and 9 gives 5.
        this.count = (count < 1) ? 1
         : (count > 5) ? 5
         : count;
    }

    /**
     * Get beep count of this action. Beep count defaults to 1 time.
     *
     * @return int the beep count
     */
    public int getBeepCount() {
        return count;
    }

    /**
     * Return a formatted string that describes the parameters.
     *
     * @return String
     */
    @Override
    public String getInfo() {
        return name + " " + '\u0104' + count + '\u0104' + " times.";
    }

    /**
     * Read parameters.
     *
     * @param dis DataInputStream
     * @return GpioEntity a BeepAction instance.
     * @throws IOException
     */
    @Override
    public GpioEntity read(DataInputStream dis)
     throws IOException {
        BeepAction action = new BeepAction();
        // The read value bypasses the 1..5 clamp in setBeepCount. The fields follow the id and
        // length that write puts in front of them.
        action.count = dis.readShort();
        action.duration = dis.readInt();
        action.interval = dis.readInt();

        return action;
    }

    /**
     * Write action as
     *
     * 2 bytes - null (placeholder).
     * 4 bytes - id.
     * 2 bytes - action length.
     * 2 bytes - number of times to beep.
     * 4 bytes - beep duration in milliseconds.
     * 4 bytes - interval between beeps in milliseconds.
     *
     * @param dos DataOutputStream
     * @throws IOException
     */
    @Override
    public void write(DataOutputStream dos)
     throws IOException {
        dos.writeShort(0); // null (placeholder).
        dos.writeInt(id); // Action Id
        // The length 10 covers only the parameters: 2 bytes of count plus 4 of duration plus 4 of
        // interval. If a field is added, this value must change too.
        dos.writeShort(10); // action length.
        dos.writeShort(count); // Beep count.
        dos.writeInt(duration); // duration.
        dos.writeInt(interval); // interval.
    }

}
