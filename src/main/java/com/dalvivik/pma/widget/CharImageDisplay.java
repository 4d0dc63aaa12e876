package com.dalvivik.pma.widget;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.util.Hashtable;

import com.dalvivik.pma.util.Base64Codec;

/** LCD display in 128x64 format with images representing characters.
The table of character images is a Hashtable keyed by an Integer image set
number; entry 0 is the default set used when a character is missing from
the set selected for a line.
 */
public class CharImageDisplay extends LcdDisplay {
	private static final int HEIGHT = 64;
	private static final int WIDTH = 128;
	private Hashtable images = null;
	private static Insets padding = new Insets(5, 3, 5, 3);

	/** Creates display panel.*/
	public CharImageDisplay(AbstractOpPanel owner) {
		super(owner, new Rectangle(0, 0,
			WIDTH + padding.left + padding.right,
			HEIGHT + padding.top + padding.bottom));
		// 64 pixels in 8 rows gives 8-pixel rows; 128 across 16 positions gives 8-pixel
		// characters.
		rowHeight = (HEIGHT / 8); //8 rows of text
		contentWidth = WIDTH;
		charWidth = contentWidth / 16; //up to 16 char positions per row
	}

	/** Sets the table of images to be used to simulate character output. */
	public void setImages(Hashtable imageMap) {
		images = imageMap;
	}

	/** Sets content of first and last lines.*/
	@Override
	public void showMessage(String top, String bottom) {
		clearBuffer();
		// The message uses the second and fifth rows of the buffer, counting from 0.
		setLine(1, top, false, 0);
		setLine(4, bottom, false, 0);
		repaint();
	}

	@Override
	protected void drawLine(int row) {
		String text = lines[row];
		if (text == null) {
			return;
		} //line not defined yet
		int by = (row * rowHeight) + padding.top; //top of row
		int bx = padding.left;
		int n = 0; //index within line
		int chars = text.length();
		Graphics g = buffer.getGraphics();
		// Clips to the 128x64 area inside the padding, so characters never paint over the margin.
		g.setClip(3, 5, WIDTH, HEIGHT);
		if (images != null) { //if set, use image characters whenever possible
			char c;
			BufferedImage im;
			OverlayData ov = null;
			OverlayData def = (OverlayData) images.get(new Integer(0)); //default
			// Assumes images holds both set 0 and the set named for this row; a missing entry
			// would throw on use.
			OverlayData line = (OverlayData) images.get(new Integer(lineValues[row]));
			// Width kept for a missing character: the full width split evenly over the line, or 0
			// for an empty line.
			int size = chars > 0 ? WIDTH / chars : 0;
			// Clears the row strip, using the set's character height, before drawing.
			g.fillRect(0, by, getWidth(), line.getSize().height);
			while (n < chars) {
				c = text.charAt(n++);
				// Looks in the row's own set first, then falls back to the default set 0.
				im = line.getImage(c);
				if (im == null) {
					im = def.getImage(c);
				}
				if (im != null) {
					// Builds the image again over the same raster with the black/grey colour
					// model, so the picture shows inverted.
					if (inverted[row]) { //invert image for background
						im = new BufferedImage(blackGrayModel, //force to be grayscale
							im.getRaster(), false, null);
					}
					g.drawImage(im, bx, by, null);
					bx += im.getWidth();
				} else { //char not in image set -- draw a blank
					g.drawString(" ", bx, by);
					bx += size;
				}
			}
		} else {
			g.drawString(text, bx, by);
		}
	}

	/** Provides the image buffer as encoded text.
    @return a string with 8-digit hex length followed by the encoded data
	*/
	@Override
	public String getText() {
		DataBuffer raster = buffer.getData().getDataBuffer();
		int len = raster.getSize();
		byte[] array = new byte[len];
		for (int i = 0; i < len; i++) {
			// Keeps only the low 8 bits of each element before encoding.
			array[i] = (byte) (raster.getElem(i) & 0xFF);
		}
		String text = Base64Codec.encode(array);

		len = text.length();
		String count = Integer.toHexString(len);
		// Pads the hex length with zeros to 8 digits, e.g. a length of 0x1A0 becomes "000001A0".
		count = "00000000".substring(0, 8 - count.length()) + count;
		return count + text;
	}

	/** Accepts encoded data as raster for the graphics buffer.
    @param data  string of encoded data
	*/
	public void setRasterData(String data) {
		byte[] array = Base64Codec.decode(data);
		DataBuffer raster = buffer.getRaster().getDataBuffer();
		int len = raster.getSize();
		// Copies only as many bytes as both arrays hold; short data leaves the rest of the raster
		// unchanged.
		for (int i = 0; i < array.length && i < len; i++) {
			raster.setElem(i, array[i]);
		}
		repaint();
	}

	/** Draws the specific character in the buffer at the given position
    using the defined characters in image set.
    @param data  array of Objects specifying image parameters [x,y,charset,code,inverted]
	*/
	public void drawImageAt(Object[] data) {
		// Each entry is cast without a check, so a wrong type or a short array throws.
		int ox = ((Integer) data[0]).intValue();
		int oy = ((Integer) data[1]).intValue();
		int cs = ((Integer) data[2]).intValue();
		int cd = ((Integer) data[3]).intValue();
		boolean inv = ((Boolean) data[4]).booleanValue();
		if (images != null) {
			// Characters always come from image set 2, whatever charset is passed in data[2].
			OverlayData ov = (OverlayData) images.get(new Integer(2)); //font set
			BufferedImage im = ov.getImage(cd);
			if (im != null) {
				if (inv) { //invert image for background
					im = new BufferedImage(blackGrayModel, //force to be grayscale
						im.getRaster(), false, null);
				}
				Graphics g = buffer.getGraphics();
				g.setClip(3, 5, WIDTH, HEIGHT);
				g.drawImage(im, ox + padding.left, oy + padding.top, null);
			}
		}
	}
}
