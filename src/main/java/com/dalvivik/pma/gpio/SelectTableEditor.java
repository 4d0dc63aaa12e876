/*
 * Builds the editing panel for a table selection action. A combo box lists every mapping table
 * except the one at tableIndex, with an extra "Previous Table" entry first when that table is a
 * subroutine table. init fills the combo and preselects an entry, and getAction turns the chosen
 * index back into a table id by undoing the gap left by the skipped table. setTableIndex must be
 * called before both methods, since both read tableIndex.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class SelectTableEditor extends ParameterPanel {
	private JComboBox typeCombo;
	private int tableIndex = 0;

	@Override
	public boolean init(GpioAction action) {
		init("selectTable");
		// The action passed in must be a SelectTableAction.
		final SelectTableAction selector = (SelectTableAction)action;
		final MappingTableBlock block = (MappingTableBlock) GpioProperties.getBlock(0);
		MappingTable table;
		typeCombo = new JComboBox();
		final int count = block.getTableCount();
		int left;
		for (int i = 0; i < count; i++) {
			table = block.getMappingTableAt(i);
			// The table at tableIndex is skipped, so combo indices for tables above it are one
			// lower than their table indices.
			if (i != tableIndex) {
				left = typeCombo.getItemCount();
				typeCombo.insertItemAt(table.getName(), left);
				if (i == selector.getTableId()) {
					typeCombo.setSelectedIndex(left);
				}
			}
		}
		table = block.getMappingTableAt(tableIndex);
		if (table != null && table.isSubroutineTable()) {
			// offer the previous table as the first entry
			left = typeCombo.getSelectedIndex();
			typeCombo.insertItemAt("Previous Table", 0);
			// A return action selects "Previous Table"; otherwise the earlier selection moves down
			// one place to follow the inserted entry.
			if (selector.isReturnAction()) {
				typeCombo.setSelectedIndex(0);
			} else {
				typeCombo.setSelectedIndex(left + 1);
			}
		} else if (selector.getTableId() == -1) {
			// For a non-subroutine table, an id of -1 selects the first listed table.
			typeCombo.setSelectedIndex(0);
		}
		this.add(new JLabel(resources.getLabel("name") + ":"), 
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
										GridBagConstraints.WEST, GridBagConstraints.NONE, 
										new Insets(5, 5, 5, 11), 0, 0));
		this.add(typeCombo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, 
										GridBagConstraints.WEST, GridBagConstraints.NONE, 
										new Insets(5, 5, 5, 11), 0, 0));
		return true;
	}

	public void setTableIndex(int tableIndex) {
		this.tableIndex = tableIndex;
	}

	@Override
	public GpioAction getAction() {
		final SelectTableAction action = new SelectTableAction();
		// The table at tableIndex must exist, and init must have run, since typeCombo is read.
		final MappingTable table = ((MappingTableBlock)GpioProperties.getBlock(0)).getMappingTableAt(tableIndex);
		final int selection = typeCombo.getSelectedIndex();
		// Example with four tables and tableIndex 1: the combo holds tables 0, 2 and 3. Without
		// the extra entry, index 1 maps to table 2; with "Previous Table" at index 0, index 2 maps
		// to table 2 and index 1 maps to table 0.
		if (table.isSubroutineTable()) {
			action.setTableId(selection == 0 ? SelectTableAction.RETURN_TABLE 
					: (selection - 1 >= tableIndex) ? selection : selection - 1);
		} else {
			action.setTableId(selection >= tableIndex ? selection + 1 : selection);
		}
		return action;
	}
}
