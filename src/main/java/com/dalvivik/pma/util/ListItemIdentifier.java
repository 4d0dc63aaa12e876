/*
 * Implemented by items that carry a settable numeric id and an icon.
 */
package com.dalvivik.pma.util;

import javax.swing.ImageIcon;

public interface ListItemIdentifier 
{
	public int getId();
	public void setId( int id );
	public int getMaxId();
	public ImageIcon getIcon();
}
