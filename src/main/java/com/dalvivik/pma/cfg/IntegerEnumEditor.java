package com.dalvivik.pma.cfg;

import javax.swing.JComboBox;

/**
 * IntegerEnumEditor edits an integer menu whose legal values are listed in
 * the menu's enumeration; the stored value is the index of the chosen entry.
 */
public class IntegerEnumEditor extends EnumEditor {

    public IntegerEnumEditor(PmaCfgFrame parent, PmaCfgMenu menu, int page, boolean editable) {
        super(parent, menu, page, editable);
    }

    /**
     * Initializes the menu field editor prior to displaying it.
     * This defers all GUI creation until the application is actually
     * going to utilize the object.
     */
    public void refreshFields() {
        if (hasChanges()) {
            try {
                // Here lInc holds the number of enumeration entries, and lEnumeration must hold at
                // least that many values.
                itemCount = menu.lInc;
                if (itemCount > 0) {
                    itemNames = new String[itemCount];
                    for (int i = 0; i < itemCount; i++) {
                        itemNames[i] = Integer.toString(menu.lEnumeration[i]);
                    }
                    buildComboBoxes();
                    setVisible(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("Integer-Enumeration Editor cannot edit " + menu);
        }
    }

    /**
     * Checks whether this editor can edit the menu's type.
     *
     * @return boolean true if the menu is an integer enumeration
     */
    public boolean hasChanges() {
        return (menu.Mt == 8 || menu.Mt == 9);
    }

    protected void saveComboValue(JComboBox combo, int cfg) {
        // Unlike the parent, this also skips configuration 0 unless factoryEdit is set.
        if (configSet.isConfigLoaded(cfg) && (cfg != 0 || factoryEdit)) {
            // The stored value is the combo index itself, matching indexOfValue returning the
            // value unchanged; for example, the third entry stores 2.
            menu.lValue[cfg] = combo.getSelectedIndex();
        }
    }

    public int indexOfValue(int value) {
        return value;
    }
}
