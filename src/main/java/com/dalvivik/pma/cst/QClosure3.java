package com.dalvivik.pma.cst;

import java.awt.event.KeyAdapter;

/**
 * Holds the panel but overrides no key handler, so every event is ignored.
 */
class QClosure3 extends KeyAdapter
{
	private final CstManager outer;

	QClosure3(final CstManager outer)
	{
		this.outer = outer;
	}

}
