/*
 * Menu editor whose callbacks for close, refresh, selection and range changes do nothing and whose
 * canEdit always returns true, so openEditor positions, builds and shows the inherited window.
 */
package com.dalvivik.pma.cfg;

/*******************************************************************************
 * NullEditor for Printer Maintenance Advisor
 *******************************************************************************/
public class NullEditor extends MenuEditor {

    public NullEditor(ConfigEditor anEditor, PmaCfgMenu aMenu, int anItemNumber, boolean aMacroRefresh) {
        super(anEditor, aMenu, anItemNumber, aMacroRefresh);
    }

    public boolean canEdit() {
        return true;
    }

    public void onClose() {
    }

    public void onRefresh() {
    }

    public void onSelect(int selection) {
    }

    public void onRangeChanged(int begin, int end) {
    }

    @Override
    public void openEditor() {
        // positionWindow receives null, and any exception from positioning, building or showing is
        // printed rather than passed to the caller.
        if (canEdit()) {
            try {
                positionWindow(null);
                buildContents();
                setVisible(true);
            } catch (Exception anE) {
                anE.printStackTrace();
            }
        } else System.out.println("Null Editor cannot edit " + menuItem);
    }


}
