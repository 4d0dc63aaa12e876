/*
 * Key adapter that keeps a CstManager reference and overrides no callbacks, so key events reaching
 * it do nothing.
 */
package com.dalvivik.pma.cst;

import java.awt.event.KeyAdapter;

class GlassPaneKeyListener extends KeyAdapter
{
	private final CstManager outer;

	GlassPaneKeyListener(final CstManager outer)
	{
		this.outer = outer;
	}

}
