package com.dalvivik.pma.render;

import java.awt.Graphics;

import javax.swing.JPanel;

/**
** A Swing panel to hold a horizontal line.
*/
public class HorizontalLinePanel extends JPanel
{
	int lineY, y, startX, endX, color;
	double thickness;

	/**
	 ** Construct a component to draw a horizontal line.
	 **/
	public HorizontalLinePanel(double cl, double lp, double rp, double st)
	{
		final int BLACK = 48;
		
		lineY = (int)cl;
		color = UnitScale.toPixels2(BLACK, lineY);
		
		y = UnitScale.toVerticalPixels(lp);
		startX = UnitScale.toHorizontalPixels(rp);
		endX = UnitScale.toHorizontalPixels(st);
	}

	/**
	 **	Draw this graphic onto the PglViewer display.
	 **/
	@Override
	public void paint(Graphics g)
	{
		// One pixel tall, and wide enough to include both end points.
		setSize(1+endX-startX, 1);
		setLocation(startX, y);
		g.drawLine(0, 0, endX-startX, 0);
	}
}
