package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Select table: one of the mapping tables, or the return from a subroutine table (last entry).
 */
class SelectTableParameterPanel extends ParameterPanel {

	private JComboBox jcbTable;

	/** Index of the table the action is edited in. */
	private int selectedIndex = 0;

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public boolean init(GpioAction action) {
		gpioAction = action;
		init("selectTableSettings");
		Vector items = new Vector(GpioProperties.getEntityContainer(CommonConstants.ENTITY_TABLE));
		items.addElement(resources.getLabel("returnTable"));
		jcbTable = new JComboBox(items);
		add(new JLabel(resources.getLabel("table")), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
		add(jcbTable, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		SelectTableAction sta = (SelectTableAction) action;
		if (sta.isReturnAction()) {
			jcbTable.setSelectedIndex(items.size() - 1);
		} else if (sta.getTableId() < items.size() - 1) {
			jcbTable.setSelectedIndex(sta.getTableId());
		} else if (selectedIndex >= 0 && selectedIndex < items.size() - 1) {
			jcbTable.setSelectedIndex(selectedIndex);
		}
		return true;
	}

	public GpioAction getAction() {
		SelectTableAction action = new SelectTableAction();
		int index = jcbTable.getSelectedIndex();
		action.setTableId(index == jcbTable.getItemCount() - 1 ? SelectTableAction.RETURN_TABLE : index);
		return action;
	}
}
