package com.dalvivik.pma.ui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Remembers where a frame stands while it is neither maximized nor iconified, so the
 * normal position and size can be saved even when the frame is closed maximized.
 */
public class WindowPlacement extends ComponentAdapter {
    private final Frame frame;
    private Point position = new Point();
    private Dimension size = new Dimension();

    public WindowPlacement(Frame frame) {
        this.frame = frame;
        frame.addComponentListener(this);
        update();
    }

    public void componentMoved(ComponentEvent e) {
        update();
    }

    public void componentResized(ComponentEvent e) {
        update();
    }

    private void update() {
        if (frame.getExtendedState() == Frame.NORMAL) {
            position = frame.getLocation();
            size = frame.getSize();
        }
    }

    /** The frame's last normal position. */
    public Point getPosition() {
        return new Point(position);
    }

    /** The frame's last normal size. */
    public Dimension getSize() {
        return new Dimension(size);
    }
}
