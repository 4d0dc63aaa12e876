/*
 * Keeps a shared list of named panels so one can be found by name and moved, with its position
 * converted from layout units to pixels by UnitScale before refresh is called.
 */
package com.dalvivik.pma.render;

import java.awt.Image;
import java.util.Vector;

import javax.swing.JPanel;

public class NamedPanel extends JPanel
{
	public String name;
	
	public  static Vector registry = new Vector();
	
	protected Image image;
	protected int pixelTop;
	protected int pixelLeft;
	
	public void refresh()
	{	
	}
	
	// This updates the horizontal and vertical location of the first panel matching the passed
	// name
	public static void updatePanelPosition( String id, int top, int left )
	{
		NamedPanel panel;
		
		for( int i = 0; i < registry.size(); i++ )
		{
			panel = (NamedPanel)registry.elementAt(i);
			// Only the first matching panel moves, and id must not be null.
			if (id.equals( panel.name ) == true )
			{
				panel.pixelLeft = UnitScale.toHorizontalPixels( left );
				panel.pixelTop = UnitScale.toVerticalPixels( top );
				panel.refresh();
				break;
			}
		}
		
	}

}
