package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * The combo omits the current table at tableIndex, so combo positions are shifted against table
 * numbers; getAction reverses that shift.
 */
class SelectTableEditor extends GpioConfigPanel {
	private JComboBox typeCombo;
	private int tableIndex = 0;

	@Override
	public boolean acceptsAction(GpioAction action) {
		setTitle("selectTable");
		final MappingTableSelector selector = (MappingTableSelector)action;
		final MappingBlock block = (MappingBlock) GpioProperties.getBlock(0);
		GpioTableModel table;
		typeCombo = new JComboBox();
		final int count = block.getTableCount();
		int left;
		for (int i = 0; i < count; i++) {
			table = block.getTable(i);
			if (i != tableIndex) {
				left = typeCombo.getItemCount();
				typeCombo.insertItemAt(table.getEntityName(), left);
				if (i == selector.getTableIndex()) {
					typeCombo.setSelectedIndex(left);
				}
			}
		}
		table = block.getTable(tableIndex);
		if (table != null && table.isEnabledFlag()) {
			// offer the previous table as the first entry
			left = typeCombo.getSelectedIndex();
			typeCombo.insertItemAt("Previous Table", 0);
			// 256 is the selector's value for the previous table, which sits at position 0 once
			// inserted.
			if (selector.getTableIndex() == 256) {
				typeCombo.setSelectedIndex(0);
			} else {
				typeCombo.setSelectedIndex(left + 1);
			}
		} else if (selector.getTableIndex() == -1) {
			typeCombo.setSelectedIndex(0);
		}
		this.add(new JLabel(resourceManager.getString("name") + ":"), 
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
		final MappingTableSelector action = new MappingTableSelector();
		final GpioTableModel table = ((MappingBlock)GpioProperties.getBlock(0)).getTable(tableIndex);
		final int selection = typeCombo.getSelectedIndex();
		// Example: current table 2 with the previous entry shown. Selection 0 gives 256, selection
		// 2 maps to table 1, and selection 3 maps to table 3, skipping table 2.
		if (table.isEnabledFlag()) {
			action.setTableIndex(selection == 0 ? 256 
					: (selection - 1 >= tableIndex) ? selection : selection - 1);
		} else {
			// Without the previous entry, the selection maps straight to a table but skips
			// tableIndex: with tableIndex 1, selection 1 gives table 2.
			action.setTableIndex(selection >= tableIndex ? selection + 1 : selection);
		}
		return action;
	}
}
