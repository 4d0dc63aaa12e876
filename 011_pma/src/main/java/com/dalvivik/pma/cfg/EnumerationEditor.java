/*
 * Edits a menu whose value picks one of its child menus, with one drop-down per configuration
 * field 0 to 8. showEditor gathers the eligible children into parallel label and child-index
 * arrays, and buildChoices fills every box with those labels. Commit and refresh then translate
 * between a box's selected position and the child index stored in the menu's per-field values.
 * Disabled fields, and the field 0 box outside factory editing, show the field 0 value.
 */
package com.dalvivik.pma.cfg;

import java.awt.BorderLayout;

import javax.swing.JComboBox;

public class EnumerationEditor extends MenuEditor {
	JComboBox[] choices = {new JComboBox(),new JComboBox(),new JComboBox(),new JComboBox(),new JComboBox(),new JComboBox(),new JComboBox(),new JComboBox(),new JComboBox()};
	String[] choiceLabels = null; // an array of each conceivable choice as a string
	int[] choiceValues = null;	  // maps array index to menu number
	int choiceCount = 0;

public EnumerationEditor(ConfigEditor ce, PmaCfgMenu m, int idx, boolean factory) {
	super(ce,m,idx,factory);
}
public void showEditor() {
	if (canEdit()) {
		try {
			PmaCfgMenu subchoice;
			// Two passes run over the children: the first only counts the eligible ones so the
			// arrays can be sized, and the second fills them. Both passes must use the same test,
			// or the second pass overruns the arrays or leaves gaps.
			int numchoices = menu.children.size();
			for (int i = 0; i<numchoices; i++) {
				subchoice = menu.getChild(i);
				if (subchoice.fEditable
				 && (!subchoice.fFeature || (subchoice.fAccess[0] & 0x20) != 0)
				 && (subchoice.fAccess[0] & 0x10) == 0
				 && subchoice.pchMessage[0] != null) {
					choiceCount++;
				}
			}
			if (choiceCount > 0) {
				choiceLabels = new String[choiceCount]; 
				choiceValues = new int[choiceCount];
				choiceCount = 0;
				for (int j = 0; j<numchoices; j++) {
					subchoice = menu.getChild(j);
					if (subchoice.fEditable
					 && (!subchoice.fFeature || (subchoice.fAccess[0] & 0x20) != 0)
					 && (subchoice.fAccess[0] & 0x10) == 0
					 && subchoice.pchMessage[0] != null) {
						// Stores the child's position, not the entry's: with children 0 to 3 where
						// child 1 fails the test, choiceValues becomes {0, 2, 3}.
						choiceValues[choiceCount] = j;
						choiceLabels[choiceCount] = subchoice.toEnumString();
						choiceCount++;
					}
				}
				buildChoices();
				this.setVisible(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} else {
		System.out.println("Enumeration Editor cannot edit "+menu);
	}
}
/**
 * Answers whether a given menu type can be edited by this Editor
 */
public boolean canEdit() {
	return (menu.Mt==2);
}
protected void commitChoice(JComboBox cb, int field) {
	if (configFrame.isConfigEnabled(field)) {
		// Maps the box position back to a child index, so in that example selecting the second
		// entry stores 2.
		menu.lValue[field] = choiceValues[cb.getSelectedIndex()];
	}
}
public void commitAll() {
	for(int i=0; i<=8; i++) {
		commitChoice(choices[i],i);
	}
}
public int indexOfValue(int val) {
	for (int i = 0; i<choiceValues.length; i++) {
		if (choiceValues[i]==val) return i;
	}
	// A value with no matching entry falls back to the first entry instead of failing.
	return 0;
}
protected void refreshChoice(JComboBox cb, int field) {
	if ((!configFrame.isConfigEnabled(field)) || (field == 0 && !factoryEdit)) {
		cb.setEnabled(false);
		cb.setSelectedIndex(this.indexOfValue(menu.lValue[0]));
	} else {
		cb.setEnabled(true);
		cb.setSelectedIndex(this.indexOfValue(menu.lValue[field]));
	}
}
public void refreshAll() {
	for(int i=0; i<=8; i++) {
		refreshChoice(choices[i],i);
	}
}
public void refreshOne (int fld) {
	refreshChoice (choices[fld], fld);
}
public void copyField(int srcField, int field) {
	choices[field].setSelectedIndex(choices[srcField].getSelectedIndex());
}
public void buildChoices() throws Exception {
	buildLayout(null);
	for(int i=0; i<=8; i++) {
		panels[i].add(choices[i],BorderLayout.CENTER);
    		// Items are added before refreshAllBoxes so the selection it sets has entries to point
    		// at.
    		for(int j=0; j<choiceCount; j++) {
                	choices[i].addItem(choiceLabels[j]);
		}
	}
	refreshAllBoxes();
}
void close() {
	for(int i=0; i<=8; i++) {
		choices[i].removeAll();
	}
	choiceLabels = null; 
	choiceValues = null;
	super.close();
}
}
