package com.dalvivik.pma.cfg;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Column model of the trap setup table: each column gets a minimum width in the order the columns
 * are added (TrapSetupFrame.COL_NAME first); columns past COL_POWERCART are not added.
 */
class TrapSetupColumnModel extends DefaultTableColumnModel {

    private static final int[] MIN_WIDTHS = {
        120, 175, 100, 50, 50, 100, 100, 100, 50, 50, 50, 50, 50, 100, 50, 100 };

    int columnIndex = 0;

    TrapSetupColumnModel(TrapSetupFrame frame) {
    }

    public void addColumn(TableColumn column) {
        if (columnIndex < MIN_WIDTHS.length) {
            column.setMinWidth(MIN_WIDTHS[columnIndex]);
            super.addColumn(column);
        }
        columnIndex++;
    }
}
