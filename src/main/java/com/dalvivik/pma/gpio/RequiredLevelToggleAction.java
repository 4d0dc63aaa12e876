/*
 * Swing action that flips the required-level status label between shown and hidden each time it
 * fires.
 */
package com.dalvivik.pma.gpio;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RequiredLevelToggleAction extends AbstractAction {
    private final GpioBase.StatusLabel jlblRequiredLevel;
    private final GpioBase owner;

    RequiredLevelToggleAction(final GpioBase owner, final GpioBase.StatusLabel jlblRequiredLevel) {
        this.owner = owner;
        this.jlblRequiredLevel = jlblRequiredLevel;
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        jlblRequiredLevel.setVisible(!jlblRequiredLevel.isVisible());
    }
}
