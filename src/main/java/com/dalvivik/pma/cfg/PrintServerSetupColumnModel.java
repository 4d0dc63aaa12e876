/*
 * Column model for the print-server setup table that sets each column's minimum width from the
 * order in which columns are added. A counter advances on every addColumn call, so the nth column
 * added gets the nth width, and only the first seventeen calls add a column to the model.
 */
package com.dalvivik.pma.cfg;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

//Set minimum column sizes.
class PrintServerSetupColumnModel extends DefaultTableColumnModel {
    private final PrintServerSetupFrame owner;
    /**
     * Counts every addColumn call, dropped ones included, and is never reset, so any column added
     * after the seventeenth call is dropped even if others were removed.
     */
    int columnIndex;

    PrintServerSetupColumnModel(PrintServerSetupFrame owner) {
        this.owner = owner;
        columnIndex = 0;
    }
     
    // Columns past the known ones are not added.
    public void addColumn(TableColumn aColumn) { 	            		
	     // For example, the third column added (index 2) gets a minimum width of 100 pixels and
	     // the fourth gets 50.
	     switch(columnIndex) {
	     	case 0:
	     		aColumn.setMinWidth(120); super.addColumn(aColumn); break;
	     	case 1:
	     		aColumn.setMinWidth(175); super.addColumn(aColumn); break;
	     	case 2:
	     		aColumn.setMinWidth(100); super.addColumn(aColumn); break;
	     	case 3:
	     		aColumn.setMinWidth(50); super.addColumn(aColumn); break;
	     	case 4:
	     		aColumn.setMinWidth(50); super.addColumn(aColumn); break;
	     	case 5:
	     		aColumn.setMinWidth(100); super.addColumn(aColumn); break;
	     	case 6:
	     		aColumn.setMinWidth(100); super.addColumn(aColumn); break;
	     	case 7:
	     		aColumn.setMinWidth(100); super.addColumn(aColumn); break;
	     	case 8:
	     		aColumn.setMinWidth(50); super.addColumn(aColumn); break;
	     	case 9:
	     		aColumn.setMinWidth(50); super.addColumn(aColumn); break;
	     	case 10:
	     		aColumn.setMinWidth(50); super.addColumn(aColumn); break;
	     	case 11:
	     		aColumn.setMinWidth(50); super.addColumn(aColumn); break;
	     	case 12:
	     		aColumn.setMinWidth(50); super.addColumn(aColumn); break;
	     	case 13:
	     		aColumn.setMinWidth(50); super.addColumn(aColumn); break;
	     	case 14:
	     		aColumn.setMinWidth(100); super.addColumn(aColumn); break;
	     	case 15:
	     		aColumn.setMinWidth(50); super.addColumn(aColumn); break;
	     	case 16:
	     		aColumn.setMinWidth(100); super.addColumn(aColumn); break;
	     	// Such a column never reaches the parent model, so the table does not show it.
	     	default:
	     		break;
	     }			     
	     columnIndex++;		
     }//end of addcolumn
}
