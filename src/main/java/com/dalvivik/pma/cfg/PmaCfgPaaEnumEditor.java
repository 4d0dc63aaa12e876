/*
 * Enumeration editor whose choices are the custom names from the data model, which the constructor
 * reads once. edit fills a combo box for each of the slots 0 to 8. With at most eight names, each
 * box lists the paa_item0 menu name followed by every custom name. With more, each slot lists only
 * the bank of up to eight names picked by that slot's paa_menu2 value. The selected index is
 * stored as the slot's value, and updateChoice selects it back.
 */
package com.dalvivik.pma.cfg;

import javax.swing.JComboBox;

public class PmaCfgPaaEnumEditor extends PmaCfgEnumEditor {
    String[] cstNames;

    public PmaCfgPaaEnumEditor(PmaCfgFrame cfg, PmaCfgMenu Menu, int DefaultDest, boolean fFactoryEdit) {
        super(cfg, Menu, DefaultDest, fFactoryEdit);

        cstNames = Menu.dataModel.getCstNames();
    }

    public void edit() {
        if (typeOk()) {
            try {
                jbInit((javax.swing.JLabel)null);

                if (cstNames.length <= 8) {
                    String firstEntry = PmaCfgMenu.getMenu("paa_item0", cfgMenu.dataModel, false).getName();

                    for (int i = 0; i <= 8; i++) {
                        groupBox[i].add(editCfg[i], "Center");

                        editCfg[i].addItem(firstEntry);

                        for (int j = 0; j < cstNames.length; j++) {
                            editCfg[i].addItem(cstNames[j]);
                        }
                    }
                } else {
                    PmaCfgMenu bankMenu = PmaCfgMenu.getMenu("paa_menu2", cfgMenu.dataModel, false);
                    int offSet, cstsInBank;

                    for (int i = 0; i <= 8; i++) {
                        // Bank value b starts at name (b-1)*8, and values of 0 or below start at
                        // name 0. With 20 names and b = 3, offSet is 16 and cstsInBank is 4. An
                        // offset past the end leaves the box empty.
                        offSet = Math.max(0, (bankMenu.getValue(i)-1) * 8);
                        cstsInBank = Math.min(8, cstNames.length - offSet);

                        groupBox[i].add(editCfg[i], "Center");

                        for (int j = 0; j < cstsInBank; j++) {
                            editCfg[i].addItem(cstNames[offSet+j]);
                        }
                    }
                }
                update();
                setVisible(true);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("Enumeration Editor cannot edit " + cfgMenu);
        }
    }

    protected void updateConfig(JComboBox choice, int iCfg) {
        if (cfgWin.isConfigLoaded(iCfg))
            cfgMenu.lValue[iCfg] = choice.getSelectedIndex();
    }

    public void updateConfig() {
        for (int i = 0; i <= 8; i++)
            updateConfig(editCfg[i], i);
    }

    protected void updateChoice(JComboBox choice, int config) {
        int index = 0;
        // Slot 0 is editable only in factory edit mode. A disabled or unloaded slot shows slot 0's
        // value, and an index past the list is clamped to the last item.
        if (cfgWin.isConfigLoaded(config) && ((config != 0) || fFactoryEditFlag)) {
            choice.setEnabled(true);
            index = cfgMenu.lValue[config];
        } else {
            choice.setEnabled(false);
            index = cfgMenu.lValue[0];
        }

        if (index >= choice.getItemCount())
            index = choice.getItemCount() - 1;

        choice.setSelectedIndex(index);
    }
}
