package com.dalvivik.pma.speedkeys;

/**
 * One speed key button: its label and the printer menus it edits in inches and in mm units.
 */
public class ButtonInfo
{
	private String label;

	private String inchesMenu;

	private String mmMenu;

	public ButtonInfo(String label, String inchesMenu, String mmMenu)
	{
		this.label = label;
		this.inchesMenu = inchesMenu;
		this.mmMenu = mmMenu;
	}

	public String getLabel()
	{
		return label;
	}

	public String getInchesMenu()
	{
		return inchesMenu;
	}

	public String getmmMenu()
	{
		return mmMenu;
	}
}
