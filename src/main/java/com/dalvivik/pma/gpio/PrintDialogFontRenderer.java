package com.dalvivik.pma.gpio;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class PrintDialogFontRenderer extends DefaultListCellRenderer {

    PrintDialogFontRenderer(GpioPrintDialog printdialog) {
        this.printdialog = printdialog;
    }

    /**
     * Fonts show by their font name; any other value keeps the default rendering.
     */
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof Font) {
            Font font = (Font) value;
            setText(font.getName());
        }
        return this;
    }

    private final GpioPrintDialog printdialog;
}
