/*
 * Keeps one shared font built from static family, style and size settings. setFontSize changes the
 * size, and selectFont changes the family and style; each rebuilds font from the current values of
 * the others.
 */
package com.dalvivik.pma.render;

import java.awt.Font;

public class FontManager {


	public static void setFontSize(int size) {
		fontSize = size;
		font = new Font(fontFamily, fontStyle, size);
	}

	public static void selectFont(int fontId, String encoding, boolean bold, boolean italic) {
		fontStyle = Font.PLAIN;

		// Style follows the AWT constants: bold adds Font.BOLD (1) and italic adds Font.ITALIC
		// (2), so both together give 3.
		if (bold) fontStyle++;
		if (italic) fontStyle +=2;

		switch (fontId) {
			case 90993:
				fontFamily="Monospaced";
				break;
			case 91409:
				fontFamily="Monospaced";
				break;
			case 92250:
				fontFamily="Serif";
				break;
			case 93779:
				fontFamily="SansSerif";
				break;
			case 93952:
				fontFamily="Monospaced";
				break;
			// An unknown ID logs a message and keeps the previous family, while the new style
			// still applies.
			default:
				PglViewer.messageList.addItem("Font number " + fontId + " not available.");
				break;
		}

		// The stored fontSize is used here, which holds the size last passed to setFontSize.
		font = new Font(fontFamily, fontStyle, fontSize);
	}

	public static Font font = new Font("Monospaced", Font.PLAIN, 10);
	public static int defaultFontNumber = 1;
	public static String fontFamily = "Monospaced";
	public static int fontSize = 10;
	public static int defaultFontStyle = Font.PLAIN;
	public static int fontStyle = Font.PLAIN;
}
