/*
 * Gives the barcode table's columns fixed preferred widths of 80, 120, 120 and 300 pixels as
 * JTable adds them from the model, and keeps only the first four.
 */
package com.dalvivik.pma.barcodeverify;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

class BarcodeColumnModel extends DefaultTableColumnModel
{
  int columnCount;
  private final BarcodeVerificationFrame outer;

  BarcodeColumnModel( BarcodeVerificationFrame outer) {
    this.outer = outer;
    this.columnCount = 0;
    }


  @Override
  public void addColumn( TableColumn column ) {

    // columnCount counts calls, not the columns that were kept, so the fifth and later calls add
    // nothing and those columns never reach the view.
    switch( columnCount ) {
      case 0:
        column.setPreferredWidth( 80 );
        super.addColumn( column );
        break;
      case 1:
        column.setPreferredWidth( 120 );
        super.addColumn( column );
        break;
      case 2:
        column.setPreferredWidth( 120 );
        super.addColumn( column );
        break;
      case 3:
        column.setPreferredWidth( 300 ); //bar code value
        super.addColumn( column );
        break;

    }
    ++columnCount;

  }
}
