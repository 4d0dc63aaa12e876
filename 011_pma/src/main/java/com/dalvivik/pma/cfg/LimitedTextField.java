/*
 * Limits text entry: replaceSelection, which Swing's typing action calls, accepts text only if the
 * result fits maxLength and contains no backslash, tilde, percent or asterisk; otherwise it beeps
 * and inserts nothing.
 */
package com.dalvivik.pma.cfg;

import java.awt.Toolkit;

import javax.swing.JTextField;

/**
        A JTextField that allows only a limited number of characters.
*/

class LimitedTextField extends JTextField {

	int maxLength = 16;

	public LimitedTextField () {
		super( );
	    }

	public LimitedTextField (int maxLength) {
		super( );
		this.maxLength = maxLength;
	    }

	public void setMaxLength (int length) {
		maxLength = length;
	    }

	public void replaceSelection (String content) {
            boolean bad = false;
	    // The resulting length is the current length minus the selection being replaced plus the
	    // new text: with limit 16, 15 characters and 2 selected, typing "abc" gives 16 and is
	    // accepted.
	    if ( (this.getText().length()
		  - (this.getSelectedText( ) == null ? 0 : this.getSelectedText().length() )
		  + content.length() ) <= maxLength) {
		for (int i = 0;  i < content.length();  i++) {
                    if (content.charAt(i) == '\\' ||
                        content.charAt(i) == '~' ||
                        content.charAt(i) == '%' ||
                        content.charAt(i) == '*') {
			bad = true;
			break;
		    }
		}
		if (bad == true) {
		    Toolkit.getDefaultToolkit().beep();		    
		    } else {
		    super.replaceSelection(content);
		    }
	    } else {
		Toolkit.getDefaultToolkit().beep();		    
	    }
	}

}
