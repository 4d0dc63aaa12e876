/*
 * A text field that rejects an insertion with a beep when the resulting text would exceed
 * maxLength, or when the inserted text contains a backslash, tilde, percent sign or asterisk.
 */
package com.dalvivik.pma.cfg;

import java.awt.Toolkit;

import javax.swing.JTextField;

public class LimitedTextField extends JTextField {
    int maxLength = 16;

    public LimitedTextField() {
        super();
    }

    public LimitedTextField(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void replaceSelection(String replacement) {
        boolean unsafeString = false;
        int length;

        // The resulting length is the current length, minus the selection it replaces, plus the
        // new text. For example, 14 characters with 3 selected and 5 typed gives 16, which the
        // default limit of 16 allows.
        length = getText().length() - (getSelectedText() == null ? 0 : getSelectedText().length()) + replacement.length();

        if (length > maxLength) {
            Toolkit.getDefaultToolkit().beep();
        } else {
            for (int i = 0; i < replacement.length(); i++) {
                if (replacement.charAt(i) == '\\' || replacement.charAt(i) == '~' || replacement.charAt(i) == '%' ||
                    replacement.charAt(i) == '*') {
                    unsafeString = true;
                    break;
                }
            }
            if (!unsafeString) {
                super.replaceSelection(replacement);
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }
    }
}
