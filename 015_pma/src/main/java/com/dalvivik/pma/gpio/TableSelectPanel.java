package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class TableSelectPanel extends EntityPanel {

   private JComboBox<String> tableCombo;// table select mode

   private int currentRow = 0;

   public boolean updateFrom(GpioAction a) {
      initTitled("selectTable");

      // Entity INDEX_FIRST must be a MappingBlock.
      MappingBlock mb = (MappingBlock) owner.getEntity(GpioConstants.INDEX_FIRST);
      int count = mb.getTableCount();
      currentRow = a.tableIndex;
      String[] names;

      // The combo lists every table except the current one, so there must be at least one table; 0
      // tables throw.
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
      tableCombo.setSelectedIndex((a.value2 < 0 || a.value2 == currentRow) ? 0 : (a.value2 > currentRow) ? (int) (a.value2 - 1L)
          : (int) a.value2);
      return true;
   }

   public GpioAction getAction() {
      GpioAction action = new SelectMappingTableAction();

      int index = tableCombo.getSelectedIndex();

      // Reverses the skip: with the current row at 2, slot 2 maps back to table 3.
      action.value2 = (index >= currentRow) ? index + 1 : index;
      // adjust index to account for table moved in GUI
      return action;
   }
}
