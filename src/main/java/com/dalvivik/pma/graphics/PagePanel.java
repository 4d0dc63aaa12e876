package com.dalvivik.pma.graphics;

import java.util.Vector;

import javax.swing.JPanel;

/**
 * Base of the image panels placed on the preview page.
 */
public class PagePanel extends JPanel {
  /** Every image panel, in the order built */
  public static Vector pages = new Vector();

  protected String fileName;
  protected int left;
  protected int top;

  public void addToPage() {
  }
}
