package com.dalvivik.pma.cst;

import java.awt.event.MouseAdapter;

/**
 * Holds the panel but overrides no mouse handler, so every event is ignored.
 */
class QClosure2 extends MouseAdapter
{
	private final PatternPanel outer;

	QClosure2(final PatternPanel outer)
	{
		this.outer = outer;
	}

}
