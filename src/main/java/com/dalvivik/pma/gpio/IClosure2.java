package com.dalvivik.pma.gpio;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class IClosure2 extends DefaultListCellRenderer {
    private final com.dalvivik.pma.gpio.GpioPrintModule owner;

    IClosure2(final com.dalvivik.pma.gpio.GpioPrintModule owner) {
        this.owner = owner;
    }

    public Component getListCellRendererComponent(final JList list, final Object text, final int n, final boolean b, final boolean b2) {
        super.getListCellRendererComponent(list, text, n, b, b2);
        // Font items are shown by font name; all other values keep the default text from the
        // superclass.
        if (text instanceof Font) {
            this.setText(((Font) text).getName());
        }
        return this;
    }
}
