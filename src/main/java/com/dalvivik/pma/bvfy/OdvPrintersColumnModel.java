/*
 * Gives a table's first six columns fixed preferred widths as they are added, by counting calls to
 * addColumn.
 */
package com.dalvivik.pma.bvfy;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

class OdvPrintersColumnModel extends DefaultTableColumnModel {
    /**
     * Counts every column ever added and is never decremented, so widths follow insertion order: a
     * column added after others were removed gets the width of its call position, not of its slot.
     */
    int columnIndex = 0;
    final OdvPrintersFrame printersFrame;

    OdvPrintersColumnModel(OdvPrintersFrame printersFrame) {
        super();
        this.printersFrame = printersFrame;
    }

    @Override
    public void addColumn(TableColumn tableColumn) {
        // Columns past the sixth are passed to the superclass with no width set.
        switch(this.columnIndex) {
            case 0:
                tableColumn.setPreferredWidth(120);
                super.addColumn(tableColumn);
                break;
            case 1:
                tableColumn.setPreferredWidth(30);
                super.addColumn(tableColumn);
                break;
            case 2:
                tableColumn.setPreferredWidth(140);
                super.addColumn(tableColumn);
                break;
            case 3:
                tableColumn.setPreferredWidth(50);
                super.addColumn(tableColumn);
                break;
            case 4:
                tableColumn.setPreferredWidth(50);
                super.addColumn(tableColumn);
                break;
            case 5:
                tableColumn.setPreferredWidth(120);
                super.addColumn(tableColumn);
                break;
            default:
                super.addColumn(tableColumn);
                break;
        }

        // Incremented after the switch so the first call uses case 0; e.g. the third column added
        // gets 140.
        this.columnIndex++;
    }
}
