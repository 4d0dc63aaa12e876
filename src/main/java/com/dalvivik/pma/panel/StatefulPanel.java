/*
 * Panel placed on a dialog's layered pane using a layout's bounds and colours. It keeps an integer
 * state that drives an active flag and repaints whenever that state changes.
 */
package com.dalvivik.pma.panel;

import java.awt.Color;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public abstract class StatefulPanel extends JPanel {

  protected Color fillColor;
  protected Color edgeColor;
  protected int originX;
  protected int originY;
  protected boolean active = false;
  private int state = 0;

  ////////////////////////////////////////////////////////////////////////////
  // Constructor

  public StatefulPanel(ConfigDialog panel, ButtonSpec spec, ExtendedButtonLayout layout) {
    originX = layout.getLeft();
    originY = layout.getTop();
    fillColor = new Color(layout.spacing);
    edgeColor = new Color(layout.margin);
    setBounds(originX, originY, layout.getWidth(), layout.getHeight());
    // The panel is added one layer above the default so that it draws over default-layer
    // components. The second constructor uses the default layer and leaves originX and originY at
    // 0.
    panel.getLayeredPane().add(this, new Integer(JLayeredPane.DEFAULT_LAYER.intValue() + 1));
  }

  public StatefulPanel(ConfigDialog printerPanel, ExtendedButtonLayout layout) {
    edgeColor = new Color(layout.margin);
    fillColor = new Color(layout.spacing);
    setBounds(layout.getLeft(), layout.getTop(), layout.getWidth(), layout.getHeight());
    printerPanel.getLayeredPane().add(this);
  }

  ////////////////////////////////////////////////////////////////////////////
  // State interface

  public int getState() {
    return state;
  }

  /**
   * Only a change repaints; state 1 sets active, 0 clears it, and any other value keeps the
   * current flag.
   */
  public void setState(int nextStateNumber) {
    if (nextStateNumber != state) {
      state = nextStateNumber;
      switch(state) {
      case 1:
        active = true;
        break;
      case 0:
        active = false;
      }
      repaint();
    }
  }

  /**
   * Sets active without touching state, so the two can disagree.
   */
  public void setActive(boolean state) {
    active = state;
    repaint();
  }

}
