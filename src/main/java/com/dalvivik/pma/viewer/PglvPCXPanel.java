package com.dalvivik.pma.viewer;

import java.awt.Graphics;

public class PglvPCXPanel extends PglvImagePanel {

	private int degrees_to_rotate;

	private int pcx_width;

	private int pcx_height;

	public PglvPCXPanel(final String pcxName, final String pcxdata, final int rotationDegrees) {

		System.out.println("PCXPanelConstructor");
		// store name and degrees to rotate
		this.imageName = pcxName;
		this.degrees_to_rotate = rotationDegrees;

		// get width and height from PCX file
		final int Xmin = pcxdata.charAt(4) + (pcxdata.charAt(5) * 256);
		final int Ymin = pcxdata.charAt(6) + (pcxdata.charAt(7) * 256);
		final int Xmax = pcxdata.charAt(8) + (pcxdata.charAt(9) * 256);
		final int Ymax = pcxdata.charAt(10) + (pcxdata.charAt(11) * 256);

		// Width and Height saved as fields
		this.pcx_width = Xmax - Xmin + 1;
		this.pcx_height = Ymax - Ymin + 1;

		// Registered so SetDimensions can find it; it is not shown until then.
		PglvImagePanel.list.addElement(this);
	}

	// Add this panel to the main display
	public void AddToMainPanel() {
		PGLViewer.mainPanel.add(this);
		this.setVisible(true);
	}

	public void paint(final Graphics g) {
		// size in screen pixels
		final int x = PglvCoordinates.getRow(this.pcx_width);
		final int y = PglvCoordinates.getCol(this.pcx_height);
		this.setLocation(this.column, this.row);
		this.setSize(x, y);
		g.fill3DRect(0, 0, x, y, false);
		this.setVisible(true);
	}

}
