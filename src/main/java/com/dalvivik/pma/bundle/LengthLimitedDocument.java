package com.dalvivik.pma.bundle;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Subclass of PlainDocument that limits the number of characters that can be
 * entered into a field. The limit is given in the constructor.<br>
 * <br>
 * Also, text containing whitespace is not inserted. Instead a beep is
 * sounded.
 */
class LengthLimitedDocument extends PlainDocument
{
	int maxLength = 12;

	public LengthLimitedDocument(int maxLength)
	{
		this.maxLength = maxLength;
	}

	public void insertString(int offs, String newStr, AttributeSet a)
	   throws BadLocationException
	{
		int ii = newStr.length();
		int len = getLength();
		// The limit counts the whole document after insertion, so a paste that would overflow is
		// refused entirely rather than truncated.
		if (len + ii > maxLength)
		{
			Toolkit.getDefaultToolkit().beep();
		}
		else
		{
			// Any whitespace character anywhere in the inserted text rejects the whole insertion
			// with a beep, including single spaces and pasted tabs or newlines.
			for (int c = 0; c < ii; c++)
			{
				if (Character.isWhitespace(newStr.charAt(c)))
				{
					Toolkit.getDefaultToolkit().beep();
					return;
				}
			}
			super.insertString(offs, newStr, a);
		}
	}
}
