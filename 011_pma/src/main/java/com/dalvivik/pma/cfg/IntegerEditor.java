/*
 * Edits a numeric menu value with one spin box per configuration field 0 to 8. build lays out the
 * shared frame with a range label on top and sets up each spin box from the menu's per-field
 * minimum and maximum, its shared increment and its decimal places. It then loads the values
 * through refreshAllBoxes. onPanelEntered switches the label to the limits of the field whose
 * panel sent the event, and selected records which field the label describes so updateField can
 * keep it current.
 */
package com.dalvivik.pma.cfg;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class IntegerEditor extends MenuEditor {
	SpinBox[] e = {new SpinBox(),new SpinBox(),new SpinBox(),new SpinBox(),new SpinBox(),new SpinBox(),new SpinBox(),new SpinBox(),new SpinBox()};
	JLabel rangeLabel = new JLabel();
	HoverListener hoverListener = new HoverListener(this);
	int decimalPlaces;
	int selected;

public IntegerEditor(ConfigEditor ce, PmaCfgMenu m, int idx, boolean factory) {
	super(ce,m,idx,factory);
}
public void showEditor() {
	if (canEdit()) {
		try {
			build();
			setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	} else {
		System.out.println("Integer Editor cannot edit "+menu);
	}
}
/**
 * Answers whether a given menu type can be edited by this Editor
 */
public boolean canEdit() {
	return (menu.Mt==3 || menu.Mt==6);
}
private void commitField(SpinBox sb, int field) {
	if (configFrame.isConfigEnabled(field)) {
		menu.setValue(sb.getValue(),field);
	}
}
public void commitAll() {
	for(int i=0; i<=8; i++) {
		commitField(e[i],i);
	}
}
private void refreshField(SpinBox sb, int field) {
	if ((!configFrame.isConfigEnabled(field)) || (field == 0 && !factoryEdit)) {
		// Disabled fields, and field 0 outside factory editing, show the field 0 value but cannot
		// be changed.
		sb.setValue(menu.lValue[0]);
		sb.setEnabled(false);
	} else {
		sb.setValue(menu.lValue[field]);
		sb.setEnabled(true);
	}
}
public void refreshAll() {
	for(int i=0; i<=8; i++) {
		refreshField(e[i],i);
	}
}
public void refreshOne (int fld) {
	refreshField (e[fld], fld);
}
public void copyField(int srcField, int field) {
	e[field].setValue(e[srcField].getValue());
}
void showRange(int field) {
	rangeLabel.setText(ConfigEditor.resources.getLabel("minValue") +" "+menu.valueToString(menu.lMin[field])
		+"               "+ConfigEditor.resources.getLabel("maxValue")+" "+menu.valueToString(menu.lMax[field]));
	selected = field;
}
public void onPanelEntered(MouseEvent me) {
	Object o = me.getSource();
	if (o instanceof JPanel) {
		JPanel panel = (JPanel)o;
		for(int i=0; i<=8; i++) {
			if (panel == panels[i]) {
				// Skips rewriting the label when the pointer enters the panel that is already
				// described.
				if (i!=selected)
					showRange(i);
				return;
			}
		}
	}
}
public void addField(int field) {
	e[field].setMinimum(menu.lMin[field]);
	e[field].setMaximum(menu.lMax[field]);
	// Also sets the editor-wide decimalPlaces that acceptsChar reads, so every field uses the same
	// count.
	decimalPlaces = menu.getDecimalPlaces();
	e[field].setDecimalPlaces(decimalPlaces);
	e[field].setIncrement(menu.lInc);
	panels[field].add(e[field],BorderLayout.CENTER);
	panels[field].addMouseListener(hoverListener);
}
public void updateField (int field) {
	e[field].setMinimum(menu.lMin[field]);
	e[field].setMaximum(menu.lMax[field]);
	e[field].setValue(menu.lValue[field]);
	if (selected == field) showRange(field);
}
public void build() throws Exception {
	try {
		buildLayout(rangeLabel);
		// Sets selected to 0 before any hover, so the label starts with field 0's limits.
		showRange(0);
		for(int i=0; i<=8; i++) {
			addField(i);
		}
		refreshAllBoxes();
	} catch(Exception e) {
		e.printStackTrace();
	}
}
public boolean acceptsChar(char c) {
	// A minus sign is always accepted, and a period only when the value has decimals: with two
	// decimal places '.' passes, and with none it is refused.
	return (((decimalPlaces != 0 && c=='.') || c=='-') ? true : false);
}
}
