package com.dalvivik.pma.gpio;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Renders the components for the mapping tables.
 *
 */
class A7Closure7 extends DefaultTableCellRenderer
{
	/**
	 * The Mapping header icon;
	 */
	Icon mappingIcon;
	
	/**
	 * The Event header icon;
	 */
	Icon eventIcon;
	
	/**
	 * The Action header icon;
	 */
	Icon actionIcon;
	
	/**
	 * The table for this mapping renderer.
	 */
	private final GpioMappingFrame.MappingTable owner;
	
	/**
	 * Constructor.
	 */
	A7Closure7(GpioMappingFrame.MappingTable owner)
	{
	    this.owner = owner;
	    
	    // For icons in the header.
        mappingIcon = new Mapping().getIcon();
        // Throwaway entities are built here only to borrow their icons for the header columns.
        eventIcon = new EventEntity().getIcon();
        actionIcon = new GpioAction().getIcon();
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
	{
        // The header's colours and font are copied so that cells drawn by this renderer look like
        // the header.
        JTableHeader th = (table != null) ? table.getTableHeader() : null;
        if (th != null)
        {
            setForeground(th.getForeground());
            setBackground(th.getBackground());
            setFont(th.getFont());
        }
        
        // Select the icon for the header.
        switch (column)
        {
            // Column 0 has no icon; columns 1 to 3 get the mapping, event and action icons in that
            // order.
            case 0:
                setIcon(null);
                break;
            case 1:
                setIcon(mappingIcon);
                break;
            case 2:
                setIcon(eventIcon);
                break;
            case 3:
                setIcon(actionIcon);
        }
        
        // Add the text.
        setText(value == null ? "" : value.toString());
        
        return this;
	}

}
