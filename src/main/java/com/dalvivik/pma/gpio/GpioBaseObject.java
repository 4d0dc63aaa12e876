package com.dalvivik.pma.gpio;

/**
 * Common base of GPIO events and actions: whether the object takes parameters, whether it may be
 * chosen in the current context, and the I/O pin and pin state of the opto-coupler and relay
 * objects.
 */
public abstract class GpioBaseObject extends GpioBaseEntity implements Cloneable {

	/** Pin states, indexed by ioState: steady off/on, then the pulses. */
	protected static final String[] signalDescriptions = {"Off", "On", "Off pulse", "On pulse"};

	/** True when the object has parameters to edit. */
	protected boolean hasParameters = false;

	/** Zero based pin number (0-7, 8-15 on the extended I/O). */
	protected int pinNumber = 0;

	/** Pin state, index into signalDescriptions. */
	protected int ioState = 0;

	private boolean enabled = true;

	/**
	 * @return true if the object has parameters
	 */
	public boolean hasParameters() {
		return hasParameters;
	}

	/**
	 * @return false if the object is not allowed in the current context
	 */
	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
