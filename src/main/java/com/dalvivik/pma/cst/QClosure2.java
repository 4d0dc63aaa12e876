package com.dalvivik.pma.cst;

import java.awt.event.MouseAdapter;

/**
 * Holds the panel but overrides no mouse handler, so every event is ignored.
 */
class QClosure2 extends MouseAdapter
{
	private final CstManager outer;

	QClosure2(final CstManager outer)
	{
		this.outer = outer;
	}

}
