/*
 * Forwards every key press from a table to the owner's key handler, without filtering any here.
 */
package com.dalvivik.pma.gpio;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class GpioBaseKeyAdapter extends KeyAdapter {
    private final GpioBase owner;

    GpioBaseKeyAdapter(final GpioBase owner) {
        this.owner = owner;
    }

    public void keyPressed(final KeyEvent keyEvent) {
        owner.proccesTableKeyPressedEvent(keyEvent);
    }
}
