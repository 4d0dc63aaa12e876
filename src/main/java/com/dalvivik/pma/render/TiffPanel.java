package com.dalvivik.pma.render;

import java.awt.Graphics;

/**
** A Swing panel to hold graphics for a TIFF file.
*/
public class TiffPanel extends NamedPanel
{
	private int width;
	private int height;
	private int pageIndex;

	/**
	 ** Construct a component to hold a TIFF graphic.
	 **/
	public TiffPanel(String name, String fileName, int pageIndex)
	{
		System.out.println("TIFFPanelConstructor");
		
		this.name = name;
		this.pageIndex = pageIndex;

		// Fixed size in medium units.
		width  = 40;
		height = 40;
		
		registry.addElement((NamedPanel)this);
	}
	
	/** Add this component to the PglViewer canvasPanel.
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
		int w, h;
		
		// The size is set again below from the scaled values, so only that later call determines
		// the final size.
		setSize(width+1, height+1);
		// Width uses the horizontal scale and height the vertical one.
		w = UnitScale.toHorizontalPixels(width);
		h = UnitScale.toVerticalPixels((double)height);
		
		setLocation(pixelLeft, pixelTop);
		setSize(w, h);
		
		g.fill3DRect(0, 0, w, h, false);
	
		setVisible(true);
	}
}
