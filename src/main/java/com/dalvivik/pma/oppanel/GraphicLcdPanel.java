/*
 * Renders a 128 by 64 pixel graphic LCD into the inherited 1-bit buffer, with fixed insets around
 * the display area. Text rows are drawn as bitmap glyphs looked up in GlyphCache by the host's
 * printer and each row's font type. Observer updates that carry an Object array paste a ready-made
 * image at a given position. getText2 exports the whole buffer as compressed text, and loadBitmap
 * fills it from compressed text.
 */
package com.dalvivik.pma.oppanel;

import com.dalvivik.pma.util.HttpUtils;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.util.Observable;

public class GraphicLcdPanel extends LcdPanel {

	private static final int HEIGHT = 64;
	private static final int WIDTH = 128;

	private static Insets borderInsets = new Insets(5, 3, 5, 3);
	
	public GraphicLcdPanel(PanelBase host) {
		super(host, new Rectangle(0, 0, WIDTH + borderInsets.left
				+ borderInsets.right, HEIGHT + borderInsets.top
				+ borderInsets.bottom));

		// These give eight rows of 8 pixels and sixteen cells of 8 pixels, replacing the text-mode
		// sizes that LcdPanel's other constructor computes.
		rowHeight = HEIGHT / 8;
		contentWidth = WIDTH;
		cellWidth = contentWidth / 16;
	}

	/** Updates the specified row. */
	protected void drawRow(int row) {
		String line = lines[row];
		if (line == null) {
			return;
		} 
		// Wrapping the glyph's raster in the chosen palette inverts reverse-video rows without
		// copying any pixels.
		IndexColorModel palette = reverseFlags[row] ? invertedPalette
				: normalPalette;

		int rowTop = row * rowHeight + borderInsets.top;
		int leftX = borderInsets.left;
		int pos = 0;
		int len = line.length();

		Graphics g = buffer.getGraphics();
		while (pos < len) {
			int code = line.charAt(pos++) & 0xff;
			BufferedImage img = (BufferedImage) GlyphCache.getGlyph(host.printer, fontTypes[row], code);
			// A code with no cached glyph is skipped without advancing leftX, so the next glyph
			// closes the gap.
			if (img != null) {
				BufferedImage scaledImage = new BufferedImage(palette, img
						.getRaster(), false, null);
				g.drawImage(scaledImage, leftX, rowTop, null);
				leftX += scaledImage.getWidth();
			}
		}
	}

	public String getText2() {
		DataBuffer db = buffer.getData().getDataBuffer();
		int size = db.getSize();
		byte[] bytes = new byte[size];
		for (int pos = 0; pos < size; pos++) {
			bytes[pos] = (byte) (db.getElem(pos) & 0xff);
		}

		String text = HttpUtils.getCompressedBinary(bytes);
		// The compressed text is prefixed with its length as eight zero-padded hex digits; a
		// length of 300 becomes 0000012c.
		String temp = Integer.toHexString(text.length());
		return new StringBuffer().append("00000000".substring(0,
				8 - temp.length())).append(temp).append(text).toString();
	}

	public void loadBitmap(String encoded) {
		byte[] bytes = HttpUtils.getUnCompressedBinary(encoded);
		DataBuffer db = buffer.getRaster().getDataBuffer();
		int size = db.getSize();
		// Copying stops at whichever is shorter, the decoded data or the buffer.
		for (int pos = 0; pos < bytes.length && pos < size; pos++) {
			db.setElem(pos, bytes[pos]);
		}
		repaint();
	}

	/**
	 * Method called by the Observable object this is monitoring when it has
	 * changed.
	 * 
	 * @param arg
	 *            argument passed when its notifyObservers() method is called.
	 */
	public void update(Observable obs, Object arg) {
		// Image updates arrive as {x, y, image, inverted}, with x and y measured inside the
		// insets; any other argument goes to LcdPanel's text handling.
		if (arg instanceof Object[]) {
			Object[] objs = (Object[]) arg;
			int x = ((Integer) objs[0]).intValue();
			int y = ((Integer) objs[1]).intValue();
			BufferedImage img = (BufferedImage) objs[2];
			boolean inverted = ((Boolean) objs[3]).booleanValue();
			IndexColorModel palette = inverted ? invertedPalette
					: normalPalette;
			BufferedImage scaledImage = new BufferedImage(palette, img
					.getRaster(), false, null);
			buffer.getGraphics().drawImage(scaledImage,
					x + borderInsets.left, 
					y + borderInsets.top, null);
		} else {
			super.update(obs, arg);
		}
	}
}
