package com.dalvivik.pma.cst;

import java.awt.event.MouseMotionAdapter;

/**
 * Holds the panel but overrides no motion handler, so every event is ignored.
 */
class QClosure4 extends MouseMotionAdapter
{
	private final PatternPanel outer;

	QClosure4(final PatternPanel outer)
	{
		this.outer = outer;
	}

}
