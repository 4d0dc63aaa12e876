package com.dalvivik.pma.products;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands a new selection in one of the preference dialog's key combos to the dialog's check.
 */
class KeyComboListener implements ItemListener {

    private final PrinterDatabaseDialog dialog;

    KeyComboListener(PrinterDatabaseDialog dialog) {
        this.dialog = dialog;
    }

    public void itemStateChanged(ItemEvent ie) {
        if (ie.getStateChange() == ItemEvent.SELECTED) {
            dialog.onKeyComboChanged(ie);
        }
    }
}
