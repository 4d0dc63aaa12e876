/*
 * Declares a provider of ImageIcons with a settable current id and a maximum id.
 */
package com.dalvivik.pma.util;

import javax.swing.ImageIcon;

/**
 * A source of icons.
 */
public interface IconSource {

  public int getCurrentId();

  public void setCurrentId(int value);

  public int getMaxId();

  public ImageIcon getIcon();
}
