/*
 * A placeholder image panel that adds itself to ImagePanel.panels when created. When painted, it
 * converts a fixed 40 by 40 size to screen units and fills a sunken 3D rectangle of that size at
 * its left and top position.
 */
package com.dalvivik.pma.render;

import java.awt.Graphics;

public class TiffPanel extends ImagePanel {

	public TiffPanel(
		String fileName,
		String printerName,
		int pageNo) {
		System.out.println("TIFFPanelConstructor");
		imageFile = fileName;
		pageNumber = pageNo;
		width = 40;
		height = 40;
		ImagePanel.panels.addElement(this);
	}

	public void addToPage() {

		PglViewer.pagePanel.add(this);
		setVisible(true);

	}

	/**
	 * @see java.awt.Container#paint(Graphics)
	 */
	public void paint(Graphics g) {
		setSize(width + 1, height + 1);
		int drawWidth = UnitConverter.convertX(width);
		// Width is converted with the X conversion and height with the Y conversion.
		int drawHeight = UnitConverter.convertY((double) height);
		setLocation(left, top);
		setSize(drawWidth, drawHeight);

		g.fill3DRect(0, 0, drawWidth, drawHeight, false);

		setVisible(true);

	}

	private int width;
	private int height;

	private int pageNumber;

}
