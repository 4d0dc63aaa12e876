package com.dalvivik.pma.gpio;

/**
 * This fallback editor accepts any action and creates an empty action with code 0x300.
 */
class DefaultActionTemplate extends EntityEditor
{
	public boolean accepts(GpioAction2 action) 

	{
		return true;
	}

	public GpioAction2 createAction() 
	{
		return new GpioAction2("", 0x00000300);
	}
}
