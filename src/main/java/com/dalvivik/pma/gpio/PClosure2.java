package com.dalvivik.pma.gpio;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class PClosure2 extends DefaultListCellRenderer {

    PClosure2(GpioPrintDialog printdialog) {
        this.printdialog = printdialog;
    }

    /**
     * Fonts show by their font name; any other value keeps the default rendering.
     */
    public Component getListCellRendererComponent(JList jlist, Object obj,
            int i, boolean flag, boolean flag1) {
        super.getListCellRendererComponent(jlist, obj, i, flag, flag1);
        if (obj instanceof Font) {
            Font font = (Font) obj;
            setText(font.getName());
        }
        return this;
    }

    private final GpioPrintDialog printdialog;
}
