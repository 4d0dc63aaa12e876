package com.dalvivik.pma.barcodeverify;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * Class that handles mouse clicks for rows in a JTable.
 * 
 * A check is made before notifying the parent to ensure 
 * that the y is within the range of a row on the table.
 * 
 */
class RowClickListener extends MouseAdapter
{
	private final BarcodeVerificationFrame owner;
	private final JTable tableView;

	/**
	 * Constructs a RowClickListener with a given BarcodeVerificationFrame
	 * and JTable.
	 * 
	 * @param owner BarcodeVerificationFrame for this object.
	 * @param v JTable computing the mouse operation.
	 */
	RowClickListener(BarcodeVerificationFrame owner, JTable v)
	{
		this.owner = owner;
		tableView = v;
	}

	/**
	 * Listens for mouse clicks.
	 * 
	 * @param e MouseEvent instance.
	 */
	public void mouseClicked(MouseEvent e)
	{
		int y = e.getY();		
		// Assumes fixed row heights. For example, with a 16 pixel row height, a click at y = 40
		// maps to row 2.
		int row = y / tableView.getRowHeight();

		// Clicks below the last row are ignored.
		if (row < tableView.getRowCount() && row >= 0)
		{
		    // open the details window on double-click
		    if (e.getClickCount() == 2)
		    {
		        owner.openDetails();
		    }
		}
	}
}
