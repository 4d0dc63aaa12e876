package com.dalvivik.pma.components;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/** Column model of a settings table: each added column takes the next width of the record class. */
class SettingsTableColumnModel extends DefaultTableColumnModel {
  int[] widths;
  int index = 0;

  SettingsTableColumnModel(ConfigurationDialog.RecordTablePanel panel) {
    widths = panel.newRecord().getColumnWidths();
  }

  SettingsTableColumnModel(ProductSettingsDialog.TableEditor editor) {
    widths = editor.newItem().getColumnWidths();
  }

  public void addColumn(TableColumn tc) {
    tc.setMinWidth(widths[index++]);
    super.addColumn(tc);
  }
}
