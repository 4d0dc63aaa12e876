/*
 * Renders list cells with the item's icon and draws the text itself one character at a time, so
 * that control characters below 0x20 appear in red as their entries from ConvertTables.ctrlCodes.
 * getListCellRendererComponent sets the colors, text and icon through the default renderer.
 * paintComponent then paints the background, icon and text by hand.
 */
package com.dalvivik.pma.util;

import com.dalvivik.pma.components.ConvertTables;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

public class ListItemCellRenderer extends DefaultListCellRenderer 
{
	/**
	 * The metrics are taken once, from the font in place when the renderer is constructed.
	 */
	FontMetrics fm = getFontMetrics( getFont() );
   
   public Component getListCellRendererComponent(JList list,
                                                 Object value,
                                                 int index,
                                                 boolean isSelected,
                                                 boolean cellHasFocus)
   {
		super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
    	if ( value instanceof ListItemIdentifier ) {
            setIcon( ((ListItemIdentifier)value).getIcon() );
		}
		else {
			setIcon( null );
		}
    	
		return this;
	}
	
	public void paintComponent( Graphics g )
	{
	    char[] buf = getText().toCharArray();
	    int y = fm.getHeight();
	    int x = 2;
	    Rectangle r = g.getClipBounds();
	    Color f = getForeground();

	    g.setColor( getBackground() );
	    g.fillRect( r.x, r.y, r.width, r.height );
		
		Icon icon = getIcon();
		if ( icon != null ) {
			icon.paintIcon( this, g, x, 0 );
			x = x + icon.getIconWidth();
		}
	    
	    // Drawing stops once x passes the clip width, which cuts long text at the cell edge. The
	    // baseline sits one font height down, and x advances by the width of each string or glyph
	    // drawn.
	    for ( int i=0; i<buf.length && x<r.width; i++ ) {
	    	if ( buf[i] < 0x20 ) {
	    		g.setColor( Color.red );
	    		g.drawString( ConvertTables.ctrlCodes[buf[i]], x, y );
	    		x = x + fm.stringWidth( ConvertTables.ctrlCodes[buf[i]] );
	    	}
	    	else {
	    		g.setColor( f );
	    		g.drawChars( buf, i, 1, x, y );
	    		x = x + fm.charWidth( buf[i] );
	    	}
	    }
	}
}
