/*
 * Holds one overlay's raw bytes, enabled flag and index, plus page images looked up by page number
 * and a mutable display size and current page.
 */
package com.dalvivik.pma.widget;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

/**
 * Container for Overlay data.
 *
 */
public class OverlayData {
	public final boolean enabled;
	public final byte[] data;
	public final int index;

	/** key : Integer representing a page number, value: BufferedImage. */
	private final Hashtable imagesByPage;

	/**
	 * Starts as 0 by 0 until setSize is called.
	 */
	private Dimension size = new Dimension(0, 0);
	/**
	 * -1 means no page has been set yet.
	 */
	private int currentPage = -1;

	public OverlayData(boolean enabled, int index, byte[] data, Hashtable imagesByPage) {
		this.enabled = enabled;
		this.index = index;
		this.data = data;
		this.imagesByPage = imagesByPage;
	}

	public BufferedImage getImage(int pageNr) {
		BufferedImage retValue = null;
		if (imagesByPage != null) {
			// The page number is boxed to an Integer key; a missing page or a null table yields
			// null.
			retValue = (BufferedImage) imagesByPage.get(new Integer(pageNr));
		}
		return retValue;
	}

	public Dimension getSize() {
		return this.size;
	}

	public void setSize(Dimension size) {
		this.size = size;
	}

	public int getCurrentPage() {
		return this.currentPage;
	}

	public void setCurrentPage(int page) {
		this.currentPage = page;
	}
}
