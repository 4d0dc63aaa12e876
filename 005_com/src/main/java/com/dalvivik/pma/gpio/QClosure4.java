package com.dalvivik.pma.gpio;

import com.dalvivik.pma.components.PpmTextField;

class QClosure4
extends PpmTextField
{
	private final SetEventParameters dialog;
	
	QClosure4(SetEventParameters d)
	{
		dialog = d;
	}

	public void replaceSelection(String string)
	{
		super.replaceSelection(string);
		String text = getText();
		// keep only a single character
		if (text.length() > 1)
			setText(text.substring(0, 1));
		// Uses the text from before the trim; it throws if the field is empty after the
		// replacement.
		dialog.psbPinNumber.setValue(text.charAt(0));
	}	
}
