/*
 * Adds a colour, an integer kind and an enabled flag to the panel bounds, all set once in the
 * constructor and read back through getters.
 */
package com.dalvivik.pma.panel;

import java.awt.Color;

public class ColoredPanelBounds extends PanelBounds {
  private Color color;
  private int kind;
  private boolean enabled;

  public ColoredPanelBounds(
    int l,
    int t,
    int r,
    int b,
    Color c,
    int k,
    int g,
    int i,
    int m,
    boolean e) {
    // Geometry plus g, i and m go to PanelBounds; only c, k and e are kept here.
    super(l, t, r, b, g, i, m);
    color = c;
    kind = k;
    enabled = e;
  }

  public Color getColor() {
    return color;
  }

  public int getKind() {
    return kind;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
