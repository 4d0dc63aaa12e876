/*
 * Declares an interface for a settable integer id, a maximum id and a Swing icon.
 */
package com.dalvivik.pma.util;

import javax.swing.ImageIcon;

public interface IconSource {

  public int getId();

  public void setId(int id);

  public int getMaxId();

  public ImageIcon getIcon();

}
