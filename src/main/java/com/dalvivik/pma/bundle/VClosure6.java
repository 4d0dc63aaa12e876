package com.dalvivik.pma.bundle;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key listener that deletes the panel's selection when the Delete key is released.
 */
class VClosure6 extends KeyAdapter
{
	private final EditablePanel panel;

	VClosure6(EditablePanel panel)
	{
		this.panel = panel;
	}

	public void keyReleased(KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.VK_DELETE)
		{
			panel.deleteSelected();
		}
	}
}
