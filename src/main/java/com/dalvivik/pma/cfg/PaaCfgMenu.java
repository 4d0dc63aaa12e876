package com.dalvivik.pma.cfg;

/**
 * A menu of the printer's PAA (custom sequence table) settings. It keeps the names of the
 * CSTs linked to the data model; they are listed eight to a bank.
 */
public class PaaCfgMenu extends PmaCfgMenu {

    /** The CST names of the data model, never null. */
    protected String[] cstNames;

    public PaaCfgMenu(String name, PmaCfgDataModel model) {
        super(name, model);
        cstNames = getCstNames(model);
    }

    static String[] getCstNames(PmaCfgDataModel dm) {
        String[] names = (dm == null) ? null : dm.getCstNames();
        return (names == null) ? new String[0] : names;
    }

    /**
     * Tells whether the PAA menu with this tag belongs to a printer with the model's CSTs: the
     * bank and enable menus only when there are more than eight, an item only while its number
     * falls within a bank.
     */
    public static boolean validatePaaMenu(String tag, PmaCfgDataModel dm) {
        int count = getCstNames(dm).length;
        if (tag.equals(PAA_BANK_MENU) || tag.equals(PAA_ENABLE_MENU)) {
            return count > 8;
        }
        if (tag.startsWith(PAA_MENU_ITEM)) {
            int item;
            try {
                item = Integer.parseInt(tag.substring(PAA_MENU_ITEM.length()));
            } catch (NumberFormatException e) {
                return false;
            }
            // With more than eight CSTs, items 1..8 show the bank; otherwise item 0 is "none".
            return (count > 8) ? (item > 0 && item <= 8) : (item <= count);
        }
        return true;
    }
}
