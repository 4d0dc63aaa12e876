package com.dalvivik.pma.viewer;

import java.awt.Font;

public class PglvCurrentFont {

	// values needed to create font, see font attributes
	public static Font currentfont = new Font("Monospaced", Font.PLAIN, 10);

	// values needed to compare to new incomming font attributes
	public static int FaceNum = 1;

	public static String FontName = "Monospaced";

	public static int PointSize = 10;

	// horizontal spacing between characters (dots)
	public static int Spacing = 0;

	public static int style = Font.PLAIN;

	/**
	 * PointSize is updated as well, so a later SetFontCharacteristics rebuilds the font at
	 * this size.
	 */
	public static void SetPoint(final int size) {
		PglvCurrentFont.PointSize = size;
		currentfont = new Font(PglvCurrentFont.FontName, PglvCurrentFont.style, size);
	}

	public static void SetFontCharacteristics(final int aFaceNum, final String aFontName, final boolean aBold, final boolean aSlant) {

		// Style is reset on each call so the flags never carry over; BOLD and ITALIC are separate
		// bits, so adding them combines them.
		PglvCurrentFont.style = Font.PLAIN;
		if (aBold) {
			PglvCurrentFont.style = PglvCurrentFont.style + Font.BOLD;
		}
		if (aSlant) {
			PglvCurrentFont.style = PglvCurrentFont.style + Font.ITALIC;
		}
		switch (aFaceNum) {
		case 90993:
			PglvCurrentFont.FontName = "Monospaced";
			break;
		case 91409:
			PglvCurrentFont.FontName = "Monospaced";
			break;
		case 92250:
			PglvCurrentFont.FontName = "Serif";
			break;
		case 93779:
			PglvCurrentFont.FontName = "SansSerif";
			break;
		case 93952:
			PglvCurrentFont.FontName = "Monospaced";
			break;
		// An unknown face keeps the previous FontName but still applies the new style. Its message
		// is appended at the end of the list, not the top.
		default:
			PGLViewer.sysMsgs.addItem("Font number " + aFaceNum + " not available.");
		}
		PglvCurrentFont.currentfont = new Font(PglvCurrentFont.FontName, PglvCurrentFont.style, PglvCurrentFont.PointSize);

	}

}
