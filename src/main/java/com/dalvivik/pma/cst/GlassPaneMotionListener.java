/*
 * Mouse motion adapter that keeps a CstManager reference and overrides no callbacks, so motion
 * events reaching it do nothing.
 */
package com.dalvivik.pma.cst;

import java.awt.event.MouseMotionAdapter;

class GlassPaneMotionListener extends MouseMotionAdapter
{
	private final CstManager outer;

	GlassPaneMotionListener(final CstManager outer)
	{
		this.outer = outer;
	}

}
