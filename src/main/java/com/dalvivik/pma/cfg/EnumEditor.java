/*
 * Builds a nine-panel editor for a menu whose value is one of its child menus. refreshFields makes
 * two passes over the children with the same filters: the first counts them and the second records
 * each one's name and child index. It then fills one combo box per configuration and shows the
 * frame. Each combo box holds positions in the filtered list, while menu.lValue holds child
 * indices. itemIndices maps a position to a child index, and indexOfValue maps a child index back
 * to a position. loadComboValue and refreshExtras copy model values into the boxes, and
 * saveComboValue and collectValues copy them back.
 */
package com.dalvivik.pma.cfg;

import java.awt.BorderLayout;

import javax.swing.JComboBox;

/**
 * EnumEditor edits a menu whose value is chosen from its child items. Each
 * configuration gets a combo box listing the visible, editable children.
 */
public class EnumEditor extends MenuEditorFrame {

    /**
     * One box for each configuration 0 through 8, which is the range every loop below walks.
     */
    JComboBox[] comboBoxes = new JComboBox[9];
    /**
     * Entry i of itemNames and itemIndices describes combo position i; itemIndices holds the
     * child's index within menu.children.
     */
    String[] itemNames;
    int[] itemIndices;
    /**
     * Also used as a running counter while refreshFields fills the arrays, so it equals the entry
     * count only after that pass finishes.
     */
    int itemCount;

    public EnumEditor(PmaCfgFrame parent, PmaCfgMenu menu, int page, boolean editable) {
        super(parent, menu, page, editable);

        for (int i = 0; i < comboBoxes.length; i++) {
            comboBoxes[i] = new JComboBox();
        }
        // refreshFields counts upward from the zero set here.
        itemNames = null;
        itemIndices = null;
        itemCount = 0;
    }

    /**
     * Initializes the menu field editor prior to displaying it.
     * This defers all GUI creation until the application is actually
     * going to utilize the object.
     */
    public void refreshFields() {
        // hasChanges only checks the menu type here, so other menus are refused with a console
        // message.
        if (hasChanges()) {
            try {
                // The first pass only counts the qualifying children, so both arrays can be sized
                // exactly.
                int fieldCount = menu.children.size();
                for (int i = 0; i < fieldCount; i++) {
                    PmaCfgMenu field = menu.getChild(i);
                    if (field.fEditable == true) {
                        // A feature child qualifies only when bit 0x20 of its configuration-0
                        // access is set. Every filter reads configuration 0 only, so one list
                        // serves all nine boxes.
                        if (field.fFeature == false || (field.fFeature == true && (field.fAccess[0] & 0x20) != 0)) {
                            // Children with bit 0x10 set in their configuration-0 access are left
                            // out.
                            if ((field.fAccess[0] & 0x10) == 0) {
                                // Children without a configuration-0 message are left out.
                                if (field.getMessage(0) != null) {
                                    itemCount++;
                                }
                            }
                        }
                    }
                }
                // When no child qualifies, nothing is built and the frame is not shown.
                if (itemCount > 0) {
                    itemNames = new String[itemCount];
                    itemIndices = new int[itemCount];
                    // The counter is reset and reused as the write position. This pass must apply
                    // exactly the filters of the first pass or the arrays would not match the
                    // count. For example, with children 0 to 4 where only 1 and 3 qualify,
                    // itemIndices becomes {1, 3}.
                    itemCount = 0;
                    for (int i = 0; i < fieldCount; i++) {
                        PmaCfgMenu field = menu.getChild(i);
                        if (field.fEditable == true) {
                            if (field.fFeature == false || (field.fFeature == true && (field.fAccess[0] & 0x20) != 0)) {
                                if ((field.fAccess[0] & 0x10) == 0) {
                                    if (field.getMessage(0) != null) {
                                        itemIndices[itemCount] = i;
                                        itemNames[itemCount] = field.toEnumString();
                                        itemCount++;
                                    }
                                }
                            }
                        }
                    }
                    // The frame is shown only after the boxes are built; an exception skips
                    // setVisible.
                    buildComboBoxes();
                    setVisible(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("Enumeration Editor cannot edit " + menu);
        }
    }

    /**
     * Checks whether this editor can edit the menu's type.
     *
     * @return boolean true if the menu is an enumeration
     */
    public boolean hasChanges() {
        // Only menus whose Mt is 2 are accepted; IntegerEnumEditor widens this to 8 and 9.
        return (menu.Mt == 2);
    }

    protected void saveComboValue(JComboBox combo, int cfg) {
        if (configSet.isConfigLoaded(cfg)) {
            // Maps the combo position back to a child index: with itemIndices {1, 3}, position 1
            // stores 3. Configurations that are not loaded keep their value.
            menu.lValue[cfg] = itemIndices[combo.getSelectedIndex()];
        }
    }

    public void collectValues() {
        for (int cfg = 0; cfg <= 8; cfg++) {
            saveComboValue(comboBoxes[cfg], cfg);
        }
    }

    /**
     * This is a linear search. A value matching no entry gives position 0, so the first entry is
     * selected.
     */
    public int indexOfValue(int value) {
        for (int i = 0; i < itemIndices.length; i++) {
            if (itemIndices[i] == value) {
                return i;
            }
        }
        return 0;
    }

    protected void loadComboValue(JComboBox combo, int cfg) {
        // Configuration 0 is editable only during a factory edit. A disabled box shows the
        // configuration-0 value instead of its own.
        if (configSet.isConfigLoaded(cfg) && (cfg != 0 || factoryEdit)) {
            combo.setEnabled(true);
            combo.setSelectedIndex(indexOfValue(menu.lValue[cfg]));
        } else {
            combo.setEnabled(false);
            combo.setSelectedIndex(indexOfValue(menu.lValue[0]));
        }
    }

    public void refreshExtras() {
        for (int cfg = 0; cfg <= 8; cfg++) {
            loadComboValue(comboBoxes[cfg], cfg);
        }
    }

    public void onValueChanged(int page) {
        // Only the box for the given page is reloaded from the model.
        loadComboValue(comboBoxes[page], page);
    }

    /**
     * Copies the selected position only; menu.lValue changes when collectValues runs.
     */
    public void copyValue(int source, int target) {
        comboBoxes[target].setSelectedIndex(comboBoxes[source].getSelectedIndex());
    }

    /**
     * Places a combo box on each of the nine configuration panels and fills
     * it with the item names.
     */
    public void buildComboBoxes() throws Exception {

        buildLayout(null);

        for (int cfg = 0; cfg <= 8; cfg++) {
            // Each box goes in the center of its configuration's panel and receives the same item
            // list.
            menuPanels[cfg].add(comboBoxes[cfg], BorderLayout.CENTER);
            for (int i = 0; i < itemCount; i++) {
                comboBoxes[cfg].addItem(itemNames[i]);
            }
        }
        // Runs after every box holds all its items, so selections made from here on index a filled
        // list.
        refreshAll();
    }

    void closeAndDispose() {
        for (int cfg = 0; cfg <= 8; cfg++) {
            comboBoxes[cfg].removeAll();
        }
        // The item arrays are dropped before the superclass closes the frame.
        itemNames = null;
        itemIndices = null;
        super.closeAndDispose();
    }
}
