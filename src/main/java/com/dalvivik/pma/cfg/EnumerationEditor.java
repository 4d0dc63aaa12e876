/*
 * Edits a config whose Mt is 2 by offering a combo box per unit that lists its qualifying
 * children. load() makes two passes over the children: the first counts the ones that qualify, the
 * second fills names with their display strings and values with their child indexes. It then
 * builds the window and shows it. Each unit's lValue holds a child index, which indexOfValue maps
 * to a combo position and readValues maps back through values.
 */
package com.dalvivik.pma.cfg;

import java.awt.BorderLayout;

import javax.swing.JComboBox;

public class EnumerationEditor extends AbstractConfigDialog {
    
    JComboBox[] unitCombos = new JComboBox[9];
    
    /**
     * count is a running counter during load and afterwards holds the number of combo entries,
     * which buildCombos relies on.
     */
    String[] names = null;
    int[] values = null;
    int count = 0;
    
    /**
     * Creates a new enumeration editor.
     * @param controller ConfigEditor that handles the dialog
     */
    public EnumerationEditor(PmaCfgFrame controller, PmaCfgMenu menu, int whichUnit, boolean fEdit) {
        super(controller, menu, whichUnit, fEdit);
        
        unitCombos[0] = new JComboBox();
        unitCombos[1] = new JComboBox();
        unitCombos[2] = new JComboBox();
        unitCombos[3] = new JComboBox();
        unitCombos[4] = new JComboBox();
        unitCombos[5] = new JComboBox();
        unitCombos[6] = new JComboBox();
        unitCombos[7] = new JComboBox();
        unitCombos[8] = new JComboBox();
    }
    
    public void load() {
        if(canEdit()) {
            try {
                int a, max = config.children.size();
                PmaCfgMenu config2;
                
                // calculate size of names array (only children that can be offered)
                for(a=0; a < max; a++) {
                    config2 = config.getChild(a);
                    // A child qualifies if it is editable and has a first message, and, when it is
                    // a feature, Factory's fAccess lacks bit 0x10, one of the two bits set for
                    // Hidden.
                    if(config2.fEditable && (!config2.fFeature || (config2.fAccess[0] & 0x10) == 0)) {
                        if(config2.pchMessage[0] != null) count++;
                    }
                }
                
                // With no qualifying children, no window is built or shown.
                if(count > 0) {
                    names = new String[count];
                    values = new int[count];
                    count = 0; // start that indexer over again
                    
                    // store list of children names and values
                    for(a=0; a < max; a++) {
                        config2 = config.getChild(a);
                        if(config2.fEditable && (!config2.fFeature || (config2.fAccess[0] & 0x10) == 0) && config2.pchMessage[0] != null) {
                            // For example, if children 0, 2 and 5 qualify, values is {0, 2, 5},
                            // and picking the second entry later stores 2.
                            values[count] = a;
                            names[count] = config2.toEnumString();
                            count++;
                        }
                    }
                    
                    buildCombos();
                    this.setVisible(true);
                }
            } catch(Exception e1) { e1.printStackTrace(); }
        } else
            System.out.println("Enumeration Editor cannot edit "+config);
    }
    
    public boolean canEdit() {
        return (config.Mt == 2);
    }
    
    protected void saveComboSelection(JComboBox combo, int unit) {
        // Unlike loadComboSelection, this checks only whether the unit is loaded.
        if(controller.isConfigLoaded(unit))
            config.lValue[unit] = values[combo.getSelectedIndex()];
    }
    
    public void readValues() {
        int i;
        for(i=0; i <= 8; i++) { // save each unit's selection
            saveComboSelection(unitCombos[i], i);
        }
    }
    
    /**
     * Linear search; a value not in the list maps to position 0, the first entry. With values {0,
     * 2, 5}, value 5 gives 2 and value 3 gives 0.
     */
    public int indexOfValue(int value) {
        int i;
        for(i=0; i < values.length; i++)
            if(values[i] == value) return i;
        return 0; // not found
    }
    
    private void loadComboSelection(JComboBox combo, int unit) {
        if(controller.isConfigLoaded(unit) && (unit != 0 || factoryEdit)) {
            combo.setEnabled(true);
            combo.setSelectedIndex(indexOfValue(config.lValue[unit]));
        } else {
            combo.setEnabled(false);
            // A combo that is not editable shows Factory's value.
            combo.setSelectedIndex(indexOfValue(config.lValue[0]));
        }
    }
    
    public void refreshValues() {
        int i;
        for(i=0; i <= 8; i++)
            loadComboSelection(unitCombos[i], i);
    }
    
    public void refreshUnitView(int i) {
        loadComboSelection(unitCombos[i], i);
    }
    
    public void copyTo(int src, int dest) {
        // Copies the list position, which is valid because every combo holds the same entries in
        // the same order.
        unitCombos[dest].setSelectedIndex(unitCombos[src].getSelectedIndex());
    }
    
    ////////////////////////////
    // layout-building method //
    ////////////////////////////
    
    public void buildCombos() throws Exception {
        // buildUi must come first since it creates the unit panels; refreshAll runs last so the
        // selection indexes refer to entries that already exist.
        buildUi(null);
        
        int i, j;
        
        for(i=0; i <= 8; i++) {
            unitPanels[i].add(unitCombos[i], BorderLayout.CENTER);
            
            for(j=0; j < count; j++)
                unitCombos[i].addItem(names[j]);
        }
        refreshAll();
    }
    
    void closeDialog() {
        int i;
        for(i=0; i <= 8; i++) {
            unitCombos[i].removeAll();
        }
        names = null;
        values = null;
        
        // Clears the editor's own state before the base class drops config and controller.
        super.closeDialog();
    }
}
