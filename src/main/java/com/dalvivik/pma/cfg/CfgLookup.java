/*
 * Declares lookups of a menu or an integer by id, and the configuration's name.
 */
package com.dalvivik.pma.cfg;

public interface CfgLookup {

    public PmaCfgMenu getMenu(String id);

    public int getInt(String id, int value);

    public String getConfigName();

}
