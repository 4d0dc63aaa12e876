package com.dalvivik.pma.cfg;

import java.awt.Toolkit;

import javax.swing.JTextField;

/**
 * Text field that limits length, 16 by default, and rejects backslash, tilde, percent and
 * asterisk.
 */
class BoundedTextField
    extends JTextField {
  int maxLen = 16;

  public BoundedTextField() {
  }

  public BoundedTextField(int maxLen) {
    this.maxLen = maxLen;
  }

  public void setMaxLength(int len) {
    this.maxLen = len;
  }

  /**
   * Typing and pasting both pass through this method, so the checks also apply to pasted text.
   */
  public void replaceSelection(String content) {
    boolean invalidCharFound = false;
    int currentLen = this.getText().length();
    String selText = this.getSelectedText();
    int selectedLen = selText == null ? 0 :
        this.getSelectedText().length();
    int contentLen = content.length();
    // This is the length after the selection is replaced; for example 10 chars with 3 selected
    // plus 5 typed gives 12.
    int newLen = (currentLen - selectedLen) + contentLen;

    // check if entering the contents within the max length allowed
    if (newLen <= maxLen) {
      // now check if any invalid characters exist in the typed entry
      for (int i = 0; i < content.length(); i++) {
        // If any character is rejected, the whole insertion is refused, not just that character.
        if ( (content.charAt(i) == '\\') || (content.charAt(i) == '~') ||
            (content.charAt(i) == '%') || (content.charAt(i) == '*')) {
          invalidCharFound = true;
          break;
        }
      }
      // if no invalid character then allow the replacement
      if (!invalidCharFound) {
        super.replaceSelection(content);
      }
      else {
        Toolkit.getDefaultToolkit().beep();
      }
    }
    else {
      Toolkit.getDefaultToolkit().beep();
    }
  }
}
