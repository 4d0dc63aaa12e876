package com.dalvivik.pma.gpio;

import com.dalvivik.pma.components.InputTextField;

class QClosure4
extends InputTextField
{
	private final EventParameterDialog dialog;
	
	QClosure4(EventParameterDialog d)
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
		dialog.valueField.setNumber(text.charAt(0));
	}	
}
