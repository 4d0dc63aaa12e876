package com.dalvivik.pma.oppanel;

import com.dalvivik.pma.components.PrinterStatus2;

import java.awt.Rectangle;
import java.util.Observable;

/**
 * The two-line panel display of the layout: shows the printer's panel text and a blinking
 * cursor whose position (row * 64 + column, -1 = none) comes from the printer.
 */
public class PanelDisplay extends LcdPanel {

    private PanelLayoutBase layout;

    public PanelDisplay(PanelLayoutBase layout, Rectangle bounds, int mode) {
        super(null, bounds, mode);
        this.layout = layout;
    }

    public void addNotify() {
        super.addNotify();
        layout.addObserver(this);
    }

    public void removeNotify() {
        super.removeNotify();
        layout.removeObserver(this);
    }

    /** Panel lines 0 and 1 of the printer status. */
    public void update(Observable o, Object arg) {
        int row = ((Integer)arg).intValue();
        if (row == 0 || row == 1) {
            String text = ((PrinterStatus2)o).getMessage(row);
            if (text != null)
                setLine(row, text);
        }
    }

    public void setState(int cursorOffset) {
        setCursor(cursorOffset);
    }

    public boolean isBlinking() {
        return isCursorActive();
    }

    public void blink(boolean on) {
        setCursorVisible(on);
    }

    public int getButtonState() {
        return getCursorPosition();
    }

    public String getScreenState() {
        return getText2();
    }
}
