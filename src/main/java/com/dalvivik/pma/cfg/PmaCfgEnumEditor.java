package com.dalvivik.pma.cfg;

import javax.swing.JComboBox;

/**
 * Editor of an enumeration menu (type 2): one combo box per configuration lists the visible,
 * editable child menus; the stored value is the child's position in the menu.
 */
public class PmaCfgEnumEditor extends PmaCfgMenuEditor {

    /** One combo box per configuration, 0 (factory) to 8. */
    protected JComboBox[] editCfg = new JComboBox[9];
    /** Position in the menu of each listed child. */
    protected int[] itemIndex;
    protected String[] itemName;

    public PmaCfgEnumEditor(PmaCfgFrame cfg, PmaCfgMenu Menu, int DefaultDest, boolean fFactoryEdit) {
        super(cfg, Menu, DefaultDest, fFactoryEdit);
        for (int i = 0; i <= 8; i++) {
            editCfg[i] = new JComboBox();
        }
    }

    public void edit() {
        if (typeOk()) {
            try {
                // Children that are editable, not hidden (0x10) and, when a feature, enabled
                // (0x20) in configuration 0 are listed.
                int count = 0;
                int n = cfgMenu.children.size();
                int[] index = new int[n];
                String[] name = new String[n];
                for (int i = 0; i < n; i++) {
                    PmaCfgMenu child = cfgMenu.getChild(i);
                    if (child.fEditable
                            && (!child.fFeature || (child.fAccess[0] & 0x20) != 0)
                            && (child.fAccess[0] & 0x10) == 0
                            && child.getMessage(0) != null) {
                        index[count] = i;
                        name[count] = child.toEnumString();
                        count++;
                    }
                }
                if (count > 0) {
                    itemIndex = new int[count];
                    itemName = new String[count];
                    System.arraycopy(index, 0, itemIndex, 0, count);
                    System.arraycopy(name, 0, itemName, 0, count);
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
            System.out.println("Enumeration Editor cannot edit " + cfgMenu);
        }
    }

    public boolean typeOk() {
        return cfgMenu.Mt == 2;
    }

    /** Combo index of a stored child position; an unknown value gives the first entry. */
    protected int indexOf(int value) {
        for (int i = 0; i < itemIndex.length; i++) {
            if (itemIndex[i] == value) {
                return i;
            }
        }
        return 0;
    }

    protected void updateConfig(JComboBox choice, int iCfg) {
        if (cfgWin.isConfigLoaded(iCfg) && choice.getSelectedIndex() >= 0)
            cfgMenu.lValue[iCfg] = itemIndex[choice.getSelectedIndex()];
    }

    public void updateConfig() {
        for (int i = 0; i <= 8; i++)
            updateConfig(editCfg[i], i);
    }

    protected void updateChoice(JComboBox choice, int config) {
        // Configuration 0 is only editable in factory mode; disabled boxes show configuration 0.
        if (cfgWin.isConfigLoaded(config) && ((config != 0) || fFactoryEditFlag)) {
            choice.setEnabled(true);
            choice.setSelectedIndex(indexOf(cfgMenu.lValue[config]));
        } else {
            choice.setEnabled(false);
            choice.setSelectedIndex(indexOf(cfgMenu.lValue[0]));
        }
    }

    public void updateControls() {
        for (int i = 0; i <= 8; i++)
            updateChoice(editCfg[i], i);
    }

    public void updateControl(int iCfg) {
        updateChoice(editCfg[iCfg], iCfg);
    }

    public void propagateValue(int iSrc, int iDest) {
        editCfg[iDest].setSelectedIndex(editCfg[iSrc].getSelectedIndex());
    }
}
