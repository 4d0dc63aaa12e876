package com.dalvivik.pma.components;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

// Column model that gives each added column the next minimum width from the owner's list
class EditableTableColumnModel	extends DefaultTableColumnModel {

	public void addColumn( TableColumn tablecolumn ) {

		// Columns take widths in the order they are added; more columns than entries in
		// columnWidths throws ArrayIndexOutOfBoundsException.
		tablecolumn.setMinWidth( columnWidths[ columnIndex ++ ] );
		super.addColumn( tablecolumn );
	}

	EditableTableColumnModel( StatusMonitorFrame.EditableTablePanel owner ) {

		this.owner = owner;
		// Widths come from a fresh entry of the owner, so they are fixed once at construction.
		columnWidths = owner.newEntry().getColumnWidths();
		columnIndex = 0;
	}

	int columnWidths[];
	int columnIndex;
	private final StatusMonitorFrame.EditableTablePanel owner;

}
