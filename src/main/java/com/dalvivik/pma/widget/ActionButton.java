package com.dalvivik.pma.widget;

import com.dalvivik.pma.oppanel.MapString;

/**
 * A button without a face of its own: a clear area over the panel artwork, placed and sized by
 * its cell.
 */
public class ActionButton extends BaseButton {

	public ActionButton(AbstractOpPanel owner, MapString spec, StyledCell layout) {
		super(owner, spec, layout);
		setBorder(null);
		setContentAreaFilled(false);
	}
}
