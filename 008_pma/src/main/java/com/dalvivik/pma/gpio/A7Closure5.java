package com.dalvivik.pma.gpio;

import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * UI for <code>SelectionComboBox</code>.
 * <p>This object creates a <code>SelectionComboPopup</code>.</p>
 *
 */
class A7Closure5 extends MetalComboBoxUI
{
    
    /**
     * The owning <code>SelectionComboBox</code>.
     */
    private final GpioMappingFrame.SelectionComboBox owner;

    /**
     * Constructor.
     * 
     * @param owner - The <code>SelectionComboBox</code> object.
     */
    A7Closure5(GpioMappingFrame.SelectionComboBox owner)
    { this.owner = owner; }

    /**
     * Creates the popup that only closes on selectable items.
     * 
     * @return the popup
     */
    public ComboPopup createPopup()
    { return new SelectionComboPopup(this, comboBox); }
}
