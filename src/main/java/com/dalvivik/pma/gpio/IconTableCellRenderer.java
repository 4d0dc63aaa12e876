package com.dalvivik.pma.gpio;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Cell renderer that shows icons above the entity columns.
 */
class IconTableCellRenderer extends DefaultTableCellRenderer {
	/** Icon to place above the mapping column */
	Icon mappingIcon;
	/** Icon to place above the counter column */
	Icon counterIcon;
	/** Icon to place above the entity column */
	Icon entityIcon;
    private final GpioMapFrame.MappingTableView view;
	
	/**
	 * Create an icon table cell renderer.
	 */
	IconTableCellRenderer(GpioMapFrame.MappingTableView view) {
        this.view = view;
		this.mappingIcon = new Mapping().getIcon();
		this.counterIcon = new GpioEvent().getIcon();
		this.entityIcon = new GpioAction().getIcon();
	}
	
	/**
	 * Configure the rendered component (to match the header colors).
	 * 
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(JTable table, 
												   Object value, 
												   boolean isSelected, 
												   boolean hasFocus, 
												   int row, 
												   int column) {
		// Cells use the header's colors and font so they look like header cells.
		if (table != null) {
			JTableHeader header = table.getTableHeader();
			if (header != null) {
				setForeground(header.getForeground());
				setBackground(header.getBackground());
				setFont(header.getFont());
			}
		}
		
		// Column 0 has no icon; only columns 1 to 3 get one.
		switch (column) {
			case 0:
				setIcon(null);
				break;
			case 1:
				setIcon(mappingIcon);
				break;
			case 2:
				setIcon(counterIcon);            
				break;
			case 3:
				setIcon(entityIcon);
				break;
		}
		// A null value shows as empty text.
		setText((value == null) ? "" : value.toString());
		return this;
	}
}
