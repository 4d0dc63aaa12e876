package com.dalvivik.pma.components;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A label that shows one integer value (e.g. a barcode deviation in a table cell).
 */
public class ValueLabel extends JLabel
{
	public ValueLabel()
	{
		setHorizontalAlignment(SwingConstants.CENTER);
		setValue(0);
	}

	public void setValue(int value)
	{
		setText(Integer.toString(value));
	}
}
