/*
 * Adds package-visible scale and offset values to the panel bounds.
 */
package com.dalvivik.pma.panel;

public class ExtendedPanelBounds extends PanelBounds {
  int scale;
  int offset;

  public ExtendedPanelBounds(
    int l,
    int t,
    int r,
    int b,
    int s,
    int o,
    int g,
    int i) {
    // The eight-argument form passes a margin of 0 to the full constructor.
    this(l, t, r, b, s, o, g, i, 0);
  }

  public ExtendedPanelBounds(
    int l,
    int t,
    int r,
    int b,
    int s,
    int o,
    int g,
    int i,
    int m) {
    super(l, t, r, b, g, i, m);
    scale = s;
    offset = o;
  }
}
