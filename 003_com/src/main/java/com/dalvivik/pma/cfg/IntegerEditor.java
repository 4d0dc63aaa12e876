/*
 * Edits up to nine integer values of the option in menu, one NumberSpinner per index 0 to 8, each
 * placed in panels[i] by addSpinner during buildEditor. restoreValues copies menu.values into the
 * spinners and saveValues copies them back. rangeLabel shows the limits of the index last passed
 * to showRange, which selectedIndex2 records.
 */
package com.dalvivik.pma.cfg;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class IntegerEditor extends OptionEditor {
	
    /**
     * Loops here run 0 to 8, so menu.values, minValues and maxValues need at least nine entries.
     */
    NumberSpinner[] spinners = { new NumberSpinner(), 
    		                     new NumberSpinner(), 
    		                     new NumberSpinner(),
    		                     new NumberSpinner(),
    		                     new NumberSpinner(),
    		                     new NumberSpinner(),
    		                     new NumberSpinner(),
    		                     new NumberSpinner(),
    		                     new NumberSpinner()};
	
    JLabel rangeLabel = new JLabel();
	MouseEnterAdapter selectionListener = new MouseEnterAdapter(this);	
	
	int decimalPlaces;
	int selectedIndex2;
	
	public IntegerEditor(ConfigEditor parent, ConfigEntry option,
			int usableHeight, boolean entryPaneExists) {
		super(parent, option, usableHeight, entryPaneExists);
	}
	
	public void showEditor() {
		if ( canEdit() ) {
			try {	
				buildEditor();
				setVisible(true);
		    }
			catch (Exception e) {
				e.printStackTrace();
			}
		    return;
		}
		System.out.println("Integer Editor cannot edit " + menu);
	}

	public boolean canEdit() {
		if (menu.editorType == 3 || menu.editorType == 6 )
			return true;
		return false;
	}
	
	/**
	 * A value is stored only if the index is supported and the value lies within
	 * minValues..maxValues inclusive; otherwise the old entry stays and nothing is reported.
	 */
	private void saveSpinner(NumberSpinner s, int index) {
		if ( configModel.isSupported(index) ) {			
			int ival = s.readValue();
			if ( ival >= menu.minValues[index] &&
					ival <= menu.maxValues[index] ) {
				menu.values[index] = ival;
			}
		}
	}
	
	@Override
	public void saveValues() {
		for (int i = 0; i <= 8; i++ )
			saveSpinner(spinners[i], i);
	}
	
	/**
	 * The parameter is the value index. Index 0 is editable only under factoryEdit, and a disabled
	 * spinner shows menu.values[0] rather than its own entry.
	 */
	private void restoreSpinner(NumberSpinner s, int value) {
		if ( configModel.isSupported(value) && 
				(value != 0 || factoryEdit ) ) {
			s.setValue2(menu.values[value]);
			s.setEnabled(true);
		}
		else {
			s.setValue2(menu.values[0]);
			s.setEnabled(false);
		}
	}
	
	@Override
	public void restoreValues() {
		for (int i = 0; i <= 8; i++) {
			restoreSpinner(spinners[i], i);
		}
	}
	
	@Override
	public void onItemChanged(int index) {
		restoreSpinner(spinners[index], index);
	}
	
	@Override
	public void copySetting(int from, int lpp) {
	    spinners[lpp].setValue2(spinners[from].readValue());
    }
	
	void showRange(int index) {
		rangeLabel.setText(ConfigEditor.resources.getString("minValue")+
				" "+menu.formatValue(menu.minValues[index])+"               "+
				ConfigEditor.resources.getString("maxValue")+" "+menu.formatValue(menu.maxValues[index]));
		selectedIndex2 = index;
	}
	
	public void selectSpinner( MouseEvent ev) {

		Object source = ev.getSource();

		if ( source instanceof JPanel ) {		
			JPanel p = (JPanel) source;
			
    		for (int i = 0; i <= 8; i++) {
    			if (p == panels[i]) {
    				if ( i != selectedIndex2 )
    			        showRange(i);
    				return;
    			}
	        }
		}
	
 	}

	public void addSpinner(int i) {
		spinners[i].setMinimum(menu.minValues[i]);
		// setMaximum rounds to the spinner's current step, which on the first build is still 1
		// because setStep runs afterwards.
		spinners[i].setMaximum(menu.maxValues[i]);
		// Reread for each spinner, so the last call decides what isAllowedChar accepts.
		decimalPlaces = menu.getDecimals();
		spinners[i].setDecimals(decimalPlaces);
		spinners[i].setStep(menu.step);
		panels[i].add(spinners[i],BorderLayout.CENTER);
		panels[i].addMouseListener(selectionListener);
	}
	
	public void updateSpinner(int i) {
		spinners[i].setMinimum(menu.minValues[i]);
		spinners[i].setMaximum(menu.maxValues[i]);
		spinners[i].setValue2(menu.values[i]);
		if ( selectedIndex2 == i ) {
			showRange(i);
		}
	}
	
	@Override
    public void buildEditor() throws Exception {
		
		try {
			buildLayout(this.rangeLabel);
			showRange(0);
			for ( int i = 0; i <= 8; i++ )
				addSpinner(i);
			refreshAll();
		}
		catch (Exception exception) {
			// Exceptions are printed and swallowed here, so showEditor's catch does not see them
			// and the editor is still made visible.
			exception.printStackTrace();
		}
	}
	

	public boolean isAllowedChar(char c) {
    	// Digits are not covered here, and '.' needs a nonzero decimal count.
    	if (decimalPlaces != 0 && c == '.')
    		return true;
    	if (c == '-')
    		return true;
    	return false;
    }



}
