package com.dalvivik.pma.cfg;

/**
 * Editor for items with no editable value: it shows the common dialog with no extra field and
 * commits nothing.
 */
public class NullEditor extends AbstractConfigDialog {

    public NullEditor(ConfigEditor parentForm, ConfigItem item, int n, boolean x) {
        super(parentForm, item, n, x);
    }

    /**
     * Create and populate the editor UI
     */
    public void load() {
        if (canEdit()) {
            try {
                // A null component passes no extra field to the shared dialog layout.
                buildUi(null);
                refreshAll();
                setVisible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            System.out.println("Null Editor cannot edit " + 
                config);
        }
    }

    /**
     * Can we edit this item type?
     * @return true if editable
     */
    public boolean canEdit() {
        return true;
    }

    /**
     * Commit values that have changed to the configuration tree
     */
    public void readValues() {
        //no-op
    }

    /**
     * Update the displayed values of the tree items.
     */
    public void refreshValues() {
        //no-op
    }
    
    public void refreshUnitView(int i) {}
    
    public void copyTo(int s, int d) {}

}
