/*
 * Draws a one-pixel-high horizontal line as its own panel, sizing and placing the panel on each
 * paint from converted coordinates.
 */
package com.dalvivik.pma.render;

import java.awt.Graphics;

import javax.swing.JPanel;

public class HorizontalLinePanel extends JPanel {

	public HorizontalLinePanel(double x1, double y1, double x2, double y2) {

		rawX =  (int) x1;
		convertedX = UnitConverter.convert('0', rawX);
		posY = UnitConverter.convertY(y1);
		startX = UnitConverter.convertX(x2);
		endX = UnitConverter.convertX(y2);
		
	}

	/**
	 * @see java.awt.Container#paint(Graphics)
	 */
	public void paint(Graphics g) {
		// The width spans both ends inclusively: startX 5 and endX 25 give width 21 and a line
		// from 0 to 20.
		setSize(1 + endX - startX, 1);
		setLocation(startX, posY);
		g.drawLine(0,0,endX - startX, 0);
	}

	int convertedX;
	int startX;
	int endX;
	int posY;
	int rawX;
	
	double extra;

}
