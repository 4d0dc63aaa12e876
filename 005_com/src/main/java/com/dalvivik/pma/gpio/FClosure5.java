package com.dalvivik.pma.gpio;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Each invocation flips the required-level label between shown and hidden; it keeps no state of
 * its own.
 */
class FClosure5 extends AbstractAction {
    private final MappingPanel.PropertyLabel jlblRequiredLevel;
    private final MappingPanel owner;

    FClosure5(final MappingPanel owner, final MappingPanel.PropertyLabel jlblRequiredLevel) {
        this.owner = owner;
        this.jlblRequiredLevel = jlblRequiredLevel;
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        jlblRequiredLevel.setVisible(!jlblRequiredLevel.isVisible());
    }
}
