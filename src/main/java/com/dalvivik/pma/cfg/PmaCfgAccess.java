package com.dalvivik.pma.cfg;

/**
 * Access to the menus of a configuration by tag, for the rules in CfgExtRules.
 */
public interface PmaCfgAccess {

    /** Returns the menu with the given tag, or null. */
    PmaCfgMenu getMenu(String tag);

    /** Returns the value of the tagged menu in configuration cfg, or -1 when there is none. */
    int getMenuValue(String tag, int cfg);

    /** Returns the model name of the printer the configuration belongs to, or "". */
    String getPrinterModelString();
}
