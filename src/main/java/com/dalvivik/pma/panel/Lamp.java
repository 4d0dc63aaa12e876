/*
 * Draws an indicator lamp that is either round or flat, coloured by its lit state. The constructor
 * that takes a ButtonSpec makes it round.
 */
package com.dalvivik.pma.panel;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.border.SoftBevelBorder;

public class Lamp extends Indicator
{

	public static final int MODE_FLAT = 0;
	public static final int MODE_ROUND = 1;
	private int mode = MODE_FLAT;
	private Color borderColor = Color.lightGray;

	public Lamp(OperatorPanel2 panel, ButtonSpec spec, ComponentSpec layout)
	{
		super(panel, spec, layout);
		mode = MODE_ROUND;
		setOpaque(false);
	}

	public Lamp(OperatorPanel2 panel, ComponentSpec layout)
	{
		super(panel, layout);
		setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		setOpaque(false);
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void setBorderColor(Color color)
	{
		borderColor = color;
	}

	/**
	 * Round mode fills a border-coloured oval, then the lit or unlit oval one pixel inset. Flat
	 * mode paints the background colour.
	 */
	public void paintComponent(Graphics g)
	{
		switch(mode) {
			case MODE_ROUND:
				int width = getWidth();
				int height = getHeight();
				g.setColor(borderColor);
				g.fillOval(0, 0, width, height);
				g.setColor(lit ? onColor : offColor);
				g.fillOval(1, 1, width-1, height-1);
				break;
			default:
				setBackground(lit ? onColor : offColor);
				super.paintComponent(g);
				break;			
		}
	}

}
