/*
 * Keeps a Swing text document holding an integer within the given bounds by routing every insert
 * and removal through replace(). replace() builds the would-be full text and parses it. A result
 * out of range restores the last accepted value, and non-numeric text throws BadLocationException,
 * so the edit is refused.
 */
package com.dalvivik.pma.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

@SuppressWarnings("serial")
public class IntegerRangeFilter extends DocumentFilter {

  /**
   * Last accepted value; it starts at 0 whatever the document contains at first.
   */
  private int currentValue = 0;
  private int minimum = Integer.MIN_VALUE;
  private int maximum = Integer.MAX_VALUE;

  public IntegerRangeFilter(int min, int max) {

    super();

    minimum = min;
    maximum = max;

  }

  @Override
  public void insertString(DocumentFilter.FilterBypass fb, int offset, String str, AttributeSet attr) throws BadLocationException {

    if (str == null) {
      return;
    }

    replace(fb, offset, 0, str, attr);

  }

  @Override
  public void remove(DocumentFilter.FilterBypass fb, int offset, int length) throws BadLocationException {
    replace(fb, offset, length, "", null);
  }

  @Override
  public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {

    Document doc = fb.getDocument();
    int len = doc.getLength();

    String oldString = doc.getText(0, len);

    String front = oldString.substring(0, offset);
    String back = oldString.substring(offset + length, len);

    String newString = front + (text == null ? "" : text) + back;

    // test for integer value
    int newValue = parseValue(newString, offset);

    // Example: with bounds 1..100 and 50 shown, typing 0 at the end gives 500, so the text is
    // reset to 50.
    if (newValue < minimum) {
      fb.replace(0, len, "" + currentValue, attrs);
    } else if (newValue > maximum) {
      fb.replace(0, len, "" + currentValue, attrs);
    } else {
      // extra code to handle leading zero that is not removed if user types first value
      if ((currentValue == 0) || (newValue == 0)) {
        fb.replace(0, len, "" + newValue, attrs);
      } else {
        fb.replace(offset, length, text, attrs);
      }
      currentValue = newValue;
    }

  }

  /**
   * Empty text counts as 0; the offset is used only in the thrown exception.
   */
  private int parseValue(String text, int offset) throws BadLocationException {

    int value = 0;
    // Check if the String is empty; if so assume 0
    if (text.length() > 0) {
      try {
        value = Integer.parseInt(text);
      } catch (NumberFormatException nfe) {
        throw new BadLocationException(text, offset);
      }
    }
    return value;

  }

}
