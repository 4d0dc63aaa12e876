package com.dalvivik.pma.cst;

import java.awt.event.MouseMotionAdapter;

/**
 * Holds the panel but overrides no motion handler, so every event is ignored.
 */
class QClosure4 extends MouseMotionAdapter
{
	private final CstManager outer;

	QClosure4(final CstManager outer)
	{
		this.outer = outer;
	}

}
