package com.dalvivik.pma.cfg;

/**
 * NullEditor shows the common editor layout for a menu without an editable
 * value; it collects and copies nothing.
 */
public class NullEditor extends MenuEditorFrame {

    public NullEditor(PmaCfgFrame parent, PmaCfgMenu menu, int page, boolean editable) {
        super(parent, menu, page, editable);
    }

    /**
     * Initializes the menu field editor prior to displaying it.
     * This defers all GUI creation until the application is actually
     * going to utilize the object.
     */
    public void refreshFields() {
        if (hasChanges()) {
            try {
                buildLayout(null);
                refreshAll();
                setVisible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("Null Editor cannot edit " + menu);
        }
    }

    /**
     * Checks whether this editor can edit the menu's type.
     *
     * @return boolean always true
     */
    public boolean hasChanges() {
        // Always true, so the else branch in refreshFields never runs.
        return (true);
    }

    /**
     * No value to collect, refresh or copy, so these overrides do nothing.
     */
    public void collectValues() {
    }

    public void refreshExtras() {
    }

    public void onValueChanged(int page) {
    }

    public void copyValue(int source, int target) {
    }
}
