/*
 * Variant for configs whose Mt is 8 or 9: the options are the first lInc entries of lEnumeration,
 * shown as decimal text. Each unit stores its combo position directly, so indexOfValue returns the
 * value unchanged, and the values array the parent uses stays null.
 */
package com.dalvivik.pma.cfg;

import javax.swing.JComboBox;

public class IntegerEnumerationEditor extends EnumerationEditor {
    
    public IntegerEnumerationEditor(PmaCfgFrame controller, PmaCfgMenu menu, int whichUnit, boolean fEdit) {
        super(controller, menu, whichUnit, fEdit);
    }
    
    public void load() {
        if(canEdit()) {
            try {
                count = config.lInc;
                if(count > 0) {
                    names = new String[count];
                    for(int i=0; i < count; i++) {
                        names[i] = Integer.toString(config.lEnumeration[i]);
                    }
                    buildCombos();
                    this.setVisible(true);
                }
            } catch(Exception e1) { e1.printStackTrace(); }
        } else
            System.out.println("Integer-Enumeration Editor cannot edit "+config);
    }
    
    public boolean canEdit() {
        return (config.Mt == 8 || config.Mt == 9);
    }
    
    /**
     * Stores the position itself, e.g. picking the third entry stores 2.
     */
    protected void saveComboSelection(JComboBox combo, int unit) {
        if(controller.isConfigLoaded(unit) && (unit != 0 || factoryEdit))
            config.lValue[unit] = combo.getSelectedIndex();
    }
    
    @Override
	public int indexOfValue(int value) {
        return value;
    }
}
