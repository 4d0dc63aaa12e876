package com.dalvivik.pma.util;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Document filter that lets only digits in, and only while the number stays
 * within [min, max].
 */
public class NumericFilter extends DocumentFilter {

  private long min;
  private long max;

  public NumericFilter(long min, long max) {
    this.min = min;
    this.max = max;
  }

  public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
    replace(fb, offset, 0, text, attr);
  }

  public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
    String current = fb.getDocument().getText(0, fb.getDocument().getLength());
    String result = current.substring(0, offset) + (text == null ? "" : text) + current.substring(offset + length);
    if (accepts(result)) {
      fb.replace(offset, length, text, attrs);
    } else {
      Toolkit.getDefaultToolkit().beep();
    }
  }

  public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
    replace(fb, offset, length, "", null);
  }

  /**
   * An empty text is let through so that a field can be cleared and retyped.
   */
  boolean accepts(String text) {
    if (text.length() == 0) {
      return true;
    }
    for (int i = 0; i < text.length(); i++) {
      if (!Character.isDigit(text.charAt(i))) {
        return false;
      }
    }
    if (text.length() > 18) {
      return false;
    }
    long value = Long.parseLong(text);
    return value >= min && value <= max;
  }
}
