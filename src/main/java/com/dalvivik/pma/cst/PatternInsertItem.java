/*
 * Menu action that inserts one encoded character for a chosen pattern into the editor's document
 * at a fixed position.
 */
package com.dalvivik.pma.cst;

import java.awt.event.ActionEvent;
import java.util.Vector;

// Insert an Input or Output field
class PatternInsertItem extends PatternEditor.InsertItem
{
	private final Vector patterns;
	private final boolean isOutputField;
	private final int position;
	private final PatternEditor outer;

	PatternInsertItem(final PatternEditor outer, final Vector patterns, final boolean isOutputField, 
			final int position, final String description)
	{
		outer.super(description);
		this.outer = outer;
		this.patterns = patterns;
		this.isOutputField = isOutputField;
		this.position = position;
	}

	public void actionPerformed(final ActionEvent evt)
	{
		try
		{
			// The action command carries the pattern's index in patterns; a non-numeric command or
			// an out-of-range index throws, and the empty catch swallows it.
			final int fieldIndex = new Integer(evt.getActionCommand()).intValue();
			final Pattern pattern = (Pattern)patterns.elementAt(fieldIndex);
			// Output fields add (index & 0x0f) + 1 to the high byte, so index 2 with code 0x41
			// gives char 0x0341; inputs give 256 plus the low byte of the code, as in 0x0141.
			if (isOutputField)
				outer.document.insertString(position, "" + (char)(pattern.getCode() 
						+ (((fieldIndex & 0x0f) + 1) << 8)));
			else
				outer.document.insertString(position, "" + (char)(256 
						+ (pattern.getCode() & 0xff)));
		}
		catch (final Exception ex)
		{
		}
	}

}
