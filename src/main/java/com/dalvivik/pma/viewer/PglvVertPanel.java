package com.dalvivik.pma.viewer;

import java.awt.Graphics;

import javax.swing.JPanel;

/**
A VertPanel is a panel which contains
 and has a method to paint a vertical rule.
*/
public class PglvVertPanel extends JPanel
{
    int thickness, column, startrow, endrow;
    int thick;

    /** This is the constructor for the class VertPanel.
    */
    public PglvVertPanel(double t, double c, double srow, double erow)
    {
	// Fixed code passed to toPixels to convert the thickness; the thickness is truncated to int
	// first.
	int ch = 105;
        thick = (int) t;
        thickness = PglvCoordinates.toPixels(ch, thick);

	column = PglvCoordinates.getCol(c);
	startrow = PglvCoordinates.getRow(srow);
	endrow = PglvCoordinates.getRow(erow);
    }


    /**
This method will simply paint a one pixel wide vertical line
from the start row to the end row.
*/
    @Override
    public void paint(Graphics g)
    {
	// will print from top of panel
        setSize(1, 1 + endrow - startrow );
	setLocation(column, startrow);
        int height = endrow - startrow;
	// Thickness is computed but not used here; the line is always one pixel wide.
	g.drawLine(0,0,0,height);
    }
}
