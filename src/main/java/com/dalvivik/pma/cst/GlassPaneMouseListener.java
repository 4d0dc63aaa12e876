/*
 * Mouse adapter that keeps a CstManager reference and overrides no callbacks, so mouse events
 * reaching it do nothing.
 */
package com.dalvivik.pma.cst;

import java.awt.event.MouseAdapter;

class GlassPaneMouseListener extends MouseAdapter
{
	private final CstManager outer;

	GlassPaneMouseListener(final CstManager outer)
	{
		this.outer = outer;
	}

}
