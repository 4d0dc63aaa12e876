package com.dalvivik.pma.render;

import java.awt.Graphics;

import javax.swing.JPanel;

/**
** A Swing panel to hold a vertical line.
*/
public class VerticalLinePanel extends JPanel
{
	int x, y, top, bottom, color;

	/**
	 ** Construct a component to draw a vertical line.
	 **/
	public VerticalLinePanel(double cl, double lp, double rp, double st)
	{
		final int RED = 105;
		
		y = (int)cl;
		// The colour is derived from the fixed constant and the integer part of cl.
		color = UnitScale.toPixels2(RED, y);
		
		x = UnitScale.toHorizontalPixels(lp);
		top = UnitScale.toVerticalPixels(rp);
		bottom = UnitScale.toVerticalPixels(st);
	}

	/**
	 ** Draw this graphic onto the PglViewer display.
	 **/
	@Override
	public void paint(Graphics g)
	{
		// The span is inclusive of both ends, so top 10 and bottom 12 give a height of 3 pixels.
		int r = 1+bottom-top;
		setSize(1, r);
		setLocation(x, top);
		g.drawLine(0, 0, 0, (bottom-top));
	}
}
