package com.dalvivik.pma.gpio;

import com.dalvivik.pma.components.PpmTextField;

class SingleCharValueField
extends PpmTextField
{
	private final SetEventParameters dialog;
	
	SingleCharValueField(SetEventParameters d)
	{
		dialog = d;
	}

	public void replaceSelection(String content)
	{
		super.replaceSelection(content);
		String text = getText();
		// keep only a single character
		if (text.length() > 1)
			setText(text.substring(0, 1));
		// Uses the text from before the trim; with empty text, the value is kept.
		if (text.length() > 0) dialog.psbPinNumber.setValue(text.charAt(0));
	}	
}
