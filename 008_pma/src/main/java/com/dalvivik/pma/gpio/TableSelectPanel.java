/*
 * A panel that lets the user choose the mapping table an action switches to. init fills a combo
 * box with "Previous Table" first, then every table except the current one. createAction turns the
 * selected position back into a table index, using 256 for the previous table, so init must run
 * first.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class TableSelectPanel extends GpioPanel {

	private JComboBox tableCombo;
	private int currentTableIndex = 0;

	public boolean init(GpioAction o) {
		setDescriptionKey("selectTable");
		Table tt = (Table) entityTable.getSection(0);
		tableCombo = new JComboBox();
		tableCombo.insertItemAt("Previous Table", 0);
		currentTableIndex = o.tableIndex;
		int cc = tt.getTableCount();
		for (int i = 0; i < cc; i++) {
			MappingTableModel tm = tt.getTable(i);
			if (i == currentTableIndex) {
				continue;
			}
			int ic = tableCombo.getItemCount();
			tableCombo.insertItemAt(tm.getDescription(), ic);
			if (i == o.value) {
				tableCombo.setSelectedIndex(ic);
			}
		}
		// A stored value of 256 selects the "Previous Table" entry.
		if (o.value == 256) {
			tableCombo.setSelectedIndex(0);
		}
		add(new JLabel(resources.getString("name") + ":"),
			new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));

		add(tableCombo, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11),
			0, 0));
		return true;

	}

	public GpioAction createAction() {
		MappingTableSelector action = new MappingTableSelector();
		int index = tableCombo.getSelectedIndex();
		// entry 0 is the previous table; the current table is left out of the list
		index = (index == 0) ? 256 : (((index - 1) >= currentTableIndex) ? index : (index - 1));
		action.setTableIndex(index);
		return action;
	}

}
