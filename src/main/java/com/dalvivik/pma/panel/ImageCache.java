package com.dalvivik.pma.panel;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.util.Hashtable;
import java.util.StringTokenizer;

public final class ImageCache
{
	public static final int MODE_NORMAL = 0;
	public static final int MODE_PRESSED = 1;
	public static final int MODE_ROLLOVER = 2;

	public static final int MODE_DEFAULT = MODE_NORMAL;
	public static final int MODE_ALT = MODE_ROLLOVER;

	/** Hashtable that stores the font images. */
	private static Hashtable imageCache = new Hashtable();

	/** Do nothing constructor */
	private ImageCache()
	{
	}

	/** 
	 * loadImages: Load and process an array of image data from the given data, and associate it 
	 * with the specified id.
	 *
	 * @param id A number that identifies the image set 
	 * @param textData Hex-encoded data with the image set.
	 */
	public static void loadImages(int id, byte[] textData)
	{
		if (textData == null) return;
		StringTokenizer st = new StringTokenizer(new String(textData), "\u000f", false);
		String header = st.nextToken();
		int colorType = Integer.parseInt(header.substring(0, 2), 16);
		int highByte = Integer.parseInt(header.substring(2, 4), 16);
		int lowByte = Integer.parseInt(header.substring(4, 6), 16);
		int m = 0;
		int p = 0;
		Image[] set = new Image[256];
		while(st.hasMoreTokens()) {
			String field = st.nextToken();
			int h = Integer.parseInt(field.substring(0, 2), 16);
			int w = Integer.parseInt(field.substring(2, 4), 16);
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
			WritableRaster raster = img.getRaster();
			DataBuffer buf = raster.getDataBuffer();
			int x = 0;
			int length = field.length();
			p = 4;
			while (p < length) {
				buf.setElem(x++, Integer.parseInt(field.substring(p, p+2), 16));
				p+=2;
			}
			set[m++] = img;
		}
		imageCache.put(new Integer(id), set);
	}

	/** 
	 * getImage: Obtain an image from the cache
	 *
	 * @param id A number that identifies the image set 
	 * @param index The position of the desired image in the set.
	 */
	public static Image getImage(int id, int index)
	{
		Object images = imageCache.get(new Integer(id));
		return (images instanceof Image[]) ? ((Image[])images)[index & 0xFF] : null;
	}

}
