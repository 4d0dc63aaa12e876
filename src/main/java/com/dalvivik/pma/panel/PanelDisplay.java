package com.dalvivik.pma.panel;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.util.Observable;

/** A graphical display that renders its text rows from cached font images */

public class PanelDisplay extends LineDisplay
{
	// Class fields and data members
	private static final int HEIGHT = 8 * 8;
	/**
	 * The drawable area is 128 by 64 pixels, eight rows of 8 pixel high text; the margins below
	 * are added around it.
	 */
	private static final int WIDTH = 8 * 16;
	private static Insets margins = new Insets(5, 3, 5, 3);

	// Class Methods
	public PanelDisplay(OperatorPanel2 panel2)
	{
		// The component bounds include the margins, so the full size is 134 by 74 pixels.
		super(panel2, 
				new Rectangle(0,0, WIDTH+margins.left+margins.right, HEIGHT+margins.top+margins.bottom));
		rowHeight = 8;
		textWidth = 128;
		// Each of the 16 character cells in a 128 pixel row is 8 pixels wide.
		charCellWidth = textWidth / 16;
	}

/** Render a single row of text on the display buffer */
	protected void drawRow(int n)
	{
		String text = rows[n];
		if (text == null) return;
		IndexColorModel cm = highlighted[n] ? blackModel : greyModel;
		int y = n * rowHeight + margins.top;
		int x = margins.left;
		BufferedImage img;
		int p = 0;
		int end = text.length();
		Graphics g = buffer.getGraphics();
		while(p < end) {
			// Only the low byte of each character is used as the glyph index, so characters above
			// 255 wrap into the 0-255 range.
			int code = text.charAt(p++) & 0xFF;
			// Glyphs come from the image set chosen by this row's value; a missing glyph is
			// skipped and does not advance x.
			img = (BufferedImage)ImageCache.getImage(rowValues[n], code);
			if (img != null) {
				// The glyph raster is shared and only recoloured with the row's model, so
				// highlighted rows draw with the black model and others with the grey one.
				BufferedImage m = new BufferedImage(cm, img.getRaster(), false, null);
				g.drawImage(m, x, y, null);
				x += m.getWidth();
			}
		}
	}// drawRow

/** Returns the current image data as an encoded string */
	public String getDisplayText() 
	{
		// Each buffer element is copied as one byte, so anything above 8 bits per element is
		// truncated.
		DataBuffer buf = buffer.getData().getDataBuffer();
		int N = buf.getSize();
		byte[] data = new byte[N];
		for (int i = 0; i < N; i++) {
			data[i] = (byte)(buf.getElem(i) & 0xFF);
		}
		String target = com.dalvivik.pma.util.CompressionCodec.compressAndEncode(data);
		// The result is prefixed with the encoded length as eight zero-padded hex digits, e.g. a
		// 300 character body gives "0000012c".
		String text = Integer.toHexString(target.length());
		String texted = "00000000".substring(0,8-text.length()) + text;
		return (texted+target);
	}

/** Load the specified pixel data into the current image buffer */
	public void loadData(String text)
	{
		byte[] data = com.dalvivik.pma.util.CompressionCodec.decodeAndDecompress(text);
		DataBuffer buf = buffer.getRaster().getDataBuffer();
		int N = buf.getSize();
		// Extra decoded bytes beyond the buffer size are ignored, and a shorter input leaves the
		// rest of the buffer unchanged.
		for (int i = 0; i < data.length && i < N; i++) 
			buf.setElem(i, data[i]);
		repaint();
	}

	/**
	 * An Object[] argument must hold x, y, a BufferedImage and a Boolean colour flag in that
	 * order; anything else goes to the line display.
	 */
	public void update(Observable obs, Object arg) 
	{
		// An image update carries its position, raster and color mode
		if (arg instanceof Object[]) {
			Object[] args = (Object[])arg;
			// Positions arrive relative to the text area and are shifted by the margins.
			int x = ((Integer)args[0]).intValue() + margins.left;
			int y = ((Integer)args[1]).intValue() + margins.top;
			BufferedImage src = (BufferedImage)args[2];
			boolean blackMode = ((Boolean)args[3]).booleanValue();
			IndexColorModel cm = blackMode ? blackModel : greyModel;
			BufferedImage m = new BufferedImage(cm, src.getRaster(), false, null);
			buffer.getGraphics().drawImage(m, x, y, null);
		}
		else super.update(obs, arg);
	}

}// PanelDisplay
