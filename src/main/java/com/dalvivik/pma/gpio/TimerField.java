/*
 * Integer field for a timer's delay or initial delay. Each timer gets two adjacent ids, so timer 3
 * uses 6150 for its delay and 6151 for its initial delay.
 */
package com.dalvivik.pma.gpio;

public class TimerField extends IntegerField
{
	public TimerField(GpioTimer timer, boolean initial)
	{
		super("null", 4, 6144);
	
		if(timer != null)
		{
			setName(timer.getName() + "_" + (initial ? "InitialDelay" : "Delay"));
			this.id = 6144 + (timer.getId() * 2) + (initial ? 1 : 0);
		}
		setLevel(13);
	}
}
