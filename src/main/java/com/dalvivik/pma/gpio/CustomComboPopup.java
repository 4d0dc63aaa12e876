/*
 * A combo popup whose list reacts to mouse release through PopupMouseReleaseAdapter, which uses
 * the combo box and list exposed here.
 */
package com.dalvivik.pma.gpio;

import java.awt.event.MouseListener;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * A combo popup that handles item selection on mouse release.
 */
class CustomComboPopup extends BasicComboPopup {
    final CustomComboBoxUi ui;
    
    CustomComboPopup(CustomComboBoxUi ui, JComboBox combo) {
        super(combo);
        this.ui = ui;
    }
    
    /**
     * Runs from within super(combo), before ui is assigned; the adapter reads ui only later, on
     * release.
     */
    protected MouseListener createListMouseListener() {
        return new PopupMouseReleaseAdapter(this);
    }

    JComboBox getComboBox() {
        return comboBox;
    }

    public JList getList() {
        return list;
    }
}
