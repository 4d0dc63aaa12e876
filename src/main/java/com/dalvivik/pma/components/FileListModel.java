package com.dalvivik.pma.components;

import java.util.Vector;

import javax.swing.DefaultListModel;

/**
 * A ListModel whose items can be replaced all at once.
 *
 */
class FileListModel extends DefaultListModel
{
    /* public methods
	* ========================================================================
	*/
	/**
	* Called to set all the list items at once before adding more items.
	*
	* @param v		a Vector containing all the items to set
	*/
	public void setListData(Vector v)
	{
		// A null Vector throws NullPointerException here, while the array overload treats null as
		// empty.
		setListData(v.toArray());
	}

	/**
	* Called to set all the list items at once before adding more items.
	*
	* @param data	an array containing all the items to set
	*/
	public void setListData(Object[] data)
	{
		// The list is cleared first, so null data leaves it empty.
		removeAllElements();
		if (data != null)
		{
			for (int i=0; i < data.length; ++i)
				addElement(data[i]);
		}
	}
}
