package com.dalvivik.pma.gpio;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Defines the popup list for <code>SelectionComboBox</code>.
 * <p>This popup only allows the user to close the popup with selected items.</p>
 *
 */
class SelectionComboPopup extends BasicComboPopup
{
    
    /**
     * The UI instance for the combo popup.
     */
    private final A7Closure5 ui;

    /**
     * Constructor.
     * 
     * @param ui - A <code>A7Closure5</code> object.
     * @param box - The <code>JComboBox</code>.
     */
    SelectionComboPopup(A7Closure5 ui, JComboBox box)
    {
        super(box);
        this.ui = ui;
    }

    /**
     * Hide the popup widget.
     * 
     * <p>The popup only hides when the selected item is selectable
     * and its id is not -268435456.</p>
     */
    public void hide()
    {
        int index = list.getSelectedIndex();
        // With nothing selected the index is -1; then getItemAt returns null and the popup
        // hides normally.
        EntityItem item = (EntityItem)comboBox.getItemAt(index);
        // Keeps the popup open while the highlighted item is the -268435456 entry or is not
        // selectable, so the list can only be closed on a usable choice.
        if (item != null && (item.getId() == -268435456 ||
            !item.isSelectable()))
        {
            return;
        }
        super.hide();
    }

}
