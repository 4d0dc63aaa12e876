package com.dalvivik.pma.speedkeys;

import java.util.Vector;

/**
 * The speed keys panels of one printer type (a SpeedKeys.xml PrinterType entry; the model is its id
 * list, e.g. "3,6").
 */
public class PrinterInfo
{
	private String model;

	private Vector panels = new Vector();

	public PrinterInfo(String model)
	{
		this.model = model;
	}

	public void addPanel(PanelInfo panel)
	{
		panels.add(panel);
	}

	public String getModel()
	{
		return model;
	}

	public Vector getPanels()
	{
		return panels;
	}
}
