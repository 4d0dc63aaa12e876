package com.dalvivik.pma.gpio;

import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * A comboBox UI whose popup records where an item was chosen.
 */
class CustomComboBoxUi extends MetalComboBoxUI {
    final GpioMapFrame.SelectableComboBox selectableBox;
    
    CustomComboBoxUi(GpioMapFrame.SelectableComboBox selectableBox) {
        this.selectableBox = selectableBox;
    }
    
    /**
     * Swaps in a popup that reports back to selectableBox on mouse release.
     */
    public ComboPopup createPopup() {
        return new CustomComboPopup(this, comboBox);
    }
}
