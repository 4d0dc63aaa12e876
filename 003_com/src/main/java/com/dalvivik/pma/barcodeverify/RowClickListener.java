/*
 * Opens the details window when a row of the barcode table is double clicked, and ignores clicks
 * below the last row.
 */
package com.dalvivik.pma.barcodeverify;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

class RowClickListener extends MouseAdapter
{
  private final BarcodeVerificationFrame outer;
  RowClickListener( BarcodeVerificationFrame outer, JTable tableView) {
    this.outer = outer;
    this.tableView = tableView;
  }

    @Override
  public void mouseClicked(MouseEvent e) {
    // Assumes all rows have the same height, so y=45 with 16-pixel rows gives row 2; the details
    // window opens for the table's selected row, not for this computed one.
    int row = e.getY() /
        tableView.getRowHeight();
    if (row >= tableView.getRowCount() || row < 0) {
      return;
    }
    if (e.getClickCount() == 2) {
      // Double click on a row opens its details
      outer.openDetails();
    }
  }

  private final JTable tableView;
}
