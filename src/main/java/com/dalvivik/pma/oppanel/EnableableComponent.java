package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/**
 * A key of the operator panel: a click sends its code to the printer; with shift held the
 * key is queued (shown cyan) and the queue is sent when shift is released. The layout
 * enables and disables all keys together.
 */
public class EnableableComponent extends JButton implements KeyListener {

    protected Color disabledColor = Color.gray;
    protected Color disabledBackground = Color.lightGray;
    protected int width;
    protected int height;
    protected PanelLayoutBase panel;
    protected ItemModel model;
    private Color fillColor;

    public EnableableComponent(PanelLayoutBase toPanel, ItemModel model, ButtonSpec spec) {
        panel = toPanel;
        this.model = model;
        width = spec.getWidth();
        height = spec.getHeight();
        fillColor = spec.getFillColor();
        setBackground(fillColor);
        setBounds(spec.getX(), spec.getY(), width, height);
        addKeyListener(this);
        addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                if (!isEnabled())
                    return;
                if (e.isShiftDown()) {
                    panel.addPendingBlock(EnableableComponent.this, EnableableComponent.this.model.code);
                    setBackground(Color.cyan);
                }
                else
                    panel.sendCommand(EnableableComponent.this.model.code);
            }
        });
        toPanel.getLayeredPane().add(this);
    }

    /** The queued code was sent: show the key as it was. */
    public void acknowledge() {
        setBackground(fillColor);
    }

    public void keyReleased(KeyEvent ev) {
        if (ev.getKeyCode() == KeyEvent.VK_SHIFT)
            panel.flushPending();
    }

    public void keyPressed(KeyEvent ev) {
    }

    public void keyTyped(KeyEvent ev) {
    }
}
