/*
 * Scroll pane for the preview canvas that copies each new set of bounds into its owner
 * PreviewPanel's viewBounds, then calls the owner's applyZoom, so sizing tracks layout changes.
 */
package com.dalvivik.pma.gpio;

import java.awt.Component;

import javax.swing.JScrollPane;

class PreviewScrollPane extends JScrollPane {
    private final PreviewPanel owner;

    PreviewScrollPane (PreviewPanel owner, Component view) {
        super (view);
        this.owner = owner;
    }

    public void setBounds(int x, int y, int width, int height) {
        super.setBounds (x, y, width, height);
        owner.viewBounds.x = x;
        owner.viewBounds.y = y;
        owner.viewBounds.width = width;
        owner.viewBounds.height = height;
        owner.applyZoom();
    }
}
