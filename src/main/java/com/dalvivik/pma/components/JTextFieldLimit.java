package com.dalvivik.pma.components;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field that takes at most a given number of characters.
 */
public class JTextFieldLimit extends JTextField {

  private int limit;

  public JTextFieldLimit(int limit) {
    super();
    this.limit = limit;
    setDocument(new PlainDocument() {
      public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null) {
          return;
        }
        if (getLength() + str.length() <= JTextFieldLimit.this.limit) {
          super.insertString(offs, str, a);
        } else {
          Toolkit.getDefaultToolkit().beep();
        }
      }
    });
  }
}
