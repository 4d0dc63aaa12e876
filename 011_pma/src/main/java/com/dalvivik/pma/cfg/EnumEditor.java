package com.dalvivik.pma.cfg;

import java.awt.BorderLayout;

import javax.swing.JComboBox;

/** Enumerated values dialog editor. */

public class EnumEditor extends SettingEditor {

    /**
     * Choice labels taken from the data model's saved languages when the editor is built; the
     * index of each entry is what gets committed.
     */
    String[] items;

    /** Constructor. Creates a new UI (from SettingEditor) for editing
            the specified menu. */
    public EnumEditor(ConfigEditFrame frame, PmaCfgMenu menu, int nCol, boolean factorySet) {
        super(frame, menu, nCol, factorySet);
        // Read once here, so showEditor works on this snapshot of the list.
        items = menu.dataModel.getSavedLanguages();
    }

    /** Checks that the editor can be used for the menu, builds the base UI
            and loads the choices into the combo boxes. */
    public void showEditor() {
        if (canEdit()) {
            try {
                initEditor(null);	// build the base editor layout
                /* Load the combo boxes and display the choices */
                if (items.length <= 8) {
                    // Short lists get a leading entry named after paa_item0, so index 0 in every
                    // combo box stands for that entry and item j sits at index j+1.
                    PmaCfgMenu nullMenu = PmaCfgMenu.getMenu("paa_item0", menu.dataModel, false);
                    String nullString = nullMenu.getName();
                    // Nine columns, 0 through 8, each with its own panel and combo box.
                    for (int i = 0; i <= 8; i++) {
                        panels[i].add(choices[i], BorderLayout.CENTER);
                        choices[i].addItem(nullString);	// first entry is the null item's name
                        for (int j = 0; j < items.length; j++)
                            choices[i].addItem(items[j]);
                    }
                } else { // more than 8 items: show the page chosen in paa_menu2
                    PmaCfgMenu pageMenu = PmaCfgMenu.getMenu("paa_menu2", menu.dataModel, false);
                    for (int i = 0; i <= 8; i++) {
                        // Page p of paa_menu2 starts at item (p-1)*8; page 2 starts at item 8. A
                        // page value of 0 or less is clamped to item 0.
                        int first = Math.max(0, (pageMenu.getValue(i) - 1) * 8);
                        // At most 8 entries per page; with 11 items on page 2 this gives 3
                        // entries, items 8 to 10.
                        int last = Math.min(8, items.length - first);
                        panels[i].add(choices[i], BorderLayout.CENTER);
                        for (int j = 0; j < last; j++)
                            choices[i].addItem(items[first + j]);
                    }
                }
                // Runs only after the combo boxes are filled, since loading selects entries by
                // index.
                loadData();
                setVisible(true);
            } catch (Exception excep) {
                excep.printStackTrace();
            }
        } else // problem
            System.out.println("Enumeration Editor cannot edit " + menu);
    }

    /** A choice has been made, so write the corresponding enumerated value
            into the data structure. */
    protected void commitChoice(JComboBox choice, int col) {
        if (configFrame.isConfigEnabled(col)) {
            // Stores the raw combo index, which in the short-list layout is offset by the leading
            // entry.
            menu.lValue[col] = choice.getSelectedIndex();
        }
    }

    /** All columns changed at once. */
    public void commitAll() {
        for (int i = 0; i <= 8; i++)
            commitChoice(choices[i], i);
    }

    /** Enable or disable a column. */
    protected void refreshChoice(JComboBox choice, int col) {
        // Column 0 stays read-only unless this is a factory edit.
        if (configFrame.isConfigEnabled(col) && !(col == 0 && !factoryEdit)) {
            choice.setEnabled(true);
            choice.setSelectedIndex(menu.lValue[col]);
        } else {
            choice.setEnabled(false);
            // A disabled column shows column 0's value.
            choice.setSelectedIndex(menu.lValue[0]);
        }
    }

}
