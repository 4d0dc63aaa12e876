/*
 * Sets column widths from the order in which columns are added: the first is fixed at 40 pixels
 * and the next five get minimum widths.
 */
package com.dalvivik.pma.update;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

class UpgradeColumnModel extends DefaultTableColumnModel {
  
  /**
   * Counts addColumn calls so each call knows which position it fills, and it is never reset.
   */
  int columnIndex;    
      
  UpgradeColumnModel(UpgradeFrame outer) {
    columnIndex = 0;
  }
      
  public void addColumn(TableColumn aColumn) {
        
    switch (columnIndex) {
          
      case 0: 
        aColumn.setMinWidth(40);
        aColumn.setMaxWidth(40);
        super.addColumn(aColumn);
        break;
      case 1: 
        aColumn.setMinWidth(150);
        super.addColumn(aColumn);
        break;
      case 2:
        aColumn.setMinWidth(120);
        super.addColumn(aColumn);
        break;
      case 3: 
        aColumn.setMinWidth(120); 
        super.addColumn(aColumn);
        break;
      case 4: 
        aColumn.setMinWidth(120);
        super.addColumn(aColumn);
        break;
      case 5: 
        aColumn.setMinWidth(300);
        super.addColumn(aColumn);
        break;
        
    }
    // Advances even for positions past the sixth, which match no case and so are never added to
    // the model.
    columnIndex++;
  }
}
