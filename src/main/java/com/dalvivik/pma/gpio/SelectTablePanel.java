/*
 * Editor for a select-table action. acceptsAction fills a combo with "Previous Table" followed by
 * every mapping table except the one at startIndex, and getAction maps the chosen row back to a
 * table id. setStartIndex must therefore be called before acceptsAction for the rows and ids to
 * agree.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class SelectTablePanel
    extends EntityPanel
{
    private JComboBox tableCombo;
    private int startIndex = 0;

public boolean
acceptsAction(GpioAction action)
{
    initBorder("selectTable");

    SelectTableAction table = (SelectTableAction)action;
    MappingTableBlock itemList = (MappingTableBlock)owner.getBlock(0);

    tableCombo = new JComboBox(); 
    tableCombo.insertItemAt("Previous Table", 0);
    
    int tableCount = itemList.getTableCount();
    for (int i = 0; i < tableCount; i++) {
        MappingTable mappingTable = itemList.getMappingTableAt(i);
        // Skipping startIndex shifts every later table up one row, and getAction undoes this
        // shift.
        if (i != startIndex) {
            int index = tableCombo.getItemCount();
            tableCombo.insertItemAt(mappingTable.getName(), index);
            if (i == table.getTableId()) {
                tableCombo.setSelectedIndex(index);
            }
        }
    }

    // 0x100 stands for the previous table
    if (table.getTableId() == SelectTableAction.RETURN_TABLE
        || tableCombo.getSelectedIndex() < 0) {
        // Row 0 is also the fallback when the stored table id was the skipped one or was not
        // found.
        tableCombo.setSelectedIndex(0);
    }

    add(new JLabel(resources.getString("name") + ":"),
        new GridBagConstraints(0, 0, 1, 1, 0, 0, 
      GridBagConstraints.WEST, GridBagConstraints.NONE, 
      new Insets(5, 5, 5, 11), 0, 0));
    add(tableCombo,
        new GridBagConstraints(1, 0, 1, 1, 0, 0, 
      GridBagConstraints.WEST, GridBagConstraints.NONE, 
      new Insets(5, 5, 5, 11), 0, 0));

    return true;
}

public void
setStartIndex(int startIndex)
{
    this.startIndex = startIndex;
}

public GpioAction
getAction()
{
    SelectTableAction table = new SelectTableAction();
    int selectedIndex = tableCombo.getSelectedIndex();

    // Example with startIndex 2 and four tables, where the rows are Previous, 0, 1 and 3: row 3
    // gives 2, which is at least startIndex, so the result is 3; row 1 gives 0; row 0 gives
    // RETURN_TABLE.
    if (selectedIndex == 0) {
        selectedIndex = SelectTableAction.RETURN_TABLE;
    }
    else {
        selectedIndex--;
        if (selectedIndex >= startIndex) {
            selectedIndex++;
        }
    }
    
    table.setTableId(selectedIndex);

    return table;
}

}
