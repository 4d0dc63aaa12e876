package com.dalvivik.pma.graphics;

import java.awt.Toolkit;

/**
 * Units of measurement for the page preview: values arrive in units per inch set by the
 * parser and are converted to screen pixels.
 */
public class Units {
  public static final int HORIZONTAL = 48;
  public static final int VERTICAL = 105;

  /** Units per inch of the values being parsed */
  private static int units = 1;
  private static int dpi = 0;

  public static void setUnits(int given_units) {
    units = given_units;
    dpi = Toolkit.getDefaultToolkit().getScreenResolution();
  }

  public static double unitFactor() {
    return units;
  }

  /** Units to pixels, truncated */
  public static int toPixels(double value) {
    return (int) (value / units * dpi);
  }

  /** Units to pixels, rounded */
  public static int toPixelsRound(double value) {
    return (int) Math.round(value / units * dpi);
  }

  /** Inches along the given axis (HORIZONTAL or VERTICAL) to pixels */
  public static int computeOffset(double inches, int axis) {
    return (int) (inches * dpi);
  }
}
