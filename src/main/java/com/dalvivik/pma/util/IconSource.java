package com.dalvivik.pma.util;

import javax.swing.ImageIcon;

/**
 * Gives an icon with an id, plus a shared maximum id that callers can set and read.
 */
public interface IconSource {

	/**
	 * get the id
	 * @return int
	 */
	public int getId();

	/**
	 * set the highest id
	 * @param id
	 */
	public void setMaxId(int id);

	/**
	 * get highest id
	 * @return int
	 */
	public int getMaxId();

	/**
	 * 
	 * @return ImageIcon
	 */
	public ImageIcon getIcon();
}
