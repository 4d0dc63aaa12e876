package com.dalvivik.pma.viewer;

import java.awt.Graphics;

/**
* Tiff Panel is presented to the system to encapsulate a tiff
* picture.  All paint and construction information is included.
*/
public class PglvTiffPanel extends PglvImagePanel
{
    private int degrees_to_rotate;
    private int tiff_height;
    private int tiff_width;

    /**
     * Size is fixed at 40 by 40 and the tiff data is not read; the panel draws only a placeholder.
     */
    public PglvTiffPanel(String tiffname, String tiffdata, int rotationDegrees)
	{
        System.out.println("TIFFPanelConstructor");
		imageName = tiffname;
		degrees_to_rotate = rotationDegrees;
		tiff_width = 40;
		tiff_height = 40;
		// Registers in the shared image list so it can be added to the main panel later.
		PglvImagePanel.list.addElement(this);
	}

    /**
    * Adds this panel itself to the main panel.
    */
    @Override
    public void AddToMainPanel()
	{
       PGLViewer.mainPanel.add(this);
       setVisible(true);
	}

    /**
    * Sizes and places the panel and draws a placeholder rectangle.
    */
	@Override
	public void paint(Graphics g)
	{

	setSize(tiff_width + 1, tiff_height + 1);

    // The first setSize is replaced below by the converted size from PglvCoordinates.
    int x = PglvCoordinates.getRow(tiff_width);
    int y = PglvCoordinates.getCol(tiff_height);

	setLocation(column, row);

    setSize(x, y);

	// Drawn recessed at the converted size, matching the final setSize.
	g.fill3DRect(0,0,x,y,false);
    setVisible(true);
	}
}
