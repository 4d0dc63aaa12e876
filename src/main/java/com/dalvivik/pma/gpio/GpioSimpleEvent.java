package com.dalvivik.pma.gpio;

import java.io.IOException;

public class GpioSimpleEvent extends GpioEvent implements ByteArrayEntity {

    /**
     * GpioSimpleEvent constructor 
     * @param name 
     * @param id 
     */
    public GpioSimpleEvent(final String name, final int id) {
        this(name,id, 458752);
    }

    /**
     * GpioSimpleEvent constructor with a flag2 
     * @param name 
     * @param id 
     * @param flags 
     */
    public GpioSimpleEvent(final String name, final int id, final int flags) {
        // Always adds flag 1 to whatever flags are given.
        super(name, id, flags | 1);
        // Uses the same delay of 3 that EntityBlock sets when it holds entities.
        setLevel(3);
    }


  	/**
	 * @see com.dalvivik.pma.gpio.ByteArrayEntity#loadBytes(byte[])
	 */
	public void loadBytes(final byte[] bytes) throws IOException {
	}
}
