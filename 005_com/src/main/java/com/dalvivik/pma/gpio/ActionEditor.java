package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Editor for the select-mapping-table action.
 */
class ActionEditor extends EntityEditor {

    private JComboBox actionCombo;
    private int tableIndex = 0;

    /**
     * Initializes the dialog's components.
     * 
     * @return <code>true</code> if succesful.
     */
    public boolean initEditor(GpioAction2 action) {
        String tableName;
        MappingTable oTable;
        setTitleKey("selectTable");
        final SelectMappingTable selectedAction = (SelectMappingTable) action;
        final MappingBlock mappingBlock = (MappingBlock) this.gpioProperties.getEntity(0);

        // List all tables except the current one
        actionCombo = new JComboBox();
        int tableCount = mappingBlock.getTableCount();
        for (int i = 0; i < tableCount; i++) {
            oTable = mappingBlock.getTable(i);
            // The table currently being edited is left out of the list, so combo positions after
            // it are shifted down by one.
            if (i == tableIndex)
                continue;
            tableName = oTable.getName();

            int iSelection = actionCombo.getItemCount();
            actionCombo.insertItemAt(tableName, iSelection);
            if (i == selectedAction.getTableIndex()) {
                actionCombo.setSelectedIndex(iSelection);
            }
        }

        oTable = mappingBlock.getTable(tableIndex);
        if ((oTable != null) && oTable.isFlagSet()) {
            int iSelection = actionCombo.getSelectedIndex();
            tableName = "Previous Table";
            // When the edited table is flagged, "Previous Table" goes in at index 0 and every
            // other entry moves down one. Table index 256 stands for this entry.
            actionCombo.insertItemAt(tableName, 0);
            if (selectedAction.getTableIndex() == 256) {
                actionCombo.setSelectedIndex(0);
            } else {
                // With nothing selected, getSelectedIndex returns -1, so this selects index 0.
                actionCombo.setSelectedIndex(iSelection + 1);
            }
        } else if (selectedAction.getTableIndex() == -1) {
            actionCombo.setSelectedIndex(0);
        }

        add(new JLabel(messages.getString("name") + ":"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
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
    public GpioAction2 getAction() {
        SelectMappingTable action = new SelectMappingTable();
        final MappingBlock mappingBlock = (MappingBlock) gpioProperties.getEntity(0);
        MappingTable oTable = mappingBlock.getTable(tableIndex);
        int value = actionCombo.getSelectedIndex();
        // This reverses the index shifts from initEditor. For example, with the current table 2
        // and no flag, combo entry 2 maps to table 3.
        if (oTable.isFlagSet()) {
            if (value == 0) {
                action.setTableIndex(256);
            } else if ((value - 1) >= tableIndex) {
                action.setTableIndex(value);
            } else {
                action.setTableIndex(value - 1);
            }
        } else {
            if (value >= tableIndex) {
                action.setTableIndex(value + 1);
            } else {
                action.setTableIndex(value);
            }
        }
        return action;
    }
}
