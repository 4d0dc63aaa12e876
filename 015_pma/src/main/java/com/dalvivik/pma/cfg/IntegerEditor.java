/*
 * Edits one numeric menu setting across nine spinners, one for each index 0 to 8, for menus whose
 * menuType is 3 or 6. Spinner bounds, increment and decimal places come from the menu. Values are
 * shown from menu.lValue and written back with menu.setValue only in prepareSave. Clicking an
 * index's panel shows that index's minimum and maximum in a shared range label.
 */
package com.dalvivik.pma.cfg;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class IntegerEditor extends AbstractMenuEditor2 {

	IntSpinner[] spinners = {
		new IntSpinner(),
		new IntSpinner(),
		new IntSpinner(),
		new IntSpinner(),
		new IntSpinner(),
		new IntSpinner(),
		new IntSpinner(),
		new IntSpinner(),
		new IntSpinner()
	};
	JLabel rangeLabel = new JLabel();
	HoverForwarder mouseHandler = new HoverForwarder(this);
	int decimalPlaces;
	int selectedIndex;
	
	
	public IntegerEditor(ConfigEditor parent, PmaCfgMenu m, int tabIndex, boolean inFactory) {
		super(parent, m, tabIndex, inFactory);
	}

	/**
	 * Builds the spinners only when validateSettings accepts the menu type; otherwise it just
	 * prints a message and leaves the editor hidden.
	 */
	public void loadSettings() {
		if (validateSettings()) {
			try {
				initialize();
				setVisible(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			System.out.println("Integer Editor cannot edit " + menu);
		}
	}

	public boolean validateSettings() {
		return (menu.menuType == 3 ||
		        menu.menuType == 6);
	}


	/**
	 * Indices that settings reports as absent are skipped, so their stored values stay as they
	 * are.
	 */
	private void commitSpinner(IntSpinner spinner, int index) {
		if (settings.isCfgPresent(index)) {
			menu.setValue(spinner.getCurrent(), index);
		}
	}

	public void prepareSave() {
		for (int i=0;i<=8;i++) {
			commitSpinner(spinners[i], i);
		}
	}

	/**
	 * Index 0 is editable only in a factory edit. A disabled spinner shows the value of index 0
	 * instead of its own.
	 */
	private void refreshSpinner(IntSpinner spinner, int index) {
		if (settings.isCfgPresent(index) &&
		    ((index != 0) || factoryEdit)) {
			spinner.setCurrent(menu.lValue[index]);
			spinner.setEnabled(true);
		} else {
			spinner.setCurrent(menu.lValue[0]);
			spinner.setEnabled(false);
		}
	}



	public void onSettingsLoaded() {
		for (int i=0;i<=8;i++) {
			refreshSpinner(spinners[i], i);
		}
	}


	public void onItemRefreshed(int index) {
		refreshSpinner(spinners[index], index);
	}


	/**
	 * Changes only the displayed spinner; the menu value is updated on the next prepareSave.
	 */
	public void copySetting(int srcIndex, int dstIndex) {
		spinners[dstIndex].setCurrent(spinners[srcIndex].getCurrent());
	}



	void showRangeLabel(int index) {

		rangeLabel.setText(ConfigEditor.messages.getString("minValue") + " " +
			menu.valueToString(menu.lMin[index]) + "               " +
			ConfigEditor.messages.getString("maxValue") + " " +
			menu.valueToString(menu.lMax[index]));
		selectedIndex = index;
	}


	/**
	 * Clicking the panel that is already selected does nothing, so the label is rebuilt only when
	 * the selection changes.
	 */
	public void onMouseClick(MouseEvent e) {

		Object target = e.getSource();
		if (target instanceof JPanel) {
		
			JPanel panel = (JPanel)target;
			for (int i=0;i<=8;i++) {
			
				if (panel == panels[i]) {
					if (i != selectedIndex) showRangeLabel(i);
					break;
				}
			}
		}
	}


	public void initSpinner(int i) {

		spinners[i].setMinimum(menu.lMin[i]);
		spinners[i].setMaximum(menu.lMax[i]);
		// The same decimal place count is read for every index and kept in decimalPlaces, which
		// isAllowedChar consults.
		decimalPlaces = menu.getDecimalPlaces();
		spinners[i].setDecimalPlaces(decimalPlaces);
		spinners[i].setIncrement(menu.lInc);
		panels[i].add(spinners[i], BorderLayout.CENTER);
		panels[i].addMouseListener(mouseHandler);
	}


	public void updateSpinner(int i) {

		spinners[i].setMinimum(menu.lMin[i]);
		spinners[i].setMaximum(menu.lMax[i]);
		spinners[i].setCurrent(menu.lValue[i]);
		// Also refreshes the range label when this index is the one it currently describes, so
		// changed bounds appear at once.
		if (selectedIndex == i) showRangeLabel(i);
	}



	public void initialize() throws Exception {
		try {
			addInfoLabel(rangeLabel);

			// Index 0 is described first, which matches selectedIndex's initial value of zero.
			showRangeLabel(0);

			for (int i=0;i<=8;i++) {
				initSpinner(i);
			}

			refreshAll();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Accepts a dot only when the menu uses decimal places, and accepts a minus sign always; every
	 * other character is refused here.
	 */
	public boolean isAllowedChar(char ch) {
		if (((ch == '\u002E') && (decimalPlaces != 0)) ||
		    ((ch == '\u002D'))) {
			 return true;
		}
		return false;
	}


}
