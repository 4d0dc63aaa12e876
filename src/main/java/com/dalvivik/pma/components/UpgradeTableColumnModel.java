/*
 * Sets width limits on table columns by the order in which they are added, not by their content:
 * the first is fixed at 40, the second is at least 150, the next three at least 120 and the sixth
 * at least 300.
 */
package com.dalvivik.pma.components;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

class UpgradeTableColumnModel extends DefaultTableColumnModel {

  int columnIndex;
  private final UpgradeWizard2 owner;

  UpgradeTableColumnModel(UpgradeWizard2 owner) {
    this.owner = owner;
    columnIndex = 0;
  }

  public void addColumn(TableColumn cw) {
    // Any column after the sixth matches no case and is not added to the model.
    switch (columnIndex) {
      case 0: {
        cw.setMinWidth(40);
        cw.setMaxWidth(40);
        super.addColumn(cw);
        break;
      }
      case 1: {
        cw.setMinWidth(150);
        super.addColumn(cw);
        break;
      }
      case 2: {
        cw.setMinWidth(120);
        super.addColumn(cw);
        break;
      }
      case 3: {
        cw.setMinWidth(120);
        super.addColumn(cw);
        break;
      }
      case 4: {
        cw.setMinWidth(120);
        super.addColumn(cw);
        break;
      }
      case 5: {
        cw.setMinWidth(300);
        super.addColumn(cw);
        break;
      }
    }
    columnIndex++;
  }
}
