/*
 * Column model that sets each column's preferred width by the order in which columns are added:
 * 120, 30, 140, 50, 50 and 120 pixels for the first six.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

class OdvPrintersColumnModel extends DefaultTableColumnModel {
    // Position of the next column to be added; selects its preferred width
    int columnIndex;
    
    
    OdvPrintersColumnModel(OdvPrintersFrame frame) {
        super();
        columnIndex = 0;
    }

    public void addColumn(TableColumn tablecolumn) {
        // columnIndex counts every call, so a seventh or later column matches no case and is never
        // handed to super.addColumn.
        switch (columnIndex) {
            case 0:
                tablecolumn.setPreferredWidth(120);
                super.addColumn(tablecolumn);
                break;
            case 1:
                tablecolumn.setPreferredWidth(30);
                super.addColumn(tablecolumn);
                break;
            case 2:
                tablecolumn.setPreferredWidth(140);
                super.addColumn(tablecolumn);
                break;
            case 3:
                tablecolumn.setPreferredWidth(50);
                super.addColumn(tablecolumn);
                break;
            case 4:
                tablecolumn.setPreferredWidth(50);
                super.addColumn(tablecolumn);
                break;
            case 5:
                tablecolumn.setPreferredWidth(120);
                super.addColumn(tablecolumn);
                break;
        }
        // Removing a column does not lower the count, because only addColumn is overridden.
        columnIndex++;
    }
}
