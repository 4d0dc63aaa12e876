/*
 * Turns a barcode's size parameters into a blue, lowered rectangle on screen. The constructor
 * converts the start row and column to pixels, works out the height and width, and then swaps them
 * for rotated directions. The scale and screen resolution in PglvCoordinates must therefore be set
 * before a panel is built.
 */
package com.dalvivik.pma.viewer;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

class PglvBarcodePanel extends JPanel {

	String dir;

	int cd = 0;

	boolean prinDots = true;

	int narAvg = 0;

	int widAvg = 0;

	int numWidChars = 0;

	int numNarChars = 0;

	int addChars = 0;

	int numChars = 0;

	int sr = 0;

	int sc = 0;

	int height = 0;

	double decHeight = 0;

	int htAddDots = 0;

	double decHtAddDots = 0;

	int dotWidth = 0;

	int totWidChars = 0;

	int totNarChars = 0;

	double totWidthInch = 0;

	double totHeightInch = 0;

	int totWidth = 0;

	int totHeight = 0;

	int tempTotHeight = 0;

	public PglvBarcodePanel(String nDir, int nCD, boolean nPrinDots, int nNarAvg, int nWidAvg, int nNumWidChars, int nNumNarChars, int nAddChars, int nNumChars, int nSR, int nSC, int nHeight, int nHtAddDots) {
		dir = nDir;
		cd = nCD;
		prinDots = nPrinDots;
		narAvg = nNarAvg;
		widAvg = nWidAvg;
		numWidChars = nNumWidChars;
		numNarChars = nNumNarChars;
		addChars = nAddChars;
		numChars = nNumChars;
		sr = PglvCoordinates.getRow(nSR);
		sc = PglvCoordinates.getCol(nSC);
		height = nHeight;
		htAddDots = nHtAddDots;

		calcHeight();
		calcWidth();
		setRotation();
	}

	void calcHeight() {
			// The height parameter counts tenths of an inch, so 15 gives 1.5.
			decHeight = height*0.1;
			// The dots are widened before dividing, so the fractional inch is kept: 100
			// dots at scale 72 gives about 1.39. A zero scale gives a non-finite result.
			decHtAddDots = (double) htAddDots/PglvCoordinates.getVScale();
			totHeightInch = decHeight + decHtAddDots;

			totHeight = PglvCoordinates.fromInches(totHeightInch, 105);
	}

	void calcWidth() {
			totWidChars = numChars * numWidChars;
			totNarChars = numChars * numNarChars;
			// Example: 10 characters, each with 2 wide and 3 narrow elements, averaging 6 and 2
			// dots, give 20*6 + 30*2 = 180 dots, which is 2.5 inches at scale 72.
			dotWidth = (totWidChars * widAvg) + (totNarChars * narAvg);
			totWidthInch = (double) dotWidth/PglvCoordinates.getVScale();
			totWidth = PglvCoordinates.fromInches(totWidthInch, 48);
	}

	void setRotation() {

		// dir must not be null; an empty or unknown direction, like INV, keeps the unrotated size.
		if (dir.equals(""))
			return;

		if (dir.equals("CW")){
			tempTotHeight = totWidth;
			totWidth = totHeight;
			totHeight = tempTotHeight;
			return;
		}

		if (dir.equals("CCW")) {
			tempTotHeight = totWidth;
			totWidth = totHeight;
			totHeight = tempTotHeight;
			// After the swap, the start row moves up by the new height, so the shape grows upward
			// from the given row.
			sr -= totHeight;
			return;
		}

		if (dir.equals("VSCAN")) {
			tempTotHeight = totWidth;
			totWidth = totHeight;
			totHeight = tempTotHeight;
			sr -= totHeight;
			return;
		}

		if (dir.equals("INV")){
			return;
		}
	}

	public void paint(Graphics g) {
		setLocation(sc, sr);
		g.setColor(java.awt.Color.blue);
		setSize(totWidth +1, totHeight +1);
		g.fill3DRect(0 ,0 , totWidth, totHeight,false);
	}
}
