/*
 * Menu action that inserts a character marking the chosen port configuration, then moves the caret
 * past it.
 */
package com.dalvivik.pma.cst;

import java.awt.event.ActionEvent;
import java.util.Vector;

// Insert the code of the chosen protocol at the given position
class ProtocolInsertItem extends PatternEditor.InsertItem
{
	private final Vector protocols;
	private final int position;
	private final PatternEditor outer;

	ProtocolInsertItem(final PatternEditor outer, final Vector protocols, final int position,
			final String description)
	{
		outer.super(description);
		this.outer = outer;
		this.protocols = protocols;
		this.position = position;
	}

	public void actionPerformed(final ActionEvent evt)
	{
		try
		{
			// The action command is the index into protocols; a parse or lookup failure ends in
			// the empty catch, so nothing is inserted.
			final int protocolNum = new Integer(evt.getActionCommand()).intValue();
			final PortConfig config = (PortConfig)protocols.elementAt(protocolNum);
			final int index = config.getIndex();
			// Sets bit 15 and keeps the low byte of the index, so index 5 gives char 0x8005.
			final int code = 0x8000 | (index & 0xff);
			outer.document.insertString(position, "" + (char)code);
			// The caret moves past the new char so that typing continues after it.
			outer.setCaretPosition(position + 1);
			repaint();
		}
		catch (final Exception ex)
		{
		}
	}

}
