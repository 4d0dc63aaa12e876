package com.dalvivik.pma.viewer;

import java.awt.Graphics;

import javax.swing.JPanel;

public class PglvBoxPanel extends JPanel {

	int startrow;

	int startcolumn;

	int endrow;

	int endcolumn;

	int thick;

	int horizThickness, vertThickness;

	public PglvBoxPanel(double t, double srow, double scolumn, double erow, double ecolumn) {

		// Endpoints are converted to pixels once, using the scale in force at construction.
		startrow = PglvCoordinates.getRow(srow);
		startcolumn = PglvCoordinates.getCol(scolumn);
		endrow = PglvCoordinates.getRow(erow);
		endcolumn = PglvCoordinates.getCol(ecolumn);
	}

	// **
	// ** Sizes and places the panel and paints the box outline.
	// **
	public void paint(final Graphics g) {

		System.out.println("BoxPanel Paint");
		final int boxheight = this.endrow - this.startrow;
		final int boxwidth = this.endcolumn - this.startcolumn;

		// One pixel larger than the span so the right and bottom lines at boxwidth and boxheight
		// stay inside; a span of 0..100 gives 101.
		this.setSize(1 + boxwidth, 1 + boxheight);
		this.setLocation(this.startcolumn, this.startrow);

		// draw top of box
		g.drawLine(0, 0, boxwidth, 0);
		// draw left side of box
		g.drawLine(0, 0, 0, boxheight);
		// draw bottom of box
		g.drawLine(0, boxheight, boxwidth, boxheight);
		// draw right side of box
		g.drawLine(boxwidth, 0, boxwidth, boxheight);

		this.setVisible(true);
	}

}
