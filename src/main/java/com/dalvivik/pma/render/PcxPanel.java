package com.dalvivik.pma.render;

import java.awt.Graphics;

/**
** A Swing panel to hold graphics for a PCX file.
*/
public class PcxPanel extends NamedPanel
{
	private int pageNumber;
	private int width;
	private int height;

	/**
	 ** Construct a component to hold a PCX graphic.
	 **/
	public PcxPanel(String name, String fileName, int pageNumber)
	{
		System.out.println("PCXPanelConstructor");
		
		this.name = name;
		this.pageNumber = pageNumber;

		// Reads 16-bit little-endian values from the characters of the string. Chars 4 and 5 of
		// 0x10 and 0x01 give 16 + 256*1 = 272.
		int xMin = fileName.charAt(4) + 256*fileName.charAt(5);
		int yMin = fileName.charAt(6) + 256*fileName.charAt(7);
		int xMax = fileName.charAt(8) + 256*fileName.charAt(9);
		int yMax = fileName.charAt(10) + 256*fileName.charAt(11);
		// Bounds are inclusive, so xMin 0 with xMax 9 gives a width of 10.
		width  = (xMax - xMin + 1);
		height = (yMax - yMin + 1);
	
		// Registering lets the panel be found by name and repositioned later.
		registry.addElement((NamedPanel)this);
	}
	
	/**
	 ** Add this component to the PglViewer canvasPanel.
	 **/
	@Override
	public void refresh()
	{
		PglViewer.canvasPanel.add(this);
		setVisible(true);
	}

	/**
	 ** Paint this component on the PglViewer canvasPanel.
	 **/
	@Override
	public void paint(Graphics g)
	{
		// Width goes through the horizontal scale and height through the vertical one.
		int w = UnitScale.toHorizontalPixels(width);
		int h = UnitScale.toVerticalPixels((double)height);

		setLocation(pixelLeft, pixelTop);
		setSize(w, h);
		
		g.fill3DRect(0, 0, w, h, false);
	
		setVisible(true);
	}
}
