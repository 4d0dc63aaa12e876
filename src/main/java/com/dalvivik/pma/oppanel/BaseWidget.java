package com.dalvivik.pma.oppanel;

import java.awt.Color;

import javax.swing.JPanel;

/**
 * A lamp or label of the operator panel, placed on the layout's layered pane; its state
 * comes from the printer: 0 off, 1 on, 2 blinking (toggled by the layout's busy timer).
 */
public class BaseWidget extends JPanel {

    protected PanelLayoutBase layout;
    protected ItemModel model;
    protected int x;
    protected int y;
    protected Color litColor;
    protected Color unlitColor;
    protected boolean lit = false;
    private int mode = 0;

    public BaseWidget(PanelLayoutBase layout, ItemModel model, ColoredBox box) {
        this(layout, box);
        this.model = model;
    }

    public BaseWidget(PanelLayoutBase layout, ColoredBox box) {
        this.layout = layout;
        x = box.getX();
        y = box.getY();
        unlitColor = new Color(box.backgroundColor);
        litColor = new Color(box.foregroundColor);
        setBounds(x, y, box.getWidth(), box.getHeight());
        setBackground(unlitColor);
        layout.getLayeredPane().add(this);
    }

    public void setState(int state) {
        mode = state;
        lit = (state != 0);
        repaint();
    }

    public int getMode() {
        return mode;
    }

    public void blink(boolean on) {
        lit = on;
        repaint();
    }
}
