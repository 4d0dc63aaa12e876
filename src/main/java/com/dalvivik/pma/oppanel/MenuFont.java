package com.dalvivik.pma.oppanel;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

/**
 * Provides a font definition.
 */

public class MenuFont {
	/** true if this is a UTF8 font, false otherwise. */
	public final boolean isUTF8;

	/** the font as downloaded from the printer. */
	public final byte[] data;

	/** the font type. */
	public final int type;

	/** the font glyphs as a hashtable with BuffedImages. */
	private final Hashtable glyphs;

	/** the font dimension. */
	private Dimension dimension = new Dimension(0, 0);

	/** the font number. container for data from 1st line of font file. */
	private int fontNumber = -1;


	/**
	 * Constructor.
	 *
	 * @param isUTF8  true if this is a UTF8 font, false otherwise.
	 * @param type    font type, see constants for details.
	 * @param data    font data in original byte format.
	 * @param glyphs  the font glyphs as a hashtable with BuffedImages.
	 */
	public MenuFont(boolean isUTF8, int type, byte[] data, Hashtable glyphs) {
		this.isUTF8 = isUTF8;
		this.type = type;
		this.data = data;
		this.glyphs = glyphs;
	}

	/**
	 * Returns a glyph based on the int code point.
	 * @param code  the int code point of the requested glyph.
	 * @return the requested glyph or null if not found.
	 */
	public BufferedImage getGlyph(int code) {
		// Returns null when there is no glyph table as well as when the code is absent.
		return glyphs != null ? (BufferedImage) glyphs.get(new Integer(code)) : null;
	}

	/**
	 * Returns the font dimension.
	 * @return the font dimension when available, 0 x 0 otherwise.
	 */
	public Dimension getDimension() {
		// Stays 0 x 0 until setDimension is called.
		return dimension;
	}

	/**
	 * Sets the font dimension.
	 * @param d the font dimension to set.
	 */
	public void setDimension(Dimension d) {
		dimension = d;
	}

	/**
	 * Returns value of 1st line of font file.
	 *
	 * @return the Font Number.
	 */
	public int getFontNumber() {
		return fontNumber;
	}

	/**
	 * Sets value for 1st line of font file.
	 *
	 * @param fontNumber the fontnumber to set.
	 */
	public void setFontNumber(int fontNumber) {
		this.fontNumber = fontNumber;
	}
}
