/*
 * Action class whose constructors OR 1 into the given flags and set activation mode 3.
 */
package com.dalvivik.pma.gpio;

public class GpioFlaggedAction extends GpioAction {

	public GpioFlaggedAction(String label, int type, int flags) {
		super(label, type, flags | 1);
		setActivation(3);
	}

	public GpioFlaggedAction(String label, int type) {
		this(label, type, FLAG_DEFAULT);
	}

}
