/*
 * Lets the user pick a mapping table by name for a table-select action, leaving out the table at
 * row 0, and turns the choice back into a SelectTableAction. acceptsAction must run before
 * getAction, because it creates the combo box that getAction reads.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class TableSelectPanel extends EntityPanel {

   private JComboBox<String> tableCombo;// table select mode

   private int currentRow = 0;

   public boolean acceptsAction(GpioAction a) {
      initBorder("selectTable");

      MappingTableBlock mb = (MappingTableBlock) GpioProperties.getBlock(GpioConstants.INDEX_FIRST);
      int count = mb.getTableCount();
      // a must be a SelectTableAction, or the cast throws ClassCastException.
      SelectTableAction sta = (SelectTableAction) a;
      currentRow = 0; // the built GpioAction keeps no table index (015's tableIndex was never set)
      String[] names;

      // Needs at least one table, since a count of 0 gives size -1 and throws. Names after row 0
      // move down one slot: with 3 tables, names[0] and names[1] hold tables 1 and 2.
      names = new String[count - 1];
      for (int i = 0; i < count; i++)
         if (i != currentRow)
            names[i > currentRow ? i - 1 : i] = mb.getTableName(i);
      tableCombo = new JComboBox<String>(names);

      add(new JLabel(EntityPanel.resources.getString("name") + ":"),
          new GridBagConstraints(0, 0, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
      add(tableCombo,
          new GridBagConstraints(1, 0, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));

      // adjust index to account for table in GUI
      if (names.length > 0)
         tableCombo.setSelectedIndex((sta.getTableId() < 0 || sta.getTableId() == currentRow) ? 0 : (sta.getTableId() > currentRow) ? (int) (sta.getTableId() - 1L)
             : sta.getTableId());
      // The preselection maps a table id above row 0 one slot down, so id 2 shows as index 1. A
      // negative id or id 0 shows index 0.
      return true;
   }

   public GpioAction getAction() {
      SelectTableAction action = new SelectTableAction();

      int index = tableCombo.getSelectedIndex();

      // Reverses the shift: index 1 with currentRow 0 becomes table id 2.
      action.setTableId((index >= currentRow) ? index + 1 : index);
      // adjust index to account for table moved in GUI
      return action;
   }
}
