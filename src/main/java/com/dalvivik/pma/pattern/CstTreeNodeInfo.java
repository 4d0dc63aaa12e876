package com.dalvivik.pma.pattern;

import com.dalvivik.pma.paa.EntryValidationStatus;

import javax.swing.ImageIcon;

/**
 * EntryValidationStatus under the name this line of the code calls it: the
 * user object of a validation or usage tree node; its description is the
 * node's text.
 */
public class CstTreeNodeInfo extends EntryValidationStatus {

  public final String text;

  public CstTreeNodeInfo(Object source, String text, ImageIcon icon) {
    super(source, text, icon);
    this.text = text;
  }

  public CstTreeNodeInfo(Object source, String text, int row, boolean isError) {
    super(source, text, row, isError);
    this.text = text;
  }

  public String toString() {
    return text;
  }
}
