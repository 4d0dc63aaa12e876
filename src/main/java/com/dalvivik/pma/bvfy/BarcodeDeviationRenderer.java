package com.dalvivik.pma.bvfy;

import com.dalvivik.pma.components.ValueLabel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * BarcodeDeviationRenderer is the table cell renderer for deviations.
 * @hidden
 */
public class BarcodeDeviationRenderer extends ValueLabel implements TableCellRenderer {
	
	/**
	 * Returns the component used for drawing the cell. Implements TableCellRenderer.getTableCellRendererComponent(). This method is used to configure the renderer appropriately before drawing.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		// A null value shows zero rather than the last value drawn with this shared label.
		if (value == null) {
			setValue(0);
			return this;
		}
		if (value instanceof com.dalvivik.pma.bvfy.BarcodeDeviation) {
			setValue(((com.dalvivik.pma.bvfy.BarcodeDeviation)value).getValue());
			// When an alternate view is set it is drawn instead of this label; the number is still
			// stored on the label.
			Component c = (Component)((BarcodeDeviation)value).getAlternateView();
			if (c != null) {
				return c;
			}
		}
		else {
			// Any value that is not a deviation is shown as zero.
			setValue(0);
		}
		
		return this;
	}
}
