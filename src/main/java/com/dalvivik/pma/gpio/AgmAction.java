package com.dalvivik.pma.gpio;

/**
 * <p>Title: AgmAction.java</p>
 * <p>Description: AGM actions base class.</p>
 */
public class AgmAction extends GpioAction {

    /**
     * Constructor for AgmAction.
     * @param name String
     * @param id int
     * @param options int
     * @param level int
     */
    public AgmAction(String name, int id, int options, int level) {
        // Bit 1 is always forced into the options, so every AGM action carries it whatever the
        // caller passes.
        super(name, id, options | 1);
        setLevel(level);
    }

    /**
     * Constructor for AgmAction.
     * @param name String
     * @param id int
     * @param options int
     */
    public AgmAction(String name, int id, int options) {
        // Defaults the priority level to 3; options get bit 1 here and again in the four-argument
        // constructor, which is harmless.
        this(name, id, options | 1, 3);
    }

    /**
     * Default constructor for AgmAction.
     * @param name String name of this action
     * @param id int id of this action
     */
    public AgmAction(String name, int id) {
        this(name, id, 458752);
    }

}
