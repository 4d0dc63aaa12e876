package com.dalvivik.pma.cfg;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Defines the column model for the printer details table.
 * 
 */
class PrintServerColumnModel extends DefaultTableColumnModel {

	// Column Index
	int columnIndex;

	PrintServerColumnModel(PrintServerSetupFrame dialog) {
		// Initialize the column index to 0
		columnIndex = 0;
	}

	public void addColumn(TableColumn aColumn) {

		switch (columnIndex) {
		case 0: // Column 0
			aColumn.setMinWidth(120);
			super.addColumn(aColumn);
			break;

		case 1: // Column 1
			aColumn.setMinWidth(175);
			super.addColumn(aColumn);
			break;

		case 2: // Column 2
			aColumn.setMinWidth(100);
			super.addColumn(aColumn);
			break;

		case 3: // Column 3
			aColumn.setMinWidth(50);
			super.addColumn(aColumn);
			break;

		case 4: // Column 4
			aColumn.setMinWidth(50);
			super.addColumn(aColumn);
			break;

		case 5: // Column 5
			aColumn.setMinWidth(100);
			super.addColumn(aColumn);
			break;

		case 6: // Column 6
			aColumn.setMinWidth(100);
			super.addColumn(aColumn);
			break;

		case 7: // Column 7
			aColumn.setMinWidth(100);
			super.addColumn(aColumn);
			break;

		case 8: // Column 8
			aColumn.setMinWidth(50);
			super.addColumn(aColumn);
			break;

		case 9: // Column 9
			aColumn.setMinWidth(50);
			super.addColumn(aColumn);
			break;

		case 10: // Column 10
			aColumn.setMinWidth(50);
			super.addColumn(aColumn);
			break;

		case 11: // Column 11
			aColumn.setMinWidth(50);
			super.addColumn(aColumn);
			break;

		case 12: // Column 12
			aColumn.setMinWidth(50);
			super.addColumn(aColumn);
			break;

		case 13: // Column 13
			aColumn.setMinWidth(50);
			super.addColumn(aColumn);
			break;

		case 14: // Column 14
			aColumn.setMinWidth(100);
			super.addColumn(aColumn);
			break;

		case 15: // Column 15
			aColumn.setMinWidth(50);
			super.addColumn(aColumn);
			break;

		case 16: // Column 16
			aColumn.setMinWidth(100);
			super.addColumn(aColumn);
			break;

		default:
			// Do nothing
		}

		// Increment the column index
		columnIndex++;
	}
}
