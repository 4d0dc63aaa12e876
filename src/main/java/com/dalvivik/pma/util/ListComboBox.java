package com.dalvivik.pma.util;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ListComboBox extends JComboBox {

    /**
     * Create empty JComboBox
     *
     */
    public ListComboBox() {
    }

    /**
     * Create JComboBox with Object[]
     *
     * @param items List of items
     */
    public ListComboBox(Object[] items) {
        setItems(items);
    }

    /**
     * Replace JComboBox list with specified Object[]
     *
     * @param items List of items
     */
    public void setItems(Object[] items) {
        setItemsRange(items, 0, (items == null) ? 0 : items.length);

    }

    /**
     * Replace JComboBox list with range of Object[]
     *
     * @param items List of items
     * @param start Lowest index of range (inclusive)
     * @param end Highest index of range (non-inclusive)
     */
    public void setItemsRange(Object[] items, int start, int end) {
        // Assumes the model is still a DefaultComboBoxModel; a different model set later fails
        // this cast.
        DefaultComboBoxModel dcm = (DefaultComboBoxModel) getModel();
        // Existing entries are always removed, so null items leaves the list empty.
        dcm.removeAllElements();

        if (items != null) {
            // No bounds are checked: start below 0 or end past items.length throws; end not
            // greater than start adds nothing.
            for (int i = 0; (i + start) < end; i++) {
                dcm.addElement(items[i + start]);
            }
        }
    }
}
