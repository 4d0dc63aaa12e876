package com.dalvivik.pma.cfg;

/**
 * Creates the PAA menus of a data model and keeps them in step with the CSTs linked to it.
 */
public class PaaMenuFactory implements PmaCfgTokens {

    private PaaMenuFactory() {
    }

    /**
     * Creates the menu for a "paa_" tag: an item menu for "paa_itemN", else a PAA menu. Without
     * CSTs the menu is defeated.
     */
    public static PmaCfgMenu createPaaMenu(String name, PmaCfgDataModel dm) {
        PmaCfgMenu menu;
        if (name.startsWith(PAA_MENU_ITEM) && isNumber(name.substring(PAA_MENU_ITEM.length()))) {
            menu = new PaaItemMenu(name, dm);
        } else {
            menu = new PaaCfgMenu(name, dm);
        }
        if (PaaCfgMenu.getCstNames(dm).length == 0) {
            menu.setDefeat(true);
        }
        return menu;
    }

    private static boolean isNumber(String s) {
        if (s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * After a configuration is read from a printer: the bank menu ranges over the banks of eight
     * CSTs, and the bank and enable menus are defeated when all CSTs fit in one bank.
     */
    public static void validateUpload(PmaCfgDataModel dm) {
        int count = PaaCfgMenu.getCstNames(dm).length;
        if (count == 0) {
            return;
        }
        int banks = (count + 7) / 8;
        PmaCfgMenu bank = PmaCfgMenu.getMenu(PAA_BANK_MENU, dm, false);
        if (bank != null) {
            for (int i = 0; i <= 9; i++) {
                bank.lMin[i] = 1;
                bank.lMax[i] = banks;
                if (bank.lValue[i] < 1 || bank.lValue[i] > banks) {
                    bank.lValue[i] = 1;
                }
            }
            bank.setDefeat(count <= 8);
        }
        PmaCfgMenu enable = PmaCfgMenu.getMenu(PAA_ENABLE_MENU, dm, false);
        if (enable != null) {
            enable.setDefeat(count <= 8);
        }
        refreshItems(dm);
    }

    /**
     * After a file made for other CSTs is opened: the upload corrections, and PAA selections
     * that point past the CSTs are reset to none.
     */
    public static void validatePaaMenu(PmaCfgDataModel dm) {
        validateUpload(dm);
        int count = PaaCfgMenu.getCstNames(dm).length;
        PmaCfgMenu cst = PmaCfgMenu.getMenu(PAA_CST_MENU_NEW, dm, false);
        if (cst == null) {
            cst = PmaCfgMenu.getMenu(PAA_CST_MENU_OLD, dm, false);
        }
        if (cst != null) {
            for (int i = 0; i <= 9; i++) {
                if (cst.lValue[i] > Math.min(8, count)) {
                    cst.lValue[i] = 0;
                }
            }
        }
    }

    /**
     * After a version 1 file is opened: it has no bank menu values, so every configuration
     * starts at the first bank.
     */
    public static void validateVersion1Menu(PmaCfgDataModel dm) {
        PmaCfgMenu bank = PmaCfgMenu.getMenu(PAA_BANK_MENU, dm, false);
        if (bank != null) {
            for (int i = 0; i <= 9; i++) {
                bank.lValue[i] = 1;
            }
        }
        validateUpload(dm);
    }

    /** Whether a PAA menu is written to a configuration file. */
    public static boolean writeVersion1Menu(PmaCfgDataModel dm, PmaCfgMenu menu) {
        return PaaCfgMenu.validatePaaMenu(menu.pchName, dm);
    }

    /** Updates the item names to the bank selected in each item menu's active configuration. */
    private static void refreshItems(PmaCfgDataModel dm) {
        for (int i = 0; i <= 8; i++) {
            PmaCfgMenu item = PmaCfgMenu.getMenu(PAA_MENU_ITEM + i, dm, false);
            if (item instanceof PaaItemMenu) {
                ((PaaItemMenu)item).cstNames = PaaCfgMenu.getCstNames(dm);
                item.setActiveCfg(item.getActiveCfg());
            }
        }
    }
}
