package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Editor for the select-mapping-table action.
 */
class ActionEditor extends ParameterPanel {

    private JComboBox actionCombo;
    private int tableIndex = 0;

    /**
     * Initializes the dialog's components.
     * 
     * @return <code>true</code> if succesful.
     */
    public boolean init(GpioAction action) {
        String tableName;
        MappingTable oTable;
        gpioAction = action;
        init("selectTable");
        final SelectTableAction selectedAction = (SelectTableAction) action;
        final MappingTableBlock mappingBlock = (MappingTableBlock) GpioProperties.getBlock(CommonConstants.BLOCK_MAPPING_DATA);

        // List all tables except the current one
        actionCombo = new JComboBox();
        int tableCount = mappingBlock.getTableCount();
        for (int i = 0; i < tableCount; i++) {
            oTable = mappingBlock.getMappingTableAt(i);
            // The table currently being edited is left out of the list, so combo positions after
            // it are shifted down by one.
            if (i == tableIndex)
                continue;
            tableName = oTable.getName();

            int iSelection = actionCombo.getItemCount();
            actionCombo.insertItemAt(tableName, iSelection);
            if (i == selectedAction.getTableId()) {
                actionCombo.setSelectedIndex(iSelection);
            }
        }

        oTable = mappingBlock.getMappingTableAt(tableIndex);
        if ((oTable != null) && oTable.isSubroutineTable()) {
            int iSelection = actionCombo.getSelectedIndex();
            tableName = "Previous Table";
            // When the edited table is flagged, "Previous Table" goes in at index 0 and every
            // other entry moves down one. SelectTableAction.RETURN_TABLE stands for this entry.
            actionCombo.insertItemAt(tableName, 0);
            if (selectedAction.isReturnAction()) {
                actionCombo.setSelectedIndex(0);
            } else {
                // With nothing selected, getSelectedIndex returns -1, so this selects index 0.
                actionCombo.setSelectedIndex(iSelection + 1);
            }
        } else if (selectedAction.getTableId() == -1) {
            actionCombo.setSelectedIndex(0);
        }

        add(new JLabel(resources.getLabel("name") + ":"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
        add(actionCombo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
        return true;
    }

    /**
     * Sets the index of the table being edited, so that it
     * can be excluded from list of mapping tables. 
     */ 
    public void setCurrentTable(int iIndex) {
        tableIndex = iIndex;
    }

    /**
     * Gets data from the edit fields and build an action object. 
     * 
     * @return The action.
     */
    public GpioAction getAction() {
        SelectTableAction action = new SelectTableAction();
        final MappingTableBlock mappingBlock = (MappingTableBlock) GpioProperties.getBlock(CommonConstants.BLOCK_MAPPING_DATA);
        MappingTable oTable = mappingBlock.getMappingTableAt(tableIndex);
        int value = actionCombo.getSelectedIndex();
        // This reverses the index shifts from initEditor. For example, with the current table 2
        // and no flag, combo entry 2 maps to table 3.
        if (oTable.isSubroutineTable()) {
            if (value == 0) {
                action.setTableId(SelectTableAction.RETURN_TABLE);
            } else if ((value - 1) >= tableIndex) {
                action.setTableId(value);
            } else {
                action.setTableId(value - 1);
            }
        } else {
            if (value >= tableIndex) {
                action.setTableId(value + 1);
            } else {
                action.setTableId(value);
            }
        }
        return action;
    }
}
