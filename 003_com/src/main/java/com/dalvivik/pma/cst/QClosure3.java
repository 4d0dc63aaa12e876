package com.dalvivik.pma.cst;

import java.awt.event.KeyAdapter;

/**
 * Holds the panel but overrides no key handler, so every event is ignored.
 */
class QClosure3 extends KeyAdapter
{
	private final PatternPanel outer;

	QClosure3(final PatternPanel outer)
	{
		this.outer = outer;
	}

}
