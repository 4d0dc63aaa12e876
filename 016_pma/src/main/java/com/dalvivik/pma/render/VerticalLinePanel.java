/*
 * Draws a one-pixel-wide vertical line as its own panel. The x position comes from the second
 * argument and the vertical span from the third and fourth.
 */
package com.dalvivik.pma.render;

import java.awt.Graphics;

import javax.swing.JPanel;

public class VerticalLinePanel extends JPanel {

	public VerticalLinePanel(
		double x1,
		double y1,
		double x2,
		double y2) {

		posY = (int) x1;
		startX = UnitConverter.convert('i', posY);
		posX = UnitConverter.convertX(y1);
 
		startY = UnitConverter.convertY(x2);
		endY = UnitConverter.convertY(y2);
	}

	/**
	 * @see java.awt.Container#paint(Graphics)
	 */
	public void paint(Graphics g) {
		// The height spans both ends inclusively, so startY 10 and endY 30 give height 21.
		setSize(1, 1 + endY - startY);
		setLocation(posX, startY);
		g.drawLine(0, 0, 0, endY - startY);
	}

	int startX;
	int posX;
	int startY;
	int endY;
	int posY;

}
