package com.dalvivik.pma.gpio;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class PrintModuleFontRenderer extends DefaultListCellRenderer {
    private final com.dalvivik.pma.gpio.GpioPrintModule owner;

    PrintModuleFontRenderer(final com.dalvivik.pma.gpio.GpioPrintModule owner) {
        this.owner = owner;
    }

    public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Font items are shown by font name; all other values keep the default text from the
        // superclass.
        if (value instanceof Font) {
            this.setText(((Font) value).getName());
        }
        return this;
    }
}
