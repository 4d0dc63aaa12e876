package com.dalvivik.pma.cfg;

/**
 * A special top-level editor for the PAA On/Off item that takes into account
 * the existence of PAA-type sub-menus.
 */
public class PaaMenuEditor extends ItemMenu {

    /**
     * Snapshot of lValue per slot taken when editing starts, compared in endEdit to find changed
     * slots.
     */
    int savedValues[] = new int[9];

    public PaaMenuEditor(PmaCfgDataModel dm) {
        super("paa_menu1", dm);
        setMessage("PAA: Status", 0);
        Mt = 2;
        lInc = 2;
        //  Hide it when there are no more than 8 feature files
        if (dm.getCstNames().length <= 8) {
            setDefeat(true);
        }
    }

    public void edit(PmaCfgFrame f, boolean factEd) {
        for (int i = 0; i < 9; ++i) {
            savedValues[i] = lValue[i];
        }
        super.edit(f, factEd);
    }

    public void endEdit() {
        super.endEdit();
        //See if they were changed.  If so, take care of the subsidiaries
        for (int i = 0; i < 9; ++i) {
            // Only slots whose value differs from the snapshot push updates to the sub-menus.
            if (savedValues[i] != lValue[i]) {
                updatePaaMenus(i);
            }
        }
    }

    /**
     * Stepping the value updates the sub-menus at once, not only when editing ends.
     */
    public void menuNext(int index, CfgExtRules rules) {
        super.menuNext(index, rules);
        updatePaaMenus(index);
    }

    public void menuPrev(int index, CfgExtRules rules) {
        super.menuPrev(index, rules);
        updatePaaMenus(index);
    }

    public void updatePaaMenus(int index) {
        // Missing sub-menus come back as null and are skipped by applyToMenu.
        applyToMenu(getMenu("paa_menu2", dataModel, false), index, 1);
        applyToMenu(getMenu("paa_menu", dataModel, false), index, 0);
    }

    private void applyToMenu(PmaCfgMenu item, int config, int val) {
        if (item != null) {
            item.setValue(val, config);
            // When this item is 0 the sub-menu is marked with 0x94 (hidden bits plus 0x04); any
            // nonzero value clears all three.
            if (lValue[config] == 0) //  off
            {
                item.fAccess[config] |= 0x94;
            }
            else {
                item.fAccess[config] &= ~0x94;
            }
        }
    }
}
