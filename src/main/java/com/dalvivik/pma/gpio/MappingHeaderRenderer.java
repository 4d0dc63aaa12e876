/*
 * Renders mapping table header cells in the header's colors and font, with icons taken once from
 * new Mapping, GpioEvent and GpioAction objects for columns 1 to 3 and none for column 0.
 */
package com.dalvivik.pma.gpio;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Header renderer for the mapping table, showing an icon per column.
 */
class MappingHeaderRenderer extends DefaultTableCellRenderer
{
	Icon firstIcon, secondIcon, thirdIcon;

	private final JTable owner;

	MappingHeaderRenderer(final JTable owner)
	{
		this.owner = owner;
		firstIcon = (new Mapping()).getIcon();
		secondIcon = (new GpioEvent()).getIcon();
		thirdIcon = (new GpioAction()).getIcon();
	}

	public Component getTableCellRendererComponent(final JTable table, final Object value,
		final boolean isSelected, final boolean hasFocus, final int row, final int column)
	{
		if (table != null)
		{
			Component comp = table.getTableHeader();
			if (comp != null)
			{
				setForeground(comp.getForeground());
				setBackground(comp.getBackground());
				setFont(comp.getFont());
			}
		}
		// This one component is reused for every header cell, so columns above 3 match no case and
		// keep the icon left by the previous call.
		switch (column)
		{
			case 0:
				setIcon(null);
				break;
			case 1:
				setIcon(firstIcon);
				break;
			case 2:
				setIcon(secondIcon);
				break;
			case 3:
				setIcon(thirdIcon);
				break;
		}
		// A null value shows as empty text.
		setText((value == null) ? "" : value.toString());
		return this;
	}

}
