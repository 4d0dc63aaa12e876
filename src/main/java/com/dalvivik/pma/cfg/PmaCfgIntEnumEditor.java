package com.dalvivik.pma.cfg;

import javax.swing.JComboBox;

/**
 * Editor of an integer enumeration menu (types 8 and 9): the combo boxes list the values of
 * lEnumeration and the stored value is the index of the chosen entry.
 */
public class PmaCfgIntEnumEditor extends PmaCfgEnumEditor {

    public PmaCfgIntEnumEditor(PmaCfgFrame cfg, PmaCfgMenu Menu, int DefaultDest, boolean fFactoryEdit) {
        super(cfg, Menu, DefaultDest, fFactoryEdit);
    }

    public void edit() {
        if (typeOk()) {
            try {
                int count = cfgMenu.lInc;
                if (count > 0) {
                    itemName = new String[count];
                    for (int i = 0; i < count; i++) {
                        itemName[i] = cfgMenu.valueToString(cfgMenu.lEnumeration[i]);
                    }
                    jbInit((javax.swing.JLabel)null);
                    for (int i = 0; i <= 8; i++) {
                        groupBox[i].add(editCfg[i], "Center");
                        for (int j = 0; j < count; j++) {
                            editCfg[i].addItem(itemName[j]);
                        }
                    }
                    update();
                    setVisible(true);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("Integer-Enumeration Editor cannot edit " + cfgMenu);
        }
    }

    public boolean typeOk() {
        return cfgMenu.Mt == 8 || cfgMenu.Mt == 9;
    }

    protected int indexOf(int value) {
        return value;
    }

    protected void updateConfig(JComboBox choice, int iCfg) {
        if (fExists(iCfg) && choice.getSelectedIndex() >= 0)
            cfgMenu.lValue[iCfg] = choice.getSelectedIndex();
    }
}
