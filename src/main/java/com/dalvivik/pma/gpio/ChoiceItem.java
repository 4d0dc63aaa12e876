package com.dalvivik.pma.gpio;

/**
 * Item with a code, a display label and an extra value.
 */

class ChoiceItem
{
  /**
   * toString returns the label, so a combo box displays it.
   */
  final String label;
  final int code;
  final int extra;

  public ChoiceItem(int code, String label, int extra)
  {
    this.label = label;
    this.code = code;
    this.extra = extra;
  }

  public String toString()
  {
    return label;
  }
}
