/*
 * Holds seven integers that are set once in the constructor: a left, top, right and bottom
 * rectangle plus gap, inset and margin. Getters expose each value without checks.
 */
package com.dalvivik.pma.panel;

public class PanelBounds {
  private int left;
  private int top;
  private int right;
  private int bottom;
  private int gap;
  private int inset;
  private int margin;

  /**
   * Arguments arrive in the order l, t, r, b, then g, i, m.
   */
  public PanelBounds(int l, int t, int r, int b, int g, int i, int m) {
    left = l;
    top = t;
    right = r;
    bottom = b;
    gap = g;
    inset = i;
    margin = m;
  }

  public int getLeft() {
    return left;
  }

  public int getTop() {
    return top;
  }

  public int getRight() {
    return right;
  }

  public int getBottom() {
    return bottom;
  }

  public int getGap() {
    return gap;
  }

  public int getInset() {
    return inset;
  }

  public int getMargin() {
    return margin;
  }
}
