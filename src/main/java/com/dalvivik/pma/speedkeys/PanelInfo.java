package com.dalvivik.pma.speedkeys;

import java.util.Vector;

/**
 * One speed keys panel (tab): its title and its buttons in order.
 */
public class PanelInfo
{
	private String name;

	private Vector buttons = new Vector();

	public PanelInfo(String name)
	{
		this.name = name;
	}

	public void addButton(ButtonInfo button)
	{
		buttons.add(button);
	}

	public String getName()
	{
		return name;
	}

	public Vector getButtons()
	{
		return buttons;
	}
}
