package com.dalvivik.pma.gpio;

import java.io.IOException;

/**
 * An event whose stored name bytes carry its parameters instead of a name.
 */
public interface GpioParameterEvent {

	/**
	 * @param data the parameter bytes read with the event
	 */
	public void readParameters(byte[] data) throws IOException;
}
