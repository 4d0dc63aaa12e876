/*
 * Panel with no controls: init accepts any action, and getAction always returns a new GpioAction
 * with an empty name and id 768.
 */
package com.dalvivik.pma.gpio;

class TemplateParameterPanel extends ParameterPanel {

	public boolean init(GpioAction action)
	{
		return true;
	}
	
	public GpioAction getAction()
	{
		GpioAction action = new GpioAction("",768);
        return action;
	}
}
