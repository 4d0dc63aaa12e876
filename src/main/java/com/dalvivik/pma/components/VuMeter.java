/*
 * A Swing progress bar running from -99 to 99 that also stores a good range, -50 to 50 by default.
 * It installs BasicVuMeterUI whenever the look and feel is refreshed.
 */
package com.dalvivik.pma.components;

import javax.swing.JProgressBar;

/**
* Progress bar based VU meter class.
*/
public class VuMeter extends JProgressBar
{
    int maxGood = 50;
	int minGood = -50;

	public VuMeter()
	{
		super();
		this.setMinimum(-99);
		this.setMaximum(99);
	}

	public void setMaxGood(int max)
	{
	    this.maxGood = max;
	}
	
	public void setMinGood(int min)
	{
	    this.minGood = min;
	}

	public int getMaxGood()
	{
	    return maxGood;
	}

	public int getMinGood()
	{
	    return minGood;
	}
	public void setUI(VuMeterUI ui)
	{
	    super.setUI(ui);
	}

	public void updateUI()
	{
		setUI(new BasicVuMeterUI());
	}

	public String getUIClassID()
	{
		return "BasicVuMeterUI";
	}
}
