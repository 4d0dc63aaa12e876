/*
 * A KeyPanel whose color follows the inherited active flag, repainting after every command so a
 * change shows at once. The layout constructor switches to oval mode, drawn by hand; the other
 * constructor keeps the default mode, where the background is set and the superclass paints it
 * with a lowered soft bevel.
 */
package com.dalvivik.pma.display;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.border.SoftBevelBorder;

public class ShadedPanel extends KeyPanel {

  public static final int MODE_DEFAULT = 0;
  public static final int MODE_OVAL = 1;

  private int mode = MODE_DEFAULT;
  private Color shadowColor = Color.lightGray;

  public ShadedPanel(PanelFrame frame, KeySpec layout) {
    super(frame, layout);
    mode = MODE_OVAL;
  }

  public ShadedPanel(PanelFrame frame) {
    super(frame);
    setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setShadowColor(Color shadowColor) {
    this.shadowColor = shadowColor;
  }

  @Override
  public void handleCommand(int command, int key, PanelFrame frame) {
    super.handleCommand(command, key, frame);
    repaint();
  }

  @Override
  public void paintComponent(Graphics g) {
    switch (this.mode) {
      case MODE_OVAL:
        int w = getWidth();
        int h = getHeight();
        g.setColor(Color.black);
        g.fillRect(0, 0, w, h);
        g.setColor(this.shadowColor);
        // The state oval is inset by one pixel at the top and left only, leaving a thin
        // shadowColor rim there over the black corners.
        g.fillOval(0, 0, w, h);
        g.setColor(active
            ? this.edgeColor
            : this.fillColor);
        g.fillOval(1, 1, w - 1, h - 1);
        break;
      default:
        setBackground(active
            ? this.edgeColor
            : this.fillColor);
        super.paintComponent(g);
        break;
    }
  }
}
