/*
 * Gives each column added to the table a minimum width chosen by its order of arrival, which
 * columnIndex tracks. The first seventeen calls (positions 0 to 16) add their column with a
 * minimum of 50, 100, 120 or 175 pixels; any later call adds nothing.
 */
package com.dalvivik.pma.cfg;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

class WidthColumnModel extends DefaultTableColumnModel {

  /**
   * Counts calls, not added columns, and this class never resets it, so removing a column and
   * adding it back gives it the next position's width.
   */
  int columnIndex;
  private final PrintServerSetupFrame outer;

  WidthColumnModel(PrintServerSetupFrame outer) {
    super();
    this.outer = outer;
    columnIndex = 0;
  }

  public void addColumn(TableColumn newColumn) {
    // For example, the third call (index 2) sets a 100-pixel minimum, while the eighteenth reaches
    // default and its column is dropped.
    switch (columnIndex) {
      case 0:
        newColumn.setMinWidth(120);
        super.addColumn(newColumn);
        break;
      case 1:
        newColumn.setMinWidth(175);
        super.addColumn(newColumn);
        break;
      case 2:
        newColumn.setMinWidth(100);
        super.addColumn(newColumn);
        break;
      case 3:
        newColumn.setMinWidth(50);
        super.addColumn(newColumn);
        break;
      case 4:
        newColumn.setMinWidth(50);
        super.addColumn(newColumn);
        break;
      case 5:
        newColumn.setMinWidth(100);
        super.addColumn(newColumn);
        break;
      case 6:
        newColumn.setMinWidth(100);
        super.addColumn(newColumn);
        break;
      case 7:
        newColumn.setMinWidth(100);
        super.addColumn(newColumn);
        break;
      case 8:
        newColumn.setMinWidth(50);
        super.addColumn(newColumn);
        break;
      case 9:
        newColumn.setMinWidth(50);
        super.addColumn(newColumn);
        break;
      case 10:
        newColumn.setMinWidth(50);
        super.addColumn(newColumn);
        break;
      case 11:
        newColumn.setMinWidth(50);
        super.addColumn(newColumn);
        break;
      case 12:
        newColumn.setMinWidth(50);
        super.addColumn(newColumn);
        break;
      case 13:
        newColumn.setMinWidth(50);
        super.addColumn(newColumn);
        break;
      case 14:
        newColumn.setMinWidth(100);
        super.addColumn(newColumn);
        break;
      case 15:
        newColumn.setMinWidth(50);
        super.addColumn(newColumn);
        break;
      case 16:
        newColumn.setMinWidth(100);
        super.addColumn(newColumn);
        break;
      default:
        // columns past the known ones are not added
        break;
    }
    // Advances on every call, including dropped ones.
    columnIndex++;
  }
}
