/*
 * Swing plain-text document model that accepts an insertion only if the total length stays within
 * the limit passed to the constructor and the inserted text holds no whitespace. Otherwise it
 * beeps and drops the string.
 */
package com.dalvivik.pma.cst;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class BoundedTextDocument extends PlainDocument {
    int maxLength = 12;

    public BoundedTextDocument(int maxLength) {
        this.maxLength = maxLength;
    }

    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
        int len = str.length();
        if (getLength() + len <= maxLength)
        {         
            for (int i = 0; i < len; i++)
            {
                if(Character.isWhitespace(str.charAt(i)))
                {
                    Toolkit.getDefaultToolkit().beep();
                    // Returning here drops the entire string, including its non-whitespace
                    // characters.
                    return;                               
                }
            }
            
            super.insertString(offset, str, attr);
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
