package com.dalvivik.pma.oppanel;

import com.dalvivik.pma.device.Printer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.util.Hashtable;
import java.util.StringTokenizer;

/** A repository for font glyphs. */
public final class GlyphCache {
  
	/** Identifies the normal font. */
	public static final int FONT_NORMAL = 0;
	
	/** Identifies the large font. */
	public static final int FONT_LARGE = 1;
	
	/** Identifies the miniature font. */
	public static final int FONT_SMALL = 2;
	
	/** Identifies the default font alignment. */
	public static final int ALIGN_DEFAULT = 0;
	
	/** Identifies the alternate font alignment. */
	public static final int ALIGN_ALT = 2;

	/** The font cache. */
	private static Hashtable cache = new Hashtable();

	/** Private constructor. */
	private GlyphCache() { }
	
	/** Caches a font for the specified printer. */
	public static void loadGlyphs(Printer model, int fontType, byte[] data) {
		if (data == null) {
			return;
		}
		StringTokenizer st = new StringTokenizer(new String(data), "\u000f", false);
		String str = st.nextToken();
		int maxWidth = Integer.parseInt(str.substring(0, 2), 16);
		int maxHeight = Integer.parseInt(str.substring(2, 4), 16);
		int offset = Integer.parseInt(str.substring(4, 6), 16);
		Image[] font = new Image[256];
		int pos = 0;
		while (st.hasMoreTokens()) {
			String glyphStr = st.nextToken();
			int width = Integer.parseInt(glyphStr.substring(0, 2), 16);
			int height = Integer.parseInt(glyphStr.substring(2, 4), 16);
			BufferedImage glyphImg = new BufferedImage(height, width, 
					BufferedImage.TYPE_BYTE_BINARY);
			DataBuffer db = glyphImg.getRaster().getDataBuffer();

			int idx = 0;
			int len = glyphStr.length();
			for (int i = 4; i < len; i += 2) {
				db.setElem(idx++, Integer.parseInt(glyphStr.substring(i, i + 2), 16));
			}			
			font[pos++] = glyphImg;
		}
		cache.put(new StringBuffer().append(model.getName()).append(":").append(fontType).toString(), font);
	}

	/** Retrieves the glyph for the specified letter using the given font. */
	public static Image getGlyph(Printer model, int fontType, int letter) {
		Object glyphs = cache.get(new StringBuffer().append(model.getName()).append(":").append(fontType).toString());
		return (glyphs instanceof Image[]) ? ((Image[]) glyphs)[letter & 0xff] : null;
	}
}
