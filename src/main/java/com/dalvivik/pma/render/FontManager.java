/*
 * Tracks the viewer's current font as shared static state: selectFont and resizeFont both rebuild
 * currentFont from the stored family, style and size, so each keeps what the other last set.
 */
package com.dalvivik.pma.render;

import java.awt.Font;

/**
** A font tracking object for PglViewer. 
*/
public class FontManager 
{
	public static Font currentFont = new Font("Monospaced", Font.PLAIN, 10);
	public static int fontRevision = 1;
	
	public static String fontFamily = "Monospaced";
	public static int fontSize = 10;
	public static int fontNumber = 0;
	public static int fontStyle = 0;
	
	public static void resizeFont(int fontSize2)
	{
		fontSize = fontSize2;
		currentFont = new Font(fontFamily, fontStyle, fontSize2);
	}
	
	public static void selectFont(int number, String size, boolean fs1, boolean fs2)
	{
		fontStyle = 0;
		// fs1 adds Font.BOLD (1) and fs2 adds Font.ITALIC (2); both true gives 3, bold italic.
		if (fs1) fontStyle++;
		if (fs2) fontStyle += 2;

		switch (number) {
			case 90993:
				fontFamily = "Monospaced";
				break;
			case 91409:
				fontFamily = "Monospaced";
				break;
			case 92250:
				fontFamily = "Serif";
				break;
			case 93952:
				fontFamily = "Monospaced";
				break;
			case 93779:
				fontFamily = "SansSerif";
				break;
			default:
				// An unknown number leaves the previous family in place.
				PglViewer.itemCombo.addItem("Font number " + number + " not available.");
				break;
		}

		currentFont = new Font(fontFamily, fontStyle, fontSize);
	}
}
