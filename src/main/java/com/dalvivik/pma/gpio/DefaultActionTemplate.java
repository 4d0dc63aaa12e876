/*
 * Parameter panel that accepts any action and always returns a new action with code 0x300.
 */
package com.dalvivik.pma.gpio;

class DefaultActionTemplate extends ParameterPanel
{
	public boolean init(GpioAction action) 

	{
		return true;
	}

	public GpioAction getAction() 
	{
		return new GpioAction("", 0x00000300);
	}
}
