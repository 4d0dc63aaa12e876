package com.dalvivik.pma.gpio;

import java.io.IOException;

/**
 * <p>Title: AgmEvent.java</p>
 * <p>Description: AGM Events base class.</p>
 *
 */
public class AgmEvent
extends GpioEvent
implements GpioParameterEvent {

    /**
     * Constructor for AgmEvent.
     * @param name String name of this event
     * @param id int id of this event
     * @param options int selectable options
     * @param level int priority level of this event
     */
    public AgmEvent(String name, int id, int options, int level) {
        // Bit 1 is always set in the options, so every AGM event carries it regardless of the
        // caller.
        super(name, id, options | 1, level);
    }

    /**
     * Constructor for AgmEvent.
     * @param name String name of this event
     * @param id int id of this event
     * @param options int selectable options
     */
    public AgmEvent(String name, int id, int options) {
        // Level 3 is the default priority when none is given, matching the AgmAction default.
        super(name, id, options | 1);
        setLevel(3);
    }

    /**
     * Constructor for AgmEvent.
     * @param name String name of this event
     * @param id int id of this event
     */
    public AgmEvent(String name, int id) {
        // Uses the same default option mask as AgmAction, so events and actions built by name and
        // id agree.
        this(name, id, 458752);
    }

    /**
     * No parameters
     * @param buf byte[]
     * @throws IOException
     */
    @Override
    public void readParameters(byte[] buf) throws IOException {
    }
}
