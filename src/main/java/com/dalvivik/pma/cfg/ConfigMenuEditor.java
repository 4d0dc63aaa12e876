package com.dalvivik.pma.cfg;

/**
 * This class is the extension of menu editor specifically for configuration editor
 */

public class ConfigMenuEditor extends MenuEditor {

    /**
     * Constructor
     */
    public ConfigMenuEditor(ConfigEditFrame owner, PmaCfgMenu menu, int current, boolean changeFlag) {
        super(owner, menu, current, changeFlag);
    }

    /**
     * abstract methods that need to be created in extended classes
     */
    public void showEditor(){
        if ( canEdit() ) {
            try {
                buildLayout(null);
                refreshAllBoxes();
                setVisible(true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println ( "Null Editor cannot edit " + menu );
        }

    }
    public boolean canEdit(){ return true; }
    /**
     * No-op overrides: this editor keeps no extra per-field state to commit, refresh or copy.
     */
    public void commitAll(){;}
    public void refreshAll(){;}
    public void refreshOne(int i){;}
    public void copyField(int from,int to){ ; }
}
