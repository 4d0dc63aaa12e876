/*
 * Handles double clicks on the barcode table's header by printing the model index of the clicked
 * column to standard output.
 */
package com.dalvivik.pma.barcodeverify;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

////////////////////////////////////////////////////////////////////////////////

/**
   * Listener to double clicks on the table header
   */
////////////////////////////////////////////////////////////////////////////////

class HeaderClickListener extends MouseAdapter
{
  private final BarcodeVerificationFrame outer;

  public HeaderClickListener(BarcodeVerificationFrame outer, JTable tableView) {
    this.outer = outer;
    this.tableView = tableView;
  }

    @Override
  public void mouseClicked(MouseEvent e) {
    TableColumnModel columnModel = tableView.getColumnModel();
    // Returns -1 when the click lands to the right of the last column; the conversion below keeps
    // -1, so the check skips such clicks.
    int viewColumn = columnModel.getColumnIndexAtX(e.getX());
    // Maps the view position to the model index, so the printed index stays the same after the
    // user reorders columns.
    int column = tableView.convertColumnIndexToModel(viewColumn);
    if(e.getClickCount() == 2 && column != -1){
      System.out.println("Column = " + column);
      int shiftPressed = e.getModifiers() & InputEvent.SHIFT_MASK;
      boolean ascending = (shiftPressed == 0);
    }
  }
  private final JTable tableView;
}
