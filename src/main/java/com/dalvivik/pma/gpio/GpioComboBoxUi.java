/*
 * Replaces the Metal combo popup with GpioComboPopup and keeps the entity combo box, so the popup
 * can record where and how an item was chosen.
 */
package com.dalvivik.pma.gpio;

import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

class GpioComboBoxUi extends MetalComboBoxUI {
    final GpioBase.GpioComboBox entityComboBox;

    GpioComboBoxUi(final GpioBase.GpioComboBox entityComboBox) {
        this.entityComboBox = entityComboBox;
    }

    public ComboPopup createPopup() {
        return new GpioComboPopup(this, comboBox);
    }
}
