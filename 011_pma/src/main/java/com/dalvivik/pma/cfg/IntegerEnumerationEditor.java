/*
 * Variant of the enumeration editor for menus of type 8 or 9. Its choices are the first lInc
 * entries of the menu's integer enumeration, and the stored value is a choice's position in that
 * list rather than a child index. Field 0 is written only during factory editing.
 */
package com.dalvivik.pma.cfg;

import javax.swing.JComboBox;

public class IntegerEnumerationEditor extends EnumerationEditor {
public IntegerEnumerationEditor(ConfigEditor ce, PmaCfgMenu m, int idx, boolean factory) {
	super(ce,m,idx,factory);
}
public void showEditor() {
	if (canEdit()) {
		try {
			choiceCount = menu.lInc;
			if (choiceCount > 0) {
				choiceLabels = new String[choiceCount]; 
				for(int j=0; j<choiceCount; j++) {
					choiceLabels[j] = Integer.toString(menu.lEnumeration[j]);
				}
				buildChoices();
				this.setVisible(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} else {
		System.out.println("Integer-Enumeration Editor cannot edit "+menu);
	}
}
/**
 * Answers whether a given menu type can be edited by this Editor
 */
public boolean canEdit() {
	return (menu.Mt==8 || menu.Mt==9);
}
protected void commitChoice(JComboBox cb, int field) {
	if (configFrame.isConfigEnabled(field) && (field != 0 || factoryEdit)) {
		menu.lValue[field] = cb.getSelectedIndex();
	}
}
/**
 * Values are positions, so no lookup is needed: with entries 10, 20, 40, picking 40 stores 2, and
 * a stored 2 selects it again.
 */
public int indexOfValue(int val) {
	return val;
}
}
