package com.dalvivik.pma.viewer;

import java.awt.Graphics;

import javax.swing.JPanel;

public class PglvHorzPanel extends JPanel {

	// **
	// ** Placement information used to place panel with JPanel's setLocation method
	// **
	int thickness,row,startcolumn,endcolumn;
	int thick;
	double horizThickness;
	
	public PglvHorzPanel(double t, double r, double scolumn, double ecolumn) {

	int cw = PglvCoordinates.WIDTH;	
	thick = (int)t;		
	// Thickness is in 1/72 inch and is converted along the width axis.
	thickness = PglvCoordinates.toPixels(cw, thick);
	row = PglvCoordinates.getRow(r);
	startcolumn = PglvCoordinates.getCol(scolumn);
	endcolumn = PglvCoordinates.getCol(ecolumn);
		
	}

	public void paint(final Graphics g) {
	//** Setting the size defines the width and height of this Jpanel as a line
	//** location of this Jpanel is then set, and dictates where on the panel it is visible
	setSize(1 + endcolumn - startcolumn,1);
	setLocation(startcolumn, row);
	
	int width = endcolumn - startcolumn;
	g.drawLine(0,0, width,0);	
	}

		
}
