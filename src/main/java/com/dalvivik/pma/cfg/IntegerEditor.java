/*
 * Edits an integer or percentage menu item across nine configurations, with one SpinBox per
 * configuration panel. buildEditors lays out the panels, sets each spinner's range, decimal places
 * and increment from the menu, and shows the first tab's range. loadSpinner and collectValues move
 * values between the menu's per-config arrays and the spinners. selectPanel switches the range
 * label to the panel that a mouse event came from.
 */
package com.dalvivik.pma.cfg;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Manages editing of integer and percentage PMA Configuration Menu Items.
 */
public class IntegerEditor extends MenuEditorFrame {

	/**
	 * Array index is the configuration number, 0 to 8, and every loop here runs to 8 inclusive.
	 */
	SpinBox[] spinners = { new SpinBox(), new SpinBox(), new SpinBox(),
			new SpinBox(), new SpinBox(), new SpinBox(), new SpinBox(),
			new SpinBox(), new SpinBox(), };

	JLabel rangeLabel = new JLabel();

	/**
	 * One instance is added as the mouse listener of all nine panels.
	 */
	MouseEnterForwarder mouseHandler = new MouseEnterForwarder(this);

	int decimalPlaces;

	int selectedIndex;

	public IntegerEditor(PmaCfgFrame pmaFrame, PmaCfgMenu menu,
			int tabNumber, boolean factoryEdit) {
		super(pmaFrame, menu, tabNumber, factoryEdit);
	}

	@Override
	public void refreshFields() {
		if (hasChanges()) {
			try {
				buildEditors();
				setVisible(true);
			} catch (Exception err) {
				err.printStackTrace();
			}
		} else {
			System.out.println("Integer Editor cannot edit " + menu);
		}

	}

	// Menu types 3 and 6 are edited with spin boxes
	@Override
	public boolean hasChanges() {
		return menu.Mt == 3
				|| menu.Mt == 6;
	}

	private void saveSpinner(SpinBox spin, int configNum) {
		if (configSet.isConfigLoaded(configNum)) {
			// Menu values for configurations that are not loaded are left untouched.
			menu.setValue(spin.getValue(), configNum);
		}
	}

	@Override
	public void collectValues() {
		for (int x = 0; x <= 8; x++) {
			saveSpinner(spinners[x], x);
		}
	}

	private void loadSpinner(SpinBox spin, int configNum) {
		// Configuration 0 is editable only in factory edit mode. Otherwise, and for any
		// configuration that is not loaded, the spinner shows configuration 0's value and is
		// disabled.
		if (configSet.isConfigLoaded(configNum)
				&& (configNum != 0 || factoryEdit)) {
			spin.setIntValue(menu.lValue[configNum]);
			spin.setEnabled(true);
		} else {
			spin.setIntValue(menu.lValue[0]);
			spin.setEnabled(false);
		}
	}

	@Override
	public void refreshExtras() {
		for (int x = 0; x <= 8; x++) {
			loadSpinner(spinners[x], x);
		}
	}

	@Override
	public void onValueChanged(int configNum) {
		loadSpinner(spinners[configNum], configNum);
	}

	@Override
	public void copyValue(int fromConfig, int toConfig) {
		// Copies the spinner's shown value, not the menu's stored one, so edits not yet collected
		// carry over.
		spinners[toConfig].setIntValue(spinners[fromConfig].getValue());
	}

	// Handle display of min/max range values for specific config tab
	// Called when user selects a particular config tab to edit
	void showRange(int tabIndex) {
		rangeLabel
				.setText(PmaCfgFrame.resources.getLabel("minValue") + "  "
						+ menu.valueToString(menu.lMin[tabIndex]) + "               "
						+ PmaCfgFrame.resources.getLabel("maxValue") + "  "
						+ menu.valueToString(menu.lMax[tabIndex]));
		selectedIndex = tabIndex;

	}

	public void selectPanel(MouseEvent e) {
		Object changedTab = e.getSource();
		if (changedTab instanceof JPanel) {
			JPanel tabPanel = (JPanel) changedTab;
			for (int idx = 0; idx <= 8; idx++) {
				if (tabPanel == menuPanels[idx]) {
					if (idx != selectedIndex) {
						showRange(idx);
					}
					return;
				}
			}
		}
	}

	public void initSpinner(int configNum) {
		// setMaximum rounds the maximum down to a multiple of the spinner's current increment, and
		// setIncrement comes after it. A fresh spinner has increment 1, so lMax is kept.
		// setMinimum raises the current value if it is below the new minimum.
		spinners[configNum].setMinimum(menu.lMin[configNum]);
		spinners[configNum].setMaximum(menu.lMax[configNum]);
		// Ends up holding the last spinner's setting, which acceptsChar reads.
		decimalPlaces = menu.getDecimalPlaces();
		spinners[configNum].setDecimalPlaces(decimalPlaces);
		spinners[configNum].setIncrement(menu.lInc);
		menuPanels[configNum].add(spinners[configNum], BorderLayout.CENTER);
		menuPanels[configNum].addMouseListener(mouseHandler);
	}

	public void refreshSpinner(int configNum) {
		spinners[configNum].setMinimum(menu.lMin[configNum]);
		// Here the increment is already lInc, so, for example, lMax 103 with lInc 5 gives a
		// maximum of 100.
		spinners[configNum].setMaximum(menu.lMax[configNum]);
		spinners[configNum].setIntValue(menu.lValue[configNum]);
		if (selectedIndex == configNum) {
			showRange(configNum);
		}

	}

	public void buildEditors() throws Exception {

		try {
			buildLayout(rangeLabel);
			showRange(0);
			for (int idx = 0; idx <= 8; idx++) {
				initSpinner(idx);
			}
			refreshAll();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean acceptsChar(char ch) {
		// '-' is always accepted, while '.' is accepted only when decimalPlaces is not 0, for
		// example 2.
		return (decimalPlaces != 0 && ch == '.') || ch == '-';
	}

}
